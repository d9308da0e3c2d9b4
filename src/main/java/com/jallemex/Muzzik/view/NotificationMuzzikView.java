/*
 * Binds one notification entry to a list row: sender avatar and name, time, a title chosen by
 * type, the related song, and coloured message text. setData is the entry point. It rebinds the
 * user only when the uid changes, and the song and message only when the notification id changes.
 * During a fast scroll it stores values without drawing them, and UpdateUI draws everything.
 * Clicks on the avatar, the reply area and the row build parameter maps from the stored ids and
 * pass page-switch messages to the Handler set by register.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_emotions;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import model.UserInfoPool;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.net.Analyser;
import util.ui.SequenceInString;
import util.ui.UIHelper;

public class NotificationMuzzikView extends RelativeLayout
{
	MuzzikImageView avatar;
	RelativeLayout chat;
	
	TextView name; 
	TextView notifyType;
	TextView tvtime;
	TextView msg;
	//歌名
	TextView musicName;
	//歌手
	TextView musicArtist;
	

	/**
	 * Ids of the entry now shown; they decide whether setUser and setMuzzik rebind, and they feed
	 * every click handler.
	 */
	String mark_uid = "";
	String mark_msgid = "";
	String mark_nid = "" ;
	
	
	String message = "" ;
	String music_name = "" ;
	String music_artist = "" ;
	
	
	/**
	 * Notification type: 6 switches setMessage to topic highlighting, and setTitle maps 1, 2, 4, 5
	 * and 6 to a title while leaving the text unchanged for any other value.
	 */
	int type = 1;
	
	
	String tag;// 埋点
	Context mContext;
	Handler message_queue;
	
	
	public NotificationMuzzikView(Context context)
	{
		this(context, null);
	}


	public NotificationMuzzikView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		LayoutInflater.from( context ).inflate( R.layout.notification_list_item_ex, this );
		mContext = context;
		
		initPannel();
	}
	
	
	/**
	 * 控件初始化
	 */
	public void initPannel()
	{
		avatar = ( MuzzikImageView )findViewById(R.id.notification_head);
		name = ( TextView )findViewById(R.id.notification_uname);
		tvtime = ( TextView )findViewById(R.id.notification_time);
		notifyType = (TextView) findViewById(R.id.notification_msg);
		msg = (TextView) findViewById(R.id.msg);
		
		
		musicName = (TextView) findViewById(R.id.music_name);
		musicArtist = (TextView) findViewById(R.id.music_artist);
		
		
		
		chat = ( RelativeLayout )findViewById(R.id.notification_chat_area);
	
		
		
		UIHelper.InitTextView(mContext, name, 2, 15.0f,
				cfg_Font.FontColor.Notification.FONT_COLOR_NOTIFICATION_UNAME,"");

		UIHelper.InitTextView(mContext, notifyType, 0, 14.5f,
				cfg_Font.FontColor.Notification.FONT_COLOR_NOTIFICATION_MSG,"");
		
		UIHelper.InitTextView(mContext, tvtime, 0, 8.5f, 
				cfg_Font.FontColor.Notification.FONT_COLOR_NOTIFICATION_TIME, "");
		
		UIHelper.InitTextView(mContext, musicName, 1, 12.5f,
				cfg_Font.FontColor.Notification.FONT_COLOR_NOTIFICATION_ORG_MUSIC,"");
		UIHelper.InitTextView(mContext, musicArtist, 1, 9.5f,
				cfg_Font.FontColor.Notification.FONT_COLOR_NOTIFICATION_ORG_MUSIC,"");
		
		UIHelper.InitTextView(mContext, msg, 0, 12.5f,"");

		
		
		
		avatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick( View v )
			{
				//记录埋点
				Analyser.submitUserActionToUmeng(mContext, tag, cfg_key.UserAction.KEY_UA_AVTAR);
				// Without a uid the click only records the action. Otherwise the uid and name go
				// into a page-switch message with code 22, which is handed to the avatar
				// animation.
				if( !DataHelper.IsEmpty( mark_uid ))
				{
					HashMap<String , Object> params = new HashMap<String , Object>();
					params.put( cfg_key.KEY_UID, mark_uid);
					params.put( cfg_key.KEY_UNAME, UserInfoPool.getUserInfo( mark_uid ).getName() );
					AnimationHelper.addAvatarAnimation( v, message_queue, DataHelper.getPageSwitchMsg(message_queue, 22, params ) );
				}
			}
		});
		
		//回复动作
		chat.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The message id goes in under both the message-id key and the reply key, beside
				// the sender and notification ids; the code is 34.
				HashMap<String , Object> params = new HashMap<String , Object>();
				params.put(  cfg_key.KEY_TOID, mark_uid);
				params.put( cfg_key.KEY_MSGID, mark_msgid);
				params.put( cfg_key.KEY_REPLY , mark_msgid );
				params.put( cfg_key.KEY_NOTIFYID , mark_nid );
				AnimationHelper.addAvatarAnimation(v, message_queue, DataHelper.getPageSwitchMsg(message_queue, 34, params));
			}
		} );
		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View v )
			{
				if( message_queue != null )
				{
					// getPageSwitchMsg gets no Handler here, and the message is sent directly
					// through message_queue with code 23.
					HashMap<String , Object> params = new HashMap<String , Object>();
					params.put( cfg_key.KEY_MSGID, mark_msgid);
					message_queue.sendMessage(DataHelper.getPageSwitchMsg( null, 23, params ));
				}
			}
		});
	}
	

	
	/**
	 * 注册数据操作中心
	 * @param msg_queue
	 */
	public void register( Handler msg_queue  , String tag )
	{
		message_queue = msg_queue;
		this.tag = tag;
	}

	public void setAvatar()
	{
		// Looks up the avatar key for the current uid. The image is reloaded only when the view's
		// tag differs from that key, so rebinding the same user keeps the loaded image; errors are
		// printed and the avatar is left as it is.
		String imagekey = UserInfoPool.getUserInfo( mark_uid ).getAvatar();
		try
		{
			if (avatar.getTag() == null || !avatar.getTag().equals( imagekey ))
			{
				UIHelper.IninAvatar( avatar, mark_uid , imagekey );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	
	public void setUser( String uid , boolean isScrollFast , boolean isScrollSlow , boolean isScrollVerySlow )
	{
		// An empty uid always rebinds, and so does a changed uid, but the avatar load is skipped
		// while scrolling fast; isScrollSlow and isScrollVerySlow are not read here.
		if ( DataHelper.IsEmpty( uid ) || !this.mark_uid.equals( uid ))
		{
			this.mark_uid = uid;
			if ( !isScrollFast )
			{
				setAvatar( );
			}
			name.setText( UserInfoPool.getUserInfo(this.mark_uid).getName() );
		}
	}
	
	
	
	public void ReSetMuzzik()
	{
		musicName.setText( music_name );
		musicArtist.setText( music_artist );
		setMessage( mContext, msg, cfg_Font.FontColor.Notification.FONT_COLOR_NOTIFICATION_ORG_MSG, message, ( 6 == type ));
	}
	
	
	public void setMuzzik( HashMap<String, Object> data , boolean isScrollFast )
	{
		String nid = (String) data.get( cfg_key.KEY_NOTIFYID );
		// An empty mark_nid, as on a new view, forces the first bind.
		if ( DataHelper.IsEmpty( mark_nid ) || !nid.equals( mark_nid ))
		{
			mark_nid = nid;
			
			
			// The fields are stored on every new nid; during a fast scroll only the drawing waits
			// for UpdateUI.
			mark_msgid = (String) data.get( cfg_key.KEY_MSGID  );
			message = (String) data.get( cfg_key.KEY_MSG  );
			
			
			
			// A space is appended to the artist and to the song name before they are displayed.
			music_artist = ((String) data.get( cfg_key.KEY_MUSICARTIST  )) + " ";
			music_name = ((String) data.get( cfg_key.KEY_MUSICNAME  )) + " ";
			
			if ( !isScrollFast )
			{
				ReSetMuzzik();
			}
			
		}
	}
	
	
	
	
	
	
	
	//刷新UI
	public void UpdateUI()
	{
		setAvatar();
		ReSetMuzzik();
		setTitle();
	}
	
	
	
	public void setTitle()
	{
		switch( type )
		{
		case 1:
			notifyType.setText( "回复了你" );
			break;
		case 2:
			notifyType.setText( "提到了你" );
			break;
		case 4:
			notifyType.setText( "喜欢了你的Muzzik" );
			break;
		case 5:
			notifyType.setText( "转发了你的Muzzik" );
			break;
			
		case 6:
			notifyType.setText( "参与了你发起的话题" );
			break;
		}
		
		
	}
	
	
	
	
	public void setData( int type , HashMap<String, Object> data  , boolean isScrollFast , boolean isScrollSlow , boolean isScrollVerySlow  )
	{
		String uid = (String) data.get( cfg_key.KEY_UID  );
		setUser(  uid , isScrollFast , isScrollSlow , isScrollVerySlow );
		String time = (String) data.get( cfg_key.KEY_TIME );
		tvtime.setText( time );

		// type must be stored before setMuzzik, because ReSetMuzzik reads it to choose between
		// topic and @ highlighting.
		this.type = type;
		
		

		setMuzzik( data , isScrollFast);
		
		// Titles are drawn here only on a very slow scroll; otherwise the previous title stays
		// until setTitle or UpdateUI runs.
		if ( isScrollVerySlow )
		{
			setTitle( );
		}
	}
	
	
	
	
	
	public void setMessage( Context context , TextView textView , int fontColor , String text, boolean isParticipateTopic )
	{
		try
		{
			int FONT_COLOR_NOTIFIYER = cfg_Font.FontColor.NOTIFIYER;
			
		    // The whole text gets fontColor first, and the highlight spans added later cover parts
		    // of it.
		    SpannableString msp = new SpannableString( text );
		    //设置文本颜色  
		    msp.setSpan( new ForegroundColorSpan( fontColor ), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    
		    //处理@
			//如果包括话题，那么话题优先
		    if( isParticipateTopic )
		    {
		    	//高亮话题
		    	ArrayList<SequenceInString> ret = DataHelper.getTopics( text );
				
				for( SequenceInString p_topic : ret )
				{
					// Topic spans end at end + 1, so end is the last topic character: start 3 and
					// end 8 colour characters 3 to 8.
					msp.setSpan( new ForegroundColorSpan( FONT_COLOR_NOTIFIYER ), p_topic.start, p_topic.end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				ret.clear();
		    }
		    else
		    {
		    	//高亮提到的人物
				ArrayList<SequenceInString> ret = DataHelper.getAtPersons( text );
				for( SequenceInString person : ret )
				{
					// Person spans stop before end, unlike topic spans.
					msp.setSpan( new ForegroundColorSpan( FONT_COLOR_NOTIFIYER ), person.start, person.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				ret.clear();
		    }
			

			
			//处理表情
			ArrayList<SequenceInString> ret_emotion = DataHelper.getEmotions( text );

			for( SequenceInString emotion : ret_emotion )
			{
				// The emotion image is chosen by the code point at its start. The span covers
				// start to end inclusive and passes 2% of the line height truncated to int, so a
				// line height of 50 gives 1.
				int code = text.codePointAt( emotion.start );
				msp.setSpan( UIHelper.getEmotionSpen(  context , code ,
						cfg_emotions.getEmotionWidthNotification( code )  , 
						cfg_emotions.getEmotionHeightNotification( code ) ,
						(int)(textView.getLineHeight() * 0.02) ), emotion.start, emotion.end + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE );
			}
			
			textView.setText( msp );
		}
		catch ( Exception e )
		{
			// Any failure prints the stack trace and leaves the previous text in place, since
			// setText is the last step.
			e.printStackTrace();
		}
	
	}
}
