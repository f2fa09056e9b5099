/*
 * Collects a cardholder name, card number, bank, relation and password and posts them to the
 * bank-card endpoint, either as a first binding or as a change to an existing one, depending on
 * the bindType extra. initData reads the extras that select the mode and, in change mode,
 * pre-fills the form and shows the stored card masked in the hint. A commit click runs
 * checkedEditInfo, which also decides whether the stored card number is reused for an empty field.
 * toBindBinkCard then builds the request, and the reply comes back through onDataChanged to
 * setBindCardResult, which reports the outcome and closes the screen.
 */
package cn.garrotro.quanjia.ui.careold;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.careold.NormalSpinerAdapter;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.CareOldRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡
 * 
 */
public class BindBankCardAcitivity extends BaseActivity implements HeaderView.HeaderViewListener, NormalSpinerAdapter.IOnItemSelectListener,DomCallbackListener{

	private ProgressDialog loading;
	private RequestHelper careOldRequestHelper;
	private EditText edCardNumber;//银行卡号
	private EditText edName;//姓名
	private TextView edBankName;//银行名称
	private EditText edRelation_info;//关系
	private EditText psw;//密码
	private Button btn_commit;
	private String currentId; // 当前绑定设备老人的id
	private String id="";
	private String device_no; // 设备厂商id
	private String cardNumber;
	private String relation;
	private String bankName;
	private String nickName;


	private AppContext app;
	private boolean isChange=false;

	/**
	 * 0 means a first binding, sent as action bind_bank_card without an id; any other value sends
	 * change_bank_card with the record id, and a success then returns result code 111 to the
	 * caller.
	 */
	private int BINDTYPE = 0;
	private PullDownPopupWindow pullDownPopupWindow;
	/**
	 * Holds one map per bank name, each with the single key text; the drop-down adapter and
	 * setBankName share it, so a popup position indexes straight into this list.
	 */
	private List<HashMap<String, String>> nameList = new ArrayList<>();

