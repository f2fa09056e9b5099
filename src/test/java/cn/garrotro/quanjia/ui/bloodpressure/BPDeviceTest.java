/*
 * Five tests against the test server's blood-pressure routes, each logging in a new account and
 * seeding bindings through routes(). The Bluetooth tests build Bluetooth37Service by hand and call
 * its connect and result callbacks directly. They then check the screen that opens next and what
 * the server stored. The list tests open ActBindingList, build rows through its adapter and press
 * the switch, unbind, buy and SIM-binding controls, following each started intent into the
 * activity it targets. Refusals are checked through toasts and by the server's binding table
 * staying unchanged.
 */
package cn.garrotro.quanjia.ui.bloodpressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.ui.mycenter.WebviewActivity;

import com.belvetia.open.sdk.bluetooth.ConnectStatus;
import com.belvetia.open.sdk.manager.GlobalValueManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BloodPressureRoutes;

/**
 * Blood-pressure meters: the Bluetooth meter behind the SDK's (refused) app-key check, driven
 * through Bluetooth37Service's listeners, and the device list with switch, unbind, SIM binding
 * and the buy page.
 */
public class BPDeviceTest extends BPTestCase {

	/**
	 * Class name of the component an intent targets, compared against the expected activity.
	 */
	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * The binding table kept by the server's blood-pressure module; the tests both seed it and
	 * read it.
	 */
	private BloodPressureRoutes routes() {
		return server.module(BloodPressureRoutes.class);
	}

	@Test
	public void bluetoothMeterBindsThenUploadsItsMeasurement() throws Exception {
		User u = loginAs("bpblue");
		// The 37sn extra is the meter's serial, later expected back as device_sn.
		Intent start = new Intent(app(), ActBluetoothBinding.class).putExtra("37sn", "2016010501");
		ActBluetoothBinding binding = Robolectric.buildActivity(ActBluetoothBinding.class, start).setup().get();
		// The binding screen starts the service itself and tags it as coming from ActBindingList.
		Intent svc = shadowOf(binding).getNextStartedService();
		assertEquals("ActBindingList", svc.getStringExtra("from"));
		// Robolectric does not run started services, so the service is created and started by
		// hand.
		Bluetooth37Service service = Robolectric.buildService(Bluetooth37Service.class, svc).create().startCommand(0, 1).get();
		// the SDK's app-key check was refused: it never recorded a licence
		assertEquals("", GlobalValueManager.getInstance(app()).getString(app()));

		// Reporting the meter ready with number BT-1 completes the binding: the server stores BT-1
		// under the serial, and ActBPMain opens.
		service.onConnectStatusChanged(ConnectStatus.STATUS_MEASURE_PREPARED, "BT-1");
		assertEquals(ActBPMain.class.getName(), target(next(binding)));
		assertEquals("BT-1", routes().bound(u.getProfile_id()).get("2016010501").get("device_no").getAsString());

		// A measurement upload; only the first value is checked, stored as high_press together
		// with the meter's number and serial.
		service.onResultDataChanged(135, 85, 72);
		waitFor(() -> server.records(u.getProfile_id(), "bp").size() == 1);
		JsonObject r = server.records(u.getProfile_id(), "bp").get(0);
		assertEquals(135, r.get("high_press").getAsInt());
		assertEquals("BT-1", r.get("device_no").getAsString());
		assertEquals("2016010501", r.get("device_sn").getAsString());

		// A fresh main screen must load the stored reading and the meter's display name.
		ActBPMain main = Robolectric.buildActivity(ActBPMain.class, new Intent(app(), ActBPMain.class)).setup().get();
		waitFor(() -> main.findViewById(R.id.tv_hp_value) != null
				&& "135".equals(((TextView) main.findViewById(R.id.tv_hp_value)).getText().toString()));
		assertEquals("37度血压计", ((TextView) main.findViewById(R.id.tv_device_name)).getText().toString());
	}

	@Test
	public void bindingRefusedByServerKeepsScreen() throws Exception {
		User u = loginAs("bprefused");
		// The serial is first bound to another account, so the server refuses this binding.
		routes().bind(server.register("first", "x").profileId, "2016010501", "BT-2");
		Intent svc = new Intent(app(), Bluetooth37Service.class).putExtra("from", "ActBindingList").putExtra("37sn", "2016010501");
		Bluetooth37Service service = Robolectric.buildService(Bluetooth37Service.class, svc).create().startCommand(0, 1).get();
		service.onConnectStatusChanged(ConnectStatus.STATUS_MEASURE_PREPARED, "BT-2");
		// The refusal shows a toast and leaves nothing bound to the new user.
		waitFor(() -> ShadowToast.showedToast("未能成功绑定！请重试！"));
		assertTrue(routes().bound(u.getProfile_id()).isEmpty());
	}

	/**
	 * Builds the row view for a data position, skipping the header views that the list places
	 * before it.
	 */
	private View row(ActBindingList act, int position) {
		ListView lv = (ListView) act.findViewById(R.id.bloodpressure_equipment_list);
		ListAdapter adapter = lv.getAdapter();
		return adapter.getView(position + lv.getHeaderViewsCount(), null, lv);
	}

