package com.velvalia.main;

//holds flags that are shared
//between activities or objects
public class GlobalFlags {
    /**
     * Static, so the value is shared process-wide and lasts until the process ends.
     */
    public static boolean sharedFlag = false;
}
