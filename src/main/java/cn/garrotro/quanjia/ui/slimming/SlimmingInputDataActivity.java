/*
 * Collects either a manual weight entry (type 2) or a weight goal (type 9), checks it, posts it to
 * the server and hands the result back to the calling screen. onCreate reads the type and a date
 * from the launching intent and records today's date and the current time. initViews then shows or
 * hides rows to suit the type. save runs editCheck, shows a loading dialog and calls loadData,
 * which builds the POST parameters from the views. The response arrives in onDataChanged or
 * onError, and both dismiss the dialog. The date and time pickers write into tv_date and tv_time,
 * which loadData reads to build the timestamp it sends.
 */
package cn.garrotro.quanjia.ui.slimming;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.slimming.ReturnStatus;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.slimming.SlimmingPostRequestHelper;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.util.DateUtil;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 瘦身模块（输入体重/设置目标）
 */
public class SlimmingInputDataActivity extends Activity implements View.OnClickListener,DomCallbackListener{
    /**
     * Used both as the request helper's tag and as the log tag.
     */
    private static String TAG="SlimmingInputDataActivity";
    AppContext app;
    /**
     * Read from the "type" extra and defaulting to 2, it picks the layout in initViews, the rules
     * in editCheck and the endpoint and parameters in loadData.
     */
    int type=2;//2:手动记录 9：设置目标
    /**
     * The "date" extra. It may be null, in which case formatDate falls back to nowDate. Comparing
     * it with nowDate separates a same-day entry from a backfill, and it also seeds the date
     * picker.
     */
    String targetDate=null;
    /**
     * Today's date from DateUtil, captured once in onCreate.
     */
    String nowDate=null;
    /**
     * The clock time (HH:mm:ss) when the screen opened. It is shown as HH:mm for backfills and
     * always seeds the time picker.
     */
    String nowTime=null;
    private Bundle bundle;
    /** 日期  */
    private TextView tv_date;//书写格式2014-11-12
    private TextView tv_time;//书写格式10:34
    /**
     * Label of the date row, retitled for goal setting.
     */
    private TextView tv_target_date;

    private TextView tv_begin_weight;
    private TextView tv_target_weight;

    private EditText edit_begin_weight;
    private EditText edit_target_weight;

    private LinearLayout ll_target_date;
    private LinearLayout ll_target_time;
    private LinearLayout ll_target_weight;
    private LinearLayout ll_checkbox_item;

