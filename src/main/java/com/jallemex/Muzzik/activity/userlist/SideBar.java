/*
 * Draws 28 labels spaced evenly down the view's height and maps each touch's vertical position to
 * one of those slots. A slot goes to the listener only when it differs from the last one reported.
 * chosen holds that last slot between touch events and is reset when the finger lifts or the
 * gesture is cancelled, so the same letter can fire again on the next touch.
 */
package com.jallemex.Muzzik.activity.userlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Letter index beside a name list: "*" (top), A to Z, "#". Touching or dragging over a letter
 * tells the listener, which scrolls its list to that letter.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	static final String[] LETTERS = { "*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	/**
	 * Index into LETTERS of the letter last reported, or -1 when no touch is in progress.
	 */
	private int chosen = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets a band of height/28; text is 0.8 of a band and its baseline sits 0.2 of
		// a band above the band's bottom, e.g. height 560 gives h 20, size 16, first baseline at
		// 16.
		float h = getHeight() / (float) LETTERS.length;
		paint.setTextSize(h * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * (i + 1) - h * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = getHeight();
		// The y fraction times 28 is truncated toward zero, e.g. height 560, y 300 gives 15 ("O").
		// A y just above the top still truncates to 0 ("*"), and y past the bottom gives 28 or
		// more, which the range check drops. A height of 0 gives -1, so nothing is reported.
		int index = height > 0 ? (int) (event.getY() / height * LETTERS.length) : -1;
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			chosen = -1;
		} else if (index != chosen && index >= 0 && index < LETTERS.length) {
			chosen = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
		// Claiming every event, ACTION_DOWN included, keeps the later move events coming to this
		// view.
		return true;
	}
}
