/*
 * Exercises the My Registrations list and the reservation detail screen against the test server.
 * The RegisteringTestCase helpers post API calls, follow started activities and read views. The
 * first test books enough orders to need a second page, then checks the paging, the detail of a
 * late row, and the request and empty view of the visited tab. The second test builds detail
 * screens straight from a JSON extra to check cancelling and a finished order.
 */
package cn.garrotro.quanjia.ui.registeringservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.ui.mycenter.MyCenterActivity;
import cn.garrotro.quanjia.ui.mycenter.MyRegisteringActivity;
import cn.garrotro.quanjia.ui.mycenter.ReservationDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/**
 * My registrations: the waiting bookings page by page, each row opening its own order; the
 * visited tab; a refused cancel; a finished order cannot be cancelled.
 */
public class MyRegistrationsTest extends RegisteringTestCase {

	@Test
	public void bookingsPageFromMyCenterAndLaterRowsOpenTheirOwnOrder() throws Exception {
		User user = loginAs("regular");
		String token = user.getToken(), profile = "" + user.getProfile_id();
		// The patient is added before the orders that are booked for it.
		post("v1/patient/add", "token", token, "profile_id", profile, "true_name", "Li", "card_id", "110101199001011234",
				"phone", "13800000000", "sex", "1", "is_fix", "2");
		String day = LocalDate.now().plusDays(1).toString();
		// This books 21 orders for tomorrow, one more than the first page holds, so pull-up must
		// fetch a second page of one row.
		for (int i = 0; i < 21; i++) {
			post("v1/hospital/order/add", "token", token, "profile_id", profile, "doctor_id", "d2", "true_id", "1",
					"sch_id", "s3", "detl_id", "s3-am0", "to_date", day);
		}
		MyCenterActivity center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
		center.findViewById(R.id.my_registration).performClick();
		MyRegisteringActivity mine = next(center, MyRegisteringActivity.class);
		ListView orders = rows(mine, R.id.prlv_my_registration);
		assertEquals(20, orders.getAdapter().getCount());
		pullUp(mine, R.id.prlv_my_registration);
		waitFor(() -> orders.getAdapter().getCount() == 21);
		// Index 20 is the row loaded by pull-up. Its detail must show the order numbered GH,
		// tomorrow's date without dashes, then 00001, so a late row does not open an order from
		// the first page.
		tap(orders, 20);
		ReservationDetailActivity detail = next(mine, ReservationDetailActivity.class);
		assertEquals("GH" + day.replace("-", "") + "00001", text(detail, R.id.tv_yuyue_detail_order_no));
		assertEquals("待就诊", text(detail, R.id.tv_yuyue_detail_order_stats));

		mine.findViewById(R.id.myregistering_rb_yes).performClick();
		// The main looper is idled so the tab switch has run before the visited page is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// Child 1 of the content holder is the visited page.
		View visited = ((ViewGroup) mine.findViewById(R.id.myregistering_content)).getChildAt(1);
		waitFor(() -> visited.findViewById(R.id.prlv_my_registration).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, visited.findViewById(R.id.ll_empty).getVisibility());
		// The visited tab asks for the list with order_status 2.
		assertTrue(server.log.stream().anyMatch(r -> r.path.equals("v1/hospital/order/list") && "2".equals(r.get("order_status"))));
	}

	@Test
	public void aRefusedCancelKeepsTheOrderAndAFinishedOneHasNoCancel() throws Exception {
		loginAs("past");
		ReservationDetailActivity detail = Robolectric.buildActivity(ReservationDetailActivity.class, new Intent()
				.putExtra("jsonObject", "{\"order_id\":9,\"order_no\":\"GH1\",\"order_status\":1}")).setup().get();
		detail.findViewById(R.id.bt_cancel_Registering).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The update request is sent, but the detail stays open, which is how a refused cancel
		// shows; an accepted cancel finishes it, as NativeBookingTest checks.
		assertTrue(server.log.stream().anyMatch(r -> r.path.equals("v1/hospital/order/update") && "9".equals(r.get("order_id"))));
		assertFalse(detail.isFinishing());

		ReservationDetailActivity done = Robolectric.buildActivity(ReservationDetailActivity.class, new Intent()
				.putExtra("jsonObject", "{\"order_id\":8,\"order_status\":2,\"pay_type\":2}")).setup().get();
		// order_status 2 shows 已完成 and pay_type 2 shows 医院支付.
		assertEquals("已完成", text(done, R.id.tv_yuyue_detail_order_stats));
		assertEquals("医院支付", text(done, R.id.tv_yuyue_detail_pay_type));
		// The cancel button is INVISIBLE rather than GONE, so it keeps its place in the layout.
		assertEquals(View.INVISIBLE, done.findViewById(R.id.bt_cancel_Registering).getVisibility());
	}
}
