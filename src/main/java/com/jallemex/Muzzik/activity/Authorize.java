/*
 * Drives the sign-in screen: phone-number-and-password login, third-party authorization through
 * QQ, Sina Weibo and WeChat, and links to registration and password reset. Each path gathers
 * credentials on the UI thread, sends them to the server from a short-lived worker thread, and
 * hands the reply back to the Handler built in InitMessageQueue, which dispatches by msg.what on
 * the main thread. A successful third-party reply fills UserProfile, persists it through
 * ConfigHelper and starts BackgroundService for database setup. It then opens either the rename
 * screen or the recommendation screen. The fields access_id and access_token carry the token of
 * whichever provider finished last, from its callback to the worker thread that posts it.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.AuthorizeAckData;
import com.jallemex.Muzzik.ackdata.UserDetailAckData;
import com.jallemex.Muzzik.activity.account.ReSetPasswordVerifyPhoneNumber;
import com.jallemex.Muzzik.activity.account.RegisterViaPhone;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Notice;
import config.cfg_cache;
import config.cfg_key;

import datatype.UserInfo;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import model.ImageStore;
import model.UserInfoPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import profile.UserProfile;

import service.BackgroundService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.ToastHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;
import util.net.HttpHelper;
import util.ui.FontHelper;
import util.ui.UIHelper;

/**
 * Activity that owns the login layout; network replies and provider callbacks converge on
 * message_queue so UI work happens on the main thread.
 */
public class Authorize extends BaseActivity {
	static final int AUTHORIZE_ACTIVITY_RESULT_CODE 				= 0 ;
	
	/**
	 * SDK objects are kept as fields because onActivityResult must forward the Weibo SSO result to
	 * the same SsoHandler that started it; all three are cleared in onDestroy.
	 */
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler_weibo;
	private QQAuth mQQAuth;


	RelativeLayout weibo_authorize;
	RelativeLayout qq_authorize;
	RelativeLayout cover_qq;
	RelativeLayout cover_weibo;
	
	FrameLayout touch_login_btn;
	
	Bitmap background;
	
	/**
	 * Created in InitMessageQueue during onCreate. Click handlers, provider callbacks and onResume
	 * post to it, so it must exist before any of them run; worker threads check it for null before
	 * sending.
	 */
	private Handler message_queue = null;
	
	/**
	 * Local message codes: 8*1024+4 = 8196 and 8*1024+1 = 8193, and PAGE_SWITCH below is 8*1024+3
	 * = 8195, which keeps them apart from the two-digit request codes.
	 */
	final int HTTP_POST_ERROR 								= 8 * 1024 + 4;
	final int TOAST_MSG 									= 8 * 1024 + 1;
	
	/**
	 * Request and acknowledge codes come in pairs that differ by one, e.g. 80/81 for phone login
	 * and 84/85 for Weibo. Request codes are passed to Post, while the Handler reacts to the
	 * acknowledge codes and to the three REGISTER request codes that provider callbacks post
	 * directly.
	 */
	final int REQUEST_LOGIN 								= 80 ;
	final int ACK_REQUEST_LOGIN 							= 81 ;
	final int PAGE_SWITCH 									= 8*1024 + 3;
	final int REQUEST_AUTHORIZE 							= 82 ;
	final int ACK_REQUEST_AUTHORIZE 						= 83 ;
	final int REQUEST_REGISTER_VIA_SINA_WEIBO 				= 84 ;
	final int ACK_REQUEST_REGISTER_VIA_SINA_WEIBO 			= 85 ;
	
	final int REQUEST_REGISTER_VIA_QQ 					    = 88 ;
	final int ACK_REQUEST_REGISTER_VIA_QQ 				    = 89 ;
	
	final int REQUEST_REGISTER_VIA_WECHAT 					= 96 ;
	final int ACK_REQUEST_REGISTER_VIA_WECHAT 			    = 97 ;
	
	final int ACK_REQUEST_USER_DETAIL 						= 49 ;
	/**
	 * 8*20+1 = 161; sent as the "MessageType" extra when CreateDateBase starts BackgroundService.
	 */
	final int INIT_DATABASE 								= 8 * 20 + 1 ;
	
	final int NOTICE_TIME_NORMAL 							= 3; 
	final int NOTICE_TIME_IMPORTANT 						= 4; 
	final int NOTICE_TIME_NOT_IMPORTANT 					= 2; 
	
	
    final String SERVER_ERROR                               = cfg_Notice.SERVER_ERROR;
    
    String isMuzzikUser                                     = "1";
     
    String ConfigName           				            = cfg_cache.UserConfig; 
    
	/**
	 * Shared between provider callbacks and the worker threads that post their tokens. access_id
	 * receives the Weibo uid or QQ openid; access_token receives the Weibo token, the QQ token or,
	 * in onResume, the WeChat code. SubDealWithLoginResponse later stores access_token as the
	 * profile's Fbtoken.
	 */
	String access_id                                        = "" ;
	String access_token                                     = "" ;
	String qqScrop                                          = "" ;
	
	EditText input_phone_number;
	EditText input_password;
	
	ImageView hint_phone_number;
	ImageView hint_password;
	
	/**
	 * Throttle flag for phone login. It is set on a login attempt and cleared by a delayed
	 * runnable 10 seconds later, so extra taps in that window are ignored.
	 */
	boolean isTryingToLogin                                 = false;
	
	/**
	 * Copied from the inputs on the UI thread before the worker thread starts; the worker then
	 * reads them to build the request.
	 */
	String strPhoneNumber;
	String strPassword;
	
