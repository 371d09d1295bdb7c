/*
 * Values every AudioRecordPara subclass supplies: three float gains and two integer modes.
 */
package com.lorsatec.sdk.p2p.device.intercom;

/**
 * Summary:
 *   Available parameters
 */

public interface Parameter {
    float getAmpAtoD();
    float getAmpDtoA();
    float getAmpDtoAOneWay();

    int getAudioMode();
    int getRecordMode();
}
