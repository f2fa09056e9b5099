/*
 * Four tests of the family screens against the test server, each starting from the family(false)
 * setup of the shared base case. The first walks from the home tab's entry through an empty list
 * to following mum by number and password. It then uses the row's call, text and rename actions
 * and opens her detail screen. The others drive the invite search reached from the add-person
 * form: a single match and its invite message, paging ten results per pull-up, and refusals that
 * must leave the list and the relations unchanged.
 */
package cn.garrotro.quanjia.ui.careold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.ui.AppMain;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;


/** Job 1: the family list from the home tab: follow, rename, call and text, invite by search. */
public class FamilyListTest extends ElderCareCase {

	@Test
	public void followRenameCallAndText() throws Exception {
		family(false);
		AppMain home = Robolectric.buildActivity(AppMain.class).setup().get();
		home.findViewById(R.id.guanzhulaoren).performClick();
		OldMainActivity main = next(home, OldMainActivity.class);
		// With no relations yet, the list shows its empty-state layout.
		waitFor(() -> main.findViewById(R.id.layoutNodata).getVisibility() == View.VISIBLE);

		main.findViewById(R.id.btnAdd).performClick();
		Intent add = started(main);
		FamilyAddpersonActivity person = Robolectric.buildActivity(FamilyAddpersonActivity.class, add).setup().get();
		((EditText) person.findViewById(R.id.et_name)).setText("13800000001");
		((EditText) person.findViewById(R.id.et_pwd)).setText("mumpass");
		((EditText) person.findViewById(R.id.et_relation)).setText("妈妈");
		// Following needs mum's number, password and a relation name; on success the form finishes
		// with RESULT_OK.
		person.findViewById(R.id.btn_add).performClick();
		waitFor(person::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(person).getResultCode());
		// The server's new relation record points at mum's profile.
		assertEquals(mum.profileId, routes().relations.get(0).get("followed").getAsInt());

		// The add form's result is handed back to the list screen, which reloads its data.
		shadowOf(main).receiveResult(add, Activity.RESULT_OK, null);
		ListView list = (ListView) main.findViewById(R.id.lv_family_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("妈妈", text(row, R.id.tv_shipname));

		// The phone icon dials her number, and the mail icon opens an SMS to the same number.
		row.findViewById(R.id.image_phone).performClick();
		assertEquals("tel:13800000001", shadowOf(main).getNextStartedActivity().getDataString());
		row.findViewById(R.id.image_email).performClick();
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " smsto:13800000001", sms.getAction() + " " + sms.getDataString());

		// Tapping the avatar opens a rename dialog whose content view is the text field.
		row.findViewById(R.id.img_family_icon).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("老妈");
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The new name must reach both the rebuilt row and the server's relation.
		waitFor(() -> "老妈".equals(text(list.getAdapter().getView(0, null, list), R.id.tv_shipname)));
		assertEquals("老妈", routes().relations.get(0).get("relation_name").getAsString());

		// Tapping the row opens the detail screen for mum's member id.
		list.performItemClick(row, 0, 0);
		FamilyItemActivity item = next(main, FamilyItemActivity.class);
		assertEquals(mum.profileId, item.getFamilyItem().getMemuseid());
	}

	/** Opens the invite screen from the add-person form and searches it for the keyword. */
	private ListView inviteSearch(FamilyAddpersonActivity person, String keyword) throws Exception {
		// Position 0 of the invite list is the search head holding the keyword field and the
		// search button.
		person.findViewById(R.id.invite_family).performClick();
		InviteFriendActivity invite = next(person, InviteFriendActivity.class);
		ListView list = ((PullToRefreshListView) invite.findViewById(R.id.invite_friend_list)).getRefreshableView();
		View head = list.getAdapter().getView(0, null, list);
		((EditText) head.findViewById(R.id.search_edt)).setText(keyword);
		head.findViewById(R.id.search_btn_search).performClick();
		return list;
	}

	@Test
	public void inviteBySearch() throws Exception {
		family(false);
		FamilyAddpersonActivity person = Robolectric.buildActivity(FamilyAddpersonActivity.class).setup().get();
		ListView list = inviteSearch(person, "王阿");
		// Two entries: the search head and the single match.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("王阿姨", text(row, R.id.invite_listitem_txt_nick));
		row.findViewById(R.id.invite_listitem_txt_invite).performClick();
		// Exactly one invite request reaches the server.
		waitFor(() -> requests("v1/message/invite") == 1);
		// Fetches mum's messages straight from the server with her own token to confirm the invite
		// arrived.
		String url = URLs.URL_API_HOST + "v1/message/my/list?profile_id=" + mum.profileId + "&token=" + server.login(mum);
		String messages = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(messages, messages.contains("\"msg_type\":100") && messages.contains("son邀请你成为家人"));
	}

	@Test
	public void inviteSearchLoadsAPageOnEachPullUp() throws Exception {
		family(false);
		// Twenty-one more users whose nicknames start with the keyword.
		for (int i = 0; i < 21; i++) {
			server.register("wang" + i, "secret1").info.addProperty("nickname", "王阿" + i);
		}
		FamilyAddpersonActivity person = Robolectric.buildActivity(FamilyAddpersonActivity.class).setup().get();
		ListView list = inviteSearch(person, "王阿");
		// 22 matches (with 王阿姨), ten a page, under the search head
		waitFor(() -> list.getAdapter().getCount() == 11);
		dragUp(list);
		// The first pull-up adds ten more matches: 1 + 20 = 21.
		waitFor(() -> list.getAdapter().getCount() == 21);
		dragUp(list);
		// The last page holds the two remaining matches: 1 + 22 = 23.
		waitFor(() -> list.getAdapter().getCount() == 23);
	}

	@Test
	public void followAndSearchRefusals() throws Exception {
		family(false);
		FamilyAddpersonActivity person = Robolectric.buildActivity(FamilyAddpersonActivity.class).setup().get();
		// Each row holds an account, a password, a relation name and the expected toast.
		String[][] tries = {{"mum", "bad", "妈妈", "账号或密码错误"}, {"son", "secret1", "我", "不能关注自己"}, {"mum", "mumpass", "", "请输入称呼"}};
		for (String[] t : tries) {
			((EditText) person.findViewById(R.id.et_name)).setText(t[0]);
			((EditText) person.findViewById(R.id.et_pwd)).setText(t[1]);
			((EditText) person.findViewById(R.id.et_relation)).setText(t[2]);
			person.findViewById(R.id.btn_add).performClick();
			waitFor(() -> t[3].equals(toast()));
		}
		// Three tries but only two follow requests, so one of them is turned away before any
		// request is sent.
		assertEquals(2, requests("v1/user/follow"));
		assertTrue(routes().relations.isEmpty() && !person.isFinishing());

		// A search with no match toasts and leaves only the head in the list.
		ListView list = inviteSearch(person, "nobody");
		waitFor(() -> "当前账号不存在".equals(toast()));
		assertEquals(1, list.getAdapter().getCount());
	}
}
