/*
 * Shows a blood-pressure health report for one time range. onCreate builds the views and sends one
 * GET request with the login token, profile id, and the type and time range taken from the
 * launching intent. The reply arrives in onDataChanged, which fills the text summary and swaps the
 * empty data of the level, time-of-day and average bar charts for real data. It also splits the
 * per-measurement array into parallel high, low and time arrays plus their difference; the
 * difference feeds the line chart and the arrays reach the scrollable pillar chart through
 * dateMap. The progress dialog opens when the request is sent and closes in onDataChanged or
 * onError, and touches on the pillar chart come back through callBackClick.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.bean.bloodpress.pillar;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.bloodpress.BPRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.widget.HeaderView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarChartNormal;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.LargeValueFormatter;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the listener for its header, its charts, the pillar chart and the HTTP helper,
 * so each callback below is invoked by one of those objects; the empty ones take no action.
 */
public class ActBPHealthReport extends BaseActivity implements View.OnClickListener, HeaderView.HeaderViewListener, OnChartValueSelectedListener, DrawPillarChart.CallBackInterface, DomCallbackListener {

    private HeaderView mHeaderView;
    private AppContext app;
    private User user;
    /**
     * 获取用户报告
     */
    public final static int GETUSERREPORT = 0X65;
    public final static int SAVEREPORTDETAIL = 0X66;
    private ProgressDialog pd;
    /**
     * 一共测量了
     */
    private TextView tv_measure_count;
    /**
     * 最高血压 低血压
     */
    private TextView hight_hight, hight_hight_time, hight_low, hight_low_time, low_hight, low_hight_time, low_low, low_low_time, ave_hight, ave_low;
    /**
     * 血压范围描述
     */
    private TextView high_low_distance_desc;
    /**
     * Data handed to chart1: key "time" holds a String array, and "hight" and "low" hold int
     * arrays of the same length, matched index by index. A new map replaces it on each response.
     */
    private Map<String, Object> dateMap;
    /**
     * 血压等级图 每次测量值图
     */
    private BarChartNormal mChartLevel, mChartEveryTime;
    /**
     * 平均值 柱状图
     */
    private BarChart chart_avg;
    /**
     * 开始时间 结束时间
     */
    private TextView tv_begintime, tv_endtime;
    /**
     * 血压等级描述 血压等级
     */
    private TextView tv_level_desc, tv_level;


    /**
     * Slot in the page layout that hosts horizontalScrollView; it is emptied and refilled each
     * time the pillar chart is set up.
     */
    private RelativeLayout layout;
    // 自定义曲线
    private LineChart mLineChart;
    /**
     * 调高 和调低 值
     */
    int[] hightPress = {0};
    /**
     * Like hightPress, a one-element placeholder so the pillar chart has something to draw before
     * the response; onDataChanged replaces both with arrays sized to the measurement count.
     */
    int[] lowPress = {0};
    /**
     * 调高 和调低 值 时间
     */
    String[] measureTime = {"                "};
    /**
     * Formatted times for the pillar chart, one per entry of measureTime; it starts as a single
     * blank label and is rebuilt in onDataChanged.
     */
    private String[] time = {"                "};
    /**
     * Inflated once in inintMyChart and reused; each refresh takes it out of layout and adds it
     * back rather than inflating it again.
     */
    private View horizontalScrollView;
    /**
     * x轴值
     */
    String[] xName = {"低压", "正常", "正常偏高", "轻度", "中度", "重度"};
    /**
     * initData takes labels by index from xName when k is 1 and from this array otherwise, so the
     * count arrays are read in the same six-slot order.
     */
    String[] xTime = {"早上", "中午", "下午", "傍晚", "晚上", "夜间"};
    /**
     * Labels for the four averages in chart_avg; each is at most three characters long, so
     * initData2 uses them as they are.
     */
    String[] xTimeAll = {"早上", "白天", "夜间", "整天"};
    /**
     * 调高 调低值列表
     */
    int[] chaPress;

