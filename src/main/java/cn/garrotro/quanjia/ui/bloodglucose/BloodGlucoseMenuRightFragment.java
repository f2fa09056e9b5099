/*
 * Shows the blood-glucose report of today's reading in the right menu by parsing a JSON reply into
 * the bglucose_report layout. A reply can arrive two ways: when the view is created it reads the
 * last kept reply from BloodGlucoseMainFragment, and later the broadcast receiver delivers new
 * ones; both go through setData. The level (-2..4) selects one of seven markers and labels, the
 * period (1..7) selects one of seven measurement slots, and three ring views show weight, steps
 * and test counts. The receiver exists between onCreateView and onDestroyView.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.bloodpressure.DrawCircleProgress;
import cn.garrotro.quanjia.ui.doctorconsultation.DoctorConsultationActivity;
import cn.garrotro.quanjia.ui.registeringservice.RegisteringWebviewActivity;
import cn.garrotro.quanjia.util.TextColorUtil;
import cn.garrotro.quanjia.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Right slide menu of the blood-glucose home: the report of today's reading. It shows the
 * v1/bg/singlereport reply that BloodGlucoseMainFragment broadcasts
 * ("bg_right_menu_data_change_broadcast", action 11, extra "data"), or the last one it kept.
 */
public class BloodGlucoseMenuRightFragment extends Fragment implements View.OnClickListener {

