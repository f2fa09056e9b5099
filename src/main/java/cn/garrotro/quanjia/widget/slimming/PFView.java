/*
 * Implements pull-to-refresh and load-more on a ScrollView whose single child is a vertical
 * LinearLayout. That layout holds a header row hidden by a negative top padding, then the data
 * views taken from a PFAdapter, then an optional 更多... button. Every touch passes through
 * onInterceptTouchEvent to onTouch, which scrolls the content by hand in sv_scrollto and, through
 * pulldown, moves the header and the integer current_state between DONE, ERROR, PULL_To_REFRESH
 * and RELEASE_To_REFRESH. Releasing past the threshold, loadData and a button click call
 * PFListener.onRefresh, onLoad and onMore. The caller answers with
 * PFAdapter.notifyDataSetChanged(success, moredata, tip), and the observer rebuilds the list and
 * ends in DONE or ERROR; setPFAdapter and setPullRefreshListener must be called before loadData.
 */
package cn.garrotro.quanjia.widget.slimming;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garrotro.quanjia.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉加载容器
 */
@SuppressWarnings("all")
public class PFView extends ScrollView implements OnTouchListener {

	/**
	 * Values for current_state.
	 */
	public static class constant {
		/**
		 * ONMORE marks a load-more request in flight, and LOADING an initial load started by
		 * loadData.
		 */
		public static class refrushState {
			public static final int ERROR = -1;
			public static final int RELEASE_To_REFRESH = 0;
			public static final int PULL_To_REFRESH = 1;
			public static final int REFRESHING = 2;
			public static final int DONE = 3;
			public static final int LOADING = 4;
			public static final int ONMORE = 5;
		}

		/**
		 * One LayoutParams instance shared by every data view and the more button added to
		 * contentLayout, across all PFView instances.
		 */
		public static final LinearLayout.LayoutParams dataViewParas = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

	}

	// 每页的条目数
	private int onePagenum = 20;

	/**
	 * touch_down_y holds the y of the previous event in the drag, with 0 meaning none yet;
	 * touch_down_distance is the last step, and touch_down_total_distance is the accumulated pull
	 * in header pixels.
	 */
	private int touch_down_y = 0;
	private int touch_move_y = 0;
	private int touch_down_distance = 0;
	private int touch_down_total_distance = 0;
	/**
	 * Divisor of finger movement: a 40 px drag adds 20 to touch_down_total_distance, and a 1 px
	 * step adds nothing after integer division.
	 */
	private int pulldown_speed = 2;
	/**
	 * Set on entering RELEASE_To_REFRESH so that going back to PULL_To_REFRESH plays the reverse
	 * arrow rotation once.
	 */
	private boolean isBack = false;
	/**
	 * Set when a pull starts from ERROR, so that releasing before the threshold returns to ERROR
	 * instead of DONE.
	 */
	private boolean isError_topull = false;

	// 当前状态，取值见 constant.refrushState
	private int current_state = constant.refrushState.LOADING;

	private PFListener pfListener = null;
	private PFAdapter pfAdapter = null;

	private int sv_starty = 0;
	private int sv_downy = 0;
	private int sv_max_scrolly = 0;

	private LinearLayout contentLayout = null;
	private LinearLayout pf_header = null;
    // 箭头图标
	private ImageView pf_header_ico_view = null;
    // 进度加载条
	private ProgressBar pf_header_progressbar = null;
    // 刷新时间
	private TextView pf_header_refreshtime = null;
    //下拉刷新
	private TextView pf_header_pullnote = null;
    // 刷新状态布局的高度
	private int HeaderViewHeight = 150;
    // 有更多
	private Button morebutton;
    // 错误信息
	private String errortip = "";
	// 动画效果
	private RotateAnimation animation;
	// 反向旋转动画
	private RotateAnimation reverseAnimation;
	
