package com.renreria.adpter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Keeps the pager from taking a horizontal drag while the current ImageViewTouch reports it can
 * still scroll that way, or while rotate mode is on, so the image pans instead. setImage must be
 * called before a move event arrives, because image is dereferenced there whenever isRotate is
 * false.
 */
public class MyViewPager extends ViewPager {
	private ImageViewTouch image;
	/**
	 * While true, move events are never intercepted, so paging by drag stops.
	 */
	private boolean isRotate = false;
	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private float oldX;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean res;
		switch (ev.getAction()) {
		// ACTION_DOWN records the x position and falls through into default, so super still sees
		// the down event.
		case MotionEvent.ACTION_DOWN:
			oldX = ev.getX();
		default:
		res = super.onInterceptTouchEvent(ev);
		break;
		case MotionEvent.ACTION_MOVE:
			float newX = ev.getX();
			// oldX changes only on ACTION_DOWN, so direction is judged from where the gesture
			// began; no movement counts as the first case.
			if(newX >= oldX){
				if(!isRotate && !image.canScroll(1))
					res = super.onInterceptTouchEvent(ev);
				else {
					res = false;
				}
			}else{
				if(!isRotate && !image.canScroll(-1))
					res = super.onInterceptTouchEvent(ev);
				else{
					res = false;
				}
			}
		}

		return res;
	}
	public void setImage(ImageViewTouch image){
		this.image = image;
	}
	public boolean isRotate() {
		return isRotate;
	}
	public void setRotate(boolean isRotate) {
		this.isRotate = isRotate;
	}
}
