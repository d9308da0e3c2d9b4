/*
 * Called by NumberLinearLayout's computeScroll after its scroll finishes.
 */
package com.jallemex.Muzzik.view;

public interface OnScrollFinishListener {
	public void onFinish();
}
