/*
 * Maps the "data.article_list" array of a JSON envelope into a list of TopicListBean and hands it
 * to notifyDataChanged. Gson's JsonParser builds the array and each element is mapped separately.
 * A non-200 status is reported with the same placeholder strings as a parsing exception, so the
 * status value itself is not passed on.
 */
package cn.garrotro.quanjia.http.request;

import android.content.Context;

import cn.garrotro.quanjia.bean.TopicListBean;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GetTopicSearchResultRequestHelper extends RequestHelper {

    public GetTopicSearchResultRequestHelper(Context context, String tag) {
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
                // When the status is not 200 an error is reported to listeners.
                if (status == 200){
                    String data = jsonObject.getString("data");
                    Gson gson = new Gson();
                    List<TopicListBean> list = new ArrayList<TopicListBean>();
                    JsonParser jparser = new JsonParser();
                    // The data text is parsed again as an object, and article_list must be present
                    // in it or a JSONException reaches the catch.
                    String articleList = new JSONObject(data).getString("article_list");
                    // getAsJsonArray throws IllegalStateException when article_list is not an
                    // array, and the broad catch below handles that as well.
                    JsonArray jarray = jparser.parse(articleList).getAsJsonArray();
                    Iterator<JsonElement> iter = jarray.iterator();
                    while (iter.hasNext()) {
                        TopicListBean topic = gson.fromJson(iter.next(),TopicListBean.class);
                        // Topics keep the server's order. An empty array still results in an empty
                        // list being delivered.
                        list.add(topic);
                    }
                    notifyDataChanged(tag,list);
                } else {
                    notifyErrorHappened("errorCode", "errorMessage");
                }
            } catch (Exception e) {
                notifyErrorHappened("errorCode", "errorMessage");
            }

        } else {
            notifyErrorHappened("Response is null!", "Response is null!");
        }
    }

}
