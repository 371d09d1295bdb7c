/*
 * Capability profile on the RTS3904N type with the same overrides as RCS, except that audio, PTZ
 * and advanced PTZ are reported as supported.
 */
package com.lorsatec.sdk.p2p.device.model;

/**
 * 1080P</br>
 * NO soft motion detect,no Light Switch,with Light Brightness
 * controller</br>
 * Camera model name : RJS</br>
 * 
 */
@SuppressWarnings("deprecation")
public class ModelWAPP_RJS extends ModelTypeRTS3904N {

	/**
	 * Replaces the inherited object-detect mode list with the same two-entry array RCS uses.
	 */
	protected ModelWAPP_RJS() {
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

	@Override
	public boolean isSupportAudio() {
		return true;
	}

	@Override
	public boolean isSupportSmartPirMotionDetect() {
		return true;
	}
	
	/**
	 * Plain PIR is off while smart PIR is on, so only the smart detection option is reported for
	 * this model.
	 */
	@Override
	public boolean isSupportPirMotionDetect() {
		return false;
	}

	/**
	 * PTZ and advanced PTZ are both on here, the main difference from RCS besides audio.
	 */
	@Override
	public boolean isSupportPTZ() {
		return true;
	}

	@Override
	public boolean isSupportPTZ_Advanced() {
		return true;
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
