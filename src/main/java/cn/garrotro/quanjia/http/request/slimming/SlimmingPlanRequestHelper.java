/*
 * Converts a plan reply into SlimmingPlanBean with Gson and sends it under the request tag. Failed
 * requests produce a fixed retry message.
 */
package cn.garrotro.quanjia.http.request.slimming;

import android.content.Context;

import cn.garrotro.quanjia.bean.slimming.SlimmingPlanBean;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import com.google.gson.Gson;

public class SlimmingPlanRequestHelper extends RequestHelper {

	public SlimmingPlanRequestHelper(Context context, String tag) {
		super(context, tag);
	}

	@Override
	protected void disposeVolleyError(VolleyError error) {
		notifyErrorHappened("Error", "操作失败，请重试");
	}

	@Override
	protected void disposeResponse(String tag, String response) {
		// A null body returns with no notification, and exceptions from fromJson are not caught
		// here.
		if (response != null) {
			Gson gson = new Gson();
			SlimmingPlanBean plan = gson.fromJson(response, SlimmingPlanBean.class);
			notifyDataChanged(tag, plan);
		}
	}
	
}
