/*
 * Shows a list of topics the user can pick for a post, and returns the chosen name to the caller
 * through setResult with result 1101. On start it builds a UI-thread Handler, wires up the list
 * and the search box, replays a cached response and sends the first page request. RequestMoreTopic
 * makes the HTTP call on a worker thread and posts the reply to the Handler. The Handler routes
 * codes 37 and 35 to AckRequestResult, which merges recent topics and server topics into the one
 * list shared with SearchTopicAdapter. It skips names that IsRepeat reports by MD5 and decides
 * whether to fetch another page. Typing in the search box switches requests from browsing to
 * keyword search.
 */
package com.jallemex.Muzzik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallemex.Muzzik.R;
import com.jallemex.Muzzik.ackdata.HotTopicAckData;
import com.jallemex.Muzzik.adapter.SearchTopicAdapter;
import com.jallemex.Muzzik.view.BasePullDownRefreshListViewEx;
import com.jallemex.Muzzik.view.IconButton;
import com.umeng.analytics.MobclickAgent;

import config.cfgUrl;
import config.cfg_cache;
import config.cfg_key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import profile.UserProfile;

import util.DataHelper;
import util.data.ConfigHelper;
import util.data.JSONHelper;
import util.data.lg;
import util.net.Analyser;

public class SearchTopicForPost extends BaseActivity {

    private SearchTopicAdapter    adapter;
    IconButton                    back;
    IconButton                    cancel;
    Handler                       message_queue;
    /**
     * Backing list for the adapter, created lazily by getInfo_fall. It is only ever cleared, never
     * replaced, so the adapter keeps seeing the same instance.
     */
    private ArrayList<HashMap<String, Object>> mapList;

    private BasePullDownRefreshListViewEx list;

    /**
     * Page number last reported by the server. It is 0 before any network reply and after message
     * 8293, and each request asks for result_page + 1.
     */
    int                           result_page  = 0;
    int                           RequestMuzzikListCode = 36;

    EditText                      input_keyword;
    ImageView                     search_notice;

    HashMap<String,String>        ats = new HashMap<String,String>();

    /**
     * Set true by the first text change and never reset in this class. It switches requests to
     * keyword search, stops recent topics being prepended and changes the paging rules in
     * AckRequestResult.
     */
    boolean                       hasSearchAlready = false;

    /**
     * Stays true until the first empty page. While it is true and the user is not searching, fewer
     * than five recent topics switch the request to the hot-topics URL. An empty page flips it to
     * false and retries once with the plain topics URL.
     */
    boolean                       isSelfTopic = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tag names this page in the Umeng page-open and user-action events.
        Tag = DataHelper.GetFileNameFromFilePath("/" + lg._FILE_());
        Analyser.submitPageOpenToUmeng(getApplicationContext(), Tag);

        // 初始化
        setContentView(R.layout.activity_search_base);

