package cn.garrotro.quanjia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * ScrollView with a pull-down refresh header. Its single child is a vertical layout whose row 0 is
 * the header; content rows are added with addChild(view, index), from index 1. Dragging down while
 * scrolled to the top reveals the header, releasing once it is fully shown calls onRefresh(), and
 * onRefreshComplete() hides it again. The layout must not give this view children of its own.
 */
public class ElasticScrollView extends ScrollView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/**
	 * The header moves half as far as the finger, so a 50dp header needs a 100dp drag to reach
	 * release.
	 */
	private static final float RATIO = 2f;

	private LinearLayout innerLayout;
	private TextView headView;
	private int headHeight;
	private int state = DONE;
	private boolean recording;
	private float startY;
	private OnRefreshListener refreshListener;

	public ElasticScrollView(Context context) {
		this(context, null);
	}

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headHeight = (int) (50 * getResources().getDisplayMetrics().density);
		innerLayout = new LinearLayout(context);
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		headView = new TextView(context);
		headView.setGravity(Gravity.CENTER);
		headView.setTextColor(Color.GRAY);
		headView.setTextSize(15);
		innerLayout.addView(headView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headHeight));
		// This is the ScrollView's single child, which is why the layout must not add children of
		// its own.
		addView(innerLayout);
		setState(DONE);
	}

	public void addChild(View child, int position) {
		innerLayout.addView(child, position);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** Shows the refreshing header and calls the listener, as a completed pull does. */
	public void onRefresh() {
		// The state is set before the listener runs, so a listener that calls onRefreshComplete
		// straight away leaves the view in DONE.
		setState(REFRESHING);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only when the view is scrolled to the top.
			if (getScrollY() == 0) {
				recording = true;
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Tracking also starts if the content reaches the top during the gesture, measuring
			// the pull from that point.
			if (!recording && getScrollY() == 0) {
				recording = true;
				startY = ev.getY();
			}
			// While refreshing, drags scroll the content normally.
			if (recording && state != REFRESHING) {
				int offset = (int) ((ev.getY() - startY) / RATIO);
				if (offset > 0) {
					setState(offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					// Padding goes from -headHeight to 0 as the offset reaches headHeight. Beyond
					// that, the header is pulled further down.
					innerLayout.setPadding(0, offset - headHeight, 0, 0);
					// Consuming the event keeps the ScrollView from scrolling while the header is
					// pulled.
					return true;
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancelled gesture counts as a release, so a cancel past the threshold still refreshes.
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			if (state == RELEASE_TO_REFRESH) {
				onRefresh();
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		switch (newState) {
		case PULL_TO_REFRESH:
			headView.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			headView.setText("松开刷新");
			break;
		case REFRESHING:
			headView.setText("正在刷新...");
			// The header stays fully shown until onRefreshComplete.
			innerLayout.setPadding(0, 0, 0, 0);
			break;
		default:
			headView.setText("下拉刷新");
			// Negative top padding lays the header out above the visible area.
			innerLayout.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}
}
