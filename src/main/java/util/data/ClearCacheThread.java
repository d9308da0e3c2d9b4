package util.data;

import android.os.Handler;

import config.cfg_Operate;

import java.io.File;

/**
 * Deletes what the app's cache folders hold (the folders CalculateCacheThread counts; the
 * folders themselves stay) and reports CLEAR_CACHE_FINISH to the handler.
 */
public class ClearCacheThread extends Thread {

	private final Handler message_queue;

	public ClearCacheThread(Handler message_queue) {
		this.message_queue = message_queue;
	}

	private static void deleteContents(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children are emptied first because File.delete removes a folder only when it is
				// empty.
				deleteContents(child);
				child.delete();
			}
		}
	}

	@Override
	public void run() {
		// Only what the top folders hold is deleted; the folders themselves stay in place.
		for (String dir : CalculateCacheThread.cacheDirs()) {
			deleteContents(new File(dir));
		}
		message_queue.sendEmptyMessage(cfg_Operate.OperateType.CLEAR_CACHE_FINISH);
	}
}
