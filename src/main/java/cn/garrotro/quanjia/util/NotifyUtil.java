/*
 * Posts and cancels one status-bar notification. Both methods use notification id 1, so a new
 * notification replaces the previous one and dismissNotification removes whichever is showing.
 */
package cn.garrotro.quanjia.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.garrotro.quanjia.R;

public class NotifyUtil {
	
	public static void dismissNotification(Context context){
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
	}
	/**
	 * 添加状态栏提醒
	 * 传入Actvity的class名
	 * @param context 上下文
	 * @param strTicker 状态栏Ticker
	 * @param strTitle 状态栏title
	 * @param strNotify 状态栏message
	 * @param cls 启动的Activity
	 * @param mask 提醒方式DEFAULT_ALL
	 * 
	 */
	public static void addAppNotify(Context context,String strTicker,String strTitle,String strNotify,Class<?> cls,int mask) {
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.icons;
		notification.tickerText = strTicker;
		// mask becomes the notification defaults; Notification.DEFAULT_ALL turns on sound,
		// vibration and lights.
		notification.defaults = mask;
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT lets the pending intent fire only once, and FLAG_AUTO_CANCEL above removes
		// the notification when it is tapped.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		// recoverBuilder carries over the icon, ticker and defaults set above; title, text and the
		// tap intent are added on the builder.
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(strTitle).setContentText(strNotify).setContentIntent(pending).build();
		notificationManager.notify(1, notification);
	}
}
