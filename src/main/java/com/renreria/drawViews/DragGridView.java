/*
 * Drag-to-reorder for the page grid. A down arms a delayed runnable. If the press outlasts the
 * long-press timeout without scrolling or lifting, the runnable marks the pressed cell as dragged.
 * From then on every event goes to onTouchEvent, which moves the page in the DragGridAdapter's
 * list to whichever cell is under the finger, until release.
 */
package com.renreria.drawViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renreria.tinyscanfree.MyApplication;

/**
 * Grid whose pages are reordered by dragging: a long press picks a page up, moving over another
 * cell moves it there, releasing drops it.
 */
public class DragGridView extends GridView {
	// the cell pressed, and the place of the page picked up (INVALID_POSITION when none)
	private int downPosition = AdapterView.INVALID_POSITION;
	private int dragPosition = AdapterView.INVALID_POSITION;

	// picks up the pressed page once the press lasts
	private Runnable pickUp = new Runnable() {

		@Override
		public void run() {
			dragPosition = downPosition;
		}
	};

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			dragPosition = AdapterView.INVALID_POSITION;
			downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			// A down outside any cell leaves downPosition invalid, so the runnable then picks
			// nothing up.
			postDelayed(pickUp, ViewConfiguration.getLongPressTimeout());
		}
		// While a page is held the grid takes the events from the cell, so the cell is not tapped
		if (dragPosition != AdapterView.INVALID_POSITION) {
			return onTouchEvent(ev);
		}
		boolean scrolling = super.onInterceptTouchEvent(ev);
		if (scrolling || ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(pickUp);
		}
		return scrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == AdapterView.INVALID_POSITION) {
			removeCallbacks(pickUp);
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != AdapterView.INVALID_POSITION && position != dragPosition) {
				DragGridAdapter adapter = (DragGridAdapter) getAdapter();
				// Removes, then inserts: dragging index 2 onto index 5 of [a,b,c,d,e,f] gives
				// [a,b,d,e,f,c].
				adapter.mlist.add(position, adapter.mlist.remove(dragPosition));
				adapter.notifyDataSetChanged();
				// Later moves are measured from the page's new place.
				dragPosition = position;
				// Save renames the files to the new order
				MyApplication.getApplication(getContext()).setIslistchanged(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPosition = AdapterView.INVALID_POSITION;
			break;
		}
		// Every event is consumed while dragging, so the grid neither scrolls nor taps.
		return true;
	}
}
