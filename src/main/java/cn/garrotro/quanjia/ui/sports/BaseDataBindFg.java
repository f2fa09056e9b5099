package cn.garrotro.quanjia.ui.sports;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garrotro.quanjia.AppContext;

/**
 * Fragment base for the sports pages: builds the view delegate of type T in onCreateView, holds a
 * DataBinder and loads the page data once the activity is ready.
 */
public abstract class BaseDataBindFg<T extends IDelegate> extends Fragment {

    protected T viewDelegate;
    protected DataBinder binder;
    protected AppContext app;
    /**
     * Set by the host before the fragment is shown: 3 = sports, 4 = sleep.
     */
    public int WITCH_VIEW_TO_SHOW;

    public abstract DataBinder getDataBinder();

    protected abstract Class<T> getDelegateClass();

    /**
     * Loads the fragment's data; first called when the activity is created.
     */
    public abstract void getNetData();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object must be an AppContext, or this cast throws ClassCastException.
        app = (AppContext) getActivity().getApplicationContext();
        binder = getDataBinder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // The delegate class needs a public no-argument constructor; if it cannot be built, a
            // RuntimeException stops view creation.
            viewDelegate = getDelegateClass().newInstance();
        } catch (java.lang.InstantiationException e) {
            throw new RuntimeException("create IDelegate error", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("create IDelegate error", e);
        }
        viewDelegate.create(inflater, container, savedInstanceState);
        viewDelegate.initWidget();
        // Listeners are bound after initWidget, so the widgets they attach to already exist.
        bindEvenListener();
        return viewDelegate.getRootView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated follows onCreateView, so viewDelegate and binder are already set when
        // the data load starts.
        getNetData();
    }

    /**
     * Does nothing by default; subclasses override it to attach listeners to the delegate's
     * widgets.
     */
    protected void bindEvenListener() {
    }
}
