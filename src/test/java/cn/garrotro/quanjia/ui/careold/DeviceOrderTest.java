/*
 * Tests the device order form: the unit price loaded from the server, the quantity buttons and
 * their lower limit, refusal without an address, and filling the address dialog. family(false)
 * only logs in; the order screen needs no relation.
 */
package cn.garrotro.quanjia.ui.careold;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;

import cn.garrotro.quanjia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 9: the device order form as the code holds it: the goods, the quantity, the address. */
public class DeviceOrderTest extends ElderCareCase {

	@Test
	public void goodsQuantityAndAddress() throws Exception {
		family(false);
		NeedEbanDeviceActivity order = Robolectric.buildActivity(NeedEbanDeviceActivity.class).setup().get();
		waitFor(() -> text(order, R.id.tv_price).equals("￥399.00"));
		order.findViewById(R.id.tv_jia).performClick();
		// One press of plus gives 2 items at 2 × 399.00 = 798.00.
		assertEquals("2 798.00", text(order, R.id.tv_totnum) + " " + text(order, R.id.tv_tot_price));
		order.findViewById(R.id.tv_jian).performClick();
		// The second minus would go below one item, so it is refused.
		order.findViewById(R.id.tv_jian).performClick();
		assertEquals("至少一件", toast());
		order.findViewById(R.id.tv_confirm).performClick();
		assertEquals("请填写详细联系方式", toast());

		// add_null opens the address dialog; its four fields must appear on the form after
		// tv_add_ok.
		order.findViewById(R.id.add_null).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_consignee)).setText("王小明");
		((EditText) dialog.findViewById(R.id.et_tel)).setText("13800000002");
		((EditText) dialog.findViewById(R.id.et_postalcode)).setText("100011");
		((EditText) dialog.findViewById(R.id.address_detail)).setText("和平里北街1号");
		dialog.findViewById(R.id.tv_add_ok).performClick();
		assertEquals("王小明 13800000002 和平里北街1号", text(order, R.id.name) + " " + text(order, R.id.tel) + " " + text(order, R.id.add));
	}
}
