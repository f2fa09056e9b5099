/*
 * Lists the foods in one category, 20 per page, with a keyword filter, pull-to-refresh and loading
 * more on scroll. init reads the category id, the title and the keyword from the starting Intent.
 * initview shows the keyword in the search box and then clears it, and initData loads page 1.
 * Every request goes through loadData. Its reply replaces or extends mfoods and updates the page
 * limit and the list view's tag, and a load-more step that gets no usable reply is undone by
 * restoreLoadMore. Tapping a food opens SlimmingFoodDetail.
 */
package cn.garrotro.quanjia.ui.slimming;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.slimming.SlimmingFoodClassListAdapter;
import cn.garrotro.quanjia.bean.UserData;
import cn.garrotro.quanjia.bean.slimming.SlimmingFoodsBean;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.slimming.SlimmingFoodRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.PullToRefreshListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SlimmingFoodClass extends BaseActivity implements View.OnClickListener, HeaderView.HeaderViewListener{

    private AppContext app;
    private UserData userdata;
    private HeaderView mHeaderView;
    String lastkeyword = "";
    private EditText et_keyword;
    private ImageButton query_btn;
    private SlimmingFoodClassListAdapter foodClassAdapter;
    private PullToRefreshListView lvUsers;
    private int lvUsersSumData, firstViewItem;
    private View lvUsers_footer;
    private TextView lvUsers_foot_more;
    private ProgressBar lvUsers_foot_progress;
    private String mStrKeyword = "";
    private Handler mHandler = null;

    /**
     * Backing list of foodClassAdapter, changed only by loadData replies.
     */
    private List<SlimmingFoodsBean.DataEntity.FoodsEntity> mfoods = new ArrayList<>();
    /**
     * Page last requested. It is set to 1 before a first load, a search or a refresh, raised
     * before a load-more request, and lowered again by restoreLoadMore when that request gets no
     * usable reply.
     */
    int mnCurpage = 0;
    /**
     * total_pages from the latest reply. It is 0 until a reply arrives, which keeps load more off.
     */
    int mnPageCount = 0;

    Intent intent;
    /**
     * Both come from the Intent: cateId from the foodid extra, and classname becomes the header
     * title.
     */
    String cateId,classname;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return true;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.slimming_foodclass);
        init();
		initview();
		initData();
	}

    /**
     * 初始化 app、userdata
     */
    @SuppressLint("NewApi")
    public void init() {
        app = (AppContext) getApplication();
        userdata = UserData.getInstanse();
        intent = getIntent();
        cateId = intent.getStringExtra("foodid");
        classname = intent.getStringExtra("classname");
        mStrKeyword = "" + intent.getStringExtra("keyword");

        if (Build.VERSION.SDK_INT > 9) {
            // On API levels above 9, the main thread may do disk and network work without
            // StrictMode flagging it.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    public void initview() {
        query_btn = (ImageButton) findViewById(R.id.query_btn);
        query_btn.setOnClickListener(this);

        mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText(classname);
        mHeaderView.setHeaderViewListener(this);

        et_keyword = (EditText) findViewById(R.id.et_keyword);
        et_keyword.setText("" + mStrKeyword);
        // The passed keyword is only shown in the box; it is cleared here, so the first load and
        // refreshes send an empty keyword until the search button is pressed.
        mStrKeyword = "";

        foodClassAdapter = new SlimmingFoodClassListAdapter(this,mfoods,R.layout.slimmingfoodclass_list);

        lvUsers_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvUsers_foot_more = (TextView) lvUsers_footer.findViewById(R.id.listview_foot_more);
        lvUsers_foot_progress = (ProgressBar) lvUsers_footer.findViewById(R.id.listview_foot_progress);


        lvUsers = (PullToRefreshListView) findViewById(R.id.lv_users_list);
        lvUsers.addFooterView(lvUsers_footer);//添加底部视图 必须在setAdapter前
        lvUsers.setAdapter(foodClassAdapter);
        lvUsers.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                lvUsers.onScrollStateChanged(view, scrollState);
                // There is nothing to extend while the list is empty.
                if (mfoods.isEmpty())
                    return;
                boolean scrollEnd = false;
                try {
                    // Reaching the end means the footer is the last visible row. Any exception
                    // from that lookup counts as not at the end.
                    if (view.getPositionForView(lvUsers_footer) == view.getLastVisiblePosition())
                        scrollEnd = true;
                } catch (Exception e) {
                    scrollEnd = false;
                }
                // tag 1: more data available, 2: loading
                int lvDataState = StringUtils.toInt(lvUsers.getTag());
                // Setting tag 2 here stops repeated scroll events from sending the same page
                // again. The reply or restoreLoadMore sets it back to 1.
                if (scrollEnd && lvDataState == 1) {
                    lvUsers.setTag(2);
                    lvUsers_foot_more.setText(R.string.load_ing);
                    lvUsers_foot_progress.setVisibility(View.VISIBLE);
                    // mnPageCount is the reply's total_pages, so no page past the last is requested.
                    if (mnCurpage < mnPageCount) {
                        // With page 1 of 4 loaded, mnCurpage becomes 2 and page 2 is requested
                        // with action 3, so its rows are appended.
                        mnCurpage++;
                        loadData(mStrKeyword, mnCurpage, mHandler, 3);

                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lvUsers.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        lvUsers.setOnRefreshListener( new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts again from page 1, as the first load and the search button do.
                mnCurpage = 1;
                mnPageCount = 0;
                loadData(mStrKeyword, mnCurpage, mHandler, 2);
            }
        });

        lvUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map to position minus one, and positions beyond mfoods.size() are skipped.
                // With 20 foods, position 21 opens nothing.
                if (position <= mfoods.size()) {
                    String fdid = "" + mfoods.get(position - 1).getFood_id();
                    String classname = mfoods.get(position - 1).getFood_name();
                    Intent intent = new Intent(SlimmingFoodClass.this, SlimmingFoodDetail.class);
                    // The food id goes out under both fdid and foodid1, and the food name under
                    // classname.
                    intent.putExtra("fdid", fdid);
                    intent.putExtra("foodid1", fdid);
                    intent.putExtra("classname", classname);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_fanhui:
                // Closes this screen without any reload.
                finish();
                break;
            case R.id.query_btn:
                userdata.closeInputMethod(this);
                mStrKeyword = et_keyword.getText().toString();
                // A blank keyword only shows a prompt; paging and the list stay as they were.
                if (mStrKeyword.trim().equals("")) {
                    Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The search restarts paging at page 1 for the same category, with the typed
                    // keyword.
                    mnPageCount=0;
                    mnCurpage=1;
                    loadData(mStrKeyword, mnCurpage, mHandler, 1);

                }
                break;
            default:
                break;
        }
    }

	private void initData() {
        mnPageCount = 0;
        mnCurpage = 1;
        // Requests page 1 of the category with an empty keyword, since initview has already
        // cleared mStrKeyword.
        loadData(mStrKeyword,mnCurpage,mHandler,1);
    }
	/**
	 * The handler and action arguments do not change the request. The keyword and pageIndex,
	 * together with the category id from the Intent, pick the rows, at 20 per page.
	 */
	private void loadData(final String keyword, final int pageIndex, Handler handler, final int action){
        HashMap<String,Object> params = new HashMap<>();
        // The token and profile id identify the user, cate_id is the Intent value, and the keyword
        // is encoded with Uri.encode before it is sent.
        params.put("token",app.getLoginInfo().getToken());
        params.put("profile_id",app.getLoginUid());
        params.put("cate_id",cateId);
        params.put("keyword",Uri.encode(keyword));
        params.put("page_num",pageIndex);
        params.put("page_size",20);

        SlimmingFoodRequestHelper requestHelper = new SlimmingFoodRequestHelper(this,"SlimmingFoods");
        requestHelper.setUiDataListener(new DomCallbackListener() {
            @Override
            public void onDataChanged(String thread_tag, Object data) {
                if (data!=null){
                    SlimmingFoodsBean.DataEntity datas = ((SlimmingFoodsBean)data).getData();
                    if (datas!=null) {
                        List<SlimmingFoodsBean.DataEntity.FoodsEntity> foodsList = datas.getFoods();
                        // This is read before the food check, so even an empty page updates the
                        // load-more limit and re-enables load more with tag 1.
                        mnPageCount = datas.getTotal_pages();
                        lvUsers.setTag(1);
                        if (foodsList != null && foodsList.size() > 0) {
                            // A first load, search or refresh replaces the list and loading more
                            // (action 3) adds the next page to it; an empty page to load more keeps
                            // the current rows, while an empty search or refresh empties the list.
                            if (action != 3)
                                mfoods.clear();
                            mfoods.addAll(foodsList);
                            foodClassAdapter.notifyDataSetChanged();
                        } else if (action != 3) {
                            mfoods.clear();
                            foodClassAdapter.notifyDataSetChanged();
                        }
                        // The footer hides on the last page: page_num 2 of total_pages 2 hides it,
                        // and page 1 of 2 shows it.
                        if (datas.getPage_num() >= datas.getTotal_pages()) {
                            lvUsers_footer.setVisibility(View.GONE);
                        } else {
                            lvUsers_footer.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Runs after the tag update, so after a usable reply the tag is already 1 and
                // nothing is undone. Only an error, or a reply without data, leaves tag 2 for
                // restoreLoadMore to handle.
                restoreLoadMore(action);
                lvUsers.onRefreshComplete();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                MyToast.showToast(""+errorMessage);
                restoreLoadMore(action);
                lvUsers.onRefreshComplete();
            }
        });
        requestHelper.sendGETRequest(URLs.FOODLIST_BY_CATES,params);
    }

    /**
     * Undoes a load-more step that got no usable reply. mnCurpage goes back one, so the next
     * scroll to the end asks for the same page again; the tag returns to 1 and the spinner hides.
     * For example, a failed request for page 3 leaves mnCurpage at 2. Other actions, and a
     * load-more step whose reply already set tag 1, are left alone.
     */
    private void restoreLoadMore(int action) {
        if (action == 3 && StringUtils.toInt(lvUsers.getTag()) == 2) {
            mnCurpage--;
            lvUsers.setTag(1);
            lvUsers_foot_progress.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with the call in onResume, so the analytics library can record this page's
        // session.
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        // The header's back arrow closes the screen, the same as the Back key.
        finish();
    }

}
