/*
 * Carries only the 12-byte header length of an event-list reply.
 */
package com.lorsatec.sdk.p2p.device.extend;

public class Ex_IOCTRLListEventResp {
	public final static int LEN_HEAD = 12;
}
