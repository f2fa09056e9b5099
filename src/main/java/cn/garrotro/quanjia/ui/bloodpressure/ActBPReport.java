/*
 * Shows one blood-pressure report. onCreate passes the "id" extra to getData, which sends a GET
 * request tagged "bp_get_bp_single_report". The reply arrives through onDataChanged, which fills
 * the screen via setReportData. A pen icon opens a height/weight dialog whose OK button posts the
 * new values under the tag "modify_user_info_request"; when that reply arrives the dialog closes
 * and the same report is requested again so the weight figures reload. The shared progress dialog
 * pd is shown when a report request goes out and is dismissed on every callback, success or error.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.bean.bloodpress.BPSingleReport;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.ModifyUserInfoRequestHelper;
import cn.garrotro.quanjia.http.request.bloodpress.SingleReportRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.ui.doctorconsultation.DoctorConsultationActivity;
import cn.garrotro.quanjia.ui.registeringservice.RegisteringWebviewActivity;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.widget.HeaderView;

import java.util.HashMap;

/**
 * 血压报告
 */
public class ActBPReport extends BaseActivity implements View.OnClickListener, HeaderView.HeaderViewListener, DomCallbackListener {
    private HeaderView mHeaderView;
    private ImageView iv_wight_pen;
    private BPCustomDialog hight_wight_dialog;
    private TextView tv_mtime, tv_bp_leve1, tv_bp_leve2, tv_desc, tv_tip;
    private TextView tv_hp, tv_lp, tv_dis,//高血压、低血压、脉压
            tv1, tv2, tv3, tv4, tv5, tv6;
    private ImageView iv1, iv2, iv3, iv4, iv5, iv6;
    private TextView tv_step,
            tv_advice_step,//步数、目标步数
            tv_sleep, tv_advice_sleep,//睡眠、目标睡眠
            tv_weight,
            tv_advice_weight, tv_m_times, tv_advice_times;

    private DrawCircleProgress mcp_sport, mcp_sleep, mcp_press, mcp_wight;
    private TextView tv_alert_title,//血压告警请...
            tv_consult; //咨询医生
    private TextView tv_order;
    private ImageView iv_close, iv_ok;
    private EditText et_hight, et_wight;
    private LinearLayout ll_alert_btn; //告警信息
    private AppContext app;
    private User user;
    private ModifyUserInfoRequestHelper modifyUserInfoRequestHelper;
    /**
     * Height and weight taken from the last loaded report and used to prefill the edit dialog;
     * they stay unset until a report has been applied.
     */
    private String old_hight;
    private String old_wight;
    private ProgressDialog pd;

