/*
 * Callback that observes events from a layout's intercept step without consuming them.
 */
package com.lorsatec.sdk.ui;

import android.view.MotionEvent;

public interface OnInterceptTouchEventListener
{
	public void onInterceptTouchEvent(MotionEvent ev);
}
