/*
 * Defines the numeric codes of a device audio/video and IO-control protocol as public int and byte
 * constants. They cover stream packet kinds, frame flags, audio format indices, codec IDs, quality
 * levels, PTZ commands, Wi-Fi modes and encryption, detection and recording modes, and event
 * kinds. Most IOCTRL_TYPE codes come in request/response pairs, with the response usually one
 * above the request. A separate numbering at the end gives playback, download and error states.
 * There are no methods and no mutable state; every value is fixed at compile time.
 */
package com.lorsatec.sdk.p2p.device.extend;

/**
 * Every initializer is a constant expression, so Java copies these values into each class that
 * reads them. Changing a number here only reaches those classes once they are recompiled.
 */
public class AUTH_AV_IO_Proto {

    /**
     * SIO_TYPE codes run consecutively from 0 to 6, with 0 for unknown. AUTH (1) and AUTH_REQ (6)
     * are distinct codes, so a check against one does not match packets carrying the other.
     */
    public static final int SIO_TYPE_UNKN = 0;
    public static final int SIO_TYPE_AUTH = 1;
    public static final int SIO_TYPE_VIDEO = 2;         //视频传输(控制-视频开始(s)/停止(s)) 数据头
    public static final int SIO_TYPE_AUDIO = 3;         //音频传输(控制-音频开始(s)/停止(s)) 数据头
    public static final int SIO_TYPE_IOCTRL = 4;
    public static final int SIO_TYPE_FILE = 5;
    public static final int SIO_TYPE_AUTH_REQ = 6;      //身份验证包

    /**
     * I-frame is 0, so an int frame flag left at Java's default of zero reads as an I-frame, not
     * as an unset value.
     */
    public static final int VFRAME_FLAG_I = 0;
    public static final int VFRAME_FLAG_P = 1;
    public static final int VFRAME_FLAG_B = 2;

    /**
     * These are indices, not rates in hertz. ASAMPLE_RATE_16K is 3, so a field holding 3 stands
     * for 16 kHz only through this table. Code that needs the real rate must map the index itself
     * rather than use the number directly.
     */
    public static final int ASAMPLE_RATE_8K = 0;        //音频
    public static final int ASAMPLE_RATE_11K = 1;
    public static final int ASAMPLE_RATE_12K = 2;
    public static final int ASAMPLE_RATE_16K = 3;
    public static final int ASAMPLE_RATE_22K = 4;
    public static final int ASAMPLE_RATE_24K = 5;
    public static final int ASAMPLE_RATE_32K = 6;
    public static final int ASAMPLE_RATE_44K = 7;
    public static final int ASAMPLE_RATE_48K = 8;

    /**
     * Bit depth and channel codes are 0/1 selectors, not counts. ADATABITS_16 is 1, not 16, and
     * ACHANNEL_STERO is 1 while mono is 0.
     */
    public static final int ADATABITS_8 = 0;
    public static final int ADATABITS_16 = 1;

    public static final int ACHANNEL_MONO = 0;
    public static final int ACHANNEL_STERO = 1;

    /**
     * Video codec IDs take 1 to 3, and CODECID_UNKN (0) serves for both video and audio.
     */
    public static final int CODECID_UNKN = 0;
    public static final int CODECID_V_MJPEG = 1;        //视频
    public static final int CODECID_V_MPEG4 = 2;
    public static final int CODECID_V_H264 = 3;

    /**
     * Audio codec IDs run consecutively from 0x4FF (1279) to 0x503 (1283), well above the video
     * IDs 1 to 3. One codec field can therefore hold either kind without two codecs sharing a
     * value.
     */
    public static final int CODECID_A_PCM = 0x4FF;        //音频
    public static final int CODECID_A_ADPCM = 0x500;
    public static final int CODECID_A_SPEEX = 0x501;
    public static final int CODECID_A_AMR = 0x502;
    public static final int CODECID_A_AAC = 0x503;

    /**
     * Quality levels step from 1 to 6 through QVGA, VGA and HD, low before high within each size,
     * with 0 for unknown.
     */
    public static final int IOCTRL_QUALITY_UNKNOWN = 0;
    public static final int IOCTRL_QUALITY_QVGA_LOW = 1;
    public static final int IOCTRL_QUALITY_QVGA_HIGH = 2;
    public static final int IOCTRL_QUALITY_VGA_LOW = 3;
    public static final int IOCTRL_QUALITY_VGA_HIGH = 4;
    public static final int IOCTRL_QUALITY_HD_LOW = 5;
    public static final int IOCTRL_QUALITY_HD_HIGH = 6;

    /**
     * The GM_ values reuse numbers from the plain set. GM_VGA_LOW is 2, the same as QVGA_HIGH, and
     * GM_HD_LOW is 5, the same as HD_LOW, so a value alone does not show which set it belongs to.
     */
    public static final int IOCTRL_QUALITY_GM_VGA_LOW = 2;
    public static final int IOCTRL_QUALITY_GM_VGA_HIGH = 4;
    public static final int IOCTRL_QUALITY_GM_HD_LOW = 5;

