/*
 * Shows app-market icons in a grid of up to three rows of three, one slot per market named in the
 * list given to setCount. Each slot has a preferred market and shows it if that market is listed
 * and not yet shown. Otherwise the slot takes the first unclaimed listed market in a fixed
 * fallback order. The use array, indexed like the list, records which markets are already shown,
 * and each icon's tag marks its slot as filled so it is never reassigned. Each shown icon gets a
 * ChosePlayerListner built with the message queue and its package name.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;

import java.util.ArrayList;

import util.ClickListener.ChosePlayerListner;

public class SelectMarketAdapter extends BaseAdapter
{
	int count = 0;
	Handler message_queue;
	ArrayList<String> packages;
	
	Context mContext;
	int size = 0;
	/**
	 * Claimed flags, parallel to packages by index; the fixed length means the list may hold at
	 * most 9 entries.
	 */
	boolean[] use = new boolean[9];
	
	/**
	 * Package names compared against the list entries; each maps to one drawable in use_img and
	 * try_to_use_img.
	 */
	String wandoujia = "com.wandoujia.phoenix2"; 
	String qq = "com.tencent.android.qqdownloader";
	String xiaomi ="com.xiaomi.market";
	String baidu ="com.baidu.appsearch";
	String lenovo = "com.lenovo.leos.appstore";
	String anzhi="cn.goapk.market";
	String AppChina = "com.yingyonghui.market";
	String oppo = "com.oppo.market";
	String qihu360 = "com.qihoo.appstore";
	public SelectMarketAdapter(Context c)
	{
		 mContext = c;
		 for(int i = 0;i < use.length;i++)
			 use[i] = false;
	}

	/**
	 * A name not found in packages reports true, as if already claimed, so only listed markets are
	 * ever picked. For example, a slot whose preferred market is not listed skips straight to
	 * try_to_use_img.
	 */
	public boolean isuse(String name)
	{
		
		boolean _isuse = true;
		for(int i = 0;i < size;i++){
			if(name.equals(packages.get(i)))
			{
				_isuse = use[i];
				break;
			}
		}
		return _isuse;
	}
	
	/**
	 * Names not in packages are ignored.
	 */
	public void use(String name)
	{
		for(int i = 0;i < size;i++){
			if(name.equals(packages.get(i)))
			{
				use[i] = true;
				break;
			}
		}
	}
	
	/**
	 * Must be called before getView, because isuse and use read packages and size; count and size
	 * both take the list length.
	 */
	public void setCount(ArrayList<String> arr)
	{
		packages = arr;
		count = size = packages.size();
	}
	
	public void setMessageQueue(Handler msg_q)
	{
		this.message_queue = msg_q;
	}
	
	/**
	 * Rows of three: sizes 0 to 3 give 1 row, 4 to 6 give 2, and 7 or more give 3; for example, 5
	 * markets make 2 rows.
	 */
	public int getCount()
	{
		if(size <= 3)return 1;
		if(size <= 6)return 2;
		return 3;
	}

	
	public Object getItem(int arg0)
	{
		return packages.get(arg0);
	}


	public long getItemId(int arg0)
	{
		return arg0;
	}


	public View getView(int line, View view, ViewGroup arg2)
	{
		// A recycled row view is reused as it is; slots whose tag is already set keep their icon,
		// since try_to_use skips them.
		if(view == null)
		{
			LayoutInflater layout = (LayoutInflater)(mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE));

	        view = layout.inflate(R.layout.apps_item, null);
		}
		// The row index selects which three preferred markets its slots try.
		switch(line)
		{
		
			case 0:
				try_to_use_line_one(view);
				break;
			case 1:
				try_to_use_line_two(view);
				break;
			case 2:
				try_to_use_line_three(view);
				break;	
		}
		return view;
	}

	public void try_to_use_line_one(View view)
	{
		ImageView img;
		// A lone market is centred in the middle slot; otherwise slots fill left to right while
		// count exceeds 0, 1 and 2.
		if(1 == count)
		{
			img = (ImageView)view.findViewById(R.id.app_two_icon);
			try_to_use(img,baidu);
		}
		else
		{
			if(count > 0)
			{
				img = (ImageView)view.findViewById(R.id.app_one_icon);
				try_to_use(img,baidu);
			}
			if(count > 1)
			{
				img = (ImageView)view.findViewById(R.id.app_two_icon);
				try_to_use(img,xiaomi);
			}
			if(count > 2)
			{
				img = (ImageView)view.findViewById(R.id.app_three_icon);
				try_to_use(img,wandoujia);
			}
		}
	}
	public void try_to_use_line_two(View view)
	{
		ImageView img;
		// With exactly 4 markets the second row holds one centred icon; otherwise its slots need
		// count above 3, 4 and 5.
		if(4 == count)
		{
			img = (ImageView)view.findViewById(R.id.app_two_icon);
			try_to_use(img,qq);
		}
		else
		{
			if(count > 3)
			{
				img = (ImageView)view.findViewById(R.id.app_one_icon);
				try_to_use(img,qq);
			}
			if(count > 4)
			{
				img = (ImageView)view.findViewById(R.id.app_two_icon);
				try_to_use(img,lenovo);
			}
			if(count > 5)
			{
				img = (ImageView)view.findViewById(R.id.app_three_icon);
				try_to_use(img,anzhi);
			}
		}
	}
	public void try_to_use_line_three(View view)
	{
		ImageView img;
		// The third row follows the same rule: exactly 7 centres one icon, otherwise its slots
		// need count above 6, 7 and 8.
		if(7 == count)
		{
			img = (ImageView)view.findViewById(R.id.app_two_icon);
			
			try_to_use(img,AppChina);
		}
		else
		{
			if(count > 6)
			{
				img = (ImageView)view.findViewById(R.id.app_one_icon);
				try_to_use(img,AppChina);
			}
			if(count > 7)
			{
				img = (ImageView)view.findViewById(R.id.app_two_icon);
				try_to_use(img,oppo);
			}
			if(count > 8)
			{
				img = (ImageView)view.findViewById(R.id.app_three_icon);
				try_to_use(img,qihu360);
			}
		}
	}

	/**
	 * An already tagged slot is left alone; an untagged one shows its preferred market if it is
	 * listed and unclaimed, or a fallback otherwise.
	 */
	public void try_to_use(ImageView img,String name)
	{
		if(img.getTag() == null)
		{
			if(isuse(name) == false)
			{
				use_img(img,name);
				img.setOnClickListener(new ChosePlayerListner(this.message_queue,name));
			}
			else
			{
				try_to_use_img(img,name);
			}
		}
	}

	/**
	 * Tags the slot, claims the market and sets its drawable; a name matching no field only tags
	 * the slot. The caller attaches the click listener.
	 */
	public void use_img(ImageView img,String name)
	{
		img.setTag(name);
		if(this.baidu.equals(name))
		{
			use(baidu);
			img.setImageResource(R.drawable.market_baidu);
		}
		else if(this.xiaomi.equals(name))
		{
			use(xiaomi);
			img.setImageResource(R.drawable.market_xiaomi);
		}
		else if(this.wandoujia.equals(name))
		{
			use(wandoujia);
			img.setImageResource(R.drawable.market_wandoujia);
		}
		else if(this.qq.equals(name))
		{
			use(qq);
			img.setImageResource(R.drawable.markrt_yingyongbao);
		}
		else if(this.lenovo.equals(name))
		{
			use(lenovo);
			img.setImageResource(R.drawable.market_lenovo);
		}
		else if(this.anzhi.equals(name))
		{
			use(anzhi);
			img.setImageResource(R.drawable.market_anzhi);
		}
		else if(this.AppChina.equals(name))
		{
			use(AppChina);
			img.setImageResource(R.drawable.market_appchina);
		}
		else if(this.oppo.equals(name))
		{
			use(oppo);
			img.setImageResource(R.drawable.app_market_oppo);
		}
		else if(this.qihu360.equals(name))
		{
			use(qihu360);
			img.setImageResource(R.drawable.app_market_360);
		}
	}
	
	/**
	 * The tag is set first, so if every market is already claimed and no branch runs, the slot
	 * stays blank and is never tried again. The fallback order matches the slot order, except that
	 * the seventh slot's market is tried before the sixth's. For example, if the first slot's
	 * preferred market is unlisted, it takes the first unclaimed listed market, and the slot that
	 * preferred that market later falls back in turn.
	 */
	public void try_to_use_img(ImageView img,String name)
	{
		img.setTag(name);
		if(!isuse(baidu))
		{
			use(baidu);
			img.setImageResource(R.drawable.market_baidu);
			img.setOnClickListener(new ChosePlayerListner(this.message_queue,baidu));
		}
		else if(!isuse(xiaomi))
		{
			use(xiaomi);
			img.setImageResource(R.drawable.market_xiaomi);
			img.setOnClickListener(new ChosePlayerListner(this.message_queue,xiaomi));
		}
		else if(!isuse(wandoujia))
		{
			use(wandoujia);
			img.setImageResource(R.drawable.market_wandoujia);
			img.setOnClickListener(new ChosePlayerListner(this.message_queue,wandoujia));
		}
		else if(!isuse(qq))
		{
			use(qq);
			img.setImageResource(R.drawable.markrt_yingyongbao);
			img.setOnClickListener(new ChosePlayerListner(this.message_queue,qq));
		}
		else if(!isuse(lenovo))
		{
			use(lenovo);
			img.setImageResource(R.drawable.market_lenovo);
			img.setOnClickListener(new ChosePlayerListner(this.message_queue,lenovo));
		}
		else if(!isuse(AppChina))
		{
			use(AppChina);
			img.setImageResource(R.drawable.market_appchina);
			img.setOnClickListener(new ChosePlayerListner(this.message_queue,AppChina));
		}
		else if(!isuse(anzhi))
		{
			use(anzhi);
			img.setImageResource(R.drawable.market_anzhi);
			img.setOnClickListener(new ChosePlayerListner(this.message_queue,anzhi));
		}
		else if(!isuse(oppo))
		{
			use(oppo);
			img.setImageResource(R.drawable.app_market_oppo);
			img.setOnClickListener(new ChosePlayerListner(this.message_queue,oppo));
		}
		else if(!isuse(qihu360))
		{
			use(qihu360);
			img.setImageResource(R.drawable.app_market_360);
			img.setOnClickListener(new ChosePlayerListner(this.message_queue,qihu360));
		}
	}
	
}
