/*
 * Checks the medication self-test screen's collapsible groups and one survey tile inside them.
 * Each header click toggles its own group: the women group goes from hidden to shown, and the
 * daily group, shown at start, goes hidden. Clicking a tile starts the event web view screen with
 * the tile's title, and building that screen from the same intent shows which survey address its
 * web view loads.
 */
package cn.garrotro.quanjia.ui.drugtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.ui.EventWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 6: the medication self-test's nine groups and its survey tiles. */
public class DrugTestTest extends ServerTestCase {

	@Test
	public void groupsOpenAndCloseAndTilesOpenTheirSurvey() {
		DrugTestActivity a = Robolectric.buildActivity(DrugTestActivity.class).setup().get();
		View daily = a.findViewById(R.id.ll_richang);
		View women = a.findViewById(R.id.ll_women);
		assertEquals(View.VISIBLE, daily.getVisibility());
		assertEquals(View.GONE, women.getVisibility());
		a.findViewById(R.id.rl_women).performClick();
		a.findViewById(R.id.rl_richang).performClick();
		assertEquals(View.VISIBLE, women.getVisibility());
		// Also asserts the text colour of textView2 after the clicks.
		assertEquals(Color.parseColor("#FCBA1E"), ((TextView) a.findViewById(R.id.textView2)).getCurrentTextColor());
		assertEquals(View.GONE, daily.getVisibility());
		// The tile sits directly in the women group, so its visibility follows that group.
		assertSame(women, a.findViewById(R.id.tongjing).getParent());

		a.findViewById(R.id.tongjing).performClick();
		Intent survey = shadowOf(a).getNextStartedActivity();
		assertEquals(EventWebViewActivity.class.getName(), survey.getComponent().getClassName());
		assertEquals("痛经", survey.getStringExtra("title"));
		// The page is built from the started intent itself, so the loaded URL comes only from the
		// extras the tile supplied.
		EventWebViewActivity page = Robolectric.buildActivity(EventWebViewActivity.class, survey).setup().get();
		assertEquals("http://mjk.example/disease/diseaseSurveyInit.action?diseaseId=228",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