    /**
     * GM_HD_LOW15 is 5, equal to GM_HD_LOW. A Java switch cannot name both as case labels, because
     * equal constant labels do not compile. The suffixes also do not follow numeric order: LOW5 is
     * 6, LOW8 is 7, LOW12 is 8, and LOW15 is 5.
     */
    public static final int IOCTRL_QUALITY_GM_HD_LOW5 = 6;
    public static final int IOCTRL_QUALITY_GM_HD_LOW8 = 7;
    public static final int IOCTRL_QUALITY_GM_HD_LOW15 = 5;
    public static final int IOCTRL_QUALITY_GM_HD_LOW12 = 8;

    /**
     * The eight directions take 0x01 to 0x08 and stop is 0x00. Zoom, scan and preset continue from
     * 0x09 to 0x0D, and calibration jumps to 0x10, leaving 0x0E and 0x0F unassigned here.
     */
    public static final int IOCTRL_PTZ_STOP = 0x00;
    public static final int IOCTRL_PTZ_UP = 0x01;
    public static final int IOCTRL_PTZ_DOWN = 0x02;
    public static final int IOCTRL_PTZ_LEFT = 0x03;
    public static final int IOCTRL_PTZ_RIGHT = 0x04;
    public static final int IOCTRL_PTZ_LEFT_UP = 0x05;
    public static final int IOCTRL_PTZ_LEFT_DOWN = 0x06;
    public static final int IOCTRL_PTZ_RIGHT_UP = 0x07;
    public static final int IOCTRL_PTZ_RIGHT_DOWN = 0x08;
    public static final int IOCTRL_LENS_ZOOM_IN = 0x09;
    public static final int IOCTRL_LENS_ZOOM_OUT = 0x0A;
    public static final int IOCTRL_PTZ_AUTO_SCAN = 0x0B;
    public static final int IOCTRL_PTZ_PRESET_POINT = 0x0C;
    public static final int IOCTRL_PTZ_SET_PRESET_POINT = 0x0D;
    public static final int IOCTRL_PTZ_CALIBRATION = 0x10;

    public static final int IOCTRL_WIFIAPMODE_NULL = 0;
    public static final int IOCTRL_WIFIAPMODE_MANAGED = 1;
    public static final int IOCTRL_WIFIAPMODE_ADHOC = 2;

    /**
     * Zero is INVALID and 1 is NONE, so an unset field and an open network with no encryption have
     * different values.
     */
    public static final int IOCTRL_WIFIAPENC_INVALID = 0;
    public static final int IOCTRL_WIFIAPENC_NONE = 1;
    public static final int IOCTRL_WIFIAPENC_WEP = 2;
    public static final int IOCTRL_WIFIAPENC_WPA_TKIP = 3;
    public static final int IOCTRL_WIFIAPENC_WPA_AES = 4;
    public static final int IOCTRL_WIFIAPENC_WPA2_TKIP = 5;
    public static final int IOCTRL_WIFIAPENC_WPA2_AES = 6;

    /**
     * Value 2 is skipped: OFF is 0, PIR is 1 and SW is 3, so a loop from OFF to SW would pass
     * through an undefined 2.
     */
    public static final int IOCTRL_OBJECT_DETECT_MODE_OFF = 0;
    public static final int IOCTRL_OBJECT_DETECT_MODE_PIR = 1;
    public static final int IOCTRL_OBJECT_DETECT_MODE_SW = 3;

    public static final int  IOCTRL_RECORDTYPE_OFF = 0;
    public static final int  IOCTRL_RECORDTYPE_FULLTIME = 1;
    public static final int  IOCTRL_RECORDTYPE_ALARM = 2;
    public static final int  IOCTRL_RECORDTYPE_MANUAL = 3;

    /**
     * These are declared as byte, unlike the int codes around them, so they fit a byte field or
     * array without a cast. All six are 0 to 5 and widen to int unchanged.
     */
    public static final byte IOCTRL_EVENT_ALL =0;	 // 所有事件
    public static final byte IOCTRL_EVENT_MD =1;	 // 动检触发事件
    public static final byte IOCTRL_EVENT_IOALARM =2;// 外部IO触发事件
    public static final byte IOCTRL_EVENT_VIDEOLOST =3;// 视频信号丢失(未插摄像头)
    public static final byte IOCTRL_EVENT_VIDEORESUME =4;// 视频信号恢复（插上摄像头）
    public static final byte IOCTRL_EVENT_SD_EXCEP =5;// SD卡异常（未插SD卡或SD卡无法读写）

    public static final int  IOCTRL_TYPE_PUSH_CamIndex =0x00; // p2p

