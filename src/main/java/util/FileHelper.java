package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import android.content.Context;

import config.cfg_cache;
import util.data.ConfigHelper;
import util.data.QiniuHashCalculator;
import util.data.lg;

/**
 * File rules of the app: which names are music, which paths are local files, the Qiniu hash of a
 * file, and the copies between the play cache and the encoded store.
 */
public class FileHelper {

	public static boolean isFileExist(String path) {
		// The null check comes first, since a File cannot be built from a null path.
		return path != null && path.length() > 0 && new File(path).exists();
	}

	public static void deleteIfExist(String path) {
		if (isFileExist(path)) {
			new File(path).delete();
		}
	}

	/** A music name ends in ".mp3", in any case. */
	public static boolean isMp3FileName(String name) {
		// Locale.US keeps the lowering the same whatever the device language.
		return name != null && name.toLowerCase(Locale.US).endsWith(".mp3");
	}

	/**
	 * The scan cache keeps a music name without its extension and adds ".mp3" back when it is
	 * read, so a name whose extension is not written exactly ".mp3" (for example "a.MP3") would
	 * not be found again.
	 */
	public static boolean isUnlegalFileName(String path) {
		return isMp3FileName(path) && !path.endsWith(".mp3");
	}

	/** The same path with its extension written ".mp3". */
	public static String updateUnlegalFileNameTolegal(String path) {
		// Expects a name that passes isMp3FileName, so the last four characters are the extension:
		// "a.MP3" becomes "a.mp3".
		return path.substring(0, path.length() - ".mp3".length()) + ".mp3";
	}

	/** A path to an existing file, as opposed to a song hash that must be fetched. */
	public static boolean isLocalFile(String path) {
		return path != null && path.length() > 0 && new File(path).isFile();
	}

	/** Hidden folders (the app's own among them) are left out of the music scan. */
	public static boolean NeedNotScan(String dirname) {
		// A null name is skipped as well.
		return dirname == null || dirname.startsWith(".");
	}

	/** The Qiniu hash of the file, or null when it cannot be read. */
	public static String getFileQiniuHashCode(String path) {
		return QiniuHashCalculator.cal_qiniu_hash(path, false);
	}

	/**
	 * Same as getFileQiniuHashCode(path), but kept in cfg_cache.cacheMusicHash under the path and
	 * the file's modification time, so an unchanged file is hashed once.
	 */
	public static String getFileQiniuHashCode(Context context, String path) {
		// An edited file gets a new modification time and so a new key, and is hashed again.
		String key = path + ":" + new File(path).lastModified();
		String hash = ConfigHelper.ReadConfig(cfg_cache.cacheMusicHash, context, key);
		if (hash == null) {
			hash = getFileQiniuHashCode(path);
			// A failed hash is not stored, so it is tried again on the next call.
			if (hash != null) {
				ConfigHelper.WriteConfig(cfg_cache.cacheMusicHash, context, key, hash);
			}
		}
		return hash;
	}

	/** Stores a cached music file in the encode folder, each byte mixed with the key. */
	public static void copyFileToEncodeDir(String cacheFilePath, String desFilePath, String key) {
		copyWithKey(cacheFilePath, desFilePath, key);
	}

	/** Turns an encoded file back into a playable copy in the cache; the reverse of copyFileToEncodeDir. */
	public static void copyEncodeFileToCache(String encodeFilePath, String cachePath, String key) {
		copyWithKey(encodeFilePath, cachePath, key);
	}

	/**
	 * XOR of each byte with the key's bytes in turn; applying it twice with the same key gives the
	 * original. A copy that fails part way is deleted, so no half file is taken for a whole one.
	 */
	private static void copyWithKey(String src, String des, String key) {
		byte[] k = key.getBytes();
		InputStream in = null;
		OutputStream out = null;
		boolean success = false;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(des);
			byte[] buffer = new byte[8192];
			// The key position runs across the whole file, not per buffer, so the result does not
			// depend on how many bytes each read returns.
			long pos = 0;
			int n;
			while ((n = in.read(buffer)) > 0) {
				for (int i = 0; i < n; i++) {
					buffer[i] ^= k[(int) ((pos + i) % k.length)];
				}
				out.write(buffer, 0, n);
				pos += n;
			}
			success = true;
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
				// A failed close can leave the last bytes unwritten, so the copy counts as failed
				// and is deleted.
				success = false;
			}
			if (!success) {
				new File(des).delete();
			}
		}
	}
}
