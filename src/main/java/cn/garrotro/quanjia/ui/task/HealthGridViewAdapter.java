/*
 * Feeds one grid page of task entries. Each getView builds a new holder that loads the logged-in
 * user's task info through MyUtil.getUserTaskInfo, then chooses the state badge, title and icon
 * from the entry's id and the stored states. Entry "5003" is handled specially: while the plan
 * task state is missing or "0", it gets a "receive" badge, a replacement title and the slimming
 * icon.
 */
package cn.garrotro.quanjia.ui.task;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.task.TaskBean;

import java.util.List;

/**
 * 今日任务界面GridViewAdapter数据适配器
 */
public class HealthGridViewAdapter<T> extends BaseAdapter {

	private TaskActivity ctx;
	private List list;
	private ViewPager vp;

	private int currentVpPosition;

	public HealthGridViewAdapter(TaskActivity ctx, List mlist, int mPosition,
			ViewPager vp) {
		this.list = mlist;
		this.ctx = ctx;
		this.vp = vp;
		this.currentVpPosition = mPosition;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates and binds a new row.
		MyGvTaskHolder holder = new MyGvTaskHolder();
		holder.setData((TaskBean.DataEntity) list.get(position), position);
		return holder.getItemView();
	}

	public class MyGvTaskHolder extends BaseHolder<TaskBean.DataEntity> {

		private ImageView iv_task_icon;
		private ImageView iv_task_state;
		private TextView tv_task_title;
		private UserTaskInfo userTaskInfo;

		@Override
		public View initRootView() {
			View view = View.inflate(ctx, R.layout.task_gv_item, null);
			return view;
		}

		@Override
		protected void initWidget() {
			//初始化界面控件
			iv_task_icon = (ImageView) bindView(R.id.iv_task_icon);
			iv_task_state = (ImageView) bindView(R.id.iv_task_state);
			tv_task_title = (TextView) bindView(R.id.tv_task_title);
		}

		@Override
		protected void display() {
			//获取用户可能存在的小任务完成状态
			userTaskInfo = MyUtil.getUserTaskInfo(ctx,
					ctx.app.getLoginUid() + "");
			// Sub-task states are stored by entry id, and a missing state is treated the same as
			// "0" in changeTaskState.
			String state = userTaskInfo.mSubTaskState.get(mData.get_id());
			//确定状态
			changeTaskState(state);
			//设置标题
			tv_task_title.setText(mData.getTask_case());
			//设置logo
			changeTaskIcon();
		}

		private void changeTaskIcon() {
			// The first character of the id chooses the icon. For "2008", the drink icon is set
			// first and then replaced by the exercise icon.
			if (mData.get_id().substring(0, 1).equals("2")) {
				iv_task_icon.setBackgroundResource(R.drawable.drink);
				if(mData.get_id().equals("2008")){
					iv_task_icon.setBackgroundResource(R.drawable.task_yundong);
				}
			}
			if (mData.get_id().substring(0, 1).equals("3")) {
				iv_task_icon.setBackgroundResource(R.drawable.task_shoushen);
			}
			if (mData.get_id().substring(0, 1).equals("4")) {
				iv_task_icon.setBackgroundResource(R.drawable.task_press2);
			}
			// This check runs after the prefix checks so that it overrides them for "5003". It
			// also replaces the title that display has just set.
			if ((userTaskInfo.mTaskState.get(MyUtil.PLAINTSK + "") == null ||
					userTaskInfo.mTaskState.get(MyUtil.PLAINTSK + "").equals("0"))&&
					mData.get_id().equals("5003")) {
				tv_task_title.setText("减掉小肚腩");
				iv_task_icon.setBackgroundResource(R.drawable.task_shoushen);
			}
		}

		private void changeTaskState(String state) {
			// "2" means not started, "1" means finished (which also sets a foreground image), and
			// null or "0" means to do. Any other value leaves the badge as the layout inflated it.
			if (state != null && state.equals("2")) {
				iv_task_state.setBackgroundResource(R.drawable.task_unstart);
			}
			if (state != null && state.equals("1")) {
				iv_task_state.setBackgroundResource(R.drawable.task_item_bg);
				iv_task_state.setImageResource(R.drawable.task_finish);
			}
			if (state == null || state.equals("0")) {
				iv_task_state.setBackgroundResource(R.drawable.task_do);
			}
			String planState = userTaskInfo.mTaskState.get(MyUtil.PLAINTSK);
			// This check comes last so that the "receive" badge wins over whatever the sub-task
			// state chose for "5003".
			if((planState == null || planState.equals("0"))&&
					mData.get_id().equals("5003")){
				iv_task_state.setBackgroundResource(R.drawable.receive);
			}
		}
	}
}
