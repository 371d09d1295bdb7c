/*
 * Values for the Galaxy S5, chosen by model prefix or by an exact name from the list. Each value
 * here equals its disabled counterpart: 3.0, 1.0, 2.25, 3 and 1. So setEnabled has no effect on
 * what this class returns.
 */
package com.lorsatec.sdk.p2p.device.intercom;

import java.util.Arrays;
import java.util.List;

/**
 * Summary:
 *   SamsungGalaxyS5
 */

public class SamsungGalaxyS5 extends AudioRecordPara {
    static protected boolean isMe(String deviceName) {
        // The prefixes accept any suffix, such as "SM-G900F". List entries must match the whole
        // name, because List.contains uses equals. getAudioRecordPara runs this only after the S6
        // test fails.
        return  deviceName.startsWith("SM-G900") ||
                deviceName.startsWith("SM-G906") ||
                specialDeviceName.contains(deviceName);
    }

    @Override
    public float getAmpAtoD() {
        return enabled ? 3.0f + 0f : AMP_A_TO_D_DISABLE;
    }

    @Override
    public float getAmpDtoA() {
        return enabled ? 1.0f + 0f : AMP_D_TO_A_DISABLE;
    }

    @Override
    public float getAmpDtoAOneWay() {
        return enabled ? 1.0f + 1.25f : AMP_D_TO_A_ONE_WAY_DISABLE;
    }

    @Override
    public int getAudioMode() {
        return enabled ? 3 : AUDIO_MODE_DISABLE;
    }

    @Override
    public int getRecordMode() {
        // Record mode 1 is the same as RECORD_MODE_DISABLE, unlike the 7 the other classes use
        // while enabled.
        return enabled ? 1 : RECORD_MODE_DISABLE;
    }

    /*============================================================
     *  定義私有變數，所有例外的 Device Name
     *==========================================================*/
    private static List<String> specialDeviceName = Arrays.asList(
            "SC-04F",
            "SCL23",
            "SAMSUNG-SM-G900AZ",
            "SAMSUNG-SM-G900A",
            "SM-S903VL");
}
