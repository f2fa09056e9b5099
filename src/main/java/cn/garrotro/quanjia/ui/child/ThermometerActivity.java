/*
 * Reads a child's temperature from a Bluetooth thermometer, uploads each reading and shows the
 * latest two readings from the server. At start it requests the current/last pair and a commodity
 * number, then starts the thermometer with this activity as its listener; it stops the thermometer
 * in `onDestroy`. `onConnected` stores the device serial that `uploadTemperature` sends, and
 * `getCommoditySn` stores the number that the buy link appends to its URL. Each of the three
 * requests has its own anonymous listener, so none needs a tag check. A successful upload triggers
 * `getTwiceTemperature` again, which refreshes both reading lines.
 */
package cn.garrotro.quanjia.ui.child;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.ChildUser;
import cn.garrotro.quanjia.bean.TemperatureBean;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.CareOldRequestHelper;
import cn.garrotro.quanjia.http.request.GetTwiceTemperatureRequestHelper;
import cn.garrotro.quanjia.http.request.child.GetTemperatureSnRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.ui.miaomoment.MiaoServiceDetailActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.widget.HeaderView;

import device.thermometer.BleThermometer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 测量体温：蓝牙体温计（BleThermometer）的读数显示后上传（v1/children/temperature/upload），
 * 再显示最近两次体温（GetTwiceTemperatureRequestHelper）；没有体温计时可按商品编号
 * （GetTemperatureSnRequestHelper）去购买。右上角进入体温历史。Extra: child (ChildUser)。
 */
