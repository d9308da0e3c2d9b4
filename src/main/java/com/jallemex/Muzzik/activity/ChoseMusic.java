/*
 * Lets the user pick a song from three swipeable pages: local audio files, the user's liked songs
 * fetched from the server in pages, and server search results seeded with a cached recommended
 * list. Loading runs on worker threads, and each worker posts its result to the single Handler
 * message_queue, which merges the data into the adapters' backing lists on the main thread.
 * Choosing a row writes the song's fields into the ChoseMusic config cache, then a PAGE_SWITCH
 * message either opens ComposeStepOneEx or just finishes, depending on KEY_IS_FROM_EDIT_PAGE. Five
 * broadcast receivers turn player state changes into handler messages that restyle all three
 * adapters. onCreate must build message_queue before the adapters and receivers, because both take
 * it as a constructor argument.
 */
package com.jallemex.Muzzik.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.adapter.ChoseLocalMusicAdapter;
import com.jallemex.Muzzik.adapter.ChoseMovedMusicAdapter;
import com.jallemex.Muzzik.adapter.SearchMusicAdapter;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.ChoseMusicTitle;
import com.jallemex.Muzzik.view.IconButton;
import com.jallemex.Muzzik.view.OnRefreshListener;
import com.jallemex.Muzzik.view.SearchListView;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfgVersion;
import config.cfg_Brocast;
import config.cfg_Device;
import config.cfg_cache;
import config.cfg_channel;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import model.MusicStore;
import model.TwDetailPool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UgcProfile;
import profile.UserProfile;

import service.BackgroundService;
import service.PlayService;

import util.DataHelper;
import util.FileHelper;
import util.ToastHelper;
import util.brocast.MuzzikBroadcastReceiver;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.media.MusicScanHelper;
import util.net.Analyser;
import util.net.HttpHelper;
import util.net.TwHelper;
import util.ui.ImgHelper;
import util.ui.MuzzikMemoCache;

/**
 * Activity behind the song chooser; all UI updates and most data merging go through the Handler
 * created in InitMessageQueue.
 */
@SuppressLint("ClickableViewAccessibility")
public class ChoseMusic extends BaseActivity {
	
	/**
	 * Message code for DoPush when the item already carries a music hash; TRY_TO_PUSH_TW is used
	 * when it does not. Both go to BackgroundService.
	 */
	private final int REQUEST_PUSH_TW = 96;
	private final int TRY_TO_PUSH_TW = 10095;
	
	/**
	 * Reply counterparts of the push codes, chosen the same way in DoReply.
	 */
	private final int REQUEST_REPLY_TW = 98;
	private final int TRY_TO_REPLY_TW = 10097;
	
	/**
	 * Handler code sent after a row is chosen. A Bundle in msg.obj selects an action by its "url"
	 * int; an empty message means the choice was already written to config.
	 */
	private final int PAGE_SWITCH = 8195;
	
	/**
	 * Handler codes handed to MuzzikBroadcastReceiver in RegisterBrocast, so each broadcast action
	 * arrives here as one of these message codes.
	 */
	public final int BROCAST_CHOSE_MUSIC_FINISH = 8219;
	public final int BROCAST_LOADING_MUISC = 8220;
	public final int BROCAST_PLAYING_MUISC = 8221;
	public final int BROCAST_PLAY_STOP = 8222;
	
	/**
	 * Page indices. They must match the order in which initPannel adds the three list views to
	 * pagerView: local first, liked second, search third.
	 */
	private final int TO_PAGE_PHONE = 0;
	private final int TO_PAGE_LIKE = 1;
	private final int TO_PAGE_SEARCH = 2;
	/**
	 * Handler codes for worker results and touch-release events. They share the switch in
	 * InitMessageQueue with literal codes such as 2, so a new code must not collide with any
	 * existing case.
	 */
	private final int ADD_LOCAL_MUSIC_END = 3;
	private final int ADD_MOVED_MUSIC_END = 4;
	private final int CURSOR_MOVING = 5;
	private final int CHOSE_LOCAL_MUSIC_TITLE_TOUCH_RELEASE = 6;
	private final int CHOSE_MOVED_MUSIC_TITLE_TOUCH_RELEASE = 7;
	private final int SEARCH_MUSIC_TITLE_TOUCH_RELEASE = 8;
	private final int LOAD_LOCAL_FINISH = 9;
	private final int LOAD_MOVED_FINISH = 10;
	
	/**
	 * Width of one title tab in pixels, set in initPannel to (screen width − 45dp) / 3. For
	 * example, a 1080 px screen where dip2px gives 135 px yields 945 / 3 = 315. It is used to draw
	 * the sliding cursor.
	 */
	int WidthOfWindow = 0;
	private ViewPager mViewPager;              
	/**
	 * Raw list of the three page views, in page-index order. The PagerAdapter indexes it by
	 * position.
	 */
	private List pagerView;  //ViewPager的页面
	/**
	 * Index of the selected page, updated in onPageSelected. It decides the analytics tag, the
	 * cursor drawing and which list feeds the play queue.
	 */
	int CurrentPage;
	
	private ChoseMusicTitle Phone, Moved, Search;
	IconButton select_back, select_magic, search_back, search_magic;
	EditText SearchWord;
	ImageView SearchNotice;
	private RelativeLayout CursorImg; 
	RelativeLayout NoticeSection, SearchSection;
	
	SearchMusicAdapter music_adapter;
	
	ChoseLocalMusicAdapter localAdapter;
	BasePullDownRefreshListViewEx movedListView, localListView;
	ChoseMovedMusicAdapter movedAdapter;
	SearchListView search_music_listview;
	InputMethodManager imm;
	
	/**
	 * Server search results, created lazily by getMusicInfoList and shown by music_adapter.
	 */
	ArrayList<HashMap< String , Object >> music_info_list;
	/**
	 * Every scanned local file (after the empty-keyword pass that fills in names).
	 * getLocalLikeMusic filters this list.
	 */
	ArrayList<HashMap< String , Object >> filepath_Singer_Store_for_Search;
	/**
	 * The local list currently being paged into phonemusic. AppendLocalMusic reads it from index
	 * appendSumPhoneMusic onward.
	 */
	ArrayList<HashMap< String , Object >> filepath_Singer_Store_for_fetch;
	
	/**
	 * Set true by SearchMusicByKeyWord and false when the search bar is closed. AppendMovedMusic
	 * uses it to decide whether to send the keyword.
	 */
	boolean isSearchState = false;
	Handler message_queue = null; 
	
	MuzzikBroadcastReceiver choseMusicFinishBrocastReceiver, loadingBrocastReceiver
		, playingBrocastReceiver, pauseBrocastReceiver, stopBrocastReceiver;
	
	/**
	 * Nothing shown sets this to true, so DoPushTw and DoReplyTw blank KEY_FILEPATH rather than
	 * KEY_MUSICHASH.
	 */
	boolean ChoseInYourPhone = false;
	String DesPage = "";
	String toPerson = "";
	
	/**
	 * Last page number reported by the search server. The next search request asks for page_music
	 * + 1, and the recommended feed sets it to 0.
	 */
	int page_music = 0;
	/**
	 * Lower-cased keyword currently applied to all pages. lastSearchKeyword keeps the text to
	 * restore when the search bar is reopened.
	 */
	String lastKeyword = "";
	String lastSearchKeyword = "";
	int appendSumMovedMusic = 0;
	/**
	 * Cursor into filepath_Singer_Store_for_fetch: the index of the next local item
	 * AppendLocalMusic will process.
	 */
	int appendSumPhoneMusic = 0;
	boolean NeedTimer = true;
	/**
	 * Last liked-songs page number reported by the server. AppendMovedMusic requests page + 1, so
	 * resetting it to 0 restarts at page 1.
	 */
	int page = 0;
	/**
	 * needMoreMovedMusic goes false when a liked-songs page comes back empty. isLoadingMovedMusic
	 * blocks a second scroll-triggered fetch until the current HTTP call returns.
	 */
	boolean needMoreMovedMusic = true;
	boolean isLoadingMovedMusic = false;
	/**
	 * Goes false when a search page comes back empty, which stops onLoadMore from requesting more.
	 */
	boolean music_info_need_more = true;
	
	/**
	 * Backing lists shared by reference with the liked and local adapters, so the adapters see
	 * changes after notifyDataSetChanged. onDestroy nulls them, and the getters recreate empty
	 * ones.
	 */
	ArrayList<HashMap< String , Object >> movedmusic = new ArrayList<HashMap< String , Object >>();
	ArrayList<HashMap< String , Object >> phonemusic = new ArrayList<HashMap<String, Object>>();
	

	/**
	 * First visible row of each page, saved when leaving the page and restored in onPageSelected.
	 */
	int lastPosLocal = 0;
	int lastPosMoved = 0;
	int lastPosSearch = 0;
	
