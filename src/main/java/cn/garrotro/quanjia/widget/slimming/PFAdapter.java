/*
 * Wraps a list of prebuilt views for PFView and carries the outcome of the latest load: success,
 * whether more pages exist, and an error tip. The three-argument notifyDataSetChanged stores those
 * flags before notifying observers, so PFView's observer reads the new values when it rebuilds its
 * content.
 */
package cn.garrotro.quanjia.widget.slimming;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class PFAdapter extends BaseAdapter {

    private ArrayList<? extends View> allView = null;
    private boolean sucess = false;
    private boolean moredata = true;
    private String errortip = "";

    public PFAdapter(Context context, ArrayList<? extends View> allView) {
        super();
        this.allView = allView;
    }

    @Override
    public int getCount() {
        return allView.size();
    }

    @Override
    public Object getItem(int postion) {
        return allView.get(postion);
    }

    @Override
    public long getItemId(int postion) {

        return 0;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {

        // The stored view is returned as is and convertView is ignored, so each position keeps its
        // own view object.
        return allView.get(postion);
    }

    public ArrayList<? extends View> getAllview() {
        return allView;
    }

    public void notifyDataSetChanged(boolean sucess, boolean moredata, String errortip) {
        this.sucess = sucess;
        this.moredata = moredata;
        this.errortip = errortip;
        super.notifyDataSetChanged();
    }

    // 屏蔽掉原方法，避免开发者忘记使用 notifyDataSetChanged(boolean sucess, boolean
    // moredata, String errortip)方法
    @Override
    @Deprecated
    public void notifyDataSetChanged() {
        // Notifies without touching the flags, so observers see the values left by the previous
        // three-argument call.
        super.notifyDataSetChanged();
    }

    public boolean isSucess() {
        return sucess;
    }

    public boolean isMoredata() {
        return moredata;
    }

    public String getErrortip() {
        return errortip;
    }


}
