/*
 * Full-screen page where the user types feedback and sends it. onCreate sets up the Handler, the
 * views and a touch listener, then after 500 ms raises the soft keyboard for the text field. The
 * done button appends app version, channel, device model and SDK level in brackets to the text,
 * posts it to BackgroundService and closes the page. Messages reaching the Handler, to which the
 * header is registered, either close the page (KILL_SELF, after hiding the keyboard) or go to
 * DispatchMessage.
 */
package com.jallemex.Muzzik.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.IconButton;
import com.jallemex.Muzzik.view.NormalTitleView;
import com.umeng.analytics.MobclickAgent;

import config.cfgVersion;
import config.cfg_Device;
import config.cfg_Font;
import config.cfg_key;

import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

public class feedBack extends BaseActivity{
	String choseReason;
	RelativeLayout SecretLayout;
    NormalTitleView header;
    /**
     * Message code that makes the Handler hide the keyboard and finish.
     */
    final private int KILL_SELF = 12;
    /**
     * This Handler, not the inherited field of the same name, is the one this page creates and
     * registers with the header.
     */
    private Handler message_queue = null;
    String musicType;
    boolean isSecret = true;
    EditText ET_SpeakWords;
    TextView ShowRet;
    RelativeLayout inputArea;
    InputMethodManager imm = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView, so both window settings come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		this.Tag       = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		Analyser.submitPageOpenToUmeng(this.getApplicationContext(), Tag);
		InitMessageQueue();
		InitSettings();
		SetInputListener();
		// The keyboard is requested after a delay rather than immediately, once the text field has
		// been laid out.
		message_queue.postDelayed(new Runnable() {
		      @Override
		      public void run() {
		    	  ShowKeyBoard();
		      }
		}, 500);
	}
	
	public void SetInputListener(){
		inputArea.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				ShowKeyBoard();
				// Returning false lets the touch continue to the views, so focus and text editing
				// still work.
				return false;
			}
		});
	}
	
	public void ShowKeyBoard(){
        try {
	        // The InputMethodManager is looked up once and kept in imm for both keyboard methods.
	        if (imm == null){
	        	imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        }
	        imm.showSoftInput(ET_SpeakWords, 0);
        } catch (Exception e){
        	e.printStackTrace();
        }
    }
	
	public void HideKeyboard(){
        try {
	        if (imm == null){
	        	imm = (InputMethodManager)ET_SpeakWords.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        }
	        // getCurrentFocus returns null when nothing has focus; the resulting exception is
	        // caught and only printed.
	        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e){
        	e.printStackTrace();
        }
	}
	
	/**
	 * 初始化消息队列,处理关闭页面及其他消息
	 */
	public  void InitMessageQueue(){
		message_queue = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch (msg.what){
					case KILL_SELF:
						HideKeyboard();
					    feedBack.this.finish();
						break;
					default:
						DispatchMessage(msg);
						break;
				}
			}
		};
	}
	
	public  void InitSettings(){
		inputArea      = (RelativeLayout)findViewById(R.id.input_area);
		ET_SpeakWords = (EditText)findViewById(R.id.et_speakwords);
		ShowRet        = (TextView)findViewById(R.id.comment_show_ret);
		
		UIHelper.InitTextView(this, ET_SpeakWords, 0, 17.0f, cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_MSG, "");
		UIHelper.InitTextView(this, ShowRet,       2, 9.5f,  cfg_Font.FontColor.Comment.FONT_COLOR_COMMENT_SHOW_RET, "");
		IconButton pushTwButton = (IconButton)findViewById(R.id.comment_done);
		// Hint text is set only for a Chinese locale; other locales get an empty hint.
		ET_SpeakWords.setHint(UserProfile.isChinese()
				? "\u4e3a\u4e86Muzzik\u53d8\u5f97\u66f4\u597d\uff0c\u8bf7\u53cd\u9988\u4f60\u5b9d\u8d35\u7684\u610f\u89c1!(\u5982\u9047\u5230\u4f7f\u7528\u95ee\u9898,\u8bf7\u544a\u77e5\u673a\u578b)\nQQ\u7fa4: 123456789"
				: "");
		ET_SpeakWords.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// Enter is consumed, so the key never inserts a line break into the feedback.
				if (keyCode == KeyEvent.KEYCODE_ENTER){
                    return true;
                } else {
                	return false;
                }
			}
		});
		pushTwButton.setIcon(R.drawable.icon_comment_done);
		pushTwButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String words = "";
				try {
					words = ET_SpeakWords.getText().toString();
					// Example: typed text "crash" becomes "crash[version,channel,model,sdk]" with
					// the real values; if any lookup throws, words keeps just the typed text.
					words+= "[" + cfgVersion.Version()
							 + "," + cfg_Device.Channel( feedBack.this.getApplicationContext() )
                             + "," + android.os.Build.MODEL
                             + "," + android.os.Build.VERSION.SDK
                             + "]";
				} catch (Exception e){
					if (lg.isDebug())
						e.printStackTrace();
				}
				
				Message msg   = new Message();
				Bundle  bundle= new Bundle();
				bundle.putString(cfg_key.KEY_MSG,   words);
				// The text travels under KEY_MSG; the page does not wait for a result and closes
				// right after starting the button animation.
				msg.what =  8250;
				msg.obj  =  bundle;
				BackgroundService.PostMessage(msg);
				AnimationHelper.addAvatarAnimation(v, null, null);
				feedBack.this.finish();
			}
		});
		
        header       = (NormalTitleView)this.findViewById(R.id.header);
        header.setTitle(R.drawable.title_feedback_zh);
        header.register(message_queue, this.Tag);
        header.hideBtn();
	}

	public void onDestroy(){
		super.onDestroy();
		NeedTimer = false;
	}
	
	/**
	 * umeng 页面跳转统计
	 */
    public void onPause() {
       super.onPause();
       MobclickAgent.onPause(this);
       // NeedTimer is cleared in onPause, onResume and onDestroy alike, so it stays false for this
       // page.
       NeedTimer = false;
    }
    
    public void onResume() {
       super.onResume();
       MobclickAgent.onResume(this);
       NeedTimer = false;
    }
}
