/*
 * Binds the manual sleep-record form: a header, one editable field, four value labels inside rows,
 * and a submit button. The controller reads and writes values by view id through getText and
 * setText. A text watcher keeps the editable field from starting with a dot. create must run
 * before initWidget, which fills the header made in create.
 */
package cn.garrotro.quanjia.widget.sports;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

public class ActSleepInputDataView extends AppView {

    private HeadView header;

    private RelativeLayout rl_item02;
    private RelativeLayout rl_item03;
    private RelativeLayout rl_item04;
    private RelativeLayout rl_item05;

    private EditText et_item01_mid;
    private TextView tv_item02_mid;
    private TextView tv_item03_mid;
    private TextView tv_item04_mid;
    private TextView tv_item05_mid;

    /**
     * Public, so callers reach the button directly, for example to attach a click listener.
     */
    public Button btn_submit;

    @Override
    public int getRootLayoutId() {
        return R.layout.sports_act_sleep_input_data;
    }

    @Override
    public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.create(inflater, container, savedInstanceState);
        header = new HeadView();
        header.setRootView(rootView);
    }

    @Override
    public void setRootView(View v) {
    }

    @Override
    public void initWidget() {
        initHeader();
        rl_item02 = (RelativeLayout) bindView(R.id.rl_item02);
        rl_item03 = (RelativeLayout) bindView(R.id.rl_item03);
        rl_item04 = (RelativeLayout) bindView(R.id.rl_item04);
        rl_item05 = (RelativeLayout) bindView(R.id.rl_item05);

        btn_submit = (Button) bindView(R.id.btn_submit);

        tv_item02_mid = (TextView) bindView(R.id.tv_item02_mid);
        tv_item03_mid = (TextView) bindView(R.id.tv_item03_mid);
        tv_item04_mid = (TextView) bindView(R.id.tv_item04_mid);
        tv_item05_mid = (TextView) bindView(R.id.tv_item05_mid);

        et_item01_mid = (EditText) bindView(R.id.et_item01_mid);
        // The watcher is added once when the widgets are bound, and it then checks every later
        // edit of the field.
        et_item01_mid.addTextChangedListener(new effectTimeWatcher());

    }

    private void initHeader() {
        header.initWidget();
        header.setText(HeadView.TV_MID, "手动记录");
        header.showHeaderView(HeadView.TV_MID);
        header.showHeaderView(HeadView.IV_LEFT);
    }

    /**
     * Returns an empty string for an unknown id and for a view whose text is null. tv_item02_mid
     * has no case here, so through this method it reads back as an empty string.
     */
    public String getText(int id) {
        String text = "";
        switch (id) {
            case R.id.et_item01_mid:
                if (et_item01_mid.getText() != null) {
                    text = et_item01_mid.getText().toString();
                }
                break;
            case R.id.tv_item03_mid:
                if (tv_item03_mid.getText() != null) {
                    text = tv_item03_mid.getText().toString();
                }
                break;
            case R.id.tv_item04_mid:
                if (tv_item04_mid.getText() != null) {
                    text = tv_item04_mid.getText().toString();
                }
                break;
            case R.id.tv_item05_mid:
                if (tv_item05_mid.getText() != null) {
                    text = tv_item05_mid.getText().toString();
                }
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * The editable field has no case here, so calling setText with its id changes nothing.
     */
    public void setText(int id, String text) {
        switch (id) {
            case R.id.tv_item02_mid:
                tv_item02_mid.setText(text);
                break;
            case R.id.tv_item03_mid:
                tv_item03_mid.setText(text);
                break;
            case R.id.tv_item04_mid:
                tv_item04_mid.setText(text);
                break;
            case R.id.tv_item05_mid:
                tv_item05_mid.setText(text);
                break;
            default:
                break;
        }
    }


    /**
     * 判断输入时间的规范性
     */
    class effectTimeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            // A leading dot clears the whole field: typing "." or pasting ".5" both leave it
            // empty. Clearing fires the watcher again with empty text, which does not start with
            // ".", so the two calls do not loop.
            if (charSequence.toString().startsWith(".")) {
                et_item01_mid.setText("");
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