        // The Handler must exist before initWidget, which passes it to the adapter. ReadCache and
        // the first reply need the list and adapter from initWidget, so this order must hold.
        InitMessageQueue();
        initWidget();
        ReadCache();
        RequestMoreTopic();
    }

    private void InitMessageQueue() {
        // Created on the UI thread, so results posted here from worker threads are handled where
        // views may be touched.
        message_queue = new Handler() {
            @Override
            public void handleMessage(Message msg) // 此方法在ui线程运行
            {
                JSONObject JsonReponse;

                switch (msg.what) {
                    // 37 appends a page of results without clearing what is already shown.
                    case 37:
                        try {
                            JsonReponse = JSONHelper.getResponseFromMessage(msg);

                            AckRequestResult(JsonReponse, false);
                            adapter.notifyDataSetChanged();

                            break;
                        } catch (Exception e) {

                            if (lg.isDebug()) {
                                e.printStackTrace();
                            }

                        }
                        break;
                    // Resets paging so the next request asks for page 1; a page-1 reply then
                    // clears the list.
                    case 8293://需要重新发送请求
                        result_page = 0;
                        RequestMoreTopic();
                        break;
                    // 35 starts over: the list and repeat cache are cleared before the reply is
                    // merged.
                    case 35:

                        getInfo_fall().clear();
                        ClearRepeatCache();

                        try {
                            JsonReponse = JSONHelper.getResponseFromMessage(msg);

                            AckRequestResult(JsonReponse, false);
                            adapter.notifyDataSetChanged();

                        } catch (Exception e) {

                            if (lg.isDebug()) {
                                e.printStackTrace();
                            }

                        }

                        break;
                    case 8237://通知更新数据
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 8195://根据请求码处理结果
                        // The Bundle's url entry picks the follow-up. For 51 the typed keyword
                        // itself is returned as the chosen topic, with the same 1101 result that a
                        // list click uses.
                        int url = ((Bundle) msg.obj).getInt("url");

                        switch (url) {
                            case 51:
                                Intent i = new Intent();
                                i.putExtra("result", 1101);
                                i.putExtra(cfg_key.KEY_NAME, input_keyword.getText().toString());
                                setResult(RESULT_OK, i);
                                finish();

                                overridePendingTransition(R.anim.recover, R.anim.slide_out_right);
                                break;
                        }

                        break;
                    default:
                        // Any other code goes to the base activity's DispatchMessage.
                        DispatchMessage(msg);

                        break;

                }
            }
        };

        // Base-class code that posts to its own message_queue field now reaches this handler too.
        super.message_queue = message_queue;
    }

    /**
     * 读取推荐标签缓存
     */
    public void ReadCache() {
        // Replays the cached recommended-topic response as if it were a page, so rows can show
        // before the network answers. Because isCache is true, result_page is left unchanged and
        // the reply is not written back to the cache.
        String str = ConfigHelper.ReadConfig(cfg_cache.cacheRecmdTopic, getApplicationContext(),
                UserProfile.getId());

        if (!DataHelper.IsEmpty(str)) {
            JSONObject response;

            try {
                response = new JSONObject(str);

                AckRequestResult(response, true);

            } catch (Exception e) {

                if (lg.isDebug()) {
                    e.printStackTrace();
                }

            }

            InitLodingFinish();
        }
    }

    /**
     * 获取推荐TOPIC列表请求返回结果
     * @param jsonObject
     * @param isCache
     */
    private void AckRequestResult(JSONObject jsonObject, boolean isCache)  {

        JSONArray arry;
        int len;
        // Loading and pull-refresh state are ended first, so they are reset even if the parsing
        // below throws.
        InitLodingFinish();
        list.onRefreshComplete();

        String keyword = input_keyword.getText().toString();

        try {
            // Replies that carry the isLucVersion key keep their topics under the LUC list key,
            // and other replies under the plain topic-list key. A missing array throws, and the
            // outer catch drops the whole reply.
            if (jsonObject.has(cfg_key.LUC.isLucVersion)) {
                arry = jsonObject.getJSONArray(cfg_key.LUC.list);
            } else {
                arry = jsonObject.getJSONArray(cfg_key.KEY_TOPIC_LST);
            }

            if (!isCache) {
                // optInt gives 0 when the page key is absent, so such a reply neither clears the
                // list nor gets cached.
                result_page = jsonObject.optInt(cfg_key.KEY_PAGE);
            }

            // Page 1 means a fresh result set, so earlier rows and the repeat cache are dropped.
            if (1 == result_page) {
                ClearRepeatCache();
                getInfo_fall().clear();
            }

            // Before any typing, recent topics are inserted at the front in their stored order,
            // and names that IsRepeat flags are skipped. The check runs after each insertion and
            // breaks once addCount passes 5, so at most 6 are inserted.
            if (!hasSearchAlready) {
                ArrayList<HashMap<String, Object>> arr = DataHelper.GetRecentUseTopic(getApplicationContext());
                int addCount = 0;
                for (HashMap<String, Object> item : arr) {

                    if (lg.isDebug()) {
                        lg.e(lg.fromHere(), lg._FUNC_(), "" + item.toString());
                    }

                    String name = (String) item.get(cfg_key.KEY_NAME);

                    String md5value = DataHelper.stringToMD5(name);

                    if (!IsRepeat(md5value)) {
                        getInfo_fall().add(addCount, item);
                        addCount++;
                    }

                    if (addCount > 5 ) {
                        break;
                    }
                }
            }

            len = arry.length();
            int add = 0;
            // Each server item is parsed on its own; the inner catch skips a malformed entry
            // without stopping the rest.
            for (int i = 0; i < len; i++) {
                try {

                    JSONObject item = arry.getJSONObject(i);

                    HotTopicAckData Data = new HotTopicAckData();

                    if (Data.GetData(item) != null) {
                        String md5value = DataHelper.stringToMD5(Data
                                .GetValuefromKey(cfg_key.KEY_NAME));
                        // A duplicate is judged by the MD5 of the topic name, not by the whole
                        // item.
                        if (!IsRepeat(md5value)) {

                            // 加入列表数据
                            DataHelper.appendElemIntoHashMapWithoutCheckRepeat(getInfo_fall(),
                                    Data.GetMetaData());

                            // When a returned name exactly matches the typed keyword, the adapter
                            // is told the search found that topic.
                            if (!DataHelper.IsEmpty(keyword)) {
                                if (keyword.equals(Data.GetValuefromKey(cfg_key.KEY_NAME))) {
                                    adapter.searchTopicSuccess();
                                }
                            }
                            adapter.notifyDataSetChanged();
                            add++;
                        }
                    }

                } catch (Exception e) {
                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }

            // Only page-1 network replies are saved, under cacheTopics.
            if (!isCache && 1 == result_page) {
                ConfigHelper.WriteConfig(cfg_cache.cacheTopics,
                        getApplicationContext(), UserProfile.getId(), jsonObject.toString());
            }

            // An empty page first retries once after dropping isSelfTopic, then stops the footer.
            // While browsing, loading stops once 50 rows are held. While searching, a page that
            // added fewer than 10 new rows fetches the next one: 30 returned with 26 duplicates
            // gives add 4, so page result_page + 1 is requested.
            if (len == 0) {
                if (isSelfTopic) {
                    isSelfTopic = false;
                    RequestMoreTopic();
                } else {
                    adapter.cancelFooterRefresh();
                    NeedRequestMore = false;
                }
            } else if (!hasSearchAlready) {
                if (getInfo_fall().size() >= 50) {
                    NeedRequestMore = false;
                    adapter.cancelFooterRefresh();
                }
            } else {
                if (len > 0 && add < 10) {
                    RequestMoreTopic();

                }
            }


        } catch (Exception e) {
            if (lg.isDebug()) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Lazily creates the list. Callers clear it rather than replace it because the adapter was
     * built with this instance.
     */
    public ArrayList<HashMap<String, Object>> getInfo_fall() {

        if (mapList == null) {
            mapList = new ArrayList<HashMap<String, Object>>();
        }

        return mapList;
    }

    /**
     * 请求更多TOPIC
     */
    private void RequestMoreTopic() {
        // Each call starts a new thread; the returned Message is posted to message_queue so the
        // reply is handled on the UI thread.
        new Thread() {

            @Override
            public void run() {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_PAGE,
                        (result_page + 1) + ""));
                String url = cfgUrl.topics();

                if(hasSearchAlready) {

                    try {
                        String keyword = input_keyword.getText().toString();
                        // The keyword goes through StringToUTF8 before it is added; if that
                        // throws, the request is sent without a keyword.
                        keyword = DataHelper.StringToUTF8(keyword);

                        nameValuePairs.add(new BasicNameValuePair(cfg_key.LUC.keyWord, keyword));

                    } catch (Exception e) {
                        if (lg.isDebug()) {
                            e.printStackTrace();
                        }
                    }
                } else if (isSelfTopic) {
                    // With fewer than five recent topics, browsing starts from the hot-topics URL;
                    // a null list keeps the topics URL.
                    ArrayList<HashMap<String, Object>>arr = DataHelper.GetRecentUseTopic(getApplicationContext());
                    if (arr != null) {
                        if (arr.size() < 5) {
                            url = cfgUrl.hottopics();
                        }
                    }

                }


                // Limits are sent only on Wi-Fi. When not searching, a second limit pair of 50 is
                // added after the 30.
                if (UserProfile.isWifi()) {
                    nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "30"));
                    if (!hasSearchAlready) {
                        nameValuePairs.add(new BasicNameValuePair(cfg_key.KEY_LIMIT, "50"));
                    }
                }

                // Get is called on this worker thread with the request code, and its Message is
                // posted only if the handler is still set.
                Message msg = Get(url, RequestMuzzikListCode,
                        nameValuePairs);

                if (message_queue != null) {
                    message_queue.sendMessage(msg);
                }
            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng session tracking follows the activity's pause and resume.
        MobclickAgent.onPause(this);
    }

    // umeng
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void initWidget() {

        list = (BasePullDownRefreshListViewEx) findViewById(R.id.listview);
        list.CancelPullDownRefresh();

        // The adapter receives the handler and the very list that AckRequestResult fills, so list
        // changes need only notifyDataSetChanged.
        adapter = new SearchTopicAdapter(this, message_queue, getInfo_fall());
        list.setAdapter(adapter);

        search_notice = (ImageView) findViewById(R.id.search_input_area_notice);
        search_notice.setImageResource(R.drawable.icon_search_notice_search_tag);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position,
                                    long id) {

                try {

                    // The chosen name is read from the row's topic_name view rather than from the
                    // list data. Rows without that view are logged in debug builds and ignored.
                    TextView topic = (TextView) convertView.findViewById(R.id.topic_name);

                    if (topic != null) {

                        Intent i = new Intent();
                        // The caller reads result 1101 together with the topic name under
                        // KEY_NAME.
                        i.putExtra("result", 1101);
                        i.putExtra(cfg_key.KEY_NAME, topic.getText().toString());
                        setResult(RESULT_OK, i);

                        finish();
                        overridePendingTransition(R.anim.nothing,
                                R.anim.normal_window_disappear);
                    } else {
                        if (lg.isDebug()) {
                            lg.i(lg.fromHere(), "topic", "TOPIC IS NULL");
                        }
                    }

                } catch (Exception e) {


                    if (lg.isDebug()) {
                        e.printStackTrace();
                    }


                }

            }
        });

        input_keyword = (EditText) findViewById(R.id.search_input_area_edittext);
        input_keyword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any change marks the page as searching, including clearing the box through
                // cancel.
                hasSearchAlready = true;
                String keyword = input_keyword.getText().toString();
                // filterData empties the rows and hands the keyword to the adapter; no network
                // request is sent from this listener.
                filterData(keyword);
                search_notice.setVisibility(DataHelper.IsEmpty(keyword) ? View.VISIBLE : View.GONE);
                // cancel is assigned further down in initWidget, before the user can type
                // anything.
                cancel.setVisibility(
                        !DataHelper.IsEmpty(keyword) ? View.VISIBLE : View.GONE);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        back = (IconButton) findViewById(R.id.search_back);
        cancel = (IconButton) findViewById(R.id.search_cancel);
        back.setIcon(R.drawable.icon_normal_title_view_back);
        cancel.setIcon(R.drawable.icon_search_delete);
        cancel.setVisibility(View.GONE);

        // title left
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                Analyser.submitUserActionToUmeng(getApplicationContext(), Tag,
                        cfg_key.UserAction.KEY_UA_BACK);
                overridePendingTransition(R.anim.nothing, R.anim.normal_window_disappear);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which clears the rows, shows the search
                // notice and hides this button.
                if(cancel.getVisibility() == View.VISIBLE) {
                    input_keyword.setText("");
                }
                adapter.setKeyword("");
                adapter.stopSearch();
                adapter.notifyDataSetChanged();
            }
        });

    }


    /**
     * Rows are cleared so results for an earlier keyword are not shown under the new one.
     */
    private void filterData(String keyword) {

        getInfo_fall().clear();
        adapter.setKeyword(keyword);
        adapter.notifyDataSetChanged();

    }

    /**
     * Cached by ShowKeyBoard after its first lookup; HideKeyboard fetches its own local instance
     * instead.
     */
    InputMethodManager imm = null;

    public void ShowKeyBoard() {

        try {
            if (imm == null) {
                imm = (InputMethodManager) getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
            }
            imm.showSoftInput(input_keyword, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void HideKeyboard() {
        try {
            // If nothing has focus, getCurrentFocus returns null, and the resulting exception is
            // caught and printed.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
