/*
 * A background thread that asks the server, through TwHelper.CheckFileStateInServer, about a song
 * identified by name, artist and hash. The reply Message goes to the given Handler only when
 * HttpHelper reports status 200; other statuses and a null handler drop it silently.
 */
package util.net;

import android.os.Handler;
import android.os.Message;

import config.cfg_key;

import java.util.HashMap;

public class CheckMusicState extends Thread{
	Handler message_queue;
	String hashCode;
	String musicName;
	String musicArtist;
	public CheckMusicState(Handler message_queue, String hashCode, String musicName, String musicArtist){
		this.message_queue = message_queue;
		this.hashCode = hashCode;
		this.musicName = musicName;
		this.musicArtist = musicArtist;
	}
	public void run() {
		HashMap<String, String>param = new HashMap<String, String>();
		param.put(cfg_key.KEY_NAME, this.musicName);
		param.put(cfg_key.KEY_ARTIST, this.musicArtist);
		param.put(cfg_key.KEY_HASH, this.hashCode);
		Message rev = TwHelper.CheckFileStateInServer(param);
		if(200 == HttpHelper.GetStateCode(rev)){
			if(message_queue != null){
				
				message_queue.sendMessage(rev);
			}
		}
	}

}
