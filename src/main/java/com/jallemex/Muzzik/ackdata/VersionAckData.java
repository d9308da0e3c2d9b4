/*
 * Reads a version-check reply into Data: version number, info text, which first goes through
 * DataHelper.UTF8ToString, and download path. On any exception it calls DealWithError and still
 * returns the superclass GetData result.
 */
package com.jallemex.Muzzik.ackdata;

import config.cfg_key;

import java.util.HashMap;

import org.json.JSONObject;

import util.DataHelper;
import util.data.lg;

public class VersionAckData extends AckData{

	@Override
	public HashMap<String, Object> GetData(JSONObject jsonresult) 
	{
		try{
			// optString gives "" for missing keys, so all three Data entries are always written.
			String versionNum = jsonresult.optString(cfg_key.KEY_VERSIONNUM);
			String versionInfo = jsonresult.optString(cfg_key.KEY_VERSIONINFO);
			String appDownloadPath = jsonresult.optString(cfg_key.KEY_APPDOWNLOADPATH);
			versionInfo = DataHelper.UTF8ToString(versionInfo);
			Data.put(cfg_key.KEY_VERSIONNUM, versionNum);
			Data.put(cfg_key.KEY_VERSIONINFO, versionInfo);
			Data.put(cfg_key.KEY_APPDOWNLOADPATH, appDownloadPath);
		}catch(Exception e)
		{
			DealWithError();
			if(lg.isDebug())
				lg.e(lg.fromHere(), "", "GetData Error");
		}
		
		return super.GetData(jsonresult);
	}
	
	
	
}
