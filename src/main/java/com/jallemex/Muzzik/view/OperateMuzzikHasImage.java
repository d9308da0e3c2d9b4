/*
 * Shows the same title, context area and music area card as the text-only variant, but its context
 * area also shows an image. Binding sets the title and stored id first, then the context and music
 * areas, each guarded separately. Unlike the text-only card, it asks the context area to recheck
 * its image on every setData call, even when the id is unchanged. forceUpdateAvatar also forces
 * that image check after refreshing the avatar.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;

import config.cfg_Font;
import config.cfg_key;

import java.util.HashMap;

import util.data.lg;
import util.ui.UIHelper;

public class OperateMuzzikHasImage extends RelativeLayout {
    String tag = "operateMuzzikHasImage";
    Handler message_queue;
    public String mark_msgid = "";
    Context mContext;

    TextView title;
    /**
     * Public, so code outside this view can work with the image-bearing context area directly.
     */
    public OperateContextItemHasImage context;
    OperateMusicItem music;
    

    public OperateMuzzikHasImage(Context context) {
        this(context, null);
    }

    public OperateMuzzikHasImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
    
    public void register(Handler msgQ, String tag)
    {
    	this.message_queue = msgQ;
    	this.tag = tag;
    	context.register(msgQ, tag);
    	music.register(msgQ, tag);
    	
    }
    
    public String getPlayId()
    {
    	return music.getPlayId();
    }
    
    public void updateAvatar()
    {
    	context.updateAvatar();
    }
    
    public void forceUpdateAvatar()
    {
    	updateAvatar();
    	context.forceCheckImage();
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.operate_muzzik_has_image, this);
        title = (TextView) findViewById(R.id.title);
        context = (OperateContextItemHasImage) findViewById(R.id.context_area);
        music = (OperateMusicItem) findViewById(R.id.music_area);
        
        UIHelper.InitTextView(mContext, title, Typeface.NORMAL, 12.0f, cfg_Font.FontColor.OPERATE_TITLE, "");
    }
    

    public void setData(HashMap<String, Object> data, boolean isFling, boolean isScrollFast, boolean isScrollSlow) {
    	
    	
        // Runs only for a new message id; the image check after this block runs either way.
        if(!mark_msgid.equals((String) data.get(cfg_key.KEY_MSGID)))
        {
        	
	    	String strtitle = "";
	        if (data.containsKey(cfg_key.KEY_TITLE)) {
	            strtitle = (String) data.get(cfg_key.KEY_TITLE);
	        }
	    	
	        title.setText(strtitle);
	
	        // Set before either child binds, so a throw in context.setData or music.setData still
	        // leaves this id marked, and the next bind with it is skipped.
	        mark_msgid = (String) data.get(cfg_key.KEY_MSGID);
		
			try {
				context.setData(data, isFling, isScrollFast, isScrollSlow);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
	
	        try {
	            music.setData(data, isFling, isScrollFast, isScrollSlow);
	        }
	        catch(Exception e)
	        {
	        	if(lg.isDebug())
	        	{
	        		e.printStackTrace();
	        	}
	        }

        }
        // Always passes false for isFling, whatever the caller sent, while keeping the caller's
        // slow-scroll flag.
        context.CheckImage(false, isScrollSlow);
    }
    
    /**
     * Forwards the caller's fling and slow-scroll flags unchanged, unlike the check made inside
     * setData.
     */
    public void CheckImage(boolean isFling, boolean isScrollSlow)
    {
    	context.CheckImage(isFling, isScrollSlow);
    }
    
    public void updateLikeState()
    {
    	music.updateLikeState();
    }
    
    public void updateUI()
    {
    	context.updateUI();
    	music.updateUI();
    }
    
    public void initMessage()
    {
    	context.initMessage();
    }
    
    public void Stop()
    {
    	music.Stop();
    }
    
    public void Loading()
    {
    	music.Loading();
    }
    
    public void Play()
    {
    	music.Play();
    }

    
   
}
