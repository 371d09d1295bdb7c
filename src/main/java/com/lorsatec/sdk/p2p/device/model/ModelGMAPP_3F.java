/*
 * ModelGMAPP_3D answers, with sensitivity setting, PIR motion detect and object detect modes
 * additionally reported as supported.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelGMAPP_3F extends ModelGMAPP_3D
{
	@Override
	public boolean isSupportSensitivitySetting()
	{
		return true;
	}

	@Override
	public boolean isSupportPirMotionDetect()
	{
		return true;
	}

	@Override
	public boolean isSupportObjectDetectModes()
	{
		return true;
	}

}
