/*
 * Splits a flat task list into pager pages of three entries. Each page inflates a grid and gives
 * it a HealthGridViewAdapter over that page's sublist. getCount stores pageSize as a side effect,
 * and dealData reads it to size the last page, so getCount must run before pages are built. A grid
 * click maps back to the full-list index using the pager's current page, then opens TaskPlan for
 * "5003" or TaskDetailNew for any other entry with the entity as "TaskData", and finishes the
 * activity.
 */
package cn.garrotro.quanjia.ui.task;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.garrotro.quanjia.R;
import cn.garrotro.quanjia.bean.task.TaskBean;

import java.util.List;

/**
 * 今日任务界面viewpager数据适配器
 */
public class HealthTaskVpAdapter<T> extends PagerAdapter {

	private TaskActivity ctx;
	public ViewPager vp;
	private List vpList;

	public HealthTaskVpAdapter<T> mSelf;

	//viewpager页数
	public int pageSize;

	//解决gv点击事件任务错乱的
	public int gv_deal_position;

	public HealthTaskVpAdapter(TaskActivity ctx, List<T> list,
			ViewPager vp) {
		this.ctx = ctx;
		this.vpList = list;
		this.vp = vp;
		mSelf = this;
	}

	// 获得viewpager控件页数
	@Override
	public int getCount() {
		return getNum();
	}

	/**
	 * The page count rounds up: 7 entries give 7 / 3 + 1 = 3 pages, 6 entries give 2, and a null
	 * list gives 0 without touching pageSize.
	 */
	private int getNum() {
		if (vpList == null) {
			return 0;
		} else if (vpList.size() % 3 == 0) {
			pageSize = vpList.size() / 3;
			return pageSize;
		} else {
			pageSize = vpList.size() / 3 + 1;
			return pageSize;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	// 移除viewpager界面
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	// 加载viewpager界面
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		MyVpHolder mHolder = new MyVpHolder();
		container.addView(mHolder.getItemView());
		mHolder.setData(null, position);
		// The page object is the inflated view itself, which is what lets isViewFromObject match
		// pages by identity.
		return mHolder.getItemView();
	}

	public class MyVpHolder extends BaseHolder implements AdapterView.OnItemClickListener {

		private GridView gv_task;
		private List gvList;

		@Override
		public View initRootView() {
			View view = View.inflate(ctx, R.layout.task_vp_item, null);
			return view;
		}

		@Override
		protected void initWidget() {
			//初始化界面控件 并绑定数据 进行处理
			gv_task = (GridView) bindView(R.id.health_task_gv);
		}

		@Override
		protected void display() {
			int start = mPosition * 3;
			if (vpList != null && vpList.size() != 0) {
				dealData(start, mPosition);
				HealthGridViewAdapter<TaskBean.DataEntity> myGvAdapter = new HealthGridViewAdapter<TaskBean.DataEntity>(
						ctx, gvList, mPosition, vp);
				gv_task.setAdapter(myGvAdapter);
				gv_task.setOnItemClickListener(this);
			}
		}

		//gv赋值data
		private void dealData(int start, int mPosition) {
			// Only the last page can hold fewer than three entries. With 7 entries, page 2 gets
			// subList(6, 7), which holds one entry.
			if (pageSize - 1 == mPosition) {
				if (vpList.size() % 3 != 0) {
					gvList = vpList.subList(start, start + vpList.size() % 3);
				} else {
					gvList = vpList.subList(start, start + 3);
				}
			} else {
				gvList = vpList.subList(start, start + 3);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The grid position is relative to its page and is turned into an index into the full
			// list.
			dealPosition(position);
			TaskBean.DataEntity e = (TaskBean.DataEntity) vpList
					.get(gv_deal_position);

			if(e.get_id().equals("5003")){ //计划

				Intent intent = new Intent(ctx, TaskPlan.class);
				intent.putExtra("TaskData", e);
				ctx.startActivity(intent);
				ctx.finish();

			}else{

				Intent intent = new Intent(ctx, TaskDetailNew.class);
				intent.putExtra("TaskData", e);
				ctx.startActivity(intent);
				ctx.finish();
			}

		}

		private void dealPosition(int position) {
			// This uses the pager's current page rather than this holder's position. For example,
			// page 2, cell 1 gives 2 * 3 + 1 = 7.
			gv_deal_position = vp.getCurrentItem() * 3 + position;
		}
	}
}
