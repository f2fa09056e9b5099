/*
 * Shows one health-plan task passed in through the launching intent, fills in its title, content
 * and icon, and sets the action button from the task id and the user's stored task state. onCreate
 * runs initView, initData and display in that order, because each step uses views or data set up
 * by the step before it. The button handler acts only for task "5003". It marks the plan as taken
 * in the user's task-state map, saves that map through MyUtil, and switches the button to its
 * greyed "in progress" look.
 */
package cn.garrotro.quanjia.ui.task;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.task.TaskBean;
import cn.garrotro.quanjia.widget.HeaderView;

//计划内容
public class TaskPlan extends Activity implements View.OnClickListener, HeaderView.HeaderViewListener {

    private HeaderView headView;
    private Button btn;
    private TextView tv_title;
    private TextView tv_content;
    private TaskBean.DataEntity mData;
    private ImageView iv_icon;
    /**
     * Reference to this activity, passed wherever a Context or the intent is needed.
     */
    private TaskPlan mSelf=this;
    private AppContext app;
    /**
     * Loaded once in display() and reused in onClick, so the click writes into the same map that
     * was read when the screen opened.
     */
    private UserTaskInfo userTaskInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_plan);
        app=(AppContext)getApplication();
        initView();
        initData();
        display();
    }

    private void initView(){
        headView=(HeaderView)findViewById(R.id.headview);
        headView.setTitleText("健康计划");
        headView.setHeaderViewListener(this);
        btn=(Button)findViewById(R.id.btn_getPlan);
        btn.setOnClickListener(this);
        btn.setClickable(true);
        tv_title=(TextView)findViewById(R.id.task_plan_title);
        tv_content=(TextView)findViewById(R.id.task_plan_content);
        iv_icon=(ImageView)findViewById(R.id.task_plan_icon);
    }

    private void initData(){
        // The intent must carry a "TaskData" extra; without it mData is null and the next line
        // throws.
        mData=(TaskBean.DataEntity)mSelf.getIntent().getSerializableExtra("TaskData");
        tv_title.setText(mData.getTask_info1());
        tv_content.setText(mData.getTask_info3());
    }

    private void display(){
        // The login uid is turned into a string by concatenation and used as the key for this
        // user's stored task info.
        userTaskInfo =MyUtil.getUserTaskInfo(mSelf,app.getLoginUid()+"");
        String taskState = userTaskInfo.mTaskState.get(mData.get_id());
        // Ids 5001, 5002, 5004, 5005 and 5006 always get a disabled "in progress" button, while
        // 5003 gets one only after its plan has been taken; any other id keeps the layout's
        // clickable button.
        if(mData.get_id().equals("5002") ){
            iv_icon.setBackgroundResource(R.drawable.zu_jkmyt);
            btn.setBackgroundResource(R.drawable.task_all_btn_bg_g);
            btn.setText("进行中");
            btn.setClickable(false);
        }
        if(mData.get_id().equals("5003") ){
            iv_icon.setBackgroundResource(R.drawable.zu_xiaodunan);
        }
        if(mData.get_id().equals("5001")){
            iv_icon.setBackgroundResource(R.drawable.zu_xingzoujihua);
            btn.setBackgroundResource(R.drawable.task_all_btn_bg_g);
            btn.setText("进行中");
            btn.setClickable(false);
        }
        // For task 5001, sub-task "2008" stored as "1" replaces the label with "completed". This
        // block must come after the 5001 block so that its text wins.
        String run = userTaskInfo.mSubTaskState.get("2008");
        if (mData.get_id().equals("5001") && run!=null&&run.equals("1")){
            btn.setText("已完成");
            btn.setClickable(false);
            btn.setBackgroundResource(R.drawable.task_all_btn_bg_g);
        }
        // onClick sets this flag, so reopening the screen for task 5003 after taking the plan
        // shows the disabled state again.
        String planState = userTaskInfo.mTaskState.get(MyUtil.PLAINTSK);
        if (planState!=null&&planState.equals("1")&&mData.get_id().equals("5003")){
            btn.setBackgroundResource(R.drawable.task_all_btn_bg_g);
            btn.setText("进行中");
            btn.setClickable(false);

        }

        if(mData.get_id().equals("5004") || mData.get_id().equals("5005")){
            iv_icon.setBackgroundResource(R.drawable.zu_xueya);
            btn.setBackgroundResource(R.drawable.task_all_btn_bg_g);
            btn.setText("进行中");
            btn.setClickable(false);
        }
        if(mData.get_id().equals("5006") ){
            iv_icon.setBackgroundResource(R.drawable.zu_xinnian);
            btn.setBackgroundResource(R.drawable.task_all_btn_bg_g);
            btn.setText("进行中");
            btn.setClickable(false);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void moreClickListener() {

    }
    @Override
    public void pressBackListener() {
        // The header's back action closes the screen without saving anything.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_getPlan:
                if(mData.get_id().equals("5003")){
                    // All three entries share the MyUtil.PLAINTSK key prefix: the taken flag "1",
                    // the next task id, and the time in milliseconds stored as a string.
                    userTaskInfo.mTaskState.put(MyUtil.PLAINTSK, "1");

                    // 记录下一任务编号
                    userTaskInfo.mTaskState.put(MyUtil.PLAINTSK+"NEXT_TASK","3001");

                    // 记录领取计划的时间
                    userTaskInfo.mTaskState.put(MyUtil.PLAINTSK+"Time",System.currentTimeMillis()+"");

                    // Persists the whole task info, so the next display() reads the flag as "1".
                    MyUtil.putUserTasjInfo(mSelf,app.getLoginUid()+"",userTaskInfo);
                    btn.setBackgroundResource(R.drawable.task_all_btn_bg_g);
                    btn.setText("进行中");
                    // Disabling the button stops a second tap from overwriting the stored time.
                    btn.setClickable(false);
                }
                break;
        }
    }
}
