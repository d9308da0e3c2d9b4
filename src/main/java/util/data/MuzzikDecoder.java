/*
 * Exposes a native audio decoder, loaded once at class initialization, through instance methods
 * that each forward to one static native call; since no handle is passed, all instances share the
 * native side's state.
 */
package util.data;

public class MuzzikDecoder
{
	private static final String libSoName = "muzzik";
	static
	{
		System.loadLibrary(libSoName);
	}

	public int init(String fileName, int filePos)
	{
		return initAudioPlayer(fileName, filePos);
	}

	public int getBuf(short[] outpcm, int num)
	{
		return getAudioBuf(outpcm, num);
	}

	/**
	 * Returns only the native sample rate; the bitrate comes from getBitrate.
	 */
	public int getSamplerateBitrate()
	{
		return getAudioSamplerate();
	}

	public int getBitrate()
	{
		return getAudioBitrate();
	}

	public int getChannels()
	{
		return getChannel();
	}

	public void close()
	{
		closeAduioFile();
	}

	private static native int getAudioBuf(short[] buf, int num);

	private static native int getAudioSamplerate();

	private static native int getAudioBitrate();

	private static native int getChannel();

	private static native int initAudioPlayer(String fileName, int filePos);

	private static native void closeAduioFile();
}
