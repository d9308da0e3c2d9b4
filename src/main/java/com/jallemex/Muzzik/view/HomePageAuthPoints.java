/*
 * Shows a three-dot page indicator and highlights the dot for the current page.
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

public class HomePageAuthPoints extends RelativeLayout{
	List<ImageView> points ;
	public HomePageAuthPoints(Context context) {
		super(context);
	}
	/**
	 * Only this constructor inflates the layout and fills points; with the single-argument
	 * constructor, points stays null.
	 */
	public HomePageAuthPoints(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.homepage_auth_points, this);
		points = new ArrayList<ImageView>();
		ImageView view1 = (ImageView)findViewById(R.id.point_1);
		points.add(view1);
		ImageView view2 = (ImageView)findViewById(R.id.point_2);
		points.add(view2);
		ImageView view3 = (ImageView)findViewById(R.id.point_3);
		points.add(view3);
	}

	public void setCurrentPage(int location)
	{
		// Every dot is first set to the unselected image, then the one at location is highlighted.
		// An index outside 0 to 2 throws inside the try, so the catch prints the trace and all
		// dots stay unselected.
		try {
			for (Object item : points)
			{
				if(item instanceof ImageView )
				{
					((ImageView)item).setImageResource(R.drawable.icon_homepage_select);
				}
			}
			points.get(location).setImageResource(R.drawable.icon_recommand_muzzik_select);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
