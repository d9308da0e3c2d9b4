/*
 * Runs the third compose screen, where the user picks or types a line of text, places and sizes it
 * over a square background, and chooses its font, color and background image before moving on.
 * onCreate wires the shared Handler, the views and the data lists in a fixed order. A three-page
 * ViewPager switches between song lyrics, mottos and free text. Choices are kept in UgcProfile and
 * in ConfigHelper caches, and CheckLyric snapshots the placed text before the next screen or a
 * background change reads them. Image picking runs as a chain of activities through request codes
 * in onActivityResult, and the decoded background bitmap is held in cacheChoseImage and freed on
 * pause, on destroy or when it is replaced.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.ImageSelector.activity.SelectImage;
import com.jallemex.Muzzik.ImageSelector.bean.SelectorParamContext;
import com.jallemex.Muzzik.ImageSelector.util.ImageLoadUtil;
import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.adapter.FontListAdapter;
import com.jallemex.Muzzik.adapter.UgcLyricAdapter;
import com.jallemex.Muzzik.view.ComposeProgresser;
import com.jallemex.Muzzik.view.ComposeToolbar;
import com.jallemex.Muzzik.view.IconButton;
import com.jallemex.Muzzik.view.MuzzikBitmapDrawable;
import com.jallemex.Muzzik.view.MuzzikRelativeLayout;
import com.jallemex.Muzzik.view.UgcChoseLyric;
import com.jallemex.Muzzik.view.UgcEditLyric;
import com.jallemex.Muzzik.view.UgcLyricItem;
import com.umeng.analytics.MobclickAgent;

import config.cfg_Device;
import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import model.MusicStore;
import model.PutTask;
import model.PutTaskItem;

import org.json.JSONArray;
import org.json.JSONObject;

import profile.UgcProfile;
import profile.UserProfile;

import service.BackgroundService;
import service.PushService;

import util.Animination.AnimationHelper;
import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.data.ConfigHelper;
import util.data.GabageCollectionHelper;
import util.data.lg;
import util.media.LyricObject;
import util.media.MuzzikLyric;
import util.net.Analyser;
import util.net.Downloader;
import util.net.Downloader.DownloaderCallback;
import util.net.LyricHelper;
import util.ui.MuzzikMemoCache;
import util.ui.UIHelper;

/**
 * Screen state lives in package-private fields that the anonymous listeners and the Handler read
 * directly. The font download callbacks hand their list updates back through runOnUiThread.
 */
public class ComposeStepThree extends BaseActivity {

	IconButton				back = null;
	FrameLayout				ugc_area = null;
	ComposeToolbar			toolbar = null;
	RelativeLayout			next = null;
	ImageView				notice_words = null;
	/**
	 * Built in initMessageQueue and passed to BaseActivity, the toolbar, the floating lyric view
	 * and the list adapters, so those components can post message codes to this screen.
	 */
	Handler					message_queue = null;
	/**
	 *  the view of page view ! 
	 */
	ViewPager				vPager = null;
	
	/**
	 * Holds the background, which is either the paper texture resource or a drawable wrapping
	 * cacheChoseImage; RefreshImage, onPause and onDestroy clear it before releasing that bitmap.
	 */
	MuzzikRelativeLayout	image_area = null;
	
	// 可以被添加的UI组件
	ListView				lrcListView = null;
	/**
	 * Recreated by each initLyricData call. It stays null when no cached lyric exists, which is
	 * why every use checks it for null.
	 */
	UgcLyricAdapter			lrcAdapter = null;
	ListView				mottoListView = null;
	/**
	 * Created once in ReadMottos and fed the motto rows read from the asset file.
	 */
	UgcLyricAdapter			mottoAdaper = null;
	
	ListView				fonts = null;
	FontListAdapter			fontAdaper = null;
	
	/**
	 * Floating text that shows the picked line over the background. Whichever page the text came
	 * from, this is the view that is dragged, resized and read by CheckLyric for placement.
	 */
	UgcChoseLyric			choseLyric = null;
	/**
	 * Text box shown only on the free-text page. Its text is copied into choseLyric when the user
	 * taps the compose area or the wrapper page.
	 */
	UgcEditLyric			editLyric = null;
	
	/**
	 * Slider whose 0..100 progress sets the font size of choseLyric. It is looked up late in
	 * initPannel, after the editLyric listeners that use it are attached; those listeners only
	 * dereference it when they fire.
	 */
	ComposeProgresser		fontSizeScaler = null;
	
	/**
	 * The three fixed page views, in the order of the PAGE_ constants: lyric list, motto list and
	 * the blank wrapper behind the edit box. The PagerAdapter hands out these same objects, so
	 * their state survives page swipes.
	 */
	List					pagerView = null;
	
	/**
	 * Page indexes double as ViewPager positions and as toolbar page ids, so their values must
	 * match the order in which views are added to pagerView.
	 */
	final int				PAGE_LYRIC_OF_CHOSE_SONG = 0;
	final int				PAGE_MOTTO = 1;
	final int				PAGE_LYRIC_OF_EDIT = 2;
	
	/**
	 * Request codes for startActivityForResult. They share values with the page constants
	 * (CHOSE_IMAGE equals PAGE_LYRIC_OF_EDIT), but the two sets are only compared against their
	 * own kind.
	 */
	final int				CHOSE_IMAGE = 2;
	final int				SCOP_IMAGE = 3;
	final int				SCOP_IMAGE_AND_ROTE = 4;
	
	/**
	 * Changed only in onPageSelected. The color switch, font choice, slider, message 35,
	 * CheckLyric and the analytics events all branch on it.
	 */
	int						CurrentPage = PAGE_LYRIC_OF_CHOSE_SONG;

	/**
	 * The decoded background bitmap. CheckIsImageChose and RefreshImage replace it;
	 * updateBackground, onPause's delayed task and onDestroy release it. onResume reloads the
	 * image only while this is null.
	 */
	Bitmap					cacheChoseImage = null;
	
	/**
	 * One map per non-empty lyric line, holding KEY_POSITION, KEY_TIME and KEY_MSG. The lyric
	 * list's click handler indexes it by row position, so it must stay in step with lrcAdapter.
	 */
	ArrayList<HashMap<String, Object>> sortLyric = null;
	/**
	 * Maps that hold only KEY_MSG, one for each motto in the asset file.
	 */
	ArrayList<HashMap<String, Object>> mottoData = null;
	
	/**
	 * Name, artist and hash of the chosen song. Each is filled from the ChoseMusic config only
	 * while still empty, and all three are then used to look up the cached lyric.
	 */
	String					musicName;
	String					musicArtist;
	String					musicHashCode;
	
	/**
	 * Parsed lyric of the chosen song, set only when LyricHelper reports a cached lyric.
	 */
	MuzzikLyric  			lyrics = null;
	
	/**
	 * One map per font with KEY_NAME, KEY_TYPE, KEY_URL and KEY_PROGRESS (0..100). The download
	 * callbacks update the progress of the entry whose name matches the downloaded file name.
	 */
	ArrayList<HashMap<String, Object>> fontData = null;
	
	/**
	 * Size of choseLyric, captured at the start of a touch while ChoseLyricMinHeight is 0.
	 * AckMoveChoseLyric passes the growth over these values to reLayout, and setting
	 * ChoseLyricMinHeight back to 0 makes the next touch capture them again.
	 */
	int						ChoseLyricMinLength = 0;
	int						ChoseLyricMinHeight = 0;
	
	/**
	 * Lets CheckIsImageChose set the default text color only on its first run, so later resumes
	 * keep the color the user picked.
	 */
	boolean					isFirstTime = true;
	
	/**
	 * Source image uri kept for WhirlImage. The system-crop launcher sets it, and so does the
	 * fallback path of startPhotoZoom(Intent).
	 */
	Uri 					originalUri = null;
	
	/**
	 * Set when an image result arrives. Android delivers that result before onResume, so onResume
	 * skips reloading the background from the config cache; onPause clears the flag.
	 */
	boolean					isJustOnActivityResult = false;
	
	/**
	 * Input method service, fetched on the first HideKeyboard call.
	 */
	InputMethodManager		imm = null ;
	
	/**
	 * Window flags are set before setContentView because requestWindowFeature has to precede the
	 * content. Setup then runs in an order where each step uses fields made by the steps before
	 * it: the Handler, then the views, then the data, and last the font list, which may move the
	 * pager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//去掉信息栏  
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉Activity上面的状态栏  
		setContentView(R.layout.activity_compose_step_three);
		
		// Tag comes from lg._FILE_() passed through GetFileNameFromFilePath, and it names this
		// page in analytics events and logs.
		Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
		
		Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
		
		// Must run before initPannel, which registers the toolbar and choseLyric with
		// message_queue.
		initMessageQueue();
		
		initPannel();
		
		// initData needs lrcListView and mottoListView, which initPannel creates.
		initData();
		
		// Runs last because an empty font list moves vPager, which initPannel sets up.
		readFontData();
		
	}
	
	/**
	 * Called from message 35 after the placed text is cleared, to reset the next-step icon through
	 * UIHelper.
	 */
	private void hideNextButton(){
		UIHelper.setImageViewResource( getApplicationContext(),
				(ImageView)ComposeStepThree.this.findViewById( R.id.icon_next ),
				R.drawable.icon_compose_next ) ;
		if ( UgcProfile.IsUseDefaultImage() ) {
			if ( DataHelper.IsEmpty( UgcProfile.getLyric() ) ) {
				UIHelper.setImageViewResource( getApplicationContext(),
						(ImageView)ComposeStepThree.this.findViewById( R.id.icon_next ),
						R.drawable.icon_compose_next ) ;
			}
		}
	}
	
	/**
	 * Called whenever a line of text is placed on the background.
	 */
	private void showNextButton(){
		UIHelper.setImageViewResource( getApplicationContext(),
				(ImageView)ComposeStepThree.this.findViewById( R.id.icon_next ),
				R.drawable.icon_compose_next ) ;
	}
	
