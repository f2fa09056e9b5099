/*
 * Shows today's blood-pressure report in a side panel and lets the user edit their height and
 * weight. A broadcast carrying a `BPSingleReport` fills every view through `setReportData`, but
 * only when the report is flagged as today's. The pen icon opens a dialog prefilled with the last
 * report's height and weight. Confirming it posts them with the login token and profile id, then
 * reports the result through `onDataChanged` or `onError`. The receiver is registered in
 * `onCreateView` and unregistered in `onDestroyView`, so each view creation needs its matching
 * destruction.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.bean.bloodpress.BPSingleReport;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.ModifyUserInfoRequestHelper;
import cn.garrotro.quanjia.ui.doctorconsultation.DoctorConsultationActivity;
import cn.garrotro.quanjia.ui.registeringservice.RegisteringWebviewActivity;
import cn.garrotro.quanjia.util.TimeUtil;

import java.util.HashMap;

/**
 * 血压app的右侧菜单
 */
public class FgMenuRight extends Fragment implements View.OnClickListener,DomCallbackListener {
	/**
	 * Created and registered in `initBroadcast`, unregistered in `onDestroyView`; each new view
	 * registers a fresh receiver.
	 */
	private BroadcastReceiver mReceiver;
	private static final int CHANGE_DATA=100;
	private TextView tv_mtime,tv_bp_leve1,tv_bp_leve2,tv_tip,tv_hp,tv_lp,tv_dis;//血压状态提示、高压、低压、压差
	private TextView tv_m_times,tv_advice_times;//测量次数
	private RelativeLayout rl_no_date;
	private ScrollView sl_get_data;
	private TextView tv_desc,tv_step,tv_weight,tv_sleep,tv_advice_step,tv_advice_sleep,tv_advice_weight;
	private DrawCircleProgress mcp_sport,mcp_sleep,mcp_press,mcp_wight;//环形进度条
	private TextView tv_order,tv_consult,tv_alert_title;
	private LinearLayout ll_alert_btn;
	private TextView tv1,tv2,tv3,tv4,tv5,tv6;
	private ImageView iv1,iv2,iv3,iv4,iv5,iv6;
	private ImageView iv_wight_pen;//记录体重的笔
	private BPCustomDialog hight_wight_dialog;
	private ImageView iv_close,iv_ok;
	private EditText et_hight,et_wight;
	private ModifyUserInfoRequestHelper modifyUserInfoRequestHelper;
	private AppContext app;
	/**
	 * Read once when the view is created; its token and profile id go into every height/weight
	 * update request.
	 */
	private User user;
	private ProgressDialog pd;
	/**
	 * Last weight and height seen in a report, used to prefill the dialog; a null report weight
	 * keeps the previous value, while a null height clears it to "".
	 */
	private String old_wight;
	private String old_hight;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.bp_fg_rightmenu, null);
		// The cast requires the hosting activity's application object to be an `AppContext`.
		app= (AppContext) getActivity().getApplication();
		user=app.getLoginInfo();
		pd=new ProgressDialog(getActivity());
		pd.setMessage("修改信息中。。。");
		initView(view);
		// Runs after `initView` because the receiver's callback writes into the views that
		// `initView` looks up.
		initBroadcast();
		return view;
	}
	private void initBroadcast() {
		mReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Intents without an "action" extra read as 0 and fall to the default branch, so
				// they are ignored.
				switch (intent.getIntExtra("action", 0)) {
				case CHANGE_DATA:
					BPSingleReport bpsr=intent.getParcelableExtra("report");
					
					// A null report, or one whose today flag is not "1", leaves the panel
					// untouched; this is the only place that switches to the data view.
					if(bpsr!=null&&"1".equals(bpsr.getToday_flag())){
						showLayout(1);
						setReportData(bpsr);//给视图设置数据
					}
					break;

				default:
					break;
				}
			}
		};
		IntentFilter filter=new IntentFilter("right_menu_data_change_broadcast");
		getActivity().registerReceiver(mReceiver, filter);
	}
	//给视图设置数据
	private void setReportData(BPSingleReport bpsr) {
		tv_mtime.setText("今日"+TimeUtil.getTime2(bpsr.getMeasure_time(), "HH:mm")+"测量解读报告");//测量时间
		// The level must be integer text or `parseInt` throws; levels 1 to 6 pick a label, colour
		// index level-1, and whether the alert block shows (hidden only for level 2); any other
		// value leaves the previous labels in place.
		int bp_leve=Integer.parseInt(bpsr.getBloodpress_level());//血压等级
		Log.i("mmm", "bp_leve---"+bp_leve);
		switch (bp_leve) {
		case 1:
			tv_bp_leve1.setText("低");
			tv_bp_leve2.setText("血压");
			showLeveAndText(1);
			tv_bp_leve1.setTextColor(colours[0]);
			showTipBtn(true);
			break;
		case 2:
			tv_bp_leve1.setText("正常");
			tv_bp_leve2.setText("血压");
			showLeveAndText(2);
			tv_bp_leve1.setTextColor(colours[1]);
			showTipBtn(false);
			break;
		case 3:
			tv_bp_leve1.setText("正常");
			tv_bp_leve2.setText("高血压");
			showLeveAndText(3);
			tv_bp_leve1.setTextColor(colours[2]);
			showTipBtn(true);
			break;
		case 4:
			tv_bp_leve1.setText("轻度");
			tv_bp_leve2.setText("高血压");
			
			showLeveAndText(4);
			tv_bp_leve1.setTextColor(colours[3]);
			showTipBtn(true);
			break;
		case 5:
			tv_bp_leve1.setText("中度");
			tv_bp_leve2.setText("高血压");
			showLeveAndText(5);
			tv_bp_leve1.setTextColor(colours[4]);
			showTipBtn(true);
			break;
		case 6:
			tv_bp_leve1.setText("重度");
			tv_bp_leve2.setText("高血压");
			showLeveAndText(6);
			tv_bp_leve1.setTextColor(colours[5]);
			showTipBtn(true);
			break;

		default:
			break;
		}
		// The leading full-width spaces indent the tip like a paragraph.
		tv_tip.setText("　　"+bpsr.getTip());//提示信息
		tv_hp.setText(bpsr.getHigh_press());//高压
		tv_lp.setText(bpsr.getLow_press());//低压
		tv_dis.setText(bpsr.getPress_dis());//压差
		// All three pressure values must be integer text; they are parsed only to pick text
		// colours.
		int hight=Integer.parseInt(bpsr.getHigh_press());
		int low=Integer.parseInt(bpsr.getLow_press());
		int dis=Integer.parseInt(bpsr.getPress_dis());
		setPressureTextColors(hight, low, dis);
		tv_desc.setText(bpsr.getAdvise_desc());//第一行文本
		//设置第二行文本及进度条
		tv_step.setText(bpsr.getStep());
		tv_advice_step.setText(bpsr.getAdvice_step()+"步/天");
		Float step;
		// A null or empty step count shows "0" and counts as 0, replacing the text set just above;
		// e.g. step "6000" with advice "10000" gives a ring percent of 0.6.
		if(bpsr.getStep()==null||bpsr.getStep().equals("")){
			step=0.0f;
			tv_step.setText("0");
		}else{
			step=Float.parseFloat(bpsr.getStep());
		}
		
		// The advised step count must parse as a float; `parseFloat` throws on null or non-numeric
		// text.
		float p_step=step/Float.parseFloat(bpsr.getAdvice_step());
		mcp_sport.setPercent(p_step);
		mcp_sport.invalidate();
		tv_sleep.setText(bpsr.getSleep());
		tv_advice_sleep.setText(bpsr.getAdvice_sleep()+ "小时");
		// Like steps, a null or empty sleep value is treated as 0; the advised sleep must be
		// numeric text.
		float sleep=0.0f;
		if(bpsr.getSleep()!=null&&!bpsr.getSleep().equals("")){
			sleep=Float.parseFloat(bpsr.getSleep());
		}
		// Same ratio as steps, e.g. sleep "6" over advice "8" gives 0.75.
		float p_sleep=sleep/Float.parseFloat(bpsr.getAdvice_sleep());
		mcp_sleep.setPercent(p_sleep);
		mcp_sleep.invalidate();
		//保存体重和身高
		if(bpsr.getWeight()!=null){
			old_wight=bpsr.getWeight();
		}if(bpsr.getHeight()!=null){
			old_hight=bpsr.getHeight();
			Log.i("mmm", "data.optString(height)"+bpsr.getHeight());
		}else{
			 old_hight="";
		}
		
		//设置第三行文本及进度条
		if(bpsr.getWeight()!=null&&bpsr.getAdvice_weight()!=null&&!bpsr.getAdvice_weight().equals("0")){//若体重原始数据不为空且建议体重不为0
			tv_weight.setText(bpsr.getWeight());
			String[] ad_w = bpsr.getAdvice_weight().split(",");
			tv_advice_weight.setText(ad_w[0]+"kg~"+ad_w[1]+"kg");
			float weightPercent=getPercent(ad_w[0], ad_w[1], bpsr.getWeight());
			mcp_wight.setPercent(weightPercent);
			mcp_wight.invalidate();
		}else{
			// Without a weight or an advised range, the texts are blanked and the ring is reset to
			// 0, so values from an earlier report are not shown.
			tv_weight.setText("");
			tv_advice_weight.setText(" KG");
			mcp_wight.setPercent(0f);
			mcp_wight.invalidate();
		}
		
		//测量次数				原始测量次数、	建议次数
		tv_m_times.setText(bpsr.getM_times());
		tv_advice_times.setText(bpsr.getAdvice_times()+"次");
		// Both counts must be numeric text; e.g. 2 measurements against 3 advised gives about
		// 0.667.
		float p_times=Float.parseFloat(bpsr.getM_times())/Float.parseFloat(bpsr.getAdvice_times());
		mcp_press.setPercent(p_times);
		mcp_press.invalidate();
	}
	/**
	 * Uses `GONE` rather than `INVISIBLE`, so the hidden alert block takes no space in the scroll
	 * view.
	 */
	private void showTipBtn(boolean isShow){
		if(isShow){
			 tv_alert_title.setVisibility(View.VISIBLE);
			 ll_alert_btn.setVisibility(View.VISIBLE);
		}else{
			 tv_alert_title.setVisibility(View.GONE);
			 ll_alert_btn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each value gets the first colour when inside its inclusive range (high 90–139, low 60–89,
	 * difference 20–60) and the second otherwise; e.g. a high pressure of 140 gets the second
	 * colour.
	 */
	private void setPressureTextColors(int gaoya,int diya,int dis){
		if(gaoya>=90&&gaoya<=139){
			tv_hp.setTextColor(0xFFA8D322);
		}else{
			tv_hp.setTextColor(0xFFFF9A02);
		}
		if(diya>=60&&diya<=89){
			tv_lp.setTextColor(0xFFA8D322);
		}else{
			tv_lp.setTextColor(0xFFFF9A02);
		}
		if(dis>=20&&dis<=60){
			tv_dis.setTextColor(0xFFA8D322);
		}else{
			tv_dis.setTextColor(0xFFFF9A02);
		}
	}
	/**
	 * Returns 1 inside the advised range and otherwise shrinks by the relative distance to the
	 * nearer bound; all three strings must parse as floats.
	 */
	private float getPercent(String weight1, String weight2,
			String bpsrWeight) {
		float p =0f;
		//1-（理想体重下限-实际体重）/理想体重下限
		//1-（实际体重-理想体重上限）/理想体重上限
		float w1=Float.parseFloat(weight1);
		float w2=Float.parseFloat(weight2);
		float w=Float.parseFloat(bpsrWeight);
				
		// Example with range 50–65: weight 45 gives 1-(50-45)/50 = 0.9, weight 78 gives
		// 1-(78-65)/65 = 0.8, and 60 gives 1.
		if(w>=w1&&w<=w2){
			p=1.00f;
		}else if(w<w1){
			p=1.00f-(w1-w)/w1;
		}else if(w>w2){
			p=1.00f-(w-w2)/w2;
		}
		Log.i("mmm", "p==="+p);
		return p;
	}
	/**
	 * Indexed by level minus one; both `setReportData` and `showLeveAndText` read it, so it must
	 * keep six entries, one for each level view.
	 */
	private int[] colours={0xFF7FB7DA,0xFF709AC7,0xFFA1C240,0xFFFFCD00,0xFFF38D0A,0xFFE25A31};
	/**
	 * Highlights only the label matching the level and shows its marker; the other markers use
	 * `INVISIBLE` so the row keeps its spacing, and a level outside 1–6 greys every label.
	 */
	private void showLeveAndText(int bp_leve) {
		TextView [] textViews={tv1,tv2,tv3,tv4,tv5,tv6};
		ImageView [] imageViews={iv1,iv2,iv3,iv4,iv5,iv6};
		
		for(int i=0;i<6;i++){
			if(i+1==bp_leve){
				textViews[i].setTextColor(colours[i]);
				imageViews[i].setVisibility(View.VISIBLE);
			}else{
				textViews[i].setTextColor(0xFFB5B5B6
						);
				imageViews[i].setVisibility(View.INVISIBLE);
			}
			
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in `initBroadcast`; without it the receiver would outlive
		// the view whose widgets it writes to.
		getActivity().unregisterReceiver(mReceiver);
	}
	private void initView(View view) {
		iv_wight_pen=(ImageView) view.findViewById(R.id.iv_wight_pen);
		// The dialog is built once per view; its child views are looked up again each time
		// `showdialog` runs.
		hight_wight_dialog=new BPCustomDialog(getActivity(), R.layout.bp_height_wight_dialog);
		//获得控件
		sl_get_data = (ScrollView) view.findViewById(R.id.sl_get_data);
		rl_no_date = (RelativeLayout) view.findViewById(R.id.rl_no_date);
		tv_mtime = (TextView) view.findViewById(R.id.tv_mtime);
		tv_bp_leve1 = (TextView) view.findViewById(R.id.tv_bp_leve1);
		tv_bp_leve2 = (TextView) view.findViewById(R.id.tv_bp_leve2);
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		tv_hp = (TextView) view.findViewById(R.id.tv_hp);
		tv_lp = (TextView) view.findViewById(R.id.tv_lp);
		tv_dis = (TextView) view.findViewById(R.id.tv_dis);
		//血压等级对应文字、图示
		tv1=(TextView) view.findViewById(R.id.tv1);
		tv2=(TextView) view.findViewById(R.id.tv2);
		tv3=(TextView) view.findViewById(R.id.tv3);
		tv4=(TextView) view.findViewById(R.id.tv4);
		tv5=(TextView) view.findViewById(R.id.tv5);
		tv6=(TextView) view.findViewById(R.id.tv6);
		iv1=(ImageView) view.findViewById(R.id.iv1);
		iv2=(ImageView) view.findViewById(R.id.iv2);
		iv3=(ImageView) view.findViewById(R.id.iv3);
		iv4=(ImageView) view.findViewById(R.id.iv4);
		iv5=(ImageView) view.findViewById(R.id.iv5);
		iv6=(ImageView) view.findViewById(R.id.iv6);
		
		tv_desc = (TextView) view.findViewById(R.id.tv_desc);//定义文本
		tv_step = (TextView) view.findViewById(R.id.tv_step);
		tv_advice_step = (TextView) view.findViewById(R.id.tv_advice_step);
		tv_sleep = (TextView) view.findViewById(R.id.tv_sleep);
		tv_advice_sleep = (TextView) view.findViewById(R.id.tv_advice_sleep);
		
		tv_weight = (TextView) view.findViewById(R.id.tv_weight);
		tv_advice_weight = (TextView) view.findViewById(R.id.tv_advice_weight);
		tv_m_times = (TextView) view.findViewById(R.id.tv_m_times);
		tv_advice_times= (TextView) view.findViewById(R.id.tv_advice_times);
		
		mcp_sport = (DrawCircleProgress) view.findViewById(R.id.mcp_sport);//环形进度条
		mcp_sleep = (DrawCircleProgress) view.findViewById(R.id.mcp_sleep);
		mcp_press = (DrawCircleProgress) view.findViewById(R.id.mcp_press);
		mcp_wight = (DrawCircleProgress) view.findViewById(R.id.mcp_wight);
		
		tv_alert_title= (TextView) view.findViewById(R.id.tv_alert_title);
		ll_alert_btn= (LinearLayout) view.findViewById(R.id.ll_alert_btn);
		tv_consult= (TextView) view.findViewById(R.id.tv_consult);
		tv_order= (TextView) view.findViewById(R.id.tv_order);
		// These two buttons and the dialog's close and OK icons all go through this fragment's
		// `onClick`.
		tv_consult.setOnClickListener(this);
		tv_order.setOnClickListener(this);
		
		//设置监听
		iv_wight_pen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showdialog();
			}
		});
		
	}
	/**
	 * i为1时显示数据视图，否则显示空布局
	 * @param i 1表示有数据
	 */
	private void showLayout(int i){
		if(i==1){
			rl_no_date.setVisibility(View.GONE);
			sl_get_data.setVisibility(View.VISIBLE);
		}else{
			rl_no_date.setVisibility(View.VISIBLE);
			sl_get_data.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The dialog's inner views are looked up after `show()`, listeners are re-attached, and the
	 * fields are refilled with the last saved height and weight each time it opens.
	 */
	protected void showdialog() {
		hight_wight_dialog.show();
		iv_close=(ImageView) hight_wight_dialog.findViewById(R.id.iv_close);
		iv_ok=(ImageView) hight_wight_dialog.findViewById(R.id.iv_ok);
		et_hight=(EditText) hight_wight_dialog.findViewById(R.id.et_hight);
		et_wight=(EditText) hight_wight_dialog.findViewById(R.id.et_wight);
		iv_close.setOnClickListener(this);
		iv_ok.setOnClickListener(this);
		et_hight.setText(old_hight);
		et_wight.setText(old_wight);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_close:
			hight_wight_dialog.dismiss();
			closeInput();
			break;
		case R.id.tv_consult:
			getActivity().startActivity(new Intent(getActivity(), DoctorConsultationActivity.class));
			break;
		case R.id.tv_order:
			getActivity().startActivity(new Intent(getActivity(), RegisteringWebviewActivity.class));
			break;
		case R.id.iv_ok:
			// Both fields must be non-blank after trimming; otherwise a toast appears and the
			// dialog stays open, and the keyboard is hidden in either case.
			if(!et_hight.getText().toString().trim().equals("")&&!et_wight.getText().toString().trim().equals("")){
				changeHightAndWight();
			}else{
				 Toast.makeText(getActivity(), "请填写完整身高体重！", Toast.LENGTH_SHORT).show();
			}
			closeInput();
			break;
		default:
			break;
		}
	}
	public void closeInput(){
        // `peekDecorView` may return null before the window has a decor view; in that case nothing
        // is hidden.
        View v = getActivity().getWindow().peekDecorView();
        if (null != v) {
        InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
        	}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	//修改用户基本信息
	private void changeHightAndWight() {
		// A new helper is made per submission with this fragment as listener, so the result
		// arrives in `onDataChanged` or `onError`.
		modifyUserInfoRequestHelper=new ModifyUserInfoRequestHelper(getActivity(), "changeprofilerequest");
		modifyUserInfoRequestHelper.setUiDataListener(this);
		// The anonymous `HashMap` subclass fills itself in an instance initializer, reading the
		// dialog fields at the moment of the call.
		HashMap<String, String> params2 = new HashMap<String, String>() {
			{
				put("token", user.getToken());
				put("profile_id", ""+user.getProfile_id());
				put("height",et_hight.getText().toString().trim());
				put("weight",et_wight.getText().toString().trim());

			}
		};
		// Shown before the request is sent and dismissed in both callbacks, together with the
		// dialog.
		pd.show();
		modifyUserInfoRequestHelper.sendPOSTRequest(URLs.ACTION_MODIFY_USER_DATA , params2);
		
	}
	@Override
	public void onDataChanged(String thread_tag, Object data) {
		pd.dismiss();
		hight_wight_dialog.dismiss();
		// `data` must be an `Integer`; 1 counts as success and sends a broadcast with action 112
		// to this app's own package, and any other value shows a retry toast.
		if((Integer) data==1){
			
			Intent intent=new Intent();
			intent.setAction("Buletooth37ServiceBroadcast");
			intent.setPackage(getActivity().getPackageName());
			intent.putExtra("action", 112);
			getActivity().sendBroadcast(intent);
		}else{
			Toast.makeText(getActivity(), "修改失败！请重试", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onError(String errorCode, String errorMessage) {
		// Errors close the progress and edit dialogs without a message, and the entered values are
		// discarded.
		pd.dismiss();
		hight_wight_dialog.dismiss();
		
	}
}
