/*
 * Draws a ring as two arcs that both start at the top: a full grey 360-degree track, then a red
 * arc of angle degrees over it. The bounding rect is computed in onSizeChanged from the smaller
 * side and inset by half the stroke, so the stroke stays inside a centred square. onDraw needs
 * that rect, so it depends on a size pass having run. setAngle and the setters never invalidate,
 * so callers such as CircleViewAnimation must trigger the redraw.
 */
package com.lorsatec.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    private Paint paint;
    private Paint paintBackground;
    private int strokeWidth = 40;
    private RectF rect;
    private float angle;
    /**
     * Canvas angles run clockwise from three o'clock, so 270 degrees is twelve o'clock.
     */
    private static final int START_ANGLE_POINT = 270;
    private int viewWidth;
    private int viewHeight;

    public CircleView(Context context, AttributeSet att) {
        super(context, att);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0xffff0000);

        paintBackground = new Paint();
        paintBackground.setAntiAlias(true);
        paintBackground.setStyle(Paint.Style.STROKE);
        paintBackground.setStrokeWidth(strokeWidth);
        paintBackground.setColor(0xff888888);

        // Initial sweep before any caller sets one.
        angle = 280;
    }
    
    /**
     * Example with w=300, h=200, stroke 40: displayWidth 100, circleWidth 200, offsets 50 and 0,
     * halfStroke 20, giving RectF(70,20,230,180). An odd smaller side loses one pixel, because
     * 201/2*2 is 200.
     */
    private RectF getRectF(int w, int h, int strokeWidth){
        int displayWidth = Math.min(w,h)/2;
        int halfStroke = strokeWidth/2;
        int circleWidth = displayWidth * 2;
        int horizontalCenter = (w-circleWidth) / 2;
        int verticalCenter = (h-circleWidth) / 2;
        
        return new RectF(horizontalCenter + halfStroke,
                verticalCenter + halfStroke,
                horizontalCenter + circleWidth - halfStroke,
                verticalCenter + circleWidth -halfStroke);
    }
            
    public float getAngle() {
        return angle;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawArc(rect, START_ANGLE_POINT, 360, false, paintBackground);
        // A sweep of 360 or more draws the whole ring.
        canvas.drawArc(rect, START_ANGLE_POINT, angle, false, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        // Size is kept so setStrokeWidth can rebuild the rect without waiting for another size
        // change.
        rect = getRectF(w, h, strokeWidth);
        viewWidth = w;
        viewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    /**
     * Only stores the value, so the arc updates on the next draw.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setBackgroundColor(int color){
        paintBackground.setColor(color);
    }
    
    public void setColor(int color){
        this.paint.setColor(color);
    }
    
    /**
     * Called before the first size pass, this builds the rect from a 0x0 size; onSizeChanged later
     * replaces it. Nothing is invalidated here.
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
                
        rect = getRectF(viewWidth, viewHeight, strokeWidth);
        paintBackground.setStrokeWidth(strokeWidth);
        paint.setStrokeWidth(strokeWidth);
    }
}
