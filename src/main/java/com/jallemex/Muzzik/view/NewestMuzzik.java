/*
 * Draws a titled entry row that is either grey, for nothing new, or pink, orange or blue when the
 * cached trending feed leads with an item not yet seen. readCache loads that cached JSON for the
 * current user id, getNewMuzzikColor picks a color code from it, and a switch applies the matching
 * style. The field hasWatchNewestMuzzik ties these together: the grey style sets it true and
 * picking a color sets it false. Along with the last-read id kept in UserProfile, it decides
 * whether the same top item lights the row again.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.TwListAckData;

import config.cfg_cache;
import config.cfg_key;

import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.lg;

public class NewestMuzzik extends RelativeLayout {

    Context mContext;
    TextView title;
    ImageView arrow;
    public NewestMuzzik(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.newest_muzzik, this);
        init();
    }

    public NewestMuzzik(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.newest_muzzik, this);
        init();
    }

    /**
     * Ends in the grey style, so a newly built row starts with hasWatchNewestMuzzik set to true.
     */
    public void init()
    {
        title = (TextView)findViewById(R.id.title);
        arrow = (ImageView)findViewById(R.id.arrow);
        title.setTextColor(Color.rgb(119, 119, 119));
        title.setTextSize(15.0f);
        title.setText("广场");
        setNoNewMuzzik();

    }

    public void readCache()
    {
        String cacheValue = ConfigHelper.ReadConfig(cfg_cache.cacheNewestTrending, mContext, UserProfile.getId());
        // An empty cache, a code of 0 and any code outside 1 to 3 all give the grey style.
        if (!DataHelper.IsEmpty(cacheValue))
        {
            int msgColor =  getNewMuzzikColor(cacheValue);
            switch (msgColor)
            {
                case 0:
                    setNoNewMuzzik();
                    break;
                case 1:  //Pink
                    setNewMuzzikIsPink();
                    break;
                case 2: //orange
                    setNewMuzzikIsOrange();
                    break;
                case 3://blue
                    setNewMuzzikIsBlue();
                    break;
                default:
                    setNoNewMuzzik();
                    break;
            }
        }else
        {
            setNoNewMuzzik();
        }
    }


    // Pink 1, orange 2, blue3
    boolean hasWatchNewestMuzzik = false;
    /**
     * Stops at the first list item that counts and carries a music color. If no last-read id is
     * stored, or the item's id differs from it, or hasWatchNewestMuzzik is false, its color is
     * returned and its id stored as last read; if the id matches and the flag is true, 0 is
     * returned. Example: last read "a", flag true, first such item id "a" with color 2 gives 0;
     * with the flag false it gives 2 and clears the flag again.
     */
    public int getNewMuzzikColor(String cacheValue) {
        int msgColor = 0;
        try {
            JSONObject CacheDataObj = new JSONObject(cacheValue);
            JSONArray muzzikLstArray = CacheDataObj.getJSONArray(cfg_key.KEY_MUZZIK_LST);
            int itemCount = muzzikLstArray.length();
            JSONObject cardItemObject = null;
            String cardItemType = "";
            int KEY_CARD_TYPE_RELEASE = 1;
            int cardItemTypeCode = 0;
            int CARD_TYPE_TOPIC = 5;
            int CARD_TYPE_MUSIC = 6;
            int CARD_TYPE_USER = 7;
            int CARD_TYPE_MUZZIK = 8;

            int CARD_TYPE_LINK = 10;
            for (int index = 0; index < itemCount; index++) {
                try {
                    cardItemObject = muzzikLstArray.getJSONObject(index);
                    // Each item starts as code 1, so items with no type field or a type not
                    // matched below still count, along with muzzik cards; topic, music, user and
                    // link cards are skipped.
                    cardItemTypeCode = KEY_CARD_TYPE_RELEASE;
                    if (cardItemObject.has(cfg_key.KEY_TYPE)) {
                        cardItemType = cardItemObject.optString(cfg_key.KEY_TYPE);
                        if (cardItemType.equals(cfg_key.KEY_TOPIC_CARD)) {
                            cardItemTypeCode = CARD_TYPE_TOPIC;
                        } else if (cardItemType.equals(cfg_key.KEY_MUISC_CARD)) {
                            cardItemTypeCode = CARD_TYPE_MUSIC;
                        } else if (cardItemType.equals(cfg_key.KEY_USER_CARD)) {
                            cardItemTypeCode = CARD_TYPE_USER;
                        } else if (cardItemType.equals(cfg_key.KEY_MUZZIK_CARD)) {
                            cardItemTypeCode = CARD_TYPE_MUZZIK;
                        } else if (cardItemType.equals(cfg_key.KEY_LINK_CARD)) {
                            cardItemTypeCode = CARD_TYPE_LINK;
                        }
                    }

                    if ((KEY_CARD_TYPE_RELEASE == cardItemTypeCode)
                            || (CARD_TYPE_MUZZIK == cardItemTypeCode)){

                        TwListAckData Ackdata = new TwListAckData();
                        java.util.HashMap<String, Object> objData = Ackdata.GetData(cardItemObject);
                        // Items without a music color are passed over and the loop moves on.
                        if ((objData != null)&& Ackdata.Contains(cfg_key.KEY_MUSICCOLOR)) {

                            String msg_uid =  Ackdata.GetValuefromKey(cfg_key.KEY_MSGID);
                            if (lg.isDebug()){
                                lg.i(lg.fromHere(),lg._FUNC_(),"msgid:"+msg_uid);
                                lg.i(lg.fromHere(),lg._FUNC_(),"last:"+UserProfile.getLastReadFeedMuzzikId());
                                lg.e(lg.fromHere(),lg._FUNC_(),"hasWatchNewestMuzzik:"+hasWatchNewestMuzzik);

                            }
                            // Calling this method changes the stored last-read id, so repeated
                            // calls on the same cache can return different codes.
                            if (DataHelper.IsEmpty(UserProfile.getLastReadFeedMuzzikId())){
                                msgColor = Ackdata.GetInt(cfg_key.KEY_MUSICCOLOR);
                                UserProfile.setLastReadFeedMuzzikId(msg_uid);
                                hasWatchNewestMuzzik = false;
                                break;
                            }else  if (msg_uid.equals(UserProfile.getLastReadFeedMuzzikId())
                                    &&hasWatchNewestMuzzik== true){
                                break;
                            }else {
                                msgColor = Ackdata.GetInt(cfg_key.KEY_MUSICCOLOR);
                                UserProfile.setLastReadFeedMuzzikId(msg_uid);
                                hasWatchNewestMuzzik = false;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }
        }
        return msgColor;
    }

    public void setNoNewMuzzik()
    {
        // Marks the current top item as seen, so getNewMuzzikColor returns 0 for it while the same
        // item leads the list.
        hasWatchNewestMuzzik = true;
        title.setTextColor(Color.rgb(119,119,119));
        arrow.setImageResource(R.drawable.icon_recommand_hot_arrow);
        this.setBackgroundResource(R.drawable.selector_recommand);
    }

    public void setNewMuzzikIsPink()
    {
        title.setTextColor(Color.rgb(255,255,255));
        arrow.setImageResource(R.drawable.icon_recommand_has_new_muzzik_arrow);
        this.setBackgroundResource(R.drawable.bg_recommand_hot_topic_pink);
    }

    public void setNewMuzzikIsOrange()
    {
        title.setTextColor(Color.rgb(255,255,255));
        arrow.setImageResource(R.drawable.icon_recommand_has_new_muzzik_arrow);
        this.setBackgroundResource(R.drawable.bg_recommand_hot_topic_orange);
    }

    public void setNewMuzzikIsBlue()
    {
        title.setTextColor(Color.rgb(255,255,255));
        arrow.setImageResource(R.drawable.icon_recommand_has_new_muzzik_arrow);
        this.setBackgroundResource(R.drawable.bg_recommand_hot_topic_blue);
    }

}
