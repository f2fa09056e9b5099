/*
 * Displays the bank card already bound for an elder, masked, and lets the user replace it.
 * initData copies the card details from the launching intent into fields. The change button
 * forwards all of them to BindBankCardAcitivity in change mode (bindType 1, isChange true) and
 * waits for a result. A result code of 111, which that screen returns after a successful change,
 * closes this screen as well.
 */
package cn.garrotro.quanjia.ui.careold;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.widget.HeaderView;

import com.umeng.analytics.MobclickAgent;

/**
 * 关爱宝已绑定银行卡的查看与更换
 */
public class ChangeBankCardAcitivity extends BaseActivity implements HeaderView.HeaderViewListener{

	private HeaderView mHeaderView;

	private Button btn_change;
	private TextView card_name,card_number;
	private String currentId; // 当前绑定设备老人的id
	private String id="";
	private String device_no; // 设备厂商id

	private String cardNumber;
	private String relation;
	private String bankName;
	private String nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_bank_card);
		initView();
		initData();
	}

	public void initView() {
		mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("绑定的银行卡");
		mHeaderView.setHeaderViewListener(this);
		btn_change = (Button) findViewById(R.id.btn_change);
		card_name  = (TextView) findViewById(R.id.card_name);
		card_number = (TextView) findViewById(R.id.card_number);

		btn_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ChangeBankCardAcitivity.this,BindBankCardAcitivity.class);
				// bindType 1 makes the bind screen send change_bank_card with the record id, and
				// isChange makes it pre-fill its form from these extras.
				intent.putExtra("bindType", 1);
				intent.putExtra("currentId", currentId);
				intent.putExtra("nickName", nickName);
				intent.putExtra("device_no", device_no);
				intent.putExtra("relation", relation);
				intent.putExtra("cardNumber", cardNumber);
				intent.putExtra("bankName", bankName);
				intent.putExtra("id", id);
				intent.putExtra("isChange", true);
				Log.i("test","privateId=1=="+device_no);
				startActivityForResult(intent, TOCHANGEBANKCARD);
			}
		});
	}

	public void initData() {
		Intent intent = getIntent();
		device_no = intent.getStringExtra("device_no");
		nickName = intent.getStringExtra("nickName");
		currentId = intent.getStringExtra("currentId");
		cardNumber=intent.getStringExtra("cardNumber");
		relation=intent.getStringExtra("relation");
		bankName=intent.getStringExtra("bankName");
		id=intent.getStringExtra("id");
		// The leading empty string turns a null relation into the text null instead of throwing.
		card_name.setText(""+relation+"的银行卡：");
		// Masks numbers longer than 8 characters to their first six digits plus twelve asterisks,
		// the same rule the bind screen uses for its hint.
		if(!TextUtils.isEmpty(cardNumber)&&cardNumber.length()>8)
			card_number.setText(cardNumber.substring(0,6)+"************");
		else
			card_number.setText(""+cardNumber);
	}
	/**
	 * Request code for the change flow; onActivityResult checks only the result code, not this
	 * value.
	 */
	private final int TOCHANGEBANKCARD=111;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("test","resultCode==="+resultCode);
		// 111 is the result code BindBankCardAcitivity sets after a successful change; a cancelled
		// or failed change leaves this screen open.
		if(resultCode ==111){
			ChangeBankCardAcitivity.this.finish();
		}
	}
	//----------------------友盟统计---------------------------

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

}
