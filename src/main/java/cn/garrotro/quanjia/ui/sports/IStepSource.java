package cn.garrotro.quanjia.ui.sports;

/**
 * 步数数据源
 */
public interface IStepSource {
    /**
     * 断开数据源连接*
     */
    void disConnectDataSource();

    /**
     * 连接数据源*
     */
    void connectDataSource();

    /**
     * 展示当前数据*
     */
    void dataToShow();


}
