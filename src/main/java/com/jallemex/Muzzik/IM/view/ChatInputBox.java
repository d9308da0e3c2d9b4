/*
 * A chat input bar that takes typed text and emoji, sends typing notices, and broadcasts the text
 * as a new private chat record. The constructor inflates the layout and calls initPannel, which
 * wires the EditText, the emoji button and the done area. Touches and emoji-button clicks go as
 * empty messages to the Handler passed to register; until register is called those messages are
 * skipped and targetId is null. AckEmotionMessage inserts an emoji at the cursor and rebuilds the
 * whole text as a SpannableString with image spans. isEmotionTableShow is shared by the emoji
 * button handler and the Force methods so the icon matches the table.
 */
package com.jallemex.Muzzik.IM.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.IM.util.TypingMessageSender;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.IconButton;

import config.cfg_Operate.OperateType;
import config.cfg_Font;
import config.cfg_emotions;
import config.cfg_key;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import profile.UserProfile;

import util.DataHelper;
import util.brocast.BrocastHelper;
import util.data.lg;
import util.ui.SequenceInString;
import util.ui.UIHelper;

/**
 * 聊天输入框控件
 */
public class ChatInputBox extends RelativeLayout {
	
	EditText      et_speakwords;
	
	IconButton    emotion;
	RelativeLayout       done_area;
	IconButton    done;
	FrameLayout   input_area;
	
	/**
	 * Decides whether the emoji button asks to hide or show the table next; the Force methods keep
	 * it in step when the table changes elsewhere.
	 */
	boolean       isEmotionTableShow = false;
	
	String        targetId;
	
