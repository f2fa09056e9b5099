/*
 * Collects a manual step entry for one day: a step count, distance, kcal and a date picked from a
 * year/month/day picker. Submitting checks the step count, uploads all four values through
 * UploadeUtil and waits for a Handler message. On success the activity returns the date to its
 * caller, records in the cached QSportStorage that the day has manual data, updates the step cache
 * and closes. On failure it shows a toast and stays open.
 */
package cn.garrotro.quanjia.ui.sports;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.stepsensor.QSportStorage;
import cn.garrotro.quanjia.stepsensor.StepCacheUrils;
import cn.garrotro.quanjia.util.DateUtil;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.sports.CatcheFile;
import cn.garrotro.quanjia.util.sports.UploadeUtil;
import cn.garrotro.quanjia.widget.LoadingDialog;
import cn.garrotro.quanjia.widget.sports.ActSportInputDataView;

import java.util.ArrayList;
import java.util.List;

public class ActSportInputData extends BaseActControl<ActSportInputDataView> implements View.OnClickListener{

    /**
     * Refers to the activity from inside the anonymous Handler, where this would mean the Handler.
     */
    private ActSportInputData mSelf = this;

    /**
     * These are the msg.what values the submit handler expects from UploadeUtil: SUCCESS closes
     * the screen, FAILD only reports the error.
     */
    public static final int SUCCESS = 1;
    public static final int FAILD = 0;

    private QSportStorage sportStorage;

    private AppContext app;

    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (AppContext) getApplication();

        initOperation();

    }

    private void initOperation(){
        dialog = new LoadingDialog(this);

        // Loaded once here, then changed in memory and written back through CatcheFile only after
        // a successful upload.
        sportStorage = CatcheFile.getSportStorge(mSelf);

        initTimerPicker();

        // The parent passes its displayed day under "date"; it is null if the parent has not set
        // its date yet.
        viewDelegate.initInputDate(getIntent().getStringExtra("date"));
    }


    @SuppressWarnings("unchecked")
    private void initTimerPicker() {
        //init year data
        List<String> yearList = new ArrayList<String>();
        int i;

        DateUtil da = new DateUtil();

        // Runs from 120 years back up to the current year, so the list holds 121 entries, the last
        // one being this year.
        for (i = 120; i >= 0; i--) {
            yearList.add(String.format("%d", da.getYear() - i));
        }
        List<String> monthList = new ArrayList<String>();
        // Two-digit months from 01 to 12, padded like the day entries.
        for (i = 1; i < 13; i++) {
            monthList.add(String.format("%02d", i));
        }
        List<String> dayList = new ArrayList<String>();
        // Days are listed from 1 up to dayBound - 1, so dayBound is the day count from
        // shouldShowNum for the current year and month, plus one.
        int dayBound = viewDelegate.shouldShowNum(da.getYear(), da.getMonth());
        for (i = 1; i < dayBound; i++) {
            dayList.add(String.format("%02d", i));
        }

        viewDelegate.setTimerPickerData(yearList, monthList, dayList);
        viewDelegate.setTimperPickerSelectListener();
    }

    @Override
    protected Class<ActSportInputDataView> getDelegateClass() {
        return ActSportInputDataView.class;
    }

    @Override
    protected void bindEvenListener() {
        super.bindEvenListener();
        viewDelegate.setOnClickListener(this, R.id.header_lift_btn, R.id.btn_submit, R.id.rl_item04);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_item04:
                // Opens or closes the picker and preselects the date currently shown in the date
                // row.
                viewDelegate.changeTimerPickerState();
                viewDelegate.setTimerSelect(viewDelegate.getText(R.id.tv_item04_mid));
                break;
            case R.id.btn_submit:
                String step = viewDelegate.getText(R.id.et_item01_mid);
                String distance = viewDelegate.getText(R.id.et_item02_mid);
                String kcal = viewDelegate.getText(R.id.et_item03_mid);

                // Nothing is sent unless the step count passes; distance and kcal go to the server
                // as typed.
                if (IsMatchSuccess(step)) {
                    // Created in onClick on the UI thread, so handleMessage runs on the main
                    // looper and may touch views and finish the activity.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case SUCCESS:
                                    dialog.dismiss();
                                    Intent data = new Intent();
                                    String time = viewDelegate.getText(R.id.tv_item04_mid);
                                    // Falls back to today when the date row has no text, so the
                                    // caller always receives a date to jump to.
                                    if (time == null) {
                                        data.putExtra("Date", TimeUtil.getTodayDate());
                                    } else {
                                        data.putExtra("Date", viewDelegate.getText(R.id.tv_item04_mid));
                                    }
                                    // The caller dispatches on this result code, not on its
                                    // request code.
                                    setResult(ActSportsAndSleep.FG_SPORT, data);
                                    // Marks the picked date as manually entered for the logged-in
                                    // user under a key joining INPUT_DATA_STATE, the uid and the
                                    // date; the next line saves this in-memory change before the
                                    // step cache is updated.
                                    sportStorage.mData.put(CatcheFile.INPUT_DATA_STATE+app.getLoginUid()+viewDelegate.getTimerPickerSelectDate(), "1");
                                    CatcheFile.putSportStorge(mSelf, sportStorage);
                                    // The step text passed IsMatchSuccess before upload, so it
                                    // parses here to a value from 1 to 20000.
                                    StepCacheUrils.updateInputStep(sportStorage, Integer.parseInt(step),viewDelegate.getTimerPickerSelectDate());

                                    mSelf.finish();

                                    break;
                                case FAILD:
                                    MyToast.showToast("数据上传失败");
                                    dialog.dismiss();
                                    break;
                            }

                        }
                    };
                    // The upload uses the date row text, while the storage key above uses the
                    // picker's selected date.
                    UploadeUtil.uploadeStepData(step, distance, kcal, viewDelegate.getText(R.id.tv_item04_mid), handler);
                    // Shown after the request starts; both handler branches dismiss it.
                    dialog.show();
                }
                break;
            case R.id.header_lift_btn:
                finish();
                break;

        }
    }

    /**
     * check input data is correct
     * @param data
     * @return
     */
    private boolean IsMatchSuccess(String data) {
        boolean flag = false;

        // An empty field counts as 0, so it gets the same message as zero. For example, "" and "0"
        // both show the below-1 toast, "20000" passes and "20001" is rejected.
        int stepCount = TextUtils.isEmpty(data) ? 0 : Integer.parseInt(data);
        if (TextUtils.isEmpty(data) || stepCount == 0) {
            MyToast.showToast("步数不能小于1");
        } else if (stepCount > 20000) {
            MyToast.showToast("步数不能大于20000");
        } else {
            flag = true;
        }
        return flag;
    }
}
