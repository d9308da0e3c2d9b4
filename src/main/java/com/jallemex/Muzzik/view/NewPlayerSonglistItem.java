/*
 * A panel that shows and pages through the song list of the user whose track is playing, and
 * starts playback when a row is tapped. register supplies the Handler and builds the adapter, then
 * Loading checks the current play uid. ReadCache and RequestTailTw run on worker threads and only
 * post Messages to that Handler. DispatchMessage takes the replies and hands them to the three
 * DealWith methods, which fill the shared getData list and skip name+artist duplicates.
 * lastMuzzikId carries the paging cursor from each reply into the next tail request and into
 * PlayQueue.reSetData.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwListAckData;
import com.jallemex.Muzzik.adapter.PlayerSonglistAdapter;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.playQueue.PlayTask;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;
import config.cfg_Operate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import service.BackgroundService;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;

public class NewPlayerSonglistItem extends RelativeLayout {

    /**
     * Taken from getContext() in initView; the adapter, dp conversions and cache reads use it.
     */
    Context mContext;
    /**
     * Set only by register; the worker threads post to it and check it for null before sending.
     */
    Handler message_queue;

    RelativeLayout load_more_song;
    TextView title_load_more_song;
    ListView songlist;

    /**
     * Uid whose list is shown; Loading compares it with the current play uid to decide whether to
     * reload, and tail requests page this uid.
     */
    String uidOfSonglist = "";
    /**
     * Paging cursor read from the LUC.from field of each reply and sent back as the LUC.to
     * parameter of the next tail request.
     */
    String lastMuzzikId = "";
    
    AdapterView.OnItemClickListener songlistListner;
    View.OnClickListener moreListner;
    PlayerSonglistAdapter listAdapter = null;

    /**
     * First visible row saved by onPause and restored by onResume; reset to -1 whenever the list
     * is rebuilt.
     */
    int songlistStopPos = -1;

    public NewPlayerSonglistItem(Context context){
        this(context, null);
    }

    public NewPlayerSonglistItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Must run before replies arrive, since the DealWith methods call
     * listAdapter.notifyDataSetChanged and a null adapter makes each item throw inside its own
     * catch, leaving rows unshown.
     */
    public void register( Handler msgQ ){
        message_queue = msgQ;
        try {
            listAdapter = new PlayerSonglistAdapter(mContext, message_queue, getData(), 0);
            songlist.setAdapter( listAdapter );
            Loading();
        } catch (Exception e) {}
    }

    public void setHeight(int height) {
        try {
            // Room left after removing 70dp and 15dp is cut down to whole 60dp rows, so no row is
            // partly visible; at density 1 a height of 600 gives 515, 515 / 60 = 8 rows,
            // params.height = 480.
            int maxHeight = height - DataHelper.dip2px(mContext, 70) - DataHelper.dip2px(mContext, 15);
            int itemHeight = DataHelper.dip2px(getContext(), 60);
            int count = maxHeight / itemHeight;
            RelativeLayout.LayoutParams params = (LayoutParams) songlist.getLayoutParams();
            params.height = itemHeight * count;
        } catch (Exception e) {}
    }

    public void initView() {
        mContext = getContext();
        View.inflate(getContext(), R.layout.new_player_songlist_item, this);
        songlist = (ListView)findViewById(R.id.listview);
        load_more_song = (RelativeLayout) findViewById(R.id.load_more_song);
        title_load_more_song = (TextView)findViewById(R.id.title_load_more_song);
        title_load_more_song.setTextColor(cfg_Font.FontColor.WHITE);
        songlist.setDivider(null);
        songlist.setOverScrollMode(View.OVER_SCROLL_NEVER);
        songlist.setVerticalScrollBarEnabled(false);
        songlist.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        songlist.setBackgroundDrawable(null);
        songlist.setSelector(R.drawable.selector_new_player_songlist);
        songlistListner = new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Analyser.submitUserActionToUmeng(getContext(), "Player.songlist", cfg_key.UserAction.KEY_UA_PLAY);
                    // The tapped position indexes getData() directly, so the adapter rows must
                    // keep the same order as that list.
                    HashMap<String,Object> data = getData().get( position );
                    //替换CurrentTask
                    PlayTask task = new PlayTask();
                    task.setInfo(lg.fromHere(),
                            4,
                            data);
                    PlayQueue.setCurrentTask(task);
                    //让Server应用自己的数据
                    if( BackgroundService.message_queue != null ){
                        Bundle bundle = new Bundle();
                        bundle.putString( cfg_key.KEY_TAG , cfg_key.PageUse.KEY_PAGE_SONG_LIST );
                        bundle.putString( cfg_key.KEY_PLAYTYPE , cfg_key.KEY_PLAYBYID );
                        // The message id is sent under the file-path key because the play type
                        // asks the service to play by id.
                        bundle.putString( cfg_key.KEY_FILEPATH, (String) data.get(cfg_key.KEY_MSGID) );
                        bundle.putString(cfg_key.KEY_MUSICHASH, (String) data.get(cfg_key.KEY_MUSICHASH));
                        BackgroundService.PostMessage(DataHelper.bundlePackageToMessage( BackgroundService.message_queue.obtainMessage(), cfg_Operate.OperateType.PLAY_MUSIC, bundle ));
                        //重新设置PlayQueue的数据
                        PlayQueue.reSetData( cfg_key.PageUse.KEY_PAGE_SONG_LIST, uidOfSonglist, getData(), lastMuzzikId);
                    }
                } catch (Exception e) {}
            }
        };
        songlist.setOnItemClickListener( songlistListner );

        moreListner = new OnClickListener(){
            @Override
            public void onClick(View v) {
                Analyser.submitUserActionToUmeng(getContext(), "Player.songlist", cfg_key.UserAction.KEY_UA_MORE);
                // The footer text is the only state saying the end was reached; once a tail reply
                // comes back empty it holds the no-more label and clicks send nothing.
                if( !"没有更多".equals( title_load_more_song.getText().toString()))
                    RequestTailTw();
            }
        };
        load_more_song.setOnClickListener( moreListner );
        title_load_more_song.setText("点击加载更多");
    }

    public void recycle() {
        songlistListner = null;
    }

    /**
     * Reloads only when a current play uid exists and differs from the one shown, so calling it
     * again for the same user only refreshes the adapter.
     */
    public void Loading(){
        String uid = PlayQueue.getCurrentPlayUid();
        if(    !DataHelper.IsEmpty(uid)
            &&( DataHelper.IsEmpty(uidOfSonglist) ||
                !uidOfSonglist.equals(uid)))
        {
            uidOfSonglist = uid;
            //读取缓存根据id。相同不变
            ReadCache();
        }
        if ( listAdapter != null)
            listAdapter.notifyDataSetChanged();

    }
    //读取缓存
    private void ReadCache( ){
        // Runs on a worker thread: posts the cached JSON first as code 1056, so the list fills at
        // once, then requests fresh data from the network with code 32.
        new Thread(){
            public void run() {
                String uid = PlayQueue.getCurrentPlayUid();
                if( !DataHelper.IsEmpty( uid )){
                    String jsonString = ConfigHelper.ReadConfig(cfg_cache.cacheUserSongList, mContext, uid);
                    if (!DataHelper.IsEmpty(jsonString)) {
                        try {
                            Bundle bundle = new Bundle();
                            // Status 200 is added by hand so the cached JSON goes through the same
                            // success check in DispatchMessage as a network reply.
                            bundle.putInt(cfg_key.KEY_STATECODE, 200);
                            bundle.putString(cfg_key.KEY_REQ_RESPONSE, jsonString);
                            // Uses message_queue without the null check done below, so a missing
                            // Handler throws here and is caught just below.
                            message_queue.sendMessage(DataHelper.bundlePackageToMessage(new Message(), 1056, bundle));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (lg.isDebug())
                            lg.i(lg.fromHere(), "ReadCache", "jsonString is NULL");
                    }
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    Message msg = HttpHelper.Get(cfgUrl.getUserUseMusic(uid), 32, nameValuePairs);
                    if (msg != null && message_queue != null)
                        message_queue.sendMessage(msg);
                }
            }
        }.start();

    }



    /**
     * Does nothing until a uid has been loaded; it asks for the page after lastMuzzikId, or the
     * first page when no cursor is known yet.
     */
    public void RequestTailTw(){
        if( !DataHelper.IsEmpty( uidOfSonglist )){
            title_load_more_song.setText( "正在加载..." );
            new Thread(){
                public void run() {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    if( !DataHelper.IsEmpty( lastMuzzikId ))
                        nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.to, lastMuzzikId ));
                    if( lg.isDebug() )
                        lg.e( lg.fromHere(), "req timeStamp_last ", "lastMuzzikId = " + lastMuzzikId);
                    Message msg = HttpHelper.Get(cfgUrl.getUserUseMusic(uidOfSonglist), 36, nameValuePairs);
                    if (msg != null && message_queue != null)
                        message_queue.sendMessage(msg);
                }
            }.start();

        }
    }


    public void DispatchMessage( Message msg ){

        // 33 and 1056 replace the whole list, while 37 appends to it; each needs a successful
        // response, so a failed reply leaves the list unchanged.
        switch( msg.what ){
            case 33 :
                try {
                    JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                    if( JSONHelper.IsRequestSuccess(jsonObject ) ){
                        // Data, duplicate keys and the saved scroll position are all cleared
                        // before rebuilding, or rows from the old list would mark new ones as
                        // duplicates.
                        getData().clear();
                        ClearRepeatCache();
                        songlistStopPos = -1;
                        DealWithFirstRequest(jsonObject);
                    }
                } catch (Exception e) {}
                break;

            case 37 :
                try {
                    JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                    if( JSONHelper.IsRequestSuccess(jsonObject ) ){
                        DealWithTailRequest(jsonObject);
                    }
                } catch (Exception e) {}
                break;

            case 1056 :
                try {
                    JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
                    if( JSONHelper.IsRequestSuccess(jsonObject ) ){
                        getData().clear();
                        ClearRepeatCache();
                        songlistStopPos = -1;
                        DealWithFirstRequestFromCache(jsonObject);
                    }
                } catch (Exception e) {}
                break;
        }
    }

    public void DealWithFirstRequest(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
            // optString returns an empty string when the field is absent, which makes the next
            // tail request carry no cursor.
            lastMuzzikId = jsonObject.optString(cfg_key.LUC.from);

            int len = jsonArray.length();
            HashMap<String, Object> orignal;
            for( int i = 0 ; i < len ; i++ ){
                try {
                    JSONObject item = jsonArray.getJSONObject(i);
                    TwListAckData Data = new TwListAckData();
                    orignal = Data.GetDataForSonglist(item);
                    if (orignal != null) {
                        // Duplicate key is name followed by artist; String.valueOf turns a missing
                        // value into the text null instead of throwing.
                        String InCaseRepeatStr = String.valueOf(Data.GetValuefromKey(cfg_key.KEY_MUSICNAME))
                                + String.valueOf(Data.GetValuefromKey(cfg_key.KEY_MUSICARTIST));
                        // IsRepeat also records the key, so the first song with a given key is
                        // kept and later ones are dropped.
                        if (!IsRepeat(InCaseRepeatStr)) {
                            DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }catch (Exception e){
                    if( lg.isDebug() )
                        e.printStackTrace();
                }
            }

            //成功才缓存
            ConfigHelper.WriteConfig(cfg_cache.cacheUserSongList, mContext, uidOfSonglist, jsonObject.toString());
            songlist.smoothScrollToPosition(0);
            title_load_more_song.setText("点击加载更多");

        } catch (Exception e) {
            if( lg.isDebug() )
                e.printStackTrace();
        }
    }

    public void DealWithTailRequest( JSONObject jsonObject ){
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
            lastMuzzikId = jsonObject.optString(cfg_key.LUC.from);

            // Size before appending, so pos-1 is the last row that was already shown; with 20 rows
            // the list scrolls to row 19 over 1000 ms.
            int pos = getData().size();
            int len = jsonArray.length();
            HashMap<String, Object> orignal ;
            for( int i = 0 ; i < len ;i++ ){
                try{
                    JSONObject item = jsonArray.getJSONObject(i);
                    TwListAckData Data = new TwListAckData();
                    orignal = Data.GetDataForSonglist(item);
                    if (orignal != null) {
                        String InCaseRepeatStr = String.valueOf(Data.GetValuefromKey(cfg_key.KEY_MUSICNAME))
                                + String.valueOf(Data.GetValuefromKey(cfg_key.KEY_MUSICARTIST));
                        if (!IsRepeat(InCaseRepeatStr)) {
                            DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }catch (Exception e){
                    if( lg.isDebug() )
                        e.printStackTrace();
                }
            }
            // An empty page marks the end and turns off further tail requests through the footer
            // text.
            if( len == 0 )
                title_load_more_song.setText( "没有更多" );
            else
                title_load_more_song.setText("点击加载更多");
            //重新设置PlayQueue的数据
            PlayQueue.reSetData(cfg_key.PageUse.KEY_PAGE_SONG_LIST, uidOfSonglist, getData(), lastMuzzikId );
            songlist.smoothScrollToPositionFromTop( pos-1,0,1000 );

        } catch (Exception e) {
            if( lg.isDebug() )
                e.printStackTrace();
        }

    }

    //仅针对于缓存的处理
    public void DealWithFirstRequestFromCache( JSONObject jsonObject ){
        try {
            JSONArray jsonArray = null;

            // Only this branch fills jsonArray; otherwise length() below throws, the outer catch
            // takes it, and the list stays empty.
            if( cfgVersion.isLucVersion() ){
                jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
                lastMuzzikId = jsonObject.optString(cfg_key.LUC.from);
            }

            HashMap<String, Object> orignal;
            int arrlen = jsonArray.length();
            for(int i =0; i < arrlen; i++ ){
                try {
                    JSONObject item = jsonArray.getJSONObject(i);
                    TwListAckData Data = new TwListAckData();
                    orignal = Data.GetDataForSonglist(item);
                    if (orignal != null) {
                        String InCaseRepeatStr = String.valueOf(Data.GetValuefromKey(cfg_key.KEY_MUSICNAME))
                                + String.valueOf(Data.GetValuefromKey(cfg_key.KEY_MUSICARTIST));
                        if (!IsRepeat(InCaseRepeatStr)) {
                            // Unlike the network path, cached data is neither written back to the
                            // cache nor passed to PlayQueue.
                            DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getData(), Data.GetMetaData());
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }catch (Exception e){
                    if( lg.isDebug() )
                        e.printStackTrace();
                }
            }
            songlist.smoothScrollToPosition(0);
            title_load_more_song.setText("点击加载更多");
        } catch (Exception e) {
            if( lg.isDebug() )
                e.printStackTrace();
        }
    }

    //----------------------Data Value 维护的数据---------------------------------//
    public ArrayList<HashMap<String, Object>> getData() {
        if( arr == null )
            arr = new ArrayList<HashMap<String,Object>>();
        return arr;
    }
    ArrayList<HashMap<String, Object>> arr;

    //----------------------Method 解决重复的HashMap集合---------------------------------//
    public HashMap<String, String> getInCaseRepeatMap() {
        if( InCaseRepeat == null )
            InCaseRepeat = new HashMap<String, String>();
        return InCaseRepeat;
    }
    public void ClearRepeatCache(){
        getInCaseRepeatMap().clear();
    }
    /**
     * Tests and records the key in one step: the first call for a key returns false, every later
     * call returns true until ClearRepeatCache.
     */
    public boolean IsRepeat( String Key ){
        boolean _IsRepeat = false;
        if( getInCaseRepeatMap().containsKey( Key )){
            _IsRepeat = true;
        }else {
            getInCaseRepeatMap().put( Key , "" );
        }
        return _IsRepeat;
    }

    HashMap<String,String> InCaseRepeat;

    //----------------------Control 用于当Activity的生命周期变动时---------------------------------//
    public void onPause() {
        // Saved here and restored by onResume so the list returns to the same row after the screen
        // comes back.
        songlistStopPos = songlist.getFirstVisiblePosition();
    }
    public void onResume() {
        songlist.setSelection( songlistStopPos );
    }
}
