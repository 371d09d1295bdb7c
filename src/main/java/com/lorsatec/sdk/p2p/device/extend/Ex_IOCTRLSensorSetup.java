/*
 * Parses a device's RF sensor table one 28-byte record at a time and builds SensorInfo objects
 * from it. setSensorData decodes one record into this instance's fields, and getSensorInfo()
 * snapshots those fields. The list methods walk the buffer calling both in turn, so the fields
 * always hold the last record read. getSensorList also tallies the kept sensors by type code, and
 * the isMax...Reached checks compare those tallies with fixed per-type limits, so they reflect the
 * most recent getSensorList call. Static helpers build the 8-byte request bodies.
 */
package com.lorsatec.sdk.p2p.device.extend;

import android.util.Log;

import com.lorsatec.sdk.general.Packet;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Ex_IOCTRLSensorSetup {

	/**
	 * Request and response codes come in pairs, and each response code is one above its request
	 * code.
	 */
	public static final int GET_RF_DEVICE_LIST_REQ = 0x00B4;
	public static final int GET_RF_DEVICE_LIST_RESP = 0x00B5;
	public static final int INDEX_MAX = 23;
	public static final int INDEX_MIN = 3;
	public static final int LEN_LIST = 336;
	public static final int LEN_PAIRRING_RESP = 16;
	/**
	 * A record is a 4-byte id, then six single-byte fields (enable, type, alarm, nodeId, misc,
	 * position), then an 18-byte name, 28 bytes in all; LEN_LIST 336 is 12 such records.
	 */
	public static final int LEN_SENSOR = 28;
	public static final int LEN_SENSOR_ADD = 32;

	public static final int SENSOR_QUANTITIES = 20;

	public static final int SET_RF_ADD_DEVICE_REQ = 0x00B2;
	public static final int SET_RF_ADD_DEVICE_RESP = 0x00B3;
	public static final int SET_RF_PAIRING_REQ = 0x00B0;
	public static final int SET_RF_PAIRING_RESP = 0x00B1;

	private byte alarm;
	private int count_indoor_siren;
	private int count_magnetic;
	private int count_PIR;
	private int count_power_switch;
	private int count_remoter;
	private int count_smoke_detector;
	private byte enable;
	private int index;
	private int maxIndoorSirenQuantities;
	private int maxPowerSwitchQuantities;
	private int maxRemoterQuantities;
	private int maxSmokeDetectorQuantities;
	private byte misc;
	private byte nodeId;
	private byte position;
	private String sensorName;
	private byte[] sensorId;
	private byte type;
	private byte[] bytSensorName;

	public Ex_IOCTRLSensorSetup() {
		index = 0;
		sensorId = new byte[4];
		bytSensorName = new byte[18];
		sensorName = "";

		// These limits are set only here and no shown code changes them: remoters allow two, the
		// other limited types allow one.
		maxPowerSwitchQuantities = 1;
		maxIndoorSirenQuantities = 1;
		maxSmokeDetectorQuantities = 1;
		maxRemoterQuantities = 2;
		count_magnetic = 0;
		count_PIR = 0;
		count_power_switch = 0;
		count_indoor_siren = 0;
		count_smoke_detector = 0;
		count_remoter = 0;

		reset();
	}
	

	/**
	 * Uses the type of the record most recently decoded, so it must run right after that record is
	 * parsed. Types not listed, such as 0x00 after reset, add to no counter.
	 */
	private void countSensorQuantities() {
		if (type == 0x10)
			count_magnetic++;
		else if (type == 0x11)
			count_PIR++;
		else if (type == 0x26)
			count_power_switch++;
		else if (type == 0x25)
			count_indoor_siren++;
		else if (type == 0x37)
			count_smoke_detector++;
		else if (type == 0x16)
			count_remoter++;

		DebugName.Debug(
				DebugName.SENSOR_QUANT,
				"countSensorQuantities",
				"Ex_IOCTRLSensorSetup",
				"\n" + " count_magnetic=" + count_magnetic + "\n" + " count_PIR=" + count_PIR + "\n"
						+ " count_power_switch=" + count_power_switch + "\n" + " count_indoor_siren="
						+ count_indoor_siren + "\n" + " count_smoke_detector=" + count_smoke_detector + "\n"
						+ " count_remoter=" + count_remoter);
	}

	/**
	 * Clears only the per-record fields; the type counters and limits are untouched, and
	 * resetQuantities clears the counters.
	 */
	private void reset() {
		index = 0;
		enable = (byte) 0x00;
		type = (byte) 0x00;
		alarm = (byte) 0x00;
		nodeId = (byte) 0x00;
		misc = (byte) 0x00;
		position = (byte) 0x00;
		sensorName = "";
		Arrays.fill(sensorId, (byte) 0x00);
		Arrays.fill(bytSensorName, (byte) 0x00);
	}

	private void resetQuantities() {
		count_magnetic = 0;
		count_PIR = 0;
		count_power_switch = 0;
		count_indoor_siren = 0;
		count_smoke_detector = 0;
		count_remoter = 0;
	}

	public int getMaxIndoorSirenQuantities() {
		return maxIndoorSirenQuantities;
	}

	public int getMaxPowerSwitchQuantities() {
		return maxPowerSwitchQuantities;
	}

	public int getMaxRemoterQuantities() {
		return maxRemoterQuantities;
	}

	public int getMaxSmokeDetectorQuantities() {
		return maxSmokeDetectorQuantities;
	}

	/**
	 * Decodes the record at offset, then snapshots it. On bad input the snapshot holds the reset
	 * values.
	 */
	public SensorInfo getSensorInfo(byte[] data, int offset) {
		setSensorData(data, offset);
		return getSensorInfo();
	}

	public List<SensorInfo> getSensorList(byte[] data) {
		resetQuantities();

		List<SensorInfo> sensorList = new ArrayList<SensorInfo>();
		int offset = 0;
		index = 0;
		// A buffer shorter than one record yields an empty list, and trailing bytes short of 28
		// are ignored.
		if (data.length >= LEN_SENSOR) {
			do {
				SensorInfo sensorInfo = getSensorInfo(data, offset);
				// index counts records from 1, so the first three records (offsets 0, 28 and 56)
				// never join this list even when enabled. Those are the ones getStoredPositionList
				// returns. With a 336-byte buffer, records 4 to 12 are the candidates.
				index++;
				if (sensorInfo.isEnable() && index > INDEX_MIN) {
					countSensorQuantities();
					sensorList.add(sensorInfo);
				}
				offset += LEN_SENSOR;
			} while (data.length - offset >= LEN_SENSOR);
		}

		return sensorList;
	}

	/**
	 * Returns at most the first INDEX_MIN (3) records, enabled or not, and leaves the type
	 * counters as they were.
	 */
	public List<SensorInfo> getStoredPositionList(byte[] data) {
		List<SensorInfo> sensorList = new ArrayList<SensorInfo>();
		int offset = 0;
		index = 0;
		if (data.length >= LEN_SENSOR) {
			do {
				SensorInfo sensorInfo = getSensorInfo(data, offset);
				index++;
				sensorList.add(sensorInfo);
				offset += LEN_SENSOR;
			} while ((data.length - offset >= LEN_SENSOR) && (index < INDEX_MIN));
		}
		return sensorList;
	}

	public boolean isMaxIndoorSirenQuantitiesReached() {
		return count_indoor_siren >= maxIndoorSirenQuantities;
	}

	public boolean isMaxPowerSwitchQuantitiesReached() {
		return count_power_switch >= maxPowerSwitchQuantities;
	}

	public boolean isMaxRemoterQuantitiesReached() {
		return count_remoter >= maxRemoterQuantities;
	}

	public boolean isMaxSmokeDetectorQuantitiesReached() {
		return count_smoke_detector >= maxSmokeDetectorQuantities;
	}

	public int setSensorData(byte[] data, int offset) {		
		// Needs 28 bytes from offset. Otherwise the fields reset and offset comes back unchanged.
		if (data == null || offset < 0 || data.length - offset < LEN_SENSOR) {
			reset();
			Log.e("Ex_IOCTRLSensorSetup", "setSensorData error, ");
		} else {
			System.arraycopy(data, offset, sensorId, 0, 4);
			offset += 4;
			// After these six bytes offset points at the name, so the returned value is the record
			// start plus 10, not the record's end.
			enable = (byte) (data[offset++] & 0xFF);
			type = (byte) (data[offset++] & 0xFF);
			alarm = (byte) (data[offset++] & 0xFF);
			nodeId = (byte) (data[offset++] & 0xFF);
			misc = (byte) (data[offset++] & 0xFF);
			position = (byte) (data[offset++] & 0xFF);
			System.arraycopy(data, offset, bytSensorName, 0, bytSensorName.length);
			try {
				// Decodes the 18 name bytes as UTF-8 and drops every NUL character, not only
				// trailing padding; bytSensorName keeps the raw bytes. If decoding throws,
				// sensorName keeps its earlier value.
				sensorName = new String(data, offset, 18, "UTF-8").replace("\0", "");
			} catch (UnsupportedEncodingException e) {
				Log.e("TAG", "Sensor Parse error:" + e.toString());
				e.printStackTrace();
			}
			Log.v("Ex_IOCTRLSensorSetup", index + " " + (enable == 1) + " pos:" + position + " type:" + type
					+ " id:" + Packet.byteArrayToInt_Little(sensorId) + " arm:" + alarm + " node:" + nodeId + " misc:"
					+ misc + " name:" + sensorName);
		}
		return offset;
	}

	public SensorInfo getSensorInfo() {
		// index is whatever the last list walk or reset left, not something this call sets.
		return new SensorInfo(index, sensorId, enable, type, alarm, nodeId, misc, position, sensorName);
	}

	/**
	 * The list query body is 8 zero bytes.
	 */
	public static byte[] getBytsForSensorList() {
		byte result[] = new byte[8];
		return result;
	}

	/**
	 * The pairing body is 8 bytes, all zero except byte 5, which holds second.
	 */
	public static byte[] getBytsForSensorPairring(byte second) {
		byte result[] = new byte[8];
		result[5] = second;
		return result;
	}

}
