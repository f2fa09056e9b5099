/*
 * Holds the server endpoint addresses as static strings, each built by joining the base HOST with
 * a relative path ending in .do. The joins happen once, when the class loads, so the base in use
 * is fixed by whatever HOST is assigned in source. The endpoints fall into a member/ group,
 * covering device binding, the profile and device data records, and a task/ group, covering daily
 * tasks, reminders and their results. Adapters take one of them as their request URL, as
 * BindMachineAdapter does with BIND_MACHINE.
 */
package cn.garrotro.quanjia.ui.bloodglucose.zxing;

/**
 * 配置所有接口地址与请求的API
 */
public class ConfigURLManager {
	//常量域名地址
	private static final String OFFICIAL_HOST="http://api.healthservice.example/mobile/";//正式服务器地址
	private static final String TEST_HOST="http://203.0.113.2:9091/healthmagent/mobile/";//测试地址
    private static final String SHAOWU_HOST="http://192.168.9.82:8089/healthmagent/mobile/";//本地
    private static final String SHAOWU_HOST1="http://192.168.9.131:8089/healthmagent/mobile/";//新本地
    private static final String TEST_HOST2="http://203.0.113.23:8081/healthmagent/mobile";

    //开发选择域名
	private static String HOST=OFFICIAL_HOST;
	
	/**
	 * The endpoint fields are public and not final, so any caller can replace a single address at
	 * run time; the others keep the base they were built with.
	 */
	public static String BIND_MACHINE=HOST+"member/bind_machine.do";//绑定设备
    public static String UN_BIND_MACHINE=HOST+"member/un_bind_machine.do";//解除血糖绑定
    public static String LOAD_MACHINE=HOST+"member/load_machine.do";//加载设备信息
    public static String MODIFY_MEMBER=HOST+"member/modify_member.do";//编辑个人信息
    public static String LOAD_MEMBER_INFO=HOST+"member/member_info.do";//用户个人信息

    public static String ADD_PARAM_LOG=HOST+"member/add_param_log.do";//添加设备数据记录
    public static String LOAD_CURVE=HOST+"member/load_curve.do";//加载设备数据记录
    public static String REMOVE_PARAM=HOST+"member/remove_param.do";//删除设备数据记录
    public static String MODIFY_PARAM=HOST+"member/modify_param.do";//编辑设备数据记录
    public static String INDEX_BLOODRDATA=HOST+"member/newest_blood.do";//首页血糖数据
    public static String LOAD_PARAM_BY_ID=HOST+"member/load_param_byid.do";//点击数据记录详情
  
    /**
     * From here the paths sit under task/ rather than member/, except LOAD_APP, which returns to
     * member/.
     */
    public static String INDEX_TASK=HOST+"task/index_task.do";//首页快捷任务
    public static String QUESTIONTASK_DETAIL=HOST+"task/topic_info.do";//问答任务
    public static String READTASK_DETAIL=HOST+"task/topic_read.do";//阅读任务
    public static String FINISH_TASK_QUESTION=HOST+"task/finish_task_question.do";//完成问答提交
    public static String COMPLETE_STATE=HOST+"task/general_stage.do";//今日计划完成状态
    public static String CHECK_TASK_FINISH=HOST+"task/finish_detail_task.do";//完成任务详情
    public static String CHECK_TASK=HOST+"task/task_check_info.do";   //已完成任务详情
    public static String SUGAR_TASK=HOST+"task/get_suger_task.do";   //查看血糖数据
    public static String QIN_FOOD_TASK_INFO=HOST+"task/qin_food_task_info.do";
    public static String FOOD_TASK_INFO=HOST+"task/food_task_info.do";   //食物任务详情
    public static String SPORT_TASK_INFO=HOST+"task/movement_task_info.do";   //运动任务详情
    public static String TOPIC_RESULT=HOST+"task/topic_result.do";
    public static String MISSION_RESULT_LIST=HOST+"task/load_his_task_info.do";   //历史任务获取
    public static String LOAD_APP=HOST+"member/load_link_app.do";   //关联APP


    public static String NEW_FOOD_TASK=HOST+"task/new_food_task.do";   //新版饮食任务待做
    public static String FOOD_RESULT=HOST+"task/food_result.do";   //新版饮食任务任务已完成列表
    public static String FINISH_FOOD_TASK=HOST+"task/finish_food_task.do";   //新版饮食任务提交


    public static String NEW_SPORT_TASK=HOST+"task/new_sport_task.do";   //新版运动任务待做
    public static String FINISH_FOOD_REMIND=HOST+"task/finish_food_remind.do";   //饮食提醒列表
    public static String TASK_SPORT_REMIND=HOST+"task/task_sport_remind.do";   //运动提醒列表
    public static String FOOD_REMIND_TASK=HOST+"task/food_remind_task.do";   //饮食执行提醒


    //血糖任务详情进入的跳转状态修改类型跳转
    public static int XUETANG_JUMP_TYPE=1;//血糖任务
	
}
