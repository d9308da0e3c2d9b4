/*
 * Bitmap drawable that skips drawing once its bitmap is gone or recycled. It then evicts its
 * entry, found by key, from the memory cache named by type.
 */
package com.jallemex.Muzzik.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import util.DataHelper;
import util.ui.MuzzikMemoCache;

public class MuzzikBitmapDrawable extends BitmapDrawable
{
	String key = null;
	int type ;
	public MuzzikBitmapDrawable(Resources resources, Bitmap bitmap)
	{
		super(resources, bitmap);
	}

	public MuzzikBitmapDrawable(Bitmap bitmap)
	{
		this(null, bitmap);
	}

	/**
	 * type selects the cache: 0 for avatars, 1 for images, 2 for detail images.
	 */
	public MuzzikBitmapDrawable(Bitmap bitmap, int type, String key)
	{
		this(null, bitmap);
		this.type = type;
		this.key = key;
	}

	/**
	 * Drawables made here carry no key, so they never evict anything.
	 */
	public static void showBitmap(Bitmap bitmap, ImageView imageView)
	{
		if (imageView != null && imageView.getResources() != null)
		{
			imageView.setImageDrawable(new MuzzikBitmapDrawable(imageView
					.getResources(), bitmap));
		}
	}

	@Override
	public final void draw(Canvas canvas)
	{

		// With an empty key, or a type other than 0, 1 or 2, a dead bitmap simply draws nothing.
		if (getBitmap() != null && !getBitmap().isRecycled())
			super.draw(canvas);
		else
			if (!DataHelper.IsEmpty(key))
			{
				// bitmap is gone: drop its cache entry by cache type
				switch (type)
				{
					case 0:
						MuzzikMemoCache.removeAvatar(key);
						break;
					case 1:
						MuzzikMemoCache.removeImage(key);
						break;
					case 2:
                        MuzzikMemoCache.removeDetailImageCache(key);
						break;
				}
			}
	}
}