    /**
     * Entry i is the colour of level i+1 (levels 1 to 6); showLeveAndText uses it for the scale
     * labels and setReportData uses it for the level text, so both stay in step.
     */
    private int[] colours = {0xff7fb7da, 0xff709ac7, 0xffa1c240, 0xffffcd00, 0xfff38d0a, 0xffe25a31};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bp_act_heaith_report_detail);
        app = (AppContext) getApplication();
        user = app.getLoginInfo();
        // Created once and reused: getData shows it before every report request, and onDataChanged
        // or onError dismisses it.
        pd = new ProgressDialog(this);
        pd.setMessage("正在加载。。。");
        initView();
        // The same "id" extra is read again after a successful height/weight change so the report
        // can be refetched.
        getData(getIntent().getStringExtra("id"));

    }

    private void initView() {
        mHeaderView = (HeaderView) findViewById(R.id.headview);
        mHeaderView.setTitleText("血压报告");
        mHeaderView.setHeaderViewListener(this);

        iv_wight_pen = (ImageView) findViewById(R.id.iv_wight_pen);
        // The dialog is built once here; its child views are looked up in showdialog each time it
        // opens.
        hight_wight_dialog = new BPCustomDialog(this, R.layout.bp_height_wight_dialog);
        tv_mtime = (TextView) findViewById(R.id.tv_mtime);
        tv_bp_leve1 = (TextView) findViewById(R.id.tv_bp_leve1);
        tv_bp_leve2 = (TextView) findViewById(R.id.tv_bp_leve2);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_hp = (TextView) findViewById(R.id.tv_hp);
        tv_lp = (TextView) findViewById(R.id.tv_lp);
        tv_dis = (TextView) findViewById(R.id.tv_dis);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        tv5 = (TextView) findViewById(R.id.tv5);
        tv6 = (TextView) findViewById(R.id.tv6);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);
        iv4 = (ImageView) findViewById(R.id.iv4);
        iv5 = (ImageView) findViewById(R.id.iv5);
        iv6 = (ImageView) findViewById(R.id.iv6);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_step = (TextView) findViewById(R.id.tv_step);
        tv_advice_step = (TextView) findViewById(R.id.tv_advice_step);
        tv_sleep = (TextView) findViewById(R.id.tv_sleep);
        tv_advice_sleep = (TextView) findViewById(R.id.tv_advice_sleep);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_advice_weight = (TextView) findViewById(R.id.tv_advice_weight);
        tv_m_times = (TextView) findViewById(R.id.tv_m_times);
        tv_advice_times = (TextView) findViewById(R.id.tv_advice_times);
        mcp_sport = (DrawCircleProgress) findViewById(R.id.mcp_sport);
        mcp_sleep = (DrawCircleProgress) findViewById(R.id.mcp_sleep);
        mcp_press = (DrawCircleProgress) findViewById(R.id.mcp_press);
        mcp_wight = (DrawCircleProgress) findViewById(R.id.mcp_wight);

        tv_alert_title = (TextView) findViewById(R.id.tv_alert_title);
        ll_alert_btn = (LinearLayout) findViewById(R.id.ll_alert_btn);
        tv_consult = (TextView) findViewById(R.id.tv_consult);
        tv_order = (TextView) findViewById(R.id.tv_order);
        tv_consult.setOnClickListener(this);
        tv_order.setOnClickListener(this);

        iv_wight_pen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showdialog();
            }
        });
    }

    /**
     * Sends nothing when offline: it only shows a toast and leaves pd hidden. The parameters are
     * token, profile_id as a string and the report id.
     */
    private void getData(String id) {
        if (app.isNetworkConnected()) {
            SingleReportRequestHelper srrh = new SingleReportRequestHelper(this, "bp_get_bp_single_report");
            srrh.setUiDataListener(this);
            HashMap<String, Object> params = new HashMap<>();
            params.put("token", user.getToken());
            params.put("profile_id", user.getProfile_id() + "");
            params.put("id", id);
            // love_id is added only when the "old_id" extra is present and non-empty.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("old_id")))
                params.put("love_id", getIntent().getStringExtra("old_id"));
            srrh.sendGETRequest(URLs.GET_BP_SINGLE_REPORT, params);
            pd.show();
        } else {
            Toast.makeText(this, "网络连接失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示编辑身高体重dialog
     */
    protected void showdialog() {
        // The dialog is shown before its views are looked up, and its listeners and prefilled
        // texts are reset on every open, so edits left in the fields from a cancelled open are
        // replaced by the last report values.
        hight_wight_dialog.show();
        iv_close = (ImageView) hight_wight_dialog.findViewById(R.id.iv_close);
        iv_ok = (ImageView) hight_wight_dialog.findViewById(R.id.iv_ok);
        et_hight = (EditText) hight_wight_dialog.findViewById(R.id.et_hight);
        et_wight = (EditText) hight_wight_dialog.findViewById(R.id.et_wight);

        iv_close.setOnClickListener(this);
        iv_ok.setOnClickListener(this);
        et_hight.setText(old_hight);
        et_wight.setText(old_wight);
    }

    /**
     * HeaderView的“更多”按钮事件
     */
    @Override
    public void moreClickListener() {
    }

    /**
     * HeaderView左上角的按钮事件
     */
    @Override
    public void pressBackListener() {
        finish();
    }

    /**
     * 显示高压/低压/脉压等级字体和图标
     */
    private void showLeveAndText(int bp_leve) {
        // Highlights exactly one of the six scale labels and icons. For example bp_leve 3 colours
        // tv3 with colours[2], shows iv3 and greys the rest; a value outside 1 to 6 leaves every
        // label grey and every icon hidden.
        TextView[] textViews = {tv1, tv2, tv3, tv4, tv5, tv6};
        ImageView[] imageViews = {iv1, iv2, iv3, iv4, iv5, iv6};

        for (int i = 0; i < 6; i++) {
            if ((i + 1) == bp_leve) {
                textViews[i].setTextColor(colours[i]);
                imageViews[i].setVisibility(View.VISIBLE);
            } else {
                textViews[i].setTextColor(0xffb5b5b6);
                imageViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 设置是否显示告警提示
     */
    private void showTipBtn(boolean isShow) {
        // GONE is used instead of INVISIBLE so the alert title and buttons also give up their
        // layout space when hidden.
        if (isShow) {
            tv_alert_title.setVisibility(View.VISIBLE);
            ll_alert_btn.setVisibility(View.VISIBLE);
        } else {
            tv_alert_title.setVisibility(View.GONE);
            ll_alert_btn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Handles both the activity's consult and order buttons and the dialog's close and OK
        // icons, whose listeners are attached in showdialog.
        switch (view.getId()) {
            //关闭输入框
            case R.id.iv_close:
                hight_wight_dialog.dismiss();
                closeInput();// 关闭输入键盘
                break;
            //咨询医生
            case R.id.tv_consult:
                startActivity(new Intent(this, DoctorConsultationActivity.class));
                break;
            case R.id.tv_order:
                startActivity(new Intent(this, RegisteringWebviewActivity.class));

                break;
            case R.id.iv_ok:
                // Both fields must be non-blank after trimming. The dialog is not dismissed here
                // in either case; after a valid save it closes only when the modify reply reaches
                // onDataChanged, and the keyboard is hidden either way.
                if (et_hight.getText().toString().trim().equals("") || et_wight.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "请填写完整身高体重！", Toast.LENGTH_SHORT).show();
                } else {
                    changeHightAndWight();
                }
                closeInput();// 关闭输入键盘
                break;

            default:
                break;
        }
    }


    /**
     * 修改身高体重
     */
    private void changeHightAndWight() {
        // 发送post请求
        modifyUserInfoRequestHelper = new ModifyUserInfoRequestHelper(this, "modify_user_info_request");
        // A new helper is created for each save. Its replies come back to onDataChanged with this
        // tag; pd is not shown for this request.
        modifyUserInfoRequestHelper.setUiDataListener(this);

        // The anonymous HashMap subclass fills itself in an instance initializer, using the
        // trimmed text of both fields.
        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("token", user.getToken());
                put("profile_id", user.getProfile_id() + "");
                put("height", et_hight.getText().toString().trim());
                put("weight", et_wight.getText().toString().trim());
            }
        };
        modifyUserInfoRequestHelper.sendPOSTRequest(URLs.ACTION_MODIFY_USER_DATA, params);
    }


    @Override
    public void onDataChanged(String thread_tag, Object object) {
        // Dismissed before the tag is checked, so it closes whichever request replied.
        pd.dismiss();
        if (thread_tag.equals("bp_get_bp_single_report")) {
            BPSingleReport bpsr = (BPSingleReport) object;
            // A report with an empty measure time is ignored and the screen keeps its previous
            // contents.
            if (!bpsr.getMeasure_time().equals("")) {
                setReportData(bpsr);
            }
        }
        if (thread_tag.equals("modify_user_info_request")) {
            // After a successful save the report is fetched again with the same id; getData shows
            // pd once more.
            hight_wight_dialog.dismiss();
            getData(getIntent().getStringExtra("id"));
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // Errors only close the progress dialog; an open height/weight dialog stays open and no
        // message is shown.
        pd.dismiss();
    }

    /**
     * 设置血压报告数据
     *
     * @param bpsr
     */
    private void setReportData(BPSingleReport bpsr) {
        //设置测量日期
        tv_mtime.setText(TimeUtil.getTime2(bpsr.getMeasure_time(), "yyyy-MM-dd HH:mm") + "测量解读报告");
        //血压等级
        int bp_leve = Integer.parseInt(bpsr.getBloodpress_level());
        Log.i("mmm", "bp_leve---" + bp_leve);
        switch (bp_leve) {
            case 1:
                tv_bp_leve1.setText("低");
                tv_bp_leve2.setText("血压");
                showLeveAndText(1);
                tv_bp_leve1.setTextColor(colours[0]);//设置血压等级颜色
                showTipBtn(true);
                break;
            case 2:
                tv_bp_leve1.setText("正常");
                tv_bp_leve2.setText("血压");
                showLeveAndText(2);
                tv_bp_leve1.setTextColor(colours[1]);//设置血压等级颜色
                showTipBtn(false);
                break;
            case 3:
                tv_bp_leve1.setText("正常");
                tv_bp_leve2.setText("高血压");
                showLeveAndText(3);
                tv_bp_leve1.setTextColor(colours[2]);//设置血压等级颜色
                showTipBtn(true);
                break;
            case 4:
                tv_bp_leve1.setText("轻度");
                tv_bp_leve2.setText("高血压");
                showLeveAndText(4);
                tv_bp_leve1.setTextColor(colours[3]);//设置血压等级颜色
                showTipBtn(true);
                break;
            case 5:
                tv_bp_leve1.setText("中度");
                tv_bp_leve2.setText("高血压");
                showLeveAndText(5);
                tv_bp_leve1.setTextColor(colours[4]);//设置血压等级颜色
                showTipBtn(true);
                break;
            case 6:
                tv_bp_leve1.setText("重度");
                tv_bp_leve2.setText("高血压");
                showLeveAndText(6);
                tv_bp_leve1.setTextColor(colours[5]);//设置血压等级颜色
                showTipBtn(true);
                break;
            default:
                break;
        }
        // The two ideographic spaces indent the tip text as a paragraph.
        tv_tip.setText("　　" + bpsr.getTip());
        int hight, low, dis;
        tv_hp.setText(bpsr.getHigh_press());
        tv_lp.setText(bpsr.getLow_press());
        tv_dis.setText(bpsr.getPress_dis());
        // The pressures are shown as the text received and are parsed separately only to choose
        // their colours.
        hight = Integer.parseInt(bpsr.getHigh_press());
        low = Integer.parseInt(bpsr.getLow_press());
        dis = Integer.parseInt(bpsr.getPress_dis());
        setPressureTextColors(hight, low, dis);
        tv_desc.setText(bpsr.getAdvise_desc());
        tv_step.setText(bpsr.getStep());
        tv_advice_step.setText(bpsr.getAdvice_step() + "步/天");
        // Progress is the ratio of actual to target. For example 6000 steps against a 10000-step
        // target gives 0.6 for the ring.
        float p_step = Float.parseFloat(bpsr.getStep()) / Float.parseFloat(bpsr.getAdvice_step());
        mcp_sport.setPercent(p_step);
        mcp_sport.invalidate();

        tv_sleep.setText(bpsr.getSleep());
        tv_advice_sleep.setText(bpsr.getAdvice_sleep() + "小时");
        float p_sleep = Float.parseFloat(bpsr.getSleep()) / Float.parseFloat(bpsr.getAdvice_sleep());
        mcp_sleep.setPercent(p_sleep);
        mcp_sleep.invalidate();
        /**判断服务器传过来的身高体重是否为null**/
        if (bpsr.getWeight() != null) {
            old_wight = bpsr.getWeight();
        }
        if (bpsr.getHeight() != null) {
            old_hight = bpsr.getHeight();
            Log.i("mmm", "data.optString(height)" + bpsr.getHeight());
        } else {
            old_hight = "";
        }


        // advice_weight holds a "low,high" pair. For example "50,65" is shown as "50kg~65kg", and
        // the ring gets getPercent(50, 65, weight). The ring is used only when the weight and the
        // range are both present and the range is not "0".
        if (bpsr.getWeight() != null && bpsr.getAdvice_weight() != null && !bpsr.getAdvice_weight().equals("0")) {
            tv_weight.setText(bpsr.getWeight());
            String[] ad_w = bpsr.getAdvice_weight().split(",");
            tv_advice_weight.setText(ad_w[0] + "kg~" + ad_w[1] + "kg");
            float weightPercent = getPercent(ad_w[0], ad_w[1], bpsr.getWeight());
            mcp_wight.setPercent(weightPercent);
            mcp_wight.invalidate();
        } else {
            // Without usable weight data the weight text is blanked, the range shows a bare unit
            // and the ring drops to zero.
            tv_weight.setText("");
            tv_advice_weight.setText(" KG");
            mcp_wight.setPercent(0f);
            mcp_wight.invalidate();
        }
        tv_m_times.setText(bpsr.getM_times());
        tv_advice_times.setText(bpsr.getAdvice_times() + "次");
        // Measurement progress is the measured count over the advised count. For example 3 of 7
        // gives about 0.43.
        float p_times = Float.parseFloat(bpsr.getM_times()) / Float.parseFloat(bpsr.getAdvice_times());
        mcp_press.setPercent(p_times);
        mcp_press.invalidate();
    }

    /**
     * 设置血压文字颜色
     */
    private void setPressureTextColors(int gaoya, int diya, int dis) {
        // Each value is green when inside its inclusive band (systolic 90 to 139, diastolic 60 to
        // 89, pulse difference 20 to 60) and orange otherwise. For example 145/85 with a
        // difference of 60 colours only the systolic value orange.
        if (gaoya < 90 || gaoya > 139) {
            tv_hp.setTextColor(0xffff9a02);
        } else {
            tv_hp.setTextColor(0xffa8d322);
        }
        if (diya < 60 || diya > 89) {
            tv_lp.setTextColor(0xffff9a02);
        } else {
            tv_lp.setTextColor(0xffa8d322);
        }
        if (dis < 20 || dis > 60) {
            tv_dis.setTextColor(0xffff9a02);
        } else {
            tv_dis.setTextColor(0xffa8d322);
        }
    }

    /**
     * 求总体重的百分比
     */
    private float getPercent(String str_w1, String str_w2, String str_w) {
        // Returns 1 inside the range. Below it the result reduces to w/w1, and above it to
        // 1-(w-w2)/w2. With the range 50 to 65, a weight of 45 gives 1-5/50=0.9, and a weight of
        // 70 gives 1-5/65≈0.923.
        float p = 0;
        float w1, w2, w;
        w1 = Float.parseFloat(str_w1);
        w2 = Float.parseFloat(str_w2);
        w = Float.parseFloat(str_w);
        if (w >= w1 && w <= w2) {
            p = 1;
        } else if (w < w1) {
            p = 1 - (w1 - w) / w1;
        } else if (w > w2) {
            p = 1 - (w - w2) / w2;
        }
        Log.i("mmm", "p===" + p);
        return p;
    }

    /**
     * 关闭键盘
     */
    public void closeInput() {
        // peekDecorView returns null while the window has no decor view yet; in that case there is
        // no window token, so nothing is hidden.
        View v = getWindow().peekDecorView();
        if (v != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
        }
    }

}
