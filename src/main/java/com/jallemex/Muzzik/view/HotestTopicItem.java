/*
 * Renders one hot-topic row with a topic name, update time, post count and the avatar of the last
 * poster. setData is the usual entry point. It unpacks a map, skips a topic that is already shown,
 * fills the text views through UIHelper and picks one of three colour schemes. setLastPostUid
 * shows a cached avatar, or a default one while asking BackgroundService to fetch it. It also
 * wires the avatar so a tap passes a message toward the handler given by setMessageQueue.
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
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

public class HotestTopicItem extends FrameLayout
{
  

  String Tag = "HotestTopicItem";
  
  TextView tv_amount;
  TextView tv_topictime;
  TextView tv_topicname;
  ImageView avatar;
  String topicid = "";
  /**
   * Handler set by setMessageQueue; while it is null, taps on the avatar do nothing.
   */
  Handler father_message_queue;
  String tag;
  public String lastPostUid = "";
  Context mContex = null;
  
  public HotestTopicItem(Context context)
  {
    this(context,null);
  }
  
  public HotestTopicItem(Context context,AttributeSet attrs)
  {
    super(context, attrs);
    mContex = context;
    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mInflater.inflate(R.layout.hotest_topic_list_item, this);
    
    tv_amount = (TextView) findViewById(R.id.hot_topic_item_push_amount);
    tv_topictime = (TextView) findViewById(R.id.hot_topic_item_time);
    tv_topicname = (TextView) findViewById(R.id.hot_topic_item_topic_name);
    avatar = (ImageView) findViewById(R.id.hot_topic_item_avatar);
    // Placeholder tag until setLastPostUid replaces it with the poster's uid.
    avatar.setTag("Nothing");
    
  }
  
  
  public void setMessageQueue(Handler message_queue,String tag)
  {
    father_message_queue = message_queue;
    this.tag = tag;
    
  }
  
  public void setUpdateTime(String updateTime_)
  {
    UIHelper.InitTextView(mContex, tv_topictime, 3,8, cfg_Font.FontColor.WHITE, updateTime_);
  }
  public void setAmount(int amount_)
  {
    UIHelper.InitTextView(mContex, tv_amount, 3, 8, cfg_Font.FontColor.WHITE, amount_+"");
  }
  public void setTopicName(String topicName)
  {
    UIHelper.InitTextView(mContex, tv_topicname, 3, 15, cfg_Font.FontColor.WHITE, topicName);
  }
  public void setLastPostUid(String uid)
  {
    
    // The listener is reattached only when no uid was set or the uid changed; since it reads the
    // lastPostUid field at tap time, it always uses the latest uid.
    if(DataHelper.IsEmpty(lastPostUid) || lastPostUid.equals(uid) == false)
    {
      lastPostUid  = uid;
      
      avatar.setOnClickListener(new OnClickListener()
      {
        
        @Override
        public void onClick(View v)
        {
          Message msg;
          Bundle bundle;
          if(father_message_queue != null )
          {
            msg = father_message_queue.obtainMessage();
            bundle = new Bundle();

            bundle.putInt(cfg_key.KEY_URL,22);            
            bundle.putString(cfg_key.KEY_UID, lastPostUid);
            // Name and avatar are looked up in UserInfoPool when the avatar is tapped, not when
            // the row is bound.
            bundle.putString(cfg_key.KEY_UNAME,UserInfoPool.getUserInfo(lastPostUid).getName());
            bundle.putString(cfg_key.KEY_UIMG,UserInfoPool.getUserInfo(lastPostUid).getAvatar());

            msg.what = 8195;
            msg.obj = bundle;
            // The message is handed to AnimationHelper together with the tapped view and the
            // handler, rather than being sent here.
            AnimationHelper.addAvatarAnimation(v,father_message_queue , msg);
          }
        }
      });

      }
    // lastPostUid equals uid by this point, so this is the new poster's avatar address.
    String uimg = UserInfoPool.getUserInfo(lastPostUid).getAvatar();
    Message msg;
    Bundle bundle;
    
    Drawable cacheAvatar = MuzzikMemoCache.getAvatarChacheDrawable(uimg);
    avatar.setTag(uid);

    if(cacheAvatar != null)
    {
      avatar.setImageDrawable(cacheAvatar);
    }
    else
    {
      // The default image stays until a cached drawable is found; the fetch request below goes out
      // only if the service's queue exists.
      avatar.setImageResource(R.drawable.icon_default_avatar_orange);

      if(BackgroundService.message_queue != null)
      {
        // ask the background service to download the avatar
        bundle = new Bundle();
        bundle.putInt(cfg_key.KEY_OPERATECODE, cfg_Operate.OperateType.READ_CACHE_ROUND_AVATAR);      
        bundle.putString(cfg_key.KEY_UID, uid);
        bundle.putString(cfg_key.KEY_IMAGE, uimg);
        msg = BackgroundService.message_queue.obtainMessage();
        msg = DataHelper.bundlePackageToMessage(msg,cfg_Operate.OperateType.READ_CACHE_ROUND_AVATAR, bundle);
        BackgroundService.PostMessage(msg);
      }
    }
    setTag(uid);
  }

  public void setData(HashMap<String, Object> data)
  {
    if(data == null || !data.containsKey(cfg_key.KEY_TOPICID))
      return;
    // The same non-empty topic id means the row already shows this topic, so nothing is redone;
    // binding topic "7" twice touches the views only once.
    if(!DataHelper.IsEmpty(topicid) && topicid.equals(data.get(cfg_key.KEY_TOPICID)) )
      return;

    try
    {
      // topicid is stored before the setters run, so if one of them throws, the id stays recorded
      // and a later setData with the same id returns early.
      topicid = (String)data.get(cfg_key.KEY_TOPICID);
      setLastPostUid((String) data.get(cfg_key.KEY_UID));
      setUpdateTime((String) data.get(cfg_key.KEY_TIME));
      // The cast and unboxing throw if the amount is missing or is not an Integer, and the catch
      // below absorbs that.
      setAmount((Integer) data.get(cfg_key.KEY_AMOUNT));
      setTopicName((String) data.get(cfg_key.KEY_NAME));
      
      // Without a colour key, the row keeps whatever background and trend icon it had before.
      if(data.containsKey(cfg_key.KEY_COLOR))
      {
        int iColor = (Integer)data.get(cfg_key.KEY_COLOR);
        // 1 gives pink and 2 gives orange; any other value, such as 0 or 5, gives blue.
        switch(iColor)
        {
          case 1:
          {
            setBackgroundResource(R.drawable.selector_hotest_topic_pink);
            ((ImageView)findViewById(R.id.hot_topic_item_trend_icon)).setImageResource(R.drawable.icon_topic_newest_pink);
            break;
          }
          case 2:
          {
            setBackgroundResource(R.drawable.selector_hotest_topic_orange);
            ((ImageView)findViewById(R.id.hot_topic_item_trend_icon)).setImageResource(R.drawable.icon_topic_newest_orange);
            break;
          }
          default:
          {
            setBackgroundResource(R.drawable.selector_hotest_topic_blue);
            ((ImageView)findViewById(R.id.hot_topic_item_trend_icon)).setImageResource(R.drawable.icon_topic_newest_blue);
            break;
          }
        }
      }
      
    }
    catch (Exception e) 
    {

      // Errors are printed only in debug mode and are otherwise dropped.
      if(lg.isDebug())
        e.printStackTrace();
    }
  }

}
