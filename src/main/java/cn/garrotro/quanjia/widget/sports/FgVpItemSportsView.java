/*
 * Shows one sports page with step, target, distance and calorie labels, a ring chart of progress
 * toward the step target, and a spinning loading icon. Labels start at "0" and the target at
 * "10000", and both setText forms show "0" for empty text. refreshChart redraws from
 * SportsVpHelper.target and derives distance and calories from the steps.
 */
package cn.garrotro.quanjia.widget.sports;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.sports.SportsVpHelper;
import cn.garrotro.quanjia.util.DensityUtil;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.widget.DrawChart;

import java.util.Map;

public class FgVpItemSportsView extends AppView {
	
	private TextView step,targetStep,distance,caloire;
	private ImageView iv_loading;
	public int target=10000;
	private LinearLayout btnSetTarget;
	private DrawChart sportChart;
	private RotateAnimation rotateAnimation;

	@Override
	public int getRootLayoutId() {
		return R.layout.sports_fg_sport;
	}

	@Override
	public void setRootView(View v) {
        rootView = v;
	}

	@Override
	public void initWidget() {
		sportChart=(DrawChart) bindView(R.id.drawChart1);
		targetStep=(TextView) bindView(R.id.tv_target_step);
		btnSetTarget=(LinearLayout)bindView(R.id.btnSetTarget);
		step=(TextView) bindView(R.id.tv_step);
		distance=(TextView) bindView(R.id.tv_distance);
		caloire=(TextView) bindView(R.id.tv_caloire);
		iv_loading = (ImageView) bindView(R.id.iv_loading);
		// One full turn about the icon's centre, since both pivots are at 0.5 of its own size.
		rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		targetStep.setText("10000");
		step.setText("0");
		distance.setText("0");
		caloire.setText("0");
		setDrawChartData(0,0);
	}
	
	public void startLoading(){
		iv_loading.setVisibility(View.VISIBLE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		// The spin repeats until endLoading cancels it.
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setFillAfter(true);
		// Linear at 600 ms per turn gives a steady spin; fillAfter keeps the last rotation
		// applied.
		rotateAnimation.setDuration(600);
		iv_loading.startAnimation(rotateAnimation);
	}
	
	public void endLoading(){
		rotateAnimation.cancel();
		// INVISIBLE keeps the icon's layout space.
		iv_loading.setVisibility(View.INVISIBLE);
	}
	public void setText(Map<Integer,String> map){
		// Applies the same empty-to-"0" rule per key; unknown ids are skipped.
		for(Integer id:map.keySet()){
			if(id==R.id.tv_target_step){
				if(TextUtils.isEmpty(map.get(id))){
					targetStep.setText("0");
				}else{
					targetStep.setText(map.get(id));
				}
				
			}else if(id==R.id.tv_step){
				if(TextUtils.isEmpty(map.get(id))){
					step.setText("0");
				}else{
					step.setText(map.get(id));
				}
			}else if(id==R.id.tv_distance){
				if(TextUtils.isEmpty(map.get(id)))
				{
					distance.setText("0");
				}else{
					distance.setText(map.get(id));
				}
			}else if(id==R.id.tv_caloire){
				if(TextUtils.isEmpty(map.get(id))){
					caloire.setText("0");
				}else{
					caloire.setText(map.get(id));
				}
			}
		}	
	}
	
	
	public void setText(int id,String text){
		switch (id) {
		case R.id.tv_target_step:
			if(TextUtils.isEmpty(text)){
				targetStep.setText("0");
			}else{
				targetStep.setText(text);
			}
			
			break;
		case R.id.tv_step:
			if(TextUtils.isEmpty(text)){
				step.setText("0");
			}else{
				step.setText(text);
			}
            break;
		case R.id.tv_distance:
			if(TextUtils.isEmpty(text)){
				distance.setText("0");
			}else{
				distance.setText(text);
			}
            break;
		case R.id.tv_caloire:
			if(TextUtils.isEmpty(text)){
				caloire.setText("0");
			}else{
				caloire.setText(text);
			}
            break;

		}
	}

	/**
	 * 设置绘图数据
	 */
	public void setDrawChartData(int steps,int target){
		sportChart.setBkgndArcColor(DensityUtil.getColor(R.color.qingzhise));
		sportChart.setProgressColor(DensityUtil.getColor(R.color.miao3_theme_purple));
		sportChart.setTextColor(DensityUtil.getColor(R.color.miao3_theme_purple));
		sportChart.setTextTColor(DensityUtil.getColor(R.color.base_black8));
		sportChart.setTextBColor(DensityUtil.getColor(R.color.miao3_theme_purple));
		
		// Zero or negative steps show 0 and 0%; otherwise 2500 of 10000 shows 25.0%.
		if(steps<=0){
			sportChart.setTextT("已完成0%", false);
			sportChart.setText(String.valueOf(0), false);
			sportChart.setTextB("步", true);
		}else{
			sportChart.setTextT(String.format("已完成%1.1f%s",100.0*steps/target,"%"), false);
			sportChart.setText(String.valueOf(steps), false);
			sportChart.setTextB("步", true);
		}
		// 2500 of 10000 gives 90 degrees; the first call from initWidget divides 0 by 0, and NaN
		// casts to 0.
		sportChart.setPos((int) (((double)steps /target) * 360));
		sportChart.Animation(800);
	
	}
	
	
	/**
	 * The arc, percentage and target label all use SportsVpHelper.target, today's target.
	 */
	public void refreshChart(int steps){
		
		
		// 5000 of 10000 gives 180 degrees.
		sportChart.setPos((int) (((double)steps /SportsVpHelper.target) * 360));
		sportChart.setTextT(String.format("已完成%1.1f%s",100.0*steps/SportsVpHelper.target,"%"), false);
		sportChart.setText(String.valueOf(steps), false);
		sportChart.setTextB("步", true);
		
		TLog.e("dev_user"," refreshChart");
		// Integer division truncates: 10000 steps give a distance of 6000 and 454 calories.
		int distance=steps*3/5;
		int kcal = steps / 22;
		setText(R.id.tv_step, steps+"");
	    setText(R.id.tv_distance, distance+"");
	    setText(R.id.tv_caloire, kcal+"");
	    setText(R.id.tv_target_step, SportsVpHelper.target+"");
	}
	

}
