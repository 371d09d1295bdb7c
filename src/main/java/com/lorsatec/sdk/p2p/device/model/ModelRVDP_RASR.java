/*
 * ModelRVDP_RAS answers plus security disable and sensor setup, with the supported sensors given
 * as a four-byte list.
 */
package com.lorsatec.sdk.p2p.device.model;

import com.lorsatec.sdk.p2p.device.sensor.SupportedSensorManager;

public class ModelRVDP_RASR extends ModelRVDP_RAS
{
	@Override
	public boolean isSupportSecurityDisable()
	{
		return true;
	}

	@Override
	public SupportedSensorManager getSupportedSensorManager()
	{
		// Builds a new manager on each call, so every caller gets its own instance with these four
		// sensor bytes.
		return new SupportedSensorManager(new byte[]
				{
				16,
				17,
				21,
				40
				});
	}

	@Override
	public boolean isSupportSensorSetup()
	{
		return true;
	}
}
