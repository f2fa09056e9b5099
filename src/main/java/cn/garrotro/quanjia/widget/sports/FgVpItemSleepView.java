/*
 * Shows one sleep page. Its constructor inflates its own layout, binds three labels and a ring
 * chart, and draws the chart at zero. setText fills labels by layout id, and setDrawChartData
 * shows effective sleep hours with their share of total sleep as a percentage and an arc.
 */
package cn.garrotro.quanjia.widget.sports;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.util.DensityUtil;
import cn.garrotro.quanjia.widget.DrawChart;

import java.util.Map;

public class FgVpItemSleepView extends AppView {
	
	private TextView totalSleep,validSleep,sleepQuality;
	private DrawChart sleepChart;
	public FgVpItemSleepView(Context ctx){
		// Inflated with no parent, so the caller must add rootView to a container.
		rootView = View.inflate(ctx, getRootLayoutId(), null);
		initWidget();
	}
	
	@Override
	public int getRootLayoutId() {
		return R.layout.sports_fg_sleep;
	}

	@Override
	public void setRootView(View v) {
        rootView = v;
	}

	@Override
	public void initWidget() {
		sleepChart=(DrawChart) bindView(R.id.drawChart1);
		validSleep=(TextView)bindView(R.id.tv_valid_sleep);
		totalSleep=(TextView) bindView(R.id.tv_total_sleep);
		sleepQuality=(TextView) bindView(R.id.tv_sleep_quality);	
		setDrawChartData(0.0f, 0.0f);
	}
	
	public void setText(Map<Integer,String> map){
		// Keys matching none of the three labels are skipped.
		for(Integer id:map.keySet()){
			if(id==R.id.tv_valid_sleep){
				validSleep.setText(map.get(id));
			}else if(id==R.id.tv_total_sleep){
				totalSleep.setText(map.get(id));
			}else if(id==R.id.tv_sleep_quality){
				sleepQuality.setText(map.get(id));
			}
		}
	}
	
	public void setText(int id,String text){
		switch (id) {
		case R.id.tv_valid_sleep:
			validSleep.setText(text);
			break;
		case R.id.tv_total_sleep:
			totalSleep.setText(text);
			break;
		case R.id.tv_sleep_quality:
			sleepQuality.setText(text);
			break;	
		}
	}

	/**
	 * 设置绘图数据
	 */
	public void setDrawChartData(float effectTime,float totalTime){
		sleepChart.setBkgndArcColor(DensityUtil.getColor(R.color.qingzhise));
		sleepChart.setProgressColor(DensityUtil.getColor(R.color.miao3_theme_purple));
		sleepChart.setTextColor(DensityUtil.getColor(R.color.miao3_theme_purple));
		sleepChart.setTextTColor(DensityUtil.getColor(R.color.black_8));
		sleepChart.setTextBColor(DensityUtil.getColor(R.color.miao3_theme_purple));
		
		// A zero total would divide by zero, so it shows 0.0%; otherwise 6 of 8 hours shows 75.0%.
		if(totalTime==0){
			sleepChart.setTextT(String.format("占总睡眠%1.1f%s", 0.0,"%"), false);
		}else{
			sleepChart.setTextT(String.format("占总睡眠%1.1f%s",100.0*effectTime/totalTime,"%"), false);
		}
		// Float concatenation shows 6f as "6.0".
		sleepChart.setText(effectTime + "", false);
		sleepChart.setTextB("小时", true);
		sleepChart.setTextC("有效睡眠", true);
		// Adding 0.001 keeps the divisor nonzero; 6 of 8 hours gives (int)(0.74991*360) = 269
		// degrees.
		sleepChart.setPos((int) ((effectTime /(totalTime+0.001)) * 360));
		sleepChart.Animation(800);
	
	}
	
	
}
