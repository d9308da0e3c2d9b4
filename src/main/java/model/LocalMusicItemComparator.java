package model;

import config.cfg_key;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders maps newest-first by the KEY_ADDDATE string. Equal dates compare as equal; a missing
 * date throws NullPointerException.
 */
class LocalMusicItemComparator implements Comparator<HashMap<String, Object>> {

    @Override
    public int compare(HashMap<String, Object> msuic1, HashMap<String, Object> music2) {
        return ((String)music2.get(cfg_key.KEY_ADDDATE)).compareTo(
                (String)msuic1.get(cfg_key.KEY_ADDDATE));
    }
}