	/**
	 * Runs on each notifyDataSetChanged of the bound adapter and decides from current_state
	 * whether the new views are appended (load more) or replace the list (load or refresh).
	 */
	private DataSetObserver dataSetObserver = new DataSetObserver() {//观察者模式的调用，监听PFAdapter。

		@Override
		public void onChanged() {
			super.onChanged();
			if (constant.refrushState.ONMORE == current_state) { // 当前是上拉加载获取数据

				// ONMORE is entered only from the more button click, which happens only in DONE
				// with the button attached, so the last child removed next is that button.
				if (pfAdapter.isSucess()) {

					// 删除原Contene 中最后的 morebutton View
					contentLayout.removeViewAt(contentLayout.getChildCount() - 1);

					// 将新得的Views逐一添加
					int current_total = contentLayout.getChildCount() - 1;
					ArrayList<? extends View> list = pfAdapter.getAllview();
					// The children are now the header plus the views already shown, so
					// current_total counts data views: with 20 shown and a list of 40, indices 20
					// to 39 are appended.
					if (list.size() > current_total) { // 如果获取到了新的数据，则添加
						for (int i = current_total; i < list.size(); i++) {
							contentLayout.addView(list.get(i), constant.dataViewParas);
						}
					}

					// Without more data the button is not re-added, which ends paging.
					if (pfAdapter.isMoredata()) {
						morebutton.setText("更多...");
						contentLayout.addView(morebutton, constant.dataViewParas);
					}
				} else {
					// On failure the button is still attached, because the removal above runs only
					// on success, and it now shows the error tip; clicking it retries, since the
					// state returns to DONE.
					morebutton.setText(pfAdapter.getErrortip());
					// morebutton 仍在列表中时不能重复添加
					if (morebutton.getParent() == null) {
						contentLayout.addView(morebutton, constant.dataViewParas);
					}
				}

				// Appending keeps the current scroll position.
				onRefresh_LoadingComplete(false);

			} else {
				
				// Load or refresh: everything except the header is replaced by the adapter's full
				// list.
				if (pfAdapter.isSucess()) { // 加载数成功
					// 清楚当前所用Views
					clearAllview();

					// 然后把得到更新的逐个添加进来
					ArrayList<? extends View> list = pfAdapter.getAllview();
					if (list.size() > 0) { // 有加载到数据
						for (View view : list) {
							contentLayout.addView(view, constant.dataViewParas);
						}

						// The button appears only after a full page, meaning 20 or more views with
						// moredata true; a result of 15 views never shows it.
						if (list.size() >= onePagenum) {// 如果此次加载到条目数和每页的条目数一致，则可以判断还有数据
							if (pfAdapter.isMoredata()) {
								contentLayout.addView(morebutton, constant.dataViewParas);
							}
						}

						onRefresh_LoadingComplete(true);

					} else { // 没有数据
						// An empty successful result is handled like a failure and shows the tip
						// in the open header.
						onRefresh_Error(pfAdapter.getErrortip());
					}

				} else { // 加载数据失败
					onRefresh_Error(pfAdapter.getErrortip());
				}
			}
		}
	};


	/**
	 * 加载数据:通过PFListener接口调出
	 */
	public void loadData() {
		// Without a listener nothing happens, and the state is left as it was.
		if (pfListener != null) {
			clearAllview();
			// LOADING opens the header with a progress bar and blocks pulldown and the more button
			// until the adapter reports back.
			current_state = constant.refrushState.LOADING;
			changeHeaderViewByState(current_state);
			pfListener.onLoad();

		}
	}

	public void setPFAdapter(PFAdapter pfAdapter) {//绑定PFAdapter与PFView。
		this.pfAdapter = pfAdapter;
		// Registering the same observer twice on one adapter makes Android's Observable throw
		// IllegalStateException, so calling this twice with one adapter throws.
		pfAdapter.registerDataSetObserver(dataSetObserver);//注册观察者监听器。当Adapter里面的数据发生改变则回调OnDataSetObserver#onChanged()方法。
	}


	public void setPullRefreshListener(PFListener pullRefreshListener) {
		this.pfListener = pullRefreshListener;
	}

	public PFView(Context context) {
		super(context);

		init(context);
	}

