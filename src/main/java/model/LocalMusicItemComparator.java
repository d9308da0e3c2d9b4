package model;

import config.cfg_key;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders maps newest-first by the KEY_ADDDATE string. Never returns 0, so equal dates are not
 * treated as equal; a missing date throws NullPointerException.
 */
class LocalMusicItemComparator implements Comparator<HashMap<String, Object>> {

    @Override
    public int compare(HashMap<String, Object> msuic1, HashMap<String, Object> music2) {
        return ((String)msuic1.get(cfg_key.KEY_ADDDATE)).compareTo(
                (String)music2.get(cfg_key.KEY_ADDDATE)) < 0 ? 1 : -1;
    }
}
