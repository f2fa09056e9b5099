/*
 * Shows a confirmation dialog about switching wristband data sync and reports the user's choice
 * back to the caller as the activity result code. The message depends on the launching intent's
 * "status" boolean and "source" string extras and is picked in onStart. Either button sets the
 * result and closes the activity.
 */
package cn.garrotro.quanjia.ui.sports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

public class ActBindDialog extends Activity implements View.OnClickListener {

    private Boolean value;
    private String source;

    Intent intent;
    TextView associate_dialog_font;
    Button continue_btn;
    Button abandon_btn;
    LinearLayout layout;

    /**
     * Result code handed to setResult: 1 when the user continues, 0 when they abandon.
     */
    public int select = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        intent = getIntent();
        initView();
    }
    private void initView() {
        layout = (LinearLayout) findViewById(R.id.exit_layout);
        associate_dialog_font = (TextView) findViewById(R.id.associate_dialog_font);
        continue_btn = (Button) findViewById(R.id.continue_btn);
        abandon_btn = (Button) findViewById(R.id.abandon_btn);
        continue_btn.setOnClickListener(this);
        abandon_btn.setOnClickListener(this);

    }
    @Override
    protected void onStart() {
        super.onStart();
        // A status of true picks the message about closing the given source. A status of false,
        // which is also the default when the extra is absent, picks the message about associating
        // it.
        value = intent.getBooleanExtra("status", false);
        source = intent.getStringExtra("source");

        // At most one of these four conditions can hold. A source other than MISFIT or FITBIT
        // leaves the layout's own text unchanged.
        if (value&&source.equals("MISFIT")) {
            associate_dialog_font.setText("关闭Mitfit后,全嘉健康将停止对Mifit\n手环的数据同步,是否继续？");
        }if (!value && source.equals("MISFIT")) {
            associate_dialog_font.setText("关联Mitfit后,全嘉健康将停止对其他\n设备的数据同步,是否继续？");
        }if (value&&source.equals("FITBIT")) {
            associate_dialog_font.setText("关闭Fitbit后,全嘉健康将停止对Fitbit\n手环的数据同步,是否继续？");
        }if (!value&&source.equals("FITBIT")) {
            associate_dialog_font.setText("关联Fitbit后,全嘉健康将停止对其他\n设备的数据同步,是否继续？");
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The caller tells the two outcomes apart only by the result code; no data intent is
            // returned.
            case R.id.continue_btn:
                select=1;
                setResult(select);
                finish();
                break;

            case R.id.abandon_btn:
                select=0;
                setResult(select);
                finish();
                break;
        }
    }
}