	/**
	 * Builds the Handler that turns message codes into screen actions. Any code not handled here
	 * goes to BaseActivity.DispatchMessage.
	 */
	@SuppressLint("HandlerLeak")
	private void initMessageQueue () {
		message_queue = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				
					// Code 32 toggles the text color through switchLyricColor.
					case 32:
						ComposeStepThree.this.switchLyricColor();
						break ;
					case 33:
						// Code 33 opens SelectImage for a result with CHOSE_IMAGE, and the image
						// chain continues in onActivityResult.
						try {
							Intent intent = new Intent() ;
					        intent.setClass(ComposeStepThree.this, SelectImage.class) ;
					        ComposeStepThree.this.startActivityForResult(intent, CHOSE_IMAGE) ;
							ComposeStepThree.this.overridePendingTransition(R.anim.slide_in_right, R.anim.shrink);
						}catch ( Exception e ) {
							if (lg.isDebug()) {
								e.printStackTrace();
							}
						}
						break ;
						
					case 34:
						// Code 34 toggles the background between the paper texture and the chosen
						// image.
						updateBackground() ;
						break ;
						
					// Code 35 removes the placed text and returns to picking. It brings back the
					// pager and indicator, resets the font type, closes the font list, sets the
					// slider to 0, redraws the lists and clears the profile's lyric. On the edit
					// page it also animates the pager back to that page.
					case 35:
						switch ( CurrentPage ) {
							case PAGE_LYRIC_OF_CHOSE_SONG :
							case PAGE_MOTTO : 
								vPager.setVisibility( View.VISIBLE ) ;
								ComposeStepThree.this.toolbar.showInidicator();
								ComposeStepThree.this.hideNextButton();
								break ;
							case PAGE_LYRIC_OF_EDIT : 
								vPager.setVisibility( View.VISIBLE ) ;
								ComposeStepThree.this.toolbar.showInidicator();
								vPager.setCurrentItem( PAGE_LYRIC_OF_EDIT, true ) ;
								break ;
						}
						UgcProfile.FontTypeReset() ;
						ComposeStepThree.this.toolbar.hideFontType() ;
						ComposeStepThree.this.fonts.setVisibility( View.GONE ) ;
						ComposeStepThree.this.notice_words.setVisibility( View.VISIBLE ) ;

						// Zero makes the next drag or tap capture the base size of choseLyric
						// again.
						ComposeStepThree.this.ChoseLyricMinHeight = 0;
						ComposeStepThree.this.fontSizeScaler.updateCursor( 0 ) ;
						ComposeStepThree.this.fontSizeScaler.updateImgProgress( 0 ) ;
						ComposeStepThree.this.fontSizeScaler.setVisibility( View.GONE );
						// An adapter is null when its list was never built, for example when the
						// song has no cached lyric.
						if ( ComposeStepThree.this.lrcAdapter != null) {
							ComposeStepThree.this.lrcAdapter.notifyDataSetChanged();
						}
						if ( ComposeStepThree.this.mottoAdaper != null) {
							ComposeStepThree.this.mottoAdaper.notifyDataSetChanged();
						}
						
						// The empty lyric tells later steps that no text is placed, until
						// CheckLyric stores a new one.
						UgcProfile.setLyric( "" ) ;
						ComposeStepThree.this.choseLyric.setVisibility( View.GONE );
						ComposeStepThree.this.editLyric.setVisibility( View.GONE ) ;
						
						if ( UgcProfile.IsUseChoseImage() ) {
							UIHelper.setImageViewResource( getApplicationContext(),
									(ImageView)ComposeStepThree.this.findViewById( R.id.icon_next ),
									R.drawable.icon_compose_next ) ;
						} else {
							UIHelper.setImageViewResource( getApplicationContext(),
									(ImageView)ComposeStepThree.this.findViewById( R.id.icon_next ),
									R.drawable.icon_compose_next ) ;
						}
						
						break ;
						
					case 38:
						
						// Code 38 shows the font list in place of the notice image, or hides it
						// again.
						if ( ComposeStepThree.this.fonts.getVisibility() == View.VISIBLE ) {
							 ComposeStepThree.this.fonts.setVisibility( View.GONE ) ;
							 ComposeStepThree.this.notice_words.setVisibility( View.VISIBLE ) ;
						} else {
							 ComposeStepThree.this.fonts.setVisibility( View.VISIBLE ) ;
							 ComposeStepThree.this.notice_words.setVisibility( View.GONE ) ;
						}
						break ;
						
					// 消息中心收到点击 download 按钮的消息 
					case 12325 : 
						
						// msg.obj carries the font url. A failed cast is caught and an empty url
						// is ignored, so a malformed message does nothing.
						try {
							String url = (String)( msg.obj ) ;
							
							if (lg.isDebug()) {
								lg.e(lg.fromHere(), lg._FUNC_(), "url:" + url ) ;
							}
							
							if ( !DataHelper.IsEmpty( url ) ) {
								downloadFontFile( url ) ;
							}
						}catch ( Exception e ) {
							if (lg.isDebug()) {
								e.printStackTrace();
							}
						}
						
						break ;
						
					default:
						// Codes not handled above go to BaseActivity's shared handling.
						ComposeStepThree.this.DispatchMessage( msg ) ;
				}
			}
		};
		// Points BaseActivity's field at the same Handler.
		super.message_queue = message_queue ;
	}
	
	
	/**
	 * Downloads a font file to the temp dir and copies it into the font dir.
	 * @param url
	 */
	private void downloadFontFile ( String url ) {
		// The temp file is named after the last part of the url. The success callback recomputes
		// the name from the saved path with its suffix, and that name must equal a font's KEY_NAME
		// for the matching row to update.
		String fileName = DataHelper.GetFileNameFromFilePath( url ) ;
		
		if ( lg.isDebug() ) {
			lg.i(lg.fromHere(), lg._FUNC_(), "fileName:" + fileName );
		}
		
		Downloader.downloadSmallFile(url, 
			UserProfile.getTempDir() + fileName,
			new DownloaderCallback() {
				
				@Override
				public void onSuccess(String savePath) {
					
					try {
						String fileName = DataHelper.GetFileNameFromFilePathWithSuffix( savePath ) ;					
						// Copied into the font directory under the same name, so the click
						// handler's isFileExist check on getFontDir() + name succeeds afterwards.
						DataHelper.copyFile( savePath,  UserProfile.getFontDir() + fileName ) ;
						
						// Marks the matching row complete. The loop stops at the first name match,
						// so when names repeat only the first row is updated.
						int len = fontData.size() ;
						
						for ( int i = 0; i < len; i ++ ) {
							if ( fontData.get( i ).get( cfg_key.KEY_NAME ).equals( fileName ) ) {
								fontData.get( i ).put( cfg_key.KEY_PROGRESS, 100 ) ;
								break ;
							}
						}
						
						// The adapter is notified through runOnUiThread so that the list redraw
						// runs on the main thread.
						runOnUiThread( new Runnable() {
							
							@Override
							public void run() {
								if ( ComposeStepThree.this.fontAdaper != null ) {
									ComposeStepThree.this.fontAdaper.notifyDataSetChanged();
								}
							}
						}) ;
					}catch ( Exception e ) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onProgress(String filePath, int progress) {
					

					// A progress of 0 changes nothing, so the list is not redrawn for it.
					if ( progress != 0 ) {
						
						try {
							String fileName = DataHelper.GetFileNameFromFilePathWithSuffix( filePath ) ;
							
							int len = fontData.size() ;
							
							for ( int i = 0; i < len; i ++ ) {
								// Uses the same first-match lookup as onSuccess and stores the raw
								// progress value.
								if ( fontData.get( i ).get( cfg_key.KEY_NAME ).equals( fileName ) ) {
									fontData.get( i ).put( cfg_key.KEY_PROGRESS, progress ) ;
									break ;
								}
							}
							
							runOnUiThread( new Runnable() {							
								@Override
								public void run() {
									if ( ComposeStepThree.this.fontAdaper != null ) {
										ComposeStepThree.this.fontAdaper.notifyDataSetChanged();
									}
								}
							}) ;
						}catch ( Exception e ) {
							e.printStackTrace();
						}
					
					}
				}
				
				@Override
				public void onFail(String savePath) {
					
				}
			} ) ;
	}
	
	
	/**
	 * Builds the font list view and its click handler, then fills fontData from the bundled asset.
	 */
	private void readFontData () {
		
		if ( fontData == null )
			fontData = new ArrayList<HashMap<String, Object>>() ;
		
		try {
			// A failure while setting up the view is caught and only printed in debug builds; the
			// asset is still read below.
			fonts = (ListView)findViewById( R.id.fonts ) ;
			fonts.setDivider(null);
			fonts.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
			
			// The adapter is given fontData itself, so the rows added below appear once
			// notifyDataSetChanged is called.
			fontAdaper = new FontListAdapter ( getApplicationContext(), 
					message_queue, fontData, 0 ) ;
			fonts.setAdapter( fontAdaper );
			
			fonts.setOnItemClickListener( new OnItemClickListener() {
				
				@Override
				public void onItemClick( 
						AdapterView<?> parent,
						View view,
						int position,
						long id) {
					
					try {
						
						String name = (String)ComposeStepThree.this.fontData.get(position).get(cfg_key.KEY_NAME);
						String type = (String)ComposeStepThree.this.fontData.get(position).get(cfg_key.KEY_TYPE) ;
						String hash = (String)ComposeStepThree.this.fontData.get(position).get(cfg_key.KEY_URL) ;
						
						if ( lg.isDebug() ) {
							lg.i(lg.fromHere(), lg._FUNC_(), "name:" + name + " type:" + type + " hash:" + hash ) ;
						}
						
						Analyser.submitDataACCMULATEToUmeng(getApplicationContext(), cfg_key.UserAction.KEY_UA_CHANGE_FONT, name);
						
						// A row needs a non-empty name, type and url; otherwise the click does
						// nothing beyond the analytics event.
						if ( !DataHelper.IsEmpty( name )
							&& !DataHelper.IsEmpty( type )
							&& !DataHelper.IsEmpty( hash ) ) {
							
							boolean hasFont = false ;
							
							// A font counts as available when its type is KEY_LOCAL or when a file
							// with its name exists in the font directory, where downloads are
							// copied.
							if ( type.equals( cfg_key.KEY_LOCAL ) ) {
								hasFont = true ;
							} else if ( FileHelper.isFileExist( UserProfile.getFontDir() + name ) ) {
								hasFont = true ;
							}
							
							if ( lg.isDebug() ) {
								lg.i(lg.fromHere(), lg._FUNC_(), "hasFont:" + hasFont ) ;
							}
							
							if ( hasFont ) {
							
								// The profile now names the chosen font, and choseLyric rereads it
								// on whichever page is showing.
								UgcProfile.setFontHash( hash ) ;
								UgcProfile.setFontName( name ) ;
								UgcProfile.setFontType( type ) ;
								
								switch ( CurrentPage ) {
								case PAGE_LYRIC_OF_CHOSE_SONG :
								case PAGE_MOTTO : 
									choseLyric.updateFontType() ;
									break ;
									
								case PAGE_LYRIC_OF_EDIT : 
									choseLyric.updateFontType() ;
									break ;
								}	
								
							} else {
								// A font that is not on disk only raises a toast through
								// BackgroundService's queue; downloading is handled separately by
								// message 12325.
								ToastHelper.SendToastMessage(BackgroundService.message_queue, "请下载字体") ;
							}
						}
					}catch ( Exception e ) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			} ) ;
		}catch ( Exception e ) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		
		AssetManager am = getAssets() ;
		 
		try {
			// The asset holds a JSON object whose "fonts" array has one object per font. Fields
			// are read through the cfg_key constants with optString, so a missing key becomes an
			// empty string and that row cannot be chosen.
			InputStream is = am.open("font/fonts") ;
			String jsonContent = DataHelper.ReadContentFromFiles( is ) ;
		
			try {
				JSONObject jobj = new JSONObject( jsonContent ) ;
				JSONArray jArray = jobj.getJSONArray("fonts" ) ;
				int len = jArray.length() ;
				for ( int i = 0 ; i < len ; i ++ ) {
					// A bad entry is skipped on its own and the rest of the array still loads.
					try {
						JSONObject jsonFont = jArray.getJSONObject( i ) ;
						
						if (lg.isDebug()) {
							lg.i(lg.fromHere(), lg._FUNC_(), "name:" + jsonFont.optString("name") + " type:" + jsonFont.optString("type") );
						}
						
						HashMap<String, Object> data = new HashMap<String, Object>() ;
						data.put( cfg_key.KEY_NAME, jsonFont.optString( cfg_key.KEY_NAME) ) ;
						data.put( cfg_key.KEY_TYPE, jsonFont.optString( cfg_key.KEY_TYPE) ) ;
						data.put( cfg_key.KEY_URL, jsonFont.optString( cfg_key.KEY_URL) ) ;
						data.put( cfg_key.KEY_PROGRESS, 0 ) ;
						fontData.add( data ) ;
					}catch ( Exception e ) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}catch ( Exception e ) {
				e.printStackTrace() ;
			}
			fontAdaper.notifyDataSetChanged();
		}catch ( Exception e ) {
			e.printStackTrace() ;
		}
		
		// With no fonts the pager moves to the motto page. vPager must already exist here, which
		// the call order in onCreate provides.
		if ( fontData.size() == 0 )
			vPager.setCurrentItem( PAGE_MOTTO ) ;
	}
	
	
	/**
	 * Builds the motto adapter and click handler, then fills mottoData from the "font/lyrics"
	 * asset. That asset's array sits under KEY_LYRIC, and each of its entries supplies one KEY_MSG
	 * string.
	 */
	private void ReadMottos () {
		
		if ( mottoData == null ) 
			mottoData = new ArrayList<HashMap<String, Object>>() ;
		
		try {
			mottoAdaper = new UgcLyricAdapter( getApplicationContext(), message_queue, 
				mottoData, 0 ) ;
			mottoListView.setAdapter( mottoAdaper ) ;
			mottoListView.setOnItemClickListener( new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_CLICK_MOTTO ) ;
					
					try {
						// Only rows that contain a lyric view are placed.
						UgcChoseLyric view2 = (UgcChoseLyric)view.findViewById( R.id.lyric ) ;
						
						if ( view2 != null ) {
							// Placing a motto copies its map into choseLyric, shows the text with
							// its action button, and resets both the font size and the slider to
							// 0.
							choseLyric.setData( mottoData.get( position ) ) ;
							choseLyric.Visiable()	;	
							choseLyric.showActionButton() ;
							choseLyric.resetFontSize( 0 ) ;
							fontSizeScaler.updateCursor( 0 ) ;
							fontSizeScaler.updateImgProgress( 0 ) ;
							FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams)choseLyric.getLayoutParams() ;
							// The row's getTop() within the list becomes the floating text's
							// starting height, centered horizontally.
							layout.topMargin = view.getTop();
							layout.leftMargin = 0 ;
							layout.gravity = Gravity.CENTER_HORIZONTAL ;
							
							ChoseLyricMinHeight = 0;
							// Hiding the pager leaves only the floating text over the background,
							// until message 35 brings the lists back.
							vPager.setVisibility( View.GONE ) ;
							toolbar.hideInidicator();
							
							fontSizeScaler.setVisibility( View.VISIBLE );
							
							showNextButton();
							
							toolbar.showFontType();
						}	
						
						// Clears the press highlight that the list's touch listener set on
						// ACTION_DOWN.
						if (view != null && view instanceof UgcLyricItem)
							((UgcLyricItem)view).UnSelecte();
						
					}catch ( Exception e ) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			});
		}catch ( Exception e ) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		
		AssetManager am = getAssets() ;
		 
		try {
			InputStream is = am.open( "font/lyrics" ) ;
			String jsonContent = DataHelper.ReadContentFromFiles( is ) ;
			
			try {
			
				JSONObject jsonObj = new JSONObject( jsonContent ) ;
				JSONArray jArray = jsonObj.getJSONArray( cfg_key.KEY_LYRIC ) ;
				int len = jArray.length() ;
				
				for ( int i = 0 ; i < len ; i ++ ) {
					try {
						JSONObject jsonMotto = jArray.getJSONObject( i ) ;
						HashMap<String, Object> data = new HashMap<String, Object>() ;
						data.put( cfg_key.KEY_MSG, jsonMotto.optString( cfg_key.KEY_MSG) ) ;
						mottoData.add( data ) ;
					}catch ( Exception e ) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
				}
			}catch ( Exception e ) {
				e.printStackTrace();
			}
			
			// Redraws once, after the whole array has been read.
			mottoAdaper.notifyDataSetChanged();
		}catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Toggles the background between the default paper texture and the chosen image.
	 */
	private void updateBackground () {
		
		// Stores the current text placement in UgcProfile before the background changes.
		CheckLyric() ;
		
		// When leaving a chosen image, the paper texture is set first so the view stops drawing
		// the bitmap, and only then is the bitmap released.
		if ( UgcProfile.IsUseChoseImage() ) {
			
			UIHelper.setRelativeLayoutBackground( getApplicationContext(), 
					image_area, R.drawable.bg_compose_papertexture ) ;
			// 移除图片资源
			GabageCollectionHelper.ReleaseBitmap( cacheChoseImage ) ;
			cacheChoseImage = null ;
			
			UgcProfile.useDefaultImage() ;
			
			if ( DataHelper.IsEmpty( UgcProfile.getLyric() ) ) {
				UIHelper.setImageViewResource( getApplicationContext(), 
						(ImageView)ComposeStepThree.this.findViewById( R.id.icon_next ), 
						R.drawable.icon_compose_next ) ;
			} else {
				UIHelper.setImageViewResource( getApplicationContext(), 
						(ImageView)ComposeStepThree.this.findViewById( R.id.icon_next ), 
						R.drawable.icon_compose_next ) ;
			}
			
		} else {
			
			// When switching to an image, RefreshImage reloads the path stored under
			// TO_WHIRL_PHOTO.
			UgcProfile.useChoseImage() ;
			// 读取改变的图片。
			RefreshImage() ;
			
			UIHelper.setImageViewResource( getApplicationContext(), 
					(ImageView)ComposeStepThree.this.findViewById( R.id.icon_next ), 
					R.drawable.icon_compose_next ) ;
		}
		
		// KEY_LYRIC_IMG_PATH in the ChoseMusic cache is cleared after either switch.
		ConfigHelper.WriteConfig( cfg_cache.ChoseMusic, getBaseContext(), 
				cfg_key.KEY_LYRIC_IMG_PATH, "" ) ;
	}
	

	/**
	 * Flips the profile color and redraws whatever shows text: the floating text if it is visible,
	 * otherwise the list rows so they take the new color. On the edit page the edit box is
	 * recolored as well.
	 */
	private void switchLyricColor () {
		UgcProfile.SwitchColor() ;
		toolbar.setColor() ;
		switch ( CurrentPage ) {
		
			case PAGE_LYRIC_OF_CHOSE_SONG : 
			case PAGE_MOTTO : 
				if ( choseLyric!= null && choseLyric.getVisibility() == View.VISIBLE ) {	
					 choseLyric.UpdateColor() ;
				} else {
					if ( lrcAdapter != null ) 
						lrcAdapter.notifyDataSetChanged() ; 
					if ( mottoAdaper != null ) 
						mottoAdaper.notifyDataSetChanged() ; 
				}
				break ;
				
			case PAGE_LYRIC_OF_EDIT : 
				if ( editLyric != null && editLyric.getVisibility() == View.VISIBLE ) {
					editLyric.UpdateColor() ;
				} 
				if ( choseLyric!= null && choseLyric.getVisibility() == View.VISIBLE ) {	
					 choseLyric.UpdateColor() ;
				} else {
					if ( lrcAdapter != null ) 
						lrcAdapter.notifyDataSetChanged() ; 
					if ( mottoAdaper != null ) 
						mottoAdaper.notifyDataSetChanged() ; 
				}
				break ;
		}
	}
	
	/**
	 * Creates the views, pager pages, touch handling and next-step button. The order matters:
	 * choseLyric and editLyric are found before initChoseItems uses them, and the pager is fully
	 * set up before the first page is selected.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initPannel () {
		back = (IconButton) findViewById( R.id.back ) ;
		back.setIcon(R.drawable.icon_normal_title_view_back) ;
		back.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_BACK ) ;
				// Back only finishes with an exit animation; nothing is written to UgcProfile on
				// this path.
				ComposeStepThree.this.finish() ;
				ComposeStepThree.this.overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);   
			}
		} ) ;
		
		ugc_area = (FrameLayout)findViewById( R.id.ugc_area ) ;
		
		// The toolbar is registered with message_queue, which is why initMessageQueue has to run
		// first.
		toolbar = (ComposeToolbar)findViewById( R.id.toolbar ) ;
		toolbar.register( message_queue ) ;
		notice_words = (ImageView)findViewById( R.id.notice_words ) ;
		vPager = (ViewPager)findViewById( R.id.vPager) ;
		
		image_area = (MuzzikRelativeLayout)findViewById( R.id.image_area ) ;
		
        // the pages of the view pager
        pagerView = new ArrayList() ;
        
        // 添加 音乐歌词
        lrcListView = new ListView( getApplicationContext() ) ;
        // The list pages are built in code, with no divider, background, overscroll glow or
        // visible scrollbar.
        lrcListView.setDivider(null);
        lrcListView.setBackgroundDrawable(null);
        lrcListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        lrcListView.setVerticalScrollBarEnabled(false); // 隐藏滚动条
        lrcListView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
        // Remove listview’s border
        lrcListView.setSelector(R.color.transparent);
        // Draws the press highlight by hand. ACTION_DOWN selects the row under the finger, and a
        // move of more than 10 pixels on either axis, or ACTION_UP, clears every visible row. It
        // returns false so the list still scrolls and fires item clicks.
        lrcListView.setOnTouchListener( new OnTouchListener() {
			
        	int posx;
			int posy;
			boolean hasCancle = false ;
        	
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				switch ( event.getAction() ) {
				
					case MotionEvent.ACTION_MOVE :
						
						if ( !hasCancle ) {
							
							// Example: a down at (100, 200) followed by a move to (105, 215) gives
							// dy 15, which is over 10, so the highlight clears and hasCancle stops
							// further clearing until the next down.
							if ( Math.abs( posx - (int)event.getX() ) > 10 || Math.abs( posy - (int)event.getY() ) > 10 ) {
								
								try {
									
									int length = lrcListView.getChildCount();
									
									for ( int i = 0; i< length; i ++ ) {
										
										try {
											
											view = lrcListView.getChildAt( i );
											
											if ( view!= null && view instanceof UgcLyricItem )
												((UgcLyricItem)view).UnSelecte();
										}catch ( Exception e ) {
											
										}
									}
									hasCancle = true ;
								}catch ( Exception e ) {
									
								}
							}
						}
						
						break ;
					case MotionEvent.ACTION_DOWN :
						
						posx = (int)event.getX() ;
						posy = (int)event.getY() ;	
						// pointToPosition gives an adapter position, and subtracting the first
						// visible position turns it into a child index. A touch between rows gives
						// an index out of range, getChildAt returns null, and nothing is selected.
						int pos = lrcListView.pointToPosition(posx, posy);
						
						try {
							View child = lrcListView.getChildAt( pos - lrcListView.getFirstVisiblePosition() );
							
							if ( child!= null && child instanceof UgcLyricItem  ) {
								((UgcLyricItem)child).Selecte();
							}
							
							hasCancle = false ;
							
						}catch ( Exception e ) {
							e.printStackTrace();
						}
						
						break ;
						
					case MotionEvent.ACTION_UP :
						
						// If a move has already cleared the highlight, the up event leaves the
						// rows alone.
						if ( !hasCancle ) {
							
							try {
								
								int len = lrcListView.getChildCount();
								
								for ( int i = 0; i< len; i ++ ) {
	
									try {
										
										view = lrcListView.getChildAt( i );
										
										if ( view!= null && view instanceof UgcLyricItem )
											((UgcLyricItem)view).UnSelecte();

									}catch ( Exception e ) {
										
									}
								}
								hasCancle = true ;
							}catch ( Exception e ) {
								
							}
						}
						
						break ;
						
				}	
					
				return false ;
			}
		}) ;
		
		 // 添加 Motto 内容
        mottoListView = new ListView( getApplicationContext() ) ;
        mottoListView.setDivider(null);
        mottoListView.setBackgroundDrawable(null);
        mottoListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        mottoListView.setVerticalScrollBarEnabled(false); // 隐藏滚动条
        mottoListView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
        // Remove listview’s border
        mottoListView.setSelector(R.color.transparent);
        
        // motto listview 的事件
        mottoListView.setOnTouchListener( new OnTouchListener() {
			
        	// Same press-highlight logic as the lyric list, applied to the motto rows.
        	int posx;
			int posy;
			boolean hasCancle = false ;
        	
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				switch ( event.getAction() ) {
				
					case MotionEvent.ACTION_MOVE :
						
						if ( !hasCancle ) {
							
							if ( Math.abs( posx - (int)event.getX() ) > 10 || Math.abs( posy - (int)event.getY() ) > 10 ) {
								
								try {
									
									int length = mottoListView.getChildCount();
									
									for ( int i = 0; i< length; i ++ ) {

										try {
											
											view = mottoListView.getChildAt( i );
											
											if ( view!= null && view instanceof UgcLyricItem )
												((UgcLyricItem)view).UnSelecte();
										}catch ( Exception e ) {
											
										}
									}
									hasCancle = true ;
								}catch ( Exception e ) {
									
								}
							}
						}
						
						break ;
					case MotionEvent.ACTION_DOWN :
						
						posx = (int)event.getX() ;
						posy = (int)event.getY() ;	
						int pos = mottoListView.pointToPosition(posx, posy);
						
						try {
							View child = mottoListView.getChildAt( pos - mottoListView.getFirstVisiblePosition() );
							
							if ( child!= null && child instanceof UgcLyricItem  ) {
								((UgcLyricItem)child).Selecte();
							}
							
							hasCancle = false ;
							
						}catch ( Exception e ) {
							e.printStackTrace();
						}
						
						break ;
						
					case MotionEvent.ACTION_UP :
						
						if ( !hasCancle ) {
							
							try {
								
								int len = mottoListView.getChildCount();
								
								for ( int i = 0; i< len; i ++ ) {
	
									try {
										
										view = mottoListView.getChildAt( i );
										
										if ( view!= null && view instanceof UgcLyricItem )
											((UgcLyricItem)view).UnSelecte();

									}catch ( Exception e ) {
										
									}
								}
								hasCancle = true ;
							}catch ( Exception e ) {
								
							}
						}
						
						break ;
						
				}	
					
				return false ;
			}
		}) ;
        
        // The third page is a blank layout behind the edit box. Tapping it while the edit box
        // holds text turns that text into floating text, as a list row click does, and then hides
        // the keyboard and the edit box.
        final RelativeLayout wrapper = new RelativeLayout( getApplicationContext() ) ;
        
        wrapper.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if ( editLyric.getVisibility() == View.VISIBLE 
					&& editLyric.getLyric() != null && editLyric.getLyric().length() > 0 ) {
					// The base size is captured once per placement, while ChoseLyricMinHeight is
					// 0.
					if ( ChoseLyricMinHeight == 0 ) {
						ChoseLyricMinLength = choseLyric.getWidth()  ;
						ChoseLyricMinHeight = choseLyric.getHeight() ;
					}
					choseLyric.showDottedLine() ; 
							
					try {
						HashMap<String, Object> data = new HashMap<String, Object>() ;
						data.put( cfg_key.KEY_MSG, editLyric.getLyric() ) ;
						choseLyric.setData( data ) ;	
					}catch ( Exception e ) {
						if (lg.isDebug()) {
							e.printStackTrace();
						}
					}
					choseLyric.Visiable()	;	
					choseLyric.showActionButton() ;
					choseLyric.resetFontSize( 0 ) ;
					fontSizeScaler.updateCursor( 0 ) ;
					fontSizeScaler.updateImgProgress( 0 ) ;
					FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams)choseLyric.getLayoutParams() ;
					// The floating text starts at the edit box's top.
					layout.topMargin = editLyric.getTop() ;
					layout.leftMargin = 0 ;
					layout.gravity = Gravity.CENTER_HORIZONTAL ;
					
					ChoseLyricMinHeight = 0;
					vPager.setVisibility( View.GONE ) ;
					toolbar.hideInidicator();
					
					fontSizeScaler.setVisibility( View.VISIBLE );
					
					showNextButton() ;
					
					toolbar.showFontType();
					
					// The keyboard is hidden before editLyric is hidden, while it can still hold
					// focus, because HideKeyboard uses the focused view's window token.
					HideKeyboard() ;

					editLyric.setVisibility( View.GONE ) ;
					
					
				}
			}
		}) ;
        
        // The order must follow PAGE_LYRIC_OF_CHOSE_SONG, PAGE_MOTTO and PAGE_LYRIC_OF_EDIT.
        pagerView.add( lrcListView ) ;
        pagerView.add( mottoListView ) ;
        pagerView.add( wrapper ) ;
        
        image_area.setLayerType(View.LAYER_TYPE_SOFTWARE, null) ;
        
        // Leaves a 10 pixel gap between pages while swiping.
        vPager.setPageMargin( 10 );
        
        vPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
              return pagerView.size() ;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
              return (view == object) ;
            }       
            
            // Adds the stored view for the position and returns it as the page key, which
            // isViewFromObject compares by identity.
            @Override
            public Object instantiateItem(View container, int position) {
            	((ViewPager) container).addView((View)pagerView.get(position));
            	return pagerView.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
				return "";
            }

            // Removes the same stored view; pagerView keeps the object for reuse.
            @Override
            public void destroyItem(View container, int position, Object object) {
            	
              ((ViewPager) container).removeView((View)pagerView.get(position));
            	
            }

          });
        
        vPager.setOnPageChangeListener( new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) { }

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			// Updates the notice image, shows the edit box only on the edit page and clears row
			// highlights. It then informs the toolbar and records CurrentPage last, so the
			// handlers see the new page.
			@Override
			public void onPageSelected( int position ) {
	
				switch ( position ) {
				
				case PAGE_LYRIC_OF_CHOSE_SONG :
					editLyric.setVisibility( View.GONE ) ;
					UIHelper.setImageViewResource( getApplicationContext(), 
							ComposeStepThree.this.notice_words, 
							R.drawable.title_compose_notice_select_lyric ) ;
					try {
						int len = lrcListView.getChildCount();
						
						for ( int i = 0; i< len; i ++ ) {

							try {
								
								View view = lrcListView.getChildAt( i );
								
								if ( view!= null && view instanceof UgcLyricItem )
									((UgcLyricItem)view).UnSelecte();
							}catch ( Exception e ) {
								
							}
						}
					}catch ( Exception e ) {
						
					}
					break ;
					
				case PAGE_MOTTO :
					editLyric.setVisibility( View.GONE ) ;
					UIHelper.setImageViewResource( getApplicationContext(), 
							ComposeStepThree.this.notice_words, 
							R.drawable.title_compose_notice_select_motto ) ;
					try {
						int len = mottoListView.getChildCount();
						
						for ( int i = 0; i< len; i ++ ) {

							try {
								
								View view = mottoListView.getChildAt( i );
								
								if ( view!= null && view instanceof UgcLyricItem )
									((UgcLyricItem)view).UnSelecte();
							}catch ( Exception e ) {
								
							}
						}
					}catch ( Exception e ) {
						
					}
					
					break ;
					
				case PAGE_LYRIC_OF_EDIT :
					editLyric.setVisibility( View.VISIBLE ) ;
					// The edit box takes the current profile color whenever its page is entered.
					editLyric.resetColor( UgcProfile.getColor() ) ;
					UIHelper.setImageViewResource( getApplicationContext(), 
							ComposeStepThree.this.notice_words, 
							R.drawable.title_compose_notice_add_lyric ) ;
					
					break ;
				}
				
				toolbar.setCurrentPage( position ) ;
				
				CurrentPage = position ;
			}
          
        });
		
		
		// ugc_area's height is set to the screen width, which makes the compose area square. The
		// drag methods use the width as their bottom bound for this reason.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ugc_area.getLayoutParams() ;
		lp.height = cfg_Device.getWidth(getApplicationContext()) ;
		choseLyric = (UgcChoseLyric)findViewById( R.id.chose_lyric ) ;
		
		editLyric = (UgcEditLyric)findViewById( R.id.edit_lyric ) ;
	
		// choseLyric posts to message_queue under the tag "Lyric".
		choseLyric.register( message_queue, "Lyric" ) ;
		
		initLyricListView();
		
		initChoseItems();
		
		// Touching the edit box hides the pager and shows the slider. Returning false lets the
		// edit box still take focus and typing.
		editLyric.setOnTouchListener( new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				
				switch ( event.getAction() ) {
				
				case MotionEvent.ACTION_DOWN :
					vPager.setVisibility( View.GONE ) ;
					toolbar.hideInidicator();
					fontSizeScaler.setVisibility( View.VISIBLE );
					break ;
				}
				
				return false;
			}
		}) ;
		
		editLyric.setOnFocusChangeListener( new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ( hasFocus ) {
					fontSizeScaler.setVisibility( View.VISIBLE );
				}
			}
		}) ;
		
		// The slider starts with both cursor and fill at 0.
		fontSizeScaler = (ComposeProgresser)findViewById( R.id.fontSizeScaler ) ;
		
		fontSizeScaler.updateCursor( 0 ) ;
		fontSizeScaler.updateImgProgress( 0 ) ;
		
		// Maps finger x to a 0..100 font size, with left at 15dp and a track of screen width minus
		// 60dp. If dip2px scales by a density of 2 on a 1080 pixel screen, that gives 30 and 960,
		// so x = 510 yields (480 * 100) / 960 = 50.
		fontSizeScaler.setOnTouchListener( new OnTouchListener() {

			boolean hasChoseProgresseror = false; 
			
			int  left = DataHelper.dip2px( getApplicationContext(), 15) ;
			int  progress_width = cfg_Device.getWidth(getApplicationContext()) - DataHelper.dip2px( getApplicationContext(), 60 ) ;
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int x = (int)event.getX() ;
				int    progress = (int)((x - left )* 100 / progress_width ) ;
				
				// A touch left of the track clamps to 0. The cursor receives the value before the
				// upper clamp, while the fill and the font size never exceed 100.
				if ( progress < 0 ){
					progress = 0 ;
				}
				
				switch ( event.getAction() ) {
				
				case MotionEvent.ACTION_DOWN :
					
					// The listener returns true from ACTION_DOWN until ACTION_UP, so the slider
					// keeps the whole gesture.
					hasChoseProgresseror = true ;
					break ;
					
				case MotionEvent.ACTION_MOVE :
					
					fontSizeScaler.updateCursor( progress ) ;
					
					if ( progress > 100 )
						progress = 100 ;
					
					fontSizeScaler.updateImgProgress( progress ) ;
					
					// On every page the slider resizes choseLyric, which is the only text scaled
					// here.
					switch ( CurrentPage ) {
					
						case PAGE_LYRIC_OF_CHOSE_SONG :
							choseLyric.resetFontSize( progress ) ;
							break ;
						case PAGE_MOTTO : 
							choseLyric.resetFontSize( progress ) ;
							break ;
						case PAGE_LYRIC_OF_EDIT : 
							choseLyric.resetFontSize( progress ) ;
							break ;
					}
							
					break ;
					
				case MotionEvent.ACTION_UP :
					hasChoseProgresseror = false ;
					break ;
				}
							
				return hasChoseProgresseror ;
			}
		}) ;
		
		// 准备好生成图片图片的按钮
		next = ( RelativeLayout ) findViewById( R.id.next ) ;
		// Next records analytics, plays the button animation and moves on through
		// ShareBitmapToWeChat.
		next.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_NEXT ) ;
				AnimationHelper.addAvatarAnimation( v, null, null ) ;
				ShareBitmapToWeChat() ;
			}
		}) ;
		
		if ( UgcProfile.IsUseDefaultImage() ) {
			if ( DataHelper.IsEmpty( UgcProfile.getLyric() ) ) {
				UIHelper.setImageViewResource( getApplicationContext(), 
					(ImageView)findViewById( R.id.icon_next ), 
					R.drawable.icon_compose_next  ) ;				
			} else {
				UIHelper.setImageViewResource( getApplicationContext(), 
					(ImageView)findViewById( R.id.icon_next ), 
					R.drawable.icon_compose_next  ) ;
			}
		} else {	
			
			UIHelper.setImageViewResource( getApplicationContext(), 
					(ImageView)findViewById( R.id.icon_next ), 
					R.drawable.icon_compose_next  ) ;
		}
		
		
		// 标题图片
		UIHelper.setImageViewResource( getApplicationContext(), 
				(ImageView)findViewById( R.id.title_img), 
				R.drawable.title_compose_step_three ) ;
		
		// Starts on the song lyric page; readFontData later moves to the motto page if it finds no
		// fonts.
		vPager.setCurrentItem( PAGE_LYRIC_OF_CHOSE_SONG ) ;
		
	}
	
	/**
	 * A lyric row click places the tapped line with the same steps as a motto click, but its data
	 * comes from sortLyric.
	 */
	private void initLyricListView() {
		lrcListView.setOnItemClickListener( new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Analyser.submitUserActionToUmeng(getApplicationContext(), Tag, cfg_key.UserAction.KEY_UA_CLICK_LYRIC) ;
				try {
					UgcChoseLyric view2 = (UgcChoseLyric)view.findViewById( R.id.lyric ) ;
					if ( view2 != null ) {			
						choseLyric.Visiable()	;	
						choseLyric.showActionButton() ;
						// The row position indexes sortLyric directly, matching the order
						// lrcAdapter shows.
						choseLyric.setData( sortLyric.get( position ) ) ;
						choseLyric.resetFontSize( 0 ) ;
						fontSizeScaler.updateCursor( 0 ) ;
						fontSizeScaler.updateImgProgress( 0 ) ;
						FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams)choseLyric.getLayoutParams() ;
						layout.topMargin = view.getTop();
						layout.leftMargin = 0 ;
						layout.gravity = Gravity.CENTER_HORIZONTAL ;
			
						ChoseLyricMinHeight = 0;
						vPager.setVisibility( View.GONE ) ;
						toolbar.hideInidicator() ;
						
						fontSizeScaler.setVisibility( View.VISIBLE );
						
						showNextButton();
						
						toolbar.showFontType();
					}
						
					if (view != null && view instanceof UgcLyricItem)
							((UgcLyricItem)view).UnSelecte();
					
				}catch ( Exception e ) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Handles touches on the whole compose area: dragging the floating text, short taps that show
	 * or hide the slider, and, on the edit page, a tap that turns typed text into floating text.
	 * Returning true keeps every event of the gesture here.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initChoseItems() {
		ugc_area.setOnTouchListener( new OnTouchListener() {
			
			boolean isTouchInSideChoseLyric = false ;
			boolean isTouchInSideEditLyric = false ;
			
		    // Previous touch point; -1 marks that no gesture is active.
		    int lastX = -1 ;
		    int lastY = -1 ;
		    
		    long tick = -1 ;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {	

				int nowX = (int)event.getX() ;
				int nowY = (int)event.getY() ;
				
				switch ( event.getAction() ) {
				
					case MotionEvent.ACTION_DOWN :
						
						// Times the gesture for the 200 ms tap check on ACTION_UP.
						tick = System.currentTimeMillis() ;
						
						if ( choseLyric.getVisibility() == View.VISIBLE ) {
							
							// A down inside choseLyric starts a drag and captures the base size if
							// it is not yet known. A down elsewhere hides the slider and the
							// dotted border.
							if ( isInSideView( choseLyric, nowX, nowY ) ) {
								isTouchInSideChoseLyric = true ;
								
								if ( ChoseLyricMinHeight == 0 ) {
									ChoseLyricMinLength = choseLyric.getWidth()  ;
									ChoseLyricMinHeight = choseLyric.getHeight() ;
								}
								
								choseLyric.showDottedLine() ; 
								
							} else {
								
								fontSizeScaler.setVisibility( View.GONE ) ;
								
								choseLyric.hideDottedLine() ; 
							}
						} else if ( editLyric.getVisibility() == View.VISIBLE  ) {
							
							if ( !DataHelper.IsEmpty( editLyric.getLyric() ) 
									&& editLyric.getLyric().length() > 0  ) {
								
							}	
						}
							
						// Saved so that the first move's delta is measured from the down point.
						lastX = nowX ;
						lastY = nowY ;
						
						break ;
						
					case MotionEvent.ACTION_UP :
						
						// An up ends any drag.
						isTouchInSideChoseLyric = false ;
						isTouchInSideEditLyric = false ;
						lastX = -1 ;
						lastY = -1 ;
						
						if ( lg.isDebug() ) {
							lg.i(lg.fromHere(), lg._FUNC_(), "dis:" + (System.currentTimeMillis() - tick) ) ;
						}
						
						// a short press counts as a tap
						if ( System.currentTimeMillis() - tick < 200 ) {
							
							// On a tap, a touch inside the text shows the slider and border, and a
							// touch outside hides them.
							if ( choseLyric.getVisibility() == View.VISIBLE ) {
								if ( isInSideView( choseLyric, nowX, nowY ) ) {
									fontSizeScaler.setVisibility( View.VISIBLE ) ;
									choseLyric.showDottedLine() ; 
								} else {
									fontSizeScaler.setVisibility( View.GONE ) ;
									choseLyric.hideDottedLine() ; 
								}
							}
							
							// A tap on the edit page while the edit box is visible places its text
							// as floating text, the same as a tap on the wrapper page.
							if ( CurrentPage == PAGE_LYRIC_OF_EDIT 
								&& editLyric.getVisibility() == View.VISIBLE  ) {
								
								if ( ChoseLyricMinHeight == 0 ) {
									ChoseLyricMinLength = choseLyric.getWidth()  ;
									ChoseLyricMinHeight = choseLyric.getHeight() ;
								}
								
								choseLyric.showDottedLine() ; 
										
								try {
									
									HashMap<String, Object> data = new HashMap<String, Object>() ;
									data.put( cfg_key.KEY_MSG, editLyric.getLyric() ) ;
									choseLyric.setData( data ) ;
									
								}catch ( Exception e ) {
									if (lg.isDebug()) {
										e.printStackTrace();
									}
								}
								choseLyric.Visiable()	;
								choseLyric.showActionButton() ;
								choseLyric.resetFontSize( 0 ) ;
								fontSizeScaler.updateCursor( 0 ) ;
								fontSizeScaler.updateImgProgress( 0 ) ;
								FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams)choseLyric.getLayoutParams() ;
								layout.topMargin = editLyric.getTop() ;
								layout.leftMargin = 0 ;
								layout.gravity = Gravity.CENTER_HORIZONTAL ;
								
								ChoseLyricMinHeight = 0;
								vPager.setVisibility( View.GONE ) ;
								toolbar.hideInidicator();
								
								fontSizeScaler.setVisibility( View.VISIBLE );
								
								showNextButton();
								
								toolbar.showFontType();
								
								HideKeyboard() ;
								
								editLyric.setVisibility( View.GONE ) ;
							}
							
						} else if ( (choseLyric.getVisibility() == View.VISIBLE )
							&& ( View.GONE == fontSizeScaler.getVisibility() ) ) {
							// A longer press while the slider is hidden drops the border.
							choseLyric.hideDottedLine() ; 
						}
						
						break ;
					
					case MotionEvent.ACTION_MOVE :	
						
						// Delta from the previous event; for example, moving from (200, 300) to
						// (212, 295) shifts the text by dx 12 and dy -5.
						int dx = nowX - lastX ;
						int dy = nowY - lastY  ;
						
						if ( isTouchInSideChoseLyric ) {
							
							// Only a drag that began inside the visible text moves it.
							AckMoveChoseLyric( dx, dy );
							
						} else if ( isTouchInSideEditLyric ){
							
							AckMoveEditLyric( dx, dy );
							
						}
		
						lastX = nowX ;
						lastY = nowY ;
						
						break ;
				}
				return true;
			}
		}) ;
	}
	
	/**
	 * Inclusive bounds check against the view's left, top, right and bottom within its parent, so
	 * x and y must be given in the parent's coordinates.
	 */
	private boolean isInSideView ( View view, int x, int y ) {
		
		if ( view.getLeft() <= x && x <= view.getRight() 
			&& view.getTop() <= y && y <= view.getBottom() ) 
			return true ;
		
		return false ;
	}
	
	/**
	 * Shifts choseLyric by dx and dy and keeps it inside walls: 5dp on the left, the screen width
	 * on the right, 10dp at the top, and the width minus 22.5dp at the bottom, since the area is
	 * square. Each clamp moves both edges, so the size is kept. Example: at 1080 pixels wide and a
	 * density of 2 the bottom wall is 1035, so a 100 pixel tall text dragged to bottom 1060 ends
	 * with top 935 and bottom 1035.
	 */
	private void AckMoveChoseLyric ( int dx, int dy ) {
		
		int left = choseLyric.getLeft() + dx ;
		int top  = choseLyric.getTop()  + dy ;
		int right = choseLyric.getRight() + dx ;  
		int bottom = choseLyric.getBottom() + dy ;
		
		int widthOfWindow = cfg_Device.getWidth( getApplicationContext() ) ;
		
		int leftWall = 0 ;
		int rightWall = 0 ;
		int topWall = 0 ;
		int bottomWall = 0 ;
		
		leftWall = DataHelper.dip2px( getApplicationContext(), 5 ) ;
		rightWall = widthOfWindow ;
		
		topWall = DataHelper.dip2px( getApplicationContext(), 10 ) ;
		bottomWall = widthOfWindow - DataHelper.dip2px( getApplicationContext(), 22.5f ) ;
		
		if ( left < leftWall ) { 
			left = leftWall ;
			right = left + choseLyric.getWidth() ;
		} 
		// The right clamp runs after the left one, so text wider than the area ends flush with the
		// right wall.
		if ( right > rightWall ) {
			right = rightWall ;
			left = right - choseLyric.getWidth() ;
		}
		if ( top < topWall ) {
			top = topWall ;
			bottom = top + choseLyric.getHeight() ;
		} 
		if ( bottom > bottomWall ) {
			bottom = bottomWall ;
			top = bottom - choseLyric.getHeight() ;
		}
		
		// layout() moves the view at once. The margins with LEFT gravity keep that place on the
		// next layout pass, which would otherwise center it again.
		choseLyric.layout( left, top, right, bottom ) ;
		FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams)choseLyric.getLayoutParams() ;
		layout.topMargin = top ;
		layout.leftMargin = left ;
		layout.gravity = Gravity.LEFT ;
		int w = right - left ;
		int h = bottom - top  ;
		// Passes the current size and its growth over the size captured at touch-down.
		choseLyric.reLayout( w, h, w - ChoseLyricMinLength, h - ChoseLyricMinHeight ) ;	
	}
	
	/**
	 * Drags the edit box the same way, bounded by the whole square: 0 to the screen width on both
	 * axes.
	 */
	private void AckMoveEditLyric ( int dx, int dy ) {
		
		int left = editLyric.getLeft() + dx ;
		int top  = editLyric.getTop()  + dy ;
		int right = editLyric.getRight() + dx ;
		int bottom = editLyric.getBottom() + dy ;
		
		int widthOfWindow = cfg_Device.getWidth( getApplicationContext() ) ;
		
		int leftWall = 0 ;
		int rightWall = 0 ;
		int topWall = 0 ;
		int bottomWall = 0 ;
		
		leftWall = 0 ;
		rightWall = widthOfWindow ;
		topWall = 0 ;
		bottomWall = widthOfWindow ;
		
		if ( left < leftWall ) { 
			left = leftWall ;
			right = left + editLyric.getWidth() ;
		} 
		if ( right > rightWall ) {
			right = rightWall ;
			left = right - editLyric.getWidth() ;
		}
		if ( top < topWall ) {
			top = topWall ;
			bottom = top + editLyric.getHeight() ;
		} 
		if ( bottom > bottomWall ) {
			bottom = bottomWall ;
			top = bottom - editLyric.getHeight() ;
		}
		
		editLyric.layout( left, top, right, bottom ) ;
		FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams)editLyric.getLayoutParams() ;
		layout.topMargin = top ;
		layout.leftMargin = left ;
		layout.gravity = Gravity.LEFT ;
		int w = right - left ;
		int h = bottom - top  ;
		editLyric.reLayout( w, h, w - ChoseLyricMinLength, h - ChoseLyricMinHeight ) ;
	}
	
	/**
	 * Loads the song lyric list and then the mottos. Both share one try block, so an exception
	 * while loading the lyric also skips ReadMottos.
	 */
	private void initData () {
		
		try {
			CheckIsLyricExist() ;
			ReadMottos() ;
		} catch ( Exception e ) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	
	// 检查在上一个界面是否已经选择了背景图片
	private void CheckIsImageChose() {
			// Reads the image path stored by the previous screen. On the first call the text turns
			// black, and turns white instead when a chosen image then decodes.
			String imgPath = ConfigHelper.ReadConfig( cfg_cache.ChoseMusic, getBaseContext(), 
					cfg_key.KEY_IMG_PATH ) ;
			
			if ( isFirstTime ) {
				UgcProfile.SetColor( cfg_Font.FontColor.BLACK ) ;
				toolbar.setColor( cfg_Font.FontColor.BLACK ) ;
			}
			
			
			// The image is used only when the profile says a chosen image is active and a path
			// exists; otherwise the paper texture is shown.
			if ( UgcProfile.IsUseChoseImage() 
				&& !DataHelper.IsEmpty( imgPath ) ) {
				try {
					
					GabageCollectionHelper.ReleaseBitmap( cacheChoseImage  ) ;
					
					cacheChoseImage  = null;
					
					// decodeFile returns null for an unreadable path, which leaves the background
					// as it was.
					cacheChoseImage  = BitmapFactory.decodeFile( imgPath ) ;
					
					if ( cacheChoseImage  != null ) {
						image_area.setBackgroundDrawable( new MuzzikBitmapDrawable( cacheChoseImage ) ) ;
					}
					
					if ( isFirstTime ) {
						UgcProfile.SetColor( cfg_Font.FontColor.WHITE ) ;
						toolbar.setColor( cfg_Font.FontColor.WHITE ) ;
					}
					
					
				}catch ( OutOfMemoryError e ) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			} 
			else {
				
				UIHelper.setRelativeLayoutBackground( getApplicationContext(), 
						image_area, R.drawable.bg_compose_papertexture ) ;
			}
			
			// Cleared whatever the outcome, so the colors are set at most once.
			isFirstTime = false ;
	}
	 
	// 检查上以个界面   歌词是否已经选择了
	private void CheckIsLyricExist() {
		
		// Name, artist and hash are read only when empty, so values already loaded are kept.
		if ( DataHelper.IsEmpty( musicName ) )
			musicName = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getApplicationContext(), 
				cfg_key.KEY_MUSICNAME ) ;
		
		if ( DataHelper.IsEmpty( musicArtist ) )
			musicArtist = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getApplicationContext(), 
					cfg_key.KEY_MUSICARTIST ) ;
		
		if ( DataHelper.IsEmpty( musicHashCode ) )
			musicHashCode = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getApplicationContext(), 
				cfg_key.KEY_MUSICHASH ) ;
		
		HashMap<String, Object> data = new HashMap<String, Object>() ;
		data.put(cfg_key.KEY_MUSICNAME, musicName ) ;
		
		data.put(cfg_key.KEY_MUSICARTIST, musicArtist ) ;
		
		data.put(cfg_key.KEY_MUSICHASH, musicHashCode ) ;
		
		// 读取歌词
		int cacheLyricState = LyricHelper.getLyricCacheState( data ) ;
		
		// -1 means no cached lyric. In that case lyrics stays unset and the lyric page gets no
		// adapter.
		if ( -1 != cacheLyricState ) {
			lyrics = LyricHelper.readLyric( musicHashCode, musicName, musicArtist ) ;
			 
			initLyricData () ;
		}
	}
	
	/**
	 * Rebuilds sortLyric from the TreeMap of lyrics, keyed by line index, and gives lrcListView a
	 * new adapter.
	 */
	private void initLyricData () {
		if ( sortLyric == null ) {
			sortLyric = new ArrayList<HashMap<String, Object>>() ;
		} else {
			sortLyric.clear();
		}
		
		try {
			
			TreeMap<Integer, LyricObject> data = lyrics.getMetaData() ;
			int len = data.size() ;
			
			for ( int i = 0; len > 1 && i < len; i ++ ){
				try {
					LyricObject lyricObject = data.get( i ) ;
					HashMap<String, Object> itemData= new HashMap<String, Object>() ;
					
					if ( !DataHelper.IsEmpty( lyricObject.lyric ) ) {
						// 一行歌词数据
						itemData.put( cfg_key.KEY_POSITION, i ) ;
						itemData.put( cfg_key.KEY_TIME, lyricObject.beginTime ) ;
						itemData.put( cfg_key.KEY_MSG, lyricObject.lyric ) ;
						sortLyric.add( itemData ) ;
					}
				}catch ( Exception e ) {
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
			
			// A new adapter is made each time so the list binds to the rebuilt data.
			lrcAdapter =null;
			lrcAdapter = new UgcLyricAdapter( getApplicationContext(), 
					message_queue, sortLyric, 0 ) ;
			lrcListView.setAdapter( lrcAdapter ) ;
			lrcAdapter.notifyDataSetChanged() ; 
				
		}catch ( Exception e ) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * If UgcProfile says the compose flow has just finished, which DoPush records, this screen
	 * closes as well.
	 */
	@Override
	public void onResume() {
		super.onResume() ;
		MobclickAgent.onResume(this);
		if ( UgcProfile.isJustUgcFinish() ) {
			finish() ;
		} else {
			if ( lg.isDebug() ) {
				lg.i( lg.fromHere(), lg._FUNC_(), 
					"isJustOnActivityResult:" + isJustOnActivityResult + " /*//*  null == cacheChoseImage is " + ( null == cacheChoseImage ) ) ;
			}
			if ( lg.isDebug() ) {
				lg.i( lg.fromHere(), lg._FUNC_(), 
					"isUseChoseImage:" + UgcProfile.IsUseChoseImage() ) ;
			}
			// Reloads the background only when no image result has just arrived and no bitmap is
			// held, for example after onPause's delayed task has freed it.
			if ( !  isJustOnActivityResult 
					&& null == cacheChoseImage ) {
				try
				{
					CheckIsImageChose();
				}
				catch (Exception e)
				{
					if (lg.isDebug()) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause() ;
		MobclickAgent.onPause( this );
		
		if ( message_queue != null ) {
			
			// The background bitmap is freed 2s after pausing, unless NeedTimer is set. If the
			// activity resumes before the 2s are up, BaseActivity.onResume has set NeedTimer
			// again and the bitmap is kept.
			message_queue.postDelayed( new Runnable() {
				
				@Override
				public void run() {
					
					if ( !NeedTimer && cacheChoseImage != null ) {
						image_area.setBackgroundResource( 0 );
						GabageCollectionHelper.ReleaseBitmap( cacheChoseImage ) ;
						cacheChoseImage = null ;
					}
				}
			}, 2000L) ;
		}
		
		// Cleared here so that the next plain resume reloads the image if it is needed.
		isJustOnActivityResult = false ;
	}
	
	/**
	 * Frees the background bitmap, evicts this screen's drawables from MuzzikMemoCache, and
	 * recycles the toolbar and slider views.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		toolbar.recycle() ;
		if ( cacheChoseImage != null ) {
			image_area.setBackgroundResource( 0 );
			GabageCollectionHelper.ReleaseBitmap( cacheChoseImage ) ;
			cacheChoseImage = null ;
		}
		
		MuzzikMemoCache.removeResource( R.drawable.title_compose_notice_select_lyric ) ;
		MuzzikMemoCache.removeResource( R.drawable.title_compose_notice_select_motto ) ;
		MuzzikMemoCache.removeResource( R.drawable.title_compose_notice_add_lyric ) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_compose_toolbar_font_type_hide ) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_compose_toolbar_font_type_show ) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_fonttype_copperplate ) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_fonttype_blue_high ) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_fonttype_calico_cyrillic ) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_fonttype_kilsonburg ) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_fonttype_hlt_hup_hap ) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_fonttype_song_ti_hei_ti ) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_fonttype_fang_zheng_li_bian_fan_ti ) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_fonttype_han_yi_yan_kai_ti ) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_fonttype_hua_kang_wa_wa_ti ) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_fonttype_fang_zheng_shu_song ) ;
		MuzzikMemoCache.removeResource( R.drawable.title_compose_step_three ) ;
		MuzzikMemoCache.removeResource( R.drawable.icon_download_font ) ;
		
		toolbar.recycle() ;
		fontSizeScaler.recycle() ;
	}
	
	/**
	 * Runs the image chain. CHOSE_IMAGE copies the pick and opens CropImageActivity with
	 * SCOP_IMAGE_AND_ROTE, and that result calls RefreshImage. SCOP_IMAGE calls WhirlImage, which
	 * opens EditPhoto with 1100, and that result also calls RefreshImage. Each branch sets
	 * isJustOnActivityResult first.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {

		// A cancelled or failed result only releases the image loader and changes nothing else.
		if ( resultCode != RESULT_OK ) {
			if ( lg.isDebug() ) {
				lg.i( lg.fromHere(), "resultCode", "resultCode = " + resultCode ) ;
			}
			// 释放掉加载图片中的imageloader
	        ImageLoadUtil.getInstance( 3, ImageLoadUtil.Type.LIFO ).release() ;
			return ;
		}

		switch (requestCode) {
		
		case CHOSE_IMAGE:
			
			try {
				
				isJustOnActivityResult = true ;
				
				// The picked path is found by scanning all extras for a SelectorParamContext. Only
				// its first selected file is used, and an empty selection throws and is caught.
				Bundle bundle = data.getExtras(); 
				
			    Set<String> keys = bundle.keySet() ; 
			    
			    Iterator<String> it = keys.iterator();
			    
			    while (it.hasNext()) { 
			    
			        Object value = bundle.get( it.next() ); 
			        
			        if ( value instanceof SelectorParamContext) { 
			        	
		            	String orgImagePath = ((SelectorParamContext)value).getSelectedFile().get(0) ;
			            	
		            	// The file is copied to the upload directory under the current time in
		            	// milliseconds, so the crop works on a copy and the picked file is left as
		            	// it was.
		            	String imgPath = UserProfile.getUploadDir() + System.currentTimeMillis() ;
		            	
		            	if ( lg.isDebug() ) {
		            		imgPath += ".jpg" ;
			            	lg.i(lg.fromHere(), lg._FUNC_(), imgPath + "" ) ;
			            }
		            	
		            	DataHelper.copyFileEx( orgImagePath, imgPath );
		            	
		            	Intent intent = new Intent( ComposeStepThree.this, CropImageActivity.class );  
			            intent.setData( Uri.fromFile( new File( imgPath ) ) );
			            startActivityForResult( intent, SCOP_IMAGE_AND_ROTE );
			        }
			    }
			    
			    // 释放掉加载图片中的imageloader
			    ImageLoadUtil.getInstance( 3, ImageLoadUtil.Type.LIFO ).release() ;
			    
			}catch ( Exception e ) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
		    
			break;
			
		case SCOP_IMAGE:
			
			try {
				
				isJustOnActivityResult = true ;
				
				WhirlImage () ;
				
			}catch ( Exception e ) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			
			break;
			
		case SCOP_IMAGE_AND_ROTE:
			
			// 扭转图片
			 
			try {
				
				isJustOnActivityResult = true ;
				
				// reset background image ! 
				UgcProfile.useChoseImage() ;
				// RefreshImage loads whatever path is stored under TO_WHIRL_PHOTO.
				RefreshImage() ; 
				
			}catch ( Exception e ) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			
			break;
			
		// 1100 is the request code WhirlImage uses when it opens EditPhoto.
		case 1100:
			try {
				
				isJustOnActivityResult = true ;
				
				// reset background image ! 
				UgcProfile.useChoseImage() ;
				RefreshImage() ; 
				
			}catch ( Exception e ) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
			
			break ;
		}
	}
	
	/**
	 * Copies the TO_WHIRL_PHOTO path into the ChoseMusic cache, so CheckIsImageChose loads the
	 * same image on a later resume, and then decodes it as the background.
	 */
	public void RefreshImage() {
		
		String filePath = ConfigHelper.ReadConfig( cfg_cache.TO_WHIRL_PHOTO, getBaseContext(), 
				cfg_key.KEY_IMG_PATH) ;
		ConfigHelper.WriteConfig( cfg_cache.ChoseMusic, getBaseContext(), 
				cfg_key.KEY_IMG_PATH, filePath ) ;
		
		try {
			
			image_area.setBackgroundResource( 0 );
			GabageCollectionHelper.ReleaseBitmap( cacheChoseImage  ) ;
			
			cacheChoseImage  = null ;
			
			// The old bitmap is released before decoding so two full images are never held at
			// once. The background is cleared first, so a decode failure leaves cacheChoseImage
			// null and the area without an image.
			cacheChoseImage  = BitmapFactory.decodeFile( filePath ) ;
			
			if ( cacheChoseImage  != null ) {
				image_area.setBackgroundDrawable( new BitmapDrawable( cacheChoseImage ) ) ;
			}
			
			// Lets the toolbar refresh its state after the background changes.
			toolbar.UpdateSate() ;
		}catch ( OutOfMemoryError e ) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		
	}
 
	/**
	 * Turns a picked content uri into a file copy and opens CropImageActivity with
	 * SCOP_IMAGE_AND_ROTE. It first asks MediaStore for the file path and copies that file. If any
	 * step fails, it decodes the image through the ContentResolver and writes it out as a
	 * quality-100 JPEG instead.
	 */
	public void startPhotoZoom(Intent data) {
        boolean getChoseImagePathSuccess = false ;
		
		// 图片截取

        try {
				
				// This local variable shadows the field, so only the fallback below stores the uri
				// in originalUri.
				Uri originalUri = data.getData();
				
				String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = managedQuery( originalUri, proj, null, null, null);

                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String orgImagePath = cursor.getString(column_index);
                
                
                String StringBeforeCutParh = UserProfile.getUploadDir() +  System.currentTimeMillis() ; 
                if ( lg.isDebug() ) {
                	StringBeforeCutParh += ".jpg" ;
	                lg.i(lg.fromHere(), lg._FUNC_(), StringBeforeCutParh + "" ) ;
	            }
                
                DataHelper.copyFileEx( orgImagePath, StringBeforeCutParh );
	            
	            Intent intent = new Intent( ComposeStepThree.this, CropImageActivity.class );  
	            intent.setData( Uri.fromFile( new File( StringBeforeCutParh  ) ) );
	            startActivityForResult( intent, SCOP_IMAGE_AND_ROTE);
	                
	            // Reached only when every step above has succeeded, which skips the fallback.
	            getChoseImagePathSuccess = true ;
		} catch ( Exception e ) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
			
		if ( !getChoseImagePathSuccess ) {

			try {
				originalUri = data.getData();  
			    
			    ContentResolver resolver = getContentResolver();  
			    
			    Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);  
			    
			    if ( bm != null ) {
		        	
		        	String StringBeforeCutParh = UserProfile.getUploadDir() +  System.currentTimeMillis() ; 	
			    	
		        	FileOutputStream out = new FileOutputStream( new File( StringBeforeCutParh ) );
		        	
		        	// The bitmap is recycled once written, because only the file is passed on.
		        	bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		        	
		        	if ( bm != null && !bm.isRecycled() )
		        		bm.recycle() ;
		        	
		        	Intent intent = new Intent( ComposeStepThree.this, CropImageActivity.class );  
			        intent.setData( Uri.fromFile( new File( StringBeforeCutParh ) ) );
			        
			        if ( lg.isDebug() ) {
		            	lg.i(lg.fromHere(), lg._FUNC_(), StringBeforeCutParh + "" ) ;
		            }
			        startActivityForResult( intent, SCOP_IMAGE_AND_ROTE);
			        
			    }
			} catch ( Exception e ) {
				if (lg.isDebug()) {
					e.printStackTrace();
					// The toast is sent only in debug builds.
					ToastHelper.SendToastMessage( BackgroundService.message_queue, 
						"Before Crop Image Error" ) ;
				}
			}
		}
			
	}
	
	/**
	 * Decodes originalUri, saves it as a PNG in the upload directory, stores that path under
	 * TO_WHIRL_PHOTO and opens EditPhoto with 1100. It does nothing when there is no uri or when
	 * the uri cannot be decoded.
	 */
	public void WhirlImage() {
		
		try {
			if ( originalUri != null ) {
				
				Bitmap bitmap = decodeUriAsBitmap( originalUri ) ; 

				if ( bitmap != null ){
					String imgPath = UserProfile.getUploadDir() +  System.currentTimeMillis() ; 
							
					FileOutputStream out = new FileOutputStream( new File( imgPath ) );
						
					bitmap.compress( Bitmap.CompressFormat.PNG, 100, out);
					
					if ( bitmap != null && !bitmap.isRecycled() ) {
						bitmap.recycle() ;
					}
					
					ConfigHelper.WriteConfig( cfg_cache.TO_WHIRL_PHOTO, getBaseContext(), 
	    					cfg_key.KEY_IMG_PATH, imgPath ) ;
					
	    			Intent i = new Intent() ;
	    			i.setClass( this, EditPhoto.class) ;
	    			startActivityForResult( i, 1100 );
				}
			}
		}catch ( Exception e ) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Returns null when the uri cannot be opened or the stream is not an image.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		
		Bitmap bitmap = null;
		
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * Opens the system crop action on uri with an aspect ratio of width:height and writes the
	 * result back to the same uri as JPEG. It also records the uri for WhirlImage.
	 */
	public void startPhotoZoom( Uri uri, int width, int height, int requestCode ) {
		
		if ( lg.isDebug() ) {
			lg.i( lg.fromHere(), Tag, "width = " + width + " height = " + height ) ;
		}
		
        Intent intent = new Intent("com.android.camera.action.CROP");  
        originalUri = uri ;
        intent.setDataAndType(uri, "image/*");  
        // crop为true是设置在开启的intent中设置显示的view可以剪裁  
        intent.putExtra("crop", true);  
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", width);  
        intent.putExtra("aspectY", height);  
        intent.putExtra("return-data", false); 
        intent.putExtra("scale", true);
        intent.putExtra("output", uri);  
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
        startActivityForResult(intent, requestCode);  
    } 
	
	/**
	 * Snapshots the placed text into UgcProfile. On the list pages it stores position, inner
	 * margins, scale progress and text only while choseLyric is visible, and otherwise clears the
	 * text. On the edit page the edit box's text takes precedence over the floating text, and the
	 * placement is always copied from choseLyric.
	 */
	public void CheckLyric(){
		try {
			switch ( CurrentPage ) {
			
				case PAGE_LYRIC_OF_CHOSE_SONG :
				case PAGE_MOTTO : 
					if ( choseLyric.getVisibility() == View.VISIBLE  ) {
							UgcProfile.setLeftMargin( choseLyric.getLeft() ) ;
							UgcProfile.setTopMargin( choseLyric.getTop() ) ;
							
							UgcProfile.setTextLeftMargin( choseLyric.getLeftMargin() ) ;
							UgcProfile.setTextTopMargin( choseLyric.getTopMargin() ) ;
							
							UgcProfile.setFontScaleProgress( choseLyric.getScaleProgress() ) ;
							
							UgcProfile.setLyric( choseLyric.getLyric() ) ;
					} else {
						if ( lg.isDebug() ) {
							lg.i(lg.fromHere(), lg._FUNC_(), 
								"CurrentPage:" + CurrentPage + " choseLyric.getVisibility():" + choseLyric.getVisibility() ) ;
						}
						UgcProfile.setLyric( "" ) ;
					}
					break ;
				case PAGE_LYRIC_OF_EDIT : 
					if ( editLyric.getVisibility() == View.VISIBLE ) {
						// The edit box supplies its width and getHeightEx as the text size.
						UgcProfile.setLyric( editLyric.getLyric() ) ;	
						UgcProfile.setTextLength( editLyric.getWidth() ) ;
						UgcProfile.setTextHeight( editLyric.getHeightEx() ) ;
					}
					else if ( choseLyric.getVisibility() == View.VISIBLE  ) {
						UgcProfile.setLyric( choseLyric.getLyric() ) ;
					}
					else {
						UgcProfile.setLyric( "" ) ; 
					}
					
					UgcProfile.setLeftMargin( choseLyric.getLeft() ) ;
					UgcProfile.setTopMargin( choseLyric.getTop() ) ;
					
					UgcProfile.setTextLeftMargin( choseLyric.getLeftMargin() ) ;
					UgcProfile.setTextTopMargin( choseLyric.getTopMargin() ) ;
					
					UgcProfile.setFontScaleProgress( choseLyric.getScaleProgress() ) ;
					
					break ;
			}
		}catch ( Exception e ) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
		if ( lg.isDebug() ) {
			lg.i(lg.fromHere(), lg._FUNC_(), 
				"CurrentPage:" + CurrentPage + " choseLyric.getVisibility():" + choseLyric.getVisibility() + " " + choseLyric.getLyric() ) ;
		}
	}
	
	/**
	 * Saves the placement through CheckLyric, records which page supplied the text, and opens
	 * ComposeStepFour with the share extras. This screen stays open underneath.
	 */
	public void ShareBitmapToWeChat(){
		
		try {
			
			try {
				
				CheckLyric() ;
				
				switch ( CurrentPage ) {
					case PAGE_LYRIC_OF_CHOSE_SONG : 
						Analyser.submitDataACCMULATEToUmeng(getApplicationContext(), cfg_key.AccumulateType.KEY_ACC_UGC_WORD_FROM, cfg_key.UserAction.KEY_UA_CLICK_LYRIC ) ;
						break ;
					case PAGE_MOTTO : 
						Analyser.submitDataACCMULATEToUmeng(getApplicationContext(), cfg_key.AccumulateType.KEY_ACC_UGC_WORD_FROM, cfg_key.UserAction.KEY_UA_CLICK_MOTTO ) ;
						break ;
					case PAGE_LYRIC_OF_EDIT : 
						Analyser.submitDataACCMULATEToUmeng(getApplicationContext(), cfg_key.AccumulateType.KEY_ACC_UGC_WORD_FROM, cfg_key.UserAction.KEY_UA_EDIT_WORDD ) ;
						break ;
				}
					
				
				Intent intent = new Intent() ;
				intent.putExtra( cfg_key.KEY_MSGID, cfg_key.KEY_SHARE_FOR_MOMENT ) ;
				intent.putExtra( cfg_key.KEY_SHARE_FOR, cfg_key.KEY_SHARE_FOR_MOMENT ) ;
				intent.putExtra( cfg_key.KEY_SHARE_TYPE, cfg_key.KEY_SHARE_TYPE_IMAGE ) ;
				intent.setClass ( ComposeStepThree.this , ComposeStepFour.class);
				ComposeStepThree.this.startActivity( intent );
				
			}catch ( OutOfMemoryError e ) {
				if (lg.isDebug()) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			if (lg.isDebug()) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * When no view has focus, getCurrentFocus returns null; the resulting exception is caught and
	 * the keyboard stays up.
	 */
	public void HideKeyboard() {
		try {
			
			if (  imm == null )
				imm = (InputMethodManager) getBaseContext().getSystemService( 
							getBaseContext().INPUT_METHOD_SERVICE);  
			//以下方法控制的是 软键盘
			imm.hideSoftInputFromWindow( 
				getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS ) ;
				
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the upload parameters from UgcProfile and the ChoseMusic cache, then hands them to
	 * DoPush.
	 */
	private void CollectData () {
		
		HashMap<String, Object> Data = new HashMap<String, Object>() ;
		
		Data.put(cfg_key.KEY_MSG, UgcProfile.getSpeakWords() ) ;
		Data.put(cfg_key.KEY_MUSICNAME, ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(), 
				cfg_key.KEY_MUSICNAME) );
		
		Data.put( cfg_key.KEY_MUSICARTIST, ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(), 
				cfg_key.KEY_MUSICARTIST) );
		// The current timestamp modulo 3 gives 0, 1 or 2.
		Data.put(cfg_key.KEY_MUSICCOLOR, DataHelper.CgetCurrentTimeStamp() % 3 ) ;
		
		String duration = ConfigHelper.ReadConfig( cfg_cache.ChoseMusic, getBaseContext(), 
				cfg_key.KEY_MUSICDURATION) ;
		
		if ( !DataHelper.IsEmpty( duration ) ) {
			
			// Durations containing a colon are converted by CosttimeToDuration; any other value
			// must be a plain integer, or parseInt throws.
			if ( duration.contains(":") ) {
				Data.put(cfg_key.KEY_MUSICDURATION, DataHelper.CosttimeToDuration(duration) ) ;
			}
			else {
				Data.put(cfg_key.KEY_MUSICDURATION, Integer.parseInt( duration ) ) ;
			}
		}
		
		String choseType = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(), 
				cfg_key.KEY_MUSIC_TYPE) + "" ;
		
		// Local songs send KEY_FILEPATH with the file path, and other songs send KEY_MUSICHASH
		// with the hash; the same test picks both the key and the value.
		Data.put( choseType.equals( cfg_key.KEY_IN_LOCAL ) ? cfg_key.KEY_FILEPATH : cfg_key.KEY_MUSICHASH,
			choseType.equals( cfg_key.KEY_IN_LOCAL ) ? ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(), 
			cfg_key.KEY_FILEPATH) + "" : ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(), 
					cfg_key.KEY_MUSICHASH) + "" ) ;
		
		if ( choseType != null && // 如果是本地歌曲
				choseType.equals( cfg_key.KEY_IN_LOCAL )  ) {
			
			String filePath = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getBaseContext(), 
					cfg_key.KEY_FILEPATH) ;
			String hashCode = FileHelper.getFileQiniuHashCode( getApplicationContext(), filePath ) ;
			Data.put(cfg_key.KEY_FILENAME, DataHelper.GetFileNameFromFilePath(filePath)) ;
			
			// For local files the duration is read again from MusicStore, falling back to 240 *
			// 1000, which is 240000.
			duration = MusicStore.GetDuration( getApplicationContext(), filePath, hashCode) ;
			if ( !DataHelper.IsEmpty( duration ) ) {
				if ( duration.contains(":") ) {
					Data.put(cfg_key.KEY_MUSICDURATION, DataHelper.CosttimeToDuration(duration) ) ;
				}
				else {
					Data.put(cfg_key.KEY_MUSICDURATION, Integer.parseInt( duration ) ) ;
				}
			} else {
				Data.put(cfg_key.KEY_MUSICDURATION, 240 * 1000 ) ;
			}
			
			// Size and bitrate are best effort; if reading them fails they are left out.
			try {
				File f= new File( filePath ) ;
				
				Data.put(cfg_key.KEY_SIZE, f.length() + "") ;
				Data.put(cfg_key.KEY_BITRATE, 
						MusicStore.GetMusicBitrate(getApplicationContext(), filePath, hashCode, (int)f.length() ) + "");
			} catch ( Exception e ) { }
		}
		
		DoPush(Data);
	}
	
	/**
	 * Turns the parameters into a PutTaskItem, queues it, notifies PushService, marks the compose
	 * flow as finished and closes this screen.
	 */
	public void DoPush( HashMap<String, Object> Data ) {
		
		if ( lg.isDebug() ) {
			lg.e( lg.fromHere(), "DoPush", Data.toString() ) ;
		}
		
		boolean ServerHasFile = false ;
		// The task counts as server-side when a non-empty hash is present or when no file name was
		// given, so only local songs, which carry a file name, take the other type. The type is 96
		// or 10095 accordingly, in both the params and the task.
		if ( Data.containsKey( cfg_key.KEY_MUSICHASH ) 
			&& !DataHelper.IsEmpty( (String)Data.get( cfg_key.KEY_MUSICHASH ) ) ) {
			ServerHasFile = true ;
		} else if ( !Data.containsKey(cfg_key.KEY_FILENAME) ) {
			ServerHasFile = true ;
		}
			
		PutTaskItem task = new PutTaskItem() ;	
		Data.put(cfg_key.KEY_TYPE, ServerHasFile ? "96" : "10095") ;
		
		String id = ConfigHelper.ReadConfig( cfg_cache.ChoseMusic, 
				getApplicationContext(), cfg_key.KEY_ID ) ;
		
		// The task id is the cached id when there is one; otherwise it is the current time in
		// seconds, so 5,000,123 ms gives 5000.
		task.taskId = DataHelper.IsEmpty( id ) ? ( System.currentTimeMillis() / 1000 ) : Integer.parseInt( id ) ;
		task.taskType = ServerHasFile ? 96 : 10095 ;
		task.params = Data ;
		
		String str = ConfigHelper.ReadConfig( cfg_cache.ChoseMusic, 
				getApplicationContext(), cfg_key.KEY_PUBLIC_TYPE ) ;
		
		// The task is private unless the cached public type is empty or equals KEY_IS_PUBLIC.
		boolean isSecret = DataHelper.IsEmpty( str ) ? false : !str.equals( cfg_key.KEY_IS_PUBLIC ) ;
		if ( isSecret )
			task.params.put( cfg_key.KEY_PRIVATE, true ) ;
		
		if ( lg.isDebug() ) {
			lg.i(lg.fromHere(), lg._FUNC_(), Data.toString() + "" ) ;
		}
		PutTask.addTask(lg.fromHere(), task ) ;
		
		PushService.PostMessage( PutTask.makePuskTaskMessage( ServerHasFile ? 96 : 10095, task.taskId ) ) ;
 		
		// onResume reads this flag and closes the screen when it is set.
		UgcProfile.setIsJustUgcFinish() ;
		
		finish() ;
	}
}
