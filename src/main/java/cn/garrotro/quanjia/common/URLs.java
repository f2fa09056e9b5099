/*
 * Holds the client's server addresses as static string constants: a few bare host names, one flag
 * that picks between two sets of them, and many endpoint and web-page URLs. Each URL is a base
 * plus a relative path. The flag isReal chooses HOST, PAY_HOST, H5_HOST and CHUNYU_UPLOAD_PIC, and
 * the composed bases URL_API_HOST, URL_API_PAY_HOST and H5_HOST feed most endpoints, so those move
 * together with that one flag. Values are set once, in declaration order, and nothing here
 * reassigns them. There are no methods or instance fields; callers read the constants directly.
 */
package cn.garrotro.quanjia.common;

import java.io.Serializable;

/**
 * URL接口地址类
 */

public class URLs implements Serializable { //implements Serializable序列化

    /**
     * Boxed Boolean, not a primitive boolean, so it is not a compile-time constant. As a result
     * every field whose initializer reads it is not one either. Those fields get their values when
     * this class initializes and are read at run time by other classes, not inlined when those
     * classes compile. Fields that never touch isReal, such as HTTP, HOST_YSH, ShareHOST and the
     * SKINSTATE URLs, stay compile-time constants. They are the same whichever way the flag is
     * set.
     */
    public static final Boolean isReal = true;//是否发布时使用
//------------------------------------------------------------------------------
    /**
     * API域名
     */
    public static final String HOST = isReal?"api.miaomore.com":"api.test.miaomore.com";
    /**
     * Bare host name with no scheme or slash, switched by isReal like HOST. It is turned into a
     * usable base only by URL_API_PAY_HOST below, which in this class serves ACTION_PAY_PREPAY
     * alone.
     */
    public static final String PAY_HOST = isReal ? "pay.miaomore.com" : "pay.test.miaomore.com";
    /** H5域名 */
    public static final String H5_HOST = isReal?"http://h5.miaomore.com/client/2/html/":"http://h5.test.miaomore.com/client/2/html/";
    /**
     * Unlike HOST and PAY_HOST, this already carries its scheme and a trailing slash. It is not
     * built from HTTP, so a file name or path appended to it needs no leading slash. It follows
     * isReal like the other switched hosts.
     */
    public static final String CHUNYU_UPLOAD_PIC = isReal?"http://leyu.chunyuyisheng.com/files/upload/":"http://test.chunyu.me/files/upload/";
//------------------------------------------------------------------------------

    final public static String HTTP = "http://";
    public static final String JSON = "action/json/";
    final public static String URL_API_HOST = HTTP+ HOST+"/";  //后台域名+“/”

    /**
     * Same shape as URL_API_HOST but on the payment host. Paths appended here, such as
     * "v1/pay/prepay", need no leading slash. They resolve against PAY_HOST, not HOST.
     */
    final public static String URL_API_PAY_HOST = HTTP + PAY_HOST + "/";


    /**
     * Fixed host that does not depend on isReal, so switching to the test hosts leaves it and
     * URL_API_HOST_YSH unchanged.
     */
    public static final String HOST_YSH = "jk.flyever.com.cn";
    /**
     * Built only from constants, so it is a compile-time constant that other classes inline when
     * they compile.
     */
    final public static String URL_API_HOST_YSH = HTTP + HOST_YSH + "/";//"http://jk.flyever.com.cn/"
    /**
     * A single "/" for callers joining pieces by hand. For example, URL_API_HOST2 + URL_SPLITTER +
     * "v1/user/login" gives the same string as ACTION_LOGIN.
     */
    final public static String URL_SPLITTER = "/";
    /**
     * URL地址
     */
    final public static String URL_API_HOST2 = HTTP + HOST;        //后台域名

