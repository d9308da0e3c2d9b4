package com.jallemex.Muzzik.view;

/**
 * Callback that receives one boolean flag through onMeasure.
 */
public interface onMeasureCallbacker {

	public void onMeasure(boolean CanIAccept);
}
