/*
 * Holds a playback reply: command, percentage, result, packet count, file size and available size.
 * setData decodes a received buffer from index, while the two-int constructor builds an outgoing
 * 12-byte buffer for command 15 that getByte returns. Only that constructor creates data, so on
 * other instances getByte returns null.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

import java.util.Arrays;

public class Ex_IOCTRLPlayRecordResp{

	public final static int LEN_HEAD = 12;
	
	int cmd = -1;
	int percentage = 0;
	int result = 0;
	int file_packet = 0;
	int file_size = 0;
	int available_size = 0;
	byte[] data;
	
	public Ex_IOCTRLPlayRecordResp() {
	}
	
	private void reset() {
		if (data != null) {
			Arrays.fill(data, (byte)0);
		}
		cmd = -1;
		percentage = 0;
		result = 0;
		file_packet = 0;
		file_size = 0;
		available_size = 0;
	}
	
	public int getAvailableSize() {
		return available_size;
	} 
	
	public byte[] getByte() {
		return data;
	}
	
	public int getCmd() {
		return cmd;
	}
	
	public int getFilePacket() {
		return file_packet;
	} 
	
	public int getFileSize() {
		return file_size;
	} 
	
	public int getPercentage() {
		return percentage;
	} 
	
	public int getResult() {
		return result;
	}

	/**
	 * Layout: 0-1 cmd, 2-3 percentage, 4 result, 5 skipped, 6-7 file_packet, 8-11 file size, all
	 * little-endian.
	 */
	public void setData(byte[] buf, int index) {
		// A null buffer or one under 12 bytes resets the fields, leaving cmd at -1.
		if (buf == null || buf.length < LEN_HEAD) {
			reset();
			return;
		}
		int offset = index;
		cmd			  = Packet.byteArrayToShort_Little(buf, offset);
		offset += 2;
		percentage	  = Packet.byteArrayToShort_Little(buf, offset);
		offset += 2;
		result        = buf[offset]&0xff;
		offset += 2;
		file_packet = Packet.byteArrayToShort_Little(buf, offset);
		offset += 2;
		file_size = Packet.byteArrayToInt_Little(buf, offset);
		//available_size shares the slot of file_size
		available_size  = Packet.byteArrayToInt_Little(buf, offset);
	}
	
	public Ex_IOCTRLPlayRecordResp(byte[] buf, int index) {
		setData(buf, index);
	}
	
	/**
	 * Writes 15 at byte 0, the low byte of the percentage at byte 2, and the available bytes
	 * little-endian from byte 8; e.g. (40, 1000) gives data[0]=15, data[2]=40, data[8]=0xE8,
	 * data[9]=0x03.
	 */
	public Ex_IOCTRLPlayRecordResp(int available_percentage, int available_bytes) {
		cmd 			 = 15;
		this.percentage    = available_percentage;
		this.available_size = available_bytes;
		data = new byte[LEN_HEAD];
		Arrays.fill(data, (byte)0);
		int offset = 0;
		data[offset] = (byte)cmd;
		offset += 2; //2byte
		data[offset] = (byte)(percentage);
		offset += 6;
		byte[] tmpBuf = Packet.intToByteArray_Little(available_size);
		System.arraycopy(tmpBuf, 0, data, offset, tmpBuf.length);
	}
}
