/*
 * Checks the status in the JSON envelope. For status 200, Gson maps the "data" field into a single
 * TopicDetailBean and passes it to notifyDataChanged. Other statuses send the status and "msg" to
 * notifyErrorHappened. Any exception during parsing is reported with fixed placeholder strings.
 */
package cn.garrotro.quanjia.http.request;

import android.content.Context;

import cn.garrotro.quanjia.bean.TopicDetailBean;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import com.google.gson.Gson;

import org.json.JSONObject;

public class GetTopicDetailRequestHelper extends RequestHelper {

    public GetTopicDetailRequestHelper(Context context, String tag) {
        super(context, tag);
    }

    @Override
    protected void disposeVolleyError(VolleyError error) {
        notifyErrorHappened(error.getMessage(), error.toString());
    }

    @Override
    protected void disposeResponse(String tag, String response) {
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                int status = jsonObject.getInt("status");
                // Responses with a status other than 200 are reported through the error callback.
                if (status == 200){
                    // "data" must be present, or getString throws and the catch reports the
                    // placeholders. Its text is then parsed again by Gson.
                    String data = jsonObject.getString("data");
                    Gson gson = new Gson();
                    TopicDetailBean topic = gson.fromJson(data,TopicDetailBean.class);
                    notifyDataChanged(tag,topic);
                } else {
                    // For example, {"status":500,"msg":"x"} produces
                    // notifyErrorHappened("500","x"). A missing msg gives an empty string.
                    notifyErrorHappened(String.valueOf(status), jsonObject.optString("msg"));
                }
            } catch (Exception e) {
                notifyErrorHappened("errorCode", "errorMessage");
            }

        } else {
            notifyErrorHappened("Response is null!", "Response is null!");
        }
    }

}