    /**
     * This response shares 0x01 with IOCTRL_TYPE_VIDEO_START, and its request is far away at 0xBC.
     * The type code alone does not tell the two messages apart, and a single switch cannot list
     * both.
     */
    public static final int IOCTRL_TYPE_DOWNLOAD_EVENT_RESP = 0x01;
    public static final int IOCTRL_TYPE_VIDEO_START = 0x01;         //IO视频开始 //IO结构体头,后面跟着一个数据头 SMsgAVIoctrlAVStream
    public static final int IOCTRL_TYPE_VIDEO_STOP =  0x02;         //IO视频停止 //IO结构体头,后面跟着一个数据头 SMsgAVIoctrlAVStream
    public static final int IOCTRL_TYPE_AUDIO_START = 0x03;         //IO音频开始 //IO结构体头,后面跟着一个数据头 SMsgAVIoctrlAVStream
    public static final int IOCTRL_TYPE_AUDIO_STOP =  0x04;         //IO音频停止 //IO结构体头,后面跟着一个数据头 SMsgAVIoctrlAVStream

    /**
     * The four stream responses take 0xC0 to 0xC3 in the same order as their commands 0x01 to
     * 0x04, so here the response equals the command plus 0xBF. For example, AUDIO_START 0x03 plus
     * 0xBF gives 0xC2.
     */
    public static final int IOCTRL_TYPE_VIDEO_START_RESP = 0xC0;
    public static final int IOCTRL_TYPE_VIDEO_STOP_RESP = 0xC1;
    public static final int IOCTRL_TYPE_AUDIO_START_RESP = 0xC2;
    public static final int IOCTRL_TYPE_AUDIO_STOP_RESP = 0xC3;

    /**
     * From here most pairs place the response one above its request, as in 0x05 and 0x06. Code
     * 0x09 is left unassigned between the playback and event pairs.
     */
    public static final int IOCTRL_TYPE_DEVINFO_REQ = 0x05;         //IO获取设备信息
    public static final int IOCTRL_TYPE_DEVINFO_RESP = 0x06;        //IO获取设备信息

    public static final int IOCTRL_TYPE_RECORD_PLAYCONTROL_REQ = 0x07;  //IO录像控制请求
    public static final int IOCTRL_TYPE_RECORD_PLAYCONTROL_RESP = 0x08; //IO录像控制回应

    public static final int IOCTRL_TYPE_LISTEVENT_REQ = 0x0A;       //IO列出事件请求
    public static final int IOCTRL_TYPE_LISTEVENT_RESP = 0x0B;      //IO列出事件回应
    public static final int IOCTRL_TYPE_EVENT_NOTIFY =0x0C;         //IO 事件通知
    public static final int IOCTRL_TYPE_EMAIL_ON_OFF_REQ = 0x0D;    //IO 设置/获取E-MAIL on off 请求
    public static final int IOCTRL_TYPE_EMAIL_ON_OFF_RESP = 0x0E;   //IO 设置/获取E-MAIL on off 响应

    public static final int IOCTRL_TYPE_EVENT_NOTIFY_ON_OFF_REQ = 0x0F;
    public static final int IOCTRL_TYPE_EVENT_NOTIFY_ON_OFF_RESP = 0x10;

    public static final int IOCTRL_TYPE_GET_ON_OFF_VALUE_REQ = 0x11;
    public static final int IOCTRL_TYPE_GET_ON_OFF_VALUE_RESP = 0x12;

    /**
     * The speaker responses continue the 0xC0 block at 0xC4 and 0xC5, rather than following their
     * requests at 0x13 and 0x14.
     */
    public static final int IOCTRL_TYPE_SPEAKER_START = 0x13; // ipad 扬声开启请求
    public static final int IOCTRL_TYPE_SPEAKER_STOP =  0x14; // ipad 扬声停止请求
    public static final int IOCTRL_TYPE_SPEAKER_START_RESP = 0xC4;
    public static final int IOCTRL_TYPE_SPEAKER_STOP_RESP = 0xC5;
    public static final int IOCTRL_TYPE_SETPASSWORD_REQ = 0x15; // 同步密码
    public static final int IOCTRL_TYPE_SETPASSWORD_RESP = 0x16;

    /**
     * The leading zero in 0x017 does not change the value. With the 0x prefix it is still
     * hexadecimal 0x17, which is 23, not an octal number.
     */
    public static final int IOCTRL_TYPE_SET_VIDEO_PARAMETER_REQ = 0x017; //设置视频参数
    public static final int IOCTRL_TYPE_SET_VIDEO_PARAMETER_RESP = 0x018; //设置视频参数

    public static final int IOCTRL_TYPE_GET_VIDEO_PARAMETER_REQ = 0x019; //获取视频参数
    public static final int IOCTRL_TYPE_GET_VIDEO_PARAMETER_RESP = 0x01A;

    public static final int IOCTRL_TYPE_LISTWIFIAP_REQ = 0x01B; //请求WIFI AP列表
    public static final int IOCTRL_TYPE_LISTWIFIAP_RESP =0x01C;

    public static final int IOCTRL_TYPE_SETWIFI_REQ = 0x01D;    //设置WIFI参数
    public static final int IOCTRL_TYPE_SETWIFI_RESP = 0x01E;