	private HeaderView mHeaderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_bank_card);
		initView();
		initData();
	}

	public void initView() {
		app = (AppContext) getApplication();

		mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("绑定返现银行卡");
		mHeaderView.setHeaderViewListener(this);
		loading = GeneralUtils.getLoadingDialog(this);
		pullDownPopupWindow = new PullDownPopupWindow(this);
		pullDownPopupWindow.setItemListener(this);
		String[] names=getResources().getStringArray(R.array.bank_list);
		for(int i=0;i<names.length;i++) {
			HashMap<String , String > map = new HashMap<>();
			map.put("text",names[i]);
			nameList.add(map);
		}
		pullDownPopupWindow.refreshData(nameList, 0);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		edBankName=(TextView)findViewById(R.id.card_name);
		edCardNumber = (EditText) findViewById(R.id.card_id_info);
		edName = (EditText) findViewById(R.id.name_info);
		edRelation_info = (EditText) findViewById(R.id.relation_info);
		psw = (EditText) findViewById(R.id.psw);

		btn_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation runs before the network check and shows a toast for each failed
				// field, so bad input never opens the loading dialog.
				if(checkedEditInfo(edName.getText().toString(),edCardNumber.getText().toString(),edRelation_info.getText().toString(),psw.getText().toString())){
					if (app.isNetworkConnected()) {
						loading.show();
						if(BINDTYPE == 0){
							toBindBinkCard("bind_bank_card", true);
						}else{
							toBindBinkCard("change_bank_card", false);
						}
						
					} else {
						Toast.makeText(BindBankCardAcitivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
					}		
				}
			}
		});
		edBankName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				showSpinWindow(view);
			}
		});
	}

	public void initData() {
		Intent intent = getIntent();
		// Defaults to 0, so a launch without this extra is treated as a first binding.
		BINDTYPE = intent.getIntExtra("bindType", 0);
		device_no = intent.getStringExtra("device_no");
		nickName = intent.getStringExtra("nickName");
		currentId = intent.getStringExtra("currentId");
		id=intent.getStringExtra("id");
		isChange = intent.getBooleanExtra("isChange",false);
		app = (AppContext) getApplication();
		if(isChange){
			cardNumber=intent.getStringExtra("cardNumber");
			relation=intent.getStringExtra("relation");
			bankName=intent.getStringExtra("bankName");
			Log.i("test", "bankName=2=="+bankName);
			edRelation_info.setText(relation);
			edName.setText(nickName);
			// Only numbers longer than 8 characters are masked, keeping the first six digits:
			// 6222021234567890 shows as 622202 followed by twelve asterisks. The stored number
			// goes into the hint, not the text, so the field stays empty unless the user types a
			// new number.
			if(!TextUtils.isEmpty(cardNumber)&&cardNumber.length()>8)
				edCardNumber.setHint(cardNumber.substring(0,6)+"************");
			else
				edCardNumber.setHint(""+cardNumber);
			edBankName.setText(bankName);
		}
	}
	/**
	 * 显示银行选择下拉框
	 */
	private void showSpinWindow(View view){
		pullDownPopupWindow.setWidth(view.getWidth());
		pullDownPopupWindow.showAsDropDown(view);
		// Called after showing so the popup can mark the bank currently in the field as selected.
		pullDownPopupWindow.setItemSelect(edBankName.getText().toString());
	}
	/**
	 * 设置选中的银行名称
	 * @param pos
	 */
	private void setBankName(int pos){
		// Positions outside the list are ignored, leaving the current bank name unchanged.
		if(pos>=0&&pos<nameList.size()) {
			String value = nameList.get(pos).get("text");
			edBankName.setText(value);
		}
	}

	/**
	 * 绑定银行卡
	 */
	private void toBindBinkCard(String action,final boolean isFirstBind) {
		// A new helper is created for each request, tagged with the action; onDataChanged matches
		// replies on that same tag.
		careOldRequestHelper = new CareOldRequestHelper(this,action);
		careOldRequestHelper.setUiDataListener(this);

		HashMap<String , String > params = new HashMap<String , String >(){
			{
				put("profile_id",app.getLoginInfo().getProfile_id()+"");
				put("elder_profile_id",currentId);
				put("token", app.getLoginInfo().getToken());
				put("password",psw.getText().toString());
				put("bank_name",edBankName.getText().toString());
				put("card_name", edName.getText().toString());
				put("device_no", device_no);
				// Set by checkedEditInfo, which runs just before this on every commit; when true
				// the field was left empty, and the stored card number from the launching intent
				// is sent in its place.
				if(isCardNumberGetDefault){
					put("card_no", cardNumber);
				}else{
					put("card_no", edCardNumber.getText().toString());
				}
	            put("relative",edRelation_info.getText().toString());
				if(!isFirstBind){
					put("id", id);
				}
			}
		};
		careOldRequestHelper.sendPOSTRequest(URLs.BANDCARD_URL, params);

	}
	//判断是不是银行卡号
	private boolean isBankCardNumber(String cardNumber){
		boolean isBankCard=false;
		// Accepts exactly 16 or 19 digits after trimming; 15 or 18 digits, or digits broken up by
		// spaces or dashes, fail.
		String localRegex="^(\\d{16}|\\d{19})$";
		if (cardNumber.trim().matches(localRegex) )
			isBankCard= true;
		return  isBankCard;
	}


	public void setBindCardResult(String data){
		if (data!=null) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				// Success needs both an outer status of 200 and data.status of 1; any other outer
				// status shows no message at all.
				if(jsonObject.optInt("status")==200){
					if(jsonObject.optJSONObject("data").optInt("status")==1){
						MyToast.showToast("绑定银行卡成功");
						// A first binding just closes, while a change returns 111, which
						// ChangeBankCardAcitivity treats as a signal to close itself as well.
						if (BINDTYPE == 0) {
							onBackPressed();
							this.finish();
						}else{
							setResult(111,new Intent());
							this.finish();
						}
					}else{
						MyToast.showToast("绑定银行卡失败");
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
	}

	/**
	 * Reset and recomputed on each validation and read by toBindBinkCard, so it reflects only the
	 * latest commit attempt.
	 */
	private boolean isCardNumberGetDefault=false;
	/**
	 * 检查EditTect内容是否为空，是否合格
	 */
	public boolean checkedEditInfo(String name, String cardNum,String relation,String psw) {
		// Every check runs even after one has failed, so a single tap can queue several toasts.
		boolean checkedResult = true;

		if (TextUtils.isEmpty(name)) {
			checkedResult = false;
			Toast.makeText(this, "持卡人姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (name.length() > 30) {
			checkedResult = false;
			Toast.makeText(this, "持卡人姓名过长", Toast.LENGTH_SHORT).show();
		}
		isCardNumberGetDefault=false;
		// An empty field passes only when a stored card number exists and itself matches the
		// 16-or-19-digit rule, as in change mode.
		if (TextUtils.isEmpty(cardNum)) {
			if(!TextUtils.isEmpty(cardNumber)&&isBankCardNumber(cardNumber)){
				isCardNumberGetDefault=true;
			}else{
				checkedResult = false;
				Toast.makeText(this, "卡号不能为空", Toast.LENGTH_SHORT).show();
			}

		} else if(!isBankCardNumber(edCardNumber.getText().toString())){
			checkedResult = false;
			Toast.makeText(this, "请输入正确的银行卡号", Toast.LENGTH_SHORT).show();
		}

		if (TextUtils.isEmpty(relation)) {
			checkedResult = false;
			Toast.makeText(this, "称呼不能为空", Toast.LENGTH_SHORT).show();
		}
		// psw here is the String parameter, which shadows the EditText field of the same name.
		if (TextUtils.isEmpty(psw)) {
			checkedResult = false;
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}
		return checkedResult;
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
	@Override
	public void onItemClick(int pos) {
		setBankName(pos);
	}

	@Override
	public void onDataChanged(String thread_tag, Object data) {
		Log.i("test", "data====="+data);
		// The dialog is dismissed in both the data callback and the error callback.
		if(loading != null){
			loading.dismiss();
		}
		// Only replies tagged with one of the two actions sent by toBindBinkCard are handled. A
		// null reply becomes the text null, which fails parsing and is only logged.
		if(thread_tag.equals("bind_bank_card")||thread_tag.equals("change_bank_card")){
			setBindCardResult(""+data);
		}
	}
	@Override
	public void onError(String errorCode, String errorMessage) {
		if(loading != null){
			loading.dismiss();
		}
		Util.toastS(this,errorMessage);
	}


}
