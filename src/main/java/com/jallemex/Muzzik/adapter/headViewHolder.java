/*
 * Plain holder for a list header row's widgets plus its user and message ids; it has no behaviour,
 * and the two ids start as empty strings rather than null.
 */
package com.jallemex.Muzzik.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 列表头部的缓存视图
 */
public class headViewHolder
{
	public String userid = "";
	public String msgid = "";

	public ImageView avatar;
	public ImageView is_private;
	public TextView uname;
	public TextView msg;
	public TextView uid;
	public TextView time;
	public ImageView notice_img;
	public RelativeLayout notice_img_area;
}
