/*
 * Receives a bounce scroller's state changes and offsets, each flagged by whether the header is
 * involved.
 */
package com.jallemex.Muzzik.view.elastic;

public interface BounceListener {
	void onState(boolean isHeader,BounceScroller.State state);
	void onOffset(boolean isHeader,int offset);
}
