/*
 * Groups the music, context and option item views of one timeline row in public fields for direct
 * access.
 */
package com.jallemex.Muzzik.adapter.holders;

import com.jallemex.Muzzik.view.NormalContextItem;
import com.jallemex.Muzzik.view.NormalMusicItem;
import com.jallemex.Muzzik.view.TimelineOptionItem;

public class TimelineContextHolder {
	public NormalMusicItem MuzzikMusic;
	public NormalContextItem MuzzikContext;
	public TimelineOptionItem MuzzikOption;
}
