package cn.garrotro.quanjia.ui.task;

/**
 * The task screens' name for the shared row/page holder (same as adapter.sports.BaseHolder).
 */
public abstract class BaseHolder<T> extends cn.garrotro.quanjia.adapter.sports.BaseHolder<T> {
}
