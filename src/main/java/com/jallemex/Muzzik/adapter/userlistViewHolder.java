/*
 * Plain holder for a user-list row's widgets and ids; uid starts empty, str_avatar starts null,
 * and the last three fields are package-private.
 */
package com.jallemex.Muzzik.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.jallemex.Muzzik.view.UlistFollowButton;

public class userlistViewHolder 
{
	public ImageView avatar;
	public String uid = "";
	public String str_avatar;
	TextView username;
	TextView musicname;
	UlistFollowButton btn;
}
