/*
 * Robolectric tests of the glucose meter screens: the meter list (BloodGlucoseBindDeviceActivity),
 * QR scanning (BloodGlucoseScanCodeActivity) and serial entry (BloodGlucoseInputSNActivity). In
 * the first test, the list's bind control starts the scanner. A synthetic camera frame then
 * carries a QR code, whose text becomes the meter's number in the bind request. The list is
 * resumed so it reloads, and the meter is switched off, unbound and finally offered for purchase.
 * The second test checks the serial field locally, which sends no request, then binds a meter. It
 * then shows that the same serial is refused for another user.
 */
package cn.garrotro.quanjia.ui.bloodglucose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.ui.miaomoment.MiaoServiceDetailActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/**
 * Job 2: the glucose meter list, binding by QR scan or typed serial, switching, unbinding, buying.
 */
public class BloodGlucoseMeterTest extends BloodGlucoseCase {

	/**
	 * Renders item 0 anew on each call with no convertView, so the returned row reflects the
	 * adapter's current data. Clicks on it run the listeners the adapter sets.
	 */
	private static View row(ListView lv, int id) {
		return lv.getAdapter().getView(0, null, lv).findViewById(id);
	}

	private static String text(ListView lv, int id) {
		return ((TextView) row(lv, id)).getText().toString();
	}

	/** A preview frame (NV21) of the camera's size with a QR code of the text in its middle. */
	private static byte[] qrFrame(String text, Camera.Size size) throws Exception {
		// The code is drawn as a 200 by 200 module matrix.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// NV21 holds a full-size luminance plane followed by chroma at half that size, giving
		// width*height*3/2 bytes. For example, a 640x480 preview takes 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Only the luminance plane is set to white. The decoder reads brightness from that plane.
		Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
		// Centres the code. The preview must be at least 200 pixels in each direction, or the
		// offsets go negative.
		int left = (size.width - 200) / 2, top = (size.height - 200) / 2;
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				if (code.get(x, y)) {
					// Dark modules become black pixels at their row-major index in the luminance
					// plane.
					frame[(top + y) * size.width + left + x] = 0;
				}
			}
		}
		return frame;
	}

	/**
	 * Returns the newest logged request for the path, or null. It loops over a copy of the log, so
	 * requests added during the loop do not disturb it.
	 */
	private static ApiServer.Req last(ApiServer server, String path) {
		ApiServer.Req found = null;
		for (ApiServer.Req r : new ArrayList<ApiServer.Req>(server.log)) {
			found = path.equals(r.path) ? r : found;
		}
		return found;
	}

	@Test
	public void bindByScanSwitchOffUnbindAndBuy() throws Exception {
		loginAs("bgmeter");
		ActivityController<BloodGlucoseBindDeviceActivity> c = Robolectric.buildActivity(BloodGlucoseBindDeviceActivity.class).setup();
		BloodGlucoseBindDeviceActivity a = c.get();
		final ListView lv = (ListView) a.findViewById(R.id.lv_bglucose_devices);
		// The list loads one meter type from the server. The wait ends when it is in the adapter.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("糖护士血糖仪", text(lv, R.id.bGlucose_device_name));
		assertEquals("点击绑定", text(lv, R.id.bGlucose_device_tv_bind));

		row(lv, R.id.bGlucose_device_tv_bind).performClick();
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(BloodGlucoseScanCodeActivity.class.getName(), scan.getComponent().getClassName());
		final BloodGlucoseScanCodeActivity s = Robolectric.buildActivity(BloodGlucoseScanCodeActivity.class, scan).setup().get();
		// The fake surface holder never fires its callbacks by itself. Calling surfaceCreated on
		// each registered callback starts the scanner's camera setup.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) s.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			cb.surfaceCreated(holder);
		}
		// Camera.open is used only for its preview size, so the frame matches what the scanner
		// expects.
		Camera camera = Camera.open();
		// The frame goes straight to onPreviewFrame. The decoded text 88001234 becomes the meter
		// number.
		s.onPreviewFrame(qrFrame("88001234", camera.getParameters().getPreviewSize()), camera);
		waitFor(s::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// The serial sent with the bind request comes from the meter type the list row was built
		// from.
		assertEquals("2016020501", last(server, "v1/device/bind").get("device_sn"));

		// Pausing and resuming makes the list reload and pick up the new binding.
		c.pause().resume();
		waitFor(() -> "解除绑定".equals(text(lv, R.id.bGlucose_device_tv_bind)));
		assertEquals("设备编码:88001234", text(lv, R.id.bGlucose_device_sn));
		assertTrue(row(lv, R.id.bGlucose_device_iv_bind).isSelected());

		// switch the meter off
		row(lv, R.id.bGlucose_device_iv_bind).performClick();
		// Switching off asks for confirmation first. The request sent afterwards carries status
		// "0".
		ShadowDialog.getLatestDialog().findViewById(R.id.button_sure).performClick();
		waitFor(() -> !row(lv, R.id.bGlucose_device_iv_bind).isSelected());
		assertEquals("0", last(server, "v1/device/status").get("status"));

		// unbind, then the buy page of the unbound meter
		row(lv, R.id.bGlucose_device_tv_bind).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_sure).performClick();
		waitFor(() -> "点击绑定".equals(text(lv, R.id.bGlucose_device_tv_bind)));
		assertEquals("88001234", last(server, "v1/device/unbind").get("device_no"));
		// Once the meter is unbound, the row's buy area opens the purchase page.
		row(lv, R.id.need_device_layout).performClick();
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(MiaoServiceDetailActivity.class.getName(), buy.getComponent().getClassName());
		assertTrue(buy.getStringExtra("url").endsWith("miaofuwu/buy.html?commodity_sn=BGTHS"));
	}

	@Test
	public void typedSerialIsCheckedAndAMeterBoundElsewhereIsRefused() throws Exception {
		loginAs("bgother");
		// Supplies the serial extra that the list would normally pass.
		Intent scan = new Intent(app(), BloodGlucoseScanCodeActivity.class).putExtra("device_sn", "2016020501");
		BloodGlucoseScanCodeActivity s = Robolectric.buildActivity(BloodGlucoseScanCodeActivity.class, scan).setup().get();
		// Choosing typed input starts the input screen and closes the scanner.
		s.findViewById(R.id.tv_input_sn).performClick();
		Intent input = shadowOf(s).getNextStartedActivity();
		assertTrue(s.isFinishing());
		final BloodGlucoseInputSNActivity a = Robolectric.buildActivity(BloodGlucoseInputSNActivity.class, input).setup().get();
		EditText sn = (EditText) a.findViewById(R.id.edt_sn);
		// An empty field and a value with a letter in it are both rejected locally with field
		// errors. The empty server log shows that no request was sent.
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals("SN号不能为空！", sn.getError());
		sn.setText("66a01");
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入正确的SN号", sn.getError());
		assertTrue(server.log.isEmpty());

		sn.setText("66001");
		a.findViewById(R.id.btn_ok).performClick();
		waitFor(a::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

		// A second user reuses the same input intent. The serial is already bound to the first
		// user, so the server refuses it. The screen still finishes, with a toast.
		loginAs("bgthird");
		final BloodGlucoseInputSNActivity b = Robolectric.buildActivity(BloodGlucoseInputSNActivity.class, input).setup().get();
		((EditText) b.findViewById(R.id.edt_sn)).setText("66001");
		b.findViewById(R.id.btn_ok).performClick();
		waitFor(b::isFinishing);
		assertEquals("该设备已被绑定", ShadowToast.getTextOfLatestToast());
		assertFalse(server.log.isEmpty());
	}
}
