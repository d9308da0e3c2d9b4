/*
 * Wraps an IM message as two strings, jsString holding JSON text and extra, and moves them between
 * three forms: fields, a Parcel and a UTF-8 JSON byte array. writeToParcel and the Parcel
 * constructor must handle the fields in the same order; encode and the byte[] constructor must use
 * the same two cfg_key keys. Exceptions in writeToParcel, encode and the byte[] constructor are
 * caught and printed only when lg.isDebug() is true.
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

/**
 * Uses MessageTag.NONE as its flag, where the sibling classes pass a number.
 */
@MessageTag(value = "Muzzik:enter", flag = MessageTag.NONE)
public class IMEnterOrLeaveChatWindowMessage extends MessageContent 
{
	String jsString;
	String extra;
	
	public IMEnterOrLeaveChatWindowMessage(String jsStr,String extra) 
	{
		jsString = jsStr;
		this.extra = extra;
	}

	/**
	 * Mirrors writeToParcel: jsString is read first, extra second.
	 */
	public IMEnterOrLeaveChatWindowMessage(Parcel in) 
	{
		jsString = ParcelUtils.readFromParcel(in);
		this.extra = ParcelUtils.readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		try 
		{
			ParcelUtils.writeToParcel(dest, jsString);
			ParcelUtils.writeToParcel(dest, extra);
		}
		catch ( Exception e )
		{
			if ( lg.isDebug() )
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public byte[] encode() 
	{
		JSONObject jsonObject = new JSONObject();
		try 
		{
			// A null jsString or extra is dropped by JSONObject.put, so the decoder's has() checks
			// leave it null after a round trip.
			jsonObject.put(cfg_key.KEY_JSONSTR, jsString);
			jsonObject.put(cfg_key.IM.EXTRA, this.extra);	
		}
		catch ( Exception e )
		{
			if ( lg.isDebug() )
			{
				e.printStackTrace();
			}
		}
		try 
		{
			return jsonObject.toString().getBytes("UTF-8");
		}
		catch ( Exception e )
		{
			if ( lg.isDebug() )
			{
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public IMEnterOrLeaveChatWindowMessage(byte[] data) 
	{
		String jsonStr = null;
		 
		try 
		{
			jsonStr = new String(data, "UTF-8");
		}
		catch ( Exception e )
		{
			if ( lg.isDebug() )
			{
				e.printStackTrace();
			}
		}
		
		try
		{
			// Unparsable or empty input is caught below, leaving both fields null.
			if ( ! DataHelper.IsEmpty(jsonStr) )
			{
				JSONObject jsonObj = new JSONObject(jsonStr);
				if ( jsonObj != null )
				{
					if ( jsonObj.has(cfg_key.KEY_JSONSTR) )
						jsString = jsonObj.optString(cfg_key.KEY_JSONSTR);
					if ( jsonObj.has(cfg_key.IM.EXTRA) )
						extra = jsonObj.optString(cfg_key.IM.EXTRA);
				}
			}
		}
		catch( Exception e )
		{
			if ( lg.isDebug() )
			{
				e.printStackTrace();
			}
		}
	}
	
	public String getContent() 
	{
		return jsString;
	}
	
	public String getExtra() {
		return extra;
	}

	public static final Parcelable.Creator<IMEnterOrLeaveChatWindowMessage> CREATOR = new Parcelable.Creator<IMEnterOrLeaveChatWindowMessage>() 
	{
		
		public IMEnterOrLeaveChatWindowMessage createFromParcel(Parcel source) 
		{
			return new IMEnterOrLeaveChatWindowMessage(source);
		}
		
		public IMEnterOrLeaveChatWindowMessage[] newArray(int size) {
			return new IMEnterOrLeaveChatWindowMessage[size];
		}
	};
	
	/**
	 * 消息的构造方法
	 * @return 消息对象。
	 */
	public static IMEnterOrLeaveChatWindowMessage obtain(String jsStr,String extra) 
	{
		// Plain factory over the String constructor; it adds no checks.
		return new IMEnterOrLeaveChatWindowMessage(jsStr,extra);
	}
	
	
	
}
