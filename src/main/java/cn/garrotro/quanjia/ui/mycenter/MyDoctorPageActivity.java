/*
 * Shows the logged-in user's doctor consultation history in a pull-to-refresh list. Every load
 * goes through loadData, which sends a GET request for page 1 with up to 100 entries through a new
 * ConsultationHistoryHelper. The reply comes back to onDataChanged or onError on this activity. A
 * successful reply rebinds the shared dataArr field, which the inner adapter reads directly, and
 * the adapter is either notified or created. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy lets other screens trigger the same reload. Tapping a row opens the
 * question detail screen for that entry.
 */
package cn.garrotro.quanjia.ui.mycenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.doctorconsultation.ConsultationHostory;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.doctorconsultation.ConsultationHistoryHelper;
import cn.garrotro.quanjia.ui.doctorconsultation.DoctorQuestionDetailActivity;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyDoctorPageActivity extends Activity implements View.OnClickListener,
        HeaderView.HeaderViewListener, DomCallbackListener {

    /**
     * Application object used for the login check and for the token and profile id sent with each
     * request.
     */
    private AppContext app;
    private HeaderView mHeaderView;
    private LinearLayout no_data_layout;
    private PullToRefreshListView ptrListview;
    private DoctorChatHistoryAdapter adapter;
    /**
     * Replaced wholesale by the list from each successful response, or by an empty list when the
     * response carries no list; the adapter reads this field directly rather than a copy.
     */
    private List<ConsultationHostory.DataEntity.DataArrEntity> dataArr = new ArrayList<>();
    private ConsultationHostory consultationHostory;
    private ConsultationHistoryHelper consultationHistoryHelper;
    private Handler txHandler;
    /**
     * Reset to 1 before every load, so this class only ever asks for the first page.
     */
    int mnCurpage = 1;
    int mnPageCount = 0;
    long refresh_time = 0;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired across
     * the activity's lifetime.
     */
    private BroadcastReceiver receiver;
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up its widgets with
        // findViewById.
        setContentView(R.layout.mydoctor_zixun_layout);
        initView();
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        // Other screens send this action with an int "action" extra; only MSG_REFRESH triggers a
        // reload, and any other value, or a missing extra (read as 0), is ignored.
        intentFilter.addAction(Constant.ACTION_QUESTION);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int action = intent.getIntExtra("action", 0);
                switch (action) {
                    case Constant.MSG_REFRESH:
                        //刷新问题列表
                        mnCurpage = 1;
                        // This tag string must match the one onDataChanged compares against, or
                        // the reply is ignored.
                        loadData(mnCurpage, "consultationhistoryhelper_refresh");
                        break;
                }
            }
        };
        registerReceiver(receiver, intentFilter);
    }


    /**
     * Finds the header, no-data layout and list, and wires pull-to-refresh to initData. It starts
     * the first load only when logged in, then attaches a centred empty view and the adapter if
     * there is already data.
     */
    public void initView() {
        app = (AppContext) getApplicationContext();
        mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("我的咨询");
        mHeaderView.setHeaderViewListener(this);
        no_data_layout = (LinearLayout) findViewById(R.id.no_data_layout);
        ptrListview = (PullToRefreshListView) findViewById(R.id.zixun_info);
        ptrListview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();

            }
        });
        // When logged out no request is sent, so the list stays on its empty initial data.
        if (app.isLogin()) {
            initData();
        }
        // The empty view is inflated without a parent, so wrap-content layout params centred by
        // gravity are set on it explicitly before it is handed to the list.
        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_chunyu_view, null);
        emptyView.setVisibility(View.GONE);
        FrameLayout.LayoutParams paramsWrap = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsWrap.gravity = Gravity.CENTER;
        FrameLayout.LayoutParams paramsFF = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(paramsWrap);
        ptrListview.setEmptyView(emptyView);
        // With no entries yet, the adapter stays null and the no-data layout is shown; the first
        // non-empty reply in onDataChanged then creates and attaches the adapter.
        if (dataArr != null && dataArr.size() > 0) {
            adapter = new DoctorChatHistoryAdapter(MyDoctorPageActivity.this, dataArr);
        } else {
            no_data_layout.setVisibility(View.VISIBLE);
        }
        ptrListview.setDividerHeight(0);
        ptrListview.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Pull-to-refresh and the first load both start here, and each one requests page 1 again
     * rather than the next page.
     */
    private void initData() {
        mnCurpage = 1;
        loadData(mnCurpage, "consultationhistoryhelper_refresh");
    }


    /**
     * Uses a fresh helper on each call with this activity as its listener, and passes the action
     * string along as the tag. Does nothing at all when logged out.
     */
    private void loadData(final int mnCurpage, String action) {

        if (app.isLogin()) {
            consultationHistoryHelper = new ConsultationHistoryHelper(MyDoctorPageActivity.this, action);
            consultationHistoryHelper.setUiDataListener(MyDoctorPageActivity.this);
            // An anonymous HashMap subclass whose initializer block fills in the query parameters;
            // it reads the final page parameter, which shadows the field of the same name.
            HashMap<String, Object> params = new HashMap<String, Object>() {
                {
                    put("token", app.getLoginInfo().getToken());
                    put("profile_id", app.getLoginInfo().getProfile_id());
                    put("page_no", mnCurpage);//页码
                    // With page size 100 and page 1 only, at most 100 entries come back per
                    // request.
                    put("page_size", 100);//每页大小
                }
            };
            consultationHistoryHelper.sendGETRequest(URLs.ACTION_QUESTION_MY, params);
        }

    }


    @Override
    public void pressBackListener() {
        MyDoctorPageActivity.this.finish();
    }

    @Override
    public void moreClickListener() {

    }

    /**
     * Only a status of 200 replaces the list, and the refresh indicator is cleared either way;
     * errors arrive in onError, which also clears the indicator.
     */
    @Override
    public void onDataChanged(String thread_tag, Object data) {
        // Replies carrying any other tag are dropped without clearing the refresh indicator.
        if ("consultationhistoryhelper_refresh".equals(thread_tag)) {
            consultationHostory = (ConsultationHostory) data;
            int status = consultationHostory.getStatus();
            String msg = consultationHostory.getMsg();
            if (200 == status) {
                // Clearing empties the previous list object before the field is pointed at the
                // list from the reply.
                dataArr.clear();
                dataArr = consultationHostory.getData().getDataArr();
                // A reply with no list becomes an empty list, so getCount and the size checks
                // below never dereference null.
                if (dataArr == null) {
                    dataArr = new ArrayList<>();
                }
                // For example, a reply with 3 entries hides the no-data layout and refreshes the
                // rows, while a reply with 0 entries shows the no-data layout and the adapter
                // reports a count of 0.
                if (dataArr != null && dataArr.size() > 0) {
                    no_data_layout.setVisibility(View.GONE);
                    // The adapter keeps reading the field, so it only needs to be notified.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new DoctorChatHistoryAdapter(MyDoctorPageActivity.this, dataArr);
                        ptrListview.setAdapter(adapter);
                    }
                } else {
                    no_data_layout.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            ptrListview.onRefreshComplete();
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // A failed request leaves the current list as it is; it only stops the refresh indicator
        // and shows a short failure toast.
        ptrListview.onRefreshComplete();
        Toast.makeText(MyDoctorPageActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
    }


    /**
     * Row count and row contents come from the outer dataArr field. getItem returns the position
     * itself and getItemId returns 0 for every row.
     */
    public class DoctorChatHistoryAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        public DoctorChatHistoryAdapter(Context content,List<ConsultationHostory.DataEntity.DataArrEntity> dataArr){
            // The list argument is not kept; only an inflater is taken from the given context.
            mInflater = (LayoutInflater) content.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return dataArr.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row is inflated and its TextViews are cached in a ViewHolder stored as the
            // view's tag. Recycled rows reuse that holder and skip the lookups.
            if (view == null) {
                view = mInflater.inflate(R.layout.chunyudoctor_history_item, null);
                // 定义一个viewHolder去存放view的控件id及viewGroup里的数据
                viewHolder = new ViewHolder();
                viewHolder.chunyu_department_name = (TextView) view.findViewById(R.id.chunyu_department_name);
                viewHolder.tv_chunyu_title = (TextView) view.findViewById(R.id.tv_chunyu_title);
                viewHolder.tv_time_str = (TextView) view.findViewById(R.id.tv_time_str);
                viewHolder.tv_problem_status = (TextView) view.findViewById(R.id.tv_problem_status);
                viewHolder.chunyu_status_mianfei = (TextView) view.findViewById(R.id.chunyu_status_mianfei);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tv_chunyu_title.setText(dataArr.get(i).getTitle());
            viewHolder.chunyu_department_name.setText(dataArr.get(i).getClinic_name());
            // If formatting the entry's timestamp yields an empty string, the current time in the
            // same pattern is shown instead.
            String formatTime = TimeUtil.getFormatTimeFromTimestamp(dataArr.get(i).getTime(), "yyyy-MM-dd HH:mm:ss");
            if (StringUtils.isEmpty(formatTime)) {
                formatTime = TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
            }
            viewHolder.tv_time_str.setText(formatTime);

            // Status 2 (new reply) and 4 (awaiting rating) show the mark view, and 1, 3 and 5 hide
            // it. For any other value, both the status text and the mark keep whatever the
            // recycled row last showed.
            final int problem_status = dataArr.get(i).getProblem_status();
            /*  问题状态（1.待处理2.有新回复3.已回复4.待评价5.已评价） */
            if (1 == problem_status) {
                viewHolder.tv_problem_status.setText("待处理");
                view.findViewById(R.id.chunyu_tv_mark).setVisibility(View.GONE);
            } else if (2 == problem_status) {
                viewHolder.tv_problem_status.setText("新回复");
                view.findViewById(R.id.chunyu_tv_mark).setVisibility(View.VISIBLE);
            } else if (3 == problem_status) {
                viewHolder.tv_problem_status.setText("已回复");
                view.findViewById(R.id.chunyu_tv_mark).setVisibility(View.GONE);
            } else if (4 == problem_status) {
                viewHolder.tv_problem_status.setText("待评价");
                view.findViewById(R.id.chunyu_tv_mark).setVisibility(View.VISIBLE);
            } else if (5 == problem_status) {
                viewHolder.tv_problem_status.setText("已评价");
                view.findViewById(R.id.chunyu_tv_mark).setVisibility(View.GONE);
            }

            /* 会员状态（1.免费会员2.付费会员） */
            int member_status = dataArr.get(i).getMember_status();
            // Any member status other than 1, including missing or unknown values, shows the
            // paid-member label.
            if (1 == member_status) {
                viewHolder.chunyu_status_mianfei.setText("免费");
            } else {
                viewHolder.chunyu_status_mianfei.setText("付费会员");
            }

            // The id and status are captured as finals so the click listener carries this row's
            // values. A new listener is set on every bind, replacing the one left from the
            // recycled row.
            final String problem_id = dataArr.get(i).getProblem_id();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //医生咨询问题详情
                    Intent intent = new Intent(MyDoctorPageActivity.this,
                            DoctorQuestionDetailActivity.class);
                    intent.putExtra("problem_id", problem_id);
                    intent.putExtra("problem_status", problem_status);
                    startActivity(intent);
                }
            });

            return view;

        }

    }

    /**
     * Caches the five TextViews of a row; the mark view is not cached and is looked up again on
     * every bind.
     */
    public static class ViewHolder {
        TextView chunyu_department_name;
        TextView tv_chunyu_title;
        TextView tv_time_str;
        TextView tv_problem_status;
        TextView chunyu_status_mianfei;
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy pairs with the registration made in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
