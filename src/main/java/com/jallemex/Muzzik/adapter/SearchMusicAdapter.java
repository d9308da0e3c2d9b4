/*
 * Drives the music search list. Before a search starts it shows one placeholder row: a prompt when
 * the keyword is empty, or a tap-to-search notice. After startSearch it shows one row per result
 * plus a trailing footer, either a spinner or an end notice. Result rows fill a ChoseMusicItem,
 * highlight keyword matches and set the play button from CurrentState and the current play path.
 * They also attach play and post listeners carrying a hash, chosen through the pool/keys maps
 * keyed by name plus singer.
 */
package com.jallemex.Muzzik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.playQueue.PlayQueue;
import com.jallemex.Muzzik.view.ChoseMusicItem;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.StartSearchView;

import config.cfg_Font;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import service.PlayService;

import util.ClickListener.SearchMusicPlayButtonListener;
import util.ClickListener.searchToPostListner;
import util.DataHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.SequenceInString;
import util.ui.UIHelper;

public class SearchMusicAdapter extends BaseListViewAdapter {
	final int VIEW_TYPE_RESULT_LINE = 0;
	final int VIEW_TYPE_NOTICE_SEARCH = 1;
	final int VIEW_TYPE_LOADING_MORE = 2;
	final int VIEW_TYPE_NOTICE_FINISH = 3;
	final int VIEW_TYPE_NO_KEY_WORD_ITEM = 4;
	String keyWord = "";
	/**
	 * needSearch is true only for a non-empty keyword. startSearch is cleared, so getCount drops
	 * to 1 and the notice row shows until tapped.
	 */
	public void setKeyWord(String keyWord_){
		keyWord = keyWord_;
		if(DataHelper.IsEmpty(keyWord))
			needSearch = false;
		else
			needSearch = true;
		startSearch = false;
	}
	/**
	 * Same as setKeyWord, but marks the search as started, so the list goes straight to results
	 * and footer.
	 */
	public void forceSetKeyWord(String keyWord_){
		keyWord = keyWord_;
		if(DataHelper.IsEmpty(keyWord))
			needSearch = false;
		else
			needSearch = true;
		startSearch = true;
	}
	boolean needSearch = false;
	public boolean startSearch = false;
	/**
	 * 构造函数	
	 * 	初始化自己的消息队列和自定义布局
	 */
	public SearchMusicAdapter(Context c, Handler msg_queue,
			ArrayList<HashMap<String, Object>> appList, int resource) {
		super(c, msg_queue,appList, resource);
	}
	
	/**
	 * 当前状态
	 */
	int CurrentState = PlayService.getCurrentState();
	/**
	 * These codes drive the switch in AssignmentLocalMusicView. With 0 the matching row shows
	 * Play, with 1 it shows Loading, and with 2 every row shows Stop.
	 */
	public void Play(){
		CurrentState = 0;
	}
	public void Loading(){
		CurrentState = 1;
	}
	public void Stop(){
		CurrentState = 2;
	}
	   
	@Override
	public int getCount() {
		// After starting, 3 results give 4 rows, and position 3 is the footer.
		if(!startSearch)
			return 1;
		else
			return mAppList.size() + 1;
	}
	
	public void searchFinish(){
		needSearch = false;
	}
	
	@Override
	public int getItemViewType(int position) {
		int VIEW_TYPE = VIEW_TYPE_RESULT_LINE;
		int size = mAppList.size();
		// With no results the single row is a prompt or notice before the search, and a spinner or
		// end notice after it, depending on the inherited needfooterRefresh flag. If results exist
		// while startSearch is false, the only row is position 0, which is the first result.
		if(size == 0){
			if(!startSearch){
				if(DataHelper.IsEmpty(keyWord))
					VIEW_TYPE = VIEW_TYPE_NO_KEY_WORD_ITEM;
				else
					VIEW_TYPE = VIEW_TYPE_NOTICE_SEARCH;
			}else{
				if(this.needfooterRefresh)
					VIEW_TYPE = VIEW_TYPE_LOADING_MORE;
				else
					VIEW_TYPE = VIEW_TYPE_NOTICE_FINISH;
			}
		}else{
			if(position >= size){
				if(this.needfooterRefresh)
					VIEW_TYPE = VIEW_TYPE_LOADING_MORE;
				else
					VIEW_TYPE = VIEW_TYPE_NOTICE_FINISH;
			}
		}
		return VIEW_TYPE;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the five type constants 0–4 so the list recycles each view only into its own
		// type.
		return 5;
	}

