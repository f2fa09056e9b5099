/*
 * Shows the signed-in user's doctor consultation history as a pull-to-refresh list. It fetches
 * page 1, with up to 100 entries, through ConsultationHistoryHelper. A load starts when the view
 * is created, on pull-down, and when a Constant.ACTION_QUESTION broadcast carries an "action"
 * extra of MSG_REFRESH. The helper answers through onDataChanged or onError, and both end the
 * refresh animation. A reply with status 200 swaps in the returned rows. The inner adapter reads
 * the fragment's dataArr field directly, so pointing that field at a new list is enough for
 * notifyDataSetChanged to show it.
 */
package cn.garrotro.quanjia.ui.doctorconsultation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.doctorconsultation.ConsultationHostory;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.doctorconsultation.ConsultationHistoryHelper;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description 医生咨询的聊天记录列表
 */
public class DoctorConsultationHostoryFragment extends Fragment implements DomCallbackListener {
    PullToRefreshListView ptrListview;
    private DoctorChatHistoryAdapter adapter;
    /**
     * Rows the adapter shows. A successful load replaces the whole list rather than appending to
     * it, and the list is never left null after one.
     */
    private List<ConsultationHostory.DataEntity.DataArrEntity> dataArr = new ArrayList<ConsultationHostory.DataEntity.DataArrEntity>();
    /**
     * Page number sent as page_no. Every load path sets it to 1 before calling loadData.
     */
    int mnCurpage = 1;
    private ConsultationHistoryHelper consultationHistoryHelper;
    private ConsultationHostory consultationHostory;
    private AppContext app;
    /**
     * Registered on the activity in onCreate and unregistered from it in onDestroy, so the two
     * calls must stay paired.
     */
    private BroadcastReceiver receiver;
    private View emptyView;

    public static DoctorConsultationHostoryFragment newInstance() {
        DoctorConsultationHostoryFragment fragment = new DoctorConsultationHostoryFragment();
        return fragment;
    }

