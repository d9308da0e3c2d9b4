/*
 * Renders one chat row for a text message sent by the signed-in user. The row has an avatar, an
 * optional time header, a link-aware message bubble and a resend button. The constructor inflates
 * the layout and wires the listeners. The list owner then calls register to supply the Handler and
 * tag, setData to fill the row, and CheckTime with the previous row's timestamp. Avatar clicks,
 * resend requests and local-file scans all go out through that Handler.
 */
package com.jallemex.Muzzik.IM.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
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
import com.jallemex.Muzzik.view.SectionClickableTextView;

import config.cfg_Operate.OperateType;
import config.cfg_Device;
import config.cfg_Font;
import config.cfg_Time;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.SequenceInString;
import util.ui.UIHelper;

public class ChatItemSelf extends RelativeLayout
{
  ChatItemTime time_area;
  MuzzikImageView avatar_area;
  SectionClickableTextView msg;
  IconButton resend;
  public Handler message_queue;
  /**
   * Raw message text from setData, kept so that resend sends the plain text rather than the styled
   * spannable shown on screen.
   */
  String orgMessage;
  /**
   * Message id taken from the data map. It is only overwritten when KEY_ID is present, so
   * otherwise an earlier value stays.
   */
  long orginMsgid;
  long timeStamp;
  String tag;
  /**
   * Rotation used for the resend spin. It is set back to null by the delayed runnable and by
   * setData, so the next click loads it again.
   */
  Animation animation = null;
  private Context mContext;
  public ChatItemSelf(Context context)
  {
    this(context, null);
  }
  
  public ChatItemSelf(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    mContext = context;
    LayoutInflater.from(context).inflate(
        R.layout.chat_item_self, this);
    // Must run after inflation because it looks up children of the inflated layout.
    InitPannel();
  }
  
  @SuppressLint("ResourceAsColor")
  public void InitPannel()
  {
    time_area = (ChatItemTime) findViewById(R.id.time_area);
    avatar_area = (MuzzikImageView) findViewById(R.id.avatar_area);
    msg = (SectionClickableTextView) findViewById(R.id.msg);
    resend = (IconButton) findViewById(R.id.resend);
    msg.setTextColor(Color.rgb(255, 255, 255));
    // Caps the bubble width at the screen width minus 80+10+40+17 = 147 dp, converted by four
    // separate dip2px calls. For example, if dip2px doubles values on a 720 px screen, the cap is
    // 720 - (160+20+80+34) = 426 px.
    msg.setMaxWidth(cfg_Device.getWidth(mContext)-DataHelper.dip2px(mContext, 80)-DataHelper.dip2px(mContext, 10)-DataHelper.dip2px(mContext, 40)-DataHelper.dip2px(mContext, 17));
    avatar_area.setOnClickListener(new WrapperClickListener(
        new ClickCallback()
        {
          @Override
          public void onClick()
          {
            Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR);
            // The profile page gets the signed-in user's own id, name and avatar, because this row
            // always shows the current user.
            HashMap<String, Object> hashMap = new HashMap<String,Object>();
            hashMap.put(cfg_key.KEY_UID,UserProfile.getId());
            hashMap.put(cfg_key.KEY_UNAME,UserProfile.getName());
            hashMap.put(cfg_key.KEY_UIMG,UserProfile.getAvatar());
            // The page switch message with code 22 is built for the Handler and passed to the
            // avatar animation helper rather than sent directly.
            AnimationHelper.addAvatarAnimation(avatar_area,message_queue,
                DataHelper.getPageSwitchMsg(message_queue, 22, hashMap));
          }
          
          @Override
          public void onClick(View v)
          {
            
          }
        }));
    