    public static final int IOCTRL_TYPE_SETMOTIONDETECT_REQ = 0x01F; //设置监听模式参数
    public static final int IOCTRL_TYPE_SETMOTIONDETECT_RESP =0x20;

    public static final int IOCTRL_TYPE_GETMOTIONDETECT_REQ = 0x021; // 获取监听模式参数
    public static final int IOCTRL_TYPE_GETMOTIONDETECT_RESP =0x22;

    /**
     * Codes 0x23 to 0x26 are unassigned between the motion-detect pairs and this one.
     */
    public static final int IOCTRL_TYPE_FORMATEXTSTORAGE_REQ = 0x27;//设置格式化外部存储设备
    public static final int IOCTRL_TYPE_FORMATEXTSTORAGE_RESP =0x28;

    public static final int IOCTRL_TYPE_MANU_REC_START = 0x29;//开启根据用户的录像
    public static final int IOCTRL_TYPE_MANU_REC_STOP  = 0x2A;//结束根据用户的录像

    /**
     * The set pair 0x31/0x32 is declared before the verify pair 0x2F/0x30. Declaration order here
     * does not follow numeric order, so look a code up by value.
     */
    public static final int IOCTRL_TYPE_SET_ADMIN_PASSWORD_REQ = 0x31;// 设置管理员密码
    public static final int IOCTRL_TYPE_SET_ADMIN_PASSWORD_RESP = 0x32;

    public static final int IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_REQ = 0x2F;//请求验证原始管理员密码
    public static final int IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_RESP =0x30;

    public static final int IOCTRL_TYPE_GETWIFI_REQ = 0x33; //获取WIFI参数
    public static final int IOCTRL_TYPE_GETWIFI_RESP = 0x34;

    /**
     * 0x40 sits between 0x34 and 0x35 in the listing and has no response constant beside it.
     */
    public static final int IOCTRL_TYPE_AUTO_DEL_REC_ON_OFF_REQ = 0x40;//设置自动删除录像开关

    public static final int IOCTRL_TYPE_PUSH_APP_UTC_TIME = 0x35;
    public static final int IOCTRL_TYPE_SET_TIMEZONE_REQ = 0x36;   //设置时区请求
    public static final int IOCTRL_TYPE_SET_TIMEZONE_RESP = 0x37;

    public static final int IOCTRL_TYPE_GET_TIMEZONE_REQ = 0x38;   //获取时区请求
    public static final int IOCTRL_TYPE_GET_TIMEZONE_RESP = 0x39;

    /**
     * Brightness and contrast put each GET pair below its SET pair: GET is 0x80/0x81 and SET is
     * 0x82/0x83, while contrast GET is 0x84/0x85 and SET is 0x86/0x87. The uppercase 0X prefix is
     * the same as 0x in Java.
     */
    public static final int IOCTRL_TYPE_SET_VIDEO_BRIGHTNESS_REQ =0X82;  //设置视频亮度
    public static final int IOCTRL_TYPE_SET_VIDEO_BRIGHTNESS_RESP =0x83;

    public static final int IOCTRL_TYPE_GET_VIDEO_BRIGHTNESS_REQ =0X80;  //获取视频亮度
    public static final int IOCTRL_TYPE_GET_VIDEO_BRIGHTNESS_RESP =0x81;

    public static final int IOCTRL_TYPE_SET_VIDEO_CONTRAST_REQ =0X86;   //设置视频对比度
    public static final int IOCTRL_TYPE_SET_VIDEO_CONTRAST_RESP =0x87;

    public static final int IOCTRL_TYPE_GET_VIDEO_CONTRAST_REQ =0X84;   //获取视频对比度
    public static final int IOCTRL_TYPE_GET_VIDEO_CONTRAST_RESP =0x85;

    /**
     * Resolution (0x94), frame rate (0x96) and bitrate (0x98) form three adjacent pairs, listed
     * out of numeric order.
     */
    public static final int IOCTRL_TYPE_SET_VIDEO_FRAME_RATE_REQ =0x96;   //设置视频帧率
    public static final int IOCTRL_TYPE_SET_VIDEO_FRAME_RATE_RESP =0x97 ;

    public static final int IOCTRL_TYPE_SET_VIDEO_RESOLUTION_REQ =0x94;   //设置视频分辨
    public static final int IOCTRL_TYPE_SET_VIDEO_RESOLUTION_RESP =0x95;

    public static final int IOCTRL_TYPE_SET_VIDEO_BITRATE_REQ =0x98;   //设置视频比特率
    public static final int IOCTRL_TYPE_SET_VIDEO_BITRATE_RESP =0x99;

    public static final int IOCTRL_TYPE_SET_RVDP_MELODY_TRACK_REQ = 0x9A;
    public static final int IOCTRL_TYPE_SET_RVDP_MELODY_TRACK_RESP = 0x9B;

