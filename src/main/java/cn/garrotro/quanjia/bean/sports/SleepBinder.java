/*
 * Implements DataBinder for sleep, but viewBindModel has an empty body, so binding through it
 * changes nothing.
 */
package cn.garrotro.quanjia.bean.sports;

import cn.garrotro.quanjia.ui.sports.DataBinder;
import cn.garrotro.quanjia.ui.sports.IDelegate;
import cn.garrotro.quanjia.ui.sports.IModel;

/**
 * 睡眠
 */

public class SleepBinder implements DataBinder {

    @Override
    public void viewBindModel(IDelegate viewDelegate, IModel data) {
    }
}
