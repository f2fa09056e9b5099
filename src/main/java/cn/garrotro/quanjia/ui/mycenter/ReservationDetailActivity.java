/*
 * Shows one appointment order, read from the "jsonObject" string extra, and lets the user cancel
 * it. init parses the extra and must run before initView, which reads the parsed object. initView
 * fills the labels and turns the numeric pay_type and order_status into text. Confirming the
 * cancel dialog posts order_status "3" for this order_id to the order-update endpoint, and a
 * response whose data.status is 1 closes the screen.
 */
package cn.garrotro.quanjia.ui.mycenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.mycenter.CancelOrderRequestHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.Util;
import cn.garrotro.quanjia.widget.HeaderView;
import cn.garrotro.quanjia.widget.LoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约订单详情页，可取消待就诊的订单
 */
public class ReservationDetailActivity extends BaseActivity implements View.OnClickListener, HeaderView.HeaderViewListener, DomCallbackListener {

	private JSONObject jsonObject;
	private HeaderView mHeaderView;

	private TextView tv_yuyue_detail_order_no, tv_yuyue_detail_jiuzhenren, tv_yuyue_detail_hispital,
			tv_yuyue_detail_keshi, tv_yuyue_detail_doctor, tv_yuyue_detail_zcid, tv_yuyue_detail_time,
			tv_yuyue_detail_feiyong, tv_yuyue_detail_pay_type, tv_yuyue_detail_order_stats, tv_yuyue_detail_cardid;
	private Button bt_cancel_Registering;

	private LoadingDialog loading;
	private AppContext app;
	private CancelOrderRequestHelper cancelOrderRequestHelper;