	public View getfooterView(View convertView,footerViewHolder holder) {
		holder.progress = (LoadingView) convertView.findViewById(R.id.foot_progressBar);
		holder.load_finish = (ImageView) convertView.findViewById(R.id.foot_load_finish);
		convertView.setTag(holder);
		return convertView;
	}
	
	/**
	 * 歌曲信息与真实播放信息的映射池
	 */
	HashMap<String,ArrayList<String>> pool;
	/**
	 * Lazily creates the map from name plus singer to every candidate hash registered through
	 * addKey.
	 */
	private HashMap<String,ArrayList<String>> getPool()
	{
		if(pool == null)
			pool = new HashMap<String, ArrayList<String>>();
		return pool;
	}
	/**
	 * 存放歌曲真实信息
	 */
	HashMap<String,String> keys;
	/**
	 * Lazily creates the map from name plus singer to the one hash already chosen, so later binds
	 * reuse the same choice.
	 */
	private HashMap<String,String> getKeys()
	{
		if(keys == null)
			keys = new HashMap<String, String>();
		return keys;
	}
	private void addKeyForListen(String key,String musickey)
	{
		getKeys().put(key, musickey);
	}
	/**
	 * 添加一个映射
	 */
	public void addKey(String key,String musickey)
	{
		// Appends to the key's list, creating the list on first use. Adding the same musickey
		// twice stores it twice, which doubles its weight in the random pick.
		if(getPool().containsKey(key))
		{
			getPool().get(key).add(musickey);
		}else{
			ArrayList<String> arr = new ArrayList<String>();
			arr.add(musickey);
			getPool().put(key, arr);
		}
	}
	