	public PFView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public PFView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	/**
	 * The children are copied first so that removing them does not shift indices during the walk;
	 * the header is the only child kept.
	 */
	private void clearAllview() {
		ArrayList<View> currentviews = new ArrayList<View>();
		for (int i = 0; i < contentLayout.getChildCount(); i++) {
			currentviews.add(contentLayout.getChildAt(i));
		}

		for (int i = 0; i < currentviews.size(); i++) {
			View child = currentviews.get(i);
			if (pf_header == child) {

			} else {
				try {
					contentLayout.removeView(currentviews.get(i));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}


	/**
	 * Because this listener returns true, ScrollView's own onTouchEvent is skipped for these
	 * events, so scrolling happens only through sv_scrollto.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//PFView触摸事件监听

		sv_scrollto(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: // 按下事件
			touch_down_y = (int) event.getY();
			touch_down_distance = 0;
			break;
		case MotionEvent.ACTION_UP:   // 抬起事件
			touch_down_y = 0;
			touch_down_distance = 0;
			touch_down_total_distance = 0;

			if (current_state == constant.refrushState.REFRESHING || current_state == constant.refrushState.LOADING || current_state == constant.refrushState.ONMORE) // 正在刷新数据
			{
			} else if (current_state == constant.refrushState.DONE)//刷新完毕
			{
			}

			// A release short of the threshold hides the header again, or returns to ERROR if the
			// pull began there.
			if (current_state == constant.refrushState.PULL_To_REFRESH) { // 正在下拉
				if (isError_topull) {
					isError_topull = false;
					current_state = constant.refrushState.ERROR;
				} else {
					current_state = constant.refrushState.DONE;
				}
				changeHeaderViewByState(current_state);
			}

			// A release past the threshold keeps the header open in REFRESHING and asks the
			// listener for fresh data.
			if (current_state == constant.refrushState.RELEASE_To_REFRESH) { // 准备更新
				isError_topull = false;
				current_state = constant.refrushState.REFRESHING;
				changeHeaderViewByState(current_state);
				if (pfListener != null) {
					pfListener.onRefresh();
				}
			}

			break;

		case MotionEvent.ACTION_MOVE: // 移动事件
			touch_move_y = (int) event.getY();
			// A touch_down_y of 0 is read as no earlier point, so the first move gives a step of
			// 0.
			if (touch_down_y == 0) {
				touch_down_y = touch_move_y;
				touch_down_distance = 0;
			}

			// The step is measured from the previous move, not from the down point, and pulldown
			// adds the steps up.
			touch_down_distance = touch_move_y - touch_down_y;
			touch_down_y = touch_move_y;

			pulldown(touch_down_distance);
			break;

		}
		return true;
	}

	/**
	 * Computes the finger's step since the last event, on moves only, and scrolls against it: a 30
	 * px downward move at scrollY 100 calls scrollTo(0, 70).
	 */
	private void sv_scrollto(MotionEvent event) {
		sv_max_scrolly = contentLayout.getHeight() - this.getHeight();
		int instatnce_y = 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			sv_starty = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			sv_downy = (int) event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            sv_downy = (int) event.getY();
            instatnce_y = sv_downy - sv_starty;
            sv_starty = sv_downy;
            break;
		}

		int current_y = this.getScrollY();
		// At or above the top only upward finger moves scroll, so a downward pull at the top is
		// left to pulldown to reveal the header; at the bottom only downward moves scroll.
		if (current_y <= 0) { // 顶部以上
			if (instatnce_y <= 0) {
				scrollTo(0, current_y - instatnce_y);
			}
		} else if (current_y >= this.sv_max_scrolly) { // 底部以下
			if (instatnce_y >= 0) {
				scrollTo(0, current_y - instatnce_y);
			}
		} else { // 在中间
			// ScrollView.scrollTo clamps the result to the child's scrollable range.
			scrollTo(0, current_y - instatnce_y);
		}
	}

	/**
	 * Does nothing while REFRESHING, LOADING or ONMORE; because current_state starts as LOADING,
	 * pulling has no effect until a load ends in DONE or ERROR.
	 */
	private void pulldown(int distance) {
		// PFView下拉操作，根据current_state（即下拉距离以及状态）改变pf_header（刷新状态布局）的高度，来表示下拉加载的动画

		if (current_state != constant.refrushState.REFRESHING && current_state != constant.refrushState.LOADING && current_state != constant.refrushState.ONMORE) {
			// 如果此时是下拉刷新状态，且下拉距离已经不小于刷新状态布局的高度，则切换到松开刷新状态
			if (current_state == constant.refrushState.PULL_To_REFRESH) {
				// With the default height of 150 this switch happens after a finger drag of about
				// 300 px, given the halving by pulldown_speed.
				if (touch_down_total_distance >= HeaderViewHeight) {
					current_state = constant.refrushState.RELEASE_To_REFRESH;
					isBack = true;
					changeHeaderViewByState(current_state);
				} else if (touch_down_total_distance <= 0) {
					current_state = constant.refrushState.DONE;
					changeHeaderViewByState(current_state);
				}
			}

			// 如果此时是松开刷新状态，且下拉距离已经小于刷新状态布局的高度，则切换到下拉刷新状态
			if (current_state == constant.refrushState.RELEASE_To_REFRESH) {
				if (touch_down_total_distance < HeaderViewHeight && touch_down_total_distance > 0) {
					current_state = constant.refrushState.PULL_To_REFRESH;
					changeHeaderViewByState(current_state);
				}

				else if (touch_down_total_distance <= 0) {
					current_state = constant.refrushState.DONE;
					changeHeaderViewByState(current_state);
				}
			}

			// A new pull starts only from DONE or ERROR, with a downward step while scrolled to
			// the top. From ERROR the total starts at HeaderViewHeight, because that header is
			// already fully open.
			if (current_state == constant.refrushState.DONE || current_state == constant.refrushState.ERROR) {
				if (current_state == constant.refrushState.ERROR) {
					isError_topull = true;
					touch_down_total_distance = HeaderViewHeight;
				}

				if (distance > 0 && getScrollY() <= 0) { // 下拉
					current_state = constant.refrushState.PULL_To_REFRESH;
					changeHeaderViewByState(current_state);
				}
			}

			touch_down_total_distance = touch_down_total_distance + distance / pulldown_speed;

			if (current_state == constant.refrushState.PULL_To_REFRESH) {
				// The top padding grows from -150 toward 0: a total of 60 leaves -90, so 60 px of
				// the header show.
				pf_header.setPadding(0, -1 * HeaderViewHeight + touch_down_total_distance, 0, 0);
			}
			if (current_state == constant.refrushState.RELEASE_To_REFRESH) {
				// Past the threshold the padding turns positive and adds space above the header: a
				// total of 200 gives 50.
				pf_header.setPadding(0, touch_down_total_distance - HeaderViewHeight, 0, 0);
			}

		}

	}

	/**
	 * Hides the header through the DONE case and stamps the time. Only a fresh load or refresh
	 * scrolls back to the top; a load-more keeps the position.
	 */
	private void onRefresh_LoadingComplete(boolean isscrolltotop) {//刷新数据完成，更新刷新时间并恢复头部布局。
		current_state = constant.refrushState.DONE;

		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		pf_header_refreshtime.setText("最近更新:" + sdf.format(date));

		changeHeaderViewByState(current_state);

		invalidate();
		if (isscrolltotop) {
			scrollTo(0, 0);
		}
	}

	/**
	 * Leaves the header open at padding 0 with the tip as its text. The tip is stored first
	 * because the ERROR case of changeHeaderViewByState reads the field.
	 */
	private void onRefresh_Error(String errortip) {
		this.errortip = errortip;
		current_state = constant.refrushState.ERROR;

		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		pf_header_refreshtime.setText("最近更新:" + sdf.format(date));

		changeHeaderViewByState(current_state);

		invalidate();
		scrollTo(0, 0);
	}

	/**
	 * Builds the fixed structure: contentLayout becomes the ScrollView's single child and the
	 * header its first child. clearAllview never removes that header, and the load-more index
	 * arithmetic relies on it.
	 */
	private void init(Context context) {

		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		setOnTouchListener(this);
		addView(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		pf_header = (LinearLayout) GetPartView(context, R.layout.pull_to_refresh_head);
		// Starting at -HeaderViewHeight keeps the header out of sight until a pull or a state
		// change resets the padding.
		pf_header.setPadding(0, -1 * HeaderViewHeight, 0, 0);
		pf_header.invalidate();
		contentLayout.addView(pf_header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		pf_header_ico_view = (ImageView) pf_header.findViewById(R.id.pull_to_refresh_header_arrow);
		pf_header_progressbar = (ProgressBar) pf_header.findViewById(R.id.pull_to_refresh_header_progressbar);
		pf_header_pullnote = (TextView) pf_header.findViewById(R.id.pull_to_refresh_header_hint_textview);
		pf_header_refreshtime = (TextView) pf_header.findViewById(R.id.pull_to_refresh_header_time);

		// 旋转动画
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		// fillAfter keeps the arrow turned by 180 degrees after the 250 ms animation, until the
		// reverse animation or clearAnimation.
		animation.setFillAfter(true);
		// 反向旋转动画
		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		// 更多
		morebutton = new Button(context);
		morebutton.setText("更多...");
		morebutton.setTextColor(Color.BLACK);
		morebutton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		morebutton.setGravity(Gravity.CENTER);
		morebutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击更多
				if (pfListener != null) {
					// Clicks are ignored unless the view is idle in DONE, so onMore cannot overlap
					// a refresh or load in progress.
					if (current_state == constant.refrushState.DONE) {
						current_state = constant.refrushState.ONMORE;
						pfListener.onMore();
					}
				}
			}

		});
	}

	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        onTouch(this, ev);
        // Returning false never takes events from the children; the call only lets PFView track
        // every event that passes down the hierarchy.
        return false;
    }

