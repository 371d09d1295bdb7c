/*
 * Holds the integer command codes that tag each message type exchanged with the device, mostly as
 * request/response pairs where the response value is the request value plus one. Every code is a
 * static field of the outer class, and the nested Companion has one getter for each field, which
 * is the only way outside code can reach the private ones. Nothing here parses, sends or validates
 * a message; callers compare a received number against these fields or getters. The mapping from
 * number to name is not one-to-one, so a lookup by value can land on more than one name.
 */
package com.lorsatec.sdk.p2p.device.io;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Holds the command codes exchanged with the device and hands them out through the Companion
 * getters and, for the codes the Kotlin callers read, as public fields. Several codes below share a value with another name. A receiver that dispatches on the
 * number alone gets the same branch for both names, so check the pairs noted here before adding or
 * reordering cases.
 */
public final class ControlType {

    /**
     * This is the only final field, so it alone is a compile-time constant. The rest are plain
     * static ints, public where the Kotlin callers read them and otherwise read only through the getters.
     */
    public static final int PUSH_CAM_INDEX = 0x00;

    /**
     * Has the same value, 0x01, as DOWNLOAD_EVENT_RESP further down, so a receiver that sees 0x01
     * cannot tell a video start from a download-event response by the code alone.
     */
    public static int VIDEO_START = 0x01;
    /**
     * The plain start/stop commands at 0x01–0x04 and 0x13–0x14 do not follow the plus-one pairing;
     * the fields named with _RESP for them sit at 0xc0–0xc5. For example, VIDEO_STOP is 0x02 while
     * VIDEO_STOP_RESP is 0xc1.
     */
    public static int VIDEO_STOP = 0x02;

    public static int AUDIO_START = 0x03;
    public static int AUDIO_STOP = 0x04;

    // stop send/receive audio data
    public static int GET_DEVINFO_REQ = 0x05;
    //get device information
    public static int GET_DEVINFO_RESP = 0x06;
    //receive device information



    private static int PLAYBACK_CONTROL_REQ = 0x07;
    /**
     * Follows the usual pairing: PLAYBACK_CONTROL_REQ is 0x07, and 0x07 + 1 gives this 0x08. The
     * request half is private, so outside code reads it only through getPLAYBACK_CONTROL_REQ().
     */
    public static int PLAYBACK_CONTROL_RESP = 0x08;
    /**
     * A single command with no response field of its own; 0x0a, the next value, already belongs to
     * LIST_EVENT_REQ.
     */
    private static int PTZ_COMMAND = 0x09;
    public static int LIST_EVENT_REQ = 0x0A;
    public static int LIST_EVENT_RESP = 0x0B;
    /**
     * Has no request partner in this class, and the values 0x0d through 0x10 after it are given to
     * no name.
     */
    public static int EVENT_NOTIFY = 0x0c;
    /**
     * Breaks both patterns: it equals VIDEO_START (0x01), and its request DOWNLOAD_EVENT_REQ is
     * 0xbc, so no plus-one step links the two.
     */
    public static int DOWNLOAD_EVENT_RESP = 0x01;

    public static int GET_ON_OFF_VALUE_REQ = 0x11;
    public static int GET_ON_OFF_VALUE_RESP = 0x12;

    /**
     * The fields named SPEAKER_START_RESP (0xc4) and SPEAKER_STOP_RESP (0xc5) go with these two,
     * and those values are also the GET_RVDP_EXTERN_RELAY request and response.
     */
    public static int SPEAKER_START = 0x13;
    public static int SPEAKER_STOP = 0x14;

    private static int SET_PASSWORD_REQ = 0x15;
    public static int SET_PASSWORD_RESP = 0x16;

    /**
     * The values 0x17 and 0x18 between the password pair and this pair are given to no name.
     */
    private static int GET_VIDEO_PARAMETER_REQ = 0x19;
    public static int GET_VIDEO_PARAMETER_RESP = 0x1a;

    private static int LIST_WIFI_AP_REQ = 0x1b;
    //get surroudning wifi ap
    public static int LIST_WIFI_AP_RESP = 0x1c;

    /**
     * A different number from SET_WIFI_EXTERN_REQ (0xca); a comparison against one never matches
     * the other.
     */
    private static int SET_WIFI_REQ = 0x1d;
    public static int SET_WIFI_RESP = 0x1e;


    /**
     * Only a GET pair exists for this feature in this class; 0x1f and 0x20 before it are given to
     * no name.
     */
    private static int GET_MOTION_DETECT_REQ = 0x21;

    public static int GET_MOTION_DETECT_RESP = 0x22;

    private static int FORMAT_EXT_STORAGE_REQ = 0x27;

    public static int FORMAT_EXT_STORAGE_RESP = 0x28;

    /**
     * A lone start command with no stop or response field; 0x2a after it is given to no name.
     */
    public static int MANU_REC_START = 0x29;


    private static int SET_EMAIL_REQ = 0x2b;

    /**
     * Both halves of this pair are private, so neither is readable as a field from outside the
     * class; getSET_EMAIL_REQ() and getSET_EMAIL_RESP() are the only route. The same holds for the
     * detect-mode, APNS, cloud-parameter, extern-relay, audio-setting and lighting SET pairs.
     */
    private static int SET_EMAIL_RESP = 0x2c;

    private static int GET_EMAIL_REQ = 0x2d;

    public static int GET_EMAIL_RESP = 0x2e;

    private static int AUTH_ADMIN_PASSWORD_REQ = 0x2f;

    public static int AUTH_ADMIN_PASSWORD_RESP = 0x30;

    /**
     * Unlike most request codes this one is public, so it can be read as a field as well as
     * through its getter.
     */
    public static int SET_ADMIN_PASSWORD_REQ = 0x31;

    public static int SET_ADMIN_PASSWORD_RESP = 0x32;


    /**
     * A lone code with no response; 0x33, 0x34, 0x36 and 0x37 around it are given to no name.
     */
    public static int PUSH_APP_UTC_TIME = 0x35;

    private static int GET_TIMEZONE_REQ = 0x38;

