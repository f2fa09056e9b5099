/*
 * Connects to a blood-pressure meter through MhealthApplication, tells the UI how the connection
 * is going through broadcasts, and sends either a device binding or a measurement upload to the
 * server. onStartCommand stores the caller tag and the device serial from the intent, registers
 * this service as the status, data and exception listener, and starts connecting. When the meter
 * reports STATUS_MEASURE_PREPARED, one of two things happens. If the caller is "ActBindingList",
 * the service first binds the device and starts measuring only after the server confirms the
 * binding. Otherwise it starts measuring at once. The result is uploaded, and a successful upload
 * sends a finish broadcast five seconds later through mHandler.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.DomCallbackListener;
import cn.garrotro.quanjia.http.request.bloodpress.BPRequestHelper;
import cn.garrotro.quanjia.util.DeviceInfoUtil;

import com.belvetia.open.sdk.MhealthApplication;
import com.belvetia.open.sdk.bluetooth.BluetoothConnector;
import com.belvetia.open.sdk.bluetooth.ConnectStatus;
import com.belvetia.open.sdk.bluetooth.MeasureException;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *  37度蓝牙连接服务类
 */
public class Bluetooth37Service extends Service implements BluetoothConnector.ConnectStatusListener, BluetoothConnector.MeasureDataListener, BluetoothConnector.ExceptionListener, DomCallbackListener{

	private MhealthApplication mhealthApp;
	private DeviceInfoUtil util;	//设备信息
	private AppContext app;
	private User user;
	/**
	 * Set from the id reported at STATUS_MEASURE_PREPARED and sent later as device_no in the
	 * upload; being static, it is shared by every instance of this service.
	 */
	private static String deviceid;
	/**
	 * Only the value "ActBindingList" changes behaviour: it selects binding before measuring and
	 * suppresses the connecting broadcast.
	 */
	private String from = "";	//判断是从那个Acti进来的
	/**
	 * Read from the "37sn" extra and sent as device_sn in both the binding and the upload request.
	 */
	private String sn37 = "";
	private String no37 = "";
	private String lastTag = "";	// the request whose error onError reports
	/**
	 * CONNECTING and CONNECTSUCCEED go out as the int "action" extra of broadcasts, so receivers
	 * compare against these public values.
	 */
	public  final static int CONNECTING = 110;
	public  final static int CONNECTSUCCEED = 111;
	private static final int STARTACTIVITY = 111;
	/**
	 * Sent as the "action" extra once the delay after a successful upload has passed.
	 */
	private static final int FINISHACTIVITY = 112;
	private static final int MSG_FINISH_AFTER_UPLOAD = 333;
	
	/**
	 * Runs on the thread that created the service, so the finish broadcast is sent from the main
	 * thread after the delayed worker posts MSG_FINISH_AFTER_UPLOAD.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_FINISH_AFTER_UPLOAD:
				Intent intent = new Intent();
	            intent.setAction("Buletooth37ServiceBroadcast");
	            intent.putExtra("action", FINISHACTIVITY);
	            sendBroadcast(intent);
				break;
				
			}
		}
			
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The cast requires the application class to be AppContext; the user is read once here, so
		// every later request uses the token and profile held at creation.
		app = (AppContext) getApplicationContext();
		user = app.getLoginInfo();
		mhealthApp = MhealthApplication.getInstance(this);
		mhealthApp.registerListeners(this, this, this);
		
		Log.i("mmm", "37onCreate()");

	}
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		Log.i("mmm", "37onStartCommand()");
		from = intent.getStringExtra("from");
		sn37 = intent.getStringExtra("37sn");
		no37 = intent.getStringExtra("37no");
		
		// Listeners are registered again on every start command, so each new start begins a fresh
		// connect attempt with the extras just read.
		mhealthApp = MhealthApplication.getInstance(this);
		mhealthApp.registerListeners(this, this, this);
		mhealthApp.beginConnect();
			
		// If the process is killed, the service is not recreated until someone starts it
		// explicitly again.
		return START_NOT_STICKY;
	}

	/**
	 * 测量出现异常时调用的方法
	 * @param exception:测量异常
	 */
	@Override
	public void onExceptionOcurred(final MeasureException exception){
		new Thread(new Runnable() {
			@Override
			public void run() {
				switch (exception.getType()) {
				default:
					break;
				}
			}
		}).start();
	}

	@Override
	public void onProcessDataChanged(final int processIndex, final int processValue) {
		
	}
	
	/**
	 * 测量结束！ 
	 *		上传数据! 
	 *  		5秒后通知结束Acti!
	 */
	@Override
	public void onResultDataChanged(int high_bp, int low_bp, int heartrate) {
		
		Log.i("mmm","\u6d4b\u91cf\u7ed3\u675f\uff01");
		// The tag given to the helper comes back as thread_tag in onDataChanged, which dispatches
		// on it; lastTag is set for onError.
		BPRequestHelper abr = new BPRequestHelper(this,"bp_up_load_data_device");
		lastTag = "bp_up_load_data_device";
		abr.setUiDataListener(this);
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("token", user.getToken());
		params.put("profile_id", user.getProfile_id()+"");
		params.put("device_sn", sn37);
		// deviceid is only filled at STATUS_MEASURE_PREPARED, which the SDK reports before a
		// measurement result arrives in this flow.
		params.put("device_no", deviceid);
		params.put("high_press", high_bp+"");
		params.put("low_press", low_bp+"");
		params.put("heart_rate", heartrate+"");
		// Epoch milliseconds taken when the result callback runs, as a string.
		params.put("measure_time", System.currentTimeMillis()+"");
		abr.sendPOSTRequest(URLs.UPLOAD_BLOOD_PRESS_DATA,params);

	}
	
