/*
 * Draws each Doc in the list as a line chart in a Draw_Line view, plotting its weight array
 * against its upload dates. When the Doc also carries target dates, a second series of target
 * weights is plotted with them. Dates are turned into chart positions by the shared UserData
 * instance through copyMonthScale with an offset of 14 * 3600. Row views are inflated once and
 * their child views cached in a ListItemView stored as the row's tag.
 */
package cn.garrotro.quanjia.adapter.slimming;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.Doc;
import cn.garrotro.quanjia.bean.UserData;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.widget.Draw_Line;

import java.util.Date;
import java.util.List;

public class ListView_history_tizhongAdapter extends BaseAdapter
{

        private UserData userdata;	
	private LayoutInflater listContainer;  // 视图容器
	private int itemViewResource; // 自定义项视图源
	private List<Doc> listItems;// 数据集合
	private String nowtext="";
	private Context mContext;


	public ListView_history_tizhongAdapter(Context c,List<Doc> data,int resource)
	{
		mContext=c;
		this.listContainer=LayoutInflater.from(c);
		this.itemViewResource=resource;
		this.listItems=data;
		// A single UserData instance is used to scale every row's dates.
		userdata=UserData.getInstanse();
		TLog.e("WH_LISTVIEW_HIS", "-----> "+listItems+"-->"+data);
	}

  	@Override
      public int getCount() 
  	{
	    return listItems.size();
	  }

	  @Override
	  public Object getItem(int arg0)
	  {
	    // getItem returns the position itself, not the Doc.
	    return arg0;
	  }

	  @Override
	  public long getItemId(int arg0)
	  {
	    return 0;
	  }



	  /**
	   * ListView Item设置
	   */
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent)
	  {
		// 自定义视图
		ListItemView  listItemView = null;

		// Looks up the child views only when a row is first inflated; recycled rows get them back
		// from the tag.
		if (convertView == null)
		{
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			listItemView.btn_left = (ImageButton) convertView.findViewById(R.id.left);
			listItemView.btn_right=(ImageButton)convertView.findViewById(R.id.right);
			listItemView.draw_line1=(Draw_Line)convertView.findViewById(R.id.draw_line);
			convertView.setTag(listItemView);
		}else{
			listItemView = (ListItemView)convertView.getTag();
		}

		Doc doc = listItems.get(position);
		// The Doc entries are cast directly, so these keys must hold float[] and Date[] values or
		// the cast throws ClassCastException.
		float weight[] = (float[])doc.getO("weight_array");
                float now_weight_target[] = (float[])doc.getO("target_weight_array");
		Date time[] = (Date[])doc.getO("uploadtime_array");
                Date targetdate[] = (Date[])doc.getO("targetdate_weight_array");
		if (time != null) {
                    float timef[] = userdata.copyMonthScale(time, 14 * 3600);
                    float timef2[] = userdata.copyMonthScale(targetdate, 14 * 3600);
                    // With target dates, two series are passed as pairs: weight with timef, and
                    // now_weight_target with timef2.
                    if (targetdate != null && targetdate.length > 0) {
                        listItemView.draw_line1.setValue(new float[][] {weight,now_weight_target},new float[][] {timef,timef2});
                    } else {
                        listItemView.draw_line1.setValue(weight, timef);
                    }
                    // The table is set after the values, and invalidate() forces a redraw because
                    // a recycled row may still show an earlier chart.
                    listItemView.draw_line1.setTable(5, 6, 5, 0, 1,1);
                    listItemView.draw_line1.invalidate();
                }
		else{
                    // Without upload times, no values are set and a default table is drawn
                    // instead.
                    listItemView.draw_line1.setDefaultTable(5, 6, 0, 120, 20, 1,0);
                    listItemView.draw_line1.invalidate();
                }

	    return convertView;
	  }
	  
	  /**
	   * Holds the views found once per inflated row.
	   */
	  static class ListItemView
	  {// 自定义控件集合
	    public ImageButton btn_left;
	    public ImageButton btn_right;
	    public Draw_Line draw_line1;
     
	  }

	  
	  
}
