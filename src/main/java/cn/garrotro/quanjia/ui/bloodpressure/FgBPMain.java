/*
 * Shows one day's blood-pressure report and manages the bound measuring device. It sends two
 * server requests: a device list and a single-day report. Both answer through onDataChanged, which
 * tells them apart by tag. The device list can start the Bluetooth service for a "THREESEVEN"
 * device or open the renewal dialog for a "KANG" device. The report fills the values, colours,
 * trend, weekly counts and pie chart, updates the stored task state, and broadcasts today's report
 * to the right menu. A broadcast receiver follows the connection through the dialogs and the
 * shared isConnect flag, and refetches the report when the service says a full reading has
 * arrived.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.bean.bloodpress.BPDevice;
import cn.garrotro.quanjia.bean.bloodpress.BPSingleReport;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.bloodpress.BPRequestHelper;
import cn.garrotro.quanjia.http.request.bloodpress.SingleReportRequestHelper;
import cn.garrotro.quanjia.ui.mycenter.WebviewActivity;
import cn.garrotro.quanjia.ui.task.MyUtil;
import cn.garrotro.quanjia.ui.task.UserTaskInfo;
import cn.garrotro.quanjia.util.TimeUtil;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Legend;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.belvetia.open.sdk.MhealthApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血压模块主界面
 */
public class FgBPMain extends Fragment implements View.OnClickListener, DomCallbackListener {

    private LinearLayout ll_binding;// 绑定设备
    private TextView tv_manual_input;// 手动输入
    private ImageView iv_fresh_view;// 刷新
    private ImageView iv_report_btn;// 报告列表
    private LinearLayout ll_menu_open;// 开启右侧菜单
    private SlidingMenu menu;// 右侧滑动菜单
    private FgMenuRight rightMenuFragment;// 右侧菜单右fragment
    private TextView tv_more_than_5;

