package com.jallemex.Muzzik.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An emotion image in a line of text, drawn offset pixels lower than an ImageSpan of the same
 * alignment would draw it.
 */
public class StickerSpan extends ImageSpan {

	private final int offset;

	public StickerSpan(Drawable drawable, int verticalAlignment, int offset) {
		super(drawable, verticalAlignment);
		this.offset = offset;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable drawable = getDrawable();
		// ALIGN_BOTTOM puts the image's bottom on the line's bottom, ALIGN_BASELINE on the
		// baseline y. With y 40, bounds bottom 30 and offset 4, the image is drawn from 14.
		int transY = bottom - drawable.getBounds().bottom;
		if (mVerticalAlignment == ALIGN_BASELINE)
			transY = y - drawable.getBounds().bottom;
		// save and restore keep the translation from moving the rest of the text.
		canvas.save();
		canvas.translate(x, transY + offset);
		drawable.draw(canvas);
		canvas.restore();
	}
}
