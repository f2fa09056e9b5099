/*
 * Robolectric test of BloodGlucoseRecordAddActivity as the home's manual input starts it. The test
 * drags the ruler from its starting 6.6 to a new value, sets a time in the dialog and picks the
 * meal period. It then submits and checks both the result code given back to the caller and the
 * record stored on the server.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;

import com.google.gson.JsonObject;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 3: a reading typed in on the ruler, with its time and meal period, as the home's manual
 * input opens it.
 */
public class BloodGlucoseRecordTest extends BloodGlucoseCase {

	/**
	 * Sends down, move and up at height 10, starting from x 200. A negative dx moves the finger
	 * left.
	 */
	private static void drag(CustomRuler ruler, float dx) {
		// Arguments: downTime, eventTime, action, x, y and metaState.
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200 + dx, 10, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200 + dx, 10, 0));
	}

	@Test
	public void rulerValueTimeAndMealPeriodAreUploaded() throws Exception {
		User u = loginAs("bgrecord");
		final BloodGlucoseRecordAddActivity a = Robolectric.buildActivity(BloodGlucoseRecordAddActivity.class,
				new Intent(app(), BloodGlucoseRecordAddActivity.class)).setup().get();
		TextView value = (TextView) a.findViewById(R.id.tv_ruler);
		assertEquals("6.6", value.getText().toString());
		// six marks to the right: 7.2
		drag((CustomRuler) a.findViewById(R.id.ruler), -6 * 13.8f * a.getResources().getDisplayMetrics().density);
		assertEquals("7.2", value.getText().toString());

		a.findViewById(R.id.tv_time).performClick();
		AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) shadowOf(time).getView();
		picker.setHour(0);
		picker.setMinute(5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work queued on the main thread so the time label has been updated before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0:05", ((TextView) a.findViewById(R.id.tv_time)).getText().toString());

		a.findViewById(R.id.ll_bGlucose_meal).performClick();
		// tv_night sets the label to 凌晨 and, as checked below, stores period 7.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_night).performClick();
		assertEquals("凌晨", ((TextView) a.findViewById(R.id.tv_xuetang)).getText().toString());

		// The submit control is found by its position, as the last child of the page's root view.
		ViewGroup page = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		page.getChildAt(page.getChildCount() - 1).performClick();
		waitFor(a::isFinishing);
		// Result code 2 is the value the home reacts to by reloading.
		assertEquals(2, shadowOf(a).getResultCode());
		JsonObject stored = server.records(u.getProfile_id(), "bg").get(0);
		assertEquals(7.2, stored.get("value").getAsDouble(), 0.001);
		assertEquals(7, stored.get("period").getAsInt());
		// The expected time is today's date at 00:05:00.000 in the default time zone. The stored
		// value has its seconds and milliseconds cleared.
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 0);
		at.set(Calendar.MINUTE, 5);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		assertEquals(at.getTimeInMillis(), stored.get("measure_time").getAsLong());
		// A reading entered here is stored with upload_type 0.
		assertEquals(0, stored.get("upload_type").getAsInt());
	}
}
