/*
 * Capability profile on the GM8136 type that reports a fish-eye lens and intercom, and turns off
 * software enhancement, both PTZ levels and disabling security.
 */
package com.lorsatec.sdk.p2p.device.model;

/**
 * support fish eye lens
 * no softwareEnhance/ePTZ/advancedPTZ/disableSecurity
 */
public class ModelWAPP_NS extends ModelTypeGM8136 {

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
	public boolean isSupportSecurityDisable() {
		return false;
	}

	@Override
	public boolean isSupportIntercom() {
		return true;
	}

	public ModelWAPP_NS() {

	}
	
	@Override
	public boolean isSupportFishEyeLens() {
		return true;
	}
	
}
