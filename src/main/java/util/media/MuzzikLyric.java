/*
 * Holds one track's lyric lines in a TreeMap keyed by integer position, with flags that say
 * whether lyrics loaded and whether they carry timestamps. getPositionFromLyric matches the
 * current play position to a line through LyricHelper.
 */
package util.media;

import java.util.TreeMap;

import service.PlayService;

import util.data.lg;
import util.net.LyricHelper;

public class MuzzikLyric {
    public boolean loadLyricSuccess = false;//歌词加载成功
    public boolean hasTimeStamp = false;    //是否有时间戳
    public int lastLyricPos = -1;           //上一次使用的歌词下标
    TreeMap<Integer, LyricObject> metaData;
    public MuzzikLyric() {
    }
    
    public boolean isLoadLyricSuccess() {
        return loadLyricSuccess;
    }

    public boolean hasTimeStamp() {
        return hasTimeStamp;
    }

    public TreeMap<Integer, LyricObject> getMetaData(){
        return metaData;
    }
    
    /**
     * Does not clear hasTimeStamp, so a map loaded after a timestamped one keeps timestamp lookups
     * enabled.
     */
    public void setLyricData (TreeMap<Integer, LyricObject> data) {
        this.loadLyricSuccess = true;
        this.metaData = data;
    }

    public void setLyricDataHasTimeStamp (TreeMap<Integer, LyricObject> data) {
        this.loadLyricSuccess = true;
        this.hasTimeStamp = true;
        this.metaData = data;
    }

    /**
     * Returns -1 for untimed lyrics or when the lookup throws, so callers must treat -1 as having
     * no current line.
     */
    public int getPositionFromLyric() {
        int lyricPos = -1;
        if (this.hasTimeStamp) {
            try {
                lyricPos = LyricHelper.getPositionInPool(this.metaData, PlayService.getIntCurrentPosition());
            }catch (Exception e) {
                if(lg.isDebug()){
                    e.printStackTrace();
                }
            }
        }
        return lyricPos;
    }

    public void setLastUseLyricPos(int lyricPos) {
        this.lastLyricPos =lyricPos;
    }

}
