/*
 * Holds string keys for the app's server calls, grouped by feature, plus three mutable static
 * fields. When a key is passed as a RequestHelper tag, that same string comes back with each
 * result through onDataChanged, so a listener serving several requests can tell them apart only
 * when their values differ. The value, not the constant name, is what travels, and several names
 * and values do not match word for word.
 */
package cn.garrotro.quanjia.http.request;

public class Action {
	/**
	 * Unlike its neighbours this field is not final, so any code can reassign the key at runtime
	 * and every later reader sees the new value.
	 */
	public static String GET_TOPIC_DETAIL = "get_topic_detail";
	/**
	 * Login keys: plain account login, then single sign-on login and registration.
	 */
	public static final String USER_LOGIN_REQUEST = "user_login_request";
	public static final String USER_SSO_LOGIN_REQUEST = "user_sso_login_request";
	public static final String USER_SSO_REGIST_REQUEST = "user_sso_regist_request";
	/**
	 * Verification codes for registration and for binding a phone use separate keys, so both flows
	 * can share one listener.
	 */
	public static final String GET_VERIFICATION_CODE_FOR_MOBILE_REGIST_REQUEST = "get_mobile_regist_request";
	public static final String GET_VERIFICATION_CODE_FOR_MOBILE_BIND_REQUEST = "get_mobile_bind_request";
	/**
	 * Mobile registration and normal registration have distinct keys.
	 */
	public static final String MOBILE_REGIST_REQUEST = "mobile_regist_request";
	public static final String NORMAL_REGIST_REQUEST = "normal_regist_request";
	public static final String USER_LOGOUT_REQUEST = "user_logout_request";
	/**
	 * Password reset has one key for fetching the code and another for the reset itself.
	 */
	public static final String GET_VERIFICATION_FOR_RESET_PSW_REQUEST = "get_verification_for_reset_psw_request";
	public static final String RESET_USER_PSW_REQUEST = "reset_user_psw_request";
	public static final String USER_BIND_MOBILE_REQUEST = "user_bind_mobile_request";
	/**
	 * MODIFY_USER_INFO_REQUEST and MODIFY_USER_PSW_REQUEST sit beside CHANGEPROFILEREQUEST and
	 * CHANGEPSWREQUEST further down; all four values differ, so each keeps a separate tag.
	 */
	public static final String MODIFY_USER_INFO_REQUEST = "modify_user_info_request";
	public static final String MODIFY_USER_PSW_REQUEST = "modify_user_psw_request";
	/**
	 * Distinct from GETUSERINFO below: the values differ, so a result tagged with one never
	 * matches the other.
	 */
	public static final String GET_USER_INFO_REQUEST = "get_user_info_request";
	// 消息推送sendMsgTo
	public static final String SENDMSGTOSERVER = "sendmsgtoserver";

	// 查询地域的接口（省份）
	public static final String SELECTPROVINCE = "selectprovince";
	// 查询地域的接口（城市）
	public static final String SELECTCITY1 = "selectcity1";
	// 查询地域的接口（区县）
	public static final String SELECTCITY2 = "selectcity2";

	// 咨询师评价
	public static final String DOCTOASSESS = "doctoassess";
	// 获取当前医生信息接口
	public static final String DOCTORINFO = "doctorinfo";
	// 保存问卷答案接口
	public static final String SAVEQUESTIONNAIRE = "savequestionnaire";
	/**
	 * Carries no comment of its own; it sits among the consultant keys.
	 */
	public static final String DOCTORUPDATE = "doctorupdate";

	// 获取签名详情接口
	public static final String SIGNREQUEST = "signrequest";

	// 咨询创建问诊
	public static final String CREATEPROBLEM = "createproblem";

	// 获取咨询历史
	public static final String CONSULTATIONHOSTORY = "consultationhostory";

	// 挂号管理页面预约咨询列表接口
	public static final String REGISTRATION_SERVICE = "myregistration_service";

	// 咨询历史查询下次聊天的刷新接口
	public static final String CONSULTATIONHISTORYHELPE_RREFRESH = "consultationhistoryhelper_refresh";
	// 获取咨询的消息接口
	public static final String GETCHATINFO = "getchatinfo";

	// 我的挂号刷新接口
	public static final String MYREGISTRATION_REFRESH = "myregistration_refresh";
	// 我的挂号加载更多接口
	public static final String MYREGISTRATION_LOAD = "myregistration_load";

	// 取消预约接口
	public static final String CANCELORDER = "cancelorder";

