/*
 * Declares nine boolean queries, each answering whether a device supports one kind of sensor.
 */
package com.lorsatec.sdk.p2p.device.sensor;

public interface SupportedSensorInterface {
    boolean isSupportButton();
    boolean isSupportDoorchime();
    boolean isSupportIndoorSiren();
    boolean isSupportMagnetic();
    boolean isSupportPir();
    boolean isSupportPowerSwitch();
    boolean isSupportRemote();
    boolean isSupportSmokeDetector();
    boolean isSupportTag();
}
