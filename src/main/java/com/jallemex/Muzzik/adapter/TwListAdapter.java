/*
 * Turns a list of HashMap items into timeline rows of eleven view types, counting the trailing
 * footer. getCount reports one more row than there are items, so the last position is always the
 * loading/finished footer. getItemViewType takes the item's KEY_TYPE when it is 1 to 10. Otherwise
 * it picks plain or image rows from KEY_DATATYPE and KEY_IMAGE, then swaps near-top rows to fade
 * variants when PushMuzzikSuccessPool reports the message was just posted. getView reuses
 * convertView only when it is already the matching class; otherwise it builds one and registers it
 * with the shared message_queue and adapterName before binding the item.
 */
package com.jallemex.Muzzik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.OperateMusic;
import com.jallemex.Muzzik.view.OperateMuzzik;
import com.jallemex.Muzzik.view.OperateMuzzikHasImage;
import com.jallemex.Muzzik.view.OperateNormalWeb;
import com.jallemex.Muzzik.view.OperateSingleTopic;
import com.jallemex.Muzzik.view.OperateUser;
import com.jallemex.Muzzik.view.TimelineContextView;
import com.jallemex.Muzzik.view.TimelineContextViewFade;
import com.jallemex.Muzzik.view.TimelineContextViewHasImage;
import com.jallemex.Muzzik.view.TimelineContextViewHasImageFade;

import config.cfg_Operate.OperateType;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import model.PushMuzzikSuccessPool;

