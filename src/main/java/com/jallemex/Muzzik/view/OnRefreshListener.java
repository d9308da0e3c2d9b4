/*
 * Callback pair a view uses to request a refresh or more content.
 */
package com.jallemex.Muzzik.view;

public interface OnRefreshListener {
	public void onRefresh();
	public void onLoadMore();
}
