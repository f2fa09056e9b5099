/*
 * Shows glucose history as seven horizontally scrolling charts, one for each period value from 1
 * to 7, over a range of 7, 30 or 90 days taken from the hosting BloodGlucoseHistoryActivity. A
 * refresh starts when the view is created or when the activity calls refreshChartData. It shows a
 * loading dialog, then a worker thread reads the activity's JSON record array and groups it by
 * period and date into dataList, caching the result per range. The worker sends a GETDATA message
 * to mHandler, which dismisses the dialog and rebuilds all seven chart views from dataList into
 * the layout's seven slots. Tapping a chart item opens BloodGlucoseReportActivity with the whole
 * array, the item's id and date, and the current range.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.bloodglucose.HealthRecord;
import cn.garrotro.quanjia.bean.bloodglucose.pillar;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TimeUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：血糖趋势图
 */
@SuppressLint("NewApi")
public class BloodGlucoseChartFragment extends Fragment implements BloodGlucoseHistoryActivity.RefreshChartDataListener {
    private LayoutInflater inflater;
    private View view;
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    /**
     * Two-value arrays {4.4, 6.1} and {4.4, 8.0}; initDynamicChart passes nromalBefore to charts
     * 1, 3, 5 and 7 and nromalAfter to charts 2, 4 and 6 as the second setData argument.
     */
    private float[] nromalBefore = new float[]{(float) 4.4, (float) 6.1};
    private float[] nromalAfter = new float[]{(float) 4.4, (float) 8.0};
    private ListView listView;
    /**
     * Selected range in days; 7, 30 and 90 are the only values setChartData acts on. init replaces
     * the default 7 with the activity's selection, and the refresh worker reads this field rather
     * than its own argument.
     */
    private int currentDays = 7;
    private HorizontalScrollView horizontalScrollView1;
    private HorizontalScrollView horizontalScrollView2;
    private HorizontalScrollView horizontalScrollView3;
    private HorizontalScrollView horizontalScrollView4;
    private HorizontalScrollView horizontalScrollView5;
    private HorizontalScrollView horizontalScrollView6;
    private HorizontalScrollView horizontalScrollView7;
    /**
     * Chart N sits in containerN inside horizontalScrollViewN, which goes into relativeLayoutN;
     * the charts, containers and scroll views are created anew on every redraw.
     */
    private BloodHistoryChart chart1;
    private BloodHistoryChart chart2;
    private BloodHistoryChart chart3;
    private BloodHistoryChart chart4;
    private BloodHistoryChart chart5;
    private BloodHistoryChart chart6;
    private BloodHistoryChart chart7;
    private RelativeLayout container1;
    private RelativeLayout container2;
    private RelativeLayout container3;
    private RelativeLayout container4;
    private RelativeLayout container5;
    private RelativeLayout container6;
    private RelativeLayout container7;

    /**
     * Seven lists, where index k-1 holds period k's entries with one entry per date;
     * initDynamicChart uses it only when it holds exactly seven lists, which is not the case when
     * the JSON array was null or empty.
     */
    private ArrayList<ArrayList<HealthRecord>> dataList = new ArrayList<ArrayList<HealthRecord>>();
    private ArrayList<Integer> periodList = new ArrayList<Integer>();
    /**
     * Per-range caches for 7, 30 and 90 days; getDataList returns a cache as it is once it is
     * non-empty, so later changes to the activity's JSON array do not reach that range.
     */
    private ArrayList<ArrayList<HealthRecord>> weekList = new ArrayList<ArrayList<HealthRecord>>();
    private ArrayList<ArrayList<HealthRecord>> mounthList = new ArrayList<ArrayList<HealthRecord>>();
    private ArrayList<ArrayList<HealthRecord>> mounth3List = new ArrayList<ArrayList<HealthRecord>>();
    private ProgressDialog loading;
    private AppContext app;
    /**
     * Latest record array read from the activity in setChartData; it is also sent whole to the
     * report screen.
     */
    private JSONArray dataJSONArray;

