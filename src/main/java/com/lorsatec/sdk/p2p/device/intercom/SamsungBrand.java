/*
 * Values for Samsung phones the S6 and S5 model rules did not catch. While enabled it gives 3.5
 * microphone gain, 2.5 for both playback gains, and modes 3 and 7.
 */
package com.lorsatec.sdk.p2p.device.intercom;

/**
 * Summary:
 * Samsung brand
 */

public class SamsungBrand extends AudioRecordPara {
    // 沒有特別指定型號的三星
    static protected boolean isMe(String brandName) {
        // Compared without regard to case, so "Samsung" and "SAMSUNG" both select this class.
        return brandName.equalsIgnoreCase("samsung");
    }

    @Override
    public float getAmpAtoD() {
        return enabled ? 3.0f + 0.5f : AMP_A_TO_D_DISABLE;
    }

    @Override
    public float getAmpDtoA() {
        return enabled ? 1.0f + 1.5f : AMP_D_TO_A_DISABLE;
    }

    @Override
    public float getAmpDtoAOneWay() {
        return enabled ? 1.0f + 1.5f : AMP_D_TO_A_ONE_WAY_DISABLE;
    }

    @Override
    public int getAudioMode() {
        return enabled ? 3 : AUDIO_MODE_DISABLE;
    }

    @Override
    public int getRecordMode() {
        return enabled ? 7 : RECORD_MODE_DISABLE;
    }

}