    public static int GET_TIMEZONE_RESP = 0x39;


    /**
     * The values 0x3a to 0x40 between the timezone pair and this one are given to no name.
     */
    private static int SET_DETECT_MODE_REQ = 0x41;

    private static int SET_DETECT_MODE_RESP = 0x42;

    private static int GET_DETECT_MODE_REQ = 0x43;

    public static int GET_DETECT_MODE_RESP = 0x44;

    private static int SET_APNS_SERVER_PUSH_REQ = 0x45;

    private static int SET_APNS_SERVER_PUSH_RESP = 0x46;

    private static int GET_APNS_SERVER_PUSH_REQ = 0x47;

    public static int GET_APNS_SERVER_PUSH_RESP = 0x48;

    private static int SET_RVDP_MELODY_VOLUME_REQ = 0x49;

    public static int SET_RVDP_MELODY_VOLUME_RESP = 0x4a;
    //设置门铃声音


    private static int SET_MOTION_SENSITIVITY_REQ = 0x4b;
    //设置移动侦测敏感度
    private static int GET_MOTION_SENSITIVITY_REQ = 0x4d;

    /**
     * SET_MOTION_SENSITIVITY_REQ (0x4b) has no response field: applying plus one gives 0x4c, which
     * no name in this class holds.
     */
    public static int GET_MOTION_SENSITIVITY_RESP = 0x4e;

    /**
     * Declared before its request and one below it: GET_DEVICE_CUSTOM_INFO_REQ is 0x53, and 0x53 +
     * 1 gives 0x54, which is GET_DEVICE_CUSTOM_INFO_RESP_COMPENSATE rather than this field.
     */
    public static int GET_DEVICE_CUSTOM_INFO_RESP = 0x52;

    private static int GET_DEVICE_CUSTOM_INFO_REQ = 0x53;
    /**
     * This is the value that sits in the plus-one position after the 0x53 request.
     */
    public static int GET_DEVICE_CUSTOM_INFO_RESP_COMPENSATE = 0x54;

    private static int SEND_FIRMWARE_IMAGE_STATUS_REQ = 0x55;
    /**
     * A separate pair from UPGRADE_FIRMWARE (0x6e/0x6f) and UPLOAD_START_FW_UPGRADE (0xf4/0xf5);
     * each pair has its own numbers, so matching one never catches the others.
     */
    public static int SEND_FIRMWARE_IMAGE_STATUS_RESP = 0x56;

    /**
     * The values 0x57 to 0x60 are given to no name, and 0x63 between the two door bell groups is
     * free as well.
     */
    private static int SET_RVDP_DOOR_BELL_REQ = 0x61;

    public static int SET_RVDP_DOOR_BELL_RESP = 0x62;
    private static int GET_ONET_DEVINFO_REQ = 0x64;
    public static int GET_ONET_DEVINFO_RESP = 0x65;

    private static int REMOVE_EVENT_LIST_REQ = 0x6a;

    public static int REMOVE_EVENT_LIST_RESP = 0x6b;

    private static int REMOVE_EVENT_REQ = 0x6c;

    public static int REMOVE_EVENT_RESP = 0x6d;

    private static int UPGRADE_FIRMWARE_REQ = 0x6e;

    public static int UPGRADE_FIRMWARE_RESP = 0x6f;

    private static int SET_TIMESTAMP_SWITCH_REQ = 0x70;

    public static int SET_TIMESTAMP_SWITCH_RESP = 0x71;

    private static int GET_TIMESTAMP_SWITCH_REQ = 0x72;

    public static int GET_TIMESTAMP_SWITCH_RESP = 0x73;

    /**
     * Only a GET pair exists for brightness; 0x74 to 0x7f before it are given to no name.
     */
    private static int GET_VIDEO_BRIGHTNESS_REQ = 0x80;

    public static int GET_VIDEO_BRIGHTNESS_RESP = 0x81;


    /**
     * Both halves of this pair are public, so Java callers may read either the field or the
     * getter.
     */
    public static int SET_RVDP_GATE_DOOR_REQ = 0x8e;

    public static int SET_RVDP_GATE_DOOR_RESP = 0x8f;


    private static int GET_RVDP_DOOR_BELL_REQ = 0x98;

    public static int GET_RVDP_DOOR_BELL_RESP = 0x99;

    private static int SET_RVDP_MELODY_TRACK_REQ = 0x9a;

    public static int SET_RVDP_MELODY_TRACK_RESP = 0x9b;


    private static int GET_RVDP_SWITCH_STATUS_REQ = 0x9c;

    public static int GET_RVDP_SWITCH_STATUS_RESP = 0x9d;


    private static int SET_MOTION_MASK_REQ = 0xa0;
    //设置移动侦测的mask
    public static int SET_MOTION_MASK_RESP = 0xa1;

    private static int GET_MOTION_MASK_REQ = 0xa2;
    //获取mask
    public static int GET_MOTION_MASK_RESP = 0xa3;


    private static int GET_CLOUD_LIMIT_REQ = 0xaa;

    public static int GET_CLOUD_LIMIT_RESP = 0xab;


    private static int SET_CLOUD_PARM_REQ = 0xac;

    /**
     * Shares 0xad with GET_PICTURE_RESP, so a check against either name accepts the other's
     * message.
     */
    private static int SET_CLOUD_PARM_RESP = 0xad;

    private static int GET_CLOUD_PARM_REQ = 0xae;

    public static int GET_CLOUD_PARM_RESP = 0xaf;


    /**
     * Has no request field and reuses SET_CLOUD_PARM_RESP's value 0xad; its nearest neighbours,
     * 0xac and 0xae, are the SET and GET cloud-parameter requests.
     */
    public static int GET_PICTURE_RESP = 0xad;

    private static int SET_RF_PAIRING_REQ = 0xb0;
    //RF配对
    public static int SET_RF_PAIRING_RESP = 0xb1;

    private static int SET_RF_ADD_DEVICE_REQ = 0xb2;

    public static int SET_RF_ADD_DEVICE_RESP = 0xb3;

