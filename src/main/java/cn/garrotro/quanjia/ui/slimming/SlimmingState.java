/*
 * Shows one day's body record for the signed-in user: a BMI gauge, the normal weight range,
 * progress toward a target weight, and a grid of extra attributes. onCreateView stores the
 * arguments, init reads the day and refresh flag from them, and initViews inflates the layout and
 * draws a first, empty state through showView. initData then requests the day's record, and the
 * callback copies it into the public fields and calls showView again. Inside showView, setTiZhi
 * must run before getWeight_Scale and getWEIGHT_MSG because it fills WEIGHT_RANGE, tizhi and
 * tizhiType. The loading dialog is closed by whichever of showView, the request callbacks or
 * onActivityResult runs first.
 */
package cn.garrotro.quanjia.ui.slimming;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.UserData;
import cn.garrotro.quanjia.bean.slimming.SlimmingDay;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.slimming.SlimmingDayRequestHelper;
import cn.garrotro.quanjia.util.AjaxDate;
import cn.garrotro.quanjia.util.AjaxXml;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.Draw_Slimming;
import cn.garrotro.quanjia.widget.ElasticScrollView;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The lint warning is suppressed because date strings are built with SimpleDateFormat using the
 * default locale, both here and in the click listener.
 */
@SuppressLint("SimpleDateFormat")
public class SlimmingState extends Fragment{
	private static final String TAG = "SlimmingState";
    private LinearLayout body_line_img,body_line_line,body_line_space,body_other_img;
    private ViewGroup rl_target,body_input,body_show,body_line,body_img,body_target;
    private TextView tvWeightbz,tvTzzs,tvWeights,tvWeighte,tvWeighttime;
	private TextView tvSHweight1,tvSHweight2,tvSHdays,tvSHtext4,tvSHtext5,tvSHtext6,tvSHtext7,tvSHtext8,tt_targetweight;
    private TextView[] tvother,tv_other_place;
    private LinearLayout[] ll_other;
    private TextView tv_body_text;
    ImageView iv_edit_tizhong;
    
