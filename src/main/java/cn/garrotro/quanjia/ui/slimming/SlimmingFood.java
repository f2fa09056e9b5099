/*
 * Shows a library of food categories and lets the user search foods by keyword, with both lists
 * sharing one pull-to-refresh list view. onCreate loads the categories. The search button sends
 * the keyword to the search endpoint, and each successful reply installs its own adapter and sets
 * mode to 1 for categories or 2 for search results. The mode field, the two backing lists, the
 * page counters and the list view's tag are shared by the scroll, refresh, click and reply
 * handlers. Tapping a category opens SlimmingFoodClass with its id, its name and the typed
 * keyword; tapping a food opens SlimmingFoodDetail.
 */
package cn.garrotro.quanjia.ui.slimming;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import cn.garrotro.quanjia.adapter.slimming.SlimmingFoodListAdapter;
import cn.garrotro.quanjia.bean.UserData;
import cn.garrotro.quanjia.bean.slimming.SlimmingCatesBean;
import cn.garrotro.quanjia.bean.slimming.SlimmingFoodsBean;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.slimming.SlimmingCatesRequestHelper;
import cn.garrotro.quanjia.http.request.slimming.SlimmingFoodRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.PullToRefreshListView;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 瘦身食材库
 *
 */
public class SlimmingFood extends BaseActivity implements View.OnClickListener, HeaderView.HeaderViewListener{

    private AppContext app;
    private UserData userdata;
    private HeaderView mHeaderView;
    String lastkeyword = "";
    private EditText et_keyword;
    private ImageButton query_btn;
    private SlimmingFoodListAdapter catesAdapter;
    private SlimmingFoodClassListAdapter foodClassAdapter;
    private PullToRefreshListView lvUsers;
    private int lvUsersSumData, firstViewItem;
    private View lvUsers_footer;
    private TextView lvUsers_foot_more;
    private ProgressBar lvUsers_foot_progress;
    private String mStrKeyword = "";
    /**
     * This stays null; it is only passed to loadData_list, which does not use it.
     */
    private Handler mHandler = null;

    /**
     * Backing list of catesAdapter. A category reply clears it for a reload or refresh, then
     * appends the categories it carries.
     */
    private List<SlimmingCatesBean.DataEntity.CatesEntity> catesList = new ArrayList<>();
    /**
     * Backing list of foodClassAdapter for search results, filled the same way by
     * loadDataByKeyWord.
     */
    private List<SlimmingFoodsBean.DataEntity.FoodsEntity> mfoods = new ArrayList<>();
    /**
     * Page last requested for a search. A search that is not a load-more step resets it to 1, and
     * each load-more step raises it by one.
     */
    int mnCurpage = 0;
    /**
     * Total pages from the latest search reply. It stays 0 until a reply arrives, so the check
     * mnCurpage < mnPageCount blocks load more before then.
     */
    int mnPageCount = 0;

