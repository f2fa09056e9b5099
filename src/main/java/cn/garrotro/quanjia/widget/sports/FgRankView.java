/*
 * Binds a ranking list: the pull-to-refresh wrapper from the layout and the inner ListView that
 * gets the adapter.
 */
package cn.garrotro.quanjia.widget.sports;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;

public class FgRankView extends AppView{
	
	public ListView lv_rank;
	
	public PullToRefreshListView pullListView;

	@Override
	public int getRootLayoutId() {
		return R.layout.sports_fg_rank_list;
	}

	@Override
	public void setRootView(View v) {
	}

	@Override
	public void initWidget() {
		pullListView = (PullToRefreshListView)bindView(R.id.lv_week_rank);
		lv_rank = pullListView.getRefreshableView();
	}
	
	public void setLvAdapter(ListAdapter adapter){
		// Before initWidget lv_rank is null, so the adapter is dropped without error.
		if(lv_rank!=null){
			lv_rank.setAdapter(adapter);
		}
	}
	
}
