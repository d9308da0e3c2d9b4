package util.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import config.cfg_Operate;
import config.cfg_key;

import java.io.File;

import profile.UserProfile;

/**
 * Adds up the bytes of the app's cache folders (cached music, detail images, avatars, temp
 * files) and reports the total to the handler as CAL_CACHE_TATAL_FINISH, a Bundle with the
 * size under cfg_key.KEY_FILESIZE.
 */
public class CalculateCacheThread extends Thread {

	private final Handler message_queue;

	public CalculateCacheThread(Handler message_queue) {
		this.message_queue = message_queue;
	}

	/**
	 * The one list of cache folders. ClearCacheThread empties these same folders, so a folder
	 * added here is both counted and cleared.
	 */
	static String[] cacheDirs() {
		return new String[] { UserProfile.getCacheDir(), UserProfile.getDetailImageDir(),
				UserProfile.getAvatarDir(), UserProfile.getTempDir() };
	}

	static long sizeOf(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles gives null for a missing or unreadable folder, which then counts as 0 bytes.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	@Override
	public void run() {
		long total = 0;
		for (String dir : cacheDirs()) {
			total += sizeOf(new File(dir));
		}
		Bundle bundle = new Bundle();
		bundle.putLong(cfg_key.KEY_FILESIZE, total);
		message_queue.sendMessage(Message.obtain(message_queue, cfg_Operate.OperateType.CAL_CACHE_TATAL_FINISH, bundle));
	}
}
