/*
 * Decides whether a server-described update is newer than the installed build and, if so, shows a
 * dialog whose positive button opens the download URL through ACTION_VIEW. The comparison uses
 * versionCode only; versionName appears only in the title. A forced update gets no negative
 * button, ignores back and outside taps, and keeps the dialog open after the download is launched.
 */
package cn.garrotro.quanjia.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cn.garrotro.quanjia.bean.Update;
import cn.garrotro.quanjia.http.request.Action;

/**
 * Offers a newer version: a dialog with its notes that opens the download. A forced update
 * (grade Action.FORCE_UPDATE) cannot be dismissed.
 */
public class UpdateManager {

	/**
	 * Created on the first getUpdateManager call and reused afterwards; the instance holds no
	 * state of its own.
	 */
	private static UpdateManager updateManager;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/** The versionCode of the installed app, 0 when it cannot be read. */
	public static int installedVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returning 0 makes any update with a positive versionCode count as newer.
			return 0;
		}
	}

	public void checkAppUpdate(final Context context, boolean isShowMsg, final Update update) {
		// Equal codes count as up to date: with 12 installed, an update with code 12 returns here
		// and one with code 13 shows the dialog. The toast appears only when isShowMsg is true.
		if (update == null || update.getVersionCode() <= installedVersionCode(context)) {
			if (isShowMsg) {
				Toast.makeText(context, "已经是最新版", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		boolean forced = update.getGrade() == Action.FORCE_UPDATE;
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("软件版本更新 " + update.getVersionName())
				.setMessage(update.getUpdateLog())
				.setCancelable(!forced)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getDownloadUrl())));
					}
				});
		if (!forced) {
			builder.setNegativeButton("以后再说", null);
		}
		AlertDialog dialog = builder.show();
		// AlertDialog buttons dismiss the dialog after their click, so the button's view listener
		// is replaced once the dialog is shown. A forced dialog then stays on screen when the user
		// comes back from the download.
		if (forced) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getDownloadUrl())));
				}
			});
		}
	}
}