    /**
     * H5 page URLs are formed directly on H5_HOST, which already ends in "/". When isReal is
     * false, every page in this group comes from the test page host.
     */
    public static final String MONEYORDER_URL = H5_HOST+"miaofuwu/moneyOrder.html";//提交订单
    /**
     * Same pattern: H5_HOST plus a page path relative to it.
     */
    public static final String TERMS_SERVICE_URL = H5_HOST+"agreent/agreent.html";
    /**
     * Same pattern: H5_HOST plus a page path relative to it.
     */
    public static final String APP_DOWN_URL = H5_HOST+"appdown.html";//app下载
    /**
     * Same pattern: H5_HOST plus a page path relative to it.
     */
    public static final String VOUCHER_URL = H5_HOST+"personalcenter/voucher.html";
    /**
     * Same pattern: H5_HOST plus a page path relative to it.
     */
    public static final String UPGRADE_URL = H5_HOST+"personalcenter/upgrade.html";//用户等级
    /**
     * Paired with FAIL_URL below. Both sit under the same "miaofuwu/" folder on H5_HOST as
     * MONEYORDER_URL.
     */
    public static final String SUCCESS_URL = H5_HOST+"miaofuwu/success.html";
    /**
     * Same pattern: H5_HOST plus a page path relative to it.
     */
    public static final String FAIL_URL = H5_HOST+"miaofuwu/fail.html";
    /**
     * Paired with NEWS_SETTING below. Both sit under the same "miaoNews/" folder on H5_HOST.
     */
    public static final String NEWS_HOME = H5_HOST+"miaoNews/newsIndex.html";
    /**
     * Same pattern: H5_HOST plus a page path relative to it.
     */
    public static final String NEWS_SETTING = H5_HOST+"miaoNews/newsSet.html";
    /**
     * Built on URL_API_HOST, not H5_HOST, so this page is served from the API host rather than the
     * H5 page host.
     */
    public static final String PROMOTION_URL = URL_API_HOST + "html/activities/20150101/index.html";
    /**
     * Also built on URL_API_HOST, so it follows HOST rather than H5_HOST when isReal changes.
     */
    public static final String SHARE_POST_URL = URL_API_HOST + "html/share/ster_art.html";
    /**
     * Ends in "commodity_sn=", so the caller appends the value directly. For example,
     * ACTION_NEEDGOODS_URL + "123" ends in "buy.html?commodity_sn=123". Anything already added
     * after the "=" would become part of that value.
     */
    public static final String ACTION_NEEDGOODS_URL = H5_HOST+"miaofuwu/buy.html?commodity_sn="; //需要购买

//-----------------------------------------------------------------------
    public static final String ACTION_MAIN_AD = URL_API_HOST + "v1/banner/list";//主页BANNER广告条

    //分享服务器
    public static final String ShareHOST = "a.miao.cn";
    /**
     * Share base from the fixed ShareHOST, untouched by isReal. It ends in "/", so the path in
     * WEIXIN_SHARE_WEB is appended without a leading slash.
     */
    public static final String URL_SHARE_HOST = HTTP+ShareHOST+"/";  //分享域名+“/”
    /**
     * Compile-time constant built only from HTTP, ShareHOST and a literal path.
     */
    public static final String WEIXIN_SHARE_WEB = URL_SHARE_HOST+"action/ajax/weixin.jsp";
    /**
     * Complete literal URL, not built from any host constant above and not switched by isReal. The
     * path keeps its percent-encoded "%2F" sequences. Percent-encoding the whole string again
     * would turn each one into "%252F".
     */
    public static final String SKINSTATE1 ="http://miaomoredev.oss-cn-beijing.aliyuncs.com/img%2Fskins%2F20160126%2Ftask_movie1.gif";
    /**
     * Same form as SKINSTATE1; only the file name differs.
     */
    public static final String SKINSTATE2="http://miaomoredev.oss-cn-beijing.aliyuncs.com/img%2Fskins%2F20160126%2Ftask_movie2.gif";
 //push 消息，阅读是否已读  开关；0：开；   action=开关    open=1是开；
    final public static String ACTION_PUSHMSG = URL_API_HOST+"action/ajax/apppush.jsp";
//------------------------------------------------------------------------------------------
//--------------------------------新版接口信息test----------------------------------------
//绑定益生汇
    final public static String BANDINGEBAN_URL = URL_API_HOST +"v1/device/bind/follow";
    /**
     * Counterpart of BANDINGEBAN_URL above. Note the path order differs: "bind/follow" for binding
     * and "follow/unbind" for unbinding.
     */
    final public static String UNBANDINGEBAN_URL = URL_API_HOST +"v1/device/follow/unbind";
    //益生汇详情接口
    final public static String EBANGOODSDETAIL_URL = URL_API_HOST +"rest/v3_15/bloodPreService/getDevices";
    //预警消息
    final public static String ALERTINFO_URL = URL_API_HOST +"v1/elder/alert/list";
    //1.绑定银行卡 2.更改绑定银行卡
    final public static String BANDCARD_URL = URL_API_HOST +"v1/elder/card/bind";
    /**
     * Same API host, but under the "rest/v3/" path family rather than "v1/", unlike the bind call
     * above it.
     */
    final public static String CHANGEBANDCARD_URL = URL_API_HOST +"rest/v3/elderService/updatebankCark";
    //1.获取已绑定的银行卡，2.已领取到账记录
    final public static String GETBANDCARDINFO_URL = URL_API_HOST +"v1/elder/card/info";
    //提醒
    final public static String GETREMIND_URL = URL_API_HOST +"v1/elder/remind/list";
    //搜索用户
    final public static String URL_GET_SERCH_MEMBER = URL_API_HOST+"v1/user/search";
    //如果该用户尚未绑定，给该用户发送邀请
    final public static String URL_INVITE_FAMILY_MEMBER = URL_API_HOST+"v1/message/invite";
    //添加提醒
    final public static String ADDREMIND_URL = URL_API_HOST +"v1/elder/remind/add";
    /**
     * Sits in the same "v1/elder/remind/" group as ADDREMIND_URL and GETREMIND_URL, differing only
     * in the last segment.
     */
    final public static String EDITREMIND_URL = URL_API_HOST +"v1/elder/remind/edit";
    /**
     * Also in the "v1/elder/remind/" group; it removes a reminder despite the constant's name.
     */
    final public static String DELETE_NOTIME = URL_API_HOST +"v1/elder/remind/delete";
    //报告
    final public static String GETREPORT_URL = URL_API_HOST +"v1/elder/report/list";

