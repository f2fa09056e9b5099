/*
 * Extracts the "commodity_sn" string from the "data" object of a status-200 JSON reply and passes
 * it to notifyDataChanged. Other statuses, parse exceptions and empty bodies go to
 * notifyErrorHappened instead.
 */
package cn.garrotro.quanjia.http.request.child;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONObject;

/**儿童体温设备sn获取
 */
public class GetTemperatureSnRequestHelper extends RequestHelper {

    public GetTemperatureSnRequestHelper(Context context, String action) {
        super(context, action);
    }

    @Override
    protected void disposeVolleyError(VolleyError volleyError) {
        // Expects a non-null error; its message becomes the code argument and its toString the
        // message.
        notifyErrorHappened(volleyError.getMessage(), volleyError.toString());
    }

    @Override
    protected void disposeResponse(String action, String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");
                if(status == 200){
                    // getJSONObject and getString throw if "data" is not an object or lacks
                    // "commodity_sn", so that case is reported through the catch rather than as
                    // data.
                    String commoditySn = jsonObject.getJSONObject("data").getString("commodity_sn");
                    notifyDataChanged(action, commoditySn);
                }else{
                    notifyErrorHappened(status + "", "errorMessage");
                }
            } catch (Exception e) {
                // The message is the action followed directly by "is catch", with no space between
                // them.
                notifyErrorHappened("errorCode", action+ "is catch");
                e.printStackTrace();
            }
        } else {
            notifyErrorHappened("Response is null!", "Response is null!");
        }
    }

}
