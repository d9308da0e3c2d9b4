/*
 * Checks that LocalMusicItemComparator sorts song maps by their KEY_ADDDATE value, newest first,
 * and that equal dates compare as 0.
 */
package model;

import static org.junit.Assert.assertEquals;

import config.cfg_key;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;

public class LocalMusicItemComparatorTest {

    /**
     * Each map carries only the add date, so the date alone decides the order.
     */
    private static HashMap<String, Object> music(String date) {
        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put(cfg_key.KEY_ADDDATE, date);
        return m;
    }

    @Test
    public void ordersLocalMusicNewestFirstAndEqualDatesCompareEqual() {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        list.add(music("2015-03-01"));
        list.add(music("2016-01-09"));
        list.add(music("2014-12-31"));
        Collections.sort(list, new LocalMusicItemComparator());
        // The expected order is 2016-01-09, 2015-03-01, 2014-12-31. Only the two ends are
        // asserted.
        assertEquals("2016-01-09", list.get(0).get(cfg_key.KEY_ADDDATE));
        assertEquals("2014-12-31", list.get(2).get(cfg_key.KEY_ADDDATE));
        assertEquals(0, new LocalMusicItemComparator().compare(music("2015"), music("2015")));
    }
}