	public void AssignmentLocalMusicView(View convertView, int childPosition,
			SearchMusicViewHolder holder) {
		try {
			HashMap<String, Object> map = mAppList.get(childPosition);
			String musicid = (String) map.get(cfg_key.KEY_ID);
			String musicname = (String) map.get(cfg_key.KEY_MUSICNAME);
			String singer = (String) map.get(cfg_key.KEY_MUSICARTIST);
			String hash = (String) map.get(cfg_key.KEY_MUSICHASH);
			// A hash already chosen in keys wins. Otherwise a single pool candidate is taken, or
			// one is picked by currentTimeMillis % len; at 1000 ms with 3 candidates that is index
			// 1. With no pool entry the entry's own KEY_MUSICHASH stays. The choice is then
			// stored, so the pick happens once per name and singer.
			if(getKeys().containsKey(musicname+singer))
				hash = getKeys().get(musicname+singer);
			else{
				ArrayList<String> arr = getPool().get(musicname+singer);
				if(arr != null)
					if(1 == arr.size())
					{
						hash = arr.get(0);
					}else{
						int len = arr.size();
						int pos = (int)(System.currentTimeMillis() % len);
						hash = arr.get(pos);
					}
			}
			addKeyForListen(musicname+singer, hash);
			boolean isTheSampePath = false;
			// Only when PlayQueue reports state 7 is the row compared with the play path;
			// otherwise no row counts as playing.
			if(7 == PlayQueue.getCurrentPlayState())
				isTheSampePath = DataHelper.isSamePlayPath(musicid);
			switch (CurrentState) {
			case 0:
				if (isTheSampePath) {
					holder.play.Play();
				} else {
					holder.play.Stop();
				}
				break;
			case 1:
				if (isTheSampePath) {
					holder.play.Loading();
				} else {
					holder.play.Stop();
				}
				break;
			case 2:
				holder.play.Stop();
				break;
			default:
				holder.play.Stop();
				break;
			}
			// Text and listeners are rebuilt only when the row's music id changes, while the
			// button state above is refreshed on every bind. The name is checked for the keyword
			// first, and the singer is highlighted only if the name had no match, so at most one
			// of the two is highlighted.
			if (!holder.musicid.equals(musicid)) {
				boolean hasappear = false;
				SequenceInString ret = DataHelper
						.getMatchSequence(musicname, keyWord);
				if(ret.isValid()){
					UIHelper.InitMatchKeyWordTextView(
							getFather(),
							holder.musicname,
							2,
							13.5f,
							cfg_Font.FontColor.ChoseMusic.FONT_COLOR_MUSIC_NAME,
							musicname, ret);
					hasappear = true;
				}else{
					UIHelper.InitTextView(
							getFather(),
							holder.musicname,
							2,
							13.5f,
							cfg_Font.FontColor.ChoseMusic.FONT_COLOR_MUSIC_NAME,
							musicname);
				}
				if (!hasappear)
					ret = DataHelper.getMatchSequence(singer, keyWord);
				if(!hasappear && ret.isValid())
					UIHelper.InitMatchKeyWordTextView(
							getFather(),
							holder.singer,
							2,
							11.5f,
							cfg_Font.FontColor.ChoseMusic.FONT_COLOR_SINGER,
							singer, ret);
				else
					UIHelper.InitTextView(
						getFather(),
						holder.singer,
						2,
						11.5f,
						cfg_Font.FontColor.ChoseMusic.FONT_COLOR_SINGER,
						singer);
				int duration = 0;
				holder.musicid = musicid;
				// The listeners capture the hash, name and singer at bind time, with a duration of
				// 0.
				holder.play.setOnClickListener(new SearchMusicPlayButtonListener(
						getFather(), message_queue, adapterName, musicid, hash,
						musicname, singer, duration));
				holder.push_btn.setOnClickListener(new searchToPostListner(message_queue, hash, musicname, singer));
			}
		} catch (Exception e) {
			if(lg.isDebug())e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View theView = convertView;
		
		switch (getItemViewType(position)) {
		case VIEW_TYPE_RESULT_LINE:
			SearchMusicViewHolder holder;
			// A new row reuses the ChoseMusicItem's own child views. Its delete button becomes the
			// post button and gets the search-post icon.
			if (theView == null) {
				holder = new SearchMusicViewHolder();
				theView = new ChoseMusicItem(getFather());// 这里构造view
				holder.singer = ((ChoseMusicItem) theView).artist;
				holder.musicname = ((ChoseMusicItem) theView).filename;
				holder.play = ((ChoseMusicItem) theView).play;
				holder.push_btn = ((ChoseMusicItem)theView).delete;
				((ChoseMusicItem) theView).updateDeleteButton(R.drawable.icon_search_post);
				theView.setTag(holder);
			} else {
				holder = (SearchMusicViewHolder) theView.getTag();
			}
			AssignmentLocalMusicView(theView, position, holder);
			theView.setBackgroundResource(R.drawable.selector_base);
			break;
		case VIEW_TYPE_NOTICE_SEARCH:
			if(theView == null){
				// The notice view and its click handler are built once. A tap sends page-switch
				// message 41 and sets startSearch, so the adapter counts results from then on.
				theView = new StartSearchView(getFather());
				((StartSearchView)theView).setTitle("搜索相关音乐:");
				theView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 41, null));
						startSearch = true;
					}
				});
			}
			((StartSearchView)theView).setNoticeWord(keyWord);
			break;
		case VIEW_TYPE_LOADING_MORE:
			//加载更多的视图
			if(theView == null){
				// The spinner is made visible and the finish icon hidden only when the footer is
				// first inflated, not on reuse.
				theView = mInflater.inflate(R.layout.request_more_footer, null);
				((LoadingView)theView.findViewById(R.id.foot_progressBar)).setVisibility(View.VISIBLE);
				((ImageView)theView.findViewById(R.id.foot_load_finish)).setVisibility(View.GONE);
			}
			break;
		case VIEW_TYPE_NOTICE_FINISH:
			if(theView == null){
				theView = mInflater.inflate(R.layout.notice_empty_base, null);
			}
			TextView tv = (TextView)theView.findViewById(R.id.tv_notice_moved);
			tv.setVisibility(View.VISIBLE);
			// Only an exact match with the recommended-songs keyword shows the recommended-songs
			// ending text; any other keyword shows the search-results text.
			if(keyWord.equals("推荐歌曲"))
				UIHelper.InitTextView(getFather(), tv, 2, 15, Color.rgb(94, 109, 129), "以上为推荐歌曲");
			else
				UIHelper.InitTextView(getFather(), tv, 2, 15, Color.rgb(94, 109, 129), "以上为搜索结果");
			break;
		// Unknown types fall through here too; a failed image lookup is caught so the row still
		// shows.
		case VIEW_TYPE_NO_KEY_WORD_ITEM:
		default:
			if(theView == null){
				theView = mInflater.inflate(R.layout.search_empty_item_500dp, null);
			}
			try {
				ImageView notice_search = (ImageView)theView.findViewById(R.id.notice_search);
				UIHelper.setImageViewResource(mContext, notice_search, R.drawable.icon_search_notice_search_music);
			} catch (Exception e) {
				if(lg.isDebug())e.printStackTrace();
			}
			break;
		}
		if(null == theView)
			Analyser.submitDataACCMULATEToUmeng(mContext, cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW, adapterName);

		return theView;
	}
	
	private String _filename_ = null;
	private String getFileName() {
		if(DataHelper.IsEmpty(_filename_))
			_filename_ = lg._FILE_();
		return _filename_;
	}
	
	String adapterName = "";
	public void setAdapterName(String adapterName_)
	{
		adapterName = adapterName_;
	}
	public String getAdapterName(){
		return adapterName;
	}
}
