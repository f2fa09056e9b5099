/*
 * A popup dropdown that lists items from a JSON array through TimeListSpinerAdapter. Tapping an
 * item closes the window and reports the position to the listener set with setItemListener.
 * refreshData replaces the contents and the selected index, and setItemSelect moves the highlight.
 * setMaxHeight switches the list container between a fixed 700-pixel height and wrap-content.
 */
package cn.garrotro.quanjia.ui.careold;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.careold.TimeListSpinerAdapter;

import org.json.JSONArray;

public class PullDownPopupWindowTimeList extends PopupWindow{
    private Context mContext;
    private ListView mListView;
    private TimeListSpinerAdapter mAdapter;
    private TimeListSpinerAdapter.IOnItemSelectListener mItemSelectListener;
    private LinearLayout spiner_layout;


    public PullDownPopupWindowTimeList(Context context){
        super(context);
        mContext = context;
        init();
    }


    public void setItemListener(TimeListSpinerAdapter.IOnItemSelectListener listener){
        mItemSelectListener = listener;
    }


    private void init(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.spiner_window_layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable, together with the non-null transparent background set below, lets a
        // back press or an outside touch dismiss the popup.
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x0);
        setBackgroundDrawable(dw);
        spiner_layout = (LinearLayout) view.findViewById(R.id.spiner_layout);
        mListView = (ListView) view.findViewById(R.id.listview);
        mAdapter = new TimeListSpinerAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window closes before the listener runs. With no listener set, a tap only
                // dismisses.
                dismiss();
                if(mItemSelectListener!=null)
                    mItemSelectListener.onItemClick(position);
            }
        });
    }
    public void setMaxHeight(boolean isSetMaxHeight){
        LinearLayout.LayoutParams lp = null;
        if(isSetMaxHeight)
            lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 700);
        else
            lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        spiner_layout.setLayoutParams(lp);
    }
    public void refreshData(JSONArray array,int selIndex){
        // A null array or a selIndex of -1 leaves the current items unchanged.
        if(array!=null&&selIndex!=-1){
            mAdapter.refreshData(array, selIndex);
        }
    }
    public void setItemSelect(int index){
        mAdapter.setItemSelect(index);
        // The list is redrawn so the new selection highlight appears.
        mAdapter.notifyDataSetChanged();
    }
}