    /**
     * Part of the "v1/elder/" group that shares URL_API_HOST.
     */
    final public static String GETBEHAVIORDATA_URL = URL_API_HOST +"v1/elder/behavior";
    /**
     * Detail view that goes with the list at GETREPORT_URL: "report/list" versus "report/detail".
     */
    final public static String GETREPORTDETAIL_URL = URL_API_HOST +"v1/elder/report/detail";
    //奖励记录
    final public static String BONUSDETAIL_URL = URL_API_HOST +"v1/elder/bonus/list";
    //定位记录和实时定位
    final public static String GETLOCATION_URL = URL_API_HOST +"v1/elder/position/list";
    /**
     * Single current position ("v1/elder/position"), as opposed to the position history at
     * GETLOCATION_URL ("v1/elder/position/list").
     */
    final public static String GETCUTTENTLOCATION_URL = URL_API_HOST +"v1/elder/position";

    /**
     * Another "rest/v3/" path, while the matching detail list on the next constant uses "v1/".
     */
    final public static String WORKRESET = URL_API_HOST +"rest/v3/elderService/dayrest";
    //重置详情
    final public static String WORKRESETDETAIL = URL_API_HOST +"v1/elder/rest/list";
    //常用联系人
    final public static String ACTION_GETFAMILYNUMBER = URL_API_HOST +"v1/user/relations";
    /**
     * Same string value as ACTION_ADD_ATTENTION_USER. Each is its own constant, so changing one
     * does not change the other.
     */
    final public static String ACTION_ADDFAMILYNUMBER = URL_API_HOST +"v1/user/follow";
    /**
     * Same string value as ACTION_CANCEL_ATTENTION_USER and REMOVE_IPARTMENT. Each must be edited
     * separately if the path moves.
     */
    final public static String ACTION_REMOVEFAMILYNUMBER = URL_API_HOST +"v1/user/unfollow";
    //修改和查看常用联系人信息
    final public static String ACTION_CHANGE_FAMILY_INFO = URL_API_HOST +"v1/user/relationinfo";
    //家庭成员健康数据
    final public static String ACTION_FAMILYHEALTHDATA = URL_API_HOST +"v1/elder/health";
    //获取益生汇绑定列表
    final public static String ACTION_EBANBINDLIST = URL_API_HOST +"v1/device/follow/list";

