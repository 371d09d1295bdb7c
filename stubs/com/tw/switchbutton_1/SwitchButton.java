/*
 * Stand-in for the outside switch widget library com.tw.switchbutton_1 (not served by any Maven
 * repository): a plain CompoundButton that toggles on click and tells whether the current change
 * comes from the user's own touch or click rather than from setChecked in code.
 */
package com.tw.switchbutton_1;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchButton extends CompoundButton {
    private boolean userTouch = false;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        userTouch = true;
        try {
            return super.performClick();
        } finally {
            userTouch = false;
        }
    }

    public boolean userTouchSwitchButton() {
        return userTouch;
    }
}
