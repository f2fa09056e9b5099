/*
 * Supplies spinner rows from a list of maps, each showing its "text" entry, and highlights the row
 * whose position equals mSelectItem. refreshData swaps in a new list and clamps the selection into
 * range, and setItemSelect chooses the selection by matching text. Because mSelectItem is static,
 * every instance of this adapter shares one selected position.
 */
package cn.garrotro.quanjia.adapter.careold;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NormalSpinerAdapter extends BaseAdapter{


    private Context mContext;
    private List<HashMap<String,String>> mObjects = new ArrayList<HashMap<String,String>>();
    private LayoutInflater mInflater;
    /**
     * Static, so a selection set through any instance is seen by all of them and outlives each
     * adapter.
     */
    private static int mSelectItem = 0;

    public interface IOnItemSelectListener{
        public void onItemClick(int pos);
    };

    public NormalSpinerAdapter(Context context ){
        init(context);
    }

    /**
     * Replaces the list reference and clamps selIndex: -2 becomes 0, and 7 with 5 items becomes 4.
     * An empty list ends at -1, so no row highlights. Observers are not notified here.
     */
    public void refreshData(List<HashMap<String,String>> objects, int selIndex){

        mObjects = objects;
        if(selIndex < 0){
        	selIndex = 0;
        }
		if(selIndex >= mObjects.size()){
			selIndex = mObjects.size() - 1;
		}
		mSelectItem = selIndex;
    }


    private void init(Context context){
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder{
        public LinearLayout affection_remind_never;
        public TextView mTextView;
        public ImageView mImageView;
    }

    public int getCount() {
        return mObjects.size();
    }

    /**
     * Reads the "text" entry of the map at pos, the label shown in the row and matched by
     * setItemSelect.
     */
    public String getItem(int pos) {
        return mObjects.get(pos).get("text").toString();
    }

    public long getItemId(int pos) {
        return pos;
    }

    /**
     * The NewApi suppression covers View.setBackground, which needs API level 16.
     */
    @SuppressLint("NewApi")
    public View getView(int pos, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder;
        if(convertView == null)
        {
            convertView = mInflater.inflate(R.layout.spiner_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mTextView = (TextView) convertView.findViewById(R.id.spiner_text);
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.spiner_image);
            viewHolder.affection_remind_never = (LinearLayout) convertView.findViewById(R.id.affection_remind_never);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.mTextView.setText(getItem(pos));
        // The selected row gets the selection icon, a bg_zise fill and white text; the others get
        // di_tab backgrounds and bg_zise text. Each branch sets every piece because rows are
        // recycled.
        if(mSelectItem == pos)
        {
        	viewHolder.mImageView.setBackground(     
                    mContext.getResources().getDrawable(                          
                            R.drawable.spiner_select));  
        	viewHolder.affection_remind_never.setBackgroundColor((               
                     mContext.getResources().getColor(R.color.bg_zise)));
        	viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        else
        {
        	viewHolder.mImageView.setBackground(     
        			mContext.getResources().getDrawable(                          
        					R.drawable.di_tab));  
        	viewHolder.affection_remind_never.setBackground(     
        			mContext.getResources().getDrawable(                          
        					R.drawable.di_tab));  
            viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.bg_zise) );
        }
        
        return convertView;
    }

	/**
	 * Selects the first entry whose text equals name; with texts A, B and C, the name B selects 1.
	 * An empty or null name, or no match, leaves the selection as it was.
	 */
	public void setItemSelect(String name){
		for(int i = 0; i < mObjects.size(); i ++)
		if (!TextUtils.isEmpty(name) && name.equals(mObjects.get(i).get("text").toString())) {
			mSelectItem = i;
			return;
		}
	}

}
