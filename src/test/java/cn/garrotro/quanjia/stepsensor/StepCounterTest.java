/*
 * Drives the whole step path in one test. The home activity starts the step service, which is
 * built by hand with a fake step-counter sensor, and the sports screen binds to it. Four sensor
 * readings must then show as 43 on today's page and in the step cache. The clock is then moved to
 * 23:59 and the daily upload broadcast is sent twice, and the server must receive exactly one
 * record carrying 43 and today's date.
 */
package cn.garrotro.quanjia.stepsensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.ui.AppMain;
import cn.garrotro.quanjia.ui.sports.ActSportsAndSleep;
import cn.garrotro.quanjia.ui.sports.FgSport;
import cn.garrotro.quanjia.util.Constant;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.sports.CatcheFile;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Calendar;
import java.util.List;

/**
 * The step counter: the service the home tab starts counts the phone's step counter, today's page
 * shows the count live, and the day's total is kept and uploaded late in the evening.
 */
public class StepCounterTest extends ServerTestCase {

	@Test
	public void stepsAreCountedShownKeptAndUploadedOnceLateInTheDay() throws Exception {
		User u = loginAs("quin");
		// steps is static, so it is reset to keep an earlier test's count out of this one.
		QStepService.steps = 0;
		// Declares the step-counter feature so that AppMain starts the step service.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
		Robolectric.buildActivity(AppMain.class).setup();
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals(QStepService.class.getName(), app().getPackageManager().resolveService(start, 0).serviceInfo.name);
		// Robolectric only records a started service's intent, so the service is created by hand
		// from that intent.
		QStepService service = Robolectric.buildService(QStepService.class, start).create().get();
		SensorManager sensors = (SensorManager) service.getSystemService(SensorManager.class);
		// The sensor is added after create but before onStartCommand, where the service looks for
		// it.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
		service.onStartCommand(start, 0, 1);
		// a change of user reaches the step detectors
		assertTrue(shadowOf(app()).getReceiversForIntent(new Intent(Constant.ACTION_USER)).contains(service.mUserReceiver));
		// Makes bindService from the sports screen receive this very service's binder.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), QStepService.class), service.onBind(start));
		ActSportsAndSleep act = Robolectric.buildActivity(ActSportsAndSleep.class, new Intent().putExtra("movementmain", "movementmain")).setup().get();
		// Waits until the service has registered for sensor events; otherwise the readings below
		// would reach no listener.
		waitFor(() -> !shadowOf(sensors).getListeners().isEmpty());

		// Four cumulative counter readings with one repeated; the span from first to last is 42,
		// and the page must read 43.
		for (float value : new float[] {1000, 1030, 1030, 1042}) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)).setValues(new float[] {value}).build());
		}
		FgSport sport = (FgSport) act.getSupportFragmentManager().findFragmentByTag("sport");
		TextView today = (TextView) sport.adapter.mViews.get(FgSport.FIRST_PAGE_POSITION).get(R.id.tv_step);
		waitFor(() -> today.getText().toString().equals("43"));
		// The day's count is also stored under today's date in the sport storage.
		assertEquals(43, StepCacheUrils.getStep(CatcheFile.SENIOR_DATA_INGORE_USER + TimeUtil.getTodayDate(), CatcheFile.getSportStorge(app())).getStep());

		Calendar late = Calendar.getInstance();
		late.set(Calendar.HOUR_OF_DAY, 23);
		late.set(Calendar.MINUTE, 59);
		// Moves the device clock to 23:59 today so that the upload broadcast falls late in the
		// day.
		SystemClock.setCurrentTimeMillis(late.getTimeInMillis());
		// Taken before the broadcast; the waits below see this list grow, so it tracks records as
		// they arrive.
		List<JsonObject> uploads = server.records(u.getProfile_id(), "sport");
		app().sendBroadcast(new Intent(StepUploadReceiver.STEP_EVERYDAY_UPLOAD_ACTION));
		waitFor(() -> uploads.size() == 1);
		assertEquals("43", uploads.get(0).get("step").getAsString());
		assertEquals(TimeUtil.getTodayDate(), uploads.get(0).get("date_time").getAsString());
		assertEquals(43, QStepService.steps);
		// the reply is handled before the next broadcast
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// A second broadcast on the same evening must not upload again.
		app().sendBroadcast(new Intent(StepUploadReceiver.STEP_EVERYDAY_UPLOAD_ACTION));
		// Waits for the main looper to drain, then gives any request time to arrive before
		// counting.
		waitFor(() -> shadowOf(Looper.getMainLooper()).isIdle());
		Thread.sleep(500);
		assertEquals(1, uploads.size());
	}
}
