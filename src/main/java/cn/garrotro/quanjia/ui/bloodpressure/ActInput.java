/*
 * Lets the user type one blood pressure reading by hand, pick when it was taken, and upload it.
 * onCreate wires the views and sets the year, mon, day, hour and min fields to the current time.
 * It then fills five pickers whose listeners write back into those same fields. The OK button
 * turns the fields into a time string and shows it in tv_time unless that time is in the future.
 * The header's save action reads the three text fields, checks their ranges and posts them, using
 * tv_time's text as the measure time. The request helper answers through onDataChanged or onError.
 * A status of 1 waits five seconds and then goes to ActBPMain through mHandler.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import cn.garrotro.quanjia.util.DeviceInfoUtil;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.PickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手动录入
 */
public class ActInput extends BaseActivity implements HeaderView.HeaderViewListener, View.OnClickListener,
        HeaderView.HeaderRightTextListener, DomCallbackListener {
    private HeaderView headerView;
    private LinearLayout layout_title, layout_time;
    private TextView tv_time, btn_ok, btn_cancel;
    private EditText et_sbp, et_dbp, et_hr;
    private LinearLayout ll_sbp, ll_dbp, ll_hr;
    private LinearLayout ll_date;
    private PickerView pv_year, pv_month, pv_day, pv_hour, pv_miun;
    /**
     * Picker-backed selection. mon is zero-based like Calendar.MONTH (January is 0), while day,
     * hour and min hold the values as displayed. Each picker listener overwrites one of these
     * fields, and btn_ok reads all of them together.
     */
    private int year = 0, mon = 0, day = 0, hour = 0, min = 0;
    /**
     * Selection last confirmed by btn_ok, formatted as yyyy-MM-dd HH:mm.
     */
    private String recode_time;
    /**
     * Message code that mHandler turns into leaving for ActBPMain after a successful upload.
     */
    private static final int MSG_FINISH_AFTER_UPLOAD = 333;
    private User user;
    private AppContext app;
    private DeviceInfoUtil util;
    /**
     * Not cancelable. It is shown by upLoad and dismissed on a failed status, on onError, or by
     * mHandler after success.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initData writes into tv_time, so it must follow initView. initPick
        // preselects each picker from the fields initData just set. showToast does nothing until
        // initToast has run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp_act_input);
        init();
        initView();
        initData();
        initPick();
        initToast();
    }

    /**
     * One Toast is reused, so a new message replaces the text of the previous one instead of
     * queuing behind it.
     */
    private Toast mToast;

    private void initToast() {
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
    }

    private void init() {
        app = (AppContext) getApplication();
        // The login info is read once here; upLoad later takes its token and profile id.
        user = app.getLoginInfo();
        util = new DeviceInfoUtil(this);
        pd = new ProgressDialog(this);
        pd.setMessage("正在上传，请稍候！");
        pd.setCancelable(false);
    }

    private void initView() {
        headerView = (HeaderView) findViewById(R.id.head);
        // The header's right text becomes the save action, handled by rightTextClickListener.
        headerView.setRightTextVisible();
        headerView.setRightText("保存");
        headerView.setTitleText("手动录入");
        headerView.setHeaderRightTextListener(this);
        headerView.setHeaderViewListener(this);
        ll_date = (LinearLayout) findViewById(R.id.ll_date);
        ll_sbp = (LinearLayout) findViewById(R.id.ll_sbp);
        ll_dbp = (LinearLayout) findViewById(R.id.ll_dbp);
        ll_hr = (LinearLayout) findViewById(R.id.ll_hr);
        layout_title = (LinearLayout) findViewById(R.id.layout_title);
        layout_time = (LinearLayout) findViewById(R.id.layout_time);
        et_sbp = (EditText) findViewById(R.id.et_sbp);
        et_dbp = (EditText) findViewById(R.id.et_dbp);
        et_hr = (EditText) findViewById(R.id.et_hr);
        tv_time = (TextView) findViewById(R.id.tv_time);
        btn_ok = (TextView) findViewById(R.id.btn_ok);
        btn_cancel = (TextView) findViewById(R.id.btn_cancel);
        // Each row and its EditText share one onClick handler, so tapping either one focuses the
        // same field.
        ll_date.setOnClickListener(this);
        ll_sbp.setOnClickListener(this);
        ll_dbp.setOnClickListener(this);
        ll_hr.setOnClickListener(this);
        et_sbp.setOnClickListener(this);
        et_dbp.setOnClickListener(this);
        et_hr.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        // The time picker panel starts hidden; tapping ll_date reveals it.
        layout_title.setVisibility(View.GONE);
        layout_time.setVisibility(View.GONE);
    }

    private void initData() {
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        mon = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        min = cal.get(Calendar.MINUTE);
        // Months and single-digit values are padded to two digits. For example, mon 3, day 7, hour
        // 9 and min 5 give yyyy-04-07 09:05.
        tv_time.setText(new StringBuilder().append(year).append("-")
                .append((mon + 1) < 10 ? ("0" + (mon + 1)) : (mon + 1)).append("-")
                .append((day < 10) ? ("0" + day) : day).append(" ").append((hour < 10) ? ("0" + hour) : hour)
                .append(":").append((min < 10) ? ("0" + min) : min).toString());
    }

    private void initPick() {
        // The null checks keep the picker references found on an earlier call.
        if (pv_year == null) {
            pv_year = (PickerView) findViewById(R.id.year);
        }
        if (pv_month == null) {
            pv_month = (PickerView) findViewById(R.id.month);
        }
        if (pv_day == null) {
            pv_day = (PickerView) findViewById(R.id.day);
        }
        if (pv_hour == null) {
            pv_hour = (PickerView) findViewById(R.id.pv_hour);
        }
        if (pv_miun == null) {
            pv_miun = (PickerView) findViewById(R.id.pv_miun);
        }

        // initBday reads the year and mon fields set by initData, not this local year.
        int nowyear = Calendar.getInstance().get(Calendar.YEAR);
        initByear(nowyear);
        initBmonth();
        initBday();
        initHour();
        initMiun();
    }

    /**
     * 初始化年份
     *
     * @param nowyear 当前年份
     */

    private void initByear(int nowyear) {
        List<String> yearList = new ArrayList<String>();
        // Builds 121 entries from nowyear-120 up to nowyear, oldest first. The current year is the
        // last entry, so no future year can be picked.
        for (int i = 120; i >= 0; i--) {
            yearList.add(String.format("%d", (nowyear - i)));
        }
        pv_year.setData(yearList);
        pv_year.setSelected(String.format("%d", year));
        pv_year.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                try {
                    year = Integer.parseInt(text);
                    // Only February (mon 1) changes length with the year, so the day list is
                    // rebuilt only in that case.
                    if (mon == 1) {
                        initBday();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化月份
     */
    private void initBmonth() {
        List<String> monthList = new ArrayList<String>();
        for (int i = 1; i < 13; i++) {
            // Labels run from "01" to "12". The selection uses mon + 1 because mon is zero-based.
            monthList.add(String.format("%02d", i));
        }
        pv_month.setData(monthList);
        pv_month.setSelected(String.format("%02d", mon + 1));
        pv_month.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                try {
                    String s = text;
                    // Strips one leading zero, so "09" becomes "9" and mon becomes 8. For "10",
                    // indexOf returns 1 and the text is kept as it is.
                    int i = s.indexOf("0");
                    if (i == 0) {
                        s = s.substring(i + 1);
                    }
                    mon = Integer.parseInt(s) - 1;
                    // Rebuilds the day list so its length matches the newly chosen month.
                    initBday();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化日期
     */

    private void initBday() {

        // Month numbers are stored as strings so they can be compared with String.valueOf(mon +
        // 1).
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        List<String> dayList = new ArrayList<String>();
        // 当月天数 + 1
        int c;
        if (list_big.contains(String.valueOf((mon + 1)))) {
            c = 32;
        } else if (list_little.contains(String.valueOf(mon + 1))) {
            c = 31;
        } else {
            if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                // 闰年
                c = 30;
            } else {
                // 平年
                c = 29;
            }
        }
        // Clamps day to the month's last day. Picking day 31 and then switching to April leaves
        // day at 30.
        day = (day >= c) ? c - 1 : day;
        for (int i = 1; i < c; i++) {
            dayList.add(String.format("%02d", i));
        }
        pv_day.setData(dayList);
        // Preselects the clamped day, so the picker and the day field agree.
        pv_day.setSelected(String.format("%02d", day));
        pv_day.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                try {

                    String s = text;
                    // Strips a leading zero the same way as the month listener, so "07" becomes 7.
                    int i = s.indexOf("0");
                    if (i == 0) {
                        s = s.substring(i + 1);
                    }
                    day = Integer.parseInt(s);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化小时
     */

    private void initHour() {
        List<String> hourList = new ArrayList<String>();
        // Hours are listed in descending order, 23 down to 00.
        for (int i = 23; i >= 0; i--) {
            hourList.add(String.format("%02d", i));
        }
        pv_hour.setData(hourList);
        pv_hour.setSelected(String.format("%02d", hour));
        pv_hour.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                try {

                    hour = Integer.parseInt(text);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化分钟
     */

    private void initMiun() {
        List<String> miunList = new ArrayList<String>();
        // Minutes are listed in descending order, 59 down to 00.
        for (int i = 59; i >= 0; i--) {
            miunList.add(String.format("%02d", i));
        }
        pv_miun.setData(miunList);
        pv_miun.setSelected(String.format("%02d", min));
        pv_miun.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                try {

                    min = Integer.parseInt(text);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        // The header's back action simply closes the screen without saving.
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ll_date:
                // The keyboard is hidden before the fields lose focus. closeInputMethod returns
                // early when nothing has focus, so clearing focus first could leave the keyboard
                // up.
                closeInputMethod(this);
                loseFocus(et_dbp);
                loseFocus(et_hr);
                loseFocus(et_sbp);
                layout_title.setVisibility(View.VISIBLE);
                layout_time.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_sbp:
            // loseFocus makes the field non-focusable, so getFocus re-enables focus before
            // requesting it. The picker panel is hidden at the same time.
            case R.id.et_sbp:
                getFocus(et_sbp);
                layout_title.setVisibility(View.GONE);
                layout_time.setVisibility(View.GONE);
                break;
            case R.id.ll_dbp:
            case R.id.et_dbp:
                getFocus(et_dbp);
                layout_title.setVisibility(View.GONE);
                layout_time.setVisibility(View.GONE);

                break;
            case R.id.ll_hr:
            case R.id.et_hr:
                getFocus(et_hr);
                layout_title.setVisibility(View.GONE);
                layout_time.setVisibility(View.GONE);
                break;
            // Cancel hides the panel and leaves tv_time unchanged. The fields keep whatever the
            // pickers were scrolled to.
            case R.id.btn_cancel:
                layout_title.setVisibility(View.GONE);
                layout_time.setVisibility(View.GONE);
                break;
            case R.id.btn_ok:
                // mon is turned back into a 1-based month. For example, mon 0, day 5, hour 8 and
                // min 3 give yyyy-01-05 08:03.
                recode_time = String.format("%d-%02d-%02d %02d:%02d", year, mon + 1, day, hour, min);
                String nowString = TimeUtil.fomateTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                // Appending ":00" lets both strings parse with one pattern. The current time keeps
                // its real seconds, so a time within the current minute still counts as not later
                // than now.
                String recordTimeWithSeconds = String.format("%s:00", recode_time);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date nowDate = null, setDate = null;
                try {
                    nowDate = format.parse(nowString);
                    setDate = format.parse(recordTimeWithSeconds);

                } catch (ParseException e) {

                    e.printStackTrace();
                }

                // An equal time passes. A later time shows a toast and leaves the panel open for
                // another choice.
                if (nowDate.compareTo(setDate) >= 0) {
                    tv_time.setText(recode_time);
                    layout_title.setVisibility(View.GONE);
                    layout_time.setVisibility(View.GONE);
                } else {
                    showToast("不能添加未来时间记录！");
                }
                break;

        }

    }

    @Override
    public void rightTextClickListener() {

        // Uses the same keyboard and focus teardown as ll_date, then hides the picker panel before
        // validating.
        closeInputMethod(this);
        loseFocus(et_dbp);
        loseFocus(et_hr);
        loseFocus(et_sbp);
        layout_title.setVisibility(View.GONE);
        layout_time.setVisibility(View.GONE);
        String str_sbp = et_sbp.getText().toString().trim();
        String str_dbp = et_dbp.getText().toString().trim();
        String str_hr = et_hr.getText().toString().trim();
        // All three values are required. Any empty field stops the save with a toast.
        if (str_sbp.isEmpty() || str_dbp.isEmpty() || str_hr.isEmpty()) {
            showToast("请填写完整信息！");
            return;
        }
        int hightpress = Integer.parseInt(str_sbp);
        int lowpress = Integer.parseInt(str_dbp);
        int hartrate = Integer.parseInt(str_hr);
        checkReadings(hightpress, lowpress, hartrate);
    }

    /**
     * Checks run in a fixed order, and only the first failure is reported. Pressures must be
     * within 30 to 260 inclusive and heart rate within 30 to 200. For example, systolic 120 with
     * diastolic 130 passes the range checks but fails the diastolic-above-systolic check.
     */
    private void checkReadings(int hightpress, int lowpress, int hartrate) {
        if (hightpress < 30) {
            showToast("收缩压不应小于30mmHg！");
        } else if (hightpress > 260) {
            showToast("收缩压不应大于260mmHg！");
        } else if (lowpress < 30) {
            showToast("舒张压不应小于30mmHg！");
        } else if (lowpress > 260) {
            showToast("舒张压不应大于260mmHg！");
        } else if (lowpress > hightpress) {
            showToast("舒张压值不能大于收缩压值！");
        } else if (hartrate < 30) {
            showToast("心率不应小于30次/分！");
        } else if (hartrate > 200) {
            showToast("心率不应大于200次/分！");
        } else {
            upLoad(hightpress, lowpress, hartrate);
        }
    }

    public void showToast(String text) {
        // Calls made before initToast are ignored.
        if (mToast != null) {
            mToast.setText(text);
            mToast.show();
        }
    }

    private void upLoad(int hightpress, int lowpress, int hartrate) {
        // This tag must match the one onDataChanged checks, or the reply is ignored.
        BPRequestHelper helper = new BPRequestHelper(this, "bp_up_load_data_input");
        helper.setUiDataListener(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", user.getToken());
        params.put("profile_id", user.getProfile_id() + "");
        // device_sn and device_no are sent as a fixed "-1".
        params.put("device_sn", "-1");
        params.put("device_no", "-1");
        params.put("high_press", hightpress + "");
        params.put("low_press", lowpress + "");
        params.put("heart_rate", hartrate + "");
        // The measure time comes from tv_time's text, not recode_time. It is either the time set
        // by initData or the last one btn_ok accepted.
        params.put("measure_time", TimeUtil.String2mLong(tv_time.getText().toString()));
        // The dialog is shown before the request and is not cancelable, so it stays up until one
        // of the callbacks dismisses it.
        pd.show();
        helper.sendPOSTRequest(URLs.UPLOAD_BLOOD_PRESS_DATA, params);
    }

    // 得到焦点并弹出键盘
    public void getFocus(EditText et) {
        et.isClickable();
        // Re-enables focus, which loseFocus turns off.
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        openInputMethod(et);
    }

    // 失去焦点
    public void loseFocus(EditText et) {
        et.clearFocus();
        et.setFocusable(false);
    }

    // 弹出键盘
    public void openInputMethod(final EditText edit) {
        // Creates a new Timer on each call. showSoftInput then runs 100 ms later on that timer's
        // background thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) edit.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edit, 0);
            }
        }, 100);
    }

    // 收回键盘
    public void closeInputMethod(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs the currently focused view for its window token; with no focused view the keyboard
        // is left as it is.
        View focus = ((Activity) context).getCurrentFocus();
        if (focus == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onDataChanged(String thread_tag, Object result) {
        // Replies carrying other tags are ignored.
        if (thread_tag.equals("bp_up_load_data_input")) {
            JSONObject data = ((JSONObject) result).optJSONObject("data");
            // Starts at 2, so a missing data object or an unreadable status counts as a failure.
            int state = 2;
            try {
                if (data != null) {
                    state = data.getInt("status");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (state == 1) {
                // On success the dialog stays up while a background thread sleeps five seconds. It
                // then posts MSG_FINISH_AFTER_UPLOAD so the navigation runs through mHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5000);
                            mHandler.sendEmptyMessage(MSG_FINISH_AFTER_UPLOAD);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                pd.dismiss();
                showToast("保存失败！请重试！");
            }
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // Any request error dismisses the dialog, closes this screen and shows a failure message
        // through MyToast.
        pd.dismiss();
        finish();
        MyToast.showToast("保存失败！");
    }

    /**
     * Created with no arguments while the activity is being built, so it is bound to the main
     * thread's looper and runs the view and navigation calls there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH_AFTER_UPLOAD:
                    pd.dismiss();
                    // Action.isShow is cleared before opening ActBPMain, and then this screen is
                    // finished.
                    Action.isShow = false;
                    Intent startIntent = new Intent(ActInput.this, ActBPMain.class);
                    startActivity(startIntent);
                    ActInput.this.finish();
                    break;
            }
        }
    };


}
