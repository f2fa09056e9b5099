/*
 * Base for screen-side network calls: it builds GET and POST requests whose headers carry a device
 * cookie and a running sequence number, queues them through RequestManager tagged with its
 * context, and receives the server's string reply on itself as both listener and error listener.
 * onResponse reads the JSON status; 200 and ordinary error statuses go to the subclass's
 * disposeResponse, while 40008 or 10008 log the user out and open the login screen instead.
 * Subclasses report only through notifyDataChanged and notifyErrorHappened, which reach the single
 * DomCallbackListener set by setUiDataListener, so it must be set before a reply arrives.
 */
package cn.garrotro.quanjia.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.http.volley.AuthFailureError;
import cn.garrotro.quanjia.http.volley.Request;
import cn.garrotro.quanjia.http.volley.Response;
import cn.garrotro.quanjia.http.volley.VolleyError;
import cn.garrotro.quanjia.ui.child.AttentionChildActivity;
import cn.garrotro.quanjia.ui.login.UserLogin;
import cn.garrotro.quanjia.ui.sports.StepFromFitbit;
import cn.garrotro.quanjia.ui.sports.StepFromMisfit;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.DeviceInfoUtil;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestHelper implements Response.Listener<String>,
		Response.ErrorListener {

	/**
	 * Only one listener is held; while it is null, both notify methods do nothing and results are
	 * lost.
	 */
	private DomCallbackListener callbackListener;

	private Context context;
	private String tag;
	/**
	 * Static, so one counter runs across every helper instance; _MakeHeader pre-increments it, so
	 * the first header built sends 1, the next 2.
	 */
	private static long sequence_no = 0;

	public RequestHelper(Context context, String tag) {
		super();
		this.context = context;
		this.tag = tag;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 获取url对应的请求，子类可以重写该方法实现自己的请求过程
	 * 
	 * @param url
	 * @return
	 */
	protected NetWorkRequest getRequestForGet(String url) {
		Log.d("cjy", "tag = " + tag);
		Log.d("cjy", "get url = " + url);
		// The anonymous subclass defers header building until the queue calls getHeaders, so
		// cookie and sequence number are taken at that moment.
		return new NetWorkRequest(url, this, this) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return RequestHelper.this._MakeHeader(Request.Method.GET);
			}
		};
	}

	/**
	 * 获取url对应的请求，子类可以重写该方法实现自己的请求过程
	 * 
	 * @param url
	 * @return
	 */
	protected NetWorkRequest getRequestForPost(String url, final HashMap<String, String> params) {
		Log.d("cjy", "tag = " + tag);
		Log.d("cjy", "post url = " + url);
		// getParams supplies the form body.
		return new NetWorkRequest(Request.Method.POST, url, this, this) {
			@Override
			protected Map<String, String> getParams() {
				Log.d("cjy", "post params = " + params.toString());
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return RequestHelper.this._MakeHeader(Request.Method.POST);
			}
		};
	}

	/**
	 * 发送get请求
	 * 
	 * @param url
	 * @param params
	 */
	public void sendGETRequest(String url, HashMap<String, Object> params) {
		// Query parameters are folded into the URL before the request exists; the context doubles
		// as the queue tag, so RequestManager.cancelAll(context) drops every pending request this
		// context started.
		RequestManager.addRequest(
				getRequestForGet(_MakeURL(url, params)), context);
	}

    /**
     * 发送post请求
     *
     * @param url
     * @param params
     */
	public void sendPOSTRequest(String url, HashMap<String, String> params) {
		RequestManager.addRequest(getRequestForPost(url, params),
				context);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.d("cjy", "NetworkHelper onErrorResponse = " + error.getMessage());
		disposeVolleyError(error);
	}

	@Override
	public void onResponse(String response) {
		Log.d("cjy", tag + response);
		// A reply that is not JSON or lacks an integer status throws JSONException here, which is
		// only printed, so no listener callback fires.
		try {
			JSONObject jobject = new JSONObject(response);
			int status = jobject.getInt("status");
			if (status == 200) {
				disposeResponse(tag, response);
			} else {
				// These two statuses skip disposeResponse, so the subclass and its listener hear
				// nothing for this request.
				if (status == 40008 || status == 10008) {

					MyToast.showToast("您的登录信息已过期，请重新登录");

					// The application context must be an AppContext, or this cast throws
					// ClassCastException.
					AppContext app = (AppContext) context.getApplicationContext();
					app.Logout();

					StepFromFitbit.isBind = false;
					StepFromMisfit.isBind = false;

					Intent i = new Intent(context, UserLogin.class);
					// Only when the helper's context is an AttentionChildActivity does the login
					// intent carry the from_attention_child extra.
					if (context instanceof AttentionChildActivity){
						i.putExtra("from_attention_child", true);
					}
					// A helper built with the Application context needs a new task for the screen.
					if (!(context instanceof Activity)) {
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(i);
				} else {
					// Other non-200 statuses still reach disposeResponse, so subclasses must check
					// status themselves; a missing msg throws only after the subclass has already
					// run.
					disposeResponse(tag, response);
					String msg = jobject.getString("msg");
					if(!TextUtils.isEmpty(msg)) {
						TLog.d("volley request error", msg);
					}
				}
				TLog.d("cjy", "status = " + status);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setUiDataListener(DomCallbackListener callbackListener) {
		this.callbackListener = callbackListener;
	}

	protected void notifyDataChanged(String tag, Object obj) {
		if (callbackListener != null) {
			callbackListener.onDataChanged(tag, obj);
		}
	}

	protected void notifyErrorHappened(String errorCode, String errorMessage) {
		if (callbackListener != null) {
			callbackListener.onError(errorCode, errorMessage);
		}
	}

	/**
	 * 构造完整的url
	 * 
	 * @param baseUrl
	 * @param params
	 * @return
	 */
	private String _MakeURL(String baseUrl, Map<String, Object> params) {
		StringBuilder url = new StringBuilder(baseUrl);
		if (params != null && params.size() > 0) {
			if (url.indexOf("?") < 0) {
				url.append('?');
			}

			for (String name : params.keySet()) {
				url.append('&');
				url.append(name);
				url.append('=');
				url.append(String.valueOf(params.get(name)));
			}
		}
		return url.toString().replace("?&", "?");
	}

	/**
	 * 构造消息头
	 * 
	 * @return
	 */
	private HashMap<String, String> _MakeHeader(int method) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cookie", createCookie());
		params.put("sequence_no", "" + ++sequence_no);
		Log.d("cjy", "sequence_no = " + sequence_no);
		TLog.d("cjy", params.toString());
		return params;
	}
	
	/**
	 * Returns semicolon-separated key=value pairs ending in ";", building a fresh DeviceInfoUtil
	 * from the stored context on each call, once per header map.
	 */
	private String createCookie() {
		DeviceInfoUtil mDeviceUtil = new DeviceInfoUtil(context);
		StringBuilder sb = new StringBuilder();
		sb.append("gid=");
		sb.append(DeviceInfoUtil.getGID());
		sb.append(";appid=");
		sb.append(Constant.APPID);
		sb.append(";plat=");
		sb.append(Constant.PLAT);
		sb.append(";sver=");
		sb.append(mDeviceUtil.getAppVersion());
		sb.append(";sys=");
		sb.append(mDeviceUtil.getOSname());
		sb.append(";sysver=");
		sb.append(mDeviceUtil.getOSversion());
		sb.append(";pn=");
		sb.append(DeviceInfoUtil.getMetaDataValue("UMENG_CHANNEL", "miaomore-guanfang-1"));
		sb.append(";mfo=");
		sb.append(mDeviceUtil.getShengChanChangShang());
		sb.append(";mfov=");
		sb.append(mDeviceUtil.getMobileModelName());
		sb.append(";");
		
		return sb.toString();
	}

	/**
	 * 子类处理网络请求出错
	 * 
	 * @param error
	 */
	protected abstract void disposeVolleyError(VolleyError error);

	/**
	 * 子类处理请求返回成功
	 * 
	 * @param tag
	 * @param response
	 */
	protected abstract void disposeResponse(String tag, String response);

}
