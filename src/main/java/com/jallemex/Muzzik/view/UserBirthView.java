/*
 * Fills up to three icon-and-text slots with a user's birthday, school or company, and
 * constellation, taken from a key-value map. setData fills the birthday slot first. It then puts
 * school or company in the education slot when a birthday was shown, and otherwise in the
 * constellation slot, where a non-empty constellation later overwrites the text and icon. The
 * boolean result tells the caller whether any slot got text, and any exception, such as a value of
 * the wrong type, is caught and ends the fill early. The constructor inflates the layout and then
 * calls init to look up and style the three text views.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfgVersion;
import config.cfg_Font;
import config.cfg_astros;
import config.cfg_key;

import java.util.HashMap;

import util.DataHelper;
import util.data.lg;
import util.ui.UIHelper;

/**
 * this view is a widget to show the static information of a user:
 * education or company, birthday and constellation.
 */
public class UserBirthView extends RelativeLayout {

    Handler message_queue;
    TextView tv_birth;
    TextView tv_edu;
    TextView tv_constellation;

    Context mContext;
    public UserBirthView(Context context){
        this(context, null);
    }

    public UserBirthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.udetail_birth, this);
        // init must follow inflation, because it finds its text views by id in the inflated
        // layout.
        init();
    }

    String Tag = "UserBirthView";
    public void init() {
        tv_edu = (TextView)findViewById(R.id.udetail_edu);
        tv_birth = (TextView)findViewById(R.id.udetail_birth);
        tv_constellation = (TextView)findViewById(R.id.udetail_constellation);
        // All three slots start with the same style and empty text, so a slot that setData never
        // fills shows nothing.
        UIHelper.InitTextView(mContext, tv_edu, 3, 12.0F, cfg_Font.FontColor.UserDetail.FONT_COLOE_BIRTH,"");
        UIHelper.InitTextView(mContext, tv_birth, 3, 12.0F, cfg_Font.FontColor.UserDetail.FONT_COLOE_BIRTH,"");
        UIHelper.InitTextView(mContext, tv_constellation, 3, 12.0F, cfg_Font.FontColor.UserDetail.FONT_COLOE_BIRTH,"");
    }

    /**
     * Hides both the icon and the text of the constellation slot.
     */
    public void hideConstellation(){
        ((ImageView)findViewById(R.id.udetail_constellation_tag)).setVisibility(GONE);
        tv_constellation.setVisibility(GONE);
    }
    /**
     * @param data the static information for the user.
     * @return false if there is no data to show.
     */
    public boolean setData(HashMap<String, Object> data){
        // Set to true only after a slot actually gets text; it is the return value and also
        // decides which slot school or company goes into.
        boolean hasData = false;
        try {
            if(data.containsKey(cfg_key.KEY_BIRTHDAY)){
                //the luc version gets the birthday as a string timestamp and shows only the day,
                //other versions get it as a server timestamp.
                try{
                    ((ImageView)findViewById(R.id.udetail_birth_tag)).setVisibility(VISIBLE);
                    // The luc version expects a String value and other versions a long. A wrong
                    // type throws ClassCastException, which the inner catch handles, so hasData
                    // stays false and school or company moves to the constellation slot. In the
                    // luc branch each '-' in the day text becomes '.'.
                    if(cfgVersion.isLucVersion()){
                        String birth = DataHelper.getDayFromTimeStamp((String)data.get(cfg_key.KEY_BIRTHDAY));
                        tv_birth.setText(birth.replace('-', '.'));
                    }else {
                        tv_birth.setText(DataHelper.getBirthDayFromServerTimeStamp((long)data.get(cfg_key.KEY_BIRTHDAY)));
                    }
                    hasData = true;
                }catch (Exception e){
                    if(lg.isDebug()){
                        e.printStackTrace();
                    }
                }
            }
            // Because && binds tighter than ||, this reads as "school non-empty, or company
            // non-empty". A key that is present with a null value throws here, and the outer catch
            // handles it.
            if(data.containsKey(cfg_key.KEY_SCHOOL) && ((String)data.get(cfg_key.KEY_SCHOOL)).length() > 0 ||
                data.containsKey(cfg_key.KEY_COMPANY) && ((String)data.get(cfg_key.KEY_COMPANY)).length() > 0){
                if(hasData){//if the birth had been get. put the info of edu on tv_edu.
                    ((ImageView)findViewById(R.id.udetail_edu_tag)).setVisibility(VISIBLE);
                    tv_edu.setVisibility(VISIBLE);
                    // When both school and company are given, company is written second and
                    // replaces the school text. The icon changes only for company; school keeps
                    // the layout's default icon.
                    if(data.containsKey(cfg_key.KEY_SCHOOL) && ((String)data.get(cfg_key.KEY_SCHOOL)).length() > 0){
                        tv_edu.setText((String) data.get(cfg_key.KEY_SCHOOL));
                    }
                    if(data.containsKey(cfg_key.KEY_COMPANY) && ((String)data.get(cfg_key.KEY_COMPANY)).length() > 0){
                        tv_edu.setText((String) data.get(cfg_key.KEY_COMPANY));
                        ((ImageView)findViewById(R.id.udetail_edu_tag)).setImageResource(R.drawable.icon_udetail_company);
                    }
                }else{//put the edu on tv_constellation. if the birth had not been get.
                    ((ImageView)findViewById(R.id.udetail_constellation_tag)).setVisibility(VISIBLE);
                    tv_constellation.setVisibility(VISIBLE);
                    // Same order as above: company overwrites school, and the icon is switched to
                    // match whichever one was written last.
                    if(data.containsKey(cfg_key.KEY_SCHOOL) && ((String)data.get(cfg_key.KEY_SCHOOL)).length() > 0){
                        tv_constellation.setText((String) data.get(cfg_key.KEY_SCHOOL));
                        ((ImageView)findViewById(R.id.udetail_constellation_tag)).setImageResource(R.drawable.icon_udetail_school);
                        hasData = true;
                    }
                    if(data.containsKey(cfg_key.KEY_COMPANY) && ((String)data.get(cfg_key.KEY_COMPANY)).length() > 0){
                        tv_constellation.setText((String) data.get(cfg_key.KEY_COMPANY));
                        ((ImageView)findViewById(R.id.udetail_constellation_tag)).setImageResource(R.drawable.icon_udetail_company);
                        hasData = true;
                    }
                }
            }else{
                // With no school or company, the education slot is hidden if a birthday was shown;
                // otherwise the constellation slot's icon is hidden and its text cleared.
                if(hasData){
                    ((ImageView)findViewById(R.id.udetail_edu_tag)).setVisibility(GONE);
                    tv_edu.setVisibility(GONE);
                }else{
                    ((ImageView)findViewById(R.id.udetail_constellation_tag)).setVisibility(GONE);
                    tv_constellation.setText("");
                }
            }

            // Overwrites the constellation slot's text and icon, so when no birthday was shown, a
            // school or company placed there is replaced. Only the icon is made visible here; the
            // text view keeps its current visibility.
            if(data.containsKey(cfg_key.KEY_CONSTELLATION) && !DataHelper.IsEmpty((String)data.get(cfg_key.KEY_CONSTELLATION))){
                ((ImageView)findViewById(R.id.udetail_constellation_tag)).setVisibility(VISIBLE);
                tv_constellation.setText(cfg_astros.getAstorsToChinese((String)data.get(cfg_key.KEY_CONSTELLATION)));
                ((ImageView)findViewById(R.id.udetail_constellation_tag)).setImageResource(R.drawable.icon_udetail_constellation);
                hasData = true;
            }else{
                // Clears old text only when no slot was filled earlier in this call.
                if(!hasData){
                    tv_constellation.setText("");
                }
            }
        }catch (Exception e){
            // A null map lands here too; the result keeps whatever was set before the failure, for
            // example true if the birthday was shown and the school value then failed its cast.
            if(lg.isDebug()){
                e.printStackTrace();
            }
        }
        return hasData;
    }
}
