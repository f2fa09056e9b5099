/*
 * Sets up a pull-to-refresh list for report entries, with a centered empty view, where tapping a
 * row opens DoctorReportDetailActivity. The adapter's getCount returns 0, so no rows are built and
 * the list stays empty. If getView were called, it would fill only the department name, with a
 * fixed label. Pulling down only shows a toast and starts no load.
 */
package cn.garrotro.quanjia.ui.doctorconsultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.PullToRefreshListView;

public class DoctorConsultationReportFragment extends Fragment implements AdapterView.OnItemClickListener {
    private DoctorReportListAdapter adapter;
    private PullToRefreshListView pr_lv;
    private View emptyView;
    private AppContext app;
    private Context context;


    public static DoctorConsultationReportFragment newInstance() {
        DoctorConsultationReportFragment fragment = new DoctorConsultationReportFragment();
        return fragment;
    }

    public DoctorConsultationReportFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is kept in a field because onItemClick builds its intent from it.
        context = inflater.getContext();
        app = (AppContext) context.getApplicationContext();
        LayoutParams paramsWrap = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsWrap.gravity = Gravity.CENTER;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        View rootView;
        ViewGroup layout = new FrameLayout(getActivity());
        rootView = layout;
        layout.setLayoutParams(params);
        layout.setBackgroundResource(R.color.base_bg);
        emptyView = inflater.inflate(R.layout.empty_chunyu_view, null);
        emptyView.setVisibility(View.GONE);
        emptyView.setLayoutParams(paramsWrap);
        pr_lv = new PullToRefreshListView(getActivity());
        pr_lv.setDividerHeight(0);
        pr_lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MyToast.showToast("下拉刷新");
            }
        });
        // The empty view is added to the frame before the list and then handed to the list to show
        // when it has no rows.
        layout.addView(emptyView);
        pr_lv.setEmptyView(emptyView);
        adapter = new DoctorReportListAdapter(getActivity());
        pr_lv.setAdapter(adapter);
        // The fragment itself handles row taps through onItemClick.
        pr_lv.setOnItemClickListener(this);
        layout.addView(pr_lv);
        return rootView;
    }

    /**
     * Adapter for report rows that reuses the consultation history row layout.
     */
    public class DoctorReportListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private ViewHolder viewHolder;

        public DoctorReportListAdapter(Context context) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Always zero, so the list never asks for a row view.
            return 0;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is created on first inflate and read back from the tag on reuse. The
            // department view is looked up again on every bind below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.chunyudoctor_history_item,
                        null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.chunyu_department_name = (TextView) convertView.findViewById(R.id.chunyu_department_name);
            viewHolder.chunyu_department_name.setText("全科");
            return convertView;
        }
    }

    public static class ViewHolder {
        TextView chunyu_department_name;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(context, DoctorReportDetailActivity.class);
        startActivity(intent);
    }
}
