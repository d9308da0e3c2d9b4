/*
 * A list row that shows a post's context area, music area and an optional square image, all taken
 * from one data map. The constructor inflates the layout, finds the three child views and makes
 * the image as wide and as tall as the sub-screen width. register hands the handler and tag to
 * both children and keeps them for the image's click messages. setData rebinds the children only
 * when the message id changes, shows or hides the image by whether the map has an image key, and
 * loads the image through CheckImage; recycle releases that image from the memory cache.
 */
package com.jallemex.Muzzik.tv.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.MuzzikRelativeLayout;

import config.cfg_Device;
import config.cfg_key;

import java.util.HashMap;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

public class TvDetailItem extends RelativeLayout {
	
	String tag = "";
	
	public TvDetailContextItem MuzzikContext;
	public TvNormalMusicItem MuzzikMusic;
	
	public MuzzikRelativeLayout image;
	Handler message_queue;
	public String mark_msgid = "";
	public String waitimage = "";
	
	HashMap<String,Object> orgData;
	
	public TvDetailItem(Context context){
		this(context,R.layout.tv_detail_item);
	}
	
	public TvDetailItem(Context context,int layout_id_) {
		this(context,null,layout_id_);
	}
	
	public TvDetailItem(Context context, AttributeSet attrs,int layout_id_) {
		super(context, attrs);
		// Inflating with this as root attaches the layout's views directly, so the findViewById
		// calls below search them; the layout must contain context_area, music_area and
		// deail_image.
		LayoutInflater.from(context).inflate(layout_id_, this);
		MuzzikContext = (TvDetailContextItem)findViewById(R.id.context_area);
		MuzzikMusic = (TvNormalMusicItem) findViewById(R.id.music_area);
		image = (MuzzikRelativeLayout) findViewById(R.id.deail_image);
		
		LayoutParams params = (LayoutParams)image.getLayoutParams();
		params.width = cfg_Device.widthOfSubScreen(context);
		params.height = cfg_Device.widthOfSubScreen(context);
		image.setLayoutParams(params);		
	}
	
	/**
	 * Must run before the image is tapped; until then message_queue is null and taps only log the
	 * action.
	 */
	public void register(Handler msgQ,String Tag){
		MuzzikContext.register(msgQ,Tag);
		MuzzikMusic.register(msgQ,Tag);
		message_queue = msgQ;
		tag = Tag;
	}
	
	public void updateCommentState(){

	}

	public void updateLikeState(){
		MuzzikMusic.updateLikeState();
	}
	
	public void updateShareState(){
	
	}
	
	/**
	 * isFling goes to the context area, the two scroll flags go to the music area.
	 */
	public void setData(HashMap<String,Object> data,boolean isFling,boolean isScrollFast,boolean isScrollSlow){		
		// Skips rebinding when the same message is bound again, e.g. when a list redraws the row
		// with the same map.
		if( !mark_msgid.equals(data.get(cfg_key.KEY_MSGID)) ){
			orgData = data;
			
			try {
				MuzzikContext.setData(data,isFling);
			} catch (Exception e) {
				if(lg.isDebug()){
					e.printStackTrace();
				}
			}
			try {
				MuzzikMusic.setData(data,isScrollFast,isScrollSlow);	
			} catch (Exception e) {
				if(lg.isDebug()){
					e.printStackTrace();
				}
			}	
			// Set after both binds, so a bind that throws still marks this id as bound.
			mark_msgid = (String) data.get(cfg_key.KEY_MSGID);
		}
		
		if(!data.containsKey(cfg_key.KEY_IMAGE)){
			image.setVisibility(View.GONE);
		}else{	
			image.setVisibility(View.VISIBLE);
			// Listeners are attached and the image first loaded only on the first call whose map
			// has an image; after that only forceUpdateAvatar reloads it.
			if(firstAssignment){
				image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Analyser.submitUserActionToUmeng(v.getContext(), tag,
								cfg_key.PageUse.KEY_PAGE_ALERT_SAVE_IMAGE);
						if (message_queue != null) {
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put(cfg_key.KEY_MSGID, mark_msgid);
							message_queue.sendMessage(DataHelper.getPageSwitchMsg(
									message_queue,
									88, params));
						}
						
					}
				});	
				image.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						Analyser.submitUserActionToUmeng(v.getContext(), tag,
								cfg_key.PageUse.KEY_PAGE_ALERT_SAVE_IMAGE);
						if (message_queue != null) {
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put(cfg_key.KEY_MSGID, mark_msgid);
							message_queue.sendMessage(DataHelper.getPageSwitchMsg(
									message_queue,
									88, params));
						}
						return true;
					}
				});				
				CheckImage(lg.fromHere());				
			}		
			firstAssignment = false;
		}				
	}
	
	public void updateAvatar(){
		MuzzikContext.updateAvatar();
	}
	
	public void forceUpdateAvatar(){
		MuzzikContext.forceUpdateAvatar();
		CheckImage(lg.fromHere());
	}
	
	/**
	 * Reads orgData, so setData must have stored a map first.
	 */
	public void CheckImage(String from){
		if(lg.isDebug()){
			lg.i(lg.fromHere(),"",from);
		}
		if(!orgData.containsKey(cfg_key.KEY_IMAGE)){
			image.setVisibility(View.GONE);
		}else{
			image.setVisibility(View.VISIBLE);
			try {
				String imgkey = (String)orgData.get(cfg_key.KEY_IMAGE);			
				int load_state = UIHelper.AssignMuzziklImage(image,imgkey,12310);
				// A load state of 0 plays the show-out animation; other states leave the image as
				// assigned.
				if(load_state == 0){
					AnimationHelper.addImageShowOutAnimation(image);
				}						
			} catch (Exception e) {
				if(lg.isDebug()){
					e.printStackTrace();
				}
			}
		}
	}
	
	public void updateFollowState(String uid,boolean isFollow){
		MuzzikContext.updateFollowState(uid,isFollow);
	}
	
	boolean firstAssignment = true;
	boolean firstSeen = true;
	
	/**
	 * Only a visible image holds a cache entry here: an empty waitimage asks the cache to decide
	 * on removal, otherwise that key is removed, and the background is cleared either way.
	 */
	public void recycle(){
		if(image.getVisibility() == View.VISIBLE){
			if(DataHelper.IsEmpty(waitimage)){
				MuzzikMemoCache.CheckDetailImageCacheifNeedRemove(lg.fromHere());
			}else{
				MuzzikMemoCache.removeDetailImageCache(waitimage);
			}
			
			image.setBackgroundResource(0);
		}
	}
}
