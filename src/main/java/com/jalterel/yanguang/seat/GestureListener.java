/*
 * Handles gestures on a SeatView: a scroll only repaints the view, and a single tap is converted
 * to a row and column that toggles that grid cell between state 1 and state 3. Each change from 1
 * to 3 lowers the count from getImaxPay by one and each change back raises it, within
 * ShowActivity.quota. The view's click listener is told of every change. Other gestures return
 * false or use the default handling.
 */
package com.jalterel.yanguang.seat;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.jalterel.yanguang.activity.ShowActivity;
import com.jalterel.yanguang.app.AppContext;

import java.util.ArrayList;

 class GestureListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * SsView传过来的对象
	 */
	private SeatView mSsView;

	GestureListener(SeatView paramSSView) {
		this.mSsView = paramSSView;
	}

	@Override
	public boolean onDoubleTap(MotionEvent paramMotionEvent) {
		return super.onDoubleTap(paramMotionEvent);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent paramMotionEvent) {
		return super.onDoubleTapEvent(paramMotionEvent);
	}

	@Override
	public boolean onDown(MotionEvent paramMotionEvent) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent paramMotionEvent1,
			MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent paramMotionEvent) {

	}

	@Override
	public boolean onScroll(MotionEvent paramMotionEvent1,
			MotionEvent paramMotionEvent2, float x_scroll_distance, float y_scroll_distance) {
		this.mSsView.invalidate();
		return false;
	}

	@Override
	public void onShowPress(MotionEvent paramMotionEvent) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent paramMotionEvent) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent tap_event) {

		// 点击位置换算为列号和行号
		int px = SeatView.columnAt(this.mSsView, (int) tap_event.getX());
		// columnAt and rowAt turn the tap's pixel position into grid indices; the bounds checks
		// below ignore taps outside the grid, including negative indices.
		int py = SeatView.rowAt(this.mSsView, (int) tap_event.getY());

		if (py >= 0 && py < SeatView.getSeatList(this.mSsView).size()) {
			if (px >= 0 && px < ((ArrayList) SeatView.getSeatList(this.mSsView).get(py)).size()) {
				ArrayList<Integer> rowConditions = (ArrayList) SeatView.getSeatList(this.mSsView).get(py);
				int iSeat = rowConditions.get(px);
				switch (iSeat) {
				// Selecting needs a listener and a remaining count from 1 up to quota; e.g. with
				// quota 4 and count 0, a toast naming the limit appears and the cell stays 1.
				case 1:
					if(SeatView.getOnSeatClickListener(this.mSsView) != null && this.mSsView.getImaxPay() <= ShowActivity.quota && this.mSsView.getImaxPay() > 0) {
						this.mSsView.setImaxPay(this.mSsView.getImaxPay()-1);
						rowConditions.set(px, 3);
						SeatView.getOnSeatClickListener(this.mSsView).onSeatSelected(px, py,false);
					}else {
						Toast toast = Toast.makeText(AppContext.appContext,"最多只能选"+ShowActivity.quota+"张",Toast.LENGTH_SHORT);
						toast.show();
					}
					break;
					case 3:
					// Deselecting gives one back to the count; with no listener the cell stays 3
					// and no message is shown.
					if(SeatView.getOnSeatClickListener(this.mSsView) != null && this.mSsView.getImaxPay() <= ShowActivity.quota && this.mSsView.getImaxPay() >= 0) {
						this.mSsView.setImaxPay(this.mSsView.getImaxPay()+1);
						rowConditions.set(px, 1);
						SeatView.getOnSeatClickListener(this.mSsView).onSeatDeselected(px, py,false);
					}
					break;
				}
			}
		}
		// The view is marked tapped even when the tap missed every seat, and it is repainted only
		// while the count stays between 0 and quota.
		SeatView.setTapped(this.mSsView, true);
		if(this.mSsView.getImaxPay() <= ShowActivity.quota && this.mSsView.getImaxPay() >= 0)
			this.mSsView.postInvalidate();
		return false;
	}
}