import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class TwListAdapter extends BaseListViewAdapter
{
	/**
	 * Given to every row view's register call, checked by the empty-list footer rule and sent with
	 * the empty-view statistic; stays "TwListAdapter" unless setAdapterName changes it.
	 */
	String adapterName = "TwListAdapter";
	/**
	 * Lazily filled cache for getFileName.
	 */
	String _filename_ = null;


	@Override
	public int getCount()
	{
		// With three items this returns 4 and position 3 is the footer; an empty list still
		// returns 1, so only the footer shows.
		int size = mAppList.size();
		size++;//最后一项显示 请求更多的view
		return size;
	}
	
	
	//item类型  虚空/正常一级muzzik/带配图的一级muzzik
	private final int VIEW_TYPE_FOOT = 0;
	/**
	 * These values must stay within 0..10 because getViewTypeCount returns 11. Values 1 to 10 also
	 * equal the raw KEY_TYPE numbers that getItemViewType copies straight through.
	 */
	private final int VIEW_TYPE_NORMAL_MUZZIK = 1;
	private final int VIEW_TYPE_NORMAL_MUZZIK_FADE = 2;
	private final int VIEW_TYPE_MUZZIK_HAS_IMAGE = 3;
	private final int VIEW_TYPE_MUZZIK_HAS_IMAGE_FADE = 4;
	private final int VIEW_TYPE_SINGLE_TOPIC = 5;
	private final int VIEW_TYPE_SINGLE_MUSIC = 6;
	private final int VIEW_TYPE_SINGLE_USER = 7;
	private final int VIEW_TYPE_OPERATE_MUZZIK = 8;
	private final int VIEW_TYPE_OPERATE_MUZZIK_HAS_PIC = 9;
	private final int VIEW_TYPE_OPERATE_SINGLE_WEB = 10;
	@Override
	public int getItemViewType(int position)
	{
		// Positions at or past this count are the footer.
		int item_sum = mAppList.size();//容器不包括最后一个虚空条目
		
		int VIEW_TYPE = VIEW_TYPE_FOOT;// 0
		//item值从1开始增长 为了区分开没有判定data_type的item 最后赗回去都要case下
		if (position < item_sum)
		{
			// Defaults to 0 when the item carries no KEY_TYPE, which then takes the default
			// branch in the switch below.
			int viewType = 0;
			// Any failure in here, such as a non-Integer KEY_TYPE or a missing KEY_DATATYPE, is
			// only logged in debug builds. VIEW_TYPE keeps whatever value it had reached, which is
			// still VIEW_TYPE_FOOT if the failure came before the switch.
			try
			{
				/**
				*需要区分 新建muzzik/推荐topic/single music/操作muzzik/single topic
				*/
				HashMap<String, Object> item = mAppList.get(position);
				if ( item.containsKey(cfg_key.KEY_TYPE) )
				{
					// KEY_TYPE must hold an Integer; any other type throws ClassCastException into
					// the outer catch.
					viewType = (Integer)item.get(cfg_key.KEY_TYPE);
				}
				
				switch (viewType)
				{
					// KEY_TYPE 1 to 10 maps to the view type of the same number, e.g. 5 gives
					// VIEW_TYPE_SINGLE_TOPIC and 9 gives VIEW_TYPE_OPERATE_MUZZIK_HAS_PIC.
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					{
						VIEW_TYPE = viewType;
						break;
					}
					
					//下面默认按照旧情况的逻辑去进行
					default:
					{
						//需要针对新建的muzzik 纯文字/文字配图 需要fade动画的情况 再单独分类
						String DataType = (String)mAppList.get(position).get(cfg_key.KEY_DATATYPE);
						// A null KEY_DATATYPE throws NullPointerException here. Any value other
						// than KEY_DATATYPE_SERVER gets a fade variant: 4 with KEY_IMAGE present,
						// 2 without.
						if ( !DataType.equals(cfg_key.KEY_DATATYPE_SERVER) )
						{
							//需要针对新建的muzzik 纯文字 文字配图 这两种情况的fade动画，其余情况都按照无fade动画来进行处理
							if ( mAppList.get(position).containsKey(cfg_key.KEY_IMAGE) )
							{
								VIEW_TYPE = VIEW_TYPE_MUZZIK_HAS_IMAGE_FADE;
							}
							else
							{
								VIEW_TYPE = VIEW_TYPE_NORMAL_MUZZIK_FADE;
							}
						}
						else
						{
							// Server items get no fade here; only the pushed-just-now check below
							// can turn them into fade rows.
							if ( mAppList.get(position).containsKey(cfg_key.KEY_IMAGE) )
							{//从服务器获取到的 只针对 配图muzzik 和 纯文字 这两种情况
								VIEW_TYPE = VIEW_TYPE_MUZZIK_HAS_IMAGE;
							}
							else
							{
								VIEW_TYPE = VIEW_TYPE_NORMAL_MUZZIK;
							}
							 
						}
					}
				}
				
				// Runs exactly once; it only wraps the fade-upgrade block.
				do
				{
					//时间轴头部的若干条中 刚发布成功的muzzik改用fade视图
					if ( position < 10 && (VIEW_TYPE_NORMAL_MUZZIK == VIEW_TYPE || VIEW_TYPE_MUZZIK_HAS_IMAGE == VIEW_TYPE) )
					{
						try
						{
							// A missing KEY_MSGID yields null, which is passed to the pool as is.
							String msgid = (String)mAppList.get(position).get(cfg_key.KEY_MSGID);
							if ( PushMuzzikSuccessPool.isJustPushSuccess(msgid) )
							{
								switch (VIEW_TYPE)
								{
									case VIEW_TYPE_NORMAL_MUZZIK:
									{
										VIEW_TYPE = VIEW_TYPE_NORMAL_MUZZIK_FADE;
										break;
									}
									case VIEW_TYPE_MUZZIK_HAS_IMAGE:
									{
										VIEW_TYPE = VIEW_TYPE_MUZZIK_HAS_IMAGE_FADE;
										break;
									}
								default:
									break;
								}
							}
						}
						catch (Exception e)
						{
							// A failed lookup leaves the non-fade type in place.
							if ( lg.isDebug() ){e.printStackTrace();}
						}
					}
				}while (false);
			}
			catch(Exception e)
			{
				if ( lg.isDebug() ){e.printStackTrace();}
			}	
		}
		else
		{
			VIEW_TYPE = VIEW_TYPE_FOOT;//item值从1开始增长
		}
		return VIEW_TYPE;
	}


	/**
	 * Must be at least one more than the largest type constant (10), or adapter views reject the
	 * returned types.
	 */
	@Override
	public int getViewTypeCount()
	{
		// 虚空/普通/普通fade/带图/带图fade/topic/音乐/用户/操作muzzik/带图操作muzzik/网页 共11种视图
		return 11;
	}
	
	/*
	 * 得到视图
	 */
	public View getfooterView(View convertView, footerViewHolder holder)
	{
		//加载图
		holder.progress = (LoadingView) convertView.findViewById(R.id.foot_progressBar);
		//加载完毕图
		holder.load_finish = (ImageView) convertView.findViewById(R.id.foot_load_finish);
		convertView.setTag(holder);
		return convertView;
	}
	
	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent)
	{
		//下面switch中每个case内convertView有可能返回的非空view是inflate得到的view 所以最后需要统一检查下非空

		switch (getItemViewType(position))
			{
			case VIEW_TYPE_FOOT:
				footerViewHolder holder = null;
				if (convertView == null)
				{
					holder = new footerViewHolder();
					// Inflated with a null parent, so the layout's root params are not applied
					// against the list.
					convertView = mInflater.inflate(R.layout.request_more_footer,
							null);
					getfooterView(convertView, holder);
				}
				else
				{
					// If the recycled view has no footerViewHolder tag, holder stays null and the
					// show/hide steps below are skipped.
					if (convertView.getTag() instanceof footerViewHolder)
					{
						holder = (footerViewHolder) convertView.getTag();
						holder.hide();
					}
				}
				if (holder != null)
				{
					// needfooterRefresh comes from the base adapter: true shows the spinner, false
					// the finished image.
					if (needfooterRefresh)
					{
						holder.show();
					}
					else
					{
						holder.hide();
					}
					
					//列表内容为空 显示加载图
					if ( mAppList.size() == 0 && !adapterName.equals("SearchTopicResult") && !adapterName.equals("SearchMusicResult") 
							&& !adapterName.equals("MovedTwList") && !adapterName.equals("MyMuzziks") )
					{
						holder.show();
					}
				}
				break;
			case VIEW_TYPE_NORMAL_MUZZIK:
			{//普通一级muzzik 不含图 不fade动画
				// Uses an instanceof check rather than trusting the type, so a recycled view of
				// another class is replaced.
				if (convertView == null || !(convertView instanceof TimelineContextView))
				{
					convertView = new TimelineContextView(getFather());
					((TimelineContextView)convertView).register(message_queue, adapterName);
				}
				try
				{
					// Positions 0 and 1 always bind with fixed flags (false, true, true); later
					// rows pass isScrollFast, isScrollSlow and isScrollVerySlow. The fade and
					// operate rows pass isFling, isScrollFast and isScrollSlow instead.
					if ( position < 2 ){((TimelineContextView)convertView).setData(mAppList.get(position), false, true, true);}
					else{((TimelineContextView)convertView).setData(mAppList.get(position), isScrollFast(), isScrollSlow(), isScrollVerySlow());}
				}
				catch(Exception e)
				{
					if (lg.isDebug())
					{
						e.printStackTrace();
					}
				}
				break;
			}
			case VIEW_TYPE_NORMAL_MUZZIK_FADE:
				{//普通一级muzzik 不含图 有fade动画
					if (convertView == null || !(convertView instanceof TimelineContextViewFade))
					{
						convertView = new TimelineContextViewFade(mContext);
						((TimelineContextViewFade)convertView).register(message_queue, adapterName);
					}
					try
					{
						((TimelineContextViewFade)convertView).setData(mAppList.get(position), isFling(), isScrollFast(), isScrollSlow());
					}
					catch(Exception e)
					{
						if (lg.isDebug())
						{
							e.printStackTrace();
							lg.i(lg.fromHere(), adapterName, "position = " + position + " VIEW_TYPE_NORMAL_MUZZIK_FADE ");
						}
					}	
					break;
				}
			case VIEW_TYPE_MUZZIK_HAS_IMAGE:
				{//带图一级muzzik 不fade动画
					if (convertView == null || !(convertView instanceof TimelineContextViewHasImage))
					{
						convertView = new TimelineContextViewHasImage(getFather());
						((TimelineContextViewHasImage)convertView).register(message_queue, adapterName);
					}
					try
					{
						if ( position < 2 ){((TimelineContextViewHasImage)convertView).setData(mAppList.get(position), false, true, true);}
						else{((TimelineContextViewHasImage)convertView).setData(mAppList.get(position), isScrollFast(), isScrollSlow(), isScrollVerySlow());}
					}
					catch(Exception e)
					{
						if (lg.isDebug())
						{
							e.printStackTrace();
						}
					}	
					break;
				}
			case VIEW_TYPE_MUZZIK_HAS_IMAGE_FADE:
				{//带图一级muzzik fade动画
					if (convertView == null || !(convertView instanceof TimelineContextViewHasImageFade))
					{
						convertView = new TimelineContextViewHasImageFade(mContext);
						((TimelineContextViewHasImageFade)convertView).register(message_queue, adapterName);
					}
					try
					{
						((TimelineContextViewHasImageFade)convertView).setData(mAppList.get(position), isFling(), isScrollFast(), isScrollSlow());
					}
					catch(Exception e)
					{
						if (lg.isDebug())
						{
							e.printStackTrace();
							lg.i(lg.fromHere(), adapterName, "position = " + position + " VIEW_TYPE_MUZZIK_HAS_IMAGE_FADE ");
						}
					}	
					break;
				}
				case VIEW_TYPE_SINGLE_TOPIC:
				{
					if (convertView == null || !(convertView instanceof OperateSingleTopic))
					{
						// Topic, user and web rows register without adapterName; music and muzzik
						// rows pass it.
						convertView = new OperateSingleTopic(mContext);
						((OperateSingleTopic)convertView).register(message_queue);
					}
					
					try
					{
						((OperateSingleTopic)convertView).setData(mAppList.get(position));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				}
				case VIEW_TYPE_SINGLE_MUSIC:
				{
					if (convertView == null || !(convertView instanceof OperateMusic))
					{
						convertView = new OperateMusic(mContext);
						((OperateMusic)convertView).register(message_queue, adapterName);
					}
					
					try
					{
						((OperateMusic)convertView).setData(mAppList.get(position));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				}
				case VIEW_TYPE_SINGLE_USER:
				{
					if (convertView == null || !(convertView instanceof OperateUser))
					{
						convertView = new OperateUser(mContext);
						((OperateUser)convertView).register(message_queue);
					}
					
					try
					{
						((OperateUser)convertView).setData(mAppList.get(position));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				}
				case VIEW_TYPE_OPERATE_MUZZIK:
				{//操作muzzik
					if (convertView == null || !(convertView instanceof OperateMuzzik))
					{
						convertView = new OperateMuzzik(mContext);
						((OperateMuzzik)convertView).register(message_queue, adapterName);
					}
					try
					{
						((OperateMuzzik)convertView).setData(mAppList.get(position), isFling(), isScrollFast(), isScrollSlow());
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					break;
				}
				case VIEW_TYPE_OPERATE_MUZZIK_HAS_PIC:
				{//带图操作muzzik
					if (convertView == null || !(convertView instanceof OperateMuzzikHasImage))
					{
						convertView = new OperateMuzzikHasImage(mContext);
						((OperateMuzzikHasImage)convertView).register(message_queue, adapterName);
						// The listener is attached only when the view is created, so recycled
						// views keep it. It reads mark_msgid from the clicked view at click time,
						// so it follows whatever item is currently bound.
						convertView.setOnClickListener( new WrapperClickListener( new ClickCallback(){
							@Override
							public void onClick(View child)
							{
								try
								{
									if ( message_queue != null )
									{
										//跳转到muzzik详情界面
										HashMap<String, Object> params = new HashMap<String, Object>();
										params.put(cfg_key.KEY_MSGID, ((OperateMuzzikHasImage)child).mark_msgid);
										// Sends a page switch with code 23 carrying the clicked
										// msgid in params.
										message_queue.sendMessage( DataHelper.getPageSwitchMsg(null, 23, params) );
										
										//统计用户的行为信息
										Message msg = new Message();
										Bundle bundle = new Bundle();
										bundle.putString(cfg_key.KEY_MSGID, ((OperateMuzzikHasImage)child).mark_msgid);
										bundle.putString(cfg_key.KEY_TYPE, cfg_key.UserAction.KEY_UA_OPERATE_MUZZIK_CLICK);
										msg.what = OperateType.ADD_OPERATE_CONTENT_READ_RECORD;
										msg.obj = bundle;
										if ( message_queue != null )
										{
											message_queue.sendMessage(msg);
										}
									}
								}
								catch (Exception e)
								{
									if (lg.isDebug())
									{
										e.printStackTrace();
									}
								}
								
							}

							// The no-argument callback does nothing for this row.
							@Override
							public void onClick(){}}
						));
					}
					try
					{
						((OperateMuzzikHasImage)convertView).setData(mAppList.get(position), isFling(), isScrollFast(), isScrollSlow());
					}
					catch(Exception e)
					{
						e.printStackTrace();;
					}
					break;
				}
				case VIEW_TYPE_OPERATE_SINGLE_WEB:
				{
					if (convertView == null || !(convertView instanceof OperateNormalWeb))
					{
						convertView = new OperateNormalWeb(getFather());
						((OperateNormalWeb)convertView).register(message_queue);
					}
					
					try
					{
						((OperateNormalWeb)convertView).setData(mAppList.get(position));
					}
					catch (Exception e)
					{
						if ( lg.isDebug() ){e.printStackTrace();}
					}
					break;
				}
			}
		// Reports KEY_ACC_EMPTY_VIEW with adapterName through Analyser before returning null.
		if (convertView == null)
		{
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, adapterName);
		}
		return convertView;
	
	}
	
	/**
	 * Both constructors tag the adapter with the cached file name after the base class has stored
	 * the list and handler.
	 */
	public TwListAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource)
	{
		super(c, msg_queue, appList, resource);
		setTag(getFileName());
	}

	public TwListAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource,
			String[] from, int[] to)
	{
		super(c, msg_queue, appList, resource, from, to);
		setTag(getFileName());
	}
	
	
	private String getFileName()
	{
		// Calls lg._FILE_() only when DataHelper.IsEmpty reports the cache empty, then reuses the
		// stored result.
		if (DataHelper.IsEmpty(_filename_))
		{
			_filename_ = lg._FILE_();
		}
		return _filename_;
	}

	/**
	 * Affects only rows built after this call, because register receives adapterName at creation;
	 * recycled views keep the old name.
	 */
	public void setAdapterName(String adapterName_)
	{
		adapterName = adapterName_;
	}

	public String getAdapterName()
	{
		return adapterName;
	}

	private String getPlayIdHeader()
	{
		return String.valueOf(getFileName()) + ":" + adapterName + ":";
	}
}
