package com.lorsatec.sdk.p2p.device.model;

/**
 * feature from LSEA, but not supporting light bightness controller
 * @hide
 */
public class ModelWAPP_LSEAB extends ModelWAPP_LSEA {
	public ModelWAPP_LSEAB() {

	}
	@Override
	public boolean isSupportLightBrightnessController() {
		return false;
	}
	
}