	boolean hasgetMax = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState); 
		// Full-screen flags and the no-title feature are applied before setContentView, because
		// Android rejects requestWindowFeature once content has been set.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mchose_music);
        
        // Tag becomes the page name for analytics and the prefix for each adapter's name.
        Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
        
        Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);
        
        // Must run before initPannel and RegisterBrocast, which pass message_queue to the adapters
        // and receivers. Created here on the main thread, the Handler runs handleMessage on the UI
        // thread.
        InitMessageQueue();
        
        initPannel();
        RegisterBrocast();
        
        // Starts loading last, once the adapters that receive the data exist.
        initData();
	}
	
	/**
	 * Caches the InputMethodManager on first use, then asks it to show the keyboard for the search
	 * box. Any failure is printed and ignored.
	 */
	public void ShowKeyBoard() {
		try {
			if ( null == imm ) {
				imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			}
			
			imm.showSoftInput(SearchWord, 0);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the header, with its title row and hidden search row, the three tab titles, and the
	 * ViewPager holding the local, liked and search lists. It wires every listener that moves
	 * between those states.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initPannel() {
		
		NoticeSection = (RelativeLayout)findViewById(R.id.chose_music_select_section);
		SearchSection = (RelativeLayout)findViewById(R.id.chose_music_search_section);
		// The search row starts hidden; tapping the title row or the magic icon swaps the two
		// rows.
		SearchSection.setVisibility( RelativeLayout.GONE );
		
		select_back = (IconButton)findViewById(R.id.chose_music_select_back);
		select_magic = (IconButton)findViewById(R.id.chose_music_select_magic_icon);
		
		search_back = (IconButton)findViewById(R.id.chose_music_search_back);
		search_magic = (IconButton)findViewById(R.id.chose_music_search_magic_icon);
		
		SearchWord = (EditText)findViewById(R.id.chose_music_search_word);
		SearchNotice = (ImageView)findViewById(R.id.chose_music_search_section_notice);
		
		((ImageView)findViewById(R.id.chose_music_search_section_notice)).setBackgroundResource(R.drawable.title_chosemusic_search);
		
		select_back.setIcon(R.drawable.icon_normal_title_view_back);
		select_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Analyser.submitUserActionToUmeng(ChoseMusic.this.getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_BACK);
				finish();
				overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
			}
			
		});
		
		// Opens the search row when the title row is touched. It returns false, so the touch is
		// not consumed.
		NoticeSection.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				
				Analyser.submitUserActionToUmeng(ChoseMusic.this.getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_SEARCH);
				
				NoticeSection.setVisibility( RelativeLayout.GONE );
				SearchSection.setVisibility( RelativeLayout.VISIBLE );
				
				// Restores the previous keyword. setText fires the TextWatcher, but
				// SearchMusicByKeyWord returns at once when the text equals lastKeyword, so no new
				// search starts.
				SearchWord.setText(lastSearchKeyword);
				
				if ( DataHelper.IsEmpty(lastSearchKeyword) ) {
					SearchNotice.setVisibility( ImageView.VISIBLE );
				} else {
					SearchNotice.setVisibility( ImageView.GONE );
					SearchWord.setSelection(lastSearchKeyword.length());
				}
				
				// Posting with zero delay defers focus and keyboard until after the current event,
				// by which point the search row is visible.
				message_queue.postDelayed(new Runnable(){

					@Override
					public void run() {
						SearchWord.requestFocus();
						ShowKeyBoard();
					}
					
				}, 0);
				
				return false;
			}
			
		});
		
		select_magic.setIcon(R.drawable.icon_homepage_search);
		// Same as the title-row touch handler, except it also requests focus before moving the
		// caret to the end of the restored text.
		select_magic.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				Analyser.submitUserActionToUmeng(ChoseMusic.this.getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_SEARCH);
				
				NoticeSection.setVisibility( RelativeLayout.GONE );
				SearchSection.setVisibility( RelativeLayout.VISIBLE );
				
				SearchWord.setText(lastSearchKeyword);
				
				if ( DataHelper.IsEmpty(lastSearchKeyword) ) {
					SearchNotice.setVisibility( ImageView.VISIBLE );
				} else {
					SearchNotice.setVisibility( ImageView.GONE );
					SearchWord.requestFocus();
					SearchWord.setSelection(lastSearchKeyword.length());
				}
				
				message_queue.postDelayed(new Runnable(){

					@Override
					public void run() {
						SearchWord.requestFocus();
						ShowKeyBoard();
					}
					
				}, 0);
				
			}
			
		});
		
		search_back.setIcon(R.drawable.icon_normal_title_view_back);
		// Closes the search row. lastSearchKeyword is saved before setText(""), because that call
		// runs SearchMusicByKeyWord with an empty keyword, which reloads the full local and liked
		// lists and sets lastKeyword to "".
		search_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {

				lastSearchKeyword = lastKeyword;
				SearchWord.setText("");
				SearchNotice.setVisibility(ImageView.VISIBLE);
				NoticeSection.setVisibility( RelativeLayout.VISIBLE );
				SearchSection.setVisibility( RelativeLayout.GONE );
				HideKeyboard();
				
				// The adapter gets the flag's value from before it is cleared on the next line.
				movedAdapter.setIsSearchState( isSearchState );
				movedAdapter.notifyDataSetChanged();
				isSearchState = false;
				
			}
			
		});
		
		search_magic.setIcon(R.drawable.icon_search_delete);
		search_magic.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Clearing the text fires the TextWatcher, which runs an empty-keyword search and
				// shows the hint again.
				SearchWord.setText("");
				
			}
			
		});
		
		// Touching the box or the hint image hides the hint; both return false, so the box still
		// takes focus.
		SearchWord.setOnTouchListener(new OnTouchListener() {
			

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				SearchNotice.setVisibility( ImageView.GONE );
				return false;
				
			}
			
		});
		
		SearchNotice.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				
				SearchNotice.setVisibility( ImageView.GONE );
				return false;
				
			}
			
		});
		
		// Searches on every text change. The delete icon and hint visibility follow lastKeyword,
		// which SearchMusicByKeyWord has just updated.
		SearchWord.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				SearchMusicByKeyWord();
				
				if ( false == DataHelper.IsEmpty(lastKeyword) ) {
					search_magic.setVisibility( Button.VISIBLE );
				} else {
					search_magic.setVisibility( Button.GONE );
				}
				
				if ( DataHelper.IsEmpty(lastKeyword) ) {
					SearchNotice.setVisibility( ImageView.VISIBLE );
				} else {
					SearchNotice.setVisibility( ImageView.GONE );
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
			
		});
		
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		mViewPager.setPageMargin(10);
        
        CursorImg = (RelativeLayout) findViewById(R.id.chose_music_cursor);
        
        // Each tab gets a third of the screen width left after 45dp is reserved.
        WidthOfWindow = cfg_Device.getWidth( getApplicationContext() ) - DataHelper.dip2px(getApplicationContext(), 45);
        WidthOfWindow = WidthOfWindow / 3;
        
        // The stored density is only logged in debug builds.
        String density = ConfigHelper.ReadConfig(getApplicationContext(), "density");
        
        if ( lg.isDebug() ) {
        	lg.e(lg.fromHere(), "density", density);
        }
        
        Phone = (ChoseMusicTitle)findViewById(R.id.chose_music_title_phone);
        Moved = (ChoseMusicTitle)findViewById(R.id.chose_music_title_moved);
        Search = (ChoseMusicTitle)findViewById(R.id.chose_music_title_search);
        
        Phone.setResource(R.drawable.title_chosemusic_local_unselect, R.drawable.title_chosemusic_local_select);
        Moved.setResource(R.drawable.title_chosemusic_like_unselect, R.drawable.title_chosemusic_like_select);
        Search.setResource(R.drawable.title_chosemusic_net_unselect, R.drawable.title_chosemusic_net_select);
        
        // Highlights the first tab to match page 0, which the pager shows first.
        Phone.setChoseState();
        Moved.setNotChoseState();
        Search.setNotChoseState();
        
        pagerView = new ArrayList<View>();
        
        // All three lists are built in code and added to pagerView in page-index order.
        localListView = new BasePullDownRefreshListViewEx(getApplicationContext());
        movedListView = new BasePullDownRefreshListViewEx(getApplicationContext());
        search_music_listview = new SearchListView(getApplicationContext());
        
        initLocalListView();
        initMovedListView();
        initSearchListView();
        
        pagerView.add(localListView);
        pagerView.add(movedListView);
        pagerView.add(search_music_listview);

        // Serves the three prebuilt list views. instantiateItem returns the view itself as the
        // page key, so isViewFromObject is a plain identity check.
        mViewPager.setAdapter(new PagerAdapter() {
        	        
	        @Override
	        public boolean isViewFromObject(View arg0, Object arg1) {
	        
		        return arg0 == arg1;
	        	
	        }
	
	        @Override
	        public Object instantiateItem(View container, int position) {
	        	
	           ((ViewPager) container).addView((View) pagerView.get(position));
	           return pagerView.get(position);
	           
	        }
	
	        @Override
	        public CharSequence getPageTitle(int position) {
	        	
	            return "";
	            
	        } 
	
	        @Override
	        public void destroyItem(View container, int position, Object object) {
	        	
	            ((ViewPager) container).removeView((View) pagerView.get(position));
	            
	        }
	
	        @Override
	        public int getCount() {
	        	
	            return pagerView.size();
	            
	        }
        });
        
        // onTouch runs first and leaves the title unhighlighted on ACTION_UP. The click then
        // switches page, or re-highlights the title if its page is already showing.
        Phone.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				if ( TO_PAGE_PHONE != mViewPager.getCurrentItem() ) {
					mViewPager.setCurrentItem(TO_PAGE_PHONE);
				} else {
					Phone.setChoseState();
				}
				
			}
        	
        });
        
        Moved.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if ( TO_PAGE_LIKE != mViewPager.getCurrentItem() ) {
					mViewPager.setCurrentItem(TO_PAGE_LIKE);
				} else {
					Moved.setChoseState();
				}
				
			}
        	
        });
        
        Search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if ( TO_PAGE_SEARCH != mViewPager.getCurrentItem() ) {
					mViewPager.setCurrentItem(TO_PAGE_SEARCH);
				} else {
					Search.setChoseState();
				}
				
			}
        	
        });
        
        // Highlights while pressed. On release it posts CHOSE_LOCAL_MUSIC_TITLE_TOUCH_RELEASE,
        // which snaps the pager to CurrentPage and redraws the cursor. Returning false lets
        // onClick still fire.
        Phone.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					Phone.setChoseState();
					break;
					
				case MotionEvent.ACTION_UP:
					
					Phone.setNotChoseState();
					message_queue.sendEmptyMessage(CHOSE_LOCAL_MUSIC_TITLE_TOUCH_RELEASE);
					break;
				}

				return false;
				
			}
        	
        });
        
        // Same press and release handling as the first tab, posting its own release code.
        Moved.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
	
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					Moved.setChoseState();
					break;
					
					
				case MotionEvent.ACTION_UP:
					
					Moved.setNotChoseState();
					message_queue.sendEmptyMessage(CHOSE_MOVED_MUSIC_TITLE_TOUCH_RELEASE);
					break;
				}
				
				return false;
			
			}
				
		});
        
        // Same press and release handling for the search tab.
        Search.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					Search.setChoseState();
					break;
					
					
				case MotionEvent.ACTION_UP:
					
					Search.setNotChoseState();
					message_queue.sendEmptyMessage(SEARCH_MUSIC_TITLE_TOUCH_RELEASE);
					break;
				}
				
				return false;
			
			}
				
		});
        
        // Bind page switch listener
        mViewPager.setOnPageChangeListener(new OnPageChangeListener(){ 
        	
        	// Last pixel offset seen. Starting at -1 guarantees the first scroll callback posts a
        	// cursor update.
        	int lastOffset = -1;

			@Override
			public void onPageSelected(int index) {

				// Restores the incoming page's saved scroll row and records the first visible row
				// of the two pages being left. List calls that throw are logged only in debug
				// builds.
				CurrentPage = index;
				
				switch(CurrentPage) {
				case TO_PAGE_PHONE:
					Phone.setChoseState();
					Moved.setNotChoseState();
					Search.setNotChoseState();
					try {
						localListView.setSelectionFromTop(lastPosLocal, 0);
						lastPosMoved = movedListView.getFirstVisiblePosition();
						lastPosSearch = search_music_listview.getFirstVisiblePosition();
					}
					catch(Exception e) {
						if ( lg.isDebug() )
							e.printStackTrace();
					}
					break;
					
				case TO_PAGE_LIKE:
					
					Moved.setChoseState();
					Phone.setNotChoseState();
					Search.setNotChoseState();
					
					try {
						movedListView.setSelectionFromTop(lastPosMoved, 0);
						
						lastPosLocal = localListView.getFirstVisiblePosition();
						lastPosSearch = search_music_listview.getFirstVisiblePosition();
					}
					catch(Exception e) {
						if ( lg.isDebug() )
							e.printStackTrace();
					}
					
					break;
					
				// Any index other than 0 or 1 is treated as the search page.
				default:
					Search.setChoseState();
					Phone.setNotChoseState();
					Moved.setNotChoseState();
					try {
						search_music_listview.setSelectionFromTop(lastPosSearch, 0);
						
						lastPosLocal = localListView.getFirstVisiblePosition();
						lastPosMoved = movedListView.getFirstVisiblePosition();
					}
					catch(Exception e) {
						if ( lg.isDebug() )
							e.printStackTrace();
					}
					break;
				}
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
				// Posts a CURSOR_MOVING message only when the pixel offset changes, so repeated
				// callbacks at one offset do not redraw the cursor.
				if ( lastOffset != positionOffsetPixels ) {
					
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putFloat("offset", positionOffset);
					msg.what = CURSOR_MOVING;
					msg.obj = bundle;
					
					if ( null != message_queue ) 
						message_queue.sendMessage(msg);
					
					lastOffset = positionOffsetPixels;
					
				}
				
			}
        	
        });
	}
	
	/**
	 * Configures the local list: scroll-triggered paging, pull-to-refresh rescans, footer
	 * load-more, and row selection.
	 */
	private void initLocalListView() {
		
		localListView.setDivider(null);
		
		localListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		localListView.setBackgroundResource(R.drawable.xbg_white);
		
		// Each callback is forwarded to the list's own handlers first, so its pull-down logic
		// still receives the events.
		localListView.setOnScrollListener(new OnScrollListener(){

        	// Set when a fling starts. When scrolling settles after a fling, the next batch of up
        	// to 50 files is appended on a new thread.
        	boolean isFling = false;
		
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				localListView.onScrollStateChanged(view, scrollState);
				
				switch(scrollState) {
				case SCROLL_STATE_IDLE:
					if ( isFling ) {
						new Thread(){

							@Override
							public void run() {
								AppendLocalMusic();
							}
							
						}.start();
						isFling = false;
					}
					break;
				case SCROLL_STATE_FLING:
					isFling = true;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				localListView.onScroll(arg0, firstVisibleItem, visibleItemCount, totalItemCount);
			}
        	
        });
		
		// Pull-down starts a new media scan unless one is already running, in which case it waits
		// 2 s. Either way it reloads through InitLocalMusic, which starts its own thread and posts
		// LOAD_LOCAL_FINISH to end the refresh.
		localListView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
					
				new Thread(){

					@Override
					public void run() {
						
						if ( lg.isDebug() )
							lg.e(lg.fromHere(), "local", "try to ScanMp3File MusicScanHelper.isScanning() = " + MusicScanHelper.isScanning());
					
						if ( false == MusicScanHelper.isScanning() ) {
							MusicScanHelper.ScanMp3File(ChoseMusic.this);
						} else {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						InitLocalMusic();
					}
					
				}.start();
					
				
			}

			@Override
			public void onLoadMore() {
				
				// Stops once the cursor has reached the end of the current source list.
				if ( false == (appendSumPhoneMusic < filepath_Singer_Store_for_fetch.size()) ) {
					return;
				}
				
				localAdapter.addFooterRefresh(lg.fromHere(), 8208);
				
				new Thread(){

					@Override
					public void run() {
						AppendLocalMusic();
					}
					
				}.start();
				
			}
			
		});
		
		// Row positions run one ahead of phonemusic indices, so row 1 is element 0. The duration
		// is parsed to an int and back; an empty duration is stored as "0", and a non-numeric one
		// throws after the earlier fields are written.
		localListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				
				HashMap<String , Object>obs;
				
				try {
					obs = phonemusic.get( position - 1 );
					
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_FILEPATH, DataHelper.UTF8ToString( (String)obs.get(cfg_key.KEY_FILEPATH) ) );
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICARTIST, (String)obs.get(cfg_key.KEY_MUSICARTIST));
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICNAME, (String)obs.get(cfg_key.KEY_MUSICNAME));
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_IN_LOCAL);
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICDURATION, DataHelper.IsEmpty( (String)obs.get(cfg_key.KEY_MUSICDURATION) )? "0" : Integer.parseInt((String)obs.get(cfg_key.KEY_MUSICDURATION)) + "");
					
					// An empty PAGE_SWITCH takes the handler's no-bundle branch, which reads the
					// values just written to config.
					if ( null != message_queue ) {
						message_queue.sendEmptyMessage(PAGE_SWITCH);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
			
		});
		
		// The adapter holds the same list object that the handler later fills, so later additions
		// show after notifyDataSetChanged.
		try {
			localAdapter = new ChoseLocalMusicAdapter(ChoseMusic.this, message_queue, getPhoneMusic(), R.layout.activity_chose_music);
			localListView.setAdapter(localAdapter);
			localAdapter.setAdapterName(Tag + "." + cfg_key.PageUse.KEY_PAGE_LOCAL_MUSIC);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Configures the liked list: scroll-triggered paging, pull-to-refresh, and row selection.
	 */
	private void initMovedListView() {
		
		movedListView.setDivider(null);
		movedListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		movedListView.setBackgroundResource(R.drawable.xbg_white);
		
        movedListView.setOnScrollListener(new OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				movedListView.onScrollStateChanged(view, scrollState);
				
				switch(scrollState) {
				case SCROLL_STATE_IDLE:
					try{
						if ( needMoreMovedMusic && !isLoadingMovedMusic ) {
							// Fetches the next page when the last visible row is within 5 of the
							// list's end. For example, 30 items with row 26 visible gives 30 − 26
							// = 4 ≤ 5. The busy flag is set here, before the thread starts, so a
							// second scroll stop cannot start another fetch.
							if ( movedmusic.size() - movedListView.getLastVisiblePosition() <= 5 ) {
								isLoadingMovedMusic = true;
								new Thread() {

									@Override
									public void run() {
										AppendMovedMusic();
									}
									
								}.start();
							}
						}
					}
					catch(Exception e) {
						if ( lg.isDebug() )
							e.printStackTrace();
					}
					break;
				default:
					break;
				}
			
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				movedListView.onScroll(arg0, firstVisibleItem, visibleItemCount, totalItemCount);
			}
        	
        });
        
        movedListView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				
				// Reloads from page 1 only when the list is scrolled to the top. Any other
				// position only produces a debug toast.
				if ( movedListView.getFirstVisiblePosition() == 0 ) {
					if ( lg.isDebug() )
						ToastHelper.SendToastMessage(BackgroundService.message_queue, "Ah, Pull Down to Refresh");
					
					new Thread(){

						@Override
						public void run() {
							InitMovedMusic();
						}
						
					}.start();
					
				} else {
					if ( lg.isDebug() )
						ToastHelper.SendToastMessage(BackgroundService.message_queue, "Ah, " + movedListView.getFirstVisiblePosition());
				}
				
			}

			@Override
			public void onLoadMore() {
				// Only shows the footer spinner; the actual fetch is started by the scroll-idle
				// check above.
				movedAdapter.addFooterRefresh(lg.fromHere(), 8208);
			}
			
		});
        
    	movedListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				
				// Row positions again map to index position − 1. Position 0 gives index −1, which
				// throws and is logged only in debug builds.
				if ( movedmusic != null && position <= movedmusic.size() ) {
					
					try {
						HashMap<String , Object>obs = movedmusic.get( position - 1 );
						
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICHASH, (String) obs.get(cfg_key.KEY_MUSICHASH) ) ;
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICARTIST, (String)obs.get(cfg_key.KEY_MUSICARTIST));
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICNAME, (String)obs.get(cfg_key.KEY_MUSICNAME));
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_IN_MOVED);
						ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICDURATION, DataHelper.IsEmpty( (String)obs.get(cfg_key.KEY_MUSICDURATION) )? "0" : Integer.parseInt((String)obs.get(cfg_key.KEY_MUSICDURATION)) + "");
						 
						if ( null != message_queue ) {
							message_queue.sendEmptyMessage(PAGE_SWITCH);
						}
					}
					catch(Exception e) {
						if ( lg.isDebug() )
							e.printStackTrace();
					}
					
				} else {
					if ( lg.isDebug() )
						lg.e(lg.fromHere(), "null != movedmusic is " + (null != movedmusic), "position = " + position + " movedmusic.size() = " + movedmusic.size());
				}
				
	
			}
    		
    	});
    	
    	try {
    		movedAdapter = new ChoseMovedMusicAdapter(ChoseMusic.this, message_queue, getMovdMusic(), R.layout.activity_chose_music);
			movedListView.setAdapter(movedAdapter);
			movedAdapter.setAdapterName(Tag + "." + cfg_key.PageUse.KEY_PAGE_LIKE_MUSIC);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initSearchListView() {
		
		search_music_listview.setDivider(null);
		
		// The search page has no pull-down refresh, so onRefresh below is empty.
		search_music_listview.CancelPullDownRefresh();
		search_music_listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		search_music_listview.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_ADD_MUSIC);
				
				try {
					// Search rows are stored with type KEY_IN_MOVED and a duration of "0", because
					// search entries carry no duration.
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICHASH, (String) getMusicInfoList().get(position - 1).get(cfg_key.KEY_MUSICHASH) ) ;
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICARTIST, (String)getMusicInfoList().get(position - 1).get(cfg_key.KEY_MUSICARTIST));
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICNAME, (String)getMusicInfoList().get(position - 1).get(cfg_key.KEY_MUSICNAME));
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_IN_MOVED);
					ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_MUSICDURATION, "0");
					
					if ( null != message_queue ) {
						message_queue.sendEmptyMessage(PAGE_SWITCH);
					}
				}
				catch(Exception e) {
					if ( lg.isDebug() )
						e.printStackTrace();
				}
				
			}
        	
        });
		
		search_music_listview.setonRefreshListener(new OnRefreshListener(){

			@Override
			public void onRefresh() {
				
			}

			@Override
			public void onLoadMore() {
				
				// Requests another page only after the adapter reports that a search has started
				// and the last page was not empty.
				if ( music_adapter.startSearch && music_info_need_more ) {
					RequesetMoreMusicInfo();
				}
				
			}
			
		});
		
		try {
			music_adapter = new SearchMusicAdapter(getApplicationContext(), 
					message_queue, getMusicInfoList(), R.layout.activity_chose_music);
			music_adapter.setAdapterName(Tag + "." + cfg_key.PageUse.KEY_PAGE_SERVER_MUSIC);
			search_music_listview.setAdapter(music_adapter);
		}
		catch(Exception e) {
			if ( lg.isDebug() )
				e.printStackTrace();
		}	
	}
	
	/**
	 * Requests search page page_music + 1 for lastKeyword on a worker thread. It does nothing for
	 * an empty keyword, so the recommended feed never pages. The parameter name depends on
	 * cfgVersion.isLucVersion().
	 */
	private void RequesetMoreMusicInfo() {
		
		if ( false == DataHelper.IsEmpty(lastKeyword) ) {
			
			music_adapter.addFooterRefresh(lg.fromHere(), 8208);
			
			new Thread() {

				@Override
				public void run() {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, (page_music + 1) + ""));
					
					if ( cfgVersion.isLucVersion() ) {
						nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.keyWord, DataHelper.StringToUTF8(lastKeyword) + ""));
					}
					else {
						nameValuePairs.add(new BasicNameValuePair("q", DataHelper.StringToUTF8(lastKeyword) + ""));
					}
		
					// HttpHelper.Get blocks this worker thread. The returned Message is posted as
					// is, so the message code set inside HttpHelper picks the handler branch.
					Message msg = HttpHelper.Get(cfgUrl.searchMusicInfo(), 1, nameValuePairs);
					
					if ( null != message_queue ) {
						message_queue.sendMessage(msg);
					}	
				}
				
			}.start();
		}
	}
	
	/**
	 * Converts the next batch of up to 50 entries from filepath_Singer_Store_for_fetch, starting
	 * at appendSumPhoneMusic, into display maps. It hands them to the handler as one JSON string
	 * under ADD_LOCAL_MUSIC_END. It is synchronized because the fling, load-more and reset threads
	 * can all call it.
	 */
	public synchronized void AppendLocalMusic() {
		
		if ( filepath_Singer_Store_for_fetch == null ) {
			
			// With no source list yet, it only refreshes the adapter.
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					localAdapter.notifyDataSetChanged();
				}
				
			});
			
		} else {
			int len = filepath_Singer_Store_for_fetch.size();
			
			HashMap<String , Object>obs = null;
			String MusicName = "", singer = "";
			LinkedList<HashMap< String , Object >> In = new LinkedList<HashMap< String , Object >>();
			int i = 0; 
			// Advances the cursor even when an entry cannot be read, so a bad index is skipped.
			// For example, 120 files take three calls: 0–49, 50–99 and 100–119. A fourth call
			// finds i == 0 and posts nothing.
			while ( appendSumPhoneMusic < len && i < 50 ) {
				obs = null;
				try {
					obs = (filepath_Singer_Store_for_fetch.get(appendSumPhoneMusic));
				}
				catch(Exception e) {
					
				}
				if ( null != obs ) {
					String filePath = (String)obs.get(cfg_key.KEY_FILEPATH);
					MusicName = (String)obs.get(cfg_key.KEY_MUSICNAME);
					singer = (String)obs.get(cfg_key.KEY_MUSICARTIST);
					
					String hashCode = FileHelper.getFileQiniuHashCode(getApplicationContext(), filePath);
					
					String duration = MusicStore.GetDuration( getApplicationContext(), filePath, hashCode);
					
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put(cfg_key.KEY_FILEPATH, filePath);
					
					// Fills in an empty artist or title from MusicStore, looked up by path and
					// file hash.
					if ( DataHelper.IsEmpty(singer))
						singer = MusicStore.GetSinger( getApplicationContext(),  filePath, hashCode);
					if ( DataHelper.IsEmpty(MusicName) )
						MusicName = MusicStore.GetMusicName( getApplicationContext(),  filePath, hashCode);
					
					// Placeholder names trigger a lookup of the cached server info for this hash.
					// If nothing is cached, message 100 carrying the hash and current names is
					// posted to BackgroundService.
					if ( singer.equals("<unknown>") 
							|| MusicName.equals("<unknown>")
							|| singer.equals("unknown artist")
							|| MusicName.equals("unknown name") ) {
						
						boolean hasCache = false;
						try {
							String cache = ConfigHelper.ReadConfig(cfg_cache.cacheCloundMusic, getApplicationContext(), hashCode);
							if ( false == DataHelper.IsEmpty(cache) ) {
								JSONObject jsonObject = new JSONObject(cache);
								if ( jsonObject.has(cfg_key.KEY_MUSICNAME) && jsonObject.has(cfg_key.KEY_MUSICARTIST) ) {
									MusicName = jsonObject.getString(cfg_key.KEY_MUSICNAME);
									singer = jsonObject.getString(cfg_key.KEY_MUSICARTIST);
									hasCache = true;
								}
							}
						}
						catch(Exception e) {
							if ( lg.isDebug() )
								e.printStackTrace();
						}
						
						if ( false == hasCache ) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString(cfg_key.KEY_MUSICHASH, hashCode);
							bundle.putString(cfg_key.KEY_MUSICNAME, MusicName);
							bundle.putString(cfg_key.KEY_MUSICARTIST, singer);
							msg.what = 100;
							msg.obj = bundle;
							BackgroundService.PostMessage(msg);
						}
					}
					
					map.put(cfg_key.KEY_MUSICARTIST, DataHelper.UTF8ToString(singer));
					map.put(cfg_key.KEY_MUSICNAME, DataHelper.UTF8ToString(MusicName));
					map.put(cfg_key.KEY_MUSICDURATION, duration);
					
					In.add(map);
				}
				
				i++;
				appendSumPhoneMusic++;
			}
			// Posts only when at least one index was consumed, so calls past the end add nothing.
			if ( 0 != i ) {
				if ( null != message_queue ) {
					Message msg = message_queue.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString(cfg_key.KEY_LST, DataHelper.toAddMusicJsonString(In));
					msg.what = ADD_LOCAL_MUSIC_END;
					msg.obj = bundle;
					
					if ( null != message_queue ) { 
						message_queue.sendMessage(msg);
					}
				} else {
					if ( lg.isDebug() )
						lg.e(lg.fromHere(), "", "message_queue is NULL");
				}
			}
		}
	}
	
	/**
	 * Fetches liked-songs page page + 1, 30 per page, and posts the response only if HttpHelper
	 * reports success. It runs the request synchronously on the calling thread.
	 */
	public void AppendMovedMusic() {
		
		if ( needMoreMovedMusic ) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
			// During a search the keyword is sent under a name that depends on isLucVersion().
			// Outside a search, only the non-Luc form sends an empty search value.
			if ( isSearchState ) {
				if ( cfgVersion.isLucVersion() ) {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.keyWord, "" + DataHelper.StringToUTF8(lastKeyword)));
				}
				else {
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_SEARCH, "" + DataHelper.StringToUTF8(lastKeyword)));
				}
			} else {
				 if ( false == cfgVersion.isLucVersion() )				
					nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_SEARCH, ""));
			}
			
			// The user id is sent only in the non-Luc form.
			if ( false == cfgVersion.isLucVersion() )
				nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_ID, "" + UserProfile.getId() ));
				
			nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE, "" + ((page + 1) )));
			nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
	
			Message msg = HttpHelper.Get(cfgUrl.umovedmusic(), 3, nameValuePairs);
			
			// The busy flag is cleared whether the request succeeded or not, so the next scroll
			// stop can retry.
			isLoadingMovedMusic = false;
			
			if ( HttpHelper.IsSuccessRequest(msg) ) {
				if ( null != message_queue ) {
					message_queue.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Runs the three loaders on one worker thread. InitLocalMusic and InitMovedMusic start their
	 * own threads and return immediately, so the refresh posted below can run before their data
	 * arrives; that data comes later through handler messages.
	 */
	private void initData() {
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				
				InitLocalMusic();
				InitMovedMusic();
				InitSearchMusic();
				
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						
						if ( localAdapter != null ) {
							localAdapter.notifyDataSetChanged();
						}
						
						if ( movedAdapter != null ) {
							movedAdapter.notifyDataSetChanged();
						}
					}
					
				});
				
			}
			
		}).start();
	}
	
	@SuppressLint("HandlerLeak")
	public void InitMessageQueue() {
		// All cases below run on the main thread, so they may touch adapters and views directly.
		message_queue = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				switch(msg.what) {
				// search music info response
				case 2:
					
					// Handles both real search responses and the recommended feed that
					// InitSearchMusic packs in the same shape.
					try {
						JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
					
						DealWithAckRequestMoreMusicInfo(jsonObject);
						music_adapter.notifyDataSetChanged();
						
						if ( lg.isDebug() ) {
							lg.i(lg.fromHere(), lg._FUNC_(), "coutn:" + music_adapter.getCount());
						}
					}
					catch(Exception e) {
						if ( lg.isDebug() )
							e.printStackTrace();
					}
					break;
					
				// Parses the JSON batch from AppendLocalMusic. Entries are dropped when their path
				// does not look like an mp3 name or the file no longer exists. Any exception ends
				// the loop but keeps the entries already added.
				case ADD_LOCAL_MUSIC_END:
					
					Bundle bundle = (Bundle)msg.obj;
					try {
						String str = bundle.getString(cfg_key.KEY_LST);
						
						JSONObject jsonObject = new JSONObject(str);
						JSONArray jsonArray = jsonObject.getJSONArray(cfg_key.KEY_LST);
						int len = jsonArray.length();
						for ( int i = 0; i < len; ++i ) {
							JSONObject item = jsonArray.getJSONObject(i);
							
							HashMap<String, Object> map = new HashMap<String, Object>();
							
							String filePath = DataHelper.UTF8ToString(item.optString(cfg_key.KEY_FILEPATH));
							
							if ( !FileHelper.isMp3FileName(filePath) ) {
								continue;
							}
							
							if ( false == FileHelper.isFileExist(filePath) ) {
								continue;
							}
							
							map.put(cfg_key.KEY_FILEPATH, filePath);
							map.put(cfg_key.KEY_MUSICARTIST, DataHelper.UTF8ToString(item.optString(cfg_key.KEY_MUSICARTIST)));
							map.put(cfg_key.KEY_MUSICNAME, DataHelper.UTF8ToString(item.optString(cfg_key.KEY_MUSICNAME)));
							map.put(cfg_key.KEY_MUSICDURATION, item.optString(cfg_key.KEY_MUSICDURATION));
							
							getPhoneMusic().add(map);
						}
					}
					catch(Exception e) {
						
					}
					
					if ( null != localAdapter ) {
						localAdapter.notifyDataSetChanged();
					}
					
					if ( lg.isDebug() )
						lg.i(lg.fromHere(), "", "ADD_LOCAL_MUSIC_END finish");
					
					break;
					
				// Merges a liked-songs page. The array is read from the LUC list key when the
				// response has the LUC marker, otherwise from KEY_MUSIC.
				case ADD_MOVED_MUSIC_END:
					
					try {
						JSONObject jsonObject = JSONHelper.getResponseFromMessage(msg);
						
						JSONArray jsonArray = null;
						
						if ( jsonObject.has( cfg_key.LUC.isLucVersion ) ) {
							jsonArray = jsonObject.optJSONArray(cfg_key.LUC.list);
						} else {
							jsonArray = jsonObject.optJSONArray(cfg_key.KEY_MUSIC);
						}
						
						page = jsonObject.optInt(cfg_key.KEY_PAGE);
							
						
						// Page 1 means a fresh load or a new search, so the old list is cleared
						// and any pull-down refresh is ended.
						if ( 1 == page ) {
							getMovdMusic().clear();
							movedListView.onRefreshComplete();
						}
						
						int len = jsonArray.length();
						
						if ( lg.isDebug() )
							lg.i(lg.fromHere(), "len", "len = " + len);
						
						for ( int i = 0; i < len; ++i ) {	
							
							JSONObject item = jsonArray.getJSONObject(i);
							
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put(cfg_key.KEY_ID, item.optString(cfg_key.KEY_ID));
							map.put(cfg_key.KEY_MUSICHASH, item.optString(cfg_key.KEY_KEY));
							map.put(cfg_key.KEY_MUSICARTIST, DataHelper.UTF8ToString(item.optString(cfg_key.KEY_ARTIST)));
							map.put(cfg_key.KEY_MUSICNAME, DataHelper.UTF8ToString(item.optString(cfg_key.KEY_NAME)));
							map.put(cfg_key.KEY_MUSICDURATION, item.optString(cfg_key.KEY_DURATION));
							
							// Entries with an empty artist or title are not shown, although they
							// still count toward len.
							if ( ! DataHelper.IsEmpty(item.optString(cfg_key.KEY_ARTIST)) 
									&& ! DataHelper.IsEmpty(item.optString(cfg_key.KEY_NAME)) ) {
								getMovdMusic().add(map);
							}
						}
						
						// An empty page ends paging. Otherwise, if fewer than 20 rows survived
						// filtering, the next page is fetched at once. For example, 30 returned
						// with 12 kept gives 12 < 20, so page 2 is requested.
						if ( len == 0 ) {
							needMoreMovedMusic = false;
							movedAdapter.LoadFinish();
						} else {
							needMoreMovedMusic = true;
							
							movedAdapter.NotLoadFinish();
							
							if ( movedmusic.size() < 20 ) {
								new Thread() {

									@Override
									public void run() {
										AppendMovedMusic();
									}
									
								}.start();
							}
						}
						
						// The play queue is rebuilt from the liked list after each page so
						// playback follows what is shown.
						PlayQueue.reSetData(cfg_key.PageUse.KEY_PAGE_LIKE_MUSIC,
								lastKeyword,
								getMovdMusic(), page);
					}
					catch(Exception e) {
						
					}
					
					if ( movedAdapter != null ) {
						movedAdapter.notifyDataSetChanged();
					}
					
					if ( lg.isDebug() )
						lg.i(lg.fromHere(), "", "ADD_MOVED_MUSIC_END finish");
					
					break;
					
				// Redraws the tab cursor for a partial swipe from the offset fraction, the tab
				// width, the cursor view's height, the current page and the page being scrolled.
				case CURSOR_MOVING:
					
					Bundle bCursorMoving = (Bundle)msg.obj;
					
					float offsetRate = bCursorMoving.getFloat("offset");
					int position = bCursorMoving.getInt("position");
					
					Drawable bg = ImgHelper.makeSearchScrollowTitle(
							WidthOfWindow, CursorImg.getBottom() - CursorImg.getTop(), 
							offsetRate, CurrentPage, position);
					if ( null != bg ) {
						CursorImg.setBackgroundDrawable(bg);
					}
					
					break;
					
				// A bundle means an adapter posted an action with a "url" code. No bundle means a
				// list row was chosen, and its fields are already in config.
				case PAGE_SWITCH:
					
					Bundle useBundle = (Bundle)msg.obj;
					if ( null != useBundle ) {
						int url = useBundle.getInt("url");
						switch(url) {
						// Opens HomePage and closes this chooser.
						case 17: {
							Intent intent = new Intent();
							intent.setClass(ChoseMusic.this, HomePage.class);
							startActivity( intent );
							finish();
							break;
						}
							
						case 40:
							swith_to_download_music_app();
							break;
							
						// Starts a fresh server search: resets the page counter and the
						// end-of-results flag, clears the duplicate cache and the current results,
						// then requests page 1.
						case 41:
							HideKeyboard();
							page_music = 0;
							music_info_need_more = true;
							ClearRepeatCache();
							getMusicInfoList().clear();
							music_adapter.notifyDataSetChanged();
							RequesetMoreMusicInfo();
							break;
							
						// Copies the chosen song from the bundle into config. When not opened from
						// the edit page, it first resets the stored choice through
						// DestoryChoseMusicProfile, logs the add, and opens ComposeStepOneEx while
						// this activity stays open. Otherwise it finishes and returns to the
						// caller.
						case 48:
							
							String isFromEditPage = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_IS_FROM_EDIT_PAGE);
							if ( lg.isDebug() ) {
								lg.e(lg.fromHere(), "isFromEditPage", "isFromEditPage = " + isFromEditPage);
							}
							if ( DataHelper.IsEmpty(isFromEditPage) ) {
								
								Analyser.submitUserActionToUmeng(ChoseMusic.this.getApplicationContext(), 
										Tag + "." + cfg_key.PageUse.KEY_PAGE_SERVER_MUSIC, cfg_key.UserAction.KEY_UA_ADD_MUSIC);
								
								ConfigHelper.DestoryChoseMusicProfile(ChoseMusic.this.getApplicationContext());
								
								if ( lg.isDebug() )
									lg.i(lg.fromHere(), Tag, useBundle.toString());
								
								ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), 
										cfg_key.KEY_MUSICHASH, (String) useBundle.get(cfg_key.KEY_MUSICHASH) ) ;
								ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), 
										cfg_key.KEY_MUSICARTIST, (String)useBundle.get(cfg_key.KEY_MUSICARTIST));
								ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), 
										cfg_key.KEY_MUSICNAME, (String)useBundle.get(cfg_key.KEY_MUSICNAME));
								ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), 
										cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_IN_MOVED);
								ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), 
										cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
								ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), 
										cfg_key.KEY_MUSICDURATION, "0");
								
								Intent intent = new Intent();
								intent.setClass(ChoseMusic.this, ComposeStepOneEx.class);
								startActivity( intent );
								
								overridePendingTransition(R.anim.slide_in_right,
										R.anim.shrink);
								
							} else {
								
								//
								// 1. fill data into config
								//
								ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), 
										cfg_key.KEY_MUSICHASH, (String) useBundle.get(cfg_key.KEY_MUSICHASH) ) ;
								ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), 
										cfg_key.KEY_MUSICARTIST, (String)useBundle.get(cfg_key.KEY_MUSICARTIST));
								ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), 
										cfg_key.KEY_MUSICNAME, (String)useBundle.get(cfg_key.KEY_MUSICNAME));
								ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), 
										cfg_key.KEY_MUSIC_TYPE, cfg_key.KEY_IN_MOVED);
								ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), 
										cfg_key.KEY_CHOSE_MUSIC_REASON, cfg_key.KEY_CHOSE_TO_PUSH);
								ConfigHelper.WriteConfig(cfg_cache.ChoseMusic, getApplicationContext(), 
										cfg_key.KEY_MUSICDURATION, "0");
								
								//
								// 2. finish self activity
								//
								finish();
								
								overridePendingTransition(R.anim.recover, R.anim.slide_out_right);
							}
							
							break;
						}
					} else {
						// Handles list-row choices. The analytics tag names the current page, with
						// local as the default. It opens ComposeStepOneEx with the default image
						// and finishes, unless KEY_IS_FROM_EDIT_PAGE is set, in which case it just
						// finishes back to the editor.
						String isFromEditPage = ConfigHelper.ReadConfig(cfg_cache.ChoseMusic, getApplicationContext(), cfg_key.KEY_IS_FROM_EDIT_PAGE);
						if ( lg.isDebug() ) {
							lg.e(lg.fromHere(), "isFromEditPage", "isFromEditPage = " + isFromEditPage);
						}
						if ( DataHelper.IsEmpty(isFromEditPage) ) {
							
							String tag = Tag + "." + cfg_key.PageUse.KEY_PAGE_LOCAL_MUSIC;
							if ( TO_PAGE_LIKE == CurrentPage ) {
								tag = Tag + "." + cfg_key.PageUse.KEY_PAGE_LIKE_MUSIC;
							} else if ( TO_PAGE_SEARCH == CurrentPage ) {
								tag = Tag + "." + cfg_key.PageUse.KEY_PAGE_SERVER_MUSIC;
							}
							
							Analyser.submitUserActionToUmeng(ChoseMusic.this.getApplicationContext(), tag, cfg_key.UserAction.KEY_UA_ADD_MUSIC);
							
							UgcProfile.useDefaultImage();
							
							Intent intent = new Intent();
							intent.setClass(ChoseMusic.this, ComposeStepOneEx.class);
							startActivity( intent );
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.shrink);
							finish();
						} else {
							finish();
							overridePendingTransition(R.anim.recover, R.anim.slide_out_right);
						}
					}
					break;
					
				// After a tab is released, the pager snaps back to CurrentPage and the cursor is
				// redrawn at offset 0, using the page index as the position. The two cases below
				// do the same.
				case CHOSE_LOCAL_MUSIC_TITLE_TOUCH_RELEASE:
					
					mViewPager.setCurrentItem(CurrentPage);
					Drawable d = null;
					
					switch(CurrentPage) {
					case TO_PAGE_PHONE:
						d = ImgHelper.makeSearchScrollowTitle(
								WidthOfWindow, CursorImg.getBottom() - CursorImg.getTop(), 
								0, CurrentPage, 0);
						break;
					
					case TO_PAGE_LIKE:
						d = ImgHelper.makeSearchScrollowTitle(
								WidthOfWindow, CursorImg.getBottom() - CursorImg.getTop(), 
								0, CurrentPage, 1);
						break;
						
					case TO_PAGE_SEARCH:
						d = ImgHelper.makeSearchScrollowTitle(
								WidthOfWindow, CursorImg.getBottom() - CursorImg.getTop(), 
								0, CurrentPage, 2);
						break;
					}
					
					if ( null != d ) {
						CursorImg.setBackgroundDrawable(d);
					}
					
					break;
					
				case CHOSE_MOVED_MUSIC_TITLE_TOUCH_RELEASE:
					
					mViewPager.setCurrentItem(CurrentPage);
					Drawable d1 = null;
					
					switch(CurrentPage) {
					case TO_PAGE_PHONE:
						d1 = ImgHelper.makeSearchScrollowTitle(
								WidthOfWindow, CursorImg.getBottom() - CursorImg.getTop(), 
								0, CurrentPage, 0);
						break;
					
					case TO_PAGE_LIKE:
						d1 = ImgHelper.makeSearchScrollowTitle(
								WidthOfWindow, CursorImg.getBottom() - CursorImg.getTop(), 
								0, CurrentPage, 1);
						break;
						
					case TO_PAGE_SEARCH:
						d1 = ImgHelper.makeSearchScrollowTitle(
								WidthOfWindow, CursorImg.getBottom() - CursorImg.getTop(), 
								0, CurrentPage, 2);
						break;
					}
					
					if ( null != d1 ) {
						CursorImg.setBackgroundDrawable(d1);
					}
					break;
					
				case SEARCH_MUSIC_TITLE_TOUCH_RELEASE:
					
					mViewPager.setCurrentItem(CurrentPage);
					Drawable d2 = null;
					
					switch(CurrentPage) {
					case TO_PAGE_PHONE:
						d2 = ImgHelper.makeSearchScrollowTitle(
								WidthOfWindow, CursorImg.getBottom() - CursorImg.getTop(), 
								0, CurrentPage, 0);
						break;
					
					case TO_PAGE_LIKE:
						d2 = ImgHelper.makeSearchScrollowTitle(
								WidthOfWindow, CursorImg.getBottom() - CursorImg.getTop(), 
								0, CurrentPage, 1);
						break;
						
					case TO_PAGE_SEARCH:
						d2 = ImgHelper.makeSearchScrollowTitle(
								WidthOfWindow, CursorImg.getBottom() - CursorImg.getTop(), 
								0, CurrentPage, 2);
						break;
					}
					
					if ( null != d2 ) {
						CursorImg.setBackgroundDrawable(d2);
					}
					
					break;
					
				// Player state broadcasts are fanned out to all three adapters, each of which then
				// refreshes.
				case BROCAST_LOADING_MUISC:
					
					localAdapter.Loading();
					movedAdapter.Loading();
					music_adapter.Loading();
					localAdapter.notifyDataSetChanged();
					movedAdapter.notifyDataSetChanged();
					music_adapter.notifyDataSetChanged();
					
					if ( lg.isDebug() ) {
						lg.e(lg.fromHere(), "", "Receive LoadingMusicBrocast");
					}
					
					break;
					
				case BROCAST_PLAYING_MUISC:
					
					localAdapter.Play();
					movedAdapter.Play();
					music_adapter.Play();
					localAdapter.notifyDataSetChanged();
					movedAdapter.notifyDataSetChanged();
					music_adapter.notifyDataSetChanged();
					
					if ( lg.isDebug() ) {
						lg.e(lg.fromHere(), "", "Receive PlayingingMusicBrocast");
					}
					break;
					
				case BROCAST_PLAY_STOP:
					localAdapter.Stop();
					movedAdapter.Stop();
					music_adapter.Stop();
					localAdapter.notifyDataSetChanged();
					movedAdapter.notifyDataSetChanged();
					music_adapter.notifyDataSetChanged();
					
					if ( lg.isDebug() ) {
						lg.e(lg.fromHere(), "", "Receive StopMusicBrocast");
					}
					break;
					
				// pause broadcast
				case 8227:
					// Code 8227 is the one RegisterBrocast gives the pause receiver. It is handled
					// the same way as stop.
					localAdapter.Stop();
					movedAdapter.Stop();
					music_adapter.Stop();
					localAdapter.notifyDataSetChanged();
					movedAdapter.notifyDataSetChanged();
					music_adapter.notifyDataSetChanged();
					if ( lg.isDebug() ) {
						lg.e(lg.fromHere(), "", "Receive PauseMusicBrocast");
					}
					break;
					
				// Ends the local list's pull-down once InitLocalMusic has reset the source.
				case LOAD_LOCAL_FINISH:
					localListView.onRefreshComplete();
					break;
					
				case LOAD_MOVED_FINISH:
					movedListView.onRefreshComplete();
					break;
					
				// delete local music
				case 8277: {
					
					// msg.arg1 carries the row to delete. AlertDelete is opened with request code
					// 1103, and onActivityResult reads the position back from the result.
					Analyser.submitUserActionToUmeng( 
							ChoseMusic.this.getApplicationContext(), 
							ChoseMusic.this.Tag, 
							cfg_key.UserAction.KEY_UA_DELETE_LOCAL_MUSIC );
					
					final int delPosition = msg.arg1;
					
					try {
						Intent intent = new Intent();
						intent.putExtra(cfg_key.KEY_POSITION, delPosition);
						intent.setClass(ChoseMusic.this, AlertDelete.class);
						startActivityForResult(intent, 1103);
					}
					catch(Exception e) {
						if ( lg.isDebug() )
							e.printStackTrace();
					}
					
					break;
				}
					
				// delete like music
				case 8278:
					
					// Same as the local delete, with request code 1104 for liked songs.
					Analyser.submitUserActionToUmeng( 
							ChoseMusic.this.getApplicationContext(), 
							ChoseMusic.this.Tag, 
							cfg_key.UserAction.KEY_UA_DELETE_LIKE_MUSIC );
					
					final int posution = msg.arg1;
					
					try {
						Intent intent = new Intent();
						intent.putExtra(cfg_key.KEY_POSITION, posution);
						intent.setClass(ChoseMusic.this, AlertDelete.class);
						startActivityForResult(intent, 1104);
					}
					catch(Exception e) {
						if ( lg.isDebug() )
							e.printStackTrace();
					}
					
					break;
					
				// Arrives through the receiver for the choose-finish broadcast.
				case BROCAST_CHOSE_MUSIC_FINISH:
					
					finish();
					
					break;
					
				case 12319:
					
					// Rebuilds the play queue from the list on the current page. The local page
					// passes the whole source list with page 0; the search page uses a fixed label
					// when no keyword is set.
					switch(CurrentPage) {
					case TO_PAGE_PHONE:
						PlayQueue.reSetData(cfg_key.PageUse.KEY_PAGE_LOCAL_MUSIC,
								filepath_Singer_Store_for_fetch, 0);
						break;
					case TO_PAGE_LIKE:
						PlayQueue.setCurrentSearchMusicName(lastKeyword);
						
						PlayQueue.reSetData(cfg_key.PageUse.KEY_PAGE_LIKE_MUSIC,
								lastKeyword,
								getMovdMusic(), page);
						break;
					case TO_PAGE_SEARCH:
						
						String keyword = lastKeyword;
						if ( DataHelper.IsEmpty(keyword) ) {
							keyword = "推荐歌曲";
						}
						
						PlayQueue.setCurrentSearchMusicName(keyword);
						
						PlayQueue.reSetData(cfg_key.PageUse.KEY_PAGE_SEARCH,
								keyword,
								getMusicInfoList(), page_music);
						break;
					}
					
					break;
					
				case 8260:
					
					// Handled like the stop broadcast: all three adapters are stopped and
					// refreshed.
					localAdapter.Stop();
					movedAdapter.Stop();
					music_adapter.Stop();
					localAdapter.notifyDataSetChanged();
					movedAdapter.notifyDataSetChanged();
					music_adapter.notifyDataSetChanged();
					
					if ( lg.isDebug() ) {
						lg.e(lg.fromHere(), "", "Receive StopMusicBrocast");
					}
					
					break;
				}
			}
			
		};
	}
	
	/**
	 * Appends a search page to getMusicInfoList and decides whether to stop or keep paging. The
	 * page number always comes from the response.
	 */
	@SuppressLint("DefaultLocale")
	private void DealWithAckRequestMoreMusicInfo(JSONObject jsonObject) {
		try
		{	
			page_music = jsonObject.optInt(cfg_key.KEY_PAGE);
			
			JSONArray jsonArray = null;
			
			// For LUC responses the list key is preferred over the music key. If neither is
			// present, jsonArray stays null and the length call below throws into the outer catch.
			if ( jsonObject.has( cfg_key.LUC.isLucVersion ) ) {
				
				if ( jsonObject.has( cfg_key.LUC.list ) ) {
					jsonArray = jsonObject.optJSONArray( cfg_key.LUC.list );
				}
				else if ( jsonObject.has( cfg_key.LUC.music ) ) {
					jsonArray = jsonObject.optJSONArray(cfg_key.LUC.music);
				}
				
				
			} else {
				jsonArray = jsonObject.optJSONArray(cfg_key.KEY_MUSIC);
			}
			
			if ( lg.isDebug() ) {
				lg.i(lg.fromHere(), lg._FUNC_(), "" + jsonObject );
			}

			int len = jsonArray.length();
			int add = 0;
			for ( int i = 0; i < len; ++i ) {
				try {
					JSONObject item = jsonArray.getJSONObject(i);
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					String musicname = item.optString(cfg_key.KEY_NAME);
					String musicartist = item.optString(cfg_key.KEY_ARTIST);
					map.put(cfg_key.KEY_ID, item.optString(cfg_key.KEY_ID));
					map.put(cfg_key.KEY_MUSICNAME, musicname);
					map.put(cfg_key.KEY_MUSICARTIST, musicartist);
					map.put(cfg_key.KEY_MUSICHASH, item.optString(cfg_key.KEY_KEY));
					
					musicname = musicname.toLowerCase();
					musicartist = musicartist.toLowerCase();
					
					// An entry is kept only if IsRepeat returns false for both its id and its
					// lowercased title + artist. The adapter's key is recorded once the id check
					// passes, even if the title + artist check then rejects the entry.
					if ( false == IsRepeat(item.optString(cfg_key.KEY_ID)) ) {
						music_adapter.addKey(musicname + musicartist, item.optString(cfg_key.KEY_KEY));
						if ( false == IsRepeat(musicname + musicartist) ) {
							getMusicInfoList().add(map);
							++add;
						}
					}
					
				}
				catch(Exception e) {
					if ( lg.isDebug() )
						e.printStackTrace();
				}
			}
			
			if ( lg.isDebug() ) {
				lg.i(lg.fromHere(), lg._FUNC_(), "page_music:" + page_music + " len:" + len + " add:" + add);
			}
			
			// The play queue is updated before the empty-page check, so it reflects the list even
			// on the last page.
			PlayQueue.reSetData(cfg_key.PageUse.KEY_PAGE_SEARCH,
					lastKeyword,
					getMusicInfoList(), page_music);
			
			// An empty page hides the footer, blocks further loads and marks the search finished.
			if ( len == 0 ) {
				music_adapter.cancelFooterRefresh();
				music_info_need_more = false;
				music_adapter.searchFinish();
				return;
			}
			
			// Asks for another page when page 1 or later added fewer than 10 new rows and the list
			// holds fewer than 20. For example, page 1 returns 15, only 4 are new and the total is
			// 4, so page 2 is requested. The recommended feed reports page 0 and never triggers
			// this.
			if ( page_music > 0 && len > 0 && add < 10 && getMusicInfoList().size() < 20 ) {
				RequesetMoreMusicInfo();
			}
			
			// Skips the refresh when every row was a duplicate.
			if ( add > 0 ) {
				music_adapter.notifyDataSetChanged();
			}
		}
		catch(Exception e) {
			if ( lg.isDebug() )
				e.printStackTrace();
		}
	}
	
	/**
	 * Shows AlertPlayers directly on the cfg_channel.XIAO_MI channel. Otherwise it shows
	 * AlertPlayers if any of six fixed player package names is installed as a non-system app, and
	 * failing that opens a fixed web page in a browser.
	 */
	public void swith_to_download_music_app() {
		
		Analyser.submitPageUseToUmeng(getApplicationContext(), Tag, cfg_key.PageUse.KEY_PAGE_ALERT_PLAYER);
		
		if ( cfg_channel.XIAO_MI.equals(cfg_Device.Channel(getApplicationContext())) ) {
			Intent intent = new Intent();
			intent.setClass(this, AlertPlayers.class);
			startActivity( intent );
			return;
		}
		
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
		int installs = 0;
		for ( int i = 0; i < packages.size(); ++i ) {
			PackageInfo packageInfo = packages.get(i);
			
			// only apps the user installed
			if ( (packageInfo.applicationInfo.flags & 1) == 0 ) {
				// Bit 1 is ApplicationInfo.FLAG_SYSTEM. The loop stops at the first match.
				if ( "com.netease.cloudmusic".equals(packageInfo.packageName)
						|| "com.kugou.android".equals(packageInfo.packageName)
						|| "cn.kuwo.player".equals(packageInfo.packageName)
						|| "com.sds.android.ttpod".equals(packageInfo.packageName)
						|| "com.ting.mp3.android".equals(packageInfo.packageName)
						|| "com.tencent.qqmusic".equals(packageInfo.packageName) ) {
					++installs;
					break;
				}
			}
		}
		
		if ( installs > 0 ) {
			Intent intent = new Intent();
			intent.setClass(this, AlertPlayers.class);
			startActivity( intent );
			return;
		}
		
		// ACTION_VIEW throws when nothing can handle the URI; the exception is printed and
		// ignored.
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse("http://music.baidu.com/home");
			intent.setData(content_url);
			startActivity( intent );
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies the lower-cased search text to every page. It returns early when the text is
	 * unchanged, which makes restoring the same keyword through setText a no-op.
	 */
	public void SearchMusicByKeyWord() {
		
		String keyWord = SearchWord.getText().toString();
		
		keyWord = DataHelper.toLowCase(keyWord);
		
		if ( lastKeyword.equals(keyWord) ) {
			return;
		}
		
		if ( lg.isDebug() )
			lg.e(lg.fromHere(), "lastKeyword = " + lastKeyword, 
					"keyWord = " + keyWord);
		
		// The adapter gets the flag's previous value, before it is set true on the next line.
		movedAdapter.setIsSearchState(isSearchState);
		movedAdapter.notifyDataSetChanged();
		
		isSearchState = true;
		
		// Called from the TextWatcher on the main thread, so this clear runs at once, before the
		// searches below begin refilling the lists.
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				if ( localAdapter != null ) {
					phonemusic.clear();
					localAdapter.notifyDataSetChanged();
				}
				
				if ( movedAdapter != null ) {
					movedmusic.clear();
					movedAdapter.notifyDataSetChanged();
				}
			}
			
		});
		
		keyWord = DataHelper.toLowCase(keyWord);
		
		// Starts the local filter and the liked-songs reload. The server search is not requested
		// here; it starts from the search list's onLoadMore or the PAGE_SWITCH url 41 branch.
		SearchMusic(keyWord);
		
		lastKeyword = keyWord;
		
		if ( lg.isDebug() )
			lg.i(lg.fromHere(), "new keyword", lastKeyword);
		
		// Clears the duplicate cache and the old results so the next response starts a fresh list.
		ClearRepeatCache();
		getMusicInfoList().clear();
		music_adapter.setKeyWord(lastKeyword);
		music_adapter.notifyDataSetChanged();
		
	}
	
	/**
	 * On a new thread, scans local music and fills in names through an empty-keyword pass. It then
	 * resets the paged list and signals the pull-down to finish.
	 */
	public void InitLocalMusic() {
		
		new Thread(){ 

			@Override
			public void run() {
				
				filepath_Singer_Store_for_Search = MusicStore.getLocalMusic( getApplicationContext() );
				
				// Must follow the scan, because getLocalLikeMusic iterates
				// filepath_Singer_Store_for_Search. An empty keyword keeps every item.
				filepath_Singer_Store_for_Search = getLocalLikeMusic("");
				
				ReSetLocalMusic(filepath_Singer_Store_for_Search);
				
				message_queue.sendEmptyMessage(LOAD_LOCAL_FINISH);
			}
		}.start();
	}
	
	/**
	 * Swaps in a new local source, rewinds the cursor and appends the first batch. The clear is
	 * queued to the main thread before the batch message, so it lands first and the new batch
	 * replaces, rather than joins, the old rows.
	 */
	public void ReSetLocalMusic(ArrayList<HashMap< String , Object >> Data) {
		
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				
				getPhoneMusic().clear();
				
			}
			
		});
		
		filepath_Singer_Store_for_fetch = Data;
		
		appendSumPhoneMusic = 0;
		
		AppendLocalMusic();
		
	}

	/**
	 * Rewinds to page 0 and re-enables paging. The fetch then asks for page 1, which the handler
	 * treats as a fresh list.
	 */
	public void InitMovedMusic() {
		
		new Thread(){

			@Override
			public void run() {
				appendSumMovedMusic = 0;
				page = 0;
				needMoreMovedMusic = true;
				AppendMovedMusic();
			}
			
		}.start();
		
	}
	
	/**
	 * Shows the cached recommended songs on the search page. It repacks each entry's music object
	 * into a response shaped like a search reply with page 0, and sends it through handler case 2.
	 * Entries without a music object are skipped.
	 */
	public void InitSearchMusic() {
		
		try {
			
			// The adapter is given a fixed label as its keyword while lastKeyword stays empty.
			music_adapter.forceSetKeyWord( "推荐歌曲" );

			JSONObject jsonObject = new JSONObject( TwDetailPool.cacheRecommandMuzziksJsonString );
			
			JSONArray jsonArray;
			
			if ( jsonObject.has(cfg_key.LUC.isLucVersion) ) {
				jsonArray = jsonObject.getJSONArray(cfg_key.LUC.list);
			} else {
				jsonArray = jsonObject.getJSONArray(cfg_key.KEY_MUZZIK_LST);	
			}
			
			int len = jsonArray.length();
			
			if ( lg.isDebug() ) {
				lg.i(lg.fromHere(), lg._FUNC_(), "len:" + len);
			}
			
			// Page 0 keeps DealWithAckRequestMoreMusicInfo from chaining follow-up requests for
			// this feed.
			JSONObject fadeData = new JSONObject();
			JSONArray fadeArrayData = new JSONArray();
			fadeData.put(cfg_key.KEY_PAGE, 0);
									
			for ( int i = 0; i < len; ++i ) {
				try {
					JSONObject jObject = jsonArray.getJSONObject(i);
					JSONObject	music = jObject.getJSONObject(cfg_key.KEY_MUSIC);
					
					fadeArrayData.put(music);
					
				}
				catch (Exception e) {
					if ( lg.isDebug() )
						e.printStackTrace();
				}
			}		
			
			fadeData.put(cfg_key.KEY_MUSIC, fadeArrayData);
			
			// feed the recommended list through the search result handler
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt(cfg_key.KEY_STATECODE, 200);
			bundle.putString(cfg_key.KEY_REQ_RESPONSE, fadeData.toString());
			msg.what = 2;
			msg.obj = bundle;
			
			if ( null != message_queue ) { 
				message_queue.sendMessage(msg);
			}
				
		}
		catch(Exception e) {
			if ( lg.isDebug() )
				e.printStackTrace();
		}
		
	}
	
	/**
	 * Filters the scanned local files by keyword on a new thread and resets the paged list to the
	 * matches.
	 */
	public void SearchLocalMusic(final String keyword) {	
		
		new Thread() {

			@Override
			public void run() {

				ArrayList<HashMap< String , Object >> LikeMusic = getLocalLikeMusic(keyword);
				
				ReSetLocalMusic(LikeMusic);
				
			}
			
		}.start();
	}
	
	/**
	 * Same reset as InitMovedMusic. AppendMovedMusic sends lastKeyword, not this parameter,
	 * because isSearchState is already true.
	 */
	public void SearchMovedMusic(final String keyword) {
		
		new Thread(){

			@Override
			public void run() {
				
				appendSumMovedMusic = 0;
				page = 0;
				needMoreMovedMusic = true;
				AppendMovedMusic();
			}
			
		}.start();
	}
	
	public void SearchMusic(final String keyWord) {
		
		SearchLocalMusic(keyWord);
		
		SearchMovedMusic(keyWord);
	}
	
	/**
	 * Returns the scanned items whose file name, title or artist, lower-cased, contains keyWord,
	 * which callers pass already lower-cased. An empty keyword matches everything. Matched maps
	 * have missing names filled from MusicStore and are updated in place, so the shared source
	 * list changes too. If an exception occurs, the items gathered so far are returned.
	 */
	public ArrayList<HashMap< String , Object >> getLocalLikeMusic(String keyWord) {
		
		ArrayList<HashMap< String , Object >> Result = new ArrayList<HashMap< String , Object >>();
		
		if ( lg.isDebug() ) {
			lg.i(lg.fromHere(), "keyWord", keyWord);
		}
		
		boolean isKeyWordEmpty = DataHelper.IsEmpty(keyWord);
		
		try {
			for ( HashMap< String , Object > item : filepath_Singer_Store_for_Search ) {
				
				boolean isContainKeyWord = false;
				
				if ( isKeyWordEmpty ) {
					isContainKeyWord = true;
				} else {
					String filePath = (String)item.get(cfg_key.KEY_FILEPATH);
					
					String shortName = DataHelper.GetFileNameFromFilePath(filePath);
					
					// Checks the file name first, then the title, then the artist, and stops at
					// the first match.
					if ( DataHelper.toLowCase(shortName).contains(keyWord) ) {
						isContainKeyWord = true;
					} else {
						
						String musicname = (String)item.get(cfg_key.KEY_MUSICNAME);
						
						if ( DataHelper.toLowCase(musicname).contains(keyWord) ) {
							isContainKeyWord = true;
						} else {
							String singer = (String)item.get(cfg_key.KEY_MUSICARTIST);
							if ( DataHelper.toLowCase(singer).contains(keyWord)  ) {
								isContainKeyWord = true;
							}
						}
					}
					
				}
				
				if ( isContainKeyWord ) {
					
					String singer = (String)item.get(cfg_key.KEY_MUSICARTIST);
					if ( DataHelper.IsEmpty(singer) ) {
						
						String filePath = (String)item.get(cfg_key.KEY_FILEPATH);
						
						singer = MusicStore.GetSinger( getApplicationContext(),  filePath, 
								FileHelper.getFileQiniuHashCode(getApplicationContext(), filePath) );
					}
					item.put(cfg_key.KEY_MUSICARTIST, DataHelper.UTF8ToString(singer));
					
					String musicname = (String)item.get(cfg_key.KEY_MUSICNAME);
					if ( DataHelper.IsEmpty(musicname) ) {
						
						String filePath = (String)item.get(cfg_key.KEY_FILEPATH);
							
						musicname = MusicStore.GetMusicName( getApplicationContext(),  filePath, 
								FileHelper.getFileQiniuHashCode(getApplicationContext(), filePath) );
					}
					
					item.put(cfg_key.KEY_MUSICNAME, DataHelper.UTF8ToString(musicname));
					
					Result.add(item);
				}
			}
			
			return Result;
		}
		catch(Exception e) {
			if ( lg.isDebug() )
				e.printStackTrace();
		}
		
		return Result;
	}
	
	/**
	 * Posts the tweet data to BackgroundService under REQUEST_PUSH_TW when it has a music hash, or
	 * TRY_TO_PUSH_TW otherwise, then closes the chooser.
	 */
	public void DoPush( HashMap<String, Object> Tw ) {
		
		Message msg = new Message();
		
		boolean ServerHasFile = !DataHelper.IsEmpty((String)Tw.get(cfg_key.KEY_MUSICHASH));
		msg.what = ServerHasFile ? REQUEST_PUSH_TW : TRY_TO_PUSH_TW;
		msg.obj = DataHelper.HashMapToBundle( Tw );
		
		BackgroundService.PostMessage(msg);
		
		finish();
	}
	
	/**
	 * With ChoseInYourPhone false this blanks KEY_FILEPATH, so the push code depends only on the
	 * hash already in Data.
	 */
	public void DoPushTw(HashMap<String, Object> Data) {
		
		Data.put(ChoseInYourPhone ? cfg_key.KEY_MUSICHASH : cfg_key.KEY_FILEPATH, "");
		DoPush( Data );
	}
	
	/**
	 * Reply counterpart of DoPush, choosing between the two reply codes by the presence of a hash.
	 */
	public void DoReply( HashMap<String, Object> Data ) {
		
		Message msg = new Message();
		
		boolean ServerHasFile = !DataHelper.IsEmpty((String)Data.get(cfg_key.KEY_MUSICHASH));
		
		msg.what = ServerHasFile ? REQUEST_REPLY_TW : TRY_TO_REPLY_TW;
		msg.obj = DataHelper.HashMapToBundle( Data );
		
		BackgroundService.PostMessage(msg);
		
		finish();
	}
	
	/**
	 * Copies the recipient id, name and message id from the launching intent's extras before
	 * replying.
	 */
	public void DoReplyTw(HashMap<String, Object> Data) {
		
		String toid = getIntent().getExtras().getString(cfg_key.KEY_TOID);
		String toname = getIntent().getExtras().getString(cfg_key.KEY_TONAME);
		String msgid = getIntent().getExtras().getString(cfg_key.KEY_MSGID);
		
		Data.put(cfg_key.KEY_TOID, toid);
		Data.put(cfg_key.KEY_TONAME, toname);
		Data.put(cfg_key.KEY_MSGID, msgid);
		Data.put(ChoseInYourPhone ? cfg_key.KEY_MUSICHASH : cfg_key.KEY_FILEPATH, "");
		
		DoReply( Data );
	}

	
	/**
	 * Marks playback as foreground while this page is visible; onPause sets it back to background.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		UgcProfile.setIsNotJustUgcFinish();
		
		MuzzikMemoCache.CleanCacheExceptAvatar();
		
		NeedTimer = true;
		
		MobclickAgent.onResume(this);
		
		PlayService.clearRunInBackground();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		NeedTimer = false;
		
		MobclickAgent.onPause(this);
		
		PlayService.setRunInBackground();
	}
	
	/**
	 * Releases the lists and unregisters the five receivers added in RegisterBrocast. If a getter
	 * runs later, it gets a new empty list.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		NeedTimer = false;

		
		if ( null != filepath_Singer_Store_for_Search ) {
			filepath_Singer_Store_for_Search.clear();
			filepath_Singer_Store_for_Search = null;
		}
		
		if ( null != filepath_Singer_Store_for_fetch ) {
			filepath_Singer_Store_for_fetch.clear();
			filepath_Singer_Store_for_fetch = null;
		}
		
		if ( null != phonemusic ) {
			phonemusic.clear();
			phonemusic = null;
		}
		
		if ( null != movedmusic ) {
			movedmusic.clear();
			movedmusic = null;
		}
		
		unregisterReceiver(choseMusicFinishBrocastReceiver);
		unregisterReceiver(playingBrocastReceiver);
		unregisterReceiver(loadingBrocastReceiver);
		unregisterReceiver(pauseBrocastReceiver);
		unregisterReceiver(stopBrocastReceiver);
		
		// Drops the cursor background and the cached drawables used by the list rows.
		CursorImg.setBackgroundResource(0);
		
		MuzzikMemoCache.removeResource( R.drawable.icon_notice_download_pink );
		MuzzikMemoCache.removeResource( R.drawable.icon_notice_download_blue );
		MuzzikMemoCache.removeResource( R.drawable.icon_notice_download_orange );
		
		MuzzikMemoCache.removeResource( R.drawable.icon_notice_download_more_pink );
		MuzzikMemoCache.removeResource( R.drawable.icon_notice_download_more_blue );
		MuzzikMemoCache.removeResource( R.drawable.icon_notice_download_more_orange );
		
		MuzzikMemoCache.removeResource( R.drawable.icon_has_not_like_music_pink );
		MuzzikMemoCache.removeResource( R.drawable.icon_has_not_like_music_blue );
		MuzzikMemoCache.removeResource( R.drawable.icon_has_not_like_music_orange );
		
		MuzzikMemoCache.removeResource( R.drawable.icon_has_show_all_like_music_pink );
		MuzzikMemoCache.removeResource( R.drawable.icon_has_show_all_like_music_blue );
		MuzzikMemoCache.removeResource( R.drawable.icon_has_show_all_like_music_orange );
		
		MuzzikMemoCache.removeResource( R.drawable.icon_search_notice_search_music );
	}
	
	/**
	 * Hides the keyboard for the focused view. With no focused view, the exception is printed and
	 * ignored.
	 */
	public void HideKeyboard() {
		try {
	  		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	  		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lazily recreates the local backing list. If it is recreated after the adapter was built, the
	 * adapter keeps the old list.
	 */
	public ArrayList<HashMap<String, Object>> getPhoneMusic() {
		
		if ( phonemusic == null ) {
			phonemusic = new ArrayList<HashMap< String , Object >>();
		}
		
		return phonemusic;
	}
	
	public ArrayList<HashMap<String, Object>> getMovdMusic() {
		
		if ( movedmusic == null ) {
			movedmusic = new ArrayList<HashMap< String , Object >>();
		}
		
		return movedmusic;
	}
	
	private ArrayList<HashMap<String, Object>> getMusicInfoList() {
		
		if ( null == music_info_list ) {
			music_info_list = new ArrayList<HashMap<String, Object>>();
		}
		
		return music_info_list;
	}
	
	/**
	 * Each receiver forwards its broadcast action to message_queue as a fixed message code:
	 * choose-finish, playing, loading, 8227 for pause, and stop.
	 */
	private void RegisterBrocast() {
		
		choseMusicFinishBrocastReceiver = new MuzzikBroadcastReceiver(message_queue, BROCAST_CHOSE_MUSIC_FINISH);
		IntentFilter choseMusicFinishFilter = new IntentFilter();
		choseMusicFinishFilter.addAction(cfg_Brocast.BROCAST_CHOOSE_MUSIC_FINISH);
		registerReceiver(choseMusicFinishBrocastReceiver, choseMusicFinishFilter);
		
		playingBrocastReceiver = new MuzzikBroadcastReceiver(message_queue, BROCAST_PLAYING_MUISC);
		IntentFilter playingFilter = new IntentFilter();
		playingFilter.addAction(cfg_Brocast.BROCAST_PLAYING_MUSIC);
		registerReceiver(playingBrocastReceiver, playingFilter);
		
		loadingBrocastReceiver = new MuzzikBroadcastReceiver(message_queue, BROCAST_LOADING_MUISC);
		IntentFilter loadingFilter = new IntentFilter();
		loadingFilter.addAction(cfg_Brocast.BROCAST_LOADING_MUSIC);
		registerReceiver(loadingBrocastReceiver, loadingFilter);
		
		pauseBrocastReceiver = new MuzzikBroadcastReceiver(message_queue, 8227);
		IntentFilter pauseFilter = new IntentFilter();
		pauseFilter.addAction(cfg_Brocast.BROCAST_PLAY_PAUSE);
		registerReceiver(pauseBrocastReceiver, pauseFilter);
		
		stopBrocastReceiver = new MuzzikBroadcastReceiver(message_queue, BROCAST_PLAY_STOP);
		IntentFilter stopFilter = new IntentFilter();
		stopFilter.addAction(cfg_Brocast.BROCAST_PLAY_STOP);
		registerReceiver(stopBrocastReceiver, stopFilter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Canceled or failed results are ignored apart from a debug log.
		if ( resultCode != RESULT_OK ) {
			if ( lg.isDebug() )
				lg.e(lg.fromHere(), "resultCode != RESULT_OK", "requestCode = " + requestCode + " resultCode = " + resultCode);
			return;
		} else {
			
			if ( lg.isDebug() )
				lg.i(lg.fromHere(), "resultCode", "requestCode = " + requestCode + " resultCode = " + resultCode);
			
			try {
				// For a confirmed local delete (result 16), the position from the result indexes
				// phonemusic directly. A missing position defaults to 0.
				if ( 1103 == requestCode && data.hasExtra("result") ) {
					int result = data.getIntExtra("result", 0);	
					
					if ( lg.isDebug() )
						lg.i(lg.fromHere(), "result", "result = " + result);
					
					if ( 16 == result ) {
						
						// get file path from hash map
						int position = data.getIntExtra(cfg_key.KEY_POSITION, 0);
						String filePath = (String)phonemusic.get(position).get(cfg_key.KEY_FILEPATH);
						if ( lg.isDebug() ) {
							lg.i(lg.fromHere(), "position", "position = " + position);
							lg.i(lg.fromHere(), "filePath", "filePath = " + filePath);
						}
						
						if ( !DataHelper.IsEmpty(filePath) ) {
							
							// Stores a timestamp under the file path in the hideLocal cache. It
							// then removes the file from the visible list, both source lists and
							// MusicStore's hash entry.
							ConfigHelper.WriteConfig(cfg_cache.hideLocal, getApplicationContext(), filePath, DataHelper.CgetCurrentTimeStamp() + "");
							
							phonemusic.remove(position);
							localAdapter.notifyDataSetChanged();
							
							DataHelper.remove(filepath_Singer_Store_for_fetch, cfg_key.KEY_FILEPATH, filePath);
							DataHelper.remove(filepath_Singer_Store_for_Search, cfg_key.KEY_FILEPATH, filePath);
							
							MusicStore.remove(FileHelper.getFileQiniuHashCode( getApplicationContext(), filePath ));
						}
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// For a confirmed liked-song delete, the row is removed locally first, then the
				// server delete is requested by id. Rows with an empty id are left untouched.
				if ( 1104 == requestCode && data.hasExtra("result") ) {
					int result = data.getIntExtra("result", 0);	
					
					if ( lg.isDebug() )
						lg.i(lg.fromHere(), "result", "result = " + result);
					
					if ( 16 == result ) {
						
						int position = data.getIntExtra(cfg_key.KEY_POSITION, 0);
						String musicid = (String)movedmusic.get(position).get(cfg_key.KEY_ID);
						if ( lg.isDebug() ) {
							lg.i(lg.fromHere(), Tag, "position = " + position);
							lg.i(lg.fromHere(), Tag, "musicid = " + musicid);
							lg.i(lg.fromHere(), Tag, "musicid = " + movedmusic.get(position).toString());
						}
						
						if ( !DataHelper.IsEmpty(musicid) ) {
							
							movedmusic.remove(position);
							movedAdapter.notifyDataSetChanged();
							
							TwHelper.RequestDeleteLikeMusic(musicid);
						}
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
}
