/*
 * Posts step-count and sleep records to the server and reports the outcome through a
 * caller-supplied Handler. Each method builds a fresh UploadeSportsHelper under its own tag and
 * registers a listener that sends empty message 1 on success and 0 on error. It then fills a
 * parameter map with the login token and profile id from the application context plus the record
 * fields, and sends a POST to the matching URL. Device serial and device number are sent as "-1"
 * in both requests.
 */
package cn.garrotro.quanjia.util.sports;

import android.os.Handler;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.sports.UploadeSportsHelper;
import cn.garrotro.quanjia.util.DensityUtil;
import cn.garrotro.quanjia.util.TLog;

import java.util.HashMap;

public class UploadeUtil {
    /**
     * All record values are strings and go into the request unchanged. The handler must be
     * non-null, since both callbacks post to it.
     */
    public static void uploadeStepData(final String step, final String distance, final String calories, final String date, final Handler handler) {
        final AppContext app = DensityUtil.getAppContext();
        UploadeSportsHelper mUploadeSportsHelper = new UploadeSportsHelper(DensityUtil.getAppContext(), "sports_uploade_step");
        mUploadeSportsHelper.setUiDataListener(new DomCallbackListener() {
            @Override
            public void onDataChanged(String thread_tag, Object object) {
                TLog.e("uploadNet", "uploateStep" + object.toString());
                // Message 1 means the upload succeeded; the reply object is only logged.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(String errorCode, String metadata) {
                TLog.e("uploadNet", "errorCode:" + errorCode);
                // Message 0 means failure; the error code is logged and the metadata is dropped.
                handler.sendEmptyMessage(0);
            }
        });
        // The anonymous HashMap subclass fills itself in its instance initializer. Login info must
        // already be present in the application context, since getLoginInfo is dereferenced
        // directly.
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("token", app.getLoginInfo().getToken());
                // The numeric profile id becomes a string by concatenation with an empty string.
                put("profile_id", app.getLoginInfo().getProfile_id() + "");
                put("device_sn", "-1");
                put("device_no", "-1");
                put("date_time", date);
                // appid is fixed at "2"; of the two requests, only the step upload sends it.
                put("appid", "2");
                put("step", step);
                put("distance", distance);
                put("calories", calories);
            }
        };
        mUploadeSportsHelper.sendPOSTRequest(URLs.URL_UPLOATE_STEP, params);
    }

    /**
     * 上报睡眠数据
     *
     * @param dateTime
     * @param start_at
     * @param end_at
     * @param effect_duration//有效时间
     */
    public static void uploadeSleep(final String dateTime, final String start_at, final String end_at, final String effect_duration, final Handler handler) {
        // Same flow as uploadeStepData, but under the tag sleep_uploade_data. The record carries
        // start, end and effective duration instead of step fields, and has no appid.
        final AppContext app = DensityUtil.getAppContext();
        UploadeSportsHelper mUploadeSportsHelper = new UploadeSportsHelper(DensityUtil.getAppContext(), "sleep_uploade_data");
        mUploadeSportsHelper.setUiDataListener(new DomCallbackListener() {
            @Override
            public void onDataChanged(String thread_tag, Object object) {
                TLog.e("uploadNet", "uploateStep" + object.toString());
                // The handler gets the same 1 and 0 codes as the step upload, so a handler shared
                // by both calls cannot tell which upload finished.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(String errorCode, String metadata) {
                TLog.e("uploadNet", "errorCode:" + errorCode);
                handler.sendEmptyMessage(0);
            }
        });
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("token", app.getLoginInfo().getToken());
                put("profile_id", app.getLoginInfo().getProfile_id() + "");
                put("device_sn", "-1");
                put("device_no", "-1");
                put("date_time", dateTime);
                put("start_at", start_at);
                put("end_at", end_at);
                put("effect_duration", effect_duration);
            }
        };
        // The request is sent immediately; the result arrives only through the listener registered
        // above.
        mUploadeSportsHelper.sendPOSTRequest(URLs.URL_UPLOATE_SLEEP, params);
    }
}
