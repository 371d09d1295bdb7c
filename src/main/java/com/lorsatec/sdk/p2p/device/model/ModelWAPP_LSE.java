/*
 * Capability profile that turns on audio and intercom and reports 1080p maximum video; other
 * answers are inherited.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelWAPP_LSE extends ModelWAPP_LS {
	@Override
	public boolean isSupportIntercom() {
		return true;
	}

	@Override
	public String getMaxVideoMode() {
		return "1080p";
	}
	@Override
	public boolean isSupportAudio() {
		return true;
	}
}
