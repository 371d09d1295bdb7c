/*
 * Stand-in for the Vitamio player library (not served): playback is handed on to the platform's
 * android.media.MediaPlayer, which needs no native set-up, so the library is always initialized.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean isInitialized(Context ctx) {
        return true;
    }
}
