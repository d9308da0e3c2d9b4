package util.Animination;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * The app's view animations, built in code on the view's own properties (alpha, scale,
 * translation). Callers also set alpha directly, so a fade works on the same alpha and keeps its
 * end value: a view faded out stays at alpha 0 until something shows it again.
 */
public class AnimationHelper {

	static final int DURATION_SHOW = 1000;
	// Below the 1 s after which the player copies the new background back onto the faded cover.
	static final int DURATION_DISAPPEAR = 800;
	static final int DURATION_SHORT = 300;
	// ReplyTw removes the introduce view 1500 ms after the fade starts.
	static final int DURATION_INTRODUCE = 1500;

	private static void fadeIn(View v, int duration, Runnable end) {
		if (v == null) {
			return;
		}
		v.animate().cancel();
		v.setVisibility(View.VISIBLE);
		v.setAlpha(0f);
		v.animate().alpha(1f).setDuration(duration).withEndAction(end);
	}

	private static void fadeOut(View v, int duration, Runnable end) {
		if (v == null) {
			return;
		}
		v.animate().cancel();
		v.animate().alpha(0f).setDuration(duration).withEndAction(end);
	}

	private static Runnable sendOnEnd(final Handler message_queue, final Message msg) {
		return new Runnable() {
			public void run() {
				if (message_queue != null && msg != null) {
					message_queue.sendMessage(msg);
				}
			}
		};
	}

	/** Shrinks the view a little and back, as a press, then hands msg to message_queue. */
	public static void addAvatarAnimation(final View v, final Handler message_queue, final Message msg) {
		if (v == null) {
			sendOnEnd(message_queue, msg).run();
			return;
		}
		pulse(v, 0.9f, null);
		// sent by time, not by the animation's end: a list that rebuilds the row detaches the old
		// view, whose animation then never runs
		if (message_queue != null && msg != null) {
			message_queue.sendMessageDelayed(msg, DURATION_SHORT);
		}
	}

	/** Swells the moved (liked) button and lets it settle back. */
	public static void addMovedAnimation(View v) {
		if (v != null) {
			pulse(v, 1.3f, null);
		}
	}

	private static void pulse(final View v, float scale, final Runnable end) {
		v.animate().cancel();
		v.animate().scaleX(scale).scaleY(scale).setDuration(DURATION_SHORT / 2).withEndAction(new Runnable() {
			public void run() {
				v.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_SHORT / 2).withEndAction(end);
			}
		});
	}

	/**
	 * Fades and shrinks the item away, then hands msg to message_queue and puts the view back as it
	 * was, since list rows are reused.
	 */
	public static void addDeleteAnimation(final View v, final Handler message_queue, final Message msg) {
		if (v == null) {
			sendOnEnd(message_queue, msg).run();
			return;
		}
		v.animate().cancel();
		v.animate().alpha(0f).scaleX(0.8f).scaleY(0.8f).setDuration(DURATION_SHORT).withEndAction(new Runnable() {
			public void run() {
				sendOnEnd(message_queue, msg).run();
				v.setAlpha(1f);
				v.setScaleX(1f);
				v.setScaleY(1f);
			}
		});
	}

	public static void addGraduallyShowAnimation(View v) {
		fadeIn(v, DURATION_SHOW, null);
	}

	public static void addGraduallyShowAnimationByDuration(View v, int duration) {
		fadeIn(v, duration, null);
	}

	/** Fades the view in, then sends what to message_queue. */
	public static void addGraduallyShowAnimationEx(View v, final Handler message_queue, final int what) {
		fadeIn(v, DURATION_SHOW, new Runnable() {
			public void run() {
				if (message_queue != null) {
					message_queue.sendEmptyMessage(what);
				}
			}
		});
	}

	public static void addGraduallyDisappearAnimation(View v) {
		fadeOut(v, DURATION_DISAPPEAR, null);
	}

	public static void addGraduallyDisappearAnimationByDuration(View v, int duration) {
		fadeOut(v, duration, null);
	}

	public static void addGraduallyDisappearIntroduceView(View v) {
		fadeOut(v, DURATION_INTRODUCE, null);
	}

	/** A freshly loaded image fades in. */
	public static void addImageShowOutAnimation(View v) {
		fadeIn(v, DURATION_SHORT, null);
	}

	/** The play time fades in from wherever its alpha is, so a shown time does not blink. */
	public static void addTimeShowAnimation(View v) {
		if (v != null) {
			v.animate().cancel();
			v.animate().alpha(1f).setDuration(DURATION_SHORT);
		}
	}

	public static void addTimeDisappearAnimation(View v) {
		fadeOut(v, DURATION_SHORT, null);
	}

	/** UpLoadingView sets its alpha back to 1 when it is used again. */
	public static void addUploadProgressOutAnimation(View v) {
		fadeOut(v, DURATION_SHORT, null);
	}

	/** Cross-fade: front goes out while back comes in, both over duration ms. */
	public static void DisappearFronterAndShowBacker(String from, View front, View back, int duration) {
		fadeOut(front, duration, null);
		fadeIn(back, duration, null);
	}

	/** The bar slides up from height px below into place. */
	public static void addBottomBarComeoutAnimation(View v, int height, int duration) {
		if (v != null) {
			v.animate().cancel();
			v.setTranslationY(height);
			v.animate().translationY(0f).setDuration(duration);
		}
	}

	/** The bar slides down by height px, out of sight. */
	public static void addBottomBarDisappearAnimation(View v, int height, int duration) {
		if (v != null) {
			v.animate().cancel();
			v.animate().translationY(height).setDuration(duration);
		}
	}
}