    //获取血糖历史数据
    final public static String ACTION_GETBGLUCOSE_DATA = URL_API_HOST +"v1/bg/date";
    //获取血糖历史
    final public static String ACTION_GETBGLUCOSE_HISTORY = URL_API_HOST +"v1/bg/history";
    //上传血糖历史
    final public static String ACTION_GETBGLUCOSE_UPLOAD = URL_API_HOST +"v1/bg/upload";
    //测量记录页
    final public static String ACTION_GETBGLUCOSE_SINGLEREPORT = URL_API_HOST +"v1/bg/singlereport";
    //修改测量周期，目标值
    final public static String ACTION_GETBGLUCOSE_UPDATEPREIOD = URL_API_HOST +"v1/bg/updatepreiod";
    //血糖设备状态
    final public static String ACTION_GETBGLUCOSE_HOME_STATE = URL_API_HOST +"v1/bg/homestate";
    //登录
    final public static String ACTION_LOGIN = URL_API_HOST+"v1/user/login";
    /**退出登录**/
    final public static String ACTION_LOGOUT = URL_API_HOST + "v1/user/loginout";
    /**
     * 第三方登录也在注册接口
     */
    final public static String ACTION_SSO_REGIST = URL_API_HOST + "v1/user/thirdparty/reg";

    /** 获取用户数据 */
    final public static String ACTION_USER_DATA = URL_API_HOST + "v1/user/userinfo/query";
    /** 修改用户数据 */
    final public static String ACTION_MODIFY_USER_DATA = URL_API_HOST + "v1/user/userinfo/update";

    /** 获取验证码  */
    final public static String GET_VERIFICATION_CODE = URL_API_HOST + "v1/user/verifycode";

    /** 用户注册 手机号  */
    final public static String USER_MOBILE_REGIST = URL_API_HOST+"v1/user/mobilereg";
    /** 用户注册 普通注册  */
    final public static String USER_NORMAL_REGIST = URL_API_HOST + "v1/user/reg";
    /** 手机号和用户绑定*/
    final public static String USER_BIND_MOBILE = URL_API_HOST+"v1/user/bindmobile";

    /** 第三方账号绑定到喵社区  */
    final public static String SSO_BIND_TO_MIAO = URL_API_HOST + "v1/user/thirdparty/bind";

    /**修改密码**/
    final public static String MODIFY_USER_PSW = URL_API_HOST + "v1/user/password";
    /**修改密码 忘记密码**/
    final public static String RESET_USER_PSW = URL_API_HOST + "v1/user/passwordreset";

    /**
     * 出问题科室接口
     */
    final public static String ACTION_STATE_DEPARTMENT = URL_API_HOST + "v1/chunyu/getCreateProblemInfo";
    /**
     * 搜索关注用户
     */
    final public static String ACTION_SELECT_ATTENTION_USER = URL_API_HOST + "v1/user/relations";
    /**
     * 取消关注
     */
    final public static String ACTION_CANCEL_ATTENTION_USER = URL_API_HOST + "v1/user/unfollow";
    /**
     * 增加关注用户
     */
    final public static String ACTION_ADD_ATTENTION_USER = URL_API_HOST + "v1/user/follow";
    /**
     * APP 初始化 （同步时间）
     */
    final public static String ACTION_INIT = URL_API_HOST + "v1/application/init";
    /**
     * 健康数据接口
     */
    final public static String ACTION_USER_HEALTHDATA = URL_API_HOST + "v1/user/healthdata";
    /**
     * 问题反馈
     */
    final public static String ACTION_REPORT_SAVE = URL_API_HOST + "v1/report/save";
    /**
     * 签到添加接口
     */
    final public static String MODIFY_TASK_SIGN = URL_API_HOST + "v1/task/sign";
    /**
     * 第三方账号绑定修改头像
     */
    final public static String MODIFY_USER_HEADPIC = URL_API_HOST + "v1/user/headpic";
    /**
     * 消息我的消息列表
     */
    final public static String MESSAGE_LIST_MY = URL_API_HOST + "v1/message/my/list";
    /**
     * 消息系统消息列表
     */
    final public static String MESSAGE_LIST_SYSTEM = URL_API_HOST + "v1/message/system/list";
    /**
     * 消息详情
     */
    final public static String MESSAGE_DETAILS = URL_API_HOST + "v1/message/info";
    /**
     * 消息同意、拒绝等操作
     */
    final public static String MESSAGE_OPERATE = URL_API_HOST + "v1/message/operate";
    /**
     * 减肥首页数据url
     */
    final public static String SLIMMING_DAY = URL_API_HOST + "v1/slimming/info";
    /**
     * 设置目标
     */
    final public static String SLIMMING_SET_TARGET = URL_API_HOST + "v1/slimming/target/set";
    /**
     * 添加体重
     */
    final public static String ADD_TIZHONG = URL_API_HOST + "v1/slimming/weight/add";
    /**
     * 减肥历史详情
     */
    final public static String SLIMMING_HISTORY = URL_API_HOST + "v1/slimming/history";
    /**
     * 体重排行
     */
    final public static String SLIMMING_RANK = URL_API_HOST + "v1/slimming/rank";
    /**
     * 搏鹤
     */
    final public static String SLIMMING_BOHE = URL_API_HOST + "v1/slimming/bohe";
    /**
     * 推荐搜索食物种类
     */
    final public static String SLIMMING_FOOD_CATES = URL_API_HOST + "v1/slimming/food/cates";
    /**
     * 通过分类ID拿食物列表
     */
    final public static String FOODLIST_BY_CATES = URL_API_HOST + "v1/slimming/food/list";
    /**
     * 食物详情
     */
    final public static String FOOD_DETAIL_ID = URL_API_HOST + "v1/slimming/food/info";
    /**
     * 搜索食物
     */
    final public static String FOOD_LIST_SEARCH = URL_API_HOST + "v1/slimming/food/search";

//------------------------新版已写----------------------------------------
    /**
     * 支付预处理
     */
    final public static String ACTION_PAY_PREPAY = URL_API_PAY_HOST + "v1/pay/prepay";
    /**
     * 问题列表
     */
    final public static String ACTION_QUESTION_INDEX = URL_API_HOST +"v1/consult/question/index";
    /**
     * 问问题
     */
    final public static String ACTION_QUESTION_ASK = URL_API_HOST +"v1/consult/question/ask";
    /**
     * 我的问题列表
     */
    final public static String ACTION_QUESTION_MY = URL_API_HOST +"v1/consult/question/my";
    /**
     * 问题详情
     */
    final public static String ACTION_QUESTION_DETAIL =URL_API_HOST +"v1/consult/question/detail";

