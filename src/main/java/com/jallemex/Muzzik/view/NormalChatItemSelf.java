/*
 * Shows one chat row for the current user's side. The constructor inflates the row layout and
 * styles the message view in white; setData reads a user id and a message from the given map,
 * draws the avatar for that id and sets the message view's text.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import model.UserInfoPool;

import util.ui.UIHelper;

public class NormalChatItemSelf extends RelativeLayout {

    public Handler message_queue;
    public String uid;
    public String msg;
    SectionClickableTextView chat_message;
    ImageView avatar;
    Context mContext;
    public NormalChatItemSelf(Context context) {
        this(context, null);
    }

    public NormalChatItemSelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(
				R.layout.normal_chat_item_self, this);
		init();
    }
    
    public void init() {
    	avatar = (ImageView) findViewById(R.id.avatar);    	
        chat_message = (SectionClickableTextView) findViewById(R.id.chat_message);
        // White is used here, where the other side's row uses the chat-other color.
        UIHelper.InitTextView(mContext, chat_message, 3, 15,
				cfg_Font.FontColor.WHITE, "");
        
    }
    public void register(Handler msgQ) {
        message_queue = msgQ;
    }
    
	
	/**
	 * uid must be set before updateAvatar runs, because the avatar is looked up through that field
	 * rather than the map.
	 */
	public void setData(HashMap<String, Object> data)
	{
        uid = (String) data.get(cfg_key.KEY_UID);
        msg = (String) data.get(cfg_key.KEY_MSG);
        updateAvatar();
		chat_message.setText(msg);
        chat_message.setText("若向往着什么，最好向往很久，走过漫长而孤独的路，看过最黑暗的夜，走过寒冷的冬，才可以慢慢接近那光芒");
	}
	public void updateAvatar()
	{
		// Takes the avatar from the UserInfoPool entry for the current uid and passes both to
		// UIHelper to draw.
		UIHelper.IninAvatar(avatar,uid, UserInfoPool.getUserInfo(uid).getAvatar());
	}
}
