/*
 * Touch handling for dragging rows. onInterceptTouchEvent takes a down that lands on a visible
 * move handle, remembers the row and claims the gesture. onTouchEvent then moves the row each time
 * the finger enters another row, and on release resets the drag and hands the final order to the
 * adapter. Any other gesture falls through to ListView.
 */
package com.renreria.drawViews;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.easyinc.scanner.R;

/**
 * List of page thumbnails whose rows are dragged by their move handle: the row follows the
 * finger through DragListAdapter.update, and the drop renames the files (updateList).
 */
public class DragListView extends ListView {
	// position of the dragged row, -1 when none is dragged
	private int dragPosition = -1;

	public DragListView(Context context) {
		super(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// a down on the shown move handle picks the row up
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// Children are indexed from the first visible row, not from the start of the
				// adapter.
				View row = getChildAt(position - getFirstVisiblePosition());
				View move = row.findViewById(R.id.photo_item_move);
				Rect rect = new Rect();
				move.getHitRect(rect);
				// The hit rect is relative to the row, so it is shifted into list coordinates
				// before the touch point is tested.
				rect.offset(row.getLeft(), row.getTop());
				if (move.getVisibility() == View.VISIBLE && rect.contains(x, y)) {
					dragPosition = position;
					((DragListAdapter) getAdapter()).showDropItem(false);
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == -1) {
			return super.onTouchEvent(ev);
		}
		DragListAdapter adapter = (DragListAdapter) getAdapter();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION && position != dragPosition) {
				adapter.update(dragPosition, position);
				dragPosition = position;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel ends the drag just as a release does.
			dragPosition = -1;
			adapter.showDropItem(true);
			adapter.updateList();
			break;
		}
		return true;
	}
}
