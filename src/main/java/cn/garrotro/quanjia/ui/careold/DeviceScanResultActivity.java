/*
 * Shows the outcome of a QR-code device binding, reading a success flag, a device serial and an
 * elder id from the launching intent. The layout shows success by default. On failure, initView
 * reveals two hint texts, swaps the image for the failure drawable and relabels the button. The
 * button always closes the screen; after a failure it first restarts QREbanCodeActivity with the
 * same serial and elder id so the user can scan again.
 */
package cn.garrotro.quanjia.ui.careold;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.widget.HeaderView;

import com.umeng.analytics.MobclickAgent;

/**
 * 设备绑定不同结果界面
 */

@SuppressLint("NewApi")
public class DeviceScanResultActivity extends Activity implements HeaderView.HeaderViewListener,View.OnClickListener{

	private HeaderView mHeaderView;
	private TextView bind_fill_text1,bind_fill_text2;
	private Button bind_result_text;
	private ImageView med_img;

	private String device_sn;
	private String currentId;
	
	private boolean isBindSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_result);
		
		Intent intent = getIntent();
		// Defaults to false, so a launch without the result extra is shown as a failure.
		isBindSuccess = intent.getBooleanExtra("result", false);
		device_sn     = intent.getStringExtra("device_sn");
		currentId     = intent.getStringExtra("currentId");
		
		initView();
	}
	
	public void initView()
	{
		mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("扫描二维码绑定");
		mHeaderView.setHeaderViewListener(this);
		
		bind_fill_text1 = (TextView) findViewById(R.id.bind_fill_text1);
		bind_fill_text2 = (TextView) findViewById(R.id.bind_fill_text2);
		bind_result_text= (Button) findViewById(R.id.bind_result_text);
		med_img= (ImageView) findViewById(R.id.med_img);

		bind_result_text.setOnClickListener(this);
		
		// Only the failure case changes the views; success keeps the layout's default texts and
		// image.
		if (!isBindSuccess) {
			bind_fill_text1.setVisibility(View.VISIBLE);
			bind_fill_text2.setVisibility(View.VISIBLE);
			bind_result_text.setText("重新扫描");
			med_img.setBackground(getResources().getDrawable(R.drawable.scan_fail));
		}
	}
	
	
	//----------------------友盟统计---------------------------

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
       super.onResume();
        MobclickAgent.onResume(this);
    }

  //----------------------友盟统计---------------------------
	
	
	
	
	@Override
	public void moreClickListener() {
	}

	@Override
	public void pressBackListener() {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bind_result_text:
			// The serial and elder id are passed on so the rescan targets the same device and
			// elder; finish runs in both cases, so this result screen does not stay on the back
			// stack.
			if (!isBindSuccess) {
				Intent intent = new Intent();
				intent.setClass(this, QREbanCodeActivity.class);
				intent.putExtra("device_sn", device_sn);
				intent.putExtra("currentId", currentId);
				this.startActivity(intent);
			}
			this.finish();
			break;
		default:
			break;
		}
	}

	
}
