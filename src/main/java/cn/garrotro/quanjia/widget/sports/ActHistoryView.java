/*
 * Binds the sports history screen: a header with a title and two icons, a day bar with previous
 * and next buttons, a date label and a back-to-today label, and a ViewPager of history pages. A
 * controller calls create, then initWidget, and after that sets the adapter, the current page, the
 * date text and whether the back-to-today label is visible.
 */
package cn.garrotro.quanjia.widget.sports;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

public class ActHistoryView extends AppView {
	
	private ImageButton ib_before;
	
	private ImageButton ib_after;
	
	private TextView tv_backtody;
	
	private TextView tv_time;
	
	/**
	 * 记录滑动viewpager
	 */
	public ViewPager vp_history;

	public  HeadView header;
	
	@Override
	public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		super.create(inflater, container, savedInstanceState);
		header = new HeadView();
		header.setRootView(rootView);
	}

	@Override
	public void setRootView(View v) {

	}
	
	public int getRootLayoutId(){
		return R.layout.sports_act_history;
	}
	
	public void initWidget(){
		initHeader();
		initEveryDayBar();
		vp_history = (ViewPager) bindView(R.id.vp_history);
	}
	/**
	 * ib_after is bound in initWidget, so calling this earlier throws NullPointerException.
	 */
	public void setIbAfterBg(int id){
		ib_after.setImageResource(id);
	}
	public void initHeader(){
		header.initWidget();
		header.setText(HeadView.TV_MID,"运动历史数据");
		header.showHeaderView(HeadView.TV_MID, HeadView.IV_LEFT, HeadView.IV_RIGHT);
	}
	private void initEveryDayBar(){
		ib_before = (ImageButton) bindView(R.id.ib_before);
		tv_time = (TextView) bindView(R.id.tv_time);
		tv_backtody = (TextView) bindView(R.id.tv_backtoday);
		ib_after = (ImageButton) bindView(R.id.ib_after);
	}

	/**
	 * Only the back-to-today label reacts. Other ids and a null array are ignored.
	 */
	public void showView(int... ids) {
		if(ids!=null){
		for(int id : ids){
			switch (id) {
			case R.id.tv_backtoday:
				get(id).setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
		}
	}
	
	public void hideView(int... ids) {
		if(ids!=null){
			for(int id : ids){
				switch (id) {
				case R.id.tv_backtoday:
					get(id).setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}
			}
	}
	public void changeTime(String time) {
		
		tv_time.setText(time);
	}
	public void setVpAdapter(PagerAdapter adapter) {
		vp_history.setAdapter(adapter);
	}
	public void setVpCurrentItem(int position) {
		// Passing false jumps straight to the page without the smooth-scroll animation.
		vp_history.setCurrentItem(position,false);
	}
}
