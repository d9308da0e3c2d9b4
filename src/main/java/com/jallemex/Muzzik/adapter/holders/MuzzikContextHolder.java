/*
 * Holds the views of one timeline entry: avatar, name, time, text, a notice image with upload
 * progress, and a private marker. It also keeps the message id, the author id, waitimg and
 * waitavatar, all starting empty.
 */
package com.jallemex.Muzzik.adapter.holders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.view.TimelineAvatarView;
import com.jallemex.Muzzik.view.UpLoadingView;

public class MuzzikContextHolder {
	public String msgid = ""; //此消息的id
	public String uid = "";   //此消息的作者
	public TimelineAvatarView avatar;
 	public TextView  uname;  
	public TextView  time;
	public TextView msg;
	public RelativeLayout layout;
	public RelativeLayout notice_img_area;
	public ImageView notice_img;
	public UpLoadingView progress;
	public ImageView is_private;
	public String waitimg = "";
	public String waitavatar = "";
}
