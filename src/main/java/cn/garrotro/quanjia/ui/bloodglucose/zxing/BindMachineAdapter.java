/*
 * Binds a device through the BIND_MACHINE endpoint and reports success as two values: the server
 * message, then the result code, which is always 0 here.
 */
package cn.garrotro.quanjia.ui.bloodglucose.zxing;

import android.content.Context;

public class BindMachineAdapter extends BaseDomAdapter{
	public BindMachineAdapter(Context cxt) {
		super(cxt, ConfigURLManager.BIND_MACHINE);
	}

	@Override
	protected void onRequestSussece(int nThreadID, int status, ComveePacket packet) throws Exception {
		onCallBack(nThreadID, status, packet.getResultMsg(),packet.getResultCode());
	}

}
