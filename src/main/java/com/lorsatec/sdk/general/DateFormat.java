package com.lorsatec.sdk.general;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormat {

    /**
     * Formats a UTC instant in the phone's time zone, e.g. "2024-01-05 09:30:07".
     */
    public static String getLocalTime(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return format.format(new Date(timeMillis));
    }
}
