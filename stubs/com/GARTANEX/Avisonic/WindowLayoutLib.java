/*
 * Plain stand-in for the native 360° renderer's window layout library (can't be had): one
 * record per tile in the caller's buffer (parent size, set-up mode, four windows of latitude,
 * longitude, fov and projection), with the angle limits clamping to the visible range.
 */
package com.GARTANEX.Avisonic;

import java.nio.ByteBuffer;

public class WindowLayoutLib {
    private static final int HEAD = 12, WINDOW = 16, WINDOWS = 4;

    public static int GetLayoutSize() {
        return HEAD + WINDOW * WINDOWS;
    }

    private static ByteBuffer rec(byte[] data, int mode) {
        ByteBuffer b = ByteBuffer.wrap(data);
        b.position(Math.min(mode * GetLayoutSize(), data.length - GetLayoutSize()));
        return b.slice();
    }

    private static int win(int index, int field) {
        return HEAD + index * WINDOW + field * 4;
    }

    public static void CreateLayout(int width, int height, int setupMode, int tileCount, byte[] data) {
        for (int t = 0; t < tileCount && (t + 1) * GetLayoutSize() <= data.length; t++) {
            ByteBuffer b = rec(data, t);
            b.putInt(0, width).putInt(4, height).putInt(8, 0);
            for (int w = 0; w < WINDOWS; w++) {
                b.putFloat(win(w, 0), 90f).putFloat(win(w, 1), w * 90f).putFloat(win(w, 2), 60f).putInt(win(w, 3), 0);
            }
        }
    }

    public static int GetParentWindowWidth(byte[] data, int mode) { return rec(data, mode).getInt(0); }
    public static int GetParentWindowHeight(byte[] data, int mode) { return rec(data, mode).getInt(4); }
    public static int GetSetupMode(byte[] data, int mode) { return rec(data, mode).getInt(8); }
    public static float GetLatitude(byte[] data, int mode, int index) { return rec(data, mode).getFloat(win(index, 0)); }
    public static float GetLongitude(byte[] data, int mode, int index) { return rec(data, mode).getFloat(win(index, 1)); }
    public static float GetFov(byte[] data, int mode, int index) { return rec(data, mode).getFloat(win(index, 2)); }
    public static int GetProjectionMode(byte[] data, int mode, int index) { return rec(data, mode).getInt(win(index, 3)); }
    public static void SetLatitude(byte[] data, float v, int mode, int index) { rec(data, mode).putFloat(win(index, 0), v); }
    public static void SetLongitude(byte[] data, float v, int mode, int index) { rec(data, mode).putFloat(win(index, 1), v); }
    public static void SetFov(byte[] data, float v, int mode, int index) { rec(data, mode).putFloat(win(index, 2), v); }

    public static float limit_lati_ceiling(int projMode, float latitude, int fov) {
        return Math.max(fov / 2f, Math.min(90f, latitude));
    }

    public static float limit_lati_wall(int projMode, float latitude, int fov) {
        return Math.max(-90f + fov / 2f, Math.min(90f - fov / 2f, latitude));
    }

    public static float limit_longi_wall(int projMode, float longitude, int fov) {
        return Math.max(-90f + fov / 2f, Math.min(90f - fov / 2f, longitude));
    }
}
