package cn.garrotro.quanjia.widget.sports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garrotro.quanjia.ui.sports.IDelegate;

/**
 * View delegate base: inflates the layout named by getRootLayoutId into rootView and looks up
 * its child views; the Activity/Fragment holding it calls initWidget once the view is attached.
 */
public abstract class AppView implements IDelegate {

    protected View rootView;

    public AppView() {
    }

    public abstract int getRootLayoutId();

    @Override
    public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the container only supplies layout params. The holder adds
        // rootView itself.
        rootView = inflater.inflate(getRootLayoutId(), container, false);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V bindView(int id) {
        // create must run first. A missing id gives null, and a wrong type fails with
        // ClassCastException at the caller's assignment.
        return (V) rootView.findViewById(id);
    }

    public View get(int id) {
        return bindView(id);
    }

    public void setOnClickListener(View.OnClickListener listener, int... ids) {
        // A null array is ignored. Every id must name a view inside rootView.
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            get(id).setOnClickListener(listener);
        }
    }
}
