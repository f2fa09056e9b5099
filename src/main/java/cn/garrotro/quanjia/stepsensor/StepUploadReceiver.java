/*
 * Uploads the day's step totals, acting only on the daily-upload action. The first time it runs
 * while QStepService.isFirst is set, it picks a random minute from 30 to 59. From 23:that minute
 * on, if today's StepBean is in the cache and today is not yet marked as uploaded, it sends steps,
 * distance, kcal and update time through UploadeUtil. A Handler receives the outcome, and a
 * message with what == 1 records the uploaded day, which stops later tries that day.
 */
package cn.garrotro.quanjia.stepsensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.sports.CatcheFile;
import cn.garrotro.quanjia.util.sports.UploadeUtil;

import java.util.Random;

/**
 * 对计步数据进行广播上传
 * 
 */
public class StepUploadReceiver extends BroadcastReceiver {

	public static final String STEP_EVERYDAY_UPLOAD_ACTION = "com.pedometer.everyday.steps.action";// 每天上传数据action

	public static final String STEP_EVERYHOUR_UPLOAD_ACTION = "com.pedometer.everyhour.steps.action";

	public static final String STEP_SERVICE_EVERY_SECOND_RELOAD = "com.pedometer.everysecond.steps.action";// 每秒唤醒计步的action

	public static final String EVERY_SECOND_RUN = "com.everysecond.run";// 每秒钟发送的广播

	public static final String STEP_SERVICE_EVERY_MINUTE_RELOAD = "com.pedometer.everyminute.reload.stepservice.action";

	private int ServiceStartTime;

	/**
	 * 上下文
	 * */
	private Context mContext;

	private QSportStorage sportStorage;

	/** The day whose total was last uploaded; static, as a new receiver serves each broadcast. */
	private static String mUploadedDay;

	/**
	 * Static, so the chosen minute outlives each short-lived receiver instance.
	 */
	private static int mMinute;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		if (STEP_EVERYDAY_UPLOAD_ACTION.equals(intent.getAction())) {
			Log.w("niujunjie", "服务正在运行");
			Log.e("niujunjieNet", "每60s触发一次广播");
			TimeUtil.getTodayDate();
			int hour = DateUtil.getCurrentHour();

			int minute = DateUtil.getCurrentMinute();

			// isFirst is cleared here, so a new minute is picked only when it has been set again.
			if (QStepService.isFirst) {
				Random rand = new Random();
				// nextInt(3) gives 0 to 2, so randNum1 is 3 to 5 and randNum2 is 0 to 9; for
				// example, 4 and 7 give mMinute 47.
				int randNum1 = rand.nextInt(3) + 3;// 30到60分钟上传数据
				int randNum2 = rand.nextInt(10);
				mMinute = randNum1 * 10 + randNum2;
				TLog.e("niujunjieNet", "mMinute:" + mMinute);
				QStepService.isFirst = false;
			}

			// The day's total is uploaded once, from 23:mMinute on, until an upload has succeeded.
			if (hour == 23 && minute >= mMinute && !TimeUtil.getTodayDate().equals(mUploadedDay)) {

				AppContext app = (AppContext) context.getApplicationContext();
				sportStorage = CatcheFile.getSportStorge(app);
				// 一次性上传
				if (StepCacheUrils.getStep(CatcheFile.SENIOR_DATA_INGORE_USER
						+ TimeUtil.getTodayDate(), sportStorage) != null) {

					StepBean bean = StepCacheUrils
							.getStep(CatcheFile.SENIOR_DATA_INGORE_USER
									+ TimeUtil.getTodayDate(), sportStorage);
					if (bean != null) {
						Log.w("niujunjie", "运动数据上传成功");
						TLog.e("niujunjieNet", "数据上传成功");
						String step = bean.getStep() + "";
						String distance = bean.getDistance() + "";
						String kcal = bean.getKcal() + "";
						final String schedule = bean.getUpdateTime();
						// With no Looper given, it binds to the calling thread's looper, which is
						// the main thread in onReceive.
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (msg.what == 1) {
									// Once this value matches today's date, the guard above skips
									// every later broadcast that day; a failed upload leaves it
									// unchanged, so the next broadcast tries again.
									mUploadedDay = schedule;
								}
							}
						};
						UploadeUtil.uploadeStepData(step, distance, kcal,
								schedule, handler);
					}
				}
			}
		}
	}
}
