/*
 * For status 200, "data" is a JSON array. Each element is mapped with Gson to a MainBanner, and
 * the list goes to notifyDataChanged. Exceptions are reported with placeholder strings, and a null
 * response is reported as "Response is null!".
 */
package cn.garrotro.quanjia.http.request;

import android.content.Context;

import cn.garrotro.quanjia.bean.MainBanner;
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

public class MainAdRequestHelper extends RequestHelper {

    public MainAdRequestHelper(Context context, String tag) {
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
                if (status == 200){
                    String data = jsonObject.getString("data");

                    Gson gson = new Gson();
                    List<MainBanner> list = new ArrayList<MainBanner>();

                    JsonParser jparser = new JsonParser();
                    // Here "data" is the array itself rather than an object wrapping one.
                    // getAsJsonArray throws when it is not an array, and the catch below reports
                    // that.
                    JsonArray jarray = jparser.parse(data).getAsJsonArray();
                    Iterator<JsonElement> iter = jarray.iterator();
                    while (iter.hasNext()) {
                        // Banners keep the order of the array, and an empty array still produces
                        // an empty list.
                        MainBanner ad = gson.fromJson(iter.next(),MainBanner.class);
                        list.add(ad);
                    }
                    notifyDataChanged(tag,list);
                }
            } catch (Exception e) {
                // The cause of the exception is dropped and only fixed strings are reported.
                notifyErrorHappened("errorCode", "errorMessage");
            }

        } else {
            notifyErrorHappened("Response is null!", "Response is null!");
        }
    }

}
