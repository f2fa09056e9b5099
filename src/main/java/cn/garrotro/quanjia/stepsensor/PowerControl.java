package cn.garrotro.quanjia.stepsensor;

import android.content.Context;
import android.os.PowerManager;

/**
 * 
 * 功能简述:[PowerManager唤醒锁控制]<br/>
 *
 */
public final class PowerControl {

	// 单利设计
	private static PowerControl instance = null;

	private String name; // 名称

	/**
	 * 功能简述:[PowerControl]<br/>
	 * 使用方法:[ _instance = new PowerControl("Share");]<br/>
	 * 
	 * @param str 唤醒锁名称
	 */
	public PowerControl(String str) {
		name = str;
	}

	/**
	 * 
	 * 功能简述:[获取PowerControl]<br/>
	 * 
	 * @return
	 */
	public static PowerControl getInstance() {
		// Locks on the class so that concurrent first calls still create only one "Default"
		// instance.
		synchronized (PowerControl.class) {
			if (instance == null) {
				instance = new PowerControl("Default");
			}
			return instance;
		}
	}

	/**
	 * 独占cpu，保持cpu一直运转
	 */
	public final void acquireWakeLock(Context context) {
		// Acquires only when no lock is held, so repeated calls never stack more than one acquire.
		synchronized (PowerControl.class) {
			if (defaultLock == null) {
				PowerManager power = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				defaultLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						name);
				defaultLock.setReferenceCounted(true);
				defaultLock.acquire();
			}
		}
	}

	/**
	 * 唤醒并点亮屏幕<br/>
	 * SCREEN_BRIGHT_WAKE_LOCK保持屏幕高亮<br/>
	 * ACQUIRE_CAUSES_WAKEUP获取时立即点亮屏幕
	 */
	@SuppressWarnings("deprecation")
	public final void wakeAndUnlock(Context c) {
		PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
		// Releases any held lock before replacing it; after this, releaseWakeLock
		// releases only the bright lock.
		if (defaultLock != null && defaultLock.isHeld()) {
			defaultLock.release();
		}
		defaultLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		defaultLock.acquire();
	}

	private PowerManager.WakeLock defaultLock;// 唤醒锁实例

	/**
	 * 功能简述:[是否持有唤醒锁]<br/>
	 * 使用方法:[ isHeld();]<br/>
	 * 
	 * @return
	 */
	public final boolean isHeld() {
		// Reports whether a lock object exists, not what WakeLock.isHeld reports.
		return defaultLock != null;
	}

	/**
	 * 功能简述:[释放唤醒锁]<br/>
	 * 详细描述:[释放唤醒锁]<br/>
	 * 使用方法:[ releaseWakeLock();]<br/>
	 * 
	 */
	public final void releaseWakeLock() {
		synchronized (PowerControl.class) {
			if (defaultLock != null) {
				// Clearing the field after release lets the next acquireWakeLock create a fresh
				// lock.
				defaultLock.release();
				defaultLock = null;
			}
		}
	}

}
