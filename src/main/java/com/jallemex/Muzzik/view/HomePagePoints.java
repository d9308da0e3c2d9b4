/*
 * Shows a four-dot page indicator and highlights the dot for the current page, using a different
 * unselected image from the two- and three-dot indicators.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import java.util.ArrayList;
import java.util.List;

public class HomePagePoints extends RelativeLayout{
	List<ImageView> points ;
	public HomePagePoints(Context context) {
		super(context);
	}
	public HomePagePoints(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the same layout as HomePageAuthPoints and also looks up point_4 in it, adding
		// the four dots in order.
		inflater.inflate(R.layout.homepage_auth_points, this);
		points = new ArrayList<ImageView>();
		ImageView view1 = (ImageView)findViewById(R.id.point_1);
		points.add(view1);
		ImageView view2 = (ImageView)findViewById(R.id.point_2);
		points.add(view2);
		ImageView view3 = (ImageView)findViewById(R.id.point_3);
		points.add(view3);
		ImageView view4 = (ImageView)findViewById(R.id.point_4);
		points.add(view4);
	}

	public void setCurrentPage(int location)
	{
		// For a location from 0 to 3, the chosen dot ends highlighted after all four are reset.
		// Any other value throws inside the try and leaves every dot unselected.
		try {
			for (Object item : points)
			{
				if(item instanceof ImageView )
				{
					((ImageView)item).setImageResource(R.drawable.icon_player_point_unselect);
				}
			}
			points.get(location).setImageResource(R.drawable.icon_recommand_muzzik_select);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
