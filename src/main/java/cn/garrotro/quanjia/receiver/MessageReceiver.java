/*
 * Reads eight notification switches from the private "SettingsMsg" preferences into fields, and
 * can rebroadcast a Message2 inside the app as an "ACTION_SYSMSG" intent that carries it under the
 * "message" extra.
 */
package cn.garrotro.quanjia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.garrotro.quanjia.bean.Message2;

public class MessageReceiver extends BroadcastReceiver {
	
	private static final String TAG = MessageReceiver.class.getSimpleName();
	
	/**
	 * Each switch holds the preference key of the same suffix, and only readMsgSetting fills them.
	 */
	private boolean mbNight;
	private boolean mbAll;
	private boolean mbSound;
	private boolean mbVibrate;
	private boolean mbMymovement;
	private boolean mbMyhealth;
	private boolean mbFmmovement;
	private boolean mbFmhealth;

	@Override
	public void onReceive(Context context, Intent poIntent) {
	}

	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		return sb.toString();
	}

	private void processCustomMessage(Context poContext, Message2 po2Msg) {
		// Receivers must filter on this exact action string, and sendBroadcast reaches every
		// matching registered receiver asynchronously.
		Intent intent = new Intent("ACTION_SYSMSG");
		intent.putExtra("message",po2Msg);
		poContext.sendBroadcast(intent);
	}

	private void readMsgSetting(Context poContext) {
		SharedPreferences cSetting = poContext.getSharedPreferences("SettingsMsg", Context.MODE_PRIVATE);
		// Every key defaults to true, so a setting that is missing or was never written counts as
		// enabled.
		mbNight = cSetting.getBoolean("night",true);
		mbAll = cSetting.getBoolean("all",true);
		mbSound = cSetting.getBoolean("sound",true);
		mbVibrate = cSetting.getBoolean("vibrate",true);
		mbMymovement = cSetting.getBoolean("mymovement",true);
		mbMyhealth = cSetting.getBoolean("myhealth",true);
		mbFmmovement = cSetting.getBoolean("fmmovement",true);
		mbFmhealth = cSetting.getBoolean("fmhealth",true);
	}
}
