/*
 * ModelTypeRTS3904RVDP answers with the second door lock and doorbell speaker volume reported as
 * unsupported.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelRVDP_RAS extends ModelTypeRTS3904RVDP
{
	@Override
	public boolean isSupportDoorLock2()
	{
		return false;
	}
	
	@Override
	public boolean isSupportDoorbellSpeakerVolume()
	{
		return false;
	}
}