	private String order_no, order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_detail);
		init();
		initView();
	}

	private void init() {
		String stringJson = getIntent().getStringExtra("jsonObject");
		try {
			// If parsing fails, only a toast is shown.
			jsonObject = new JSONObject(stringJson);
		} catch (JSONException e) {
			Util.toastL(getApplicationContext(), "json数据格式解析异常");
		}
		loading = new LoadingDialog(this);
		app = (AppContext) this.getApplication();
	}

	private void initView() {

		mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("订单详情");  //设置标题文字
		mHeaderView.setHeaderViewListener(this); //处理点击事件

		tv_yuyue_detail_order_no = (TextView) findViewById(R.id.tv_yuyue_detail_order_no);
		tv_yuyue_detail_jiuzhenren = (TextView) findViewById(R.id.tv_yuyue_detail_jiuzhenren);
		tv_yuyue_detail_hispital = (TextView) findViewById(R.id.tv_yuyue_detail_hispital);
		tv_yuyue_detail_keshi = (TextView) findViewById(R.id.tv_yuyue_detail_keshi);
		tv_yuyue_detail_doctor = (TextView) findViewById(R.id.tv_yuyue_detail_doctor);
		tv_yuyue_detail_zcid = (TextView) findViewById(R.id.tv_yuyue_detail_zcid);
		tv_yuyue_detail_time = (TextView) findViewById(R.id.tv_yuyue_detail_time);
		tv_yuyue_detail_feiyong = (TextView) findViewById(R.id.tv_yuyue_detail_feiyong);
		tv_yuyue_detail_pay_type = (TextView) findViewById(R.id.tv_yuyue_detail_pay_type);
		tv_yuyue_detail_order_stats = (TextView) findViewById(R.id.tv_yuyue_detail_order_stats);
		tv_yuyue_detail_cardid = (TextView) findViewById(R.id.tv_yuyue_detail_cardid);
		bt_cancel_Registering = (Button) findViewById(R.id.bt_cancel_Registering);
		bt_cancel_Registering.setOnClickListener(this);

		String begin_time = jsonObject.optString("begin_time");
		String dep_name = jsonObject.optString("dep_name");
		String doctor_name = jsonObject.optString("doctor_name");
		String order_money = jsonObject.optString("order_money");
		String card_id = jsonObject.optString("card_id");
		order_no = jsonObject.optString("order_no");
		// optInt gives 0 when the key is missing, and 0 matches none of the branches below.
		int order_status = jsonObject.optInt("order_status");
		int pay_type = jsonObject.optInt("pay_type");
		String to_date = jsonObject.optString("to_date");
		String true_name = jsonObject.optString("true_name");
		String zcid = jsonObject.optString("zcid");
		String unit_name = jsonObject.optString("unit_name");
		order_id = jsonObject.optString("order_id");

		// Concatenating with "" turns the value into a plain String for setText.
		tv_yuyue_detail_order_no.setText("" + order_no);
		tv_yuyue_detail_jiuzhenren.setText(true_name);
		tv_yuyue_detail_hispital.setText(unit_name);
		tv_yuyue_detail_keshi.setText(dep_name);
		tv_yuyue_detail_doctor.setText(doctor_name);
		tv_yuyue_detail_zcid.setText(zcid);
		tv_yuyue_detail_time.setText(to_date + " " + begin_time);
		tv_yuyue_detail_feiyong.setText(order_money + "元");

		// Codes outside 1 to 6 set no text, so the label keeps its layout default.
		if(1 == pay_type){
			tv_yuyue_detail_pay_type.setText("小额支付");
		}else if(2 == pay_type ){
			tv_yuyue_detail_pay_type.setText("医院支付");
		}else if(3 == pay_type ){
			tv_yuyue_detail_pay_type.setText("健康卡支付");
		}else if(4 == pay_type ){
			tv_yuyue_detail_pay_type.setText("手机支付");
		}else if(5 == pay_type ){
			tv_yuyue_detail_pay_type.setText("社保支付");
		}else if(6 == pay_type ){
			tv_yuyue_detail_pay_type.setText("现金支付");
		}

		// Only 2 and 3 hide the cancel button; any other status keeps it. INVISIBLE still reserves
		// the button's space in the layout.
		if(1 == order_status){
			tv_yuyue_detail_order_stats.setText("待就诊");
			tv_yuyue_detail_order_stats.setTextColor(Color.parseColor("#815195"));
		}else if(2 == order_status){
			tv_yuyue_detail_order_stats.setText("已完成");
			bt_cancel_Registering.setVisibility(View.INVISIBLE);
		}else if(3 == order_status){
			tv_yuyue_detail_order_stats.setText("已取消");
			bt_cancel_Registering.setVisibility(View.INVISIBLE);
		}

		tv_yuyue_detail_cardid.setText(card_id);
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
			case R.id.bt_cancel_Registering:
				new AlertDialog.Builder(this)
						.setTitle("确认取消？")
						.setMessage("确定取消该订单？")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								loading.show();
								loadCanceData();
							}
						}).setNegativeButton(R.string.cancel, null).show();
				break;
		}
	}

	private void loadCanceData() {
		if ( app.isLogin() ) {
			cancelOrderRequestHelper = new CancelOrderRequestHelper(this, "cancelorder");
			cancelOrderRequestHelper.setUiDataListener(this);
			// Every value is a String here, so profile_id is converted by concatenation. "3" is
			// the status that initView shows as cancelled.
			HashMap<String, String> params = new HashMap<String, String>() {
				{
					put("token", app.getLoginInfo().getToken());
					put("profile_id", "" + app.getLoginInfo().getProfile_id());
					put("order_id", order_id);
					put("order_status", "3");
				}
			};
			cancelOrderRequestHelper.sendPOSTRequest(URLs.ACTION_ORDER_UPDATE, params);
		}
	}

	@Override
	public void onDataChanged(String thread_tag, Object object) {
		// Only the cancel request uses this listener, so thread_tag is not checked.
		if ( loading != null ) {
			loading.dismiss();
		}
		JSONObject jsonObject = (JSONObject)object;
		JSONObject json = jsonObject.optJSONObject("data");
		int status = json.optInt("status");
		// For any other status the dialog is dismissed and the screen stays open with no message.
		// After finish, the list fragment that opened this screen reloads page 1 in its onResume.
		if ( 1 == status ) {
			finish();
			MyToast.showToast("取消成功");
		}
	}

	@Override
	public void onError(String errorCode, String errorMessage) {
		if ( loading != null ) {
			loading.dismiss();
		}
		MyToast.showToast(errorMessage);
	}

}