    /**
     * The melody volume pair is at 0x49/0x4A, far from the melody track pair at 0x9A/0x9B.
     */
    public static final int IOCTRL_TYPE_SET_RVDP_MELODY_VOLUME_REQ = 0x49;
    public static final int IOCTRL_TYPE_SET_RVDP_MELODY_VOLUME_RESP = 0x4A;

    public static final int IOCTRL_TYPE_GET_RVDP_SWITCH_STATUS_REQ = 0x9C;
    public static final int IOCTRL_TYPE_GET_RVDP_SWITCH_STATUS_RESP= 0x9D;

    /**
     * SWITCH_TYPE and SWITCH_ENABLE hold 0x9E and 0x9F back to back, both requests, so neither has
     * the usual response one above it.
     */
    public static final int IOCTRL_TYPE_SET_RVDP_SWITCH_TYPE_REQ = 0x9E;
    public static final int IOCTRL_TYPE_SET_RVDP_SWITCH_ENABLE_REQ=0x9F;
    public static final int IOCTRL_TYPE_SET_MOTION_MASK_REQ= 0xA0;
    public static final int IOCTRL_TYPE_SET_MOTION_MASK_RESP=0xA1;
    public static final int IOCTRL_TYPE_GET_MOTION_MASK_REQ=0xA2;
    public static final int IOCTRL_TYPE_GET_MOTION_MASK_RESP=0xA3;
    /**
     * The cloud-service codes 0xA4 and 0xA6 are reused further down: SET_VIDEO_RECORD_MODE_REQ is
     * also 0xA4 and SET_VIDEO_RECORD_CYCLE_TIME_REQ is also 0xA6. Those pairs cannot be told apart
     * by type code alone.
     */
    public static final int IOCTRL_TYPE_SET_CLOUD_SERVICE_REQ = 0xA4;
    public static final int IOCTRL_TYPE_SET_CLOUD_SERVICE_RESP =0xA5;
    public static final int IOCTRL_TYPE_GET_CLOUD_SERVICE_REQ = 0xA6;
    public static final int IOCTRL_TYPE_GET_CLOUD_SERVICE_RESP =0xA7;
    public static final int IOCTRL_TYPE_SET_CLOUD_SN_REQ = 0xA8;//设置/请求云序列号 请求
    public static final int IOCTRL_TYPE_SET_CLOUD_SN_RESP = 0xA9; //设置/请求云序列号 回应

    /**
     * 0xAD is a response with no matching request code listed.
     */
    public static final int IOCTRL_TYPE_GET_PICTURE_RESP = 0xAD;
    public static final int IOCTRL_TYPE_SET_DID_REQ = 0xAE;

    public static final int IOCTRL_TYPE_SET_STA_SSID_REQ = 0xB0;
    public static final int IOCTRL_TYPE_SET_STA_SSID_RESP = 0xB1;
    public static final int IOCTRL_TYPE_SET_STA_PASSWORD_REQ = 0xB2;
    public static final int IOCTRL_TYPE_SET_STA_PASSWORD_RESP = 0xB3;

    public static final int IOCTRL_TYPE_GET_EXT_SETTING_REQ = 0xEA;//获取扩展设置请求
    public static final int IOCTRL_TYPE_GET_EXT_SETTING_RESP = 0xEB;//获取扩展设置回应

    public static final int IOCTRL_TYPE_SET_SYSTEM_SETTING_REQ = 0xEC;//设置系统设置请求
    public static final int IOCTRL_TYPE_SET_SYSTEM_SETTING_RESP = 0xED;//设置系统设置回应

    /**
     * The upload start, transfer and stop pairs and the firmware-upgrade notice take consecutive
     * pairs from 0xEE to 0xF5. The file download pairs follow at 0xF6 to 0xF9.
     */
    public static final int IOCTRL_TYPE_UPLOAD_FILE_START_REQ =0xEE; //上传文件请求
    public static final int IOCTRL_TYPE_UPLOAD_FILE_START_RESP =0xEF;//上传文件回应

    public static final int IOCTRL_TYPE_UPLOAD_FILE_TRANSFER_REQ =0xF0; //上传数据请求
    public static final int IOCTRL_TYPE_UPLOAD_FILE_TRANSFER_RESP =0xF1;//上传数据回应

    public static final int IOCTRL_TYPE_UPLOAD_FILE_STOP_REQ =0xF2; //结束上传文件请求
    public static final int IOCTRL_TYPE_UPLOAD_FILE_STOP_RESP =0xF3;//结束上传文件回应

    public static final int IOCTRL_TYPE_UPLOAD_START_FW_UPGRADE_REQ =0xF4; //通知设备开始升级固件
    public static final int IOCTRL_TYPE_UPLOAD_START_FW_UPGRADE_RESP =0xF5;//通知设备开始升级固件回应

