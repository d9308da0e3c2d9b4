/*
 * Renders one row of a hot-topic list from a map supplied by an adapter. setData skips a row
 * already bound to the same topic id; otherwise it fills in the last poster's avatar, the update
 * time, the rank change, the post amount and the topic name. The avatar comes from a memory cache;
 * when it is missing there, a default image shows and a read is requested from BackgroundService.
 * Tapping the avatar reports the action and posts a message to the handler given to
 * setMessageQueue; without that handler, a tap only reports.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_key;
import config.cfg_Operate;

import java.util.HashMap;

import model.UserInfoPool;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

public class HotTopicItem extends FrameLayout {

	String Tag = "HotTopItem"; 
	String topicid="";

	/**
	 * Uid of the user whose avatar the row shows; the click listener reads it when tapped, not
	 * when the listener is created.
	 */
	public String lastPostUid= "";
	
	TextView tv_amount;
	TextView tv_topictime;
	TextView tv_topicname;
	Handler father_message_queue;
	
	ImageView trend;
	ImageView avatar;
	TextView tv_rank_update;
	
	Context mContext;
	
	public HotTopicItem(Context context , AttributeSet attrs)
	{	
		super( context , attrs );
		
		mContext =context;
		LayoutInflater inflater =
			(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.hot_topic_list_item, this);
		
		tv_amount = (TextView)findViewById(R.id.hot_topic_item_push_amount);
		tv_topictime = (TextView)findViewById(R.id.hot_topic_item_time);
		tv_topicname = (TextView)findViewById(R.id.hot_topic_item_topic_name);
		avatar = (ImageView)findViewById(R.id.hot_topic_item_avatar);
		tv_rank_update = (TextView)findViewById(R.id.hot_topic_item_rank_update);
		trend = (ImageView)findViewById(R.id.hot_topic_item_trend_icon);
		// Placeholder tag until setLastPostUid replaces it with a uid.
		avatar.setTag("Nothing");
	}
	
	public HotTopicItem( Context context )
	{
		this( context , null );
	}
	
	String tag;
	/**
	 * The handler receives avatar-tap messages and the tag labels the reported action; both stay
	 * null until this is called.
	 */
	public void setMessageQueue(Handler message_queue,String tag)
	{
		father_message_queue = message_queue;
		this.tag = tag;
	}

	//setter

	public void setRank(int rank,int last_lank)
	{
		// Equal ranks show the hold icon and 0. A last rank of 0, or a smaller new rank, counts as
		// a rise; anything else counts as a fall.
		if(rank == last_lank) {
			trend.setImageResource(R.drawable.icon_topic_trend_hold);
			UIHelper.InitTextView(mContext, tv_rank_update, 3, 8.5f, cfg_Font.FontColor.Topic.HOT_TOPIC_TREND_HOLD, "0");
		}
		else if(last_lank==0||rank < last_lank){
			trend.setImageResource(R.drawable.icon_topic_trend_raise);
			int distance=Math.abs(last_lank-rank);
			String strDistance=""+distance;
			// Gaps above 1000 are shown in thousands with one truncated decimal. 2345 gives 2 and
			// 345 / 100 = 3, so 2.3k; 3050 gives 3.k; exactly 1000 stays 1000.
			if(distance>1000){
				int sum=distance/1000;
				if(distance%1000==0)
					strDistance=sum+".k";
				else{
					int mod=distance%1000;
					mod=mod/100;
					if(mod==0)
						strDistance=sum+".k";
					else
						strDistance=sum+"."+mod+"k";
				}
			}
			UIHelper.InitTextView(mContext, tv_rank_update, 3, 8.5f, cfg_Font.FontColor.Topic.HOT_TOPIC_TREND_RAISE, strDistance);
		}
		else {
			trend.setImageResource(R.drawable.icon_topic_trend_fall);
			int distance=Math.abs(last_lank-rank);
			String strDistance=""+distance;
			if(distance>1000){
				int sum=distance/1000;
				if(distance%1000==0)
					strDistance=sum+".k";
				else{
					int mod=distance%1000;
					mod=mod/100;
					if(mod==0)
						strDistance=sum+".k";
					else
						strDistance=sum+"."+mod+"k";
				}
			}
			UIHelper.InitTextView(mContext, tv_rank_update, 3, 8.5f, cfg_Font.FontColor.Topic.HOT_TOPIC_TREND_FALL, strDistance);
		}
	}



	public void setUpdateTime(String updateTime_)
	{	
		UIHelper.InitTextView(mContext, tv_topictime, 3, 8.0f, cfg_Font.FontColor.Topic.HOT_TOPIC_TREND_NUM, updateTime_);
	}
	
	public void setAmount(int amount_)
	{
		UIHelper.InitTextView(mContext, tv_amount, 3, 8.0f, cfg_Font.FontColor.Topic.HOT_TOPIC_TREND_NUM, ""+amount_);
	}
	public void setTopicName(String topicName)
	{
		UIHelper.InitTextView(mContext, tv_topicname, 3, 15.0f, cfg_Font.FontColor.Topic.HOT_TOPIC_TOPIC_NAME, topicName);
	}
	
	public void setLastPostUid(String uid)
	{
		// The listener is replaced only when the uid changes, so binding the same user again keeps
		// the existing one.
		if(DataHelper.IsEmpty(lastPostUid)||!lastPostUid.equals(uid)){
			lastPostUid=uid;
			avatar.setOnClickListener( new OnClickListener(){

				public void onClick(View v) {

					Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR);
					if( father_message_queue != null)
					{
						Message msg = father_message_queue.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putInt(cfg_key.KEY_URL, 22);
						bundle.putString(cfg_key.KEY_UID, lastPostUid);
						bundle.putString(cfg_key.KEY_UNAME, UserInfoPool.getUserInfo(lastPostUid).getName());
						bundle.putString(cfg_key.KEY_UIMG, UserInfoPool.getUserInfo(lastPostUid).getAvatar());
						msg.what = 8195;
						msg.obj = bundle;
						AnimationHelper.addAvatarAnimation(v, father_message_queue, msg);
					}
				}
				
			});
		}
		
		// After the check above, lastPostUid always equals uid, so this avatar URL belongs to the
		// user being shown.
		String uimg = UserInfoPool.getUserInfo(lastPostUid).getAvatar();
		
		avatar.setTag(uid);
		Drawable cacheAvatar = MuzzikMemoCache.getAvatarChacheDrawable(uimg);
		if( cacheAvatar != null )
		{
			avatar.setImageDrawable(cacheAvatar);
		}
		else
		{
			// The default avatar is shown now. A cache read for this uid and image is posted only
			// when the service's queue exists; otherwise nothing is requested.
			avatar.setImageResource(R.drawable.icon_default_avatar_orange);
			if( BackgroundService.message_queue != null)
			{
				Bundle bundle = new Bundle();
				bundle.putInt(cfg_key.KEY_OPERATECODE, cfg_Operate.OperateType.READ_CACHE_ROUND_AVATAR);
				bundle.putString(cfg_key.KEY_UID, uid);
				bundle.putString(cfg_key.KEY_IMAGE, uimg);
				BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), cfg_Operate.OperateType.READ_CACHE_ROUND_AVATAR, bundle));  
			}
		}
		this.setTag(uid);
	}
	
	
	//adapter
	public void setData(HashMap<String,Object> data)
	{
		// Maps without a topic id are ignored.
		if( data != null && data.containsKey(cfg_key.KEY_TOPICID))
		{
			// Returning early for the topic already bound skips the avatar lookup and text setup
			// when the same data is bound again.
			if( !DataHelper.IsEmpty(topicid)&& topicid.equals(data.get(cfg_key.KEY_TOPICID)) == true)
				return;

			try {
				// topicid is stored before the setters run. If a cast or an absent number fails
				// below, the topic still counts as bound: the remaining fields keep their old
				// values, and later calls with the same topic return early.
				topicid = (String) data.get(cfg_key.KEY_TOPICID);
				
				setLastPostUid((String) data.get(cfg_key.KEY_UID));
				setUpdateTime((String)data.get(cfg_key.KEY_TIME));
				setRank((Integer)data.get(cfg_key.KEY_RANK),(Integer)data.get(cfg_key.KEY_LAST_RANK));
				setAmount((Integer)data.get(cfg_key.KEY_AMOUNT));
				setTopicName((String)data.get(cfg_key.KEY_NAME));
			} catch (Exception e) {
				if( lg.isDebug())
					e.printStackTrace();
			}
		}
	}
}
