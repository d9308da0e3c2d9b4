/*
 * Wraps a NormalTitleView header and forwards registration, title, button and teardown calls to
 * it. loadMusicInfo reads the PlayService state and schedules delayed messages on the registered
 * handler. DispatchMessage passes the player codes it knows on to the header. register must run
 * before loadMusicInfo.
 */
package com.jallemex.Muzzik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jallemex.Muzzik.R;

import service.PlayService;

public class NormalPlayerTitle extends LinearLayout
{
	Context 				mContext;
	NormalTitleView 		header;
	Handler message_queue;
	public void register(Handler msgQ,String Tag)
	{
		message_queue = msgQ;
		header.register(msgQ,Tag);
		return;
	}
	
	public NormalPlayerTitle(Context context)
	{
        this(context, null);
    }
	
	public void DispatchMessage(Message msg,boolean isAtTopPage)
	{
	    switch(msg.what)
	    {
            // Only these five codes reach the header; all others are ignored.
            case 8220:
            case 8221:
            case 8222:
            case 8227:
	        case 8260:
	        {
	            header.DispatchMessage(msg);
	            break;
	        }
	    }
	}
	
	public void loadMusicInfo()
    {
        // Nothing is scheduled in state 2 or -1. In state 0, 8220 comes at 1 s and 8221 at 2 s. In
        // state 4, 8220 shows the player unpaused at 1 s, then 8227 switches it to paused at 2 s.
        if(2 == PlayService.getCurrentState() || -1 == PlayService.getCurrentState())
        {
            return;
        }
        // Needs register to have run first, since message_queue is used without a null check.
        message_queue.sendEmptyMessageDelayed(8220, 1000);
        switch (PlayService.getCurrentState()) {
            case 0:
                message_queue.sendEmptyMessageDelayed(8221 ,2000);
                break;
            case 4:
                message_queue.sendEmptyMessageDelayed(8227 ,2000);
                break;
            default:
                break;
        }
        return;
    }
	
    public NormalPlayerTitle(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        inflater.inflate(R.layout.normal_title, this);
        mContext = context;
        initPannel();
    }
    
    public void initPannel()
    {
        // The header must exist in the normal_title layout, because every other method
        // dereferences it.
        header  = (NormalTitleView)findViewById(R.id.no_play_title);
    }
	
	public void setTitle(int resTitle)
	{
		header.setTitle(resTitle);
	}
	
    public void updateMoreButtonResource(int resId)
    {
        header.updateMoreButtonResource(resId);
    }
    
    public void showBtn()
    {
        header.showBtn();
    }
    
    public void hideBtn()
    {
        header.hideBtn();
    }
    
    public void onDestory()
    {
        header.onDestory();
    }
}
