/*
 * Object meant to be attached to a WebView as a JavaScript interface; page script can reach only
 * the methods marked @JavascriptInterface. showToast passes text on to MyToast. jsontohtml returns
 * a fixed three-entry JSON array as a string.
 */
package cn.garrotro.quanjia.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidForJs {

    private Context context;

    public AndroidForJs(Context con){
        this.context=con;
    }

    /**
     * 供 js 调用，弹出提示
     * @param toast 提示内容
     */
    @JavascriptInterface
    public void showToast(String toast) {
        MyToast.showToast(toast);
    }

    @JavascriptInterface
    public String jsontohtml() {
        // Entries are added in order. The third one has an extra "phone" key, so page code must
        // not assume every element has the same fields.
        JSONArray ja = new JSONArray();
        try {

            JSONObject jb = new JSONObject();
            jb.put("name", "aaron");
            jb.put("age", 25);
            jb.put("address", "中国上海");
            ja.put(jb);
            jb = new JSONObject();
            jb.put("name", "jacky");
            jb.put("age", 22);
            jb.put("address", "中国北京");
            ja.put(jb);
            jb = new JSONObject();
            jb.put("name", "vans");
            jb.put("age", 26);
            jb.put("address", "中国深圳");
            jb.put("phone", "13888888888");
            ja.put(jb);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a put throws, the returned array holds only the entries added before the failure.
        return ja.toString();
    }
}
