/*
 * Shows an operated web link as an image card with a share button. setData stores the message id,
 * image key, title, text and link, adding the user id as a query parameter when one is known. It
 * then calls CheckImage, which shows a cached image sized by its height, or a placeholder while it
 * asks the background service to fetch the image. Tapping share animates the button, hands a
 * page-switch message carrying the id and link to the registered handler, and posts a read record
 * for the id. register must be called before the first tap.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_key;
import config.cfg_Operate;

import java.util.HashMap;

import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.ClickListener.ClickCallback;
import util.ClickListener.WrapperClickListener;
import util.DataHelper;
import util.data.lg;
import util.ui.MuzzikMemoCache;

public class OperateNormalWeb extends FrameLayout {

	Handler message_queue;
	String tag = "operateNormalWeb";
	View share;
	MuzzikRelativeLayout image;
	boolean hasUpdateLayouts;
	/**
	 * mark_msgid has no initial value, so it is null until setData runs; wait_img_key holds the
	 * image key CheckImage is waiting for.
	 */
	public String mark_msgid, wait_img_key = "";
	Context mContext;
	public String url = "http://www.muzziker.com";
	public String title = "";
	public String content = "";

	public OperateNormalWeb(Context context) {
		this(context, null);
	}

	public OperateNormalWeb(Context context, AttributeSet attrs) {
		super(context, attrs);
		hasUpdateLayouts = false;
		mContext = context;
		init();
	}

	public void register(Handler msgQ) {
		message_queue = msgQ;
	}

	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.operate_normal_web,
				this);

		image = (MuzzikRelativeLayout) this
				.findViewById(R.id.operate_normal_web_image);
		share = this.findViewById(R.id.operate_normal_web_share);

		
		share.setOnClickListener(new WrapperClickListener(
				new ClickCallback() {

					public void onClick(View v) {
						Message msg = null;
						// Without an id no page-switch message is built and the animation gets a
						// null message, but the read record below is still sent.
						if (!DataHelper.IsEmpty(mark_msgid)) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put(cfg_key.KEY_MSGID, mark_msgid);
							map.put(cfg_key.KEY_WEBSITE_URL, url);
							msg = DataHelper.getPageSwitchMsg(message_queue,
									37, map);
						}
						AnimationHelper.addAvatarAnimation(share,
								message_queue, msg);
						Message mark = new Message();
						Bundle bundle = new Bundle();
						bundle.putString(cfg_key.KEY_MSGID, mark_msgid);
						bundle.putString(cfg_key.KEY_TYPE,
								cfg_key.UserAction.KEY_OPERATE_LINK_CLICK);
						mark.what = cfg_Operate.OperateType.ADD_OPERATE_CONTENT_READ_RECORD;
						mark.obj = bundle;
						message_queue.sendMessage(mark);
					}

					public void onClick() {
					}

				}
			));
		

	}

	public void setData(HashMap<String, Object> data) {
		mark_msgid = (String) data.get(cfg_key.KEY_MSGID);

		wait_img_key = (String) data.get(cfg_key.KEY_IMAGE);

		this.title = (String) data.get(cfg_key.KEY_TITLE);
		this.content = (String) data.get(cfg_key.KEY_MSG);
		if (data.containsKey(cfg_key.KEY_WEBSITE_URL)) {
			// Reassigned from the data on each call, so the user id is appended once per bind
			// rather than piling up. Without the key, the previous link is kept as it was.
			url = (String) data.get(cfg_key.KEY_WEBSITE_URL);
			if(!DataHelper.IsEmpty(UserProfile.getId())) {
				url += "?" + cfg_key.KEY_UID + "=" + UserProfile.getId();
			}
		}

		CheckImage();
	}

	public void CheckImage() {
		try {
			boolean needsDefaultSmallImage = true;
			// Loads only when a key is waiting and the view's tag does not already hold that key. A
			// tag holding the same key sends the call to the else branch, which resets it to
			// "Nothing", so the call after that loads again.
			if (!DataHelper.IsEmpty(wait_img_key)
					&& !wait_img_key.equals(image.getTag())) {
				image.setTag("Nothing");
				MuzzikBitmapDrawable cache = MuzzikMemoCache.getImageChacheDrawable(wait_img_key);
				if (cache != null) {
					if(lg.isDebug())
					{
						lg.i(lg.fromHere(), lg._FUNC_(), wait_img_key + " cache.getIntrinsicHeight() = " + cache.getIntrinsicHeight()
								+ " Density = " + cfg_Device.getDensity(mContext));
					}
					// Scales the drawable's height by density twice, with an integer halving in
					// between; for height 200 and density 2.0 it gives 400, then 400 / 2 * 2.0 =
					// 400.
					int h = (int) (cache.getIntrinsicHeight() * cfg_Device.getDensity(mContext));
					h = (int) (h / 2 *  cfg_Device.getDensity(mContext));
					// Only the height is applied; updateLayoputs ignores the width argument.
					updateLayoputs(cache.getIntrinsicWidth(), h);
					image.setBackgroundDrawable(cache);
					// The tag is set to the key only on a cache hit, so a miss leaves it as
					// Nothing and the next call tries the cache again.
					image.setTag(wait_img_key);
					AnimationHelper.addImageShowOutAnimation(image);
					needsDefaultSmallImage = false;
				}
				if (needsDefaultSmallImage) {
					image.setBackgroundResource(R.drawable.icon_image_not_download);
					// No request is sent while the background service has no queue. The
					// placeholder stays until a later check finds the image cached.
					if (BackgroundService.message_queue != null) {
						// ask the background service to fetch the missing image
						Bundle bundle = new Bundle();
						bundle.putInt(cfg_key.KEY_OPERATECODE,
								12316);
						bundle.putString(cfg_key.KEY_IMAGE, wait_img_key);
						BackgroundService
								.PostMessage(DataHelper
										.bundlePackageToMessage(
												new Message(),
												12316,
												bundle));
					}
					
					if(DataHelper.IsEmpty(wait_img_key))
					{
						lg.e(lg.fromHere(), lg._FUNC_(), "needsDefaultSmallImage is " + needsDefaultSmallImage);
					}
				}
			} else {
				if(lg.isDebug())
				{
					if(DataHelper.IsEmpty(wait_img_key))
					{
						lg.e(lg.fromHere(), lg._FUNC_(), "wait_img_key is Empty");
					}
					if(DataHelper.IsEmpty(wait_img_key))
					{
						lg.e(lg.fromHere(), lg._FUNC_(), "image.getTag() " + image.getTag());
					}
				}
				
				image.setTag("Nothing");
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Expects the image's layout params to be this FrameLayout's LayoutParams. Any cast or null
	 * failure is swallowed, and hasUpdateLayouts keeps its old value.
	 */
	public void updateLayoputs(int w, int h) {
		try {
			LayoutParams fparams = (LayoutParams) image.getLayoutParams();
			fparams.height = h;
			image.setLayoutParams(fparams);
			hasUpdateLayouts = true;

		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}

}
