package com.lorsatec.sdk.p2p.device.model;

/**
 * same as ModelWAPP_PSA
 */
public class ModelWAPP_PSB extends ModelWAPP_PSA {
	
}
