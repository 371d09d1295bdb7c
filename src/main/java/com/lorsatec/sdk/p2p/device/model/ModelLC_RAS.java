/*
 * ModelTypeRTS3904N answers for a model with a 1080p maximum video mode. It reports instant alarm,
 * siren, light brightness, automatic and always-on lighting, motion mask, intercom, audio,
 * security disable and smart PIR as supported. Plain PIR, software motion detect, PTZ, advanced
 * PTZ, light switch, screen orientation and software enhancement are reported as unsupported.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelLC_RAS extends ModelTypeRTS3904N
{
	/**
	 * Protected, so only subclasses and classes in this package can create an instance.
	 */
	protected ModelLC_RAS()
	{
		// Replaces the object detect mode table held by the base type in this field, so selection
		// index 1 in this field now holds byte 3.
		bytesSupportObjectDetectModes = new byte[] { 0, 3 };
	}

	@Override
	public String getMaxVideoMode()
	{
		return "1080p";
	}
	
	@Override
	public boolean isSupportInstantAlarm()
	{
		return true;
	}

	@Override
	public boolean isSupportLightBrightnessController()
	{
		return true;
	}

	@Override
	public boolean isSupportLightOnAuto()
	{
		return true;
	}

	@Override
	public boolean isSupportLightOnAlways()
	{
		return true;
	}

	@Override
	public boolean isSupportPirMotionDetect()
	{
		return false;
	}

	@Override
	public boolean isSupportSwMotionDetect()
	{
		return false;
	}

	@Override
	public boolean isSupportMotionMask()
	{
		return true;
	}
	@Override
	public boolean isSupportIntercom() {

		return true;
	}
	@Override
	public boolean isSupportPTZ()
	{
		return false;
	}

	@Override
	public boolean isSupportAudio() {
		return true;
	}
	
	@Override
	public boolean isSupportLightSwitch() {
		return false;
	}

	@Override
	public boolean isSupportScreenOrientation()
	{
		return false;
	}

	@Override
	public boolean isSupportSecurityDisable() {
		return true;
	}
	
	@Override
	public boolean isSupportPTZ_Advanced()
	{
		return false;
	}
	
	@Override
	public boolean isSupportSoftwareEnhancement()
	{
		return false;
	}
	
	@Override
	public boolean isSupportSmartPirMotionDetect()
	{
		return true;
	}
	
	@Override
	public boolean isSupportSirenAlarm()
	{
		return true;
	}
}
