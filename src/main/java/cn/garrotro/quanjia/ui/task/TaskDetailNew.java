/*
 * Shows one health task passed in through the intent and lets the user mark it done. onCreate
 * binds the views, then initData reads the task and the per-user UserTaskInfo, then display
 * applies the stored state to the button. The shared state is userTaskInfo.mSubTaskState, keyed by
 * task id, where "1" means done and "2" means not started. A click checks the network, then
 * branches on the task id: it marks the task done, may update chain keys in mTaskState, calls
 * MyUtil.post_Task with a code, and saves userTaskInfo back. Marking a task done also plays a
 * short FlakeView animation, driven by handlerRain and runnableRain.
 */
package cn.garrotro.quanjia.ui.task;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrotro.quanjia.AppContext;
import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.task.TaskBean;
import cn.garrotro.quanjia.stepsensor.QSportStorage;
import cn.garrotro.quanjia.stepsensor.StepCacheUrils;
import cn.garrotro.quanjia.util.DensityUtil;
import cn.garrotro.quanjia.util.MyToast;
import cn.garrotro.quanjia.util.TimeUtil;
import cn.garrotro.quanjia.util.sports.CatcheFile;
import cn.garrotro.quanjia.widget.HeaderView;

/**
 * Implements View.OnClickListener only for btn_over, and HeaderView.HeaderViewListener so the
 * header's back press closes the screen.
 */
public class TaskDetailNew extends Activity implements View.OnClickListener, HeaderView.HeaderViewListener {

	private HeaderView headView;
	private TextView tv_desc;
	private TextView tv_title;
	private Button btn_over;
	private TextView tv_experience;
	private TextView tv_grade;
	/**
	 * Non-null only between finished() creating it and the first 101 message clearing it.
	 */
	private FlakeView flakeView;