    private static int GET_RF_DEVICE_LIST_REQ = 0xb4;

    /**
     * This pair's values 0xb4 and 0xb5 are reused by RECORD_START and RECORD_STOP below.
     */
    public static int GET_RF_DEVICE_LIST_RESP = 0xb5;
    //RF设备列表

    private static int SET_ARM_REQ = 0xba;

    /**
     * The values 0xb6 to 0xb9 before this pair are given to no name, and 0xbe and 0xbf after
     * GET_ARM_RESP are free as well.
     */
    public static int SET_ARM_RESP = 0xbb;


    /**
     * Shares 0xbc with DOWNLOAD_EVENT_REQ, so these two requests carry the same number.
     */
    private static int GET_ARM_REQ = 0xbc;

    public static int GET_ARM_RESP = 0xbd;


////////////////////////////////////////////////////////////////////////////////
    public static int RECORD_START = 0xb4;

    /**
     * Equal to GET_RF_DEVICE_LIST_RESP (0xb5), just as RECORD_START above equals
     * GET_RF_DEVICE_LIST_REQ (0xb4).
     */
    private static int RECORD_STOP = 0xb5;

    /**
     * Its response, DOWNLOAD_EVENT_RESP, is 0x01, not 0xbd; 0xbd is GET_ARM_RESP.
     */
    private static int DOWNLOAD_EVENT_REQ = 0xbc;
    //event

    private static int EXTERN_GPIO_CTRL_REQ = 0xc0;
    /**
     * Together with EXTERN_GPIO_CTRL_REQ (0xc0), this pair shares its numbers with
     * VIDEO_START_RESP and VIDEO_STOP_RESP.
     */
    public static int EXTERN_GPIO_CTRL_RESP = 0xc1;

    private static int SET_RVDP_EXTERN_RELAY_REQ = 0xc2;

    /**
     * This pair (0xc2/0xc3) shares its numbers with AUDIO_START_RESP and AUDIO_STOP_RESP.
     */
    private static int SET_RVDP_EXTERN_RELAY_RESP = 0xc3;
    //继电器设置

    private static int GET_RVDP_EXTERN_RELAY_REQ = 0xc4;

    /**
     * This pair (0xc4/0xc5) shares its numbers with SPEAKER_START_RESP and SPEAKER_STOP_RESP.
     */
    public static int GET_RVDP_EXTERN_RELAY_RESP = 0xc5;

    /**
     * In the range 0xc0–0xcd, the audio-setting codes 0xc6–0xc9 and the SET_WIFI_EXTERN pair
     * 0xca–0xcb are the only values not shared with a second name.
     */
    private static int SET_AUDIO_SETTING_REQ = 0xc6;


    private static int SET_AUDIO_SETTING_RESP = 0xc7;

    private static int GET_AUDIO_SETTING_REQ = 0xc8;

    public static int GET_AUDIO_SETTING_RESP = 0xc9;

    private static int SET_WIFI_EXTERN_REQ = 0xca;

    public static int SET_WIFI_EXTERN_RESP = 0xcb;
    //设置wifi

    private static int GET_WIFI_EXTERN_REQ = 0xcc;

    /**
     * Equal to AUDIO_BUSY_RESP (0xcd), just as GET_WIFI_EXTERN_REQ (0xcc) equals VIDEO_BUSY_RESP.
     */
    public static int GET_WIFI_EXTERN_RESP = 0xcd;

///////////////////////////////////////////////////////////////////////////////

    public static int VIDEO_START_RESP = 0xc0;

    /**
     * Each value from here to SPEAKER_STOP_RESP repeats a code from the block above: 0xc0–0xc5 are
     * the GPIO and extern-relay codes.
     */
    public static int VIDEO_STOP_RESP = 0xc1;

    public static int AUDIO_START_RESP = 0xc2;
    public static int AUDIO_STOP_RESP = 0xc3;
    // stop send/receive audio data

    public static int SPEAKER_START_RESP = 0xc4;
    public static int SPEAKER_STOP_RESP = 0xc5;

    /**
     * Shares 0xcc with GET_WIFI_EXTERN_REQ, so a number-only check cannot tell this signal from
     * that request.
     */
    public static int VIDEO_BUSY_RESP = 0xcc;
    //mobile device is busy to play live video
    public static int AUDIO_BUSY_RESP = 0xcd;
    //mobile device is busy to play live audio

    private static int SET_LIGHTING_SETTING_REQ = 0xd0;

    private static int SET_LIGHTING_SETTING_RESP = 0xd1;

    private static int GET_LIGHTING_SETTING_REQ = 0xd2;

    /**
     * Equal to DOOR_OPEN_WITHOUT_POWER_RESP (0xd3); the four lighting codes 0xd0–0xd3 all have
     * door-open twins.
     */
    public static int GET_LIGHTING_SETTING_RESP = 0xd3;


    /**
     * A lone command with no response field; the three siren codes 0xd4–0xd6 share their values
     * with no other name.
     */
    private static int SIREN_SING = 0xd4;

    private static int SIREN_GET_STATUS_REQ = 0xd5;

    public static int SIREN_GET_STATUS_RESP = 0xd6;
    // siren alarm setting


    // shares its codes with the lighting setting commands
    public static int DOOR_OPEN_REQ = 0xd0;

    private static int DOOR_OPEN_RESP = 0xd1;

    /**
     * Public, while its twin GET_LIGHTING_SETTING_REQ is private; reading either one gives 0xd2.
     */
    public static int DOOR_OPEN_WITHOUT_POWER_REQ = 0xd2;

    private static int DOOR_OPEN_WITHOUT_POWER_RESP = 0xd3;

    /**
     * The values 0xd7 to 0xdd between the siren codes and this pair are given to no name.
     */
    public static int APP_LINK_REQ = 0xde;

    private static int APP_LINK_RESP = 0xdf;

    private static int POWER_TYPE_REQ = 0xe0;

    public static int POWER_TYPE_RESP = 0xe1;


