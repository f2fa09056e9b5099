/*
 * A focusable drop-down list that shows rows from a NormalSpinerAdapter and reports which row
 * index was tapped. refreshData and setItemSelect push the rows and the highlighted row into the
 * adapter and then redraw. A tap closes the window first and then calls the listener set through
 * setItemListener, if there is one.
 */
package cn.garrotro.quanjia.ui.careold;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.careold.NormalSpinerAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 下拉选择框：列出 "text" 文本行，点击某行后关闭并通过 IOnItemSelectListener 回报行号。
 */
public class PullDownPopupWindow extends PopupWindow {
    private ListView mListView;
    private NormalSpinerAdapter mAdapter;
    private NormalSpinerAdapter.IOnItemSelectListener mItemSelectListener;

    public PullDownPopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable window with a non-null background closes on an outside touch or the back
        // key; the transparent ColorDrawable gives it that background without any visible colour.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x0));
        mListView = (ListView) view.findViewById(R.id.listview);
        mAdapter = new NormalSpinerAdapter(context);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The window is already closed when the listener runs. With no listener set, a tap
                // only closes the window.
                dismiss();
                if (mItemSelectListener != null)
                    mItemSelectListener.onItemClick(position);
            }
        });
    }

    public void setItemListener(NormalSpinerAdapter.IOnItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    public void refreshData(List<HashMap<String, String>> list, int selIndex) {
        mAdapter.refreshData(list, selIndex);
        mAdapter.notifyDataSetChanged();
    }

    /** 标出文本为 text 的行 */
    public void setItemSelect(String text) {
        mAdapter.setItemSelect(text);
        mAdapter.notifyDataSetChanged();
    }
}
