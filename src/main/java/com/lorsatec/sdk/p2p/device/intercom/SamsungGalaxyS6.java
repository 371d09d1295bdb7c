/*
 * Values for the Galaxy S6, chosen by the "SM-G920" prefix or an exact listed name. While enabled
 * it returns the same numbers as SamsungBrand: 3.5, 2.5, 2.5, 3 and 7.
 */
package com.lorsatec.sdk.p2p.device.intercom;

import java.util.Arrays;
import java.util.List;

/**
 * Summary:
 *   SamsungGalaxyS6
 */

public class SamsungGalaxyS6 extends AudioRecordPara {
    static protected boolean isMe(String deviceName) {
        // This is the first rule getAudioRecordPara tests. Listed names must match exactly, while
        // the prefix accepts any suffix.
        return deviceName.startsWith("SM-G920") ||
                specialDeviceName.contains(deviceName);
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

    /*============================================================
     *  定義私有變數，所有例外的 Device Name
     *==========================================================*/
    private static List<String> specialDeviceName = Arrays.asList(
            "SAMSUNG-SM-G920AZ",
            "SAMSUNG-SM-G920A",
            "SM-S906L",
            "SM-S907VL");
}
