package com.jallemex.Muzzik.ImageSelector.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Loads local image files into ImageViews on a small thread pool, downsampled to the view's
 * size, and keeps the decoded bitmaps in a memory cache keyed by path. With LIFO the most
 * recently requested image (the cell just scrolled into view) is decoded first.
 */
public class ImageLoadUtil {

	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoadUtil instance;

	private final Type type;
	private final ExecutorService pool;
	private final LinkedBlockingDeque<Runnable> tasks = new LinkedBlockingDeque<Runnable>();
	private final LruCache<String, Bitmap> cache;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private ImageLoadUtil(int threadCount, Type type) {
		this.type = type;
		pool = Executors.newFixedThreadPool(threadCount);
		// An eighth of the heap for decoded bitmaps.
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/** The current loader, made with the screens' settings if none is running. */
	public static ImageLoadUtil getInstance() {
		// The defaults are 3 threads, LIFO.
		return getInstance(3, Type.LIFO);
	}

	/** The arguments only count when no loader is running; release ends it. */
	public static synchronized ImageLoadUtil getInstance(int threadCount, Type type) {
		if (instance == null) {
			instance = new ImageLoadUtil(threadCount, type);
		}
		return instance;
	}

	public Bitmap getBitmapFromLruCache(String path) {
		return cache.get(path);
	}

	/**
	 * Shows the cached bitmap at once, or decodes the file in the background. The view is tagged
	 * with the path, so a view reused for another path by then is left alone.
	 */
	public void loadImage(final String path, final ImageView imageView) {
		imageView.setTag(path);
		Bitmap cached = cache.get(path);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// A view not laid out yet has size 0, so at least a third of the screen width is used: 360
		// px on a 1080 px screen.
		final int size = Math.max(Math.max(imageView.getWidth(), imageView.getHeight()),
				imageView.getResources().getDisplayMetrics().widthPixels / 3);
		tasks.add(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path, size);
				if (bitmap == null) {
					return;
				}
				// The bitmap is cached even if the view has moved on to another path.
				cache.put(path, bitmap);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
		pool.execute(new Runnable() {
			@Override
			public void run() {
				// Each load adds one task and one pool job. A job runs whichever task is next in
				// order, not necessarily its own, so jobs and tasks still match one to one.
				Runnable task = type == Type.LIFO ? tasks.pollLast() : tasks.pollFirst();
				if (task != null) {
					task.run();
				}
			}
		});
	}

	/** Decodes at the largest power-of-two reduction that still covers size pixels. */
	static Bitmap decode(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass reads only the size. An unreadable file gives a width of -1, so the sample
		// stays 1 and the decode below returns null.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For example, 4000x3000 with size 360 ends at sample 8 (500x375), since 16 would give 250
		// < 360.
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Stops the pending loads and drops the cache; the next getInstance starts a new loader. */
	public void release() {
		synchronized (ImageLoadUtil.class) {
			// The singleton is cleared only if it is still this loader.
			if (instance == this) {
				instance = null;
			}
		}
		tasks.clear();
		// After this, loadImage on this instance is rejected by the pool.
		pool.shutdownNow();
		cache.evictAll();
	}
}
