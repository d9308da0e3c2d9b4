/*
 * Thread that sends one GET request, with an empty parameter list, to the given URL through
 * HttpHelper. Only in debug builds does it then post a toast through BackgroundService's handler,
 * saying whether the cache server answered successfully.
 */
package util.net;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import service.BackgroundService;

import util.ToastHelper;
import util.data.lg;

public class PingCacheServerThread extends Thread {

	private String url;

	public PingCacheServerThread(String url) {
		this.url = url;
	}

	public String Url() {
		return this.url;
	}

	
	@Override
	public void run() {
								
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		Message ping_msg;
		ping_msg = HttpHelper.Get(url, 0, nameValuePairs);

		if (HttpHelper.IsSuccessRequest(ping_msg)) {
			if (lg.isDebug()) {
				ToastHelper.SendToastMessage(BackgroundService.message_queue,
						"CacheServer Alive!!!");
			}
		} else {
			if (lg.isDebug()) {
				ToastHelper.SendToastMessage(BackgroundService.message_queue,
						"CacheServer UnConnect");
			}
		}
	}
}