    resend.setIcon(R.drawable.icon_im_resend);
    resend.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The rotation is loaded once per cycle, and the field stays non-null until the delayed
        // runnable clears it.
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
        // Without a registered Handler, no message is sent and no stop is scheduled.
        if (message_queue != null)
        {
          Message msg = new Message();
          Bundle bundle = new Bundle();
          // Under message code 14, the bundle carries the timestamp, original text, text type and
          // original id, all from the last setData call.
          bundle.putLong(cfg_key.KEY_TIME, timeStamp);
          bundle.putString(cfg_key.KEY_MSG, orgMessage);
          bundle.putString(cfg_key.IM.MESSAGE_TYPE,cfg_key.IM.MESSAGE_TYPE_TEXT);
          bundle.putLong(cfg_key.KEY_ID, orginMsgid);
          msg.what = 14;
          msg.obj = bundle;
          message_queue.sendMessage(msg);
          // After cfg_Time.RESEND_IM_MESSAGE ms the spin stops and the field is cleared, whatever
          // happened to the send.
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
  }
  
  /**
   * Call this before setData, because setMessage hands the Handler and tag current at that moment
   * to makeIMSpannableMessage.
   */
  public void register(Handler msgQ, String tag)
  {
    this.message_queue = msgQ;
    this.tag = tag;
  }
  
  public void updateAvatar()
  {
    try
    {
      // If the load state is non-zero and the background service has no queue, the row asks its
      // own Handler to scan local files.
      int load_state = UIHelper.IninAvatar(avatar_area, UserProfile.getId(),
          UserProfile.getAvatar());
      if (load_state != 0 && BackgroundService.message_queue == null)
      {
        if (message_queue != null)
        {
          message_queue.sendEmptyMessage(OperateType.SCAN_LOCAL_FILES);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Any error while building the text is swallowed, and the previously shown text stays.
   */
  public void setMessage(HashMap<String, Object> data)
  {
    try
    {
      orgMessage = (String) data.get(cfg_key.KEY_MSG);
      
      ArrayList<SequenceInString> seqArr = DataHelper
          .getSpecialSequences(orgMessage);
      ArrayList<SequenceInString> urls = DataHelper
          .getUrlSequences(orgMessage);
      // Special sequences and URL sequences go into one list, so makeIMSpannableMessage styles
      // both in one pass with the self URL color.
      seqArr.addAll(urls);
      // The link movement method lets clickable spans in the TextView receive touches.
      msg.setMovementMethod(SectionClickableTextView.LocalLinkMovementMethod
          .getInstance_2());
      
      // The spacing argument is 2% of the line height truncated to int. A 60 px line gives 1.2,
      // passed as 1, and any line under 50 px gives 0.
      SpannableString spannableString = UIHelper.makeIMSpannableMessage(mContext, message_queue, tag,orgMessage,
          (int) (msg.getLineHeight() * 0.02), seqArr,
          cfg_Font.FontColor.URL_SELF);
      
      msg.setText(spannableString);
    }
    catch (Exception e)
    {
      lg.isDebug();
    }
  }
  
  public void setData(HashMap<String, Object> data, boolean isScrollFast,
      boolean isScrollSlow, boolean isScrollVerySlow)
  {
    updateAvatar();
    setMessage(data);
    // KEY_TIME is required here: a missing value unboxes null and throws NullPointerException,
    // which this method does not catch.
    timeStamp = (Long) data.get(cfg_key.KEY_TIME);
    if (data.containsKey(cfg_key.KEY_ID))
    {
      orginMsgid = (Long) data.get(cfg_key.KEY_ID);
    }
    // The resend button shows only when IS_PUSH_FAIL is present and Boolean true.
    if (data.containsKey(cfg_key.IM.IS_PUSH_FAIL) && (Boolean) data.get(cfg_key.IM.IS_PUSH_FAIL)) {
      resend.setVisibility(View.VISIBLE);
    }else {
      // Hiding and clearing happen only when the button is currently visible.
      if (resend.getVisibility() == View.VISIBLE) {
        resend.setVisibility(View.GONE);
        resend.clearAnimation();
        animation = null;
      }
    }
  }
  
  /**
   * Reads timeStamp from setData, so call this after setData. lastTimeStamp is the previous row's
   * time in milliseconds.
   */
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
}
