/*
 * Shows a web address passed in the launching Intent inside a WebView, with a title bar, a thin
 * progress strip and a menu for opening the page in an external browser or sharing it. onCreate
 * reads the URL, share title, message and image from the extras, then calls initMessage,
 * initPannel and initData in that order, because the click listeners and page-load callbacks use
 * the Handler and views those steps create. Button clicks and dialog choices travel as Messages
 * through message_queue into DispatchMessage, which picks an action from the integer stored under
 * "url" in the message bundle. Share state such as share_url and shareTitle lives in fields not
 * declared in this class and is handed to ShareUrlDestinationPage.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.view.IconButton;
import com.jallemex.Muzzik.view.ShareDialog;
import com.jallemex.Muzzik.view.WebsiteDialog;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfg_Device;
import config.cfg_Operate;
import config.cfg_key;

import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.ImgHelper;

public class WebPage extends BaseActivity{
	IconButton     web_view_back;
	RelativeLayout web_view_more;
	TextView       title_web_view;
	View        	web_load_progress;
	WebView		   webView;
	WebsiteDialog  dialog;
	ShareDialog    shareDialog;
	String         url = "";
	String         image = "";
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		
		// Tag is the page name used in every analytics call below.
		Tag          = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());	
		transferData = this.getIntent().getExtras();
		/**
		 * 进入页面,上报一次umeng
		 */
		if (transferData != null && 
				transferData.containsKey(cfg_key.KEY_FROM) &&
				cfg_key.KEY_NOTIFICATION.equals(transferData.getString(cfg_key.KEY_FROM))){
			// When opened from a notification (KEY_FROM equals KEY_NOTIFICATION) the page-open
			// event carries that source; otherwise it is reported without one.
			Analyser.submitPageOpenToUmeng( WebPage.this.getApplicationContext(), Tag, cfg_key.KEY_NOTIFICATION);
		} else {
			Analyser.submitPageOpenToUmeng(WebPage.this.getApplicationContext(), Tag);
		}
		/**
		 * 获取传递过来的Url
		 */
		if (transferData != null){
			// Without a website URL there is nothing to load, so the activity closes at once and
			// none of the views or the WebView are set up.
			if (transferData.containsKey(cfg_key.KEY_WEBSITE_URL)){
				url = this.getIntent().getExtras().getString(cfg_key.KEY_WEBSITE_URL);
				image = this.getIntent().getExtras().getString(cfg_key.KEY_IMAGE);
				// share_url starts as the launch URL; GoToShareDestinationPage may later replace
				// it with the address the WebView is actually showing.
				share_url = url;
				shareTitle = this.getIntent().getExtras().getString(cfg_key.KEY_TITLE);
			    shareContent = this.getIntent().getExtras().getString(cfg_key.KEY_MSG);//分享的网站Msg
				if (lg.isDebug()){
					lg.i(lg.fromHere(), lg._FUNC_(), ""+url);
				}
				initMessage();
				initPannel();
				initData();
			} else {
				this.finish();
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	public void initMessage(){
		// Every message posted to this Handler is passed on to DispatchMessage.
		message_queue = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				WebPage.this.DispatchMessage(msg);
			}
		};
		this.message_queue = message_queue;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void initPannel(){
		web_view_back  = (IconButton)findViewById(R.id.web_view_back);
		web_view_more  = (RelativeLayout)findViewById(R.id.web_view_more);
		/**
		 * 设置网页显示
		 */
		webView = (WebView)findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings(); // 得到WebView 中的一个设置
		if (webSettings != null) {
			webSettings.setSupportZoom(true); // 允许放大缩小
			webSettings.setPluginsEnabled(true);
			webSettings.setUseWideViewPort(false);
			webSettings.setJavaScriptEnabled(true);// 支持Js 重要
			webSettings.setBuiltInZoomControls(true);
			webSettings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
		}
		
		title_web_view = (TextView)findViewById(R.id.title_web_view);
		// Placeholder text until onReceivedTitle supplies the page's own title.
		title_web_view.setText("正在加载...");
		
		web_view_back.setIcon(R.drawable.icon_normal_title_view_back);
		web_view_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebPage.this.finish();
				Analyser.submitUserActionToUmeng(WebPage.this.getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_BACK);
				// The exit animation is set right after finish() so it applies to this closing
				// transition.
				WebPage.this.overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
			}
		});

		web_view_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The more button does not open the menu directly: it posts page-switch code 55,
				// which DispatchMessage turns into the WebsiteDialog.
				if (message_queue != null)
					message_queue.sendMessage(DataHelper.getPageSwitchMsg(message_queue, 55, null));
			}
		});
		web_load_progress  = findViewById(R.id.web_page_progress);
	}
	
	public void initData(){
		if (lg.isDebug()){
			lg.i(lg.fromHere(), "url", ""+url);
		}
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The toolbar title follows the page title; GoToShareDestinationPage later reads
				// this text back as the share title.
				title_web_view.setText(title);
				if (lg.isDebug()){
					lg.i(lg.fromHere(), "title", ""+title);
				}
			}
			
			public void onProgressChanged(WebView webView, int progress) {
				if (lg.isDebug()){
					lg.i(lg.fromHere(), "progress", "progress = " + progress + " title = " + webView.getTitle());
				}
				// At 100 the strip is hidden; any other value rebuilds it through ImgHelper as a
				// screen-wide bar 1.5 dp tall for that progress, and a failure while building it
				// is ignored so loading carries on.
				if (100 == progress){
					web_load_progress.setVisibility(View.GONE);
				} else {
					try {
						Drawable drawable = ImgHelper.makeOrangeProgress(cfg_Device.getWidth(WebPage.this.getApplicationContext()), DataHelper.dip2px(WebPage.this.getApplicationContext(), 1.5f), progress);
						if (drawable != null){
							web_load_progress.setBackgroundDrawable(drawable);
						}
					} catch (Exception e){
						if (lg.isDebug()){
							e.printStackTrace();
						}
					}
				}
			}
		};
		
		webView.setWebChromeClient(wvcc);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app, which is what gives onKeyDown a history to step back through.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
	
	
	public void DispatchMessage(Message msg){
		// Debug logging leaves out the listed frequent message types.
		if (lg.isDebug() && 
				cfg_Operate.OperateType.BROCAST_PLAY_POSITION != msg.what &&
				cfg_Operate.OperateType.SWITCH_TITLE != msg.what &&
				cfg_Operate.OperateType.REQUEST_MORE_FINISH != msg.what &&
				cfg_Operate.OperateType.BROCAST_AVATAR_IMAGE_LOAD_SUCCESS != msg.what &&
				cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE != msg.what &&
				cfg_Operate.OperateType.REQUEST_RENDER_MESSAGE_FINISH != msg.what &&
				cfg_Operate.OperateType.BROCAST_SMALL_DETAIL_IMAGE_FOR_DETAIL_LOAD_SUCCESS != msg.what){
			lg.i(lg.fromHere(), "msg.what", ""+msg.what + " " + cfg_Operate.getMessageType(msg.what));
		}
		switch (msg.what){
			case 8195:
				// Page-switch messages carry a Bundle whose int under "url" selects the action; it
				// is not an address.
				Bundle bundle = (Bundle)msg.obj;
				if (lg.isDebug()){
					lg.i(lg.fromHere(), "PAGE_SWITCH", "url = " + bundle.getInt("url"));
				}
				switch (bundle.getInt("url")){
					case 55:
						Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_SHOW_BROSER_MENU);
						// The menu dialog is built once, on first use, and reused; it gets this
						// Handler so its choices come back through DispatchMessage.
						if (dialog == null){
							dialog = new WebsiteDialog(WebPage.this);
							dialog.setCanceledOnTouchOutside(true);
							dialog.setMessageQueue(message_queue, Tag);
						}
						dialog.show();
						break;	
					case 78:
						GoToShareDestinationPage(msg);
						break;
					// Hands the launch URL, not the page currently shown, to whatever app handles
					// ACTION_VIEW; a failure such as no app for it is only printed.
					case 91: 
						dialog.dismiss();
						try {
							Intent intent = new Intent();    
						    intent.setAction("android.intent.action.VIEW");    
						    Uri content_url = Uri.parse(url);
						    intent.setData(content_url);     
						    startActivity(intent);
						} catch (Exception e){
							e.printStackTrace();
						}
					   break;
					case 92:
						dialog.dismiss();
						GoToSharePage();
						break;
				}
				break;	
		}
	}
	
	public void GoToSharePage(){
		// Built once and registered on message_queue, so the target the user picks can come back
		// as a message.
		if (shareDialog == null){
			shareDialog = new ShareDialog(this);
			shareDialog.setCanceledOnTouchOutside(true);
			shareDialog.register(message_queue);
		}
		shareDialog.show();
	}
	
	public void GoToShareDestinationPage(Message msg){
		if (shareDialog != null){
			shareDialog.dismiss();
		}
		Bundle params = (Bundle)msg.obj;
		// Only a weibo share captures the WebView into a full-size ARGB_8888 bitmap in shareBmp; a
		// view of zero width or height makes createBitmap throw, which is caught.
		if (params.getInt(cfg_key.KEY_ID) == R.id.share_to_weibo){
			try {
				shareBmp = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
				webView.draw(new Canvas(shareBmp));
			} catch (Exception e){
				if (lg.isDebug()){
					e.printStackTrace();
				}
			}
		}
		// share_msgid takes share_url before the lines below may replace share_url with the
		// current page address.
		share_msgid = share_url;
		website_image_url      = cfgUrl.getImageUrl(image);
		if (lg.isDebug()){
			lg.i(lg.fromHere(), lg._FUNC_(), ""+share_url);
			lg.i(lg.fromHere(), lg._FUNC_(), ""+website_image_url);
			lg.i(lg.fromHere(), lg._FUNC_(), ""+shareTitle);
			lg.i(lg.fromHere(), lg._FUNC_(), ""+shareContent);
		}
		try {
			// The shown title and the WebView's current address override the launch values when
			// available; an error here leaves the earlier values in place.
			shareTitle = title_web_view.getText().toString();
			if (!DataHelper.IsEmpty(webView.getUrl()))
				share_url = webView.getUrl();
		} catch (Exception e){
			// 获取WebView 标题异常时忽略
		}
		super.ShareUrlDestinationPage(msg, share_url, Tag);
	}
	
	/**
	 * umeng 页面跳转统计
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
    public void onPause() {
       super.onPause();
       MobclickAgent.onPause(this);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back first walks the WebView history; only when there is none left does the default key
        // handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {  
        	webView.goBack();   
            return true;  
        }   
        return super.onKeyDown(keyCode, event);  
    }  
    
    @Override
	public void onDestroy(){
		super.onDestroy();		
		if (webView != null) {
			// Stopping the load and dropping the reference means onKeyDown, which checks for null,
			// skips the history step if a key arrives late.
			webView.stopLoading();
		}
		webView = null;
	}
}
