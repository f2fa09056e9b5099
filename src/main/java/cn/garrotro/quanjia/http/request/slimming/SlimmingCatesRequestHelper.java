/*
 * Maps a category reply onto SlimmingCatesBean with Gson and passes it on under the request tag.
 * Any failed request becomes one fixed user-facing retry message.
 */
package cn.garrotro.quanjia.http.request.slimming;

import android.content.Context;

import cn.garrotro.quanjia.bean.slimming.SlimmingCatesBean;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import com.google.gson.Gson;

public class SlimmingCatesRequestHelper extends RequestHelper {

	public SlimmingCatesRequestHelper(Context context, String tag) {
		super(context, tag);
	}

	@Override
	protected void disposeVolleyError(VolleyError error) {
		notifyErrorHappened("Error", "操作失败，请重试");
	}

	@Override
	protected void disposeResponse(String tag, String response) {
		// Only null is skipped, and it sends no notification at all; exceptions thrown by fromJson
		// are not caught here.
		if (response != null) {
			Gson gson = new Gson();
			SlimmingCatesBean food = gson.fromJson(response, SlimmingCatesBean.class);
			notifyDataChanged(tag, food);
		}
	}

}
