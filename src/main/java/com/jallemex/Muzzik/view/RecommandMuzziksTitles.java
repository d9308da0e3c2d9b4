/*
 * Shows a row of ten page-indicator dots taken from the inflated layout. setCurrentPage first
 * draws every dot with the unselected image, then draws the selected image on the dot at the given
 * index. recycle clears the images from all dots and removes both dot drawables from
 * MuzzikMemoCache. Only the constructor that takes an AttributeSet inflates the layout and fills
 * the list of dots.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

public class RecommandMuzziksTitles extends RelativeLayout {
	/**
	 * Dots in layout order point_1 to point_10, so location 0 selects point_1 and location 9
	 * selects point_10.
	 */
	List<ImageView> points;

	public RecommandMuzziksTitles(Context context) {
		super(context);
	}

	public RecommandMuzziksTitles(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.recommand_muzziks_titles, this);

		points = new ArrayList<ImageView>();
		ImageView point1 = (ImageView) findViewById(R.id.point_1);
		points.add(point1);
		ImageView point2 = (ImageView) findViewById(R.id.point_2);
		points.add(point2);
		ImageView point3 = (ImageView) findViewById(R.id.point_3);
		points.add(point3);
		ImageView point4 = (ImageView) findViewById(R.id.point_4);
		points.add(point4);
		ImageView point5 = (ImageView) findViewById(R.id.point_5);
		points.add(point5);
		ImageView point6 = (ImageView) findViewById(R.id.point_6);
		points.add(point6);
		ImageView point7 = (ImageView) findViewById(R.id.point_7);
		points.add(point7);
		ImageView point8 = (ImageView) findViewById(R.id.point_8);
		points.add(point8);
		ImageView point9 = (ImageView) findViewById(R.id.point_9);
		points.add(point9);
		ImageView point10 = (ImageView) findViewById(R.id.point_10);
		points.add(point10);
	}

	/**
	 * The reset runs before the lookup, so an index outside 0 to 9 leaves every dot unselected;
	 * the IndexOutOfBoundsException is caught and printed.
	 */
	public void setCurrentPage(int location) {
		try {
			Iterator<ImageView> iterator = points.iterator();
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if (obj instanceof ImageView) {
					UIHelper.setImageViewResource(
							getContext(),
							(ImageView) obj,
							R.drawable.icon_recommand_muzzik_unselect);
				}
			}
			ImageView img = points.get(location);
			UIHelper.setImageViewResource(
					getContext(), 
					img, 
					R.drawable.icon_recommand_muzzik_select);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * Images are detached from every dot before the two drawables are removed from the cache.
	 */
	public void recycle(){
		try {
			Iterator<ImageView> iterator = points.iterator();
			while (iterator.hasNext()) {
				Object obj = iterator.next();
				if (obj instanceof ImageView) {
					((ImageView) obj).setImageResource(0);
				}
			}
			MuzzikMemoCache.removeResource(R.drawable.icon_recommand_muzzik_select);
			MuzzikMemoCache.removeResource(R.drawable.icon_recommand_muzzik_unselect);
		} catch (Exception e) {

			e.printStackTrace();
		}
		
	}
}
