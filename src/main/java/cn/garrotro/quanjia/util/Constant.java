/*
 * App-wide constants: credential strings and numeric platform ids, integer message codes, request
 * codes and broadcast action strings. Every field except isrun is static final and read by name
 * from other classes.
 */
package cn.garrotro.quanjia.util;

/**
 * 存放一些常量
 */
public class Constant {

    //以后想存放 不经常变化的固定的一些值，写到这里,防止遗忘

    public static final String APP_PACKAGE = "cn.garrotro.quanjia";

    /* 参数常量 */
    public static final long SECONDS_ONE_HOUR = 3600;

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    /**
     * Small integer ids, separate from the APP_ID string above.
     */
    public static final int PLAT = 1;
    public static final int APPID = 2;
    //用于上报的秘钥
    public static final String PARAMS_SECRET = "YOUR_PARAMS_SECRET";
    //用于上报的发动广播的secret
    public static final String PARAMS_REPORT_SECRET = "YOUR_PARAMS_REPORT_SECRET";

    /* 返回值常量 */
    public static final int UNKNOW_ERROR = -1;

    /* 消息类型 */
    public static final int MSG_REFRESH = 131073;
    /**
     * Message codes are compared by value, so a new one should take a number not already used in
     * this block.
     */
    public static final int MSG_LEAVE = 131074;
    public static final int MSG_LOGIN = 131075;
    public static final int MSG_LOGOUT = 131076;
    public static final int MSG_CHANGE_CONTENT = 131079;
    public static final int MSG_CHANGE_ICON = 131080;
    public static final int MSG_REFRESH_PAGE = 131081;
    public static final int MSG_DELETE = 131082;
    public static final int MSG_FOLLOW = 131085;
    public static final int MSG_UPLOAD_DATA = 131087;
    public static final int MSG_USER_DEFINED1 = 131087;
    public static final int MSG_USER_DEFINED3 = 131089;
    //发文之後,發文成功
    public static final int MSG_POST_SECCESS = 131093;
    //發文失敗
    public static final int MSG_POST_FAILED = 131094;
    public static final int MSG_SEARCH_USER = 131101;
    public static final int MSG_GET_FRIENDS = 131102;
    public static final int MSG_GET_FANS = 131103;
    public static final int MSG_INVITE_FRIEND = 131106;
    public static final int MSG_LOAD_MORE = 131107;
    public static final int MSG_ADD_DATA = 131111;
    public static final int MSG_GET_TASK = 131112;

    /* 请求码 */
    public static final int REQ_IMAGE = 0;
    /**
     * Request codes are plain small integers matched by value.
     */
    public static final int REQ_CAMERA = 1;
    public static final int REQ_CROP = 2;
    public static final int REQ_SETTING = 3;
    public static final int REQ_ADD = 4;
    public static final int REQ_GET = 5;
    public static final int REQ_LOGIN = 6;
    public static final int SELECT_PIC_KITKAT = 6;

    /* 广播Action */
    public static final String ACTION_USER = "cn.garrotro.quanjia.USER";
    /**
     * The app's own broadcast actions are prefixed with the package name, except ACTION_SYSMSG,
     * which is a bare string.
     */
    public static final String ACTION_BUY = "cn.garrotro.quanjia.BUY";
    public static final String ACTION_STER = "cn.garrotro.quanjia.STER";
    public static final String ACTION_MOMENT = "cn.garrotro.quanjia.MOMENT";
    public static final String ACTION_QUESTION = "cn.garrotro.quanjia.QUESTION";
    public static final String ACTION_SHARETASK="cn.garrotro.quanjia.SHARETASK";
    public static final String ACTION_SYSMSG="ACTION_SYSMSG";

    /**
     * The only field here that is not final: shared mutable state starting at "no" that any class
     * can change.
     */
    public static String isrun="no";

}
