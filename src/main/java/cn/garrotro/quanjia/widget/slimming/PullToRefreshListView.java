/*
 * Supplies a ListView as the scrolled content of the pull-to-refresh container and reports when
 * the list sits at an edge. The base class asks isReadyForPullDown or isReadyForPullUp while it
 * picks a drag direction, and a drag moves the header or footer only when the answer is true.
 */
package cn.garrotro.quanjia.widget.slimming;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * Pull-to-refresh wrapper around a ListView: pull down at the first row to refresh, pull up at the
 * last row to load more. Rows and adapter go on getRefreshableView().
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		Adapter adapter = mRefreshableView.getAdapter();
		// With no adapter, an empty adapter or no laid-out rows, the list counts as being at both
		// edges, so it can still be pulled either way; this check also keeps getChildAt(0) below
		// from being null.
		if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		return mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		Adapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
			return true;
		}
		View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
		// The last adapter item must be visible and its bottom must not pass the list's bottom
		// padding; if that row is cut off, the list can still scroll, so the drag is left to it.
		return mRefreshableView.getLastVisiblePosition() == mRefreshableView.getCount() - 1
				&& last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}
}
