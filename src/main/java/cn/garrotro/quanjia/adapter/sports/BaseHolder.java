package cn.garrotro.quanjia.adapter.sports;

import android.view.View;

/**
 * Holder for one list row or pager page: builds its view with initRootView, finds its children in
 * initWidget and shows the data given to setData in display.
 */
public abstract class BaseHolder<T> extends HolderView {

    protected T mData;
    /**
     * Position of the row or page last given to setData (both names are used by subclasses).
     */
    protected int position;
    protected int mPosition;

    public BaseHolder() {
        // This runs in the constructor before subclass field initialisers, so initRootView and
        // initWidget must not rely on them.
        itemView = initRootView();
        // The tag lets a recycled view find its holder.
        itemView.setTag(this);
        initWidget();
    }

    public abstract View initRootView();

    protected abstract void initWidget();

    protected abstract void display();

    public View getItemView() {
        return itemView;
    }

    public void setData(T data, int position) {
        this.mData = data;
        // position and mPosition always hold the same value.
        this.position = position;
        this.mPosition = position;
        display();
    }
}

/**
 * Non-generic parent holding the row view, so bindView keeps its generic return type even in
 * holders that extend the raw BaseHolder.
 */
abstract class HolderView {

    protected View itemView;

    @SuppressWarnings("unchecked")
    public <V extends View> V bindView(int id) {
        return (V) itemView.findViewById(id);
    }
}
