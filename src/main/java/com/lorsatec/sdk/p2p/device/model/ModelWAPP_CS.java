/*
 * GM8136 variant that overrides five feature answers from ModelTypeGM8136: PIR motion detection
 * on, and PTZ, advanced PTZ, security disable and software enhancement off.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelWAPP_CS extends ModelTypeGM8136 {

    //region Features control

    @Override
    public boolean isSupportSoftwareEnhancement() {
        return false;
    }

    @Override
    public boolean isSupportPTZ() {
        return false;
    }

    @Override
    public boolean isSupportPTZ_Advanced() {
        return false;
    }

    @Override
    public boolean isSupportPirMotionDetect() {
        return true;
    }

    @Override
    public boolean isSupportSecurityDisable() {
        return false;
    }

    //endregion

}
