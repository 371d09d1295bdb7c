/*
 * Capability profile on the GM8136 type that turns on intercom and turns off disabling security,
 * software enhancement and both PTZ levels; PSB inherits it unchanged.
 */
package com.lorsatec.sdk.p2p.device.model;

/**
 * no PTZ/ software ehancement/ advanced ptz
 */
public class ModelWAPP_PSA extends ModelTypeGM8136 {
	@Override
	public boolean isSupportIntercom() {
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
	public boolean isSupportSoftwareEnhancement() {
		return false;
	}
	@Override
	public boolean isSupportPTZ_Advanced() {
		return false;
	}
}
