/*
 * GM8136 variant that overrides four feature answers: PIR motion detection on, and advanced PTZ,
 * security disable and software enhancement off. Basic PTZ is left to ModelTypeGM8136.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelWAPP_EHS extends ModelTypeGM8136 {

    //region Features control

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

    @Override
    public boolean isSupportSoftwareEnhancement() {
        return false;
    }

    //endregion

}
