/*
 * Detects steps from raw accelerometer samples. A 50-sample average estimates gravity, and each
 * sample's component along it, minus its magnitude, is summed over the last 10 samples. A step is
 * an upward crossing of 8.5 more than 280 ms after the previous step. Steps count only in runs:
 * the tenth step in a row adds 10 to QStepService's static totals, and each later step goes to the
 * listener.
 */
package cn.garrotro.quanjia.stepsensor;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class SimpleStepDetector {
    /**
     * 加速度向量序列号的环大小
     */
    private static final int ACCEL_RING_SIZE = 50;
    /**
     * 步行速度向量序列号的环大小
     */
    private static final int VEL_RING_SIZE = 10;
    /**
     * 步骤的时间之间的最小阈值
     */
    private static final int STEP_DELAY_NS = 280000000;
    /**加速度向量环计数*/
    private int accelRingCounter = 0;
    private float[] accelRingX = new float[ACCEL_RING_SIZE];
    private float[] accelRingY = new float[ACCEL_RING_SIZE];
    private float[] accelRingZ = new float[ACCEL_RING_SIZE];
    /**指针、速度序列号*/
    private int velRingCounter = 0;
    private float[] velRing = new float[VEL_RING_SIZE];
    /**最后一步的时间，速度*/
    private long lastStepTimeNs = 0;
    private float oldVelocityEstimate = 0;
    private float cacheVelocityEstimate = 7;
    private float dynamicState;
    private StepListener listener;
    /**
     * 步行阈值
     */
    private static final float STEP_THRESHOLD = 8.5f;
    private int CurrentSteps;
    /**
     * Every sample posts a reset 850 ms ahead, and every step cancels all pending ones, so a run
     * survives only while steps keep coming within 850 ms.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                CurrentSteps = 0;
            }
        }
    };

    public void registerListener(StepListener listener) {

        this.listener = listener;
    }

    /**
     * 加速度阈值检测器
     *
     * @param timeNs 传感器获取到值时的纳秒时间
     * @param accelerometerX 加速传感器的x轴向量（向上为正）(in m/s^2)
     * @param accelerometerY 加速传感器的y轴向量 (in m/s^2)
     * @param accelerometerZ 加速传感器的z轴向量 (in m/s^2)
     */
    public void updateAccel(long timeNs, float accelerometerX, float accelerometerY, float accelerometerZ) {


        float[] currentAccel = new float[3];
        currentAccel[0] = accelerometerX;
        currentAccel[1] = accelerometerY;
        currentAccel[2] = accelerometerZ;

        // 首先采用一个简单的低通道滤波器去消除噪音得到加速向量的重力
        accelRingCounter++;
        // The counter is bumped before writing, so the first sample lands in slot 1. Unused slots
        // stay 0, and dividing by min(counter, 50) keeps the early average right: after 3 samples,
        // 3 values are divided by 3.
        accelRingX[accelRingCounter % ACCEL_RING_SIZE] = currentAccel[0];
        accelRingY[accelRingCounter % ACCEL_RING_SIZE] = currentAccel[1];
        accelRingZ[accelRingCounter % ACCEL_RING_SIZE] = currentAccel[2];

        float[] worldZ = new float[3];
        // 求环内加速度的均值作为重力方向
        worldZ[0] = SensorFusionMath.sum(accelRingX) / Math.min(accelRingCounter, ACCEL_RING_SIZE);
        worldZ[1] = SensorFusionMath.sum(accelRingY) / Math.min(accelRingCounter, ACCEL_RING_SIZE);
        worldZ[2] = SensorFusionMath.sum(accelRingZ) / Math.min(accelRingCounter, ACCEL_RING_SIZE);

        float normalization_factor = SensorFusionMath.norm(worldZ);
        worldZ[0] = worldZ[0] / normalization_factor;
        worldZ[1] = worldZ[1] / normalization_factor;
        worldZ[2] = worldZ[2] / normalization_factor;

        // About 0 at rest, and positive when the reading along the average direction exceeds the
        // average's magnitude.
        float currentZ = SensorFusionMath.dot(worldZ, currentAccel) - normalization_factor;
        velRingCounter++;
        velRing[velRingCounter % VEL_RING_SIZE] = currentZ;

        float velocityEstimate = SensorFusionMath.sum(velRing);
        Message m = Message.obtain();
        m.what = 1;
        handler.sendMessageDelayed(m, 850);
        if (velocityEstimate > STEP_THRESHOLD && oldVelocityEstimate <= STEP_THRESHOLD
                && (timeNs - lastStepTimeNs > STEP_DELAY_NS)) {
        CurrentSteps++;

            Log.e("StepTrace","velocityEstimate:"+velocityEstimate);

            // This runs before the jump test, so the tenth step is banked even if this same step
            // then resets the run.
            if (CurrentSteps == 10) {
                QStepService.steps = QStepService.steps + 10;
            QStepService.hour_step = QStepService.hour_step + 10;
        }
            // For example, a previous step at 7 and a current one at 22 give 15, which is over 14
            // and restarts the run.
            dynamicState = Math.abs(velocityEstimate - cacheVelocityEstimate);
            if (dynamicState > 14) {
                CurrentSteps = 0;
            }
            if (CurrentSteps > 10) {
                listener.step(timeNs);
            }
            handler.removeMessages(1);
            lastStepTimeNs = timeNs;
            cacheVelocityEstimate = velocityEstimate;
        }
        oldVelocityEstimate = velocityEstimate;
    }
}
