/*
 * Plain holder pairing one lyric text with its begin time.
 */
package util.media;

public class LyricObject {
	public int beginTime;
	public String lyric;
}
