/*
 * A dialog with a swipeable pager of three hint images for music, people and topic search.
 * onCreate sets the layout and window animation, then initPannel builds the image list. It also
 * installs an adapter that adds and removes those same ImageViews as the pager asks for pages. The
 * page-change listener does nothing.
 */
package com.jallemex.Muzzik.IM.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;

import java.util.ArrayList;

import util.data.lg;

/**
 * 首个点击搜索框的时候给用户的提示，描述音乐搜索和用户发现的功能
 */
public class FocusNotice extends Dialog {

	ViewPager mViewPager;
	ArrayList<ImageView> pageViews;

	public FocusNotice(Context context) {
		super(context,R.style.CustomDialog);
	}

	public FocusNotice(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.focus_notice);
		// 添加动画
		getWindow().setWindowAnimations(R.style.MenuAnim);
		initPannel();
	}

	public void initPannel(){
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		pageViews = new ArrayList<ImageView>();
		// All three pages are added only after all three are created, so an exception here leaves
		// the list empty and the pager shows no pages.
		try {
			ImageView page1 = new ImageView(getContext());
			ImageView page2 = new ImageView(getContext());
			ImageView page3 = new ImageView(getContext());
			page1.setImageResource(R.drawable.icon_search_notice_search_music);
			page2.setImageResource(R.drawable.icon_search_notice_search_people);
			page3.setImageResource(R.drawable.icon_search_notice_search_topic);
			pageViews.add(page1);pageViews.add(page2);pageViews.add(page3);
		} catch (Exception e) {
			if(lg.isDebug()) e.printStackTrace();
		}
		// Turns off the edge glow when swiping past the first or last page.
		mViewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page object is the ImageView itself, so identity comparison is enough.
				return arg0 == arg1;
			}
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageViews.get(position));  
				return pageViews.get(position);  
			}  
			 
			@Override  
			public CharSequence getPageTitle(int position) {
				return  "";
			}

			@Override  
			public void destroyItem(View container, int position, Object object) {  
				((ViewPager) container).removeView(pageViews.get(position));    
			}  

			@Override
			public int getCount() {
				// The page count follows the list, which is 3, or 0 if building the images failed.
				return pageViews.size();
			}
		});


		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

}
