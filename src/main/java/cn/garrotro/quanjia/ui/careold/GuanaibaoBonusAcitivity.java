/*
 * Shows the bonus earned for an elder's care device and whether a bank card is bound for it.
 * onCreate reads currentId, nickName and device_no from the launching intent and asks once for the
 * bonus detail. onResume shows the loading dialog and asks for the card info on every return, so
 * coming back from the bind or change card screens refreshes the panel. Both replies arrive
 * through onDataChanged, routed by thread tag into setBind_bankcardInfo or setBonusDetail, which
 * fill the fields that the click handlers pass on to the next screens.
 */
package cn.garrotro.quanjia.ui.careold;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.RequestHelper;
import cn.garrotro.quanjia.http.request.CareOldRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.GeneralUtils;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关爱宝的奖金页面
 */
public class GuanaibaoBonusAcitivity extends BaseActivity implements
		HeaderView.HeaderViewListener, HeaderView.HeaderRightTextListener, DomCallbackListener {
	private HeaderView mHeaderView;
	private LinearLayout bindCard_not;
	private RelativeLayout bindCard_aready;
	private Button bind_bankcard;
	private Button bonus_detail;
	private TextView card_info;
	private ProgressDialog loading;
	private TextView binder_name;
	private TextView bonusSum;
	/**
	 * Holds only the card info request; the detail request builds its own local helper.
	 */
	private RequestHelper careOldRequestHelper;
	private String device_no = "";// 关爱宝device_no
	private String nickName;// 绑定者的昵称
	private String currentId;// 绑定者的id
	private AppContext app;
	/**
	 * Stays empty until a card info reply arrives; an empty value after a reply selects the
	 * not-bound panel.
	 */
	private String cardNo = "";// 银行卡号
	/**
	 * The whole detail reply as a JSON string, handed unchanged to BonusDetailActivity; empty
	 * until a status 200 detail reply arrives.
	 */
	private String bonusData = "";// 奖金明细json数据
	private String relation;// 关系
	private String bankName;// 银行名字
	private String id;// 绑卡信息ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guanaibao_bonus_layout);
		Intent intent = getIntent();
		currentId = intent.getStringExtra("currentId");
		nickName = intent.getStringExtra("nickName");
		device_no = intent.getStringExtra("device_no");

		app = (AppContext) getApplication();
		// Has to run before any request, since the reply handlers write into the views and the
		// dialog that it looks up.
		initView();
		// Without a network the detail is not requested and the total keeps its layout text. The
		// card info request in onResume decides on its own.
		if (app.isNetworkConnected())
			getBonusDetail("get_guanaibao_detail");
		else
			Util.toastL(this,
					getResources().getString(R.string.network_error));
	}

	private void initView() {
		mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("关爱宝奖金");
		mHeaderView.setHeaderViewListener(this);
		mHeaderView.setHeaderRightTextListener(this);
		mHeaderView.setMoreButtonVisible();
		mHeaderView.setMoreButtonBackground(this, R.drawable.waring_black);

		loading = GeneralUtils.getLoadingDialog(this);
		bindCard_not = (LinearLayout) findViewById(R.id.bindCard_not);
		bindCard_aready = (RelativeLayout) findViewById(R.id.bindCard_aready);
		bind_bankcard = (Button) findViewById(R.id.bind_bankcard);
		bonus_detail = (Button) findViewById(R.id.bonus_detail);
		card_info = (TextView) findViewById(R.id.card_info);
		bonusSum = (TextView) findViewById(R.id.bonus_sum);
		binder_name = (TextView) findViewById(R.id.binder_name);
		// Temporary label built from the intent's nickName; a card info reply replaces it with the
		// relation.
		binder_name.setText(nickName + "已经获得的奖金");
		bind_bankcard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuanaibaoBonusAcitivity.this,
						BindBankCardAcitivity.class);
				intent.putExtra("bindType", 0);
				intent.putExtra("currentId", currentId);
				intent.putExtra("nickName", nickName);
				intent.putExtra("device_no", device_no);
				startActivity(intent);
			}
		});
		bonus_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuanaibaoBonusAcitivity.this,
						BonusDetailActivity.class);
				// Passes the last detail loaded, or an empty string if no status 200 reply has
				// come back.
				intent.putExtra("bonusData", bonusData);
				startActivity(intent);
			}
		});
		card_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuanaibaoBonusAcitivity.this,
						ChangeBankCardAcitivity.class);
				intent.putExtra("currentId", currentId);
				intent.putExtra("nickName", nickName);
				intent.putExtra("device_no", device_no);
				// These card fields come from the latest card info reply, so before one arrives
				// they hold their defaults: empty for the card number and null for the rest.
				intent.putExtra("cardNumber", cardNo);
				intent.putExtra("relation", relation);
				intent.putExtra("bankName", bankName);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
	}

	/**
	 * The header's more button, which opens BonusNoticeActivity, is shown only while the bound
	 * panel is visible.
	 */
	public void resetView(boolean isBindCard) {
		if (isBindCard) {
			bindCard_not.setVisibility(View.GONE);
			bindCard_aready.setVisibility(View.VISIBLE);
			mHeaderView.setMoreButtonVisible();
		} else {
			bindCard_not.setVisibility(View.VISIBLE);
			bindCard_aready.setVisibility(View.GONE);
			mHeaderView.setMoreButtonGone();
		}
	}

	/**
	 * The reply comes back to onDataChanged tagged with thread_tag; onResume uses
	 * get_guanaibao_info.
	 */
	private void getBandinglist(String thread_tag) {
		careOldRequestHelper = new CareOldRequestHelper(this, thread_tag);
		careOldRequestHelper.setUiDataListener(this);
		// 发送网络请求
		HashMap<String, Object> params = new HashMap<String, Object>() {
			{
				put("profile_id", app.getLoginInfo().getProfile_id());
				put("elder_profile_id", currentId);
				put("token", app.getLoginInfo().getToken());
				put("device_no", device_no);
			}
		};
		careOldRequestHelper.sendGETRequest(URLs.GETBANDCARDINFO_URL, params);
	}

	/**
	 * Unlike the card info request, this one sends no device_no.
	 */
	private void getBonusDetail(String thread_tag) {
		CareOldRequestHelper careOldRequestHelper = new CareOldRequestHelper(this, thread_tag);
		careOldRequestHelper.setUiDataListener(this);
		// 发送网络请求
		HashMap<String, Object> params = new HashMap<String, Object>() {
			{
				put("profile_id", app.getLoginInfo().getProfile_id());
				put("elder_profile_id", currentId);
				put("token", app.getLoginInfo().getToken());
			}
		};
		careOldRequestHelper.sendGETRequest(URLs.BONUSDETAIL_URL, params);
	}

	public void setBind_bankcardInfo(String data) {
		if (loading != null)
			loading.dismiss();
		if (data != null) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				// Any other status leaves the fields and views as they were.
				if (jsonObject.optInt("status") == 200) {
					JSONObject obj = jsonObject.optJSONObject("data");
					cardNo = obj.optString("card_no");
					// Overwrites the nickName taken from the intent, so later intents carry the
					// card name.
					nickName = obj.optString("card_name");
					relation = obj.optString("relative");
					bankName = obj.optString("bank_name");
					id = obj.optString("id");

					binder_name.setText(relation + "已经获得的奖金");
					// For example, card_no "6222…" shows the bound panel and card_no "" shows the
					// bind button.
					if (!TextUtils.isEmpty(cardNo))
						resetView(true);
					else
						resetView(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void setBonusDetail(String data) {
		if (data != null) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				if (jsonObject.optInt("status") == 200) {
					// Keeps the whole reply, not just the array, for the detail screen.
					bonusData = jsonObject.toString();
					JSONArray array = jsonObject.optJSONArray("data");
					// BigDecimal adds the decimal strings exactly, so "12.50" plus "7.5" shows
					// "20.00 元". A row without bonus counts as "0".
					java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
					for (int i = 0; array != null && i < array.length(); i++)
						sum = sum.add(new java.math.BigDecimal(array.optJSONObject(i).optString("bonus", "0")));
					// A missing or empty array leaves the total's text unchanged.
					if (array != null && array.length() > 0)
						bonusSum.setText(sum.toPlainString() + " 元");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		boolean isConnected = app.isNetworkConnected();
		if (isConnected) {
			// Dismissed in onDataChanged or onError once the request ends.
			loading.show();
			getBandinglist("get_guanaibao_info");
		} else {
			Util.toastS(this, "网络连接错误");
		}
	}

	@Override
	public void moreClickListener() {
		Intent intent = new Intent(this, BonusNoticeActivity.class);
		startActivity(intent);
	}

	@Override
	public void pressBackListener() {
		finish();
	}

	/**
	 * This screen has no right-text action.
	 */
	@Override
	public void rightTextClickListener() {
	}

	@Override
	public void onDataChanged(String thread_tag, Object data) {
		Log.i("test", "data=====" + data);
		if (loading != null)
			loading.dismiss();
		// A null reply becomes the text "null", which fails to parse as a JSON object and is
		// caught inside the setter.
		if (thread_tag.equals("get_guanaibao_info")) {
			setBind_bankcardInfo(data + "");
		} else if ("get_guanaibao_detail".equals(thread_tag)) {
			setBonusDetail(data + "");
		}
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		// Errors show a toast and dismiss the loading dialog opened in onResume.
		if (loading != null)
			loading.dismiss();
		Util.toastS(this, errorMessage);
	}

}
