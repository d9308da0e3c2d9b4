/*
 * Pairs an artist name with a count; mostArtistComparat compares these.
 */
package model;

public class artistCountItem{
	public int count;
	public String artist;
}
