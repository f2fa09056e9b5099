/*
 * Holds the device-linking screen: a header, two toggle buttons with status texts, and two row
 * layouts. A controller sets their text, clickability and checked state by view id. create must
 * run before initWidget, because initWidget fills the header that create makes. Changing a toggle
 * also writes public static flags: the two flags here and the status fields of StepFromMisfit and
 * StepFromFitbit. Other classes can read those states without holding this view.
 */
package cn.garrotro.quanjia.widget.sports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.sports.StepFromFitbit;
import cn.garrotro.quanjia.ui.sports.StepFromMisfit;

public class ActDeviceStateView extends AppView {

    private HeadView header;

    private RelativeLayout rl_device_state_misfit;
    private RelativeLayout rl_device_state_fitbit;

    private ToggleButton btn_fitbit;
    private ToggleButton btn_mistfit;

    private TextView tv_judge_fitbit;
    private TextView tv_judge_mistfit;

    /**
     * Each flag mirrors the last clickable state set through setClickable for its toggle. They are
     * static, so every instance shares one value and the value outlives the view.
     */
    public static boolean isFitbitClickable = false;
    public static boolean isMisfitClickable = false;

    public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.create(inflater, container, savedInstanceState);
        header = new HeadView();
        header.setRootView(rootView);
    }

    public int getRootLayoutId() {
        return R.layout.sports_activity_devicestate;
    }

    public void setRootView(View v) {
    }

    public void initWidget() {
        initHeader();

        btn_fitbit = (ToggleButton) bindView(R.id.btn_fitbit);
        btn_mistfit = (ToggleButton) bindView(R.id.btn_misfit);

        tv_judge_fitbit = (TextView) bindView(R.id.tv_judge_fitbit);
        tv_judge_mistfit = (TextView) bindView(R.id.tv_judge_misfit);

        rl_device_state_misfit = (RelativeLayout) bindView(R.id.rl_device_state_msfit);
        rl_device_state_fitbit = (RelativeLayout) bindView(R.id.rl_device_state_fitbit);
    }

    public void initHeader() {
        header.initWidget();
        header.setText(HeadView.TV_MID, "关联设备");
        header.showHeaderView(HeadView.TV_MID, HeadView.IV_LEFT);
    }

    /**
     * Ids other than the two status texts are ignored.
     */
    public void setText(int id, String text) {
        switch (id) {
            case R.id.tv_judge_misfit:
                tv_judge_mistfit.setText(text);
                break;
            case R.id.tv_judge_fitbit:
                tv_judge_fitbit.setText(text);
                break;
        }
    }

    /**
     * A row id changes only the row, while a toggle id also updates the matching static flag. A
     * null state throws NullPointerException when it is unboxed.
     */
    public void setClickable(int id, Boolean state) {
        switch (id) {
            case R.id.rl_device_state_msfit:
                rl_device_state_misfit.setClickable(state);
                break;
            case R.id.btn_misfit:
                btn_mistfit.setClickable(state);
                isMisfitClickable = state;
                break;
            case R.id.rl_device_state_fitbit:
                rl_device_state_fitbit.setClickable(state);
                break;
            case R.id.btn_fitbit:
                btn_fitbit.setClickable(state);
                isFitbitClickable = state;
                break;
        }
    }

    /**
     * Sets the toggle and the matching StepFromMisfit or StepFromFitbit status together, so the
     * two agree only when changes go through this method. Other ids are ignored.
     */
    public void setChecked(int id, Boolean state) {
        switch (id) {
            case R.id.btn_misfit:
                btn_mistfit.setChecked(state);
                StepFromMisfit.status = state;
                break;
            case R.id.btn_fitbit:
                btn_fitbit.setChecked(state);
                StepFromFitbit.status = state;
                break;
        }
    }

}
