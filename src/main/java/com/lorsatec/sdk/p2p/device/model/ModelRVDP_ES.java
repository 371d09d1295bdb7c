/*
 * ModelTypeGM8136RVDP answers with a 720p maximum video mode. Adjustable video quality, doorbell
 * speaker volume, next melody track, motion mask and extension doorbell are all reported as
 * unsupported.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelRVDP_ES extends ModelTypeGM8136RVDP
{
	@Override
	public String getMaxVideoMode()
	{
		return "720p";
	}

	@Override
	public boolean isSupportAdjustVideoQuality()
	{
		return false;
	}

	@Override
	public boolean isSupportDoorbellSpeakerVolume()
	{
		return false;
	}

	@Override
	public boolean isSupportNextMelodyTrack()
	{
		return false;
	}

	@Override
	public boolean isSupportMotionMask()
	{
		return false;
	}

	@Override
	public boolean isSupportExtensionDoorbell()
	{
		return false;
	}
}
