/*
 * Shows one ranking board as a pull-to-refresh list that is loaded page by page from the slimming
 * rank service. onCreateView reads the "type" and "mode" arguments written by newInstance, builds
 * the list with a footer, then loads page 1. loadData sends a GET with the login token, profile
 * id, mode as "type", the page number and a page size of 20. Its callback fills lvSportData,
 * updates the footer text and stores the reply's total page count. Scrolling to the footer loads
 * the next page and pulling down reloads page 1, with the list's tag marking whether a further
 * load may start.
 */
package cn.garrotro.quanjia.ui.slimming;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.slimming.RankTizhongListAdapter;
import cn.garrotro.quanjia.bean.slimming.SlimmingRankBean;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.slimming.SlimmingRankRequestHelper;
import cn.garrotro.quanjia.util.AjaxXml;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.widget.PullToRefreshListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SlimmingRankingState extends Fragment {

    private LayoutInflater inflater;
    private AppContext     app;
    private Context        mContext;
    private View           viewFragment;

    private PullToRefreshListView lvSport;
    private RankTizhongListAdapter     lvTizhongAdapter;
    /**
     * Rows shown by the adapter; replaced on the first load and on refresh, appended to on
     * load-more.
     */
    private List<SlimmingRankBean.DataEntity.RanksEntity> lvSportData     = new ArrayList<>();
    private View                                          lvSport_footer;
    private TextView                                      lvSport_foot_more;
    private ProgressBar                                   lvSport_foot_progress;

    private Handler mHandler                    = null;
    int             userid                      = 0;

    int             type                        = 0;
    int             mode                        = 0;

    /**
     * The 1-based page last requested; mnPageCount is the total_pages of the latest reply and
     * stays 0 until one arrives.
     */
    int             mnCurpage                   = 1;
    int             mnPageCount                 = 0;

    String          tag                         = "sportdatamonth";

    String          mode_key                    = "month";
    String          mode_format                 = "1M";

    /**
     * Arguments bundle; it must be set through newInstance, since init reads it without a null
     * check.
     */
    private Bundle  datadoc;

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            datadoc = bundle;
        }
        this.inflater = inflater;
        viewFragment = inflater.inflate(R.layout.movement_ranking_list, null);
        // Needs a non-null container, because the context is taken from it.
        mContext = container.getContext();

        init();
        initView();
        // Order matters: init fills app and mode for the request, and initView creates the list
        // and footer that the reply callback writes to.
        initData();
        return viewFragment;
    }

    private void init() {
        app = (AppContext) getActivity().getApplication();
        userid = app.getLoginUid();
        type = AjaxXml.getInt(datadoc.getString("type"), 0);
        mode = AjaxXml.getInt(datadoc.getString("mode"), 0);
    }

    private void initView() {
        lvSport_footer = getActivity().getLayoutInflater().inflate(R.layout.listview_footer, null);
        lvSport_foot_more = (TextView) lvSport_footer.findViewById(R.id.listview_foot_more);
        lvSport_foot_progress = (ProgressBar) lvSport_footer.findViewById(R.id.listview_foot_progress);

        lvSport = (PullToRefreshListView) viewFragment.findViewById(R.id.movement_ranking_month_list);
        lvSport.addFooterView(lvSport_footer);// 添加底部视图 必须在setAdapter前
        lvTizhongAdapter = new RankTizhongListAdapter(getActivity(), lvSportData, R.layout.rank_list_slimming);
        lvSport.setAdapter(lvTizhongAdapter);

        lvSport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击头部、底部栏无效
                if (position == 0 || view == lvSport_footer) return;
            }
        });

        lvSport.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Forwarded first so the list's own scroll handling still runs before the
                // load-more check.
                lvSport.onScrollStateChanged(view, scrollState);

                // 数据为空--不用继续下面代码了
                if (lvSportData.isEmpty()) return;

                // 判断是否滚动到底部
                boolean scrollEnd = false;
                try {
                    // The footer's position equals the last visible position only when the footer
                    // is on screen at the bottom; any exception from the lookup counts as not at
                    // the end.
                    if (view.getPositionForView(lvSport_footer) == view.getLastVisiblePosition())
                        scrollEnd = true;
                } catch (Exception e) {
                    scrollEnd = false;
                }

                // Tag 1 means the last reply has arrived and the list is ready. Tag 2 marks a
                // load-more in flight, so further scroll stops start no second request until the
                // reply sets it back to 1.
                int lvDataState = StringUtils.toInt(lvSport.getTag());
                if (scrollEnd && lvDataState == 1) {
                    // mnPageCount is the reply's total_pages, so this stops after the last page.
                    if (mnCurpage < mnPageCount) {
                        lvSport.setTag(2);
                        lvSport_foot_more.setText(R.string.load_ing);
                        lvSport_foot_progress.setVisibility(View.VISIBLE);
                        // 当前pageIndex
                        mnCurpage++;

                        // Action 3 means load-more. With total_pages 3, scroll stops request page
                        // 2 and then page 3, after which mnCurpage equals mnPageCount and loading
                        // stops.
                        loadData(mnCurpage, mHandler, 3, mode);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lvSport.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        lvSport.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 1 with action 2, so the reply replaces the rows
                // instead of appending to them.
                mnCurpage = 1;
                mnPageCount = 0;
                loadData(mnCurpage, mHandler, 2, mode);
            }
        });

        // Only logs the current date formatted with mode_format; nothing else reads the result.
        TLog.e("WH_MODE_FORMAT", "----> " + AjaxXml.Get_Date("now", mode_format));
    }

    private void initData() {
        mnPageCount = 0;
        mnCurpage = 1;
        // Action 1 is the first load; like action 2 it replaces the rows, while action 3 appends.
        loadData(mnCurpage, mHandler, 1, mode);
    }

    public void loadData(int pageIndex, Handler handler, int action, int mode) {
        HashMap<String,Object> params = new HashMap<>();
        params.put("token",app.getLoginInfo().getToken());
        params.put("profile_id",app.getLoginUid());
        // The service's "type" parameter carries mode (1 weekly, 2 monthly from the activity), not
        // the type field.
        params.put("type",mode);
        params.put("page_num",pageIndex);
        params.put("page_size",20);

        SlimmingRankRequestHelper requestHelper = new SlimmingRankRequestHelper(getActivity(),"SlimmingRank");
        requestHelper.setUiDataListener(new DomCallbackListener() {

            @Override
            public void onDataChanged(String thread_tag, Object data) {

                if(data!=null){

                    SlimmingRankBean slimmingRank = (SlimmingRankBean) data;

                    SlimmingRankBean.DataEntity dataEntity = slimmingRank.getData();
                    if (dataEntity != null) {
                        // total_pages is stored for the load-more check, and tag 1 re-enables
                        // loading whenever the reply has a data block, even one with no ranks.
                        mnPageCount = dataEntity.getTotal_pages();
                        lvSport.setTag(1);
                    }
                    // Rows change only when the reply has at least one rank, so an empty page
                    // leaves the current rows in place even on refresh.
                    if(dataEntity!=null && dataEntity.getRanks()!=null && dataEntity.getRanks().size()>0){
                        // 初次加载或下拉刷新时清空旧数据
                        if (action == 1 || action == 2) {
                            lvSportData.clear();
                        }
                        lvSportData.addAll(dataEntity.getRanks());
                        lvTizhongAdapter.notifyDataSetChanged();
                    }

                    // The footer reads full once page_num reaches total_pages, for example page 3
                    // of 3, and reads more otherwise.
                    if(dataEntity!=null && dataEntity.getPage_num() >= (dataEntity.getTotal_pages())){
                        lvSport_foot_more.setText(R.string.load_full);
                    }
                    else{
                        lvSport_foot_more.setText(R.string.load_more);
                    }

                    // Checked last so that an empty board's message overrides the footer text set
                    // just above.
                    if(dataEntity!=null && dataEntity.getTotal()==0){
                        lvSport_foot_more.setText(R.string.load_data_empty);
                    }
                }

                // A failed load-more gives the page back and makes the list ready again.
                if (action == 3 && (data == null || ((SlimmingRankBean) data).getData() == null)) {
                    restoreLoadMore();
                }

                // Both callbacks end the pull-to-refresh animation whatever the outcome.
                lvSport.onRefreshComplete();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // Only a load-more has a page number to give back; failed first loads and
                // refreshes keep page 1.
                if (action == 3) {
                    restoreLoadMore();
                }
                lvSport.onRefreshComplete();
            }
        });
        requestHelper.sendGETRequest(URLs.SLIMMING_RANK,params);
    }

    /** Gives back the page a failed load-more asked for and makes the list ready again. */
    private void restoreLoadMore() {
        // Undoes the mnCurpage++ from the scroll listener, so the same page is asked for again on
        // the next scroll to the end.
        mnCurpage--;
        lvSport.setTag(1);
        lvSport_foot_more.setText(R.string.load_more);
    }

    public static SlimmingRankingState newInstance(int type, int mode) {
        SlimmingRankingState f = new SlimmingRankingState();
        Bundle ab = new Bundle();
        // Both values are stored as strings, which init parses back to ints with 0 as the
        // fallback.
        ab.putString("type", "" + type);
        ab.putString("mode", "" + mode);
        f.setArguments(ab);
        return f;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng page timing is named by type and pairs with the onPageStart call in onResume.
        MobclickAgent.onPageEnd("RankingState" + type);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RankingState" + type);
    }
}
