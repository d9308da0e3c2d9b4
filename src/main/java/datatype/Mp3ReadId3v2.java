/*
 * Reads an ID3v2 tag from the start of an input stream, keeps the raw bytes of the TIT2 and TPE1
 * frames, and decodes them into title and artist text on request. A caller builds the object, or
 * calls init to reuse it with a new stream, then calls readId3v2, then the getters. The read
 * closes the stream, so each stream can be read once. The getters only consult the tags map that
 * the read fills.
 */
package datatype;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import util.data.ByteUtil;
import util.data.lg;

public class Mp3ReadId3v2 {

	/**
	 * Maps a frame id to its raw frame body; the first byte of each body is the text-encoding
	 * marker.
	 */
	private Map<String, byte[]> tags = new HashMap<String, byte[]>();
	/**
	 * Set once two title or artist frames have been read.
	 */
	boolean	isMp3File = false;
	/**
	 * 用于读取的ID3数据流
	 */
	private InputStream mp3ips;
	/**
	 * 用于保存读取的Id3V2信息
	 */
	private Id3v2Info info;
	
	public Mp3ReadId3v2(InputStream in){
		mp3ips = in;
		info = new  Id3v2Info("unknown name","unknown artist");
	}

	/**
	 * Resets for a new stream: the old stream reference is dropped without being closed, and the
	 * flag and frame map are cleared.
	 */
	public void init(InputStream in){
		if (mp3ips != null){
			mp3ips = null;
		}
		mp3ips = in;
		info.init();
		isMp3File = false;
		tags.clear();
		tags = null;
		tags = new HashMap<String, byte[]>();
	}
	/**
	 * 判断当前是不是Mp3文件
	 * @return
	 */
	public boolean isMp3File(){
		return isMp3File;
	}
	/**
	 * 读取Id3V2信息
	 * @throws Exception Id3V2读取错误
	 */
	public void readId3v2 ()throws Exception{
		try {
			// An IOException, such as one from the final close, is printed here rather than
			// thrown.
			readId3v2((1024 * 100));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 读取Id3v2的信息
	 * @param buffSize		在读取文件时的缓存大小
	 * @return 				若读取成功则返回true,失败返回false
	 * @throws Exception	
	 */
	public boolean readId3v2(int buffSize) throws Exception {
		boolean bReadId3v2 = false;
		if (mp3ips == null)
		{
			if(lg.isDebug())
				lg.e(lg.fromHere(), lg._FUNC_(), "mp3ips is NULL");
			return bReadId3v2;
		}
		try {
			int cnt = 0;
			// 查询可读数据量，结果未被使用
			if(buffSize>mp3ips.available())
				mp3ips.available();
			
			byte[] ID3Head = new byte[10];
			/**
			 * 读取ID3v2的头
			 */
			mp3ips.read(ID3Head);
			/**
			 * 如果是合法的ID3v2头，读取帧数据
			 */
			if (ID3Head[0] == 'I' && ID3Head[1] == 'D' && ID3Head[2] == '3') {
				// The tag size is syncsafe, so bytes 6 to 9 each add seven bits. For example,
				// bytes 00 00 02 01 give 1 + (2<<7) = 257.
				int ID3v2_size = (ID3Head[9]&0xff)+((ID3Head[8]&0xff)<<7)+((ID3Head[7]&0xff)<<14)+((ID3Head[6]&0xff)<<21);
				int TagLength;
				int id3v2_pos = 10;
				byte[] ID3V2Tag = new byte[10];
				while (id3v2_pos < ID3v2_size) {
					mp3ips.read(ID3V2Tag);
					if (ID3V2Tag[0] == 0)// 如果为空tag直接结束读取
					{
						break;
					}
					String TagName = new StringBuffer().append((char) ID3V2Tag[0])
							.append((char) ID3V2Tag[1])
							.append((char) ID3V2Tag[2])
							.append((char) ID3V2Tag[3]).toString();
					int  len0 = ID3V2Tag[4];
					int  len1 = ID3V2Tag[5];
					int  len2 = ID3V2Tag[6];
					int  len3 = ID3V2Tag[7];
					 
					// The frame size is a plain big-endian 32-bit value; for example, 00 00 01 00
					// gives 256. It excludes the 10-byte frame header, which is why the position
					// advances by TagLength + 10.
					TagLength = ((len0&0xff) << 24) + ((len1&0xff) << 16)
							+ ((len2&0xff) << 8) + (len3&0xff);
					
					// 帧长度必须在ID3v2标签范围之内
					if (TagLength < 0 || TagLength > ID3v2_size - id3v2_pos) {
						break;
					}
					
					if (TagName.equals("TIT2") || TagName.equals("TPE1")) {
						byte[] data = readFrame(TagLength);
						tags.put(TagName, data);
						// Reading stops at the second wanted frame, so later frames are never
						// read. The position is not advanced for that frame because the loop ends.
						if (2 == ++cnt) {
							isMp3File = true;
							break;
						}
						id3v2_pos += TagLength + 10;
					} else {
						// skip may return 0 before the end of the stream, so a single read is used
						// to make progress, and end of stream ends the loop.
						long toSkip = TagLength;
						while (toSkip > 0) {
							long skipped = mp3ips.skip(toSkip);
							if (skipped <= 0) {
								if (mp3ips.read() < 0)
									break;
								skipped = 1;
							}
							toSkip -= skipped;
						}
						id3v2_pos += TagLength + 10;
					}
					// Becomes true once any frame header passes the size check, even when no
					// wanted frame was found.
					bReadId3v2 = true;
				}
			}
			// The finally block closes the stream again, so it is closed on every exit after the
			// null check.
			mp3ips.close();
			
		} catch (IOException e) {
		} finally {
			if (mp3ips != null)
				mp3ips.close();
		
		}
		
		return bReadId3v2;
	}
	
	/**
	 * 从数据流中读取指定长度的帧数据，按实际读到的数据分块增长
	 * @param length	帧数据长度
	 * @return			读取到的数据
	 * @throws IOException
	 */
	private byte[] readFrame(int length) throws IOException {
		byte[] buf = new byte[8192];
		// The output grows only by the bytes actually read, so a large length from a damaged
		// header is not allocated up front. A short stream returns fewer bytes than requested.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buf.length));
		int remaining = length;
		while (remaining > 0) {
			int n = mp3ips.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) {
				break;
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * 读取指定字节之间的数据
	 * @param buff		要读取数据的数组
	 * @param tag		用户标记(任意的字符串)
	 * @return	成功则返回读取的数据，失败则返回空
	 */
	private byte[] readInfo(byte[] buff,String tag){
		int offset = ByteUtil.indexOf(tag.getBytes(),buff);
		// The size comes from the four bytes after the tag name, minus one for the encoding byte.
		// The body starts 11 bytes after the name: the 10-byte header plus the encoding byte.
		int len = ((((buff[offset+4]&0xff)<<8)+(buff[offset+5]&0xff)<<8)+(buff[offset+6]&0xff)<<8)
				+(buff[offset+7]&0xff)-1;
		return ByteUtil.cutBytes(ByteUtil.indexOf(tag.getBytes(),buff)+11,
				ByteUtil.indexOf(tag.getBytes(),buff)+11+len,buff);
	}

	public void setInfo(Id3v2Info info){
		this.info = info;
	}
	public Id3v2Info getInfo(){
		return info;
	}
	/**
	 * 获取音乐的名字
	 * @return   音乐名
	 */
	
	public String getName(){
		return tit2();
	}
	/**
	 * 获歌手名
	 * @return   歌手名
	 */
	public String getAuthor(){
		return tpe1();
	}
	/**
	 * 获取音乐时长
	 * @return   音乐时长
	 */
	public String getDuration(){
		return time();
	}
	/**
	 * 获取歌名
	 * @return
	 */
	public String tit2() {
		return getTagText("TIT2");
	}

	/**
	 * 获取艺人
	 * @return
	 */
	public String tpe1() {
		return getTagText("TPE1");
	}
	/**
	 * 获取时间
	 * @return
	 */
	public String time() {
		
		// readId3v2 stores only TIT2 and TPE1, so after a read this returns the 240000 default.
		byte[] data = tags.get("TIME");
		if(data != null)
		{
			String str = new String(data);
			return str;
		}
		else
			return "240000";
		
	}


	private String getTagText(String tag) {
		if (tags.containsKey(tag)) {
			byte[] data = tags.get(tag);
			try {
				// The first byte selects the charset and is skipped. A first byte outside 0 to 3
				// gives an empty string, and a missing frame gives null. An empty frame throws on
				// data[0]; the exception is printed and null is returned.
				if (data[0] >= 0 && data[0] < 4) {
					String charset = encoding(data[0]);
					return new String(data, 1, data.length - 1, charset);
				} else {
					return "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * 以下为此类的私有类函数
	 */
	private String encoding(byte data) {

		String encoding;
		switch (data) {
		case 0:// 0 str_null ISO-8859-1
			encoding = "ISO-8859-1";
			break;
		case 1:// 1 FF FE UTF-16 带BOM
			encoding = "UTF-16";
			break;
		case 2:// 2 FE FF UTF-16BE 不带BOM
			encoding = "UTF-16BE";
			break;
		case 3:// 3 ff nn UTF-8
			encoding = "UTF-8";
			break;
		default:
			encoding = "ISO-8859-1";
			break;
		}
		return encoding;
	}
}
