/*
 * Shows a doctor's certification profile. onCreate creates the image loader and finds the views.
 * Each onResume reads "doctor_id" from the intent, checks connectivity, and either sends a GET
 * request tagged "doctorinfo" or shows a no-network toast. onDataChanged unpacks the JSON reply
 * into the text views and loads the portrait by URL when status is 200, or shows the server
 * message otherwise.
 */
package cn.garrotro.quanjia.ui.doctorconsultation;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.doctorconsultation.DoctorConsultationGetDoctorInfoHelper;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.util.sports.MyImageLoader;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.HeaderView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @desc: 医师认证
 */

public class ChunyuDoctorRenzheng extends BaseActivity implements HeaderView.HeaderViewListener, DomCallbackListener {
	private HeaderView mHeaderView;
	private TextView tv_name;
	private TextView tv_zhicheng;
	private TextView tv_yiyuan;
	private TextView tv_shanchang;
	private TextView tv_beijing;
	private TextView tv_huojiang;
	private ImageView iv_touxiang;
	private DoctorConsultationGetDoctorInfoHelper doctorConsultationGetDoctorInfoHelper;
	private ConnectivityManager cm;
	private String doctorid;
	private AppContext app;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_renzheng);
		// The field is still null when passed in; the returned loader is the one used later to
		// show the portrait.
		imageLoader = MyImageLoader.createImgLoader(this,imageLoader);
		iniView();
	}

	private void iniView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_zhicheng = (TextView) findViewById(R.id.tv_zhicheng);
		tv_yiyuan = (TextView) findViewById(R.id.tv_yiyuan);
		tv_shanchang = (TextView) findViewById(R.id.tv_shanchang);
		tv_beijing = (TextView) findViewById(R.id.tv_beijing);
		tv_huojiang = (TextView) findViewById(R.id.tv_huojiang);
		iv_touxiang = (ImageView) findViewById(R.id.iv_touxiang);
		mHeaderView = (HeaderView) findViewById(R.id.headview);
		mHeaderView.setTitleText("认证信息");
		mHeaderView.setHeaderViewListener(this);
	}

	/**
	 * 请求网络
	 */
	@Override
	protected void onResume() {
		// Loading runs on every resume, so coming back to this screen fetches the profile again.
		super.onResume();
		app = (AppContext) getApplication();
		doctorid = getIntent().getStringExtra("doctor_id");
		cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// isConnectedOrConnecting is also true while a link is still being set up, so the request
		// can be sent before the connection is complete.
		if (info != null && info.isConnectedOrConnecting()) {
			loadDoctorInfo(doctorid);
		} else {
			MyToast.showToast("无网络，请检查网络连接");
		}

	}

	private void loadDoctorInfo(final String doctorid) {
		// A new helper is created for each load and replaces the previous reference; its tag must
		// match the one checked in onDataChanged.
		doctorConsultationGetDoctorInfoHelper = new DoctorConsultationGetDoctorInfoHelper(
				this, "doctorinfo");
		doctorConsultationGetDoctorInfoHelper.setUiDataListener(this);
		final HashMap<String, Object> params = new HashMap<String, Object>() {
			{
				// Requires a logged-in user; a null getLoginInfo result would throw while building
				// the parameters.
				put("token", app.getLoginInfo().getToken());
				put("profile_id", app.getLoginInfo().getProfile_id());
				put("doctor_id", doctorid);
			}
		};
		doctorConsultationGetDoctorInfoHelper.sendGETRequest(
				URLs.ACTION_CONSULT_DOCTOR, params);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 网络加载数据成功后触发，获取数据
	 */
	@Override
	public void onDataChanged(String thread_tag, Object data) {
		if ("doctorinfo".equals(thread_tag)) {
			JSONObject jsonObject = (JSONObject) data;
			// optInt yields 0 when "status" is missing, which sends the reply to the else branch;
			// optString yields "" for a missing "msg".
			int status = jsonObject.optInt("status");
			String msg = jsonObject.optString("msg");
			// May be null when "data" is absent, but it is only read inside the 200 branch.
			JSONObject json = jsonObject.optJSONObject("data");
			if (200 == status) {
				// Each field defaults to "", so a missing key clears its text view instead of
				// throwing.
				String name = json.optString("name", "");
				String zhicheng = json.optString("title", "");
				String yiyuan = json.optString("hospital", "");
				String shanchang = json.optString("good_at", "");
				String beijing = json.optString("education_backgroud", "");
				String huojiang = json.optString("achievement", "");
				String touxiang = json.optString("image", "");
				tv_name.setText(name);
				tv_zhicheng.setText(zhicheng);
				tv_yiyuan.setText(yiyuan);
				tv_shanchang.setText(shanchang);
				tv_beijing.setText(beijing);
				tv_huojiang.setText(huojiang);
				imageLoader.displayImage(touxiang, iv_touxiang);
			} else {
				MyToast.showToast(msg);
			}
		}
	}

	/**
	 * 网络加载数据失败后触发
	 */
	@Override
	public void onError(String errorCode, String errorMessage) {
	}

	/**
	 * 顶部条更多按钮 点击事件
	 */
	@Override
	public void moreClickListener() {
	}

	/**
	 * 顶部条back按钮 点击事件
	 */
	@Override
	public void pressBackListener() {
		finish();
	}
}
