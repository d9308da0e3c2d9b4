package com.jallemex.Muzzik.view;

/**
 * Callback that receives a page, given as a String, through onPageChange.
 */
public interface onNewPlayerPageChangeListener {
		public void onPageChange(String page ) ;
}
