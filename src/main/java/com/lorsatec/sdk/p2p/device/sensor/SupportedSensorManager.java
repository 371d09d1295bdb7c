/*
 * Turns a list of sensor type ids into nine support flags, set once in the constructor and read
 * back through the interface getters. Every flag starts false, so any kind whose id never appears
 * stays unsupported.
 */
package com.lorsatec.sdk.p2p.device.sensor;

public class SupportedSensorManager  implements SupportedSensorInterface{
    /**
     * Protected, so subclasses and classes in this package can set these flags directly as well as
     * through the constructor; each getter below returns its field unchanged.
     */
    protected boolean isSupportMagnetic = false;
    protected boolean isSupportPir = false;
    protected  boolean isSupportRemote = false;
    protected boolean isSupportIndoorSiren = false;
    protected boolean isSupportPowerSwitch = false;
    protected boolean isSupportSmokeDetector = false;
    protected boolean isSupportButton = false;
    protected boolean isSupportTag = false;
    protected boolean isSupportDoorchime = false;

    @Override
    public boolean isSupportButton() {
        return isSupportButton;
    }

    @Override
    public boolean isSupportDoorchime() {
        return isSupportDoorchime;
    }

    @Override
    public boolean isSupportIndoorSiren() {
        return isSupportIndoorSiren;
    }

    @Override
    public boolean isSupportMagnetic() {
        return isSupportMagnetic;
    }

    @Override
    public boolean isSupportPir() {
        return isSupportPir;
    }

    @Override
    public boolean isSupportPowerSwitch() {
        return isSupportPowerSwitch;
    }

    @Override
    public boolean isSupportRemote() {
        return isSupportRemote;
    }

    @Override
    public boolean isSupportSmokeDetector() {
        return isSupportSmokeDetector;
    }

    @Override
    public boolean isSupportTag() {
        return isSupportTag;
    }

    /**
     * Leaves every flag false, as for a device that reports no sensors.
     */
    public SupportedSensorManager(){}
    /**
     * Expects a non-null array, because a null one makes the for-each throw NullPointerException.
     * Ids are compared as signed bytes, order does not matter, and a repeated id just sets the
     * same flag again. For example, {17, 99, 17} sets only isSupportPir.
     */
    public SupportedSensorManager(byte[] sensorIds){
        // map each sensor type id to its support flag
        for(byte sensorId : sensorIds){
            switch (sensorId){
                case 16:
                    isSupportMagnetic = true;
                    break;

                case 17:
                    isSupportPir = true;
                    break;

                case 22:
                    isSupportRemote = true;
                    break;

                case 37:
                    isSupportIndoorSiren = true;
                    break;

                case 38:
                    isSupportPowerSwitch = true;
                    break;

                case 40:
                    isSupportDoorchime = true;
                    break;

                case 55:
                    isSupportSmokeDetector = true;
                    break;

                case 21:
                    isSupportButton = true;
                    break;

                case 25:
                    isSupportTag = true;
                    break;

                // Ids outside the table are ignored without error.
                default:
                    break;
            }
        }
    }
}
