/*
 * Turns an operational link entry (message, title, image, website URL, id, time) into Data. It
 * tags the entry as server data with type 10. Message, title, image and URL use getString, so a
 * missing one throws; DealWithError then runs and the trace prints even outside debug mode.
 */
package com.jallemex.Muzzik.ackdata;

import config.cfg_key;

import java.util.HashMap;

import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;

public class OperateLinkAckData extends AckData {
	
	@Override
	public HashMap<String, Object> GetData(JSONObject jo){
		try{
			String msg=jo.getString(cfg_key.KEY_MSG);
			Data.put(cfg_key.KEY_MSG, msg);
			
			String title=jo.getString(cfg_key.KEY_TITLE);
			Data.put(cfg_key.KEY_TITLE, title);
			
			String id = jo.optString(cfg_key.KEY_ID);
			Data.put(cfg_key.KEY_MSGID, id);
			
			String time = jo.optString(cfg_key.KEY_TIME);
			// Conversion runs only for a non-empty time, so an absent time stays "".
			if (!DataHelper.IsEmpty(time))
				time = DataHelper.getTimeFromTimeStamp(time);
			Data.put(cfg_key.KEY_TIME, time);
			
			Data.put(cfg_key.KEY_DATATYPE, cfg_key.KEY_DATATYPE_SERVER);
			// The type is fixed at 10 whatever the JSON holds.
			Data.put(cfg_key.KEY_TYPE, 10);
			
			// The image is read before the URL, so a missing image also leaves the URL unset.
			Data.put(cfg_key.KEY_IMAGE, jo.getString(cfg_key.KEY_IMAGE));
			Data.put(cfg_key.KEY_WEBSITE_URL, jo.getString(cfg_key.KEY_WEBSITE_URL));
			
		}catch(Exception e){
			this.DealWithError();
			e.printStackTrace();
			if (lg.isDebug())
				lg.i(lg.fromHere(), "error", "GetDataError");
		}
		return super.GetData(jo);
	}

}
