/*
 * Composes a moment in PostMoment, launched as the discover tab does: the intent's data is the
 * file Uri of a screenshot, with isShare false. The image fills the first slot, the next slot is
 * offered empty and the third stays hidden. Publishing checks its fields in a fixed order and
 * reports each problem as a toast. Because the circle list fails to load ("load_failed"),
 * publishing stops at the circle check and sends nothing carrying the title.
 */
package cn.garrotro.quanjia.ui.slimming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.garrotro.quanjia.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Composing a moment as the discover tab opens it: a screenshot in the first slot, title, body;
 * publishing needs a circle, and no circle list reaches the screen.
 */
public class PostMomentTest extends SlimmingCase {

	/**
	 * Writes a real 40×30 JPEG into the cache directory so the screen has a decodable image for
	 * the first slot. The stream is closed before launch so the file is complete when the screen
	 * reads it.
	 */
	private PostMoment compose() throws Exception {
		File shot = new File(app().getCacheDir(), "shot.jpg");
		FileOutputStream os = new FileOutputStream(shot);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, os);
		os.close();
		Intent intent = new Intent(app(), PostMoment.class).putExtra("isShare", false).setData(Uri.fromFile(shot));
		return Robolectric.buildActivity(PostMoment.class, intent).setup().get();
	}

	@Test
	public void composeWithTheScreenshotAndPublish() throws Exception {
		login("nina", 170);
		PostMoment act = compose();
		idle();
		// The load_failed toast shows the circle list request failed, which is why publishing
		// below ends at "请先加入圈子".
		assertEquals(act.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
		assertNotNull(((ImageButton) act.findViewById(R.id.post_item_image_one)).getDrawable());
		// One image filled: the second slot is shown as the place to add another, and the third
		// remains hidden.
		assertEquals(View.VISIBLE, act.findViewById(R.id.post_item_image_two).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.post_item_image_three).getVisibility());

		act.findViewById(R.id.post_item_image_two).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// Tapping the empty slot offers two choices for adding an image.
		assertEquals(2, picker.getListView().getAdapter().getCount());
		picker.dismiss();

		((EditText) act.findViewById(R.id.post_edit_title)).setText("第一周");
		((EditText) act.findViewById(R.id.post_edit_content)).setText("减了两公斤");
		act.findViewById(R.id.header_right_text).performClick();
		assertEquals("请先加入圈子", ShadowToast.getTextOfLatestToast());
		// No logged request carries the title in its parameters, so nothing was published.
		assertTrue(server.log.stream().noneMatch(r -> r.params.containsValue("第一周")));
	}

	@Test
	public void publishChecks() throws Exception {
		login("otto", 170);
		PostMoment act = compose();
		// With nothing filled in, the title check fires first; once the title is set, the content
		// check fires.
		act.findViewById(R.id.header_right_text).performClick();
		assertEquals("要加标题哦", ShadowToast.getTextOfLatestToast());
		((EditText) act.findViewById(R.id.post_edit_title)).setText("标题");
		act.findViewById(R.id.header_right_text).performClick();
		assertEquals("写点什么吧", ShadowToast.getTextOfLatestToast());
		// Tapping a filled slot offers to delete its image.
		act.findViewById(R.id.post_item_image_one).performClick();
		AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
		// A filled slot's dialog offers delete as its first entry.
		assertEquals(act.getString(R.string.delete), delete.getListView().getAdapter().getItem(0));
		// The content is still empty after logout, yet the login toast appears. So the login check
		// runs before the content check.
		app().Logout();
		act.findViewById(R.id.header_right_text).performClick();
		assertEquals("请登录后发布", ShadowToast.getTextOfLatestToast());
	}
}
