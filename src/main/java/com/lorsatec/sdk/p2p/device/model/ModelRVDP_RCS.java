/*
 * ModelTypeRTS3904RVDP answers without bidirectional intercom, a second door lock or doorbell
 * speaker volume.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelRVDP_RCS extends ModelTypeRTS3904RVDP
{
	@Override
	public boolean isSupportBiDirectionalIntercom()
	{
		return false;
	}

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