    /**
     * Parent of chart1 inside horizontalScrollView; it is cleared before chart1 is added, because
     * an Android view that already has a parent cannot be added again.
     */
    private RelativeLayout container;
    private DrawPillarChart chart1;
    private DrawPillarchartAxle chart2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.health_report);

        app = (AppContext) getApplication();
        user = app.getLoginInfo();
        // Created once and reused: shown when the request is sent and dismissed in onDataChanged
        // or onError.
        pd = new ProgressDialog(this);
        pd.setMessage("正在加载，请稍候！");
        // initView must run first, because the response handler writes into the views and charts
        // that initView looks up.
        initView();
        getReportDital();

    }


    /**
     * 获取用户健康报告
     */

    private void getReportDital() {


        // With no network the dialog is never shown and only a toast appears; the charts stay in
        // their empty state.
        if (app.isNetworkConnected()) {
            BPRequestHelper br = new BPRequestHelper(this, "bp_get_report");
            br.setUiDataListener(this);
            HashMap<String, Object> params = new HashMap<String, Object>();

            params.put("token", user.getToken());
            params.put("profile_id", "" + user.getProfile_id());
            // Type and time range are copied from the launching intent; if an extra is absent,
            // getStringExtra returns null and that null goes into the map.
            params.put("type", getIntent().getStringExtra("type"));
            params.put("start_time", getIntent().getStringExtra("start_time"));
            params.put("end_time", getIntent().getStringExtra("end_time"));

            // The reply comes later through onDataChanged or onError with this activity as
            // listener, so the dialog shown next stays up until one of them runs.
            br.sendGETRequest(URLs.GET_BP_REPORT, params);
            pd.show();

        } else {
            Toast.makeText(this, "网络连接失败！", Toast.LENGTH_SHORT).show();
        }

    }

    private void initView() {
        mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("健康报告");
        mHeaderView.setHeaderViewListener(this);

        tv_begintime = (TextView) findViewById(R.id.tv_begintime);
        tv_endtime = (TextView) findViewById(R.id.tv_endtime);
        tv_level = (TextView) findViewById(R.id.tv_level);
        tv_level_desc = (TextView) findViewById(R.id.tv_level_desc);
        tv_measure_count = (TextView) findViewById(R.id.tv_measure_count);
        hight_hight = (TextView) findViewById(R.id.hight_hight);
        hight_hight_time = (TextView) findViewById(R.id.hight_hight_time);
        hight_low = (TextView) findViewById(R.id.hight_low);
        hight_low_time = (TextView) findViewById(R.id.hight_low_time);
        low_hight = (TextView) findViewById(R.id.low_hight);
        low_hight_time = (TextView) findViewById(R.id.low_hight_time);
        low_low = (TextView) findViewById(R.id.low_low);
        low_low_time = (TextView) findViewById(R.id.low_low_time);
        ave_hight = (TextView) findViewById(R.id.ave_hight);
        ave_low = (TextView) findViewById(R.id.ave_low);


        high_low_distance_desc = (TextView) findViewById(R.id.high_low_distance_desc);
        mChartLevel = (BarChartNormal) findViewById(R.id.chartlevle);
        // Both bar charts start with the empty data from getComplexity; the real BarData is set
        // when the response arrives.
        inintChart(mChartLevel);
        mChartEveryTime = (BarChartNormal) findViewById(R.id.chart_every_time);
        inintChart(mChartEveryTime);
        ///////////////////血压测量值列表/////////////////////////////////////////////
        layout = (RelativeLayout) findViewById(R.id.layout);

        chart2 = (DrawPillarchartAxle) findViewById(R.id.chart2);
        // layout must already be looked up, because inintMyChart places the inflated scroll view
        // inside it.
        inintMyChart();
        //////////////////平均值 柱状图////////////////////////////////////////////////////
        chart_avg = (BarChart) findViewById(R.id.chart_avg);
        inintChartTwo(chart_avg);

        //////////////////自定义曲线//////////////////////////////////////
        mLineChart = (LineChart) findViewById(R.id.chartline);
        inintChartLine(mLineChart);
    }

    /**
     *   血压测量值，列表，初始化
     */
    private void inintMyChart() {

        // Inflated without a parent, then attached to layout by hand below with explicit layout
        // params.
        horizontalScrollView=LayoutInflater.from(this).inflate(R.layout.bp_horizontal_scroll_view,null);


        container = (RelativeLayout) horizontalScrollView
                .findViewById(R.id.container);

        chart1 = new DrawPillarChart(this);
        chart1.setOnCallBackClick(this);
        chart1.setShow(false);

        dateMap = new HashMap<String, Object>();
        dateMap.put("time", measureTime);
        dateMap.put("hight", hightPress);
        dateMap.put("low", lowPress);
        // Placeholder data so the pillar chart can draw before the report arrives.
        chart1.setDate(dateMap);

        // Clearing first keeps exactly one chart1 inside container.
        container.removeAllViews();
        container.addView(chart1);

        layout.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

        layoutParams.topMargin = 0;
        // 22dp converted to pixels; onDataChanged uses the same margin, so the chart keeps its
        // position after a refresh.
        layoutParams.leftMargin = DrawPillarChart.dip2px(this, 22);
        layoutParams.bottomMargin = 0;
        layout.addView(horizontalScrollView, layoutParams);
    }


    //////////////////自定义曲线 初始化控件//////////////////////////////////////

    private void inintChartLine(LineChart myLineChart) {
        myLineChart.setOnChartValueSelectedListener(this);
        myLineChart.setUnit("");// 设置y的单位 ，可以为空
        myLineChart.setDrawUnitsInChart(true);
        // The Y axis is not forced down to zero, so its range follows the plotted difference
        // values.
        myLineChart.setStartAtZero(false);
        myLineChart.setDrawYValues(false);
        myLineChart.setDrawBorder(true);
        // description text
        myLineChart.setDescription("");
        myLineChart.setNoDataTextDescription("");
        // enable value highlighting
        myLineChart.setHighlightEnabled(true);//是否可以点击高亮
        myLineChart.setDrawXLabels(true);

        myLineChart.setTouchEnabled(true);
        // enable dragging
        myLineChart.setDragEnabled(true);
        myLineChart.setDrawLegend(false);
        YLabels mYLabels = myLineChart.getYLabels();
        mYLabels.setLabelCount(2);


        myLineChart.setDrawGridBackground(false);//颜色背景 boolean
        myLineChart.setDrawVerticalGrid(false);
        myLineChart.setDrawHorizontalGrid(true);

        // Only the bottom and left borders are drawn, which form the axes.
        myLineChart.setBorderPositions(
                new BarLineChartBase.BorderPosition[]{
                        BarLineChartBase.BorderPosition.BOTTOM, BarLineChartBase.BorderPosition.LEFT
                });

        XLabels mXLabels = myLineChart.getXLabels();

        mXLabels.setPosition(XLabels.XLabelPosition.BOTTOM);

        myLineChart.setPinchZoom(false);
        myLineChart.setClickable(false);
        myLineChart.setDoubleTapToZoomEnabled(false);
        mXLabels.setSpaceBetweenLabels(1);
        // Keeps the first and last x labels inside the chart bounds instead of clipping them.
        mXLabels.setAvoidFirstLastClipping(true);
    }

    /**
     * 初始化平均值柱状图
     */
    private void inintChartTwo(BarChart myChartTwo) {
        myChartTwo.setOnChartValueSelectedListener(this);
        myChartTwo.setDescription("");// 图标注释
        myChartTwo.setDrawYValues(false);//y轴刻度上面是否显示数字
        myChartTwo.setPinchZoom(false);//双指捏动
        myChartTwo.setValueFormatter(new LargeValueFormatter());//设置单位 显示
        myChartTwo.setDrawBarShadow(false);//柱状图 后面图框  不要
        myChartTwo.setDrawGridBackground(false);//颜色背景 boolean
        //是否显示网格线 横竖线
        myChartTwo.setDrawHorizontalGrid(false);
        myChartTwo.setDrawVerticalGrid(false);

        myChartTwo.setTouchEnabled(true);
        // Touch stays on for this chart, but tapping does not highlight bars.
        myChartTwo.setHighlightEnabled(false);


        // Turns the horizontal grid back on after it was switched off above; the later call wins,
        // so only vertical grid lines stay hidden.
        myChartTwo.setDrawHorizontalGrid(true);

        myChartTwo.setBorderPositions(
                new BarLineChartBase.BorderPosition[]{
                        BarLineChartBase.BorderPosition.BOTTOM, BarLineChartBase.BorderPosition.LEFT
                });
        myChartTwo.setDrawLegend(false);
        XLabels mXLabels = myChartTwo.getXLabels();
        mXLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
        mXLabels.setSpaceBetweenLabels(0);
        mXLabels.setCenterXLabelText(true);

        // Starts with an empty data set; onDataChanged swaps in the averages.
        BarData data = getComplexity();
        //不填的话是空状态
        myChartTwo.setData(data);
    }

    /**
     * 初始化两个图标
     */
    private void inintChart(BarChartNormal myChartLevel) {
        myChartLevel.setOnChartValueSelectedListener(this);
        myChartLevel.setDescription("");// 图标注释
        myChartLevel.setDrawYValues(false);//y轴刻度上面是否显示数字
        myChartLevel.setPinchZoom(false);//双指捏动
        myChartLevel.setValueFormatter(new LargeValueFormatter());//设置单位 显示
        myChartLevel.setDrawBarShadow(false);//柱状图 后面图框  不要
        myChartLevel.setDrawGridBackground(false);//颜色背景 boolean

        //是否显示网格线 横竖线
        myChartLevel.setDrawHorizontalGrid(false);
        myChartLevel.setDrawVerticalGrid(false);
        // These two charts ignore touch entirely, unlike chart_avg and the line chart.
        myChartLevel.setTouchEnabled(false);

        YLabels mYLabels = myChartLevel.getYLabels();
        mYLabels.setLabelCount(2);


        // As in inintChartTwo, this overrides the earlier false, so horizontal grid lines are
        // drawn.
        myChartLevel.setDrawHorizontalGrid(true);

        myChartLevel.setBorderPositions(
                new BarLineChartBase.BorderPosition[]{
                        BarLineChartBase.BorderPosition.BOTTOM, BarLineChartBase.BorderPosition.LEFT
                });
        myChartLevel.setDrawLegend(false);
        XLabels mXLabels = myChartLevel.getXLabels();
        mXLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
        mXLabels.setSpaceBetweenLabels(0);
        mXLabels.setCenterXLabelText(true);

        BarData data = getComplexity();
        //不填的话是空状态
        myChartLevel.setData(data);
    }

    /** 初始化 状态 */
    private BarData getComplexity() {
        // No labels and no data sets: the chart shows its empty state until onDataChanged replaces
        // this object.
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();

        BarData data = new BarData(xVals, dataSets);

        return data;
    }

    /**
     * Builds a single-series bar data set. With k of 1, level_count {0,3,5,1,0,0} gives a bar of
     * height 3 under 正常 and 5 under 正常偏高; any other k labels the same bars with the time-of-day
     * names.
     */
    private BarData initData(int[] level_count, int k) {

        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i < level_count.length; i++) {
            if (k == 1) {
                xVals.add(xName[i]);
            } else {
                xVals.add(xTime[i]);
            }

        }

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

        for (int i = 0; i < level_count.length; i++) {

            // Counts become bar heights at x index i.
            float val = level_count[i];
            yVals1.add(new BarEntry(val, i));
        }
        BarDataSet set1 = new BarDataSet(yVals1, "");
        set1.setColor(getResources().getColor(R.color.zhu_gaoya));


        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);
        BarData data = new BarData(xVals, dataSets);
        data.setGroupSpace(200f);


        return data;
    }

    ////////////////曲线星星图 给定值，画图///////////////////////////////////////////////////

    private void lineSetData(int[] pressCha, String[] time) {

        // Plots the differences against time. Each x label is TimeUtil.getTime of the raw time
        // with its first five characters dropped, so time and pressCha are read in matching order.
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < time.length; i++) {
            xVals.add(TimeUtil.getTime(time[i]).substring(5));
        }
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i < pressCha.length; i++) {
            // y 坐标值
            float val = pressCha[i];
            // Entry index i ties each point to the label at xVals[i].
            yVals.add(new Entry(val, i));

        }

        LineDataSet set1;

        set1 = new LineDataSet(yVals, "");
        set1.setColor(getResources().getColor(R.color.base_purple));

        set1.setCircleColor(getResources().getColor(R.color.base_purple));
        set1.setLineWidth(2f);
        set1.setCircleSize(4f);
        set1.setFillAlpha(65);
        set1.setFillColor(getResources().getColor(R.color.base_purple));
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1);

        LineData data = new LineData(xVals, dataSets);
        mLineChart.setData(data);

        // The zoom factor is pressCha.length / 3 in integer division, so 7 points give 2 and 12
        // points give 4; the user then drags through the rest.
        mLineChart.zoom(pressCha.length / 3, 0f, 0f, 0f);

        mLineChart.invalidate();
    }

    /**
     * 带两组条柱图
     *
     * @param avg_high
     * @param avg_low
     * @param time
     * @return
     */
    private BarData initData2(int[] avg_high, int[] avg_low, String[] time) {
        // Only time[0] decides the label format for every entry. If it is longer than three
        // characters, each value goes through TimeUtil.getTime with its first five characters cut;
        // otherwise values are used as they are. With xTimeAll, 早上 has two characters, so the
        // labels stay unchanged.
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < time.length; i++) {
            if (time[0].length() > 3) {
                xVals.add(TimeUtil.getTime(time[i]).substring(5));
            } else {
                xVals.add(time[i]);
            }

        }

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();
        // High and low averages become two data sets that share x indexes, so index i of each is
        // drawn as a pair under label i.
        for (int i = 0; i < avg_high.length; i++) {
            // y 坐标值
            float val = avg_high[i];
            yVals1.add(new BarEntry(val, i));

        }
        for (int i = 0; i < avg_low.length; i++) {
            // y 坐标值
            float val = avg_low[i];
            yVals2.add(new BarEntry(val, i));

        }
        //两组数据平均展示
        BarDataSet set1 = new BarDataSet(yVals1, "高压");
        set1.setColor(getResources().getColor(R.color.zhu_gaoya));
        BarDataSet set2 = new BarDataSet(yVals2, "低压");
        set2.setColor(getResources().getColor(R.color.zhu_diya));

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        // Order in dataSets sets the order of bars inside each group: high first, then low.
        dataSets.add(set1);//高低压计算
        dataSets.add(set2);
        BarData data = new BarData(xVals, dataSets);
        data.setGroupSpace(200f);


        return data;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        // Back in the header closes the report.
        this.finish();

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onValueSelected(Entry arg0, int arg1) {

    }


    @Override
    public void callBackClick(float x, float y, int i, boolean isTouchData) {
        // DrawPillarChart reports a touch with its position, the touched index and whether data
        // was hit; passing these back and invalidating makes chart1 redraw with its marker for
        // that point.
        chart1.setDrawMrak(isTouchData, x, y, i);
        chart1.invalidate();

    }

    @Override
    public void callBackClick2(pillar z) {

    }

    @Override
    public void onDataChanged(String thread_tag, Object object) {

        // Dismissed first, so the dialog closes whatever the rest of the handler does.
        pd.dismiss();
        JSONObject jsonObject = (JSONObject) object;

        JSONObject data = jsonObject.optJSONObject("data");
        // Kept in static fields, so the last loaded range is shared by every instance of this
        // activity.
        time1 = TimeUtil.getDate(data.optString("begin_time"));
        time2 = TimeUtil.getDate(data.optString("end_time"));
        tv_begintime.setText(time1);
        tv_endtime.setText(time2);
        tv_level.setText(data.optString("level"));
        tv_level_desc.setText(data.optString("level_desc"));
        tv_measure_count.setText("这段时间您一共进行了" + data.optString("measure_count") + "次血压测量，大部分血压属于“" + data.optString("level") + "”具体的血压等级分布如下表。");
        high_low_distance_desc.setText("温馨提示： " + data.optString("high_low_distance_desc"));

        // optString gives an empty string, not null, for a missing key, so the empty-string test
        // is what skips the update; the chart then keeps its previous data.
        if (data.optString("level_count") != null && !"".equals(data.optString("level_count"))) {
            // TimeUtil.getNum turns the field into an int array, one count per level bar.
            int[] level_count = TimeUtil.getNum(data.optString("level_count"));
            mChartLevel.setData(initData(level_count, 1));
            mChartLevel.invalidate();
        }


        if (data.optString("measure_time_count") != null && !"".equals(data.optString("measure_time_count"))) {
            int[] measure_time_count = TimeUtil.getNum(data.optString("measure_time_count"));
            // k of 2 labels these bars with the time-of-day names.
            mChartEveryTime.setData(initData(measure_time_count, 2));
            mChartEveryTime.invalidate();
        }


        // Runs when at least one of the two average fields is non-empty.
        if ((data.optString("avg_high") != null && !"".equals(data.optString("avg_high"))) || (data.optString("avg_low") != null && !"".equals(data.optString("avg_low")))) {

            int[] avg_high = TimeUtil.getNum(data.optString("avg_high"));
            int[] avg_low = TimeUtil.getNum(data.optString("avg_low"));
            //高压数组，低压数组，时间数组
            chart_avg.setData(initData2(avg_high, avg_low, xTimeAll));
            chart_avg.setDoubleTapToZoomEnabled(false);
            YLabels mYLabels = chart_avg.getYLabels();
            mYLabels.setLabelCount(2);
            chart_avg.invalidate();
        }


        //高压
        String hh = data.optString("high_blood_high");
        // Each of these summary fields is expected as "value_timestamp". If a field has no
        // underscore, or is missing so optString returns "", the time is left blank. The same
        // applies to ss2 through ss4. ss5 and ss6 only read index 0.
        String[] ss1 = hh.split("_");
        hight_hight.setText("高        压： " + ss1[0] + "mmHg");
        hight_hight_time.setText("发生时间： " + (ss1.length > 1 ? TimeUtil.getTime(ss1[1]) : ""));
        //低压
        String hl = data.optString("low_blood_high");
        String[] ss2 = hl.split("_");
        hight_low.setText("低        压： " + ss2[0] + "mmHg");
        hight_low_time.setText("发生时间： " + (ss2.length > 1 ? TimeUtil.getTime(ss2[1]) : ""));
        //低血压最高
        String lh = data.optString("high_blood_low");
        String[] ss3 = lh.split("_");
        low_hight.setText("高        压： " + ss3[0] + "mmHg");
        low_hight_time.setText("发生时间： " + (ss3.length > 1 ? TimeUtil.getTime(ss3[1]) : ""));
        //低血压最低
        String ll = data.optString("low_blood_low");
        String[] ss4 = ll.split("_");
        low_low.setText("低        压： " + ss4[0] + "mmHg");
        low_low_time.setText("发生时间： " + (ss4.length > 1 ? TimeUtil.getTime(ss4[1]) : ""));
        //平均值
        String ah = data.optString("sum_avg_high");
        String[] ss5 = ah.split("_");
        // Averages use only the value part; anything after an underscore is ignored.
        ave_hight.setText("高        压： " + ss5[0] + "mmHg");
        String al = data.optString("sum_avg_low");
        String[] ss6 = al.split("_");
        ave_low.setText("低        压： " + ss6[0] + "mmHg");

        ///////////////////////血压测量值的列表和 自定义曲线 考参////////////////////

        JSONArray blood_pressure_data = data.optJSONArray("blood_pressure_data");

        //初始化数组
        hightPress = new int[blood_pressure_data.length()];
        lowPress = new int[blood_pressure_data.length()];
        measureTime = new String[blood_pressure_data.length()];
        chaPress = new int[blood_pressure_data.length()];
        Log.i("mmm", "---blood_pressure_data.length()---" + blood_pressure_data.length());
        for (int j = 0; j < blood_pressure_data.length(); j++) {
            // Each element is turned into text and parsed by TimeUtil.getNum; positions 0, 1 and 2
            // are read as high pressure, low pressure and measurement time.
            String eData = blood_pressure_data.opt(j).toString();
            int[] hight_low_time = TimeUtil.getNum(eData);
            hightPress[j] = hight_low_time[0];
            lowPress[j] = hight_low_time[1];
            // The time number is kept as a string so it can be passed to TimeUtil.getTime later.
            measureTime[j] = hight_low_time[2] + "";


            // The difference is what the line chart plots; a reading of 130 over 85 gives 45.
            chaPress[j] = hightPress[j] - lowPress[j];
        }
        // The line chart gets the raw time strings and formats its labels itself.
        lineSetData(chaPress, measureTime);//曲线方法，赋值
        dateMap = new HashMap<String, Object>();
        // The pillar chart gets formatted times; they go into a separate array so measureTime
        // stays raw.
        time = new String[measureTime.length];
        for (int z = 0; z < measureTime.length; z++) {
            time[z] = TimeUtil.getTime(measureTime[z]);
        }
        dateMap.put("time", time);
        dateMap.put("hight", hightPress);
        dateMap.put("low", lowPress);

        // The fresh map replaces the placeholder one, and chart1 is then re-added to container,
        // repeating the steps of inintMyChart.
        chart1.setDate(dateMap);
        container.removeAllViews();
        container.addView(chart1);

        // horizontalScrollView is already inside layout from inintMyChart, so layout is cleared
        // before adding it back; adding a view that still has a parent throws
        // IllegalStateException.
        layout.removeAllViews();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

        layoutParams.topMargin = 0;
        layoutParams.leftMargin = DrawPillarChart.dip2px(this, 22);
        layoutParams.bottomMargin = 0;
        layout.addView(horizontalScrollView, layoutParams);


    }

    /**
     * Static, so shared across instances; written only in onDataChanged.
     */
    private static String time1, time2;

    @Override
    public void onError(String errorCode, String errorMessage) {
        // An error only closes the dialog; the views keep their placeholder content and no message
        // is shown.
        pd.dismiss();

    }


}
