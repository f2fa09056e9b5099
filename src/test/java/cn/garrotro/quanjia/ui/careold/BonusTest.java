/*
 * Tests the bonus screen of the elder's device: its total, the detail rows and the notice page. It
 * then binds a payout card and changes it, and checks the card form's validation. Each screen is
 * built from the intent the previous one started. The server keeps the card under the device
 * number in routes().cards, which the assertions read directly.
 */
package cn.garrotro.quanjia.ui.careold;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.garrotro.quanjia.R;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 8: the device's bonus, its detail and notice, and the payout card: bind, checks, change. */
public class BonusTest extends ElderCareCase {

	/**
	 * Types the four fields and submits; the bank is chosen separately with bank().
	 */
	private static void fill(Activity form, String name, String card, String relation, String password) {
		((EditText) form.findViewById(R.id.name_info)).setText(name);
		((EditText) form.findViewById(R.id.card_id_info)).setText(card);
		((EditText) form.findViewById(R.id.relation_info)).setText(relation);
		((EditText) form.findViewById(R.id.psw)).setText(password);
		form.findViewById(R.id.btn_commit).performClick();
	}

	private static void bank(Activity form, int row) {
		form.findViewById(R.id.card_name).performClick();
		// The bank list opens in a popup, so its list view is taken from the latest popup window.
		ListView rows = (ListView) shadowOf(form.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
	}

	@Test
	public void bonusTotalDetailAndACardBoundThenChanged() throws Exception {
		family(true);
		bind();
		FamilyItemActivity item = member();
		item.moreClickListener();
		// The affection_money entry of the "more" popup opens the bonus screen.
		shadowOf(item.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.affection_money).performClick();
		ActivityController<GuanaibaoBonusAcitivity> screen = Robolectric.buildActivity(GuanaibaoBonusAcitivity.class, started(item)).setup();
		GuanaibaoBonusAcitivity bonus = screen.get();
		waitFor(() -> text(bonus, R.id.bonus_sum).equals("37.50 元"));
		// bindCard_not is shown while the device has no card.
		waitFor(() -> bonus.findViewById(R.id.bindCard_not).getVisibility() == View.VISIBLE);
		bonus.findViewById(R.id.bonus_detail).performClick();
		BonusDetailActivity detail = next(bonus, BonusDetailActivity.class);
		ListView rows = (ListView) detail.findViewById(R.id.bonus_list);
		assertEquals(3, rows.getAdapter().getCount());
		bonus.moreClickListener();
		assertEquals(BonusNoticeActivity.class.getName(), started(bonus).getComponent().getClassName());

		bonus.findViewById(R.id.bind_bankcard).performClick();
		BindBankCardAcitivity card = next(bonus, BindBankCardAcitivity.class);
		// Bank row 1 is expected to be 中国建设银行, as the stored card shows below.
		bank(card, 1);
		fill(card, "王小明", "6222021234567890", "儿子", "secret1");
		// The form finishes only after the bind request succeeds.
		waitFor(card::isFinishing);
		JsonObject stored = routes().cards.get("EB860001");
		assertEquals("6222021234567890 中国建设银行 王小明", stored.get("card_no").getAsString() + " "
				+ stored.get("bank_name").getAsString() + " " + stored.get("card_name").getAsString());

		// Pausing and resuming makes the screen reload, so it now shows the bound-card layout.
		screen.pause().resume();
		waitFor(() -> bonus.findViewById(R.id.bindCard_aready).getVisibility() == View.VISIBLE);
		bonus.findViewById(R.id.card_info).performClick();
		ChangeBankCardAcitivity change = next(bonus, ChangeBankCardAcitivity.class);
		// The number 6222021234567890 is shown as its first six digits followed by twelve
		// asterisks.
		assertEquals("622202************", text(change, R.id.card_number));
		change.findViewById(R.id.btn_change).performClick();
		Intent again = started(change);
		BindBankCardAcitivity edit = Robolectric.buildActivity(BindBankCardAcitivity.class, again).setup().get();
		// Bank row 5 is expected to be 招商银行.
		bank(edit, 5);
		// The card number is left empty on change; the stored number must stay 6222021234567890
		// while only the bank changes.
		fill(edit, "王小明", "", "儿子", "secret1");
		waitFor(edit::isFinishing);
		assertEquals("6222021234567890 招商银行", routes().cards.get("EB860001").get("card_no").getAsString() + " "
				+ routes().cards.get("EB860001").get("bank_name").getAsString());
		// Passing the edit screen's result code back to the change screen must make it finish.
		shadowOf(change).receiveResult(again, shadowOf(edit).getResultCode(), null);
		assertEquals(true, change.isFinishing());
	}

	@Test
	public void cardChecks() throws Exception {
		family(true);
		bind();
		// Opened directly with bindType 0 and the elder and device extras.
		Intent open = new Intent().putExtra("bindType", 0).putExtra("currentId", mum.profileId + "").putExtra("device_no", "EB860001");
		BindBankCardAcitivity card = Robolectric.buildActivity(BindBankCardAcitivity.class, open).setup().get();
		// An 11-digit card number is refused before the name is checked.
		fill(card, "王小明", "62220212345", "儿子", "secret1");
		assertEquals("请输入正确的银行卡号", toast());
		fill(card, "", "6222021234567890", "儿子", "secret1");
		assertEquals("持卡人姓名不能为空", toast());
		// Neither refused form reached the bind route.
		assertEquals(0, requests("v1/elder/card/bind"));
		bank(card, 0);
		// With a bank picked, a wrong password makes the server refuse, and no card is stored.
		fill(card, "王小明", "6222021234567890", "儿子", "wrong");
		waitFor(() -> "绑定银行卡失败".equals(toast()));
		assertEquals(null, routes().cards.get("EB860001"));
	}
}