    /**
     * Extra attribute labels rebuilt by each successful load and laid out two per row by showView;
     * there are 14 slots in the layout.
     */
    private List<String> otherStr=new ArrayList<String>();
    private Context mContext;
    private LayoutInflater inflater;
    private AppContext app;
	private View viewFragment;
	private View viewchild;
	private Draw_Slimming viewSlimming;
	private ProgressDialog loading;
	private Handler mHandler;
	private Bundle datadoc;
	/**
	 * Set from setUserVisibleHint. When false at view creation, no dialog is shown and showView
	 * blanks every value.
	 */
	private boolean isVisible;
	private ElasticScrollView elasticScrollView;
	private UserData userdata;
    /**
     * Passed to UserData.setDataType in init.
     */
    private static final int TYPE = 2;
    /**
     * Sent as the "type" extra when opening SlimmingInputDataActivity for the target.
     */
    private static final int TYPE_TARGET = 9;
    private final int WEIGHT_BZ = 1;
    private static final int[] TARGET_RANGE = {20,200};
    private static final String UNIT = "kg";
    /**
     * Category labels (underweight, normal, overweight, obese), indexed 0..3, so there is one more
     * entry than TIZHI_RANGE has cut-offs.
     */
    private String[] WEIGHT_MSG = new String[]{"偏轻", "正常", "偏重", "肥胖"};
    /**
     * BMI cut-offs splitting four categories; setTiZhi turns them into weights for the current
     * height.
     */
    private float[] TIZHI_RANGE = new float[]{18.5f,24.0f,28.0f};
    /**
     * Sizes of the four gauge segments. They sum to 180.0 (37 + 58.3 + 42.4 + 42.3), which matches
     * setRange(0, 180) in initViews.
     */
    private float[] TIZHI_DuShu = new float[]{37.0f, 58.3f, 42.4f, 42.3f};
    private float tizhi;
    private int tizhiType;
    /**
     * Five weight boundaries: [0] is 0, [4] is 220, and [1..3] are written by setTiZhi for the
     * current height.
     */
    private float[] WEIGHT_RANGE;
    /**
     * A width_line of 0 means firstRun has not yet measured the bar.
     */
    private int width_line = 0,width_line_space=0;
    public float value = 0;
    public double weight = 0,height = 0;
    public String tongji_time = "",target_time = "";    
    private double bmi=0;
    public double now_old_weight=0,now_weight_target=0;
    String bodytype="";
    /**
     * A value of 1 (from the "isrefresh" argument) makes the first load use action 2.
     */
    private int isrefresh=0;
    @Override
    public void onDestroyView() { 
            super.onDestroyView();
    }
    @Override
     public void onDestroy(){
            super.onDestroy();
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
    }
        
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The flag is stored before super so that onCreateView and showView see the latest hint.
		isVisible = isVisibleToUser;
		super.setUserVisibleHint(isVisibleToUser);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = this.getArguments();//得到从Activity传来的数据
            if(bundle!=null) {
            	// init reads datadoc without a null check, so the fragment must be created with
            	// arguments holding "isrefresh" and "uploadtime".
            	datadoc = bundle;
            }           
            mContext = container.getContext();
	        this.inflater = inflater;		   
			viewFragment = inflater.inflate(R.layout.viewpager_scroll, null);
			// init must come first: it sets tongji_time, app and userdata, which initViews and its
			// showView call read.
			init();
			initViews();
			if(app.isNetworkConnected() && app.isLogin()){
    			// The dialog is created only once, and only when the page is visible and a request
    			// will actually be sent.
    			if(loading == null && isVisible == true) {
			    	loading = new ProgressDialog(mContext);
			    	loading.setMessage("正在加载...");
			    	loading.show();
			    }
			}
			initData();
		return viewFragment;
    }
    
    public void init(){
    	userdata = UserData.getInstanse();
    	userdata.setDataType(TYPE);
    	// A missing or unparsable value falls back to 0, which gives a normal load.
    	isrefresh = AjaxXml.getInt(datadoc.getString("isrefresh"), 0);
    	tongji_time = datadoc.getString("uploadtime");
    	app = (AppContext)mContext.getApplicationContext();
    	tizhi = 0.0f;
    	// Sized for the three cut-offs plus the two fixed ends, giving {0, b1, b2, b3, 220}.
    	WEIGHT_RANGE = new float[TIZHI_RANGE.length + 2];
    	WEIGHT_RANGE[0] = 0.0f;		
		WEIGHT_RANGE[TIZHI_RANGE.length + 1] = 220.0f;
    }
   
    public void initViews(){
    	elasticScrollView=(ElasticScrollView)viewFragment.findViewById(R.id.scrollview1);
    	viewchild = inflater.inflate(R.layout.slimming_now, null);    		
    	elasticScrollView.addChild(viewchild,1);
		// A pull refresh always uses action 2, so the callback can end the refresh animation.
		elasticScrollView.setonRefreshListener(new ElasticScrollView.OnRefreshListener(){
			@Override
			public void onRefresh(){//下拉刷新
				if(app.isNetworkConnected())
	    		   loadData("dayphysicallist", 0, 2);
	    	    else
	    	    	MyToast.showToast("无法连接网络！");
			}
		});
    	body_line_img=(LinearLayout)viewchild.findViewById(R.id.body_line_img);
    	iv_edit_tizhong=(ImageView)viewchild.findViewById(R.id.iv_edit_tizhong);
    	body_line_line=(LinearLayout)viewchild.findViewById(R.id.body_line_line);
    	body_line_space=(LinearLayout)viewchild.findViewById(R.id.body_line_space);
    	body_other_img=(LinearLayout)viewchild.findViewById(R.id.body_other_img);
    	body_input=(ViewGroup)viewchild.findViewById(R.id.body_input);
    	body_show=(ViewGroup)viewchild.findViewById(R.id.body_show);
    	body_line=(ViewGroup)viewchild.findViewById(R.id.body_line);
    	body_img=(ViewGroup)viewchild.findViewById(R.id.body_img);
    	body_target=(ViewGroup)viewchild.findViewById(R.id.body_target);
    	rl_target=(ViewGroup)viewchild.findViewById(R.id.rl_target);
    	// Tapping the target area opens the target editor (case 1 in Gotherpage).
    	rl_target.setOnClickListener(Gotherpage(1));
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		// tongji_time must use the same yyyy-MM-dd form. Any day other than today hides the weight
		// edit icon.
		if(!tongji_time.equals(str)){
			iv_edit_tizhong.setVisibility(View.GONE);  	
		}
    	tvWeightbz=(TextView)viewchild.findViewById(R.id.tvWeightbz);
    	tv_body_text=(TextView)viewchild.findViewById(R.id.tv_body_text);
    	tvTzzs=(TextView)viewchild.findViewById(R.id.tvTzzs);
		tvWeights=(TextView)viewchild.findViewById(R.id.tvWeights);
		tvWeighte=(TextView)viewchild.findViewById(R.id.tvWeighte);
		tvWeighttime=(TextView)viewchild.findViewById(R.id.tvWeighttime);
		tt_targetweight=(TextView)viewchild.findViewById(R.id.tt_targetweight);
    	tvSHweight1=(TextView)viewchild.findViewById(R.id.tvSHweight1);
		tvSHweight2=(TextView)viewchild.findViewById(R.id.tvSHweight2);
		tvSHdays=(TextView)viewchild.findViewById(R.id.tvSHdays);
		tvSHtext4=(TextView)viewchild.findViewById(R.id.tvSHtext4);
		tvSHtext5=(TextView)viewchild.findViewById(R.id.tvSHtext5);
		tvSHtext6=(TextView)viewchild.findViewById(R.id.tvSHtext6);
		tvSHtext7=(TextView)viewchild.findViewById(R.id.tvSHtext7);
		tvSHtext8=(TextView)viewchild.findViewById(R.id.tvSHtext8);
		// The 14 value slots form seven rows of two; tv_other_place holds one placeholder per row.
		tvother=new TextView[14];
    	tvother[0]=(TextView)viewchild.findViewById(R.id.tv_other1);
    	tvother[1]=(TextView)viewchild.findViewById(R.id.tv_other2);
    	tvother[2]=(TextView)viewchild.findViewById(R.id.tv_other3);
    	tvother[3]=(TextView)viewchild.findViewById(R.id.tv_other4);
    	tvother[4]=(TextView)viewchild.findViewById(R.id.tv_other5);
    	tvother[5]=(TextView)viewchild.findViewById(R.id.tv_other6);
    	tvother[6]=(TextView)viewchild.findViewById(R.id.tv_other7);
    	tvother[7]=(TextView)viewchild.findViewById(R.id.tv_other8);
    	tvother[8]=(TextView)viewchild.findViewById(R.id.tv_other9);
    	tvother[9]=(TextView)viewchild.findViewById(R.id.tv_other10);
    	tvother[10]=(TextView)viewchild.findViewById(R.id.tv_other11);
    	tvother[11]=(TextView)viewchild.findViewById(R.id.tv_other12);
    	tvother[12]=(TextView)viewchild.findViewById(R.id.tv_other13);
    	tvother[13]=(TextView)viewchild.findViewById(R.id.tv_other14);
    	ll_other=new LinearLayout[14];
    	ll_other[0]=(LinearLayout)viewchild.findViewById(R.id.ll_other1);
    	ll_other[1]=(LinearLayout)viewchild.findViewById(R.id.ll_other2);
    	ll_other[2]=(LinearLayout)viewchild.findViewById(R.id.ll_other3);
    	ll_other[3]=(LinearLayout)viewchild.findViewById(R.id.ll_other4);
    	ll_other[4]=(LinearLayout)viewchild.findViewById(R.id.ll_other5);
    	ll_other[5]=(LinearLayout)viewchild.findViewById(R.id.ll_other6);
    	ll_other[6]=(LinearLayout)viewchild.findViewById(R.id.ll_other7);
    	ll_other[7]=(LinearLayout)viewchild.findViewById(R.id.ll_other8);
    	ll_other[8]=(LinearLayout)viewchild.findViewById(R.id.ll_other9);
    	ll_other[9]=(LinearLayout)viewchild.findViewById(R.id.ll_other10);
    	ll_other[10]=(LinearLayout)viewchild.findViewById(R.id.ll_other11);
    	ll_other[11]=(LinearLayout)viewchild.findViewById(R.id.ll_other12);
    	ll_other[12]=(LinearLayout)viewchild.findViewById(R.id.ll_other13);
    	ll_other[13]=(LinearLayout)viewchild.findViewById(R.id.ll_other14);
    	
    	tv_other_place=new TextView[7];
    	tv_other_place[0]=(TextView)viewchild.findViewById(R.id.tv_other_place1);
    	tv_other_place[1]=(TextView)viewchild.findViewById(R.id.tv_other_place2);
    	tv_other_place[2]=(TextView)viewchild.findViewById(R.id.tv_other_place3);
    	tv_other_place[3]=(TextView)viewchild.findViewById(R.id.tv_other_place4);
    	tv_other_place[4]=(TextView)viewchild.findViewById(R.id.tv_other_place5);
    	tv_other_place[5]=(TextView)viewchild.findViewById(R.id.tv_other_place6);
    	tv_other_place[6]=(TextView)viewchild.findViewById(R.id.tv_other_place7);
    	viewSlimming=(Draw_Slimming)viewchild.findViewById(R.id.slimmingDrawChart1);
    	// The gauge range 0..180 equals the sum of TIZHI_DuShu, so each segment maps straight onto
    	// it.
    	viewSlimming.setRange(0, 180);		
		// One colour per BMI category, in the same order as TIZHI_DuShu.
		int[] color = {
				getResources().getColor(R.color.bule_new), 
				getResources().getColor(R.color.green_new),
				getResources().getColor(R.color.yellow_new), 
				getResources().getColor(R.color.orange_new)};
		viewSlimming.setTable(TIZHI_DuShu, color);
		viewSlimming.invalidate();
		// Draws the empty state before any data arrives; the load callback redraws it.
		showView();
    }
    @SuppressLint("SimpleDateFormat")
	private OnClickListener Gotherpage(final int url){
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(app.isLogin()){
					switch (url) {
					case 1://目标
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						AjaxDate dd = new AjaxDate();
						Date curDate = new Date(System.currentTimeMillis());
						String str = formatter.format(curDate);
						// The target can be edited only on today's record.
						if(tongji_time.equals(str)){
							// The derived date replaces target_time only when no begin weight is
							// recorded yet.
							String nowdate = dd.DateAdd("m",1, AjaxXml.Get_Date(str, "YY04-MM-DD"));						
							if(now_old_weight==0){
								target_time = "" + nowdate;
							}
							Intent intent = new Intent(mContext, SlimmingInputDataActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("type", TYPE_TARGET);
							bundle.putString("date", ""+target_time);
							bundle.putString("begin", ""+now_old_weight);
							bundle.putString("target", ""+now_weight_target);
							intent.putExtras(bundle);
							// Request code 2 makes onActivityResult trigger a refresh when the
							// editor returns OK.
							SlimmingState.this.startActivityForResult(intent, 2);
						}else{
							iv_edit_tizhong.setVisibility(View.GONE);  
						}
						break;
					case 2:
						break;
					case 3:
						
						break;
					}
				}
			}
		};
	}
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		FragmentActivity activity = getActivity();
		if (resultCode == activity.RESULT_OK) {
			if(requestCode==2){
				// Re-runs the scroll view's refresh, which reloads the day through its listener.
				elasticScrollView.onRefresh();
			}else if(requestCode==3){
				// init re-reads the arguments and resets WEIGHT_RANGE before reloading as a normal
				// load.
				init();
				loadData("dayphysicallist", 0, 1);
			}
		}	
		// Closes any dialog left from creation, whatever the result.
		if(loading != null){
			loading.dismiss();
			// 等待窗加载隐藏
			loading = null;
		}
	}
    public void showView(){
    	// A page that is not visible shows zeros and "--" instead of its loaded values, and the
    	// fields themselves are overwritten.
    	if(!isVisible){
    		weight = 0;
    		height = 0;
    		target_time = "--";
    		now_old_weight = 0;
    		now_weight_target = 0;
    		bmi=0;
    	}
    	// Default height 170 cm. For example, weight 70 with height 0 gives BMI 70*10000/28900 ≈
    	// 24.22, category 2, and boundaries 53.465, 69.36 and 80.92.
    	setTiZhi((float)weight, (float)height, 170);
    	bodytype = getWEIGHT_MSG((float)weight, (float)height);
    	viewSlimming.setValue(new String[]{bodytype,String.format("%1.1f", (float)weight),UNIT}, tizhiType);
    	// For 70 kg at 170 cm: 37/180 + 58.3/180 + (42.4/180)*(0.64/11.56) ≈ 0.5425 of the gauge.
    	float pos = getWeight_Scale((float)weight);
		viewSlimming.setPos(pos);
		viewSlimming.Animation(100);
		// A negative day count is treated below as the deadline having passed.
		int days = userdata.getDays(target_time);
		if(app.isLogin()){		
			tvTzzs.setText(String.format("%1.1f", tizhi));
			if(weight > 0 || height > 0)
				tvWeightbz.setText(getWeightRange((float)height, 170));
			else
				tvWeightbz.setText("--");
			tvWeights.setText(String.format("初始: %1.1f公斤", (float)now_old_weight));
			tvWeighte.setText(String.format("目标: %1.1f公斤", (float)now_weight_target));
			// An empty target_time leaves the previous text in place.
			if(!target_time.equals(""))
				tvWeighttime.setText(target_time);	
			tt_targetweight.setText(""+now_weight_target);
			tvSHdays.setText(String.format("%d", days));
		}else{
			tvTzzs.setText("--");
			tvWeightbz.setText("--");
			tvWeights.setText("初始: --公斤");
			tvWeighte.setText("目标: --公斤");
			tvWeighttime.setText("--");
			tt_targetweight.setText("--");
			tvSHdays.setText("--");
		}
		// w0 is the distance still to go and w1 the distance at the start; both are measured from
		// the target.
		double w0 = (float)weight - now_weight_target;
		double w1 = now_old_weight - now_weight_target;
		// The goal is pending while the current weight is still strictly on the starting side of
		// the target. Example: begin 80, target 70, weight 75 gives w1 = 10 and w0 = 5, so it is
		// pending. A weight of 68 gives w0 = -2, so it is reached.
		boolean pending = weight > 0 && (w1 < 0 ? w0 < 0 : w0 > 0);
		if (pending && days >= 0) {
			// w1 - w0 is the progress so far: in the example, 5.0 lost and 5.0 still to go.
			if (w1 - w0 >= 0) {
				tvSHtext4.setText("已减掉");
				tvSHweight1.setText(String.format("%1.1f", (w1 - w0)));
			} else {
				tvSHtext4.setText("已增加");
				tvSHweight1.setText(String.format("%1.1f", (w0 - w1)));
			}
			if (w0 >= 0) {
				tvSHtext6.setText("天内减去");
				tvSHweight2.setText(String.format("%1.1f", w0));
			} else {
				tvSHtext6.setText("天内增加");
				tvSHweight2.setText(String.format("%1.1f", -w0));
			}
			tvSHtext4.setVisibility(View.VISIBLE);
			tvSHtext5.setVisibility(View.VISIBLE);
			tvSHtext6.setVisibility(View.VISIBLE);
			tvSHtext7.setVisibility(View.VISIBLE);
			tvSHdays.setVisibility(View.VISIBLE);
			tvSHweight1.setVisibility(View.VISIBLE);
			tvSHweight2.setVisibility(View.VISIBLE);
			tvSHtext8.setVisibility(View.GONE);
		} else {
			tvSHtext4.setVisibility(View.GONE);
			tvSHtext5.setVisibility(View.GONE);
			tvSHtext6.setVisibility(View.GONE);
			tvSHtext7.setVisibility(View.GONE);
			tvSHdays.setVisibility(View.GONE);
			tvSHweight1.setVisibility(View.GONE);
			tvSHweight2.setVisibility(View.GONE);
			// The "reached" text needs a recorded weight; with weight 0 neither message is shown.
			if (!pending && weight > 0) {
				tvSHtext8.setText("目标已达成!");
				tvSHtext8.setVisibility(View.VISIBLE);
			} else if(pending && days < 0){
				tvSHtext8.setText("目标未完成!");
				tvSHtext8.setVisibility(View.VISIBLE);
			}else
				tvSHtext8.setVisibility(View.GONE);
		}
		// Flips the signs for a weight-gain target so both distances are positive. Begin 50,
		// target 60, weight 55 becomes w1 = 10 and w0 = 5.
		if(w1 < 0){
			w1 = -w1;
			w0 = -w0;
		}
		// Clamping w0 into [0, w1] keeps the progress ratio (w1-w0)/w1 between 0 and 1.
		if(w0 < 0) w0 = 0;
		if(w0 > w1) w0 = w1;
		// If the views are not laid out yet, their widths read 0, so firstRun runs again on a
		// later call.
		if (width_line == 0)
			firstRun();
		if(width_line>=0){
			// With width_line 600 and a ratio of 0.5 the bar is 300 px. When w1 is 0 the ratio is
			// NaN, and casting NaN to int gives 0.
			int width = (int) ((width_line)*(w1-w0)/w1);
			if(width_line_space+width>width_line)//防止超过总长度
				width=width_line-width_line_space;
			if(weight==0)
				width=0;
				LinearLayout.LayoutParams llayout1 = (LinearLayout.LayoutParams) body_line_img.getLayoutParams();
				// The image spans the fixed leading space plus the progress bar.
				llayout1.width = width_line_space+width;
				body_line_img.setLayoutParams(llayout1);
				LinearLayout.LayoutParams llayout2 = (LinearLayout.LayoutParams) body_line_line.getLayoutParams();
				llayout2.width = width;
				body_line_line.setLayoutParams(llayout2);
				if(app.isLogin())
					tv_body_text.setText( String.format("%1.1f", (float)weight));
				else
					tv_body_text.setText("--");
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)body_line.getLayoutParams();
				TextPaint paint = tv_body_text.getPaint(); 
				float len = paint.measureText(tv_body_text.getText().toString()); 
				RelativeLayout.LayoutParams rlayout = (RelativeLayout.LayoutParams) tv_body_text.getLayoutParams();
				// Moves the text left by its own width scaled by progress, so it tracks the bar's
				// end. Example: 300 - 40*0.5 = 280.
				width = width-(int)(len*((w1-w0)/w1));
				if(weight==0)
					width=0;
				rlayout.setMargins(width, 0, 0, 0);
				tv_body_text.setLayoutParams(rlayout);
		}
		
		// Walks the rows with j = 0, 2, …, 12. With one label, row 0 shows the left slot plus its
		// placeholder. With two labels, row 0 shows both and the placeholder is hidden.
		for(int j=0;j<tvother.length-1;j+=2){
			if(j>otherStr.size()-1){
				ll_other[j].setVisibility(View.GONE);//隐藏lineLayout
			}else{
				ll_other[j].setVisibility(View.VISIBLE);
				tvother[j].setText(otherStr.get(j));
				if(j+1>otherStr.size()-1){
					ll_other[j+1].setVisibility(View.GONE);//隐藏右边的一项
					tv_other_place[j / 2].setVisibility(View.VISIBLE);
				}else{
					ll_other[j+1].setVisibility(View.VISIBLE);
					tvother[j+1].setText(otherStr.get(j+1));
					tv_other_place[j / 2].setVisibility(View.GONE);
				}
			}
		}
		// Closes the dialog once real or empty data has been drawn.
		if (loading != null) {
			loading.dismiss();
			// 等待窗加载隐藏
			loading = null;
		}
    }
    
	public void firstRun() {
	  // Stores the bar's full width and leading space for showView; both stay 0 until layout has
	  // happened.
	  width_line_space = body_line_space.getWidth();
      width_line = body_line_img.getWidth()+body_other_img.getWidth();
      int hight = body_show.getHeight();
      RelativeLayout.LayoutParams rlayout1 = (RelativeLayout.LayoutParams) body_line.getLayoutParams();
      RelativeLayout.LayoutParams rlayout2 = (RelativeLayout.LayoutParams) body_img.getLayoutParams();
      // The bar and image heights are set as fractions of the body_show height.
      rlayout1.height = (int)(hight*0.65f);
      rlayout2.height = (int)(hight*0.7f);
      rlayout1.setMargins(0, 0, 0, (int)(hight*0.35f));
      rlayout2.setMargins(0, (int)(hight*0.3f), 0, 0);
      body_line.setLayoutParams(rlayout1);
      body_img.setLayoutParams(rlayout2);
      // setMargins replaces all four margins, so only the heights from the block above survive.
      // The final top margins split body_input around two rows of tvWeighte height.
      int h0 = tvWeighte.getHeight();
      hight = body_input.getHeight();
      RelativeLayout.LayoutParams layout1 = (RelativeLayout.LayoutParams) body_line.getLayoutParams();//得到RelativeLayout的LayoutParams
	  RelativeLayout.LayoutParams layout2 = (RelativeLayout.LayoutParams) body_img.getLayoutParams();//得到RelativeLayout的LayoutParams
      layout1.setMargins(0, (hight-h0*2)/3, 0, 0);
	  layout2.setMargins(0, (hight*2-h0)/3, 0, 0);
	  body_line.setLayoutParams(layout1);
      body_img.setLayoutParams(layout2);
    }
  //********************************************** 数据填充 ************************************************************************//

  	public void initData(){
  	    // Nothing is requested when logged out or offline, and the empty state from initViews
  	    // stays. isrefresh 1 loads as a refresh (action 2).
  	    if (app.isLogin() && app.isNetworkConnected()){
  	    	if(isrefresh == 1)
  	    		loadData("dayphysicallist", 0, 2);
  	    	else
  	    		loadData("dayphysicallist", 0, 1);
  	    }
  	}
  	private void loadData(final String tag, final int pageIndex, final int action) {
		// The request sends token, profile_id and the day being shown. Action 1 is a normal load
		// and action 2 a refresh that must end the pull animation.
		HashMap<String, Object> canshu = new HashMap<String, Object>() {
			{
				put("token", app.getLoginInfo().getToken());
				put("profile_id", app.getLoginUid());
				put("day", tongji_time);
			}

		};
		SlimmingDayRequestHelper request = new SlimmingDayRequestHelper(getActivity(), "SlimmingDay");
	    request.setUiDataListener(new DomCallbackListener() {
			@Override
			public void onDataChanged(String thread_tag, Object object) {
				// A null response only closes the dialog and leaves the view unchanged.
				if (object != null) {
					SlimmingDay.DataEntity sd = ((SlimmingDay) object).getData();
					if(sd != null){
						SlimmingState.this.weight = sd.getWeight();
						SlimmingState.this.height = sd.getHeight();
						SlimmingState.this.target_time = AjaxXml.getString(sd.getTarget_time());
						SlimmingState.this.now_old_weight = sd.getBegin_weight();
						SlimmingState.this.now_weight_target = sd.getTarget_weight();
						SlimmingState.this.bmi = sd.getBmi();
						// The list is rebuilt from scratch; only age and height are added, so at
						// most two slots fill.
						SlimmingState.this.otherStr.clear();
						if(sd.getAge()>0)
							SlimmingState.this.otherStr.add("年龄：" + sd.getAge() + "岁");
						if(sd.getHeight()>0)
							SlimmingState.this.otherStr.add("身高：" + sd.getHeight() + "cm");
					}else if(action == 1){
						loadData("dayphysicallist", 0, 2);
						return;
					}
					// showView also closes the dialog. On an empty record during a refresh it
					// redraws the previous values.
					showView();
					if(action == 2)
						elasticScrollView.onRefreshComplete();
				}
				if (loading != null) {
					loading.dismiss();
					// 等待窗加载隐藏
					loading = null;
				}
			}

			@Override
			public void onError(String errorCode, String errorMessage) {
				// Failures close the dialog, show the server's message and end a pull refresh, so
				// the spinner does not stay.
				if (loading != null) {
					loading.dismiss();
					// 等待窗加载隐藏
					loading = null;
				}
				MyToast.showToast(errorMessage);
				if(action == 2)
					elasticScrollView.onRefreshComplete();
			}
		});
		// Sends a GET request to URLs.SLIMMING_DAY; the listener set above receives the result.
		request.sendGETRequest(URLs.SLIMMING_DAY, canshu);
	   }
	
   
   
	    /**
		 * 获取体重比例
		 * @param weight
		 * @return
		 */
		public synchronized float getWeight_Scale(float weight){
			// Maps a weight to a fraction of the gauge using WEIGHT_RANGE as filled by setTiZhi,
			// so setTiZhi must run first for the current height.
			float[] fl = TIZHI_DuShu;
			float sum = 0;
			float ret = 0;
			int i = 0;
			for(i = 0; i < fl.length; i++){
				sum += fl[i];
			}
			// Weights above 220 are clamped, and exactly 220 adds every band to give 1.0.
			if(weight > WEIGHT_RANGE[WEIGHT_RANGE.length - 1])
				weight = WEIGHT_RANGE[WEIGHT_RANGE.length - 1];
			// Each band fully below the weight adds its whole share fl[i-1]/sum; the band
			// containing the weight adds a linearly interpolated part and stops the loop.
			for(i = 1; i < WEIGHT_RANGE.length; i++){
				if(weight < WEIGHT_RANGE[i]){
					ret += ((fl[i-1] / sum) * (weight - WEIGHT_RANGE[i - 1])) / (WEIGHT_RANGE[i] - WEIGHT_RANGE[i - 1]);
					break;
				}
				ret += (fl[i - 1] / sum);
			}
			return ret;
		}
	    /**
		 * 获取体脂信息
		 * @param fweight
		 * @param height
		 * @param defaultHeight
		 */
	    public synchronized void setTiZhi(float fweight, float height, float defaultHeight){
	    	// Height is in centimetres; a zero or negative value falls back to the default.
	    	if(height <= 0) height = defaultHeight;
			int i = 0;
			// Turns each BMI cut-off into a weight: BMI*h²/10000. At 170 cm, 18.5 becomes 53.465.
			for(i = 0; i < TIZHI_RANGE.length; i++)
				WEIGHT_RANGE[i + 1] = TIZHI_RANGE[i]*height*height/10000;
			tizhi = fweight*10000/(height*height);
			tizhiType = 0;
			// tizhiType counts the cut-offs at or below the BMI, from 0 to 3; 24.22 passes 18.5
			// and 24, giving 2.
			for(i = 0; i < TIZHI_RANGE.length; i++){
				if(tizhi >= TIZHI_RANGE[i]){
					tizhiType = i + 1;
				}
			}
		}
	    /**
		 * 获取标准体重范围
		 * @param height
		 * @param height0 默认身高
		 * @return
		 */
	    public synchronized String getWeightRange(float height, float height0){
	    	// The normal band lies between the first two cut-offs: at 170 cm it formats as
	    	// "53.5~69.4".
	    	if(height <= 0) height = height0;
			float left = (TIZHI_RANGE[0]*(height*height))/10000;
			float right = (TIZHI_RANGE[1]*(height*height))/10000;
			return String.format("%1.1f~%1.1f", left, right);
		}
	    public synchronized String getWEIGHT_MSG(float weight,float height){
    		int num=this.tizhiType;
    		// A bmi delivered by the server is used as it is. Only a zero value is recomputed
    		// locally. With height 0 the value from setTiZhi, computed with the default height,
    		// is used so the label matches the gauge.
    		if(bmi==0){
    			// Converts centimetres to metres: 70/(1.7*1.7) ≈ 24.22. The result is stored in
    			// bmi, so later calls reuse it until loadData or the invisible branch of showView
    			// replaces it.
    			bmi=height > 0 ? weight/(height/100*(height/100)) : tizhi;
    		}
    		// The same cut-offs as setTiZhi: exactly 24 is in the third category, so the label
    		// and the gauge colour agree.
    		if(bmi<18.5){
    			num=0;
    		}else if(bmi>=18.5 && bmi<24){
    			num=1;
    		}else if(bmi>=24 && bmi<28){
    			num=2;
    		}else if(bmi>=28){
    			num=3;
    		}
    		// A NaN bmi fails every comparison above and keeps tizhiType, which is always between
    		// 0 and 3.
    		if(num<0) num=0;
    		return WEIGHT_MSG[num];

    	}
    @Override
    public void onPause() {//相当于Activity的onPause
            super.onPause();
            // Ends the page-view record that onResume started under the same name.
            MobclickAgent.onPageEnd("SlimmingState");
    }
    @Override
    public void onResume() {//相当于Activity的onResume
            super.onResume();
            // Starts Umeng page tracking; it is paired with onPageEnd in onPause.
            MobclickAgent.onPageStart("SlimmingState");
    }
}
