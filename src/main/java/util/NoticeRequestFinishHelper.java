package util;

import android.os.Handler;

import config.cfg_Operate.OperateType;
import config.cfg_Time;

/**
 * Tells a page that a list request has ended, so it can close its pull-down header or footer
 * spinner. The Delay forms post the page's own code after LONGEST_REFRESH_TIME as a fallback, in
 * case no answer comes back.
 */
public class NoticeRequestFinishHelper {

	public static void NoticeRequestNewestFinish(Handler message_queue) {
		// With no handler, nothing is sent.
		if (message_queue != null) {
			message_queue.sendEmptyMessage(OperateType.REQUEST_NEWEST_FINISH);
		}
	}

	public static void NoticeRequestMoreFinish(Handler message_queue) {
		if (message_queue != null) {
			message_queue.sendEmptyMessage(OperateType.REQUEST_MORE_FINISH);
		}
	}

	public static void DelayNoticeRequestNewestFinish(Handler message_queue, int code) {
		if (message_queue != null) {
			// The page's own code comes back rather than REQUEST_NEWEST_FINISH, so the page can
			// tell the fallback from a real answer.
			message_queue.sendEmptyMessageDelayed(code, cfg_Time.LONGEST_REFRESH_TIME);
		}
	}

	public static void DelayNoticeRequestMoreFinish(Handler message_queue, int code) {
		if (message_queue != null) {
			message_queue.sendEmptyMessageDelayed(code, cfg_Time.LONGEST_REFRESH_TIME);
		}
	}
}