    /**
     * Only a SET pair exists for this feature; 0xe2 to 0xe5 before it and 0xe8, 0xe9 after it are
     * given to no name.
     */
    private static int SET_DOORBELL_SETTING_REQ = 0xe6;

    public static int SET_DOORBELL_SETTING_RESP = 0xe7;


    private static int GET_EXT_SETTING_REQ = 0xea;

    public static int GET_EXT_SETTING_RESP = 0xeb;


    private static int UPLOAD_FILE_START_REQ = 0xee;

    public static int UPLOAD_FILE_START_RESP = 0xef;


    /**
     * 0xf2 and 0xf3, between this pair and the firmware-upgrade pair, are given to no name.
     */
    private static int UPLOAD_FILE_TRANSFER_REQ = 0xf0;

    public static int UPLOAD_FILE_TRANSFER_RESP = 0xf1;


    private static int UPLOAD_START_FW_UPGRADE_REQ = 0xf4;

    public static int UPLOAD_START_FW_UPGRADE_RESP = 0xf5;


    private static int SET_RELAY_TIME_REQ = 0xfe;

    /**
     * 0xff is the largest code that fits in one unsigned byte; every code declared after this one
     * needs at least nine bits.
     */
    public static int SET_RELAY_TIME_RESP = 0xff;


    /**
     * The first code above 0xff. Keeping only the low byte would turn 0x100 into 0x00, the
     * PUSH_CAM_INDEX value, and 0x101 into 0x01, the VIDEO_START value.
     */
    private static int SET_RF433_DOOR_CHIME_TRACK_REQ = 0x100;

    public static int SET_RF433_DOOR_CHIME_TRACK_RESP = 0x101;


    /**
     * 0x102 and 0x103 are given to no name. From here to 0x113, each request is even, each
     * response is its request plus one, and no value is shared with another name.
     */
    public static int OPTEX_RF_GET_DC_INFO_REQ = 0x104;

    public static int OPTEX_RF_GET_DC_INFO_RESP = 0x105;


    public static int OPTEX_RF_PAIRING_REQ = 0x106;

    public static int OPTEX_RF_PAIRING_RESP = 0x107;


    private static int OPTEX_RF_LEARNING_REQ = 0x108;

    /**
     * Both halves of this pair are private, so only getOPTEX_RF_LEARNING_REQ() and
     * getOPTEX_RF_LEARNING_RESP() expose 0x108 and 0x109.
     */
    private static int OPTEX_RF_LEARNING_RESP = 0x109;


    public static int OPTEX_RF_SET_DC_TRACK_REQ = 0x10a;

    public static int OPTEX_RF_SET_DC_TRACK_RESP = 0x10b;


    /**
     * A separate pair from SET_RELAY_TIME (0xfe/0xff); both halves are private.
     */
    private static int OPTEX_RF_SET_DC_RELAY_TIME_REQ = 0x10c;

    private static int OPTEX_RF_SET_DC_RELAY_TIME_RESP = 0x10d;


    /**
     * Both halves are private, as with the learning and relay-time pairs above.
     */
    private static int OPTEX_RF_OPEN_DC_LOCK_REQ = 0x10e;

    private static int OPTEX_RF_OPEN_DC_LOCK_RESP = 0x10f;


    public static int OPTEX_RF_SET_DC_NAME_REQ = 0x110;

    public static int OPTEX_RF_SET_DC_NAME_RESP = 0x111;


    public static int OPTEX_RF_DELETE_DEVICE_REQ = 0x112;

    /**
     * 0x113 is the highest code in the class.
     */
    public static int OPTEX_RF_DELETE_DEVICE_RESP = 0x113;

    /**
     * This is the single shared instance through which all codes can be read. It is built with a null
     * marker, which the constructor ignores.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * These getters exist so that callers reach the private fields too. Each one is a method call
     * rather than a constant expression, so its result cannot be used as a case label in a Java
     * switch; compare with if/else or a map instead.
     */
    public static final class Companion {
        /**
         * Sets nothing because the class has no instance fields; each getter reads static state
         * only.
         */
        private Companion() {
        }

        /**
         * The marker argument is never read. Because it delegates to the empty constructor, every
         * instance built this way behaves the same as ControlType.Companion.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Each getter reads ControlType's static field when called rather than holding a copy.
         * Since most fields are not final, the getter returns whatever the field holds at the
         * moment of the call.
         */
        public final int getOPTEX_RF_DELETE_DEVICE_RESP() {
            return ControlType.OPTEX_RF_DELETE_DEVICE_RESP;
        }

        public final int getOPTEX_RF_DELETE_DEVICE_REQ() {
            return ControlType.OPTEX_RF_DELETE_DEVICE_REQ;
        }


        public final int getOPTEX_RF_SET_DC_NAME_RESP() {
            return ControlType.OPTEX_RF_SET_DC_NAME_RESP;
        }

        public final int getOPTEX_RF_SET_DC_NAME_REQ() {
            return ControlType.OPTEX_RF_SET_DC_NAME_REQ;
        }


        /**
         * Only this getter lets outside code read the private value 0x10f.
         */
        public final int getOPTEX_RF_OPEN_DC_LOCK_RESP() {
            return ControlType.OPTEX_RF_OPEN_DC_LOCK_RESP;
        }

        public final int getOPTEX_RF_OPEN_DC_LOCK_REQ() {
            return ControlType.OPTEX_RF_OPEN_DC_LOCK_REQ;
        }


        /**
         * Returns 0x10d; the field behind it is private.
         */
        public final int getOPTEX_RF_SET_DC_RELAY_TIME_RESP() {
            return ControlType.OPTEX_RF_SET_DC_RELAY_TIME_RESP;
        }

        public final int getOPTEX_RF_SET_DC_RELAY_TIME_REQ() {
            return ControlType.OPTEX_RF_SET_DC_RELAY_TIME_REQ;
        }


        public final int getOPTEX_RF_SET_DC_TRACK_RESP() {
            return ControlType.OPTEX_RF_SET_DC_TRACK_RESP;
        }

        public final int getOPTEX_RF_SET_DC_TRACK_REQ() {
            return ControlType.OPTEX_RF_SET_DC_TRACK_REQ;
        }


