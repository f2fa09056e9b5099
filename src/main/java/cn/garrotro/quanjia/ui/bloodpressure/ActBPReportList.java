/*
 * Fetches the user's report list by GET and shows one row per report, with an icon and title
 * chosen by type and a "yyyy.MM.dd - yyyy.MM.dd" range. Tapping a row opens ActBPHealthReport with
 * that row's type and times. The custom dialog keeps its chosen range in customStart/customEnd.
 * Those fields are then read both by the POST and by the report opened after the server answers.
 * Both requests report back through onDataChanged, which tells them apart by action tag.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.bloodpress.BPRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.widget.HeaderView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 健康报告 list: the user's blood-pressure reports from v1/bpdata/report/list (type 1 week,
 * 2 month, 3 custom; start_time/end_time in seconds). A row opens ActBPHealthReport; the custom
 * button asks v1/bpdata/ceatereport for a report over the last week or month.
 */
public class ActBPReportList extends BaseActivity implements HeaderView.HeaderViewListener, DomCallbackListener {

    /**
     * One day in seconds (86,400), because the server's times are in seconds, not milliseconds.
     */
    private static final long DAY = 24 * 3600L;

    private AppContext app;
    private User user;
    private ProgressDialog pd;
    /**
     * Starts empty so the adapter reports zero rows until the first reply replaces this array.
     */
    private JSONArray reports = new JSONArray();
    private BaseAdapter adapter;
    private TextView tv_no_report;
    /** Range of the custom report being asked for, in seconds. */
    private long customStart, customEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp_act_reportlist);
        app = (AppContext) getApplication();
        user = app.getLoginInfo();
        pd = new ProgressDialog(this);
        pd.setMessage("正在加载，请稍候！");

        HeaderView headerView = (HeaderView) findViewById(R.id.headview);
        headerView.setTitleText("健康报告");
        headerView.setHeaderViewListener(this);
        tv_no_report = (TextView) findViewById(R.id.tv_no_report);
        findViewById(R.id.iv_custom_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDialog();
            }
        });

        // The adapter reads the reports field on each call, so replacing the array and calling
        // notifyDataSetChanged is enough to refresh the list.
        ListView lv = (ListView) findViewById(R.id.lv_report_list);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return reports.length();
            }

            @Override
            public Object getItem(int position) {
                return reports.optJSONObject(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as they are, so every view in the row is set again
                // below for the current report.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.bp_health_report_list_item, null);
                }
                JSONObject report = reports.optJSONObject(position);
                int type = report.optInt("type");
                ImageView icon = (ImageView) convertView.findViewById(R.id.iv_report_type);
                TextView title = (TextView) convertView.findViewById(R.id.tv_report_title);
                // Any type other than 1 or 2, including a missing one (optInt gives 0), is shown
                // as a custom report.
                if (type == 1) {
                    icon.setImageResource(R.drawable.bp_reportlist_week);
                    title.setText("周报告");
                } else if (type == 2) {
                    icon.setImageResource(R.drawable.bp_reportlist_month);
                    title.setText("月报告");
                } else {
                    icon.setImageResource(R.drawable.bp_reportlist_custom);
                    title.setText("自定义报告");
                }
                ((TextView) convertView.findViewById(R.id.tv_report_time)).setText(
                        formatDay(report.optLong("start_time")) + " - " + formatDay(report.optLong("end_time")));
                return convertView;
            }
        };
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject report = reports.optJSONObject(position);
                // The values are passed as strings, so a numeric type 1 arrives in the extras as
                // "1".
                openReport(report.optString("type"), report.optString("start_time"), report.optString("end_time"));
            }
        });
        getReportList();
    }

    /**
     * Converts server seconds to milliseconds and formats the date in the device's default time
     * zone.
     */
    private String formatDay(long seconds) {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(seconds * 1000));
    }

    private void openReport(String type, String start, String end) {
        Intent intent = new Intent(this, ActBPHealthReport.class);
        intent.putExtra("type", type);
        intent.putExtra("start_time", start);
        intent.putExtra("end_time", end);
        startActivity(intent);
    }

    /**
     * When there is no network it only shows a toast and never shows the progress dialog.
     * Otherwise the reply comes back through onDataChanged with the GET_BP_REPORT_LIST tag.
     */
    private void getReportList() {
        if (!app.isNetworkConnected()) {
            Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
            return;
        }
        pd.show();
        BPRequestHelper request = new BPRequestHelper(this, Action.GET_BP_REPORT_LIST);
        request.setUiDataListener(this);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", user.getToken());
        params.put("profile_id", "" + user.getProfile_id());
        request.sendGETRequest(URLs.GET_BP_REPORT_LIST, params);
    }

    /** Last week or last month up to now; the OK button asks for that range. */
    private void showCustomDialog() {
        View view = getLayoutInflater().inflate(R.layout.custom_report_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.unbindDialog).setView(view).create();
        final ImageView lastWeek = (ImageView) view.findViewById(R.id.iv_dialog_lastweek);
        final ImageView lastMonth = (ImageView) view.findViewById(R.id.iv_dialog_lastmonth);
        // The end is fixed at the moment the dialog opens and the week range is preselected. For
        // example, with an end of 1,000,000 the start is 1,000,000 - 604,800 = 395,200.
        customEnd = System.currentTimeMillis() / 1000;
        customStart = customEnd - 7 * DAY;
        lastWeek.setSelected(true);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_dialog_lastweek:
                    case R.id.iv_dialog_lastmonth:
                        boolean week = v.getId() == R.id.iv_dialog_lastweek;
                        // Both choices count back from the same customEnd, so switching between
                        // them only moves the start. Last month is 30 × 86,400 = 2,592,000
                        // seconds, not a calendar month.
                        customStart = customEnd - (week ? 7 : 30) * DAY;
                        lastWeek.setSelected(week);
                        lastMonth.setSelected(!week);
                        break;
                    case R.id.iv_dialog_ok:
                        dialog.dismiss();
                        postCustomReport();
                        break;
                    // Any other click, which here means the cancel button, just closes the dialog
                    // and leaves the range unused.
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        };
        lastWeek.setOnClickListener(listener);
        lastMonth.setOnClickListener(listener);
        view.findViewById(R.id.iv_dialog_ok).setOnClickListener(listener);
        view.findViewById(R.id.iv_dialog_cancle).setOnClickListener(listener);
        dialog.show();
    }

    private void postCustomReport() {
        if (!app.isNetworkConnected()) {
            Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // The request uses whatever range the dialog last set. The same values are used again to
        // open the report once the server answers.
        pd.show();
        BPRequestHelper request = new BPRequestHelper(this, Action.POST_BP_CUSTOM_REPORT);
        request.setUiDataListener(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", user.getToken());
        params.put("profile_id", "" + user.getProfile_id());
        params.put("start_time", "" + customStart);
        params.put("end_time", "" + customEnd);
        request.sendPOSTRequest(URLs.POST_BP_CUSTOM_REPORT, params);
    }

    @Override
    public void onDataChanged(String thread_tag, Object result) {
        // Dismissed first, for both tags, so the progress dialog never stays up after a reply.
        pd.dismiss();
        JSONObject json = (JSONObject) result;
        if (Action.GET_BP_REPORT_LIST.equals(thread_tag)) {
            JSONArray data = json.optJSONArray("data");
            // A reply without a data array is treated as an empty list, which shows the no-report
            // text instead of rows.
            reports = data == null ? new JSONArray() : data;
            tv_no_report.setVisibility(reports.length() == 0 ? View.VISIBLE : View.GONE);
            adapter.notifyDataSetChanged();
        } else if (Action.POST_BP_CUSTOM_REPORT.equals(thread_tag)) {
            // After a custom report is created, the list is reloaded and the new report is opened
            // straight away as type "3", over the range that was just posted.
            getReportList();
            openReport("3", "" + customStart, "" + customEnd);
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // Every request error ends the same way: the progress dialog closes and the server's
        // message is shown.
        pd.dismiss();
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void pressBackListener() {
        finish();
    }

    @Override
    public void moreClickListener() {
    }
}
