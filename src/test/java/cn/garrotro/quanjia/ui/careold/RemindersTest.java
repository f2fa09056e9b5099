/*
 * Drives the elder's reminder screens through Robolectric against the test server. The list screen
 * opens the add/edit form, the form's two pickers are chosen through the popup windows they show,
 * and each save is checked in the server's stored reminders or its request counts. The first test
 * takes one reminder through add, edit and delete in that order, pausing and resuming the list
 * screen after each form finishes and waiting for the list to show the change. The second test
 * checks the form's refusals without any request reaching the server.
 */
package cn.garrotro.quanjia.ui.careold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.garrotro.quanjia.R;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 7: the elder's reminders: list, add, edit, delete, and the picker's checks. */
public class RemindersTest extends ElderCareCase {

	/**
	 * Clicking the field opens its choice popup, which is then taken as the application's latest
	 * popup window, so nothing else may open a popup in between. performItemClick needs a row
	 * view, so one is built from the popup list's adapter for that row.
	 */
	private static void pick(Activity form, int field, int row) {
		form.findViewById(field).performClick();
		ListView rows = (ListView) shadowOf(form.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
	}

	/**
	 * Builds the form screen from the intent that the list screen started.
	 */
	private FamilyAddAffectionActivity form(Activity list) throws Exception {
		return next(list, FamilyAddAffectionActivity.class);
	}

	@Test
	public void addEditAndDeleteAReminder() throws Exception {
		family(true);
		bind();
		// The elder's profile id goes in as a string extra, next to the two device numbers.
		Intent open = new Intent().putExtra("device_sn", "EB2016").putExtra("device_no", "EB860001").putExtra("currentId", mum.profileId + "");
		ActivityController<FamilyAffectionRemindActivity> screen = Robolectric.buildActivity(FamilyAffectionRemindActivity.class, open).setup();
		FamilyAffectionRemindActivity reminders = screen.get();
		ListView list = (ListView) reminders.findViewById(R.id.remind_list);
		// Waits for the first load to set an adapter, so the count checks further down don't hit a
		// null adapter.
		waitFor(() -> list.getAdapter() != null);

		reminders.findViewById(R.id.add_remind).performClick();
		FamilyAddAffectionActivity add = form(reminders);
		// Row 1 of the content picker and row 1 of the repeat picker give 睡觉 and 每天, and a preset
		// content leaves the custom text field GONE.
		pick(add, R.id.remind_info, 1);
		pick(add, R.id.remind_repe, 1);
		assertEquals("睡觉 每天 " + View.GONE, text(add, R.id.remind_info) + " " + text(add, R.id.remind_repe) + " "
				+ add.findViewById(R.id.edit_item).getVisibility());
		add.findViewById(R.id.btn_item).performClick();
		waitFor(add::isFinishing);
		List<JsonObject> stored = routes().reminders.get(mum.profileId);
		// Worked example: the stored reminder starts today, and row 1 of each picker is stored as
		// remind_type 1 and repeat_type 1.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 1 1",
				stored.get(0).get("start_at").getAsString() + " " + stored.get(0).get("remind_type") + " " + stored.get(0).get("repeat_type"));

		// Pausing and resuming the list screen makes it show the new reminder; the wait below
		// catches the single row.
		screen.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("睡觉", text(row, R.id.title));
		list.performItemClick(row, 0, 0);
		FamilyAddAffectionActivity edit = form(reminders);
		assertEquals("睡觉", text(edit, R.id.remind_info));
		// Row 0 of the content picker takes its text from edit_item, so the typed 散步 becomes the
		// new title.
		pick(edit, R.id.remind_info, 0);
		((EditText) edit.findViewById(R.id.edit_item)).setText("散步");
		edit.findViewById(R.id.btn_item).performClick();
		waitFor(edit::isFinishing);
		// The edit goes to the server as exactly one edit request.
		assertEquals(1, requests("v1/elder/remind/edit"));

		screen.pause().resume();
		waitFor(() -> "散步".equals(text(list.getAdapter().getView(0, null, list), R.id.title)));
		// The long press reuses the row view from before the edit; its popup's delete entry
		// removes the reminder.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		shadowOf(reminders.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_del).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		// stored is the server's own list, so the delete leaves it empty.
		assertTrue(stored.isEmpty());
	}

	@Test
	public void customContentIsNeededAndPickerRowsStayInRange() throws Exception {
		family(true);
		bind();
		Intent open = new Intent().putExtra("device_no", "EB860001").putExtra("currentId", mum.profileId + "");
		FamilyAddAffectionActivity add = Robolectric.buildActivity(FamilyAddAffectionActivity.class, open).setup().get();
		// A fresh form with nothing picked refuses to save and shows the custom-content toast.
		add.findViewById(R.id.btn_item).performClick();
		assertEquals("自定义内容不能为空", toast());
		// After row 3 of the repeat picker, a direct onItemClick(4) must leave the repeat text at
		// 每月 rather than fail on the index.
		pick(add, R.id.remind_repe, 3);
		add.onItemClick(4);
		assertEquals("每月", text(add, R.id.remind_repe));
		assertEquals(0, requests("v1/elder/remind/add"));
	}
}
