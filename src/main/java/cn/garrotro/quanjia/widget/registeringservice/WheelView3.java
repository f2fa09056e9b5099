/*
 * Holds an adapter, the current index and a drag offset, moveLen. onDraw draws the rows around
 * currentItem, shifted by moveLen. onTouchEvent converts drag distance into whole-item steps,
 * wrapping indices with modulo when cyclic and stopping at the ends otherwise. Release snaps the
 * offset back to 0 and reports nothing, so callers read getCurrentItem. setAdapter resets the
 * selection to the first item.
 */
package cn.garrotro.quanjia.widget.registeringservice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Wheel picker showing the items of a WheelAdapter. The current item sits between two lines in the
 * middle, with visibleItems rows in view; dragging turns the wheel one item per row height, and a
 * cyclic wheel wraps from the last item to the first.
 */
public class WheelView3 extends View {

	private WheelAdapter adapter;
	/**
	 * Rows in view; this count also sets the row height (height / visibleItems) and the preferred
	 * height.
	 */
	private int visibleItems = 5;
	private boolean cyclic;
	private int currentItem;
	private float moveLen;
	private float lastY;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	public WheelView3(Context context) {
		super(context);
	}

	public WheelView3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		// Layout is requested because the preferred height in onMeasure depends on this count.
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		moveLen = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float rowHeight() {
		return getHeight() / (float) visibleItems;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Preferred size is 40dp per row and three rows wide; resolveSize lets the parent's limits
		// win.
		int row = (int) (40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(row * 3, widthMeasureSpec), resolveSize(row * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = itemsCount();
		float rowHeight = rowHeight();
		if (count == 0 || rowHeight <= 0) {
			return;
		}
		float centerY = getHeight() / 2f;
		linePaint.setColor(0xFFCCCCCC);
		canvas.drawLine(0, centerY - rowHeight / 2, getWidth(), centerY - rowHeight / 2, linePaint);
		canvas.drawLine(0, centerY + rowHeight / 2, getWidth(), centerY + rowHeight / 2, linePaint);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(rowHeight * 0.5f);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// One extra row on each side so items entering during a drag are drawn; 5 visible items
		// draws k from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int k = -half; k <= half; k++) {
			int index = currentItem + k;
			if (cyclic) {
				// The double modulo turns negative indices positive: with 10 items, index -2
				// becomes 8.
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// The colour follows the row slot k, not the item, so whatever sits in the centre slot
			// is drawn dark.
			textPaint.setColor(k == 0 ? 0xFF333333 : 0xFF999999);
			float y = centerY + k * rowHeight + moveLen;
			canvas.drawText(text, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2f, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = itemsCount();
		float rowHeight = rowHeight();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (count == 0 || rowHeight <= 0) {
				break;
			}
			moveLen += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings earlier items to the middle, dragging up later ones.
			while (moveLen > rowHeight / 2 && (cyclic || currentItem > 0)) {
				// Adding count before % keeps the step from 0 back to count-1 non-negative.
				currentItem = (currentItem - 1 + count) % count;
				moveLen -= rowHeight;
			}
			while (moveLen < -rowHeight / 2 && (cyclic || currentItem < count - 1)) {
				currentItem = (currentItem + 1) % count;
				moveLen += rowHeight;
			}
			moveLen = Math.max(-rowHeight / 2, Math.min(rowHeight / 2, moveLen));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release snaps straight to the current item, with no settling motion.
			moveLen = 0;
			invalidate();
			break;
		}
		// Always consumes the event so the view keeps receiving the moves and the release.
		return true;
	}
}
