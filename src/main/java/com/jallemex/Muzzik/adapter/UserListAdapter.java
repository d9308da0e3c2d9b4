/*
 * Lists users, followed by one extra last row that is either a notice or a loading footer.
 * setNoticeInfo stores a layout id and sets needNotice for counts under 50. getCount returns 0 for
 * an empty list and size plus one otherwise. getItemViewType gives user rows below size and makes
 * the extra row a notice when needNotice is true, otherwise a loading footer. getView builds or
 * reuses the view for that type, passing the shared message_queue and adapterName to user rows and
 * to the notice click.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.BaseUserItem;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.NoticeNeedMoreFollowerView;

import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

//与TwListAdapter相似 不过针对用户列表
public class UserListAdapter extends BaseListViewAdapter
{
	static userlistViewHolder holder;
	/**
	 * Compared with R.layout.xnotice_more_follower in getView to choose a visible or a hidden
	 * notice.
	 */
	int notice_resid;
	String adapterName = "UserListAdapter";
	
	final int VIEW_TYPE_USERLIST_ITEM = 0;
	final int VIEW_TYPE_NOTICE = 1;
	final int VIEW_TYPE_LOADING = 2;
	
	/**
	 * Set only by setNoticeInfo; nothing here clears it, so once true it stays true for this
	 * adapter.
	 */
	boolean needNotice = false;
	
	public UserListAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource,
			String[] from, int[] to)
	{
		super(c, msg_queue, appList, resource, from, to);
	}
	
	/**
	 * Toggled by isLoading() and loadingFinish().
	 */
	boolean isLoading = false;
	// 标志正在加载
	public void isLoading()
	{
		isLoading = true;
	}
	// 标志加载好了
	public void loadingFinish()
	{
		isLoading = false;
	}

	//设置提示信息
	public void setNoticeInfo(int resid, int cnt)
	{
		notice_resid = resid;
		// For example, cnt 30 sets needNotice, while cnt 80 leaves its earlier value untouched.
		if (cnt < 50)//数量少于50时需要显示提示
		{
			needNotice = true;
		}
	}
	
	@Override
	public int getCount()
	{
		int size = mAppList.size();
		
		// An empty list shows nothing at all, not even the notice or footer row.
		if (0 == size)
		{
			return 0; //列表中没有数据 连最后一项都不显示
		}

		// Both branches add the same single row; getItemViewType decides whether it is the notice
		// or the loading footer.
		if (needNotice)
		{
			size += 1; //列表中有数据 加上最后一项 可隐藏（虚空）
		}
		else
		{
			size += 1; //列表中有数据 加上最后一项 可隐藏（虚空）
		}

		return size;
	}

	@Override
	public int getViewTypeCount()
	{
		// 用户条目/提示/加载 共3种视图
		return 3;
	}

	@Override
	public int getItemViewType(int position)
	{
		int VIEW_TYPE = VIEW_TYPE_USERLIST_ITEM;// 0

		int size = mAppList.size();
		if ( size == 0 && needNotice )
		{
			VIEW_TYPE = VIEW_TYPE_NOTICE;
		}
		else
		{
			// With size 5, positions 0 to 4 are user rows and position 5 is the notice if
			// needNotice is set, otherwise the loading footer.
			if (position < size)
			{
				VIEW_TYPE = VIEW_TYPE_USERLIST_ITEM;
			}
			else
			{
				if (needNotice)
				{
					VIEW_TYPE = VIEW_TYPE_NOTICE;
				}
				else
				{
					VIEW_TYPE = VIEW_TYPE_LOADING;
				}
			}
		}

		return VIEW_TYPE;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		switch (getItemViewType(position))
		{
		case VIEW_TYPE_NOTICE:
		{//需要提示时显示这个界面
			// The notice view is built only when convertView is null; a recycled notice is
			// returned unchanged without checking notice_resid again.
			if(convertView == null)
			{
				try
				{
					// The follower layout id gives a shown notice whose click sends page switch
					// 84. Any other id gives a hidden notice whose click does nothing.
					if (R.layout.xnotice_more_follower == notice_resid)
					{
						
						//这个页面数据是固定的 创建一次就ok了
						if (lg.isDebug())
						{
							lg.i(lg.fromHere(), "notice_resid", "R.layout.xnotice_more_follower");
						}
						convertView = new NoticeNeedMoreFollowerView(getFather());
						((NoticeNeedMoreFollowerView)convertView).show();
						convertView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View arg0)
							{
								//页面跳转逻辑
								if ( message_queue != null )
								{
									//推荐话题界面通过handler跳转
									message_queue.sendMessage( DataHelper.getPageSwitchMsg(message_queue, 84, null));
								}
							}
						});
					}
					else
					{
						if (lg.isDebug())
						{
							lg.i(lg.fromHere(), "notice_resid", "R.layout.xnotice_follow_more");
						}
						convertView = new NoticeNeedMoreFollowerView(getFather());
						((NoticeNeedMoreFollowerView)convertView).hide();
						convertView.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View arg0)
							{
							}
						});
					}
				}
				catch(Exception e)
				{
					if (lg.isDebug()){e.printStackTrace();}
				}
			}
		}
		break;
		case VIEW_TYPE_USERLIST_ITEM:
		{// 用户列表条目
			// convertView is reused and cast to BaseUserItem without an instanceof check. A view
			// of another class would make the cast in the try below throw, and the row would be
			// returned unbound.
			if (convertView == null)
			{
				convertView = new BaseUserItem(mContext);
				((BaseUserItem) convertView).register(message_queue, adapterName);
				((BaseUserItem) convertView).addClickEffition();
			}
			try
			{
				// Both the type and the last title are passed as KEY_DEFAULT.
				String lastTitle = cfg_key.KEY_DEFAULT;
				String type = cfg_key.KEY_DEFAULT;
				((BaseUserItem) convertView).setData(mAppList.get(position), type, lastTitle);
			}
			catch (Exception e)
			{
				if (lg.isDebug()){e.printStackTrace();}
			}
			break;
		}
		case VIEW_TYPE_LOADING:
		{
			// Same footer handling as TwListAdapter, but without the empty-list spinner override:
			// only needfooterRefresh decides between spinner and finished image.
			footerViewHolder fholder = null;
			if (convertView == null)
			{
				fholder = new footerViewHolder();
				convertView = mInflater.inflate(R.layout.request_more_footer, null);
				// 加载图
				fholder.progress = (LoadingView) convertView.findViewById(R.id.foot_progressBar);
				// 加载完毕图
				fholder.load_finish = (ImageView) convertView.findViewById(R.id.foot_load_finish);
				convertView.setTag(fholder);
			}
			else
			{
				if (convertView.getTag() instanceof footerViewHolder)
				{
					fholder = (footerViewHolder) convertView.getTag();
					fholder.hide();
				}
			}
			if (fholder != null)
			{
				if (needfooterRefresh)
				{
					fholder.show();
				}
				else
				{
					fholder.hide();
				}
			}
		}
		break;

		}

		// Reports KEY_ACC_EMPTY_VIEW with adapterName when no view was produced, e.g. if building
		// the notice threw.
		if ( convertView == null )
		{
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, adapterName);
		}
		return convertView;
	}

	/**
	 * Only user rows built after this call receive the new name through register.
	 */
	public void setAdapterName(String adapterName_)
	{
		adapterName = adapterName_;
	}

	public String getAdapterName()
	{
		return adapterName;
	}

}
