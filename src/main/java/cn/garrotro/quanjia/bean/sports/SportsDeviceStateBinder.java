/*
 * Shows whether the Fitbit and Misfit devices are bound and switched on by writing labels,
 * clickability and checked state onto an ActDeviceStateView from a DeviceStatusBean. It also
 * writes each device's bind state into the static isBind flags of StepFromFitbit and
 * StepFromMisfit, which outlive this binder and are read elsewhere. viewBindModel stores the view
 * and the list in fields, then ChangeBindState walks the list and calls ChangeOpenState for each
 * bound entry. Both helpers depend on those fields being set first.
 */
package cn.garrotro.quanjia.bean.sports;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.sports.DataBinder;
import cn.garrotro.quanjia.ui.sports.IDelegate;
import cn.garrotro.quanjia.ui.sports.IModel;
import cn.garrotro.quanjia.ui.sports.StepFromFitbit;
import cn.garrotro.quanjia.ui.sports.StepFromMisfit;
import cn.garrotro.quanjia.widget.sports.ActDeviceStateView;

import java.util.List;

/**
 * 运动设备接入
 */

public class SportsDeviceStateBinder implements DataBinder{

    private ActDeviceStateView rootView;

    private DeviceStatusBean mData;

    private List<DeviceStatusBean.DataEntity> mDataState;

    @Override
    public void viewBindModel(IDelegate viewDelegate, IModel data) {
        // A null delegate skips all work; a delegate of another type makes the cast throw.
        rootView = (ActDeviceStateView) viewDelegate;
        if (rootView != null){
            mData = (DeviceStatusBean) data;
            mDataState = mData .getData();
            // A null list marks both devices unbound; an empty list instead reaches
            // ChangeBindState, whose loop does nothing, leaving the view as it was.
            if (mDataState == null){
                rootView.setText(R.id.tv_judge_misfit, "未绑定");
                rootView.setClickable(R.id.btn_misfit,false);
                StepFromMisfit.isBind = false;
                rootView.setText(R.id.tv_judge_fitbit, "未绑定");
                rootView.setClickable(R.id.btn_fitbit,false);
                StepFromFitbit.isBind = false;
            }else {
                ChangeBindState();
            }
        }
    }

    /***
     * 更换绑定设备状态
     */
    private void ChangeBindState() {
        for (int i = 0; i < mDataState.size(); i++) {
            if (mDataState.get(i).getDevice_name().equals("FITBIT")) {
                // Bind flags other than 0 and 1 fall to default and leave this row untouched.
                switch (Integer.parseInt(mDataState.get(i).getBind_flag())) {
                    case 0:
                        rootView.setText(R.id.tv_judge_fitbit, "未绑定");
                        rootView.setClickable(R.id.btn_fitbit,false);
                        StepFromFitbit.isBind = false;
                        break;
                    case 1:
                        rootView.setText(R.id.tv_judge_fitbit, "已绑定");
                        StepFromFitbit.isBind = true;
                        rootView.setClickable(R.id.btn_fitbit,true);
                        // ChangeOpenState sets the switches of both devices from the whole list,
                        // so with both bound it runs twice with the same result, and an unbound
                        // device's switch still follows its status.
                        ChangeOpenState();
                        break;
                    default:
                        break;
                }
            }
            if (mDataState.get(i).getDevice_name().equals("MISFIT")) {
                switch (Integer.parseInt(mDataState.get(i).getBind_flag())) {
                    case 0:
                        rootView.setText(R.id.tv_judge_misfit, "未绑定");
                        rootView.setClickable(R.id.btn_misfit,false);
                        StepFromMisfit.isBind=false;
                        break;
                    case 1:
                        rootView.setText(R.id.tv_judge_misfit, "已绑定");
                        StepFromMisfit.isBind=true;
                        rootView.setClickable(R.id.btn_misfit,true);
                        ChangeOpenState();
                        break;
                    default:
                        break;
                }
            }
        }
    }
    /***
     * 有新的开关状态
     */
    private void ChangeOpenState() {

        for (int i = 0; i < mDataState.size(); i++) {
            if (mDataState.get(i).getDevice_name().equals("FITBIT")) {
                // Only the exact string 1 checks the switch; 0 or any other value unchecks it.
                if (mDataState.get(i).getStatus().equals("1")) {
                    rootView.setChecked(R.id.btn_fitbit,true);
                }
                else{
                    rootView.setChecked(R.id.btn_fitbit,false);
                }
            }
            if (mDataState.get(i).getDevice_name().equals("MISFIT")) {
                if (mDataState.get(i).getStatus().equals("1")) {
                    rootView.setChecked(R.id.btn_misfit,true);
                }
                else {
                    rootView.setChecked(R.id.btn_misfit,false);
                }
            }
        }
    }
}
