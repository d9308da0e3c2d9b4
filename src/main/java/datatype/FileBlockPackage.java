package datatype;

/**
 * One block of a file being sent: the first count bytes of the read buffer. The sender writes
 * the header for the count itself, then getPackageData().
 */
public class FileBlockPackage {

	private byte[] data = new byte[0];

	public void setData(byte[] buffer, int count) {
		// The array is reallocated only when the count changes: equal blocks reuse it, and the
		// next setData overwrites what getPackageData returned.
		if (data.length != count) {
			data = new byte[count];
		}
		System.arraycopy(buffer, 0, data, 0, count);
	}

	public byte[] getPackageData() {
		return data;
	}
}
