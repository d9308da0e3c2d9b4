/*
 * Shows the song picked for a comment or a new post, and hands taps on it to a Handler supplied
 * through setMsgQ. The constructor inflates the layout, wires the add and delete buttons, and
 * reads the stored chose-music reason once into Type, which selects the title image and the
 * isCommentPage flag used for analytics. updateState reads the chosen song from the same
 * ChoseMusic config and switches between the empty and the filled display, also handing the song
 * to LyricHelper.checkCache. The listeners read message_queue when tapped, so they use whatever
 * handler setMsgQ last stored.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;

import java.util.HashMap;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.LyricHelper;
import util.ui.UIHelper;

public class CommentNoticeChoseMusic extends RelativeLayout {
	Context mContext;
	
	public IconButton songButton ;
	OnClickListener SongBtnListener ; 
	public IconButton delete ;
	OnClickListener DeleteListener ;
	ImageView title ;
	
	public TextView chose_music_name ;
	public TextView chose_music_artist ;

	String Type ;
	

	
	public Handler message_queue ; 

	
	public CommentNoticeChoseMusic(Context context) {
		this(context, null);
	}


	public CommentNoticeChoseMusic(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.comment_notice_chose_music, this);
		
		title = (ImageView)findViewById(R.id.title_comment_notice_add_music) ;
		
		chose_music_name = (TextView)findViewById(R.id.comment_notice_select_music_name) ;
		chose_music_artist = (TextView)findViewById(R.id.comment_notice_select_music_artist) ;
		
		songButton = (IconButton)findViewById(R.id.comment_notice_add_music) ;
		// Shared by the song button and the title image, so tapping either one logs the same
		// analytics and starts the same animation with page-switch code 30.
		SongBtnListener = new OnClickListener() {
			public void onClick(View v) {
				submitAddMuiscClickEvent() ;
				
				AnimationHelper.addAvatarAnimation(v, message_queue, DataHelper.getPageSwitchMsg(message_queue, 30, null)); 
			}
		} ;
		
		songButton.setOnClickListener(SongBtnListener) ;
		title.setOnClickListener(SongBtnListener) ;
	
		delete = (IconButton)findViewById(R.id.comment_notice_delete_music) ;
		
		delete.setIcon(R.drawable.icon_comment_delete) ;
		DeleteListener = new OnClickListener() {
			public void onClick(View v) {
				// The delete animation runs on songButton, not on the delete view itself, and
				// carries page-switch code 65 to the handler.
				AnimationHelper.addDeleteAnimation(songButton, message_queue, DataHelper.getPageSwitchMsg(message_queue, 65, null)); 
			}
		} ; 
		delete.setOnClickListener(DeleteListener) ;
		
		// Appending "" turns a null config read into the text "null", so the equals calls here and
		// in showChoseMusicState never meet a null; any value other than KEY_CHOSE_TO_REPLY takes
		// the else branch.
		Type = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, mContext, cfg_key.KEY_CHOSE_MUSIC_REASON)+"" ;
		if(Type.equals(cfg_key.KEY_CHOSE_TO_REPLY)) {
			title.setImageResource(R.drawable.title_comment_add_song_reply);
			isCommentPage = true;
		} else {
			title.setImageResource(R.drawable.title_comment_add_song);
			isCommentPage = false;
		}
		
	}

	/**
	 * The initializer runs before the constructor body, so the value set from Type above is the
	 * one that stays.
	 */
	boolean isCommentPage = false;
	/**
	 * Logs a tap on the add-song control: the page name depends on isCommentPage, and the key
	 * depends on whether a song name is already shown, so the first pick is counted as
	 * KEY_MUSIC_SOURCE and any later pick as KEY_CHANGE_MUSIC.
	 */
	private void submitAddMuiscClickEvent()
	{
		String view_name, action_name;
		if(isCommentPage) {
			view_name = cfg_key.AccumulateType.VAL_COMMENT;
			action_name = cfg_key.UserAction.KEY_UA_CHOSE_MUSIC;
		} else {
			view_name = cfg_key.AccumulateType.VAL_POST_NEW_MUZZIK;
			action_name = cfg_key.UserAction.KEY_UA_CHOSE_MUSIC;
		}
		
		
		
		String key;
		if(DataHelper.IsEmpty(chose_music_name.getText().toString()))
		{
			key = cfg_key.AccumulateType.KEY_MUSIC_SOURCE;
		}
		else
		{
			key = cfg_key.AccumulateType.KEY_CHANGE_MUSIC;
		}
		
		Analyser.submitDataACCMULATEToUmeng(getContext(), key, view_name);
		// The user-action page tag is "Comment" for replies and "ComposeStepOne" otherwise;
		// action_name is the same in both cases.
		if(isCommentPage) {
			Analyser.submitUserActionToUmeng(mContext, "Comment", action_name);
		} else {
			Analyser.submitUserActionToUmeng(mContext, "ComposeStepOne", action_name);
		}
	}
	
	public void setMsgQ(Handler msg_q)
	{
		message_queue = msg_q ;
	}

	
	public void updateState()
	{
		// 判断当前是否经过了选择歌曲操作
		
		String musicType = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, mContext, cfg_key.KEY_MUSIC_TYPE)+"" ;
		// Name and artist are read without the "" append, so they can be null, and the IsEmpty
		// checks below must handle that.
		String musicname = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, mContext, cfg_key.KEY_MUSICNAME) ;
		String artist = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, mContext, cfg_key.KEY_MUSICARTIST) ;
		if(lg.isDebug()) {
			lg.i(lg.fromHere(), "musicType", "musicType = "+musicType) ;
			lg.i(lg.fromHere(), "musicname", "musicname = "+musicname) ;
			lg.i(lg.fromHere(), "artist", "artist = "+artist) ;
		}
		
		// A song counts as chosen only if the type is set and not KEY_NOT_CHOSE_YET and both name
		// and artist are non-empty; if any one is missing, the empty state is shown.
		if(DataHelper.IsEmpty(musicType)||musicType.equals(cfg_key.KEY_NOT_CHOSE_YET)
				||DataHelper.IsEmpty(musicname)||DataHelper.IsEmpty(artist))
		{// $$$ 尚未选择歌曲  
			showUnChoseMusicSate();
		}
		else
		{ // $$$ 已经选择了歌曲
			showChoseMusicState(musicname, artist) ; 
			String hashCode = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, mContext, cfg_key.KEY_MUSICHASH) ;
			if(DataHelper.IsEmpty(hashCode))
			{
				// The literal "Muzzik" is used as the hash when none is stored, so checkCache
				// always receives a non-empty hash entry.
				hashCode = "Muzzik" ;
			}
			HashMap<String,Object> data = new HashMap<String,Object>() ;
			data.put(cfg_key.KEY_MUSICNAME, musicname) ;
			data.put(cfg_key.KEY_MUSICARTIST, artist) ;
			data.put(cfg_key.KEY_MUSICHASH, hashCode) ;
			
			LyricHelper.checkCache(data) ;
			
		}
		
		
	}

	
	/**
	 * Clears both text views and the delete button and brings the title back, which also makes the
	 * next add tap log KEY_MUSIC_SOURCE.
	 */
	public void showUnChoseMusicSate()
	{
		songButton.setIcon(R.drawable.icon_comment_add_song_unselected);

		chose_music_name.setText("") ;
		chose_music_artist.setText("") ;
		delete.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
	}
	
	public void showChoseMusicState(String musicname, String artist)
	{
		songButton.setIcon(R.drawable.icon_comment_add_song_selected);
		UIHelper.InitTextView(mContext, chose_music_name, 1, 
				15, cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_CHOSE_MUSICNAME, musicname);
		UIHelper.InitTextView(mContext, chose_music_artist, 1, 
				12, cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_CHOSE_MUSICARTIST, artist);
		
		// When the reason is KEY_CHOSE_TO_PUSH, the chosen song cannot be removed, so the delete
		// button stays hidden.
		if(Type.equals(cfg_key.KEY_CHOSE_TO_PUSH))
			delete.setVisibility(View.GONE);
		else
			delete.setVisibility(View.VISIBLE);
		title.setVisibility(View.GONE);
	}
		
	/**
	 * Only the field references are cleared; the listeners already attached to the views stay
	 * attached.
	 */
	public void release()
	{
		SongBtnListener = null ;
		DeleteListener = null ;
	}


	/**
	 * Hides the add button and its divider line by looking both up in the inflated layout.
	 */
	public void hideSongButton() {
		findViewById(R.id.comment_notice_add_music).setVisibility(View.GONE) ;
		findViewById(R.id.comment_music_div_line).setVisibility(View.GONE) ;
	}


	
}
