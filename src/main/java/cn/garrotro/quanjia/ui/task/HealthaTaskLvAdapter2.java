/*
 * Binds list rows for entries with ids "5001" to "5006". Each row holder loads the user's task
 * info, shows the entry's info1 and info3 texts, picks an icon by id and sets the status button.
 * For "5001", the button depends on the state of sub-task "2008": "1" shows completed, while null
 * or "0" shows today's step count from the cached step storage. Ids "5002", "5004", "5005" and
 * "5006" always show in progress, and "5003" does so only when the plan state is "1".
 */
package cn.garrotro.quanjia.ui.task;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.task.TaskBean;
import cn.garrotro.quanjia.stepsensor.QSportStorage;
import cn.garrotro.quanjia.stepsensor.StepCacheUrils;
import cn.garrotro.quanjia.util.DensityUtil;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.sports.CatcheFile;

import java.util.List;

public class HealthaTaskLvAdapter2 extends BaseLvAdapter<TaskBean.DataEntity> {

    /**
     * Shared by all rows of the adapter and overwritten each time a "5001" row is bound.
     */
    private int step;
    /**
     * Used both to inflate rows and to get the login uid for the task-info lookup.
     */
    private AppContext app;

    public HealthaTaskLvAdapter2(AppContext ctx,List list){
        super(list);
        this.app = ctx;
    }
    @Override
    public BaseHolder getHolder() {
        // A new holder is returned on each request; any reuse is decided by BaseLvAdapter.
        return new LvHolder();
    }

    private class LvHolder extends BaseHolder<TaskBean.DataEntity>{

        private ImageView iv_task_logo;
        private TextView tv_task_title;
        private TextView tv_task_context;
        private TextView tv_task_state;
        private UserTaskInfo userTaskInfo;

        private QSportStorage sportStorage;
        @Override
        public View initRootView() {
            View view = View.inflate(app, R.layout.team_task_item, null);
            return view;
        }

        @Override
        protected void initWidget() {
            iv_task_logo = (ImageView) bindView(R.id.iv_task_logo);
            tv_task_title = (TextView) bindView(R.id.tv_task_title);
            tv_task_context = (TextView) bindView(R.id.tv_task_context);
            tv_task_state = (TextView) bindView(R.id.tv_task_state);

        }

        @Override
        protected void display() {
            //获取用户可能存在的小任务完成状态
            userTaskInfo = MyUtil.getUserTaskInfo(app, app.getLoginUid() + "");
            tv_task_title.setText(mData.getTask_info1());
            tv_task_context.setText(mData.getTask_info3());
            changeItemIcon();
            changeBtnState();
        }

        private void changeBtnState() {
            String s = userTaskInfo.mTaskState.get(mData.get_id());
            // "5002" is shown as in progress without reading any stored state.
            if(mData.get_id().equals("5002")){
                tv_task_state.setBackgroundResource(R.drawable.task_all_btn_bg_y);
                tv_task_state.setText("进行中");
            }
            // The step task's progress is read from sub-task "2008", not from the row's own id.
            String sportsState = userTaskInfo.mSubTaskState.get("2008");
            // Only "5001" rows react to this state. Any value other than "1", "0" or null leaves
            // the "5001" button as the layout inflated it.
            if (sportsState!=null&&sportsState.equals("1")) {
                if(mData.get_id().equals("5001")){
                    tv_task_state.setBackgroundResource(R.drawable.task_all_btn_bg_g);
                    tv_task_state.setText("已完成");
                }
            }else if(sportsState==null||sportsState.equals("0")){
                if (mData.get_id().equals("5001")) {
                    //获取用户的步数信息
                    sportStorage = CatcheFile.getSportStorge(app);
                    // The cache is looked up by profile id joined with today's date, so each day's
                    // count is kept under its own key. The same lookup is repeated below to read
                    // the step value.
                    if (StepCacheUrils.getStep(DensityUtil
                            .getAppContext()
                            .getLoginInfo()
                            .getProfile_id()
                            + TimeUtil.getTodayDate(), sportStorage) != null) {
                        step = StepCacheUrils
                                .getStep(DensityUtil.getAppContext()
                                        .getLoginInfo().getProfile_id()
                                        + TimeUtil.getTodayDate(),
                                        sportStorage).getStep();
                    } else {
                        step = 0;
                    }
                    // A negative cached count is shown as zero; for example -5 becomes "已走:0".
                    if(step < 0)
                        step = 0;
                    tv_task_state.setBackgroundResource(R.drawable.task_all_btn_bg_y);
                    tv_task_state.setText("已走:" + step);
                }
            }
            String planState = userTaskInfo.mTaskState.get(MyUtil.PLAINTSK);
            // Any "5003" plan state other than "1" leaves its button as inflated.
            if((planState!=null&&planState.equals("1"))&&
                    mData.get_id().equals("5003")){
                tv_task_state.setBackgroundResource(R.drawable.task_all_btn_bg_y);
                tv_task_state.setText("进行中");
            }

            if(mData.get_id().equals("5004")||mData.get_id().equals("5005")){
                tv_task_state.setBackgroundResource(R.drawable.task_all_btn_bg_y);
                tv_task_state.setText("进行中");
            }

            if(mData.get_id().equals("5006")){
                tv_task_state.setBackgroundResource(R.drawable.task_all_btn_bg_y);
                tv_task_state.setText("进行中");
            }

        }

        private void changeItemIcon() {
            // "5004" and "5005" share the same icon. Any other id keeps the icon background from
            // the layout.
            if(mData.get_id().equals("5001")){
                iv_task_logo.setBackgroundResource(R.drawable.task_all_sport);
            }else if(mData.get_id().equals("5002")){
                iv_task_logo.setBackgroundResource(R.drawable.task_all_drink);
            }else if(mData.get_id().equals("5003")){
                iv_task_logo.setBackgroundResource(R.drawable.task_all_soushen);
            }else if(mData.get_id().equals("5004")){
                iv_task_logo.setBackgroundResource(R.drawable.task_press);
            }else if(mData.get_id().equals("5005")){
                iv_task_logo.setBackgroundResource(R.drawable.task_press);
            }  else if(mData.get_id().equals("5006")){
                iv_task_logo.setBackgroundResource(R.drawable.task_list_chun);
            }
        }
    }

}
