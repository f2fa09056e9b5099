package cn.garrotro.quanjia.ui.sports;

/**
 * Description :设置 Delegate 中需要显示的数据
 */
public interface DataBinder<T extends IDelegate,D extends IModel> {
    /**
     * Copies the values of Model into the views held by viewDelegate.
     */
    void viewBindModel(T viewDelegate,D Model);
}
