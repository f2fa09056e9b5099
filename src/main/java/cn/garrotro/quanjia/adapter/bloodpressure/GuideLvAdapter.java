/*
 * Wraps a raw list in BaseLvAdapter, but getHolder returns null, so no row holder is ever
 * supplied.
 */
package cn.garrotro.quanjia.adapter.bloodpressure;

import cn.garrotro.quanjia.adapter.sports.BaseHolder;
import cn.garrotro.quanjia.adapter.sports.BaseLvAdapter;

import java.util.List;

public class GuideLvAdapter extends BaseLvAdapter {
    public GuideLvAdapter(List list) {
        super(list);
    }

    @Override
    public BaseHolder getHolder() {
        return null;
    }
}
