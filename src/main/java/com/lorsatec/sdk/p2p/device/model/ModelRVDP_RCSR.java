/*
 * ModelRVDP_RCS answers plus sensor setup, with a single supported sensor byte.
 */
package com.lorsatec.sdk.p2p.device.model;

import com.lorsatec.sdk.p2p.device.sensor.SupportedSensorManager;

public class ModelRVDP_RCSR extends ModelRVDP_RCS
{
	@Override
	public boolean isSupportSensorSetup()
	{
		return true;
	}

	@Override
	public SupportedSensorManager getSupportedSensorManager()
	{
		// The trailing comma still leaves a one-entry byte list, and a new manager is built on
		// each call.
		return new SupportedSensorManager(new byte[]
				{
				40,
				});
	}
}
