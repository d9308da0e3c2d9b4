package datatype;

/**
 * ID3v2 name and artist of a file; both start as the defaults given, and init() puts them back
 * before the next file is read.
 */
public class Id3v2Info {

	private final String defaultName;
	private final String defaultArtist;
	private String name;
	private String artist;

	public Id3v2Info(String name, String artist) {
		this.defaultName = name;
		this.defaultArtist = artist;
		// Both fields hold the defaults before the first file is read.
		init();
	}

	public void init() {
		name = defaultName;
		artist = defaultArtist;
	}
}