    private TextView tv_today;// 今日最新测量
    private TextView tv_last_time;// 当天最后一次测量时间
    private TextView tv_hp_value;// 高压值
    private TextView tv_lp_value;// 低压值
    private TextView tv_hr_value;// 脉率值
    private ImageView iv_doctor;// 医生头像
    private TextView tv_brief_tip;// 简要报告提示
    // 蓝牙广播接受器
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                connectDialog.dismiss();
                // isCloseUnconnect is set when the user closes the unconnect dialog, so later
                // disconnects stay silent until a refresh clears it.
                if (!isCloseUnconnect) {
                    unConnectDialog.show();
                }
                isConnect = false;
            }
            if (intent.getAction().equals("Buletooth37ServiceBroadcast")) {
                switch (intent.getIntExtra("action", 0)) {
                    case CONNECTING:
                        // The guard keeps repeated CONNECTING broadcasts from showing the dialog
                        // again. It also swaps out the unconnect dialog so the two never show
                        // together.
                        if (!connectDialog.isShowing()) {
                            unConnectDialog.dismiss();
                            connectDialog.show();
                        }
                        break;
                    case CONNECTSUCCEED:
                        connectDialog.dismiss();
                        isConnect = true;
                        Toast.makeText(getActivity(), "连接成功！开始测量！", Toast.LENGTH_SHORT).show();
                        break;
                    case UPDATASUCCEED:
                        // A complete reading is on the server side only after upload, so the
                        // report is fetched again to show it.
                        getData();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    private BluetoothAdapter mBluetoothAdapter;// 蓝牙适配器
    private MhealthApplication mhealthApp;
    private TextView tv_device_name;// 设备名称
    private ImageView iv_connect_status;// 连接状态

    private TextView tv_trend_info;// 测量趋势信息
    private PieChart mChart;// 正常异常测量比例饼图
    /**
     * Equal slices used as a placeholder before any counts arrive, and whenever both counts are
     * equal.
     */
    private int[] noDate = {1, 1};// 无数据时按1:1显示
    /**
     * Sent as the "action" extra of the right-menu broadcast in setResult.
     */
    private static final int CHANGE_DATA = 100;// 用于通知右侧菜单本次测量数据改变
    /**
     * CONNECTING, CONNECTSUCCEED and UPDATASUCCEED are compared with the "action" extra of the
     * service broadcast in mReceiver.
     */
    private static final int CONNECTING = 110;// 用于通知蓝牙连接的状态
    private static final int CONNECTSUCCEED = 111;// 用于通知蓝牙连接的状态
    private static final int UPDATASUCCEED = 112;// 蓝牙收到完整数据
    private String date = "";// 测量报告日期
    private TextView lastmouth_unusual;// 测量异常次数
    private TextView measure_number;// 测量次数
    private TextView tv_usual;// 正常的次数
    private TextView tv_unusual;// 异常的次数
    /**
     * Set in onDataChanged when a bound, active device has the code "THREESEVEN".
     */
    private boolean is37 = false;// 是否已绑定37度
    private boolean iskang = false;// 是否已绑定康泰
    private AppContext app;// 全局上下文收集的一些数据
    private User user;// 用户实体
    private boolean isCloseAllDialog = false;// 所有dialog的关闭状态
    private boolean isCloseConnect = false;// 连接dialog的关闭状态
    private boolean isCloseUnconnect = false;// 未连接dialog的关闭状态，关闭后不显示未连接dialog
    private boolean isRenewClose = false;// 续费关闭
    /**
     * Static, so it is shared by every instance and outlives this fragment. It is set true on
     * CONNECTSUCCEED and false on an ACL disconnect. It stops a new connection attempt when the
     * device list is reloaded while a connection is already up.
     */
    public static boolean isConnect = false;// 是否已连接
    private ProgressDialog pd;
    private List<BPDevice> devices;// 设备列表

    private BPCustomDialog connectSucceedDialog;// 连接成功的Dialog
    private BPCustomDialog renewDialog;// 过期续费Dialog

    private ImageView iv_close;// dialog关闭

    private BPCustomDialog unConnectDialog;// 连接失败的Dialog
    private Button btn_connect;// 连接按钮

    private BPCustomDialog connectDialog;// 正在连接Dialog
    private ImageView iv_connectingclose;// dialog关闭
    private ImageView iv_progress;

    private ImageView renew_dailog_close;// 续费dialog关闭
    private Button renewBtn;// 续费按钮
    private TextView tv1;// 已过期/即将到期

    private ImageView iv_connectsucceed_close;// 连接成功dialog关闭
    /**
     * The commodity serial of the "KANG" device is appended to this to form the purchase page
     * address.
     */
    private static String MURL = URLs.H5_HOST + "miaofuwu/buy.html?commodity_sn=";

    public static boolean isShow = true;
    /**
     * Filled from the "KANG" device's commodity_sn. While it stays empty, the renew button only
     * closes the dialog.
     */
    private String kang_sn = "";

    /**
     * The receiver is registered here, before any view or dialog exists, and is unregistered in
     * onDestroy. The two calls must stay paired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction("Buletooth37ServiceBroadcast");
        getActivity().registerReceiver(mReceiver, filter);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();// 获取蓝牙适配器
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent, so root layout parameters from the XML are not
        // applied against the container.
        View v = inflater.inflate(R.layout.bp_fg_main, null);
        // The order matters. init supplies app, user and pd to the requests. initView and
        // initDialog create the views and dialogs that the responses touch. Only after that are
        // the two requests sent.
        init();
        initView(v);
        initPieChart(v);
        initSliding();
        initData();// 初始化Fragment传递过来的数据
        initDialog();// 初始化对话框
        // The two requests run independently, and either callback dismisses the shared progress
        // dialog. The dialog may therefore close before the second response arrives.
        getDeviceList();// 获取绑定设备列表
        getData();// 获取本次测量数据
        return v;
    }

    private void init() {
        // Assumes the host application class is AppContext, otherwise the cast throws.
        app = (AppContext) getActivity().getApplication();
        user = app.getLoginInfo();
        pd = new ProgressDialog(getActivity());
        pd.setMessage("正在加载，请稍候！");
        devices = new ArrayList<BPDevice>();
    }

    private void initView(View v) {
        ll_binding = (LinearLayout) v.findViewById(R.id.ll_binding);
        tv_manual_input = (TextView) v.findViewById(R.id.tv_manual_input);
        iv_fresh_view = (ImageView) v.findViewById(R.id.iv_fresh_view);
        iv_report_btn = (ImageView) v.findViewById(R.id.iv_report_btn);
        ll_menu_open = (LinearLayout) v.findViewById(R.id.ll_menu_open);
        tv_today = (TextView) v.findViewById(R.id.tv_today);
        tv_last_time = (TextView) v.findViewById(R.id.tv_last_time);
        tv_hp_value = (TextView) v.findViewById(R.id.tv_hp_value);
        tv_lp_value = (TextView) v.findViewById(R.id.tv_lp_value);
        tv_hr_value = (TextView) v.findViewById(R.id.tv_hr_value);
        iv_doctor = (ImageView) v.findViewById(R.id.iv_doctor);
        tv_brief_tip = (TextView) v.findViewById(R.id.tv_brief_tip);
        tv_trend_info = (TextView) v.findViewById(R.id.tv_trend_info);
        lastmouth_unusual = (TextView) v.findViewById(R.id.lastmouth_unusual);
        measure_number = (TextView) v.findViewById(R.id.measure_number);
        tv_usual = (TextView) v.findViewById(R.id.tv_usual);
        tv_unusual = (TextView) v.findViewById(R.id.tv_unusual);
        tv_device_name = (TextView) v.findViewById(R.id.tv_device_name);
        iv_connect_status = (ImageView) v.findViewById(R.id.iv_connect_status);
        tv_more_than_5 = (TextView) v.findViewById(R.id.tv_more_than_5);
        ll_binding.setOnClickListener(this);
        tv_manual_input.setOnClickListener(this);
        iv_fresh_view.setOnClickListener(this);
        iv_report_btn.setOnClickListener(this);
        ll_menu_open.setOnClickListener(this);
    }

    /**
     * Interaction and labels are turned off, so the chart only shows the ratio of abnormal to
     * normal counts.
     */
    private void initPieChart(View v) {
        mChart = (PieChart) v.findViewById(R.id.my_chart);
        mChart.setClickable(false);
        mChart.setDrawYValues(false); // 不显示y值
        mChart.setDrawXValues(false);// 不显示x值
        mChart.setDrawCenterText(false);// 不显示中间文字
        mChart.setTouchEnabled(false); // 设置touch触碰事件
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(0xbbffffff);// 中央区域颜色
        mChart.setHoleRadius(30f);// 中央白色区域半径
        mChart.setTransparentCircleRadius(38f);// 透明部分半径
        mChart.setDescription("");
        mChart.setRotationAngle(270); // 旋转起始角度
        // With percent values, the slices show proportions. For example, counts 3 and 7 draw as
        // 30% and 70%.
        mChart.setUsePercentValues(true);// 数据变为%
        // Draws equal slices until the report response replaces them in showViewWithData.
        setData(noDate);// 第一次无任何数据
        mChart.animateXY(1500, 1500);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.NONE);
    }

    /**
     * Attaches a right-hand sliding menu to the host activity. FgMenuRight is placed into
     * rl_right_menu of the menu layout. The menu fragment receives today's report through the
     * broadcast sent in setResult.
     */
    private void initSliding() {
        this.rightMenuFragment = new FgMenuRight();// 右侧滑动菜单的Fragment
        menu = new SlidingMenu(getActivity());// 侧边栏-动画效果和布局
        menu.setMode(SlidingMenu.RIGHT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.bp_rightmenu_shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.15f);
        menu.attachToActivity(getActivity(), SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.bp_fg_rightmenu);
        // commitAllowingStateLoss lets the transaction go through even after the activity has
        // saved its state, instead of throwing.
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.rl_right_menu, rightMenuFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Requires an arguments bundle; getArguments returning null would throw here. An empty, null,
     * "bloodpressure" or "1970-01-01" date counts as today, the same test getData uses.
     */
    private void initData() {
        date = this.getArguments().getString("date");
        Log.i("mmm", "date" + date);
        if (date != null && !"".equals(date) && !"bloodpressure".equals(date) && !"1970-01-01".equals(date)) {
            tv_today.setText(date + " ");
        } else {
            tv_today.setVisibility(View.VISIBLE);
            tv_today.setText("今日最新测量 ");
        }
        tv_more_than_5.setVisibility(View.GONE);

    }

    /**
     * Builds three dialogs. The close and connect views of connectDialog and unConnectDialog route
     * to onClick by id. The renewal dialog uses its own listeners.
     */
    private void initDialog() {
        connectDialog = new BPCustomDialog(getActivity(), R.layout.bluetooth_connecting_dialog);
        iv_connectingclose = (ImageView) connectDialog.findViewById(R.id.iv_connectingclose);
        iv_connectingclose.setOnClickListener(this);
        // dialog动画代码
        connectDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The view lookup and animation sit in the show listener, so the rotation starts
                // again on every show.
                iv_progress = (ImageView) connectDialog.findViewById(R.id.iv2);
                Animation animation = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.bp_img_rotate);
                iv_progress.setAnimation(animation);
                animation.start();
            }
        });

        unConnectDialog = new BPCustomDialog(getActivity(), R.layout.bluetooth_unconnect_dialog);
        btn_connect = (Button) unConnectDialog.findViewById(R.id.btn_connect);
        iv_close = (ImageView) unConnectDialog.findViewById(R.id.iv_close);
        btn_connect.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        // 续费dialog
        renewDialog = new BPCustomDialog(getActivity(), R.layout.bp_renew_dialog);
        // This view shares the id iv_close with the unconnect dialog. It has its own listener, so
        // it never reaches the iv_close case in onClick.
        renew_dailog_close = (ImageView) renewDialog.findViewById(R.id.iv_close);
        tv1 = (TextView) renewDialog.findViewById(R.id.tv1);
        renewBtn = (Button) renewDialog.findViewById(R.id.tv_renew);
        renew_dailog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renewDialog.dismiss();
                isRenewClose = true;
            }
        });
        renewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection the dialog stays open and only a toast appears.
                if (app.isNetworkConnected()) {
                    renewDialog.dismiss();
                    if (!"".equals(kang_sn) && kang_sn != null) {
                        Intent intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("buy_url", MURL + kang_sn);
                        intent.putExtra("page_type", 8);
                        getActivity().startActivity(intent);
                    }
                } else {
                    Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * The response comes back tagged "bp_device_list" in onDataChanged. That is where connection
     * or renewal is decided, so this call also serves as the reconnect action.
     */
    private void getDeviceList() {
        if (app.isNetworkConnected()) {
            BPRequestHelper abr = new BPRequestHelper(getActivity(), "bp_device_list");
            abr.setUiDataListener(this);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("profile_id", user.getProfile_id());
            params.put("type", 1);
            params.put("token", user.getToken());
            abr.sendGETRequest(URLs.GET_DEVICE_LIST, params);
        } else {
            Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The response comes back tagged "bp_get_bp_single_report". The progress dialog is shown only
     * when the request is sent and is dismissed by either callback.
     */
    private void getData() {
        String nowDate = TimeUtil.getTodayDate();// 以当前时间为要获取的时间
        // The argument date, when given, replaces today's date as the report day; the placeholders
        // "bloodpressure" and "1970-01-01" (no measurement yet) mean today.
        if (!"".equals(date) && date != null && !"bloodpressure".equals(date) && !"1970-01-01".equals(date)) {// 若从Fragment的bundle中获取时间，则以它为参考时间
            nowDate = date;
        }
        if (app.isNetworkConnected()) {
            SingleReportRequestHelper srrh = new SingleReportRequestHelper(getActivity(),
                    "bp_get_bp_single_report");
            srrh.setUiDataListener(this);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("token", user.getToken());
            params.put("profile_id", user.getProfile_id() + "");
            params.put("day", nowDate);
            srrh.sendGETRequest(URLs.GET_BP_SINGLE_REPORT, params);
            pd.show();
        } else {
            Toast.makeText(getActivity(), "网络连接失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each count becomes one entry at index i with an empty x label. The two colours apply in
     * order: the first slice is the darker one, the second the lighter.
     */
    private void setData(int[] mUnusualDate) {
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < mUnusualDate.length; i++) {
            yVals.add(new Entry(mUnusualDate[i], i));
            xVals.add("");
        }
        // 参数2为说明
        PieDataSet set1 = new PieDataSet(yVals, "");
        set1.setSliceSpace(2f);
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(0xff9e8e7b);
        colors.add(0xffd4cbbf);
        set1.setColors(colors);
        PieData data = new PieData(xVals, set1);
        mChart.setData(data);

        mChart.invalidate();
    }

    /**
     * Handles clicks from the fragment's own views and from the connecting and unconnect dialogs,
     * all told apart by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_manual_input:
                Intent intent = new Intent(getActivity(), ActInput.class);
                getActivity().startActivity(intent);
                break;
            case R.id.ll_menu_open:
                menu.showMenu();
                break;
            case R.id.iv_report_btn:
                intent = new Intent(getActivity(), ActBPReportList.class);
                getActivity().startActivity(intent);
                break;
            case R.id.iv_connectingclose:
                connectDialog.dismiss();
                // Closing the connecting dialog also switches the Bluetooth adapter off, which
                // ends the connection attempt.
                mBluetoothAdapter.disable();
                break;
            case R.id.iv_close:
                // Suppresses the unconnect dialog for later disconnects until the refresh button
                // clears the flag.
                isCloseUnconnect = true;
                mBluetoothAdapter.disable();
                unConnectDialog.dismiss();
                break;
            case R.id.btn_connect:
                // Reloads the device list. If the device is still bound and not connected, the
                // response starts the connection again.
                getDeviceList();
                unConnectDialog.dismiss();
                break;
            case R.id.ll_binding:
                intent = new Intent(getActivity(), ActBindingList.class);
                getActivity().startActivity(intent);
                break;
            case R.id.iv_fresh_view:
                getDeviceList();
                getData();
                // A manual refresh lets the unconnect dialog appear again on the next disconnect.
                isCloseUnconnect = false;
                break;
        }
    }


    /**
     * The object's type depends on the tag: a BPSingleReport for the report, a JSONObject with a
     * "data" array for the device list.
     */
    @Override
    public void onDataChanged(String thread_tag, Object object) {
        pd.dismiss();
        if (thread_tag.equals("bp_get_bp_single_report")) {// 获取单次测量信息
            BPSingleReport bpsr = (BPSingleReport) object;
            setResult(bpsr);
        }
        if (thread_tag.equals("bp_device_list")) {
            // Resets the label first. If no device has status "1", the default text stays and
            // nothing is connected.
            tv_device_name.setText("绑定设备");
            iv_connect_status.setVisibility(View.GONE);
            JSONObject object1 = (JSONObject) object;
            try {
                JSONArray data = object1.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject device = (JSONObject) data.get(i);
                    // Only devices with status "1" are acted on. If several qualify, each updates
                    // the label, so the last one's name remains.
                    if (device.optString("status").equals("1")) {
                        tv_device_name.setText(device.optString("device_name"));
                        iv_connect_status.setVisibility(View.GONE);
                        if (device.optString("device_code").equals("THREESEVEN")) {
                            is37 = true;
                            // Action.isShow is set back to true right after this check. A false
                            // value therefore skips only a single connection attempt.
                            if (!isConnect && Action.isShow) {
                                connectDialog.show();// 进度条对话框
                                // The adapter is enabled before the service starts. The service
                                // receives the device serial under the extra "37sn".
                                mBluetoothAdapter.enable();
                                Toast.makeText(getActivity(), "请确认已打开血压计", Toast.LENGTH_SHORT).show();// 确认开机
                                Intent intent = new Intent(getActivity(), Bluetooth37Service.class);
                                intent.putExtra("37sn", device.optString("device_sn"));
                                Log.i("mmm", "device.optString(device_sn)" + device.optString("device_sn"));
                                getActivity().startService(intent);
                            }
                            Action.isShow = true;
                        } else if (device.optString("device_code").equals("KANG")) {
                            kang_sn = device.optString("commodity_sn");
                            // validate_type 0 shows the dialog with the text "即将到期". Validate_type
                            // -1 shows it with the layout's own text. Any other value shows
                            // nothing.
                            if (device.optInt("validate_type") == 0) {
                                renewDialog.show();
                                tv1.setText("即将到期");
                            }else if (device.optInt("validate_type") == -1) {
                                renewDialog.show();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only the progress dialog is closed. No message is shown and the views keep their earlier
     * values.
     */
    @Override
    public void onError(String errorCode, String errorMessage) {
        pd.dismiss();
    }

    /**
     * Updates this screen for any day, but notifies the right menu only for today's report
     * (today_flag "1").
     */
    private void setResult(BPSingleReport bpsr) {
        showViewWithData(bpsr);
        // 若为今日数据，则通知右侧菜单更新
        if (bpsr.getToday_flag().equals("1")) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("report", bpsr);
            Intent intent = new Intent();
            intent.setAction("right_menu_data_change_broadcast");
            intent.putExtra("action", CHANGE_DATA);
            intent.putExtras(bundle);
            getActivity().sendBroadcast(intent);// 发广播，更新右滑页面
        }
    }

    /**
     * Current values and task state change only for today's report. Trend, weekly counts and the
     * pie chart are updated for any day.
     */
    private void showViewWithData(BPSingleReport bpsr) {
        if (bpsr.getToday_flag().equals("1")) {
            String s = bpsr.getMeasure_time();
            tv_last_time.setText(TimeUtil.getTime2(bpsr.getMeasure_time(), "HH:mm"));
            tv_hp_value.setText(bpsr.getHigh_press());
            tv_lp_value.setText(bpsr.getLow_press());
            tv_hr_value.setText(bpsr.getHeart_rate());
            // The pressure and rate strings must be whole numbers; anything else throws
            // NumberFormatException from parseInt.
            int hight = Integer.parseInt(bpsr.getHigh_press());
            int low = Integer.parseInt(bpsr.getLow_press());
            int rate = Integer.parseInt(bpsr.getHeart_rate());
            setPressureTextColors(hight, low, rate);
            UserTaskInfo userTask = MyUtil.getUserTaskInfo(getActivity(), app.getLoginUid() + "");
            String highTaskState = userTask.mTaskState.get(MyUtil.BLOOD_HIGHT);
            String lowTaskState = userTask.mTaskState.get(MyUtil.BLOOD_LOW);
            // Both state values are read before either block runs, so both blocks can fire for one
            // reading. For example, 85/95 opens the high task first, then the low block sets the
            // low task to "1" and the high task back to "0".
            if (hight >= 140 || low >= 90) {
                // 这两个条件为开启任务的条件满足
                if (highTaskState == null || !(highTaskState.equals("1"))) {// 若果未开启
                    // 修改任务状态
                    // 所有的子任务完成状态为0表示未完成
                    for (int i = 4001; i <= 4007; i++) {
                        userTask.mSubTaskState.put(i + "", "0");
                    }
                    userTask.mTaskState.put(MyUtil.BLOOD_HIGHT, "1");// 表示已开启
                    userTask.mTaskState.put(MyUtil.BLOOD_LOW, "0");

                    userTask.mTaskState.put(MyUtil.BLOOD_HIGHT + "NEXT_TASK", "4001");
                    userTask.mTaskState.put(MyUtil.BLOOD_HIGHT + "DAY_TOKEN", "0");
                }
            }
            if (hight < 90 || low < 60) {
                if (lowTaskState == null || !(lowTaskState.equals("1"))) {
                    // Same reset for the low-pressure sub-tasks 4008 to 4013, with NEXT_TASK set
                    // to 4008.
                    for (int i = 4008; i <= 4013; i++) {
                        userTask.mSubTaskState.put(i + "", "0");
                    }
                    userTask.mTaskState.put(MyUtil.BLOOD_LOW, "1");// 表示已开启
                    userTask.mTaskState.put(MyUtil.BLOOD_HIGHT, "0");

                    userTask.mTaskState.put(MyUtil.BLOOD_LOW + "DAY_TOKEN", "0");
                    userTask.mTaskState.put(MyUtil.BLOOD_LOW + "NEXT_TASK", "4008");
                }
            }
            // The task info is written back after both checks, even when neither block changed it.
            MyUtil.putUserTasjInfo(getActivity(), app.getLoginUid() + "", userTask);
            iv_doctor.setVisibility(View.GONE);
            tv_brief_tip.setText("今日" + TimeUtil.getTime2(bpsr.getMeasure_time(), "HH:mm")
                    + "测量解读报告:\n" + bpsr.getTip());
        }
        // Trend codes: "1" rising, "2" steady, "3" falling. Any other value shows "无" in a lighter
        // grey.
        if (bpsr.getBloodpressure_trend().equals("1")) {
            tv_trend_info.setText("上升");
            tv_trend_info.setTextColor(0xff595757);
        } else if (bpsr.getBloodpressure_trend().equals("2")) {
            tv_trend_info.setText("平稳");
            tv_trend_info.setTextColor(0xff595757);
        } else if (bpsr.getBloodpressure_trend().equals("3")) {
            tv_trend_info.setText("下降");
            tv_trend_info.setTextColor(0xff595757);
        } else {
            tv_trend_info.setText("无");
            tv_trend_info.setTextColor(0xffd1d1d1);
        }
        // The weekly abnormal count is shown in two views, here and in tv_unusual.
        lastmouth_unusual.setText(bpsr.getNearweek_abnormal_times());
        lastmouth_unusual.setTextColor(0xff595757);
        measure_number.setText(bpsr.getNearweek_total_count());
        tv_unusual.setText(bpsr.getNearweek_abnormal_times());
        // The null guard only covers the "5 or more" hint. The pie data below reads a missing or
        // blank count as 0.
        if (bpsr.getNearweek_abnormal_times() != null) {
            if (StringUtils.toInt(bpsr.getNearweek_abnormal_times()) >= 5) {
                tv_more_than_5.setVisibility(View.VISIBLE);
            } else {
                tv_more_than_5.setVisibility(View.GONE);
            }
        }

        tv_usual.setText(bpsr.getNearweek_normal_times());
        // The abnormal count comes first, so it takes the darker slice. For example, abnormal "2"
        // and normal "8" draw as 20% and 80%.
        int[] haveDate = { StringUtils.toInt(bpsr.getNearweek_abnormal_times()),
                StringUtils.toInt(bpsr.getNearweek_normal_times())};
        // 异常与正常次数相等时，按1:1显示
        if (StringUtils.toInt(bpsr.getNearweek_abnormal_times()) == StringUtils.toInt(bpsr.getNearweek_normal_times())) {
            haveDate = new int[]{1, 1};
        }
        setData(haveDate);
    }

    /**
     * Ranges are inclusive: systolic 90–139, diastolic 60–89, pulse 60–100 show green, and
     * anything outside shows orange. For example, 140/89 colours the high value orange and the low
     * value green.
     */
    private void setPressureTextColors(int gaoxueya, int dixueya, int xinlv) {
        if (gaoxueya >= 90 && gaoxueya <= 139) {
            tv_hp_value.setTextColor(0xffa8d322);
        } else {
            tv_hp_value.setTextColor(0xffff9a02);
        }
        if (dixueya >= 60 && dixueya <= 89) {
            tv_lp_value.setTextColor(0xffa8d322);
        } else {
            tv_lp_value.setTextColor(0xffff9a02);
        }
        if (xinlv >= 60 && xinlv <= 100) {
            tv_hr_value.setTextColor(0xffa8d322);
        } else {
            tv_hr_value.setTextColor(0xffff9a02);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Unregisters the receiver registered in onCreate. The activity must still be attached here
     * for getActivity to be non-null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
    }

}
