/*
 * A RongIM message content tagged "Muzzik:typing" that carries two strings, a JSON payload string
 * (jsString) and an extra string. It travels in one of two round trips: writeToParcel paired with
 * the Parcel constructor and CREATOR for Android parcelling, or encode paired with the byte[]
 * constructor for the UTF-8 JSON wire form. In that wire form the strings sit under
 * cfg_key.KEY_JSONSTR and cfg_key.IM.EXTRA. Every failure is swallowed and printed only in debug
 * builds, so bad input leaves fields null instead of throwing.
 */
package com.jallemex.Muzzik.IM.model;

import android.os.Parcel;
import android.os.Parcelable;

import config.cfg_key;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;

@MessageTag(value = "Muzzik:typing", flag = 0)
public class IMTypingMessage extends MessageContent {



	
	String jsString;
	String extra;
	
	public IMTypingMessage(String jsString,String extra){
		this.jsString = jsString;
		this.extra = extra;
	}

	/**
	 * Reads jsString first and extra second, the order writeToParcel writes them; changing one
	 * order without the other swaps the two fields.
	 */
	public IMTypingMessage(Parcel in){
		this.jsString = ParcelUtils.readFromParcel(in);
		this.extra = ParcelUtils.readFromParcel(in);
    }
	
	/**
	 * A key absent from the JSON leaves its field null rather than empty, because each optString
	 * is guarded by has().
	 */
	public IMTypingMessage(byte[] data) {
		String jsonStr = null;
		try {
			jsonStr = new String(data, "UTF-8");
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		try {
			if (!DataHelper.IsEmpty(jsonStr)) {
				JSONObject jsonObj = new JSONObject(jsonStr);
				if (jsonObj != null) {
					if(jsonObj.has(cfg_key.KEY_JSONSTR)){
						this.jsString = jsonObj.optString(cfg_key.KEY_JSONSTR);
					}
					if(jsonObj.has(cfg_key.IM.EXTRA)){
						this.extra = jsonObj.optString(cfg_key.IM.EXTRA);
					}
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	 /**
	  * Only jsString is exposed; extra has no getter in this class.
	  */
	 public String  getContent() {
		 return jsString;
	  }
	 
	 
	 @Override
	    public int describeContents() {
	        return 0;
	    }

	 
	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	        try {
	            ParcelUtils.writeToParcel(dest, this.jsString);
	            ParcelUtils.writeToParcel(dest, this.extra);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}    	
	    }

		   public static final Parcelable.Creator<IMTypingMessage> CREATOR = new Parcelable.Creator<IMTypingMessage>() {
		        @Override
		        public IMTypingMessage[] newArray(int size) {
		            return new IMTypingMessage[size];
		        }

		        @Override
		        public IMTypingMessage createFromParcel(Parcel source) {
		            return new IMTypingMessage(source);
		        }
		    };
	 
		
		@Override
		public byte[] encode() {
			JSONObject jsonObject = new JSONObject();
			try{
				// org.json's put with a null value removes the key, so a null field is omitted
				// here and comes back null from the byte[] constructor.
				jsonObject.put(cfg_key.KEY_JSONSTR, jsString);
				jsonObject.put(cfg_key.IM.EXTRA, extra);
			}catch(Exception ex){
				if (lg.isDebug()) {
					ex.printStackTrace();
				}
			}
				
			// Stays null and is returned as null if the UTF-8 conversion throws.
			byte[] bytes = null;
			try{
				bytes = jsonObject.toString().getBytes("UTF-8");   
			}catch(Exception ex){
				if (lg.isDebug()) {
					ex.printStackTrace();
				}
			}
			
			return bytes;
		}

		public static IMTypingMessage obtain(String jsString,String extra) {
			return new IMTypingMessage(jsString,extra);
		}
	
}
