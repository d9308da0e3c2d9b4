/*
 * Holds the views of one music row, plus its message id and state; these start as an empty string
 * and -1.
 */
package com.jallemex.Muzzik.adapter.holders;

import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.view.MovedButton;
import com.jallemex.Muzzik.view.PlayButton;

public class MusicHolder {
	public String msgid = "";
	public int state = -1;
	public RelativeLayout layout;
	public TextView musicname;
	public TextView musicartist;
	public PlayButton play;
	public MovedButton move;
}
