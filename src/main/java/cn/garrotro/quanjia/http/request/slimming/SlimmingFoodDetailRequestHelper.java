/*
 * Parses a food-detail reply into FoodDetailsBean with Gson and sends it under the request tag.
 * Failed requests report a fixed retry message.
 */
package cn.garrotro.quanjia.http.request.slimming;

import android.content.Context;

import cn.garrotro.quanjia.bean.slimming.FoodDetailsBean;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;
import cn.garrotro.quanjia.util.TLog;

import com.google.gson.Gson;

public class SlimmingFoodDetailRequestHelper extends RequestHelper {

	public SlimmingFoodDetailRequestHelper(Context context, String tag) {
		super(context, tag);
	}

	@Override
	protected void disposeVolleyError(VolleyError error) {
		notifyErrorHappened("Error", "操作失败，请重试");
	}

	@Override
	protected void disposeResponse(String tag, String response) {
		// An empty or null body returns without any notification.
		if (response != null && !"".equals(response)) {
			// The raw body is logged before parsing, so it is visible even if fromJson throws.
			TLog.e("WH_" + tag, "---> " + response);
			Gson gson = new Gson();
			FoodDetailsBean detail = gson.fromJson(response, FoodDetailsBean.class);
			notifyDataChanged(tag, detail);
		}
	}
	
}