	// 默认显示的咨询师信息
	public static final String STATEANDDEPARTMENT = "stateanddepartment";
	// 预约咨询获取二维码
	public static final String DOCTORCONSULTATIONCREATEORDER = "doctorconsultationcreateorder";

	// getuserinfo 获取用户信息接口
	public static final String GETUSERINFO = "getuserinfo";
	// 获取健康数据
	public static final String GETHEALTHDATA = "gethealthdata";

	// changeheadpicrequest 修改头像
	public static final String CHANGEHEADPICREQUEST = "changeheadpicrequest";
	// 修改用户昵称 changeprofilerequest
	public static final String CHANGEPROFILEREQUEST = "changeprofilerequest";
	// 修改用户登录密码changepswequest
	public static final String CHANGEPSWREQUEST = "changepswrequest";

	// getorderinfo 获取订单状态
	public static final String GETORDERINFO = "getorderinfo";
	// getappguideimg引导页面接口
	public static final String GETAPPGUIDEIMG = "getappguideimg";

	// 推荐医院接口
	public static final String RECOMMEND_HOSPITAL = "recommend_hospital";
	// 广告接口
	public static final String MAIN_AD_REQUEST = "main_ad_request";

	// 反馈意见
	public static final String FEEDCACK = "feedback";
	// 挂号病人信息
	public static final String REGISTRATION_ILL_PERSON = "registration_ill_person";
	// 添加提醒
	public static final String TOADDREMIND = "toAddRemind";

	/**
	 * 健康报告相关接口
	 */
	// 健康历史报告
	public static final String HEALTH_HISTORY_REPORT = "health_history_report";
	// 获取日报告列表
	public static final String GET_HEALTDAYHREPORT_LIST = "get_healthdayreport_list";
	// 获取月报告列表
	public static final String GET_HEALTMOUNTHHREPORT_LIST = "get_healtmounthhreport_list";

	/**
	 * 健康报告
	 */
	// 日健康报告
	public static final String HEALTH_REPORT_DAY_DETAIL = "health_report_day_detail";
	// 月健康报告
	public static final String HEALTH_REPORT_MOUNTH_DETAIL = "health_report_mounth_detail";

	/**
	 * 测量记录推送接口
	 */
	public static final String PUSH_UPLOAD = "push_upload";

	/**
	 * 获取行为数据
	 */
	public static final String HEALTH_BEHAVIOR_DATA = "health_behavior_data";

	/**
	 * Community and child-attention keys follow; several names end in _ACTION while their values
	 * do not.
	 */
	public static final String BIND_SSO_TO_MIAO_REQUEST = "bind_sso_to_miao_request";
	public static final String MOMENT_SELECT = "moment_select";
	public static final String TOPIC_SELECT = "topic_select";
	public static final String REPORT_TOPIC_ACTION = "report_topic_action";
	/**
	 * The value moment_topic_praise drops the _ACTION suffix of the name.
	 */
	public static final String MOMENT_TOPIC_PRAISE_ACTION = "moment_topic_praise";
	/**
	 * Get, add and cancel attention-child keys keep _action inside the value as well.
	 */
	public static final String GET_ATTENTION_CHILD_ACTION = "get_attention_child_action";
	public static final String ADD_ATTENTION_CHILD_ACTION = "add_attention_child_action";
	public static final String CANCEL_ATTENTION_CHILD_ACTION = "cancel_attention_child_action";
    /**
     * The value is update_child_info, again without the _ACTION suffix.
     */
    public static final String UPDATE_CHILD_INFO_ACTION = "update_child_info";
	public static final String GET_CHILD_RECOMMEND_FOOD_ACTION = "get_child_recommend_food_action";

    /**
     * The value is shorter than the name; get_child_temperature is what a tag check sees.
     */
    public static final String GET_CHILD_TEMPERATURE_HISTORY_LIST_ACTION = "get_child_temperature";//快照历史
    public static final String UPLOAD_CHILD_TEMPERATURE_ACTION = "upload_child_temperature_action";//上传体温
    public static final String GET_TWICE_CHILD_TEMPERATURE_ACTION = "get_twice_child_temperature";//两次提示
    /**
     * Mutable Boolean shared across the process, true by default; being boxed, it can also hold
     * null.
     */
    public static Boolean isShow = true;//判断是否从环信过来的

	/**
	 * 睡眠页面相关
	 */

