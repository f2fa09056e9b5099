/*
 * Parses a ranking reply into SlimmingRankBean with Gson and sends it under the request tag.
 * Failed requests report a fixed retry message.
 */
package cn.garrotro.quanjia.http.request.slimming;

import android.content.Context;

import cn.garrotro.quanjia.bean.slimming.SlimmingRankBean;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;
import cn.garrotro.quanjia.util.TLog;

import com.google.gson.Gson;

public class SlimmingRankRequestHelper extends RequestHelper {

	public SlimmingRankRequestHelper(Context context, String tag) {
		super(context, tag);
	}

	@Override
	protected void disposeVolleyError(VolleyError error) {
		notifyErrorHappened("Error", "操作失败，请重试");
	}

	@Override
	protected void disposeResponse(String tag, String response) {
		if (response != null) {
			// Unlike the other helpers, the body is logged under the fixed tag "WH_RANK", not one
			// built from the request tag.
			TLog.e("WH_RANK","----> "+response);
			Gson gson = new Gson();
			SlimmingRankBean rank = gson.fromJson(response, SlimmingRankBean.class);
			// Only non-null bodies reach this call; a null reply sends no notification.
			notifyDataChanged(tag, rank);
		}
	}

}