    /**
     * 问题追加
     */
    final public static String ACTION_QUESTION_ADD = URL_API_HOST +"v1/consult/question/add";

    /**
     * 问题评价
     */
    final public static String ACTION_QUESTION_ASSESS = URL_API_HOST +"v1/consult/question/assess";

    /**
     * 宝宝体温上传
     */
    final public static String UPLOAD_CHILD_TEMPERATURE = URL_API_HOST +"v1/children/temperature/upload";

    /**
     * 宝宝体温历史列表
     */
    final public static String GET_CHILD_TEMPERATURE_HISTORY_LIST = URL_API_HOST +"v1/children/temperature/history";

    /**
     * 宝宝中暑量次体温
     */
    final public static String GET_TWICE_CHILD_TEMPERATURE = URL_API_HOST +"v1/children/temperature/twice/data";

    /**
     * 宝宝信息更新
     */
    final public static String UPDATE_CHILD_INFO = URL_API_HOST +"v1/children/update";

    /**
     * 宝宝推荐食谱列表
     */
    final public static String GET_CHILD_RECOMMEND_FOOD_LIST = URL_API_HOST +"v1/information/child/recipes";

    /**
     * 智能育儿技能讲座
     */
    final public static String ACTION_CONSULT_DOCTOR = URL_API_HOST + "v1/consult/doctor";

    /**
     * 设备列表
     */
    final public static String GET_DEVICE_LIST = URL_API_HOST + "v1/device/list";

    /**
     * 设备绑定
     */
    final public static String BINDING_DEVICE = URL_API_HOST + "v1/device/bind";

    /**
     * 设备解绑绑定
     */
    final public static String UNBINDING_DEVICE = URL_API_HOST + "v1/device/unbind";

    /**
     * 设备启动停止
     */
    final public static String CHANGE_STATUS = URL_API_HOST + "v1/device/status";

    /**
     * 上传血压数据
     */
    final public static String UPLOAD_BLOOD_PRESS_DATA = URL_API_HOST + "v1/bpdata/upload";

    /**
     * 首页状态
     */
    final public static String GET_HOME_STATE = URL_API_HOST + "v1/bpdata/homestate";


    /**
     * 周报月报
     */
    final public static String GET_BP_SINGLE_REPORT = URL_API_HOST + "v1/bpdata/singlereport";

    /**
     * 血压30天历史记录
     */
    final public static String GET_BP_HISTORY = URL_API_HOST + "v1/bpdata/history";

