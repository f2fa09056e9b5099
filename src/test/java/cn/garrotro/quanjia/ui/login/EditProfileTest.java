/*
 * Runs EditMyProfile against the test ApiServer. It edits fields through the row dialogs and
 * saves, changes the password, and sets an avatar through the camera and then a crop. signIn from
 * LoginTest registers a server account with password secret1 and saves a login for it, so the
 * editor opens as that user. The returned account object is read afterwards to see what the server
 * stored. The camera path needs external storage mounted and a media-store provider registered
 * before the editor is opened.
 */
package cn.garrotro.quanjia.ui.login;

import static cn.garrotro.quanjia.ui.login.LoginTest.asked;
import static cn.garrotro.quanjia.ui.login.LoginTest.assertStarts;
import static cn.garrotro.quanjia.ui.login.LoginTest.open;
import static cn.garrotro.quanjia.ui.login.LoginTest.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.ui.HomePage;
import cn.garrotro.quanjia.ui.mycenter.EditMyProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import server.ApiServer;

/**
 * The profile editor: fields, password and avatar.
 */
public class EditProfileTest extends ServerTestCase {

	/**
	 * Assumes the row opens an alert dialog; otherwise the latest dialog from an earlier step is
	 * returned.
	 */
	private static AlertDialog dialogOf(Activity a, int item) {
		a.findViewById(item).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Fills old, new and confirm, then presses OK; the checks on these values run inside the
	 * editor.
	 */
	private static void changePassword(Activity a, String old, String neu, String confirm) {
		AlertDialog d = dialogOf(a, R.id.edit_myprofile_item_psw);
		((EditText) d.findViewById(R.id.edit_psw_old)).setText(old);
		((EditText) d.findViewById(R.id.edit_psw_new)).setText(neu);
		((EditText) d.findViewById(R.id.edit_psw_confirm)).setText(confirm);
		click(d, AlertDialog.BUTTON_POSITIVE);
	}

	/** Dialog buttons answer through the main looper. */
	private static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editedFieldsAndPasswordReachTheServer() throws Exception {
		ApiServer.Account mia = signIn(server, "mia");
		EditMyProfile edit = open(EditMyProfile.class, new Intent());
		// The nickname dialog's content view is the EditText itself.
		AlertDialog nick = dialogOf(edit, R.id.edit_myprofile_item_nick);
		((EditText) shadowOf(nick).getView()).setText("Mia");
		click(nick, AlertDialog.BUTTON_POSITIVE);
		// Item 1 of the sex list is expected to be stored as sex 2.
		shadowOf(dialogOf(edit, R.id.edit_myprofile_item_sex)).clickOnItem(1);
		// Cancelling the height dialog changes nothing; the save still sends height 170 and birth
		// 1990-6-15, neither of which this test edits.
		click(dialogOf(edit, R.id.edit_myprofile_item_height), AlertDialog.BUTTON_NEGATIVE);
		edit.findViewById(R.id.edit_myprofile_save).performClick();
		// Saving completes asynchronously and then starts HomePage, so the wait ends when a
		// started activity appears.
		waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);

		assertStarts(HomePage.class, shadowOf(edit).getNextStartedActivity());
		assertEquals("Mia", mia.info.get("nickname").getAsString());
		assertEquals(2, mia.info.get("sex").getAsInt());
		assertEquals(170, mia.info.get("height").getAsInt());
		assertEquals("1990-6-15", mia.info.get("birth").getAsString());
		// The app's own saved login shows the new nickname, as well as the server account.
		assertEquals("Mia", app().getLoginInfo().getNickname());

		// secret1 is the password signIn registered, so the server accepts the change.
		changePassword(edit, "secret1", "newpass1", "newpass1");
		waitFor(() -> "newpass1".equals(mia.password));
	}

	@Test
	public void editorRefusesBadPasswordsAndAWrongOldOne() throws Exception {
		ApiServer.Account noah = signIn(server, "noah");
		EditMyProfile edit = open(EditMyProfile.class, new Intent());
		changePassword(edit, "secret1", "newpass1", "newpass2");
		assertEquals("重复密码不一致", ShadowToast.getTextOfLatestToast());
		// A new password of three characters is below the minimum of six.
		changePassword(edit, "secret1", "new", "new");
		assertEquals("密码最小长度为6", ShadowToast.getTextOfLatestToast());
		// Both refusals are local, so no password request may have reached the server; asked scans
		// the whole shared log.
		assertFalse(asked(server, "v1/user/password"));
		// A wrong old password is only caught by the server, which leaves the stored password
		// unchanged.
		changePassword(edit, "wrong11", "newpass1", "newpass1");
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("secret1", noah.password);
	}

	/** The phone's media store as far as a camera intent needs it: it files a picture and names it. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Always answers with EXTRA_STREAM set to one fixed image URI; every other operation does
		 * nothing and returns null, 0 or true.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void cameraAvatarIsCroppedUploadedAndSet() throws Exception {
		// Mounted storage lets the editor write the photo and the cropped image to external
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ApiServer.Account olga = signIn(server, "olga");
		EditMyProfile edit = open(EditMyProfile.class, new Intent());
		// Item 1 of the avatar dialog is the camera, which must start an image-capture intent.
		shadowOf(dialogOf(edit, R.id.edit_myprofile_item_icon)).clickOnItem(1);
		Intent capture = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// An empty OK result from the camera makes the editor start a crop intent next.
		shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		// The crop result carries a 320×320 bitmap under "data", which the editor saves and
		// uploads.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The upload is asynchronous; the server account gains headpic only once it is stored.
		waitFor(() -> olga.info.has("headpic"));

		String url = olga.info.get("headpic").getAsString();
		assertEquals(url, app().getLoginInfo().getHeadpic());
		// The bytes served at the stored URL must equal faceImagelogo.jpg in external storage, so
		// the upload is the saved crop.
		File saved = new File(Environment.getExternalStorageDirectory(), "faceImagelogo.jpg");
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			byte[] buf = new byte[4096];
			// read returns -1 at end of stream, which ends the copy.
			for (int n; (n = in.read(buf)) > 0;) {
				served.write(buf, 0, n);
			}
		}
		assertArrayEquals(Files.readAllBytes(saved.toPath()), served.toByteArray());
	}
}
