/*
 * ModelTypeGM8136RVDP answers without a second door lock. Security disable, notification language
 * and sensor setup are added, with the supported sensors given as a one-entry byte list.
 */
package com.lorsatec.sdk.p2p.device.model;

import com.lorsatec.sdk.p2p.device.sensor.SupportedSensorManager;

public class ModelRVDP_JS extends ModelTypeGM8136RVDP
{
	@Override
	public boolean isSupportDoorLock2()
	{
		return false;
	}

	@Override
	public boolean isSupportSecurityDisable()
	{
		return true;
	}
	
	@Override
	public boolean isSupportNotificationLanguage()
	{
		return true;
	}

	@Override
	public SupportedSensorManager getSupportedSensorManager()
	{
		// Builds a new manager from a single sensor byte on each call, so no instance is shared
		// between callers.
		return new SupportedSensorManager(new byte[]{25});
	}

	@Override
	public boolean isSupportSensorSetup()
	{
		return true;
	}
}
