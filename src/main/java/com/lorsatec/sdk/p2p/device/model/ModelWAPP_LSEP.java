/*
 * Inherits every LSEA answer unchanged, but with a public constructor.
 */
package com.lorsatec.sdk.p2p.device.model;

public class ModelWAPP_LSEP extends ModelWAPP_LSEA {
	public ModelWAPP_LSEP() {

	}
	
	
}
