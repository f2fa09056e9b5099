/*
 * Parses a history reply into SlimmingHistoryBean and always sends a bean to the listener, even
 * when there is no body. Failed requests report a fixed retry message.
 */
package cn.garrotro.quanjia.http.request.slimming;

import android.content.Context;

import cn.garrotro.quanjia.bean.slimming.SlimmingHistoryBean;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import com.google.gson.Gson;

public class SlimmingHistoryRequestHelper extends RequestHelper {

	public SlimmingHistoryRequestHelper(Context context, String tag) {
		super(context, tag);
	}

	@Override
	protected void disposeVolleyError(VolleyError error) {
		notifyErrorHappened("Error", "操作失败，请重试");
	}

	@Override
	protected void disposeResponse(String tag, String response) {
		SlimmingHistoryBean sh = null;
		if (response != null) {
			Gson gson = new Gson();
			sh = gson.fromJson(response, SlimmingHistoryBean.class);
			
		}
		// Covers both a null response and a parse that produced null; for example, a null body
		// leaves sh null, so a new empty bean is sent instead.
		if (sh == null) {
			sh = new SlimmingHistoryBean();
		}
		notifyDataChanged(tag, sh);
	}
}
