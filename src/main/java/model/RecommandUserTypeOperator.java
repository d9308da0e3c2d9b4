/*
 * Orders recommendation maps by their KEY_TYPE string and, within the artist type, by their
 * KEY_ARTIST string.
 */
package model;

import config.cfg_key;

import java.util.Comparator;
import java.util.HashMap;

public class RecommandUserTypeOperator implements Comparator<HashMap<String, Object>> {

	@Override
	public int compare(HashMap<String, Object> object1,
			HashMap<String, Object> object2) {
		String type1 = (String) object1.get(cfg_key.KEY_TYPE);
		String type2 = (String) object2.get(cfg_key.KEY_TYPE);
		// A null type in object1 throws NullPointerException here. Differing types map compareTo
		// to 1 or -1; for example, "a" against "b" gives -1.
		if (!type1.equals(type2)) {
			return type1.compareTo(type2) > 0 ? 1 : -1;
		} else if (cfg_key.KEY_ARTIST.equals(type1)) {
			String artist1 = (String) object1.get(cfg_key.KEY_ARTIST);
			String artist2 = (String) object2.get(cfg_key.KEY_ARTIST);
			return artist1.compareTo(artist2);
		}
		// Equal types that are not artists compare as equal.
		return 0;
	}
	

}
