/*
 * GM8136 variant capped at 720p. It turns off audio, PTZ, advanced PTZ, motion mask, screen
 * orientation, security disable and software enhancement, and turns on light switch and PIR motion
 * detection. Other answers come from ModelTypeGM8136.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelWAPP_LS extends ModelTypeGM8136 {

    @Override
    public String getMaxVideoMode() {
        return "720p";
    }

    //region Features control


    @Override
    public boolean isSupportPTZ() {
        return false;
    }

    @Override
    public boolean isSupportPTZ_Advanced() {
        return false;
    }

    @Override
    public boolean isSupportAudio() {
        return false;
    }

    /**
     * Only the light switch is turned on here; the other light queries are inherited.
     */
    @Override
    public boolean isSupportLightSwitch() {
        return true;
    }

    @Override
    public boolean isSupportSoftwareEnhancement() {
        return false;
    }

    @Override
    public boolean isSupportScreenOrientation() {
        return false;
    }

    @Override
    public boolean isSupportSecurityDisable() {
        return false;
    }

    @Override
    public boolean isSupportMotionMask() {
        return false;
    }

    @Override
    public boolean isSupportPirMotionDetect() {
        return true;
    }

    //endregion

}
