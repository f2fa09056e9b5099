/*
 * Runs as a sticky foreground service that keeps today's step total in the static steps field.
 * Callbacks registered through the AIDL binder are passed to the step detectors. On each start
 * command it restores the total from the sport cache and tears down any earlier listener and
 * looper thread. It then registers either the hardware step counter or the accelerometer-based
 * StepDetector, chosen by the device's step-counter feature. A fast repeating alarm drives
 * mTimeReceiver, which detects day changes, lights the screen briefly at 23:57, and turns
 * screen-state changes into private SCREEN_ON/SCREEN_OFF broadcasts that mReceiver answers.
 * Removing the task schedules a restart.
 */
package cn.garrotro.quanjia.stepsensor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.IStepChangeCallback;
import cn.garrotro.quanjia.StepServiceAidlInterface;
import cn.garrotro.quanjia.util.AjaxXml;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.sports.CatcheFile;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class QStepService extends Service{
    // 每分钟的微秒数
    private static final int MICROSECONDS_IN_ONE_MINUTE = 60000000;
    private SensorManager sensorManager;
    private StepDetector stepDetector;
    public static boolean isFirst = true;
    private AppContext app;
    private QSportStorage sportStorage;
    private boolean isSupportStepCount;
    private StepDetectorCount stepDetectorCount;
    /**
     * Today's total, shared statically: SimpleStepDetector adds to it in blocks of ten,
     * startStepCount restores it from the cache, and mTimeReceiver zeroes it when the date slice
     * changes.
     */
    public static int steps = 0;
    public static int hour_step = 0;
    /**
     * Which listener is registered: 1 for the step-counter listener, 2 for the accelerometer
     * StepDetector, 0 before either; unregisterListener relies on it.
     */
    private int witchListener = 0;
    private int userId = 0;
    /**
     * Characters 8 and 9 of AjaxXml's date string at the last check; a different slice marks a new
     * day.
     */
    private String cacheDate;
    private PowerManager pm;// 唤醒类声明
    public final static String NEW_DAY = "new_day";
    public static final String SCREEN_ON = "com.screen.on";// 屏幕开启
    public static final String SCREEN_OFF = "com.screen.off";// 屏幕关闭
    /**
     * Last screen state announced, so SCREEN_ON and SCREEN_OFF are sent once per change, not on
     * every alarm tick.
     */
    private boolean isScreenOn = true;
    private boolean timeReceiverRegistered = false;
    /**
     * Written on the sensor thread in startStepCount, and read and cleared on the main thread,
     * hence volatile.
     */
    private volatile Looper sensorLooper;
    /**
     * Handed to both detectors as the same list, so a later registration is visible to a detector
     * created earlier.
     */
    private RemoteCallbackList<IStepChangeCallback> mCallbacks = new RemoteCallbackList<IStepChangeCallback>();

    /**
     * Action of the repeating alarm that tiemTask requests at a 100 ms interval; it drives
     * mTimeReceiver.
     */
    private String EVERY_SECOND_RUN = "all.the.time.run";// 秒闹钟

    /**
     * Answers the service's own SCREEN_ON/SCREEN_OFF broadcasts sent by mTimeReceiver, not the
     * system screen actions.
     */
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        private Handler handler;
        private Runnable runnable;

        @Override
        public void onReceive(Context context, Intent intent) {
            handler = new Handler();
            // 判断它是否是为屏幕锁定的广播
            if (intent.getAction().equals(SCREEN_ON)) {
                serviceForeground(0);
                // Screen on: keeps the service in the foreground and drops the CPU wake lock taken
                // for the accelerometer path.
                PowerControl.getInstance().releaseWakeLock();
            } else if (intent.getAction().equals(SCREEN_OFF)) {
                // Screen off: after 500 ms the listener is re-registered, and on the accelerometer
                // path the wake lock is taken again. Unregistering first keeps the listener from
                // being registered twice.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                                unregisterListener();
                                startStepSensor(mCallbacks);
                                serviceForeground(0);
                    }
                };
                handler.postDelayed(runnable,500);
            }
        }
    };

    public BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        Handler handler = new Handler();
        @Override
        public void onReceive(Context context, Intent intent) {
            int hour = DateUtil.getCurrentHour();
            int minute = DateUtil.getCurrentMinute();
            // The alarm is requested every 100 ms, so this branch can run on many ticks during
            // 23:57. wakeAndUnlock releases the lock it holds before taking a new bright one, and
            // each tick schedules a release 2 s later.
            if (hour == 23 && minute == 57) {
                PowerControl.getInstance().wakeAndUnlock(QStepService.this);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        PowerControl.getInstance().releaseWakeLock();
                    }
                };
                handler.postDelayed(runnable, 2000);
            }
            // Only the two-character slice at index 8 of the formatted date is compared; a change
            // zeroes steps, refreshes cacheDate and broadcasts NEW_DAY.
            String date = AjaxXml.Get_Date("now", "YY04-MM-DD").substring(8, 10);
            if(!date.equals(cacheDate)){
                steps =0;
                cacheDate = AjaxXml.Get_Date("now", "YY04-MM-DD").substring(8, 10);
                Intent mIntent = new Intent(NEW_DAY);
                if (QStepService.this != null) {
                    QStepService.this.sendBroadcast(mIntent);
                }
            }
           // pm is set in onStartCommand, so screen polling starts only after the first start
           // command.
           if(pm!=null) {
               if (pm.isScreenOn()) {
                   if(!isScreenOn) {
                       TLog.w("StepTrace", "isScreenOff");
                       TLog.e("StepTrace", "isScreenOff");
                       Intent intentOn = new Intent(SCREEN_ON);
                       if (QStepService.this != null) {
                           QStepService.this.sendBroadcast(intentOn);
                       }
                       isScreenOn = true;
                   }
               } else {
                   if(isScreenOn) {
                       TLog.w("StepTrace", "isScreenON");
                       TLog.e("StepTrace", "isScreenON");
                       Intent mIntent = new Intent(SCREEN_OFF);
                       if (QStepService.this != null) {
                           QStepService.this.sendBroadcast(mIntent);
                       }
                       isScreenOn = false;
                   }
               }
           }
            }
        };

    /**
     * Applies the "userid" extra of Constant.ACTION_USER (default 0) to the field and to whichever
     * detectors exist; a detector created later takes its id from the field.
     */
    public BroadcastReceiver mUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            userId = intent.getIntExtra("userid", 0);
            if (stepDetector != null) {
                stepDetector.setUserId(userId);
                Log.e("StepTrace", "改变stepDector的id值");
            }
            if(stepDetectorCount!=null) {
                stepDetectorCount.setUserId(userId);
            }

        }
    };

    /**
     * 取消步数监听器，注意暂停状态置0记得调用本方法
     **/
    private void unregisterListener() {
        // With witchListener 0 nothing is unregistered, so calling this before the first
        // registration does nothing.
        if (witchListener == 1) {
            sensorManager.unregisterListener(stepDetectorCount);
        } else if (witchListener == 2) {
            sensorManager.unregisterListener(stepDetector);
        }
    }

    private void restartService() {
        Intent localIntent = new Intent();
        localIntent.setClass(this, QStepService.class);
        if (!PedometerUtil.isServiceWorked(app)) {
            startService(localIntent);
        }
    }


    @Override
    public IBinder onBind(Intent arg0) {
        // Each bind gets a new binder, but all of them register into the shared mCallbacks.
        MyStepServiceImpl ms = new MyStepServiceImpl();
        TLog.e("StepTrace","onBind");
        return ms;
    }


    @Override
    public void onRebind(Intent intent) {
        TLog.e("StepTrace","onReBind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        TLog.e("StepTrace","onUnBind");
        // Returning true makes the system call onRebind, not onBind, when clients bind again.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TLog.e("StepTrace","service onCreate");
        cacheDate = AjaxXml.Get_Date("now", "YY04-MM-DD").substring(8, 10);
        // Fixes the sensor path for the service's lifetime: the hardware step counter if the
        // feature exists, the accelerometer otherwise.
        isSupportStepCount = this
                .getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        app = (AppContext) getApplicationContext();
        sportStorage = CatcheFile.getSportStorge(app);
        // 注册开启屏幕广播
        IntentFilter screenStatefilter = new IntentFilter(SCREEN_OFF);
        screenStatefilter.addAction(SCREEN_ON);
        registerReceiver(mReceiver, screenStatefilter);
        registerReceiver(mUserReceiver, new IntentFilter(Constant.ACTION_USER));

    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 获取电源管理
        pm = (PowerManager) this.getSystemService(POWER_SERVICE);
        // Runs on every start command, each time rebuilding the sensor pipeline and restoring
        // steps from the cache.
        startStepCount();
        IntentFilter secondfilter = new IntentFilter();
        secondfilter.addAction(EVERY_SECOND_RUN);
        // Registered once on the first start command and unregistered in onDestroy.
        if (!timeReceiverRegistered) {
            registerReceiver(mTimeReceiver, secondfilter);
            timeReceiverRegistered = true;
        }
        // Re-arming on every start command does not add alarms: each PendingIntent matches the
        // earlier one by action and request code, so AlarmManager replaces it.
        tiemTask();
        // START_STICKY lets the system recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown mirrors setup: listener, receivers, sensor looper, then wake lock, before
        // calling StepUtils.startStepService.
        unregisterListener();
        unregisterReceiver(mReceiver);
        unregisterReceiver(mUserReceiver);
        if (timeReceiverRegistered) {
            unregisterReceiver(mTimeReceiver);
            timeReceiverRegistered = false;
        }
        quitSensorLooper();
        PowerControl.getInstance().releaseWakeLock();
        StepUtils.startStepService(app);
    }


    /**
     * AIDL binder that only adds or removes client callbacks. Null callbacks are ignored, and
     * RemoteCallbackList drops a client whose process dies.
     */
    private class MyStepServiceImpl extends StepServiceAidlInterface.Stub {


        @Override
        public void registerCallback(IStepChangeCallback cb) throws RemoteException {
            if (cb != null) {
                TLog.e("StepTrace", " mCallbacks.register(cb);");
                mCallbacks.register(cb);
            }

        }

        @Override
        public void unregisterCallback(IStepChangeCallback cb) throws RemoteException {
            if (cb != null) {
                TLog.e("StepTrace","  mCallbacks.unregister(cb);");
                mCallbacks.unregister(cb);
            }

        }

    }

    /**
     * 不支持计步传感器时，处理加速度传感器监听
     */
    private void registJellyBeanSensor(RemoteCallbackList<IStepChangeCallback> mCallbacks) {
        // The detector is created once and reused across re-registrations, so it keeps its state
        // and the userId it was built with.
        if (stepDetector == null) {
            stepDetector = new StepDetector(this, userId, mCallbacks);
        }
        getAccel();
    }


    private void getAccel() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(stepDetector,sensor,SensorManager.SENSOR_DELAY_FASTEST);
    }
    /**
     * 处理计步传感器监听
     */
    @SuppressLint("NewApi")
    private void registKitKatSensor(RemoteCallbackList<IStepChangeCallback> mCallbacks) {
        if (stepDetectorCount == null) {
            stepDetectorCount = new StepDetectorCount(this, userId, mCallbacks);
        }
        sensorManager.registerListener(stepDetectorCount, sensorManager
                        .getDefaultSensor(Sensor.TYPE_STEP_COUNTER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }


    /**
     * 任务被移除时重启服务
     */
    @SuppressLint("NewApi")
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // 重要 防止划卡俩
        AlarmManager localAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // A non-wakeup RTC alarm set 500 ms ahead restarts the service through a PendingIntent
        // with request code 3; if the device is asleep, it fires at the next wake.
        long triggerAtMillis = System.currentTimeMillis() + 500L;
        Intent localIntent = new Intent(this, QStepService.class);
        PendingIntent localPendingIntent = PendingIntent.getService(this, 3,
                localIntent, 0);
        localAlarmManager.set(AlarmManager.RTC, triggerAtMillis,
                localPendingIntent);
        super.onTaskRemoved(rootIntent);
        Intent localIntent2 = new Intent();
        localIntent2.setClass(this, QStepService.class);
        if (!PedometerUtil.isServiceWorked(app)) {
            startService(localIntent2);
        }
    }


    /**
     * 开始运行定步器
     */
    private void startStepCount() {
        // Restores today's total from the user-independent cache entry; if there is none, steps
        // keeps the value the static field already holds.
        if(StepCacheUrils.getStep(CatcheFile.SENIOR_DATA_INGORE_USER + TimeUtil.getTodayDate(), sportStorage)!=null) {
            steps = StepCacheUrils.getStep(CatcheFile.SENIOR_DATA_INGORE_USER + TimeUtil.getTodayDate(), sportStorage).getStep();
        }
        steps = steps > 0 ? steps : 0;
        serviceForeground(0);
        // The old listener and looper thread are removed first, so repeated start commands leave
        // one registration and one sensor thread.
        unregisterListener();
        quitSensorLooper();
        new Thread(new Runnable() {
            @Override
            public void run () {
                // The worker gets its own Looper; publishing it in sensorLooper lets
                // quitSensorLooper end Looper.loop() and so end the thread.
                Looper.prepare();
                sensorLooper = Looper.myLooper();
                startStepSensor(mCallbacks);
                Looper.loop();
            }
        }).start();
    }


    /**
     * 开启步数监听器
     */
    private void startStepSensor(RemoteCallbackList<IStepChangeCallback> mCallbacks) {
            if (isSupportStepCount) {
                registKitKatSensor(mCallbacks);
                witchListener = 1;
            } else {
                registJellyBeanSensor(mCallbacks);
                // Only the accelerometer path takes the partial wake lock, which keeps the CPU
                // running with the screen off. acquireWakeLock does nothing while PowerControl
                // already holds a lock object.
                PowerControl.getInstance().acquireWakeLock(this);
                witchListener = 2;
            }
    }

    /** Ends the looper thread that the step sensor's callbacks run on. */
    private void quitSensorLooper() {
        if (sensorLooper != null) {
            sensorLooper.quit();
            sensorLooper = null;
        }
    }

    /**
     * 将服务设为前台服务
     * @param notificationId 通知id
     */
    private void serviceForeground(int notificationId) {
        // An id of 0 is replaced by 2, since startForeground needs a non-zero id and the app's
        // notices use 0 and 1.
        Notification notification = new Notification();
        // The ongoing, no-clear and foreground flags keep the notification from being dismissed
        // while the service runs.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        this.startForeground(notificationId == 0 ? 2 : notificationId,notification);
    }

    /**
     * 定时广播
     */
    private void tiemTask() {
        // Sets four repeating RTC_WAKEUP alarms, all starting now: the three StepUploadReceiver
        // actions every 60 s and EVERY_SECOND_RUN every 100 ms. They share request code 0 but stay
        // separate because their actions differ.
        AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // 1 日步数广播
        Intent mIntent2 = new Intent();
        mIntent2.setAction(StepUploadReceiver.STEP_EVERYDAY_UPLOAD_ACTION);
        PendingIntent mPendingIntent2 = PendingIntent.getBroadcast(this, 0, mIntent2, 0);
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60 * 1000, mPendingIntent2);
        // 2 小时步数广播
        Intent mIntent3 = new Intent();
        mIntent3.setAction(StepUploadReceiver.STEP_EVERYHOUR_UPLOAD_ACTION);
        PendingIntent mPendingIntent3 = PendingIntent.getBroadcast(this, 0, mIntent3, 0);
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60 * 1000, mPendingIntent3);
        // 3 重启步数服务广播
        Intent mIntent = new Intent();
        mIntent.setAction(StepUploadReceiver.STEP_SERVICE_EVERY_MINUTE_RELOAD);
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, mIntent, 0);
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60 * 1000, mPendingIntent);
        // 4 秒闹钟
        Intent mIntent4 = new Intent();
        mIntent4.setAction(EVERY_SECOND_RUN);
        PendingIntent mPendingIntent4 = PendingIntent.getBroadcast(this, 0, mIntent4, 0);
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 100, mPendingIntent4);
    }

}
