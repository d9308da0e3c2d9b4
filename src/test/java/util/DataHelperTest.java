package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;
import config.cfg_key;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import util.media.LyricObject;
import util.ui.SequenceInString;
import util.ui.cfg_SquenceType;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataHelperTest {

    private static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    @Test
    public void serverTimeShowsAsAgeThenAsDate() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", DataHelper.getTimeFromTimeStamp(iso(now - 20 * 1000)));
        assertEquals("5分钟前", DataHelper.getTimeFromTimeStamp(iso(now - 5 * 60 * 1000 - 5000)));
        assertEquals("3小时前", DataHelper.getTimeFromTimeStamp(iso(now - 3 * 3600 * 1000L - 5000)));
        assertEquals("2天前", DataHelper.getTimeFromTimeStamp(iso(now - 2 * 86400 * 1000L - 5000)));
        long old = now - 400L * 86400 * 1000;
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(old)),
                DataHelper.getTimeFromTimeStamp(iso(old)));
        assertEquals("", DataHelper.getTimeFromTimeStamp("not a time"));
        assertEquals("1700000000000", DataHelper.translateServerTimeStamp(iso(1700000000000L)));
        assertEquals("1700000000000", DataHelper.translateServerTimeStamp("1700000000"));
    }

    @Test
    public void sizesAndDurationsAsScreensShowThem() {
        assertEquals("512B", DataHelper.getFileSize(512));
        assertEquals("1.50KB", DataHelper.getFileSize(1536L));
        assertEquals("2.25MB", DataHelper.getFileSize((long) (2.25 * 1024 * 1024)));
        assertEquals("12.5M", DataHelper.getFileSizeForCache((long) (12.5 * 1024 * 1024)));
        assertEquals("03:05", DataHelper.durationToTime(185900));
        assertEquals(185, DataHelper.CosttimeToDuration("3:05"));
    }

    @Test
    public void localPlaceholderIdsLookLikeClockValues() {
        assertTrue(DataHelper.mayBeIsTimeStamp("" + System.currentTimeMillis()));
        assertTrue(DataHelper.mayBeIsTimeStamp("1700000000"));
        assertFalse(DataHelper.mayBeIsTimeStamp("54b3a1f2e4b0c1d2e3f4a5b6"));
        assertFalse(DataHelper.mayBeIsTimeStamp(null));
    }

    @Test
    public void pageSwitchCarriesUrlAndParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(cfg_key.KEY_UID, "u1");
        params.put(cfg_key.KEY_ISMOVED, true);
        Message msg = DataHelper.getPageSwitchMsg(null, 22, params);
        assertEquals(8195, msg.what);
        Bundle b = (Bundle) msg.obj;
        assertEquals(22, b.getInt("url"));
        assertEquals("u1", b.getString(cfg_key.KEY_UID));
        assertTrue(b.getBoolean(cfg_key.KEY_ISMOVED));
        assertEquals(30, ((Bundle) DataHelper.getPageSwitchMsg(null, 30, null).obj).getInt("url"));
    }

    @Test
    public void messageSequencesMatchHowTextIsHighlighted() {
        String smile = new String(Character.toChars(0x1f60a));
        String text = "hi @Ann #摇滚# " + smile + " http://a.b/c";
        ArrayList<SequenceInString> seq = DataHelper.getSpecialSequences(text);
        assertEquals(3, seq.size());
        assertEquals(cfg_SquenceType.SQUENCE_TYPE_AT_PERSON, seq.get(0).TYPE);
        assertEquals("Ann", text.substring(seq.get(0).start + 1, seq.get(0).end));
        assertEquals(cfg_SquenceType.SQUENCE_TYPE_TOPIC, seq.get(1).TYPE);
        assertEquals("摇滚", text.substring(seq.get(1).start + 1, seq.get(1).end));
        assertEquals(smile, text.substring(seq.get(2).start, seq.get(2).end + 1));
        SequenceInString url = DataHelper.getUrlSequences(text).get(0);
        assertEquals("http://a.b/c", text.substring(url.start, url.end));
        assertTrue(DataHelper.isEmotionTail(text.codePointAt(seq.get(2).start + 1)));
    }

    @Test
    public void lyricLineGivesOneEntryPerTimeTag() {
        TreeMap<Integer, LyricObject> read = new TreeMap<Integer, LyricObject>();
        assertEquals(2, DataHelper.getLyricObjectFromString(0, read, "[00:12.50][01:02.00]la la"));
        assertEquals(0, DataHelper.getLyricObjectFromString(1, read, "[ar:someone]"));
        assertEquals("la la", read.get(12500).lyric);
        assertEquals(62000, read.lastKey().intValue());
    }
}
