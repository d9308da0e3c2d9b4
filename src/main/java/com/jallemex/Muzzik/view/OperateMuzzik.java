/*
 * Shows one feed card made of a title line over two child views, a context area and a music area,
 * inflated from a layout in the constructor. register hands the message handler and tag to both
 * children. Each bind, avatar, like-state and playback call is passed on to the child that owns
 * it. setData skips rebinding when the incoming message id equals the last one bound, so repeated
 * binds of the same item leave the views as they are.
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

public class OperateMuzzik extends RelativeLayout {
    String tag = "OperateMuzzik";
    Handler message_queue;
    /**
     * Id of the item currently bound, compared in setData to skip repeat binds.
     */
    public String mark_msgid = "";
    Context mContext;

    TextView title;
    OperateContextItem context;
    OperateMusicItem music;
    

    public OperateMuzzik(Context context) {
        this(context, null);
    }

    public OperateMuzzik(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
    
    public void register(Handler msgQ, String tag)
    {
    	message_queue = msgQ;
    	this.tag = tag;
    	// Relies on init having run in the constructor, since context and music are null until the
    	// layout is inflated.
    	context.register(msgQ, tag);
    	music.register(msgQ, tag);
    	
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.operate_muzzik, this);
        title = (TextView) findViewById(R.id.title);
        context = (OperateContextItem) findViewById(R.id.context_area);
        music = (OperateMusicItem) findViewById(R.id.music_area);
        
        UIHelper.InitTextView(mContext, title, Typeface.NORMAL, 12.0f, cfg_Font.FontColor.OPERATE_TITLE, "");
    }
    
    public void updateAvatar()
    {
    	context.updateAvatar();
    }
    
    
    public void forceUpdateAvatar()
    {
    	context.forceUpdateAvatar();
    }
    

    public void setData(HashMap<String, Object> data, boolean isFling, boolean isScrollFast, boolean isScrollSlow) {
        
        // Skips the whole bind when the id matches. Each child call is wrapped on its own, so a
        // failure in the context area still lets the title and music area update.
        if(!mark_msgid.equals((String) data.get(cfg_key.KEY_MSGID)))
        {
        	try {
				context.setData(data, isFling, isScrollFast, isScrollSlow);
			} catch (Exception e) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
        
	    	String strtitle = "";
	        if (data.containsKey(cfg_key.KEY_TITLE)) {
	            strtitle = (String) data.get(cfg_key.KEY_TITLE);
	        }
        
	        title.setText(strtitle);
	
	        // Recorded before the music area binds, so if music.setData throws, this id still
	        // counts as bound and the next call with it does nothing.
	        mark_msgid = (String) data.get(cfg_key.KEY_MSGID);
	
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
    
    public String getPlayId()
    {
    	return music.getPlayId();
    }
    
    public void updateLikeState()
    {
    	music.updateLikeState();
    }

    
   
}