        /**
         * Returns 0x109 from a private field.
         */
        public final int getOPTEX_RF_LEARNING_RESP() {
            return ControlType.OPTEX_RF_LEARNING_RESP;
        }

        public final int getOPTEX_RF_LEARNING_REQ() {
            return ControlType.OPTEX_RF_LEARNING_REQ;
        }


        public final int getOPTEX_RF_PAIRING_RESP() {
            return ControlType.OPTEX_RF_PAIRING_RESP;
        }

        public final int getOPTEX_RF_PAIRING_REQ() {
            return ControlType.OPTEX_RF_PAIRING_REQ;
        }


        public final int getOPTEX_RF_GET_DC_INFO_RESP() {
            return ControlType.OPTEX_RF_GET_DC_INFO_RESP;
        }

        public final int getOPTEX_RF_GET_DC_INFO_REQ() {
            return ControlType.OPTEX_RF_GET_DC_INFO_REQ;
        }


        /**
         * Returns 0x101, a value that does not fit in one byte.
         */
        public final int getSET_RF433_DOOR_CHIME_TRACK_RESP() {
            return ControlType.SET_RF433_DOOR_CHIME_TRACK_RESP;
        }

        public final int getSET_RF433_DOOR_CHIME_TRACK_REQ() {
            return ControlType.SET_RF433_DOOR_CHIME_TRACK_REQ;
        }


        /**
         * Returns 0xff, the last one-byte code.
         */
        public final int getSET_RELAY_TIME_RESP() {
            return ControlType.SET_RELAY_TIME_RESP;
        }

        public final int getSET_RELAY_TIME_REQ() {
            return ControlType.SET_RELAY_TIME_REQ;
        }


        public final int getUPLOAD_START_FW_UPGRADE_RESP() {
            return ControlType.UPLOAD_START_FW_UPGRADE_RESP;
        }

        public final int getUPLOAD_START_FW_UPGRADE_REQ() {
            return ControlType.UPLOAD_START_FW_UPGRADE_REQ;
        }


        public final int getUPLOAD_FILE_TRANSFER_RESP() {
            return ControlType.UPLOAD_FILE_TRANSFER_RESP;
        }

        public final int getUPLOAD_FILE_TRANSFER_REQ() {
            return ControlType.UPLOAD_FILE_TRANSFER_REQ;
        }


        public final int getUPLOAD_FILE_START_RESP() {
            return ControlType.UPLOAD_FILE_START_RESP;
        }

        public final int getUPLOAD_FILE_START_REQ() {
            return ControlType.UPLOAD_FILE_START_REQ;
        }


        public final int getGET_EXT_SETTING_RESP() {
            return ControlType.GET_EXT_SETTING_RESP;
        }

        public final int getGET_EXT_SETTING_REQ() {
            return ControlType.GET_EXT_SETTING_REQ;
        }


        public final int getSET_DOORBELL_SETTING_RESP() {
            return ControlType.SET_DOORBELL_SETTING_RESP;
        }

        public final int getSET_DOORBELL_SETTING_REQ() {
            return ControlType.SET_DOORBELL_SETTING_REQ;
        }


        public final int getPOWER_TYPE_RESP() {
            return ControlType.POWER_TYPE_RESP;
        }

        public final int getPOWER_TYPE_REQ() {
            return ControlType.POWER_TYPE_REQ;
        }

        /**
         * Returns 0xdf, whose field is private while its request, APP_LINK_REQ, is public.
         */
        public final int getAPP_LINK_RESP() {
            return ControlType.APP_LINK_RESP;
        }

        public final int getAPP_LINK_REQ() {
            return ControlType.APP_LINK_REQ;
        }


        /**
         * Returns 0xd3, the same value as getGET_LIGHTING_SETTING_RESP().
         */
        public final int getDOOR_OPEN_WITHOUT_POWER_RESP() {
            return ControlType.DOOR_OPEN_WITHOUT_POWER_RESP;
        }

        public final int getDOOR_OPEN_WITHOUT_POWER_REQ() {
            return ControlType.DOOR_OPEN_WITHOUT_POWER_REQ;
        }

        public final int getDOOR_OPEN_RESP() {
            return ControlType.DOOR_OPEN_RESP;
        }

        /**
         * Returns 0xd0, the same value as getSET_LIGHTING_SETTING_REQ(), so comparing an incoming
         * code with either getter gives the same result.
         */
        public final int getDOOR_OPEN_REQ() {
            return ControlType.DOOR_OPEN_REQ;
        }

        public final int getSIREN_GET_STATUS_RESP() {
            return ControlType.SIREN_GET_STATUS_RESP;
        }

        public final int getSIREN_GET_STATUS_REQ() {
            return ControlType.SIREN_GET_STATUS_REQ;
        }

        /**
         * Returns 0xd4 from a private field that has no response partner.
         */
        public final int getSIREN_SING() {
            return ControlType.SIREN_SING;
        }

        public final int getGET_LIGHTING_SETTING_RESP() {
            return ControlType.GET_LIGHTING_SETTING_RESP;
        }

        public final int getGET_LIGHTING_SETTING_REQ() {
            return ControlType.GET_LIGHTING_SETTING_REQ;
        }

        public final int getSET_LIGHTING_SETTING_RESP() {
            return ControlType.SET_LIGHTING_SETTING_RESP;
        }

        public final int getSET_LIGHTING_SETTING_REQ() {
            return ControlType.SET_LIGHTING_SETTING_REQ;
        }

        /**
         * Returns 0xcd, the same as getGET_WIFI_EXTERN_RESP().
         */
        public final int getAUDIO_BUSY_RESP() {
            return ControlType.AUDIO_BUSY_RESP;
        }

        /**
         * Returns 0xcc, the same as getGET_WIFI_EXTERN_REQ().
         */
        public final int getVIDEO_BUSY_RESP() {
            return ControlType.VIDEO_BUSY_RESP;
        }

        public final int getSPEAKER_STOP_RESP() {
            return ControlType.SPEAKER_STOP_RESP;
        }

