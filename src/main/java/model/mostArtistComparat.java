package model;

import java.util.Comparator;

import util.DataHelper;

/**
 * Returns 1 when the first count is larger, or counts are equal and its artist sorts ahead; -1 for the reverse; 0 otherwise.
 */
class mostArtistComparat implements Comparator<artistCountItem> {

	@Override
	public int compare(artistCountItem object1, artistCountItem object2) {
		if(object1.count != object2.count)
			return object1.count > object2.count ? 1 : -1;
		if(DataHelper.frontStringIsBigger(object1.artist, object2.artist))
			return 1;
		else if(DataHelper.frontStringIsBigger(object2.artist, object1.artist))
			return -1;
		else
			return 0;

	}

}
