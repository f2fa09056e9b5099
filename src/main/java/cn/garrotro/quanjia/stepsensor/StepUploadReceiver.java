package cn.garrotro.quanjia.stepsensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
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

	/**
	 * Checked on every broadcast; the upload window is 23:mMinute and later.
	 */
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

	private boolean isUploadeSuccess = false;

	private int mMinute;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		if (STEP_EVERYDAY_UPLOAD_ACTION.equals(intent.getAction())) {
			Log.w("niujunjie", "服务正在运行");
			Log.e("niujunjieNet", "每60s触发一次广播");
			TimeUtil.getTodayDate();
			int hour = DateUtil.getCurrentHour();

			int minute = DateUtil.getCurrentMinute();

			// The upload minute is chosen only once for each QStepService run, so repeated
			// broadcasts keep the same time.
			if (QStepService.isFirst) {
				Random rand = new Random();
				// nextInt(3)+3 gives 3 to 5 and nextInt(10) gives 0 to 9, so mMinute falls between
				// 30 and 59; for example, 4 and 7 give 47.
				int randNum1 = rand.nextInt(3) + 3;// 30到60分钟上传数据
				int randNum2 = rand.nextInt(10);
				mMinute = randNum1 * 10 + randNum2;
				TLog.e("niujunjieNet", "mMinute:" + mMinute);
				QStepService.isFirst = false;
			}

			// isUploadeSuccess is never set to true in this class, and a new receiver instance may
			// be created for each broadcast.
			if (hour == 23 && minute >= mMinute && !isUploadeSuccess) {

				AppContext app = (AppContext) context.getApplicationContext();
				sportStorage = CatcheFile.getSportStorge(app);
				// 一次性上传
				QStepService.steps = 0;// 步数置0
				if (StepCacheUrils.getStep(CatcheFile.SENIOR_DATA_INGORE_USER
						+ TimeUtil.getTodayDate(), sportStorage) != null) {

					StepBean bean = StepCacheUrils
							.getStep(CatcheFile.SENIOR_DATA_INGORE_USER
									+ TimeUtil.getTodayDate(), sportStorage);
					if (bean != null) {
						Log.w("niujunjie", "运动数据上传成功");
						TLog.e("niujunjieNet", "数据上传成功");
						Handler handler = new Handler();
						String step = bean.getStep() + "";
						String distance = bean.getDistance() + "";
						String kcal = bean.getKcal() + "";
						String schedule = bean.getUpdateTime();
						UploadeUtil.uploadeStepData(step, distance, kcal,
								schedule, handler);
					}
				}
			}
		}
	}
}
