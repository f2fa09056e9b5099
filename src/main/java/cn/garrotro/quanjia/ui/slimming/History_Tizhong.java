/*
 * Holds one month of weight data for the history screen and shows it in a ListView in one of two
 * ways. onDataChanged rebuilds two backing lists from a SlimmingHistoryBean: listData holds one
 * Doc per weigh-in, and chartData holds a single Doc of parallel weight/time and target/day
 * arrays. showMode sets a new adapter for the current mode over the matching list. It runs on view
 * creation, on each setMode toggle and after each data change, and does nothing while there is no
 * ListView, so data that arrives earlier is shown once the view is built.
 */
package cn.garrotro.quanjia.ui.slimming;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.slimming.ListView_history_tizhongAdapter;
import cn.garrotro.quanjia.adapter.slimming.ListView_listhistory_tizhongAdapter;
import cn.garrotro.quanjia.bean.Doc;
import cn.garrotro.quanjia.bean.slimming.SlimmingHistoryBean;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * SlimmingHistory 的一页：一个月（参数 month "yyyy-MM"、userid）的体重记录，由 SlimmingHistory 请求
 * v1/slimming/history 后交给 onDataChanged；图表方式为体重/目标体重曲线，列表方式为每次称重；
 * setMode() 在两者之间切换。
 */
public class History_Tizhong extends Fragment implements DomCallbackListener {

	private ListView listView;
	private int mode = 0;// 0 图表，1 列表
	private List<Doc> chartData = new ArrayList<Doc>();
	private List<Doc> listData = new ArrayList<Doc>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setDividerHeight(0);
		showMode();
		return listView;
	}

	/** 图表/列表切换 */
	public void setMode() {
		mode = mode == 1 ? 0 : 1;
		showMode();
	}

	private void showMode() {
		if (listView == null) {
			return;
		}
		// Setting a new adapter on each call makes the list show the current contents of chartData
		// or listData.
		if (mode == 0) {
			listView.setAdapter(new ListView_history_tizhongAdapter(getActivity(), chartData, R.layout.history_weight));
		} else {
			listView.setAdapter(new ListView_listhistory_tizhongAdapter(getActivity(), listData, R.layout.history_list_item_tizhong));
		}
	}

	@Override
	public void onDataChanged(String tag, Object data) {
		// The data must be a SlimmingHistoryBean. A null data entity keeps the previous lists and
		// view.
		SlimmingHistoryBean.DataEntity entity = ((SlimmingHistoryBean) data).getData();
		if (entity == null) {
			return;
		}
		// Weigh times are parsed with seconds and target days as plain dates; both formats are
		// made fresh on each call.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

		listData.clear();
		List<Float> weights = new ArrayList<Float>();
		List<Date> times = new ArrayList<Date>();
		if (entity.getWeights() != null) {
			for (SlimmingHistoryBean.DataEntity.WeightsEntity w : entity.getWeights()) {
				Doc doc = new Doc();
				doc.put("tongji_time", w.getWeigh_time());
				doc.put("weight", w.getWeight() + "");
				// A BMI of zero or less stores no bmi key in the row's Doc.
				if (w.getBmi() > 0) {
					doc.put("bmi", w.getBmi() + "");
				}
				listData.add(doc);
				// A weigh-in whose time cannot be parsed still appears in the list but is left out
				// of the chart. Because parse throws before either add, the times and weights stay
				// the same length.
				try {
					times.add(timeFormat.parse(w.getWeigh_time()));
					weights.add((float) w.getWeight());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		List<Float> targets = new ArrayList<Float>();
		List<Date> days = new ArrayList<Date>();
		if (entity.getTargets() != null) {
			for (SlimmingHistoryBean.DataEntity.TargetsEntity t : entity.getTargets()) {
				try {
					// The same pairing applies here: a bad day skips both the day and its target,
					// so days and targets stay aligned.
					days.add(dayFormat.parse(t.getDay()));
					targets.add((float) t.getTarget_weight());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		chartData.clear();
		// The chart always gets exactly one Doc. With no parsed weigh-ins that Doc is empty, and
		// target arrays are added only when weigh-ins exist too; for example, a month with targets
		// but no weights carries no target arrays.
		Doc chart = new Doc();
		if (!times.isEmpty()) {
			chart.put("weight_array", toArray(weights));
			chart.put("uploadtime_array", times.toArray(new Date[times.size()]));
			if (!days.isEmpty()) {
				chart.put("target_weight_array", toArray(targets));
				chart.put("targetdate_weight_array", days.toArray(new Date[days.size()]));
			}
		}
		chartData.add(chart);
		showMode();
	}

	private float[] toArray(List<Float> list) {
		float[] array = new float[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i);
		}
		return array;
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		// An error that arrives after the fragment is detached is dropped, because there is no
		// activity to toast from.
		if (getActivity() != null) {
			Util.toastS(getActivity(), errorMessage);
		}
	}
}
