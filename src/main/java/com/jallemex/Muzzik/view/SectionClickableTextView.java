package com.jallemex.Muzzik.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A text view whose clickable sections (names, topics, links) take their taps, while a tap
 * anywhere else goes on to the view that holds it (a list item, say).
 */
public class SectionClickableTextView extends TextView {

	boolean linkHit;

	public SectionClickableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reset for each event; the movement method sets it during super.onTouchEvent when a
		// section is under the finger.
		linkHit = false;
		super.onTouchEvent(event);
		// False off a section lets the tap go on to the parent, e.g. a list item.
		return linkHit;
	}

	/** Runs the ClickableSpan under the finger and tells the text view that a section was hit. */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		private static LocalLinkMovementMethod instance;

		/**
		 * One shared instance serves every text view; the hit flag lives on each view.
		 */
		public static LocalLinkMovementMethod getInstance_2() {
			if (instance == null)
				instance = new LocalLinkMovementMethod();
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			// Only down and up are matched against sections; other actions go to plain scrolling.
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN)
				return Touch.onTouchEvent(widget, buffer, event);
			// Touch point to text layout coordinates: padding taken off, scroll added.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
			if (links.length == 0) {
				// Off a section, a highlight left from an earlier down is cleared.
				Selection.removeSelection(buffer);
				Touch.onTouchEvent(widget, buffer, event);
				return false;
			}
			// Down highlights the section and up runs its click.
			if (action == MotionEvent.ACTION_UP)
				links[0].onClick(widget);
			else
				Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
			if (widget instanceof SectionClickableTextView)
				((SectionClickableTextView) widget).linkHit = true;
			return true;
		}
	}
}
