/*
 * Reports usage analytics in two ways. SubmitBase posts a JSON event to a given HTTP endpoint on a
 * new thread, and the Umeng helpers send named events through MobclickAgent. Every Umeng helper
 * sends only when lg.isDebug() is false, and all but submitOperateDataToUmeng also need a non-null
 * context; otherwise they just log, so debug builds never reach Umeng. Event names are a prefix
 * plus a page, action or type, e.g. PAGE_OPEN_ plus the page name. SubmitActiveState and
 * SubmitPositionState gather version, channel, time, label and location fields, and
 * SubmitActiveState also stores a missing device id and MAC address into UserProfile.
 */
package util.net;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.umeng.analytics.MobclickAgent;

import config.cfgVersion;
import config.cfg_Device;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.SubmitParams;
import util.data.lg;

/**
 * 
 * 负责内容分析的类
 */
public class Analyser {
    /**
     * Event names for SubmitBase. SubmitBase compares its name against EVENT_NAME_ACTIVE, and a
     * 200 reply to that event sets hasSubmitActiveState.
     */
    static final String EVENT_NAME_ACTIVE = "active";
    static final String EVENT_NAME_POSITION ="position";
    static final String EVENT_NAME_PLAY_LAST ="playLast";
    static final String EVENT_NAME_REAL_TIME_PLAY_USE_TIME ="realTimePlayLast";
    static final String EVENT_NAME_REAL_TIME_PAGE_STAY ="realTimePageStay";
    static final String EVENT_NAME_LGOUT ="logout";
    static final String EVENT_NAME_AUTH_DELAY = "authDelay";
    /**
     * Static and unsynchronized. SubmitBase's thread writes it after a 200 reply to the active
     * event, and SubmitActiveState reads it and does nothing once it is true.
     */
    static boolean hasSubmitActiveState = false;

    /** One span of use time, from start to end. */
    static class Sequence {
        long start;
        long end;
    }
    
