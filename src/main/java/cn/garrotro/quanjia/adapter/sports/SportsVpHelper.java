/*
 * Builds sports pager pages and answers their set-target button with a number picker dialog. The
 * static target is shared by every instance and by SportsVpAdapter, which writes it when page data
 * arrives. The picker opens on the entry matching target and updates it while scrolling.
 * Confirming uploads it for FgSport.mDate through EverydayTargetUploadHelper, after which the
 * page's target text shows the new value, or 10000 on error.
 */
package cn.garrotro.quanjia.adapter.sports;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.Action;
import cn.garrotro.quanjia.http.request.sports.EverydayTargetUploadHelper;
import cn.garrotro.quanjia.ui.sports.FgSport;
import cn.garrotro.quanjia.util.AjaxXml;
import cn.garrotro.quanjia.util.DensityUtil;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.sports.FgVpItemSportsView;

import java.util.HashMap;

/**
 * 创建运动页面条目,可以直接弹出设置运动目标的dialog
 */

public class SportsVpHelper implements View.OnClickListener {
    private Context ctx;
    private FgVpItemSportsView fv;
    private ViewPager vp;
    /**
     * Fourteen entries behind picker indexes 0 to 13, so changing their number means changing the
     * max value and the start mapping below too.
     */
    private String[] numberPickerData = {
            "1000", "2000", "3000", "4000", "5000", "6000", "7000", "8000", "9000", "10000",
            "12000", "15000", "18000", "20000"};

    public static int target = 10000;
    private SportsVpHelper mSelf = this;

    public SportsVpHelper(Context ctx, ViewPager vp) {
        this.ctx = ctx;
        this.vp = vp;
    }

    /**
     * Inflates the sports page layout, wraps it and binds its widgets; the item is also kept in
     * fv.
     */
    public FgVpItemSportsView createItem() {
        fv = new FgVpItemSportsView();
        View view = View.inflate(ctx, R.layout.sports_fg_sport, null);
        fv.setRootView(view);
        fv.initWidget();
        return fv;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSetTarget:
                initNumberPicker(view);
                break;
            default:
                break;
        }
    }

    /**
     * Expects the clicked view to be a LinearLayout that contains tv_target_step, because the cast
     * and lookup below rely on it.
     */
    public void initNumberPicker(View view) {

        final TextView tv = (TextView) ((LinearLayout) view).findViewById(R.id.tv_target_step);

        final NumberPicker mPicker = new NumberPicker(ctx);

        // The formatter and the displayed values both map an index to its string in
        // numberPickerData.
        mPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return numberPickerData[value];
            }
        });
        mPicker.setWrapSelectorWheel(false);
        mPicker.setMinValue(0);
        mPicker.setMaxValue(13);//数组的最大值索引
        mPicker.setDisplayedValues(numberPickerData);
        mPicker.setFocusable(false);

        //根据目标步数来设置标尺以初始化滚动对象
        if (target == 0) {
            mPicker.setValue(7);
        } else if (target <= 10000) {
            mPicker.setValue(target / 1000 - 1);
        }else if (target <= 12000) {
            mPicker.setValue(10);
        }else if (target <= 15000) {
            mPicker.setValue(11);
        }else if (target <= 18000) {
            mPicker.setValue(12);
        }else if (target <= 20000) {
            mPicker.setValue(13);
        }
        mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                //实时更新刻度:value为最新滚动到的value:
                target = Integer.parseInt(numberPickerData[newVal]);
            }
        });


        //构建一个AlertDialog

        final AlertDialog mAlertDialog = new AlertDialog.Builder(ctx).setTitle(
                "运动目标").setView(mPicker)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // A target still at 0 takes the entry at index 7, the same one the picker
                        // opens on for 0.
                        if (target == 0) {
                            target = AjaxXml.getInt(numberPickerData[7], 0);
                        }

                        EverydayTargetUploadHelper requestHelper = new EverydayTargetUploadHelper(ctx, Action.SPORTS_SET_TARGET);
                        HashMap<String, Object> params = new HashMap<String, Object>() {{
                            put("token", DensityUtil.getAppContext().getLoginInfo().getToken());
                            put("profile_id", DensityUtil.getAppContext().getLoginInfo().getProfile_id());
                            put("steps", target);
                            put("day", FgSport.mDate);//记录当前的目标日期
                        }};
                        requestHelper.sendGETRequest(URLs.SPORT_SET_TARGET, params);
                        requestHelper.setUiDataListener(new DomCallbackListener() {
                            @Override
                            public void onDataChanged(String thread_tag, Object data) {
                                // Shows the value target holds when the response arrives.
                                tv.setText(String.valueOf(target));

                            }

                            @Override
                            public void onError(String errorCode, String errorMessage) {
                                MyToast.showToast("数据设置失败");
                                // On failure the shown target resets to 10000, while the static
                                // target keeps the picked value.
                                tv.setText(String.valueOf(10000));

                            }
                        });

                    }
                }).create();

        mAlertDialog.show();
    }


}
