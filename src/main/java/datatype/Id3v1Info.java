package datatype;

import java.io.File;
import java.io.RandomAccessFile;

import util.DataHelper;

/**
 * 
 * 文件的ID3V1标准信息类
 *
 */
public class Id3v1Info
{
	/**
	 * Both fields start empty so the getters never return null when no tag was read.
	 */
	private String title = "";
	private String artist = "";

	private  File file;

	/**
	 * 初始化ID3V1对象
	 * @param filePath		要读取信息的MP3文件路径
	 */
	public Id3v1Info(String filePath){
		if(DataHelper.IsEmpty(filePath) == false)
			file = new File(filePath);

	}
	public void init(String filePath)
	{
		file = null;
		file = new File(filePath);

	}
	/**
	 * 获取歌曲名
	 * @return 歌曲名
	 */
	public String GetMusicName()
	{
		return title;
	}

	/**
	 * 获取歌手名
	 * @return 歌手名
	 */
	public String GetArtist()
	{
		return artist;
	}
	/**
	 * 读取文件ID3V1信息
	 * @return 	成功返回true，失败返回false
	 */
	public boolean initialize()
	{
		boolean bInitialize = false;
		try
		{
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			// ID3v1 keeps a fixed 128-byte block at the very end of the file, so the read starts
			// 128 bytes before the end.
			raf.seek(raf.length() - 128); 
			byte[] tag = new byte[3];
			raf.read(tag);
			// The block must begin with the three bytes "TAG"; without them the file is treated as
			// having no ID3v1 tag and false is returned.
			if (!(new String(tag).equals("TAG")))
			{
				raf.close();
				file = null;
				return bInitialize;
			}
			// The remaining 125 bytes of the block hold the fields; title is bytes 0-29 and artist
			// bytes 30-59 of this array.
			byte[] tags = new byte[125];
			raf.read(tags);
			readTag(tags);
			bInitialize = true;
			raf.close();
			file = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bInitialize;
	}

	private void readTag(byte[] array)
	{
		// Bytes are decoded with the platform charset and trimmed before the encoding byte is
		// checked.
		title = new String(array, 0, 30).trim();
		artist = new String(array, 30, 30).trim();
		String charset;
		try
		{
			byte[] data = title.getBytes();
			// Only a leading byte of 1, 2 or 3 is read as an encoding marker; any other first byte
			// keeps the field as decoded above. An empty field throws on data[0] and is left as it
			// is by the empty catch.
			if (data[0] > 0 && data[0] < 4)
			{
				charset = encoding(data[0]);
				title = new String(data, 1, data.length - 1, charset);
			}
			else
			{
				title = new String(data);
			}
		}
		catch (Exception e)
		{
		}
		try
		{
			byte[] data = artist.getBytes();
			if (data[0] > 0 && data[0] < 4)
			{
				charset = encoding(data[0]);
				artist = new String(data, 1, data.length - 1, charset);
			}
			else
			{
				artist = new String(data);
			}
		}
		catch (Exception e)
		{
		}
	}

	private String encoding(byte data)
	{
		String encoding;
		switch (data)
		{
		case 0:
			encoding = "ISO-8859-1";
			break;
		case 1:
			encoding = "UTF-16";
			break;
		case 2:
			encoding = "UTF-16BE";
			break;
		case 3:
			encoding = "UTF-8";
			break;
		default:
			encoding = "ISO-8859-1";
			break;
		}
		return encoding;
	}

	@Override
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		buffer.append("name="+title+"\n");
		buffer.append("artist="+artist+"\n");
		return buffer.toString();
	}
}
