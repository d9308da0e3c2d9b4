/*
 * Hosts a ViewPager built in code inside the homepage layout's root frame, paging through the
 * views held in pagerView. onCreate sets the layout first, then records the page tag and reports
 * the page open, then builds the pager, and last stores the launching intent's extras. The adapter
 * attaches and detaches list entries by position, so the pager shows as many pages as the list
 * holds.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.jallemex.Muzzik.R;

import config.cfg_key;

import java.util.ArrayList;
import java.util.List;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class MuzziksScaner extends BaseActivity
{
    String Type = cfg_key.PageUse.KEY_PAGE_SQURE;
    /**
     * Extras of the launching intent, set by InitData; null when the intent carried none.
     */
    Bundle transferData ;

    ViewPager mViewPager;

    /**
     * Pages served by the adapter by position; every entry is cast to View, so only views may be
     * added.
     */
    private List pagerView = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before InitViews, which looks up R.id.root in this layout.
        setContentView(R.layout.activity_homepage);
        Tag = DataHelper.GetFileNameFromFilePath("/"+lg._FILE_());
		Analyser.submitPageOpenToUmeng(getApplicationContext(),Tag);
        InitViews();
        InitData();
    }

    public void InitViews()
    {
        try
        {
            // Any failure from here on, such as a missing root view, is caught below and only
            // printed in debug builds.
            mViewPager = new ViewPager(getApplicationContext());
            FrameLayout rootView = (FrameLayout) findViewById(R.id.root);
            rootView.addView(mViewPager);
            InitViewPager();
        }
        catch (Exception e)
        {
            if (lg.isDebug())
            {
                e.printStackTrace();
            }
        }
    }

    public void InitData()
    {
        try
        {
            transferData = getIntent().getExtras();
        }
        catch (Exception e)
        {
            if (lg.isDebug())
            {
                e.printStackTrace();
            }
        }
    }

    public void InitViewPager()
    {
        mViewPager.setPageMargin(10);
        mViewPager.setAdapter(new PagerAdapter()
        {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1)
            {
                // Each page's key object is the view itself, so identity comparison is enough.
                return arg0 == arg1;

            }

            @Override
            public Object instantiateItem(View container, int position)
            {
                ((ViewPager) container).addView((View) pagerView.get(position));
                // Returns the same view as the page key, which isViewFromObject then matches by
                // identity.
                return pagerView.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position)
            {
                return "";
            }

            @Override
            public void destroyItem(View container, int position, Object object)
            {
                ((ViewPager) container).removeView((View) pagerView.get(position));
            }

            @Override
            public int getCount()
            {
                return pagerView.size();
            }

        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            int lastOffset = -1;

            @Override
            public void onPageSelected(int index)
            {
                
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }
        });
    }

    @SuppressLint("HandlerLeak")
	public void InitMessage()
    {
        // A Handler built with no looper argument runs handleMessage on the creating thread, here
        // routing every message to DispatchMessage.
        message_queue = new Handler()
        {
            public void handleMessage(Message msg)
            {
                DispatchMessage(msg);
            }
        };
        message_queue = message_queue;
    }

    public void Dispatch(Message msg)
    {
        int what = msg.what;
        switch (what)
        {
            default:
                // No code is handled here, so every message goes to the base class.
                super.DispatchMessage(msg);
                break;

        }
    }

}
