/*
 * Callback receiving a thread id, a status and any result objects.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

public interface DomCallBackListener {

	public abstract void onCallBack(int threadId, int status,
			Object... objects) throws Exception;

}
