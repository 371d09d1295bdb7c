/*
 * Plain stand-in for the native 360° renderer (AVS360, can't be had): keeps the output size and
 * clears the viewport on each run instead of de-warping the fish-eye picture.
 */
package com.GARTANEX.Avisonic;

import android.opengl.GLES20;

public class AVS360LIB {
    private static int outWidth, outHeight;

    public static void AVS360_CleanGL() {
    }

    public static void AVS360_SetInputMode(int mode) {
    }

    public static void AVS360_DisplayMode(int mode) {
    }

    public static void AVS360_InitialGL(int inWidth, int inHeight, int outW, int outH, int inputStreamMode, int outputMode, byte[] parameter) {
        outWidth = outW;
        outHeight = outH;
    }

    public static void AVS360_InvertColor(int invert) {
    }

    public static void AVS360_SetInputMirror(int mirror) {
    }

    public static void AVS360_SetInputFlip(int flip) {
    }

    public static void AVS360_SetSingleFisheye(byte[] layout, int mode) {
    }

    public static void Buffer2Texture(byte[] y, byte[] u, byte[] v) {
    }

    public static void AVS360_RunProcess_texture_In(int textureId, byte[] a, byte[] b, byte[] c) {
        GLES20.glViewport(0, 0, outWidth, outHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public static void AVS360_RunProcess_Buffer_In(byte[] a, byte[] b, byte[] c) {
        GLES20.glViewport(0, 0, outWidth, outHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
