package model;

import java.util.Comparator;

import util.DataHelper;

/**
 * Returns 1 when the first count is larger or its artist sorts ahead; otherwise -1, never 0.
 */
class mostArtistComparat implements Comparator<artistCountItem> {

	@Override
	public int compare(artistCountItem object1, artistCountItem object2) {
		if(object1.count > object2.count || DataHelper.frontStringIsBigger(object1.artist, object2.artist))
			return 1;
		else
			return -1;

	}

}
