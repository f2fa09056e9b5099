/*
 * Implements the step-source contract with empty methods; FgSport.refreshData reads its static
 * isBind flag, which starts as false.
 */
package cn.garrotro.quanjia.ui.sports;

/**
 * DESCRIPTION:
 * 处理来自misfit的逻辑操作
 */
public class StepFromMisfit implements IStepSource{

    public static boolean status = false;
    public static String device_sn;//蓝牙序列号
    public static String device_no;//机器序列号
    public static boolean isBind = false;//默认没有绑定设备
    public void disConnectDataSource(){

    }
    public void connectDataSource(){

    }
    public void dataToShow(){

    }
}
