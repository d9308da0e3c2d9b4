/*
 * Shows the add-image control used while writing a comment or a new post: a title, an add button,
 * a thumbnail and a delete button. The constructor decides once, from the stored choose-music
 * reason in the ChoseMusic config, which title and analytics value apply. Clicks on the title,
 * button or thumbnail post page switch message 54 through the Handler from setMsgQ, and delete
 * posts 64. The listeners read message_queue at click time, so setMsgQ must run before any click.
 * updateState reads the stored image path and switches between the chosen and unchosen layouts.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import util.data.lg;
import util.net.Analyser;
import util.ui.ImgHelper;

public class CommentNoticeChoseImage extends RelativeLayout {
	
	Context mContext;

	
	String Type;
	public IconButton imgButton , delete;

	public CommentNoticeChoseImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.comment_notice_chose_image, this);

		title = (ImageView) findViewById(R.id.title_comment_notice_add_image);
		imgButton = (IconButton) findViewById(R.id.comment_notice_add_image);
		imgButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitAddImageClickEvent();
				AnimationHelper.addAvatarAnimation(v, message_queue, 
					DataHelper.getPageSwitchMsg(message_queue, 
							54, null));
			}
		});
		
		delete = (IconButton) findViewById(R.id.comment_notice_delete_image);
		delete.setIcon(R.drawable.icon_comment_delete);
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnimationHelper.addDeleteAnimation(v, message_queue, 
					DataHelper.getPageSwitchMsg(message_queue, 
							64, null));
			}
		});
		showImage = (ImageView) findViewById(R.id.comment_select_image);
		showImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitAddImageClickEvent();
				AnimationHelper.addAvatarAnimation(v, message_queue, 
					DataHelper.getPageSwitchMsg(message_queue, 
							54, null));
			}
		});
		title.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitAddImageClickEvent();
				AnimationHelper.addAvatarAnimation(v, message_queue, 
					DataHelper.getPageSwitchMsg(message_queue, 
							54, null));
			}
		});
		// Appending "" turns a null config value into the string "null", so an unset reason falls
		// to the non-reply title instead of throwing. The result also fixes isCommentPage for this
		// view's lifetime.
		if((Type = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic , mContext, cfg_key.KEY_CHOSE_MUSIC_REASON)+"").equals(cfg_key.KEY_CHOSE_TO_REPLY)){
			title.setImageResource(R.drawable.title_comment_add_img_reply);
			isCommentPage = true;
		}else{
			title.setImageResource(R.drawable.title_comment_add_img);
			isCommentPage = false;
		}
		
		
		
	}
	
	public CommentNoticeChoseImage(Context context) {
		this(context , null);
	}
	public boolean isCommentPage(){
		return isCommentPage;
	}
	/**
	 * The value reflects comment versus new post. The key reflects whether an image is already
	 * chosen, which the delete button's visibility indicates. For example, on a reply page with an
	 * image chosen it submits KEY_CHANGE_IMAGE with VAL_COMMENT.
	 */
	private void submitAddImageClickEvent(){
		String val;
		if(isCommentPage){
			val = cfg_key.AccumulateType.VAL_COMMENT;
		}else{
			val = cfg_key.AccumulateType.VAL_POST_NEW_MUZZIK;
		}

		String key;
		if(delete.getVisibility() == View.VISIBLE){
			key = cfg_key.AccumulateType.KEY_CHANGE_IMAGE;
		}else{
			key = cfg_key.AccumulateType.KEY_IMAGE_SOURCE;
		}
		Analyser.submitDataACCMULATEToUmeng(getContext(), key, val);
	}
	public Handler message_queue;
	boolean isCommentPage = false;
	ImageView title;
	public ImageView showImage;
	public void setMsgQ(Handler msg_q){
		this.message_queue = msg_q;
	}
	/**
	 * Reads the path again on each call, so it picks up a choice stored since construction. An
	 * empty path means no image is chosen.
	 */
	public void updateState(){
		// if the user has selected image for comment
		String imgPath = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, mContext, cfg_key.KEY_IMG_PATH);
		
		if (DataHelper.IsEmpty(imgPath)) {
			showUnChoseImageSate();
		}else{
			showChoseImageState();
		}
	}
	/**
	 * Clearing the drawable keeps an earlier thumbnail from lingering after the stored image is
	 * removed.
	 */
	public void showUnChoseImageSate(){
		
		imgButton.setIcon(R.drawable.icon_comment_add_img_unselected); 
		delete.setVisibility(GONE);
		showImage.setImageDrawable(null);
		title.setVisibility(VISIBLE);
	}
	/**
	 * The image is decoded to fit 55dp on each side and then rounded. If either step returns null,
	 * the old thumbnail stays and the failure is logged only in debug. The selected icon, visible
	 * delete button and hidden title are applied either way.
	 */
	public void showChoseImageState(){
		
		try {
			String imgPath = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, mContext, cfg_key.KEY_IMG_PATH);
			Bitmap cacheImage = ImgHelper.getImageFromFile(imgPath,
					DataHelper.dip2px(55.0f),
					DataHelper.dip2px(55.0f));
			if (cacheImage != null) {
				cacheImage = ImgHelper.getRoundedCornerBitmap(cacheImage);
				if (cacheImage != null) {
					showImage.setImageDrawable(new BitmapDrawable(cacheImage));
					// This replaces the constructor's thumbnail listener with one that still posts
					// message 54 but no longer submits the analytics event.
					showImage.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							AnimationHelper.addAvatarAnimation(v, message_queue, 
									DataHelper.getPageSwitchMsg(message_queue, 
											54, null));
						}
					});
				} else {
					if (lg.isDebug())
						lg.i(lg.fromHere(), "imgPath",
								"getRoundedCornerBitmap null " + imgPath);
				}
			} else {
				if (lg.isDebug())
					lg.i(lg.fromHere(), "imgPath",
							"cacheImage null " + imgPath);
			}
			imgButton.setIcon(R.drawable.icon_comment_add_img_selected);
			delete.setVisibility(VISIBLE);
			title.setVisibility(GONE);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