    public static final int IOCTRL_TYPE_DOWNLOAD_FILE_REQ = 0xF6;
    public static final int IOCTRL_TYPE_DOWNLOAD_FILE_RESP = 0xF7;
    public static final int IOCTRL_TYPE_DOWNLOAD_FILE_STOP_REQ = 0xF8;
    public static final int IOCTRL_TYPE_DOWNLOAD_FILE_STOP_RESP = 0xF9;

    public static final int IOCTRL_TYPE_GET_EVENT_FILE_LIST_REQ = 0xFA; //获取可下载的文件列表
    public static final int IOCTRL_TYPE_GET_EVENT_FILE_LIST_RESP = 0xFB;

    public static final int IOCTRL_TYPE_SET_CLOUD_BLINDED_REQ = 0xFC; //设置为未绑定的设备
    public static final int IOCTRL_TYPE_SET_CLOUD_BLINDED_RESP = 0xFD; //设置为未绑定的设备回应

    /**
     * 0xFE/0xFF fill the top of the one-byte range.
     */
    public static final int IOCTRL_TYPE_SET_RELAY_TIME_REQ = 0xFE;//请求设置relay time
    public static final int IOCTRL_TYPE_SET_RELAY_TIME_RESP = 0xFF;//请求设置relay time回应

    /**
     * 0x100 to 0x103 exceed 255, so a type field holding every code needs more than 8 bits.
     * Casting 0x100 to a Java byte yields 0, which would collide with IOCTRL_TYPE_PUSH_CamIndex.
     */
    public static final int IOCTRL_TYPE_SET_RF433_DOOR_CHIME_TRACK_REQ = 0x100;//set track for door chime or gate door
    public static final int IOCTRL_TYPE_SET_RF433_DOOR_CHIME_TRACK_RESP = 0x101;

    public static final int IOCTRL_TYPE_SET_WIFI_WAKE_UP_SWITCH_REQ = 0x102;
    public static final int IOCTRL_TYPE_SET_WIFI_WAKE_UP_SWITCH_RESP = 0x103;

    public static final int IOCTRL_TYPE_SET_RVDP_GATE_DOOR_REQ =0x8E;
    public static final int IOCTRL_TYPE_SET_RVDP_GATE_DOOR_RESP =0x8F;

    /**
     * These two are response-only codes with no request constant. They sit at 0xCC/0xCD, just past
     * the stream responses 0xC0 to 0xC5.
     */
    public static final int IOCTRL_TYPE_VIDEO_BUSY_RESP = 0xCC;     //已达到服务器端视频服务最大服务路数，而无法再提供服务
    public static final int IOCTRL_TYPE_AUDIO_BUSY_RESP = 0xCD;     //已达到服务器端音频服务最大服务路数，而无法再提供服务

    /**
     * These recording codes (0xB4/0xB5) are separate from the manual recording start/stop codes at
     * 0x29/0x2A.
     */
    public static final int IOCTRL_TYPE_RECORD_START = 0xB4;
    public static final int IOCTRL_TYPE_RECORD_STOP  = 0xB5;

    public static final int IOCTRL_TYPE_SENSOR_FREQ_REQ = 0xCE;
    public static final int IOCTRL_TYPE_SENSOR_FREQ_RESP = 0xCF;

    /**
     * The door-open codes occupy 0xD0 to 0xD3 as two request/response pairs, directly after the
     * sensor frequency pair at 0xCE/0xCF.
     */
    public static final int IOCTRL_TYPE_DOOR_OPEN_REQ = 0xD0;    //IO 开门请求
    public static final int IOCTRL_TYPE_DOOR_OPEN_RESP = 0xD1;   //IO 开门响应
    public static final int IOCTRL_TYPE_DOOR_OPEN_WITHOUT_POWER_REQ  = 0xD2;   //IO 无电开门(电磁阀开门)请求
    public static final int IOCTRL_TYPE_DOOR_OPEN_WITHOUT_POWER_RESP = 0xD3;   //IO 无电开门(电磁阀开门)响应

    public static final int IOCTRL_TYPE_SET_SPEAKER_MODE_REQ = 0xD4;   //open/close extern speaker

    public static final int IOCTRL_TYPE_SET_WHITE_LED_REQ = 0xBA; //send white light status
    public static final int IOCTRL_TYPE_SET_WHITE_LED_RESP = 0xBB;

    public static final int IOCTRL_TYPE_SET_RING_REQ = 0xBE;
    public static final int IOCTRL_TYPE_SET_RING_RESP = 0xBF;

    public static final int IOCTRL_TYPE_SET_LED_REQ = 0xDC; //set doorbell led on/off
    public static final int IOCTRL_TYPE_SET_LED_RESP = 0xDD;

    /**
     * The power, sensor, PIR, doorbell and wake-up pairs fill 0xE0 to 0xE9 consecutively, ending
     * just below the extended-setting pair at 0xEA.
     */
    public static final int IOCTRL_TYPE_POWER_TYPE_REQ  = 0xE0; //IO 获取电源类型信息请求
    public static final int IOCTRL_TYPE_POWER_TYPE_RESP = 0xE1; //IO 获取电源类型信息响应

