package cn.garrotro.quanjia.widget.slimming;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * Pull-to-refresh container: a vertical LinearLayout holding a header, the refreshable view made by
 * the subclass and a footer. Header and footer sit just outside the edges; dragging past the top of
 * the content (pull down) or past its end (pull up) scrolls the whole container to reveal them, and
 * releasing beyond their height calls the listener's onPullDownToRefresh / onPullUpToRefresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		/** 下拉刷新 */
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/** 上拉加载更多 */
		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/**
	 * The scroll moves at 1/2.5 of the finger's speed: a 250px drag scrolls 100px.
	 */
	private static final float FRICTION = 2.5f;
	private static final int SCROLL_DURATION = 250;
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	protected T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = true;
	private int mPullMode = PULL_NONE;
	private float mLastMotionY;
	private int mTouchSlop;
	private Scroller mScroller;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
		float density = getResources().getDisplayMetrics().density;
		// Header 60dp, footer 50dp. A pull must scroll this far before release triggers it.
		mHeaderLayout = new LoadingLayout(context, true, (int) (60 * density));
		mFooterLayout = new LoadingLayout(context, false, (int) (50 * density));
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderLayout.getContentSize()));
		// A height of 0 with weight 1 lets the content fill the space left between header and
		// footer.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterLayout.getContentSize()));
		// Negative padding lays the header out above the top edge and the footer below the bottom edge.
		setPadding(0, -mHeaderLayout.getContentSize(), 0, -mFooterLayout.getContentSize());
	}

	/** Creates the view that scrolls inside this container. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its very top, so a downward drag pulls the header. */
	protected abstract boolean isReadyForPullDown();

	/** True when the refreshable view shows its very end, so an upward drag pulls the footer. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	/** Ends a pull-down refresh: the header goes back out of sight. */
	public void onPullDownRefreshComplete() {
		// This is ignored unless the header is REFRESHING, so a repeated call changes nothing.
		if (mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING) {
			mHeaderLayout.setState(ILoadingLayout.State.RESET);
			smoothScrollTo(0);
		}
	}

	/** Ends a pull-up load: the footer goes back out of sight. */
	public void onPullUpRefreshComplete() {
		if (mFooterLayout.getState() == ILoadingLayout.State.REFRESHING) {
			mFooterLayout.setState(ILoadingLayout.State.RESET);
			smoothScrollTo(0);
		}
	}

	/** Shows the refreshing header after delayMillis and calls onPullDownToRefresh, as if the user had pulled. */
	public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
		// The Runnable runs on the UI thread. startRefreshing checks neither mPullRefreshEnabled
		// nor isBusy.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing(smoothScroll);
			}
		}, delayMillis);
	}

	private boolean isBusy() {
		return mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING
				|| mFooterLayout.getState() == ILoadingLayout.State.REFRESHING;
	}

	private void startRefreshing(boolean smoothScroll) {
		mHeaderLayout.setState(ILoadingLayout.State.REFRESHING);
		if (smoothScroll) {
			smoothScrollTo(-mHeaderLayout.getContentSize());
		} else {
			// Any running scroll is aborted so computeScroll does not overwrite the jump.
			mScroller.abortAnimation();
			scrollTo(0, -mHeaderLayout.getContentSize());
		}
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	private void startLoading() {
		mFooterLayout.setState(ILoadingLayout.State.REFRESHING);
		smoothScrollTo(mFooterLayout.getContentSize());
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	/** Picks the pull direction for a drag of deltaY, or PULL_NONE when the content should scroll itself. */
	private int choosePullMode(float deltaY) {
		// No new pull starts while either side is refreshing. Movement within touch slop stays
		// with the content.
		if (isBusy() || Math.abs(deltaY) <= mTouchSlop) {
			return PULL_NONE;
		}
		// A positive deltaY is a downward drag.
		if (deltaY > 0 && mPullRefreshEnabled && isReadyForPullDown()) {
			return PULL_DOWN;
		}
		if (deltaY < 0 && mPullLoadEnabled && isReadyForPullUp()) {
			return PULL_UP;
		}
		return PULL_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mPullMode = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullMode == PULL_NONE) {
				mPullMode = choosePullMode(ev.getY() - mLastMotionY);
				if (mPullMode != PULL_NONE) {
					// The reference point is reset so the slop distance is not added to the first
					// scroll step.
					mLastMotionY = ev.getY();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPullMode = PULL_NONE;
			break;
		}
		return mPullMode != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Returning true claims the gesture when no child took DOWN, so the later moves arrive
			// here.
			mLastMotionY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mLastMotionY;
			// The gesture reached here without interception, so the direction is chosen here as
			// well.
			if (mPullMode == PULL_NONE) {
				mPullMode = choosePullMode(deltaY);
				if (mPullMode != PULL_NONE) {
					mLastMotionY = ev.getY();
				}
				return true;
			}
			mLastMotionY = ev.getY();
			// For example, at scrollY -40 a 50px downward move gives -40 - 20 = -60.
			int newY = (int) (getScrollY() - deltaY / FRICTION);
			mScroller.abortAnimation();
			if (mPullMode == PULL_DOWN) {
				// A pull-down never scrolls past 0. Reversing the drag only closes the header, and
				// the reverse rule applies to the footer.
				newY = Math.min(0, newY);
				scrollTo(0, newY);
				mHeaderLayout.onPull(-newY);
			} else {
				newY = Math.max(0, newY);
				scrollTo(0, newY);
				mFooterLayout.onPull(newY);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullMode == PULL_DOWN && mHeaderLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
				startRefreshing(true);
			} else if (mPullMode == PULL_UP && mFooterLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
				startLoading();
			} else if (mPullMode != PULL_NONE) {
				mHeaderLayout.setState(ILoadingLayout.State.RESET);
				mFooterLayout.setState(ILoadingLayout.State.RESET);
				smoothScrollTo(0);
			}
			mPullMode = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void smoothScrollTo(int y) {
		mScroller.abortAnimation();
		// startScroll takes a distance, so the target is converted relative to the current
		// scrollY.
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// This is called on each draw. postInvalidate keeps frames coming until the Scroller
		// finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	/** Plain header / footer: a hint line and, for the header, the last update time. */
	private static class LoadingLayout extends LinearLayout implements ILoadingLayout {
		private final boolean mIsHeader;
		private final int mContentSize;
		private final TextView mHintView;
		private final TextView mTimeView;
		private State mState = State.NONE;

		LoadingLayout(Context context, boolean isHeader, int contentSize) {
			super(context);
			mIsHeader = isHeader;
			mContentSize = contentSize;
			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.CENTER);
			mHintView = new TextView(context);
			mHintView.setTextColor(Color.GRAY);
			mHintView.setTextSize(15);
			addView(mHintView);
			mTimeView = new TextView(context);
			mTimeView.setTextColor(Color.GRAY);
			mTimeView.setTextSize(12);
			mTimeView.setVisibility(View.GONE);
			addView(mTimeView);
			setState(State.RESET);
		}

		void setLastUpdatedLabel(CharSequence label) {
			mTimeView.setText("最后更新时间：" + label);
			// An empty or null label hides the time line.
			mTimeView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		}

		@Override
		public State getState() {
			return mState;
		}

		@Override
		public int getContentSize() {
			return mContentSize;
		}

		@Override
		public void onPull(float scrollDistance) {
			// The threshold equals the content size. At density 3 the header is 180px, which takes
			// a 450px drag at FRICTION 2.5.
			setState(scrollDistance >= mContentSize ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
		}

		@Override
		public void setState(State state) {
			// The early return skips redundant text updates. mState starts as NONE, so the RESET
			// in the constructor still sets the text.
			if (mState == state) {
				return;
			}
			mState = state;
			switch (state) {
			case RELEASE_TO_REFRESH:
				mHintView.setText(mIsHeader ? "松开后刷新" : "松开后加载更多");
				break;
			case REFRESHING:
			case LOADING:
				mHintView.setText("正在加载...");
				break;
			case NO_MORE_DATA:
				mHintView.setText("没有更多数据了");
				break;
			default:
				mHintView.setText(mIsHeader ? "下拉可以刷新" : "上拉加载更多");
				break;
			}
		}
	}
}
