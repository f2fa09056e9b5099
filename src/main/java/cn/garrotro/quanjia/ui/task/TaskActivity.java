/*
 * Shows the tasks due at the current time of day as pages in a ViewPager, with a row of indicator
 * dots below it. onCreate binds the views and click listeners once. Each onResume rebuilds the
 * list from MyUtil for the current minute, sorts it by task type, sets a fresh adapter and redraws
 * the dots. Selecting a page lights the matching dot. Taps on the animated image, the all-tasks
 * row or the close icon open another screen or end this one.
 */
package cn.garrotro.quanjia.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.task.TaskBean;
import cn.garrotro.quanjia.stepsensor.DateUtil;
import cn.garrotro.quanjia.ui.AppMain;
import cn.garrotro.quanjia.ui.BaseActivity;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 系统界面健康计划列表<br/>
 * 以ViewPager来显示
 *
 */
public class TaskActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {
    public static Boolean isTaskActivityStart = false;
    private TaskActivity mSelf = this;
    private ImageView iv_out;
    private GifView iv_task_year;
    private LinearLayout ll_all_task;
    public AppContext app;
    private ViewPager health_vp;
    private List<TaskBean.DataEntity> tasklist;
    private LinearLayout ll_point_set;
    private int pointSize;
    private HealthTaskVpAdapter<TaskBean.DataEntity> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        // Touches outside the window bounds do not finish this activity.
        setFinishOnTouchOutside(false);
        getWindow().setWindowAnimations(R.style.task_animation);
        app = (AppContext) getApplication();
        // Public static flag set while the screen is created; other code can read it.
        isTaskActivityStart = true;
        intitView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
        display();
    }

    private void intitView() {
        iv_out = (ImageView) findViewById(R.id.iv_out);
        iv_task_year = (GifView) findViewById(R.id.iv_task_year);
        ll_all_task = (LinearLayout) findViewById(R.id.ll_all_task);
        ll_point_set = (LinearLayout) findViewById(R.id.ll_point_set);
        health_vp = (ViewPager) findViewById(R.id.health_task_vp);
        iv_out.setOnClickListener(this);
        ll_all_task.setOnClickListener(this);
        iv_task_year.setOnClickListener(this);
    }

    private void initData() {
        // The animated image is reset on every resume, together with the task state and the
        // filtered list.
        iv_task_year.setMovieResource(R.raw.every);
        MyUtil.initTaskState(app);
        taskFilter();
    }

    /**
     * 按当前时间筛选要显示的Task
     */
    private void taskFilter() {
        // Minutes since midnight, e.g. 14:30 gives 14*60+30 = 870, which MyUtil uses to pick the
        // tasks to show.
        int currentAllMiniutes = DateUtil.getCurrentHour() * 60 + DateUtil.getCurrentMinute();
        tasklist = MyUtil.taskToShow(mSelf, currentAllMiniutes, app);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_task_year:
                int currentAllMiniutes = DateUtil.getCurrentHour() * 60 + DateUtil.getCurrentMinute();
                Intent intent = new Intent(app, TaskDetailNew.class);
                // Takes element 0 of the list MyUtil.NewYearTask returns, so that list must be
                // non-empty here. It is passed under the "TaskData" key, cast to Serializable.
                intent.putExtra("TaskData", (Serializable) MyUtil.NewYearTask(app, currentAllMiniutes, app).get(0));
                startActivity(intent);
                // Each navigation branch finishes this screen, so it does not stay on the back
                // stack.
                finish();
                break;
            case R.id.ll_all_task:
                startActivity(new Intent(app, TaskAllActivity.class));
                finish();
                break;
            case R.id.iv_out:
                finish();
                // Called right after finish so the dialog exit animation replaces the default
                // transition.
                overridePendingTransition(R.anim.dialog_enter_anim, R.anim.dialog_exit_anim);
                break;
            default:
                break;
        }
    }

    /**
     * 显示Task列表
     */
    private void display() {

        // One dot per started group of three tasks (a ceiling division). For example, 7 tasks give
        // 7/3 = 2 plus 1 = 3 dots, 6 tasks give 2, and an empty list gives 0.
        if (tasklist.size() % 3 == 0) {
            pointSize = tasklist.size() / 3;
        } else {
            pointSize = tasklist.size() / 3 + 1;
        }
        // The list is sorted before the adapter is built, so the adapter receives it in task-type
        // order.
        sortData(tasklist);
        adapter = new HealthTaskVpAdapter<TaskBean.DataEntity>(mSelf, tasklist, health_vp);
        health_vp.setAdapter(adapter);
        health_vp.setOnPageChangeListener(this);
        createPointSet(pointSize);
    }

    private void sortData(List<TaskBean.DataEntity> tasklist) {
        MyUtil.getUserTaskInfo(app, "" + app.getLoginUid());
        Collections.sort(tasklist, new Comparator<TaskBean.DataEntity>() {
            @Override
            public int compare(TaskBean.DataEntity lhs, TaskBean.DataEntity rhs) {
                // Orders tasks ascending by task type using the type's own compareTo.
                return lhs.getTask_type().compareTo(rhs.getTask_type());
            }
        });
    }

    /**
     * 创建热点视图
     */
    private void createPointSet(int pointSize) {
        // display runs on every resume, so old dots are cleared first; otherwise they would pile
        // up.
        ll_point_set.removeAllViews();
        // A single dot is not drawn, and 0 dots draws nothing; only the first dot starts lit.
        if (pointSize != 1) {
            for (int i = 0; i < pointSize; i++) {
                ImageView iv = new ImageView(mSelf);
                if (i == 0) {
                    iv.setBackgroundResource(R.drawable.task_lightpoint);
                } else {
                    iv.setBackgroundResource(R.drawable.task_lightpoint_empty);
                }
                iv.setId(i);
                // Each dot is an 8dp square with 5dp of space on each side.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dip2px(8), dip2px(8));
                lp.setMargins(dip2px(5), 0, dip2px(5), 0);
                ll_point_set.addView(iv, i, lp);
            }
        }
    }

    /**
     * 改变热点的显示位置
     *
     * @param position
     */
    private void changePointState(int position) {

        // Lights only the child whose index equals the page position; the others are shown empty.
        for (int i = 0; i < ll_point_set.getChildCount(); i++) {
            if (position == i) {
                ll_point_set.getChildAt(i).setBackgroundResource(R.drawable.task_lightpoint);
            } else {
                ll_point_set.getChildAt(i).setBackgroundResource(R.drawable.task_lightpoint_empty);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        changePointState(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppMain.isTaskActivityStart = false;
    }

    public int dip2px(float dpValue) {
        final float scale = this.getResources().getDisplayMetrics().density;
        // Converts dp to px rounded to the nearest pixel, e.g. 5dp at density 1.5 gives 7.5+0.5 =
        // 8.0, so 8px.
        return (int) (dpValue * scale + 0.5f);
    }

}