    public ChatInputBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.chat_input_box, this);
     
        initPannel();
    }

    public ChatInputBox(Context context) {
        this(context,null);
    }

    Handler message_queue;
    /**
     * Must be called before touches and clicks have any effect, since each handler checks
     * message_queue for null.
     */
    public void register(Handler msgQ,String targetId){
    	this.message_queue = msgQ;
    	this.targetId = targetId;
    }
    
    public void initPannel(){
    	
		et_speakwords = (EditText)findViewById(R.id.et_speakwords);
		et_speakwords.setTextSize(15);
		et_speakwords.setVerticalScrollBarEnabled(false);
		et_speakwords.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		et_speakwords.setHint("                                                                                       ");
		et_speakwords.setTextColor(cfg_Font.FontColor.Twlist.FONT_COLOR_TWLIST_USER_NAME);
		
		et_speakwords.addTextChangedListener(new TextWatcher() {
			
			// Starts at 0, so the first edit after setup always sends a typing notice.
			long lastSendTypeMessageTime = 0;
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
				// The done icon reflects whether there is anything to send; clearing the field
				// after sending brings back the plain icon through this path.
				if(et_speakwords.getText() == null || DataHelper.IsEmpty(et_speakwords.getText().toString())){
					// 发送的消息为空
		    		done.setIcon(R.drawable.icon_im_done);
	    	    }else{
	    	    	done.setIcon(R.drawable.icon_im_done_focus);
	    	    }
				
				// Throttles typing notices: with a notice sent at stamp 100, edits at 103 and 105
				// send nothing and an edit at 106 sends one, as 106 - 100 > 5.
				if(DataHelper.CgetCurrentTimeStamp() - lastSendTypeMessageTime > 5){
					lastSendTypeMessageTime = DataHelper.CgetCurrentTimeStamp();
				    // The instance is not kept; only its construction is invoked here.
				    new TypingMessageSender(getContext(), targetId, Conversation.ConversationType.PRIVATE);
				}
				
			}
		});
		
		et_speakwords.setOnTouchListener(new OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				
				if(message_queue != null)
					message_queue.sendEmptyMessage(OperateType.REQUEST_SHOW_KEYBOARD);
				
				// Returning false leaves the touch to the EditText, so cursor placement and focus
				// still happen.
				return false;
			}
		});
		
		// 功能按钮
		emotion = (IconButton)findViewById(R.id.emotion);
		done = (IconButton)findViewById(R.id.done);
		done_area = (RelativeLayout)findViewById(R.id.done_area);
		
		// 设置控件Icon
		emotion.setIcon(R.drawable.icon_im_emotion);
		done.setIcon(R.drawable.icon_im_done);
		
		// 点击此区域时通知消息队列
		input_area = (FrameLayout)findViewById(R.id.input_area);
		input_area.setOnTouchListener(new OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				
				if(message_queue != null)
					message_queue.sendEmptyMessage(OperateType.REQUEST_SHOW_KEYBOARD);
				
				return false;
			}
		});
		
		// 绑定控件的响应函数
		
		// 显示/隐藏 表情
		emotion.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Without a handler the click does nothing, and the flag and icon stay unchanged.
				if(message_queue == null)
					return ;
				
				if(isEmotionTableShow){
					// 如果表格现在是显示的
					message_queue.sendEmptyMessage(OperateType.REQUEST_HIDE_EMOTION_TABLE);
					isEmotionTableShow = false;
					emotion.setIcon(R.drawable.icon_im_emotion);
				} else {
					// 显示表格
					message_queue.sendEmptyMessage(OperateType.REQUEST_SHOW_EMOTION_TABLE);
					isEmotionTableShow = true;
					emotion.setIcon(R.drawable.icon_im_emotion_focus);
				}
			}
		});
		done_area.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				if(message_queue == null || et_speakwords.getText() == null)
					return ;
				
				String speakworkds = et_speakwords.getText().toString();
				// Empty text is never broadcast, and the field is left as it is.
				if(!DataHelper.IsEmpty(speakworkds)){
					
					Bundle b = new Bundle();
					b.putString(cfg_key.KEY_MSG, speakworkds);
					b.putLong(cfg_key.KEY_TIME, System.currentTimeMillis());
					b.putString(cfg_key.IM.TARGET_ID, targetId);
					b.putString(cfg_key.IM.SENDER_ID, UserProfile.getId());
					b.putString(cfg_key.IM.MESSAGE_TYPE, cfg_key.IM.MESSAGE_TYPE_TEXT);
					BrocastHelper.SendSendNewPrivateChatRecordMessage(getContext(),b);
					
					// Clearing the field fires afterTextChanged, which resets the done icon.
					et_speakwords.setText("");
				}
			}
		});
    }
    public void UpdateInputArea(){
    	et_speakwords.invalidate();
    }
    
    /**
     * Changes only the flag and icon and sends no message; used to sync after the table has been
     * hidden by other code.
     */
    public void ForceHideEmotionTable(){
    	isEmotionTableShow = false;
		emotion.setIcon(R.drawable.icon_im_emotion);
    }
    public void ForceShowEmotionTable(){
    	isEmotionTableShow = true;
		emotion.setIcon(R.drawable.icon_im_emotion_focus);
    }
    
    public EditText getInputWidge(){
    	return et_speakwords;
    }
    
    /**
     * pos indexes cfg_emotions.emotion_value; the emoji goes in at the cursor as two formatted
     * pieces: the value itself and value - 0x1F600 + 0xDE00 (0x1F601 gives 0xDE01).
     */
    public void AckEmotionMessage(int pos){
		StringBuffer text = new StringBuffer(et_speakwords.getText().toString());
		int insert = et_speakwords.getSelectionStart(); 
		
		boolean isEmotionPosition = false;
		try{
			// codePointAt throws when the cursor is at the end of the text; the empty catch treats
			// that as not an emotion position.
			if (cfg_emotions.isEmotionChar(text.codePointAt(insert))) {
				isEmotionPosition = true;
			}
		} catch( Exception e){}
		
		// When the cursor sits on an emotion char, the text is split there and rebuilt as head,
		// emoji, tail.
		if(isEmotionPosition){
			String head = text.substring(0, insert);
			String tail = text.substring(insert, text.length());
			text.delete(0, text.length());
			
			if(lg.isDebug()){
				lg.i(lg.fromHere(),lg._FUNC_(),
						      head + " + " + tail);
			}
			
			text.append(head);
			text.append(String.format("%c",cfg_emotions.emotion_value[pos]));
			text.append(String.format("%c", 
					cfg_emotions.emotion_value[pos] - 0x1F600 + 0xDE00));
			text.append(tail);
		} else {
			// 处理输入emoji表情的赋值
			text.insert(insert, 
				String.format("%c",cfg_emotions.emotion_value[pos]));
			
			text.insert(insert + 1, 
				String.format("%c", 
					cfg_emotions.emotion_value[pos] - 0x1F600 + 0xDE00));
		}
		
		{
			// Filter pass: an emotion code point copies it and the next char and skips both, a
			// lone isEmotionTail char is dropped, and anything else is copied, so "a", emotion,
			// tail, "b" is kept whole while a tail with no lead disappears.
			String tmp = text.toString();
			String val = "";
			int len = tmp.length();
			for(int i=0;i<len;i++){
				if(DataHelper.isEmotion(tmp.codePointAt(i))){
					val += tmp.charAt(i);
					val += tmp.charAt(i+1);
					i++;
				} else if( DataHelper.isEmotionTail(tmp.codePointAt(i))){
					
				} else {
					val += tmp.charAt(i);
				}
			}
			
			SpannableString spannableString = new SpannableString(val);
			
			ArrayList<SequenceInString> ret = DataHelper.getEmotions(val);
			
			// Each span covers start through end inclusive, sized for the input box and offset by
			// 15% of line height (line height 40 gives 6).
			for( SequenceInString sequence : ret ){
				int code = text.codePointAt(sequence.start);
				spannableString.setSpan(
				  UIHelper.getEmotionSpen(getContext(),code, 
						cfg_emotions.getEmotionWidthChatInputBox(code),
						cfg_emotions.getEmotionHeightChatInputBox(code),
						  (int)(et_speakwords.getLineHeight()*0.15)
						  ),
							  sequence.start, sequence.end + 1,
							  Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			// Replacing the text fires afterTextChanged again, which updates the done icon and may
			// send a typing notice.
			et_speakwords.setText(spannableString);
		}
    	
	    
	    try{
			// Moves the cursor past the two inserted pieces; a position outside the new text
			// throws, which is caught and printed.
			et_speakwords.setSelection(insert + 2);
	    } catch ( Exception e){e.printStackTrace();}
	}
}
