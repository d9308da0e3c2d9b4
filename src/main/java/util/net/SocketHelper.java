/*
 * Raw TCP clients for two server exchanges. post builds an HTTP/1.1 form POST by hand, adds the
 * user token to the parameters, and logs each reply line. UploadBySocket sends a length-prefixed
 * JSON packet that describes the file, streams the file through FileReadStremHelper while posting
 * progress to a Handler, then sends a length-prefixed "end" marker and collects the reply. A
 * native library is loaded when the class is first used, for CuploadLoad.
 */
package util.net;

import android.os.Handler;

import config.cfg_key;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.lg;

public class SocketHelper {
	static{
		// Runs once at class load; if the library cannot be loaded, class initialisation fails and
		// none of these methods can be called.
		System.loadLibrary("util");
	}
	public static  void post(String host, int port, String page, List<NameValuePair> params) {
		Socket socket;
		String end = "\r\n";
		try {
			socket = new Socket(host, port);
			StringBuffer sb = new StringBuffer();
			sb.append("POST "+page);
			sb.append(" HTTP/1.1"+end);
			sb.append("Host: "+host+end);
			// This adds to the caller's list in place, so the list must be mutable and still holds
			// the token afterwards.
			params.add(new BasicNameValuePair(cfg_key.KEY_TOKEN, UserProfile.getToken()));
			String param = DataHelper.NameValuePairToString(params);
			sb.append("Content-Length:"+param.length()+end);
			sb.append("Content-Type:application/x-www-form-urlencoded"+end);
			// With Connection:close the server ends the connection after its reply, which lets the
			// readLine loop below stop at end of stream.
			sb.append("Connection:close"+end);
			sb.append(end);
			sb.append(param+end);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			PrintWriter out = new PrintWriter(socket.getOutputStream());
			out.print(sb.toString());
			out.flush();
			// the request body carries the token, so only the page is logged
			lg.e(lg.fromHere(),"[SOCKET SEND]", ""+page);
			String inputLine = null;
			// Blocks until the server closes the connection; the reply is only logged and nothing
			// is returned.
			while((inputLine  = in.readLine()) != null){
				lg.e(lg.fromHere(),"[SOCKET RECV]", ""+inputLine);
			}
			socket.close();
			in.close();
			out.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static String UploadBySocket(
			String host,
			int port, 
			String page, 
			 final Handler message_queue, 
			String token, 
			String srcPath, 
			int orgSize, 
			int bitrate, 
			int fileSize,
			String musichash) {
		lg.e(lg.fromHere(),"[SOCKET SEND]", "host = "+host +" port = "+port);
		Socket socket;
		String acks = "";
		try {
			socket = new Socket(host,port);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			FileInputStream fis =new FileInputStream(srcPath);
			StringBuffer sb = new StringBuffer();
			// Progress 0 is reported before any bytes are sent.
			FileTransmiter.UpdateUploadProgressMessage(message_queue,srcPath,0);
			//pack basic info
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put(cfg_key.KEY_TOKEN, token);
				jsonObject.put(cfg_key.KEY_KEY, musichash);
				jsonObject.put(cfg_key.KEY_BITRATE, bitrate);
				jsonObject.put(cfg_key.KEY_FILESIZE, orgSize);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String param =  jsonObject.toString();
			// The header is made from the JSON length, so the server can tell where this packet
			// ends.
			String header = DataHelper.makeSockPackageHeader(param.length());
			
			sb.append(header);
			sb.append(param);
			
			out.write(sb.toString().getBytes(), 0, sb.toString().length());
			out.flush();
			// the packet carries the token, so only the header is logged
			lg.e(lg.fromHere(),"[SOCKET SEND]", ""+header);
			
			//Send the music
			FileReadStremHelper fileReadStreamHelper = new FileReadStremHelper();
			boolean sendOk = false;
			// setInputStream writes the file to out and reports progress along the way; a return
			// of 0 counts as success.
			if(fileReadStreamHelper.setInputStream(out,srcPath,fileSize,new FileReadStremHelper.Progresser(){
					public void onProgress(String filePath, int progress) {
						FileTransmiter.UpdateUploadProgressMessageEx(message_queue,filePath,progress);
					}
				}) == 0){
				sendOk = true;
				// The end marker is framed like the first packet: a header for length 3, followed
				// by the literal "end".
				String endss =  DataHelper.makeSockPackageHeader(3) + "end";
				out.writeBytes(endss);
				out.flush();
			}
			
			// The reply is read only after a successful send; otherwise acks stays empty and "" is
			// returned.
			if(sendOk){
				String inputLine = null;
				while((inputLine  = in.readLine()) != null){
					acks +=inputLine;
				}
			}
			fis.close();
			socket.close();
			in.close();
			out.close();
			return acks;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returned only when opening the socket or any I/O step throws.
		return "{'ret':'error'}";
	}
	
	public static native String CuploadLoad(String src);
}
