/*
 * Static helpers that check whether QStepService is among the running services, and start it
 * through an intent for its action within this app's package.
 */
package cn.garrotro.quanjia.stepsensor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public abstract class  StepUtils {
    /** 判断服务是否Run */
    public static boolean isServiceWorked(Context context) {
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 100 running services, so a service past that count is not found.
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
                .getRunningServices(100);
        for (int i = 0; i < runningService.size(); i++) {
            // Matches by fully qualified class name, which covers QStepService only and no other
            // service.
            if (runningService.get(i).service.getClassName().toString()
                    .equals(QStepService.class.getName())) {
                return true;
            }
        }
        return false;
    }
    /**开启服务*/
    public static void startStepService(Context context){
        // The intent names the action and this package, and startService resolves it by the
        // manifest's intent filter.
        Intent i = new Intent();
        i.setAction("com.quanjia.service");
        // Newer Android releases reject implicit service intents, so naming the package is needed
        // for startService to accept this one.
        i.setPackage(context.getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(i);
    }
}
