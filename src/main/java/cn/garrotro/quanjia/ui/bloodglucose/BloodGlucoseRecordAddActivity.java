/*
 * Collects one manual blood glucose reading and uploads it as a POST request. onCreate builds the
 * views, the meal-period dialog and the request helper. showCoating then fills the date and time
 * from the clock and picks a period from the hour. For a supplementary record, the intent's date
 * and period replace those values. The period code lives as an Integer tag on tv_xuetang, which
 * the dialog, setMealState and the upload params all read. After save, the helper calls
 * onDataChanged or onError, and parseData sets the result code and closes the screen.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.BloodGlucoseRequestHelper;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.SharedPreferencesUtils;
import cn.garrotro.quanjia.widget.HeaderView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手动记录血糖界面
 */
public class BloodGlucoseRecordAddActivity extends Activity implements View.OnClickListener,HeaderView.HeaderViewListener, DomCallbackListener {

	private CustomDialog alertDialog;
	private TextView tv_date,tv_time;
	/**
	 * Filled by CustomDialog.initView from ids, so every entry is null until the dialog is first
	 * shown; setMealState skips nulls for that reason.
	 */
	private TextView[] tvs = new TextView[7];
	private int hour,minute;
	/** 当前时间段 
	 * 1:早餐前 2早餐后 3:午餐前 4：午餐后 5:晚餐前 6:晚餐后 7:凌晨 */
	private int timePeriod = 0;
	private EditText et_remarks;
	private CustomRuler ruler;
	private TextView tv_ruler;
	private TextView tv_xuetang;
	private AppContext app;
	private boolean isAdditionalRecording;
	private RelativeLayout rl_cover;
	private LinearLayout date_layout;
	private User user;
	private BloodGlucoseRequestHelper mBloodGlucoseRequestHelper;  //血糖请求辅助类
	private ProgressDialog loading;
	/**
	 * Index i holds the view for period code i+1, so index 0 is 早餐前 (code 1) and index 6 is 凌晨
	 * (code 7); the dialog and MealClickListener both rely on this offset.
	 */
	private int[]  ids = {R.id.tv_breakfast,R.id.tv_abreakfast,R.id.tv_lunch,R.id.tv_alunch,R.id.tv_dinner,R.id.tv_adinner,R.id.tv_night};
	private String url = "v1/bg/upload";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bglucose_record_add);
		initView();
		initDialog();
		initData();
		showCoating();
	}

	private void showCoating() {
		// The flag reads false until it is first saved, so the guide cover appears only on that
		// first visit, and tapping it hides it.
		boolean isFirst =(Boolean) SharedPreferencesUtils.getParam(this, "bloodglucose_record", false);
		if(!isFirst){
			SharedPreferencesUtils.setParam(this, "bloodglucose_record", true);
			rl_cover.setVisibility(View.VISIBLE);
			rl_cover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rl_cover.setVisibility(View.GONE);
				}
			});
		}else{
			rl_cover.setVisibility(View.GONE);
		}
	
		// setDate runs before checkAdditional so that, for a supplementary record, the intent's
		// date and period overwrite the clock values; timePeriod still keeps the value from the
		// current hour.
		setDate();
		checkAdditional();//检查是否为补记录
	}

	private void initView() {
		HeaderView headerView = (HeaderView) findViewById(R.id.headview);
		headerView.setTitleText("手动记录血糖");
		headerView.setHeaderViewListener(this);
		tv_ruler = (TextView) findViewById(R.id.tv_ruler);
		ruler = (CustomRuler) findViewById(R.id.ruler);
		ruler.setValueChangeListener(new CustomRuler.OnValueChangeListener() {
			
			@Override
			public void onValueChange(float value) {
				// The ruler reports tenths, so a ruler value of 66 shows as "6.6"; this text is
				// what save uploads as glucose_value.
				tv_ruler.setText(""+value/10);
			}
		});
		ruler.initViewParam(13.8f, 66);
		ruler.setCameraDistance(13.6f);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setOnClickListener(this);
		findViewById(R.id.ll_bGlucose_meal).setOnClickListener(this);
		tv_xuetang = (TextView) findViewById(R.id.tv_xuetang);
		// Default period code; setCurrentPeriod replaces it, because its hour ranges cover every
		// hour from 0 to 23.
		tv_xuetang.setTag(1);
		et_remarks = (EditText) findViewById(R.id.edit_remarks);
		rl_cover = (RelativeLayout) findViewById(R.id.rl_cover);
		date_layout = (LinearLayout) findViewById(R.id.date_layout);
	}

	public void initData() {
		this.user = ((AppContext) getApplicationContext()).getLoginInfo();
		loading = GeneralUtils.getLoadingDialog(this);
		app = (AppContext) getApplicationContext();
		// This tag is the thread_tag that onDataChanged checks before parsing.
		mBloodGlucoseRequestHelper = new BloodGlucoseRequestHelper(this,"upload_bglucose_info");
	}

	private void setDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		tv_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTimeInMillis()));
		// Only the minute is zero-padded: 9:05 gives "9:05" and 14:30 gives "14:30"; parseTime
		// later reads this text back.
		tv_time.setText(hour +":"+(minute>=10?minute:("0"+minute)));
		setCurrentPeriod();
	}
	
	public void checkAdditional(){
		Intent intent = getIntent();
		isAdditionalRecording = intent.getBooleanExtra("isAdditionalRecording", false);
		if(isAdditionalRecording){
			date_layout.setVisibility(View.GONE);
			tv_date.setText(intent.getStringExtra("date"));
			setAdditionalPeriod(intent.getStringExtra("period"));
		}
	}

	/**
	 * Maps a period code string to its label and tag. Empty or null input, or a number outside 1
	 * to 7, leaves tv_xuetang unchanged, and non-numeric text makes Integer.parseInt throw.
	 */
	public void setAdditionalPeriod(String period) {
		if(!TextUtils.isEmpty(period)){
			if((Integer.parseInt(period)==7)){
				tv_xuetang.setText("凌晨");
				tv_xuetang.setTag(7);
			}else if((Integer.parseInt(period)==1)){
				tv_xuetang.setText("早餐前");
				tv_xuetang.setTag(1);
			}else if((Integer.parseInt(period)==2)){
				tv_xuetang.setText("早餐后");
				tv_xuetang.setTag(2);
			}else if((Integer.parseInt(period)==3)){
				tv_xuetang.setText("午餐前");
				tv_xuetang.setTag(3);
			}else if((Integer.parseInt(period)==4)){
				tv_xuetang.setText("午餐后");
				tv_xuetang.setTag(4);
			}else if((Integer.parseInt(period)==5)){
				tv_xuetang.setText("晚餐前");
				tv_xuetang.setTag(5);
			}else if((Integer.parseInt(period)==6)){
				tv_xuetang.setText("晚餐后");
				tv_xuetang.setTag(6);
			}
		}
	}

	/**
	 * 设置当前时间段
	 */
	public void setCurrentPeriod(){
		// Ranges wrap past midnight, so 23:00 to 05:59 is 凌晨 (7). For example, hour 14 fails the
		// first four tests and matches the fifth, 午餐后, code 4.
		if(((hour>=23 || hour<6))){//凌晨
			tv_xuetang.setText("凌晨");
			tv_xuetang.setTag(7);
			timePeriod = 7;
		}else if((hour>=6 && hour<8)){//早餐前
			tv_xuetang.setText("早餐前");
			tv_xuetang.setTag(1);
			timePeriod = 1;
		}else if((hour>=8 && hour<10)){//早餐后
			tv_xuetang.setText("早餐后");
			tv_xuetang.setTag(2);
			timePeriod = 2;
		}else if((hour>=10 && hour<13)){//午餐前
			tv_xuetang.setText("午餐前");
			tv_xuetang.setTag(3);
			timePeriod = 3;
		}else if((hour>=13 && hour<15)){//午餐后
			tv_xuetang.setText("午餐后");
			tv_xuetang.setTag(4);
			timePeriod = 4;
		}else if((hour>=15 && hour<19)){//晚餐前
			tv_xuetang.setText("晚餐前");
			tv_xuetang.setTag(5);
			timePeriod = 5;
		}else if((hour>=19 && hour<23)){//晚餐后
			tv_xuetang.setText("晚餐后");
			tv_xuetang.setTag(6);
			timePeriod = 6;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_time:
			showTimePicker();
			break;
		case R.id.ll_bGlucose_meal:
			if(!isAdditionalRecording){
				alertDialog.show();
			}
			break;
		default:
			break;
		}
	}

	private void showTimePicker() {
		// The listener copies each wheel change into hour and minute at once; the label is
		// rewritten from them only when 设置 is pressed.
		TimePicker timePicker = new TimePicker(this);
		timePicker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				hour = hourOfDay;
				BloodGlucoseRecordAddActivity.this.minute = minute;
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog = builder.setView(timePicker)
			.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						tv_time.setText(hour +":"+(minute>=10?minute:("0"+minute)));
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
			.create();
		dialog.show();
	}

	private void initDialog() {
		alertDialog = new CustomDialog(this,R.style.unbindDialog);
	}

	class CustomDialog  extends Dialog{
		private Context context;
		public CustomDialog(Context context) {
			super(context);
			this.context = context;
		}
		
		public CustomDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.bglucose_mealselect);
			initView();
		}
		private void initView() {
			MealClickListener mealClickListener = new MealClickListener();
			for (int i = 0; i < ids.length; i++) {
				tvs[i] = (TextView) findViewById(ids[i]);
				tvs[i].setTag(i);
				tvs[i].setOnClickListener(mealClickListener);
			}
			// The tag is a 1-based period code, so subtracting one gives the tvs index; code 7
			// (凌晨) highlights index 6.
			if(tv_xuetang.getTag()!=null){
				setMealState(((int)tv_xuetang.getTag())-1);
			}else{
				setMealState(0);
			}
		}
	}
	
	public class MealClickListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			// With timePeriod 4 (午餐后), only indices 3 to 6 pass, so an earlier meal slot cannot be
			// picked; with timePeriod 7, only 凌晨 at index 6 passes.
			if((timePeriod-1)<= ((int)v.getTag())){
				alertDialog.dismiss();
				setMealState((int)v.getTag());
				tv_xuetang.setText(((TextView) v).getText());
				// Storing index+1 turns the 0-based option index back into the period code that
				// save sends as part_of_day.
				tv_xuetang.setTag((int)v.getTag()+1);
			}
		}
	}

	/**
	 * Gives the option at index the dark background and all others white. It also greys the text
	 * of options earlier than the current period, the same ones MealClickListener ignores.
	 */
	private void setMealState(int index) {
		for (int i = 0; i < tvs.length; i++) {
			if(tvs[i]!=null){
				if(i == index){
					tvs[i].setBackgroundColor(getResources().getColor(R.color.black_d));
				}else{
					tvs[i].setBackgroundColor(Color.WHITE);
				}
				if(i<(timePeriod-1)){
					tvs[i].setTextColor(getResources().getColor(R.color.grey_french));
				}
			}
		}
	}
	
	public void save(View view){
		if(app.isNetworkConnected()){
			loading.show();
			mBloodGlucoseRequestHelper.setUiDataListener(this);
			et_remarks.getText().toString();
			HashMap<String, String> params = new HashMap<String, String>();
			// Besides token and profile, the request carries the reading text such as "6.6", the
			// period code from the tv_xuetang tag, and epoch milliseconds from parseTime; both
			// device fields are fixed at "-1".
			params.put("token", user.getToken());
			params.put("profile_id", user.getProfile_id()+"");
			params.put("device_sn", "-1");
			params.put("device_no", "-1");
			params.put("glucose_value", tv_ruler.getText().toString());
			params.put("part_of_day", tv_xuetang.getTag()+"");
			params.put("measure_time", parseTime());
			mBloodGlucoseRequestHelper.sendPOSTRequest(URLs.URL_API_HOST+url,params);
		}else{
			Toast.makeText(this, "无法连接网络！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Success needs both the outer status 200 and data.status 1; result code 2 marks a normal
	 * record and 1 a supplementary one. Any outer 200 closes the screen, other statuses keep it
	 * open, and malformed JSON is only printed.
	 */
	public void parseData(String data) {
		try {
			JSONObject obj = new JSONObject(data);
			if(200 == obj.optInt("status")){
				JSONObject json = obj.optJSONObject("data");
				if(json!=null && json.optInt("status") == 1){
					MyToast.showToast("上传成功");
					if(!isAdditionalRecording){
						setResult(2);
					}else{
						setResult(1);
					}
				}else{
					MyToast.showToast("上传失败");
				}
				finish();
			}else{
				MyToast.showToast("上传失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the date and time labels and parses them in the default time zone into epoch
	 * milliseconds as text; if parsing fails, the result is an empty string.
	 */
	private String parseTime() {
		String time = tv_date.getText()+ " "+ tv_time.getText();
		String millis = "";
		try {
			millis += new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millis;
	}

	@Override
	public void moreClickListener() {
		
	}
	@Override
	public void pressBackListener() {
		finish();
	}

	@Override
	public void onDataChanged(String thread_tag, Object data) {
		// The loading dialog is closed here on success, and in onError on failure.
		if(loading!=null){
			loading.dismiss();
		}
		if("upload_bglucose_info".equals(thread_tag)){
			if(data != null){
				parseData(""+data);
			}
		}
		
	}

	/**
	 * Errors only close loading and show the message, leaving the form as it was.
	 */
	@Override
	public void onError(String errorCode, String errorMessage) {
		if(loading!=null){
			loading.dismiss();
		}
		MyToast.showToast(errorMessage);
	}

}