    public static final int IOCTRL_TYPE_SET_SENSOR_SETTING_REQ = 0xE2;
    public static final int IOCTRL_TYPE_SET_SENSOR_SETTING_RESP = 0xE3;

    /**
     * 0xB6 to 0xBF holds several setting pairs plus DOWNLOAD_EVENT_REQ at 0xBC. 0xBD is unassigned
     * here.
     */
    public static final int IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_UNLOCK_REQ = 0xB6; //set and verify unlock password
    public static final int IOCTRL_TYPE_AUTH_ADMIN_PASSWORD_UNLOCK_RESP = 0xB7;

    public static final int IOCTRL_TYPE_SET_POWER_OFF_TIME_REQ = 0xB8; //set and get power off time
    public static final int IOCTRL_TYPE_SET_POWER_OFF_TIME_RESP = 0xB9; //set and get power off time

    /**
     * 0xA4 and 0xA6 equal SET_CLOUD_SERVICE_REQ and GET_CLOUD_SERVICE_REQ. A receiver matching on
     * the number cannot distinguish these messages from the cloud-service ones.
     */
    public static final int IOCTRL_TYPE_SET_VIDEO_RECORD_MODE_REQ = 0xA4;
    public static final int IOCTRL_TYPE_SET_VIDEO_RECORD_CYCLE_TIME_REQ = 0xA6;
    /**
     * The timestamp codes put the SET pair at 0x70/0x71 and the GET pair at 0x72/0x73.
     */
    public static final int IOCTRL_TYPE_SET_TIMESTAMP_SWITCH_REQ = 0x70;
    public static final int IOCTRL_TYPE_SET_TIMESTAMP_SWITCH_RESP = 0x71;
    public static final int IOCTRL_TYPE_GET_TIMESTAMP_SWITCH_REQ = 0x72;
    public static final int IOCTRL_TYPE_GET_TIMESTAMP_SWITCH_RESP = 0x73;

    public static final int IOCTRL_TYPE_DOWNLOAD_EVENT_REQ = 0xBC;

    /**
     * Lowercase hex digits are the same as uppercase. 0x4c, the slot a SET response would take, is
     * not defined here.
     */
    public static final int IOCTRL_TYPE_SET_MOTION_SENSITIVITY_REQ = 0x4b;
    public static final int IOCTRL_TYPE_GET_MOTION_SENSITIVITY_REQ = 0x4d;
    public static final int IOCTRL_TYPE_GET_MOTION_SENSITIVITY_RESP = 0x4e;

    public static final int IOCTRL_TYPE_SET_SYSTEM_REBOOT_REQ = 0x4f;

    public static final int IOCTRL_TYPE_SET_DEVICE_CUSTOM_INFO_REQ = 0x51;

    /**
     * This pair reverses the usual order: the request is 0x53 and its response 0x52 sits one below
     * it. The set request is 0x51, and the extra response code follows at 0x54.
     */
    public static final int IOCTRL_TYPE_GET_DEVICE_CUSTOM_INFO_REQ = 0x53;
    public static final int IOCTRL_TYPE_GET_DEVICE_CUSTOM_INFO_RESP = 0x52;
    public static final int IOCTRL_TYPE_GET_DEVICE_CUSTOM_INFO_RESP_COMPENSATE = 0x54;

    /**
     * The FIRMWARE_IMAGE_SEND_* values below are a separate 0 to 6 state numbering, not message
     * types. STOP is 0, so a zeroed state field reads as stop.
     */
    public static final int IOCTRL_TYPE_SEND_FIRMWARE_IMAGE_STATUS_REQ = 0x55; //used to notify the device about the start, stop and pause of sending firmware image
    public static final int IOCTRL_TYPE_SEND_FIRMWARE_IMAGE_STATUS_RESP = 0x56;
    public static final int FIRMWARE_IMAGE_SEND_STOP = 0; //app pause firmware image sending
    public static final int FIRMWARE_IMAGE_SEND_START = 1; //app start firmware image sending
    public static final int FIRMWARE_IMAGE_SEND_FINISH = 2; //firmware image has been sent completedly
    public static final int FIRMWARE_IMAGE_SEND_FAIL_FILEIO = 3; //app send fireware image failed, done with fileio error
    public static final int FIRMWARE_IMAGE_SEND_FAIL_TIMEOUT = 4;
    public static final int FIRMWARE_IMAGE_SEND_FAIL_WRONG_MD5 = 5; //when device do the vertifaction, the md5 is wrong
    public static final int FIRMWARE_IMAGE_SEND_REQUEST = 6; //firmware image sending request from app

    /**
     * The image-send request follows the status pair at 0x57.
     */
    public static final int IOCTRL_TYPE_SEND_FIRMWARE_IMAGE_REQ = 0x57;

    public static final int IOCTRL_TYPE_SET_PIR_SETTING_REQ = 0xE4;
    public static final int IOCTRL_TYPE_SET_PIR_SETTING_RESP = 0xE5;

