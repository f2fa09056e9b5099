package cn.garrotro.quanjia.ui.task;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.ServerTestCase;
import cn.garrotro.quanjia.bean.task.TaskBean;
import cn.garrotro.quanjia.ui.AppMain;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;

import server.TaskRoutes;

/** Helpers of the task tests: the stored task state, the list's pages, the codes the server kept. */
abstract class TaskCase extends ServerTestCase {

	@After
	public void resetTaskFlag() {
		// The flag is static and would otherwise carry into the next test.
		AppMain.isTaskActivityStart = false;
	}

	UserTaskInfo state() {
		// Task state is stored per login uid, passed as a string.
		return MyUtil.getUserTaskInfo(app(), "" + app().getLoginUid());
	}

	void save(UserTaskInfo info) {
		MyUtil.putUserTasjInfo(app(), "" + app().getLoginUid(), info);
	}

	/** The grid of one page of the task list, as its pager builds it. */
	static GridView page(TaskActivity tasks, int index) {
		ViewPager vp = (ViewPager) tasks.findViewById(R.id.health_task_vp);
		// Building the page into a detached container gives its grid even when the pager has not
		// created that page.
		View page = (View) vp.getAdapter().instantiateItem(new FrameLayout(tasks), index);
		return (GridView) page.findViewById(R.id.health_task_gv);
	}

	static List<String> ids(GridView grid) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ids.add(((TaskBean.DataEntity) grid.getAdapter().getItem(i)).get_id());
		}
		return ids;
	}

	/** The task a detail or plan screen was opened with. */
	static TaskBean.DataEntity task(Intent intent) {
		return (TaskBean.DataEntity) intent.getSerializableExtra("TaskData");
	}

	/** The task codes the server stored for the logged-in profile. */
	List<Integer> completed() {
		List<Integer> codes = new ArrayList<Integer>();
		synchronized (server) {
			// A profile with nothing completed has no entry, which gives an empty list.
			List<JsonObject> done = server.module(TaskRoutes.class).completed.get(app().getLoginUid());
			for (JsonObject t : done == null ? new ArrayList<JsonObject>() : done) {
				codes.add(t.get("task_id").getAsInt());
			}
		}
		return codes;
	}
}
