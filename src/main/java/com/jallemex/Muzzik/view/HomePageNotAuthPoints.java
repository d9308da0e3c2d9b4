/*
 * Shows a two-dot page indicator from its own layout and highlights the dot for the current page.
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

public class HomePageNotAuthPoints extends RelativeLayout{
    List<ImageView> points ;
    public HomePageNotAuthPoints(Context context) {
        super(context);
    }
    /**
     * Only this constructor inflates the layout and adds the two dots in order, so index 0 is
     * point_1 and index 1 is point_2.
     */
    public HomePageNotAuthPoints(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.homepage_not_auth_points, this);
        points = new ArrayList<ImageView>();
        ImageView view1 = (ImageView)findViewById(R.id.point_1);
        points.add(view1);
        ImageView view2 = (ImageView)findViewById(R.id.point_2);
        points.add(view2);
    }

    public void setCurrentPage(int location)
    {
        // Resets both dots, then highlights the one at location. A location of 2 or more, or a
        // negative one, throws inside the try; the trace is printed and no dot is highlighted.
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
