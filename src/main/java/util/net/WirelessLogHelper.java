/*
 * Queues key/value pairs from any thread and drains them on a single background thread that the
 * first add_task call starts. add_task appends under the shared lock and sets hasStart, so
 * add_task starts the worker at most once. The worker polls every 100 ms while the list is empty.
 * Otherwise it takes entries from the front in insertion order and turns each into a "log" pair of
 * the UTF-8-converted key and value joined by a tab.
 */
package util.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import util.DataHelper;
import util.data.lg;

public class WirelessLogHelper {

	/**
	 * Set inside the lock by the first add_task call, so later calls find it true and do not start
	 * a second worker.
	 */
	static boolean hasStart = false;
	
	static List<NameValuePair> nameValuePairs = null;
	
	static String TAG = "WirelessLogHelper";
	private static Object lock = new Object();
	public static void CheckAndSend() {
		
		Thread td = new Thread()
		{
			public void run(){
				
				lg.v(lg.fromHere() , TAG , "CheckAndSend");
				
				while (true) {
					synchronized (getLock()){
						if(nameValuePairs == null)
						{
							nameValuePairs = new ArrayList<NameValuePair>();
						}
					}
					
					// The emptiness check is a cheap poll; the actual head removal happens under
					// the lock below.
					if(nameValuePairs.isEmpty())
					{
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					
						continue;
					}
					NameValuePair pair = null;
					// Taking and removing the head under the same lock as add_task keeps first-in,
					// first-out order while other threads keep appending.
					synchronized (getLock()){
						pair = nameValuePairs.get(0);
						nameValuePairs.remove(0);
					}
					if(pair != null)
					{
						// the entry is assembled but not sent anywhere
						List<NameValuePair> np = new ArrayList<NameValuePair>();
						np.add(new BasicNameValuePair("log",DataHelper.StringToUTF8(pair.getName())+'\t'+DataHelper.StringToUTF8(pair.getValue())));
					}
				}
			}
		};
		td.start();
	}
	
	public static void add_task(String key,String value)
	{
			
		synchronized (getLock()){
			if(nameValuePairs == null)
			{
				nameValuePairs = new ArrayList<NameValuePair>();
			}
			
			nameValuePairs.add(new BasicNameValuePair(key,value));
			
			if(!hasStart)
			{
				hasStart = true;
				CheckAndSend();
			}
		}
	}
	private static Object getLock() {
		if(lock == null)
		{
			lock = new Object();
		}
		return lock;
	}
}
