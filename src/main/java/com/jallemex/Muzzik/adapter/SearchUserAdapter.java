/*
 * Drives the user-search result list. Before a search starts it shows a single prompt row: a
 * placeholder when the keyword is empty, otherwise a tappable "search users" row. Once startSearch
 * is set it shows one row per result plus a trailing footer. setKeyWord resets the list to the
 * prompt state, and tapping the prompt sends a page-switch message and sets startSearch.
 * getItemViewType picks the row kind from the result count, startSearch, keyWord and the inherited
 * needfooterRefresh flag, and getView builds or rebinds the matching view. The private Assignment
 * helper fills the shared static holder with avatar, name, last-post cache lookups and a follow
 * button.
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
import com.jallemex.Muzzik.ackdata.TwDetailAckData;
import com.jallemex.Muzzik.view.BaseUserItem;
import com.jallemex.Muzzik.view.LoadingView;
import com.jallemex.Muzzik.view.StartSearchView;
import com.jallemex.Muzzik.view.UlistFollowButton;

import config.cfg_Font;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;

import model.TwDetailPool;

import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.CacheHelper;
import util.data.ConfigHelper;
import util.data.lg;
import util.net.Analyser;
import util.ui.UIHelper;

public class SearchUserAdapter extends BaseListViewAdapter
{

    /**
     * Passed to each new BaseUserItem when it registers and to the empty-view counter;
     * setAdapterName changes it only for rows created afterwards.
     */
    String adapterName = "SearchUserAdapter";

    /**
     * Five row kinds, numbered 0 to 4; getViewTypeCount must return exactly this many so the list
     * recycles each kind only into a view of its own kind.
     */
    final int VIEW_TYPE_RESULT_LINE = 0;
    final int VIEW_TYPE_NOTICE_SEARCH = 1;
    final int VIEW_TYPE_LOADING_MORE = 2;
    final int VIEW_TYPE_SEARCH_FINISH = 3;
    final int VIEW_TYPE_NO_KEY_WORD_ITEM = 4;

    String keyWord = "";

    /**
     * Set by setKeyWord from whether the keyword is empty, and cleared by searchFinish.
     */
    boolean needSearch = false;

    /**
     * Public so callers can toggle it. While it is false, getCount reports a single prompt row,
     * and the prompt's click listener sets it to true.
     */
    public boolean startSearch = false;

    boolean needNotice = false;

    boolean isLoading = false;

    public SearchUserAdapter(Context c, Handler msg_queue, ArrayList<HashMap<String, Object>> appList, int resource)
    {
        super(c, msg_queue, appList, resource);
    }

    public int getCount()
    {
        // 未开始搜索时只显示一个提示条目
        if (startSearch)
        {
            // The extra slot at position == size is the footer row, which getItemViewType selects.
            return mAppList.size() + 1;
        }
        else
        {
            // Only the prompt row; when the result list is empty, getItemViewType turns position 0
            // into the placeholder or the search notice.
            return 1;
        }
    }

    /**
     * Storing a keyword always drops startSearch back to false, so the list collapses to its
     * single prompt row until the user taps it again.
     */
    public void setKeyWord(String word)
    {
        this.keyWord = word;

        if (DataHelper.IsEmpty(keyWord))
        {
            this.needSearch = false;
        }
        else
        {
            this.needSearch = true;
        }
        startSearch = false;
    }

    /**
     * Marks the search as done: needSearch goes false and needNotice goes true.
     */
    public void searchFinish()
    {
        this.needSearch = false;
        this.needNotice = true;
    }


    /**
     * Trace: with no results and startSearch false, an empty keyword gives 4 and a keyword like
     * "abc" gives 1. With startSearch true and 3 results, positions 0 to 2 give 0, and position 3
     * is the footer: 2 while needfooterRefresh is set, 3 once it is cleared.
     */
    public int getItemViewType(int position)
    {
        int VIEW_TYPE = VIEW_TYPE_RESULT_LINE;
        int size = mAppList.size();
        if (size == 0)
        {
            // 如果没有搜索，就显示“开始搜索”条目
            if(!startSearch)
            {
                if (DataHelper.IsEmpty(keyWord))
                {
                    VIEW_TYPE = VIEW_TYPE_NO_KEY_WORD_ITEM;
                }
                else
                {
                    VIEW_TYPE = VIEW_TYPE_NOTICE_SEARCH;
                }
            }
            else
            {
                // With an empty result list after the search started, the only row (position 0) is
                // the footer.
                if (needfooterRefresh)
                {
                    VIEW_TYPE = VIEW_TYPE_LOADING_MORE;
                }
                else
                {
                    VIEW_TYPE = VIEW_TYPE_SEARCH_FINISH;
                }
            }
        }

        else if (position >= size)
        {
            if (needfooterRefresh)
            {
                VIEW_TYPE = VIEW_TYPE_LOADING_MORE;
            }
            else
            {
                VIEW_TYPE = VIEW_TYPE_SEARCH_FINISH;
            }
        }
        return VIEW_TYPE;
    }

    public int getViewTypeCount()
    {
        return 5;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_RESULT_LINE)
        {
            if (convertView == null)
            {
                // Registration and the click effect happen only when a row view is first built;
                // recycled rows keep the queue and adapter name they got then.
                convertView = new BaseUserItem(mContext);
                ((BaseUserItem)convertView).register(message_queue, adapterName);
                ((BaseUserItem)convertView).addClickEffition();
            }


            try
            {
                // Both default to KEY_DEFAULT, so the first row, or a row whose predecessor has no
                // type, is bound with no previous context.
                String lastTitle = cfg_key.KEY_DEFAULT;
                String type = cfg_key.KEY_DEFAULT;
                // Each row is given the previous row's type, plus its artist title when that row
                // is an artist row, so setData can relate this row to the one above; at position 0
                // the check is skipped.
                if(position > 0 && mAppList.get(position - 1).containsKey(cfg_key.KEY_TYPE))
                {
                    // 取上一条目的类型
                    type = (String)mAppList.get(position-1).get(cfg_key.KEY_TYPE);
                    // 上一条目为歌手条目时记录其标题
                    if(cfg_key.KEY_ARTIST.equals(type))
                    {
                        lastTitle = (String)mAppList.get(position-1).get(cfg_key.KEY_ARTIST);
                    }
                }
                ((BaseUserItem)convertView).setData(mAppList.get(position), type, lastTitle);

            }
            catch (Exception e)
            {
                // Binding failures are swallowed so one bad map entry does not stop the list; the
                // stack trace is printed only when lg.isDebug() is true.
                if(lg.isDebug())
                {
                    e.printStackTrace();
                }
            }

        }
        else if (viewType == VIEW_TYPE_NOTICE_SEARCH)
        {
            if (convertView == null)
            {
                convertView = new StartSearchView(this.getFather());
                ((StartSearchView) convertView).setTitle("搜索相关用户:");
                // The listener is attached once per newly built prompt view. It sends page-switch
                // message 41 through the queue and then sets startSearch, so later getCount calls
                // include the results.
                convertView.setOnClickListener(new View.OnClickListener()
                {

                    public void onClick(View v)
                    {
                        message_queue.sendMessage(DataHelper.getPageSwitchMsg(null, 41, null));
                        startSearch = true;
                    }
                });

            }
            ((StartSearchView) convertView).setNoticeWord(keyWord);
        }
        else if (viewType == VIEW_TYPE_SEARCH_FINISH)
        {
            if (convertView == null)
            {
                // The finish row's text and style are set only at inflation, because they never
                // change between binds.
                convertView = mInflater.inflate(R.layout.notice_empty_base, null);
                TextView tv = (TextView) convertView.findViewById(R.id.tv_notice_moved);
                tv.setVisibility(View.VISIBLE);
                UIHelper.InitTextView(this.getFather(), tv, 2, 15, Color.rgb(94, 109, 129), "以上为搜索结果");

            }
        }
        else if (viewType == VIEW_TYPE_NO_KEY_WORD_ITEM)
        {
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.search_empty_item_500dp, null);
            }
            // 设置搜索内容占位图
            try
            {
                // The placeholder image is set on every bind, recycled views included.
                ImageView notice_search = (ImageView) convertView.findViewById(R.id.notice_search);
                UIHelper.setImageViewResource(mContext, notice_search, R.drawable.icon_search_notice_search_people);
            }
            catch (Exception e)
            {
                if(lg.isDebug())
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            // Only LOADING_MORE rows reach this branch. A recycled view without a footerViewHolder
            // tag leaves hholder null, so its progress state is not touched.
            footerViewHolder hholder = null;
            if (convertView == null)
            {
                hholder = new footerViewHolder();
                convertView = mInflater.inflate(R.layout.request_more_footer, null);
                convertView = getfooterView(convertView, hholder);
            }
            else if (convertView.getTag() instanceof footerViewHolder)
            {
                hholder = (footerViewHolder) convertView.getTag();
                // Hiding first resets a recycled footer before the flag below decides whether to
                // show it again.
                hholder.hide();
            }

            if (hholder != null)
            {
                if (needfooterRefresh)
                {
                    hholder.show();
                }
                else
                {
                    hholder.hide();
                }
            }
        }
        // 如果没有展示内容，就进行统计
        if(convertView == null)
        {
            // Counts an empty-view event under this adapterName through the analytics helper.
            Analyser.submitDataACCMULATEToUmeng(mContext,cfg_key.AccumulateType.KEY_ACC_EMPTY_VIEW,adapterName);
        }
        return convertView;
    }

    /**
     * Static, so every instance shares it. Assignment reads and writes its views, so it must
     * reference the current row's holder before Assignment is called.
     */
    static userlistViewHolder holder;

    /**
     * Does nothing when appInfo is null. Otherwise it reads uid, name and last post id from the
     * map, then fills avatar, name, last-post details and follow button in that order.
     */
    private void Assignment(View convertView , HashMap<String, Object> appInfo)
    {
        if (appInfo != null)
        {
            String uid = (String) appInfo.get(cfg_key.KEY_UID);
            String username = (String) appInfo.get(cfg_key.KEY_UNAME);
            String lastpost = (String) appInfo.get(cfg_key.KEY_LASTPOST);


            // 列表拖动时先显示默认头像
            if (!isFling())
            {

                UIHelper.InitRoundImageViewWithOutWhiteRound(holder.avatar, uid, (String) appInfo.get(cfg_key.KEY_AVATAR));
            }
            else
            {
                holder.str_avatar = (String) appInfo.get(cfg_key.KEY_AVATAR);
                holder.avatar.setImageResource(R.drawable.icon_default_avatar_orange);
            }

            UIHelper.InitTextView(this.getFather(), holder.username, 1 , 15, cfg_Font.FontColor.HeroList.FONT_COLOR_NAME, username);

            // 如果这条用户的lastpost对应的详情能够在缓存池中找到就读取
            if (!DataHelper.IsEmpty(lastpost) && TwDetailPool.isContain(lastpost))
            {
                // The in-memory pool is checked first; the music colour key, when present, selects
                // among three cases: value 1, value 2, or any other value.
                String msgid = lastpost;
                String s = (String) TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_MUSICNAME);
                if (TwDetailPool.getTwDetailInfo(msgid).containsKey(cfg_key.KEY_MUSICCOLOR))
                {
                    switch ((Integer) (TwDetailPool.getTwDetailInfo(msgid).get(cfg_key.KEY_MUSICCOLOR)))
                    {
                        case 1:
                            Color.rgb(250, 137, 123);
                            break;

                        case 2:
                            Color.rgb(252, 171, 63);
                            break;

                        default:
                            Color.rgb(71, 176, 192);
                            break;
                    }
                }
            }
            else
            {
                // On a pool miss the persisted config cache entry for lastpost is read; an empty
                // lastpost also takes this path.
                String cache = ConfigHelper.ReadConfig(cfg_cache.cacheMuzzikDetail, this.getFather(), lastpost);
                if (!DataHelper.IsEmpty(cache))
                {
                    try
                    {
                        TwDetailAckData twAckData = new TwDetailAckData();

                        // The cached JSON counts as valid only if parsing returns data, its
                        // metadata string is longer than 32 characters and it holds a message id.
                        if (twAckData.GetData(new JSONObject(cache)) != null && twAckData.GetMetaData().toString().length() > 32 && twAckData.Contains(cfg_key.KEY_MSGID))
                        {
                            switch ((Integer) (TwDetailPool.getTwDetailInfo(twAckData.GetValuefromKey(cfg_key.KEY_MUSICNAME)).get(cfg_key.KEY_MUSICCOLOR)))
                            {
                                case 1:
                                    Color.rgb(250, 137, 123);
                                    break;

                                case 2:
                                    Color.rgb(252, 171, 63);
                                    break;

                                default:
                                    Color.rgb(71, 176, 192);
                                    break;
                            }
                        }
                        else
                        {
                            // An invalid entry is blanked before the refetch, so a later bind
                            // finds it empty and takes the no-cache path instead of parsing the
                            // same data again.
                            ConfigHelper.WriteConfig(cfg_cache.cacheMuzzikDetail, this.getFather(), lastpost, "");
                            // 重新拉取该条帖子的详情数据
                            CacheHelper.ReReq(lastpost);
                            CacheHelper.checkTwCache(mContext,lastpost);
                        }
                    }
                    catch (Exception e)
                    {
                        // Parse or cast failures are printed and otherwise ignored, leaving the
                        // row without post details.
                        e.printStackTrace();
                    }
                }
                else
                {
                    // 缓存数据不存在就拉取lastpost数据
                    CacheHelper.checkTwCache(mContext,lastpost);
                }
            }

            holder.uid = uid;
            // The current user's own row hides the follow button with INVISIBLE, which keeps the
            // button's space in the layout.
            if (UserProfile.getId().equals(uid))
            {
                holder.btn.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.btn.setVisibility(View.VISIBLE);
                // The button's tag holds the uid it was last set up for. A recycled button already
                // bound to this uid is left as it is, keeping any follow state it changed since.
                if (holder.btn.getTag() == null || !uid.equals(holder.btn.getTag()))
                {
                    holder.btn.init(message_queue, uid,
                            (Boolean) appInfo.get(cfg_key.KEY_ISFOLLOW), (Boolean) appInfo.get(cfg_key.KEY_ISFANS),
                            R.drawable.icon_userlist_follow, R.drawable.icon_userlist_unfollow);
                    holder.btn.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View arg0)
                        {
                            ((UlistFollowButton) arg0).Operate("searchUser");
                        }
                    });
                    // Tagging after init marks the button as bound to this uid for the check
                    // above.
                    holder.btn.setTag(uid);
                }
            }
        }
    }

    /**
     * Stores the holder as the view's tag so getView can recover it from a recycled footer.
     */
    public View getfooterView(View convertView, footerViewHolder holder)
    {
        holder.progress = (LoadingView) convertView.findViewById(R.id.foot_progressBar);
        holder.load_finish = (ImageView) convertView.findViewById(R.id.foot_load_finish);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Rows already created keep the name they registered with; only new rows and the empty-view
     * counter see the new value.
     */
    public void setAdapterName(String name)
    {
        this.adapterName = name;
    }

    public String getAdapterName()
    {
        return this.adapterName;
    }
}
