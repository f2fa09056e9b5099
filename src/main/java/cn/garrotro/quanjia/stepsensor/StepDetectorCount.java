/*
 * Counts steps from a step counter sensor's running total. Only the rise between readings is added
 * to the static totals on QStepService, and then SubmitData saves today's total and sends it to
 * the remote callbacks. The "com.screen.off" and "com.screen.on" broadcasts pause and resume
 * counting. On screen off, the latest reading is saved to the "Step" preferences. On screen on,
 * the gap between a newer reading and that saved value is added as the steps taken while locked.
 * mEvent, the latest sensor event, is shared by the sensor callback and the receiver.
 */
package cn.garrotro.quanjia.stepsensor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.IStepChangeCallback;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.sports.CatcheFile;

/**
 * @desc 老计步方式：基于计步传感器的累计值
 * 
 */
@SuppressLint("NewApi")
public class StepDetectorCount implements SensorEventListener {
	private Context ctx; // 上下文

	/**
	 * The last reading seen, and 0 before the first event.
	 */
	private float cacheStep; // 计步数

	/**
	 * The reading at screen off, kept both here and in preferences.
	 */
	private float beforeLockStep; // 锁屏前计步值

	private float afterLockStep; // 锁屏后最大计步值

	private float lockStep; // 锁屏期间计步差值

	private SharedPreferences sp;

	private RemoteCallbackList<IStepChangeCallback> mCallBack;

	private final QSportStorage sportStorage;

	private int userId;

	/**
	 * Stays null until the first sensor event, and both receiver branches check it before reading
	 * it.
	 */
	private SensorEvent mEvent;

	/**
	 * True while the screen is on; onSensorChanged adds steps only while it is true.
	 */
	private boolean startStepCount = true;

	private AppContext app;

	StepDetectorCount(Context context , int userId ,RemoteCallbackList<IStepChangeCallback> callbackList) {
		ctx = context;
		this.userId = userId;
		mCallBack = callbackList;
		app = (AppContext) context.getApplicationContext();
		IntentFilter screenStatefilter = new IntentFilter();
		screenStatefilter.addAction("com.screen.off");
		screenStatefilter.addAction("com.screen.on");
		context.registerReceiver(mReceiver, screenStatefilter);
		sportStorage = CatcheFile.getSportStorge(context);
	}

	// 开关屏广播
	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
		private SensorManager sensorManager;

		private Handler handler = new Handler();

