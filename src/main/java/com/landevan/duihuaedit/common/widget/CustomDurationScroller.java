/*
 * A Scroller whose startScroll durations are multiplied by a settable scale, which defaults to 1
 * and so leaves behaviour unchanged until setDurationScale is called.
 */
package com.landevan.duihuaedit.common.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class CustomDurationScroller extends Scroller {

	private double durationScale = 1;
	
	public CustomDurationScroller(Context context) {
		super(context);
	}
	
	public CustomDurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
	
	public void setDurationScale(double scaler) {
		durationScale = scaler;
	}
	
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// For example, duration 250 with scale 2.0 gives 500 ms; the int cast truncates any
		// fraction.
		super.startScroll(startX, startY, dx, dy, (int)(duration*durationScale));
	}
}
