/*
 * A title bar with a title image, a back button and a player shortcut. Back reports the action and
 * sends page-switch 54 through the registered handler. The player click sends 106. Both listeners
 * check for a null handler because register can come after construction. DispatchMessage maps
 * codes to the shortcut: 8220 and 8221 show it unpaused, 8222 and 8260 pause and hide it, and 8227
 * shows it paused.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;

import config.cfg_key;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

public class NormalTitleView extends RelativeLayout
{
	Context         				mContext;
	/**
	 * Public and set only through register or setMsgQ; it stays null until one of them is called.
	 */
	public Handler 	message_queue;
	
	ImageView     					title;
	String 							tag;
	IconButton						back;
	View.OnClickListener            backListner;
	RelativeLayout                  player;
	HeaderPlayButton                icon_player;
	View.OnClickListener            playListner;
	public NormalTitleView(Context context)
	{
        this(context, null);
    }
	
	public void register(Handler msg_q,String tag_)
	{
		message_queue = msg_q;
		tag = tag_;
	}

	/**
	 * Same as register.
	 */
	public void setMsgQ(Handler msg_q,String tag_)
	{
		register(msg_q, tag_);
	}
	
	public void DispatchMessage(Message msg)
	{
	    switch(msg.what)
	    {
            case 8220:
            case 8221:
            {
                player.setVisibility(View.VISIBLE);
                icon_player.NotPause();
                break;
            }
            case 8222:
            case 8260:
            {
                icon_player.Pause();
                player.setVisibility(View.GONE);
                break;
            }
            case 8227:
            {
                player.setVisibility(View.VISIBLE);
                icon_player.Pause();
                break;
            }
            // Codes not listed leave the shortcut unchanged.
            default:break;
	    }
	}
	
	public NormalTitleView(Context context, AttributeSet attrs)
	{
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        inflater.inflate(R.layout.normal_title_view, this);
        title = (ImageView) findViewById(R.id.title_normal_title_view);
        mContext = context;
        back = (IconButton)findViewById(R.id.normal_title_view_back);
    	back.setIcon(R.drawable.icon_normal_title_view_back);
    	backListner = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
			    // The back action is reported even when no handler is registered.
			    Analyser.submitUserActionToUmeng(
			            mContext,
			            tag,
			            cfg_key.UserAction.
			            KEY_UA_BACK);
			    if(message_queue != null)
		        {
			        message_queue.sendMessage(
		                    DataHelper.getPageSwitchMsg(
		                            message_queue,
		                            54, null));
		        }
			    else
			    {
			        if(lg.isDebug())
			        {
	                    lg.i(lg.fromHere(), lg._FUNC_(), "msgQ is NULL");
	                }
			    }
			}
		};
		back.setOnClickListener(backListner);
		player          = (RelativeLayout) findViewById(R.id.player);
        icon_player     = (HeaderPlayButton) findViewById(R.id.icon_player);
        playListner     = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(message_queue != null)
                {
                    message_queue.sendMessage(
                            DataHelper.getPageSwitchMsg(
                                    message_queue, 
                                    106, null));
                }
            }
        };
        player.setOnClickListener(playListner);
	}
	
	public void setTitle(int resTitle)
	{
		UIHelper.setImageViewResource(mContext, title, resTitle);
	}
	
    /**
     * Changing the icon resource also makes the player shortcut visible.
     */
    public void updateMoreButtonResource(int resId)
	{
        icon_player.updateMoreButtonResource(resId);
	    player.setVisibility(View.VISIBLE);
	}
    
    public void showBtn()
    {
        player.setVisibility(View.VISIBLE);
    }
    
    public void hideBtn()
    {
        player.setVisibility(View.GONE);
    }
    
    /**
     * Releases the header play icon first, then drops the listener fields.
     */
    public void onDestory()
    {
        icon_player.onDestory();
        backListner = null;
        playListner = null;
    }
}
