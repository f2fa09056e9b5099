/*
 * Tests the community search screen. The search helper types a key and fires the send editor
 * action, after which the screen queries the circle and article search endpoints and fills two
 * result lists. The first test checks the rows, the intents they start, the per-profile history
 * preference and the all-circles result page. The second fills the history past ten keys, deletes
 * one, searches again from it and clears it. The field search holds the activity under test, and
 * each test assigns it before calling any helper.
 */
package cn.garrotro.quanjia.ui.miaomoment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.User;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.widget.HeaderView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 3: searching circles and articles, the result pages and the search history. */
public class SearchTest extends CommunityCase {

	private MMActSearch search;

	/**
	 * Clicks the box and gives it focus before setting the text and sending IME_ACTION_SEND, the
	 * way a keyboard submit would reach the screen.
	 */
	private void search(String key) {
		EditText box = (EditText) search.findViewById(R.id.et_search_key);
		box.performClick();
		shadowOf(search).setCurrentFocus(box);
		box.setText(key);
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	private ListView list(int id) {
		return (ListView) search.findViewById(id);
	}

	/**
	 * Builds a fresh row view with no parent, just to read one text field of that row.
	 */
	private static String text(ListAdapter adapter, int position, int id) {
		return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
	}

	@Test
	public void searchShowsCirclesAndArticlesAndOpensThem() throws Exception {
		User user = loginAs("amy");
		search = Robolectric.buildActivity(MMActSearch.class).setup().get();
		search("血压");
		// Both lists are filled by separate asynchronous searches, so the test waits for one row
		// in each.
		waitFor(() -> list(R.id.lv_mm_circle).getCount() == 1 && list(R.id.lv_mm_topic).getCount() == 1);
		assertEquals("血压", requests("v1/bbs/search/article").get(0).get("keyword"));
		ListAdapter circles = list(R.id.lv_mm_circle).getAdapter();
		assertEquals("高血压交流圈", text(circles, 0, R.id.tv_mm_circle_title));
		// The count text is matched exactly, including the three spaces between its two parts.
		assertEquals("话题 2   回复 17", text(circles, 0, R.id.tv_mm_circle_num));
		assertEquals("高血压饮食要注意什么", text(list(R.id.lv_mm_topic).getAdapter(), 0, R.id.tv_mm_article_title));
		// With one circle the "more" link stays hidden; after the search for "圈" returns seven
		// circles it opens MMActResult.
		assertEquals(View.GONE, search.findViewById(R.id.tv_mm_circle_more).getVisibility());

		list(R.id.lv_mm_circle).performItemClick(null, 0, 0);
		Intent circle = shadowOf(search).getNextStartedActivity();
		assertEquals(URLs.H5_HOST + "miaoCircle/circleDetails.html?circle_id=11", circle.getStringExtra("url"));
		assertEquals(11, circle.getIntExtra("cid", 0));
		list(R.id.lv_mm_topic).performItemClick(null, 0, 0);
		Intent topic = shadowOf(search).getNextStartedActivity();
		assertEquals(MiaoMomentTopicDetailActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(102, topic.getIntExtra("content_id", 0));
		// History is stored per profile in "HistorySearchKeys" plus the profile id, and after this
		// first search key "0" holds "血压".
		assertEquals("血压", app().getSharedPreferences("HistorySearchKeys" + user.getProfile_id(), 0).getString("0", null));

		search("圈");
		waitFor(() -> list(R.id.lv_mm_circle).getCount() == 7);
		search.findViewById(R.id.tv_mm_circle_more).performClick();
		MMActResult result = follow(search, MMActResult.class);
		assertEquals("圈子结果", ((HeaderView) result.findViewById(R.id.headview)).headerTextView.getText().toString());
		ListView all = (ListView) result.findViewById(R.id.lv);
		assertEquals(7, all.getCount());
		// Position 6 is the last of the seven circles and starts a circle screen with cid 17.
		all.performItemClick(null, 6, 6);
		assertEquals(17, shadowOf(result).getNextStartedActivity().getIntExtra("cid", 0));
	}

	@Test
	public void historyKeepsTenKeysDeletesOneAndClears() throws Exception {
		search = Robolectric.buildActivity(MMActSearch.class).setup().get();
		// Eleven searches: the history keeps ten, so key0 is dropped and key1 through key10
		// remain, oldest first.
		for (int i = 0; i < 11; i++) {
			search("key" + i);
		}
		search.findViewById(R.id.et_search_key).performClick();
		ListView keys = list(R.id.lv_keys);
		// Ten keys plus one trailing row, which clicks at positions 532 and 535 show to be the
		// clear-history row.
		assertEquals(10 + 1, keys.getCount());
		assertEquals("key1", keys.getItemAtPosition(0));
		keys.getAdapter().getView(0, null, keys).findViewById(R.id.iv_mm_history_delete).performClick();
		waitFor(() -> keys.getCount() == 9 + 1 && "key2".equals(keys.getItemAtPosition(0)));

		// Tapping a key fills the box and searches again, so the circle endpoint has seen 11 + 1 =
		// 12 requests.
		keys.performItemClick(null, 0, 0);
		assertEquals("key2", ((EditText) search.findViewById(R.id.et_search_key)).getText().toString());
		waitFor(() -> requests("v1/bbs/search/circle").size() == 12);
		assertEquals(0, list(R.id.lv_mm_circle).getCount());
		assertEquals(View.GONE, search.findViewById(R.id.tv_mm_topic_more).getVisibility());

		search.findViewById(R.id.et_search_key).performClick();
		// After one deletion, nine keys remain, so position 9 is the trailing row; clicking it
		// clears the history and hides the panel.
		keys.getAdapter().getView(9, null, keys).performClick();
		assertEquals(View.GONE, search.findViewById(R.id.ll_search_history).getVisibility());
		search.findViewById(R.id.et_search_key).performClick();
		assertEquals(0 + 1, keys.getCount());
		assertEquals(View.GONE, search.findViewById(R.id.ll_search_history).getVisibility());
	}
}
