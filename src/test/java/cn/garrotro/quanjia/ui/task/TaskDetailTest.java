/*
 * Tests finishing tasks on TaskDetailNew, opened with a TaskBean entry in the TaskData extra. The
 * entry comes either from the task list's first page or from a JSON asset parsed by
 * MyUtil.parseJson2. Finishing writes per-user task state, which TaskCase's state() and save()
 * read and write under the logged-in uid, and sends a task code to the server, which completed()
 * lists. The flake animation runs on the main looper, so tests advance it with idleFor.
 * AppMain.isTaskActivityStart is cleared after each test.
 */
package cn.garrotro.quanjia.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.task.TaskBean;
import cn.garrotro.quanjia.stepsensor.StepCacheUrils;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.sports.CatcheFile;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 2: finishing a task on its detail screen, the flakes, v1/task/complete. */
public class TaskDetailTest extends TaskCase {

	private static TaskDetailNew open(TaskBean.DataEntity task) {
		return Robolectric.buildActivity(TaskDetailNew.class, new Intent().putExtra("TaskData", task)).setup().get();
	}

	/**
	 * Reads the task at a given index from a TaskData asset through the same parser the tests use
	 * for the list.
	 */
	private TaskBean.DataEntity asset(String file, int index) throws Exception {
		return MyUtil.parseJson2(app(), app().getAssets().open("TaskData/" + file)).getData().get(index);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Going through the decor view lets one text(View, id) overload serve both activities and
		// plain views.
		return text(a.getWindow().getDecorView(), id);
	}

	@Test
	public void finishingATaskMarksItRainsFlakesAndReportsIt() throws Exception {
		loginAs("amy");
		TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class).setup().get();
		// Clicking item 0 of the first page's grid starts the detail screen with that task; a null
		// view is enough for the item click.
		page(tasks, 0).performItemClick(null, 0, 0);
		Intent open = shadowOf(tasks).getNextStartedActivity();
		TaskDetailNew detail = Robolectric.buildActivity(TaskDetailNew.class, open).setup().get();
		Button over = (Button) detail.findViewById(R.id.btn_over);
		assertEquals("睡前喝水", text(detail, R.id.tv_task_title));
		assertEquals("喝完了", over.getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_task_other_un).getVisibility());

		over.performClick();
		assertEquals("已完成", over.getText().toString());
		assertFalse(over.isClickable());
		// Finishing sets subtask 2007 to 1 in the stored state, locks the button and shows 2
		// points.
		assertEquals("1", state().mSubTaskState.get("2007"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_task_other).getVisibility());
		assertEquals("2", text(detail, R.id.tv_task_jifen));
		ViewGroup rain = (ViewGroup) detail.findViewById(R.id.ly_content);
		// 100 ms on the main looper is enough for the flake view to be added with its 200 flakes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(200, ((FlakeView) rain.getChildAt(0)).getNumFlakes());
		// The report to the server is awaited, and code 107 must appear among the stored codes.
		waitFor(() -> completed().contains(107));
		// Five seconds later the rain layer must be hidden and emptied.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, rain.getVisibility());
		assertEquals(0, rain.getChildCount());

		// A second screen built from the same intent reads the stored state and shows the task
		// already done.
		TaskDetailNew again = Robolectric.buildActivity(TaskDetailNew.class, open).setup().get();
		assertFalse(again.findViewById(R.id.btn_over).isClickable());
		assertEquals("已完成", text(again, R.id.btn_over));
	}

	@Test
	public void walkNeedsFiveThousandStepsAndChainsMoveOn() throws Exception {
		loginAs("amy");
		// Entry 7 of everydayTask.json is the walk, which needs steps.
		TaskDetailNew walk = open(asset("everydayTask.json", 7));
		assertEquals(View.VISIBLE, walk.findViewById(R.id.ll_task_yundong).getVisibility());
		assertEquals("0", text(walk, R.id.tv_task_finish));
		assertEquals("步数还不够哦", text(walk, R.id.btn_over));
		// With no cached steps the tap only toasts, and subtask 2008 stays unmarked.
		walk.findViewById(R.id.btn_over).performClick();
		assertEquals("步数没有达到要求", ShadowToast.getTextOfLatestToast());
		assertNull(state().mSubTaskState.get("2008"));

		// Caching 6000 steps for today, above the 5000 needed, lets a newly opened screen finish
		// the walk.
		StepCacheUrils.updateStep(CatcheFile.getSportStorge(app()), 6000, TimeUtil.getTodayDate());
		walk = open(asset("everydayTask.json", 7));
		assertEquals("6000", text(walk, R.id.tv_task_finish));
		walk.findViewById(R.id.btn_over).performClick();
		assertEquals("1", state().mSubTaskState.get("2008"));

		// a slimming-plan step leads to the next one tomorrow; the last blood step ends its chain
		open(asset("planTask.json", 0)).findViewById(R.id.btn_over).performClick();
		// Finishing planTask entry 0 stores 3002 as the next task and a day token of 1.
		assertEquals("3002", state().mTaskState.get("20NEXT_TASK"));
		assertEquals("1", state().mTaskState.get("20DAY_TOKEN"));
		UserTaskInfo s = state();
		// Chain 3000 is marked running before the last blood step is finished, which must set it
		// to 0.
		s.mTaskState.put("3000", "1");
		save(s);
		open(asset("blood.json", 6)).findViewById(R.id.btn_over).performClick();
		assertEquals("0", state().mTaskState.get("3000"));
		waitFor(() -> completed().size() == 3);
		// The three codes are compared as sets because their order of arrival is not fixed.
		assertEquals(new HashSet<Integer>(Arrays.asList(108, 109, 114)), new HashSet<Integer>(completed()));

		// a task not started yet cannot be finished; without a network nothing is marked
		s = state();
		// State 2 for subtask 2001 makes everydayTask entry 0 show 未开始, with its button locked.
		s.mSubTaskState.put("2001", "2");
		save(s);
		TaskDetailNew early = open(asset("everydayTask.json", 0));
		assertEquals("未开始", text(early, R.id.btn_over));
		assertFalse(early.findViewById(R.id.btn_over).isClickable());
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Without a network, finishing blood entry 7 only shows a toast and leaves 4008 unmarked.
		open(asset("blood.json", 7)).findViewById(R.id.btn_over).performClick();
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
		assertNull(state().mSubTaskState.get("4008"));
	}
}