		private Runnable runnable;

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.screen.on")) {
				TLog.e("niujunjie", "屏幕开启");
				TLog.w("niujunjie", "屏幕开启");
				startStepCount = true;
				if (mEvent != null) {
					// 获取SharedPreferences对象
					Context ctx = StepDetectorCount.this.ctx;
					sp = ctx.getSharedPreferences("Step", ctx.MODE_PRIVATE);
					// If the key is missing, the current field value is kept as the default.
					beforeLockStep = sp.getFloat("beforeLockStep",
							beforeLockStep);

					TLog.w("niujunjie", "get_beforeLockStep:" + beforeLockStep);// 第一次取此数值为0
					TLog.e("niujunjie", " 未处理afterLockStep:"
							+ afterLockStep);
					// The runnable reads mEvent when it runs, 500 ms later, so it uses the newest
					// reading by then rather than the one current at screen on.
					runnable = new Runnable() {

						@Override
						public void run() {
							// 唤醒后的计步值
							afterLockStep = mEvent.values[0];
							TLog.e("niujunjie", "afterLockStep mEvent.values[0]"
									+ afterLockStep);
							TLog.w("niujunjie", "afterLockStep mEvent.values[0]"
									+ afterLockStep);
							// A reading over 100000 in size is replaced by the saved value, which
							// makes lockStep zero.
							afterLockStep = Math.abs(afterLockStep) > 100000 ? beforeLockStep
									: afterLockStep;
							// 差值即为锁屏时间段步数
							lockStep = beforeLockStep > 0 ? (afterLockStep - beforeLockStep) : 0;
							TLog.e("niujunjie", "lockStep:" + lockStep);
							TLog.w("niujunjie", "lockStep:" + lockStep);
							SharedPreferences.Editor editor = sp.edit();
							// Storing 0 means a second screen on without a new screen off reads 0
							// and adds no steps.
							editor.putFloat("beforeLockStep", 0);
							editor.commit();

							QStepService.steps += lockStep;

							// hourCache
							QStepService.hour_step += lockStep;
							SubmitData();
						}
					};
					handler.postDelayed(runnable, 500);
				}

			}
			if (intent.getAction().equals("com.screen.off")) {
				// Pauses onSensorChanged; cacheStep still follows the readings while paused.
				startStepCount = false;
				TLog.e("niujunjie", "屏幕关闭");
				TLog.w("niujunjie", "屏幕关闭");

				if (mEvent != null) {
					// 保存锁屏前计步值
					SaveValue();
				}
			}

		}
	};

	/**
	 * 设置用户id,并提交数据
	 */
	public void setUserId(int userId){
		this.userId = userId;
		// Stores the id, then saves and rebroadcasts the current total.
		SubmitData();
	}
	/**
	 * 函数功能：sensor数据改变事件
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		mEvent = event;
		// A drop or equal value, such as after a counter reset, adds no step, but still becomes
		// the new baseline. A rise adds the steps since the last value; the first event, with no
		// earlier value, counts one step.
		if (startStepCount && event.values[0] > cacheStep) {
			// For example, cacheStep 500 and a reading of 503 add 3; the int cast drops any
			// fraction.
			StepAdd(cacheStep > 0 ? (int) (event.values[0] - cacheStep) : 1);
		}
		// Because this runs even while paused, the first reading after screen on is measured from
		// the last reading seen while the screen was off. So steps taken while locked come only
		// from lockStep, not from here too.
		cacheStep = event.values[0];
	}

	/****
	 * 计步
	 */
	private void StepAdd(int n) {
		QStepService.steps += n;
		// hourCache
		QStepService.hour_step += n;
		SubmitData();
	}

	/**
	 * 通知回调步数变化
	 */
	private void updateStep(){
		// Each beginBroadcast must be matched by finishBroadcast; a RemoteException from one
		// callback is logged and the rest still run.
		int num = mCallBack.beginBroadcast();
		for (int i=0;i < num ;i++){
			try {
				mCallBack.getBroadcastItem(i).onStepChange(QStepService.steps);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mCallBack.finishBroadcast();
	}

	/****
	 * 缓存步数并通知
	 */
	private void SubmitData() {
		TLog.e("niujunjie", "submitData()");
		TLog.e("niujunjie", "submitData():" + QStepService.steps);

		// Saves the total before the callbacks are notified.
		StepCacheUrils.updateStep(sportStorage, QStepService.steps, TimeUtil.getTodayDate());
		updateStep();
	}

	/**
	 * 函数功能：sensor精度修改
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/***
	 * 锁屏前存值sharedpreferences
	 */
	public void SaveValue() {

		// 获取SharedPreferences对象
		Context ctx = StepDetectorCount.this.ctx;
		sp = ctx.getSharedPreferences("Step", ctx.MODE_PRIVATE);
		// Reads mEvent, so call this only after a sensor event has arrived, as the receiver makes
		// sure.
		beforeLockStep = mEvent.values[0];
		TLog.e("niujunjie", "beforeLockStep1:" + beforeLockStep);
		TLog.w("niujunjie", "put_beforeLockStep1:" + beforeLockStep);
		// 实例化Editor对象
		SharedPreferences.Editor editor = sp.edit();
		// 将数据添加到Editor对象
		editor.putFloat("beforeLockStep", beforeLockStep);
		// 将数据提交
		editor.commit();
	}

}
