/*
 * ModelRVDP_RCS answers, with RF433 door chime support added.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelRVDP_RCSRA extends ModelRVDP_RCS
{
	@Override
	public boolean isSupportRf433DoorChime()
	{
		return true;
	}
}
