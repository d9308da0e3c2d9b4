package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jallemex.Muzzik.R;

import service.PlayService;

public class TextPlayerTitle extends LinearLayout {

	Handler message_queue;
	/**
	 * Set while fields are initialised, before the constructor body runs.
	 */
	Context mContext = this.getContext();
	
	TextTitleView header;

	public TextPlayerTitle(Context context) {
		this(context, null);
	}

	public TextPlayerTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layout = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout.inflate(R.layout.text_title, this);
		initPannel();
	}

	public void initPannel() {
		header = (TextTitleView) findViewById(R.id.no_play_title);
	}

	public void register(Handler msgQ, String Tag) {
		message_queue = msgQ;
		header.register(msgQ, Tag);
	}

	/**
	 * isAtTopPage is not used; the five state codes go to the header whatever its value.
	 */
	public void DispatchMessage(Message msg, boolean isAtTopPage) {
		switch (msg.what) {
			case 8220:
			case 8221:
			case 8222:
			case 8227:
			case 8260:
				header.DispatchMessage(msg);
				break;
			default:
				break;
		}
	}

	/**
	* @Title: loadMusicInfo 
	* @Description: 按当前播放状态延时更新标题栏的播放按钮
	* @return void
	*/
	public void loadMusicInfo() {
		if (-1 != PlayService.getCurrentState()
				&& 2 != PlayService.getCurrentState()) {
			message_queue.sendEmptyMessageDelayed
			(8220, 1000);
			switch (PlayService.getCurrentState()) {
				case 0:
					message_queue.sendEmptyMessageDelayed
					(8221, 2000);
					break;
				case 4:
					message_queue.sendEmptyMessageDelayed
					(8227, 2000);
					break;
				default:
					break;
			}
		}
	}
	
	public void setTitle(String title_){
		header.setTitle(title_);
	}
	
	public void updateMoreButtonResource(int resId){
		header.updateMoreButtonResource(resId);
	}
	
	public void showBtn(){
		header.showBtn();
	}
	
	public void hideBtn(){
		header.hideBtn();
	}
}
