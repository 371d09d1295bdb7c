/*
 * RelativeLayout that lets a single listener see each event passing through its intercept step.
 * The listener cannot change the outcome: its call returns nothing, and the superclass's intercept
 * decision is always returned. Setting a new listener replaces the old one, and null stops
 * notification.
 */
package com.lorsatec.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptTouchEventRelativeLayout extends RelativeLayout
{
	public InterceptTouchEventRelativeLayout(Context context)
	{
		super(context);
	}

	public InterceptTouchEventRelativeLayout(Context context,
			AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public InterceptTouchEventRelativeLayout(Context context,
			AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public InterceptTouchEventRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Package-private and holding one listener at a time.
	 */
	OnInterceptTouchEventListener listener = null;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (listener != null)
			listener.onInterceptTouchEvent(event);
		// The superclass decides interception, so children get events exactly as a plain
		// RelativeLayout would give them.
		return super.onInterceptTouchEvent(event);
	}

	public void setOnInterceptTouchEventListener(
			OnInterceptTouchEventListener listener)
	{
		this.listener = listener;
	}
}