        /**
         * Returns 0xc4, the same as getGET_RVDP_EXTERN_RELAY_REQ().
         */
        public final int getSPEAKER_START_RESP() {
            return ControlType.SPEAKER_START_RESP;
        }

        public final int getAUDIO_STOP_RESP() {
            return ControlType.AUDIO_STOP_RESP;
        }

        public final int getAUDIO_START_RESP() {
            return ControlType.AUDIO_START_RESP;
        }

        public final int getVIDEO_STOP_RESP() {
            return ControlType.VIDEO_STOP_RESP;
        }

        /**
         * Returns 0xc0, the same as getEXTERN_GPIO_CTRL_REQ(), not VIDEO_START plus one.
         */
        public final int getVIDEO_START_RESP() {
            return ControlType.VIDEO_START_RESP;
        }

        public final int getGET_WIFI_EXTERN_RESP() {
            return ControlType.GET_WIFI_EXTERN_RESP;
        }

        public final int getGET_WIFI_EXTERN_REQ() {
            return ControlType.GET_WIFI_EXTERN_REQ;
        }

        public final int getSET_WIFI_EXTERN_RESP() {
            return ControlType.SET_WIFI_EXTERN_RESP;
        }

        public final int getSET_WIFI_EXTERN_REQ() {
            return ControlType.SET_WIFI_EXTERN_REQ;
        }

        public final int getGET_AUDIO_SETTING_RESP() {
            return ControlType.GET_AUDIO_SETTING_RESP;
        }

        public final int getGET_AUDIO_SETTING_REQ() {
            return ControlType.GET_AUDIO_SETTING_REQ;
        }

        public final int getSET_AUDIO_SETTING_RESP() {
            return ControlType.SET_AUDIO_SETTING_RESP;
        }

        public final int getSET_AUDIO_SETTING_REQ() {
            return ControlType.SET_AUDIO_SETTING_REQ;
        }

        public final int getGET_RVDP_EXTERN_RELAY_RESP() {
            return ControlType.GET_RVDP_EXTERN_RELAY_RESP;
        }

        public final int getGET_RVDP_EXTERN_RELAY_REQ() {
            return ControlType.GET_RVDP_EXTERN_RELAY_REQ;
        }

        public final int getSET_RVDP_EXTERN_RELAY_RESP() {
            return ControlType.SET_RVDP_EXTERN_RELAY_RESP;
        }

        public final int getSET_RVDP_EXTERN_RELAY_REQ() {
            return ControlType.SET_RVDP_EXTERN_RELAY_REQ;
        }

        public final int getEXTERN_GPIO_CTRL_RESP() {
            return ControlType.EXTERN_GPIO_CTRL_RESP;
        }

        public final int getEXTERN_GPIO_CTRL_REQ() {
            return ControlType.EXTERN_GPIO_CTRL_REQ;
        }

        /**
         * Returns 0xbc, the same as getGET_ARM_REQ().
         */
        public final int getDOWNLOAD_EVENT_REQ() {
            return ControlType.DOWNLOAD_EVENT_REQ;
        }

        public final int getRECORD_STOP() {
            return ControlType.RECORD_STOP;
        }

        /**
         * Returns 0xb4, the same as getGET_RF_DEVICE_LIST_REQ().
         */
        public final int getRECORD_START() {
            return ControlType.RECORD_START;
        }

        public final int getGET_RF_DEVICE_LIST_RESP() {
            return ControlType.GET_RF_DEVICE_LIST_RESP;
        }

        public final int getGET_RF_DEVICE_LIST_REQ() {
            return ControlType.GET_RF_DEVICE_LIST_REQ;
        }

        public final int getSET_RF_ADD_DEVICE_RESP() {
            return ControlType.SET_RF_ADD_DEVICE_RESP;
        }

        public final int getSET_RF_ADD_DEVICE_REQ() {
            return ControlType.SET_RF_ADD_DEVICE_REQ;
        }

        public final int getSET_RF_PAIRING_RESP() {
            return ControlType.SET_RF_PAIRING_RESP;
        }

        public final int getSET_RF_PAIRING_REQ() {
            return ControlType.SET_RF_PAIRING_REQ;
        }

        public final int getSET_ARM_REQ() {
            return ControlType.SET_ARM_REQ;
        }

        public final int getSET_ARM_RESP() {
            return ControlType.SET_ARM_RESP;
        }

        public final int getGET_ARM_RESP() {
            return ControlType.GET_ARM_RESP;
        }

        public final int getGET_ARM_REQ() {
            return ControlType.GET_ARM_REQ;
        }

        /**
         * Returns 0xad, the same value as getSET_CLOUD_PARM_RESP().
         */
        public final int getGET_PICTURE_RESP() {
            return ControlType.GET_PICTURE_RESP;
        }

        public final int getGET_CLOUD_PARM_RESP() {
            return ControlType.GET_CLOUD_PARM_RESP;
        }

        public final int getGET_CLOUD_PARM_REQ() {
            return ControlType.GET_CLOUD_PARM_REQ;
        }

        public final int getSET_CLOUD_PARM_RESP() {
            return ControlType.SET_CLOUD_PARM_RESP;
        }

        public final int getSET_CLOUD_PARM_REQ() {
            return ControlType.SET_CLOUD_PARM_REQ;
        }

        public final int getGET_CLOUD_LIMIT_RESP() {
            return ControlType.GET_CLOUD_LIMIT_RESP;
        }

        public final int getGET_CLOUD_LIMIT_REQ() {
            return ControlType.GET_CLOUD_LIMIT_REQ;
        }

        public final int getGET_MOTION_MASK_RESP() {
            return ControlType.GET_MOTION_MASK_RESP;
        }

        public final int getGET_MOTION_MASK_REQ() {
            return ControlType.GET_MOTION_MASK_REQ;
        }

        public final int getSET_MOTION_MASK_RESP() {
            return ControlType.SET_MOTION_MASK_RESP;
        }

        public final int getSET_MOTION_MASK_REQ() {
            return ControlType.SET_MOTION_MASK_REQ;
        }

