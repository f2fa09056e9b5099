/*
 * Searches for family members by phone number or nickname and shows the matches in a paged list
 * that loads more on pull-up. The search button resets page to 1 and stores the keyword. Pull-up
 * increments page and reuses the stored keyword. Both URL-encode the keyword and call loadData,
 * which sends a GET request tagged "get_search_family_member". Replies arrive in onDataChanged,
 * which ends the pull-up animation and hands the text to parseData; parseData clears the list only
 * for page 1, appends user_list, and turns pull-up off once page reaches total_pages. onError
 * steps page back so the same page can be requested again.
 */
package cn.garrotro.quanjia.ui.careold;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.careold.InviteFamilyAdapter;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.CareOldRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;

import com.baidu.mobstat.StatService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述:邀请<br/>
 */
public class InviteFriendActivity extends BaseActivity implements HeaderView.HeaderViewListener,DomCallbackListener {
    public static final int ADD_FRIEND = 0;
    public static final int ADD_FAMILY = 1;
    private HeaderView mHeaderView;
    private PullToRefreshListView pullListView;
    private InviteFamilyAdapter listAdapter;
    private RequestHelper careOldRequestHelper;
    private AppContext app;
    /**
     * Page number of the most recent request, starting at 1. It is advanced before a pull-up
     * request and rolled back by onError.
     */
    private int page;
    /**
     * Last searched text, kept unencoded. Starts empty; a search with the same text as this value
     * sends no request.
     */
    private String keyword;
    private int add;
    private ProgressDialog loading;
    /**
     * Sent as page_size with every request.
     */
    private final int page_size = 10;
    private ListView listView;
    private View searchHead;
    private TextView edtSearch;
    private ImageButton btnSearch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friend_layout);
        // initData must run first because initView passes add to the adapter constructor.
        initData();
        initView();
    }

    public void initView(){
        loading = GeneralUtils.getLoadingDialog(this);
        mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("邀请");
        mHeaderView.setHeaderViewListener(this);
        pullListView = (PullToRefreshListView) findViewById(R.id.invite_friend_list);
        pullListView.setPullLoadEnabled(true);
        // Only pull-up paging is used, which is why onPullDownToRefresh is empty.
        pullListView.setPullRefreshEnabled(false);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request is sent; if the request fails, onError
                // decrements it again.
                page ++;
                try {
                    String inputUTF8 = URLEncoder.encode(keyword, "utf-8");
                    loadData("get_search_family_member",page,inputUTF8);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        listView = pullListView.getRefreshableView();
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setSelector(R.color.transparent);
        listView.setDividerHeight(1);
        // The search box is inflated separately and added as a list header, so it scrolls with the
        // results and takes list position 0.
        searchHead = LayoutInflater.from(this).inflate(R.layout.search_head, null);
        edtSearch = (EditText) searchHead.findViewById(R.id.search_edt);
        btnSearch = (ImageButton) searchHead.findViewById(R.id.search_btn_search);
        edtSearch.setHint("手机号码/昵称");
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!app.isNetworkConnected()){
                    Util.toastS(InviteFriendActivity.this, "网络连接失败，请稍后再试");
                    return;
                }
                String input = edtSearch.getText().toString();
                // Empty input, or a repeat of the current keyword, returns without reloading, so
                // pressing search twice does not refetch page 1.
                if(input==null||input.length()<=0||input.equals(keyword)){
                    return;
                }
                // A new search restarts at page 1, which makes parseData drop the previous results
                // before appending.
                page = 1;
                keyword = input;
                try {
                    String inputUTF8 = URLEncoder.encode(keyword, "utf-8");
                    loadData("get_search_family_member",page,inputUTF8);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        listView.addHeaderView(searchHead);
        // The adapter starts from an empty JSON array and receives the add mode read from the
        // intent.
        listAdapter = new InviteFamilyAdapter(this, "[]", add);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows without a tag, such as the search header, are ignored. Tagged rows also
                // fall through with no action.
                if(view.getTag()==null){
                    return;
                }
            }
        });
    }

    public void initData(){
        app = (AppContext) getApplication();
        // Defaults to 0 when the intent carries no "add" extra.
        add = getIntent().getIntExtra("add", 0);
        page = 1;
        keyword = "";
    }
    /**
     * 获取数据
     */
    private void loadData(String action,final int page,final String keyword){

        // A new helper is built for each request and replaces the field. The action string becomes
        // the thread_tag passed back to onDataChanged.
        careOldRequestHelper = new CareOldRequestHelper(this,action);
        careOldRequestHelper.setUiDataListener(this);
        // An anonymous HashMap subclass filled in an instance initializer; it reads the final page
        // and keyword parameters. profile_id is sent as a string, while page_no and page_size are
        // sent as Integers.
        HashMap<String,Object> params = new HashMap<String,Object>(){
            {
                put("profile_id", ""+app.getLoginInfo().getProfile_id());
                put("token", app.getLoginInfo().getToken());
                put("keyword",keyword);
                put("page_no", page);
                put("page_size",page_size);
            }
        };
        careOldRequestHelper.sendGETRequest(URLs.URL_GET_SERCH_MEMBER, params);
    }

    /**
     * 解析数据
     * @param response 服务器返回的JSON字符串
     */
    public void parseData(String response){
        try{
            JSONObject jsonObject = new JSONObject(response);
            // Only status 200 is treated as success; any other status shows the server's msg. A
            // body that is not JSON throws here and is only logged.
            if (jsonObject != null && jsonObject.optInt("status") == 200) {
                JSONObject obj = jsonObject.optJSONObject("data");
                int totalPages = obj.optInt("total_pages");
                // Example: total_pages 3 and total 25 on page 1 clear the list and append the
                // first user_list. total 0 shows the "account does not exist" toast.
                if(totalPages>0&&obj.optInt("total")!=0){
                    // Only the first page clears, so pull-up pages accumulate below earlier ones.
                    if(this.page==1){
                        listAdapter.clearData();
                        listAdapter.notifyDataSetChanged();
                    }
                    JSONArray array = obj.optJSONArray("user_list");
                    if(array!=null){
                        listAdapter.addData(array.toString());
                        listAdapter.notifyDataSetChanged();
                    }
                }else{
                    if(this.page==1){
                        listAdapter.clearData();
                        listAdapter.notifyDataSetChanged();
                    }
                    Util.toastS(this,"当前账号不存在");
                }
                // Example: on page 3 of 3, pull-up is disabled. With no results, total_pages is 0,
                // so page 1 >= 0 also disables it.
                if(page>=totalPages)
                    pullListView.setPullLoadEnabled(false);
                else
                    pullListView.setPullLoadEnabled(true);
            }else{
                Util.toastS(this, jsonObject.optString("msg"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        finish();
    }
    //按返回键关闭当前界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so all key events are reported as handled; back closes the
        // screen.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Baidu mobstat page statistics are paired: pause here, resume in onResume.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
        StatService.onResume(this);

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        if (loading != null) {
            loading.dismiss();
        }
        // The pull-up animation is completed before parsing, whatever the tag is.
        pullListView.onPullUpRefreshComplete();
        if (thread_tag.equals("get_search_family_member")) {
            parseData(data + "");
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        if (loading != null) {
            loading.dismiss();
        }
        pullListView.onPullUpRefreshComplete();
        // Rolls back the page advanced by pull-up so the next pull requests the same page again.
        // Page 1 is never taken below 1.
        if (page > 1) {
            page--;
        }
        Util.toastS(this, errorMessage);
    }
}
