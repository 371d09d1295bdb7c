/*
 * Values for Sony phones. While enabled it gives 4.0 microphone gain, 3.0 for both playback gains,
 * and modes 3 and 7.
 */
package com.lorsatec.sdk.p2p.device.intercom;

/**
 * Summary:
 * Sony brand
 */

public class SonyBrand extends  AudioRecordPara {
    // 沒有特別指定型號的 Sony
    static protected boolean isMe(String brandName) {
        // Matched without regard to case, and tested only after both Samsung rules fail.
        return brandName.equalsIgnoreCase("sony");
    }

    @Override
    public float getAmpAtoD() {
        return enabled ? 3.0f + 1.0f : AMP_A_TO_D_DISABLE;
    }

    @Override
    public float getAmpDtoA() {
        return enabled ? 1.0f + 2.0f : AMP_D_TO_A_DISABLE;
    }

    @Override
    public float getAmpDtoAOneWay() {
        return enabled ? 1.0f + 2.0f : AMP_D_TO_A_ONE_WAY_DISABLE;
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
