/*
 * Search screen for circles and articles: submitting a keyword or tapping a history entry sends
 * two GET requests, and onDataChanged routes each response by its tag into one of two lists shown
 * in separate ListViews. Search history lives in per-user SharedPreferences slots keyed "0" to
 * "9". refreshData compacts the non-empty slots to the front, addKey writes to the next free slot,
 * and clearKey blanks a slot. A "ClearDataBroadcast" receiver, registered in onCreate and
 * unregistered in onDestroy, lets a single history entry be cleared. When a list has more than
 * five results, a "more" link hands the whole list to MMActResult.
 */
package cn.garrotro.quanjia.ui.miaomoment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.miaomoment.MM_adapter_article;
import cn.garrotro.quanjia.adapter.miaomoment.MM_adapter_circle;
import cn.garrotro.quanjia.adapter.miaomoment.MM_adapter_keys;
import cn.garrotro.quanjia.bean.MomentBean;
import cn.garrotro.quanjia.bean.TopicListBean;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.GetMomentSearchResultRequestHelper;
import cn.garrotro.quanjia.http.request.GetTopicSearchResultRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MMActSearch extends BaseActivity implements View.OnClickListener, DomCallbackListener {
    private TextView tv_mm_cancle;
    private ListView lv_keys;
    private ListView lv_mm_circle;
    private ListView lv_mm_topic;
    private MM_adapter_circle ada_circle;
    private MM_adapter_article ada_article;
    private EditText et_search_key;
    private LinearLayout ll_resualt;
    private TextView tv_mm_circle_more;
    private TextView tv_mm_topic_more;
    private LinearLayout ll_search_history;
    private List<Map<String, Object>> data = new ArrayList<>();
    private List<String> keyList = new ArrayList<>();
    private ProgressDialog pd;
    private AppContext app;
    /**
     * Assigned only in refreshData. addKey and clearKey write through it, so refreshData must have
     * run at least once before either one is called; addKey calls refreshData itself.
     */
    private static SharedPreferences sp;
    private User user;
    private View footview;
    /**
     * Bounds the preference slots read and written, "0" through "9".
     */
    private static final int MAX_HISTORY_KEYS = 10;
    private MM_adapter_keys adapterKeys;
    private BroadcastReceiver mReceiver;
    private View ll_seach;
    /**
     * Set to false once a keyboard search is sent, and back to true only when the search field is
     * tapped. Until then, a second Send or Enter does nothing.
     */
    private Boolean searchEnabled = true;
    private RequestHelper getMomentSelectRequestHelper;
    private RequestHelper getTopicSelectRequestHelper;
    private List<MomentBean> moment_list = new ArrayList<>();//妙圈圈子搜索结果得到在集合
    private List<TopicListBean> topic_list = new ArrayList<>();//妙圈文章，话题搜索结果的集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run first because it loads the user that refreshData needs for the preferences
        // name. initSearchHistory creates adapterKeys before initBradcast registers the receiver
        // that uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mm_act_search);
        init();
        initView();
        initListView();
        initSearchHistory();
        initBradcast();
    }

    private void init() {
        app = (AppContext) getApplication();
        user = app.getLoginInfo();
        pd = new ProgressDialog(this);
        pd.setMessage("请稍后。。。");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Clears the slot given by "id", then refreshData closes the gap and the history
                // list is redrawn. If "id" is missing, the default -1 writes key "-1", which
                // refreshData never reads.
                if (intent.getAction().equals("ClearDataBroadcast")) {
                    String str = intent.getStringExtra("clear");
                    if ("clear".equals(str)) {
                        clearKey(intent.getIntExtra("id", -1));
                        refreshData();
                        adapterKeys.notifyDataSetChanged();
                    }
                }

            }
        };


    }

    private void initView() {
        tv_mm_cancle = (TextView) findViewById(R.id.tv_mm_cancle);
        tv_mm_circle_more = (TextView) findViewById(R.id.tv_mm_circle_more);
        tv_mm_topic_more = (TextView) findViewById(R.id.tv_mm_topic_more);
        ll_seach = findViewById(R.id.ll_seach);
        ll_resualt = (LinearLayout) findViewById(R.id.ll_resualt);
        ll_resualt.setVisibility(View.INVISIBLE);
        et_search_key = (EditText) findViewById(R.id.et_search_key);
        ll_search_history = (LinearLayout) findViewById(R.id.ll_search_history);
        et_search_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSend = false;
                String keyWord = v.getText().toString().trim();
                // IME actions arrive with a null event, so the Enter check has to guard against
                // null. Either trigger returns true and consumes the action, even when the search
                // is skipped.
                if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // keyWord is never null after toString(), so the real checks are for an empty
                    // keyword and for searchEnabled.
                    if (keyWord!=null&&!keyWord.equals("")&&searchEnabled) {

                        ll_resualt.setVisibility(View.VISIBLE);
                        InputMethodManager im = (InputMethodManager)MMActSearch.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        // The keyword is stored in history before the request is sent, so it is
                        // saved whatever the server later returns.
                        addKey(keyWord);
                        ll_search_history.setVisibility(View.GONE);
                        searchEnabled = false;
                        search(et_search_key.getText().toString().trim());
                    }
                    isSend = true;
                }
                return isSend;
            }
        });
        et_search_key.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        et_search_key.setOnClickListener(this);
        tv_mm_cancle.setOnClickListener(this);
        tv_mm_circle_more.setOnClickListener(this);
        tv_mm_topic_more.setOnClickListener(this);

    }

    /**
     * For example, with ten stored keys, clearKey(0) blanks slot 0 and refreshData shifts slots
     * 1–9 down to 0–8, so the new key goes into slot "9". With three keys, it goes into slot "3".
     * Duplicates are not checked, so the same keyword can be stored more than once.
     */
    private void addKey(String key) {
        refreshData();
        // Only equality is checked; refreshData keeps the list at most MAX_HISTORY_KEYS long, so it can't be
        // larger.
        if (MAX_HISTORY_KEYS == keyList.size()) {//判断集合数量时候为记录设定值（10）
            clearKey(0);
            refreshData();
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("" + keyList.size(), key);
        editor.commit();
    }


    /**
     * Writes an empty string rather than removing the key, because refreshData treats "" as a free
     * slot. The change is committed at once.
     */
    private void clearKey(int i) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("" + i, "");
        editor.commit();
    }

    /**
     * Rebuilds keyList, the same list adapterKeys shows, so callers notify the adapter afterwards.
     * For example, slots 0="a", 1="", 2="b" give keyList [a, b], and the rewrite stores a in 0, b
     * in 1 and "" in slots 2–9. The preferences name includes the profile id, so each user gets
     * separate history.
     */
    private void refreshData() {
        keyList.clear();
        sp = getSharedPreferences("HistorySearchKeys" + user.getProfile_id(), Context.MODE_PRIVATE);
        for (int i = 0; i < MAX_HISTORY_KEYS; i++) {
            String str = sp.getString("" + i, "");
            if (!"".equals(str)) {
                keyList.add(str);
            }
        }
        SharedPreferences.Editor editor = sp.edit();
        for (int i = 0; i < MAX_HISTORY_KEYS; i++) {
            if (i < keyList.size()) {
                editor.putString("" + i, keyList.get(i));
            } else {
                editor.putString("" + i, "");
            }
            editor.commit();
        }
        // The history panel is shown only when at least one key remains.
        if (keyList.size() == 0) {
            ll_search_history.setVisibility(View.GONE);
        } else {
            ll_search_history.setVisibility(View.VISIBLE);
        }
    }

    private void initListView() {
        lv_mm_circle = (ListView) findViewById(R.id.lv_mm_circle);
        lv_mm_topic = (ListView) findViewById(R.id.lv_mm_topic);
        // The adapters wrap moment_list and topic_list directly, so onDataChanged only has to
        // refill those lists and notify.
        ada_circle = new MM_adapter_circle(this, moment_list);
        ada_article = new MM_adapter_article(this, topic_list);
        lv_mm_circle.setAdapter(ada_circle);
        lv_mm_topic.setAdapter(ada_article);
        lv_mm_circle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MMActSearch.this, MomentDetailActivity.class);
                intent.putExtra("url", URLs.H5_HOST + "miaoCircle/circleDetails.html?circle_id=" + moment_list.get(position).getCircle_id());
                intent.putExtra("cid", moment_list.get(position).getCircle_id());
                startActivity(intent);
            }
        });
        lv_mm_topic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MMActSearch.this, MiaoMomentTopicDetailActivity.class);
                intent.putExtra("content_id", topic_list.get(position).getArticle_id());
                intent.putExtra("url", URLs.H5_HOST + "miaoCircle/articleDetails.html?article_id=" + topic_list.get(position).getArticle_id());
                startActivity(intent);
            }
        });

    }

    private void initSearchHistory() {
        footview = LayoutInflater.from(this).inflate(R.layout.mm_history_search_list_foot, null);
        lv_keys = (ListView) findViewById(R.id.lv_keys);
        lv_keys.addFooterView(footview);
        adapterKeys = new MM_adapter_keys(this, keyList);
        lv_keys.setAdapter(adapterKeys);
        // Blanks all ten slots and hides the panel. keyList itself is rebuilt the next time
        // refreshData runs.
        footview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i =0;i<MAX_HISTORY_KEYS;i++){
                    clearKey(i);
                }
                ll_search_history.setVisibility(View.GONE);
            }
        });

        lv_keys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A search from history neither stores the key again nor changes searchEnabled.
                search(keyList.get(position));
                ll_search_history.setVisibility(View.GONE);
                et_search_key.setText(keyList.get(position));
                ll_resualt.setVisibility(View.VISIBLE);

            }
        });

    }

    private void initBradcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ClearDataBroadcast");
        this.registerReceiver(mReceiver, filter);
    }

    /**
     * Fresh helpers are created on each call. Their tags, "moment_select" and "topic_select", are
     * what onDataChanged uses to tell the two responses apart. Both requests share one params map
     * holding the URI-encoded keyword.
     */
    private void search(final String key) {
        getMomentSelectRequestHelper = new GetMomentSearchResultRequestHelper(this, "moment_select");
        getMomentSelectRequestHelper.setUiDataListener(this);
        HashMap<String, Object> params = new HashMap<String, Object>() {
            {
                put("keyword", Uri.encode(key));
            }
        };
        getMomentSelectRequestHelper.sendGETRequest(URLs.MOMENT_SELECT, params);
        getTopicSelectRequestHelper = new GetTopicSearchResultRequestHelper(this, "topic_select");
        getTopicSelectRequestHelper.setUiDataListener(this);
        getTopicSelectRequestHelper.sendGETRequest(URLs.TOPIC_SELECT, params);
        // This only redraws the current contents; the lists themselves are refilled only in
        // onDataChanged.
        ada_circle.notifyDataSetChanged();
        ada_article.notifyDataSetChanged();
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        if (thread_tag.equals("moment_select")) {
            moment_list.clear();
            moment_list.addAll((List<MomentBean>) data);
            ada_circle.notifyDataSetChanged();
            // For example, six results show the "more" link and five hide it.
            if (moment_list.size() > 5) {
                tv_mm_circle_more.setVisibility(View.VISIBLE);
            } else {
                tv_mm_circle_more.setVisibility(View.GONE);
            }

        } else if (thread_tag.equals("topic_select")) {
            topic_list.clear();
            topic_list.addAll((List<TopicListBean>) data);
            ada_article.notifyDataSetChanged();
            if (topic_list.size() > 5) {
                tv_mm_topic_more.setVisibility(View.VISIBLE);
            } else {
                tv_mm_topic_more.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onError(String errorCode, String errorMessage) {

    }


    @Override
    public void onClick(View v) {
        // The Intent is created for every click but used only by the two "more" branches.
        Intent intent = new Intent();
        switch (v.getId()) {
            // Tapping the field reloads the history from preferences, shows it, and re-enables
            // keyboard search.
            case R.id.et_search_key:
                ll_search_history.setVisibility(View.VISIBLE);
                refreshData();
                adapterKeys.notifyDataSetChanged();
                searchEnabled = true;
                break;
            case R.id.tv_mm_cancle:
                finish();
                break;
            case R.id.tv_mm_circle_more:
                intent.setClass(this, MMActResult.class);
                intent.putExtra("type", 1);
                // The ArrayList is passed as Serializable under "data", with "type" telling
                // MMActResult which bean list it holds.
                intent.putExtra("data", (Serializable) moment_list);
                startActivity(intent);
                break;
            case R.id.tv_mm_topic_more:
                intent.setClass(this, MMActResult.class);
                intent.putExtra("type", 2);
                intent.putExtra("data", (Serializable) topic_list);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initBradcast.
        unregisterReceiver(mReceiver);
    }
}
