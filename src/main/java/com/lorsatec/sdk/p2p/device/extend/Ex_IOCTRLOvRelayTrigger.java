/*
 * Converts three relay states to and from an 8-byte buffer, relays 1 to 3 in bytes 0-2 and the
 * rest zero. getByte builds the outgoing buffer and setByte reads a received one back.
 */
package com.lorsatec.sdk.p2p.device.extend;

import java.util.Arrays;

public class Ex_IOCTRLOvRelayTrigger extends Ex_IOCTRLBase {

	public static byte[] getByte(int Relay1,int Relay2,int Relay3) {
		RelayTrigger relayTrigger=new RelayTrigger();
		relayTrigger.relay1=Relay1;
		relayTrigger.relay2=Relay2;
		relayTrigger.relay3=Relay3;
		return parseRelayTrigger(relayTrigger);
	}

	private static byte[] parseRelayTrigger(RelayTrigger relayTrigger){
		byte[] buf = new byte[RelayTrigger.length];
		Arrays.fill(buf, (byte)0);
		// Each relay value keeps only its low 8 bits, e.g. 257 is sent as 1.
		buf[0] = (byte) relayTrigger.relay1;
		buf[1] = (byte) relayTrigger.relay2;
		buf[2] = (byte) relayTrigger.relay3;
		return buf;
	}



	/**
	 * The array needs at least 3 bytes; each is read unsigned, so 0xFF gives 255.
	 */
	public static RelayTrigger setByte(byte[] value_data) {
		RelayTrigger relayTrigger=new RelayTrigger();
		relayTrigger.relay1=value_data[0]&0xff;
		relayTrigger.relay2=value_data[1]&0xff;
		relayTrigger.relay3=value_data[2]&0xff;

		return relayTrigger;
	}


	/**
	 * 对应RelayTrigger_t结构体
	 */
	public static class RelayTrigger{
		public static final int length=8;
		public int [] Reserved= new int[5];//short Reserved[5];
		public int relay1 = 0;//char, Enum(OnOff_e) 0: Off, 1: On
		public int relay2 = 0; //char, Enum(OnOff_e)
		public int relay3 = 0; //char, Enum(OnOff_e)
	}

}
