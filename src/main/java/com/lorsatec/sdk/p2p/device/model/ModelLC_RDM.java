/*
 * ModelTypeRTS3904N answers for a model with a light switch, PIR motion detection and intercom.
 * Software motion detection, motion mask, software enhancement, screen orientation, security
 * disable, PTZ, advanced PTZ and video brightness modes are reported as unsupported.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelLC_RDM extends ModelTypeRTS3904N
{
	@Override
	public boolean isSupportLightSwitch()
	{
		return true;
	}

	@Override
	public boolean isSupportPirMotionDetect()
	{
		return true;
	}

	@Override
	public boolean isSupportSwMotionDetect()
	{
		return false;
	}

	@Override
	public boolean isSupportMotionMask() {
		return false;
	}

	@Override
	public boolean isSupportIntercom()
	{
		return true;
	}
	
	@Override
	public boolean isSupportSoftwareEnhancement()
	{
		return false;
	}

	@Override
	public boolean isSupportScreenOrientation()
	{
		return false;
	}
	
	@Override
	public boolean isSupportSecurityDisable()
	{
		return false;
	}
	
	@Override
	public boolean isSupportPTZ_Advanced()
	{
		return false;
	}

	@Override
	public boolean isSupportPTZ()
	{
		return false;
	}

	@Override
	public boolean isSupportVideoBrightnessModes()
	{
		return false;
	}
}
