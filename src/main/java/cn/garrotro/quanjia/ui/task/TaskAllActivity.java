/*
 * Lists the full task set from MyUtil.TeamTask in a ListView under a header titled with a fixed
 * string. The views and adapter are built in onResume, not onCreate, so every return to this
 * screen sets a new adapter. Tapping a row opens TaskPlan with that row's task under the
 * "TaskData" key. The header's back action finishes the screen, while its more action and onClick
 * do nothing.
 */
package cn.garrotro.quanjia.ui.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.task.TaskBean;
import cn.garrotro.quanjia.widget.HeaderView;

/**
 * 系统界面健康计划列表<br/>
 * 以ListView来显示
 *
 */
public class TaskAllActivity extends Activity implements HeaderView.HeaderViewListener,
        View.OnClickListener, AdapterView.OnItemClickListener {
    private HeaderView headView;
    private AppContext app;
    private Context ctx = this;
    private HealthaTaskLvAdapter2 adapter;
    private ListView lv_task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_task2);
        app = (AppContext) getApplication();
    }

    private void initView() {
        headView = (HeaderView) findViewById(R.id.headview);
        headView.setTitleText("全部计划");
        headView.setHeaderViewListener(this);
        lv_task = (ListView) findViewById(R.id.lv_task);
        // The adapter gets the application context and the list MyUtil.TeamTask returns.
        adapter = new HealthaTaskLvAdapter2(app, MyUtil.TeamTask(app));
        lv_task.setAdapter(adapter);
        lv_task.setOnItemClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
    }

    public int dip2px(float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Same rounding as elsewhere: 8dp at density 2.0 gives 16.5, which truncates to 16px.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initView must run before initData, and both repeat on each resume.
        initView();
        initData();
    }

    @Override
    public void moreClickListener() {
    }

    @Override
    public void pressBackListener() {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The cast assumes every item in the adapter is a TaskBean.DataEntity.
        TaskBean.DataEntity data = (TaskBean.DataEntity) parent.getItemAtPosition(position);
        Intent intent = new Intent(ctx, TaskPlan.class);
        intent.putExtra("TaskData", data);
        startActivity(intent);
    }
}
