/*
 * A panel stacking a PlayerUI above a PlayerPlayList that slides in and out by scrolling its own
 * content. A Scroller moves it to scrollY 0 to show and to 354 dp to hide, and computeScroll
 * applies each step during drawing. DispatchMessage routes handler messages either to the UI or to
 * play-list actions. needProgress gates progress updates and also answers isVisiable. register
 * must run before show, hide or any play-list hide, since these post to message_queue.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.jallemex.Muzzik.R;

import config.cfg_Time;

import util.DataHelper;

public class Player extends LinearLayout{
	Scroller mScroller;
	Handler message_queue;
	PlayerPlayList playlist;
	PlayerUI ui;
	
	
	/**
	 * False during show and hide slides and while the play list is open; delayed runnables set it
	 * back to true.
	 */
	boolean needProgress=false;
	
	public Player(Context context) {
		this(context,null);
	}

	public Player(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public void initView(){
		View.inflate(getContext(), R.layout.new_player, this);
		mScroller=new Scroller(getContext());
		setOrientation(LinearLayout.VERTICAL);
		
		playlist=(PlayerPlayList) findViewById(R.id.player_playlist);
		
		ui=(PlayerUI) findViewById(R.id.player_ui);
		
		playlist.setCallBack(new PlayerPlayList.PlaylistCallback() {
			
			@Override
			public void requestShowPlayList() {
				
			}
			
			@Override
			public void requestHidePlayList() {
				// Progress stops at once, and 300 ms later it resumes and sends 12329, the code
				// DispatchMessage answers by hiding the play list.
				needProgress=false;
				message_queue.postDelayed(new Runnable() {
					@Override
					public void run() {
						needProgress=true;
						message_queue.sendEmptyMessage(12329);
					}
				}, 300);
			}
		});
		
		playlist.fastHidePlayList();
		
		
		fastHide();
	}
	
	public void register(Handler msgQ,String tag){
		message_queue=msgQ;
		ui.register(msgQ, tag);
		playlist.register(msgQ, tag);
	}
	
	public void DispatchMessage(Message msg){
		switch (msg.what) {
		// messages forwarded straight to the player UI
		case 8220:
		case 8221:
		case 8227:
		case 8259:
		case 12318:
			ui.DispatchMessage(msg);
			break;

		// progress updates, only while the player is visible
		case 8230:
			if (needProgress) {
				ui.DispatchMessage(msg);
			}
			break;

		// show the play list
		case 12328:
			needProgress=false;
			playlist.updatePlayList();
			playlist.showPlaylist();
			break;
			
		// hide the play list
		case 12329:
			// Progress resumes 2000 ms after the hide starts, so no updates arrive while the play
			// list slides away.
			message_queue.postDelayed(new Runnable() {
				@Override
				public void run() {
					needProgress=true;
				}
			}, 2000);
			playlist.hidePlaylist();
			break;
			
		default:
			break;
		}
	}
	
	public void updateLikeState(){
		// PlayerUI shows no like mark of its own; a like change redraws its state.
		ui.updateState();
	}
	
	public void setAvatar(){
		ui.setAvatar();
	}
	
	public void updateState(){
		ui.updateState();
		playlist.updatePlayList();
		playlist.fastHidePlayList();
	}
	
	/**
	 * Refreshes the UI and play list, slides to 0 over TIMER_SHOW_PLAYER, and after that same
	 * delay sends 8309 and turns progress back on.
	 */
	public void show(){
		updateState();
		needProgress=false;
		smoothScrollTo(0, cfg_Time.TIMER_SHOW_PLAYER);
		message_queue.sendEmptyMessageDelayed(8309, cfg_Time.TIMER_SHOW_PLAYER);
		message_queue.postDelayed(new Runnable() {
			@Override
			public void run() {
				needProgress=true;
			}
		}, cfg_Time.TIMER_SHOW_PLAYER);
	}
	

	public void hide(){
		needProgress=false;
		// Mirrors show: the slide goes to 354 dp, 8310 follows after TIMER_HIDE_PLAYER, and the
		// play list is snapped shut only once the slide ends.
		smoothScrollTo(DataHelper.dip2px(getContext(), 354), cfg_Time.TIMER_HIDE_PLAYER);
		message_queue.sendEmptyMessageDelayed(8310, cfg_Time.TIMER_HIDE_PLAYER);
		message_queue.postDelayed(new Runnable() {
			@Override
			public void run() {
				playlist.fastHidePlayList();
			}
		}, cfg_Time.TIMER_HIDE_PLAYER);
	}
	
	/**
	 * Because this returns needProgress, it is false during slides and while the play list is
	 * open, even with the panel on screen.
	 */
	public boolean isVisiable(){
		return needProgress;
	}
	/**
	 * A zero duration makes the Scroller finish on its first computeScrollOffset, so the panel
	 * jumps to the hidden offset at the next draw.
	 */
	public void fastHide(){
		smoothScrollTo(DataHelper.dip2px(getContext(), 354),0);
	}
	

	/**
	 * The Scroller takes a delta, not a target: from scrollY 708 to desY 0 the delta is -708.
	 */
	public void smoothScrollTo(int desY,int duration){
		int scrollY = getScrollY();
		int delty = desY -scrollY;
		mScroller.startScroll(0, scrollY, 0, delty,duration);
		invalidate();
	}
	
	@Override
	public void computeScroll() {
		// While the scroll runs, each draw applies the current offset and asks for another frame,
		// and it stops once computeScrollOffset returns false.
		if(mScroller.computeScrollOffset()){
    		scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
    		postInvalidate();
    	}
	}
	
	
}
