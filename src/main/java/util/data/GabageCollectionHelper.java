package util.data;

import java.util.List;
import java.util.Map;

import android.graphics.Bitmap;

/**
 * Frees what a page held when it closes: bitmaps are recycled, containers emptied. Null is
 * accepted and ignored.
 */
public class GabageCollectionHelper {

	public static void ReleaseBitmap(Bitmap bitmap) {
		// After this the bitmap must not be drawn again, so release it only once no view still
		// shows it.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public static void ReleaseHashMap(Map<?, ?> map) {
		if (map != null) {
			map.clear();
		}
	}

	public static void ReleaseList(List<?> list) {
		if (list != null) {
			list.clear();
		}
	}
}