        public final int getGET_RVDP_SWITCH_STATUS_RESP() {
            return ControlType.GET_RVDP_SWITCH_STATUS_RESP;
        }

        public final int getGET_RVDP_SWITCH_STATUS_REQ() {
            return ControlType.GET_RVDP_SWITCH_STATUS_REQ;
        }

        public final int getSET_RVDP_MELODY_TRACK_RESP() {
            return ControlType.SET_RVDP_MELODY_TRACK_RESP;
        }

        public final int getSET_RVDP_MELODY_TRACK_REQ() {
            return ControlType.SET_RVDP_MELODY_TRACK_REQ;
        }

        public final int getGET_RVDP_DOOR_BELL_RESP() {
            return ControlType.GET_RVDP_DOOR_BELL_RESP;
        }

        public final int getGET_RVDP_DOOR_BELL_REQ() {
            return ControlType.GET_RVDP_DOOR_BELL_REQ;
        }

        public final int getSET_RVDP_GATE_DOOR_RESP() {
            return ControlType.SET_RVDP_GATE_DOOR_RESP;
        }

        public final int getSET_RVDP_GATE_DOOR_REQ() {
            return ControlType.SET_RVDP_GATE_DOOR_REQ;
        }

        public final int getGET_VIDEO_BRIGHTNESS_RESP() {
            return ControlType.GET_VIDEO_BRIGHTNESS_RESP;
        }

        public final int getGET_VIDEO_BRIGHTNESS_REQ() {
            return ControlType.GET_VIDEO_BRIGHTNESS_REQ;
        }

        public final int getGET_TIMESTAMP_SWITCH_RESP() {
            return ControlType.GET_TIMESTAMP_SWITCH_RESP;
        }

        public final int getGET_TIMESTAMP_SWITCH_REQ() {
            return ControlType.GET_TIMESTAMP_SWITCH_REQ;
        }

        public final int getSET_TIMESTAMP_SWITCH_RESP() {
            return ControlType.SET_TIMESTAMP_SWITCH_RESP;
        }

        public final int getSET_TIMESTAMP_SWITCH_REQ() {
            return ControlType.SET_TIMESTAMP_SWITCH_REQ;
        }

        public final int getUPGRADE_FIRMWARE_RESP() {
            return ControlType.UPGRADE_FIRMWARE_RESP;
        }

        public final int getUPGRADE_FIRMWARE_REQ() {
            return ControlType.UPGRADE_FIRMWARE_REQ;
        }

        public final int getREMOVE_EVENT_RESP() {
            return ControlType.REMOVE_EVENT_RESP;
        }

        public final int getREMOVE_EVENT_REQ() {
            return ControlType.REMOVE_EVENT_REQ;
        }

        public final int getREMOVE_EVENT_LIST_RESP() {
            return ControlType.REMOVE_EVENT_LIST_RESP;
        }

        public final int getREMOVE_EVENT_LIST_REQ() {
            return ControlType.REMOVE_EVENT_LIST_REQ;
        }

        public final int getGET_ONET_DEVINFO_RESP() {
            return ControlType.GET_ONET_DEVINFO_RESP;
        }

        public final int getGET_ONET_DEVINFO_REQ() {
            return ControlType.GET_ONET_DEVINFO_REQ;
        }

        public final int getSET_RVDP_DOOR_BELL_RESP() {
            return ControlType.SET_RVDP_DOOR_BELL_RESP;
        }

        public final int getSET_RVDP_DOOR_BELL_REQ() {
            return ControlType.SET_RVDP_DOOR_BELL_REQ;
        }

        public final int getSEND_FIRMWARE_IMAGE_STATUS_RESP() {
            return ControlType.SEND_FIRMWARE_IMAGE_STATUS_RESP;
        }

        public final int getSEND_FIRMWARE_IMAGE_STATUS_REQ() {
            return ControlType.SEND_FIRMWARE_IMAGE_STATUS_REQ;
        }

        /**
         * Returns 0x54, the value one above GET_DEVICE_CUSTOM_INFO_REQ.
         */
        public final int getGET_DEVICE_CUSTOM_INFO_RESP_COMPENSATE() {
            return ControlType.GET_DEVICE_CUSTOM_INFO_RESP_COMPENSATE;
        }

        public final int getGET_DEVICE_CUSTOM_INFO_REQ() {
            return ControlType.GET_DEVICE_CUSTOM_INFO_REQ;
        }

        /**
         * Returns 0x52, which is one below the request code rather than one above it.
         */
        public final int getGET_DEVICE_CUSTOM_INFO_RESP() {
            return ControlType.GET_DEVICE_CUSTOM_INFO_RESP;
        }

        public final int getGET_MOTION_SENSITIVITY_RESP() {
            return ControlType.GET_MOTION_SENSITIVITY_RESP;
        }

        public final int getGET_MOTION_SENSITIVITY_REQ() {
            return ControlType.GET_MOTION_SENSITIVITY_REQ;
        }

        /**
         * No getter returns a response for this 0x4b request, because no such field exists.
         */
        public final int getSET_MOTION_SENSITIVITY_REQ() {
            return ControlType.SET_MOTION_SENSITIVITY_REQ;
        }

        public final int getSET_RVDP_MELODY_VOLUME_RESP() {
            return ControlType.SET_RVDP_MELODY_VOLUME_RESP;
        }

        public final int getSET_RVDP_MELODY_VOLUME_REQ() {
            return ControlType.SET_RVDP_MELODY_VOLUME_REQ;
        }

        public final int getGET_APNS_SERVER_PUSH_RESP() {
            return ControlType.GET_APNS_SERVER_PUSH_RESP;
        }

        public final int getGET_APNS_SERVER_PUSH_REQ() {
            return ControlType.GET_APNS_SERVER_PUSH_REQ;
        }

        public final int getSET_APNS_SERVER_PUSH_RESP() {
            return ControlType.SET_APNS_SERVER_PUSH_RESP;
        }

        public final int getSET_APNS_SERVER_PUSH_REQ() {
            return ControlType.SET_APNS_SERVER_PUSH_REQ;
        }

