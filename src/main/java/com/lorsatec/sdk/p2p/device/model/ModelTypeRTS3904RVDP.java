/*
 * Turns the RTS3904 camera into an RVDP unit by inheriting all of ModelTypeRTS3904 and overriding
 * only doorbell-related answers. It turns on RVDP status, one-way and two-way intercom, speaker
 * volume, both door locks, audio notification, melodies, local doorbell and outdoor bell. It turns
 * off screen orientation and real multi-channel. Video, detection and lookup behaviour stay as in
 * the parent.
 */
package com.lorsatec.sdk.p2p.device.model;

/**
 * RTS3904 / RVDP series.
 */
public class ModelTypeRTS3904RVDP extends ModelTypeRTS3904 {
    @Override
    public boolean isRVDP() {
        return true;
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
    public boolean isSupportScreenOrientation() {
        return false;
    }

    @Override
    public boolean isSupportNotificationLanguage() {
        return false;
    }

    @Override
    public boolean isSupportOutdoorBellEnable() {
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
        return true;
    }

    @Override
    public boolean isSupportNextMelodyTrack() {
        return true;
    }

    @Override
    public boolean isSupportBiDirectionalIntercom() {
        return true;
    }

    @Override
    public boolean isSupportRealMultiChannel() {
        return false;
    }

    @Override
    public boolean isSupportLocalDoorbell() {
        return true;
    }
}
