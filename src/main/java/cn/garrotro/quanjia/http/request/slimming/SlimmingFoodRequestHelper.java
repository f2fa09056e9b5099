/*
 * Turns a food-list reply into SlimmingFoodsBean through Gson and passes it on under the request
 * tag. A failed request yields a fixed retry message.
 */
package cn.garrotro.quanjia.http.request.slimming;

import android.content.Context;

import cn.garrotro.quanjia.bean.slimming.SlimmingFoodsBean;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import com.google.gson.Gson;

public class SlimmingFoodRequestHelper extends RequestHelper {

	public SlimmingFoodRequestHelper(Context context, String tag) {
		super(context, tag);
	}

	@Override
	protected void disposeVolleyError(VolleyError error) {
		notifyErrorHappened("Error", "操作失败，请重试");
	}

	@Override
	protected void disposeResponse(String tag, String response) {
		// Only a null body is filtered out; an empty string is still handed to Gson, and
		// exceptions from fromJson propagate.
		if (response != null) {
			Gson gson = new Gson();
			SlimmingFoodsBean food = gson.fromJson(response, SlimmingFoodsBean.class);
			notifyDataChanged(tag, food);
		}
	}

}
