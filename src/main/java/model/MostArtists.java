/*
 * Counts how often each artist name is added and reports the most frequent ones. addCounter and
 * getMostArtists both hold DeviceArtistWorksCountLock; getMostArtists copies the counters into
 * artistCountItem objects, orders the leading positions with Sort and then keeps up to ten names
 * that DataHelper.isValidArtistName accepts.
 */
package model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import locks.DeviceArtistWorksCountLock;

import util.DataHelper;
import util.data.lg;

public class MostArtists {
	static HashMap<String, Integer> counters;
	
	static HashMap<String, Integer> getCounters(){
		if(counters == null)
			counters = new HashMap<String, Integer>();
		return counters;
	}
	
	public static void addCounter(String artist){
		synchronized (DeviceArtistWorksCountLock.getLock()) {
			// A new artist starts at 1 and each repeat adds one, so three calls for the same name
			// leave 3.
			if (getCounters().containsKey(artist)) {
                try{
                    int cnt = getCounters().get(artist);
                    getCounters().put(artist, cnt + 1);
                }catch (Exception e){
                    if(lg.isDebug())
                        e.printStackTrace();
                }

			} else
				getCounters().put(artist, 1);
		}
	}

    /**
     * Copies every entry, in HashMap iteration order. Callers should hold DeviceArtistWorksCountLock.
     */
    public static ArrayList<artistCountItem> getArtistWorksCountList(){
        Set<?> set = getCounters().entrySet();
        Iterator<?> iter = set.iterator();
        ArrayList<artistCountItem> ret = new ArrayList<artistCountItem>();
        int add = 0;
        while (iter.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();
            // An entry whose key or value fails the cast is skipped rather than ending the copy.
            try{
                artistCountItem item = new artistCountItem();
                item.artist = (String)key;
                item.count = (Integer)val;
                ret.add(item);
                add++;

            }catch (Exception e){
                if(lg.isDebug())
                    e.printStackTrace();
            }
        }
        return ret;
    }
	
	/**
	 * Returns up to 10 valid artist names by descending count.
	 */
	public static ArrayList<String> getMostArtists(){
		ArrayList<String> ret = new ArrayList<String>();
		synchronized (DeviceArtistWorksCountLock.getLock()) {
            try{
                ArrayList<artistCountItem> sortedData = getArtistWorksCountList();
                Sort(sortedData);
                int len = sortedData.size();
                int add = 0;
                // Only the first 11 positions are ordered; if several of them are rejected as
                // invalid, later picks come from the unsorted remainder in HashMap order.
                for(int i = 0;i < len;i ++){
                    if(add >= 10)
                        break;
                    if(DataHelper.isValidArtistName(sortedData.get(i).artist)){
                        ret.add(sortedData.get(i).artist);
                        add ++;
                    }
                }
            }catch (Exception e){
                if(lg.isDebug())
                    e.printStackTrace();
            }

		}
		return ret;
	}
	
	/**
	 * Partial selection sort: for each of the first 11 slots it finds the largest count at or
	 * after that slot and swaps it in, so counts 3, 7, 5 become 7, 5, 3; ties keep the earlier
	 * item because only a strictly larger count wins.
	 */
	public static void Sort(ArrayList<artistCountItem> list){
		int len = list.size();
		for(int k = 0; k < len && k <  11;k ++){
			int max_count = list.get(k).count;
			int idx = k;
			for(int i = k + 1;i < len;i ++){
				int count = list.get(i).count;
				if(count > max_count){
					max_count = count;
					idx = i;
				}
			}
			if(idx != k){
				// Swaps the fields of the two items through a temporary rather than swapping list
				// slots, so each item object stays in place.
				artistCountItem t = new artistCountItem();
				t.artist = list.get(k).artist;
				t.count = list.get(k).count;
				list.get(k).artist = list.get(idx).artist;
				list.get(k).count = list.get(idx).count;
				list.get(idx).artist = t.artist;
				list.get(idx).count = t.count;
			}
		}
	}
}
