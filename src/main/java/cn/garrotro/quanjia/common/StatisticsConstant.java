/*
 * Holds the string keys sent with statistics events for the home page entries, one field per
 * numbered item in the comments.
 */
package cn.garrotro.quanjia.common;

/**
 * The fields are public static but not final, so any code can reassign a key and every later read
 * sees the new value.
 */
public class StatisticsConstant {
    /**
     * 首页
     */
    //1.问医生
    public static String SHOU_YE_DOCTOR_CONSULT = "shouye_yisheng_zixun";
    //2.健康评估
    public static String SHOU_YE_JIANKANG_PINGGU = "shouye_jiankang_pinggu";
    //3.用药查询
    public static String SHOU_YE_YONGYAO_CHAXUN = "shouye_yongyao_chaxun";
    //4.挂号服务
    public static String SHOU_YE_GUAHAO_FUWU = "shouye_guahao_fuwu";
    //5.健康数据八个模块
    public static String SHOU_YE_HEALTH_AND_SLEEP = "shouye_helath_and_sleep";
    //6.血压
    public static String SHOU_YE_XUE_YA = "shouye_xue_ya";
    //7.血糖
    public static String SHOU_YE_XUE_TANG = "shouye_xue_tang";
    //8.更多
    public static String SHOU_YE_MORE = "shouye_more";
    //9.关爱老人
    public static String SHOU_YE_GUANAI_LAOREN = "shouye_guanai_laoren";
    //10.关注儿童
    public static String SHOU_YE_GUANZHU_ERTONG = "shouye_guanzhu_ertong";
    //11.救援保险
    public static String SHOU_YE_JIUYUAN_BAOXIAN = "shouye_jiuyuan_baoxian";
}
