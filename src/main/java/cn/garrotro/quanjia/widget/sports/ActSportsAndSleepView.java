/*
 * Lays out the sports-and-sleep screen: a header with title, back and right icons, a day bar with
 * previous, next, date label and back-to-today controls, and a content frame. refreshState picks
 * the body from login state, binding the sport and sleep buttons for a logged-in user and
 * otherwise showing the login panel over the logged-in one.
 */
package cn.garrotro.quanjia.widget.sports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.util.DensityUtil;

public class ActSportsAndSleepView extends AppView {
	private FrameLayout fl_content;
	private HeadView header;
	private LinearLayout ll_movement_login,ll_movement_logined;
	private ImageButton ib_before,ib_after;
	private Button tv_backtody;
	private TextView tv_time;
	private View headerView;
	private Button btn_sport,btn_sleep;
	private boolean isLogin=true;

	@Override
	public void setRootView(View v) {
	}

	@Override
	public void create(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.create(inflater, container, savedInstanceState);
		header = new HeadView();
		// Shares this screen's root view, so create must precede initWidget.
		header.setRootView(rootView);
	}

	@Override
	public int getRootLayoutId() {
		return R.layout.sports_act_sports_sleep;
	}

	@Override
	public void initWidget() {
		initHeader();
		//每日选择条
        initEveryDayBar();
		fl_content=(FrameLayout) bindView(R.id.fl_content);
        // Runs after the day bar is bound and can be called again when login state changes.
        refreshState();
	}
	
	public void refreshState(){
        if(DensityUtil.getAppContext().isLogin()){
	        initChangeBtn();
        }else{
            initLoginBtn();
        }
	}
	public void setIbAfterBg(int resid){
	    // Needs initWidget to have bound ib_after first.
	    ib_after.setImageResource(resid);
	}
	public void initHeader() {
		header.initWidget();
		header.setText(HeadView.TV_MID, "运动与睡眠");
		header.showHeaderView(HeadView.TV_MID, HeadView.IV_LEFT, HeadView.IV_RIGHT);		
	}
	private void initEveryDayBar(){
        ib_before=(ImageButton) bindView(R.id.ib_before);
        tv_time=(TextView) bindView(R.id.tv_time);
        tv_backtody=(Button) bindView(R.id.tv_backtoday);
        ib_after = (ImageButton) bindView(R.id.ib_after);		
	}
	private void initChangeBtn(){
    	btn_sport=(Button) bindView(R.id.btn_sport);
    	btn_sleep=(Button) bindView(R.id.btn_sleep);
	}	
	private void initLoginBtn(){
    	ll_movement_login=(LinearLayout) bindView(R.id.ll_movement_login);
    	ll_movement_logined=(LinearLayout)bindView(R.id.ll_movement_logined);
        ll_movement_login.setVisibility(View.VISIBLE);
        // INVISIBLE hides the logged-in panel but keeps its layout space.
        ll_movement_logined.setVisibility(View.INVISIBLE);
        
	}
	public void showView(int... ids){
		// Only the back-to-today button is handled; a null array or other ids do nothing.
		if(ids!=null){
			for(int id:ids){
				switch (id) {
				case R.id.tv_backtoday:
					get(id).setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}
	
	public void hideView(int... ids){
		if(ids!=null){
			for(int id:ids){
				switch (id) {
				case R.id.tv_backtoday:
					get(id).setVisibility(View.GONE);
					break;
				}
			}
		}
	}
	public void changeTime(String time){
		tv_time.setText(time);
	}	
}