        public final int getGET_DETECT_MODE_RESP() {
            return ControlType.GET_DETECT_MODE_RESP;
        }

        public final int getGET_DETECT_MODE_REQ() {
            return ControlType.GET_DETECT_MODE_REQ;
        }

        public final int getSET_DETECT_MODE_RESP() {
            return ControlType.SET_DETECT_MODE_RESP;
        }

        public final int getSET_DETECT_MODE_REQ() {
            return ControlType.SET_DETECT_MODE_REQ;
        }

        public final int getGET_TIMEZONE_RESP() {
            return ControlType.GET_TIMEZONE_RESP;
        }

        public final int getGET_TIMEZONE_REQ() {
            return ControlType.GET_TIMEZONE_REQ;
        }

        /**
         * Returns 0x35, a code with no response partner.
         */
        public final int getPUSH_APP_UTC_TIME() {
            return ControlType.PUSH_APP_UTC_TIME;
        }

        public final int getSET_ADMIN_PASSWORD_RESP() {
            return ControlType.SET_ADMIN_PASSWORD_RESP;
        }

        public final int getSET_ADMIN_PASSWORD_REQ() {
            return ControlType.SET_ADMIN_PASSWORD_REQ;
        }

        public final int getAUTH_ADMIN_PASSWORD_RESP() {
            return ControlType.AUTH_ADMIN_PASSWORD_RESP;
        }

        public final int getAUTH_ADMIN_PASSWORD_REQ() {
            return ControlType.AUTH_ADMIN_PASSWORD_REQ;
        }

        public final int getGET_EMAIL_RESP() {
            return ControlType.GET_EMAIL_RESP;
        }

        public final int getGET_EMAIL_REQ() {
            return ControlType.GET_EMAIL_REQ;
        }

        public final int getSET_EMAIL_RESP() {
            return ControlType.SET_EMAIL_RESP;
        }

        public final int getSET_EMAIL_REQ() {
            return ControlType.SET_EMAIL_REQ;
        }

        public final int getMANU_REC_START() {
            return ControlType.MANU_REC_START;
        }

        public final int getFORMAT_EXT_STORAGE_RESP() {
            return ControlType.FORMAT_EXT_STORAGE_RESP;
        }

        public final int getFORMAT_EXT_STORAGE_REQ() {
            return ControlType.FORMAT_EXT_STORAGE_REQ;
        }

        public final int getGET_MOTION_DETECT_RESP() {
            return ControlType.GET_MOTION_DETECT_RESP;
        }

        public final int getGET_MOTION_DETECT_REQ() {
            return ControlType.GET_MOTION_DETECT_REQ;
        }

        public final int getSET_WIFI_RESP() {
            return ControlType.SET_WIFI_RESP;
        }

        public final int getSET_WIFI_REQ() {
            return ControlType.SET_WIFI_REQ;
        }

        public final int getLIST_WIFI_AP_RESP() {
            return ControlType.LIST_WIFI_AP_RESP;
        }

        public final int getLIST_WIFI_AP_REQ() {
            return ControlType.LIST_WIFI_AP_REQ;
        }

        public final int getGET_VIDEO_PARAMETER_RESP() {
            return ControlType.GET_VIDEO_PARAMETER_RESP;
        }

        public final int getGET_VIDEO_PARAMETER_REQ() {
            return ControlType.GET_VIDEO_PARAMETER_REQ;
        }

        public final int getSET_PASSWORD_RESP() {
            return ControlType.SET_PASSWORD_RESP;
        }

        public final int getSET_PASSWORD_REQ() {
            return ControlType.SET_PASSWORD_REQ;
        }

        public final int getSPEAKER_STOP() {
            return ControlType.SPEAKER_STOP;
        }

        public final int getSPEAKER_START() {
            return ControlType.SPEAKER_START;
        }

        public final int getGET_ON_OFF_VALUE_RESP() {
            return ControlType.GET_ON_OFF_VALUE_RESP;
        }

        public final int getGET_ON_OFF_VALUE_REQ() {
            return ControlType.GET_ON_OFF_VALUE_REQ;
        }

        /**
         * Returns 1, the same as getVIDEO_START().
         */
        public final int getDOWNLOAD_EVENT_RESP() {
            return ControlType.DOWNLOAD_EVENT_RESP;
        }

        public final int getEVENT_NOTIFY() {
            return ControlType.EVENT_NOTIFY;
        }

        public final int getLIST_EVENT_RESP() {
            return ControlType.LIST_EVENT_RESP;
        }

        public final int getLIST_EVENT_REQ() {
            return ControlType.LIST_EVENT_REQ;
        }

        /**
         * Returns 0x09 from a private field that has no response partner.
         */
        public final int getPTZ_COMMAND() {
            return ControlType.PTZ_COMMAND;
        }

        public final int getPLAYBACK_CONTROL_RESP() {
            return ControlType.PLAYBACK_CONTROL_RESP;
        }

        public final int getPLAYBACK_CONTROL_REQ() {
            return ControlType.PLAYBACK_CONTROL_REQ;
        }

        public final int getGET_DEVINFO_RESP() {
            return ControlType.GET_DEVINFO_RESP;
        }

        public final int getGET_DEVINFO_REQ() {
            return ControlType.GET_DEVINFO_REQ;
        }

        public final int getAUDIO_STOP() {
            return ControlType.AUDIO_STOP;
        }

        public final int getAUDIO_START() {
            return ControlType.AUDIO_START;
        }

        /**
         * Backed by the one final field, so this getter returns 0 on every call.
         */
        public final int getPUSH_CAM_INDEX() {
            return ControlType.PUSH_CAM_INDEX;
        }

        public final int getVIDEO_STOP() {
            return ControlType.VIDEO_STOP;
        }

        /**
         * Returns 0x01, so it equals getDOWNLOAD_EVENT_RESP(); a caller comparing against both
         * gets a match from each.
         */
        public final int getVIDEO_START() {
            return ControlType.VIDEO_START;
        }


    }



}