    /**
     * Fixed slots from the inflated layout; each redraw empties them and adds a fresh scroll view.
     */
    private RelativeLayout relativeLayout1;
    private RelativeLayout relativeLayout2;
    private RelativeLayout relativeLayout3;
    private RelativeLayout relativeLayout4;
    private RelativeLayout relativeLayout5;
    private RelativeLayout relativeLayout6;
    private RelativeLayout relativeLayout7;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // initView must run before init, because init starts the refresh that shows the loading
        // dialog, and the handler later fills the relativeLayout slots that initView looks up.
        view = inflater.inflate(R.layout.blood_blucose_history_chart, null);
        initView();
        init();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible with a range other than the last one, the lists are
        // rebuilt here on the main thread; the charts are rebuilt from dataList only when
        // initDynamicChart next runs.
        if (isVisibleToUser) {
            if (getActivity() != null) {
                // The cast requires the host to be BloodGlucoseHistoryActivity; any other host
                // throws ClassCastException here and in init and setChartData.
                int index = ((BloodGlucoseHistoryActivity) getActivity()).getSelectedDays();
                if (index != currentDays) {
                    currentDays = index;
                    setChartData(currentDays);
                }
            }
        }
    }

    /**
     * Message code that the worker in startRefreshThread sends and handleMessage checks.
     */
    private final int GETDATA = 11;
    /**
     * new Handler() binds to the looper of the thread that constructs the fragment, so
     * handleMessage runs there and not on the worker thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed for any message, before the what check.
            if (loading != null)
                loading.dismiss();
            // A refresh that ends after the screen has closed draws nothing.
            if (msg.what == GETDATA && getActivity() != null) {
                showChartData(msg.arg1);
            }
        }
    };

    private void initView() {
        // Needs an attached activity, which onCreateView has; the loading dialog is built again
        // each time the view is created.
        loading = GeneralUtils.getLoadingDialog(getActivity());
        app = (AppContext) getActivity().getApplicationContext();
        relativeLayout1 = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
        relativeLayout2 = (RelativeLayout) view.findViewById(R.id.relativeLayout2);
        relativeLayout3 = (RelativeLayout) view.findViewById(R.id.relativeLayout3);
        relativeLayout4 = (RelativeLayout) view.findViewById(R.id.relativeLayout4);
        relativeLayout5 = (RelativeLayout) view.findViewById(R.id.relativeLayout5);
        relativeLayout6 = (RelativeLayout) view.findViewById(R.id.relativeLayout6);
        relativeLayout7 = (RelativeLayout) view.findViewById(R.id.relativeLayout7);
    }

    public void init() {

        for (int i = 1; i < 7; i++) {
            periodList.add(i);
        }

        if (getActivity() != null) {
            ((BloodGlucoseHistoryActivity) getActivity()).setRefreshChartDataListener(this);
            int index = ((BloodGlucoseHistoryActivity) getActivity()).getSelectedDays();
            currentDays = index;

            startRefreshThread(currentDays);
        }
    }

    /**
     * 初始化血糖图表
     */
    private void initDynamicChart() {
        // Every call inflates seven new scroll views and builds seven new charts, so chart state
        // such as a drawn mark does not survive a refresh.
        horizontalScrollView1 = (HorizontalScrollView) LayoutInflater.from(getActivity()).inflate(R.layout.bp_horizontal_scroll_view, null);
        horizontalScrollView2 = (HorizontalScrollView) LayoutInflater.from(getActivity()).inflate(R.layout.bp_horizontal_scroll_view, null);
        horizontalScrollView3 = (HorizontalScrollView) LayoutInflater.from(getActivity()).inflate(R.layout.bp_horizontal_scroll_view, null);
        horizontalScrollView4 = (HorizontalScrollView) LayoutInflater.from(getActivity()).inflate(R.layout.bp_horizontal_scroll_view, null);
        horizontalScrollView5 = (HorizontalScrollView) LayoutInflater.from(getActivity()).inflate(R.layout.bp_horizontal_scroll_view, null);
        horizontalScrollView6 = (HorizontalScrollView) LayoutInflater.from(getActivity()).inflate(R.layout.bp_horizontal_scroll_view, null);
        horizontalScrollView7 = (HorizontalScrollView) LayoutInflater.from(getActivity()).inflate(R.layout.bp_horizontal_scroll_view, null);

        container1 = (RelativeLayout) horizontalScrollView1.findViewById(R.id.container);
        container2 = (RelativeLayout) horizontalScrollView2.findViewById(R.id.container);
        container3 = (RelativeLayout) horizontalScrollView3.findViewById(R.id.container);
        container4 = (RelativeLayout) horizontalScrollView4.findViewById(R.id.container);
        container5 = (RelativeLayout) horizontalScrollView5.findViewById(R.id.container);
        container6 = (RelativeLayout) horizontalScrollView6.findViewById(R.id.container);
        container7 = (RelativeLayout) horizontalScrollView7.findViewById(R.id.container);

        chart1 = new BloodHistoryChart(getActivity());
        // callBackClick stores whether and where to draw the mark for the touched index, and
        // invalidate redraws the chart with it; callBackClick2 opens the report for the tapped
        // item, turning its id into a string with + "". Charts 2 to 7 are wired the same way, each
        // to itself.
        chart1.setOnCallBackClick(new BloodHistoryChart.CallBackInterface() {
            @Override
            public void callBackClick(float x, float y, int index, boolean show) {
                chart1.setDrawMrak(show, x, y, index);
                chart1.invalidate();
            }

            @Override
            public void callBackClick2(pillar item) {
                startReportActivity(item.getTime(), item.getId() + "");
            }
        });
        chart2 = new BloodHistoryChart(getActivity());
        chart2.setOnCallBackClick(new BloodHistoryChart.CallBackInterface() {
            @Override
            public void callBackClick(float x, float y, int index, boolean show) {
                chart2.setDrawMrak(show, x, y, index);
                chart2.invalidate();
            }

            @Override
            public void callBackClick2(pillar item) {
                startReportActivity(item.getTime(), item.getId() + "");
            }
        });
        chart3 = new BloodHistoryChart(getActivity());
        chart3.setOnCallBackClick(new BloodHistoryChart.CallBackInterface() {
            @Override
            public void callBackClick(float x, float y, int index, boolean show) {
                chart3.setDrawMrak(show, x, y, index);
                chart3.invalidate();
            }

            @Override
            public void callBackClick2(pillar item) {
                startReportActivity(item.getTime(), item.getId() + "");
            }
        });
        chart4 = new BloodHistoryChart(getActivity());
        chart4.setOnCallBackClick(new BloodHistoryChart.CallBackInterface() {
            @Override
            public void callBackClick(float x, float y, int index, boolean show) {
                chart4.setDrawMrak(show, x, y, index);
                chart4.invalidate();
            }

            @Override
            public void callBackClick2(pillar item) {
                startReportActivity(item.getTime(), item.getId() + "");
            }
        });
        chart5 = new BloodHistoryChart(getActivity());
        chart5.setOnCallBackClick(new BloodHistoryChart.CallBackInterface() {
            @Override
            public void callBackClick(float x, float y, int index, boolean show) {
                chart5.setDrawMrak(show, x, y, index);
                chart5.invalidate();
            }

            @Override
            public void callBackClick2(pillar item) {
                startReportActivity(item.getTime(), item.getId() + "");
            }
        });
        chart6 = new BloodHistoryChart(getActivity());
        chart6.setOnCallBackClick(new BloodHistoryChart.CallBackInterface() {
            @Override
            public void callBackClick(float x, float y, int index, boolean show) {
                chart6.setDrawMrak(show, x, y, index);
                chart6.invalidate();
            }

            @Override
            public void callBackClick2(pillar item) {
                startReportActivity(item.getTime(), item.getId() + "");
            }
        });
        chart7 = new BloodHistoryChart(getActivity());
        chart7.setOnCallBackClick(new BloodHistoryChart.CallBackInterface() {
            @Override
            public void callBackClick(float x, float y, int index, boolean show) {
                chart7.setDrawMrak(show, x, y, index);
                chart7.invalidate();
            }

            @Override
            public void callBackClick2(pillar item) {
                startReportActivity(item.getTime(), item.getId() + "");
            }
        });

        // The date axis comes from a 30-day list sorted with false as the second argument,
        // whatever currentDays is. If sortList throws ParseException, no chart gets data, but all
        // seven are still attached empty.
        ArrayList<String> dateList = TimeUtil.getDateList(30);
        try {
            ArrayList<String> descList = TimeUtil.sortList(dateList, false);
            // Charts get data only when dataList has all seven period lists; with an empty array
            // dataList is empty and the charts are added without setData.
            if (dataList != null && dataList.size() == 7) {
                chart1.setData(dataList.get(0), nromalBefore, descList);
                chart2.setData(dataList.get(1), nromalAfter, descList);
                chart3.setData(dataList.get(2), nromalBefore, descList);
                chart4.setData(dataList.get(3), nromalAfter, descList);
                chart5.setData(dataList.get(4), nromalBefore, descList);
                chart6.setData(dataList.get(5), nromalAfter, descList);
                chart7.setData(dataList.get(6), nromalBefore, descList);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        container1.removeAllViews();
        container2.removeAllViews();
        container3.removeAllViews();
        container4.removeAllViews();
        container5.removeAllViews();
        container6.removeAllViews();
        container7.removeAllViews();
        container1.addView(chart1);
        container2.addView(chart2);
        container3.addView(chart3);
        container4.addView(chart4);
        container5.addView(chart5);
        container6.addView(chart6);
        container7.addView(chart7);

        // Clearing the fixed slots first keeps the previous redraw's scroll view from staying
        // alongside the new one.
        relativeLayout1.removeAllViews();
        relativeLayout2.removeAllViews();
        relativeLayout3.removeAllViews();
        relativeLayout4.removeAllViews();
        relativeLayout5.removeAllViews();
        relativeLayout6.removeAllViews();
        relativeLayout7.removeAllViews();
        // One params object is shared by all seven scroll views: full width and height with a 25
        // dp left margin.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = 0;
        // At density 2.0, dip2px(25) gives (int)(50 + 0.5) = 50 px.
        layoutParams.leftMargin = dip2px(25);
        layoutParams.bottomMargin = 0;
        relativeLayout1.addView(horizontalScrollView1, layoutParams);
        relativeLayout2.addView(horizontalScrollView2, layoutParams);
        relativeLayout3.addView(horizontalScrollView3, layoutParams);
        relativeLayout4.addView(horizontalScrollView4, layoutParams);
        relativeLayout5.addView(horizontalScrollView5, layoutParams);
        relativeLayout6.addView(horizontalScrollView6, layoutParams);
        relativeLayout7.addView(horizontalScrollView7, layoutParams);
    }

    public void startReportActivity(String date, String id) {
        // Until a record array has been read, a toast is shown instead of opening the report.
        if (dataJSONArray != null) {
            Intent intent = new Intent(getActivity(), BloodGlucoseReportActivity.class);
            Bundle bundle = new Bundle();
            // The report receives the whole array as a string, plus the tapped id, its date and
            // the current range as timeIndex.
            bundle.putString("data_json", dataJSONArray.toString());
            bundle.putString("id", id);
            bundle.putString("date", date);
            bundle.putInt("timeIndex", currentDays);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }else{
            MyToast.showToast("数据不存在");
        }
    }

    public int dip2px(float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before the int cast: 25 dp at density 1.5 is
        // 37.5 + 0.5 = 38 px. getResources needs the fragment to be attached.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void refreshChartData(int timeQuantum) {
        // Entry point for range changes pushed by the activity after init registered this fragment
        // as the listener.
        currentDays = timeQuantum;
        startRefreshThread(timeQuantum);
    }

    /**
     * The timeQuantum argument is not used; the thread reads currentDays, so callers must set
     * currentDays first, as refreshChartData and init do.
     */
    public void startRefreshThread(final int timeQuantum) {
        // When detached no dialog is shown, but the worker still runs and messages the handler.
        if (loading != null && getActivity() != null) {
            loading.show();
        }
        // Data is built off the main thread, and the views are built only in the handler on the
        // main thread; the message carries currentDays as read when the work finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread and writes dataJSONArray, dataList and the range
                // caches, which the main thread later reads in initDynamicChart.
                setChartData(currentDays);
                Message msg = new Message();
                msg.what = GETDATA;
                msg.arg1 = currentDays;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    public void setChartData(int timeQuantum) {
        // Without an attached activity nothing changes; values other than 7, 30 and 90 leave
        // dataList as it was.
        if (getActivity() != null) {
            // The array is read from the activity on each call, but a new array only reaches
            // ranges whose cache is still empty.
            dataJSONArray = ((BloodGlucoseHistoryActivity) getActivity()).getDataJsonArray();
            switch (timeQuantum) {
                case 7:
                    weekList = getDataList(timeQuantum);
                    dataList = weekList;
                    break;
                case 30:
                    mounthList = getDataList(timeQuantum);
                    dataList = mounthList;
                    break;
                case 90:
                    mounth3List = getDataList(timeQuantum);
                    dataList = mounth3List;
                    break;
                default:
                    break;
            }
        }
    }

    public void showChartData(int timeQuantum) {
        // Builds from dataList as the last setChartData left it, whatever range the argument
        // names.
        initDynamicChart();
    }

    public ArrayList<ArrayList<HealthRecord>> getDataList(int time) {
        ArrayList<ArrayList<HealthRecord>> data;
        // Cache hit: a non-empty list for the requested range is returned without looking at the
        // JSON array.
        if (time == 7 && weekList != null && weekList.size() > 0) {
            data = weekList;
        } else if (time == 30 && mounthList != null && mounthList.size() > 0) {
            data = mounthList;
        } else if (time == 90 && mounth3List != null && mounth3List.size() > 0) {
            data = mounth3List;
        } else {
            // Dates from TimeUtil.getDateList(time) are compared as strings with each record's
            // measure_time formatted by TimeUtil.getDate(..., true), so both must produce the same
            // format for records to match.
            ArrayList<String> list = TimeUtil.getDateList(time);
            data = new ArrayList<>();
            // With a null or empty array an empty list is returned, and it is not cached because
            // the checks above require size > 0.
            if (dataJSONArray != null && dataJSONArray.length() > 0) {
                // k runs from 1 to 7 over period values, giving seven lists; records with any
                // other period value are left out.
                for (int k = 1; k < 8; k++) {
                    ArrayList<HealthRecord> dataItem = new ArrayList<>();
                    // Holds the dates already filled for this period, so each date gets at most
                    // one record.
                    ArrayList<String> existingTime = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        boolean isItemHasData = false;
                        String time_ = list.get(i);
                        if (!existingTime.contains(time_)) {
                            for (int j = 0; j < dataJSONArray.length(); j++) {
                                // Once this date is filled, the else branch ends the scan, so only
                                // the first matching record in array order is kept: with records A
                                // then B both for date D and period 2, period 2's list gets A and
                                // B is skipped.
                                if (!existingTime.contains(time_)) {
                                    JSONObject obj = dataJSONArray.optJSONObject(j);
                                    // measure_time is read as a string, parsed as a long, then
                                    // formatted into the same date form as the date list.
                                    String measure_time = TimeUtil.getDate(Long.parseLong(obj.optString("measure_time")), true);
                                    int period = obj.optInt("period");
                                    if (time_.equals(measure_time) && k == period) {
                                        HealthRecord healthRecord = new HealthRecord();
                                        healthRecord.setTime(measure_time);
                                        healthRecord.setValue(obj.optString("value"));
                                        healthRecord.setCode(obj.optString("period"));
                                        healthRecord.setParamLogId(obj.optString("id"));
                                        healthRecord.setState(obj.optInt("state"));
                                        dataItem.add(healthRecord);
                                        existingTime.add(measure_time);
                                        isItemHasData = true;
                                    }
                                } else {
                                    break;
                                }
                            }
                            // A date with no record for this period still gets an entry with value
                            // "-1" and only the time set, so each period list stays aligned with
                            // the date list.
                            if (!isItemHasData) {
                                HealthRecord healthRecord = new HealthRecord();
                                healthRecord.setTime(time_);
                                healthRecord.setValue("-1");
                                dataItem.add(healthRecord);
                            }
                        }
                    }
                    // The list is added even when all its entries are "-1" placeholders.
                    data.add(dataItem);
                }
            }
        }
        return data;
    }

}
