/*
 * Collects a new patient's name, ID number, sex, age and a checkbox flag, then posts them to the
 * patient-add endpoint. Sex and age are picked in one shared AlertDialog whose content is swapped
 * each time it opens; choosing a sex sets both the label and SEX_TYP, while choosing an age sets
 * only the label. On submit the form is checked for empty fields, a loading dialog is shown and
 * the request is sent. The helper replies through onDataChanged or onError, and both dismiss the
 * loading dialog.
 */
package cn.garrotro.quanjia.ui.registeringservice;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.StringUtils;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.registeringservice.RegisteringServiceRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.SharedPreferencesUtils;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.LoadingDialog;
import cn.garrotro.quanjia.widget.registeringservice.NumericWheelAdapter;
import cn.garrotro.quanjia.widget.registeringservice.WheelView3;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 添加就诊人
 */
public class AddIllPerson extends BaseActivity implements HeaderView.HeaderViewListener, View.OnClickListener,
        DomCallbackListener {
    private HeaderView mHeaderView;
    private TextView tv_set_sex, tv_set_age;
    private AlertDialog myDialog;
    /**
     * Starts at -1 and stays there until a sex is chosen; it is sent as the "sex" parameter.
     */
    protected int SEX_TYP = -1;//1为男 2为女
    private WheelView3 wl_age;
    private EditText et_addperson_name;
    private EditText et_addperson_cardId;
    private CheckBox cb_fix;
    private LoadingDialog loading;
    private AppContext app;
    private String addperson_name;
    private String addperson_cardId;
    private RegisteringServiceRequestHelper registeringServiceRequestHelper;
    /**
     * Sent as "is_fix": 2 when cb_fix is checked and 1 when it is not. It is reset on each submit
     * and is -1 only before the first submit.
     */
    private int isFix = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_ill_person);
        init();
        initView();
    }

    private void init() {
        app = (AppContext) this.getApplication();
        loading = new LoadingDialog(this);
    }

    private void initView() {
        // One dialog serves both pickers. Each open calls setContentView again, so listeners are
        // bound afresh to the new views every time.
        myDialog = new AlertDialog.Builder(this, R.style.hcb_dialog).create();
        mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("添加就诊人");
        mHeaderView.setHeaderViewListener(this);
        findViewById(R.id.ll_ill_person_item_sex).setOnClickListener(this);
        findViewById(R.id.ll_age_item_sex).setOnClickListener(this);
        tv_set_sex = (TextView) findViewById(R.id.tv_set_sex);
        tv_set_age = (TextView) findViewById(R.id.tv_set_age);
        findViewById(R.id.bt_submit).setOnClickListener(this);

        et_addperson_name = (EditText) findViewById(R.id.et_addperson_name);
        et_addperson_cardId = (EditText) findViewById(R.id.et_addperson_cardId);

        cb_fix = (CheckBox) findViewById(R.id.cb_fix);
    }

    @Override
    public void moreClickListener() {
    }

    @Override
    public void pressBackListener() {
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_ill_person_item_sex:
                myDialog.show();
                // The content is set after show(), replacing the dialog's own layout with the sex
                // picker.
                myDialog.getWindow().setContentView(R.layout.ms_sex);
                myDialog.setCanceledOnTouchOutside(false);

                myDialog.getWindow().findViewById(R.id.tv_men).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv_set_sex.setText("男");
                        SEX_TYP = 1;
                        myDialog.dismiss();
                    }
                });

                myDialog.getWindow().findViewById(R.id.tv_women).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv_set_sex.setText("女");
                        SEX_TYP = 2;
                        myDialog.dismiss();
                    }
                });

                // In the sex layout tv_delete only closes the picker and leaves the sex unchanged.
                myDialog.getWindow().findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                });
                break;
            case R.id.ll_age_item_sex:
                myDialog.show();
                myDialog.getWindow().setContentView(R.layout.ms_age);
                myDialog.setCanceledOnTouchOutside(false);
                wl_age = (WheelView3) myDialog.getWindow().findViewById(R.id.wl_age);
                //设置wl_age显示属性
                wl_age.setVisibleItems(5);
                wl_age.setCyclic(true);  //可循环显示
                //部署WheelView3适配器
                wl_age.setAdapter(new NumericWheelAdapter(1, 100));
                // In the age layout tv_delete is the confirm button: it writes the chosen age into
                // the label.
                myDialog.getWindow().findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item index is zero-based while the range starts at 1, so index 29
                        // shows "30".
                        tv_set_age.setText(wl_age.getCurrentItem() + 1 + "");
                        myDialog.dismiss();
                    }
                });
                break;
            case R.id.bt_submit:

                addperson_name = et_addperson_name.getText().toString().trim();
                addperson_cardId = et_addperson_cardId.getText().toString().trim();
                String set_sex = tv_set_sex.getText().toString().trim();
                String set_age = tv_set_age.getText().toString().trim();
                if (cb_fix.isChecked()) {
                    isFix = 2;
                } else {
                    isFix = 1;
                }

                // The loading dialog is shown only when validation passes, so onDataChanged and
                // onError have one to dismiss.
                if (checkInfo(set_sex, set_age)) {
                    loading.show();
                    submitPatient();
                }


                break;
        }
    }

    /**
     * Checks the name, the ID number, the sex label text and the age label text in that order,
     * shows a toast for the first empty one and returns false; SEX_TYP itself is not tested.
     */
    private Boolean checkInfo(String set_sex, String set_age) {
        if (StringUtils.isEmpty(addperson_name)) {
            Util.toastS(getApplicationContext(), "姓名不能为空");
            return false;
        } else if (StringUtils.isEmpty(addperson_cardId)) {
            Util.toastS(getApplicationContext(), "身份证号不能为空");
            return false;
        } else if (StringUtils.isEmpty(set_sex)) {
            Util.toastS(getApplicationContext(), "性别不能为空");
            return false;
        } else if (StringUtils.isEmpty(set_age)) {
            Util.toastS(getApplicationContext(), "年龄不能为空");
            return false;
        }


        return true;
    }

    private void submitPatient() {
        // A new helper is built on each submit with the tag "myregistration_service" and this
        // activity as its listener.
        registeringServiceRequestHelper = new RegisteringServiceRequestHelper(this, "myregistration_service");
        registeringServiceRequestHelper.setUiDataListener(this);
        // The anonymous HashMap subclass fills itself in an instance initializer, so the form
        // values are read at the moment of the call.
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("profile_id", app.getLoginInfo().getProfile_id() + "");
                put("token", app.getLoginInfo().getToken());
                put("true_name", addperson_name);
                put("card_id", addperson_cardId);
                String phone = app.getLoginInfo().getMobile();
                // When the login has no mobile number, the "phone" preference is used instead,
                // with "" as its default; adding + "" turns the stored object into a string.
                if (StringUtils.isEmpty(phone)) {
                    put("phone", SharedPreferencesUtils.getParam(AddIllPerson.this, "phone", "") + "");
                } else {
                    put("phone", phone);
                }
                put("sex", SEX_TYP + "");
                // The age is read again from the label rather than from the wheel.
                put("age", tv_set_age.getText().toString().trim());
                put("is_fix", isFix + "");
            }
        };
        registeringServiceRequestHelper.sendPOSTRequest(URLs.ACTION_PATIENT_ADD, params);
    }


    @Override
    public void onDataChanged(String thread_tag, Object data) {
        if (loading != null) {
            loading.dismiss();
        }
        JSONObject jObject = (JSONObject) data;
        // Status 1 in the "data" object means success: the screen closes and a toast shows. Any
        // other value, including a missing status that optInt reads as 0, shows the failure toast
        // and keeps the form open.
        JSONObject jData = jObject.optJSONObject("data");
        int status = jData.optInt("status");
        if (1 == status) {
            finish();
            MyToast.showToast("添加成功");
        } else {
            MyToast.showToast("添加失败");
        }
    }

    @Override
    public void onError(String error_tag, String message) {
        if (loading != null) {
            loading.dismiss();
        }
        // The helper's error message is shown unchanged.
        MyToast.showToast(message);
    }
}
