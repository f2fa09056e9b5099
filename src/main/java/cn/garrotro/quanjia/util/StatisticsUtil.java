/*
 * Forwards pause, resume and custom events to both Baidu Mobile Statistics and Umeng analytics,
 * each time with the application context from AppContext.
 */
package cn.garrotro.quanjia.util;

import cn.garrotro.quanjia.AppContext;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class StatisticsUtil {
    public static void statisticsOnPause(){
        //百度统计
        StatService.onPause(AppContext.getAppContext());
        //友盟统计
        MobclickAgent.onPause(AppContext.getAppContext());
    }

    public static void statisticsOnResume(){
        //百度统计
        StatService.onResume(AppContext.getAppContext());
        //友盟统计
        MobclickAgent.onResume(AppContext.getAppContext());
    }

    public static void statisticsOnEvent(String event_id){
        // Casts the application context to AppContext, so the app's Application class must be
        // AppContext or this throws.
        AppContext appContext = (AppContext) AppContext.getAppContext().getApplicationContext();
        // The event label is the logged-in account name, or "游客" when no one is logged in; the
        // Baidu call also records a count of 1.
        if (appContext.isLogin()){
            //友盟统计
            MobclickAgent.onEvent(AppContext.getAppContext(),event_id,appContext.getLoginInfo().getAccount_name());
            //baidu
            StatService.onEvent(AppContext.getAppContext(),event_id,appContext.getLoginInfo().getAccount_name(),1);
        }else {
            //友盟统计
            MobclickAgent.onEvent(AppContext.getAppContext(),event_id,"游客");
            //baidu
            StatService.onEvent(AppContext.getAppContext(),event_id,"游客",1);
        }
    }
}
