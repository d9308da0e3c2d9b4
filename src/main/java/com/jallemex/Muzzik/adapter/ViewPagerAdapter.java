package com.jallemex.Muzzik.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pager over a data list with a small set of reused views: page n is shown by view
 * n % views.size(). The pages count follows the data list, which the owner fills in place.
 */
public class ViewPagerAdapter extends PagerAdapter
{
	ArrayList<HashMap<String, Object>> data;
	ArrayList<? extends View> views;

	public ViewPagerAdapter(ArrayList<HashMap<String, Object>> data, ArrayList<? extends View> views)
	{
		this.data = data;
		this.views = views;
	}

	@Override
	public int getCount()
	{
		// The page count follows the data list, so the owner calls notifyDataSetChanged after
		// filling it.
		return data.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// With 3 views, page 4 shows view 1. A view still attached elsewhere is detached first,
		// since a view can have only one parent.
		View view = views.get(position % views.size());
		if (view.getParent() != null)
		{
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}
}
