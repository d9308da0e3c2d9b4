/*
 * Prompts the user to update the app using version information stored in config. The stored JSON
 * under KEY_VERSIONINFO supplies the version number for the headline. Its KEY_CHANGE_LOG array is
 * rendered by ShowUpdateInfo as a bulleted, scrollable list. Update posts the empty message
 * UPGRADE_APP to BackgroundService and closes; cancel only closes. PostUpgradeMessage sends the
 * same operate code another way, inside a Bundle under message code DOWNLOAD, along with path,
 * version and Description.
 */
package com.jallemex.Muzzik.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.IconButton;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Font;
import config.cfg_key;

import profile.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.ui.UIHelper;

public class DownloadAppRemind extends BaseActivity {

    /**
     * Starts as the class name and is replaced by the file-derived name at the end of onCreate,
     * before onResume reads it.
     */
    String Tag = "DownloadAppRemind";
    private String path;
    private String version;
    private String Description;
    JSONObject appInfo;

    private final int DOWNLOAD = 8203;
    private final int UPGRADE_APP = 177;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_download_app_remind);

        // If the stored string is missing or unparseable, the catch leaves appInfo and version
        // null. ShowUpdateInfo's own catch then leaves the change-log text unset.
        String jsonString = ConfigHelper.ReadConfig(getApplicationContext(), cfg_key.KEY_VERSIONINFO);
        //解析数据获得字段
        try {
            appInfo = new JSONObject(jsonString);
            version = appInfo.getString(cfg_key.KEY_VERSIONNUM);
        } catch (Exception e) {
            if(lg.isDebug())
                e.printStackTrace();
        }
        // Logging happens only in debug builds, so release builds skip the string building too.
        if(lg.isDebug())
        {
            lg.i(lg.fromHere(), "path", path);
            lg.i(lg.fromHere(), "vers", version);
            lg.i(lg.fromHere(), "jsonString", "" + jsonString);
        }
        TextView TV_version = (TextView) findViewById(R.id.download_version);
        // The headline is the localized prefix followed directly by the version string read above.
        UIHelper.InitTextView(getApplicationContext(), TV_version, Typeface.NORMAL, 13, cfg_Font.FontColor.Alert.FONT_COLOR_UPDATE_NOTICE, (UserProfile.isChinese() ? "更新您的软件到最新版本 " : "Update Muzzik to version ") + version);

        IconButton Update = (IconButton) findViewById(R.id.update);
        Update.setBackgroundResource(R.drawable.xselector_alert_yesno);
        Update.setIcon(R.drawable.icon_alert_yes);
        Update.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the operate code is sent here, with no payload.
                BackgroundService.PostEmptyMessage(UPGRADE_APP);
                finish();
            }
        });

        IconButton cancel = (IconButton) findViewById(R.id.cancel);
        cancel.setBackgroundResource(R.drawable.xselector_alert_yesno);
        cancel.setIcon(R.drawable.icon_alert_no);
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        // The change-log text comes from appInfo, so this call must come after appInfo is parsed.
        ShowUpdateInfo(path, version, Description);
        Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
    }

    /**
     * Packs the operate code and the update fields into a Bundle carried as msg.obj, posts it
     * under DOWNLOAD, and then closes the dialog.
     */
    public void PostUpgradeMessage() {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("OperateCode", UPGRADE_APP);
        bundle.putString(cfg_key.KEY_APPDOWNLOADPATH, path);
        bundle.putString(cfg_key.KEY_VERSIONNUM, version);
        bundle.putString(cfg_key.KEY_VERSIONINFO, Description);
        msg.what = DOWNLOAD;
        msg.obj = bundle;
        BackgroundService.PostMessage(msg);
        finish();
    }
    public void ShowUpdateInfo(String path, String version, String description) {
        TextView TV_description = (TextView) findViewById(R.id.download_desciption);
        try {
            // Lets a long change log scroll inside the TextView instead of overflowing the dialog.
            TV_description.setMovementMethod(ScrollingMovementMethod.getInstance());

            JSONArray jsonArray = appInfo.getJSONArray(cfg_key.KEY_CHANGE_LOG);
            String s = "";
            // A separator goes only between items: entries "A" and "B" produce "●     A\r\n●
            // B", and an empty array leaves an empty string.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                if (i != 0)
                    s += "\r\n";
                // Each entry must be an object with an "info" string; a missing key throws and
                // skips the whole list.
                s += "●" + "     " + item.getString("info");
            }
            UIHelper.InitTextView(getApplicationContext(), TV_description, Typeface.NORMAL, 17, cfg_Font.FontColor.Alert.FONT_COLOR_DEFAULT, s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same Tag.
        MobclickAgent.onPageStart(Tag);
        MobclickAgent.onResume(getApplicationContext());
        MobclickAgent.onEvent(getApplicationContext(), Tag, "" + Tag + ".onResume");
        PlayService.f();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(Tag);
        MobclickAgent.onPause(getApplicationContext());
        PlayService.b();
    }
}
