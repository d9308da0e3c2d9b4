/*
 * Shows one track's name and artist for an entry id from TwDetailPool, with a play/stop status
 * button and an add button. register supplies a tag for analytics and play tasks, plus an optional
 * handler for outgoing messages. LoadMusicInfo fills the text and sets the icon from the global
 * play state. ClickStatuButton either posts message 17 to BackgroundService when the play path
 * matches this entry, or builds a new PlayTask and posts a play request. Icon colour comes from
 * the entry's data or from the current play task.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.playQueue.PlayTask;

import config.cfg_key;
import config.cfg_Operate;

import java.util.HashMap;

import model.TwDetailPool;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;

public class CurrentPageMusicInfo extends RelativeLayout{

Handler message_queue;
String entermsgid;
IconButton statu_button;
IconButton add_button;
TextView music_artist;
TextView music_name;
/**
 * Colour code for the status icons: 1 picks pink, 2 picks orange, and any other value, including
 * the default 3, picks blue.
 */
int iColor		= 3;
String tag;

public CurrentPageMusicInfo(Context context) {
    this(context, null);
}
public CurrentPageMusicInfo(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    li.inflate(R.layout.current_page_music_info, this);

    music_name = (TextView)findViewById(R.id.music_name);
    music_artist = (TextView)findViewById(R.id.music_artist);

    statu_button = (IconButton)findViewById(R.id.statu_button);
    add_button = (IconButton)findViewById(R.id.add);

    statu_button.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            ClickStatuButton();
        }
    });

    add_button.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Sends a page-switch message with code 30, carrying the currently displayed name and
            // artist, only when register has supplied a handler.
            if(message_queue != null) {
                HashMap<String, Object> data = new HashMap<String,Object>();
                data.put(cfg_key.KEY_MUSICNAME, music_name.getText().toString());
                data.put(cfg_key.KEY_MUSICARTIST, music_artist.getText().toString());
                Message msg = DataHelper.getPageSwitchMsg(null, 30, data);
                message_queue.sendMessage(msg);
            }
        }
    });
    add_button.setIcon(R.drawable.icon_current_music_page_add);

    music_name.setTextColor(Color.rgb(0x77, 0x77, 0x77));
    music_artist.setTextColor(Color.rgb(0xBB, 0xBB, 0xBB));

    music_name.setTextSize(15f);
    music_artist.setTextSize(12f);
}

public void register(Handler msgQ, String tag) {
    this.tag = tag;
    message_queue = msgQ;
}
/**
 * Text is filled only when the pool holds the id. The status icon is always reset afterwards, to
 * stop (playing) or play (idle).
 */
public void LoadMusicInfo(String entermsgid) {
    this.entermsgid = entermsgid;
    if (TwDetailPool.isContain(entermsgid)) {
        try {
            HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(entermsgid);
            music_name.setText((String)data.get(cfg_key.KEY_MUSICNAME));
            music_artist.setText((String)data.get(cfg_key.KEY_MUSICARTIST));
        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }
    }
    boolean isPlayingCurrentPage = false;
    // A null or empty id becomes an empty string, so the comparison below runs without a null
    // receiver.
    String s = DataHelper.IsEmpty(entermsgid)?"":entermsgid;
    // This entry counts as playing only when PlayService reports state 0 or 4, the queue plays by
    // muzzik id, and that id equals this entry.
    if ( (PlayService.getCurrentState() == 0
            || 4 == PlayService.getCurrentState())
            && PlayQueue.isPlayByMuzzikId()
            && s.equals(PlayQueue.getCurrentPlayMuzzikId())) {
        Play();
        isPlayingCurrentPage = true;
    }
    if (!isPlayingCurrentPage) {
        Stop();
    }
}
/**
 * Shows the stop-style icon in the current colour without reloading the colour.
 */