    /**
     * 报告列表
     */
    final public static String GET_BP_REPORT_LIST = URL_API_HOST + "v1/bpdata/report/list";

    /**
     * 周、月、年报告
     */
    final public static String GET_BP_REPORT = URL_API_HOST + "v1/bpdata/report";

    /**
     * 自定义报告
     */
    final public static String POST_BP_CUSTOM_REPORT = URL_API_HOST + "v1/bpdata/ceatereport";

    /**
     * 全部时间段
     */
    final public static String GET_BP_ALL_TIME = URL_API_HOST + "v1/bpdata/alltime";

    /**
     * 根据某一天获取数据
     */
    final public static String GET_BP_DATA_BY_DAY = URL_API_HOST + "v1/bpdata/date";

    /**
     * 血压指导数据
     */
    final public static String GET_BP_GUIDE_DATA = URL_API_HOST + "v1/bpdata/guide";

//--------------------------------
    /**
     * 获取成员信息
     */
    final public static String ACTION_RELATION = URL_API_HOST + "v1/user/relations";


    /**
     * 今日步数
     */

    final public static String STEP_NUM = URL_API_HOST + "v1/sport/love";

    /**
     * 修改家庭成员信息
     */

    final public static String UPDATE_INFO = URL_API_HOST + "v1/user/relationinfo";

    /**
     * 删除家庭成员
     */

    final public static String REMOVE_IPARTMENT = URL_API_HOST + "v1/user/unfollow";

    /**
     * 搜索家庭成员
     */
    final public static String SEARCH_FRIEND = URL_API_HOST + "v1/user/search";

    /**
     * 向home他人发送邀请
     */

    final public static String SEND_INVITE = URL_API_HOST + "v1/message/invite";

    /** 运动某一天 v1/sport/day*/
    final public static String SPORT_EVERY_DAY = URL_API_HOST + "v1/sport/day";


    /**
     * 睡眠某一天
     */

    final public static String SLEEP_EVERY_DAY = URL_API_HOST + "v1/sleep/day";

    /**
     *SPORT_SET_TARGET运动-设置目标
     */
    final public static String SPORT_SET_TARGET = URL_API_HOST + "v1/sport/target";

    /**
     * URL_UPLOATE_STEP上报运动步数
     */
    final public static String URL_UPLOATE_STEP = URL_API_HOST + "v1/sport/upload";

    /**
     * 设备列表:
     */
    final public static String SPORT_DEVOCE_STATE = URL_API_HOST + "v1/device/list";

    /**
     * 设备登录
     */
    final public static String SPORT_DEVICE_LOGIN = URL_API_HOST + "v1/device/auth2";

    /**
     * 同步其它数据源账号
     */
    final public static String SPORT_DEVICE_DATA_SOURCE = URL_API_HOST + "v1/device/status";

    /**
     * 运动月历史
     */
    final public static String SPORT_HISTORY_MONTH = URL_API_HOST + "v1/sport/month";


    /**
     * 睡眠月历史
     */
    final public static String SLEEP_HISTORY_MONTH = URL_API_HOST + "v1/sleep/month";

    /**
     * 上报睡眠
     */

    final public static String URL_UPLOATE_SLEEP = URL_API_HOST + "v1/sleep/upload";


    /**
     * 运动排行榜
     */
    final public static String SPORT_RANK = URL_API_HOST + "v1/sport/ranking";
    /**
     * 睡眠排行榜
     */

    final public static String SLEEP_RANK = URL_API_HOST + "v1/sleep/ranking";

    /**
     * Task completion uses "v1/task/complete", separate from the sign-in task path in
     * MODIFY_TASK_SIGN ("v1/task/sign").
     */
    final public static String TASK_UPLOADE = URL_API_HOST + "v1/task/complete";

    /**
     * 绑定成功跳转
     */
    final public static String successUrl =URL_API_HOST+"v1/device/success";
    /**
     * Paired with successUrl; both are server paths under "v1/device/" on the API host, not H5
     * pages.
     */
    final public static String failUrl =URL_API_HOST+"v1/device/fail";


    /**
     * 预约挂号订单列表
     */

    final public static String ACTION_ORDER_LIST=URL_API_HOST+"v1/hospital/order/list";
    /**
     * 取消预约
     */

    final public static String ACTION_ORDER_UPDATE=URL_API_HOST+"v1/hospital/order/update";

    /**
     * 预约挂号 地址列表
     */

