package cn.garrotro.quanjia.ui.doctorconsultation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.common.URLs;
import cn.garrotro.quanjia.http.request.doctorconsultation.UploadDataHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import server.ConsultRoutes;

/** Helpers of the consultation tests: asking through the app's helper, pictures, the lists. */
abstract class ConsultCase extends ServerTestCase {

	/**
	 * Each call returns the consultation routes of the test server that this test runs against.
	 */
	ConsultRoutes routes() {
		return server.module(ConsultRoutes.class);
	}

	/** Asks a question as the logged-in user through the app's request helper; answers its id. */
	String ask(String content) throws Exception {
		// The count is taken before sending. The wait and the index below then pick exactly the
		// question that this call adds, which the server appends at position `before`.
		final int before = routes().questions.size();
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("token", app().getLoginInfo().getToken());
		p.put("profile_id", "" + app().getLoginUid());
		p.put("age", "30");
		p.put("gender", "1");
		p.put("content", content);
		p.put("clinic_id", "1");
		new UploadDataHelper(app(), "ask").sendPOSTRequest(URLs.ACTION_QUESTION_ASK, p);
		// The helper sends without blocking, so the question only exists once the server has
		// stored it.
		waitFor(() -> routes().questions.size() > before);
		return routes().questions.get(before).get("problem_id").getAsString();
	}

	/** A small PNG file on the external storage, as a camera or gallery would leave it. */
	static File picture(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		// This creates any subfolders in the name, such as "DCIM/throat.png", before the file is
		// written.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// The image is 40×30. PNG is lossless and ignores the quality of 100, so the same call
		// always writes the same bytes.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** The bytes served at a URL (through the server). */
	static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// `read` returns -1 at the end of the stream. With a 4096-byte buffer it never returns 0
		// before then.
		for (int n; (n = in.read(buf)) > 0; ) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}

	static byte[] bytes(File f) throws Exception {
		return java.nio.file.Files.readAllBytes(f.toPath());
	}

	/** The list's own adapter (without the pull-to-refresh header). */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// A list with a header wraps its adapter, and the wrapper's positions count the header.
		// Unwrapping makes position 0 the first real row.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The first view of that type under root, or null. */
	static <T extends View> T find(View root, Class<T> type) {
		// The search is depth-first and checks root itself first, so the outermost match in child
		// order wins.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// Robolectric removes the intent it returns, so each call reports the next start, or null
		// when nothing else was started.
		return next == null ? null : next.getComponent().getClassName();
	}
}
