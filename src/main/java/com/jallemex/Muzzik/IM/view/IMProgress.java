/*
 * The background bar of the private-chat screen, drawn into an offscreen bitmap by
 * IMProgressDrawer. It uses three inputs: whether the target is online, whether the target follows
 * the current user, and the target's cached score. register loads the first two, and CheckIsInit
 * draws once if no bitmap exists yet. The Update methods re-read one status and redraw only when
 * it changed. recycle frees the bitmap, and the next draw creates a new one.
 */
package com.jallemex.Muzzik.IM.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.IM.util.IMHelper;
import com.jallemex.Muzzik.IM.util.IMProgressDrawer;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.MuzzikImageView;

import config.cfg_Device;
import config.cfg_cache;

import profile.IMProfile;
import profile.UserProfile;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.lg;

/**
 * 私信界面背景的进度条
 */
public class IMProgress extends RelativeLayout {

	boolean isTargetOnline = true; // 进度条判定目标是否在线，绿点决定
	boolean isTargetFocusMe = false;// 进度条判定目标是否关注了自己

	String targetId; // 目标用户id

	MuzzikImageView progress; // 进度条
	Bitmap bmpProgress;
	Handler message_queue;
	ImageView icon_im_progress_green_point;
	
	public IMProgress(Context context){
		this(context,null);
	}

	/**
	 * 注册操作，需要传入目标用户的id，和一个消息队列
	 * @param msgQ
	 * @param targetid
	 */
	public void register(Handler msgQ,String targetid)
	{
		message_queue = msgQ;
		targetId = targetid;
		// Follow state is stored under the key "targetId:myId", and any non-empty value counts as
		// following.
		String focusInfo = ConfigHelper.ReadConfig(cfg_cache.focus_status, getContext(),
				targetId+":"+UserProfile.getId());
		if (DataHelper.IsEmpty(focusInfo)){
			isTargetFocusMe = false;
		}else{
			isTargetFocusMe = true;
		}
		isTargetOnline = IMHelper.isTargetOnline(lg.fromHere(),targetId);
		
	}

	/**
	 * 更新目标用户的关注状态
	 */
	public void TargetUpdateFocusOnMeStatu(){
		String focusInfo = ConfigHelper.ReadConfig(cfg_cache.focus_status, getContext(),
				targetId+":"+UserProfile.getId());
		boolean Focus = true;
		if (DataHelper.IsEmpty(focusInfo)){
			Focus = false;
		}
		// Redraws only on a real change, so repeated calls with the same state cost only the
		// config read.
		if (Focus != isTargetFocusMe){
			isTargetFocusMe = Focus;
			DrawProgress();
		}
		this.isTargetFocusMe = Focus;
	}

	public IMProgress(Context context, AttributeSet attrs){
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.im_progress,this);
		InitPannel();
	}

	@SuppressLint("ResourceAsColor")
	public void InitPannel() {
		progress = (MuzzikImageView) findViewById(R.id.progress);
		icon_im_progress_green_point = (ImageView)findViewById(R.id.icon_im_progress_green_point);
	}

	public void CheckIsInit(){
		if (bmpProgress == null){
			InitMyProgress();
		}
	}

	private void InitMyProgress() {
		DrawProgress();
	}

	private Bitmap getBitmap() {
		if (bmpProgress == null) {
			// The bitmap is the screen width minus 22.5 dp wide and 20 dp tall. For example, a 720
			// px wide screen at density 2 gives 720 − 45 = 675 by 40 px.
			bmpProgress = Bitmap.createBitmap(
					cfg_Device.getWidth(getContext()) - DataHelper.dip2px(getContext(), 22.5f),
					DataHelper.dip2px(getContext(), 20.0f),
					Bitmap.Config.ARGB_8888);
		}
		return bmpProgress;
	}

	public void DrawProgress() {
		try {
			// Any failure while drawing, including a missing target id or a recycled bitmap, is
			// caught and only logged in debug builds.
			IMProgressDrawer.DrawProgress(getContext(),getBitmap(),
					isTargetOnline,isTargetFocusMe,IMProfile.GetCacheScore(targetId));
			progress.setImageBitmap(bmpProgress);
			progress.invalidate();
		} catch (Exception e) {
			if (lg.isDebug()) 	e.printStackTrace();
		}
	}

	/**
	 * 更新用户在线状态
	 */
	public void UpdateOnlineStatu(){
		boolean thisOnline = IMHelper.isTargetOnline(lg.fromHere(),targetId);
		if (lg.isDebug())lg.i(lg.fromHere(), "[IMer]", "isTargetOnline:"+isTargetOnline + " isOnline:"+thisOnline + " isTargetFocusMe:"+isTargetFocusMe);
		if (isTargetOnline != thisOnline){
			isTargetOnline = thisOnline;
			DrawProgress();
		}
	}

	/**
	 * These four setters change flags only. Nothing is redrawn until DrawProgress runs or an
	 * Update method sees a change.
	 */
	public void targetOnline(){
		isTargetOnline = true;
	}
	public void targetOffline(){
		isTargetOnline = false;	
	}
	public void targetFocusOnMe(){
		isTargetFocusMe = true;
	}
	public void targetCancelFocusOnMe(){
		isTargetFocusMe = false;
	}

	public void recycle(){
		// The bitmap is recycled only if it exists and is not already recycled, and the field is
		// always nulled so getBitmap allocates a new one.
		if (bmpProgress != null && !bmpProgress.isRecycled()){
			bmpProgress.recycle();
		}
		bmpProgress = null;
	}

}
