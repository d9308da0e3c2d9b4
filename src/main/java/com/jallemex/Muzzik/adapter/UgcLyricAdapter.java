/*
 * Shows each HashMap item as a UgcLyricItem row and replaces convertView whenever it is not
 * already that class. Binding errors are logged only in debug builds, and the possibly unbound row
 * is still returned.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.jallemex.Muzzik.view.UgcLyricItem;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class UgcLyricAdapter extends BaseListViewAdapter
{
	/**
	 * Lazily filled by getFileName and used as the adapter tag.
	 */
	String _filename_ = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null || !(convertView instanceof UgcLyricItem))
		{
			convertView = new UgcLyricItem(mContext);
		}
		try
		{
			((UgcLyricItem)convertView).setData(mAppList.get(position));
		}
		catch(Exception e)
		{
			if (lg.isDebug())
			{
				e.printStackTrace();
			}
		}
		
		// Reports KEY_ACC_EMPTY_VIEW under the fixed name "UgcLyricAdapter".
		if (convertView == null)
		{
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, "UgcLyricAdapter");
		}
		
		return convertView;
	}
	
	public UgcLyricAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource)
	{
		super(c, msg_queue, appList, resource);
		setTag(getFileName());
	}

	public UgcLyricAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource,
			String[] from, int[] to)
	{
		super(c, msg_queue, appList, resource, from, to);
		setTag(getFileName());
	}
	
	/**
	 * Computes lg._FILE_() once and reuses it while DataHelper.IsEmpty reports the cache
	 * non-empty.
	 */
	private String getFileName()
	{
		if (DataHelper.IsEmpty(_filename_))
		{
			_filename_ = lg._FILE_();
		}
		return _filename_;
	}
}
