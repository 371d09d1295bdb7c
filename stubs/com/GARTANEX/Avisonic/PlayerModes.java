/*
 * Stand-in for the native 360° renderer's mode constants (the renderer can't be had): fish-eye
 * input, decoder texture input (mode 8), plain output.
 */
package com.GARTANEX.Avisonic;

public class PlayerModes {
    public static final int DEFAULT_INPUT_MODE = 0;
    public static final int DEFAULT_INPUT_STREAM_MODE = 8;
    public static final int DEFAULT_OUTPUT_MODE = 0;
}
