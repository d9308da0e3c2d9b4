/*
 * Shows one row with a user's avatar, name and hug count, inflated from a layout in the
 * constructor. setData fills the views from a map and stores the uid. updateAvatar later uses that
 * uid to reload the avatar from UserInfoPool, but only when the pool holds that user. register
 * only keeps the Handler.
 */
package com.jallemex.Muzzik.IM.view;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import model.UserInfoPool;

import util.DataHelper;
import util.ui.FontHelper;
import util.ui.UIHelper;

public class BaoBaoUser extends RelativeLayout
{

	Handler message_queue;

	ImageView avatar;

	TextView name;

	TextView baobao_cnt;
	
	String uid;

	public BaoBaoUser(Context context)
	{
		this(context, null);
	}

	public BaoBaoUser(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater.from(this.getContext()).inflate(
				R.layout.baobao_user_item, this);
		init();
	}

	public void register(Handler queue, String tag)
	{
		this.message_queue = queue;
	}

	private void init()
	{
		this.name = (TextView) this.findViewById(R.id.name);
		this.avatar = (ImageView) this.findViewById(R.id.avatar);
		this.baobao_cnt=(TextView) this.findViewById(R.id.baobao_cnt);
		UIHelper.InitTextView(this.getContext(), name, 1,
				15.0F,
				cfg_Font.FontColor.HeroList.FONT_COLOR_NAME, "");
		FontHelper.setTypeface_AvenirNextLTProDemi(this.getContext(), this.baobao_cnt);
		this.baobao_cnt.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_MSG);
	}
	
	public void updateAvatar()
	{
		// Does nothing until setData has stored a non-empty uid.
		if(!DataHelper.IsEmpty(this.uid)&&UserInfoPool.isContainUser(this.uid))
		{
			UIHelper.IninAvatar(this.avatar, this.uid, UserInfoPool.getUserInfo(this.uid).getAvatar());
		}
	}

	public void setData(HashMap<String, Object> data)
	{
		if (data != null)
		{
			String uid = (String) data.get(cfg_key.KEY_UID);
			UIHelper.IninAvatar(avatar, uid, (String) data.get(cfg_key.KEY_AVATAR));
			name.setText((String) data.get(cfg_key.KEY_UNAME));
			this.uid=uid;
			// The count must be stored as an Integer; a missing value throws NullPointerException
			// when it is unboxed.
			int cnt=(Integer)data.get(cfg_key.KEY_COUNT);
			SpannableString spanString = new SpannableString(cnt+" "+"抱抱");
			ForegroundColorSpan span=new ForegroundColorSpan(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME);
			// number of digits in the count, which gets the highlight colour
			int sum=0;
			// Example: cnt 0 gives sum 1; cnt 1234 runs the loop four times, so sum 4 colours
			// "1234" in "1234 抱抱". A negative count skips the loop and leaves sum 0, so nothing is
			// coloured. The loop consumes cnt, but the text was already built above.
			if(cnt==0)
			{
				sum=1;
			}
			else
			{
				while(cnt>0)
				{
					sum++;
					cnt=cnt/10;
				}
			}
			// With exclusive bounds, text inserted at either edge of the digits does not take on
			// the highlight colour.
			spanString.setSpan(span, 0, sum, spanString.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.baobao_cnt.setText(spanString);
		}
	}
}
