/*
 * Hosts the app's four main screens as TabHost tabs switched by radio buttons, and listens for a
 * broadcast that raises an "upload succeeded" notification. onCreate builds the tabs and registers
 * the receiver, which onDestroy unregisters. onNewIntent picks a tab from the "from" extra and
 * checks the matching radio button, which calls onCheckedChanged again with the same tag. Back
 * presses need a second press within two seconds to exit unless needBackKey is set. Activity
 * results are forwarded to the visible tab activity when it implements
 * OnTabActivityResultListener.
 */
package cn.garrotro.quanjia.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.AppManager;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ui.miaomoment.MiaoService;
import cn.garrotro.quanjia.ui.mycenter.MyCenterActivity;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.widget.BadgeView;

public class HomePage extends TabActivity implements
        CompoundButton.OnCheckedChangeListener {

    private TabHost tabHost;
    private ImageView mainhost_rb_center;

    private NotificationManager nfManager;
    private BroadcastReceiver receiver;

    private AppContext app;
    
    /**
     * Static, so it is shared across instances; when true, back presses go to default dispatch
     * instead of the double-press exit.
     */
    public static boolean needBackKey = false;
    private Button badge_flag_4;
    /**
     * Badge attached to badge_flag_4; it is hidden once the "my" tab is selected.
     */
    private BadgeView bv;
    private Intent settingsIntent;
    /**
     * Mirrors the boolean extra "0010" and is handed on to the Settings tab through
     * settingsIntent.
     */
    private boolean isFromTask = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (AppContext) getApplication();
        nfManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_host_miao);

        SharedPreferences share = getSharedPreferences("share", MODE_PRIVATE);

        // The first-run flag is keyed by version name, e.g. "1.0.0_wizardhome", so each new
        // version name reads true once and is then stored as false.
        String key = getVersionName() + "_wizardhome";
        boolean isFirstRun = share.getBoolean(key, true);
        if (isFirstRun){
            SharedPreferences.Editor editor2 = share.edit();
            editor2.putBoolean(key, false);
            editor2.commit();
        }

        tabHost = this.getTabHost();
        ((RadioButton) this.findViewById(R.id.mainhost_rb_index))
                .setOnCheckedChangeListener(this);
        ((RadioButton) this.findViewById(R.id.mainhost_rb_circle))
                .setOnCheckedChangeListener(this);
        ((RadioButton) this.findViewById(R.id.mainhost_rb_discover))
                .setOnCheckedChangeListener(this);
        RadioButton rb = (RadioButton) this.findViewById(R.id.mainhost_rb_my);
        rb.setOnCheckedChangeListener(this);
        badge_flag_4 = (Button)findViewById(R.id.badge_flag_4);
        bv = new BadgeView(this,badge_flag_4);
        // Tab order gives indices 0 index (AppMain), 1 discover (MiaoService), 2 my
        // (MyCenterActivity) and 3 circle (Settings); the indicator strings are not used for
        // switching, the tags are.
        tabHost.addTab(tabHost
                .newTabSpec("index")
                .setIndicator(
                        "1")
                .setContent(new Intent(this, AppMain.class)));

        // Read before the Settings tab is created so the launching intent's value reaches that
        // tab's first start.
        isFromTask = getIntent().getBooleanExtra("0010",false);
        tabHost.addTab(tabHost
                .newTabSpec("discover")
                .setIndicator(
                        "2")
                .setContent(new Intent(this, MiaoService.class)));
        
        tabHost.addTab(tabHost
                .newTabSpec("my")
                .setIndicator(
                        "3")
                .setContent(new Intent(this, MyCenterActivity.class)));

        // Kept as a field so onNewIntent can write the extra onto the same Intent object later.
        settingsIntent = new Intent(this, Settings.class);
        settingsIntent.putExtra("0010", isFromTask);
    	Log.i("mmm", "---isFromTask0---"+isFromTask);
        tabHost.addTab(tabHost
                .newTabSpec("circle")
                .setIndicator(
                        "4")
                .setContent(settingsIntent));

        // Always opens on the AppMain tab, whatever radio button the layout starts with.
        tabHost.setCurrentTab(0);
        if (app.isCheckUp()){
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_MOMENT);
        // Only the action code MSG_POST_SECCESS is handled, and any other value, including the default 0, is
        // ignored. Each upload success clears all of this app's notifications and then posts one
        // with id 0, so only one is ever shown.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int action = intent.getIntExtra(
                        "action", 0);
                switch (action) {
                    case Constant.MSG_POST_SECCESS:
                        nfManager.cancelAll();
                        Notification notification = new Notification(
                                R.drawable.icons, "上传成功",
                                System.currentTimeMillis());
                        // Auto-cancel removes the notification when tapped; DEFAULT_ALL adds the
                        // system sound, vibration and light defaults, and the custom LED stays on
                        // for 5000 ms.
                        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                        notification.defaults = Notification.DEFAULT_ALL;
                        notification.ledARGB = 0xff0000ff;
                        notification.ledOnMS = 5000;
                        CharSequence contentTitle = getString(R.string.app_name);
                        CharSequence contentText = "上传成功";
                        Intent notificationIntent = new Intent(HomePage.this,
                                HomePage.class);
                        // Tapping the notification starts HomePage again, with request code 0 and
                        // no flags.
                        PendingIntent contentItent = PendingIntent.getActivity(
                                HomePage.this, 0, notificationIntent, 0);
                        // recoverBuilder rebuilds a Notification.Builder from the legacy object so
                        // title, text and tap intent can be set on it.
                        notification = Notification.Builder.recoverBuilder(HomePage.this, notification)
                                .setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentItent).build();
                        nfManager.notify(0, notification);
                        break;
                }
            }
        };
        // Registered for the activity's whole life; the matching unregister is in onDestroy.
        this.registerReceiver(receiver, filter);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The listener fires for both the button being checked and the one being unchecked; acting
        // only on the checked one switches tabs once per selection.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.mainhost_rb_index:
                    tabHost.setCurrentTabByTag("index");
                    break;
                case R.id.mainhost_rb_my:
                    tabHost.setCurrentTabByTag("my");
                    if(bv.isShown())
                    	bv.hide();
                    break;
                case R.id.mainhost_rb_circle:
                    // The "circle" button selects the tab whose content is Settings.
                    tabHost.setCurrentTabByTag("circle");
                    break;
                case R.id.mainhost_rb_discover:
                	tabHost.setCurrentTabByTag("discover");
                	break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String from = intent.getStringExtra("from");
        // A missing "from" extra leaves the current tab unchanged; each known value selects a tab
        // and checks its radio button.
        if(from != null){
	        if (from.equals("fromPerfect")) {
	            tabHost.setCurrentTabByTag("my");
	            RadioButton rb = (RadioButton) this.findViewById(R.id.mainhost_rb_my);
	            rb.setChecked(true);
	        }
	        if (from.equals("fromTaskList")) {
	        	// Overwrites the flag on settingsIntent after that tab's content has already been
	        	// created from the intent.
	        	isFromTask = intent.getBooleanExtra("0010",false);
	        	Log.i("mmm", "---isFromTask1---"+isFromTask);
	        	settingsIntent.putExtra("0010", isFromTask);
	            tabHost.setCurrentTabByTag("circle");
	            RadioButton rb = (RadioButton) this.findViewById(R.id.mainhost_rb_circle);
	            rb.setChecked(true);
	        }
	        if (from.equals("fromshouye")){
	        	tabHost.setCurrentTabByTag("index");
	        	RadioButton rb = (RadioButton) this.findViewById(R.id.mainhost_rb_index);
	        	rb.setChecked(true);
	        }
	        if (from.equals("isFromMycenter")){
	            
	            tabHost.setCurrentTabByTag("discover");
	            RadioButton rb = (RadioButton) this.findViewById(R.id.mainhost_rb_discover);
	            rb.setChecked(true);
	        }
	        if (from.equals("isFromMoment")){
	            
	            tabHost.setCurrentTabByTag("circle");
	            RadioButton rb = (RadioButton) this.findViewById(R.id.mainhost_rb_circle);
	            rb.setChecked(true);
	        }
        }
    }

    /**
     * Time of the last back press that showed the exit prompt; 0 means none yet.
     */
    long mnLastTimestamp = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean rv = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            if (needBackKey == false) {
                // a second back press within two seconds exits the app
                long nCurrent = System.currentTimeMillis();
                // Example: a press at 10000 ms shows the prompt and stores 10000; a press at 11500
                // (1500 ms later) exits, while one at 12500 (2500 ms later) shows the prompt again
                // and stores 12500.
                if (mnLastTimestamp == 0
                        || (nCurrent - mnLastTimestamp) > 2000) {
                    MyToast.showToast("再按一次 退出程序");
                    mnLastTimestamp = nCurrent;
                } else {
                    AppManager.getAppManager().AppExit(this);
                    // Returning false after AppExit reports the event as not handled, so it is not
                    // dispatched any further.
                    rv = false;
                }

            } else {
                // callback activity
                rv = super.dispatchKeyEvent(event);
            }
        } else {
            // callback activity
            rv = super.dispatchKeyEvent(event);
        }
        return rv;
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy matches the registerReceiver call in onCreate.
        this.unregisterReceiver(receiver);
        super.onDestroy();
    }
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {  
        // Passes the result to whichever tab activity is currently shown if it implements the
        // listener, then runs the default handling as well.
        Activity subActivity = getLocalActivityManager().getCurrentActivity();  
        if(subActivity instanceof OnTabActivityResultListener) 
        {  
            OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;  
            listener.onTabActivityResult(requestCode, resultCode, data);  
        }  
        super.onActivityResult(requestCode, resultCode, data);  
    }  
      
    /**
     * Implemented by tab activities that need results for activities they started, which this host
     * relays from onActivityResult.
     */
    public interface OnTabActivityResultListener   
    {  
        void onTabActivityResult(int requestCode, int resultCode, Intent data);  
    }    
    
    private String getVersionName(){
        // Falls back to "1.0.0" when the package lookup throws, which keeps the first-run key
        // built.
        String strVersionName = "1.0.0";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            strVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return strVersionName;
    }
}
