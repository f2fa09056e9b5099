package cn.garrotro.quanjia.ui.task;

import java.util.List;

/**
 * The task screens' name for the shared holder-based list adapter (same as
 * adapter.sports.BaseLvAdapter).
 */
public abstract class BaseLvAdapter<T> extends cn.garrotro.quanjia.adapter.sports.BaseLvAdapter<T> {

    /**
     * Only forwards the list to the shared adapter's constructor.
     */
    public BaseLvAdapter(List<T> list) {
        super(list);
    }
}
