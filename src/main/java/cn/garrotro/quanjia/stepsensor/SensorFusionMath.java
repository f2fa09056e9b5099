package cn.garrotro.quanjia.stepsensor;

/**
 * Vector helpers for the accelerometer step detector: sum of the elements, Euclidean norm and
 * dot product.
 */
public class SensorFusionMath {

	public static float sum(float[] array) {
		float retval = 0;
		for (float v : array) {
			retval += v;
		}
		return retval;
	}

	/**
	 * For example, {3, 4, 0} gives 5.
	 */
	public static float norm(float[] array) {
		float retval = 0;
		for (float v : array) {
			retval += v * v;
		}
		return (float) Math.sqrt(retval);
	}

	/**
	 * Only the first three elements are used, so both arrays need at least three.
	 */
	public static float dot(float[] a, float[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}
}
