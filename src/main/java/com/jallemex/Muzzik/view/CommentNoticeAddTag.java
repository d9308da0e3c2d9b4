/*
 * A header that inflates a title image and an icon button. A tap on either one logs the same
 * analytics event and plays an avatar animation that carries page-switch message 51 to
 * message_queue. Two seconds later it swaps the button to its clicked icon. The constructor reads
 * the stored chosen-music reason once, and that value picks both the title image and whether the
 * view counts as a comment page. setMsgQ must be called before any tap, because both click
 * handlers post to message_queue.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_cache;
import config.cfg_key;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.ConfigHelper;
import util.net.Analyser;

public class CommentNoticeAddTag extends RelativeLayout{
	public IconButton TagButton;
	ImageView title;
	public Handler message_queue;
	Context mContext;
	String Type;
	
	/**
	 * Fixed in the constructor and read only by submitAddImageClickEvent, where it picks the
	 * analytics source.
	 */
	boolean isCommentPage=false;
	
	public CommentNoticeAddTag(Context context) {
		this(context,null);
	}

	public CommentNoticeAddTag(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext=context;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.comment_notice_add_tag, this);
		
		title=(ImageView) findViewById(R.id.title_comment_notice_add_tag);
		
		TagButton=(IconButton) findViewById(R.id.comment_notice_add_tag);
		TagButton.setIcon(R.drawable.icon_comment_add_tag_unclick);
		
		TagButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				submitAddImageClickEvent();
				
				// 51: page switch message for the add-topic page
				AnimationHelper.addAvatarAnimation(v, message_queue, 
						DataHelper.getPageSwitchMsg(message_queue, 51, null));
				// After 2000 ms the button shows its clicked icon, and nothing in this class sets
				// the unclicked icon again.
				message_queue.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						updateState();
					}
				}, 2000);
			}		
		});
		
		title.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				submitAddImageClickEvent();
				
				AnimationHelper.addAvatarAnimation(v, message_queue, 
						DataHelper.getPageSwitchMsg(message_queue, 51, null));
				message_queue.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						updateState();
					}
				}, 2000);
			}		
		});
		
		
		// Appending "" makes Type a non-null String even when the stored value is null, so the
		// equals check below cannot throw.
		Type=ConfigHelper.ReadConfig(cfg_cache.ChoseMusic,  mContext,cfg_key.KEY_CHOSE_MUSIC_REASON)+"";
		if (Type.equals(cfg_key.KEY_CHOSE_TO_REPLY)){
			title.setImageResource(R.drawable.title_comment_add_topic_to_reply);
			
			
			isCommentPage=true;
		}else {
			title.setImageResource(R.drawable.title_comment_add_topic);
			
			isCommentPage=false;
		}
		
		

	}
	
	/**
	 * Source is the comment value on a comment page and the new-post value otherwise, and the same
	 * type key goes to both Umeng submissions.
	 */
	private void submitAddImageClickEvent(){
		String TYPE=cfg_key.AccumulateType.KEY_TOPIC_SOURCE;
		String source=cfg_key.AccumulateType.VAL_POST_NEW_MUZZIK;
		if(isCommentPage){
			source=cfg_key.AccumulateType.VAL_COMMENT;
		}
		Analyser.submitDataACCMULATEToUmeng(getContext(),TYPE,source);
		Analyser.submitUserActionToUmeng(mContext, "ReplyTw", TYPE);
		
	}
	
	
	public void setMsgQ(Handler msg_q){
		message_queue=msg_q;
	}
	
	public void updateState(){
		TagButton.setIcon(R.drawable.icon_comment_add_tag_click);
	}

}
