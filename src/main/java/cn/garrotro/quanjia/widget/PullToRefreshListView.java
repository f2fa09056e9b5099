package cn.garrotro.quanjia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header as row 0. When the list is at its top, dragging down
 * reveals the header; releasing once it is fully shown calls OnRefreshListener.onRefresh() and the
 * header stays until onRefreshComplete(). Callers that set their own OnScrollListener forward
 * onScroll / onScrollStateChanged here so the list knows whether the first row is showing.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/**
	 * Finger travel is divided by this before it moves the header. At density 2 the header is
	 * 100px, so the finger must drag 200px before a release will refresh.
	 */
	private static final float RATIO = 2f;

	private OnRefreshListener refreshListener;
	private LinearLayout headView;
	private TextView tipsText;
	private TextView lastUpdatedText;
	private int headHeight;
	private int state = DONE;
	private int firstItemIndex;
	private boolean recording;
	private float startY;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = getResources().getDisplayMetrics().density;
		headHeight = (int) (50 * density);
		// The header wraps a content block of fixed height; its top padding (-headHeight when
		// hidden) sets how much of the block shows.
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		tipsText = new TextView(context);
		tipsText.setTextColor(Color.GRAY);
		tipsText.setTextSize(15);
		content.addView(tipsText);
		lastUpdatedText = new TextView(context);
		lastUpdatedText.setTextColor(Color.GRAY);
		lastUpdatedText.setTextSize(12);
		lastUpdatedText.setVisibility(View.GONE);
		content.addView(lastUpdatedText);
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.VERTICAL);
		headView.setGravity(Gravity.BOTTOM);
		headView.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headHeight));
		headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The header starts in DONE, which gives it top padding -headHeight, so it is hidden when
		// it becomes row 0.
		setState(DONE);
		addHeaderView(headView, null, false);
		// A later setOnScrollListener call replaces this listener. That caller must forward
		// onScroll here, or firstItemIndex stops updating.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The header is position 0, so 0 here means the header row is at least partly on screen.
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A pull is tracked only when the header row is showing. Otherwise the drag is
			// ordinary list scrolling.
			if (firstItemIndex == 0) {
				recording = true;
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that scrolls the list back to its top starts the pull from this point instead
			// of from ACTION_DOWN.
			if (!recording && firstItemIndex == 0) {
				recording = true;
				startY = ev.getY();
			}
			if (recording && state != REFRESHING) {
				// For example, with headHeight 100 a 160px drag gives offset 80. That is
				// PULL_TO_REFRESH with top padding -20.
				int offset = (int) ((ev.getY() - startY) / RATIO);
				if (offset > 0) {
					setState(offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, offset - headHeight, 0, 0);
					// Pinning row 0 while the padding grows, and consuming the move, keeps the
					// list from scrolling along with the finger.
					setSelection(0);
					return true;
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
				// The list saw no moves during the pull, so it gets a cancel instead of a tap.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(ev);
				if (state == RELEASE_TO_REFRESH) {
					// REFRESHING sets padding 0, so the header stays fully shown until
					// onRefreshComplete.
					setState(REFRESHING);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else {
					setState(DONE);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** Hides the header again after a refresh. */
	public void onRefreshComplete() {
		setState(DONE);
	}

	/** Hides the header and shows lastUpdated (e.g. "最近更新：time") in it. */
	public void onRefreshComplete(String lastUpdated) {
		lastUpdatedText.setText(lastUpdated);
		lastUpdatedText.setVisibility(View.VISIBLE);
		onRefreshComplete();
	}

	/**
	 * Only REFRESHING and DONE set the padding. During a pull the padding comes from onTouchEvent.
	 */
	private void setState(int newState) {
		state = newState;
		switch (newState) {
		case PULL_TO_REFRESH:
			tipsText.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			tipsText.setText("松开刷新");
			break;
		case REFRESHING:
			tipsText.setText("正在刷新...");
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			tipsText.setText("下拉刷新");
			headView.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}
}
