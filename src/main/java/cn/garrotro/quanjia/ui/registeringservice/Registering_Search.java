/*
 * Runs a registration search screen where each change of the search text sends a GET search
 * request for the saved city, and the reply decides which screen comes next. The reply's
 * search_type picks hospital, department or doctor rendering in refreshView. A single entry opens
 * the next screen straight away. Several entries show the first two as rows plus a "more" row that
 * passes the whole result to Search_More. The fields keyword, resultJson and
 * registeringServiceRequestHelper carry state from a request to its reply. A CITYSELECT broadcast
 * updates the city shown in the header and saved in the "city" preferences.
 */
package cn.garrotro.quanjia.ui.registeringservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.BitmapManager;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.registeringservice.RegisteringServiceRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.SharedPreferencesUtils;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.HeaderView.HeaderRightTextListener;
import cn.garrotro.quanjia.widget.HeaderView.HeaderViewListener;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own header, click and network listener, so the header buttons, the cancel and "more"
 * rows, and the search replies all land in methods of this activity.
 */
public class Registering_Search extends BaseActivity implements
        HeaderViewListener, HeaderRightTextListener, OnClickListener,
        DomCallbackListener {

    private HeaderView mHeaderView;
    private AppContext app;
    private LayoutInflater inflater;
    private BitmapManager bmpManager;
    private EditText et_search_content;
    private LinearLayout ll_search_doctor;
    private LinearLayout ll_search_hospital;
    private LinearLayout ll_search_keshi;
    /**
     * Backs the "city" preferences file, which keeps the chosen city name under "theCity". It is
     * opened in init and read in initView.
     */
    SharedPreferences sharedPreferences;
    /**
     * Created with the activity so it can be registered in onCreate and unregistered in onDestroy,
     * the same instance both times.
     */
    MyBroadcast broadcast = new MyBroadcast();
    private RelativeLayout rl_search_doctor_more;
    private RelativeLayout rl_search_hospital_more;
    private RelativeLayout rl_search_keshi_more;
    /**
     * Points to the helper of the most recent request only. The callback built in loadNumData
     * compares against it to drop older replies, and clearing the search text sets it to null.
     */
    private RegisteringServiceRequestHelper registeringServiceRequestHelper;
    /**
     * Starts as the saved city name, or the default from initView. It is replaced whenever a
     * CITYSELECT broadcast arrives, even with a null city.
     */
    String theCity;
    /**
     * Holds the text last sent to the server. The load methods read it to find the span to
     * highlight.
     */
    private String keyword;
    /**
     * Sent as the "type" extra to Search_More, one value for each "more" row.
     */
    private int DOCTOR = 1, HOSPITAL = 2, KESHI = 3;
    /**
     * Holds the full result array of the last non-empty reply as JSON text. Each "more" row hands
     * it to Search_More unchanged.
     */
    private String resultJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.registration_search);

        // Must run before initView, because initView reads sharedPreferences, which init creates.
        init();

        initView();

        // Listens from creation until onDestroy, so a city picked while another screen is on top
        // is still received.
        registerReceiver(broadcast, new IntentFilter("CITYSELECT"));
    }

    /**
     * Sets up the objects the rest of the screen needs, the inflater for result rows and the
     * preferences used for the city, before any view is touched.
     */
    private void init() {
        app = (AppContext) getApplication();
        inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(
                getResources(), R.drawable.logo_default1));
        // MODE_PRIVATE keeps the "city" file to this app. The broadcast receiver writes to it and
        // initView reads from it.
        sharedPreferences = getSharedPreferences("city", MODE_PRIVATE);
    }

    /**
     * Picks the screen action from search_type and the number of entries, and it is only called
     * with a non-empty array. For example, type 1 with three entries calls loadHospitalData, which
     * shows two rows and the hospital "more" row. Type 1 with one entry skips the list and opens
     * SelectKeShi. Type 2 goes to loadKeShiData and type 3 to loadDotorData.
     */
    private void refreshView(int qtype, JSONArray jsonArray) {

        switch (qtype) {
            case 1:
                // With exactly two entries the list path is still taken, so both rows show and the
                // "more" row is visible as well.
                if (jsonArray.length() > 1) {
                    loadHospitalData(jsonArray);
                } else {
                    // A single hospital is treated as already chosen, so entry 0 is read directly.
                    // onDataChanged has ensured the array is not empty.
                    final String uid = jsonArray.optJSONObject(0).optString(
                            "unit_id");
                    final String unit_name = jsonArray.optJSONObject(0)
                            .optString("unit_name");
                    // The hospital id and name go to shared preferences before the next activity
                    // starts, so the next screen can read them from there. Only the name also
                    // travels as the "hospital" extra.
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "uid", uid);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "hospital_name",
                            unit_name);
                    Intent intent = new Intent(this,
                            SelectKeShi.class);
                    intent.putExtra("hospital", unit_name);
                    startActivity(intent);
                }
                break;
            case 2:
                // search_type 2 with several entries uses loadKeShiData. With one entry it opens
                // the doctor page, just as type 3 does.
                if (jsonArray.length() > 1) {
                    loadKeShiData(jsonArray);
                } else {
                    final String doctor_name = jsonArray.optJSONObject(0)
                            .optString("doctor_name");
                    final String zcid = jsonArray.optJSONObject(0).optString(
                            "zcid");
                    final String unit_name = jsonArray.optJSONObject(0)
                            .optString("unit_name");
                    final String dep_name = jsonArray.optJSONObject(0)
                            .optString("dep_name");
                    final String doctor_id = jsonArray.optJSONObject(0)
                            .optString("doctor_id");
                    final String uid = jsonArray.optJSONObject(0).optString(
                            "unit_id");
                    final String depid = jsonArray.optJSONObject(0).optString(
                            "dep_id");
                    // Saves all seven fields of the single entry as the current selection, the
                    // same keys the row click listeners write, so DoctorInformation sees the same
                    // data however it was reached.
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "docid", doctor_id);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "uid", uid);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "depid", depid);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "hospital_name",
                            unit_name);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "keshi_name", dep_name);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "doctor_name",
                            doctor_name);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "zcid", zcid);
                    // from_search is set to true here and in the doctor row listener.
                    Intent intent = new Intent(this,DoctorInformation.class);
                    intent.putExtra("doctor_id", doctor_id);
                    intent.putExtra("from_search",true);
                    startActivity(intent);
                }
                break;
            case 3:
                if (jsonArray.length() > 1) {
                    // search_type 3 with several entries uses loadDotorData, which is the only
                    // loader that shows the doctor "more" row.
                    loadDotorData(jsonArray);
                } else {
                    final String doctor_name = jsonArray.optJSONObject(0)
                            .optString("doctor_name");
                    final String zcid = jsonArray.optJSONObject(0).optString(
                            "zcid");
                    final String unit_name = jsonArray.optJSONObject(0)
                            .optString("unit_name");
                    final String dep_name = jsonArray.optJSONObject(0)
                            .optString("dep_name");
                    final String doctor_id = jsonArray.optJSONObject(0)
                            .optString("doctor_id");
                    final String uid = jsonArray.optJSONObject(0).optString(
                            "unit_id");
                    final String depid = jsonArray.optJSONObject(0).optString(
                            "dep_id");
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "docid", doctor_id);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "uid", uid);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "depid", depid);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "hospital_name",
                            unit_name);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "keshi_name", dep_name);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "doctor_name",
                            doctor_name);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "zcid", zcid);
                    Intent intent = new Intent(this,
                            DoctorInformation.class);
                    intent.putExtra("doctor_id", doctor_id);
                    intent.putExtra("from_search",true);
                    startActivity(intent);
                }
                break;
        }

    }

    /**
     * Shows exactly the first two entries and then reveals only the doctor "more" row. It is
     * called only when refreshView has seen more than one entry, so indexes 0 and 1 always exist.
     * Any further entries are reached through Search_More using resultJson.
     */
    private void loadDotorData(JSONArray jsonArray) {
        // Clears rows left from an earlier reply first. Without it, every keystroke would add two
        // more rows under the old ones.
        ll_search_doctor.removeAllViews();
        int i = 0;
        // Loops a fixed two times, not over jsonArray.length(). That is why it relies on
        // refreshView having checked for more than one entry.
        for (i = 0; i < 2; i++) {
            final String doctor_name = jsonArray.optJSONObject(i).optString(
                    "doctor_name");
            final String zcid = jsonArray.optJSONObject(i).optString("zcid");
            final String unit_name = jsonArray.optJSONObject(i).optString(
                    "unit_name");
            final String dep_name = jsonArray.optJSONObject(i).optString(
                    "dep_name");
            final String doctor_id = jsonArray.optJSONObject(i).optString(
                    "doctor_id");
            final String uid = jsonArray.optJSONObject(i).optString("unit_id");
            final String depid = jsonArray.optJSONObject(i)
                    .optString("dep_id");
            // A null parent means the row gets no layout parameters from ll_search_doctor until
            // addView supplies default ones.
            View viewItem = inflater.inflate(R.layout.search_doctor_item, null);
            TextView tv_doctor_name = (TextView) viewItem
                    .findViewById(R.id.tv_doctor_name);
            TextView tv_doctor_level = (TextView) viewItem
                    .findViewById(R.id.tv_doctor_level);
            TextView tv_hospital_name = (TextView) viewItem
                    .findViewById(R.id.tv_hospital_name);
            TextView tv_keshi = (TextView) viewItem
                    .findViewById(R.id.tv_keshi);

            // Highlights the first occurrence of the typed keyword. For example, with name "Li
            // Wei" and keyword "Wei", start is 3 and end is 6. Only that span is colored, and the
            // rest keeps the default text color. If the keyword is absent, the plain name is shown
            // instead.
            if (doctor_name.contains(keyword)) {
                int start = doctor_name.indexOf(keyword);
                int end = start + keyword.length();
                SpannableString ss = new SpannableString(doctor_name);
                ss.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#815195")),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_doctor_name.setText(ss);
            } else {
                tv_doctor_name.setText(doctor_name);
            }
            tv_doctor_level.setText(zcid);
            tv_hospital_name.setText(unit_name);
            tv_keshi.setText(dep_name);
            // Each row captures its own final copies of the entry's fields, so a tap saves that
            // row's data even after later replies rebuild the list.
            viewItem.setClickable(true);
            viewItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Registering_Search.this,
                            DoctorInformation.class);
                    intent.putExtra("doctor_id", doctor_id);
                    intent.putExtra("from_search",true);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "docid", doctor_id);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "uid", uid);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "depid", depid);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "hospital_name",
                            unit_name);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "keshi_name", dep_name);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "doctor_name",
                            doctor_name);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "zcid", zcid);
                    startActivity(intent);
                }
            });
            ll_search_doctor.addView(viewItem);
        }
        // Leaves only the doctor "more" row visible, so that tap sends DOCTOR as the type to
        // Search_More.
        rl_search_doctor_more.setVisibility(View.VISIBLE);
        rl_search_keshi_more.setVisibility(View.GONE);
        rl_search_hospital_more.setVisibility(View.GONE);

    }

    /**
     * Renders department results with the doctor row layout and the same fields as loadDotorData.
     * The rows are added to ll_search_doctor, and the department "more" row is shown. As in
     * loadDotorData, it shows exactly two entries.
     */
    private void loadKeShiData(JSONArray jsonArray) {
        // Only ll_search_doctor is cleared here because it is the container these rows are added
        // to.
        ll_search_doctor.removeAllViews();
        int i = 0;
        for (i = 0; i < 2; i++) {
            final String doctor_name = jsonArray.optJSONObject(i).optString(
                    "doctor_name");
            final String zcid = jsonArray.optJSONObject(i).optString("zcid");
            final String unit_name = jsonArray.optJSONObject(i).optString(
                    "unit_name");
            final String dep_name = jsonArray.optJSONObject(i).optString(
                    "dep_name");
            final String doctor_id = jsonArray.optJSONObject(i).optString(
                    "doctor_id");
            final String uid = jsonArray.optJSONObject(i).optString("unit_id");
            final String depid = jsonArray.optJSONObject(i)
                    .optString("dep_id");
            View viewItem = inflater.inflate(R.layout.search_doctor_item, null);
            TextView tv_doctor_name = (TextView) viewItem
                    .findViewById(R.id.tv_doctor_name);
            TextView tv_doctor_level = (TextView) viewItem
                    .findViewById(R.id.tv_doctor_level);
            TextView tv_hospital_name = (TextView) viewItem
                    .findViewById(R.id.tv_hospital_name);
            TextView tv_keshi = (TextView) viewItem
                    .findViewById(R.id.tv_keshi);

            if (doctor_name.contains(keyword)) {
                int start = doctor_name.indexOf(keyword);
                int end = start + keyword.length();
                SpannableString ss = new SpannableString(doctor_name);
                ss.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#815195")),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_doctor_name.setText(ss);
            } else {
                tv_doctor_name.setText(doctor_name);
            }
            tv_doctor_level.setText(zcid);
            tv_hospital_name.setText(unit_name);
            tv_keshi.setText(dep_name);
            viewItem.setClickable(true);
            // A tap saves the row's doctor, hospital and department fields to shared preferences
            // and then opens DoctorInformation. Only doctor_id is passed as an extra.
            viewItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Registering_Search.this,
                            DoctorInformation.class);
                    intent.putExtra("doctor_id", doctor_id);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "docid", doctor_id);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "uid", uid);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "depid", depid);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "hospital_name",
                            unit_name);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "keshi_name", dep_name);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "doctor_name",
                            doctor_name);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "zcid", zcid);
                    startActivity(intent);
                }
            });
            ll_search_doctor.addView(viewItem);
        }
        // Hides the other two "more" rows so a tap can only send KESHI to Search_More.
        rl_search_doctor_more.setVisibility(View.GONE);
        rl_search_keshi_more.setVisibility(View.VISIBLE);
        rl_search_hospital_more.setVisibility(View.GONE);

    }

    /**
     * Fills ll_search_hospital with the first two hospital entries, each showing its name and
     * level. Tapping a row opens department selection for that hospital.
     */
    private void loadHospitalData(JSONArray jsonArray) {
        ll_search_hospital.removeAllViews();
        int i = 0;
        for (i = 0; i < 2; i++) {
            final String uid = jsonArray.optJSONObject(i).optString("unit_id");
            final String unit_name = jsonArray.optJSONObject(i).optString(
                    "unit_name");
            // unit_level is only displayed, so it is not captured as final for the click listener,
            // unlike uid and unit_name.
            String unit_level = jsonArray.optJSONObject(i).optString(
                    "unit_level");
            View viewItem = inflater.inflate(R.layout.search_hospital_item,
                    null);
            TextView tv_hospital_name = (TextView) viewItem
                    .findViewById(R.id.tv_hospital_name);
            // Highlights the first match of the keyword in the hospital name. For example, with
            // name "City Hospital" and keyword "City", start is 0 and end is 4, so only "City" is
            // colored.
            if (unit_name.contains(keyword)) {
                int start = unit_name.indexOf(keyword);
                int end = start + keyword.length();
                SpannableString ss = new SpannableString(unit_name);
                ss.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#815195")),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_hospital_name.setText(ss);
            } else {
                tv_hospital_name.setText(unit_name);
            }
            TextView tv_hospital_level = (TextView) viewItem
                    .findViewById(R.id.tv_hospital_level);
            tv_hospital_level.setText(unit_level);
            viewItem.setClickable(true);
            viewItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Saves the same two preference keys as the single-hospital path in
                    // refreshView, so SelectKeShi gets the same input whichever way it is reached.
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "uid", uid);
                    SharedPreferencesUtils.setParam(
                            getApplicationContext(), "hospital_name",
                            unit_name);
                    Intent intent = new Intent(Registering_Search.this,
                            SelectKeShi.class);
                    intent.putExtra("hospital", unit_name);
                    startActivity(intent);
                }
            });
            ll_search_hospital.addView(viewItem);
        }
        // Only the hospital "more" row stays visible, so that tap sends HOSPITAL to Search_More.
        rl_search_doctor_more.setVisibility(View.GONE);
        rl_search_keshi_more.setVisibility(View.GONE);
        rl_search_hospital_more.setVisibility(View.VISIBLE);

    }

    private void initView() {
        // Falls back to the default label when no city has been chosen yet. That default is only
        // shown in the header and is not written back.
        theCity = sharedPreferences.getString("theCity", "全国");
        mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("挂号服务");
        mHeaderView.setHeaderViewListener(this);
        // The right-hand header text shows the city. Tapping it calls rightTextClickListener
        // through the listener registered below.
        mHeaderView.setRightTextVisible();
        mHeaderView.setRightText(theCity);
        mHeaderView.setRightTextColor(getResources().getColor(
                R.color.miao3_theme_purple));
        mHeaderView.setHeaderRightTextListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
        rl_search_doctor_more = (RelativeLayout) findViewById(R.id.rl_search_doctor_more);
        rl_search_hospital_more = (RelativeLayout) findViewById(R.id.rl_search_hospital_more);
        rl_search_keshi_more = (RelativeLayout) findViewById(R.id.rl_search_keshi_more);
        ll_search_doctor = (LinearLayout) findViewById(R.id.ll_search_doctor);
        ll_search_hospital = (LinearLayout) findViewById(R.id.ll_search_hospital);
        ll_search_keshi = (LinearLayout) findViewById(R.id.ll_search_keshi);
        // All three "more" rows and the cancel button share onClick, which tells them apart by
        // view id.
        rl_search_doctor_more.setOnClickListener(this);
        rl_search_hospital_more.setOnClickListener(this);
        rl_search_keshi_more.setOnClickListener(this);
        et_search_content = (EditText) findViewById(R.id.et_search_content);
        // The search runs on every text change, not on submit. Each non-empty edit clears all
        // three lists and sends a fresh request, so the screen shows results for the latest text
        // only.
        et_search_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Empty text never reaches loadNumData, so the load methods never highlight with
                // an empty keyword.
                if (!StringUtils.isEmpty(s.toString())) {
                    ll_search_doctor.removeAllViews();
                    ll_search_hospital.removeAllViews();
                    ll_search_keshi.removeAllViews();
                    // keyword is kept in a field because the load methods use it later to highlight
                    // the keyword. It must be set before loadNumData so that the reply's
                    // highlighting matches the text that was sent.
                    keyword = s.toString();
                    loadNumData(keyword);
                } else {
                    // On empty text, for example after the cancel button clears the field, the
                    // lists and all "more" rows are hidden.
                    ll_search_doctor.removeAllViews();
                    ll_search_hospital.removeAllViews();
                    ll_search_keshi.removeAllViews();
                    rl_search_doctor_more.setVisibility(View.GONE);
                    rl_search_hospital_more.setVisibility(View.GONE);
                    rl_search_keshi_more.setVisibility(View.GONE);
                    // A reply still on its way for the old keyword is not shown.
                    registeringServiceRequestHelper = null;
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Returns true only for an Enter key event, which consumes it so Enter does nothing in the
        // field. Editor actions with a null event return false and keep their default handling.
        et_search_content.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // 修改回车键功能
                return event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
    }

    /**
     * Header "more" callback from HeaderViewListener. It has nothing to do on this screen.
     */
    @Override
    public void moreClickListener() {

    }

    @Override
    public void pressBackListener() {
        finish();
    }

    /**
     * Opens SelectCity. The city itself comes back later through the CITYSELECT broadcast, not
     * through an activity result.
     */
    @Override
    public void rightTextClickListener() {
        Intent intent = new Intent(this, SelectCity.class);
        startActivity(intent);

    }

    /**
     * Receives the chosen city. It updates theCity, the saved preference and the header text, so a
     * later visit to this screen starts with the same city.
     */
    class MyBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The editor is created on every broadcast, but it is only committed when a non-null
            // city arrives.
            Editor editor = sharedPreferences.edit();
            if (action.equals("CITYSELECT")) {
                String city = intent.getStringExtra("city");
                theCity = city;
                // A missing city extra skips saving, so the stored "theCity" keeps its old value.
                // The header is still updated with the extra below.
                if (theCity != null) {
                    System.out.println(theCity);
                    // Besides the fixed "theCity" key, the city name is also stored under a key
                    // equal to itself.
                    editor.putString(city, city);
                    editor.putString("theCity", theCity);
                    editor.commit();
                }
                // Runs whether or not a city was present.
                mHeaderView.setRightText(city);
            }
        }
    }

    @Override
    public void onDataChanged(String thread_tag, Object object) {
        // Only a non-empty result fills the lists. A missing or empty result hides the "more"
        // rows.
        JSONObject data = ((JSONObject) object).optJSONObject("data");
        // The reply is expected as a JSONObject with a "data" object. optInt gives 0 when
        // search_type is missing, and 0 matches no case in refreshView.
        int search_type = data.optInt("search_type");
        JSONArray result = data.optJSONArray("result");
        if (result != null && result.length() > 0) {
            // Stored before rendering, so a "more" tap always sends the array that produced the
            // rows on screen.
            resultJson = result.toString();
            refreshView(search_type, result);
        } else {
            rl_search_doctor_more.setVisibility(View.GONE);
            rl_search_hospital_more.setVisibility(View.GONE);
            rl_search_keshi_more.setVisibility(View.GONE);
        }

    }

    /**
     * Errors from any request, including older ones, are only shown as a toast. They leave the
     * lists and resultJson unchanged.
     */
    @Override
    public void onError(String errorCode, String errorMessage) {
        MyToast.showToast(errorMessage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Unregistering a receiver that is not registered
        // throws, so the two must stay matched.
        unregisterReceiver(broadcast);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                // Clearing the text runs onTextChanged with empty input, which hides the results
                // and drops pending replies.
                et_search_content.setText("");
                break;
            case R.id.rl_search_doctor_more:
                Intent intent = new Intent(this, Search_More.class);
                // resultJson holds the most recent non-empty result. It stays null if no search
                // has returned any entries yet.
                intent.putExtra("stringArray", resultJson);
                intent.putExtra("type", DOCTOR);
                startActivity(intent);
                break;
            case R.id.rl_search_hospital_more:
                Intent intent_hospital = new Intent(this, Search_More.class);
                intent_hospital.putExtra("stringArray", resultJson);
                intent_hospital.putExtra("type", HOSPITAL);
                startActivity(intent_hospital);
                break;
            case R.id.rl_search_keshi_more:
                Intent intent_keshi = new Intent(this, Search_More.class);
                intent_keshi.putExtra("stringArray", resultJson);
                intent_keshi.putExtra("type", KESHI);
                startActivity(intent_keshi);
                break;
        }

    }

    /**
     * Builds a new helper for each request and makes it the current one before sending. The
     * wrapped callback can then tell a stale reply apart by identity.
     */
    private void loadNumData(String info) {
        // The final local lets the anonymous callback compare its own helper with the field once
        // the reply arrives.
        final RegisteringServiceRequestHelper helper = new RegisteringServiceRequestHelper(
                this, "myregistration_service");
        // Set before sendGETRequest so a reply that arrives quickly still matches the field.
        registeringServiceRequestHelper = helper;
        helper.setUiDataListener(new DomCallbackListener() {

            @Override
            public void onDataChanged(String thread_tag, Object object) {
                // Only the reply to the most recent request updates the screen.
                if (helper == registeringServiceRequestHelper) {
                    Registering_Search.this.onDataChanged(thread_tag, object);
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // Errors are passed on without the current-request check that data replies go
                // through.
                Registering_Search.this.onError(errorCode, errorMessage);
            }
        });
        // Fills the query parameters in an instance initializer of an anonymous HashMap subclass.
        // The suppression covers the serialVersionUID warning for that subclass.
        @SuppressWarnings("serial")
        HashMap<String, Object> params = new HashMap<String, Object>() {
            {
                // Reads the city id from shared preferences, with 11111 used when none is stored.
                put("area_id", SharedPreferencesUtils.getParam(
                        getApplicationContext(), "city_id", 11111));
                try {
                    // The keyword is URL-encoded as UTF-8 here before it goes to the helper. If
                    // encoding threw, "keyword" would be left out of the map.
                    put("keyword", URLEncoder.encode(info, "utf8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                put("page_num", 1);
                // A single page of up to 100 results is requested. That whole page becomes
                // resultJson for Search_More.
                put("page_size", 100);
            }
        };
        // Sends through the field, which at this point is the same object as helper.
        registeringServiceRequestHelper.sendGETRequest(URLs.ACTION_HOSPITAL_SEARCH, params);
    }

    /**
     * Reports the pause to both analytics agents after the base class, matching onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPause(this);// 友盟
    }

    /**
     * Resumes both analytics agents so each visit to this screen is tracked as a session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onResume(this);// 友盟
    }

}
