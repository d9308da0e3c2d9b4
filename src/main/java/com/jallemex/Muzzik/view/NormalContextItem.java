/*
 * A timeline row view that inflates its layout and shows one message with its author's avatar and
 * name, post time, optional title, repost marker and privacy icon. The row is bound by setData
 * from a data map; the update and force methods later refresh it from shared pools keyed by
 * mark_msgid and wait_avatar_uid. When MessagePool has no rendered text, the row posts a render
 * request to message_queue and shows the raw text meanwhile. register must run before setData,
 * because setData and the click listener read tag.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_key;
import config.cfg_Operate;

import java.util.HashMap;

import model.OtherReMuzzikAcitionRecord;
import model.TwDetailPool;
import model.UserInfoPool;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.net.Analyser;
import util.ui.MessagePool;
import util.ui.UIHelper;

public class NormalContextItem extends RelativeLayout
{
	private Context mContext;
	public Handler message_queue;

	/**
	 * Id of the message currently bound; setData returns early when it is given the same non-empty
	 * id again.
	 */
	public String mark_msgid = "";
	/**
	 * Author uid; the key for name, avatar and click lookups in UserInfoPool.
	 */
	public String wait_avatar_uid = "";
    public TimelineAvatarView avatar;
	public  TextView tv_time;
	public  TextView tv_uname;
	public  TextView tv_msg;
	public ImageView mark_reMuzzik;
	public TextView tv_reMuzziker;
	public ImageView icon_timeline_time;
	public ImageView is_private;
	public MuzzikRelativeLayout div_line;
	
	RelativeLayout title_area;
	TextView title;
	String time;
	String msg;
	String tag;
	boolean isPrivate = false;
	/**
	 * Set once the author's name is written for the current uid; setData resets it.
	 */
	boolean hasName = false;
	/**
	 * Colour code from the message data: 1 is pink, 2 is orange, and any other value is blue. It
	 * selects the divider, title background and repost icon.
	 */
	int iColor = -1;
	/**
	 * Replaced only when the data map carries KEY_REMUZZIKER, so otherwise it keeps the value from
	 * the previously bound message.
	 */
	String reMuzziker = "";
	
	/**
	 * Zero means not yet computed; initMessage sets it once to -5% of the message line height. For
	 * example, 40 px gives (int)(-2.0) = -2, but a line under 20 px truncates to 0 and is
	 * recomputed on each call.
	 */
	int offset = 0;
	// constructor
	public NormalContextItem(Context context)
	{
		this(context, null);
	}
	public NormalContextItem(Context context, AttributeSet attrs)
	{		
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.normal_context_item, this);		
		initPannel();
	}

	public void initPannel()
	{
		avatar = (TimelineAvatarView) findViewById(R.id.avatar);
		is_private = (ImageView) findViewById(R.id.isprivate);
		tv_time = (TextView) findViewById(R.id.time);
		tv_uname = (TextView) findViewById(R.id.uname);
		tv_msg = (TextView) findViewById(R.id.msg);
		mark_reMuzzik = (ImageView)findViewById(R.id.mark_reMuzzik);
		tv_reMuzziker = (TextView)findViewById(R.id.reMuzziker);
		icon_timeline_time = (ImageView)findViewById(R.id.time_icon);
		div_line = (MuzzikRelativeLayout)findViewById(R.id.time_line_msg_music_div_line);
		
		title_area = (RelativeLayout)findViewById(R.id.title_area);
		title = (TextView)findViewById(R.id.title);
		
		// Logs the tap, then acts only if the author is in UserInfoPool: it packs uid, name and
		// avatar into a map, and the avatar animation carries the page-switch message built from
		// it.
		AvatarClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR);
				
				if (UserInfoPool.isContainUser(wait_avatar_uid))
				{
					HashMap<String, Object> intent_data = new HashMap<String, Object>();
					intent_data.put(cfg_key.KEY_UID, wait_avatar_uid);
					intent_data.put(cfg_key.KEY_UNAME, UserInfoPool.getUserInfo(wait_avatar_uid).getName());
					intent_data.put(cfg_key.KEY_UIMG, UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
					// 22: switch to the user's page
					AnimationHelper.addAvatarAnimation(avatar, message_queue,DataHelper.getPageSwitchMsg(message_queue, 22,intent_data));
				}
			}
		};
		avatar.setOnClickListener(AvatarClickListener);
		UIHelper.InitTextView(mContext, tv_uname,2,15,cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME,"");
		UIHelper.InitTextView(mContext, tv_time,3,8.5f,cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_TIME,"");
		UIHelper.InitTextView(mContext, tv_msg,3,15,"");		
		UIHelper.InitTextView(mContext, title,2,13,cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME,"");		
		tv_msg.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);
	}
	//message_queue 是自身的消息回传队列
	public void register(Handler message_queue,String tag)
	{
		this.message_queue = message_queue;
		this.tag = tag;
		// On the square page the time and its icon are hidden; setData also skips setting the time
		// for this tag.
		if(tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE))
		{
			tv_time.setVisibility(View.GONE);
			icon_timeline_time.setVisibility(View.GONE);
		}
	}
	public void updateUI()
	{
		// Each step is wrapped separately so that an exception in the repost area, such as a
		// missing pool entry, still lets the message and avatar refresh.
		try
		{
			updateRemuzzikArea();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		try
		{
			updateMessage();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		updateAvatar();
	}
	public void updateAvatar()
	{
		try
		{
			if (UserInfoPool.isContainUser(wait_avatar_uid))
			{
				// A return of 0 means the image is already loaded, so it fades in. Otherwise, and
				// only when BackgroundService has no queue, 8196 is posted to this row's queue to
				// have loading started.
				int load_state = avatar.setAvatar(wait_avatar_uid,UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
				//如果已经加载，播放动画，
				//如果等待加载，需要通知主界面开始加载
				if(load_state == 0)
				{
					AnimationHelper.addImageShowOutAnimation(avatar);		
				}
				else if(BackgroundService.message_queue == null)
				{
					if(message_queue != null)
					{
						message_queue.sendEmptyMessage(8196);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void forceUpdateAvatar()
	{
		try
		{
			if (UserInfoPool.isContainUser(wait_avatar_uid))
			{
				// Unlike updateAvatar, success plays no animation; 8196 is sent only on failure
				// while BackgroundService has no queue.
				boolean load_success = avatar.forceSetAvatar(wait_avatar_uid,UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
				
				if(!load_success && BackgroundService.message_queue == null)
				{
					if(message_queue != null)
					{
						message_queue.sendEmptyMessage(8196);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void setRemuzziker(String remuzziker)
	{
		// The argument only decides visibility; the text shown is the reMuzziker field, so both
		// must be non-empty for the marker to appear.
		if(!DataHelper.IsEmpty(remuzziker)
				&&!DataHelper.IsEmpty(reMuzziker))
		{
			switch(iColor)
			{
			case 1:
				mark_reMuzzik.setImageResource(R.drawable.icon_timeline_mark_remuzzik_pink);
				break;
			case 2:
				mark_reMuzzik.setImageResource(R.drawable.icon_timeline_mark_remuzzik_orange);
				break;
			default:
				mark_reMuzzik.setImageResource(R.drawable.icon_timeline_mark_remuzzik_blue);
				break;
			}
			mark_reMuzzik.setVisibility(View.VISIBLE);	
			tv_reMuzziker.setVisibility(View.VISIBLE);
			UIHelper.InitTextView(mContext, tv_reMuzziker,2,10,cfg_Font.FontColor.Twlist.FONY_COLOR_TWLIST_REMUZZIKER,reMuzziker);				
		}
		else
		{
			mark_reMuzzik.setVisibility(View.GONE);	
			tv_reMuzziker.setVisibility(View.GONE);
		}
	}
	
	private void assignmentLine()
	{
		switch(iColor)
		{
		case 1:
			div_line.setBackgroundColor(this.getResources().getColor(R.color.bg_div_timeline_msg_pink));
			title_area.setBackgroundResource(R.drawable.bg_muzzik_title_pink);
			break;
		case 2:
			div_line.setBackgroundColor(this.getResources().getColor(R.color.bg_div_timeline_msg_orange));
			title_area.setBackgroundResource(R.drawable.bg_muzzik_title_orange);
			break;
		default:
			div_line.setBackgroundColor(this.getResources().getColor(R.color.bg_div_timeline_msg_blue));
			title_area.setBackgroundResource(R.drawable.bg_muzzik_title_blue);
			break;
		}
	}
	
	public void updateRemuzzikArea()
	{
		// The cast unboxes, so a missing colour entry throws; updateUI catches and logs that.
		iColor  = (Integer)TwDetailPool.getTwDetailInfo(mark_msgid).get(cfg_key.KEY_MUSICCOLOR);
		assignmentLine();
		
		// Private only when the key exists and maps to true; an absent key means public.
		isPrivate = TwDetailPool.getTwDetailInfo(mark_msgid).containsKey(cfg_key.KEY_PRIVATE) && (Boolean) TwDetailPool.getTwDetailInfo(mark_msgid).get(cfg_key.KEY_PRIVATE);
		is_private.setVisibility(isPrivate ? View.VISIBLE : View.GONE);
		
		setRemuzziker(OtherReMuzzikAcitionRecord.getReMuzzikerName(mark_msgid));
		if (UserInfoPool.isContainUser(wait_avatar_uid))
			tv_uname.setText(UserInfoPool.getUserInfo(wait_avatar_uid).getName());
	}
	
	public void updateFollowState(String followed_uid, boolean isFollow)
	{
	}
	
	public void updateMessage()
	{
		if(!DataHelper.IsEmpty(mark_msgid))
		{		
			UIHelper.AssignmentTwContextMessage(mContext,message_queue,tv_msg,(String)TwDetailPool.getTwDetailInfo(mark_msgid).get(cfg_key.KEY_MSG),true,tag);
		}
	}

	///强制加载应该显示的消息，不管之前有没有

	public void forceInitMessage()
	{
		SpannableString contextMsg = MessagePool.getMessage(mark_msgid);
		if(contextMsg != null)
		{
			tv_msg.setMovementMethod(SectionClickableTextView.LocalLinkMovementMethod.getInstance_2());
			tv_msg.setText(contextMsg);
		}
		else//没有处理后信息
		{
			initMessage(true,null);
		}
		if(!hasName)
		{
			// The view's tag holds the uid whose name is shown, so the name is rewritten only when
			// the row now belongs to a different author.
			if(tv_uname.getTag() == null || !wait_avatar_uid.equals(tv_uname.getTag()))
			{
				if (UserInfoPool.isContainUser(wait_avatar_uid))
				{
					tv_uname.setText(UserInfoPool.getUserInfo(wait_avatar_uid).getName());
					tv_uname.setTag(wait_avatar_uid);
					hasName = true;
				}
			}
		}
	}
	public void initMessage(boolean isSlow,String msg)
	{
		SpannableString contextMsg = MessagePool.getMessage(mark_msgid);
		if(contextMsg != null)
		{
			tv_msg.setMovementMethod(SectionClickableTextView.LocalLinkMovementMethod.getInstance_2());
			tv_msg.setText(contextMsg);
		}
		else//没有处理后信息
		{
			if(message_queue != null )
			{
				if(offset == 0)
				{
					offset = (int)(-tv_msg.getLineHeight() * 0.05);
				}
				// The handler gets the message id and offset in a Bundle under
				// REQUEST_RENDER_MESSAGE; no request is sent while message_queue is null.
				Message msg_message = new Message();
				Bundle mData = new Bundle();
				mData.putString(cfg_key.KEY_MSGID, mark_msgid);
				mData.putInt(cfg_key.KEY_OFFSET, offset);
				msg_message.what = cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE;
				msg_message.obj = mData;
				message_queue.sendMessage(msg_message);
			}
			// An empty or null raw message leaves the old text on screen.
			if(!DataHelper.IsEmpty(msg))
			{
				tv_msg.setText(msg);
			}
		}

	}
	public void setData(HashMap<String,Object> data, boolean isFast,boolean isSlow, boolean verySlow)
	{
		String new_msgid = (String) data.get(cfg_key.KEY_MSGID);
		if(!DataHelper.IsEmpty(mark_msgid) && mark_msgid.equals(new_msgid))
			return;
		
		hasName = false;
		
		mark_msgid = new_msgid;
		wait_avatar_uid =  (String) data.get(cfg_key.KEY_UID);
		
		// Unboxing requires KEY_MUSICCOLOR in the map; without it the cast throws.
		int color_int = (Integer) data.get(cfg_key.KEY_MUSICCOLOR);
		if(data.containsKey(cfg_key.KEY_REMUZZIKER))
		{
			reMuzziker =  (String)data.get(cfg_key.KEY_REMUZZIKER);
		}
		isPrivate = data.containsKey(cfg_key.KEY_PRIVATE) && (Boolean) data.get(cfg_key.KEY_PRIVATE);
		
		// This reads tag, so register must have been called first, or equals throws on null.
		if(!tag.equals(cfg_key.PageUse.KEY_PAGE_SQURE))
		{
			time = (String) data.get(cfg_key.KEY_TIME);			
			tv_time.setText(time);
		}
		//开启title设置
		if(data.containsKey(cfg_key.KEY_TITLE))
		{
			title_area.setVisibility(View.VISIBLE);
			title.setText((String)data.get(cfg_key.KEY_TITLE));
		}
		else
		{
			title_area.setVisibility(View.GONE);
		}
		// The colour must be stored before assignmentLine, which reads iColor.
		iColor = color_int;
		
		assignmentLine();

		// The repost marker is cleared for every bind; only the non-fast branch can show it again,
		// through setRemuzziker.
		mark_reMuzzik.setVisibility(View.GONE);
		tv_reMuzziker.setVisibility(View.GONE);

		// Because mark_msgid is already updated, a later setData with the same id returns early. A
		// row bound during fast scrolling keeps its old text, avatar and name until updateUI,
		// forceInitMessage or forceUpdateAvatar runs.
		if(isFast)//若是快速滑动状态就不加载后面一系列东东了
		{
			is_private.setVisibility(View.GONE);
		}
		else
		{
			msg = (String) data.get(cfg_key.KEY_MSG);
			initMessage(isSlow,msg);
			// As in updateAvatar, the avatar is set only when the user is in UserInfoPool.
			if (UserInfoPool.isContainUser(wait_avatar_uid))
			{
			int load_state = avatar.setAvatar(wait_avatar_uid,UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
			if(load_state == 0)
			{
				AnimationHelper.addImageShowOutAnimation(avatar);		
			}
			else if(BackgroundService.message_queue == null)
			{
				if(message_queue != null)
				{
					message_queue.sendEmptyMessage(8196);
				}
			}
				
			}
			if(verySlow)//普通的滑动,是需要恢复到顶部的
			{
				// During a normal scroll, reset any scrolling left in the message text from its
				// previous content.
				tv_msg.scrollTo(0, 0);
			}
			
			// Same check as forceInitMessage: write the name and remember its uid only when the
			// shown name belongs to someone else.
			if(UserInfoPool.isContainUser(wait_avatar_uid) && (tv_uname.getTag() == null || !wait_avatar_uid.equals(tv_uname.getTag())))
			{
				tv_uname.setText(UserInfoPool.getUserInfo(wait_avatar_uid).getName());
				hasName = true;
				tv_uname.setTag(wait_avatar_uid);
			}
			
			setRemuzziker(OtherReMuzzikAcitionRecord.getReMuzzikerName(mark_msgid));
			is_private.setVisibility(isPrivate ? View.VISIBLE : View.GONE);			
		}		
	}

	/**
	 * Created in initPannel and attached to the avatar there.
	 */
	OnClickListener AvatarClickListener;

	///release the click listener
	public void recycle()
	{
		// Only this field is cleared; the avatar keeps the listener it was given.
		AvatarClickListener = null;
	}
}
