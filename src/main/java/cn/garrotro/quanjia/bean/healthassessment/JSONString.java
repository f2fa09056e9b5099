/*
 * Wraps a JSON response text together with the objects parsed from it, and converts between JSON
 * arrays and lists of Doc maps. Each parsing path stores the raw text, then wraps it in square
 * brackets so that a single object parses as a one-element array whose first item becomes the
 * stored object. Updatefanhui builds response text from a Doc list through ListgetJosnarray, and
 * getlist turns array text back into Docs, so values always come back as strings. JSON failures
 * are printed and swallowed, which leaves earlier state or the input text in place.
 */
package cn.garrotro.quanjia.bean.healthassessment;

import android.util.Log;

import cn.garrotro.quanjia.bean.Doc;
import cn.garrotro.quanjia.bean.Entity;
import cn.garrotro.quanjia.bean.Notice;
import cn.garrotro.quanjia.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON字符串解析
 *
 */

public class JSONString extends Entity {
    /**
     * The first element of the wrapped array. After the String constructor it stays null if
     * parsing fails, or if the text was itself an array, because optJSONObject then finds no
     * object at index 0.
     */
    private JSONObject jsonobject;
    private JSONArray jsonarry;

    /**
     * Raw text as received, before the bracket wrapping.
     */
    private String fanhui;

    private static final long serialVersionUID = 1L;

