/*
 * Keeps a copy of the string list, the selected index and a drag offset, mMoveLen. onDraw places
 * each entry one row (height/5) from the centre per index step, shifted by that offset, and
 * shrinks size and alpha with distance. onTouchEvent turns drag distance into index steps, keeping
 * the leftover within half a row. On release it clears the offset and reports the entry if it
 * differs from the one selected at touch down.
 */
package cn.garrotro.quanjia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical scroll picker for a list of strings. The selected entry is drawn large in the middle,
 * its neighbours smaller and fainter above and below. Dragging moves the selection one entry per
 * row height; on release the new selection is reported through onSelectListener.onSelect(text).
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private static final int VISIBLE_ROWS = 5;

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	/**
	 * Pixels the list is shifted from its resting position; held within ±half a row while dragging
	 * and 0 at rest.
	 */
	private float mMoveLen;
	private float mLastDownY;
	/**
	 * Selection when the finger went down, compared on release so an unchanged selection is not
	 * reported.
	 */
	private int mSelectedAtDown;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener mSelectListener;

	public PickerView(Context context) {
		super(context);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	public void setData(List<String> datas) {
		// Later changes to datas do not reach the picker. A selection past the new end moves to
		// the last entry, or to 0 when the list is empty.
		mDataList = new ArrayList<String>(datas);
		if (mCurrentSelected >= mDataList.size()) {
			mCurrentSelected = Math.max(0, mDataList.size() - 1);
		}
		mMoveLen = 0;
		invalidate();
	}

	/** Selects the entry equal to selected; does nothing when the list has no such entry. */
	public void setSelected(String selected) {
		int index = mDataList.indexOf(selected);
		if (index >= 0) {
			mCurrentSelected = index;
			mMoveLen = 0;
			invalidate();
		}
	}

	private float rowHeight() {
		return getHeight() / (float) VISIBLE_ROWS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float rowHeight = rowHeight();
		if (mDataList.isEmpty() || rowHeight <= 0) {
			return;
		}
		float centerY = getHeight() / 2f;
		float maxTextSize = rowHeight * 0.6f;
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < mDataList.size(); i++) {
			// With height 500, rows are 100 and the centre is 250, so entry mCurrentSelected+2
			// sits at 450 before the drag offset.
			float y = centerY + (i - mCurrentSelected) * rowHeight + mMoveLen;
			float distance = Math.abs(y - centerY);
			if (distance > centerY + rowHeight) {
				continue;
			}
			// scale falls from 1 at the centre to 0 at the cut-off distance, taking text from full
			// size (0.6 of a row) to 60% of it and alpha from 255 down to 80.
			float scale = Math.max(0f, 1f - distance / (centerY + rowHeight));
			mPaint.setTextSize(maxTextSize * (0.6f + 0.4f * scale));
			mPaint.setColor(i == mCurrentSelected ? 0xFF333333 : 0xFF999999);
			mPaint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Subtracting half of ascent+descent centres the glyphs vertically on y.
			canvas.drawText(mDataList.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float rowHeight = rowHeight();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			mLastDownY = event.getY();
			mSelectedAtDown = mCurrentSelected;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDataList.isEmpty() || rowHeight <= 0) {
				break;
			}
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// Dragging down brings earlier entries to the middle, dragging up later ones.
			while (mMoveLen > rowHeight / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= rowHeight;
			}
			while (mMoveLen < -rowHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += rowHeight;
			}
			// At the first or last entry the loops stop, and this clamp keeps the list from
			// sliding past the end.
			mMoveLen = Math.max(-rowHeight / 2, Math.min(rowHeight / 2, mMoveLen));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMoveLen = 0;
			invalidate();
			if (mCurrentSelected != mSelectedAtDown && mSelectListener != null && !mDataList.isEmpty()) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			break;
		}
		// Always consumes the event so the view keeps receiving the moves and the release.
		return true;
	}
}
