package util.data;

import java.io.FileInputStream;

/**
 * Tells an MP3 file by its first bytes, not by its name: a file that starts with an ID3v2 tag
 * ("ID3") or with an MPEG Layer III frame header (11 sync bits, a valid version, layer bits 01).
 * A file that is missing or shorter than that is not an MP3 file.
 */
public class Mp3Helper
{
	public static boolean isMp3File(String filePath)
	{
		byte[] head = readHead(filePath, 3);
		if(head == null)
			return false;
		if(head[0] == 'I' && head[1] == 'D' && head[2] == '3')
			return true;
		// 0xFF plus the top three bits of the next byte are the 11 sync bits. Version bits 01 are
		// reserved and rejected, and layer bits 01 (0x02) mean Layer III.
		return (head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0
				&& (head[1] & 0x18) != 0x08 && (head[1] & 0x06) == 0x02;
	}

	/** The first length bytes of the file, or null when it can't be read or is shorter. */
	static byte[] readHead(String filePath, int length)
	{
		byte[] head = new byte[length];
		try
		{
			FileInputStream in = new FileInputStream(filePath);
			try
			{
				int read = 0;
				while(read < length)
				{
					// read may return fewer bytes than asked, so the loop runs until length bytes
					// are in; -1 means the file ended early.
					int n = in.read(head, read, length - read);
					if(n < 0)
						return null;
					read += n;
				}
				return head;
			}
			finally
			{
				in.close();
			}
		}
		catch(Exception e)
		{
			return null;
		}
	}
}
