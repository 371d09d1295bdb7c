package com.lorsatec.sdk.general;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /**
     * dp to pixels at the screen density, e.g. 2 dp is 6 px at 480 dpi.
     */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
