/*
 * Tests binding the elder device by scanning its QR code, the scan-result screen, unbinding, and
 * the buy page, plus a code that names no device. scan() grants the camera permission, creates the
 * scanner from the started intent, raises its preview surface, then feeds preview frames built by
 * frame() to the scanner's camera. Bindings are checked in routes().bindings, keyed by mum's
 * profile id.
 */
package cn.garrotro.quanjia.ui.careold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.ui.miaomoment.MiaoServiceDetailActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/** Job 6: binding the elder device by its QR code, the scan result, unbinding, the buy page. */
public class DeviceTest extends ElderCareCase {

	/** A 640x480 preview frame (luminance plane first) showing text as a QR code, or nothing. */
	private static byte[] frame(String text) throws Exception {
		// A YUV 4:2:0 buffer: 640 × 480 = 307200 luminance bytes, plus half that again for chroma,
		// giving 460800.
		byte[] yuv = new byte[640 * 480 * 3 / 2];
		// All white, so frames without a code carry no dark pixels.
		Arrays.fill(yuv, (byte) 255);
		// When text is null, the 1×1 matrix is never drawn, because the loop below checks text
		// first.
		BitMatrix code = text == null ? new BitMatrix(1) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; text != null && y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				// The 300×300 code is centred in the luminance plane: (640 - 300) / 2 = 170 across
				// and (480 - 300) / 2 = 90 down. Dark modules are 0 and light ones 255.
				yuv[(90 + y) * 640 + 170 + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		return yuv;
	}

	/** Opens the scanner the binding screen started, lets its surface appear and shows the camera the frames. */
	private QREbanCodeActivity scan(Activity from, String... codes) throws Exception {
		// The permission is granted before the scanner is built.
		shadowOf(from.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		QREbanCodeActivity scanner = next(from, QREbanCodeActivity.class);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.scan_preview)).getFakeSurfaceHolder();
		// Each registered callback gets surfaceCreated, as the platform would call it once the
		// preview surface exists.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		// The scanner's private camera field is read by reflection, and every frame goes through
		// its shadow's preview callback in the given order.
		Field field = QREbanCodeActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		for (String code : codes) {
			shadowOf((Camera) field.get(scanner)).invokePreviewCallback(frame(code));
		}
		return scanner;
	}

	@Test
	public void bindByQrCodeUnbindAndBuy() throws Exception {
		family(true);
		FamilyItemActivity item = member();
		item.moreClickListener();
		shadowOf(item.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bind_e_layout).performClick();
		Intent open = started(item);
		ActivityController<EBanDeviceBindingActivity> screen = Robolectric.buildActivity(EBanDeviceBindingActivity.class, open).setup();
		EBanDeviceBindingActivity binding = screen.get();
		// Opening the binding screen must request the follow list twice.
		waitFor(() -> requests("v1/device/follow/list") == 2);
		binding.findViewById(R.id.bound_device).performClick();

		// A blank frame first, then the device code, so a frame without a code must not end the
		// scan.
		QREbanCodeActivity scanner = scan(binding, null, "EB860001");
		waitFor(scanner::isFinishing);
		assertEquals("EB860001", routes().bindings.get(mum.profileId).get("device_no").getAsString());
		DeviceScanResultActivity result = next(scanner, DeviceScanResultActivity.class);
		// bind_fill_text1 stays hidden on success.
		assertEquals(View.GONE, result.findViewById(R.id.bind_fill_text1).getVisibility());
		waitFor(() -> requests("v1/device/follow/list") == 3);

		// Pausing and resuming reloads the binding, so the unbind button appears.
		screen.pause().resume();
		waitFor(() -> binding.findViewById(R.id.unbind_device).getVisibility() == View.VISIBLE);
		binding.findViewById(R.id.unbind_device).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_sure).performClick();
		waitFor(() -> binding.findViewById(R.id.need_device_layout).getVisibility() == View.VISIBLE);
		// Confirming the dialog removes the only binding.
		assertTrue(routes().bindings.isEmpty());
		binding.findViewById(R.id.need_device_layout).performClick();
		Intent buy = started(binding);
		assertEquals(MiaoServiceDetailActivity.class.getName(), buy.getComponent().getClassName());
		// The buy page URL is ACTION_NEEDGOODS_URL followed by "EB100000".
		assertEquals(URLs.ACTION_NEEDGOODS_URL + "EB100000", buy.getStringExtra("url"));
	}

	@Test
	public void anUnknownCodeFailsAndRescans() throws Exception {
		family(true);
		// Opened directly with the elder's id and a device_sn extra.
		Intent open = new Intent().putExtra("currentId", mum.profileId + "").putExtra("device_sn", "EB2016");
		EBanDeviceBindingActivity binding = Robolectric.buildActivity(EBanDeviceBindingActivity.class, open).setup().get();
		binding.findViewById(R.id.bound_device).performClick();
		QREbanCodeActivity scanner = scan(binding, "NOT-A-DEVICE");
		DeviceScanResultActivity result = next(scanner, DeviceScanResultActivity.class);
		assertEquals("无效的设备二维码", toast());
		assertEquals(View.VISIBLE, result.findViewById(R.id.bind_fill_text1).getVisibility());
		// bind_result_text starts a new scan that carries the same currentId.
		result.findViewById(R.id.bind_result_text).performClick();
		Intent again = started(result);
		assertEquals(QREbanCodeActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(mum.profileId + "", again.getStringExtra("currentId"));
		assertFalse(routes().bindings.containsKey(mum.profileId));
	}
}