	/**
	 * 37度血压计---连接状态
	 */
	@Override
	public void onConnectStatusChanged(final ConnectStatus status, final String deviceId) {
		// Status handling runs on a new thread, so the broadcasts and SDK calls below are made off
		// the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				switch (status) {
				case STATUS_PAIRING:	//代表蓝牙连接成功,等待血压计设备连接上.
					Log.i("mmm", "---\u5f00\u59cb\u94fe\u63a5---");

					if("ActBindingList".equals(from)){
						
					}else{
						 //37血压计---连接中
						 Intent intent = new Intent();
				         intent.setAction("Buletooth37ServiceBroadcast");
				         intent.putExtra("action", CONNECTING);
				         sendBroadcast(intent);
					}
					break;
				case STATUS_MEASURE_PREPARED:	//代表血压计已经连接成功,可以进行测量.
					
					Log.i("mmm","---\u5df2\u7ecf\u6210\u529f\u8fde\u63a5\u53ef\u4ee5\u6d4b\u91cf\uff01---"+deviceId);
					// Stored before binding or measuring so that the later upload can send it.
					deviceid = deviceId;
					FgBPMain.isConnect = true;
					if("ActBindingList".equals(from)){
						// In binding mode, measuring waits for a status of 1 in the binding reply
						// handled by onDataChanged.
						bindingDevice(deviceId);
						
					}else{
						
						 //37血压计---连接成功
						 Intent intent = new Intent();
				         intent.setAction("Buletooth37ServiceBroadcast");
				         intent.putExtra("action", CONNECTSUCCEED);
				         sendBroadcast(intent);
						
						// Outside binding mode, measuring starts as soon as the meter is ready.
						mhealthApp.beginMeasure();
					}
					

					break;

				default:
					break;
				}
				
				Log.i("mmm","---\u8fde\u63a5\u72b6\u6001\uff01---"+status.toString());
				
			}
		}).start();
		
	}
	
	/**
	 * 37设备绑定
	 * @param deviceId 设备编号
	 */
	private void bindingDevice(String deviceId) {
		
		BPRequestHelper abr = new BPRequestHelper(this,"bp_37_binding");
		lastTag = "bp_37_binding";
      	abr.setUiDataListener(this);
      	HashMap<String, String> params = new HashMap<String, String>();
      	params.put("profile_id", user.getProfile_id()+"");
      	params.put("device_sn", sn37);
      	params.put("device_no", deviceId);
      	params.put("token", user.getToken());
      	abr.sendPOSTRequest(URLs.BINDING_DEVICE,params);
	}
	

	@Override
	public void onDataChanged(String thread_tag, Object object) {
		
		// The helper's result is taken as a JSON object; success in both branches is a "status" of
		// 1 inside "data", and any other value is treated as failure.
		JSONObject obj  = (JSONObject) object;
		JSONObject data = obj.optJSONObject("data");
		
		// 设备绑定 
		if(thread_tag.equals("bp_37_binding")){
			if(1==data.optInt("status")){
				
				//37血压计---绑定成功
				Intent intent = new Intent();
		        // A successful binding is announced on "BindingBroadcast", not on the connection
		        // broadcast action, with CONNECTSUCCEED as its action value.
		        intent.setAction("BindingBroadcast");
		        intent.putExtra("action", CONNECTSUCCEED);
		        sendBroadcast(intent);
				
				mhealthApp.beginMeasure();
			}else{
				// A failed binding shows a short toast and does not start measuring.
				Toast.makeText(this, "\u672a\u80fd\u6210\u529f\u7ed1\u5b9a\uff01\u8bf7\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
			}
		}
		
		//  上传血压数据 
		if(thread_tag.equals("bp_up_load_data_device")){
			int state = data.optInt("status");
			if(state == 1){
				// The sleep runs off the main thread so the user can see the result for 5 seconds
				// before the finish broadcast.
				new Thread(new Runnable(){
					public void run() {
						try {
							Thread.sleep(5000);//上传成功5秒后再通知结束
							mHandler.sendEmptyMessage(MSG_FINISH_AFTER_UPLOAD);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
				}).start();
				
			}else{
				// On a failed upload no finish broadcast is sent; only a toast is shown.
				Toast.makeText(getApplicationContext(), "\u4e0a\u4f20\u6570\u636e\u5931\u8d25", Toast.LENGTH_SHORT).show();
			}
		}
	}



	@Override
	public void onError(String thread_tag, String error) {
		// The message is chosen by lastTag, the tag of the most recently started request, rather
		// than by the thread_tag argument.
		if("bp_37_binding".equals(lastTag)){
			Toast.makeText(getApplicationContext(), "\u672a\u80fd\u6210\u529f\u7ed1\u5b9a\uff01\u8bf7\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
		}else if("bp_up_load_data_device".equals(lastTag)){
			Toast.makeText(getApplicationContext(), "\u4e0a\u4f20\u6570\u636e\u5931\u8d25", Toast.LENGTH_SHORT).show();
		}
	}

}
