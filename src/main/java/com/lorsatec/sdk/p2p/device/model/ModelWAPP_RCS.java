/*
 * Capability profile for a 1080p camera on the RTS3904N type that states most answers itself:
 * smart PIR instead of plain PIR; alarms, siren, motion mask, disabling security, intercom and
 * light controls on; light switch, software motion, software enhancement, audio, both PTZ levels
 * and screen orientation off.
 */
package com.lorsatec.sdk.p2p.device.model;

/**
 * RCS 1080p camera
 */
@SuppressWarnings("deprecation")
public class ModelWAPP_RCS extends ModelTypeRTS3904N {

	/**
	 * Uses the same two-entry object-detect mode array as the smart-PIR profiles built on LSE.
	 */
	protected ModelWAPP_RCS() {
		bytesSupportObjectDetectModes = new byte[] { 0, 3 };
	}

	@Override
	public boolean isSupportSecurityDisable() {
		return true;
	}

	@Override
	public boolean isSupportMotionMask() {
		return true;
	}

	@Override
	public boolean isSupportInstantAlarm() {
		return true;
	}

	@Override
	public boolean isSupportSirenAlarm() {
		return true;
	}

	@Override
	public boolean isSupportLightBrightnessController() {
		return true;
	}

	@Override
	public boolean isSupportLightOnAuto() {
		return true;
	}

	@Override
	public boolean isSupportLightOnAlways() {
		return true;
	}

	@Override
	public boolean isSupportLightSwitch() {
		return false;
	}

	@Override
	public boolean isSupportSwMotionDetect() {
		return false;
	}

	@Override
	public boolean isSupportSoftwareEnhancement() {
		return false;
	}

	/**
	 * Audio is reported off here even though intercom is reported on; RJS differs in this answer.
	 */
	@Override
	public boolean isSupportAudio() {
		return false;
	}

	@Override
	public boolean isSupportSmartPirMotionDetect() {
		return true;
	}

	@Override
	public boolean isSupportPirMotionDetect() {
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
	public boolean isSupportIntercom() {
		return true;
	}

	@Override
	public String getMaxVideoMode() {
		return "1080p";
	}
	@Override
	public boolean isSupportScreenOrientation() {
		return false;
	}

}
