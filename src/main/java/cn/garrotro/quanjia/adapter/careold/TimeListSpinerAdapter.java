/*
 * Spinner adapter over a JSONArray whose rows each show their time_interval string, with the row
 * at mSelectItem highlighted by the xuanze background and white text. refreshData swaps in the
 * array and clamps the selection, while setItemSelect sets it directly. mSelectItem is static, so
 * all instances of this class share it, apart from NormalSpinerAdapter's own copy.
 */
package cn.garrotro.quanjia.adapter.careold;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

import org.json.JSONArray;

public class TimeListSpinerAdapter extends BaseAdapter{


    private Context mContext;
    private JSONArray array = new JSONArray();
    private LayoutInflater mInflater;
    /**
     * Static: a selection set through any instance of this class applies to all of them.
     */
    private static int mSelectItem = 0;

    public interface IOnItemSelectListener{
        void onItemClick(int pos);
    };

    public TimeListSpinerAdapter(Context context ){
        init(context);
    }

    /**
     * Clamps selIndex: below 0 becomes 0 and past the end becomes length - 1, so with 3 entries an
     * index of 5 becomes 2. An empty array ends at -1, so no row highlights. Observers are not
     * notified here.
     */
    public void refreshData(JSONArray array, int selIndex){

        this.array = array;
        if(selIndex < 0){
        	selIndex = 0;
        }
		if(selIndex >= array.length()){
			selIndex = array.length() - 1;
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
    }

    public int getCount() {
        return array.length();
    }

    /**
     * optString turns a missing time_interval into an empty label.
     */
    public String getItem(int pos) {
        return array.optJSONObject(pos).optString("time_interval");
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
            convertView = mInflater.inflate(R.layout.spiner_time_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mTextView = (TextView) convertView.findViewById(R.id.spiner_text);
            viewHolder.affection_remind_never = (LinearLayout) convertView.findViewById(R.id.affection_remind_never);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.mTextView.setText(getItem(pos));
        // Both branches set the background and the text colour, because a recycled row keeps
        // whatever the previous position gave it.
        if(mSelectItem == pos)
        {
            viewHolder.affection_remind_never.setBackground(
                    mContext.getResources().getDrawable(
                            R.drawable.xuanze));
        	viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        else
        {
        	viewHolder.affection_remind_never.setBackground(     
        			mContext.getResources().getDrawable(                          
        					R.drawable.di_tab));  
            viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.bg_zise) );
        }
        
        return convertView;
    }

	/**
	 * Stores the index as given, without clamping; a value that matches no position just leaves
	 * every row unhighlighted.
	 */
	public void setItemSelect(int index){
		mSelectItem = index;
	}

}
