/*
 * Capability profile on the GM8136 type that turns off timestamp, motion mask, software
 * enhancement, disabling security and both PTZ levels, while turning on PIR motion detection and
 * the light switch.
 */
package com.lorsatec.sdk.p2p.device.model;

/**
 * no ptz/advanced ptz<br/>
 * no motion mask/software enhancement/timestamp/disable security/
 * 
 */
public class ModelWAPP_MS extends ModelTypeGM8136 {

	@Override
	public boolean isSupportTimeStamp() {
		return false;
	}
	@Override
	public boolean isSupportMotionMask() {
		return false;
	}
	
	@Override
	public boolean isSupportSoftwareEnhancement() {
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
	public boolean isSupportPTZ() {
		return false;
	}
	@Override
	public boolean isSupportPTZ_Advanced() {
		return false;
	}
	
	@Override
	public boolean isSupportLightSwitch() {
		return true;
	}

}
