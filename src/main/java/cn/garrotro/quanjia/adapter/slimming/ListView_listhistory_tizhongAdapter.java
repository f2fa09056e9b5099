/*
 * Lists measurement records, showing each record's time and up to fifteen labelled body values in
 * a row of sixteen text views. Each metric key is checked in a fixed order. A value that is
 * present and not made only of zeros is written, with its label and unit, into the next free text
 * view, and a counter tracks how many are used. The used views are then shown and the rest set to
 * GONE, so a recycled row never keeps text from an earlier record. Child views are found once per
 * inflated row and cached in a ListItemView tag.
 */
package cn.garrotro.quanjia.adapter.slimming;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.Doc;
import cn.garrotro.quanjia.util.AjaxXml;

import java.util.List;

public class ListView_listhistory_tizhongAdapter extends BaseAdapter
{

		
	private LayoutInflater listContainer;  // 视图容器
	private int itemViewResource; // 自定义项视图源
	private List<Doc> listItems;// 数据集合
	private Context mContext;


	public ListView_listhistory_tizhongAdapter(Context c,List<Doc> data,int resource)
	{
		mContext=c;
		this.listContainer=LayoutInflater.from(c);
		this.itemViewResource=resource;
		this.listItems=data;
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

		// Looks up the child views only on first inflation; recycled rows take them from the tag.
		if (convertView == null)
		{
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			
			listItemView.tv_time = (TextView)convertView.findViewById(R.id.tv_time);	
			listItemView.tv_process = (TextView)convertView.findViewById(R.id.tv_process);
			// Array order is fill order: tv_text15 and tv_text16 come first, then tv_text1 to
			// tv_text14. Sixteen slots hold at most fifteen metrics, so count never passes the
			// end.
			listItemView.tv_texts= new TextView[]{(TextView)convertView.findViewById(R.id.tv_text15),(TextView)convertView.findViewById(R.id.tv_text16),(TextView)convertView.findViewById(R.id.tv_text1),
					(TextView)convertView.findViewById(R.id.tv_text2),(TextView)convertView.findViewById(R.id.tv_text3),(TextView)convertView.findViewById(R.id.tv_text4)
					,(TextView)convertView.findViewById(R.id.tv_text5),(TextView)convertView.findViewById(R.id.tv_text6),(TextView)convertView.findViewById(R.id.tv_text7)
					,(TextView)convertView.findViewById(R.id.tv_text8),(TextView)convertView.findViewById(R.id.tv_text9),(TextView)convertView.findViewById(R.id.tv_text10)
					,(TextView)convertView.findViewById(R.id.tv_text11),(TextView)convertView.findViewById(R.id.tv_text12),(TextView)convertView.findViewById(R.id.tv_text13),(TextView)convertView.findViewById(R.id.tv_text14)
					};
			convertView.setTag(listItemView);
            }else{
            	listItemView = (ListItemView)convertView.getTag();
            }

		Doc doc = listItems.get(position);
		// Formats the "tongji_time" value with AjaxXml.Get_Date, using the pattern string shown.
		listItemView.tv_time.setText(AjaxXml.Get_Date(doc.get("tongji_time"), "YY04-MM-DD HH:MI"));
		// Cleared on every bind, so a recycled row shows no earlier text here.
		listItemView.tv_process.setText("");
		// count is the index of the next free text view and, at the end, the number of views used.
		int count=0;
		//体重
		if(doc.containsKey("weight")&&!AjaxXml.getString(doc.get("weight")).replaceAll("0", "").equals("")){
			listItemView.tv_texts[count].setText("体重:"+AjaxXml.getString(doc.get("weight"))+"kg");
			count++;	
		}	
		//BMI
		if(doc.containsKey("bmi")&&!AjaxXml.getString(doc.get("bmi")).replaceAll("0", "").equals("")){
			listItemView.tv_texts[count].setText("BMI:"+AjaxXml.getString(doc.get("bmi")));
			count++;				
		}
		//腰围
		if(doc.containsKey("yaowei")&&!AjaxXml.getString(doc.get("yaowei")).replaceAll("0", "").equals("")){
			listItemView.tv_texts[count].setText("腰围:"+AjaxXml.getString(doc.get("yaowei"))+"cm");
			count++;		
		}	
		//臀围
		if(doc.containsKey("tunwei")&&!AjaxXml.getString(doc.get("tunwei")).replaceAll("0", "").equals("")){
			listItemView.tv_texts[count].setText("臀围:"+AjaxXml.getString(doc.get("tunwei"))+"cm");
			count++;		
		}	
		//胸围
		if(doc.containsKey("xiongwei")&&!AjaxXml.getString(doc.get("xiongwei")).replaceAll("0", "").equals("")){
			listItemView.tv_texts[count].setText("胸围:"+AjaxXml.getString(doc.get("xiongwei"))+"cm");
			count++;	
		}		
		//身高
		if(doc.containsKey("height")&&!AjaxXml.getString(doc.get("height")).replaceAll("0", "").equals("")){
			listItemView.tv_texts[count].setText("身高:"+AjaxXml.getString(doc.get("height"))+"cm");
			count++;
		}	
		//年龄
		if(doc.containsKey("age")&&!AjaxXml.getString(doc.get("age")).replaceAll("0", "").equals("")){
			listItemView.tv_texts[count].setText("年龄:"+AjaxXml.getString(doc.get("age"))+"岁");
			count++;				
		}		
		//体型
		if(doc.containsKey("bodytype")&&!AjaxXml.getString(doc.get("bodytype")).replaceAll("0", "").equals("")){
			// The same zero test applies to the body type, so its text is hidden only when it is
			// empty or made only of zeros.
			listItemView.tv_texts[count].setText("体型:"+AjaxXml.getString(doc.get("bodytype")));
			count++;			
		}	
		//脂肪率
		if(doc.containsKey("fatpercentage")&&!AjaxXml.getString(doc.get("fatpercentage")).replaceAll("0", "").equals("")){
			listItemView.tv_texts[count].setText("脂肪率:"+AjaxXml.getString(doc.get("fatpercentage"))+"%");	
			count++;			
		}
		//肌肉率
		if(doc.containsKey("muscle")&&!AjaxXml.getString(doc.get("muscle")).replaceAll("0", "").equals("")){
			listItemView.tv_texts[count].setText("肌肉率:"+AjaxXml.getString(doc.get("muscle"))+"%");	
			count++;			
		}	
		//水分率
		if(doc.containsKey("moisturecontent")&&!AjaxXml.getString(doc.get("moisturecontent")).replaceAll("0", "").equals("")){
			listItemView.tv_texts[count].setText("水分率:"+AjaxXml.getString(doc.get("moisturecontent"))+"%");
			count++;				
		}	
		//蛋白质
		if(doc.containsKey("protein")&&!AjaxXml.getString(doc.get("protein")).replaceAll("0", "").equals("")){
			listItemView.tv_texts[count].setText("蛋白质:"+AjaxXml.getString(doc.get("protein"))+"%");	
			count++;			
		}		
		//骨量
		if(doc.containsKey("bonemass")&&!AjaxXml.getString(doc.get("bonemass")).replaceAll("0", "").equals("")){
			listItemView.tv_texts[count].setText("骨量:"+AjaxXml.getString(doc.get("bonemass"))+"kg");
			count++;				
		}
		//内脏脂肪指数
		if(doc.containsKey("UVI")&&!AjaxXml.getString(doc.get("UVI")).replaceAll("0", "").equals("")){
			listItemView.tv_texts[count].setText("内脏脂肪指数:"+AjaxXml.getString(doc.get("UVI")));
			count++;			
		}	
		//基础代谢
		if(doc.containsKey("BMR")&&!AjaxXml.getString(doc.get("BMR")).replaceAll("0", "").equals(""))	{
			listItemView.tv_texts[count].setText("基础代谢:"+AjaxXml.getString(doc.get("BMR"))+"Kcal");	
			count++;			
		}
		// Shows exactly the slots filled above. For example, with weight and BMI present, count is
		// 2 and tv_text15 and tv_text16 are shown.
		for(int i=0;i<count;i++){
			listItemView.tv_texts[i].setVisibility(View.VISIBLE);	
		}	
		// Hides the remaining slots so they cannot show stale text when the row is reused.
		for(int i=count;i<listItemView.tv_texts.length;i++){
			listItemView.tv_texts[i].setVisibility(View.GONE);	
		}		
		
	    return convertView;
	  }
	  
	  /**
	   * Holds the time view, the process view and the sixteen value slots in fill order.
	   */
	  static class ListItemView
	  {// 自定义控件集合
	    public TextView tv_time;
		public TextView tv_process;
     
		 public TextView[] tv_texts;
	  }

	  
	  
}