    public JSONString() {
        try {
            // The local fanhui shadows the field. The field gets the unwrapped text through
            // setfanhui before the local copy is wrapped.
            String fanhui = "{\"pagesize\":\"0\",\"login\":\"set\",\"text\":\"初始化\",\"jsonarray\":[],\"notice\":[]}";
            setfanhui(fanhui);
            fanhui = "[" + fanhui + "]";

            JSONArray resultArray = new JSONArray(fanhui);

            JSONObject resultObject = resultArray.optJSONObject(0);
            setArry(resultArray);
            setObject(resultObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String Updatefanhui(List<Doc> nlist) {
        String page = "@page@";
        String obj = "@jsonarray@";
        // The placeholder sits inside quotes so that replacing the quoted form swaps a string
        // value for a raw JSON array. For example, two Docs give "pagesize":"2" and
        // "jsonarray":[{...},{...}]. With a null list, size() throws, the catch swallows the
        // exception, and the template comes back with both placeholders still in it.
        String fanhui = "{\"pagesize\":\"" + page + "\",\"login\":\"set\",\"text\":\"初始化\",\"jsonarray\":\"" + obj + "\",\"notice\":[]}";
        try {
            fanhui = fanhui.replaceAll("@page@", String.valueOf(nlist.size()));
            String fanhuiString = ListgetJosnarray(nlist).toString();// 替换jsonarray里字符
            fanhui = fanhui.replace("\"@jsonarray@\"", fanhuiString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fanhui;
    }

    public String Updatefanhui(List<Doc> nlist, String jsonname) {
        String page = "0";
        String obj = "@jsonarray@";
        // Here pagesize is fixed at "0", and jsonname is joined into the key text as given, with
        // no escaping.
        String fanhui = "{\"pagesize\":\"" + page + "\",\"login\":\"set\",\"text\":\"初始化\",\"" + jsonname + "\":\"" + obj + "\",\"notice\":[]}";
        try {
            String fanhuiString = ListgetJosnarray(nlist).toString();// 替换jsonarray里字符
            fanhui = fanhui.replace("\"@jsonarray@\"", fanhuiString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fanhui;
    }


    public String Updatefanhui(List<Doc> nlist, String jsonname, String key, String value) {
        String page = "0";
        String obj = "@jsonarray@";
        // Same as the two-argument form, except that the notice array is replaced by key with
        // value as a string, both inserted without escaping.
        String fanhui = "{\"pagesize\":\"" + page + "\",\"login\":\"set\",\"text\":\"初始化\",\"" + jsonname + "\":\"" + obj + "\",\"" + key + "\":\"" + value + "\"}";
        try {
            String fanhuiString = ListgetJosnarray(nlist).toString();// 替换jsonarray里字符
            fanhui = fanhui.replace("\"@jsonarray@\"", fanhuiString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fanhui;
    }

    /**
     * 解析JSON字符串
     *
     * @param fanhui 需要解析的JSON字符串
     */
    public JSONString(String fanhui) {

        try {
            setfanhui(fanhui);
            fanhui = "[" + fanhui + "]";
            // Starts empty, so a parse failure leaves the length at 0. The object and array
            // getters then keep returning null, while getfanhui still returns the input.
            JSONArray resultArray = new JSONArray();
            try {
                resultArray = new JSONArray(fanhui);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (resultArray.length() > 0) {
                JSONObject resultObject = resultArray.optJSONObject(0);
                setArry(resultArray);
                setObject(resultObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getObject() {
        return jsonobject;
    }

    public void setObject(JSONObject jsonobject) {
        this.jsonobject = jsonobject;
    }

    public String getfanhui() {
        return fanhui;
    }

    public void setfanhui(String fanhui) {
        this.fanhui = fanhui;
    }

    public JSONArray getArrry() {
        return jsonarry;
    }

    public void setArry(JSONArray jsonarry) {
        this.jsonarry = jsonarry;
    }

    /**
     * For each object in the array text, puts editkey with editvalues when the object has key keys
     * whose getString value equals values. Other objects are left as they are. For example,
     * [{"id":"1"},{"id":"2"}] with keys id, values 2, editkey read and editvalues 1 adds
     * "read":"1" to the second object only.
     */
    public String moveString(String newstring, String keys, String values,
                             String editkey, String editvalues) {
        String fanhui = newstring;

        try {
            JSONArray noticearr = new JSONArray(newstring);
            for (int i = 0; i < noticearr.length(); i++) {
                JSONObject jsonObject = noticearr.getJSONObject(i);
                Iterator<String> it = jsonObject.keys();
                boolean matched = false;
                while (it.hasNext()) {
                    String key = it.next();
                    String value = jsonObject.getString(key);
                    if (value.equals(values) && key.equals(keys)) {
                        // The put waits until the key scan ends, since adding a new key while
                        // iterating can throw.
                        matched = true;
                    }
                }
                if (matched) {
                    jsonObject.put(editkey, editvalues);
                }
                noticearr.put(i, jsonObject);

            }

            // Assigned only after the whole loop, so an exception on any element, including one
            // that is not an object, returns the input unchanged rather than a partly edited
            // array.
            fanhui = noticearr.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fanhui;
    }

    /**
     * Like moveString, except that a matching object receives every entry of newdoc. Each key and
     * value is converted with toString, and existing keys of the same name are overwritten.
     */
    public String moveDoc(String newstring, String keys, String values,
                          Doc newdoc) {
        String fanhui = newstring;

        try {
            JSONArray noticearr = new JSONArray(newstring);
            for (int i = 0; i < noticearr.length(); i++) {
                JSONObject jsonObject = noticearr.getJSONObject(i);
                Iterator<String> it = jsonObject.keys();
                boolean matched = false;
                while (it.hasNext()) {
                    String key = it.next();
                    String value = jsonObject.getString(key);
                    if (value.equals(values) && key.equals(keys)) {
                        matched = true;
                        break;
                    }
                }
                if (matched) {

                    Iterator iter = newdoc.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        jsonObject.put(entry.getKey().toString(), entry.getValue().toString());
                    }
                }
                noticearr.put(i, jsonObject);// 替换

            }

            fanhui = noticearr.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return fanhui;
    }

    /**
     * Parses array text into one Doc per object, storing every value through getString. Docs are
     * added as each object finishes, so a failure on a later element returns the Docs parsed
     * before it. Text that does not parse at all gives an empty list.
     */
    public static List getlist(String newstring) {
        List nlist = new ArrayList();

        try {
            JSONArray noticearr = new JSONArray(newstring);
            for (int i = 0; i < noticearr.length(); i++) {
                JSONObject jsonObject = noticearr.getJSONObject(i);
                Iterator<String> it = jsonObject.keys();
                Doc doc = new Doc();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = jsonObject.getString(key);
                    doc.put(key, value);
                }
                nlist.add(doc);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return nlist;
    }

    /**
     * The reverse of getlist. Each Doc becomes one object in list order, with keys and values
     * converted by toString, so a number put into a Doc comes out as a JSON string.
     */
    public JSONArray ListgetJosnarray(List<Doc> nlist) {
        JSONArray noticearr = new JSONArray();

        try {
            for (Doc doc : nlist) {
                JSONObject jsonObject = new JSONObject();
                Iterator iter = doc.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    jsonObject.put(entry.getKey().toString(), entry.getValue().toString());
                }
                noticearr.put(jsonObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return noticearr;
    }

    /**
     * Reads the counters from the first array element into a new Notice. If a required counter is
     * missing, the exception is caught, yet notice is still assigned, keeping only the counters
     * read before the failure. The last three counters are read only when wodefenxiang is present
     * and not null.
     */
    public void setnewsNotice(String newstring) {
        Notice notice = new Notice();
        try {
            JSONArray noticearr = new JSONArray(newstring);
            notice.setAtmeCount(noticearr.getJSONObject(0).getInt("atmeCount"));
            notice.setMsgCount(noticearr.getJSONObject(0).getInt("msgCount"));
            notice.setReviewCount(noticearr.getJSONObject(0).getInt("reviewCount"));
            notice.setNewFansCount(noticearr.getJSONObject(0).getInt("newFansCount"));
            if (!noticearr.getJSONObject(0).isNull("wodefenxiang")) {
                notice.setwodefenxiang(noticearr.getJSONObject(0).getInt("wodefenxiang"));
                notice.setchengzhangdangan(noticearr.getJSONObject(0).getInt("chengzhangdangan"));
                notice.setjiankangdangan(noticearr.getJSONObject(0).getInt("jiankangdangan"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.notice = notice;
    }

    /**
     * Starts from the no-arg instance. If the stream text fails to parse, the result holds the new
     * raw text but keeps the default object and array from that constructor.
     */
    public static JSONString parse(InputStream inputStream) throws IOException {
        JSONString result = new JSONString();
        try {
            String fanhui = StringUtils.inputStream2String(inputStream);
            Log.d("test", "fanhui====" + fanhui);
            result.setfanhui(fanhui);
            fanhui = "[" + fanhui + "]";

            JSONArray resultArray = new JSONArray(fanhui);
            JSONObject resultObject = resultArray.optJSONObject(0);
            result.setObject(resultObject);
            result.setArry(resultArray);


        } catch (JSONException e) {
            // unparsable response: return what has been set so far
        } finally {
            // The stream is closed whether reading and parsing succeed or not. An IOException from
            // reading or closing still reaches the caller.
            inputStream.close();
        }
        return result;

    }


}
