/*
 * Capability profile extending LSE, so audio, intercom and 1080p come from there. It swaps plain
 * PIR and the light switch for smart PIR detection, turns off software motion detection, and turns
 * on instant and siren alarms, motion mask, disabling security and the light brightness, auto and
 * always-on controls.
 */
package com.lorsatec.sdk.p2p.device.model;

/**
 * Smart PIR detection <br/>
 * no light switch, no software motion detect <br/>
 * supports alarm siren/motion mask
 */
public class ModelWAPP_LSEA extends ModelWAPP_LSE {

	/**
	 * Replaces the inherited object-detect mode list with a two-entry array; being protected, it
	 * is reached from subclasses or this package.
	 */
	protected ModelWAPP_LSEA() {
		bytesSupportObjectDetectModes = new byte[] { 0, 3 };
	}

	@Override
	public boolean isSupportLightSwitch() {
		return false;
	}

	@Override
	public boolean isSupportPirMotionDetect() {
		return false;
	}

	@Override
	public boolean isSupportSmartPirMotionDetect() {
		return true;
	}
	
	@Override
	public boolean isSupportSwMotionDetect() {
		return false;
	}

	@Override
	public boolean isSupportSecurityDisable() {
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
	public boolean isSupportMotionMask() {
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
}
