/*
 * Shows the reward and the sign-in dialog of TaskDialog in a bare Robolectric activity and checks
 * what they display and how their buttons close them. Each dialog is fetched as the latest
 * AlertDialog the shadow recorded, so every check must come right after the call that shows it.
 * The order of steps matters: the host must still be alive after the first cancel, before
 * setType(true) makes the next cancel finish it.
 */
package cn.garrotro.quanjia.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.widget.TaskDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 4: the reward and sign-in dialogs of widget.TaskDialog (no screen of the app shows them yet). */
public class TaskDialogTest extends TaskCase {

	@Test
	public void rewardAndSignInDialogsShowAndClose() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TaskDialog dialogs = new TaskDialog(host);
		dialogs.getRewardDialog("2001", 2, 5);
		AlertDialog reward = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(reward.isShowing());
		assertEquals("2", ((TextView) reward.findViewById(R.id.task_jifen)).getText().toString());
		assertEquals("5", ((TextView) reward.findViewById(R.id.task_jiangli)).getText().toString());
		reward.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(reward.isShowing());
		assertFalse(host.isFinishing());

		// after a WeChat share the reward dialog closes its screen too
		dialogs.setType(true);
		dialogs.getRewardDialog("2001", 2, 5);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_cancel).performClick();
		assertTrue(host.isFinishing());

		// The type set to true above is never reset, so this dialog is shown in that mode; it
		// closes on its own sign-in button.
		dialogs.getDianjiqiandaoDialog("sign");
		AlertDialog sign = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(sign.isShowing());
		sign.findViewById(R.id.dianjiqiandao).performClick();
		assertFalse(sign.isShowing());
	}
}
