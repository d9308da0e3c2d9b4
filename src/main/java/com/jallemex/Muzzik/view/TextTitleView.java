/*
 * Text header with a back button and a player button area. Taps become page-switch messages on the
 * Handler given to register: back sends code 54 and reports a back action under the stored tag,
 * and the player area sends code 106. DispatchMessage turns playback codes into the visibility and
 * paused look of the player area. Until register runs, back taps only log in debug builds and
 * player taps do nothing.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_key;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

/**
 * 
* @ClassName: TextTitleView 
* @Description: 标题栏目
 */
public class TextTitleView extends RelativeLayout {

	public Handler message_queue;
	TextView title;
	Context mContext;
	IconButton back;
	RelativeLayout player;
	HeaderPlayButton icon_player;
	String tag;
	
	
	public TextTitleView(Context context) {
		this(context, null);
	}

	public TextTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		LayoutInflater paramLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		paramLayoutInflater.inflate(R.layout.text_title_view,this);
		title=(TextView)findViewById(R.id.title_text_title_view);
		title.setTextColor(cfg_Font.FontColor.WHITE);
		// setTextSize(float) reads this value as scaled pixels.
		title.setTextSize(16.75F);
		back=(IconButton)findViewById(R.id.normal_title_view_back);
		back.setIcon(R.drawable.icon_normal_title_view_back);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View paramView) {
				if (message_queue!=null)
				{
					message_queue.sendMessage(DataHelper.getPageSwitchMsg
							(message_queue, 54, null));	
					// The back action is reported only after the message is sent, using the tag
					// stored by register.
					Analyser.submitUserActionToUmeng(mContext,tag,cfg_key.UserAction.KEY_UA_BACK);
				}else{
					if (lg.isDebug())
						lg.i(lg.fromHere(),lg._FUNC_(),"msgQ is NULL");
				}
			}			
		});
		player = (RelativeLayout)findViewById(R.id.player);
		icon_player = (HeaderPlayButton)findViewById(R.id.icon_player);
		player.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View paramView) {
				if (message_queue!=null){
					message_queue.sendMessage(DataHelper.getPageSwitchMsg
							(message_queue, 106, null));	
				}
			}			
		});
	}
	
	public void register(Handler msg_q,String tag_) {
		message_queue = msg_q;
		tag = tag_;
	}

	/**
	 * 分发过来的消息，用户控制歌正处于的状态
	 * @param msg
	 */
	public void DispatchMessage(Message msg) {
		// 8220 and 8221 show the player area with the not-paused icon. 8222 and 8260 set the
		// paused icon and hide the area. 8227 keeps the area visible with the paused icon. Any
		// other code changes nothing.
		switch (msg.what) {
			case 8220:			
			case 8221:
				player.setVisibility(View.VISIBLE);
				icon_player.NotPause();
				break;
			case 8222:
			case 8260:
				icon_player.Pause();
				player.setVisibility(View.GONE);
				break;
			case 8227:
				player.setVisibility(View.VISIBLE);
				icon_player.Pause();
				break;
			default:
				break;
		}
	}
	
	public void setTitle(String title_){
		title.setText(title_);
	}
	
	public void updateMoreButtonResource(int resId){
		icon_player.updateMoreButtonResource(resId);
	}
	
	/**
	 * These override the visibility that DispatchMessage set, until the next forwarded playback
	 * message changes it again.
	 */
	public void showBtn(){
		player.setVisibility(View.VISIBLE);
	}
	
	public void hideBtn(){
		player.setVisibility(View.GONE);
	}
}
