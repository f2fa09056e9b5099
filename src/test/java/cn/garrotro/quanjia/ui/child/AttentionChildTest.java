/*
 * Tests the followed-children list and the add-child form against the test server, using ChildCase
 * helpers that log in "mum", register child accounts and relate them. The list test checks that
 * only relations of type 2 show, that a row and its portrait open different screens carrying the
 * child, and that unfollowing asks first. The other tests cover the redirect to login for a
 * missing or stale login and the add form's checks, both those made before a request and the
 * refusal the server answers.
 */
package cn.garrotro.quanjia.ui.child;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.ChildUser;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.ui.AppMain;
import cn.garrotro.quanjia.ui.login.UserLogin;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ElderCareRoutes;

/** Jobs 1 and 2: the followed children list (open, unfollow, logged out) and adding a child. */
public class AttentionChildTest extends ChildCase {

	@Test
	public void homeOpensTheListWhichOpensAChildAndUnfollows() throws Exception {
		followChild("girl", "女儿", 5);
		followChild("kid", "儿子", 2);
		// A type 1 relation to an elder is added as well, and the list must leave it out.
		server.module(ElderCareRoutes.class).addRelation(user.getProfile_id(), server.register("grandpa", "x").profileId, 1, "爷爷");
		AppMain home = Robolectric.buildActivity(AppMain.class).setup().get();
		home.findViewById(R.id.guanzhuertong).performClick();
		AttentionChildActivity list = next(home, AttentionChildActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lv_child);
		waitFor(() -> lv.getAdapter().getCount() == 3); // two children and the add footer
		// Row 1 is the child followed second.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("儿子", ((TextView) row.findViewById(R.id.child_name)).getText().toString());

		lv.performItemClick(row, 1, 1);
		// A row click starts the child home with the ChildUser in the serializable "child" extra,
		// while the portrait starts the info screen with the same child.
		ChildUser opened = (ChildUser) started(list, ChildMainActivity.class).getSerializableExtra("child");
		assertEquals(kid.profileId, opened.getBe_followed_user());
		row.findViewById(R.id.child_portrait).performClick();
		assertEquals(kid.profileId, ((ChildUser) started(list, ChildInfoActivity.class).getSerializableExtra("child")).getBe_followed_user());

		// a long press is consumed (no click follows) and asks before unfollowing
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, row, 1, 1));
		// The confirmation dialog is the latest dialog shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.delete).performClick();
		// After the delete, one child and the add footer are left and the dialog is closed.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertFalse(dialog.isShowing());
		List<JsonObject> left = server.module(ElderCareRoutes.class).relations;
		// Two relations remain on the server: the daughter's and the elder's type 1 relation.
		assertEquals(2, left.size());
		assertEquals("女儿", left.get(0).get("relation_name").getAsString());
	}

	@Test
	public void loggedOutOrExpiredLoginOpensLoginThatComesBack() throws Exception {
		// the banner opens the list without a login
		AttentionChildActivity guest = Robolectric.buildActivity(AttentionChildActivity.class).setup().get();
		// With no login the list starts the login screen flagged from_attention_child and finishes
		// itself.
		Intent login = started(guest, UserLogin.class);
		assertTrue(login.getBooleanExtra("from_attention_child", false));
		assertTrue(guest.isFinishing());

		// a login the server no longer knows
		User stale = loginAs("mum");
		// The saved token is one the server doesn't know, so the list's request must clear the
		// login and start login with the same flag.
		stale.setToken("stale");
		app().saveLoginInfo(stale);
		AttentionChildActivity list = Robolectric.buildActivity(AttentionChildActivity.class).setup().get();
		waitFor(() -> !app().isLogin());
		assertTrue(started(list, UserLogin.class).getBooleanExtra("from_attention_child", false));
	}

	@Test
	public void addChildFromTheListFollowsTheAccount() throws Exception {
		loginAs("mum");
		kid = server.register("kid", "kidpass");
		AttentionChildActivity list = Robolectric.buildActivity(AttentionChildActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_child);
		// With no children the only row is the add footer, at position 0.
		lv.getAdapter().getView(0, null, lv).performClick();
		AddChildActivity add = next(list, AddChildActivity.class);
		type(add, "kid", "kidpass", "儿子");
		add.findViewById(R.id.btn_relation).performClick();
		waitFor(add::isFinishing);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		JsonObject r = server.module(ElderCareRoutes.class).relations.get(0);
		assertEquals("儿子", r.get("relation_name").getAsString());
		// relation_type 2 marks a child relation, and followed holds the kid's profile id.
		assertEquals(2, r.get("relation_type").getAsInt());
		assertEquals(kid.profileId, r.get("followed").getAsInt());
	}

	@Test
	public void addChildChecksItsFieldsAndShowsTheRefusal() throws Exception {
		loginAs("mum");
		server.register("kid", "kidpass");
		AddChildActivity add = Robolectric.buildActivity(AddChildActivity.class).setup().get();
		// Each case fills the three fields and expects one toast: an empty name, a blank password,
		// the password 12345, and a blank relation.
		String[][] cases = {{"", "kidpass", "儿子", "请输入名字"}, {"kid", " ", "儿子", "请输入密码"},
				{"kid", "12345", "儿子", "请输入正确的密码"}, {"kid", "kidpass", " ", "请输入关系"}};
		for (String[] c : cases) {
			type(add, c[0], c[1], c[2]);
			add.findViewById(R.id.btn_relation).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// The server log is still empty, so all four refusals came from the form itself.
		assertEquals(0, server.log.size());
		// A wrong password does reach the server; its refusal is toasted and the form stays open
		// for another try.
		type(add, "kid", "wrongpw", "儿子");
		add.findViewById(R.id.btn_relation).performClick();
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
	}

	private static void type(AddChildActivity add, String name, String pwd, String relation) {
		((TextView) add.findViewById(R.id.et_name)).setText(name);
		((TextView) add.findViewById(R.id.et_pwd)).setText(pwd);
		((TextView) add.findViewById(R.id.et_relation)).setText(relation);
	}
}
