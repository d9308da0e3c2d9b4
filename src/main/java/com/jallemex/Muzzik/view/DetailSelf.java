/*
 * Shows one of the user's own posts as a stack: a text block, a music area, an option bar and a
 * square image. setData binds the three child areas once per message id, retries only a failed
 * text bind, then shows or hides the image and wires its click and long click to page switch 88.
 * register gives the children and the image listeners one handler and an analytics tag. The
 * counter and state methods pass through to the option bar or music area. recycle releases the
 * image cache entry and the children's resources.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_Device;
import config.cfg_key;

import java.util.HashMap;

import model.TwDetailPool;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

public class DetailSelf extends RelativeLayout{

	Handler message_queue;
	/**
	 * Message id of the post last bound. An empty value means nothing is bound yet, so the first
	 * setData always rebinds.
	 */
	public String mark_msgid = "";
	public DetailContextItem MuzzikContext;
	public NormalMusicItem MuzzikMusic;
	public DetailOptionSelf MuzzikOption;
	public MuzzikRelativeLayout image;
	/**
	 * When non-empty, recycle removes exactly this cache key. Otherwise it runs the general
	 * detail-image cache check.
	 */
	public String waitimage= "";
	/**
	 * The map from the last rebind. CheckImage reads it, so CheckImage needs a prior setData.
	 */
	HashMap<String, Object> orgData;
	/**
	 * False while the text block of mark_msgid has failed to bind, so the next setData for that
	 * post binds it again.
	 */
	boolean contextBound = true;
	String tag = "";
	public DetailSelf(Context context) {
		this(context, R.layout.detail_item_self);
	}
	public DetailSelf(Context context , int layout_id_){
		this(context, null , layout_id_);
	}
	
	public DetailSelf(Context context, AttributeSet attrbtset , int layout_id_) {
		super(context, attrbtset);
		LayoutInflater inflater = LayoutInflater.from(context); 
		inflater.inflate(layout_id_, this);
		MuzzikContext = (DetailContextItem) findViewById(R.id.context_area);
		MuzzikMusic = (NormalMusicItem) findViewById(R.id.music_area);
		MuzzikOption = (DetailOptionSelf) findViewById(R.id.option_area);
		image = (MuzzikRelativeLayout) findViewById(R.id.deail_image);
		int width = cfg_Device.getWidth(getContext());
		// Subtracts a 22.5 dp margin on each side and uses the result for both sides, so the image
		// is square. For example, if dip2px returns 68, a 1080 px screen gives 1080 - 136 = 944
		// px.
		width = width - (DataHelper.dip2px(getContext(), 22.5f)*2);
		RelativeLayout.LayoutParams params = (LayoutParams) image.getLayoutParams();
		params.width = width;
		params.height = width;
		image.setLayoutParams(params);
	}
	
	public void register(Handler msgQ , String Tag)
	{
		// All three children report through the same handler and tag as the image listeners.
		MuzzikContext.register(msgQ, Tag);
		MuzzikMusic.register(msgQ, Tag);
		MuzzikOption.register(msgQ, Tag);
		this.message_queue = msgQ;
		this.tag = Tag;
	}
	
	public void updateCommentState()
	{
		MuzzikOption.updateCommentState();
	}

	public void updateLikeState()
	{
		MuzzikMusic.updateLikeState();
		MuzzikOption.updateLikeState();
	}
	
	public void updateReMuzzikState()
	{
		MuzzikOption.updateReMuzzikState();
	}
	
	/**
	 * Shows one more remuzzik on the option bar and marks the post as remuzzik'd by this user.
	 */
	public void ReMuzzikSumAddOne()
	{
		// The pre-increment stores and shows the new sum, so a count of 5 becomes 6 in both
		// places.
		MuzzikOption.setData( R.id.option_muzzik_remuzzik_sum, ++MuzzikOption.reMuzzikSum );
		MuzzikOption.isRemuzzik = true;
		MuzzikOption.isReMuzziked();
	}

	public void CommentSumAddOne()
	{
		MuzzikOption.setData( R.id.option_muzzik_comment_sum, ++MuzzikOption.commentSum );
	}

	/**
	 * Rebinds the text block from the post's pooled data, which the first-post broadcast has
	 * updated.
	 */
	public void updateFirstPoster()
	{
		// Passes false as the fling flag, so the text block is bound as if scrolling had stopped.
		if( !DataHelper.IsEmpty( mark_msgid ) && TwDetailPool.isContain( mark_msgid ) )
		{
			MuzzikContext.setData( TwDetailPool.getTwDetailInfo( mark_msgid ), false );
		}
	}

	public void updateShareState()
	{
		MuzzikOption.updateShareState();
	}
	
	public void setData(final HashMap<String, Object> data , final boolean isFling , boolean isScrollFast , boolean isScrollSlow)
	{
		// Child areas are rebound only when the message id changes, so repeated calls for the same
		// post during scrolling skip that work; a text block that failed is bound again.
		if(!mark_msgid.equals(data.get(cfg_key.KEY_MSGID)))
		{
			// orgData is assigned before binding, so CheckImage below reads this post rather than
			// the previous one.
			this.orgData = data;
			contextBound = true;
			try
			{
				// Each child is bound in its own try, so a failure in one does not stop the
				// others. Only a text-block failure is remembered for a retry.
				MuzzikContext.setData(data , isFling);
			}
			catch (Exception e)
			{
				contextBound = false;
				if(lg.isDebug())e.printStackTrace();
			}
			try
			{
				MuzzikMusic.setData(data, isScrollFast, isScrollSlow);
			}
			catch (Exception e)
			{
				if(lg.isDebug())e.printStackTrace();
			}
			try
			{
				MuzzikOption.setData(data , isFling);
			}
			catch (Exception e)
			{
				if(lg.isDebug())e.printStackTrace();
			}
			MuzzikOption.hideHeaderDivLine();
			// The id is recorded even if a child failed. A later call for the same post therefore
			// retries only the text block.
			this.mark_msgid = (String) data.get(cfg_key.KEY_MSGID) ;
		}
		else if(!contextBound)
		{
			try
			{
				MuzzikContext.setData(data , isFling);
				contextBound = true;
			}
			catch (Exception e)
			{
				if(lg.isDebug())e.printStackTrace();
			}
		}
		// Image visibility is decided on every call, including repeat calls for the same post. A
		// recycled row therefore always matches its data.
		if (!data.containsKey(cfg_key.KEY_IMAGE)) {
			image.setVisibility(GONE);
			MuzzikOption.showHeaderDivLine();
		} else {
			image.setVisibility(VISIBLE);
			// New listeners replace the old ones on each call. Click and long click do the same
			// thing: log the save-image event and request page switch 88.
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analyser.submitUserActionToUmeng(v.getContext(), tag,
							cfg_key.PageUse.KEY_PAGE_ALERT_SAVE_IMAGE);
					if(message_queue != null)
					{
						message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 88,null));
					}
				}
			});
			image.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Analyser.submitUserActionToUmeng(v.getContext(), tag,
							cfg_key.PageUse.KEY_PAGE_ALERT_SAVE_IMAGE);
					if(message_queue != null)
					{
						message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 88,null));
					}
					return true;
				}
			});
			CheckImage();
		}
	}
	
	public void updateAvatar()
	{
		MuzzikContext.updateAvatar();
	}
	
	public void forceUpdateAvatar()
	{
		MuzzikContext.forceUpdateAvatar();
	}
	
	public void CheckImage()
	{
		if (!orgData.containsKey(cfg_key.KEY_IMAGE)) {
			image.setVisibility(GONE);
			MuzzikOption.showHeaderDivLine();
		} else {
			image.setVisibility(VISIBLE);
			try
			{
				String imgkey = (String) orgData.get(cfg_key.KEY_IMAGE);
				int load_state = UIHelper.AssignMuzziklImage(image, imgkey,12310 );
				// animate only when the image was not taken from the cache
				if(load_state == 0)
				{
					AnimationHelper.addImageShowOutAnimation(image);
				}
			}
			catch(Exception e)
			{
				if(lg.isDebug())e.printStackTrace();
			}
		}
	}
	
	public void recycle()
	{
		// Cache entries are released only when the image was shown, and clearing the background
		// then drops its drawable.
		if(image.getVisibility() == View.VISIBLE)
		{
			if(DataHelper.IsEmpty(waitimage))MuzzikMemoCache.CheckDetailImageCacheifNeedRemove(lg.fromHere());
			else MuzzikMemoCache.removeDetailImageCache(waitimage);
			image.setBackgroundResource(0);
		}
		MuzzikContext.recycle();
		MuzzikOption.recycle();
	}
}
