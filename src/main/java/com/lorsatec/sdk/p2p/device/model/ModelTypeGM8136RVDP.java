/*
 * Describes a GM8136-based model whose capability queries mark it as an RVDP unit with doorbell
 * functions on: one-way intercom, speaker volume, two door locks, audio notification, melodies,
 * extension doorbell and outdoor bell. Camera-side features such as PTZ, screen orientation, real
 * multi-channel and software enhancement are reported off. Any query not overridden here falls
 * through to ModelTypeGM8136.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelTypeGM8136RVDP extends ModelTypeGM8136 {
    /**
     * Runs the parent constructor first, then replaces the object-detect list so only codes 0x00
     * and 0x03 are offered. The assignment comes after super(), so it overrides whatever the
     * parent initialised.
     */
    protected ModelTypeGM8136RVDP() {
        super();

        bytesSupportObjectDetectModes = new byte[]{ 0x00, 0x03 };
    }

    //region Features control

    @Override
    public boolean isSupportBiDirectionalIntercom() {
        return false;
    }

    @Override
    public boolean isSupportIntercom() {
        return true;
    }

    @Override
    public boolean isSupportDoorbellSpeakerVolume() {
        return true;
    }

    @Override
    public boolean isSupportDoorLock1() {
        return true;
    }

    @Override
    public boolean isSupportDoorLock2() {
        return true;
    }

    @Override
    public boolean isSupportAudioNotification() {
        return true;
    }

    @Override
    public boolean isSupportMelody() {
        return true ;
    }

    @Override
    public boolean isSupportNextMelodyTrack() {
        return true;
    }

    @Override
    public boolean isSupportRealMultiChannel() {
        return false;
    }

    @Override
    public boolean isSupportExtensionDoorbell() {
        return true;
    }

    @Override
    public boolean isSupportNextMelodyVolume() {
        return true;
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
    public boolean isSupportSoftwareEnhancement() {
        return false;
    }

    @Override
    public boolean isSupportOutdoorBellEnable() {
        return true;
    }

    @Override
    public boolean isSupportNotificationLanguage() {
        return false;
    }

    @Override
    public boolean isRVDP() {
        return true;
    }

    @Override
    public boolean isSupportPTZ() {
        return false;
    }

    @Override
    public boolean isSupportPTZ_Advanced() {
        return false;
    }
    //endregion
}