    public DoctorConsultationHostoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_QUESTION);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only action MSG_REFRESH triggers a reload. A missing extra defaults to 0 and is
                // ignored.
                switch (intent.getIntExtra("action", 0)) {
                    case Constant.MSG_REFRESH:
                        mnCurpage = 1;
                        loadData(mnCurpage, "consultationhostory");
                        break;
                }

            }
        };
        // The receiver lives on the activity, not the fragment, which is why onDestroy goes
        // through getActivity() to remove it.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // loadData needs app both for its login check and for the token and profile id it sends.
        app = ((AppContext) getActivity().getApplication());
        LayoutParams paramsWrap = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsWrap.gravity = Gravity.CENTER;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FrameLayout layout = new FrameLayout(getActivity());
        View rootView = layout;
        layout.setLayoutParams(params);
        layout.setBackgroundResource(R.color.base_bg);
        // The empty view is centered by paramsWrap and starts hidden.
        emptyView = inflater.inflate(R.layout.empty_chunyu_view, null);
        emptyView.setVisibility(View.GONE);
        emptyView.setLayoutParams(paramsWrap);
        ptrListview = new PullToRefreshListView(getActivity());
        ptrListview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mnCurpage = 1;
                loadData(mnCurpage, "consultationhostory");
            }
        });
        // Only a signed-in user gets the list. Otherwise the root is the empty view alone, shown
        // visible, with no list, no adapter and no request.
        if (app.isLogin()) {
            mnCurpage = 1;
            loadData(mnCurpage, "consultationhostory");
            ptrListview.setDividerHeight(0);
            layout.addView(emptyView);
            // The empty view is added to the frame first and then given to the list to use when
            // there are no rows.
            ptrListview.setEmptyView(emptyView);
            // The adapter starts over the still-empty dataArr and fills in once onDataChanged
            // replaces the list.
            adapter = new DoctorChatHistoryAdapter(getActivity(), dataArr);
            ptrListview.setAdapter(adapter);
            layout.addView(ptrListview);

        } else {
            emptyView.setVisibility(View.VISIBLE);
            rootView = emptyView;
        }
        return rootView;
    }

    /**
     * 加载问答历史
     *
     * @param mnCurpage  当前页数
     * @param thread_tag
     */
    private void loadData(final int mnCurpage, String thread_tag) {
        // When signed out this sends nothing, so neither onDataChanged nor onError is called.
        if (app.isLogin()) {
            // A new helper is made for each request, tagged with thread_tag, and onDataChanged
            // checks that tag to route the reply.
            consultationHistoryHelper = new ConsultationHistoryHelper(getActivity(), thread_tag);
            consultationHistoryHelper.setUiDataListener(this);
            // Token and profile_id come from the login info. With page_no always 1 and page_size
            // 100, at most the first 100 consultations are requested.
            HashMap<String, Object> params = new HashMap<String, Object>() {
                {
                    put("token", app.getLoginInfo().getToken());
                    put("profile_id", app.getLoginInfo().getProfile_id());
                    put("page_no", mnCurpage);
                    put("page_size", 100);
                }
            };
            consultationHistoryHelper.sendGETRequest(URLs.ACTION_QUESTION_MY, params);
        }
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        // A reply with any other tag is ignored entirely, including ending the refresh.
        if (thread_tag.equals("consultationhostory")) {
            consultationHostory = (ConsultationHostory) data;
            int status = consultationHostory.getStatus();
            consultationHostory.getMsg();
            // Only status 200 replaces the rows. Any other status keeps the old rows but still
            // ends the refresh below.
            if (200 == status) {
                // Empties the previous list object before the field is pointed at the list from
                // the server.
                if (this.dataArr != null) {
                    this.dataArr.clear();
                }
                this.dataArr = consultationHostory.getData().getDataArr();
                // A null array from the server becomes an empty list, so getCount can always call
                // size().
                if (this.dataArr == null) {
                    this.dataArr = new ArrayList<ConsultationHostory.DataEntity.DataArrEntity>();
                }
                // An empty or null result still notifies an existing adapter, so the rows from
                // before are removed from screen.
                if (dataArr.size() == 0 && adapter != null) {
                    adapter.notifyDataSetChanged();
                } else if (dataArr.size() > 0) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new DoctorChatHistoryAdapter(getActivity(), dataArr);
                        ptrListview.setAdapter(adapter);
                    }
                }
            }
            ptrListview.onRefreshComplete();
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // On failure the rows stay as they were; only the pull-down animation is stopped.
        ptrListview.onRefreshComplete();
    }

    /**
     * Binds each history row to a chunyudoctor_history_item view. The constructor's list argument
     * is not stored: getCount and getView read the fragment's dataArr field, so they follow each
     * replacement of that field.
     */
    public class DoctorChatHistoryAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;
        /**
         * Holds the holder of the row being bound and is reassigned on every getView call.
         */
        private ViewHolder viewHolder;

        public DoctorChatHistoryAdapter(Context context, List<ConsultationHostory.DataEntity.DataArrEntity> dataArr) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dataArr.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated once and its text views are cached in a tag. Recycled rows
            // fetch them back from that tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.chunyudoctor_history_item,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.chunyu_department_name = (TextView) convertView.findViewById(R.id.chunyu_department_name);
                viewHolder.tv_chunyu_title = (TextView) convertView.findViewById(R.id.tv_chunyu_title);
                viewHolder.tv_time_str = (TextView) convertView.findViewById(R.id.tv_time_str);
                viewHolder.tv_problem_status = (TextView) convertView.findViewById(R.id.tv_problem_status);
                viewHolder.chunyu_status_mianfei = (TextView) convertView.findViewById(R.id.chunyu_status_mianfei);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_chunyu_title.setText(dataArr.get(position).getTitle());
            viewHolder.chunyu_department_name.setText(dataArr.get(position).getClinic_name());
            // If the timestamp formats to an empty string, the row shows the current time in the
            // same pattern instead.
            String time = TimeUtil.getFormatTimeFromTimestamp(dataArr.get(position).getTime(), "yyyy-MM-dd HH:mm:ss");
            if (StringUtils.isEmpty(time)) {
                time = TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss");
            }

            viewHolder.tv_time_str.setText(time);
            // Status 1 to 5 each set their own label, and the mark view is shown only for 2 and 4.
            // Any other value leaves the label and mark as the recycled row last had them.
            final int problem_status = dataArr.get(position).getProblem_status();
            if (1 == problem_status) {
                viewHolder.tv_problem_status.setText("待处理");
                convertView.findViewById(R.id.chunyu_tv_mark).setVisibility(View.GONE);
            } else if (2 == problem_status) {
                viewHolder.tv_problem_status.setText("新回复");
                convertView.findViewById(R.id.chunyu_tv_mark).setVisibility(View.VISIBLE);
            } else if (3 == problem_status) {
                viewHolder.tv_problem_status.setText("已回复");
                convertView.findViewById(R.id.chunyu_tv_mark).setVisibility(View.GONE);
            } else if (4 == problem_status) {//待评价
                convertView.findViewById(R.id.chunyu_tv_mark).setVisibility(View.VISIBLE);
                viewHolder.tv_problem_status.setText("待评价");
            } else if (5 == problem_status) {
                viewHolder.tv_problem_status.setText("已评价");
                convertView.findViewById(R.id.chunyu_tv_mark).setVisibility(View.GONE);
            }
            //是否收费
            int member_status = dataArr.get(position).getMember_status();
            // Only member_status 1 gets the free label. Every other value, including 0, gets the
            // paid-member label.
            if (1 == member_status) {
                viewHolder.chunyu_status_mianfei.setText("免费");
            } else {
                viewHolder.chunyu_status_mianfei.setText("付费会员");
            }

           // The id and status are captured per bind, and a fresh listener is set each time, so a
           // recycled row opens the question it now shows. DoctorQuestionDetailActivity receives
           // them as "problem_id" and "problem_status".
           final String problem_id = dataArr.get(position).getProblem_id();
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DoctorQuestionDetailActivity.class);
                    intent.putExtra("problem_id",problem_id);
                    intent.putExtra("problem_status",problem_status);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Caches a row's text views so getView looks them up once per inflated row. chunyu_tv_mark is
     * still looked up on each bind.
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
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }
}
