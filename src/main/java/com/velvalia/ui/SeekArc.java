/*
 * Draws a gray track arc with a yellow progress arc on top and turns touches into a progress
 * value. Touches are converted to an angle, updateProgress clamps the result and notifies the
 * listener only when it changes, and onDraw repaints from the stored value.
 */
package com.velvalia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar drawn as an arc: progress 0 to 100 over a 270 degree sweep that opens at the bottom.
 */
public class SeekArc extends View {

	public interface OnSeekArcChangeListener {
		void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekArc seekArc);

		void onStopTrackingTouch(SeekArc seekArc);
	}

	private static final int MAX = 100;
	/**
	 * Canvas angles run clockwise from the positive x axis, so 135 is lower left and the sweep
	 * ends at 45, lower right.
	 */
	private static final float START_ANGLE = 135f;
	private static final float SWEEP_ANGLE = 270f;

	private int m_Progress = 0;
	private OnSeekArcChangeListener m_Listener;
	private final Paint m_ArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_ProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF m_ArcRect = new RectF();

	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_ArcPaint.setStyle(Paint.Style.STROKE);
		m_ArcPaint.setStrokeWidth(8f);
		m_ArcPaint.setColor(Color.GRAY);
		m_ProgressPaint.setStyle(Paint.Style.STROKE);
		m_ProgressPaint.setStrokeWidth(8f);
		m_ProgressPaint.setColor(Color.YELLOW);
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
		m_Listener = listener;
	}

	public int getProgress() {
		return m_Progress;
	}

	public void setProgress(int progress) {
		updateProgress(progress, false);
	}

	private void updateProgress(int progress, boolean fromUser) {
		progress = Math.max(0, Math.min(MAX, progress));
		// The early return means a drag within one step sends no repeated callbacks, and
		// setProgress(0) on a new view sends none.
		if (progress == m_Progress)
			return;
		m_Progress = progress;
		if (m_Listener != null)
			m_Listener.onProgressChanged(this, progress, fromUser);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = m_ArcPaint.getStrokeWidth();
		// The stroke is centred on the arc, so insetting by its full width keeps it inside the
		// view bounds.
		m_ArcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(m_ArcRect, START_ANGLE, SWEEP_ANGLE, false, m_ArcPaint);
		canvas.drawArc(m_ArcRect, START_ANGLE, SWEEP_ANGLE * m_Progress / MAX, false, m_ProgressPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (m_Listener != null)
				m_Listener.onStartTrackingTouch(this);
			updateOnTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			updateOnTouch(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (m_Listener != null)
				m_Listener.onStopTrackingTouch(this);
			break;
		}
		// Returning true on ACTION_DOWN is what makes the view receive the later MOVE and UP
		// events.
		return true;
	}

	private void updateOnTouch(MotionEvent event) {
		// The angle of the touch from the centre, measured clockwise from the arc's start. Touches
		// in the gap at the bottom are ignored.
		double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
		// For a touch straight above the centre, atan2 gives -90 and (-90 - 135 + 720) % 360 =
		// 135, so progress is round(135 * 100 / 270) = 50; a touch straight below gives 315 and is
		// dropped.
		angle = (angle - START_ANGLE + 720) % 360;
		if (angle > SWEEP_ANGLE)
			return;
		updateProgress((int) Math.round(angle * MAX / SWEEP_ANGLE), true);
	}
}
