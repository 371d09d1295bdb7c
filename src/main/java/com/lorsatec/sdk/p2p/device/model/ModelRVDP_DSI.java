/*
 * ModelTypeGM8136RVDP answers with a 720p maximum video mode, no next melody track and Wi-Fi
 * controller support.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelRVDP_DSI extends ModelTypeGM8136RVDP
{
	@Override
	public String getMaxVideoMode()
	{
		return "720p";
	}
	
	@Override
	public boolean isSupportNextMelodyTrack()
	{
		return false;
	}

	@Override
	public boolean isSupportWifiController()
	{
		return true;
	}

}
