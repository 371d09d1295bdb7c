/*
 * ModelRVDP_RAS answers, with RF433 door chime support added.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelRVDP_RASRA extends ModelRVDP_RAS
{
	@Override
	public boolean isSupportRf433DoorChime()
	{
		return true;
	}
}