    private CheckBox checkbox_item;
    private HeaderView headerView;
    private LoadingDialog loading;
    /** 年 月 日 时 分 秒*/
    private int mYear;
    /**
     * Kept 1-based (1..12), so it is decremented before it goes to DatePickerDialog and
     * incremented when it comes back from the dialog.
     */
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;
    /**
     * Becomes the mode argument of showDateDialog: 1 rejects dates after today, 2 rejects today
     * and earlier.
     */
    private int timeType=0;// 1 date-早于今天 2 date-晚于今天
    private int index=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slimming_input_data);
        app=(AppContext)getApplication();
        Intent it=this.getIntent();
        bundle=it.getExtras();
        // A missing "type" extra falls back to 2, and a missing "date" leaves targetDate null.
        type=bundle.getInt("type",2);
        targetDate=bundle.getString("date");
        nowDate=new DateUtil().getDate();
        nowTime=this.getCurrentTime();
        // Must run after type, targetDate, nowDate and nowTime are set, because initViews reads
        // all four.
        initViews();
    }

    /**
     * 初始化UI
     */
    private void initViews() {

        tv_begin_weight=(TextView)findViewById(R.id.tv_begin_weight);//体重
        tv_target_weight=(TextView)findViewById(R.id.tv_target_weight);//目标体重

        tv_target_date=(TextView)findViewById(R.id.tv_target_date);
        tv_date=(TextView)findViewById(R.id.tv_date);
        tv_time=(TextView)findViewById(R.id.tv_time);

        edit_begin_weight=(EditText)findViewById(R.id.edit_begin_weight);
        edit_target_weight=(EditText)findViewById(R.id.edit_target_weight);

        headerView=(HeaderView)findViewById(R.id.headview);
        checkbox_item=(CheckBox)findViewById(R.id.checkbox_item);

        ll_target_date=(LinearLayout)findViewById(R.id.ll_target_date);
        ll_target_time=(LinearLayout)findViewById(R.id.ll_target_time);
        ll_target_weight=(LinearLayout)findViewById(R.id.ll_target_weight);
        ll_checkbox_item=(LinearLayout)findViewById(R.id.ll_checkbox_item);

        ll_target_date.setOnClickListener(this);
        ll_target_time.setOnClickListener(this);

        headerView.setHeaderViewListener(new HeaderView.HeaderViewListener(){
            @Override
            public void moreClickListener() {

            }

            @Override
            public void pressBackListener() {
                finish();
            }
        });

        // Manual record shows only the weight field. The time row is hidden for today's entry,
        // because loadData then appends the clock time at send.
        if(type==2){//手动记录
            timeType=1;
            headerView.setTitleText("手动记录");//headerView

            tv_begin_weight.setText("体重");
            edit_begin_weight.setHint("请输入体重 ");
            ll_target_weight.setVisibility(View.GONE);
            // A null targetDate fails this test and is treated as a backfill. For example, nowDate
            // "2014-11-12" with targetDate "2014-11-10" shows the time row prefilled like "10:34".
            if(nowDate.equals(targetDate)){
                ll_target_time.setVisibility(View.GONE);
            }else{//补录
                tv_time.setText(subStringTime(nowTime));
            }
            // formatDate keeps the first 10 characters, or substitutes today when targetDate is
            // null.
            tv_date.setText(""+formatDate(targetDate));
        }else if(type==9){
            timeType=2;
            headerView.setTitleText("体重目标");//headerView
            String begin =bundle.getString("begin");
            String target_weight =bundle.getString("target");
            ll_target_time.setVisibility(View.GONE);
            ll_checkbox_item.setVisibility(View.GONE);
            tv_target_date.setText("目标期限");

            // "0.0" counts as no previous value, so the field keeps its hint instead of showing
            // zero.
            if(begin!=null&&!"0.0".equals(begin))
                edit_begin_weight.setText(begin);
            if(target_weight!=null&&!"0.0".equals(target_weight))
                edit_target_weight.setText(target_weight);
            tv_date.setText(""+formatDate(targetDate));
        }

    }
    /**
     * 保存事件处理
     * @param view
     */
    public void save(View view){

        // editCheck can throw NumberFormatException from Float.parseFloat. It is caught here so
        // that malformed input only shows a toast and no request is sent.
        boolean checked;
        try {
            checked = editCheck();
        } catch (NumberFormatException e) {
            MyToast.showToast("请输入正确的体重");
            return;
        }
        if(checked) {
            // The dialog is created on the first valid save and reused afterwards. Every outcome
            // of loadData, onDataChanged and onError dismisses it.
            if (loading == null)
                loading = new LoadingDialog(SlimmingInputDataActivity.this);
            loading.show();
            loadData();
        }
    }

    /**
     * 连接网络加载数据
     */
    private void loadData() {
        // The network is checked before the token. Either failure dismisses the dialog and sends
        // nothing. A null or empty token also opens UserLogin without finishing this screen.
        if (app.isNetworkConnected()) {
            if (app.getLoginInfo().getToken() != null && !"".equals(app.getLoginInfo().getToken())) {
                String url=null;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("token", app.getLoginInfo().getToken());
                params.put("profile_id", ""+app.getLoginInfo().getProfile_id());
                if(type==2){//手动记录
                    url= URLs.ADD_TIZHONG;

                    String weight =edit_begin_weight.getText().toString().trim();
                    String weigh_time=null;
                    // weigh_time takes the form "yyyy-MM-dd HH:mm:ss". Today's entry uses the
                    // clock time at send, e.g. "2014-11-12 10:34:27". A backfill adds ":00" to the
                    // chosen HH:mm, e.g. "2014-11-10 08:15:00".
                    if(nowDate.equals(targetDate)){
                        weigh_time =tv_date.getText().toString().trim()+" "+getCurrentTime();
                    }else{//补录
                        weigh_time =tv_date.getText().toString().trim()+" "+tv_time.getText().toString().trim()+":00";
                    }
                    // A checked box gives 1, otherwise 2. onDataChanged returns the same encoding
                    // to the caller as "isUpdate".
                    int is_update=checkbox_item.isChecked()?1:2;
                    params.put("weight", weight);
                    params.put("weigh_time", weigh_time);
                    params.put("is_update", is_update+"");

                }else if(type==9){//设置目标
                    url =URLs.SLIMMING_SET_TARGET;
                    String begin_weight=edit_begin_weight.getText().toString().trim();
                    String target_weight=edit_target_weight.getText().toString().trim();
                    // The goal deadline is always noon of the chosen date, e.g. "2015-01-31
                    // 12:00:00".
                    String target_time=tv_date.getText().toString().trim()+" 12:00:00";
                    params.put("begin_weight", begin_weight);
                    params.put("target_weight", target_weight);
                    params.put("target_time", target_time);
                }
                // A new helper is made for each request. setUiDataListener routes its result to
                // this activity's onDataChanged or onError.
                SlimmingPostRequestHelper requestHelper=new SlimmingPostRequestHelper(SlimmingInputDataActivity.this,TAG);
                requestHelper.setUiDataListener(this);
                requestHelper.sendPOSTRequest(url,params);
            } else {
                if(loading!=null)
                    loading.dismiss();
                MyToast.showToast("您的token已过期，请重新登录");
                Intent intent = new Intent(SlimmingInputDataActivity.this,UserLogin.class);
                startActivity(intent);
            }
        } else {
            if(loading!=null)
                loading.dismiss();
            MyToast.showToast("网络连接错误");
        }
    }

    /**
     * 数据校验
     * @return
     */
    private boolean editCheck(){
        // Returns true only when every rule passes. Each failure shows one toast, for the first
        // rule broken. Types other than 2 and 9 return false.
        boolean valid=false;
        if(type==2) {
            String begin_weight=edit_begin_weight.getText().toString().trim();
            // Empty input is reported with the same "under 20" message as a value that is too low.
            if(begin_weight==null||"".equals(begin_weight)){
                MyToast.showToast("体重不应小于20");
            }else {
                // Float.parseFloat throws NumberFormatException on input such as "." or "1.2.3",
                // which save() catches and reports as an invalid weight.
                float begin =Float.parseFloat(begin_weight);
                // The bounds are inclusive: "19.5" is rejected, "20" and "200" pass, and "200.1"
                // is rejected.
                if(begin<20) {
                    MyToast.showToast("体重不应小于20");
                } else if(begin>200){
                    MyToast.showToast("体重不应大于200");
                } else
                    valid=true;
            }
        }else if(type==9){
            String begin_weight=edit_begin_weight.getText().toString().trim();
            if(begin_weight==null||"".equals(begin_weight)){
                MyToast.showToast("初始体重不应小于20");
            }else {
                float begin =Float.parseFloat(begin_weight);
                if(begin<20) {
                    MyToast.showToast("初始体重不应小于20");
                } else if(begin>200){
                    MyToast.showToast("初始体重不应大于200");
                } else {
                    // The target is checked only once the starting weight has passed its own range
                    // check.
                    String target_weight=edit_target_weight.getText().toString().trim();
                    if(target_weight==null||"".equals(target_weight)){
                        MyToast.showToast("目标体重不应小于20");
                    }else {
                        float target =Float.parseFloat(target_weight);
                        if(target<20) {
                            MyToast.showToast("目标体重不应小于20");
                        } else if(target>200){
                            MyToast.showToast("目标体重不应大于200");
                        } else if(target>begin) {
                            MyToast.showToast("瘦身目标不能大于初始体重");
                        } else valid=true;
                    }
                }
            }
        }
        return valid;
    }

    @Override
    public void onClick(View v) {
        // The date row opens a picker restricted by timeType. The time row's picker is seeded from
        // nowTime, the opening time, not from the current tv_time.
        switch (v.getId()) {
            /**弹出日期 */
            case R.id.ll_target_date://目标期限or日期
                //Date都早于或者晚于今天
                showDateDialog(timeType,targetDate);
                break;
            case R.id.ll_target_time:
                showTimeDialog(nowTime);
                break;
            default:break;
        }
    }

    /**
     * 获取日期 yyyy-mm-dd
     * @return
     */
    private String formatDate(String date){

        // A null date is replaced with today. Longer strings are cut to 10 characters, e.g.
        // "2014-11-12 08:00:00" becomes "2014-11-12". Shorter strings come back unchanged.
        if(date==null)
            date =nowDate;
        String dt=date;
        if (date.length() > 10){
            dt =date.substring(0, 10);
        }
        return dt;
    }
    /**显示日期对话框 */
    private void showDateDialog(int mode,String time){
        //1 date-早于今天 2 date-晚于今天
        if(time==null||time.equals("")||time.length() < 10){//没有取到时间
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            // Calendar months are 0-based, so adding one keeps mMonth in the same 1-based form as
            // the parsed branch.
            mMonth = c.get(Calendar.MONTH) + 1;
            mDay = c.get(Calendar.DAY_OF_MONTH);
        }else{
            //获取String类型年月日
            int Year = Integer.parseInt(time.substring(0,4));
            int Month = Integer.parseInt(time.substring(5,7));
            int Day = Integer.parseInt(time.substring(8, 10));
            mYear = Year;
            mMonth = Month;
            mDay = Day;
        }
        // DatePickerDialog takes a 0-based month, hence the mMonth-1 passed at the end of this
        // call.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        mYear = year;
                        // The callback's month is 0-based and is stored 1-based.
                        mMonth = monthOfYear + 1;
                        mDay = dayOfMonth;
                        //延迟线程,否则不能直接获取当前显示日期
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // isAfterToday is true only for a date strictly after today,
                                // comparing year, then month, then day. Time.month is 0-based,
                                // hence the +1.
                                boolean isAfterToday=false;
                                Time t = new Time();
                                t.setToNow();
                                // Zero-padded to match what formatDate and loadData expect, e.g.
                                // 2014, 1, 5 becomes "2014-01-05".
                                String tartime=String.format("%04d-%02d-%02d", mYear,mMonth,mDay);
                                Util.v(TAG, "datePickerDialog "+mode+" "+index+" "+tartime);
                                // Today itself is not "after today". With today as 2014-11-12,
                                // picking 2014-11-13 is refused in mode 1, and picking 2014-11-12
                                // is refused in mode 2.
                                if(mYear>t.year||(mYear==t.year&&(mMonth>(t.month+1)||
                                        (mMonth==(t.month+1)&&mDay>t.monthDay)))){
                                    isAfterToday=true;
                                }
                                Util.v(TAG, "databool "+ isAfterToday);
                                //1 date-早于今天 2 date-晚于今天
                                if(mode==1){
                                    if(isAfterToday){
                                        TLog.e(TAG, "日期应早于今天");
                                        MyToast.showToast("日期应早于今天");
                                        // A refused pick leaves tv_date unchanged. mYear, mMonth
                                        // and mDay keep the refused values, but the next dialog
                                        // reseeds them.
                                        return;
                                    }
                                }else if(mode==2){
                                    if(!isAfterToday){
                                        Util.v(TAG, "日期应晚于今天");
                                        MyToast.showToast("日期应晚于今天");
                                        return;
                                    }
                                }
                                tv_date.setText(tartime);
                            }
                        }, 10);
                    }
                }, mYear, mMonth-1, mDay);
        datePickerDialog.show();
    }
    /**
     * 显示时间对话框
     * @param time
     */
    private void showTimeDialog(String time){
        // The time string is read as HH at characters 0-2 and mm at 3-5, so "10:34:27" gives 10
        // and 34.
        if(time.equals("")||time.length() < 5){//没有取到时间
            final Calendar c = Calendar.getInstance();
            mHour = c.get(Calendar.HOUR_OF_DAY);
            mMinute = c.get(Calendar.MINUTE);
        }else{
            //获取String类型时分
            int Hour = Integer.parseInt(time.substring(0,2));
            int Minute = Integer.parseInt(time.substring(3,5));
            mHour = Hour;
            mMinute = Minute;
        }
        // The final argument true selects a 24-hour picker, matching the HH format used everywhere
        // else.
        TimePickerDialog timePickerDialog=new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mHour = hourOfDay;
                mMinute = minute;

                //延迟线程,否则不能直接获取当前显示时间
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Time t = new Time();
                        t.setToNow();

                        // Zero-padded, e.g. 8 and 5 become "08:05". loadData appends ":00" to this
                        // for a backfilled weigh_time.
                        String tartime=String.format("%02d:%02d", mHour,mMinute);

                        tv_time.setText(tartime);
                    }
                }, 10);
            }
        },mHour,mMinute,true);
        timePickerDialog.show();
    }

    private String getCurrentTime(){
        // A 24-hour clock in the device time zone. It is called at creation and again at send time
        // for same-day entries.
        SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * 截取时间前5位，如 10:00 格式
     * @param time HH:mm:ss
     * @return HH:mm
     */
    private String subStringTime(String time){

        // "10:34:27" becomes "10:34". Null or strings of five characters or fewer are returned as
        // they are.
        if(time!=null&&time.length()>5) {
            time=time.substring(0, 5);
        }
        return time;
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        // The result counts as success only when the ReturnStatus has non-null data reporting
        // isOK(). On failure the screen stays open and shows the server message if there is one,
        // so the user can retry.
        if(data!=null){
            ReturnStatus mStatus=(ReturnStatus)data;
            if(mStatus.getData()!=null&&mStatus.getData().isOK()){
                MyToast.showToast("设置成功");
                Intent intent =new Intent();
                // Only a manual record sends its values back. A goal returns RESULT_OK with an
                // empty intent.
                if(type==2){
                    intent.putExtra("weight", edit_begin_weight.getText().toString().trim());
                    intent.putExtra("date", tv_date.getText().toString().trim());
                    intent.putExtra("isUpdate", checkbox_item.isChecked()?1:2);
                }
                setResult(RESULT_OK,intent);
                finish();
            }else if(mStatus.getMsg()!=null&&!"".equals(mStatus.getMsg())){
                MyToast.showToast(mStatus.getMsg());
            }
        }
        // Also runs after finish() and when data is null, so the dialog never outlives the
        // request.
        if(loading!=null)
            loading.dismiss();
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // The screen stays open after an error so the entry can be resubmitted.
        MyToast.showToast(errorMessage);
        if(loading!=null)
            loading.dismiss();
    }
}