    final public static String ACTION_AREA_LIST=URL_API_HOST+"v1/area/list";
    /**
     * 挂号看病首页医院建议接口
     */

    final public static String ACTION_HOSPITAL_COMMENDS=URL_API_HOST+"v1/hospital/commends";
    /**
     * 疾病 搜索结果页面 无数据建议
     */
    final public static String ACTION_HOSPITAL_LEFTNUM=URL_API_HOST+"v1/hospital/leftnum";

    /**
     * 获取 商品sku_id列表
     */

    final public static String GET_COMMODITY_NO = URL_API_HOST+"v1/mall/commodity/sn";

    /**
     * 举报话题
     * POST
     */
    final public static String REPORT_TOPIC=URL_API_HOST+"v1/bbs/report";

    /**
     * 预约挂号输入关键字 查询第一级别
     */
    final public static String ACTION_HOSPITAL_LIST=URL_API_HOST+"v1/hospital/list";

    /**
     * 预约挂号call 科室 一级
     */
    final public static String ACTION_DEPARTMENT_CATEGORY_LIST=URL_API_HOST+"v1/department/category/list";

    /**
     * 预约挂号call 科室 二级
     */
    final public static String ACTION_DEPARTMENT_LIST=URL_API_HOST+"v1/department/list";

    /**
     * 医院挂号 刷新次数
     */
    final public static String ACTION_HOSPITAL_BROWES_COUNT=URL_API_HOST+"v1/hospital/browes/count";

    /**
     * 消息推送上报
     */
    final public static String POST_PUSH_UPLOAD=URL_API_HOST+"v1/message/push/upload";

    /**
     * 预约挂号call 医生列表
     */
    final public static String ACTION_DOCTOR_LIST=URL_API_HOST+"v1/doctor/list";

    /**
     * 喵社区瀑布流
     */
    final public static String MOMENT_SELECT=URL_API_HOST+"v1/bbs/search/circle";
    /**
     * 喵社区列表
     */
    final public static String TOPIC_SELECT=URL_API_HOST+"v1/bbs/search/article";
    //点赞接口 Post 0:点赞(相当于dislike),1:不喜欢(相当于like)
    final public static String PRAISE_AND_NONPRAISE=URL_API_HOST+"v1/praise/click";


    /**
     * 医生介绍
     */
    final public static String ACTION_DOCTOR_INFO=URL_API_HOST+"v1/doctor/info";
    /**
     * 挂号看病日历接口
     */
    final public static String ACTION_DOCTOR_SCHEDULES=URL_API_HOST+"v1/doctor/schedules";
    /**
     * 预约挂号 医院介绍
     */
    final public static String ACTION_HOSPITAL_INFO=URL_API_HOST+"v1/hospital/info";

    /**
     * Separate from ACTION_REPORT_SAVE: this resolves to "v1/feedback" on the API host, while that
     * one resolves to "v1/report/save".
     */
    final public static String  FEEDBACK=URL_API_HOST+"v1/feedback";

    /**
     * 医院搜索关键字
     */
    final public static String ACTION_HOSPITAL_SEARCH=URL_API_HOST+"v1/hospital/search";

    /**
     * 挂号看病订单详情
     */
    final public static String ACTION_DOCTOR_DETLS=URL_API_HOST+"v1/doctor/detls";

    /**
     * 挂号看病 上次信息
     */

    final public static String ACTION_PATIENT_LIST = URL_API_HOST+"v1/patient/list";

    /**
     * 挂号看病 预约挂号(生成订单)
     */
    final public static String ACTION_ORDER_ADD = URL_API_HOST+"v1/hospital/order/add";
    /**
     * 挂号看病 预约挂号病人添加修改
     */
    final public static String ACTION_PATIENT_ADD = URL_API_HOST+"v1/patient/add";
    /**
     * 挂号看病 预约挂号病人添加修改
     */
    final public static String ACTION_PATIENT_UPDATE = URL_API_HOST+"v1/patient/update";


    //--------------------------------------------------------------------------------------------------------

    /**
     * 根据主题详细id获取社区详细信息
     */
    final public static String GET_TOPIC_DETAIL = URL_API_HOST+"v1/bbs/article/detail";

    /**
     * 根据id获取资讯的详细信息
     */

    final public static String GET_INFOMATION_DETAIL = URL_API_HOST+"v1/information/detail";







}
