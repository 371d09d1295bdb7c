package com.lorsatec.sdk.general;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Size and orientation of the screen as the given context's resources see it now.
 */
public class DisplayInformation {

    public static DisplayMetrics geDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getWidthPixels(Context context) {
        return geDisplayMetrics(context).widthPixels;
    }
}
