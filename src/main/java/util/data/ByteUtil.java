package util.data;

public class ByteUtil {

	/** Index of the first occurrence of pattern in data, or -1. */
	public static int indexOf(byte[] pattern, byte[] data) {
		// An empty pattern matches at 0; a pattern longer than data never enters the loop and
		// gives -1.
		for (int i = 0; i + pattern.length <= data.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	/** The bytes of data from start (inclusive) to end (exclusive). */
	public static byte[] cutBytes(int start, int end, byte[] data) {
		byte[] ret = new byte[end - start];
		System.arraycopy(data, start, ret, 0, end - start);
		return ret;
	}
}
