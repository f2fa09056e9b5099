/*
 * Voucher list screen that shows a notice bar and a pull-to-refresh list filled by a local adapter
 * with no data source. The adapter always reports 10 rows and inflates a plain voucher item layout
 * for each one, with nothing bound into it. Refreshing stops the indicator at once, and item
 * clicks and the header's more action do nothing; back finishes the activity.
 */
package cn.garrotro.quanjia.ui.mycenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.PullToRefreshListView;

public class MyVoucherActivity extends BaseActivity implements AdapterView.OnItemClickListener, HeaderView.HeaderViewListener, PullToRefreshListView.OnRefreshListener {
    private AppContext app;
    private HeaderView mHeaderView;
    private VoucherAdapter listAdapter;
    private PullToRefreshListView pull_listview;
    private LinearLayout voucher_notice; //最多使用一张代金券提醒
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppContext) getApplication();
        setContentView(R.layout.activity_my_voucher);
        mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("我的代金券");
        mHeaderView.setHeaderViewListener(this);

        voucher_notice = (LinearLayout) findViewById(R.id.voucher_notice);
        // The notice is made visible in code whatever visibility the layout gives it.
        voucher_notice.setVisibility(View.VISIBLE);
        pull_listview = (PullToRefreshListView) findViewById(R.id.pull_listview);
        pull_listview.setOnRefreshListener(this);
        pull_listview.setVerticalScrollBarEnabled(false);
        pull_listview.setBackgroundResource(R.color.white);
        // The divider is a colour drawable, and setting its height to 1 just below makes it a
        // one-pixel line.
        pull_listview.setDivider(getResources().getDrawable(R.color.dark10));
        pull_listview.setSelector(R.drawable.transparent_dark10_selector_simple);
        pull_listview.setDividerHeight(1);
        pull_listview.setOnItemClickListener(this);
        // The adapter is set once here and never replaced or notified.
        listAdapter = new VoucherAdapter();
        pull_listview.setAdapter(listAdapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        // No data is loaded; the refresh indicator is cleared as soon as it starts.
        pull_listview.onRefreshComplete();
    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        finish();
    }

    private class VoucherAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count does not depend on any data, so the list always shows exactly 10
            // identical rows.
            return 10;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call, and convertView is never reused.
            return LayoutInflater.from(MyVoucherActivity.this).inflate(R.layout.voucher_item, null);
        }


    }
}
