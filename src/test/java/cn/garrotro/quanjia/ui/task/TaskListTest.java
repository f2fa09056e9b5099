/*
 * Runs the task screens under Robolectric against task state stored for the logged-in user: the
 * entry from the home tab into the task list, the paged grid of the day's tasks, and the team plan
 * list with its plan screen. Each test logs in through the TaskCase helpers, builds an activity,
 * clicks views and replays each started intent into the next activity by hand. State is seeded
 * through state() and save() before the activity that should see it is built, and it is read back
 * after clicks to check what the screens wrote.
 */
package cn.garrotro.quanjia.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.task.TaskBean;
import cn.garrotro.quanjia.ui.AppMain;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1 and 3: the task list from the home tab, the team plans, taking plan 5003. */
public class TaskListTest extends TaskCase {

	/**
	 * Builds a fresh row view for position i straight from the grid's adapter, so no layout pass
	 * is needed, and reads its title text.
	 */
	private static String title(GridView grid, int i) {
		return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_task_title)).getText().toString();
	}

	@Test
	public void taskListFromHomeShowsTodaysTasksAndOpensThem() {
		loginAs("amy");
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		// The get-task area and then the animation layout must both be clicked before the task
		// list intent is started; that intent is then replayed into TaskActivity.
		main.findViewById(R.id.rl_get_task).performClick();
		main.findViewById(R.id.rlt_animation_layout).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class, open).setup().get();
		// With no stored progress only three tasks are listed, which fit on one page.
		assertEquals(1, ((ViewPager) tasks.findViewById(R.id.health_task_vp)).getAdapter().getCount());
		GridView grid = page(tasks, 0);
		// the clock stands at 00:00: the drink task before sleep, the slimming plan, the walk
		assertEquals(Arrays.asList("2007", "5003", "2008"), ids(grid));
		assertEquals("睡前喝水", title(grid, 0));
		assertEquals("减掉小肚腩", title(grid, 1));

		// A plain task (2007) opens TaskDetailNew while a plan (5003) opens TaskPlan, and the
		// chosen item travels in the intent.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent detail = shadowOf(tasks).getNextStartedActivity();
		assertEquals(TaskDetailNew.class.getName(), detail.getComponent().getClassName());
		assertEquals("2007", task(detail).get_id());
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent plan = shadowOf(tasks).getNextStartedActivity();
		assertEquals(TaskPlan.class.getName(), plan.getComponent().getClassName());
		assertEquals("5003", task(plan).get_id());
		// the GIF opens the day's holiday task, outside the holiday the task of the hour
		tasks.findViewById(R.id.iv_task_year).performClick();
		assertEquals("2007", task(shadowOf(tasks).getNextStartedActivity()).get_id());
	}

	@Test
	public void listPagesThreeTasksInTypeOrderFromTheStoredState() {
		// Seeds five listed tasks so that, at three per page, the pager needs two pages and two
		// dots (5 tasks, ceil(5 / 3) = 2).
		loginAs("amy");
		UserTaskInfo s = state();
		// Sub-task 2007 marked "1" no longer appears on the first page, while plan 20 running with
		// next step 3002 puts 3002 in place of the plan itself.
		s.mSubTaskState.put("2007", "1");
		s.mTaskState.put("20", "1");
		s.mTaskState.put("20NEXT_TASK", "3002");
		s.mTaskState.put("20Time", "" + System.currentTimeMillis());
		s.mTaskState.put("3000", "1");
		s.mTaskState.put("3000NEXT_TASK", "4003");
		s.mTaskState.put("4000", "1");
		s.mTaskState.put("4000NEXT_TASK", "4009");
		s.mTaskState.put("4000DAY_TOKEN", "1");
		save(s);
		TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class).setup().get();
		ViewPager vp = (ViewPager) tasks.findViewById(R.id.health_task_vp);
		ViewGroup dots = (ViewGroup) tasks.findViewById(R.id.ll_point_set);
		assertEquals(2, vp.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		// open tasks first; the low-pressure step done today (4008) and tomorrow's rise task last
		assertEquals(Arrays.asList("3002", "4003", "2008"), ids(page(tasks, 0)));
		assertEquals(Arrays.asList("4008", "2001"), ids(page(tasks, 1)));
		// Building the list itself writes "2" into the sub-task state of 2001.
		assertEquals("2", state().mSubTaskState.get("2001"));

		vp.setCurrentItem(1);
		// Moving the pager to page 1 gives the second dot the lit background.
		assertEquals(R.drawable.task_lightpoint, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		GridView second = page(tasks, 1);
		second.performItemClick(second.getChildAt(1), 1, 0);
		// Item 1 of the second page is 2001, the last of the five tasks.
		assertEquals("2001", task(shadowOf(tasks).getNextStartedActivity()).get_id());

		// a slimming plan older than five days ends: the plan is offered again
		s = state();
		// Six days in milliseconds (6 * 86400000 = 518400000) puts the start of plan 20 past the
		// five-day limit named above.
		s.mTaskState.put("20Time", "" + (System.currentTimeMillis() - 6 * 86400000L));
		save(s);
		TaskActivity later = Robolectric.buildActivity(TaskActivity.class).setup().get();
		assertEquals(Arrays.asList("5003", "4003", "2008"), ids(page(later, 0)));
		// Opening the list after expiry writes "0" back as the running flag of plan 20.
		assertEquals("0", state().mTaskState.get("20"));
	}

	@Test
	public void teamPlansListAndTakingTheSlimmingPlan() {
		loginAs("amy");
		TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class).setup().get();
		tasks.findViewById(R.id.ll_all_task).performClick();
		Intent all = shadowOf(tasks).getNextStartedActivity();
		TaskAllActivity team = Robolectric.buildActivity(TaskAllActivity.class, all).setup().get();
		ListView list = (ListView) team.findViewById(R.id.lv_task);
		// Before any blood-pressure plan runs, the team list holds exactly these three plans.
		assertEquals(3, list.getAdapter().getCount());
		String[] titles = {"减掉小肚腩", "健康饮水", "行走计划"};
		// The slimming plan not yet taken shows an empty state; the walk plan shows its distance
		// walked, starting at 0.
		String[] states = {"", "进行中", "已走:0"};
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.tv_task_title)).getText().toString());
			assertEquals(states[i], ((TextView) row.findViewById(R.id.tv_task_state)).getText().toString());
		}

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(team).getNextStartedActivity();
		TaskPlan plan = Robolectric.buildActivity(TaskPlan.class, open).setup().get();
		assertEquals("减掉小肚腩", ((TextView) plan.findViewById(R.id.task_plan_title)).getText().toString());
		Button take = (Button) plan.findViewById(R.id.btn_getPlan);
		take.performClick();
		assertEquals("进行中", take.getText().toString());
		// Taking the plan relabels the button as running and makes it unclickable, and stores plan
		// 20 as running with 3001 as its next step.
		assertFalse(take.isClickable());
		assertEquals("1", state().mTaskState.get("20"));
		assertEquals("3001", state().mTaskState.get("20NEXT_TASK"));

		// the list then offers the plan's first step, the team list shows the plan running
		TaskActivity again = Robolectric.buildActivity(TaskActivity.class).setup().get();
		// Step 3001 now stands where plan 5003 stood, matching the next step stored by the plan
		// screen.
		assertEquals(Arrays.asList("2007", "3001", "2008"), ids(page(again, 0)));
		// A row rebuilt from the first team screen's adapter already shows the plan running, so
		// rows are built from the stored state at getView time, not from a snapshot.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("进行中", ((TextView) row.findViewById(R.id.tv_task_state)).getText().toString());

		// other plans cannot be taken here; blood-pressure plans join the team list while running
		open.putExtra("TaskData", (TaskBean.DataEntity) list.getAdapter().getItem(1));
		TaskPlan drink = Robolectric.buildActivity(TaskPlan.class, open).setup().get();
		drink.findViewById(R.id.btn_getPlan).performClick();
		assertEquals("进行中", ((Button) drink.findViewById(R.id.btn_getPlan)).getText().toString());
		assertFalse(drink.findViewById(R.id.btn_getPlan).isClickable());
		UserTaskInfo s = state();
		// Marking plan 3000 as running adds the blood-pressure plan as a fourth row, and marking
		// sub-task 2008 as "1" turns the walk plan's row to done.
		s.mTaskState.put("3000", "1");
		s.mSubTaskState.put("2008", "1");
		save(s);
		list = (ListView) Robolectric.buildActivity(TaskAllActivity.class).setup().get().findViewById(R.id.lv_task);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("高血压调理", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.tv_task_title)).getText().toString());
		assertEquals("已完成", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_task_state)).getText().toString());
	}
}
