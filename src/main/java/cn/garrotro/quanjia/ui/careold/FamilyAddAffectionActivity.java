/*
 * Creates or edits a reminder for the followed person's device by collecting date, time, repeat
 * type and content type, then posting them. onCreate runs initView before initData because
 * initData reads the calendar and text views that initView sets up. A remind extra switches to
 * edit mode, filling the fields and remind_id, which makes toAddRemind post to EDITREMIND_URL with
 * the id. The two type pickers share one PullDownPopupWindow: setRemindType refills nameList for
 * the current pickerType, and onItemClick hands the chosen row to setWindowText, which uses
 * pickerType to decide which value it sets. The server reply reaches onDataChanged and parseData,
 * which close the screen on success.
 */
package cn.garrotro.quanjia.ui.careold;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.careold.NormalSpinerAdapter;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.CareOldRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :添加提醒
 *
 */
public class FamilyAddAffectionActivity extends BaseActivity implements HeaderView.HeaderViewListener ,
                                                     NormalSpinerAdapter.IOnItemSelectListener,DomCallbackListener{
    private HeaderView mHeaderView;//标题栏
    private TextView tv_date;//日期选择
    private TextView tv_time;//时间选择
    private EditText edit_item;//编辑提醒内容
    /**
     * Rows for the popup, each a map with a single text key; rebuilt by setRemindType every time a
     * picker opens.
     */
    private List <HashMap<String,String>> nameList= new ArrayList<>();
    private PullDownPopupWindow pullDownPopupWindow;
    private Calendar calendar;
    private int year;//year
    private int monthOfYear;//month
    private int dayOfMonth;//day
    private int time_h;//hour
    private int time_m;//minute
    private Button btn_item;//添加提醒
    private ProgressDialog loading;
    private  AppContext app;
    private TextView  remind_repe,remind_info;
    private  int   pickerType=1;//1重复类型，2提醒内容类型
    private int repeat_type=0;//重复类型，对应remindtype_list的位置
    private int remind_type=0;//提醒内容类型，对应remindcontent_list的位置
    private RequestHelper careOldRequestHelper;
    private String  device_sn;
    private String  device_no;
    private String  currentId;
    /**
     * Null means add mode; toAddRemind checks it both for the URL and for whether to send an id.
     */
    private String  remind_id;//修改已有提醒时的id（来自提醒列表的extra remind）
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_affection_layout);
        initView();
        initData();
    }
    public void initView(){
        app= (AppContext) getApplication();
        mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setHeaderViewListener(this);
        mHeaderView.setTitleText("添加提醒");
        loading = GeneralUtils.getLoadingDialog(this);
        remind_repe= (TextView) findViewById(R.id.remind_repe);
        remind_info= (TextView) findViewById(R.id.remind_info);
        remind_repe.setOnClickListener(itemsOnClick);
        remind_info.setOnClickListener(itemsOnClick);
        tv_date= (TextView) findViewById(R.id.tv_date);
        tv_time= (TextView) findViewById(R.id.tv_time);
        edit_item= (EditText) findViewById(R.id.edit_item);
        tv_date.setOnClickListener(itemsOnClick);
        tv_time.setOnClickListener(itemsOnClick);
        btn_item= (Button) findViewById(R.id.btn_item);
        btn_item.setOnClickListener(itemsOnClick);
        pullDownPopupWindow = new PullDownPopupWindow(this);
        pullDownPopupWindow.setItemListener(this);
        // Taken once; initData reads the current date and time from it for the defaults and the
        // pickers' starting values.
        calendar= Calendar.getInstance();
    }

    public  void  initData(){
        Intent  intent=getIntent();
        device_sn=intent.getStringExtra("device_sn");
        device_no=intent.getStringExtra("device_no");
        currentId=intent.getStringExtra("currentId");
        app= (AppContext) getApplication();
        year=calendar.get(Calendar.YEAR);
        monthOfYear=calendar.get(Calendar.MONTH);
        dayOfMonth=calendar.get(Calendar.DAY_OF_MONTH);
        time_h=calendar.get(Calendar.HOUR_OF_DAY);
        time_m=calendar.get(Calendar.MINUTE);
        // Calendar months are zero-based, hence the +1, and one-digit values get a leading zero,
        // so monthOfYear 2 and dayOfMonth 5 end the text in -03-05.
        tv_date.setText(new StringBuilder().append(year).append("-")
                .append((("" + (monthOfYear + 1)).length() == 1) ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1))
                .append("-").append((("" + dayOfMonth).length() == 1) ? ("0" + dayOfMonth) : dayOfMonth));
        // Same padding for 24-hour time: hour 9 and minute 7 show as 09:07.
        tv_time.setText(new StringBuilder().append((("" + time_h).length() == 1) ? ("0" + time_h) : time_h)
                .append(":").append((("" + time_m).length() == 1) ? ("0" + time_m) : time_m));
        try {
            // Edit mode: the saved values replace the defaults; remind_type and repeat_type are
            // used directly as indexes into the same string arrays the pickers show, and the
            // custom text box is shown only for content type 0.
            if (intent.getStringExtra("remind")!=null){//修改已有的提醒
                JSONObject remind=new JSONObject(intent.getStringExtra("remind"));
                remind_id=remind.optString("id");
                tv_date.setText(remind.optString("start_at"));
                tv_time.setText(remind.optString("start_time"));
                remind_type=remind.optInt("remind_type");
                repeat_type=remind.optInt("repeat_type");
                remind_info.setText(getResources().getStringArray(R.array.remindcontent_list)[remind_type]);
                remind_repe.setText(getResources().getStringArray(R.array.remindtype_list)[repeat_type]);
                edit_item.setText(remind.optString("content"));
                edit_item.setVisibility(remind_type==0?View.VISIBLE:View.GONE);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Only types 1 and 2 load an array; any other value clears nameList without refreshing the
     * popup.
     */
    private void  setRemindType(int type){
        nameList.clear();
        String[] texts=null;
        switch (type){
            case 1://重复类型
                 texts=getResources().getStringArray(R.array.remindtype_list);
                 break;
            case 2://提醒内容类型
                texts=getResources().getStringArray(R.array.remindcontent_list);
                break;
        }
        if (texts!=null){
            for (int i=0;i<texts.length;i++){
                HashMap<String,String> map=new HashMap<>();
                map.put("text", texts[i]);
                nameList.add(map);
            }
            pullDownPopupWindow.refreshData(nameList, 0);
        }
    }

    //各控件的点击事件
    private View.OnClickListener itemsOnClick=new View.OnClickListener(){
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_date://日期
                    // The callback's parameters shadow the fields, so a pick changes only
                    // tv_date's text and the dialog always opens at the date taken in initData;
                    // toAddRemind later sends whatever tv_date shows.
                    DatePickerDialog datePickerDialog= new DatePickerDialog(FamilyAddAffectionActivity.this,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    tv_date.setText(new StringBuilder().append(year).append("-").append((("" + (monthOfYear + 1)).length() == 1) ?
                                                    ("0" + (monthOfYear + 1)) : (monthOfYear + 1)).append("-")
                                                    .append((("" + dayOfMonth).length() == 1) ? ("0" + dayOfMonth) : dayOfMonth));
                                }
                            }
                    ,year,monthOfYear,dayOfMonth);//年月日
                    datePickerDialog.show();
                    break;
                case R.id.tv_time://时间
                    // Same pattern for time in 24-hour mode; a pick does not update time_h or
                    // time_m.
                    TimePickerDialog timePickerDialog=new TimePickerDialog(FamilyAddAffectionActivity.this,new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            tv_time.setText(new StringBuilder().append((("" + hourOfDay).length() == 1) ?
                                            ("0" + hourOfDay) : hourOfDay).append(":")
                                            .append((("" + minute).length() == 1) ? ("0" + minute) :minute));
                        }
                    }, time_h, time_m, true);//是否24小时
                    timePickerDialog.show();
                    break;
                case R.id.btn_item://提交提醒
                    // Validation runs first, then the network check; only when both pass is the
                    // loading dialog shown and the request sent under the toAddRemind tag that
                    // onDataChanged expects.
                    if (checkedEditInfo(remind_type,edit_item.getText().toString())){
                        if (app.isNetworkConnected()){
                            loading.show();
                            toAddRemind("toAddRemind");
                        }else {
                            Toast.makeText(FamilyAddAffectionActivity.this,"网络连接错误",Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.remind_repe://重复类型
                     // pickerType is set before the list is built and stays until a row is chosen,
                     // which tells setWindowText which field the row belongs to.
                     pickerType=1;
                     setRemindType(pickerType);
                     showSpinWindow(v);
                     break;
                case R.id.remind_info://编辑提醒内容
                     pickerType=2;
                     setRemindType(pickerType);
                     showSpinWindow(v);
                     break;
                 default:
                     break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen; the method returns true for every key, so all key presses are
        // reported as handled here.
        if(keyCode== KeyEvent.KEYCODE_BACK){
             finish();
        }
        return true;
    }

    /**
     * pos is a row index in nameList, which setRemindType just rebuilt for the current pickerType.
     */
    private  void  setWindowText(int pos){
        // Out-of-range positions are ignored. The row index itself is stored as repeat_type or
        // remind_type, so the array order defines the numbers sent to the server.
        if(pos>=0&&pos<nameList.size()){
            String value=nameList.get(pos).get("text");
            switch (pickerType){
                case 1:
                    remind_repe.setText(value);
                    repeat_type=pos;
                    break;
                case 2:
                    remind_info.setText(value);
                    remind_type=pos;
                    // Visibility follows the label text here, while initData and checkedEditInfo
                    // go by remind_type 0, so the two agree only while 自定义 is the first entry of
                    // remindcontent_list.
                    if (value.equals("自定义")){
                        edit_item.setVisibility(View.VISIBLE);
                    }else {
                        edit_item.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the calls in onResume so Baidu Mobstat and Umeng can track the screen's
        // visible time.
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onResume(this);
    }

    /**
     * 添加提醒
     */
    private  void toAddRemind(String action){
        careOldRequestHelper=new CareOldRequestHelper(this,action);
        careOldRequestHelper.setUiDataListener(this);
        // Every value is sent as text read when the map is built: the date and time as tv_date and
        // tv_time show them, and the two types as their index numbers.
        HashMap <String,String>  params=new HashMap<String,String>(){{
            put("profile_id",""+app.getLoginInfo().getProfile_id());
            put("elder_profile_id",currentId);
            put("token",app.getLoginInfo().getToken());
            put("device_no",device_no);
            put("start_at",tv_date.getText().toString());
            put("start_time",tv_time.getText().toString());
            put("remind_type",""+remind_type);
            put("repeat_type",""+repeat_type);
            put("content",edit_item.getText().toString());
            // The id is added only in edit mode.
            if (remind_id!=null) put("id",remind_id);
        }};
        careOldRequestHelper.sendPOSTRequest(remind_id==null?URLs.ADDREMIND_URL:URLs.EDITREMIND_URL,params);
   }

    public  void  parseData(String data){
         if (data!=null){
             try {
                 JSONObject jsonObject=new JSONObject(data);
                 // The server msg is toasted for any parseable reply; the screen finishes only
                 // when the outer status is 200 and data.status is 1, otherwise the user stays on
                 // the form.
                 Toast.makeText(this,""+jsonObject.optString("msg"),Toast.LENGTH_SHORT).show();
                 if (jsonObject.optInt("status")==200){
                     JSONObject  jsonObject1=jsonObject.optJSONObject("data");
                     if (jsonObject1!=null&&jsonObject1.optInt("status")==1){
                         this.finish();
                     }
                 }
             }catch (JSONException e){
                e.printStackTrace();
             }
         }
    }

    /**
     * Only content type 0 needs text: type 0 with an empty box fails with a toast, while any other
     * type with an empty box passes and sends empty content.
     */
    public  boolean checkedEditInfo(int remind_type,String content){
           boolean checkedResult=true;
           if (remind_type==0&&TextUtils.isEmpty(content)){
               checkedResult=false;
               Toast.makeText(this,"自定义内容不能为空",Toast.LENGTH_SHORT).show();
           }
           return checkedResult;
    }

    private void showSpinWindow(View view){
        // The popup is made as wide as the tapped field and drops below it; the field's current
        // text is then passed to setItemSelect.
        pullDownPopupWindow.setWidth(view.getWidth());
        pullDownPopupWindow.showAsDropDown(view);
        pullDownPopupWindow.setItemSelect(((TextView)view).getText().toString());
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    public void moreClickListener() {
    }
    @Override
    public void pressBackListener() {
        finish();
    }
    @Override
    public void onItemClick(int pos) {
        setWindowText(pos);
    }

    @Override
    public void onDataChanged(String thread_tag, Object data) {
        // Only the toAddRemind tag is handled, and the loading dialog is dismissed in that branch
        // alone; data+"" turns a null reply into text that parseData fails to parse as an object
        // and catches.
        if (thread_tag.equals("toAddRemind")){
            if (loading!=null){
                loading.dismiss();
            }
            parseData(data+"");
        }
    }
    @Override
    public void onError(String errorCode, String errorMessage) {
         // Unlike onDataChanged, this dismisses the dialog for any failure and shows errorMessage.
         if (loading!=null){
             loading.dismiss();
         }
         Util.toastS(this,errorMessage);
    }
}
