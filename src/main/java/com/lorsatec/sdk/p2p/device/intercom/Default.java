/*
 * Fallback values for devices that no other rule matches. While enabled it gives 4.25 microphone
 * gain, 3.25 for both playback gains, audio mode 3 and record mode 7.
 */
package com.lorsatec.sdk.p2p.device.intercom;

/**
 * Summary:
 * Default parameter
 */

public class Default extends AudioRecordPara {
    @Override
    public float getAmpAtoD() {
        return enabled ? 3.0f + 1.25f : AMP_A_TO_D_DISABLE;
    }

    @Override
    public float getAmpDtoA() {
        return enabled ? 1.0f + 2.25f : AMP_D_TO_A_DISABLE;
    }

    @Override
    public float getAmpDtoAOneWay() {
        return enabled ? 1.0f + 2.25f : AMP_D_TO_A_ONE_WAY_DISABLE;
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