	/**
	 * Cached lazily by HideKeyboard and replaced on each ShowKeyBoard call.
	 */
	InputMethodManager imm                                  = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Derived from this source file's name; labels every Umeng page and user-action event sent
	    // from this screen.
	    Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
	    Analyser.submitPageOpenToUmeng( getApplicationContext(), Tag ) ;	
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_login);
	    // The background decode is wrapped so an OutOfMemoryError leaves the root view without the
	    // image instead of ending the activity.
	    try{
	        BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false ; 
            // A sample size of 4 keeps every fourth pixel in each direction, so a 1080x1920
            // resource decodes to 270x480, one sixteenth of the memory.
            options.inSampleSize = 4 ; 
            
            background = BitmapFactory.decodeResource(getResources(),R.drawable.bg_login_page,options);
            if( background != null ){
                findViewById(R.id.root).setBackgroundDrawable( new BitmapDrawable(background) );
            }
	    }catch(OutOfMemoryError e){
	        if (lg.isDebug()) {e.printStackTrace();}
	    }
       
        // The Handler is built before the panel wires its listeners, since those listeners and
        // onResume post to message_queue.
        InitMessageQueue();
	    initPannel();
	    
	    TextView textView=(TextView) findViewById(R.id.text_notuse);  
	    textView.requestFocus();   
	}
	
	/**
	 * Wires every control on the login layout: the two login buttons, close, the input areas that
	 * raise the keyboard, hint images that track whether a field is empty, the three provider
	 * icons, and the register and forgotten-password links.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void initPannel(){
				
        RelativeLayout login = (RelativeLayout) findViewById( R.id.btn_login);
        login.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analyser.submitUserActionToUmeng( getApplicationContext(),Tag,cfg_key.UserAction.KEY_UA_LOGIN ) ; 
                tryToLoginViaPhoneNumber();
            }
        });
	    
	    RelativeLayout close = (RelativeLayout) findViewById( R.id.login_close );
	    close.setOnClickListener( new View.OnClickListener() {
	        
	        @Override
	        public void onClick(View v) {
	            Analyser.submitUserActionToUmeng( getApplicationContext(),Tag,cfg_key.UserAction.KEY_UA_CLOSE ) ; 
	            finish();
	        }
	    });
	    
	    RelativeLayout edit_phone_number_area = (RelativeLayout)findViewById(R.id.edit_phone_number_area);
	    // Returning false from onTouch leaves the event unconsumed, so the area's click handling
	    // still runs. ShowKeyBoard can therefore run for several touch events of one tap as well
	    // as for the click.
	    edit_phone_number_area.setOnTouchListener(new View.OnTouchListener() {
            
            @SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(View v, MotionEvent event) {
                ShowKeyBoard( v );
                return false;
            }
        });
	    
	    edit_phone_number_area.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ShowKeyBoard( v );
            }
        });
	    
	    RelativeLayout edit_password_area = (RelativeLayout)findViewById(R.id.edit_password_area);
	    edit_password_area.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ShowKeyBoard( v );
                return false;
            }
        });
	    
	    edit_password_area.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ShowKeyBoard( v );
            }
        });
	    
	    input_phone_number = (EditText) findViewById(R.id.input_phone_number);
	    input_password     = (EditText) findViewById(R.id.input_password);
		
		hint_phone_number  = (ImageView) findViewById(R.id.hint_phone_number);
		hint_password	   = (ImageView) findViewById(R.id.hint_password);
		
		input_phone_number.setTextColor( Color.rgb(255, 255, 255) );
		input_password.setTextColor( Color.rgb(255, 255, 255) );
		
	    
		FontHelper.setTypeface_AvenirLTStdMedium(getApplicationContext(),input_phone_number);
		FontHelper.setTypeface_AvenirLTStdMedium(getApplicationContext(),input_password);
		
		
		// The hint image marks an empty field: any text hides it, and deleting the last character
		// (length 0) shows it again. Exceptions from the view calls are swallowed.
		input_phone_number.addTextChangedListener(new TextWatcher() {
		 
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		        try{
                    if( s.length() > 0 ){
                        hint_phone_number.setVisibility(View.GONE);
                    }else{
                        hint_phone_number.setVisibility(View.VISIBLE);
                    }
                }catch( Exception e ){
                    
                }
		    }
		     
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		         
		    }
		     
		    @Override
		    public void afterTextChanged(Editable s) {
		         
		    }
		});
		
		
		input_password.addTextChangedListener(new TextWatcher() {
		     
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		       try{
		            if( s.length() > 0 ){
		                hint_password.setVisibility(View.GONE);
		            }else{
		                hint_password.setVisibility(View.VISIBLE);
		            }
		        }catch( Exception e ){
		            
		        }
		    }
		     
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		         
		    }
		     
		    @Override
		    public void afterTextChanged(Editable s) {
		         
		    }
		});

	
		// Each provider icon logs an Umeng action and plays an avatar animation, ignoring any
		// failure, then starts that provider's authorization.
		ImageView login_auth_qq = (ImageView) findViewById( R.id.login_auth_qq);
		UIHelper.setImageViewResource( getApplicationContext(),login_auth_qq, R.drawable.icon_auth_qq );
		login_auth_qq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analyser.submitUserActionToUmeng( getApplicationContext(),Tag,cfg_key.UserAction.KEY_UA_LOGIN_TYPE_QQ) ;                  
                try{
                    AnimationHelper.addAvatarAnimation(v,null,null);
                }catch(Exception e ){
                    
                }
                AuthorizeByQQ();
            }
        });
		
		ImageView login_auth_weibo = (ImageView) findViewById( R.id.login_auth_weibo);
		UIHelper.setImageViewResource( getApplicationContext(),login_auth_weibo, R.drawable.icon_auth_weibo );
		login_auth_weibo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analyser.submitUserActionToUmeng( getApplicationContext(),Tag,cfg_key.UserAction.KEY_UA_LOGIN_TYPE_WEIBO) ;                 
                try{
                    AnimationHelper.addAvatarAnimation(v,null,null);
                }catch(Exception e ){
                    
                }
                AuthorizeByWeibo();
            }
        });
		
		ImageView login_auth_wechat = (ImageView) findViewById( R.id.login_auth_wechat);
		UIHelper.setImageViewResource( getApplicationContext(),login_auth_wechat, R.drawable.icon_auth_wechat );
		login_auth_wechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analyser.submitUserActionToUmeng( getApplicationContext(),Tag,cfg_key.UserAction.KEY_UA_LOGIN_TYPE_WECHAT) ;                  
                try{
                    AnimationHelper.addAvatarAnimation(v,null,null);
                }catch(Exception e ){
                    
                }
                AuthorizeByWeChat();
            }
        });
		
		RelativeLayout login_has_not_account = (RelativeLayout) findViewById( R.id.login_has_not_account );
		login_has_not_account.setOnClickListener( new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		        Analyser.submitUserActionToUmeng( getApplicationContext(),Tag,cfg_key.UserAction.KEY_UA_REGISTER) ;                 
		        Intent i = new Intent() ;
		        i.setClass( Authorize.this , RegisterViaPhone.class ) ;
		        startActivity( i ) ;
		        overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
		    }
		});
		
		// The typed phone number is passed to the reset screen only when the field is non-empty;
		// the reset screen starts either way.
		RelativeLayout login_forget_password = (RelativeLayout) findViewById( R.id.login_forget_password );
		login_forget_password.setOnClickListener( new View.OnClickListener() {
		    
            @Override
            public void onClick(View v) {
                Analyser.submitUserActionToUmeng( getApplicationContext(),Tag,cfg_key.UserAction.KEY_UA_FORGET_PASSWORD ) ;                 
               Intent i = new Intent() ;
               try{
                   if( !DataHelper.IsEmpty( input_phone_number.getText().toString() ) ){
                       i.putExtra( cfg_key.KEY_PHONE_NUMBER , input_phone_number.getText().toString() ) ;
                   }
               }catch( Exception e ){
                   if( lg.isDebug() ){e.printStackTrace() ;}
               }
               i.setClass( getApplicationContext(),ReSetPasswordVerifyPhoneNumber.class ) ;
               startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
            }
        });
		// A second tap target that runs the same phone-login path as btn_login, subject to the
		// same 10-second throttle.
		FrameLayout touch_login_btn = (FrameLayout) findViewById( R.id.touch_login_btn );
		touch_login_btn.setOnClickListener( new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		        Analyser.submitUserActionToUmeng( getApplicationContext(),Tag,cfg_key.UserAction.KEY_UA_LOGIN ) ;                 
		        tryToLoginViaPhoneNumber() ;                
		    }
		} ) ;
	}
	
	
	/**
	 * new Handler() with no Looper argument binds to the calling thread's Looper. Since this runs
	 * in onCreate, every message is handled on the UI thread, where toasts and activity starts are
	 * allowed.
	 */
	@SuppressLint({ "HandlerLeak", "HandlerLeak", "HandlerLeak", "HandlerLeak", "HandlerLeak", "HandlerLeak", "HandlerLeak", "HandlerLeak" })
    public void InitMessageQueue() {
	    message_queue = new Handler() {

	        public void handleMessage(Message msg) {
	            // Phone-login and profile replies go to their Ack methods, and REGISTER request
	            // codes start the matching worker thread. Provider replies finish the sign-in, and
	            // anything else is checked for HTTP 403 before reaching DispatchMessage.
	            switch (msg.what) {
	        
	                case ACK_REQUEST_LOGIN : {
	                    AckTryToLoginViaPhoneNumber( msg ) ;
	                    break ;
	                }
	                case REQUEST_REGISTER_VIA_SINA_WEIBO : {
	                    TryToRegisterViaWeibo() ;
	                    break ; 
	                }
	                case REQUEST_REGISTER_VIA_QQ : {
	                    TryToRegisterViaQQ() ;
	                    break ; 
	                }
	                case REQUEST_REGISTER_VIA_WECHAT : {
	                    TryToRegisterViaWeChat() ;
	                    break ; 
	                }
	                case ACK_REQUEST_REGISTER_VIA_WECHAT : {
	                    if (lg.isDebug()) {
	                        lg.i( lg.fromHere(), "ACK_REQUEST_REGISTER_VIA_WECHAT", "") ;
	                    }
	                    // The WeChat, Weibo and QQ branches run the same steps and differ only in
	                    // the login type written to config; a null response shows the failure
	                    // toast.
	                    JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg) ;
	                        if (jsonObject != null) {
	                            if( JSONHelper.IsRequestSuccess(jsonObject) ){
	                                // SubDealWithLoginResponse must run first: it fills
	                                // UserProfile from the reply, and WriteConfig below reads
	                                // those values back to persist them.
	                                AuthorizeAckData ret = SubDealWithLoginResponse(jsonObject) ;
	                                if (lg.isDebug()) {lg.i( lg.fromHere(), "ret", ret.GetMetaData().toString() + "") ;}
	                                // The presence of a token decides success. The KEY_NEED_RENAME
	                                // flag then chooses between the name-editing screen and the
	                                // recommendation screen, and both paths finish this activity.
	                                if( ret.GetMetaData() != null && ret.Contains(cfg_key.KEY_TOKEN) ){
	                                    if (lg.isDebug()) {lg.i( lg.fromHere(), "PageSwitch", "goto TwList Page") ;}
	                                    // Starts BackgroundService with INIT_DATABASE before
	                                    // config is written and the next screen opens.
	                                    CreateDateBase(); 
	                                    WriteConfig(cfg_key.KEY_LOGINTYPE_WECHAT) ;
	                                    BackgroundService.PostEmptyMessage(8242) ;
	                                    
	                                    if( ret.Contains( cfg_key.KEY_NEED_RENAME )){
	                                        GoToModefyName() ;
	                                    }else{
	                                        GoToRecommendation() ;
	                                    }
	                                }else{
	                                    if (lg.isDebug()) {lg.i( lg.fromHere(), "error", "login error") ;}
	                                    Toast.makeText(Authorize.this,UserProfile.isChinese()?"\u6388\u6743\u5931\u8d25":"Authorize Fail", 4).show();
	                                }  
	                            }
	                          }else{
	                              Toast.makeText(Authorize.this,UserProfile.isChinese()?"\u6388\u6743\u5931\u8d25":"Authorize Fail", 4).show();
	                          }
	                          break ;
	                    }
	                case ACK_REQUEST_REGISTER_VIA_SINA_WEIBO : {
	                    if (lg.isDebug()) {
	                        lg.i( lg.fromHere(), "ACK_REQUEST_REGISTER_VIA_SINA_WEIBO", "") ;
	                    }
	                    JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg) ;
	                    if (jsonObject != null) {
	                        if( JSONHelper.IsRequestSuccess(jsonObject) ){
	                            AuthorizeAckData ret = SubDealWithLoginResponse(jsonObject) ;
	                            if (lg.isDebug()) {lg.i( lg.fromHere(), "ret", ret.GetMetaData().toString() + "") ;}
	                            if( ret.GetMetaData() != null && ret.Contains(cfg_key.KEY_TOKEN) ){
	                                if (lg.isDebug()) {lg.i( lg.fromHere(), "PageSwitch", "goto TwList Page") ;}
	                                CreateDateBase(); 
	                                WriteConfig(cfg_key.KEY_LOGINTYPE_SINA_WEIBO) ;
	                                BackgroundService.PostEmptyMessage(8242) ;
	                                
	                                if( ret.Contains( cfg_key.KEY_NEED_RENAME ) ){
	                                    GoToModefyName() ;
	                                }else{
	                                    GoToRecommendation() ;
	                                }
	                            }else{
	                                if (lg.isDebug()) {lg.i( lg.fromHere(), "error", "login error") ;}
	                                Toast.makeText(Authorize.this,UserProfile.isChinese()?"\u6388\u6743\u5931\u8d25":"Authorize Fail", 4).show();
	                            }
	                        }
	                      }else{
	                          Toast.makeText(Authorize.this,UserProfile.isChinese()?"\u6388\u6743\u5931\u8d25":"Authorize Fail", 4).show();
	                      }
	                      break ;
	                }
	                
	                case ACK_REQUEST_REGISTER_VIA_QQ : {
	                    if (lg.isDebug()) {
	                        lg.i( lg.fromHere(), "ACK_REQUEST_REGISTER_VIA_QQ", "") ;
	                    }
	                    JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg) ;
	                    if (jsonObject != null) {
	                        if( JSONHelper.IsRequestSuccess(jsonObject) ){
	                            AuthorizeAckData ret = SubDealWithLoginResponse(jsonObject) ;
	                            if (lg.isDebug()) {lg.i( lg.fromHere(), "ret", "jsonObject:" + jsonObject + "" ) ;}
	                            if (lg.isDebug()) {lg.i( lg.fromHere(), "ret",  ret.GetMetaData().toString() + "") ;}
	                            if( ret.GetMetaData() != null && ret.Contains(cfg_key.KEY_TOKEN) ){
	                                if (lg.isDebug()) {lg.i( lg.fromHere(), "PageSwitch", "goto TwList Page") ;}
	                                CreateDateBase(); 
	                                WriteConfig(cfg_key.KEY_LOGINTYPE_QQ) ;
	                                BackgroundService.PostEmptyMessage(8242) ;
	                                
	                                if( ret.Contains( cfg_key.KEY_NEED_RENAME ) ){
	                                    GoToModefyName() ;
	                                }else{
	                                    GoToRecommendation() ;
	                                }
	                            }else{
	                                if (lg.isDebug()) {lg.i( lg.fromHere(), "error", "login error") ;}
	                                Toast.makeText(Authorize.this,UserProfile.isChinese()?"\u6388\u6743\u5931\u8d25":"Authorize Fail", 4).show();
	                            }
	                        }
	                      }else{
	                          Toast.makeText(Authorize.this,UserProfile.isChinese()?"\u6388\u6743\u5931\u8d25":"Authorize Fail", 4).show();
	                      }
	                      break ;
	                }
	                case ACK_REQUEST_USER_DETAIL : {
	                    AckRequestMyProfile( msg ) ;
	                    break ;
	                }
					case PAGE_SWITCH : {
						
						Bundle bundle = (Bundle) msg.obj ;
						int url = bundle.getInt("url" ) ;						
						break ;
					}
					// For unmatched codes, a status of 403 shows the blocked-account toast, other
					// statuses are ignored, and an exception from reading the status is printed.
					// The message then always continues to DispatchMessage.
					default:{
					    try {
					        switch( HttpHelper.GetStateCode(msg) ){
					            case 403:{
					                Toast.makeText(Authorize.this,UserProfile.isChinese()?"\u5e10\u53f7\u51bb\u7ed3":"Account Blocked", 4).show();
					                break ;
					            }
					            default:{
					                break ;
					            }
					        }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
						DispatchMessage(msg) ;
						break;
					}
	            }
	        }
	    };
	}
	
	
	/**
	 * Persists the signed-in user after a third-party login: login type, both tokens encrypted
	 * with DataHelper.Encrypt, uid, name, avatar and the current timestamp. It then asks
	 * ImageStore to load the avatar. Every value is read from UserProfile, so UserProfile must
	 * already be filled.
	 */
	public void WriteConfig( String loginType ) {
	    
	    ConfigHelper.WriteConfig(this, cfg_key.KEY_LOGINTYPE , loginType) ;
		
		// Fbtoken holds the provider token copied in SubDealWithLoginResponse and is stored next
		// to the server token.
		ConfigHelper.WriteConfig(this, cfg_key.KEY_CFG_FBTOKEN , DataHelper.Encrypt(UserProfile.getFbtoken()) ) ;
		ConfigHelper.WriteConfig(this, cfg_key.KEY_CFG_TOKEN , DataHelper.Encrypt(UserProfile.getToken()) ) ;
		ConfigHelper.WriteConfig(this, cfg_key.KEY_UID , UserProfile.getId()) ;
		ConfigHelper.WriteConfig(this, cfg_key.KEY_UNAME , UserProfile.getName()) ;
		ConfigHelper.WriteConfig(this, cfg_key.KEY_UIMG ,  UserProfile.getAvatar()) ;
		ConfigHelper.WriteConfig(this, cfg_key.KEY_WRITE_TOKEN_TIME ,  DataHelper.CgetCurrentTimeStamp() + "") ;
		
		ImageStore.loader.loadOrginAvatar(UserProfile.getId(),UserProfile.getAvatar());
	}
 
	/**
	 * Handles the account-detail reply. On valid data it updates UserProfile, the shared
	 * UserInfoPool, the per-user detail cache keyed by uid and the saved login config, marked as
	 * phone login. It then opens Recommendation with the uid. Any exception is caught and printed
	 * only in debug builds.
	 */
	public void AckRequestMyProfile( Message msg ) {
        try {
            JSONObject jsonObject = JSONHelper.getResponseFromMessage( msg ) ;
            UserDetailAckData Data = new UserDetailAckData() ;
            if( Data.GetData( jsonObject ) != null ){
                UserProfile.setId( 		Data.GetValuefromKey( cfg_key.KEY_UID ) 	    ) ;   
                UserProfile.setName( 	Data.GetValuefromKey( cfg_key.KEY_UNAME ) 		) ;   
                UserProfile.setImg( lg.fromHere(), Data.GetValuefromKey( cfg_key.KEY_AVATAR ) 	    ) ;  
                
                //update userinfo pool
                UserInfoPool.addUserInfo(new UserInfo(Data.GetValuefromKey( cfg_key.KEY_UID ),Data.GetValuefromKey( cfg_key.KEY_UNAME ),Data.GetValuefromKey( cfg_key.KEY_UIMG )));
								
                //write to cache
                ConfigHelper.WriteConfig( cfg_cache.cacheUserDetail , getApplicationContext() , UserProfile.getId() , jsonObject.toString()) ;
                
                // The same key set that AckTryToLoginViaPhoneNumber writes, without the Fbtoken
                // entry that WriteConfig adds.
                ConfigHelper.WriteConfig( getApplicationContext() , cfg_key.KEY_LOGINTYPE , cfg_key.KEY_LOGINTYPE_PHONE ) ;
                ConfigHelper.WriteConfig( getApplicationContext() , cfg_key.KEY_CFG_TOKEN , DataHelper.Encrypt(UserProfile.getToken()) ) ;
                ConfigHelper.WriteConfig( getApplicationContext() , cfg_key.KEY_UID , UserProfile.getId() ) ;
                ConfigHelper.WriteConfig( getApplicationContext() , cfg_key.KEY_UNAME , UserProfile.getName() ) ;
                ConfigHelper.WriteConfig( getApplicationContext() , cfg_key.KEY_UIMG , UserProfile.getAvatar() ) ;
                ConfigHelper.WriteConfig( getApplicationContext() , cfg_key.KEY_WRITE_TOKEN_TIME , DataHelper.CgetCurrentTimeStamp() + "" ) ;
                
                Intent i = new Intent() ;
                i.putExtra( cfg_key.KEY_UID , UserProfile.getId() ) ;
                i.setClass( this , Recommendation.class ) ;
                startActivity( i ) ;
            }
        } catch (Exception e) {
            if (lg.isDebug()) {e.printStackTrace();}
        }
    }
	
	/**
	 * Fetches the account on a worker thread with an empty parameter list; only a successful reply
	 * reaches the Handler, and failures are dropped.
	 */
	public void RequestMyProfile() {	    
	    new Thread() {
	        public void run() {
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>() ;
	            Message msg = HttpHelper.Get( cfgUrl.getAccount() , 48, nameValuePairs) ;
	            if( HttpHelper.IsSuccessRequest( msg ) && message_queue != null ){
	                message_queue.sendMessage(msg);
	            }
	        }
	    }.start() ;
	}
	
	/**
	 * Handles the phone-login reply on the UI thread. Success needs both a successful HTTP request
	 * and a non-empty token in the JSON. Then the id, name and avatar from the same reply fill
	 * UserProfile and are persisted, and Recommendation opens with the uid. Otherwise the error
	 * notice is sent through BackgroundService's queue. A null JSON object throws at its first use
	 * and is caught.
	 */
	public void AckTryToLoginViaPhoneNumber( Message msg ) {
	    try {
            if( HttpHelper.IsSuccessRequest( msg )){ 
                    JSONObject jsonObject = JSONHelper.getResponseFromMessage( msg ) ;
                    if (lg.isDebug()) {lg.i( lg.fromHere(), lg._FUNC_(), "" + jsonObject.toString()) ;}
                    String uid 				= jsonObject.optString( cfg_key.KEY_ID ) ;
                    String token 			= jsonObject.optString( cfg_key.KEY_TOKEN ) ; 
                    String uname 			= jsonObject.optString( cfg_key.KEY_NAME ) ;
                    String uimg 			= jsonObject.optString( cfg_key.KEY_AVATAR ) ;
                    if( !DataHelper.IsEmpty( token ) ){
                        UserProfile.setToken( token ) ;
                        UserProfile.setId( uid ) ;
                        UserProfile.setName( uname ) ;
                        UserProfile.setImg( lg.fromHere(), uimg ) ;
                        
                        ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_LOGINTYPE , cfg_key.KEY_LOGINTYPE_PHONE) ;                                                                                                         
                        ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_CFG_TOKEN , DataHelper.Encrypt(UserProfile.getToken()) ) ;
                        ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_UID , UserProfile.getId()) ;
                        ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_UNAME , UserProfile.getName()) ;
                        ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_UIMG ,  UserProfile.getAvatar()) ;
                        ConfigHelper.WriteConfig(getApplicationContext(), cfg_key.KEY_WRITE_TOKEN_TIME ,  DataHelper.CgetCurrentTimeStamp() + "") ;
                        
                        Intent i = new Intent() ;
                        i.putExtra( cfg_key.KEY_UID , UserProfile.getId() ) ;
                        i.setClass( this , Recommendation.class ) ;
                        startActivity( i ) ;
                    }else{ // 密码或手机号错误
                        ToastHelper.SendToastMessage( BackgroundService.message_queue , cfg_Notice.PHONE_OR_PASSWORD_ERROR) ;
                    }
            }else{// 密码或手机号错误
                ToastHelper.SendToastMessage( BackgroundService.message_queue , cfg_Notice.PHONE_OR_PASSWORD_ERROR) ;
            }  
        } catch (Exception e) {
            if (lg.isDebug()) {e.printStackTrace();}
        }
	}     
	
	/**
	 * Entry point for both login buttons. The 10-second guard is armed before the fields are
	 * checked, so a tap with an empty field also blocks retries for that window. With both fields
	 * filled, the request is sent from a new thread because Android rejects network calls on the
	 * UI thread.
	 */
	public void tryToLoginViaPhoneNumber() {
	    if( isTryingToLogin ){ // 10秒内只尝试一次登录
	        return ;
	    }else{
	        isTryingToLogin = true ;
	        // The reset runs through message_queue, so it executes on the main thread, where
	        // isTryingToLogin is also read.
	        message_queue.postDelayed(new Runnable() {
	            
	            @Override
	            public void run() {
	                isTryingToLogin = false ;
	            }
	        } , 10000);
	    }
        try {
            strPhoneNumber =  input_phone_number.getText().toString() ;
            strPassword = input_password.getText().toString() ;
            // An empty phone number or password sends nothing and shows no message.
            if( DataHelper.IsEmpty( strPhoneNumber ) || DataHelper.IsEmpty( strPassword ) ){
            }
            else{
                new Thread() {
                public void run() {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>() ;
                    // The LUC build uses its own parameter names. Both builds send the phone
                    // number as typed and the password passed through
                    // DataHelper.EecryptUserPassword with the phone number as its first argument.
                    if( cfgVersion.isLucVersion() ){
                        nameValuePairs.add( new BasicNameValuePair( cfg_key.LUC.phone , strPhoneNumber ) ) ;
                        nameValuePairs.add( new BasicNameValuePair( cfg_key.LUC.password , DataHelper.EecryptUserPassword(strPhoneNumber, strPassword)) ) ;
                    }else{
                        nameValuePairs.add( new BasicNameValuePair( cfg_key.KEY_PHONE , strPhoneNumber ) ) ;
                        nameValuePairs.add( new BasicNameValuePair( cfg_key.KEY_HASHED_PWD , DataHelper.EecryptUserPassword(strPhoneNumber, strPassword)) ) ;
                    }
                    if (lg.isDebug()) {
                        lg.i( lg.fromHere(), lg._FUNC_(), "strPhoneNumber:" + strPhoneNumber ) ;
                    }
                    // Post returns the reply as a Message on this worker thread. A null result is
                    // dropped without a message, a failed one raises the error notice, and a
                    // successful one is forwarded to the Handler.
                    Message msg = Post(cfgUrl.login()  , REQUEST_LOGIN , nameValuePairs) ;
                    if( msg != null ){
                        if( HttpHelper.IsSuccessRequest( msg ) && message_queue != null ){
                            message_queue.sendMessage(msg);
                        }else{                            
                            ToastHelper.SendToastMessage( BackgroundService.message_queue , cfg_Notice.PHONE_OR_PASSWORD_ERROR) ;
                        }
                    }
                }
            }.start() ;}
        } catch (Exception e) {
            if (lg.isDebug()) {e.printStackTrace();}
        }
	}

	/**
	 * Starts WeChat authorization. If the WeChat app is not installed, a notice goes through
	 * BackgroundService's queue. Otherwise it sends a SendAuth request with the configured scope
	 * and a fresh random state. onResume later reads a code from UserProfile.getWeChatCode() when
	 * one is present.
	 */
	public void AuthorizeByWeChat() {

	    IWXAPI api = WXAPIFactory.createWXAPI(this, cfgVersion.WXappId(), true) ;
		api.registerApp( cfgVersion.WXappId() ) ;
		if( !api.isWXAppInstalled() ){
		    ToastHelper.SendToastMessage( BackgroundService.message_queue , "\u8bf7\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef" ) ;
		}else{
		    UserProfile.getBeforeAuthStayTime();
		    String WeChatTokenSession = newAuthState() ;
			SendAuth.Req req = new SendAuth.Req() ;
			req.scope = cfgVersion.WeChatScope(); 
			req.state = WeChatTokenSession;
			if (lg.isDebug()) {lg.e( lg.fromHere(), lg._FUNC_(), cfgVersion.WeChatScope() + ":" +  WeChatTokenSession) ;}
			api.sendReq(req) ;
		}
	}
	
	/**
	 * Returns 32 lowercase hex characters built from 16 SecureRandom bytes; used as the WeChat
	 * request state.
	 */
	private static String newAuthState() {
	    byte[] bytes = new byte[16] ;
	    new SecureRandom().nextBytes( bytes ) ;
	    StringBuilder sb = new StringBuilder( bytes.length * 2 ) ;
	    // Masking with 0xff turns a negative byte into 0..255 before formatting: byte -1 becomes
	    // 255 and prints "ff", and byte 10 prints "0a" because %02x pads to two digits.
	    for( byte b : bytes ){
	        sb.append( String.format( "%02x", b & 0xff ) ) ;
	    }
	    return sb.toString() ;
	}
	
	/**
	 * Sends the WeChat code, which onResume placed in access_token, to the WeChat auth endpoint.
	 * Success goes to the Handler. A failed request shows a toast, posted through runOnUiThread
	 * because this worker thread has no Looper. A null result is ignored.
	 */
	public void TryToRegisterViaWeChat() {

        new Thread() {
            public void run() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>() ;
                nameValuePairs.add( new BasicNameValuePair( cfg_key.KEY_WECHAT_CODE , access_token ) ) ;
                Message msg = Post(cfgUrl.authWeChat() , REQUEST_REGISTER_VIA_WECHAT ,nameValuePairs) ;
                if( msg != null && message_queue != null ){
                    if( HttpHelper.IsSuccessRequest( msg ) ){
                        message_queue.sendMessage(msg);  
                    }
                    else{
                        runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                Toast.makeText(Authorize.this, "\u767b\u5f55\u5931\u8d25", 4).show();
                            }
                        });
                    }
                }
            }
        }.start() ;
	}
	
    /**
     * Sends the Weibo token to the Weibo auth endpoint under the LUC or default parameter name.
     * Every non-null reply is forwarded to the Handler without checking the HTTP result.
     */
    public void TryToRegisterViaWeibo() {
        // This method runs from the Handler, so the toast is shown on the UI thread before the
        // worker starts.
        Toast.makeText(this, UserProfile.isChinese()?"\u767b\u5f55\u4e2d...":"Authorize Fail", 4).show();
        new Thread() {
            public void run() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>() ;
                if( cfgVersion.isLucVersion() ){
                    nameValuePairs.add( new BasicNameValuePair( cfg_key.LUC.accessToken , access_token ) ) ;
                }else{
                    nameValuePairs.add( new BasicNameValuePair( cfg_key.KEY_ACCESS_TOKEN , access_token ) ) ;
                }
                Message msg = Post(cfgUrl.authWeibo() , REQUEST_REGISTER_VIA_SINA_WEIBO ,nameValuePairs) ;
                if( msg != null && message_queue != null ){
                    message_queue.sendMessage(msg);
                }
            }
        }.start() ;
    }
    
    /**
     * Sends both the QQ token and openid under the LUC parameter names in every build; the LUC
     * build uses POST and the other build GET. Every non-null reply is forwarded to the Handler.
     */
    public void TryToRegisterViaQQ() {   
                
        Toast.makeText(this, "\u767b\u5f55\u4e2d...", 4).show();
        new Thread() {
            public void run() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>() ;
     
                nameValuePairs.add( new BasicNameValuePair( cfg_key.LUC.accessToken , access_token ) ) ;
                nameValuePairs.add( new BasicNameValuePair( cfg_key.LUC.openId      , access_id ) ) ;
               
                Message msg = null ;
                if( cfgVersion.isLucVersion() ){
                    msg = Post(cfgUrl.authQQ() , REQUEST_REGISTER_VIA_QQ ,nameValuePairs) ;
                }else{
                    msg = Get(cfgUrl.authQQ() , REQUEST_REGISTER_VIA_QQ ,nameValuePairs) ;
                }
                
                if( msg != null && message_queue != null ){
                    message_queue.sendMessage(msg);
                }
            }
        }.start() ;
    }
    
	/**
	 * Starts Weibo SSO with a fresh WeiboAuth and SsoHandler for each tap. The handler is kept
	 * because onActivityResult must pass the SSO result back to it. A valid session copies uid and
	 * token into access_id and access_token and posts REQUEST_REGISTER_VIA_SINA_WEIBO, so the
	 * server call starts from the Handler.
	 */
	public void AuthorizeByWeibo() {
        mWeiboAuth = new WeiboAuth(this, cfgVersion.WeiBoAppKey() , cfgVersion.WeiBoRedirectUrl(), cfgVersion.WeiBoScope());        
        mSsoHandler_weibo = new SsoHandler(Authorize.this, mWeiboAuth); 
        mSsoHandler_weibo.authorize(new WeiboAuthListener() {
             
            @Override
            public void onWeiboException(WeiboException arg0) {
                Toast.makeText(Authorize.this, UserProfile.isChinese()?"\u6388\u6743\u5931\u8d25":"Authorize Fail", 4).show();
            }
             
            @Override
            public void onComplete(Bundle values) {
                Oauth2AccessToken mAccessToken;
                try {
                    // An invalid session shows the failure toast; any exception while reading the
                    // token is only printed.
                    mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                    if (mAccessToken.isSessionValid()) {                    
                        if (lg.isDebug()) {
							lg.e( lg.fromHere(), "uid", "uid = " + mAccessToken.getUid() ) ;
							lg.e( lg.fromHere(), "expires_time", "expires_time = " + mAccessToken.getExpiresTime() ) ;
							lg.e( lg.fromHere(), "mAccessToken", "refresh_token = " + mAccessToken.toString() ) ;
                        }
                       
                        access_id = mAccessToken.getUid();
                        access_token = mAccessToken.getToken() ;
                        message_queue.sendEmptyMessage(REQUEST_REGISTER_VIA_SINA_WEIBO) ;
                    }else{
                        Toast.makeText(Authorize.this, UserProfile.isChinese()?"\u6388\u6743\u5931\u8d25":"Authorize Fail", 4).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
             } 
             
             public void onCancel(){
                Toast.makeText(Authorize.this, UserProfile.isChinese()?"\u7528\u6237\u53d6\u6d88\u6388\u6743":"Authorize Fail", 4).show();
             } 
        });
	}
	
	/**
	 * Starts QQ login with scope "all". The listener treats ret 0 as success, copies openid and
	 * access token into access_id and access_token, and posts REQUEST_REGISTER_VIA_QQ; any other
	 * value shows the failure toast. Errors and cancels are handled by BaseUiListener.
	 */
	public void AuthorizeByQQ() {
		mQQAuth = QQAuth.createInstance( cfgVersion.QQappId(), this) ;
		qqScrop = "get_user_info" ;
		IUiListener listener = new BaseUiListener() {
			protected void doComplete(JSONObject response) {
				int ret = response.optInt("ret");
				if( ret == 0 ){
					access_id = response.optString(cfg_key.KEY_OPENID) ;
                    access_token = response.optString(cfg_key.KEY_ACCESS_TOKEN) ;
                    message_queue.sendEmptyMessage(REQUEST_REGISTER_VIA_QQ) ;
				}else{
					Toast.makeText(Authorize.this, UserProfile.isChinese()?"\u6388\u6743\u5931\u8d25":"Authorize Fail", 4).show();
				}
			}
		};

		mQQAuth.login(this,"all", listener );
	}

	/**
	 * Asks BackgroundService, through startService, to initialise the database by passing
	 * INIT_DATABASE (161) in the "MessageType" extra. Failures are printed only in debug builds.
	 */
	public void CreateDateBase() {		
		if (lg.isDebug()) {
			lg.i( lg.fromHere(), "Start to CreateDateBase", "") ;
		}
		Intent service1 ;
		try {
			service1 = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt( "MessageType" , INIT_DATABASE );
			service1.putExtras(bundle);
			service1.setClass( this, BackgroundService.class);
			startService(service1);
		} catch (Exception e) {
			if (lg.isDebug()) {e.printStackTrace(); }
		}

	}

	/**
	 * Opens Recommendation with an empty extras bundle and finishes this activity, so Back does
	 * not return to the login screen.
	 */
	public void GoToRecommendation() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		intent.setClass(Authorize.this, Recommendation.class);
		startActivity(intent);
		this.finish() ;
	}
	
	/**
	 * Opens EditUserName with the current UserProfile name under KEY_NAME, then finishes this
	 * activity.
	 */
	public void GoToModefyName() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(cfg_key.KEY_NAME, UserProfile.getName());
        intent.putExtras(bundle);
        intent.setClass(Authorize.this, EditUserName.class);
        startActivity(intent);
        this.finish() ;
    }

	/**
	 * Parses a provider sign-in reply into AuthorizeAckData. When the data contains a token, it
	 * stores the server token, the provider token from access_token, uid, avatar and name in
	 * UserProfile. It then shows the success toast, adds the user to UserInfoPool and checks the
	 * user cache. The parsed object is returned even when parsing threw, so callers test
	 * GetMetaData() and Contains(KEY_TOKEN) themselves.
	 */
	public AuthorizeAckData SubDealWithLoginResponse( JSONObject jsonObject ){
	    AuthorizeAckData  Data = new AuthorizeAckData() ;
	    try {
            if( Data.GetData( jsonObject ) != null ){
                if( Data.Contains( cfg_key.KEY_TOKEN ) ){
                    UserProfile.setToken( Data.GetValuefromKey( cfg_key.KEY_TOKEN ) ) ;
                    UserProfile.setFbtoken( access_token ) ;
                    UserProfile.setId( Data.GetValuefromKey( cfg_key.KEY_UID ) ) ;
                    UserProfile.setImg( lg.fromHere(), Data.GetValuefromKey( cfg_key.KEY_UIMG ) ) ;
                    UserProfile.setName( Data.GetValuefromKey( cfg_key.KEY_UNAME ) ) ;
                    
                    Toast.makeText(Authorize.this, UserProfile.isChinese()?"\u6388\u6743\u6210\u529f":"Authorize Success", 4).show();
                    
                    //update userinfo pool
                    UserInfoPool.addUserInfo(new UserInfo(Data.GetValuefromKey( cfg_key.KEY_UID ),Data.GetValuefromKey( cfg_key.KEY_UNAME ),Data.GetValuefromKey( cfg_key.KEY_UIMG )));                    
                    CacheHelper.checkUserInfoCache(getApplicationContext(), Data.GetValuefromKey(cfg_key.KEY_UID));                    
                }
            }  
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(Authorize.this, UserProfile.isChinese()?"\u6388\u6743\u5931\u8d25":"Authorize Fail", 4).show();
        }
	    return Data ;
	}

	/**
	 * Forwards activity results. While mSsoHandler_weibo is set, every result goes to the Weibo
	 * handler and the QQ branch is skipped. Otherwise a result with request code 10100 and result
	 * code 10101 is read as a QQ reply from the KEY_TX_AUTH_RESPONSE extra. It is then handled the
	 * same way as the success path in AuthorizeByQQ.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (lg.isDebug()) {
			lg.e( lg.fromHere(), "requestCode", "requestCode = " + requestCode + " resultCode = " + resultCode ) ;
		}
        
        if (mSsoHandler_weibo != null) {
            try {
                mSsoHandler_weibo.authorizeCallBack(requestCode, resultCode, data);
            } catch (Exception e) {
                if (lg.isDebug()) {e.printStackTrace();}
            }  
        }else{		    
		    // QQ login result
		    if( 10100 == requestCode && 10101 == resultCode ){
		        Bundle bundle = data.getExtras() ;
		        if( bundle != null && bundle.containsKey( cfg_key.KEY_TX_AUTH_RESPONSE ) ){
		            try { 
		                String response = bundle.getString( cfg_key.KEY_TX_AUTH_RESPONSE ) ;
		                JSONObject jsonObject = new JSONObject( response ) ;
		                int ret = jsonObject.optInt("ret");
		                if( ret == 0 ){
		                    access_id = jsonObject.optString(cfg_key.KEY_OPENID) ;
		                    access_token = jsonObject.optString(cfg_key.KEY_ACCESS_TOKEN) ;
		                    message_queue.sendEmptyMessage(REQUEST_REGISTER_VIA_QQ) ;
                        }else{
                            Toast.makeText(Authorize.this, UserProfile.isChinese()?"\u6388\u6743\u5931\u8d25":"Authorize Fail", 4).show();
                        }
		            } catch (Exception e) {
		                if (lg.isDebug()) {e.printStackTrace();}
		            }
		        }
            }
		}
    }
	
	

	/**
	 * Besides Umeng tracking, picks up a pending WeChat code: a non-empty code becomes
	 * access_token and REQUEST_REGISTER_VIA_WECHAT is posted. If UserProfile reports a finished
	 * registration, the screen closes.
	 */
	@Override
	public void onResume() {
		super.onResume() ;
		MobclickAgent.onResume(this) ;
		if (lg.isDebug()) {
			lg.i( lg.fromHere(), lg._FUNC_(), "Auth Cancel ? " ) ;
			lg.i( lg.fromHere(), lg._FUNC_(), "WeChatCode is " + UserProfile.getWeChatCode() ) ;
		}
		
		if( !DataHelper.IsEmpty( UserProfile.getWeChatCode() ) ){
			access_token = UserProfile.getWeChatCode() ;
            message_queue.sendEmptyMessage(REQUEST_REGISTER_VIA_WECHAT) ;
            Toast.makeText(Authorize.this, UserProfile.isChinese()?"\u767b\u5f55\u4e2d...":"", 4).show();
		}
		if (UserProfile.isRegisterSuccess()) {
		    finish() ;
        }
	}

	/**
	 * Clearing the WeChat code here means a stored code is posted by at most one onResume; the
	 * next resume finds it empty unless it is set again.
	 */
	@Override
	public void onPause() {
		super.onPause() ;
		MobclickAgent.onPause(this) ;
		
		UserProfile.setWeChatCode("") ;
	}

	/**
	 * Drops the SDK references and releases the background bitmap decoded in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy() ;
		if( mWeiboAuth != null ){
			mWeiboAuth = null ;
		}
		if( mSsoHandler_weibo != null ){
		    mSsoHandler_weibo = null ;
		}
		if( mQQAuth != null ){
			mQQAuth = null ;
		}
		GabageCollectionHelper.ReleaseBitmap( background ) ;
	}

	/**
	 * Back closes the screen directly and consumes the key; other keys keep the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true ;
		}
		else return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Adapter for the Tencent IUiListener. onComplete casts the response to JSONObject and passes
	 * it to doComplete, which does nothing unless overridden, as AuthorizeByQQ does. Errors and
	 * cancels show toasts.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}
		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(Authorize.this, UserProfile.isChinese()?"\u6388\u6743\u5931\u8d25":"Authorize Fail", 4).show();
			
		}

		@Override
		public void onCancel() {
			Toast.makeText(Authorize.this, UserProfile.isChinese()?"\u7528\u6237\u53d6\u6d88\u6388\u6743":"Authorize Fail", 4).show();
		}
	};
	
	/**
	 * Touches that reach the activity without being consumed by a child view hide the keyboard;
	 * returning false leaves the event unconsumed.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event){
        HideKeyboard() ;
        return false ;
    }
	
	/**
	 * Hides the soft keyboard for the focused view's window. The manager is fetched once and
	 * cached. When nothing has focus, getCurrentFocus() returns null, and the resulting exception
	 * is caught and printed.
	 */
	public void HideKeyboard(){       
       try{
           if( imm == null ){
               imm = (InputMethodManager)getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
           }
           imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
       }catch(Exception e ){
           e.printStackTrace();
       }
   }
   /**
    * Focuses the tapped area, then shows the keyboard for the EditText that matches its id:
    * edit_password_area targets input_password and edit_phone_number_area targets
    * input_phone_number. Any other id only receives focus.
    */
   public void ShowKeyBoard( View view ){
       try{
           view.requestFocus();
           imm = (InputMethodManager)getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            
           if( R.id.edit_password_area == view.getId() ){  //打开软键盘
               imm = (InputMethodManager) input_password.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
               imm.showSoftInput(input_password,0);
           }
          else if( R.id.edit_phone_number_area == view.getId() ){
              imm = (InputMethodManager) input_phone_number.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
              imm.showSoftInput(input_phone_number,0);
          }
       }catch( Exception e ){
           e.printStackTrace();
       }
   }
}
