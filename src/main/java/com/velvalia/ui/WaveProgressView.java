/*
 * Paints a fill gauge: the background stretched to the view, a closed path with a wavy top whose
 * height follows m_Current, and centred text. Every setter stores its value and calls
 * invalidate(), and onDraw rebuilds the whole picture from the fields.
 */
package com.velvalia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A level gauge: the background drawable filled from the bottom up to the current percentage
 * with a wave of the given height and length, and a text in the middle.
 */
public class WaveProgressView extends View {

	private int m_Current = 0;
	private String m_Text = "";
	private float m_WaveHeight = 0f;
	private float m_WaveLength = 30f;
	private Drawable m_Background;
	private final Paint m_WavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint m_TextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path m_Path = new Path();

	public WaveProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_WavePaint.setColor(Color.YELLOW);
		m_TextPaint.setColor(Color.WHITE);
		m_TextPaint.setTextAlign(Paint.Align.CENTER);
		m_TextPaint.setTextSize(40);
	}

	public void setWaveBackground(Drawable drawable) {
		m_Background = drawable;
		invalidate();
	}

	public void setWaveColor(String color) {
		m_WavePaint.setColor(Color.parseColor(color));
		invalidate();
	}

	public void setWave(float waveHeight, float waveLength) {
		m_WaveHeight = waveHeight;
		// A non-positive length falls back to 30, which also keeps the draw loop advancing.
		m_WaveLength = waveLength > 0 ? waveLength : 30f;
		invalidate();
	}

	public void setTextStyle(String color, int size) {
		m_TextPaint.setColor(Color.parseColor(color));
		m_TextPaint.setTextSize(size);
		invalidate();
	}

	public void setCurrent(int current, String text) {
		m_Current = Math.max(0, Math.min(100, current));
		m_Text = text == null ? "" : text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (m_Background != null) {
			m_Background.setBounds(0, 0, w, h);
			m_Background.draw(canvas);
		}
		// This is the y of the wave's baseline, measured from the top; for example, h = 200 at 25
		// percent gives 150.
		float level = h - h * m_Current / 100f;
		m_Path.reset();
		m_Path.moveTo(0, level);
		for (float x = 0; x < w; x += m_WaveLength) {
			// Each step adds a crest above the level, then a trough below it, each half a wave
			// length wide; whole waves are added until x reaches w, so the path can end past the
			// right edge.
			m_Path.rQuadTo(m_WaveLength / 4, -m_WaveHeight, m_WaveLength / 2, 0);
			m_Path.rQuadTo(m_WaveLength / 4, m_WaveHeight, m_WaveLength / 2, 0);
		}
		m_Path.lineTo(w, h);
		m_Path.lineTo(0, h);
		m_Path.close();
		if (m_Current > 0)
			canvas.drawPath(m_Path, m_WavePaint);
		// ascent is negative, so shifting the baseline by -(ascent + descent) / 2 centres the text
		// vertically; for example, ascent -30 and descent 8 move it 11 down.
		canvas.drawText(m_Text, w / 2f, h / 2f - (m_TextPaint.ascent() + m_TextPaint.descent()) / 2, m_TextPaint);
	}
}
