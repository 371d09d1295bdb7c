/*
 * Builds and parses byte payloads for schedule requests: an 8-byte body for read and delete, and a
 * 52-byte record for create and update. Each *_REQ code is paired with the *_RESP code one above
 * it. An instance also keeps the fields of one record, filled by setCurrentScheduleParameters or
 * the single-field setters and read back through the getters.
 */
package com.lorsatec.sdk.p2p.device.extend.schedule;

import com.lorsatec.sdk.general.Packet;

import java.util.Arrays;

@SuppressWarnings("unused")
public class Ex_IOCTRL_Schedule {

	public static final int CREATE_REQ = 516;
	public static final int CREATE_RESP = 517;
	public static final int DELETE_REQ = 522;
	public static final int DELETE_RESP = 523;
	/**
	 * Length of the read and delete request bodies.
	 */
	public static final int SCHEDULE_CRUD_LENGTH = 8;
	public static final int READ_REQ = 518;
	public static final int READ_RESP = 519;
	public static final int UPDATE_REQ = 520;
	public static final int UPDATE_RESP = 521;
	protected static final int SC_None = 0;
	protected static final int SC_Reboot = 1;
	protected static final int SC_DISARM = 2;
	protected static final int SC_ARM = 3;
	protected static final int SC_PushDisable = 4;
	protected static final int SC_PushEnable = 5;
	protected static final int SC_LightingSetBrightness = 768;
	protected final int SCHEDULE_CONTENT = 32;
	/**
	 * Record layout: 0-3 id, 4-5 command, 6 hour, 7 minute, 8 weekday, 9 enable, 10-19 left zero,
	 * 20-51 content.
	 */
	public static final int SCHEDULE_V2_LENGTH = 52;
	private int id = 0;
	private byte count = 0;
	private byte error = 0;
	private short command = 0;
	private byte hour = 0;
	private byte min = 0;
	private byte content[] = new byte[SCHEDULE_CONTENT];
	private byte wday = 0;
	private byte enable = 0;

	/**
	 * Only bytes 0-3 carry the id, from Packet.intToByteArray_Little; bytes 4-7 stay zero.
	 */
	protected byte[] deleteSchedule(int id) {
		byte data[] = new byte[SCHEDULE_CRUD_LENGTH];
		Arrays.fill(data, (byte) 0);
		System.arraycopy(Packet.intToByteArray_Little(id), 0, data, 0, 4);
		return data;
	}

	protected byte[] getAllScheduleStatus() {
		byte data[] = new byte[SCHEDULE_CRUD_LENGTH];
		Arrays.fill(data, (byte) 0);
		return data;
	}

	protected int getCommand() {
		return command;
	}

	protected String getContent() {
		// Decodes all 32 bytes with the default charset, so trailing zero padding stays in the
		// string.
		return new String(content);
	}

	protected int getEnable() {
		return enable;
	}

	protected int getHour() {
		return hour;
	}

	protected int getId() {
		return id;
	}

	protected int getMin() {
		return min;
	}

	protected int getScheduleCount(byte[] data) {
		// The count is byte 4 of a read reply, sign-extended, so a value of 0x80 or above comes
		// back negative.
		return data[4];
	}

	protected int getWday() {
		return wday;
	}

	protected void setCommand(short command) {
		this.command = command;
	}

	/**
	 * Stores the string's bytes in a 32-byte buffer, truncating or zero-padding
	 * as needed, so a later setCurrentScheduleParameters copy of 32 bytes fits.
	 */
	protected void setContent(String content) {
		this.content = Arrays.copyOf(content.getBytes(), SCHEDULE_CONTENT);
	}

	/**
	 * data must hold at least startOffset + 52 bytes. Bytes 10-19 of the record are skipped. The
	 * fields match the layout setNewScheduleParameters writes, so its output can be read back at
	 * offset 0.
	 */
	protected void setCurrentScheduleParameters(byte[] data, int startOffset) {
		this.id = Packet.byteArrayToInt_Little(data, startOffset);
		this.command = Packet.byteArrayToShort_Little(data, startOffset + 4);
		this.hour = data[startOffset + 6];
		this.min = data[startOffset + 7];
		this.wday = data[startOffset + 8];
		this.enable = data[startOffset + 9];
		System.arraycopy(data, startOffset + 20, this.content, 0, SCHEDULE_CONTENT);
	}

	protected void setEnable(byte enable) {
		this.enable = enable;
	}

	protected void setHour(byte hour) {
		this.hour = hour;
	}

	/**
	 * Takes the id from the first four bytes of data, such as a create reply; data shorter than
	 * four bytes makes arraycopy throw.
	 */
	protected void setId(byte[] data) {
		byte data2[] = new byte[4];
		System.arraycopy(data, 0, data2, 0, 4);
		this.id = Packet.byteArrayToInt_Little(data2);
	}

	protected void setMin(byte min) {
		this.min = min;
	}

	protected byte[] setNewScheduleParameters(int id, short command, byte hour, byte min, byte content[], byte wday, byte enable) {
		byte data[] = new byte[SCHEDULE_V2_LENGTH];
		Arrays.fill(data, (byte) 0);
		System.arraycopy(Packet.intToByteArray_Little(id), 0, data, 0, 4);
		System.arraycopy(Packet.shortToByteArray_Little(command), 0, data, 4, 2);
		data[6] = hour;
		data[7] = min;
		data[8] = wday;
		data[9] = enable;
		// Content longer than 32 bytes is truncated to fit the 52-byte record.
		System.arraycopy(content, 0, data, 20, Math.min(content.length, SCHEDULE_CONTENT));
		return data;
	}

	protected void setWday(byte wday) {
		this.wday = wday;
	}
}
