/*
 * Tests the paired-steps apartment screen Ipartment and its invite flow against the test server.
 * The cases are an empty apartment that leads to InviteFriend, a search that pages in ten results
 * at a time, a couple's summed steps, note editing and moving out, and the TopicListAdapter rows.
 * Step data is seeded per profile with walk and partners with ElderCareRoutes.addRelation. Results
 * are read back from server records and request logs.
 */
package cn.garrotro.quanjia.ui.ipartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.adapter.ipartment.TopicListAdapter;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.ui.AppMain;
import cn.garrotro.quanjia.ui.miaomoment.CommunityCase;
import cn.garrotro.quanjia.widget.MyGridView;
import cn.garrotro.quanjia.widget.slimming.PullToRefreshListView;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Scanner;

import server.ApiServer;
import server.ElderCareRoutes;

/** Job 6: the love apartment, its steps, note and moving out, and inviting a friend in. */
public class IpartmentTest extends CommunityCase {

	/**
	 * Both helpers read a TextView's text; the Activity form looks the view up from the window's
	 * decor view.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private void walk(int profileId, int daysAgo, int steps, int metres) {
		// Dates come from the device's current calendar and are formatted yyyy-MM-dd, so daysAgo 0
		// is today and 1 is yesterday; step and distance are stored as strings.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		JsonObject r = new JsonObject();
		r.addProperty("date_time", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
		r.addProperty("step", "" + steps);
		r.addProperty("distance", "" + metres);
		server.records(profileId, "sport").add(r);
	}

	@Test
	public void emptyApartmentInvitesAFriend() throws Exception {
		loginAs("amy");
		ApiServer.Account bob = server.register("bob", "secret1");
		bob.info.addProperty("nickname", "小明");
		bob.info.addProperty("sex", "1");
		// The home grid is cut down to one cell holding 爱情公寓 with nothing in the more list, so
		// tapping c11 opens the apartment.
		app().getSharedPreferences("IndexPageCoutom", 0).edit().clear().putString("code_0", "爱情公寓").putString("img_0", "1")
				.putInt("size", 1).putInt("x_size", 0).commit();
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		MyGridView.c11.findViewById(R.id.MyGridViewItemLayout).performClick();
		Ipartment home = Robolectric.buildActivity(Ipartment.class, shadowOf(main).getNextStartedActivity()).setup().get();
		View send = home.findViewById(R.id.ipartment_btn_send);
		// Without a partner the send button reads 发出邀请, the partner's head is invisible, moving
		// out is hidden, and tapping the second logo only shows a toast.
		waitFor(() -> "发出邀请".equals(((TextView) send).getText().toString()));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.ipartment_item_head).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.ipartment_txt_leave).getVisibility());
		home.findViewById(R.id.ipartment_img_logo2).performClick();
		assertEquals("你还没有和TA牵手哦，赶快去邀请吧。", ShadowToast.getTextOfLatestToast());

		send.performClick();
		InviteFriend invite = Robolectric.buildActivity(InviteFriend.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = ((PullToRefreshListView) invite.findViewById(R.id.invite_friend_list)).getRefreshableView();
		((TextView) list.findViewById(R.id.search_edt)).setText("小明");
		list.findViewById(R.id.search_btn_search).performClick();
		// The list count includes the search header row, so 2 means one match.
		waitFor(() -> list.getCount() == 2);
		assertEquals("小明", requests("v1/user/search").get(0).get("keyword"));
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View row = rows.getView(0, null, list);
		// bob's sex "1" is shown as 男.
		assertEquals("男", text(row, R.id.invite_listitem_txt_sex));
		// The row switches to 已邀请 at once; the invite request follows asynchronously, and the
		// message appears in bob's own list, read with his token.
		row.findViewById(R.id.invite_listitem_txt_invite).performClick();
		assertEquals("已邀请", text(row, R.id.invite_listitem_txt_invite));
		waitFor(() -> requests("v1/message/invite").size() == 1);
		InputStream in = new URL(URLs.URL_API_HOST + "v1/message/my/list?token=" + server.login(bob)).openStream();
		assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("邀请你入住爱情公寓"));

		((TextView) list.findViewById(R.id.search_edt)).setText("无此人");
		list.findViewById(R.id.search_btn_search).performClick();
		waitFor(() -> requests("v1/user/search").size() == 2);
		// A search with no match leaves only the header.
		assertEquals(1, list.getCount());
		invite.findViewById(R.id.invite_friend_back).performClick();
		assertTrue(invite.isFinishing());
	}

	@Test
	public void inviteSearchLoadsAPageOnEachPullUp() throws Exception {
		loginAs("amy");
		// With twenty-one matching users the count goes 11, 21, 22, as each pull-up adds the next
		// page of at most ten.
		for (int i = 0; i < 21; i++) {
			server.register("ming" + i, "secret1").info.addProperty("nickname", "小明" + i);
		}
		InviteFriend invite = Robolectric.buildActivity(InviteFriend.class).setup().get();
		ListView list = ((PullToRefreshListView) invite.findViewById(R.id.invite_friend_list)).getRefreshableView();
		((TextView) list.findViewById(R.id.search_edt)).setText("小明");
		list.findViewById(R.id.search_btn_search).performClick();
		// ten a page, under the search head
		waitFor(() -> list.getCount() == 11);
		dragUp(list);
		waitFor(() -> list.getCount() == 21);
		dragUp(list);
		waitFor(() -> list.getCount() == 22);
	}

	@Test
	public void partnersSeeTheirStepsEditTheNoteAndMoveOut() throws Exception {
		User amy = loginAs("amy");
		ApiServer.Account bob = server.register("bob", "secret1");
		ElderCareRoutes relations = server.module(ElderCareRoutes.class);
		JsonObject couple = relations.addRelation(amy.getProfile_id(), bob.profileId, 3, "");
		couple.addProperty("relation_desc", "一起走");
		walk(amy.getProfile_id(), 0, 6000, 4000);
		walk(amy.getProfile_id(), 1, 3000, 2000);
		walk(bob.profileId, 0, 5000, 3500);
		Ipartment home = Robolectric.buildActivity(Ipartment.class).setup().get();
		// Totals: 6000 + 3000 + 5000 = 14000 steps, and 4000 + 2000 + 3500 = 9500 metres, shown as
		// 9.50; amy's own total is 9000 and her today 6000, while bob shows 5000 for both.
		waitFor(() -> "14000".equals(text(home, R.id.ipartment_txt_total)));
		String[][] shown = {{"1", "" + R.id.ipartment_txt_day}, {"9.50", "" + R.id.ipartment_txt_distence},
				{"9000", "" + R.id.ipartment_txt_one_all}, {"5000", "" + R.id.ipartment_txt_two_all},
				{"6000", "" + R.id.ipartment_txt_one_today}, {"5000", "" + R.id.ipartment_txt_two_today}, {"一起走", "" + R.id.ipartment_edit_note}};
		for (String[] s : shown) {
			assertEquals(s[0], text(home, Integer.parseInt(s[1])));
		}
		assertEquals(View.GONE, home.findViewById(R.id.ipartment_btn_send).getVisibility());

		View edit = home.findViewById(R.id.ipartment_img_edit_note);
		// The edit icon toggles: the first tap opens the note for editing and the second saves it,
		// so the server relation's relation_desc becomes 周末去爬山.
		edit.performClick();
		((TextView) home.findViewById(R.id.ipartment_edit_note)).setText("周末去爬山");
		edit.performClick();
		waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("周末去爬山", couple.get("relation_desc").getAsString());
		edit.performClick();
		((TextView) home.findViewById(R.id.ipartment_edit_note)).setText("");
		edit.performClick();
		waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));

		home.findViewById(R.id.ipartment_txt_leave).performClick();
		// Confirming the move-out removes the relation on the server and returns the screen to the
		// empty state with a total of 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> home.findViewById(R.id.ipartment_btn_send).getVisibility() == View.VISIBLE);
		assertTrue(relations.relations.isEmpty());
		assertEquals("0", text(home, R.id.ipartment_txt_total));
	}

	@Test
	public void topicListShowsTopicsAndOpensTheirPictures() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The adapter is built from a JSON object whose artArr holds one hot topic with three
		// comments and two pictures.
		TopicListAdapter topics = new TopicListAdapter(host, new JSONObject("{\"artArr\":[{\"fs_art_id\":1,\"title\":\"周末约跑\","
				+ "\"is_hot\":1,\"comment_num\":3,\"picArr\":[{\"file_path\":\"http://img.example/t/1.jpg\",\"file_readme\":"
				+ "\"http://img.example/t/1_100.jpg\"},{\"file_path\":\"http://img.example/t/2.jpg\"}]}]}"));
		View row = topics.getView(0, null, null);
		assertEquals("周末约跑", text(row, R.id.topic_tv_title));
		assertEquals("3", text(row, R.id.topic_tv_comment));
		assertEquals(View.VISIBLE, row.findViewById(R.id.topic_tv_hot).getVisibility());
		// Only two pictures exist, so the third image view is hidden; the hot tag shows and the
		// new tag stays hidden.
		assertEquals(View.GONE, row.findViewById(R.id.topic_tv_new).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.topic_iv_pic3).getVisibility());
		// Tapping the second picture opens the gallery at position 1, with an images list whose
		// first entry is 1_550.jpg where the JSON gave file_readme 1_100.jpg.
		row.findViewById(R.id.topic_iv_pic2).performClick();
		Intent gallery = shadowOf(host).getNextStartedActivity();
		assertEquals(Arrays.asList("http://img.example/t/1_550.jpg", "http://" + URLs.HOST), gallery.getStringArrayListExtra("images"));
		assertEquals(1, gallery.getIntExtra("position", 0));
		// After addData with one entry reusing fs_art_id 1 and one new entry, the adapter holds
		// two topics, the first retitled 改期; a topic without a title shows 话题.
		topics.addData(new JSONArray("[{\"fs_art_id\":1,\"title\":\"改期\",\"picArr\":[]},{\"fs_art_id\":2,\"picArr\":[]}]"));
		assertEquals(2, topics.getCount());
		assertEquals("改期", text(topics.getView(0, null, null), R.id.topic_tv_title));
		assertEquals("话题", text(topics.getView(1, null, null), R.id.topic_tv_title));
	}
}
