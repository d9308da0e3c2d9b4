/*
 * Renders one chat row for a muzzik the signed-in user shared: an avatar, a ChatShareMuzzik card,
 * an optional time header and a resend button shown when the push failed. Construction inflates
 * the layout, wires the listeners and fixes the card width. register then gives the Handler and
 * tag to the row and the card, setData fills them, and CheckTime decides the time header. Resend
 * sends the shared muzzik id, timestamp and original id stored by the most recent setData.
 */
package com.jallemex.Muzzik.IM.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.IconButton;
import com.jallemex.Muzzik.view.MuzzikImageView;

import config.cfg_Device;
import config.cfg_Time;
import config.cfg_key;

import java.util.HashMap;

import model.TwDetailPool;
import model.UserInfoPool;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.data.CacheHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

public class ChatItemShareMuzzikSelf extends RelativeLayout
{
  ChatItemTime time_area;
  MuzzikImageView avatar_area;
  public Handler message_queue;
  ChatShareMuzzik shareMuzzik;
  IconButton resend;
  long timeStamp;
  /**
   * Uid whose avatar is shown. It is read from KEY_UID in setData and stays empty until then.
   */
  String wait_avatar_uid = "";
  String tag;
  /**
   * Shared muzzik id from KEY_MSGID, kept for the resend bundle. It stays empty if no data has
   * carried one.
   */
  String share_msgid = "";
  /**
   * Original message id from KEY_ID. When the key is absent, the value from an earlier setData
   * stays.
   */
  long orginMsgid;
  Animation animation = null;
  private Context mContext;
  /**
   * 继承重写构造函数
   */
  public ChatItemShareMuzzikSelf(Context context)
  {
    this(context, null);
  }
  
  public ChatItemShareMuzzikSelf(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    mContext = context;
    LayoutInflater.from(context).inflate(
        R.layout.chat_item_muzzik_self, this);
    InitPannel();
  }
  
  public void InitPannel()
  {
    time_area = (ChatItemTime) findViewById(R.id.time_area);
    avatar_area = (MuzzikImageView) findViewById(R.id.avatar_area);
    shareMuzzik = (ChatShareMuzzik) findViewById(R.id.muzzik);
    resend = (IconButton) findViewById(R.id.resend);
    avatar_area.setOnClickListener(new WrapperClickListener(
        new ClickCallback()
        {
          @Override
          public void onClick()
          {
            Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR);
            // Avatar clicks do nothing until UserInfoPool holds the uid.
            if (UserInfoPool.isContainUser(wait_avatar_uid))
            {
              HashMap<String, Object> hashMap = new HashMap<String,Object>();
              hashMap.put(cfg_key.KEY_UID,wait_avatar_uid);
              hashMap.put(cfg_key.KEY_UNAME,UserInfoPool.getUserInfo(wait_avatar_uid).getName());
              hashMap.put(cfg_key.KEY_UIMG,UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
              // The code 22 page switch message carries the uid, name and avatar and goes out
              // through the avatar animation helper.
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
            // Card clicks send code 23 with the pool's details for the card's muzzik id. Failures
            // are printed only in debug builds.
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
    resend.setIcon(R.drawable.icon_im_resend);
    resend.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Spin handling matches the text row: a non-null field marks a cycle in progress until the
        // delayed runnable clears it.
        if (animation == null)
        {
          animation = AnimationUtils.loadAnimation(getContext(), R.anim.head_play_rotate);
          LinearInterpolator lin = new LinearInterpolator();
          animation.setInterpolator(lin);
        }
        if (animation != null && resend != null)
        {
          resend.startAnimation(AnimationUtils.loadAnimation(getContext(),
              R.anim.head_play_rotate));
        }
        if (message_queue != null)
        {
          Message msg = new Message();
          Bundle bundle = new Bundle();
          // Unlike the text row, the bundle carries share_msgid and the muzzik type instead of
          // message text. It still uses code 14.
          bundle.putLong(cfg_key.KEY_TIME, timeStamp);
          bundle.putString(cfg_key.KEY_MSGID, share_msgid);
          bundle.putString(cfg_key.IM.MESSAGE_TYPE,cfg_key.IM.MESSAGE_TYPE_MUZZIK);
          bundle.putLong(cfg_key.KEY_ID, orginMsgid);
          msg.what = 14;
          msg.obj = bundle;
          message_queue.sendMessage(msg);
          // The spin stops after cfg_Time.RESEND_IM_MESSAGE ms, whatever the outcome of the send.
          message_queue.postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              resend.clearAnimation();
              if (animation != null)
              {
                animation = null;
              }
            }
          }, cfg_Time.RESEND_IM_MESSAGE);
        }
      }
    });
    try
    {
      // LayoutParams here resolves to RelativeLayout.LayoutParams. A cast or null failure is
      // caught, and the inflated width is left unchanged.
      LayoutParams params = (LayoutParams)shareMuzzik.getLayoutParams();
      // Uses the same 147 dp deduction as the text bubble's maximum width. For example, if dip2px
      // doubles values on a 720 px screen, the card is 426 px wide.
      params.width = cfg_Device.getWidth(mContext)-DataHelper.dip2px(mContext, 80)-DataHelper.dip2px(mContext, 10)-DataHelper.dip2px(mContext, 40)-DataHelper.dip2px(mContext, 17);
    }
    catch (Exception e)
    {
      if (lg.isDebug())
      {
        e.printStackTrace();
      }
    }
  }
  
  public void register(Handler msgQ, String tag)
  {
    this.message_queue = msgQ;
    this.tag = tag;
    // The card receives the same Handler, so its own controls post to it.
    shareMuzzik.register(message_queue, tag);
  }
  
  public void updateAvatar()
  {
    try
    {
      // Unlike the other rows, a failed load here requests no local-file scan. Missing pool data
      // only triggers the cache check.
      if (UserInfoPool.isContainUser(wait_avatar_uid)
          && !DataHelper.IsEmpty(UserInfoPool
              .getUserInfo(wait_avatar_uid).getAvatar()))
      {
        UIHelper.IninAvatar(avatar_area, wait_avatar_uid,
            UserInfoPool.getUserInfo(wait_avatar_uid).getAvatar());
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
    // Runs after the uid is read so the avatar matches the new data.
    updateAvatar();
    if (data.containsKey(cfg_key.KEY_MSGID))
    {
      share_msgid = (String) data.get(cfg_key.KEY_MSGID);
      // The card is refreshed only when KEY_MSGID is present. Otherwise it keeps its previous
      // content.
      shareMuzzik.setData(share_msgid);
    }
    // KEY_TIME is required, and a missing value throws NullPointerException when unboxed.
    timeStamp = (Long) data.get(cfg_key.KEY_TIME);
    if (data.containsKey(cfg_key.KEY_ID))
    {
      orginMsgid = (Long) data.get(cfg_key.KEY_ID);
    }
    // Resend shows only for a Boolean true. In every other case it is hidden and any spin is
    // cleared, even if the button was already hidden.
    if (data.containsKey(cfg_key.IM.IS_PUSH_FAIL) && (Boolean) data.get(cfg_key.IM.IS_PUSH_FAIL)) {
      resend.setVisibility(View.VISIBLE);
    }else {
      resend.setVisibility(View.GONE);
      resend.clearAnimation();
      animation = null;
    }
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
   * Delegates to the card, which tracks the playback state.
   */
  public void UpdatePlayerState()
  {
    shareMuzzik.UpdatePlayerState();
  }
}
