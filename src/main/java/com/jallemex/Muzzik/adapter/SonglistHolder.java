/*
 * Holds one song row's views and the message id last bound to them, so SonglistAdapter can skip
 * rebinding a recycled row.
 */
package com.jallemex.Muzzik.adapter;

import android.widget.TextView;

import com.jallemex.Muzzik.view.SongListPlayButton;
import com.jallemex.Muzzik.view.SonglistPostButton;

public class SonglistHolder
{
	public TextView musicname; // 歌曲名

	public TextView musicartist; // 歌手或专辑名字

	public SongListPlayButton play; // 播放按钮

	public SonglistPostButton push_btn;// 发布按钮
	
	public String msgid = "";
	public int state = -1;
}