	public static final String SLEEP_EVERY_DAY = "sleep_erery_day"; // 获取天睡眠数据
	/**
	 * The value sleep_month_history is spelled differently from the name; SLEEP_EVERY_DAY above
	 * likewise carries erery in its value.
	 */
	public static final String SLEEP_MONTH_HIETORY = "sleep_month_history"; // 获取月睡眠数据
	/**
	 * The two sleep cache keys differ only by the history_ infix.
	 */
	public static final String SLEEP_CACHEDATA = "sleep_cache_data"; // 从缓存中读取睡眠数据
	public static final String SLEEP_HISTORY_CACHEDATA = "sleep_history_cache_data";// 读取睡眠historycache
	public static final String SLEEP_UPLOADE_DATA = "sleep_uploade_data"; // 上传睡眠数据
	/**
	 * Weekly and monthly sleep rankings have their own keys; the sports group adds a daily rank
	 * too.
	 */
	public static final String SLEEP_RANK_WEEK = "sleep_rank_week"; // 获取睡眠周榜
	public static final String SLEEP_RANK_MONTH = "sleep_rank_month"; // 获取睡眠月榜


	/**
	 * 步数页面 相关
	 */
	public static final String SPORTS_EVERY_DAY = "sports_erery_day"; // 获取天步数数据
	/**
	 * Parallels SLEEP_MONTH_HIETORY with a sports_ prefix, so the two features never share a
	 * value.
	 */
	public static final String SPORTS_MONTH_HIETORY = "sports_month_history"; // 获取月步数数据
	public static final String SPORTS_CACHEDATA = "sports_cache_data"; // 从缓存中读取步数数据
	public static final String SPORTS_HISTORY_CACHEDATA = "sports_history_cache_data";// 读取步数historycache
	/**
	 * Uses singular sport in both name and value, unlike its sports_ neighbours.
	 */
	public static final String SPORT_RANK_MONTH = "sport_rank_month";// 读取步数月榜
	public static final String SPORTS_UPLOADE_STEP = "sports_uploade_step"; // 上传步数数据
	/**
	 * Separate from SPORTS_EVERY_DAY: the values sports_everyday_step and sports_erery_day differ,
	 * so each keeps its own tag.
	 */
	public static final String SPORTS_EVERY_DAY_STEP = "sports_everyday_step";// 获取每天步数数据
	public static final String SPORTS_RANK_WEEK = "sports_rank_week"; // 获取步数周榜
	public static final String SPORTS_RANK = "sports_rank";// 获取步数日榜
	/**
	 * The value appends _step to the device-status wording of the name.
	 */
	public static final String SPORTS_DEVICE_STATUS = "sports_device_status_step";// 获取设备开启状态
	public static final String SPORTS_SET_TARGET = "sports_set_target"; // 设置步数目标
	public static final String SPORTS_DEVICE_DATA_SOURCE = "sports_device_data_source";// 获取数据断点


    /**
     * 任务分数
     */
    public static final String TASK_SCORE_UPLOADE = "task_score_uploade";//上传分数
    /**
     * Mutable int, default 3, shared across the process; unlike the keys it is a number, not a
     * tag.
     */
    public static int FORCE_UPDATE = 3;//强制更新

	/**
	 * 高血压详情页面
	 */
	public static final String BP_DEVICE_LIST = "bp_device_list";//获取设备列表
	/**
	 * The value bp_change_open_status is longer than the name.
	 */
	public static final String BP_CHANGE_STATUS = "bp_change_open_status";//设备状态改变
	/**
	 * Readings from a device and readings typed in by hand upload under separate keys.
	 */
	public static final String BP_UP_LOAD_DATA_DEVICE = "bp_up_load_data_device";//向服务器上传测量数据
    public static final String BP_UP_LOAD_DATA_INPUT = "bp_up_load_data_input";//向服务器上传手动输入数据
	public static final String BP_GET_HOME_STATE = "bp_get_home_state";//获取高血压状态
	public static final String BP_UNBINDING = "bp_unbinding";//解绑设备
	public static final String GET_BP_HISTORY = "bp_get_history";//获取历史血压
	public static final String GET_BP_ALL_TIME = "bp_get_all_time";//获取报告时间总共列表
	/**
	 * Two device-binding keys for different brands, each with its own value.
	 */
	public static final String BP_KANG_BINDING = "bp_kang_binding";//绑定康福源
	public static final String BP_37_BINDING = "bp_37_binding";//绑定37222
	public static final String GET_BP_REPORT_LIST = "bp_get_report_list";//获取某月的报告列表
	public static final String GET_BP_REPORT = "bp_get_report";//获取一份详细报告
	/**
	 * Despite the POST_ prefix, the HTTP method is set by which send method a helper calls, not by
	 * this key.
	 */
	public static final String POST_BP_CUSTOM_REPORT = "bp_post_custom_report";//获取自定义报告
	public static final String GET_BP_SINGLE_REPORT = "bp_get_bp_single_report";//获取单次报告
    public static final String GET_BP_DATA_BY_DAY = "bp_get_data_by_day";//每天的血压数据详情
	public static final String GET_BP_GUIDE_DATA = "bp_get_guide_data";//获取指导信息（引导页面）

