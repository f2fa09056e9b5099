/*
 * Searches for friends by phone number or nickname and lists the results page by page. The search
 * button resets paging and stores the keyword, pull-up asks for the next page with the same
 * keyword, and both go through loadData, which sends a GET request through InviteRequestHelper
 * tagged SEARCH_FRIEND. Responses arrive in onDataChanged, where the first element carries
 * total_pages and the rest are appended to the list behind the adapter. onError shows the message
 * and undoes the page increment.
 */
package cn.garrotro.quanjia.ui.ipartment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.ipartment.InviteFriendAdapterNew;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.ipartment.InviteRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshBase;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;

import com.baidu.mobstat.StatService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邀请好友页
 */
public class InviteFriend extends BaseActivity implements DomCallbackListener {
    /**
     * Tag given to the request helper and checked in onDataChanged to pick out search responses.
     */
    public static final String SEARCH_FRIEND = "search_friend";
    /**
     * Backs listAdapter; it is cleared on a new search and appended to for each page, so it must
     * stay the same list instance.
     */
    private List<HashMap<String,String>> lists;
    private int page;
    private int pageSize;
    private InviteFriendAdapterNew listAdapter;
    private AppContext app;
    /**
     * Upper limit on page numbers sent; it starts at 10 and is replaced by total_pages from each
     * response.
     */
    private int maxPage;
    private User user;
    private TextView edtSearch;
    private ImageButton btnSearch;
    private ListView listView;
    private ProgressBar progressBar;
    /**
     * Null until the first search, which stops pull-up from loading anything before then; it is
     * stored unencoded and URL-encoded for each request.
     */
    private String keyword;
    private InviteRequestHelper requestHelper;
    private View searchHead;
    private PullToRefreshListView pullListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app =(AppContext) this.getApplication();
        user = app.getLoginInfo();

        requestHelper = new InviteRequestHelper(this,SEARCH_FRIEND);
        requestHelper.setUiDataListener(this);

        setContentView(R.layout.invite_friend);
        pullListView= (PullToRefreshListView) findViewById(R.id.invite_friend_list);
        // Only pull-up loading is used; pull-down refresh is turned off.
        pullListView.setPullLoadEnabled(true);
        pullListView.setPullRefreshEnabled(false);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (keyword == null) {
                    return;
                }
                // The page is raised before the request; if the request fails, onError lowers it
                // again, so a failed page 2 returns page to 1.
                page++;
                try {
                    // UTF-8 URL encoding turns spaces into "+" and non-ASCII characters into
                    // percent escapes.
                    String inputUTF8 = URLEncoder.encode(keyword, "utf-8");
                    loadData(page,inputUTF8);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });
        listView = pullListView.getRefreshableView();
        //加载进度
        progressBar = (ProgressBar) findViewById(R.id.invite_friend_progress_loading);

        //搜索头部
        searchHead = LayoutInflater.from(this).inflate(R.layout.search_head,null);
        edtSearch = (EditText) searchHead.findViewById(R.id.search_edt);
        btnSearch = (ImageButton) searchHead.findViewById(R.id.search_btn_search);
        //设置编辑框的属性
        edtSearch.setHint("手机号码/昵称");

        //添加搜索头部功能
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listAdapter.notifyDataSetChanged();

                // 判断网络状态
                if (!app.isNetworkConnected()){
                    Util.toastS(InviteFriend.this, "网络连接失败，请稍后再试");
                }else {

                    String input = edtSearch.getText().toString();
                    // A search only runs for non-empty text that differs from the current keyword,
                    // so pressing search again with the same text does nothing.
                    if (input != null && input.length() > 0 && !input.equals(keyword)) {
                        // Resets to page 1 and to the defaults of 10 items per page and 10 pages
                        // before the first request.
                        page = 1;
                        lists.clear();
                        listAdapter.notifyDataSetChanged();
                        pageSize=10;
                        maxPage= 10;

                        keyword = input;
                        try {
                            String inputUTF8 = URLEncoder.encode(keyword, "utf-8");
                            loadData(page,inputUTF8);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Shown after the request is sent; onDataChanged hides it again.
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The search header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(searchHead);

        lists = new ArrayList<>();
        listAdapter = new InviteFriendAdapterNew(this,lists,user);
        listView.setAdapter(listAdapter);

        // Defaults used until a response supplies total_pages.
        pageSize = 10;
        maxPage= 10;

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Only the invite_friend_back view is handled, and it closes the page.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.invite_friend_back:
                this.finish();
                break;
        }
    }

    /**
     * 获取数据
     */
    private void loadData(int page,String keyword) {
        // Requests go out only while page is within maxPage; past it nothing is sent and the pull
        // view's refresh is disabled.
        if(page <= maxPage) {
            HashMap<String, Object> params = new HashMap<>();
            // Token and profile_id come from the logged-in user; the keyword arrives already
            // URL-encoded.
            params.put("token", user.getToken());
            params.put("profile_id", user.getProfile_id());
            params.put("keyword",keyword);
            params.put("page_no", page);
            params.put("page_size", pageSize);

            requestHelper.sendGETRequest(URLs.SEARCH_FRIEND ,params);
        }else {
            pullListView.setPullRefreshEnabled(false);
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page, and returning true consumes every key, so no key reaches the
        // superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            this.finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        // Both the progress bar and the pull-up indicator are reset for every response, including
        // failed ones.
        progressBar.setVisibility(View.GONE);
        pullListView.onPullUpRefreshComplete();
        if(data != null){
            if(SEARCH_FRIEND.equals(thread_tag)){
                // Element 0 holds the paging info: total_pages "3" sets maxPage to 3, so no
                // request is sent after page 3. Items are appended only when there is more than
                // one element, so a list holding only that first element adds nothing and shows no
                // toast.
                List<HashMap<String,String>> list = (List<HashMap<String,String>>)data;
                if(list != null && list.size()>0){
                    maxPage = Integer.parseInt(list.get(0).get("total_pages"));
                    if(list.size()>1){
                        list.remove(0);
                        lists.addAll(list);
                        listAdapter.notifyDataSetChanged();
                    }

                }else{
                    MyToast.showToast("加载失败");
                }
            }
        }else{
            MyToast.showToast("加载失败");
        }

    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // Shows the server message and ends the pull-up indicator, then rolls the page back so the
        // next pull retries the same page; page never drops below 1.
        MyToast.showToast(errorMessage);
        pullListView.onPullUpRefreshComplete();
        if (page > 1) {
            page--;
        }
    }
}
