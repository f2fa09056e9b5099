/*
 * Binds a list of Doc rows to inflated item views, each with three text fields, and reuses
 * recycled views through a holder kept in the view tag. A row flagged "progress" shows its "left"
 * and "right" strings and hides the time. Other rows show the disease name, a risk label chosen
 * from the numeric "risk" value, and a formatted timestamp unless risk is -1. Each row's Doc is
 * stored as the tag of its disease TextView so that click handlers can get it back.
 */
package cn.garrotro.quanjia.ui.healthassessment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.Doc;
import cn.garrotro.quanjia.util.AjaxDate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HealthAssessmentAdapter extends BaseAdapter{

	private AppContext app;
	private Context mContext;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<Doc> listItems;
	private String nowtext="";

	public HealthAssessmentAdapter(Context c,List<Doc> data, int resource) {
		mContext = c;
		listContainer = LayoutInflater.from(c);
		itemViewResource = resource;
		listItems = data;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;

		// A new view is inflated only when there is no recycled one, and its three TextView
		// lookups are cached in a ListItemView held in the view tag.
		if (convertView == null) {

			convertView = listContainer.inflate(itemViewResource, null);

			listItemView = new ListItemView();
			listItemView.disease = (TextView) convertView.findViewById(R.id.disease);
			listItemView.risk = (TextView) convertView.findViewById(R.id.risk);
			listItemView.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Doc doc = listItems.get(position);
		if(doc.getB("progress")){
			// The Doc is tagged onto the disease view in both branches because the activity's item
			// click listener reads it from there.
			listItemView.disease.setTag(doc);
			listItemView.disease.setText(doc.get("left"));
			listItemView.risk.setText(doc.get("right"));
			listItemView.time.setVisibility(View.GONE);
		}else{
			listItemView.disease.setTag(doc);
			listItemView.disease.setText(doc.get("disease"));
			// Risk codes from -2 to 4 each map to their own label, for example 2 gives "风险偏高".
			if(doc.getIn("risk")==-2){
				listItemView.risk.setText("报告异常");
			}if(doc.getIn("risk")==-1){
				listItemView.risk.setText("未做评估");
			}
			if(doc.getIn("risk")==0){
				listItemView.risk.setText("风险较低 ");
			}if(doc.getIn("risk")==1){
				listItemView.risk.setText("风险一般");
			}if(doc.getIn("risk")==2){
				listItemView.risk.setText("风险偏高");
			}if(doc.getIn("risk")==3){
				listItemView.risk.setText("风险较高 ");
			}if(doc.getIn("risk")==4){
				listItemView.risk.setText("风险很高 ");
			}	

			AjaxDate ajaxdate = new AjaxDate();
			if(doc.getIn("risk")==-1){
				listItemView.time.setVisibility(View.GONE);
			}else{
				// Time is made visible again here because a recycled view may come from a progress
				// row that set it to GONE.
				listItemView.time.setVisibility(View.VISIBLE);
				// "time" is in seconds
				listItemView.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(doc.getIn("time")*1000L)));
			}
		}

		return convertView;
	}

	/**
	 * Holder for one row's views, kept as the tag of the inflated item view.
	 */
	static class ListItemView { 
		public TextView disease;
		public TextView risk;
		public TextView time;
	}
}