    /**
     * Does its work on a fresh thread, so it returns at once and gives the caller no result.
     * Failures, non-200 replies and bad JSON are swallowed, with stack traces printed only in
     * debug.
     */
    public static void SubmitBase(final String httpUrl,final String name,final String label,final int value,final JSONObject exData){
        new Thread(){
            @Override
            public void run(){
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                if(!DataHelper.IsEmpty(name)){
                    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ANALYTICS_NAME, name));
                }
                if(!DataHelper.IsEmpty(label)){
                    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ANALYTICS_LABEL, label));
                }
                // An event without a positive value is dropped before any request is built. For
                // example, value 0 returns here even when name and label are set.
                if(value > 0){
                    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ANALYTICS_VALUE, value+""));
                } else {
                    return;
                }
                if(exData!=null){
                    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ANALYTICS_DATA,exData+""));
                }
                HttpPost httpPost =new HttpPost(httpUrl);
                httpPost.setHeader("Content-Type", "application/json");
                // Token, version, channel, model and SDK level headers are always sent. The label,
                // device id and MAC headers below are added only when non-empty.
                httpPost.setHeader(cfg_key.KEY_AUTH_TOKEN,UserProfile.getToken());
                httpPost.setHeader(cfg_key.KEY_APP_VERSION,cfgVersion.Version());
                httpPost.setHeader(cfg_key.KEY_APP_Channel,cfg_Device.Channel());
                httpPost.setHeader(cfg_key.KEY_OS_MODEL,Build.MODEL);
                httpPost.setHeader(cfg_key.KEY_OS_VERSION,Build.VERSION.SDK);
                if(!DataHelper.IsEmpty(cfg_Device.LABEL)){
                    httpPost.setHeader(cfg_key.KEY_APP_Label,cfg_Device.LABEL);
                }
                if(!DataHelper.IsEmpty(UserProfile.getDeviceId())){
                    httpPost.setHeader(cfg_key.KEY_DEVICEID,UserProfile.getDeviceId());
                }
                if(!DataHelper.IsEmpty(UserProfile.getMacAddress())){
                    httpPost.setHeader(cfg_key.KEY_MACADDRESS,UserProfile.getMacAddress());
                }
                if(lg.isDebug()){
                    lg.i(lg.fromHere(),"[SubmitBase]",nameValuePairs.toString()+"");
                }
                try {
                    int len= nameValuePairs.size();                    
                    JSONObject jsonObject = new JSONObject();
                    for(int i = 0;i< len;i++){
                        NameValuePair item = nameValuePairs.get(i);
                        // The data pair travels through the list as a string and is parsed back
                        // here, so it nests as a JSON object rather than a quoted string. Name,
                        // label and value stay strings, e.g. value 5 becomes "5".
                        if(item.getName().equals(cfg_key.KEY_ANALYTICS_DATA)){
                            String sobject = item.getValue();
                            JSONObject jObject = new JSONObject(sobject);
                            jsonObject.put(cfg_key.KEY_ANALYTICS_DATA, jObject);
                        } else {
                            jsonObject.put(item.getName(), item.getValue());
                        }
                    }
                    httpPost.setEntity( new StringEntity(jsonObject.toString(),"UTF-8"));
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpResponse res = httpClient.execute(httpPost);
                    if(res != null && 200 == res.getStatusLine().getStatusCode()){
                        HttpEntity entity = res.getEntity();
                        String result = EntityUtils.toString(entity, "UTF-8");
                        if(DataHelper.IsEmpty(result)){
                            result = "{\"ret\":\"error\", \"reason\":\"empty response\"}";
                        }else{
                            // Joins the reply lines and removes every space character. The cleaned
                            // text is used only for the debug log.
                            String[] arr = result.split("\n");
                            result = "";
                            String tmp = "";
                            for(String item : arr){
                                tmp += item;
                            }
                            for(char ch : tmp.toCharArray()){
                                if(' '!=ch){
                                    result += ch;
                                }
                            }
                        }
                        if(lg.isDebug()){
                            lg.i(lg.fromHere(),"response ",result+"");
                        }
                        // Compared with ==, so it matches when the caller passes the
                        // EVENT_NAME_ACTIVE constant itself.
                        if(EVENT_NAME_ACTIVE == name){
                            hasSubmitActiveState = true;
                        }
                    }
                    
                }catch(Exception e){
                    if(lg.isDebug()){
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
    /**
     * 收集活跃信息,并补全设备号和MAC地址
     * @param context
     */
    public static void SubmitActiveState(Context context){
        // Once an active event has been posted successfully, the whole call does nothing,
        // including the device id and MAC fill-in below.
        if(!hasSubmitActiveState){
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(cfg_key.KEY_VERSIONNUM,cfgVersion.Version()); 
                jsonObject.put(cfg_key.KEY_CHANNEL, cfg_Device.Channel());
                jsonObject.put(cfg_key.KEY_TIME,DataHelper.CgetCurrentTimeStamp());
                if(!DataHelper.IsEmpty(cfg_Device.LABEL)){
                    jsonObject.put(cfg_key.KEY_LABEL,cfg_Device.LABEL);
                }
                // Takes the device id from the telephony service only when UserProfile has none.
                // Any exception here, such as a missing permission, jumps to the outer catch and
                // skips the MAC and location steps.
                if(DataHelper.IsEmpty(UserProfile.getDeviceId())){
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    UserProfile.setDeviceId( telephonyManager.getDeviceId());
                }
                // The MAC lookup has its own catch, so a failure there still lets the location
                // fields be added.
                if(DataHelper.IsEmpty(UserProfile.getMacAddress())){
                    try{
                        String mac = cfg_Device.getMacAddress(context);
                        UserProfile.setMacAddress(mac);
                    }catch(Exception e){
                        if(lg.isDebug()){
                            e.printStackTrace();
                        }
                    }
                }         
                // Coordinates from getJingDu and getWeiDu are added only when getWeiDu is zero or
                // more. For example, -1.0 leaves both out.
                if(UserProfile.getWeiDu() >= 0.0){
                    jsonObject.put(cfg_key.KEY_JING_DU, UserProfile.getJingDu()); 
                    jsonObject.put(cfg_key.KEY_WEI_DU,UserProfile.getWeiDu()); 
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * 收集位置信息
     * @param context
     */
    public static void SubmitPositionState(Context context){
        // Unlike SubmitActiveState, this has no once-only guard, reads the device id on every call
        // and does not update UserProfile.
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(cfg_key.KEY_VERSIONNUM,cfgVersion.Version()); 
            jsonObject.put(cfg_key.KEY_CHANNEL, cfg_Device.Channel());
            jsonObject.put(cfg_key.KEY_TIME,DataHelper.CgetCurrentTimeStamp());
            if(!DataHelper.IsEmpty(cfg_Device.LABEL)){
                jsonObject.put(cfg_key.KEY_LABEL,cfg_Device.LABEL);
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei= telephonyManager.getDeviceId();
            if(DataHelper.IsEmpty(imei)){
                try{
                    cfg_Device.getMacAddress(context);
                }catch(Exception e){
                    if(lg.isDebug()){
                        e.printStackTrace();
                    }
                }
            }            
            if(UserProfile.getWeiDu() >= 0.0){
                jsonObject.put(cfg_key.KEY_JING_DU, UserProfile.getJingDu()); 
                jsonObject.put(cfg_key.KEY_WEI_DU,UserProfile.getWeiDu()); 
            }     
       }catch(Exception e){
           e.printStackTrace();
       }
    }
   
    //友盟统计
    /**
     * 提交一个事件和它的标签
     */
    public static void submitEventToUmeng(Context context, String event, String label) {
        // Debug builds and null contexts only log. Release builds send the label with the event.
        if (!lg.isDebug() && context != null) {
            MobclickAgent.onEvent(context, event, label);
        } else {
            lg.i(lg.fromHere(), "[EVENT-UMENG]", "[EVENT] " + event + " - " + label);
        }
    }

    /**
     * 提交用户点击的数据
     */
    public static void submitOperateDataToUmeng (Context context,String page,String type ) {
        // Checks only the debug flag, so release callers must pass a usable context. The page
        // parameter is attached only when type is non-empty; an empty type sends just the base
        // parameters from SubmitParams.
        if (!lg.isDebug()) {
            // 友盟上传数据
            if(DataHelper.IsEmpty(type)){
                MobclickAgent.onEvent(context, "OPERATE_SHOW_" + type, SubmitParams.getSubmitParams(context));
            }else{
                MobclickAgent.onEvent(context, "OPERATE_SHOW_" + type, SubmitParams.getSubmitParams(context, cfg_key.KEY_PAGE, page));
            }

        } else {
            lg.i(lg.fromHere(), "[OPERATE-UMENG]", "[OPERATE SHOW] " + page + " - " + type);
        }
    }
    
    /**
     * The event name is DATA_ACC_ plus action. Type goes in under KEY_TYPE when non-empty;
     * otherwise only the base parameters are sent.
     */
    static public void submitDataACCMULATEToUmeng(Context context , String action , String type) {
        if(!lg.isDebug() && context != null){
            if(DataHelper.IsEmpty(type)){
                MobclickAgent.onEvent(context, "DATA_ACC_" + action, SubmitParams.getSubmitParams(context));
            }else{
                MobclickAgent.onEvent(context, "DATA_ACC_" + action, SubmitParams.getSubmitParams(context, cfg_key.KEY_TYPE, type));
            }
        }else{
            lg.i(lg.fromHere(), "[ACC-UMENG]", "[DATA_ACC] " + action + " - " + type);
        }
    }
    
    /**
     * 提交页面启动数据
     */
    public static void submitPageOpenToUmeng(Context context , String pageName,String from) {
        if(!lg.isDebug() && context != null){
            HashMap<String, String> data = SubmitParams.getSubmitParams(context);
            // Adds from to the base parameter map under KEY_FROM. The two-argument overload below
            // sends the same event name without it.
            data.put(cfg_key.KEY_FROM, from);
            MobclickAgent.onEvent(context, "PAGE_OPEN_" + pageName, data);
        }else{
            lg.i(lg.fromHere(), "[OPEN-UMENG]", "[OPEN] " + pageName);
        }
    }

    public static void submitPageOpenToUmeng(Context context , String pageName) {
        if(!lg.isDebug() && context != null){
            MobclickAgent.onEvent(context, "PAGE_OPEN_" + pageName, SubmitParams.getSubmitParams(context));
        }else{
            lg.i(lg.fromHere(), "[OPEN-UMENG]", "[OPEN] " + pageName);
        }
    }

    /**
     * 提交用户行为数据
     */
    public static void submitUserActionToUmeng (Context context,String pageName , String actionName) {
        // Page use is recorded first in both branches, so each action yields a PAGE_USE_ event, or
        // its debug log, ahead of the USER_ACTION_ one.
        if(!lg.isDebug() && context != null){
            submitPageUseToUmeng(context, pageName, actionName);
            MobclickAgent.onEvent(context, "USER_ACTION_" + actionName, SubmitParams.getSubmitParams(context, cfg_key.KEY_PAGE, pageName));
            
        }else{
            submitPageUseToUmeng(context, pageName, actionName);
            lg.i(lg.fromHere(), "[ACTION-UMENG]", "[ACTION] " + pageName + " - " + actionName);
        }
    }
    
    /**
     * 统计页面里使用动作
     */
    public static void submitPageUseToUmeng (Context context,String pageName , String actionName) {
        // The action goes under KEY_ACTION, so one PAGE_USE_ event name per page collects all of
        // that page's actions.
        if(!lg.isDebug() && context != null){
            MobclickAgent.onEvent(context, "PAGE_USE_" + pageName ,  SubmitParams.getSubmitParams(context, cfg_key.KEY_ACTION, actionName));
        }else{
            lg.i(lg.fromHere(), "[PAGE_USE]", "[PAGE_USE] " + pageName + " - " + actionName );
        }
    }

    public static void AddPageUseTime(Context context, String pageName, long start, long end) {
        if (!lg.isDebug()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(cfg_key.KEY_START, start);
                jsonObject.put(cfg_key.KEY_END, end);
            } catch (Exception e) {
                if (lg.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void AddPageUseTimeToUmeng(Context context, String pageName, long start, long end) {
        if (!lg.isDebug() && context != null) {
            HashMap<String, String> data = SubmitParams.getSubmitParams(context,cfg_key.KEY_PAGE, pageName);
            // The duration is sent in whole seconds by integer division. For example, start 1000
            // and end 4500 give 3500/1000 = 3, and a stay under a second gives 0. The debug log
            // shows raw milliseconds instead.
            data.put("__ct__", String.valueOf((end-start)/1000));
            MobclickAgent.onEvent(context, "PAGE_STAY_" + pageName, data);
        } else {
            lg.i(lg.fromHere(), "[ACTION-UMENG]", "[PAGE_STAY] " +  pageName +" - " +  (end-start));

        }
    }
    
    public static void AddPlayUseTime(String form, String hash ,long start, long end) {
        // only plays longer than a second and shorter than ten minutes count
        if(end - start >= 1000 * 60 * 10 || end - start <=1000){
           // Boundaries: 1000 ms returns here and 1001 ms goes on; 600000 ms returns and 599999
           // goes on. A negative span, with end before start, also returns.
           return; 
        }
        if (lg.isDebug()) {
            lg.e("", "AddPlayUseTime", form + " " + start + " " + end);
        }
        if (!lg.isDebug()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(cfg_key.KEY_START, start);
                jsonObject.put(cfg_key.KEY_END, end);
            } catch (Exception e) {
                if (lg.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }
}
