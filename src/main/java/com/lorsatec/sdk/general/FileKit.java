/*
 * Builds local-time snapshot file names and writes a bitmap to a path as a JPEG at quality 80,
 * reporting success as a boolean.
 */
package com.lorsatec.sdk.general;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Snapshot files: time-stamped names and JPEG saving, as P2PDev names and saves its screenshots.
 */
public class FileKit {

    public static String getFileNameWithTime() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January gives 0 and needs the +1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);

        // Milliseconds are not zero-padded: 2024-01-05 09:30:07.045 gives
        // "20240105_093007_45.jpg".
        return String.format("%04d%02d%02d_%02d%02d%02d_%d.jpg", year, month, day, hour, minute, second, millisecond);
    }

    public static boolean saveImage(String path, Bitmap bmp) {
        // A null or empty path returns false before any file is opened.
        if (path == null || path.length() <= 0) {
            return false;
        }

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            // Any exception, including a null bitmap or an unwritable path, ends here and returns
            // false after closing the stream if it was opened.
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        }
    }
}
