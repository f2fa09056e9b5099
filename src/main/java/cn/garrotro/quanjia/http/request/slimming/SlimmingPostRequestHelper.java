/*
 * Parses the reply to a submitted post into ReturnStatus with Gson and hands it on under the
 * request tag. A failed request gives a fixed retry message.
 */
package cn.garrotro.quanjia.http.request.slimming;

import android.content.Context;

import cn.garrotro.quanjia.bean.slimming.ReturnStatus;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import com.google.gson.Gson;

public class SlimmingPostRequestHelper extends RequestHelper {

	public SlimmingPostRequestHelper(Context context, String tag) {
		super(context, tag);
	}

	@Override
	protected void disposeVolleyError(VolleyError error) {
		notifyErrorHappened("Error", "操作失败，请重试");
	}

	@Override
	protected void disposeResponse(String tag, String response) {
		// Only a null body is skipped, with no notification; any other body goes to Gson
		// unchecked.
		if (response != null) {
			Gson gson = new Gson();
			ReturnStatus rs = gson.fromJson(response, ReturnStatus.class);
			notifyDataChanged(tag, rs);
		}
	}
	
}