	public static final String GET_BIND_EBAN_INFO = "get_eban_bind_info";//获取绑定信息
	public static final String UNBIND_EBAN_DEVICE = "unbind_eban_device";//解绑
	public static final String TO_BIND_EBAN = "to_bind_Eban";//绑定

	public static final String GET_BGLUCOSE_HOME_STATE = "get_bglucose_home_state";//获取血糖状态
	/**
	 * Opening and closing a glucose device are separate keys, so a listener can tell which toggle
	 * answered.
	 */
	public static final String OPEN_BGLUCOSE_DEVICE = "open_bglucose_device";//开启设备
	public static final String CLOSE_BGLUCOSE_DEVICE = "close_bglucose_device";//关闭设备
	public static final String REFRESH_BINDING_LIST = "refresh_binding_list";//刷新列表
	public static final String GET_BGLUCOSE_DATA = "get_bglucose_data";//获取最新一次数据
	public static final String GET_BGLUCOSE_SINGLEREPORT = "get_bglucose_singlereport";//获取单次详情
	public static final String BGLUCOSE_CHANGETIME = "bglucose_changetime";//切换测量时段
	public static final String GET_BGLUCOSE_DEVICE_STATE = "get_bglucose_device_state";//获取血糖设备的开启状态
	public static final String GET_BGLUCOSE_DEVICE_LIST = "get_bglucose_device_list";//获取血糖设备列表
	/**
	 * The value keeps a capital H, get_bglucose_History; String equality is case-sensitive, so
	 * only this exact spelling matches.
	 */
	public static final String GET_BGLUCOSE_HISTORY = "get_bglucose_History";//获取血糖历史
	public static final String UPLOAD_BGLUCOSE_INFO = "upload_bglucose_info";//上传血糖数据



	/**
	 * 关爱保
	 */
	public static final String GET_GUANAIBAO_DETAIL = "get_guanaibao_detail";//获取关爱保详情
	public static final String GET_GUANAIBAO_INFO = "get_guanaibao_info";//获取保单信息
	public static final String HOSPITAL_BROWES_COUNT = "hospital_browes_count";//医院浏览次数


	/**
	 *
	 * 添加家人手机
	 */
	public static final String GET_SEARCH_FAMILY_MEMBER = "get_search_family_member";
	/**
	 * Family-member keys cover search, invite, relation setting, number lookup, renaming and
	 * removal, one value each.
	 */
	public static final String GET_INVITE_FAMILY_MEMBER = "get_invite_family_member";
	public static final String SET_FAMILYCORRELATION= "set_family_correlation";
	public static final String GET_FAMILYNUMBER="get_family_number";
	public static final String CHANGE_FAMILYNAME = "change_family_name";
	public static final String REMOVE_FAMILY_NUMBER = "remove_family_number";



	/**
	 * Stands alone, with no group comment.
	 */
	public static final String GET_ALARM_LIST = "get_alarm_list";

	/**
	 * 病历绑定及查询数据
	 */
	public static final String DEPARTMENT_LIST ="department_list";
	public static final String RECOMMEND_HOSPITAL_LEFTNUM = "recommend_hospital_leftnum";



	/**
	 * 定位相关接口
	 */
	public static final String GET_LOCATION_INFO = "get_location_info";//获取当前定位的位置
	/**
	 * Differs from GET_LOCATION_INFO only by current_, so both can be pending with separate tags.
	 */
	public static final String GET_CURRENT_LOCATION_INFO = "get_current_location_info";


	public static final String GET_WORKSET_DETAIL = "get_workset_detail";


	/**
	 * Binding and changing a bank card use separate keys.
	 */
	public static final String BIND_BANK_CARD = "bind_bank_card";//绑定银行卡
	public static final String CHANGE_BANK_CARD = "change_bank_card";//更换银行卡
	public static final String GET_AFFECTION_REMIND = "get_affection_remind";//获取重要事件提醒
	public static final String DELETE_AFFECTION_REMIND = "delete_affection_remind";//删除重要事件提醒
	public static final String GET_SN_ACTION = "get_sn_action";//获取sn码
}
