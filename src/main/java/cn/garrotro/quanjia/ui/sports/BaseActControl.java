package cn.garrotro.quanjia.ui.sports;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Activity base for the sports screens: creates the view delegate of type T, shows its root view
 * and lets the subclass wire its listeners in bindEvenListener.
 */
public abstract class BaseActControl<T extends IDelegate> extends FragmentActivity {

    protected T viewDelegate;

    protected abstract Class<T> getDelegateClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The delegate class needs an accessible no-argument constructor; otherwise onCreate
            // throws a RuntimeException carrying the cause.
            viewDelegate = getDelegateClass().newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("create IDelegate error", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("create IDelegate error", e);
        }
        // Order matters: create builds the root, it becomes the content view, then initWidget
        // runs, then listeners are bound to the finished widgets.
        viewDelegate.create(getLayoutInflater(), null, savedInstanceState);
        setContentView(viewDelegate.getRootView());
        viewDelegate.initWidget();
        bindEvenListener();
    }

    /**
     * Does nothing by default; subclasses override it to wire their listeners.
     */
    protected void bindEvenListener() {
    }
}