public class ThermometerActivity extends BaseActivity implements HeaderView.HeaderViewListener,
        BleThermometer.Listener {

    private AppContext app;
    private User user;
    private ChildUser child;
    private BleThermometer thermometer;
    private TextView tv_state, tv_temperature, tv_device_sn, tv_current, tv_last, tv_buy_device;
    /**
     * Stays "" until `onConnected`, so any reading uploaded before that carries an empty serial.
     */
    private String device_sn = "";
    /**
     * Stays "" until the commodity request returns or if it fails; a tap on the buy link before
     * then opens the bare URL prefix.
     */
    private String commodity_sn = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thermometer);
        app = (AppContext) getApplicationContext();
        user = app.getLoginInfo();
        child = (ChildUser) getIntent().getSerializableExtra("child");

        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.setTitleText("测量体温");
        header.setHeaderViewListener(this);
        header.setRightTextVisible();
        header.setRightText("历史记录");
        header.setHeaderRightTextListener(new HeaderView.HeaderRightTextListener() {
            @Override
            public void rightTextClickListener() {
                Intent intent = new Intent(ThermometerActivity.this, TemperatureHistoryActivity.class);
                // The history screen receives the child id as a string.
                intent.putExtra("child_id", child.getBe_followed_user() + "");
                startActivity(intent);
            }
        });
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_temperature = (TextView) findViewById(R.id.tv_temperature);
        tv_device_sn = (TextView) findViewById(R.id.tv_device_sn);
        tv_current = (TextView) findViewById(R.id.tv_current);
        tv_last = (TextView) findViewById(R.id.tv_last);
        tv_buy_device = (TextView) findViewById(R.id.tv_buy_device);
        tv_buy_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThermometerActivity.this, MiaoServiceDetailActivity.class);
                intent.putExtra("url", URLs.ACTION_NEEDGOODS_URL + commodity_sn);
                startActivity(intent);
            }
        });

        // Both requests start before Bluetooth does, and their results arrive asynchronously in
        // any order.
        getTwiceTemperature();
        getCommoditySn();
        thermometer = new BleThermometer(this);
        // This activity receives `onConnected`, `onTemperature` and `onDisconnected`.
        thermometer.start(this);
    }

    @Override
    protected void onDestroy() {
        // The thermometer is stopped before `super.onDestroy` so its callbacks end while the
        // activity is still alive.
        thermometer.stop();
        super.onDestroy();
    }

    @Override
    public void onConnected(String sn) {
        device_sn = sn;
        tv_state.setText("体温计已连接");
        tv_device_sn.setText("设备序列号：" + sn);
        // Nothing shows the buy link again, so it stays hidden after a disconnect.
        tv_buy_device.setVisibility(View.GONE);
    }

    @Override
    public void onTemperature(float celsius) {
        // `Locale.US` keeps a dot as the decimal mark at one decimal place, so 36.84 shows
        // "36.8℃".
        tv_temperature.setText(String.format(Locale.US, "%.1f℃", celsius));
        // Every reading is uploaded; repeated readings are not filtered out.
        uploadTemperature(celsius);
    }

    @Override
    public void onDisconnected() {
        tv_state.setText("体温计未连接");
    }

    /** 上传一次体温，成功后刷新最近两次 */
    private void uploadTemperature(final float celsius) {
        RequestHelper helper = new CareOldRequestHelper(this, Action.UPLOAD_CHILD_TEMPERATURE_ACTION);
        helper.setUiDataListener(new DomCallbackListener() {
            @Override
            public void onDataChanged(String tag, Object data) {
                try {
                    // The raw response is turned into a string and parsed as JSON; a parse failure
                    // is only printed and the screen is not changed.
                    JSONObject json = new JSONObject("" + data);
                    // This endpoint signals success with status 200; any other status shows the
                    // server's msg, or "上传失败" when msg is missing.
                    if (json.optInt("status") == 200) {
                        getTwiceTemperature();
                    } else {
                        MyToast.showToast(json.optString("msg", "上传失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                MyToast.showToast("体温上传失败");
            }
        });
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("token", user.getToken());
            put("profile_id", user.getProfile_id() + "");
            put("children_id", child.getBe_followed_user() + "");
            // The same one-decimal US format as the display, so the uploaded value matches what
            // the user sees.
            put("temperature", String.format(Locale.US, "%.1f", celsius));
            // The device clock in epoch milliseconds.
            put("time", System.currentTimeMillis() + "");
            put("device_sn", device_sn);
        }};
        helper.sendPOSTRequest(URLs.UPLOAD_CHILD_TEMPERATURE, params);
    }

    private void getTwiceTemperature() {
        RequestHelper helper = new GetTwiceTemperatureRequestHelper(this, Action.GET_TWICE_CHILD_TEMPERATURE_ACTION);
        helper.setUiDataListener(new DomCallbackListener() {
            @Override
            public void onDataChanged(String tag, Object data) {
                // The helper is expected to return a map with "current" and "last" entries; a
                // missing entry is null and shows "暂无".
                Map<String, Object> map = (Map<String, Object>) data;
                showReading(tv_current, "本次", (TemperatureBean) map.get("current"));
                showReading(tv_last, "上次", (TemperatureBean) map.get("last"));
            }

            // Errors are ignored, so the previous lines stay on screen.
            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        // Unlike the upload, this map holds the ids as raw numbers and passes them to the GET
        // helper unconverted.
        HashMap<String, Object> params = new HashMap<String, Object>() {{
            put("token", user.getToken());
            put("profile_id", user.getProfile_id());
            put("children_id", child.getBe_followed_user());
        }};
        helper.sendGETRequest(URLs.GET_TWICE_CHILD_TEMPERATURE, params);
    }

    private void showReading(TextView tv, String label, TemperatureBean bean) {
        // A missing bean or an empty time gives, for example, "上次：暂无".
        if (bean == null || TextUtils.isEmpty(bean.getTime())) {
            tv.setText(label + "：暂无");
            return;
        }
        String time = bean.getTime();
        try {
            // The time is treated as epoch milliseconds; a non-numeric value is printed as a stack
            // trace and then shown as the raw string.
            time = TimeUtil.getDateStr(Long.parseLong(time), false);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // For example label 本次, temperature 36.5 and a parsed time give "本次：36.5℃  " followed by
        // the formatted date.
        tv.setText(label + "：" + bean.getTemperature() + "℃  " + time);
    }

    /** 体温计商品编号，用于购买页面 */
    private void getCommoditySn() {
        RequestHelper helper = new GetTemperatureSnRequestHelper(this, Action.GET_SN_ACTION);
        helper.setUiDataListener(new DomCallbackListener() {
            @Override
            public void onDataChanged(String tag, Object data) {
                // Concatenation turns the result into a string, so a null result becomes the text
                // "null".
                commodity_sn = "" + data;
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        HashMap<String, Object> params = new HashMap<String, Object>() {{
            put("token", user.getToken());
            put("profile_id", user.getProfile_id());
        }};
        helper.sendGETRequest(URLs.GET_COMMODITY_NO, params);
    }

    @Override
    public void moreClickListener() {
    }

    @Override
    public void pressBackListener() {
        finish();
    }
}
