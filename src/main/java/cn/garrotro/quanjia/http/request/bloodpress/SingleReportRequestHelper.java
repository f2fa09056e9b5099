/*
 * Builds a BPSingleReport from a status-200 JSON reply and passes it to notifyDataChanged; other
 * statuses go to notifyErrorHappened with "msg". Fields are copied as strings with optString, so
 * absent keys become empty strings rather than failures. When "data" is an object, the five weekly
 * summary fields are always copied. Today's measurement, activity and advice fields are copied
 * only when "today_flag" is "1".
 */
package cn.garrotro.quanjia.http.request.bloodpress;

import android.content.Context;
import android.text.TextUtils;

import cn.garrotro.quanjia.bean.bloodpress.BPSingleReport;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleReportRequestHelper  extends RequestHelper {

    public SingleReportRequestHelper(Context context, String action) {
        super(context, action);
    }

    @Override
    protected void disposeVolleyError(VolleyError volleyError) {
        // A null error is reported with the text "NULL".
        notifyErrorHappened("errorCode", volleyError == null ? "NULL" : volleyError.getMessage());
    }

    @Override
    protected void disposeResponse(String action, String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jobject = new JSONObject(response);
                int status = jobject.getInt("status");
                if (status == 200) {

                    // optJSONObject returns null when "data" is missing or not an object; the
                    // report is then still sent, with none of its setters called.
                    JSONObject data = jobject.optJSONObject("data");
                    BPSingleReport bpsr = new BPSingleReport();

                    if (data != null) {

                        // optString yields an empty string for a missing key, so today_flag is
                        // never null and the equals call below cannot throw.
                        String today_flag =data.optString("today_flag");
                        bpsr.setToday_flag(today_flag);
                        bpsr.setBloodpressure_trend(data.optString("bloodpressure_trend"));
                        bpsr.setNearweek_normal_times(data.optString("nearweek_normal_times"));
                        bpsr.setNearweek_abnormal_times(data.optString("nearweek_abnormal_times"));
                        bpsr.setNearweek_total_count(data.optString("nearweek_total_count"));

                        // Only the exact string "1" matches. For example, "0", "" or " 1" send
                        // just the five weekly fields and leave today's fields unset.
                        if (today_flag.equals("1")) {
                            bpsr.setMeasure_time(data.optString("measure_time"));
                            bpsr.setBloodpress_level(data.optString("bloodpress_level"));
                            bpsr.setHeart_rate_level(data.optString("heart_rate_level"));
                            bpsr.setHigh_press(data.optString("high_press"));
                            bpsr.setLow_press(data.optString("low_press"));
                            bpsr.setHeart_rate(data.optString("heart_rate"));
                            bpsr.setPress_dis(data.optString("press_dis"));
                            bpsr.setTip(data.optString("tip"));
                            bpsr.setAdvise_desc(data.optString("advise_desc"));

                            bpsr.setStep(data.optString("step"));
                            bpsr.setAdvice_step(data.optString("advice_step"));
                            bpsr.setSleep(data.optString("sleep"));
                            bpsr.setAdvice_sleep(data.optString("advice_sleep"));
                            bpsr.setWeight(data.optString("weight"));
                            bpsr.setHeight(data.optString("height"));
                            bpsr.setAdvice_weight(data.optString("advice_weight"));
                            bpsr.setM_times(data.optString("m_times"));
                            bpsr.setAdvice_times(data.optString("advice_times"));
                        }

                    }

                    // Reached for every status-200 reply, whether or not "data" was present.
                    notifyDataChanged(action, bpsr);
                } else {
                    // getString throws if "msg" is absent, and the catch below then swallows it,
                    // so no error notification is sent in that case.
                    notifyErrorHappened(status + "", jobject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
