/*
 * Waits for a Bluetooth binding with a 37 blood-pressure meter. onCreate registers a receiver for
 * the "BindingBroadcast" action, starts Bluetooth37Service with the 37sn entered by the user, and
 * starts a 30-second timer. A broadcast with action 111 opens ActBPMain and closes this screen,
 * and one with 112 only closes it. If the timer fires first, the handler closes the screen,
 * showing a toast only while isShow is still true. The receiver is unregistered in onDestroy.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.BaseActivity;
import cn.garrotro.quanjia.widget.HeaderView;

import com.belvetia.open.sdk.MhealthApplication;

public class ActBluetoothBinding extends BaseActivity implements View.OnClickListener, HeaderView.HeaderViewListener{

	/** 结束activity的广播 **/
	private static final int FINISHACTIVITY = 112;
	/** 开启ActBPMain的广播 **/
	private static final int STARTACTIVITY = 111;
	/** 绑定等待超时handler **/
	private static final int OVERTIMETIP = 1111;
	private HeaderView mHeaderView;//头部标题
	private AppContext app;
	private MhealthApplication mhealthApp;//血压计sdk对象
	/**界面停止后为false，超时不再提示**/
	private boolean isShow = true;
	@Override
	protected void onStop() {
		super.onStop();
		isShow = false;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bp_act_bluetooth_binding);
		app = (AppContext)getApplication();
		mhealthApp = MhealthApplication.getInstance(this);
		initView();
		initBrodcast();
		mStartService();
	}

	/**
	 * 注册绑定结果广播
	 */
	private void initBrodcast() {
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BindingBroadcast");
        // Registered before mStartService runs, so a result broadcast from the service already has
        // a receiver.
        registerReceiver(myReceiver,intentFilter);
	}
	 //创建广播接收者
    private BroadcastReceiver myReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "action" extra defaults to 0, which matches neither case and is ignored.
            int flag = intent.getIntExtra("action",0);
            switch (flag){
                case STARTACTIVITY:
                    Intent intent_start = new Intent(ActBluetoothBinding.this,ActBPMain.class);
                    startActivity(intent_start);
                    finish();
                    break;
                case FINISHACTIVITY:
                    finish();
                    break;
            }
        }
    };
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(myReceiver);
	}
	/**
	 * 启动蓝牙服务，30秒后超时退出
	 */
	private void mStartService() {
		Toast.makeText(ActBluetoothBinding.this, "请确认已打开血压计", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this,Bluetooth37Service.class);
		intent.putExtra("from", "ActBindingList");
		//用户在37血压计客户端输入的37号
		intent.putExtra("37sn", getIntent().getStringExtra("37sn"));
		startService(intent);
		// The background thread sleeps 30 * 1000 = 30000 ms so the UI thread is not blocked, then
		// posts OVERTIMETIP to the handler, which runs on the main thread.
		Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg=handler.obtainMessage(OVERTIMETIP);
				try {
					Thread.sleep(30* 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} 
					handler.sendMessage(msg);
				
			}
		});
		thread.start();
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case OVERTIMETIP:
			  // isShow turns false in onStop, so the timeout toast is skipped once the screen is
			  // no longer visible, but finish still runs.
			  if(isShow){
				  Toast.makeText(ActBluetoothBinding.this, "暂未连接上血压计，请确认已打开血压计和蓝牙！", Toast.LENGTH_SHORT).show();
				}
				finish();
				break;

			}
			super.handleMessage(msg);
		}
	};

	private void initView() {
		mHeaderView = (HeaderView)findViewById(R.id.headview);
		mHeaderView.setTitleText("绑定37血压计");
		mHeaderView.setHeaderViewListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void pressBackListener() {
		finish();
	}
	@Override
	public void moreClickListener() {
		
	}

}