    // 1 食材库列表 ；2 搜索列表
    int mode = 1;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard stays closed when the screen opens even though the page has a search field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.slimming_food);
        init();
		initView();
		initData();
	}

    /**
     * 初始化 app、userdata
     */
    @SuppressLint("NewApi")
    public void init() {
        app = (AppContext) getApplication();
        userdata = UserData.getInstanse();

        // On API levels above 9, the main thread's StrictMode policy is set to permit everything,
        // so disk and network access on that thread are not flagged.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    public void initView() {
        query_btn = (ImageButton) findViewById(R.id.query_btn);
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        query_btn.setOnClickListener(this);

        mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("瘦身食材库");
        mHeaderView.setHeaderViewListener(this);

        // Both adapters are built once over the field lists. Later replies only change those lists
        // and notify, and the view switches between the adapters with setAdapter.
        foodClassAdapter = new SlimmingFoodClassListAdapter(this, mfoods, R.layout.slimmingfoodclass_list);
        catesAdapter = new SlimmingFoodListAdapter(this, catesList, R.layout.slimmingfood_list);

        lvUsers_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvUsers_foot_more = (TextView) lvUsers_footer.findViewById(R.id.listview_foot_more);
        lvUsers_foot_progress = (ProgressBar) lvUsers_footer.findViewById(R.id.listview_foot_progress);

        // The footer is added before setAdapter, so the scroll-end check below can find it.
        lvUsers = (PullToRefreshListView) findViewById(R.id.lv_users_list);
        lvUsers.addFooterView(lvUsers_footer);
        lvUsers.setAdapter(catesAdapter);
        lvUsers.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Forwards the event so the pull-to-refresh view still receives it before the
                // load-more check runs.
                lvUsers.onScrollStateChanged(view, scrollState);
                // This checks the category list, so an empty category list stops the check here
                // even while search results are shown.
                if (catesList.isEmpty())
                    return;
                boolean scrollEnd = false;
                try {
                    // The end is reached when the footer's position equals the last visible
                    // position. Any exception from the lookup counts as not at the end.
                    if (view.getPositionForView(lvUsers_footer) == view.getLastVisiblePosition())
                        scrollEnd = true;
                } catch (Exception e) {
                    scrollEnd = false;
                }
                // tag 1: more data available, 2: loading
                int lvDataState = StringUtils.toInt(lvUsers.getTag());
                // Tag 1 lets one load start. This branch sets the tag to 2, and only a search
                // reply sets it back to 1, so repeated scroll events do not send the same page
                // twice.
                if (scrollEnd && lvDataState == 1) {
                    lvUsers.setTag(2);
                    lvUsers_foot_more.setText(R.string.load_ing);
                    lvUsers_foot_progress.setVisibility(View.VISIBLE);
                    // mnPageCount is the search reply's total_pages; the categories come in one
                    // reply, so only the search list (mode 2) loads further pages.
                    if (mnCurpage < mnPageCount) {
                        // For example, with page 1 of 3 shown, mnCurpage becomes 2 and
                        // loadDataByKeyWord sends page_num 2 with action 3, so that reply's rows
                        // are appended.
                        mnCurpage++;
                        if (mode == 2) {
                            loadDataByKeyWord(mStrKeyword, 3);
                        }

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lvUsers.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        lvUsers.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A search refresh sets this back to 1 inside loadDataByKeyWord, while a category
                // refresh leaves it at 0.
                mnCurpage = 0;
                if (mode == 1) {
                    loadData_list(mHandler, "", 2);
                } else {
                    loadDataByKeyWord(mStrKeyword, 2);
                }
            }
        });

        lvUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mode picks which list the tapped row belongs to, matching the adapter that the
                // last successful reply installed.
                if (mode == 1) {
                    // The row index is position minus one, and positions above the list size are
                    // ignored. With 3 categories, positions 1 to 3 open rows 0 to 2 and position 4
                    // does nothing.
                    if (position <= catesList.size()) {
                        // The search box's current text is read at tap time rather than the last
                        // searched keyword, and it is passed on trimmed.
                        mStrKeyword = et_keyword.getText().toString();
                        String fdid = "" + catesList.get(position - 1).getCate_id();
                        String classname = catesList.get(position - 1).getCate_name();
                        Intent intent = new Intent(SlimmingFood.this, SlimmingFoodClass.class);
                        intent.putExtra("foodid", fdid);
                        intent.putExtra("classname", classname);
                        intent.putExtra("keyword", mStrKeyword.trim());
                        startActivity(intent);
                    }
                } else {
                    if (position <= mfoods.size()) {
                        String foodid = "" + mfoods.get(position - 1).getFood_id();
                        String classname = mfoods.get(position - 1).getFood_name();
                        Intent intent = new Intent(SlimmingFood.this, SlimmingFoodDetail.class);
                        intent.putExtra("fdid", foodid);
                        // The same food id is sent under both the fdid and foodid1 extras.
                        intent.putExtra("foodid1", foodid);
                        intent.putExtra("classname", classname);
                        startActivity(intent);
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_fanhui:
                // From search results, the back button reloads the categories. Mode 4 marks that
                // reload as pending, so a second press meanwhile neither reloads nor closes. A
                // successful category reply sets mode back to 1.
                if (mode == 2) {
                    mode = 4;
                    loadData_list(mHandler, "", 1);
                } else {
                    if (mode == 1)
                        finish();
                }
                break;
            case R.id.query_btn:
                userdata.closeInputMethod(this);
                mStrKeyword = et_keyword.getText().toString();
                // A blank or whitespace-only keyword shows a prompt and sends nothing. Otherwise
                // the untrimmed text is searched, starting at page 1.
                if (mStrKeyword.trim().equals("")) {
                    Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    loadDataByKeyWord(mStrKeyword, 1);

                }

                break;
            default:
                break;
        }
    }

    private void initData() {
        loadData_list(mHandler, "", 1);
    }

    // action 1: reload, 2: pull-to-refresh, 3: load more
    private void loadData_list(Handler handler, final String classname, final int action) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("token",app.getLoginInfo().getToken());
        params.put("profile_id",app.getLoginUid());

        SlimmingCatesRequestHelper requestHelper = new SlimmingCatesRequestHelper(this,"SlimmingCates");
        requestHelper.setUiDataListener(new DomCallbackListener() {
            @Override
            public void onDataChanged(String thread_tag, Object data) {
                if (data != null) {
                    SlimmingCatesBean.DataEntity datas = ((SlimmingCatesBean) data).getData();
                    if (datas != null) {
                        // This local list shadows the field of the same name, so the field is
                        // reached through SlimmingFood.this.
                        List<SlimmingCatesBean.DataEntity.CatesEntity> catesList = datas.getCates();
                        // An empty or missing category list leaves the shown list, the adapter and
                        // the mode as they were. The refresh indicator still stops below.
                        if (catesList != null && catesList.size() > 0) {
                            mode = 1;

                            if (action == 2 || action == 1) {
                                SlimmingFood.this.catesList.clear();
                            }
                            SlimmingFood.this.catesList.addAll(catesList);
                            // Reinstalling catesAdapter switches the view back from search results
                            // to categories.
                            lvUsers.setAdapter(catesAdapter);
                            catesAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Runs for every reply, so the pull-to-refresh header finishes even when nothing
                // changed.
                lvUsers.onRefreshComplete();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                MyToast.showToast("" + errorMessage);
                lvUsers.onRefreshComplete();
            }
        });
        requestHelper.sendGETRequest(URLs.SLIMMING_FOOD_CATES,params);
    }

    /**
     * URL-encodes the keyword as UTF-8 and requests one page of matching foods. Action 3 asks for
     * the page in mnCurpage; any other action restarts at page 1. If encoding fails, the keyword
     * is sent empty.
     */
    private void loadDataByKeyWord(String keyword, final int action) {
        String key = "";
        try {
            key = URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        HashMap<String,Object> params = new HashMap<>();
        params.put("token",app.getLoginInfo().getToken());
        params.put("profile_id",app.getLoginUid());
        params.put("keyword",key);
        if (action != 3)
            mnCurpage = 1;
        params.put("page_num",mnCurpage);

        SlimmingFoodRequestHelper requestHelper = new SlimmingFoodRequestHelper(this,"SlimmingFoods");
        requestHelper.setUiDataListener(new DomCallbackListener() {
            @Override
            public void onDataChanged(String thread_tag, Object data) {
                if (data != null) {
                    SlimmingFoodsBean.DataEntity datas = ((SlimmingFoodsBean) data).getData();
                    if (datas != null) {
                        List<SlimmingFoodsBean.DataEntity.FoodsEntity> foodsList = datas.getFoods();
                        // The mode and the list change only when the page has foods, so an empty
                        // result keeps the previous list on screen.
                        if (foodsList != null && foodsList.size() > 0) {
                            mode = 2;

                            if (action == 2 || action == 1) {
                                mfoods.clear();
                            }
                            mfoods.addAll(foodsList);
                            // The adapter is swapped to the food adapter; the category reload sets
                            // catesAdapter back.
                            lvUsers.setAdapter(foodClassAdapter);
                            foodClassAdapter.notifyDataSetChanged();

                        }

                        // These steps run even for an empty page. total_pages becomes the
                        // load-more limit, tag 1 re-enables load more, and the footer hides on the
                        // last page: page_num 3 of total_pages 3 hides it, and page 2 of 3 shows
                        // it.
                        mnPageCount = datas.getTotal_pages();
                        lvUsers.setTag(1);
                        if (datas.getPage_num() >= datas.getTotal_pages()) {
                            lvUsers_footer.setVisibility(View.GONE);
                        } else {
                            lvUsers_footer.setVisibility(View.VISIBLE);
                        }
                    }
                }
                lvUsers.onRefreshComplete();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                lvUsers.onRefreshComplete();
                MyToast.showToast("" + errorMessage);
            }
        });
        requestHelper.sendGETRequest(URLs.FOOD_LIST_SEARCH,params);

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
        // The header's back arrow closes the screen directly, whatever the mode.
        finish();
    }
}