	private LinearLayout lyContent;
	private AppContext app;
	private TextView tv_title_main;
	/**
	 * Alias of the activity, used as the Context for MyUtil calls and resources.
	 */
	private TaskDetailNew mSelf = this;
	/**
	 * Loaded once in initData for the logged-in uid. onClick and its helpers change it in memory,
	 * and onClick saves it back at the end.
	 */
	private UserTaskInfo userTaskInfo;
	private TaskBean.DataEntity taskData;
	// 新任务界面
	private ImageView iv_task_state;
	private TextView tv_task_target;
	private TextView tv_task_finish;
	private LinearLayout ll_task_other;
	private LinearLayout ll_task_other_un;
	private LinearLayout ll_task_yundong;
	private TextView tv_task_jifen;
	private TextView tv_task_jingyan;
	private QSportStorage sportStorage;
	/**
	 * Today's step count for task 2008, set by changeStatus and never below 0. onClick declares
	 * its own local step instead of reading this field.
	 */
	private int step;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_detail_new);
		app = (AppContext) getApplication();
		initView();
		initData();
		display();
	}

	private void initView() {
		headView = (HeaderView) this.findViewById(R.id.headview);
		headView.setTitleText("健康计划");
		headView.setHeaderViewListener(this);
		tv_desc = (TextView) this.findViewById(R.id.tv_desc);
		tv_title = (TextView) this.findViewById(R.id.tv_task_title);
		btn_over = (Button) this.findViewById(R.id.btn_over);
		tv_experience = (TextView) this.findViewById(R.id.tv_experience);
		tv_grade = (TextView) this.findViewById(R.id.tv_task_grade);
		btn_over.setOnClickListener(this);
		tv_title_main = (TextView) this.findViewById(R.id.tv_task_type);
		lyContent = (LinearLayout) findViewById(R.id.ly_content);
		iv_task_state = (ImageView) findViewById(R.id.iv_task_state);
		tv_task_target = (TextView) findViewById(R.id.tv_task_target);
		tv_task_finish = (TextView) findViewById(R.id.tv_task_finish);
		ll_task_other = (LinearLayout) findViewById(R.id.ll_task_other);
		ll_task_other_un = (LinearLayout) findViewById(R.id.ll_task_other_un);
		ll_task_yundong = (LinearLayout) findViewById(R.id.ll_task_yundong);
		tv_task_jifen = (TextView) findViewById(R.id.tv_task_jifen);
		tv_task_jingyan = (TextView) findViewById(R.id.tv_task_jingyan);
	}

	/**
	 * Order matters: userTaskInfo must be loaded before changeStatus reads it. The title,
	 * description and reward texts come straight from the DataEntity.
	 */
	private void initData() {
		// The "TaskData" extra must be present, because every method below reads from taskData.
		taskData = (TaskBean.DataEntity) mSelf.getIntent().getSerializableExtra("TaskData");
		tv_desc.setText(taskData.getTask_info3());
		tv_title.setText(taskData.getTask_name());
		tv_experience.setText("+" + taskData.getExperience());
		tv_grade.setText("+" + taskData.getIntegral());
		userTaskInfo = MyUtil.getUserTaskInfo(mSelf, "" + app.getLoginUid());
		tv_title_main.setText(taskData.getTask_info1());
		btn_over.setText(taskData.getTask_info4());
		// A task with no recorded state gives null here, and changeStatus then shows the
		// unfinished panel.
		changeStatus(userTaskInfo.mSubTaskState.get(taskData.get_id()));
	}

	private void display() {
		isReceive();
		setImage();
	}

	private void setImage() {

	}

	/**
	 * Runs the button rules only when the task already has a state. With flag 0 nothing is forced,
	 * so only the stored "1" or "2" changes the button.
	 */
	private void isReceive() {
		String currentPlanSatate = userTaskInfo.mSubTaskState.get(taskData.get_id());
		if (currentPlanSatate != null) {
			changeBtnState(0);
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
		this.finish();
	}

	/**
	 * The network check comes before everything, so an offline click changes nothing and saves
	 * nothing. Each branch compares the same id against a distinct literal, so at most one branch
	 * runs.
	 */
	@Override
	public void onClick(View v) {

		if (!app.isNetworkConnected()) {
			MyToast.showToast("当前网络不可用");
			return;
		}
		switch (v.getId()) {
			case R.id.btn_over:

				// Ids 1001 to 1022 map one-to-one to codes 121 to 142; for example 1010 posts
				// "130". Each simply marks the task done and posts.
				if (taskData.get_id().equals("1001")) {
					SaveTaskState();
					MyUtil.post_Task(app, "121", app.getLoginUid());
				}
				if (taskData.get_id().equals("1002")) {
					SaveTaskState();
					MyUtil.post_Task(app, "122", app.getLoginUid());
				}
				if (taskData.get_id().equals("1003")) {
					SaveTaskState();
					MyUtil.post_Task(app, "123", app.getLoginUid());
				}
				if (taskData.get_id().equals("1004")) {
					SaveTaskState();
					MyUtil.post_Task(app, "124", app.getLoginUid());
				}
				if (taskData.get_id().equals("1005")) {
					SaveTaskState();
					MyUtil.post_Task(app, "125", app.getLoginUid());
				}
				if (taskData.get_id().equals("1006")) {
					SaveTaskState();
					MyUtil.post_Task(app, "126", app.getLoginUid());
				}
				if (taskData.get_id().equals("1007")) {
					SaveTaskState();
					MyUtil.post_Task(app, "127", app.getLoginUid());
				}
				if (taskData.get_id().equals("1008")) {
					SaveTaskState();
					MyUtil.post_Task(app, "128", app.getLoginUid());
				}
				if (taskData.get_id().equals("1009")) {
					SaveTaskState();
					MyUtil.post_Task(app, "129", app.getLoginUid());
				}
				if (taskData.get_id().equals("1010")) {
					SaveTaskState();
					MyUtil.post_Task(app, "130", app.getLoginUid());
				}
				if (taskData.get_id().equals("1011")) {
					SaveTaskState();
					MyUtil.post_Task(app, "131", app.getLoginUid());
				}
				if (taskData.get_id().equals("1012")) {
					SaveTaskState();
					MyUtil.post_Task(app, "132", app.getLoginUid());
				}
				if (taskData.get_id().equals("1013")) {
					SaveTaskState();
					MyUtil.post_Task(app, "133", app.getLoginUid());
				}
				if (taskData.get_id().equals("1014")) {
					SaveTaskState();
					MyUtil.post_Task(app, "134", app.getLoginUid());
				}
				if (taskData.get_id().equals("1015")) {
					SaveTaskState();
					MyUtil.post_Task(app, "135", app.getLoginUid());
				}
				if (taskData.get_id().equals("1016")) {
					SaveTaskState();
					MyUtil.post_Task(app, "136", app.getLoginUid());
				}
				if (taskData.get_id().equals("1017")) {
					SaveTaskState();
					MyUtil.post_Task(app, "137", app.getLoginUid());
				}
				if (taskData.get_id().equals("1018")) {
					SaveTaskState();
					MyUtil.post_Task(app, "138", app.getLoginUid());
				}
				if (taskData.get_id().equals("1019")) {
					SaveTaskState();
					MyUtil.post_Task(app, "139", app.getLoginUid());
				}
				if (taskData.get_id().equals("1020")) {
					SaveTaskState();
					MyUtil.post_Task(app, "140", app.getLoginUid());
				}
				if (taskData.get_id().equals("1021")) {
					SaveTaskState();
					MyUtil.post_Task(app, "141", app.getLoginUid());
				}
				if (taskData.get_id().equals("1022")) {
					SaveTaskState();
					MyUtil.post_Task(app, "142", app.getLoginUid());
				}
				// Ids 2001 to 2007 map to codes 101 to 107 in the same simple way.
				if (taskData.get_id().equals("2001")) {
					SaveTaskState();
					MyUtil.post_Task(app, "101", app.getLoginUid());
				}
				if (taskData.get_id().equals("2002")) {
					SaveTaskState();
					MyUtil.post_Task(app, "102", app.getLoginUid());
				}
				if (taskData.get_id().equals("2003")) {
					SaveTaskState();
					MyUtil.post_Task(app, "103", app.getLoginUid());
				}
				if (taskData.get_id().equals("2004")) {
					SaveTaskState();
					MyUtil.post_Task(app, "104", app.getLoginUid());
				}
				if (taskData.get_id().equals("2005")) {
					SaveTaskState();
					MyUtil.post_Task(app, "105", app.getLoginUid());
				}
				if (taskData.get_id().equals("2006")) {
					SaveTaskState();
					MyUtil.post_Task(app, "106", app.getLoginUid());
				}
				if (taskData.get_id().equals("2007")) {
					SaveTaskState();
					MyUtil.post_Task(app, "107", app.getLoginUid());
				}
				// Task 2008 needs at least 5000 steps today. The step record is looked up by
				// profile id joined with today's date, and a missing record counts as 0. With 4999
				// steps only the toast shows and no state is set, though userTaskInfo is still
				// saved below.
				if (taskData.get_id().equals("2008")) {
					sportStorage = CatcheFile.getSportStorge(app);
					int step = StepCacheUrils.getStep(DensityUtil.getAppContext().getLoginInfo().getProfile_id() + TimeUtil.getTodayDate(), sportStorage) != null ? StepCacheUrils.getStep(DensityUtil.getAppContext().getLoginInfo().getProfile_id() + TimeUtil.getTodayDate(), sportStorage).getStep() : 0;
					if (step < 5000) {
						Toast.makeText(app, "步数没有达到要求", Toast.LENGTH_LONG).show();
					} else {
						SaveTaskState();
						MyUtil.post_Task(app, "108", app.getLoginUid());
					}
				}
				// Ids 3001 to 3005 form a chain. Each stores the next id (3002 to 3006) under the
				// PLAINTSK keys along with a timestamp and a day token, then posts codes 109 to
				// 113.
				if (taskData.get_id().equals("3001")) {
					planTaskState("3002");
					SaveTaskState();
					MyUtil.post_Task(app, "109", app.getLoginUid());
				}
				if (taskData.get_id().equals("3002")) {
					planTaskState("3003");
					SaveTaskState();
					MyUtil.post_Task(app, "110", app.getLoginUid());
				}
				if (taskData.get_id().equals("3003")) {
					planTaskState("3004");
					SaveTaskState();
					MyUtil.post_Task(app, "111", app.getLoginUid());
				}
				if (taskData.get_id().equals("3004")) {
					planTaskState("3005");
					SaveTaskState();
					MyUtil.post_Task(app, "112", app.getLoginUid());
				}
				if (taskData.get_id().equals("3005")) {
					planTaskState("3006");
					SaveTaskState();
					MyUtil.post_Task(app, "113", app.getLoginUid());
				}
				// Ids 4001 to 4006 chain under the BLOOD_HIGHT keys, each naming the next id and
				// setting the day token. Every one of them posts the same code "114".
				if (taskData.get_id().equals("4001")) {
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_HIGHT + "NEXT_TASK", "4002");
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_HIGHT + "DAY_TOKEN", "1");
					SaveTaskState();
					MyUtil.post_Task(app, "114", app.getLoginUid());
				}
				if (taskData.get_id().equals("4002")) {
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_HIGHT + "NEXT_TASK", "4003");
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_HIGHT + "DAY_TOKEN", "1");
					SaveTaskState();
					MyUtil.post_Task(app, "114", app.getLoginUid());
				}
				if (taskData.get_id().equals("4003")) {
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_HIGHT + "NEXT_TASK", "4004");
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_HIGHT + "DAY_TOKEN", "1");
					SaveTaskState();
					MyUtil.post_Task(app, "114", app.getLoginUid());
				}
				if (taskData.get_id().equals("4004")) {
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_HIGHT + "NEXT_TASK", "4005");
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_HIGHT + "DAY_TOKEN", "1");
					SaveTaskState();
					MyUtil.post_Task(app, "114", app.getLoginUid());
				}
				if (taskData.get_id().equals("4005")) {
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_HIGHT + "NEXT_TASK", "4006");
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_HIGHT + "DAY_TOKEN", "1");
					SaveTaskState();
					MyUtil.post_Task(app, "114", app.getLoginUid());
				}
				if (taskData.get_id().equals("4006")) {
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_HIGHT + "NEXT_TASK", "4007");
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_HIGHT + "DAY_TOKEN", "1");
					SaveTaskState();
					MyUtil.post_Task(app, "114", app.getLoginUid());
				}
				// Last step of the BLOOD_HIGHT chain. It sets the bare BLOOD_HIGHT key to "0" and
				// leaves NEXT_TASK untouched.
				if (taskData.get_id().equals("4007")) {
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_HIGHT, "0");
					SaveTaskState();
					MyUtil.post_Task(app, "114", app.getLoginUid());
				}
				// Ids 4008 to 4012 chain under the BLOOD_LOW keys and post codes 115 to 119.
				if (taskData.get_id().equals("4008")) {
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_LOW + "NEXT_TASK", "4009");
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_LOW + "DAY_TOKEN", "1");
					SaveTaskState();
					MyUtil.post_Task(app, "115", app.getLoginUid());
				}
				if (taskData.get_id().equals("4009")) {
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_LOW + "NEXT_TASK", "4010");
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_LOW + "DAY_TOKEN", "1");
					SaveTaskState();
					MyUtil.post_Task(app, "116", app.getLoginUid());
				}
				if (taskData.get_id().equals("4010")) {
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_LOW + "NEXT_TASK", "4011");
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_LOW + "DAY_TOKEN", "1");
					SaveTaskState();
					MyUtil.post_Task(app, "117", app.getLoginUid());
				}
				if (taskData.get_id().equals("4011")) {
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_LOW + "NEXT_TASK", "4012");
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_LOW + "DAY_TOKEN", "1");
					SaveTaskState();
					MyUtil.post_Task(app, "118", app.getLoginUid());
				}
				if (taskData.get_id().equals("4012")) {
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_LOW + "NEXT_TASK", "4013");
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_LOW + "DAY_TOKEN", "1");
					SaveTaskState();
					MyUtil.post_Task(app, "119", app.getLoginUid());
				}
				// Last step of the BLOOD_LOW chain. It sets the bare BLOOD_LOW key to "0" and
				// posts "120".
				if (taskData.get_id().equals("4013")) {
					userTaskInfo.mTaskState.put(MyUtil.BLOOD_LOW, "0");
					SaveTaskState();
					MyUtil.post_Task(app, "120", app.getLoginUid());
				}
				// Runs after any branch, or none, so every change made above to mSubTaskState and
				// mTaskState is saved for this uid.
				MyUtil.putUserTasjInfo(mSelf, "" + app.getLoginUid(), userTaskInfo);
				break;
			default:
				break;
		}
	}

	/**
	 * Writes three PLAINTSK-prefixed entries. Time holds epoch milliseconds as a string, NEXT_TASK
	 * holds the given id, and DAY_TOKEN is "1".
	 */
	private void planTaskState(String nextTask) {
		userTaskInfo.mTaskState.put(MyUtil.PLAINTSK + "Time", "" + System.currentTimeMillis());
		userTaskInfo.mTaskState.put(MyUtil.PLAINTSK + "NEXT_TASK", nextTask);
		userTaskInfo.mTaskState.put(MyUtil.PLAINTSK + "DAY_TOKEN", "1");
	}

	/**
	 * The "1" must be stored before changeBtnState runs, because changeBtnState reads it back to
	 * disable the button and show the done text.
	 */
	private void SaveTaskState() {
		userTaskInfo.mSubTaskState.put(taskData.get_id(), "1");
		changeBtnState(1);
		finished();
	}

	/**
	 * Flag 1 forces the done look first. State "2" then disables the button as not started, and
	 * any other state makes it clickable. The later "1" check runs after that re-enable, so a done
	 * task always ends up unclickable. changeStatus then refreshes the panels.
	 */
	private void changeBtnState(int flag) {
		if (flag == 1) {
			btn_over.setBackgroundColor(mSelf.getResources().getColor(R.color.task_gray));
			btn_over.setText("已完成");
		}
		String state = userTaskInfo.mSubTaskState.get(taskData.get_id());
		//任务未开始不可点
		if (state != null && state.equals("2")) {
			btn_over.setClickable(false);
			btn_over.setText("未开始");
			btn_over.setBackgroundColor(mSelf.getResources().getColor(R.color.task_gray));
		} else {
			btn_over.setClickable(true);
		}
		//巳完成不可点
		String s = userTaskInfo.mSubTaskState.get(taskData.get_id());
		if (s != null && s.equals("1")) {
			btn_over.setClickable(false);
			btn_over.setBackgroundColor(mSelf.getResources().getColor(R.color.task_gray));
			btn_over.setText("已完成");
		}
		changeStatus(state);
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity, the
	 * main thread. Message 108 stops the flakes and schedules 101 two seconds later; 101 removes
	 * the view and hides the container.
	 */
	Handler handlerRain = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 101) {
				// Each run of runnableRain queues its own 108, and each 108 queues a 101. Later
				// 101 messages therefore find flakeView already null.
				if (flakeView != null) {
					flakeView.pause();
					flakeView = null;
				}
				lyContent.removeAllViews();
				lyContent.setVisibility(View.GONE);
			} else if (msg.what == 108) {
				flakeView.setStop(true);
				handlerRain.sendEmptyMessageDelayed(101, 2000);
			}
		}
	};
	/**
	 * Each run adds 200 flakes, reposts itself after 1 ms and queues a 108 two seconds out. Once
	 * getNumFlakes() reports more than 120, it removes the repost it just queued, so the loop
	 * ends.
	 */
	Runnable runnableRain = new Runnable() {

		@Override
		public void run() {
			if (flakeView != null) {
				flakeView.addFlakes(200);
				handlerRain.postDelayed(runnableRain, 1);
				handlerRain.sendEmptyMessageDelayed(108, 2000);
				if (flakeView.getNumFlakes() > 120) {
					handlerRain.removeCallbacks(runnableRain);
				}
			}

		}
	};

	/**
	 * Task 2008 always gets the step panel, whatever its state. Every other task shows the reward
	 * panel only when the state is "1", and the unfinished panel otherwise, including for null.
	 */
	private void changeStatus(String state) {
		if ("2008".equals(taskData.get_id())){
			ll_task_yundong.setVisibility(View.VISIBLE);
			ll_task_other.setVisibility(View.GONE);
			ll_task_other_un.setVisibility(View.GONE);
			//更新步数
			sportStorage = CatcheFile.getSportStorge(app);
			// The key joins the profile id with today's date, so each day reads its own step
			// record.
			if (StepCacheUrils.getStep(DensityUtil.getAppContext().getLoginInfo().getProfile_id()+ TimeUtil.getTodayDate(),sportStorage)!=null){
				step = StepCacheUrils.getStep(DensityUtil.getAppContext().getLoginInfo().getProfile_id()+ TimeUtil.getTodayDate(),sportStorage).getStep();
			}else{
				step = 0;
			}
			if (step <0){
				step = 0;
			}
			tv_task_finish.setText(""+step);
			// Below 5000 the button only changes text and colour and stays clickable. onClick
			// repeats the same 5000 check before saving anything.
			if (step < 5000){
				btn_over.setText("步数还不够哦");
				btn_over.setBackgroundColor(mSelf.getResources().getColor(R.color.task_gray));
				tv_task_finish.setTextColor(getResources().getColor(R.color.lightgrey_text));
			}else{
				tv_task_finish.setTextColor(getResources().getColor(R.color.newhealth_history_bg));
				iv_task_state.setImageResource(R.drawable.task_jiangbei);
			}
		}else{
			ll_task_yundong.setVisibility(View.GONE);
			//任务完成
			if ("1".equals(state)){
				iv_task_state.setImageResource(R.drawable.task_jiangbei);
				ll_task_other.setVisibility(View.VISIBLE);
				ll_task_other_un.setVisibility(View.GONE);
				tv_task_jifen.setText(taskData.getIntegral());
				tv_task_jingyan.setText(taskData.getExperience());
			}else{
				ll_task_other.setVisibility(View.GONE);
				ll_task_other_un.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Each call builds a fresh FlakeView and replaces whatever the container held. Posting with a
	 * 0 delay starts runnableRain on the next loop pass.
	 */
	private void finished() {
		flakeView = new FlakeView(this);
		lyContent.removeAllViews();
		lyContent.addView(flakeView);
		lyContent.setVisibility(View.VISIBLE);
		handlerRain.postDelayed(runnableRain, 0);
	}

}
