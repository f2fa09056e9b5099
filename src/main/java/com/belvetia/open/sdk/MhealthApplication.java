/*
 * Singleton that checks the host app's manifest credentials and then wraps a BluetoothConnector
 * for connect, measure and lifecycle calls. A non-empty string stored by GlobalValueManager means
 * an earlier check succeeded, so the connector is built at once. Otherwise verify posts a signed
 * JSON request and builds the connector only on success. Until then connector stays null, and
 * every delegating method, registerListeners included, does nothing.
 */
package com.belvetia.open.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belvetia.open.sdk.bean.InfoParams;
import com.belvetia.open.sdk.bean.RegisterInfo;
import com.belvetia.open.sdk.bluetooth.BluetoothConnector;
import com.belvetia.open.sdk.manager.GlobalValueManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class MhealthApplication {
	public static final int BLOODPRESSURE_REQUEST = 2;
	public static final int USERINFO_REQUEST = 1;
	private BluetoothConnector connector;
	private Context context;
	private static MhealthApplication instance = null;
	private String key;
	private String appSecret;

	/**
	 * The context from the first call is kept for the life of the process; later calls return the
	 * same instance and ignore their argument.
	 */
	public static synchronized MhealthApplication getInstance(Context ctx) {
		if (instance == null)
			instance = new MhealthApplication(ctx);
		return instance;

	}

	

	private MhealthApplication(Context ctx) {
		context = ctx;
		this.key = getMetaData("37mhealth_app_key");
		this.appSecret = getMetaData("37mhealth_app_secret");
		// Missing credentials leave connector null, so every later call on this instance does
		// nothing.
		if(null==key||null==appSecret){
			Toast.makeText(ctx, "没有注册meta_data信息", Toast.LENGTH_SHORT).show();
			return;
		}
		String str = GlobalValueManager.getInstance(ctx).getString(ctx);
		// The stored value is "true" after a successful verify and empty after a failed one.
		if(str.length()>0){
			connector = new BluetoothConnector(ctx);
		}else {
			verify(ctx, (System.currentTimeMillis() / 1000) + "", key);
		}
	}

	/**
	 * Listeners are attached only if the connector already exists, so call this after verification
	 * has succeeded or a stored flag was found.
	 */
	public void registerListeners(BluetoothConnector.ConnectStatusListener csListener,
			BluetoothConnector.MeasureDataListener mdListener, BluetoothConnector.ExceptionListener exceptionListener) {
		if (connector != null) {
			connector.setConnectStatusListener(csListener);
			connector.setExceptionListener(exceptionListener);
			connector.setMeasureDataListener(mdListener);
		}

	}
	
	private void verify(final Context context,String time,String key){
		RegisterInfo ri = new RegisterInfo();
		InfoParams params = new InfoParams();
		HashMap<String,String> map = new HashMap<String, String>();
		params.setApp_pack_name(context.getPackageName());
		map.put("app_pack_name", context.getPackageName());
		params.setPlatform("android");
		map.put("platform", "android");
		com.belvetia.open.sdk.bean.System system = new com.belvetia.open.sdk.bean.System();
		if(null!=key){
			//有可能不存在，因为本地能调到，说明这里肯定有值
			system.setKey(key);
		}else {
			Toast.makeText(context, "key值获取不到或有问题", Toast.LENGTH_SHORT).show();
			return;
		}
		// The signature is the MD5 of "secret:<appSecret>,time:<seconds>,method:checkAppkey", with
		// the time taken in whole seconds.
		system.setSign(sign(setSignStr("checkAppkey",
				(System.currentTimeMillis() / 1000)+"",this.appSecret)));
		system.setTime(System.currentTimeMillis() / 1000);
		ri.setId((System.currentTimeMillis() / 1000)+"");
		ri.setMethod("checkAppkey");
		ri.setParams(params);
		ri.setSystem(system);
		Gson gson = new Gson();
		String str = gson.toJson(ri);
		AsyncHttpClient client = new AsyncHttpClient();
		StringEntity entity = null;
		try {
			entity = new StringEntity(str);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		client.post(context, "http://openapi.vendor-api.example/openApi.json", entity,
				"application/json", new AsyncHttpResponseHandler() {
					
					// Any response the client reports as success creates the connector and
					// persists "true", without reading the body.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						connector = new BluetoothConnector(context);
						GlobalValueManager.getInstance(context).setString(context,"true");
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Clearing the flag means the next construction, in a new process, runs
						// verify again.
						Toast.makeText(context, "初始化失败:"+(responseBody != null ? new String(responseBody) : ""), Toast.LENGTH_SHORT).show();
						GlobalValueManager.getInstance(context).setString(context,"");
					}
				});
	}

	public void beginConnect() {
		if (connector != null)
			connector.beginConnect();
	}

	public void beginMeasure() {
		if (connector != null)
			connector.beginMeasure();
	}

	public void pause() {
		if (connector != null)
			connector.pause();
	}

	public void destroy() {
		if (connector != null)
			connector.destroy();
	}

	public void resume() {
		if (connector != null) {
			connector.resume();
		}
	}

	
	
		public interface OnRequestMhealthListener{
		/**
		 * 请求成功后返回给程序员的接口
		 */
		public void onSuccess(String content);
		/**
		 * 请求失败后返回给程序员的接口
		 */
		public void onFail(String content);
	}
		
		
		/**
		 * Returns null when the package lookup fails, when the app has no meta-data (after a
		 * toast), or when the key is absent or holds no string.
		 */
		private String getMetaData(String value){
			android.content.pm.ApplicationInfo appInfo;
			String str=null;
			try {
				appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				return str;
			}
			if(null!=appInfo&&null!=appInfo.metaData){
				str = appInfo.metaData.getString(value);
			}else {
				Toast.makeText(context, "没有注册meta信息", Toast.LENGTH_SHORT).show();
			}
			return str;
		}
		
		private String setSignStr(String method, String time, String appSecret) {
			String dataString = "";
			dataString = "secret:" + appSecret + ",time:" + time + ",method:"
					+ method;
			return dataString;
		}
		
		//签名算法
		private String sign(String datastr){
			String sign="";
			try {
				MessageDigest md5=MessageDigest.getInstance("MD5");
				
				md5.update(datastr.getBytes());
				byte[] b=md5.digest();
				int i;
				StringBuffer buf=new StringBuffer("");
				// Each digest byte becomes two lowercase hex digits: byte -1 is shifted to 255 and
				// written "ff", and byte 10 is padded to "0a". The 16-byte MD5 therefore gives 32
				// characters.
				for(int offset=0;offset<b.length;offset++){
					i=b[offset];
					if(i<0){
						i+=256;
					}
					if(i<16){
						buf.append("0");
					}
					buf.append(Integer.toHexString(i));
				}
				sign=buf.toString();
			} catch (NoSuchAlgorithmException e) {
			}
			// Stays empty if MD5 is unavailable, since the catch leaves sign unchanged.
			return sign;
		}

}
