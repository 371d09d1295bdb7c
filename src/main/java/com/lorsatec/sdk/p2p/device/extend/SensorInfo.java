/*
 * Models one sensor entry, filled either from a scan response through setData or from constructor
 * values, and packs it into a 32-byte record through getAddDevicesSetByte. The type byte decides
 * what the capability checks report, and several of those checks are fixed at false. mEnable is
 * also state: getAddDevicesSetByte rewrites it before packing, so later isEnable and
 * isSmartvestModeEnable calls see the value last packed.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.general.Packet;

import java.util.Arrays;

public class SensorInfo {
    public static final byte TYPE_BUTTON = 21;
    public static final byte TYPE_DOORCHIME = 40;
    public static final byte TYPE_INDOOR_SIREN = 37;
    public static final byte TYPE_MAGNETIC = 16;
    public static final byte TYPE_PIR = 17;
    public static final byte TYPE_POWER_SWITCH = 38;
    public static final byte TYPE_REMOTE = 22;
    public static final byte TYPE_SMOKE_DETECTOR = 55;
    public static final byte TYPE_TAG = 25;
    public byte mAlarm;
    public int mIndex;
    public byte mEnable;
    public byte mMisc;
    public byte mNodeId;
    /**
     * Always four bytes; the constructor and setData copy exactly four bytes into this array in
     * place.
     */
    public byte[] mSensorId = new byte[4];
    public String mSensorName;
    public byte mType;
    public byte mPosition;

    /**
     * id must hold at least four bytes or arraycopy throws, and only its first four are kept; name
     * must be non-null by the time getAddDevicesSetByte runs.
     */
    public SensorInfo(int index, byte[] id, byte enable, byte type, byte alarm, byte nodeId, byte misc, byte position, String name) {
        System.arraycopy(id, 0, this.mSensorId, 0, this.mSensorId.length);
        this.mIndex = index;
        this.mEnable = enable;
        this.mType = type;
        this.mAlarm = alarm;
        this.mNodeId = nodeId;
        this.mMisc = misc;
        this.mPosition = position;
        this.mSensorName = name;
    }

    /**
     * Clears every field except mIndex, which keeps its default 0 in the no-argument constructor;
     * the name becomes "" so it can still be encoded later.
     */
    private void reset() {
        Arrays.fill(this.mSensorId, (byte) 0);
        this.mEnable = (byte) 0;
        this.mType = (byte) 0;
        this.mAlarm = (byte) 0;
        this.mNodeId = (byte) 0;
        this.mMisc = (byte) 0;
        this.mPosition = (byte) 0;
        this.mSensorName = "";
    }

    public SensorInfo() {
        reset();
    }

    public boolean isPowerSwitchLinkSupported() {
        return this.mType == TYPE_POWER_SWITCH;
    }

    public boolean isSmartvestModeSupported() {
        // 25 is the TYPE_TAG value.
        return this.mType == (byte) 25;
    }

    public boolean isSmartvestModeEnable() {
        // An enable byte of 17 on a tag is the value getAddDevicesSetByte stores when both of its
        // flags are true; a plain enabled tag stores 1, which this check rejects.
        return this.mType == (byte) 25 && this.mEnable == (byte) 17;
    }

    public void enablePosition(boolean enable) {
        this.mEnable = enable ? (byte) 1 : (byte) 0;
    }

    public boolean isEnable() {
        return this.mEnable != (byte) 0;
    }

    public byte getNodeId() {
        DebugName.Debug(DebugName.SENSOR_INFO, "getNodeId", "SensorInfo", "NodeId=" + Integer.toHexString(this.mNodeId));
        return this.mNodeId;
    }

    public byte[] getSensorId() {
        DebugName.Debug(DebugName.SENSOR_INFO, "getSensorId", "SensorInfo", "SensorId=" + Arrays.toString(this.mSensorId));
        return this.mSensorId;
    }

    public byte getSensorType() {
        DebugName.Debug(DebugName.SENSOR_INFO, "getSensorType", "SensorInfo", "Type=" + Integer.toHexString(this.mType));
        return this.mType;
    }

    public int getindex() {
        // Returns mPosition, not mIndex.
        return this.mPosition;
    }

    public boolean isPowerSwitchTriggerSupported() {
        return false;
    }

    public boolean isSensorType() {
        // Matches TYPE_MAGNETIC, TYPE_PIR, TYPE_REMOTE and TYPE_SMOKE_DETECTOR.
        return this.mType == (byte) 16 || this.mType == (byte) 17 || this.mType == (byte) 22 || this.mType == (byte) 55;
    }

    public boolean isPTLocateSupported() {
        // Same set as isSensorType except TYPE_REMOTE.
        return this.mType == (byte) 16 || this.mType == (byte) 17 || this.mType == (byte) 55;
    }

    public boolean isAdjustVolumeSupported() {
        return false;
    }

    public boolean isSirenTriggerSupported() {
        return false;
    }

    public boolean isMuteSoundSupported() {
        return false;
    }

    public boolean isSensorPowerControllerSupported() {
        return false;
    }

    /**
     * Layout: bytes 0-3 mIndex from Packet.intToByteArray_Little, 4-7 sensor id, 8 enable, 9 type,
     * 10 alarm, 11 node id, 12 misc, 13 position, 14-31 name, with unused bytes zero.
     */
    public byte[] getAddDevicesSetByte(boolean enable, boolean smartvestEnable) {
        byte[] btData = new byte[32];
        Arrays.fill(btData, (byte) 0);
        // For a tag (type 25), enable with smartvestEnable stores 17, enable alone stores 1, and
        // no enable stores 0 whatever smartvestEnable is; other types ignore smartvestEnable.
        if (this.mType == (byte) 25) {
            if (enable) {
                this.mEnable = smartvestEnable ? (byte) 17 : (byte) 1;
            } else {
                this.mEnable = (byte) 0;
            }
        } else {
            this.mEnable = enable ? (byte) 1 : (byte) 0;
        }
        System.arraycopy(Packet.intToByteArray_Little(this.mIndex), 0, btData, 0, 4);
        System.arraycopy(this.mSensorId, 0, btData, 4, this.mSensorId.length);
        btData[8] = this.mEnable;
        btData[9] = this.mType;
        btData[10] = this.mAlarm;
        btData[11] = this.mNodeId;
        btData[12] = this.mMisc;
        btData[13] = this.mPosition;
        // Caps at 18 encoded bytes so the name ends by byte 31, dropping whole characters from
        // the end until the encoded name fits.
        byte[] nameBytes = this.mSensorName.getBytes();
        int nChars = this.mSensorName.length();
        while (nameBytes.length > 18) {
            // Steps back one whole code point so a surrogate pair is never split; a name that
            // encodes to 20 bytes loses characters from its end until it is 18 bytes or fewer.
            nChars = this.mSensorName.offsetByCodePoints(nChars, -1);
            nameBytes = this.mSensorName.substring(0, nChars).getBytes();
        }
        // nLen is at most 18, so the byte cast cannot overflow and the copy ends by index 31.
        byte nLen = (byte) nameBytes.length;
        System.arraycopy(nameBytes, 0, btData, 14, nLen);
        DebugName.Debug(DebugName.SENSOR_INFO, "getAddDevicesSetByte", "SensorInfo\n Type = " + Integer.toHexString(this.mType) + "\n Enable = " + Integer.toHexString(this.mEnable) + "\n Alarm = " + Integer.toHexString(this.mAlarm) + "\n NodeId = " + Integer.toHexString(this.mNodeId) + "\n Misc = " + Integer.toHexString(this.mMisc) + "\n Position = " + Integer.toHexString(this.mPosition));
        return btData;
    }

    /**
     * Expects at least nine bytes: 0-3 sensor id, 4 node id, 5 type, 6 misc and 8 enable. Byte 7
     * is not stored but returned. Masking with 255 and casting back to byte leaves each value
     * unchanged.
     */
    public byte setData(byte[] btServScanResp) {
        System.arraycopy(btServScanResp, 0, this.mSensorId, 0, 4);
        this.mNodeId = (byte) (btServScanResp[4] & 255);
        this.mType = (byte) (btServScanResp[5] & 255);
        this.mMisc = (byte) (btServScanResp[6] & 255);
        this.mEnable = (byte) (btServScanResp[8] & 255);
        DebugName.Debug(DebugName.SENSOR_INFO, "setData", "SensorInfo", "\n NodeId = " + Integer.toHexString(this.mNodeId) + "\n Type = " + Integer.toHexString(this.mType) + "\n Misc = " + Integer.toHexString(this.mMisc) + "\n Enable = " + Integer.toHexString(this.mEnable));
        return (byte) (btServScanResp[7] & 255);
    }
}