public void Loading() {
    statu_button.setVisibility(View.VISIBLE);
    int iRes = R.drawable.icon_songlist_stop_blue;
    switch (iColor) {
        case 1 : {
            iRes = R.drawable.icon_songlist_stop_pink;
            break;
        }
        case 2 : {
            iRes = R.drawable.icon_songlist_stop_orange;
            break;
        }
    }
    statu_button.setIcon(iRes);
}
/**
 * Refreshes the colour from the entry's pool data when present; a failed lookup or cast keeps the
 * previous colour.
 */
public void Pause() {
    if (TwDetailPool.isContain(entermsgid)) {
        try {
            iColor = (Integer)TwDetailPool.getTwDetailInfo(entermsgid).get(cfg_key.KEY_MUSICCOLOR);
        } catch (Exception e) {

        }
    }

    int iRes = R.drawable.icon_songlist_play_blue;
    switch (iColor) {
        case 1 : {
            iRes = R.drawable.icon_songlist_play_pink;
            break;
        }
        case 2 : {
            iRes = R.drawable.icon_songlist_play_orange;
            break;
        }
    }
    statu_button.setIcon(iRes);
}
public void Stop(){
    Pause();
}
/**
 * Takes the colour from the current play task when playing by id; otherwise it keeps the last
 * colour.
 */
public void Play(){
    if (PlayQueue.isPlayByMuzzikId()) {
        iColor = PlayQueue.getCurrentPlayTask().getPlayColr();
    }

    int iRes = R.drawable.icon_songlist_stop_blue;
    switch (iColor) {
        case 1 : {
            iRes = R.drawable.icon_songlist_stop_pink;
            break;
        }
        case 2 : {
            iRes = R.drawable.icon_songlist_stop_orange;
            break;
        }
    }
    statu_button.setIcon(iRes);
}
/**
 * Does nothing further when the entry is not in TwDetailPool. The user action is reported first in
 * every case.
 */
public void ClickStatuButton() {
    Analyser.submitUserActionToUmeng(getContext(), tag, cfg_key.UserAction.KEY_UA_PLAY);
    if (TwDetailPool.isContain(entermsgid)) {
        HashMap<String, Object> data = TwDetailPool.getTwDetailInfo(entermsgid);
        // When the play path matches this entry, only message 17 is posted to BackgroundService;
        // no new task is built.
        if (DataHelper.isSamePlayPath(entermsgid)) {
            BackgroundService.PostEmptyMessage(17);
        } else {
            if (BackgroundService.message_queue != null) {
                // Example: an Integer 245 or the string "245" gives 245. An empty string gives 0.
                // A non-numeric string throws inside the try and leaves 0.
                int idur = 0;
                try {
                    Object oDuration = data.get(cfg_key.KEY_MUSICDURATION);
                    if (oDuration instanceof Integer) {
                        idur = (Integer)oDuration;
                    } else {
                        if (DataHelper.IsEmpty((String)oDuration)) {
                            idur = 0;
                        } else {
                            idur = Integer.parseInt((String)oDuration);
                        }
                    }
                } catch (Exception e) {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
                PlayService.setDuration(lg.fromHere(), idur);
                // The task is set as current before the play request is posted. Play() and
                // LoadMusicInfo read this task and the queue's current id.
                PlayTask task = new PlayTask();
                task.setInfo(tag, TwDetailPool.getTwDetailInfo(entermsgid));
                PlayQueue.setCurrentTask(task);

                Bundle data2 = new Bundle();
                data2.putString(cfg_key.KEY_PLAYTYPE, cfg_key.KEY_PLAYBYID);
                data2.putString(cfg_key.KEY_FILEPATH, entermsgid);
                data2.putString(cfg_key.KEY_MUSICHASH, (String)data.get(cfg_key.KEY_MUSICHASH));
                BackgroundService.PostMessage(DataHelper.bundlePackageToMessage(new Message(), cfg_Operate.OperateType.PLAY_MUSIC, data2));
                // After a play request, the registered handler, if any, is notified with code
                // 12319.
                if (message_queue != null) {
                    message_queue.sendEmptyMessage(12319);
                }
            } else {
                if (lg.isDebug()) {
                    lg.i(lg.fromHere(), lg._FUNC_(), "BackgroundService.message_queue is NULL");
                }
            }
        }
    }
}

}
