/*
 * Checks that the image viewer pages between the two uploaded pictures it is given. swipe() drags
 * across the pager with synthetic touch events. After each drag the test waits for the current
 * item and the image in mCurrentView, because pictures load asynchronously.
 */
package cn.garrotro.quanjia.ui.doctorconsultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.widget.GalleryViewPager;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 7: the image viewer swipes between the pictures it is given. */
public class ImageShowerTest extends ConsultCase {

	/** Drags a finger across the pager from x0 to x1. */
	private static void swipe(GalleryViewPager pager, float x0, float x1) {
		// Every event shares the same down time, and the ten moves are 10 ms apart with evenly
		// spaced x. For example, dragging from 0.9w to 0.1w puts move 5 at 0.5w, and the up comes
		// at 110 ms.
		long down = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x1, y, 0));
	}

	@Test
	public void swipesBetweenTheImages() throws Exception {
		ArrayList<String> images = new ArrayList<String>();
		images.add(server.storeUpload(bytes(picture("a.png"))) + "?name=file.jpg");
		images.add(server.storeUpload(bytes(picture("b.png"))) + "?name=file.jpg");
		Intent intent = new Intent(app(), ImageShower.class).putStringArrayListExtra("images", images).putExtra("position", 0);
		ImageShower shower = Robolectric.buildActivity(ImageShower.class, intent).setup().get();
		GalleryViewPager pager = (GalleryViewPager) shower.findViewById(R.id.image_shower_viewpager);
		// Waits until the first picture has a drawable, so the pager is laid out and filled before
		// its width is used.
		waitFor(() -> pager.mCurrentView != null && pager.mCurrentView.getDrawable() != null);
		int width = pager.getWidth();
		// A right-to-left drag must advance to item 1, and the reverse drag below must return to
		// 0.
		swipe(pager, width * 0.9f, width * 0.1f);
		waitFor(() -> pager.getCurrentItem() == 1);
		// Both pages must exist as children before dragging back.
		waitFor(() -> pager.mCurrentView != null && pager.getChildCount() == 2);
		swipe(pager, width * 0.1f, width * 0.9f);
		waitFor(() -> pager.getCurrentItem() == 0);
		assertNotNull(pager.mCurrentView.getDrawable());
		assertEquals(2, pager.getAdapter().getCount());
	}
}
