/*
 * Animates a CircleView's sweep by linear interpolation from a start angle to a target. On each
 * frame it sets the new angle and requests layout so the view is redrawn. The int "day" arguments
 * are used directly as degrees.
 */
package com.lorsatec.sdk.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CircleViewAnimation extends Animation {
    private float oldAngle;
    private float newAngle;
    private CircleView circle;

    public CircleViewAnimation(CircleView circle, int newDay) {
        this.oldAngle = circle.getAngle();
        this.newAngle = newDay;
        this.circle = circle;
    
    }
    
    public CircleViewAnimation(CircleView circle, int oldDay, int newDay){
        this.oldAngle = oldDay;
        this.newAngle = newDay;
        
        this.circle = circle;
        // Shows the start angle at once, before the first frame runs.
        this.circle.setAngle(oldDay);
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        
        // Example: old 0, new 280 at interpolatedTime 0.5 gives 140.
        float angle = oldAngle + ((newAngle - oldAngle) * interpolatedTime);

        circle.setAngle(angle);
        circle.requestLayout();
    }

}
