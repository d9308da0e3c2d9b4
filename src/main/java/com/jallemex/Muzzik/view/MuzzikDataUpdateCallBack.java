/*
 * Callback pair for raising or lowering a like count by one.
 */
package com.jallemex.Muzzik.view;

public interface MuzzikDataUpdateCallBack
{
	public void likeSumAddOne();
	public void likeSumSubOne();
}
