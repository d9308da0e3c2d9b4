package util.data;

/**
 * Tells an M4A (MPEG-4 audio) file by its first bytes: the file starts with an "ftyp" box, so
 * bytes 4 to 7 read "ftyp". A file that is missing or shorter than that is not an M4A file.
 */
public class M4aHelper
{
	public static boolean isM4aFile(String filePath)
	{
		byte[] head = Mp3Helper.readHead(filePath, 8);
		// Bytes 0 to 3 hold the box size, which varies from file to file, so only bytes 4 to 7 are
		// compared.
		return head != null && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p';
	}
}
