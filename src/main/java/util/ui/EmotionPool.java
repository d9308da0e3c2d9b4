/*
 * Caches one sticker span per emotion code, built on first request at that code's timeline width
 * and height. The cache is shared and guarded by a lock. Only the first request for a code uses
 * the given context and margin; later calls get the cached span whatever margin they pass.
 */
package util.ui;

import android.annotation.SuppressLint;
import android.content.Context;

import com.jallemex.Muzzik.view.StickerSpan;

import config.cfg_emotions;

import java.util.HashMap;

import locks.EmotionPoolLock;

public class EmotionPool 
{

	///////////表情数据池////////////
	private static  HashMap<Integer, StickerSpan> timeline_emotions;
	/**
	 * Created lazily; it is reached only from inside the emotion-pool lock.
	 */
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, StickerSpan> getTimelineEmotions()
	{
		if(timeline_emotions == null)
		{
			timeline_emotions = new HashMap<Integer,StickerSpan>();
		}
		return timeline_emotions;
	}
	
	public static StickerSpan getTimelineEmotions(Context context,int margin,int code)
	{
		synchronized (EmotionPoolLock.getLock()) 
		{
			StickerSpan sickerSpan;
			int container = code;
			if(getTimelineEmotions().containsKey(container))
			{
				sickerSpan = getTimelineEmotions().get(container);
			}
			else
			{
				sickerSpan = UIHelper.getEmotionSpen(context, code, cfg_emotions.getEmotionWidthTimeline(container), cfg_emotions.getEmotionHeightTimeline(container),margin);
				getTimelineEmotions().put(container, sickerSpan);
			}
			return sickerSpan;
		}
	}
}
