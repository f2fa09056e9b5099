/*
 * Shows one blood glucose reading as a report page: the measured value in its meal slot, a
 * seven-step level scale, advice text and three progress rings for steps, weight and measurement
 * count. The host calls setDate and setIsGetData; when the flag is set, onResume shows a loading
 * dialog and sends a GET request whose reply comes back through the DomCallbackListener methods.
 * onDataChanged hands the reply to setData, which parses the JSON and fills every view that
 * initView looked up. The dialog is dismissed on success, on error, and when the page stops being
 * visible to the user.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.BloodGlucoseRequestHelper;
import cn.garrotro.quanjia.ui.bloodpressure.DrawCircleProgress;
import cn.garrotro.quanjia.ui.doctorconsultation.DoctorConsultationActivity;
import cn.garrotro.quanjia.ui.registeringservice.RegisteringWebviewActivity;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.TextColorUtil;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BGlucoseReportFragment extends Fragment implements View.OnClickListener,DomCallbackListener{

    private RelativeLayout report_null;
    /**
     * Only when this is true does onResume fetch the report; it stays false until setIsGetData is
     * called.
     */
    private boolean isGetData;
    /**
     * Sent as the "id" request parameter; set through setDate and null until then.
     */
    private String id;
    /**
     * Used both in the provisional title and as the "day" request parameter, so setDate must run
     * before onResume for the request to carry a date.
     */
    private String date;
    private TextView report_title,report_suggest,beforeBreakfast,afterBreakfast,beforeLunch;
    private TextView afterLunch,beforeDinner,afterDinner,morning;
    private ImageView level1,level2,level3,level4,level5,level6,level7;
    private TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7;
    private TextView bglucose_notice,bglucose_risk,advice_weight,dietary_guidelines;
    private TextView sport_step,step,sport_warn,weight,weight_warn,advise_times,bglucose_times,bglucose_warn;
    private LinearLayout rank;
    private LinearLayout doctor_consult;
    private TextView doctor_consult_title;

    private DrawCircleProgress sportProgress;
    private DrawCircleProgress weightProgress;
    private DrawCircleProgress measureProgress;
    private ProgressDialog loading;
    private BloodGlucoseRequestHelper mBloodGlucoseRequestHelper;
    private AppContext app;

    /**
     * Kept as a field so that when a reply has no valid period, the title reuses the slot name
     * from the previous reply, or an empty string on the first one.
     */
    private String period_time ="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData and before any reply arrives, because setData and the
        // click handlers use the views it assigns.
        View view = inflater.inflate(R.layout.bglucose_report,null);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume with the flag set sends a new request, so returning to the page refreshes
        // the report.
        if(isGetData){
            if(loading != null){
                loading.show();
            }
            // Provisional title shown while the request is in flight; setData replaces it with the
            // date and slot from the reply.
            report_title.setText(date + " "+ "早餐前血糖报告");
            getBGlucoseData("get_bglucose_singlereport");
        }

    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The loading dialog is created in onCreateView, so a visibility change that comes before
        // the view exists finds it null and is skipped.
        if (!isVisibleToUser) {
            if(loading != null){
                loading.dismiss();
            }
        }
    }

    private void initView(View rootView){
        report_null = (RelativeLayout)rootView.findViewById(R.id.bglucose_report_null);
        report_title = (TextView)rootView.findViewById(R.id.tv_report_title);
        report_suggest = (TextView)rootView.findViewById(R.id.tv_report_suggest);
        beforeBreakfast = (TextView)rootView.findViewById(R.id.tv_breakfast_bmeal);
        afterBreakfast = (TextView)rootView.findViewById(R.id.tv_breakfast_ameal);
        beforeLunch = (TextView)rootView.findViewById(R.id.tv_lunch_bmeal);
        afterLunch = (TextView)rootView.findViewById(R.id.tv_lunch_ameal);
        beforeDinner = (TextView)rootView.findViewById(R.id.tv_dinner_bmeal);
        afterDinner = (TextView)rootView.findViewById(R.id.tv_dinner_ameal);
        morning = (TextView)rootView.findViewById(R.id.tv_morning);

        level1 = (ImageView)rootView.findViewById(R.id.level1);
        level2 = (ImageView)rootView.findViewById(R.id.level2);
        level3 = (ImageView)rootView.findViewById(R.id.level3);
        level4 = (ImageView)rootView.findViewById(R.id.level4);
        level5 = (ImageView)rootView.findViewById(R.id.level5);
        level6 = (ImageView)rootView.findViewById(R.id.level6);
        level7 = (ImageView)rootView.findViewById(R.id.level7);

        tv1 = (TextView)rootView.findViewById(R.id.tv1);
        tv2 = (TextView)rootView.findViewById(R.id.tv2);
        tv3 = (TextView)rootView.findViewById(R.id.tv3);
        tv4 = (TextView)rootView.findViewById(R.id.tv4);
        tv5 = (TextView)rootView.findViewById(R.id.tv5);
        tv6 = (TextView)rootView.findViewById(R.id.tv6);
        tv7 = (TextView)rootView.findViewById(R.id.tv7);

        bglucose_notice = (TextView)rootView.findViewById(R.id.bglucose_notice);
        bglucose_risk = (TextView)rootView.findViewById(R.id.bglucose_risk);
        advice_weight = (TextView)rootView.findViewById(R.id.advice_weight);
        dietary_guidelines = (TextView)rootView.findViewById(R.id.dietary_guidelines);

        sport_step = (TextView)rootView.findViewById(R.id.sport_step);
        step = (TextView)rootView.findViewById(R.id.step);
        sport_warn = (TextView)rootView.findViewById(R.id.sport_warn);
        weight = (TextView)rootView.findViewById(R.id.weight);
        weight_warn = (TextView)rootView.findViewById(R.id.weight_warn);
        advise_times = (TextView)rootView.findViewById(R.id.advise_times);
        bglucose_times = (TextView)rootView.findViewById(R.id.bglucose_times);
        bglucose_warn = (TextView)rootView.findViewById(R.id.bglucose_warn);

        rank = (LinearLayout)rootView.findViewById(R.id.ll_bglucose_rank);

        rootView.findViewById(R.id.tv_booking_doctor).setOnClickListener(this);
        rootView.findViewById(R.id.tv_consult_online).setOnClickListener(this);

        doctor_consult_title = (TextView)rootView.findViewById(R.id.doctor_consult_title);
        doctor_consult = (LinearLayout)rootView.findViewById(R.id.doctor_consult);


        sportProgress = (DrawCircleProgress)rootView.findViewById(R.id.mcp_sport);
        weightProgress = (DrawCircleProgress)rootView.findViewById(R.id.mcp_wight);
        measureProgress = (DrawCircleProgress)rootView.findViewById(R.id.mcp_press);

        // Starting ring values set without animation; a valid reply later overwrites them through
        // setPercent, which also animates.
        sportProgress.setPercent(0.2f);
        weightProgress.setPercent(0.2f);
        measureProgress.setPercent(0.4f);

    }

    public void initData(){

        loading = GeneralUtils.getLoadingDialog(getActivity());
        // Stored for getBGlucoseData, which reads the login token and profile id from it when the
        // request is built.
        app = (AppContext) getActivity().getApplicationContext();
    }
    public void setDate(String date,String id){
        this.date = date;
        this.id = id;
    }


    public void setIsGetData(boolean isSend){
       isGetData = isSend;
    }


    /**
     * Makes only the child at index visible; the others use INVISIBLE so they keep their layout
     * space, and an index outside the child range hides every child.
     */
    private void showRank(int index){
        for(int i=0 ;i<rank.getChildCount();i++){
            if(i == index){
                rank.getChildAt(index).setVisibility(View.VISIBLE);
            }else{
                rank.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
    }



    private void getBGlucoseData(String action){
        mBloodGlucoseRequestHelper = new BloodGlucoseRequestHelper(getActivity(),action);
        mBloodGlucoseRequestHelper.setUiDataListener(this);
        // The anonymous HashMap initializer reads app, date and id when the request is built, so
        // initData and setDate must already have run; profile_id is turned into a string by
        // concatenating it with an empty string.
        HashMap<String, Object> params = new HashMap<String, Object>() {
            {
                put("token", app.getLoginInfo().getToken());
                put("profile_id", "" + app.getLoginInfo().getProfile_id());
                put("day",date);
                put("id",id);
            }
        };
        // The reply is routed to onDataChanged, which handles it only when its tag equals the
        // literal that onResume passes as action here.
        mBloodGlucoseRequestHelper.sendGETRequest(URLs.ACTION_GETBGLUCOSE_SINGLEREPORT, params);
    }

    /**
     * Hides the title and the booking and consult buttons with GONE, so they take no space;
     * setData hides them for level 0 and shows them for every other level in range.
     */
    public void resetDoctorConsultView(boolean isShow){
        if(isShow){
            doctor_consult_title.setVisibility(View.VISIBLE);
            doctor_consult.setVisibility(View.VISIBLE);
        }else{
            doctor_consult_title.setVisibility(View.GONE);
            doctor_consult.setVisibility(View.GONE);
        }
    }


    /**
     * levelIndex runs from 0 to 6, one per scale slot; the chosen slot is colored and marked and
     * the others get a fixed color and a hidden marker. Subtracting 2 turns the index back into
     * the server level, so index 2 uses the color for level 0.
     */
    private void showLeveAndText(int levelIndex){

        TextView[] textViews = new TextView[]{tv1, tv2, tv3,tv4,tv5,tv6,tv7};
        ImageView[] imageViews = new ImageView[]{level1, level2, level3,level4,level5,level6,level7};
        for(int i = 0; i< 7; i++){
            if (i==levelIndex){
                textViews[i].setTextColor(getResources().getColor(TextColorUtil.getBloodGlucoseTextColor(levelIndex-2)));
                imageViews[i].setVisibility(View.VISIBLE);
            }else{
                textViews[i].setTextColor(0xffb5b5b6);
                imageViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Maps the server period 1 to 7 onto the seven reading views in order; any other value gives
     * null.
     */
    public TextView getTargetView(int period){

        TextView textView = null;

        switch (period){
            case 1:textView = beforeBreakfast;break;
            case 2:textView = afterBreakfast;break;
            case 3:textView = beforeLunch;break;
            case 4:textView = afterLunch;break;
            case 5:textView = beforeDinner;break;
            case 6:textView = afterDinner;break;
            case 7:textView = morning;break;

        }
        return textView;

    }

    /**
     * Unlike the starting values set in initView, each value set here also starts the ring
     * animation.
     */
    public void setPercent(DrawCircleProgress dProgress,float percent){
        dProgress.setPercent(percent);
        dProgress.startUAnimation();
    }

    public void setData(String data){

        // The host must be a BloodGlucoseReportActivity or the cast throws; a null activity,
        // meaning the fragment is detached, makes the whole reply be ignored.
        BloodGlucoseReportActivity bloodGlucoseReportActivity = (BloodGlucoseReportActivity)getActivity();
        if(bloodGlucoseReportActivity != null && data != null){

            try{
                JSONObject json = new JSONObject(data);
                // A missing status reads as 0 through optInt, so a reply without status 200 leaves
                // every view unchanged.
                if(json.optInt("status") == 200){

                    JSONObject obj = json.optJSONObject("data");
                    // The check skips a data object that prints as an empty object, so an empty
                    // report leaves the page as it was.
                    if(obj != null && !"{}".endsWith(obj.toString())){

                        String date = TimeUtil.getDateWithoutTime(obj.optLong("measure_time"),true);
                        String[] level = getResources().getStringArray(R.array.bloodglucose_level);
                        String[] time_quantum = getResources().getStringArray(R.array.bloodglucose_measure_time);
                        int bb_level = obj.optInt("level");
                        // Used as the reading's color when the level is out of range; otherwise
                        // replaced by the color for that level.
                        int textColor = R.color.bloodglucose_textcolor3;
                        // Levels -2 to 4 map to array and scale indexes 0 to 6; for example level
                        // -1 picks level[1] and marks slot 1. A level outside this range leaves
                        // the suggestion, scale and consult views untouched.
                        if(bb_level>=-2 && bb_level<=4){

                            textColor = TextColorUtil.getBloodGlucoseTextColor(bb_level);
                            report_suggest.setText(level[bb_level+2]);
                            report_suggest.setTextColor(getResources().getColor(textColor));
                            if(bb_level ==0){
                                resetDoctorConsultView( false);

                            }else{
                                resetDoctorConsultView(true);
                            }
                            showLeveAndText( bb_level+2);

                        }
                        int period = obj.optInt("period");
                        // Period 3, for example, takes the slot name from time_quantum[2] and
                        // writes the value into beforeLunch with "mmol/l" added.
                        if(period>=1 && period<=7){
                            period_time = time_quantum[period-1];
                            if(getTargetView(period) != null){
                                getTargetView(period).setText(obj.optString("value")+"mmol/l");
                                getTargetView(period).setTextColor(getResources().getColor(textColor));
                            }
                        }
                        report_title.setText(date+"  "+period_time+" 血糖报告");
                        bglucose_notice.setText(obj.optString("explain"));
                        bglucose_risk.setText(obj.optString("risk_assess"));
                        String adviceWeight = obj.optString("advice_weight");
                        // A missing weight reads as 0, which is then shown and used in the ring
                        // ratio below.
                        int current_weight = obj.optInt("weight");
                        // advice_weight is expected as "low,high" in whole numbers, for example
                        // "50,65", which shows as "50-65kg". A non-integer part makes parseInt
                        // throw NumberFormatException, which is caught so the weight range and
                        // its ring are left as they were.
                        if(adviceWeight != null && adviceWeight.contains(",")){
                            String[] a_weight = adviceWeight.split(",");
                            if(a_weight != null && a_weight.length ==2){
                                try{
                                int lowWeight = Integer.parseInt(a_weight[0]);
                                int highWeight = Integer.parseInt(a_weight[1]);
                                advice_weight.setText(lowWeight+"-"+highWeight+"kg");

                                // The ring shows how close the weight is to the advised range: 45
                                // against a low of 50 gives 0.9, 80 against a high of 65 gives
                                // about 0.81, and any weight inside the range fills the ring.
                                if(current_weight < lowWeight){
                                    setPercent(weightProgress, (float) current_weight/lowWeight);
                                }else if(current_weight > highWeight){
                                    setPercent(weightProgress, (float) highWeight/current_weight);
                                }else{
                                    setPercent(weightProgress, 1.0f);
                                }
                                }catch (NumberFormatException e){
                                    e.printStackTrace();
                                }

                            }
                        }
                        bglucose_warn.setText(obj.optString("duration_times_tip"));
                        dietary_guidelines.setText(obj.optString("meal_advise"));
                        sport_step.setText(obj.optString("sport_step")+"步");
                        step.setText(obj.optString("step"));
                        sport_warn.setText(obj.optString("sport_tip"));
                        weight.setText(current_weight+"");
                        weight_warn.setText(obj.optString("weight_tip"));
                        advise_times.setText(obj.optString("advise_times")+"次");

                        bglucose_times.setText(obj.optString("duration_times"));

                        // A target of 0 or a missing one falls back to 5000 steps, so 3000 steps
                        // gives 0.6; the cast to float keeps the division from truncating to 0.
                        setPercent(sportProgress,(float) obj.optInt("step")/(obj.optInt("sport_step") ==0 ? 5000:obj.optInt("sport_step")));
                        // The same ratio for measurements with a fallback target of 2, so one
                        // measurement against a missing target gives 0.5.
                        setPercent(measureProgress,(float) obj.optInt("duration_times")/(obj.optInt("advise_times") ==0 ? 2:obj.optInt("advise_times")));

                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }


        }

    }

    /**
     * on click listener;
     */
    @Override
    public void onClick(View v) {
        // Both buttons open a screen with no extras and do not finish this activity, so Back
        // returns to the report.
        switch (v.getId()){
            case R.id.tv_booking_doctor:
                Intent intent = new Intent();
                intent = new Intent(getActivity(), RegisteringWebviewActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.tv_consult_online:
                intent = new Intent();
                intent = new Intent(getActivity(), DoctorConsultationActivity.class);
                getActivity().startActivity(intent);
                break;
        }

    }

    @Override
    public void onDataChanged(String thread_tag,Object data) {
            // The dialog is dismissed before the tag is checked, so a reply with any tag ends the
            // loading state.
            if (loading != null)
                loading.dismiss();
        if(thread_tag.equals("get_bglucose_singlereport")){
            // Concatenating with an empty string turns a null payload into the text "null", which
            // JSONObject rejects; setData catches that JSONException and leaves the views
            // unchanged.
            setData("" + data);
        }

    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        if (loading != null) {
            loading.dismiss();
        }
        // Shows the server's message as a short toast and keeps whatever the page showed before.
        Util.toastS(getActivity(),errorMessage);
    }

    /**
     * Declares a single hide callback; nothing in this class implements or calls it.
     */
    public interface HideDialog{
        void hide();
    }
}
