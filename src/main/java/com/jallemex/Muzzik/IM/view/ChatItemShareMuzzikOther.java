/*
 * Renders one chat row for a muzzik shared by another user: the sender's avatar, a ChatShareMuzzik
 * card and an optional time header. setData stores the sender uid, then loads the avatar from
 * UserInfoPool or hands the uid to the cache check, and passes the shared id to the card. register
 * supplies the Handler and tag, which the card also receives. Clicks on the avatar or card become
 * page switch messages posted to that Handler.
 */
package com.jallemex.Muzzik.IM.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.MuzzikImageView;

import config.cfg_Operate.OperateType;
import config.cfg_key;

import java.util.HashMap;

import model.TwDetailPool;
import model.UserInfoPool;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.data.CacheHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

public class ChatItemShareMuzzikOther extends RelativeLayout
{
  ChatItemTime time_area;
  MuzzikImageView avatar_area;
  public Handler message_queue;
  ChatShareMuzzik shareMuzzik;
  long timeStamp;
  /**
   * Sender uid. It starts empty and only changes when setData receives KEY_UID, so otherwise an
   * earlier value stays.
   */
  String wait_avatar_uid = "";
  String tag;
  
  private Context mContext;
  public ChatItemShareMuzzikOther(Context context)
  {
    this(context, null);
  }
  
  public ChatItemShareMuzzikOther(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    mContext = context;
    LayoutInflater.from(context).inflate(
        R.layout.chat_item_muzzik_other, this);
    InitPannel();
  }
  
  public void InitPannel()
  {
    time_area = (ChatItemTime) findViewById(R.id.time_area);
    avatar_area = (MuzzikImageView) findViewById(R.id.avatar_area);
    shareMuzzik = (ChatShareMuzzik) findViewById(R.id.muzzik);
    avatar_area.setOnClickListener(new WrapperClickListener(
        new ClickCallback()
        {
          @Override
          public void onClick()
          {
            Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR);
            // The click does nothing until the sender's info is in UserInfoPool.
            if (UserInfoPool.isContainUser(wait_avatar_uid))
            {
              HashMap<String, Object> hashMap = new HashMap<String,Object>();
              hashMap.put(cfg_key.KEY_UID,wait_avatar_uid);
              hashMap.put(cfg_key.KEY_UNAME,UserInfoPool.getUserInfo(wait_avatar_uid).getName());
              hashMap.put(cfg_key.KEY_UIMG,UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
              AnimationHelper.addAvatarAnimation(avatar_area,message_queue,
                  DataHelper.getPageSwitchMsg(message_queue, 22, hashMap));
            }
          }
          
          @Override
          public void onClick(View v)
          {
            
          }
        }));
    shareMuzzik.setOnClickListener(new OnClickListener()
    {
      
      @Override
      public void onClick(View v)
      {
        if (message_queue != null)
        {
          try
          {
            // Looks up details for the card's current muzzik id and sends them with page code 23.
            // Any failure is caught and printed only in debug builds.
            HashMap<String,Object> data = TwDetailPool.getTwDetailInfo(shareMuzzik.GetMuzzikId());
            message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 23, data));
          }
          catch (Exception e)
          {
            if (lg.isDebug())
            {
              e.printStackTrace();
            }
          }
        }
      }
    });
  }
  
  public void register(Handler msgQ, String tag)
  {
    this.message_queue = msgQ;
    this.tag = tag;
    // Forwarded so that the card's own controls post to the same Handler.
    shareMuzzik.register(msgQ, tag);
  }
  
  public void updateAvatar()
  {
    try
    {
      // The avatar loads only when the pool holds the user with a non-empty avatar. Otherwise the
      // uid goes to CacheHelper.checkUserInfoCache and the image is left as it was until a later
      // call.
      if (UserInfoPool.isContainUser(wait_avatar_uid)
          && !DataHelper.IsEmpty(UserInfoPool
              .getUserInfo(wait_avatar_uid).getAvatar()))
      {
        int load_state = UIHelper.IninAvatar(avatar_area, wait_avatar_uid,
            UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
        // If the load state is non-zero and the background service has no queue, this row's
        // Handler is asked to scan local files.
        if (load_state != 0 && BackgroundService.message_queue == null)
        {
          if (message_queue != null)
          {
            message_queue.sendEmptyMessage(OperateType.SCAN_LOCAL_FILES);
          }
        }
      }
      else
      {
        CacheHelper.checkUserInfoCache(mContext, wait_avatar_uid);
      }
      
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // The card's avatar is refreshed even when loading the row's own avatar threw.
    if (shareMuzzik != null)
    {
      shareMuzzik.UpdateAvatar();
    }
  }
  
  public void setData(HashMap<String, Object> data, boolean isScrollFast,
      boolean isScrollSlow, boolean isScrollVerySlow)
  {
    if (data.containsKey(cfg_key.KEY_UID))
    {
      wait_avatar_uid = (String) data.get(cfg_key.KEY_UID);
    }
    // Runs after the uid update so the avatar matches the new sender.
    updateAvatar();
    if (data.containsKey(cfg_key.KEY_MSGID))
    {
      shareMuzzik.setData((String) data.get(cfg_key.KEY_MSGID));
    }
    // KEY_TIME must be present, because a missing value throws when unboxed.
    timeStamp = (Long) data.get(cfg_key.KEY_TIME);
    
  }
  
  public void CheckTime(long lastTimeStamp)
  {
    if (time_area.setData(timeStamp, lastTimeStamp))
    {
      time_area.setVisibility(View.VISIBLE);
    }
    else
    {
      time_area.setVisibility(View.GONE);
    }
  }
  
  /**
   * Delegates to the card, which shows the playback state.
   */
  public void UpdatePlayerState()
  {
    shareMuzzik.UpdatePlayerState();
  }
}