    /**
     * Action value the broadcast must carry; other actions sent under the same filter name are
     * ignored.
     */
    private static final int CHANGE_DATA = 11;
    /**
     * Indexed by period - 1; the order must match R.array.bloodglucose_measure_time so the slot
     * and the title name agree.
     */
    private static final int[] PERIOD_IDS = {R.id.tv_breakfast_bmeal, R.id.tv_breakfast_ameal,
            R.id.tv_lunch_bmeal, R.id.tv_lunch_ameal, R.id.tv_dinner_bmeal, R.id.tv_dinner_ameal, R.id.tv_morning};
    /**
     * Indexed by level + 2: level -2 uses index 0 and level 4 uses index 6; LEVEL_TV_IDS below
     * follows the same order.
     */
    private static final int[] LEVEL_IMG_IDS = {R.id.level1, R.id.level2, R.id.level3, R.id.level4,
            R.id.level5, R.id.level6, R.id.level7};
    private static final int[] LEVEL_TV_IDS = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7};

    private View root;
    private BroadcastReceiver mReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root is kept so text() and setPercent can look up views; it is set before the receiver
        // exists and before the first setData.
        root = inflater.inflate(R.layout.bglucose_report, null);
        root.findViewById(R.id.tv_booking_doctor).setOnClickListener(this);
        root.findViewById(R.id.tv_consult_online).setOnClickListener(this);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra("action", 0) == CHANGE_DATA) {
                    setData(intent.getStringExtra("data"));
                }
            }
        };
        // A new receiver is registered each time the view is built and unregistered in
        // onDestroyView, so a rebuilt view never holds two.
        getActivity().registerReceiver(mReceiver, new IntentFilter("bg_right_menu_data_change_broadcast"));
        // Shows the last kept reply at once instead of waiting for the next broadcast.
        setData(BloodGlucoseMainFragment.getBGlucoseData());
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mReceiver);
    }

    private TextView text(int id) {
        return (TextView) root.findViewById(id);
    }

    /**
     * Each call sets the percent and restarts the ring's animation.
     */
    private void setPercent(int id, float percent) {
        DrawCircleProgress progress = (DrawCircleProgress) root.findViewById(id);
        progress.setPercent(percent);
        progress.startUAnimation();
    }

    /** Fills the report; with no reading today only the empty view is shown. */
    private void setData(String data) {
        // With no attached activity getResources would throw, so replies arriving after detach are
        // dropped.
        if (TextUtils.isEmpty(data) || getActivity() == null) {
            return;
        }
        JSONObject obj;
        try {
            JSONObject json = new JSONObject(data);
            // A non-200 reply leaves the previously shown report untouched.
            if (json.optInt("status") != 200) {
                return;
            }
            obj = json.optJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // A missing data object or any today_flag other than 1 shows the empty view and stops,
        // leaving earlier field values under it.
        boolean hasToday = obj != null && obj.optInt("today_flag") == 1;
        root.findViewById(R.id.bglucose_report_null).setVisibility(hasToday ? View.GONE : View.VISIBLE);
        if (!hasToday) {
            return;
        }
        String[] levels = getResources().getStringArray(R.array.bloodglucose_level);
        String[] periods = getResources().getStringArray(R.array.bloodglucose_measure_time);
        int level = obj.optInt("level");
        // Default color, kept when the level is out of range; the period value below still uses
        // it.
        int textColor = R.color.bloodglucose_textcolor3;
        if (level >= -2 && level <= 4) {
            textColor = TextColorUtil.getBloodGlucoseTextColor(level);
            // Example: level 0 shows levels[2] and marks index 2 in both level arrays.
            text(R.id.tv_report_suggest).setText(levels[level + 2]);
            text(R.id.tv_report_suggest).setTextColor(getResources().getColor(textColor));
            // Level 0 hides the doctor section; any other level in range shows it.
            int show = level == 0 ? View.GONE : View.VISIBLE;
            root.findViewById(R.id.doctor_consult_title).setVisibility(show);
            root.findViewById(R.id.doctor_consult).setVisibility(show);
            for (int i = 0; i < 7; i++) {
                boolean current = i == level + 2;
                root.findViewById(LEVEL_IMG_IDS[i]).setVisibility(current ? View.VISIBLE : View.INVISIBLE);
                // Labels other than the current level are drawn in gray.
                text(LEVEL_TV_IDS[i]).setTextColor(current ? getResources().getColor(textColor) : 0xffb5b5b6);
            }
        }
        int period = obj.optInt("period");
        String periodName = "";
        // Example: period 3 names the title with periods[2] and writes the value into
        // tv_lunch_bmeal; a period outside 1..7 leaves the title without a period name.
        if (period >= 1 && period <= 7) {
            periodName = periods[period - 1];
            text(PERIOD_IDS[period - 1]).setText(obj.optString("value") + "mmol/l");
            text(PERIOD_IDS[period - 1]).setTextColor(getResources().getColor(textColor));
        }
        text(R.id.tv_report_title).setText(TimeUtil.getDateWithoutTime(obj.optLong("measure_time"), true)
                + "  " + periodName + " 血糖报告");
        text(R.id.bglucose_notice).setText(obj.optString("explain"));
        text(R.id.bglucose_risk).setText(obj.optString("risk_assess"));
        int weight = obj.optInt("weight");
        // advice_weight must look like "low,high"; any other shape, or a non-number, skips both
        // the range text and the weight ring.
        String[] adviceWeight = obj.optString("advice_weight").split(",");
        if (adviceWeight.length == 2) {
            try {
                int low = Integer.parseInt(adviceWeight[0].trim());
                int high = Integer.parseInt(adviceWeight[1].trim());
                text(R.id.advice_weight).setText(low + "-" + high + "kg");
                // Full when inside the range, otherwise the nearer ratio: range 50-60 with weight
                // 45 gives 0.9, with weight 66 gives 60/66 ≈ 0.91.
                setPercent(R.id.mcp_wight, weight < low ? (float) weight / low
                        : weight > high ? (float) high / weight : 1.0f);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        text(R.id.bglucose_warn).setText(obj.optString("duration_times_tip"));
        text(R.id.dietary_guidelines).setText(obj.optString("meal_advise"));
        text(R.id.sport_step).setText(obj.optString("sport_step") + "步");
        text(R.id.step).setText(obj.optString("step"));
        text(R.id.sport_warn).setText(obj.optString("sport_tip"));
        text(R.id.weight).setText(weight + "");
        text(R.id.weight_warn).setText(obj.optString("weight_tip"));
        text(R.id.advise_times).setText(obj.optString("advise_times") + "次");
        text(R.id.bglucose_times).setText(obj.optString("duration_times"));
        // A missing or zero target falls back to 5000 steps and 2 tests so the division never uses
        // zero; step 2500 with no target gives 0.5. The ratio is not capped at 1 here.
        int sportTarget = obj.optInt("sport_step");
        int adviseTimes = obj.optInt("advise_times");
        setPercent(R.id.mcp_sport, (float) obj.optInt("step") / (sportTarget == 0 ? 5000 : sportTarget));
        setPercent(R.id.mcp_press, (float) obj.optInt("duration_times") / (adviseTimes == 0 ? 2 : adviseTimes));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_booking_doctor:
                startActivity(new Intent(getActivity(), RegisteringWebviewActivity.class));
                break;
            case R.id.tv_consult_online:
                startActivity(new Intent(getActivity(), DoctorConsultationActivity.class));
                break;
            default:
                break;
        }
    }
}
