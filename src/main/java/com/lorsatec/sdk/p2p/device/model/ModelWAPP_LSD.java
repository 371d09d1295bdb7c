/*
 * Capability profile on the same parent, overriding five answers: 1080p maximum video, audio and
 * intercom on, brightness modes and software motion detection off, all else inherited.
 */
package com.lorsatec.sdk.p2p.device.model;

/**
 * no software motion detect/brightness mode <br/>
 * supports audio/intercom
 */
public class ModelWAPP_LSD extends ModelWAPP_LS {
	@Override
	public String getMaxVideoMode() {
		return "1080p";
	}
	@Override
	public boolean isSupportVideoBrightnessModes() {
		return false;
	}
	@Override
	public boolean isSupportAudio() {
		return true;
	}
	
	@Override
	public boolean isSupportIntercom() {
		return true;
	}
	
	@Override
	public boolean isSupportSwMotionDetect() {
		return false;
	}
}
