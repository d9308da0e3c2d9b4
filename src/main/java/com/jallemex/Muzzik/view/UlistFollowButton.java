package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_key;

import profile.UserProfile;

import util.DataHelper;

/**
 * this widget is usually applied to user items in user lists. it shows the follow state
 * between the logged-in user and the user item.
 */
public class UlistFollowButton extends RelativeLayout {

    ImageView follow_btn;
    String uid ;
    Handler message_queue;
    Context mContext;

    boolean isFollow = false;
    boolean isFans = false;

    int resNotFollow;
    int resUnFollow;
    int resDbFollow = R.drawable.icon_userlist_double_follow;

    public UlistFollowButton(Context context){
        this(context, null);
        mContext = context;
    }

    public UlistFollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.userlist_follow_button, this);
        follow_btn = (ImageView)findViewById(R.id.userlist_follow_btn);
        ((RelativeLayout.LayoutParams)follow_btn.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    public void setResourceSelf(Handler message_queue_) {
        follow_btn.setBackgroundResource(R.drawable.icon_udetail_profile);
        message_queue = message_queue_;
        follow_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(message_queue != null){
                    // Posts message 39 with no data, the same message toEdit sends.
                    message_queue.sendEmptyMessage(39);
                }
            }
        });
    }

    public void toEdit(){
        if(message_queue != null){
            message_queue.sendEmptyMessage(39);
        }
    }

    /**
     * @param state_ whether the logged-in user follows the user item
     * @param isFans_ whether the logged-in user is a fan of the user item
     * @param res_not_follow resource for the not-followed state
     * @param res_followed resource for the followed state
     */
    public void init(Handler msg_q, String uid_, boolean state_, boolean isFans_, int res_not_follow, int res_followed){
        message_queue = msg_q;
        uid = uid_;//this uid for the user-item.
        isFollow = state_;//true for follow the user-item.
        isFans = isFans_;//true for the loginner is fans to this user
        resNotFollow = res_not_follow;
        resUnFollow = res_followed;
        // Without a login token the button always shows the not-followed icon, whatever state_
        // says.
        if(!DataHelper.IsEmpty(UserProfile.getToken())){
            if(isFollow){
                showFollowedState();
            }else{
                showNotFollowedState();
            }
        }else{
            showNotFollowedState();
        }
    }

    public void Operate(String tag){
        // The message goes out whether or not the user is logged in. Only the icon and isFollow
        // depend on the token. A following user sends 52 and a non-following one sends 50, each
        // with the item's uid in a Bundle. message_queue must have been set by init first.
        if(isFollow){
            if(!DataHelper.IsEmpty(UserProfile.getToken())){
                showNotFollowedState();
            }
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString(cfg_key.KEY_UID, uid);
            msg.what = 52;
            msg.obj = bundle;
            message_queue.sendMessage(msg);
        }else{
            if(!DataHelper.IsEmpty(UserProfile.getToken())) {
                showFollowedState();
            }
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString(cfg_key.KEY_UID, uid);
            msg.what = 50;
            msg.obj = bundle;
            message_queue.sendMessage(msg);
        }
        //if the user is not logged in, the state stays unchanged.
        if(!DataHelper.IsEmpty(UserProfile.getToken())) {
            isFollow = !isFollow;
        }
    }

    public void setIconDoubleFollow(int resDbFollow_){
        resDbFollow = resDbFollow_;
    }

    public void showNotFollowedState(){
        follow_btn.setImageResource(resNotFollow);
    }

    public void showFollowedState(){
        // When isFans is set, resDbFollow replaces the followed icon. It defaults to the
        // double-follow drawable unless setIconDoubleFollow changes it.
        if(isFans){
            follow_btn.setImageResource(resDbFollow);
        }else{
            follow_btn.setImageResource(resUnFollow);
        }
    }

    public void hide(){
        follow_btn.setVisibility(GONE);
    }
}
