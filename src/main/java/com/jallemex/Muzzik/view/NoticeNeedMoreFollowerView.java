/*
 * Shows a notice image taken from one of two three-colour drawable sets, with the colour picked by
 * the current milliseconds mod 3. The constructor uses the invite set for Chinese users and the
 * follow set otherwise. hide sets an image from the follow set and show one from the invite set,
 * each with a freshly picked colour.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import profile.UserProfile;

public class NoticeNeedMoreFollowerView extends RelativeLayout
{
	Context father;
	Handler message_queue;
	/**
	 * Both arrays are ordered blue, pink, orange and must keep three entries, because the index is
	 * millis mod 3, always 0 to 2. For example, 1234567 ms gives remainder 1, which is pink.
	 */
	int[] notice_invite_more = 
	{
	    R.drawable.notice_invite_move_blue,
        R.drawable.notice_invite_move_pink,
        R.drawable.notice_invite_move_orange
	};
	int[] notice_follow_more = 
	{
	        R.drawable.icon_notice_follow_more_blue,
            R.drawable.icon_notice_follow_more_pink,
            R.drawable.icon_notice_follow_more_orange
    };
	public NoticeNeedMoreFollowerView(Context context)
	{
        this(context, null);
        father = context;
    }


	/**
	 * Both constructors end here; the layout is inflated and the first image set before the view
	 * is returned.
	 */
	public NoticeNeedMoreFollowerView(Context context, AttributeSet attrs)
	{
        super(context, attrs);
        father = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xnotice_more_follower, this);
        ImageView more  = (ImageView)findViewById(R.id.notice_follow_more);
        more.setImageResource
        (
            UserProfile.isChinese() ?
            				notice_invite_more[(int)(System.currentTimeMillis() % 3)]:
                            notice_follow_more[(int)(System.currentTimeMillis() % 3)]
        );
    }
	/**
	 * Always picks from the follow set, with a new colour on each call.
	 */
	public void hide()
	{
		ImageView more  = (ImageView)findViewById(R.id.notice_follow_more);
        more.setImageResource
        (
            UserProfile.isChinese() ?
            				notice_follow_more[(int)(System.currentTimeMillis() % 3)]:
                            notice_follow_more[(int)(System.currentTimeMillis() % 3)]
        );
	}
	/**
	 * Always picks from the invite set, with a new colour on each call.
	 */
	public void show()
	{
		ImageView more  = (ImageView)findViewById(R.id.notice_follow_more);
        more.setImageResource
        (
            UserProfile.isChinese() ?
            				notice_invite_more[(int)(System.currentTimeMillis() % 3)]:
                            notice_invite_more[(int)(System.currentTimeMillis() % 3)]
        );
	}
}
