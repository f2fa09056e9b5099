/*
 * Lets the user enter one night's sleep by hand: a date, a bedtime and a wake time each tagged
 * with a today or yesterday label, and an effective sleep duration in hours. Clicking a row opens
 * an ActDatePicker as a time or date wheel, and its OK handler writes the formatted choice back
 * into that row's text view. On submit, isInputDataOk parses those texts, checks them and fills
 * effect_time, beginTime and mEndTime, which the upload call then reads. UploadeUtil answers
 * through a Handler message: success returns the chosen date to the caller with the FG_SLEEP
 * result code, and failure re-enables the submit button.
 */
package cn.garrotro.quanjia.ui.sports;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.stepsensor.QSportStorage;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.sports.CatcheFile;
import cn.garrotro.quanjia.util.sports.UploadeUtil;
import cn.garrotro.quanjia.widget.LoadingDialog;
import cn.garrotro.quanjia.widget.sports.ActSleepInputDataView;

/**
 * @文件描述：手工录入睡眠数据
 */
public class ActSleepInputData extends BaseActControl<ActSleepInputDataView> implements View.OnClickListener {
    private boolean isClick = false;
    private LoadingDialog dialog;
    private Context mSelf;
    public static final int SUCCESS = 1;
    public static final int FAILD = 0;
    /**
     * Effective sleep in minutes, set by isInputDataOk and sent as seconds on upload.
     */
    private int effect_time;
    /**
     * Start and end instants as millisecond strings from TimeUtil.String2mLong, each moved back
     * one day when its label is yesterday.
     */
    private String beginTime,mEndTime;//后台
    private QSportStorage sportStorage;
    /**
     * Day labels used by the time picker: text[0] is today and text[1] is yesterday, and each time
     * text begins with one of them.
     */
    public String[] text={"今天","昨天"};
    /**
     * 86,400,000, the milliseconds in one day.
     */
    private int oneDayMill=24*60*60*1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelf = this;//上下文对象
        initOperation();//一系列的初始化操作
    }

    /**
     * 初始化操作
     */
    private void initOperation() {
        sportStorage = CatcheFile.getSportStorge(mSelf);
        // The caller's date extra becomes the initial date row, and the date picker later reads
        // the same extra as its start value.
        viewDelegate.setText(R.id.tv_item05_mid,getIntent().getStringExtra("date"));
        dialog = new LoadingDialog(this);
    }

    @Override
    protected Class<ActSleepInputDataView> getDelegateClass() {
        return ActSleepInputDataView.class;
    }

    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        viewDelegate.setOnClickListener(this,R.id.header_lift_btn,R.id.btn_submit,R.id.rl_item02,R.id.rl_item03,R.id.rl_item04,R.id.rl_item05);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_lift_btn://返回按钮退出
                finish();//关闭activity
                break;
            case R.id.btn_submit://提交按钮退出

                // An empty duration stops the submit with a toast before any parsing.
                if (!TextUtils.isEmpty(viewDelegate.getText(R.id.et_item01_mid))){

                    if (isInputDataOk()) {

                        // A new Handler is made for each submit, and UploadeUtil posts SUCCESS or
                        // FAILD to it. The no-argument constructor binds it to the current thread,
                        // which is the UI thread inside onClick.
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                switch (msg.what) {
                                    case SUCCESS:

                                        Intent data = new Intent();
                                        String time = viewDelegate.getText(R.id.tv_item05_mid);
                                        // Falls back to today's date when the date row yields
                                        // null.
                                        if (time == null) {
                                            data.putExtra("Date", TimeUtil.getTodayDate());
                                        } else {
                                            data.putExtra("Date", viewDelegate.getText(R.id.tv_item05_mid));
                                        }
                                        // The Date extra carries the day that was saved back to
                                        // the caller.
                                        setResult(ActSportsAndSleep.FG_SLEEP, data);
                                        dialog.dismiss();
                                        finish();
                                        break;
                                    case FAILD:
                                        MyToast.showToast("数据上传失败");
                                        viewDelegate.btn_submit.setClickable(true);
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };
                        dialog.show();
                        // Runs only after isInputDataOk has set beginTime, mEndTime and
                        // effect_time. effect_time is in minutes, so multiplying by 60 sends
                        // seconds: 450 becomes 27000.
                        UploadeUtil.uploadeSleep(viewDelegate.getText(R.id.tv_item05_mid), beginTime, mEndTime, effect_time * 60 + "", handler);
                    }
                }else {
                    MyToast.showToast("请输入有效睡眠时间");
                }

                break;
            case R.id.rl_item03://bedtime
                // Bedtime opens at 22:00 with the yesterday label, and wake time below opens at
                // 08:00 with the today label.
                showTimepickerDialog(ActDatePicker.SHOW_TIME_POCKER, "22:00", R.id.rl_item03);
                break;
            case R.id.rl_item04://wake up time
                showTimepickerDialog(ActDatePicker.SHOW_TIME_POCKER, "08:00", R.id.rl_item04);
                break;
            case R.id.rl_item05://选择日期
                showTimepickerDialog(ActDatePicker.SHOW_DATE_PICKER, getIntent().getStringExtra("date"), R.id.rl_item05);
                break;
        }
    }


    /**
     * Validates the form and, on success, stores effect_time, beginTime and mEndTime for the
     * upload. Each rejection shows a toast and returns false. The time texts have the form
     * label:HH:mm, as written by the picker's OK handler, so index 0 is the day label and indexes
     * 1 and 2 are hour and minute.
     */
    private boolean isInputDataOk() {
        boolean result;
        String[] effects=new String[2];
        String startTime = viewDelegate.getText(R.id.tv_item03_mid);
        String endTime = viewDelegate.getText(R.id.tv_item04_mid);
        String selectData = viewDelegate.getText(R.id.tv_item05_mid);
        String effect_duration = viewDelegate.getText(R.id.et_item01_mid);
        //有效时间
        if (effect_duration.contains(".")){
            effects = effect_duration.split("\\.");
        }else {
            effects[0]=effect_duration;
        }

        String[] starts = startTime.split(":");
        String[] ends = endTime.split(":");
        int startHour = Integer.parseInt(starts[1]);
        int startMinute = Integer.parseInt(starts[2]);
        int endHour = Integer.parseInt(ends[1]);
        int endMinute = Integer.parseInt(ends[2]);
        final int start = (startHour * 60 + startMinute);
        final int end = (endHour * 60 + endMinute);

        //需要睡眠时长
        int sumSleepTiem=0;

        TLog.e("devlog","effects[0]:" + effects[0]);
        //有效时间
        if (effect_duration.endsWith(".")){
            effect_time = Integer.parseInt(effects[0])*60;
        }else {
            int hourMinutes = Integer.parseInt(effects[0])*60;
            // The part after the dot is a fraction of an hour: "7.5" gives 450 minutes and
            // "7.25" gives 435.
            effect_time = hourMinutes+(effects[1]==null? 0:Math.round(Float.parseFloat("0."+effects[1])*60));
        }

        TLog.e("devlog","effect_time:" + effect_time);
        //先判断是今天还是昨天
        if (starts[0].equals(ends[0])){
            if (end-start<0){
                MyToast.showToast("数据输入不合理");
                result=false;
                return  result;
            }else{
                sumSleepTiem = end - start;
            }
        }else {
            if (starts[0].equals(text[0])&&ends[0].equals(text[1])){
                MyToast.showToast("数据输入不合理");
                result=false;
                return  result;
            }else {

                sumSleepTiem=24*60-start+end;
            }

        }

        // Effective sleep may not exceed time in bed, so 510 minutes in bed allows at most 8.5
        // hours.
        if (sumSleepTiem-effect_time<0){
            MyToast.showToast("有效时间输入不合理");
            result=false;
        }
        else {
            // Both instants are built on the selected date, so a yesterday label then moves its
            // instant back one day. Bedtime 22:30 yesterday becomes 22:30 on the day before the
            // selected date.
            beginTime = TimeUtil.String2mLong(viewDelegate.getText(R.id.tv_item05_mid) + " " + starts[1] + ":" + starts[2]);
            mEndTime = TimeUtil.String2mLong(viewDelegate.getText(R.id.tv_item05_mid) + " " + ends[1] + ":" + ends[2]);

            //一天的毫秒数
            if (startTime.contains(text[1])){
                beginTime = (Long.parseLong(beginTime)-oneDayMill)+"";
                TLog.e("devlog","beginTime2:" + TimeUtil.getTime2(beginTime,"yyyy-MM-dd HH:mm"));
            }
            if (endTime.contains(text[1])){
                mEndTime= (Long.parseLong(mEndTime)-oneDayMill)+"";
            }
            result=true;
        }
        return result;
    }

    /**
     * 弹出滚轮
     */
    private void showTimepickerDialog(int state, String data, final int position) {
        // state chooses a time wheel or a date wheel. Only these two values are passed here, so
        // adp is set before the shared cancel listener below.
        ActDatePicker adp = null;
        switch (state) {
            case ActDatePicker.SHOW_TIME_POCKER:
                final ActDatePicker finalAdp = ActDatePicker.getInstance(mSelf, ActDatePicker.SHOW_TIME_POCKER);
                adp = finalAdp;

                finalAdp.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {

                        if (position == R.id.rl_item03) {//bedtime
                            // data is read as "HH:mm" at fixed offsets, and the preset is applied
                            // in onShow, when the dialog appears.
                            finalAdp.setTimeSelect(Integer.parseInt(data.substring(0, 2)), Integer.parseInt(data.substring(3, 5)),text[1]);

                        } else if (position == R.id.rl_item04) {//wake up time
                            finalAdp.setTimeSelect(Integer.parseInt(data.substring(0, 2)), Integer.parseInt(data.substring(3, 5)),text[0]);
                        }

                    }
                });
                finalAdp.setOnOkBtnClickListenter(new ActDatePicker.OnClickListener() {
                    @Override
                    public void onClick() {
                        if (position == R.id.rl_item03) {
                            // Writes label:HH:mm with zero-padded fields, the form that
                            // isInputDataOk splits on colons.
                            viewDelegate.setText(R.id.tv_item03_mid, finalAdp.getBeginDay() + ":" + String.format("%02d", finalAdp.getHour()) + ":" + String.format("%02d", finalAdp.getMin()));
                        } else if (position == R.id.rl_item04) {
                            viewDelegate.setText(R.id.tv_item04_mid, finalAdp.getBeginDay() + ":" + String.format("%02d", finalAdp.getHour()) + ":" + String.format("%02d", finalAdp.getMin()));
                        }


                        finalAdp.dismiss();
                    }
                });
                break;

            case ActDatePicker.SHOW_DATE_PICKER:
                final ActDatePicker adp1 = ActDatePicker.getInstance(mSelf, ActDatePicker.SHOW_DATE_PICKER);
                adp = adp1;

                adp1.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // data must be "yyyy-MM-dd", because year, month and day are cut at fixed
                        // offsets.
                        adp1.setDateSelect(Integer.parseInt(data.substring(0, 4)), Integer.parseInt(data.substring(5, 7)), Integer.parseInt(data.substring(8, 10)));
                    }
                });
                adp1.setOnOkBtnClickListenter(new ActDatePicker.OnClickListener() {
                    @Override
                    public void onClick() {
                        String year = String.format("%d", adp1.getYear());
                        String month = String.format("%02d", adp1.getMon());
                        String day = String.format("%02d", adp1.getDay());
                        String selectDate = year + "-" + month + "-" + day;

                        // Both strings are zero-padded yyyy-MM-dd, so string order matches date
                        // order. A future date keeps the dialog open and shows a toast.
                        if (TimeUtil.getTodayDate().compareTo(selectDate) < 0) {
                            MyToast.showToast("当时间不能为未来时间");
                        } else {
                            viewDelegate.setText(R.id.tv_item05_mid, selectDate);
                            adp1.dismiss();
                        }

                    }
                });
                break;
        }
        final ActDatePicker cancelAdp = adp;
        adp.setOnCancelBtnClickListenter(new ActDatePicker.OnClickListener() {
            @Override
            public void onClick() {
                cancelAdp.dismiss();
            }
        });
        adp.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears ActDatePicker's static act field when this screen is destroyed.
        ActDatePicker.act = null;

    }
}
