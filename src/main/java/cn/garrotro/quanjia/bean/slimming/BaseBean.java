package cn.garrotro.quanjia.bean.slimming;

/**
 * Common part of the slimming replies: status code (200 = success) and server message.
 */
public class BaseBean {

    /**
     * There is no getter; 200 means success.
     */
    private int status;
    private String msg;

    public String getMsg() {
        return msg;
    }
}
