package util.ui;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import config.cfg_Color;

/**
 * Bitmap work: decoding files at a bounded size, round and round-cornered copies, blur, share
 * thumbnails, and the drawables drawn in code for progress bars and tab cursors.
 * Nothing here recycles its input unless a caller asks for it.
 */
public class ImgHelper {

	// WeChat refuses a thumbnail above 32 KB.
	static final int THUMB_MAX_BYTES = 32 * 1024;
	/**
	 * Stroke width in px of the white ring round an avatar.
	 */
	static final int RING_WIDTH = 3;

	// ---- decoding ----

	public static Bitmap getImageFromFile(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the size and allocates no pixels, so the sample can be picked
		// before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		// A zero or negative request decodes at full size.
		if (reqWidth > 0 && reqHeight > 0) {
			// Doubles the sample while the halved image still covers the request on both sides.
			// Example: 2000x1500 asked as 400x300 gives 4 (500x375), because 8 would give 250
			// wide. An unreadable file leaves outWidth at -1, so sample stays 1 and decode returns
			// null.
			while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
		}
		return decode(filePath, sample);
	}

	public static Bitmap getOrginImageFromFile(String filePath) {
		return decode(filePath, 1);
	}

	/**
	 * Decodes at 1/inSampleSize and crops the middle to width x height, the shape of the profile
	 * cover. Null when memory runs out, so the caller can try again with a larger inSampleSize.
	 */
	public static Bitmap getImageFromFileForUdetail(String filePath, int width, int height, int inSampleSize) {
		Bitmap src = decode(filePath, inSampleSize);
		if (src == null || width <= 0 || height <= 0) {
			return src;
		}
		try {
			// The larger ratio makes the crop fill both sides and cuts off what overflows.
			// Example: a 1000x1000 source into 400x200 gives scale 0.4, a 1000x500 middle strip.
			float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
			int w = Math.round(width / scale);
			int h = Math.round(height / scale);
			Rect from = new Rect((src.getWidth() - w) / 2, (src.getHeight() - h) / 2, (src.getWidth() + w) / 2, (src.getHeight() + h) / 2);
			Bitmap des = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			new Canvas(des).drawBitmap(src, from, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
			// The decoded source is freed here; only des leaves the method.
			src.recycle();
			return des;
		} catch (OutOfMemoryError e) {
			// src is freed on failure too, so a retry with a larger inSampleSize starts with that
			// memory back.
			src.recycle();
			return null;
		}
	}

	private static Bitmap decode(String filePath, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A value below 1 is taken as 1.
		options.inSampleSize = Math.max(1, inSampleSize);
		try {
			// Also returns null for a missing or undecodable file, not only when memory runs out.
			return BitmapFactory.decodeFile(filePath, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	// ---- round shapes ----

	public static Bitmap getRoundedCornerBitmapBase(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap des = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(des);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded shape is drawn first. SRC_IN then keeps the bitmap only where that shape is
		// opaque, so the corners stay clear.
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return des;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		return getRoundedCornerBitmapBase(bitmap, 8);
	}

	/** The middle square of the bitmap cut to a circle. */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		return round(bitmap, false);
	}

	/** A circle with a white ring around it. */
	public static Drawable getRoundBitmap(Drawable drawable) {
		Bitmap round = round(toBitmap(drawable), true);
		return round == null ? null : new BitmapDrawable(round);
	}

	public static Drawable getRoundBitmapWithOutWhiteRound(Drawable drawable) {
		Bitmap round = round(toBitmap(drawable), false);
		return round == null ? null : new BitmapDrawable(round);
	}

	/** imgkey names the avatar and isSmall its size; the circle is cut the same way for any. */
	public static Bitmap getRoundBitmapWithOutWhiteRound(String imgkey, Bitmap bitmap, boolean isSmall) {
		return round(bitmap, false);
	}

	public static Drawable getRoundBitmapWithOutWhiteRound(String imgkey, Drawable drawable, boolean isSmall) {
		Bitmap round = getRoundBitmapWithOutWhiteRound(imgkey, toBitmap(drawable), isSmall);
		return round == null ? null : new BitmapDrawable(round);
	}

	private static Bitmap round(Bitmap bitmap, boolean whiteRing) {
		if (bitmap == null) {
			return null;
		}
		// Side of the middle square. Example: 300x200 gives size 200, cut from x 50 to 250.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap des = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(des);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		if (whiteRing) {
			Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
			ring.setColor(Color.WHITE);
			ring.setStyle(Paint.Style.STROKE);
			ring.setStrokeWidth(RING_WIDTH);
			// The radius is reduced by half the stroke so the ring lies wholly inside the bitmap
			// and is not half cut off at its edge.
			canvas.drawCircle(size / 2f, size / 2f, size / 2f - RING_WIDTH / 2f, ring);
		}
		return des;
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			// The drawable's own bitmap is returned, not a copy; round only reads from it and
			// never recycles it.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size (a ColorDrawable reports -1) is drawn at 1 px, so
		// createBitmap always gets a valid size.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** The avatar scaled to length x length for the large view. */
	public static Drawable makeBigAvatar(int length, Bitmap bitmap) {
		if (bitmap == null || length <= 0) {
			return null;
		}
		// There is no square crop: a bitmap that is not square is stretched to length x length.
		return new BitmapDrawable(Bitmap.createScaledBitmap(bitmap, length, length, true));
	}

	/** A white square of size x size with a clear circle in it: the mask over a growing avatar. */
	public static Bitmap makeUdetailAvatarCover(int size) {
		if (size <= 0) {
			return null;
		}
		Bitmap cover = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cover);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLEAR erases to transparent where the circle is painted, so the avatar below shows
		// through the hole.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return cover;
	}

	// ---- blur ----

	/**
	 * Blurs with three box passes each way (close to a Gaussian). With canReuseInBitmap a mutable
	 * bitmap is blurred in place; otherwise a copy is made.
	 */
	public static Bitmap convertToBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		if (sentBitmap == null) {
			return null;
		}
		// Without reuse, or when the input is immutable, a mutable ARGB_8888 copy is blurred and
		// the input is left untouched.
		Bitmap bitmap = (canReuseInBitmap && sentBitmap.isMutable()) ? sentBitmap
				: sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// copy gives null when memory runs out. A radius under 1 returns the bitmap unblurred,
		// which is still a copy unless it was reused.
		if (bitmap == null || radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Two w*h int buffers: a 1000x1000 bitmap needs 8 MB more while it blurs.
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// Each of the three passes takes a third of the radius, so together they spread about
		// radius. Example: radius 10 gives r 3, a window of 7 px.
		int r = Math.max(1, radius / 3);
		for (int pass = 0; pass < 3; pass++) {
			// The horizontal pass goes from pix into tmp (lines of w, h lines), then the vertical
			// pass from tmp back into pix (lines of h, w lines), so the result always ends in pix.
			boxBlur(pix, tmp, w, h, r, 1, w);
			boxBlur(tmp, pix, h, w, r, w, 1);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * One box pass along lines of length len: step moves along a line, lineStep to the next line.
	 * Edges repeat the border pixel.
	 */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
		int div = 2 * r + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			// Fills the window for pixel 0; clamped indexes repeat the edge pixel for i < 0.
			for (int i = -r; i <= r; i++) {
				int p = in[base + clamp(i, len) * step];
				sa += p >>> 24; sr += (p >> 16) & 0xff; sg += (p >> 8) & 0xff; sb += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				// Written before the window moves, so out[i] is the mean over i-r..i+r. Integer
				// division rounds each channel down.
				out[base + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
				// Slides the window on by one pixel: the pixel entering at i+r+1 is added and the
				// one leaving at i-r is dropped.
				int add = in[base + clamp(i + r + 1, len) * step];
				int sub = in[base + clamp(i - r, len) * step];
				sa += (add >>> 24) - (sub >>> 24);
				sr += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
				sg += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
				sb += (add & 0xff) - (sub & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}

	// ---- share thumbnails ----

	/** A JPEG thumbnail, at most 150 px a side and 32 KB, for a WeChat music message. */
	public static byte[] getBitmapBytesFromBitmap(Bitmap bitmap, boolean needRecycle) {
		return thumb(bitmap, 150, Bitmap.CompressFormat.JPEG, needRecycle);
	}

	/** A smaller JPEG thumbnail, at most 100 px a side, for a web page message. */
	public static byte[] getBitmapBytesFromBitmapForWebsite(Bitmap bitmap, boolean needRecycle) {
		return thumb(bitmap, 100, Bitmap.CompressFormat.JPEG, needRecycle);
	}

	/** A PNG thumbnail, which keeps the transparency of the app's share icon. */
	public static byte[] getBitmapBytesFromShareBitmapToWeChat(Bitmap bitmap, boolean needRecycle) {
		return thumb(bitmap, 150, Bitmap.CompressFormat.PNG, needRecycle);
	}

	private static byte[] thumb(Bitmap bitmap, int maxSide, Bitmap.CompressFormat format, boolean needRecycle) {
		if (bitmap == null) {
			return null;
		}
		// The scale is capped at 1, so a thumbnail is never enlarged. Example: 600x400 at maxSide
		// 150 gives 0.25, which is 150x100.
		float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		// The quality drops by 10 from 100 until the JPEG fits in 32 KB. The last try is at 10 and
		// is kept even if it is still too large. PNG ignores quality, so it is compressed only
		// once.
		do {
			out.reset();
			small.compress(format, quality, out);
			quality -= 10;
		} while (format == Bitmap.CompressFormat.JPEG && out.size() > THUMB_MAX_BYTES && quality > 0);
		// When no scaling was needed, createScaledBitmap may return the input itself; recycling
		// small then would free the caller's bitmap.
		if (small != bitmap) {
			small.recycle();
		}
		if (needRecycle) {
			// With needRecycle the caller gives up the input and must not use it afterwards.
			bitmap.recycle();
		}
		return out.toByteArray();
	}

	// ---- progress bars ----

	private static int rgb(int r, int g, int b) {
		return Color.rgb(r, g, b);
	}

	/** A bar that fills progress percent of its bounds from the left with fg, the rest with bg. */
	static class BarDrawable extends Drawable {
		/**
		 * width and height are only the intrinsic size, and draw fills whatever bounds are set.
		 * start and end are fractions 0..1 of the bounds' width.
		 */
		final int width, height, fg, bg;
		final float start, end;
		int alpha = 255;

		BarDrawable(int width, int height, float start, float end, int fg, int bg) {
			this.width = width;
			this.height = height;
			this.start = start;
			this.end = end;
			this.fg = fg;
			this.bg = bg;
		}

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			Paint paint = new Paint();
			paint.setColor(bg);
			// Scales each colour's own alpha by the drawable's alpha. Example: an fg alpha of 255
			// with setAlpha(128) paints at 128.
			paint.setAlpha(Color.alpha(bg) * alpha / 255);
			canvas.drawRect(b, paint);
			paint.setColor(fg);
			paint.setAlpha(Color.alpha(fg) * alpha / 255);
			// Example: bounds 200 wide from x 0, with start 0.25 and end 0.75, fill x 50 to 150.
			canvas.drawRect(b.left + b.width() * start, b.top, b.left + b.width() * end, b.bottom, paint);
		}

		@Override
		public int getIntrinsicWidth() {
			return width;
		}

		@Override
		public int getIntrinsicHeight() {
			return height;
		}

		@Override
		public void setAlpha(int alpha) {
			this.alpha = alpha;
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}

	private static Drawable makeProgress(int width, int height, int progress, int fg, int bg) {
		// Returns null rather than an empty drawable; makeDownloadProgress checks for it before
		// createBitmap, which would throw on a size of 0.
		if (width <= 0 || height <= 0) {
			return null;
		}
		// Progress is clamped to 0..100: 150 gives a full bar and -5 an empty one.
		float rate = Math.max(0, Math.min(100, progress)) / 100f;
		return new BarDrawable(width, height, 0f, rate, fg, bg);
	}

	public static Drawable makePinkProgress(int width, int height, int progress) {
		return makeProgress(width, height, progress, rgb(cfg_Color.ColorPink.R, cfg_Color.ColorPink.G, cfg_Color.ColorPink.B),
				rgb(cfg_Color.ColorPinkLight.R, cfg_Color.ColorPinkLight.G, cfg_Color.ColorPinkLight.B));
	}

	public static Drawable makeOrangeProgress(int width, int height, int progress) {
		return makeProgress(width, height, progress, rgb(cfg_Color.ColorOrange.R, cfg_Color.ColorOrange.G, cfg_Color.ColorOrange.B),
				rgb(cfg_Color.ColorOrangeLight.R, cfg_Color.ColorOrangeLight.G, cfg_Color.ColorOrangeLight.B));
	}

	public static Drawable makeBlueProgress(int width, int height, int progress) {
		return makeProgress(width, height, progress, rgb(cfg_Color.ColorBlue.R, cfg_Color.ColorBlue.G, cfg_Color.ColorBlue.B),
				rgb(cfg_Color.ColorBlueLight.R, cfg_Color.ColorBlueLight.G, cfg_Color.ColorBlueLight.B));
	}

	/** An upload that has not started yet: the light colour only. */
	public static Drawable makePinkInitProgress() {
		return new ColorDrawable(rgb(cfg_Color.ColorPinkLight.R, cfg_Color.ColorPinkLight.G, cfg_Color.ColorPinkLight.B));
	}

	public static Drawable makeOrangeInitProgress() {
		return new ColorDrawable(rgb(cfg_Color.ColorOrangeLight.R, cfg_Color.ColorOrangeLight.G, cfg_Color.ColorOrangeLight.B));
	}

	public static Drawable makeBlueInitProgress() {
		return new ColorDrawable(rgb(cfg_Color.ColorBlueLight.R, cfg_Color.ColorBlueLight.G, cfg_Color.ColorBlueLight.B));
	}

	public static Drawable makeNewSqurePinkProgress(int width, int height, int progress) {
		return makeProgress(width, height, progress,
				rgb(cfg_Color.ColorNewSqurePinkDark.R, cfg_Color.ColorNewSqurePinkDark.G, cfg_Color.ColorNewSqurePinkDark.B),
				rgb(cfg_Color.ColorNewSqurePink.R, cfg_Color.ColorNewSqurePink.G, cfg_Color.ColorNewSqurePink.B));
	}

	public static Drawable makeNewSqureOrangeProgress(int width, int height, int progress) {
		return makeProgress(width, height, progress,
				rgb(cfg_Color.ColorNewSqureOrangeDark.R, cfg_Color.ColorNewSqureOrangeDark.G, cfg_Color.ColorNewSqureOrangeDark.B),
				rgb(cfg_Color.ColorNewSqureOrange.R, cfg_Color.ColorNewSqureOrange.G, cfg_Color.ColorNewSqureOrange.B));
	}

	public static Drawable makeNewSqureBlueProgress(int width, int height, int progress) {
		return makeProgress(width, height, progress,
				rgb(cfg_Color.ColorNewSqureBlueDark.R, cfg_Color.ColorNewSqureBlueDark.G, cfg_Color.ColorNewSqureBlueDark.B),
				rgb(cfg_Color.ColorNewSqureBlue.R, cfg_Color.ColorNewSqureBlue.G, cfg_Color.ColorNewSqureBlue.B));
	}

	/** A BitmapDrawable: the download notifications hand its bitmap to RemoteViews. */
	public static Drawable makeDownloadProgress(int width, int height, int progress) {
		Drawable bar = makeProgress(width, height, progress,
				rgb(cfg_Color.ColorDownload.R, cfg_Color.ColorDownload.G, cfg_Color.ColorDownload.B),
				rgb(cfg_Color.ColorDownloadLight.R, cfg_Color.ColorDownloadLight.G, cfg_Color.ColorDownloadLight.B));
		if (bar == null) {
			return null;
		}
		// The bar is drawn into a bitmap because RemoteViews takes bitmaps, not custom drawables.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bar.setBounds(0, 0, width, height);
		bar.draw(new Canvas(bitmap));
		return new BitmapDrawable(bitmap);
	}

	/** Fills the bounds of the compose progress view to progress percent; the rest stays clear. */
	public static Drawable makeFontSizeProgress(int progress) {
		float rate = Math.max(0, Math.min(100, progress)) / 100f;
		// -1 is the intrinsic size that means none, so the view's bounds alone decide the size.
		return new BarDrawable(-1, -1, 0f, rate,
				rgb(cfg_Color.ColorFontSize.R, cfg_Color.ColorFontSize.G, cfg_Color.ColorFontSize.B), Color.TRANSPARENT);
	}

	// ---- tab cursors ----

	private static int cursorColor() {
		return rgb(cfg_Color.ColorOrange.R, cfg_Color.ColorOrange.G, cfg_Color.ColorOrange.B);
	}

	/**
	 * A strip as wide as the tab row with a cursor one tab (tabWidth) wide at left px. The strip's
	 * own width is tabs * tabWidth, so the cursor can sit under any tab.
	 */
	private static Drawable makeCursor(int tabWidth, int tabs, int height, float left, int alpha) {
		if (tabWidth <= 0 || height <= 0) {
			return null;
		}
		// Example: 3 tabs of 120 px make a strip 360 wide.
		int width = tabWidth * tabs;
		// left is held in 0..width-tabWidth so the cursor stays on the strip, then turned into a
		// fraction. Example: 360 wide, tabWidth 120 and left 150 give start about 0.42 and end
		// 0.75.
		float start = Math.max(0f, Math.min(left, width - tabWidth)) / width;
		BarDrawable d = new BarDrawable(width, height, start, start + (float) tabWidth / width, cursorColor(), Color.TRANSPARENT);
		d.setAlpha(alpha);
		return d;
	}

	/** Two tabs: the cursor at cursorLeft px. */
	public static Drawable makeScrollowTitle(int tabWidth, int titleHeight, int cursorHeight, int cursorLeft, int page) {
		return makeCursor(tabWidth, 2, cursorHeight, cursorLeft, 255);
	}

	/** Two tabs, following a pager: position is the page on the left, offsetRate how far it has moved on. */
	public static Drawable makeScrollowTitle(int tabWidth, int height, float offsetRate, int page, int position) {
		// Example: position 0, offsetRate 0.5 and tabWidth 100 put the cursor at 50 px, halfway to
		// the second tab.
		return makeCursor(tabWidth, 2, height, (position + offsetRate) * tabWidth, 255);
	}

	/** Three tabs, following a pager. */
	public static Drawable makeSearchScrollowTitle(int tabWidth, int height, float offsetRate, int page, int position) {
		return makeCursor(tabWidth, 3, height, (position + offsetRate) * tabWidth, 255);
	}

	/** Three tabs, the cursor resting under page from (to, once it has moved) at the given alpha. */
	public static Drawable makeSearchScrollowTitle(int tabWidth, int left, int height, float alpha, int from, int to) {
		// alpha is a fraction 0..1 turned into 0..255: 0.5 gives 128.
		return makeCursor(tabWidth, 3, height, left + to * tabWidth, Math.round(alpha * 255));
	}

	/** The home bar's four tabs, following a pager. */
	public static Drawable makeHomepageBarTitle(int tabWidth, int height, float offsetRate, int page, int position) {
		return makeCursor(tabWidth, 4, height, (position + offsetRate) * tabWidth, 255);
	}
}
