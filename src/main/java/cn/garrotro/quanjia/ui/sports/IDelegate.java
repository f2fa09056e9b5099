/*
 * Declares what a view delegate provides: create builds its view from an inflater, container and
 * bundle; initWidget sets up widgets; and the root view can be read or replaced.
 */
package cn.garrotro.quanjia.ui.sports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface IDelegate {

    /**
     * 初始化布局给其他组件调用
     */
    void initWidget();

    /**
     * 创建View，设置基本属性
     */
    void create(LayoutInflater inflater, ViewGroup container, Bundle bundle);

    /**
     * 获得视图中显示的View
     *
     * @return
     */
    View getRootView();

    /**
     * 设置根视图
     *
     */
    void setRootView(View view);
}