    private View GetPartView(Context context, int resourceId) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(resourceId, null);
	}

	// 状态设置
	private void changeHeaderViewByState(int State) {// 通过更改pf_header.setPadding值立刻刷新视图来表现下拉刷新的动画

		// Only ERROR, REFRESHING, DONE and LOADING set the padding; the pull states leave it to
		// pulldown, which sets it after each step.
		switch (State) {
            case constant.refrushState.ERROR:// 加载错误
                pf_header.setPadding(0, 0, 0, 0);
                pf_header_progressbar.setVisibility(View.GONE);
                pf_header_ico_view.clearAnimation();
                pf_header_ico_view.setVisibility(View.GONE);
                pf_header_pullnote.setText(errortip);
                pf_header_refreshtime.setVisibility(View.VISIBLE);
                morebutton.setText("更多...");
                break;
            case constant.refrushState.RELEASE_To_REFRESH:
                pf_header_ico_view.setVisibility(View.VISIBLE);
                pf_header_progressbar.setVisibility(View.GONE);
                pf_header_pullnote.setVisibility(View.VISIBLE);
                pf_header_refreshtime.setVisibility(View.VISIBLE);
                pf_header_ico_view.clearAnimation();
                pf_header_ico_view.startAnimation(animation);
                pf_header_pullnote.setText("松开刷新");
                break;
            case constant.refrushState.PULL_To_REFRESH:
                pf_header_progressbar.setVisibility(View.GONE);
                pf_header_pullnote.setVisibility(View.VISIBLE);
                pf_header_refreshtime.setVisibility(View.VISIBLE);
                pf_header_ico_view.clearAnimation();
                pf_header_ico_view.setVisibility(View.VISIBLE);

                if (isBack) {
                    isBack = false;
                    pf_header_ico_view.clearAnimation();
                    pf_header_ico_view.startAnimation(reverseAnimation);
                    pf_header_pullnote.setText("下拉刷新");
                } else {
                    pf_header_pullnote.setText("下拉刷新");
                }
                break;
            case constant.refrushState.REFRESHING:
                pf_header.setPadding(0, 0, 0, 0);
                pf_header_progressbar.setVisibility(View.VISIBLE);
                pf_header_ico_view.clearAnimation();
                pf_header_ico_view.setVisibility(View.GONE);
                pf_header_pullnote.setText("正在刷新...");
                pf_header_refreshtime.setVisibility(View.VISIBLE);
                morebutton.setText("更多...");
                break;
            case constant.refrushState.DONE:
                pf_header.setPadding(0, -1 * HeaderViewHeight, 0, 0);
                pf_header_progressbar.setVisibility(View.GONE);
                pf_header_ico_view.clearAnimation();
                pf_header_ico_view.setImageResource(R.drawable.xsearch_msg_pull_arrow_down);
                pf_header_pullnote.setText("下拉刷新");
                pf_header_refreshtime.setVisibility(View.VISIBLE);
                break;
            case constant.refrushState.LOADING:
                pf_header.setPadding(0, 0, 0, 0);
                pf_header_progressbar.setVisibility(View.VISIBLE);
                pf_header_ico_view.clearAnimation();
                pf_header_ico_view.setVisibility(View.GONE);
                pf_header_pullnote.setText("正在初始化...");
                pf_header_refreshtime.setVisibility(View.GONE);
                morebutton.setText("更多...");
                break;
        }
        }
	

	public interface PFListener {
		// 刷新新数据
		public void onRefresh();

		// 加载更多
		public void onMore();

		// 加载新数据
		public void onLoad();
	}

}
