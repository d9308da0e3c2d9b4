/*
 * Requests a token from the cfgUrl.getRongCloundToken endpoint and returns the HTTP result
 * Message.
 */
package com.jallemex.Muzzik.IM.util;

import android.os.Message;

import config.cfgUrl;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import util.data.lg;
import util.net.HttpHelper;

public class IMNetHelper {

	public static Message GetRongYunToken(){
		Message message=null;
		try{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// If the request throws, the method returns null, so callers must handle a null
			// Message.
			message = HttpHelper.Get(cfgUrl.getRongCloundToken(), 64, nameValuePairs);
		}catch(Exception e){
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		return message;
	}
	
}
