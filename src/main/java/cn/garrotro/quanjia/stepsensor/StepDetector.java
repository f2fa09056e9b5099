/*
 * Turns raw accelerometer readings into a running step total. onSensorChanged passes each
 * accelerometer sample to a SimpleStepDetector, and the constructor registers this object as its
 * listener, so that detector calls step() for each step it finds. step() raises the static
 * counters on QStepService, and updateStep then saves today's total to the sport storage and sends
 * it to every registered remote callback.
 */
package cn.garrotro.quanjia.stepsensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.IStepChangeCallback;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.sports.CatcheFile;

/**
 * 计步：基于加速度传感器
 *
 */
public class StepDetector implements SensorEventListener,StepListener {

	private int userId;
	private Context context;
	/**
	 * Created with the object, so the constructor can register this class as its listener before
	 * any sample arrives.
	 */
	private SimpleStepDetector simpleStepDetector = new SimpleStepDetector();
	private QSportStorage sportStorage;
	private AppContext app;
	private RemoteCallbackList<IStepChangeCallback> mCallback;

	public void setUserId(int userId){
		this.userId = userId;
		// Resends the current total without adding a step.
		updateStep();
	}

	public StepDetector(Context context ,int userId ,RemoteCallbackList<IStepChangeCallback> callbackList) {
		simpleStepDetector.registerListener(this);
		this.mCallback = callbackList;
		this.context = context ;
		this.userId = userId;
		sportStorage = CatcheFile.getSportStorge(context);
		app = (AppContext) context.getApplicationContext();
	}
	/**
	 * 函数功能：sensor数据改变事件
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events from any other sensor type are ignored.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			simpleStepDetector.updateAccel(
					event.timestamp, event.values[0], event.values[1], event.values[2]);
		}
	}

	/**
	 * 函数功能：sensor精度修改
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	@Override
	public void step(long timeNs) {
		QStepService.steps++;
		QStepService.hour_step++;
		updateStep();
	}
	private void updateStep(){
		// The total is stored before the callbacks are told, so a callback that reads the store
		// sees the new value.
		StepCacheUrils.updateStep(sportStorage, QStepService.steps, TimeUtil.getTodayDate());
		// Each beginBroadcast must be matched by finishBroadcast.
		int num = mCallback.beginBroadcast();
		for (int i=0;i < num ;i++){
			try {
				mCallback.getBroadcastItem(i).onStepChange(QStepService.steps);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		mCallback.finishBroadcast();
	}
}
