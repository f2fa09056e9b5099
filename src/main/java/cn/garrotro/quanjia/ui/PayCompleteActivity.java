/*
 * Shows the outcome of a payment from the launching intent's extras and offers a next step. A
 * failed payment (pay_state 2) can be retried: prePay posts the order to the server, and
 * onDataChanged turns the returned pay_params into an Alipay order string. A background thread
 * then runs the SDK's PayTask, and the result comes back through mHandler on the main thread. The
 * handler finishes this screen and, except while the result is being confirmed, opens a new one
 * carrying the new state, the order number, the amount and page_type 3 when it is set.
 */
package cn.garrotro.quanjia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.PayResult;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.GetOrderInfoHelper;
import cn.garrotro.quanjia.ui.doctorconsultation.ChunyuDoctorActivity;
import cn.garrotro.quanjia.ui.mycenter.WebviewActivity;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.PayUtil;
import cn.garrotro.quanjia.util.TLog;
import cn.garrotro.quanjia.widget.HeaderView;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;

import org.json.JSONObject;

// 支付完成
public class PayCompleteActivity extends BaseActivity implements HeaderView.HeaderViewListener,View.OnClickListener,DomCallbackListener {

	private HeaderView mHeaderView;
	private AppContext app;

	private ImageView paycomplete_iv;
	private TextView paycomplete_tv_state, paycomplete_tv_price,
			paycomplete_tv_time;
	private Button paycomplete_btn_left, paycomplete_btn_right;
	/**
	 * pay_state 2 means failure, and any other value, including the default 1, shows the success
	 * layout. page_type 3 turns the right button into a doctor consultation link, and it is the
	 * only page_type passed on after a retry.
	 */
	private int pay_state, page_type;
	private String order_sn, total_fee;


	 
	private GetOrderInfoHelper getOrderInfoHelper;
	/**
	 * Message.what value that tags the pay result sent from the worker thread to mHandler.
	 */
	private static final int RQF_PAY = 1;
	/**
	 * Order string for PayTask; it is written on the main thread before the worker starts, so the
	 * worker sees it.
	 */
	private String info;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_complete);
		mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("支付完成\t");
		mHeaderView.setHeaderViewListener(this);
		app = (AppContext) getApplication();
		pay_state = getIntent().getIntExtra("pay_state", 1);
		order_sn = getIntent().getStringExtra("order_sn");
		total_fee = getIntent().getStringExtra("total_fee");
		page_type = getIntent().getIntExtra("page_type", 0);
		initView();
	}

	private void initView() {
		paycomplete_iv = (ImageView) findViewById(R.id.paycomplete_iv);
		paycomplete_tv_state = (TextView) findViewById(R.id.paycomplete_tv_state);
		paycomplete_tv_price = (TextView) findViewById(R.id.paycomplete_tv_price);
		paycomplete_tv_time = (TextView) findViewById(R.id.paycomplete_tv_time);
		paycomplete_btn_left = (Button) findViewById(R.id.paycomplete_btn_left);
		paycomplete_btn_right = (Button) findViewById(R.id.paycomplete_btn_right);

		if (2 == pay_state) {
			paycomplete_iv.setBackgroundResource(R.drawable.pay_fail);
			paycomplete_tv_state.setText("支付失败");
			paycomplete_tv_price.setVisibility(View.GONE);
			paycomplete_tv_time.setVisibility(View.GONE);
			paycomplete_btn_left.setText("重新支付");
		} else {
			// The amount is shown as "￥" followed by the total_fee extra exactly as given.
			paycomplete_tv_price.setText("￥" + total_fee);
		}
		if (3 == page_type) {
			paycomplete_btn_right.setText("医生咨询");
		}
		paycomplete_btn_left.setOnClickListener(this);
		paycomplete_btn_right.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void pressBackListener() {
		this.finish();
	}

	@Override
	public void moreClickListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paycomplete_btn_left:
			if (2 == pay_state) {//预支付
				prePay();
			} else {
				// For a paid order the left button opens WebviewActivity with page_type 5 and the
				// order number.
				Intent intent = new Intent(PayCompleteActivity.this,WebviewActivity.class);
				intent.putExtra("page_type", 5);
				intent.putExtra("order_sn", order_sn);
				startActivity(intent);
			}
			break;
		case R.id.paycomplete_btn_right:

			if (3 == page_type) {
				Intent intent1 = new Intent(PayCompleteActivity.this,ChunyuDoctorActivity.class);
				startActivity(intent1);
			}else{
				Intent intent2 = new Intent(PayCompleteActivity.this,HomePage.class);
				intent2.putExtra("from", "isFromMycenter");
				startActivity(intent2);
			}
			break;
		default:
			break;
		}
	}

	// 预支付,获取签名数据
	public void prePay() {
		getOrderInfoHelper = new GetOrderInfoHelper(this, "getorderinfo");
		getOrderInfoHelper.setUiDataListener(this);
		HashMap<String, String> params = new HashMap<String, String>() {
			{
				put("token", app.getLoginInfo().getToken());
				put("profile_id", "" + app.getLoginInfo().getProfile_id());
				put("order_sn", order_sn);
				put("pay_method", "alipay_sdk");
			}
		};
		// onDataChanged only acts on the "getorderinfo" tag given to the helper here.
		getOrderInfoHelper.sendPOSTRequest(URLs.ACTION_PAY_PREPAY, params);
	}

	//支付宝 
	@Override
	public void onDataChanged(String thread_tag, Object data) {
		if ("getorderinfo".equals(thread_tag)) {// 商户创建订单，获取支付宝支付所需的参数
			JSONObject jsonObject = (JSONObject) data;
			int status = jsonObject.optInt("status");
			String msg = jsonObject.optString("msg");
			// Only status 200 starts a payment; any other status shows the server's msg as a toast
			// and nothing else happens.
			if (200 == status) {
				JSONObject pay_params = jsonObject.optJSONObject("data").optJSONObject(
								"pay_params");
				
				TLog.e("dev===>pay_params", pay_params.toString());
				info = PayUtil.getPayParameter(pay_params);
				TLog.e("dev===>info", info);
				Thread tradeThread = new Thread() {
					@Override
					public void run() {
						// 构造PayTask 对象
						PayTask alipay = new PayTask(PayCompleteActivity.this);
						// 调用支付接口，获取支付结果
						String result = alipay.pay(info);

						// The result is posted to mHandler so that its toasts, finish and
						// startActivity run on the main thread rather than on this worker.
						Message msg = Message.obtain();
						msg.what = RQF_PAY;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};

				// 必须异步调用
				tradeThread.start();
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Created as a field with no Looper argument, so it is bound to the looper of the thread that
	 * builds the activity, which is the main thread.
	 */
	Handler mHandler = new Handler() {

		public Intent intent;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_PAY:

				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				PayResult payResult = new PayResult((String) msg.obj);

				// 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为9000则代表支付成功
				if (resultStatus.equals("9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知
					MyToast.showToast("支付成功");
					// The new screen gets no pay_state, so it falls back to the default 1 and
					// shows the success layout; finish closes this screen so that only the new one
					// remains.
					intent = new Intent(PayCompleteActivity.this,PayCompleteActivity.class);
					finish();
				} else if (resultStatus.equals("8000")) {
					// 判断resultStatus 为"8000"则代表支付结果确认中
					MyToast.showToast("支付结果确认中");
				} else {
					// Example: a retry on a page_type 3 order that fails again opens a fresh
					// screen with pay_state 2, page_type 3 and the same order_sn and total_fee, so
					// it shows "支付失败" with the "重新支付" and "医生咨询" buttons.
					intent = new Intent(PayCompleteActivity.this,PayCompleteActivity.class);
					intent.putExtra("pay_state", 2);
					finish();
					MyToast.showToast("支付失败");
				}
				// Nothing opens while the payment is being confirmed; the new view keeps the order and its amount.
				if (intent != null) {
					if (3 == page_type) {
						intent.putExtra("page_type", 3);
					}
					intent.putExtra("order_sn", order_sn);
					intent.putExtra("total_fee", total_fee);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onError(String thread_tag, String errorMsg) {
	}

}
