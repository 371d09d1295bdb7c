/*
 * Capability profile that keeps its parent's answers except 1080p maximum video and no brightness
 * modes or software motion detection.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelWAPP_LSC extends ModelWAPP_LS {

	@Override
	public String getMaxVideoMode() {
		return "1080p";
	}

	@Override
	public boolean isSupportVideoBrightnessModes() {
		return false;
	}

	
	@Override
	public boolean isSupportSwMotionDetect() {
		return false;
	}
}
