/*
 * Binds a list of Doc records to rows that show a title, an HTML tip and an icon loaded from a
 * URL. Each row's three views are found once, when the row is inflated, and kept in a ListItemView
 * tag, so recycled rows skip the lookups. getView reads the list at the position it is given,
 * while getItem shifts the position down by one before reading.
 */
package cn.garrotro.quanjia.adapter.bloodpressure;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.Doc;
import cn.garrotro.quanjia.common.BitmapManager;
import cn.garrotro.quanjia.util.sports.MyImageLoader;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @Description: 血压科普宣教贴数据适配器
 * @Package: cn.garrotro.quanjia.adapter.bloodpressure
 * @FileName: BPGuideListAdapter.java
 **/

public class BPGuideListAdapter extends BaseAdapter{

	private LayoutInflater listContainer;
	private Context context;
	/**
	 * 传入的数据对象
	 */
	private List<Doc> listItems;
	/**
	 * Layout inflated for each new row; it must contain img_direct, tv1_direct and tv2_direct.
	 */
	private int itemViewResource;
    
    /**
     * 带默认图片的BitmapManager
     */
    private BitmapManager bmpManager;

	/**
	 * Created on the first getView and replaced by whatever MyImageLoader.createImgLoader returns
	 * on each later call.
	 */
	private ImageLoader imageLoader;

	/**
	 * @param c
	 * @param data
	 * @param resource
	 */
	public BPGuideListAdapter(Context c, List<Doc> data, int resource) {
        this.context = c;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
        this.listItems=data;
        bmpManager=new BitmapManager(BitmapFactory.decodeResource(context.getResources(),R.drawable.ofm_photo_icon));
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
        // Position is read as one past the list index: position 0 gives null, position 1 the first
        // Doc, and position size() the last; anything outside that range gives null.
        position=position-1;
        if(position<0 || position>=listItems.size()){
            return null;
        }
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.img_direct = (ImageView) convertView.findViewById(R.id.img_direct);
			listItemView.tv1_direct=(TextView)convertView.findViewById(R.id.tv1_direct);
			listItemView.tv2_direct=(TextView)convertView.findViewById(R.id.tv2_direct);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
        Doc doc=listItems.get(position);
        // set tag to a doc object which contain the data in sub title
        listItemView.tv1_direct.setTag(doc);
        listItemView.tv1_direct.setText(doc.get("title"));
		// The tip is parsed as HTML, so markup in it is rendered as styled text rather than shown
		// raw.
		listItemView.tv2_direct.setText(Html.fromHtml(doc.get("tip")));

		imageLoader = MyImageLoader.createImgLoader(context, imageLoader);
		// The icon URL comes from the iconfile key; the loader fills img_direct on its own, so the
		// row can be returned before the image arrives.
		imageLoader.displayImage(doc.get("iconfile"), listItemView.img_direct);
		return convertView;
	}


	static class ListItemView{          //自定义控件集合        
		  
        public ImageView img_direct;  
        
        public TextView tv1_direct;  
        
        public TextView tv2_direct;  
   }  
}
