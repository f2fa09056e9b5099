/*
 * Checks where the splash screen leads, based on the 3.0_isFirstRun flag in the share preferences.
 * A first run goes to the guide, whose start button leads home and sets the flag to false. A later
 * run goes straight home, with the init request as the first one the server logs.
 */
package cn.garrotro.quanjia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start chain: the splash leads to the guide on a first run and home on a later one.
 */
public class StartChainTest extends ServerTestCase {

	/**
	 * Builds the splash and polls until it has started another activity; the one-element array
	 * lets the lambda hand the intent out.
	 */
	private Intent splashLeadsTo() throws Exception {
		final Activity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void firstRunShowsGuideWhoseStartButtonLeadsHome() throws Exception {
		Intent next = splashLeadsTo();
		assertEquals(AppAdPicActivity.class.getName(), next.getComponent().getClassName());
		// The first run also stores a size of 7 under IndexPageCoutom.
		assertEquals(7, app().getSharedPreferences("IndexPageCoutom", 0).getInt("size", 0));

		Activity guide = Robolectric.buildActivity(AppAdPicActivity.class, next).setup().get();
		guide.findViewById(R.id.startBtn).performClick();
		assertEquals(HomePage.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		SharedPreferences share = app().getSharedPreferences("share", 0);
		assertFalse(share.getBoolean("3.0_isFirstRun", true));
	}

	@Test
	public void laterRunGoesHome() throws Exception {
		app().getSharedPreferences("share", 0).edit().putBoolean("3.0_isFirstRun", false).commit();
		assertEquals(HomePage.class.getName(), splashLeadsTo().getComponent().getClassName());
		assertEquals("v1/application/init", server.log.get(0).path);
	}
}
