/*
 * Renders one shared song as a tappable card. setData reads a message map, paints one of three
 * colour schemes, shows the like count and the sharer's name and avatar, and remembers the message
 * id and user id it drew. Those marks let a repeated setData for the same message skip redrawing,
 * and let a new message by the same sharer skip the name and avatar refresh. A tap sends a
 * page-switch message carrying the marked id to the Handler given through register.
 */
package com.jallemex.Muzzik.view;

import android.annotation.SuppressLint;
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
import config.cfg_key;

import java.util.HashMap;

import model.UserInfoPool;

import util.DataHelper;
import util.ui.UIHelper;

public class MusicCard extends RelativeLayout
{
	RelativeLayout root;
	TextView music_name;
	TextView music_artist;
	ImageView like;
	TextView like_sum;
	MuzzikImageView avatar;
	TextView uname;
	Handler message_queue;
	String Tag;
	/**
	 * Empty until the first setData, which forces that first call to draw.
	 */
	String mark_msgid = "";
	String mark_uid = "";
	public MusicCard(Context context)
	{
		this(context, null);
	}
	public MusicCard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.music_card, this);
		InitView();
	}
	/**
	 * Must run before the card is tapped, since the click handler sends through message_queue.
	 */
	public void register(Handler msgQ, String tag)
	{
		message_queue = msgQ;
		Tag = tag;
	}
	@SuppressLint("ResourceAsColor")
	public void InitView()
	{
		root = (RelativeLayout)findViewById(R.id.root);
		music_name = (TextView)findViewById(R.id.music_name);
		music_artist = (TextView)findViewById(R.id.music_artist);
		like = (ImageView)findViewById(R.id.like);
		like_sum = (TextView)findViewById(R.id.like_sum);
		uname = (TextView)findViewById(R.id.uname);
		avatar = (MuzzikImageView)findViewById(R.id.avatar);
		UIHelper.InitTextView(getContext(), uname, 2, 11, cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME, "");
		UIHelper.InitTextView(getContext(), music_artist, 1, 12.5f, cfg_Font.FontColor.WHITE, "");
		UIHelper.InitTextView(getContext(), music_name, 1, 14.5f, cfg_Font.FontColor.WHITE, "");
		like_sum.setTextSize(10);
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				//跳转到详情页面
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put(cfg_key.KEY_MSGID, mark_msgid);
				// Uses the id last drawn by setData, so a tap before any data sends an empty id.
				message_queue.sendMessage(DataHelper.getPageSwitchMsg(null , 23, params));
			}
		});
	}
	public void setBackground(int color_int)
	{
		// Colour code 1 is pink, 2 is orange, and any other value, including 0, falls back to
		// blue; setMusicInfo and setLikeInfo use the same mapping.
		switch(color_int)
		{
			case 1:
				root.setBackgroundResource(R.drawable.selector_music_card_pink);
				break;
			case 2:
				root.setBackgroundResource(R.drawable.selector_music_card_orange);
				break;
			default:
				root.setBackgroundResource(R.drawable.selector_music_card_blue);
		}
	}
	public void setMusicInfo(int color_int, String musicname, String musicartist)
	{
		switch(color_int)
		{
			case 1:
				UIHelper.AssignmentMusicItemPink(getContext(), music_name, music_artist,
						musicname, musicartist);
				break;
			case 2:
				UIHelper.AssignmentMusicItemOrange(getContext(), music_name, music_artist,
						musicname, musicartist);
				break;
			default:
				UIHelper.AssignmentMusicItemBlue(getContext(), music_name, music_artist,
						musicname, musicartist);
		}
	}
	public void setLikeInfo(int color_int, int likeSum)
	{
		// setData hides both views before each redraw, so they must be made visible again here.
		like.setVisibility(VISIBLE);
		like_sum.setVisibility(VISIBLE);
		like_sum.setText(likeSum + "");
		switch(color_int)
		{
			case 1:
				like.setImageResource(R.drawable.icon_music_card_like_pink);
				like_sum.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MUSIC_NAME_PINK);
				break;
			case 2:
				like.setImageResource(R.drawable.icon_music_card_like_orange);
				like_sum.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MUSIC_NAME_ORANGE);
				break;
			default:
				like.setImageResource(R.drawable.icon_music_card_like_blue);
				like_sum.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MUSIC_NAME_BLUE);
		}
	}
	public void setData(HashMap<String, Object> data)
	{
		String msgid = (String) data.get(cfg_key.KEY_MSGID);
		// Redraws only when the message differs from the one last drawn, for example when a
		// recycled card moves from message A to message B.
		if(DataHelper.IsEmpty(mark_msgid) || !mark_msgid.equals(msgid))
		{
			//点赞数清空
			like_sum.setVisibility(GONE);
			like.setVisibility(GONE);
			//画主题色与歌曲名
			int color_int = (Integer) data.get(cfg_key.KEY_MUSICCOLOR);
			String musicartist = (String) data.get(cfg_key.KEY_MUSICARTIST);
			String musicname = (String) data.get(cfg_key.KEY_MUSICNAME);
			setBackground(color_int);
			setMusicInfo(color_int, musicname, musicartist);
			//点赞情况
			int likeSum = (Integer) data.get(cfg_key.KEY_MOVEDSUM);
			// A count of 0 leaves the icon and the count hidden.
			if (likeSum > 0)
				setLikeInfo(color_int, likeSum);
			//画分享者
			String uid = (String) data.get(cfg_key.KEY_UID);
			// Name and avatar refresh only when the sharer changes, since mark_uid survives
			// between messages.
			if(!uid.equals(mark_uid))
			{
				mark_uid = uid;
				uname.setText(UserInfoPool.getUserInfo(uid).getName());
				UpdateAvatar();
			}
			mark_msgid = msgid;
		}
	}
	/**
	 * Reads the avatar for mark_uid, so it shows the sharer last set by setData.
	 */
	public void UpdateAvatar()
	{
		UIHelper.IninAvatar(avatar, mark_uid, UserInfoPool.getUserInfo(mark_uid).getAvatar());
	}
}
