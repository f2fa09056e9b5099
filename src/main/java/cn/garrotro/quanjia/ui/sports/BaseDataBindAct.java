package cn.garrotro.quanjia.ui.sports;

import android.os.Bundle;

/**
 * BaseActControl that also holds a DataBinder, which puts model data into the view delegate.
 */
public abstract class BaseDataBindAct<T extends IDelegate> extends BaseActControl<T> {

    protected DataBinder binder;

    public abstract DataBinder getDataBinder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so binder is null until then and is created once per onCreate.
        binder = getDataBinder();
    }
}
