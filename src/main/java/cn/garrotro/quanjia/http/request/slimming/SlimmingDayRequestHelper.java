/*
 * Parses a per-day reply into SlimmingDay with Gson and passes it on under the request tag. A
 * failed request becomes a fixed retry message.
 */
package cn.garrotro.quanjia.http.request.slimming;

import android.content.Context;

import cn.garrotro.quanjia.bean.slimming.SlimmingDay;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;
import cn.garrotro.quanjia.util.TLog;

import com.google.gson.Gson;

public class SlimmingDayRequestHelper extends RequestHelper {

	public SlimmingDayRequestHelper(Context context, String tag) {
		super(context, tag);
	}

	@Override
	protected void disposeVolleyError(VolleyError error) {
		notifyErrorHappened("Error", "操作失败，请重试");
	}

	@Override
	protected void disposeResponse(String tag, String response) {
		// Null and empty replies both end the method silently, so the listener hears nothing for
		// them.
		if (response != null && response.length() > 0) {
			// The raw body and then the parsed object are logged under "WH_" plus the tag.
			TLog.e("WH_" + tag, "----> "+response);
			Gson gson = new Gson();
			SlimmingDay sd = gson.fromJson(response, SlimmingDay.class);
			TLog.e("WH_" + tag, "----> "+sd);
			notifyDataChanged(tag, sd);
		}
	}

}