	@Test
	public void deviceListSwitchesUnbindsAndBindsSimMeter() throws Exception {
		User u = loginAs("bplist");
		// One Bluetooth meter is already bound, so the first row shows it as bound.
		routes().bind(u.getProfile_id(), "2016010501", "BT-3");
		ActBindingList list = Robolectric.buildActivity(ActBindingList.class, new Intent(app(), ActBindingList.class)).setup().get();
		// Polls until the adapter holds more than two entries before any row is built.
		waitFor(() -> ((ListView) list.findViewById(R.id.bloodpressure_equipment_list)).getAdapter().getCount() > 2);
		View bound = row(list, 0);
		assertEquals("解除绑定", ((TextView) bound.findViewById(R.id.banding)).getText().toString());
		assertEquals("设备编号：BT-3", ((TextView) bound.findViewById(R.id.info)).getText().toString());
		// The switch sends a change to the server, and the status stored for this serial becomes
		// "0".
		bound.findViewById(R.id.guan).performClick();
		waitFor(() -> "0".equals(routes().bound(u.getProfile_id()).get("2016010501").get("status").getAsString()));

		// The second data row is the SIM meter with serial 2016010502, not yet bound.
		View sim = row(list, 1);
		sim.findViewById(R.id.xuyao).performClick();
		Intent buy = shadowOf(list).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), target(buy));
		assertTrue(buy.getStringExtra("buy_url").endsWith("buy.html?commodity_sn=BPKANG"));
		// Its bind button opens the SIM form, which carries that serial as kangSn.
		sim.findViewById(R.id.banding).performClick();
		Intent simIntent = shadowOf(list).getNextStartedActivity();
		assertEquals("2016010502", simIntent.getStringExtra("kangSn"));
		ActSimBinding simAct = Robolectric.buildActivity(ActSimBinding.class, simIntent).setup().get();
		((EditText) simAct.findViewById(R.id.et_sim_device_no)).setText("K-77");
		// Submitting K-77 binds it on the server and moves on to ActBPMain.
		simAct.findViewById(R.id.btn_sim_binding).performClick();
		assertEquals(ActBPMain.class.getName(), target(next(simAct)));
		assertEquals("K-77", routes().bound(u.getProfile_id()).get("2016010502").get("device_no").getAsString());

		// The first row built earlier is reused; on a bound meter this button opens the unbind
		// screen with BT-3.
		bound.findViewById(R.id.banding).performClick();
		Intent unbindIntent = shadowOf(list).getNextStartedActivity();
		assertEquals("BT-3", unbindIntent.getStringExtra("deviceId"));
		ActBPUnBinding unbind = Robolectric.buildActivity(ActBPUnBinding.class, unbindIntent).setup().get();
		// Unbinding asks for confirmation; the dialog's OK button sends it, after which the serial
		// is gone from the table.
		unbind.findViewById(R.id.btn_unbinding).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_dialog_ok).performClick();
		assertEquals(ActBPMain.class.getName(), target(next(unbind)));
		assertNull(routes().bound(u.getProfile_id()).get("2016010501"));
	}

	@Test
	public void aSwitchTheServerRefusesTurnsBack() throws Exception {
		User u = loginAs("bpswitch");
		routes().bind(u.getProfile_id(), "2016010501", "BT-5");
		ActBindingList list = Robolectric.buildActivity(ActBindingList.class, new Intent(app(), ActBindingList.class)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.bloodpressure_equipment_list);
		// Also waits for laid-out children, since this test reads the row actually shown rather
		// than one built from the adapter.
		waitFor(() -> lv.getAdapter().getCount() > 2 && lv.getChildCount() > lv.getHeaderViewsCount());
		// the meter was unbound elsewhere, so the server refuses the change
		routes().bound(u.getProfile_id()).remove("2016010501");
		// The first shown row after the headers, found by child index.
		ImageView tapped = (ImageView) lv.getChildAt(lv.getHeaderViewsCount()).findViewById(R.id.guan);
		tapped.performClick();
		// The icon flips to the closed state at once, before the server answers.
		assertEquals(R.drawable.bp_close_banding, shadowOf(tapped.getDrawable()).getCreatedFromResId());
		// After the refusal a toast appears, and the redrawn row shows the open icon again.
		waitFor(() -> "操作失败！请重试！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> {
			ImageView shown = (ImageView) lv.getChildAt(lv.getHeaderViewsCount()).findViewById(R.id.guan);
			return shadowOf(shown.getDrawable()).getCreatedFromResId() == R.drawable.bp_open_banding;
		});
	}

	@Test
	public void simBindingChecksNumberAndOwner() throws Exception {
		loginAs("bpsim");
		// A separate account owns this SIM meter, so the owner check must fail.
		routes().bind(server.register("owner", "x").profileId, "2016010502", "K-1");
		ActSimBinding act = Robolectric.buildActivity(ActSimBinding.class,
				new Intent(app(), ActSimBinding.class).putExtra("kangSn", "2016010502")).setup().get();
		// An empty number is rejected with a toast.
		act.findViewById(R.id.btn_sim_binding).performClick();
		assertEquals("请输入设备编号", ShadowToast.getTextOfLatestToast());
		((EditText) act.findViewById(R.id.et_sim_device_no)).setText("K-1");
		act.findViewById(R.id.btn_sim_binding).performClick();
		// A number owned by another account is refused with a toast, and the form stays open.
		waitFor(() -> "该设备已被绑定".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(act.isFinishing());
	}
}
