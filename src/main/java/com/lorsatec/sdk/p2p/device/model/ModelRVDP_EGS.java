/*
 * ModelTypeGM8136RVDP answers with a 720p maximum video mode and PIR motion detection added.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelRVDP_EGS extends ModelTypeGM8136RVDP
{
	@Override
	public String getMaxVideoMode()
	{
		return "720p";
	}

	@Override
	public boolean isSupportPirMotionDetect()
	{
		return true;
	}
}
