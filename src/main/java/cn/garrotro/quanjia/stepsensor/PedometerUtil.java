package cn.garrotro.quanjia.stepsensor;

import android.content.Context;

/**
 * Pedometer helpers used by the step service.
 */
public class PedometerUtil {

	/** Whether the step service (QStepService) is running. */
	public static boolean isServiceWorked(Context context) {
		// Gives the same answer as StepUtils.isServiceWorked.
		return StepUtils.isServiceWorked(context);
	}
}
