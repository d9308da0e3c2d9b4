/*
 * Shows one lyric line per map in mAppList, creating a PlayerLyricItem or reusing a recycled one
 * and filling it from the map at that position. Both constructors tag the adapter with this
 * class's cached file name.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.jallemex.Muzzik.view.PlayerLyricItem;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class PlayerLyricAdapter extends BaseListViewAdapter{

	public PlayerLyricAdapter(Context c, Handler msg_queue, ArrayList<HashMap<String, Object>> appList,
			int resource) {
		super(c, msg_queue, appList, resource);
		setTag(getFileName());
	}
	
	public PlayerLyricAdapter(Context c, Handler msg_queue, ArrayList<HashMap<String, Object>> appList,
			int resource, String[] from, int[] to) {
		super(c, msg_queue, appList, resource, from, to);
		setTag(getFileName());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null;

        // Any recycled view that is not a PlayerLyricItem is replaced, so the cast below always
        // has the right type.
        if (convertView == null || !(convertView instanceof PlayerLyricItem))
        {
        	convertView = new PlayerLyricItem(mContext);
        }

        // An exception from setData is swallowed, printed only in debug builds, and the view is
        // returned anyway.
        try
        {
        	((PlayerLyricItem) convertView).setData(mAppList.get(position));
        }
        catch (Exception e)
        {
        	if(lg.isDebug())e.printStackTrace();
        }
        view = convertView;

        if (view == null)
        {
        	Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, "PlayerLyricAdapter");
        }
        return view;
	}
    
    String _filename_ = null;
    /**
     * Computes the name once through lg._FILE_() and caches it; the lookup repeats only while the
     * cache is empty.
     */
    private String getFileName()
    {
        if(DataHelper.IsEmpty(_filename_))
        {
            _filename_ = lg._FILE_();
        }
        return _filename_; 
    }
}
