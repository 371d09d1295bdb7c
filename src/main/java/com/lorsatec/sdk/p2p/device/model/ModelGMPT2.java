/*
 * ModelGMPT answers, with intercom support turned back on.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelGMPT2 extends ModelGMPT
{
	@Override
	public boolean isSupportIntercom()
	{
		return true;
	}
}
