/*
 * ModelTypeGM8126 answers, except that intercom support is reported as absent.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelGMPT extends ModelTypeGM8126
{
	@Override
	public boolean isSupportIntercom()
	{
		return false;
	}
}