    public static final int IOCTRL_TYPE_SET_DOORBELL_SETTING_REQ = 0xE6;
    public static final int IOCTRL_TYPE_SET_DOORBELL_SETTING_RESP = 0xE7;

    public static final int IOCTRL_TYPE_SET_WAKEUP_SETTING_REQ = 0xE8;
    public static final int IOCTRL_TYPE_SET_WAKEUP_SETTING_RESP = 0xE9;

    /**
     * The four-digit form 0x0064 is simply 100. The ONET, event-removal and firmware-upgrade codes
     * run as consecutive pairs from 0x64 to 0x6F.
     */
    public static final int IOCTRL_TYPE_GET_ONET_DEVINFO_REQ  = 0x0064; //获取ONET设备信息
    public static final int IOCTRL_TYPE_GET_ONET_DEVINFO_RESP  = 0x0065; //获取ONET设备信息

    public static final int IOCTRL_TYPE_SET_ONET_DEVINFO_REQ    = 0x0066; //设置ONET设备信息
    public static final int IOCTRL_TYPE_SET_ONET_DEVINFO_RESP   = 0x0067; //设置ONET设备信息

    public static final int IOCTRL_TYPE_SET_ONET_STATUS_REQ    = 0x0068; //设置ONET设备状态
    public static final int IOCTRL_TYPE_SET_ONET_STATUS_RESP   = 0x0069; //设置ONET设备状态

    public static final int IOCTRL_TYPE_REMOVE_EVENTLIST_REQ    = 0x006A; //删除事件列表
    public static final int IOCTRL_TYPE_REMOVE_EVENTLIST_RESP   = 0x006B; //删除事件列表

    public static final int IOCTRL_TYPE_REMOVE_EVENT_REQ = 0x006C;
    public static final int IOCTRL_TYPE_REMOVE_EVENT_RESP = 0x006D;

    public static final int IOCTRL_TYPE_UPGRADE_FIRMWARE_REQ = 0x006E;
    public static final int IOCTRL_TYPE_UPGRADE_FIRMWARE_RESP = 0x006F;

    /**
     * The app-link pair at 0xDE/0xDF falls between the doorbell LED pair (0xDC/0xDD) and the
     * power-type pair (0xE0/0xE1).
     */
    public static final int IOCTRL_TYPE_APP_LINK_REQ = 0x00DE; //APP链接
    public static final int IOCTRL_TYPE_APP_LINK_RESP = 0x00DF;

    /**
     * Playback states 0x00 to 0x04 form their own numbering and overlap IOCTRL_TYPE codes. For
     * example, PLAY_START 0x00 equals IOCTRL_TYPE_PUSH_CamIndex, so these values identify states,
     * not message kinds.
     */
    public static final int IOCTRL_RECORD_PLAY_START = 0x00; // 开始回放
    public static final int IOCTRL_RECORD_PLAY_PAUSE = 0x01; // 暂停回放
    public static final int IOCTRL_RECORD_PLAY_RESUME =0x02; // 恢复回放
    public static final int IOCTRL_RECORD_PLAY_STOP = 0x03; // 停止回放
    public static final int IOCTRL_RECORD_PLAY_END =  0x04; // 播放结束

    /**
     * Download states take 0x10 to 0x16. UPDATE_STATE sits just below that range at 0x0F, so a
     * range check from 0x10 to 0x16 leaves it out.
     */
    public static final int IOCTRL_RECORD_DOWNLOAD_START  = 0x10; // 开始下载
    public static final int IOCTRL_RECORD_DOWNLOAD_PAUSE  = 0x11; // 暂停下载
    public static final int IOCTRL_RECORD_DOWNLOAD_RESUME = 0x12; // 恢复下载
    public static final int IOCTRL_RECORD_DOWNLOAD_CANCEL = 0x13; // 停止下载
    public static final int IOCTRL_RECORD_DOWNLOAD_END   =  0x14; // 下载结束
    public static final int IOCTRL_RECORD_DOWNLOAD_FAILURE = 0x15; // 会话建立失败
    public static final int IOCTRL_RECORD_DOWNLOAD_INTEGRITY_FAILURE = 0x16;
    public static final int IOCTRL_RECORD_DOWNLOAD_UPDATE_STATE  = 0x0F;

    /**
     * These error values exceed 0x7F. If held in a Java byte, 0xF0 becomes -16 and only matches
     * again after masking with 0xFF (-16 & 0xFF is 240). 0xF0 also equals
     * IOCTRL_TYPE_UPLOAD_FILE_TRANSFER_REQ.
     */
    public static final int IOCTRL_RECORD_PLAY_VOID_FILE  = 0xF0; // 录像文件无效
    public static final int IOCTRL_RECORD_PLAY_SD_BUSY    = 0xF1; // 已达到服务器端SD服务最大服务路数，而无法再提供服务
    public static final int IOCTRL_RECORD_PLAY_UNKNOW_ERROR = 0xFF; // 回放未知错误

}
