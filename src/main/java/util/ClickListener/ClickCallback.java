/*
 * Callback contract with two click hooks: one takes no arguments and one receives the clicked
 * view.
 */
package util.ClickListener;

import android.view.View;

public interface ClickCallback {
	/**
	 * 点击回调
	 */
	public void onClick();
	
	/**
	 * 点击回调，传输参数
	 */
	public void onClick(View v);
}
