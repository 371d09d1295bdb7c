/*
 * Holds a device's on-screen timestamp settings and converts them to and from the 8-byte payload
 * of the get/set timestamp control messages. setData decodes a received buffer into five int
 * fields, and getBytes writes the same five fields back in the same order into bytes 0..4, so the
 * two methods must change together. getByteToQueryStatus builds the all-zero payload for a status
 * query. The no-argument constructor and short or null input to setData both fall back to the
 * defaults in reset.
 */
package com.lorsatec.sdk.p2p.device.extend;

import java.util.Arrays;

public class Ex_IOCTRLTimestamp {

    static final public int OSD_MODE_YMD_12 = 0;
    static final public int OSD_MODE_YMD_24 = 1;
    static final public int OSD_MODE_MDY_12 = 2;
    static final public int OSD_MODE_MDY_24 = 3;


    public static final String ENABLE = "enable";
    public static final String POSITION = "position";
    public static final String BOARD_COLOR = "boardColor";
    public static final String FONT_COLOR = "fontColor";
    public static final String OSD_FORMAT = "osdFormat";
    /**
     * Display templates indexed by the OSD_MODE_* values, so index 0..3 is YMD 12-hour, YMD
     * 24-hour, MDY 12-hour, MDY 24-hour and the array order must match those constants.
     */
    private final String[] osdFormat = new String[]{"[IPCAM] YYYY-MM-DD TUE hh:mm:ss AM",  "[IPCAM] YYYY-MM-DD TUE hh:mm:ss",
                                            "[IPCAM] MM/DD/YYYY TUE hh:mm:ss AM", "[IPCAM] MM/DD/YYYY TUE hh:mm:ss"};

    public static final String UPDATE = "update";


    static final public int OSD_DISABLE = 0;
    static final public int OSD_ENABLE = 1;

    static final public int ALIGN_TOP_LEFT = 0;
    static final public int ALIGN_TOP_CENTER = 1;
    static final public int ALIGN_TOP_RIGHT = 2;
    static final public int ALIGN_BOTTOM_LEFT = 3;
    static final public int ALIGN_BOTTOM_CENTER = 4;
    static final public int ALIGN_BOTTOM_RIGHT = 5;
    static final public int ALIGN_CENTER = 6;

    static final public int PALETTE_COLOR_AQUA = 0;
    static final public int PALETTE_COLOR_BLACK = 1;
    static final public int PALETTE_COLOR_BLUE = 2;
    static final public int PALETTE_COLOR_BROWN = 3;
    static final public int PALETTE_COLOR_DODGERBLUE = 4;
    static final public int PALETTE_COLOR_GRAY = 5;
    static final public int PALETTE_COLOR_GREEN = 6;
    static final public int PALETTE_COLOR_KHAKI = 7;
    static final public int PALETTE_COLOR_LIGHTGREEN = 8;
    static final public int PALETTE_COLOR_MAGENTA = 9;
    static final public int PALETTE_COLOR_ORANGE = 10;
    static final public int PALETTE_COLOR_PINK = 11;
    static final public int PALETTE_COLOR_RED = 12;
    static final public int PALETTE_COLOR_SLATEBLUE = 13;
    static final public int PALETTE_COLOR_WHITE = 14;
    static final public int PALETTE_COLOR_YELLOW = 15;

    /**
     * Payload size in both directions; only bytes 0..4 carry values and the rest stay zero.
     */
    static final public int LEN_HEAD = 8;


    static final public int SET_TIMESTAMP_REQ = 112;
    static final public int SET_TIMESTAMP_RESP = 113;
    static final public int GET_TIMESTAMP_REQ = 114;
    static final public int GET_TIMESTAMP_RESP = 115;

    /**
     * Each field holds a one-byte wire value widened to int; both constructors overwrite all five,
     * so these initializers are never seen by callers.
     */
    private int osd_enable = OSD_DISABLE;
    private int osd_position = ALIGN_TOP_LEFT;
    private int osd_boardColor = PALETTE_COLOR_AQUA;
    private int osd_fontColor = PALETTE_COLOR_AQUA;
    private int osd_format = OSD_MODE_YMD_12;


    public static byte[] getByteToQueryStatus() {
        byte[] buf = new byte[LEN_HEAD];
        Arrays.fill(buf, (byte) 0);
        return buf;
    }

    /**
     * Defaults are enabled, bottom-left, aqua board, black font, YMD 12-hour; they differ from the
     * field initializers.
     */
    private void reset() {
        osd_enable = OSD_ENABLE;
        osd_position = ALIGN_BOTTOM_LEFT;
        osd_boardColor = PALETTE_COLOR_AQUA;
        osd_fontColor = PALETTE_COLOR_BLACK;
        osd_format = OSD_MODE_YMD_12;
    }

    public int getBoardColor() {
        return osd_boardColor;
    }

    public byte[] getBytes() {
        byte[] buf = new byte[LEN_HEAD];
        Arrays.fill(buf, (byte) 0);

        // Each cast keeps only the low 8 bits, so a value of 256 would go out as 0.
        buf[0] = (byte) osd_enable;
        buf[1] = (byte) osd_position;
        buf[2] = (byte) osd_boardColor;
        buf[3] = (byte) osd_fontColor;
        buf[4] = (byte) osd_format;
        return buf;
    }

    public int getFontColor() {
        return osd_fontColor;
    }

    public boolean getOsdEnable() {
        return osd_enable == OSD_ENABLE;
    }

    public int getOsdFormat() {
        return osd_format;
    }

    public String getOsdFormatString() {
        // Precondition: osd_format must be 0..3, otherwise the lookup throws
        // ArrayIndexOutOfBoundsException; setData stores any byte value from 0 to 255 without
        // checking.
        return osdFormat[osd_format];
    }

    public int getPosition() {
        return osd_position;
    }

    public void setData(byte[] buf) {
        if ((buf == null) || (buf.length < LEN_HEAD)) {
            reset();
        } else {
            int indexof = 0;
            // Masking with 0xff reads each byte as unsigned, so 0xFF becomes 255 rather than -1.
            osd_enable = buf[indexof++] & 0xff;
            osd_position = buf[indexof++] & 0xff;
            osd_boardColor = buf[indexof++] & 0xff;
            osd_fontColor = buf[indexof++] & 0xff;
            osd_format = buf[indexof++] & 0xff;
        }
    }

    public void setOsdEnable(boolean enable) {
        this.osd_enable = enable ? OSD_ENABLE : OSD_DISABLE;
    }

    /**
     * Values are stored without range checks; enable goes through setOsdEnable so only 0 or 1 is
     * stored.
     */
    public Ex_IOCTRLTimestamp(boolean enable, int position, int boardColor
            , int fontColor, int format) {
       setOsdEnable(enable);
       this.osd_position = position;
       this.osd_boardColor = boardColor;
       this.osd_fontColor = fontColor;
       this.osd_format = format;
    }

    public Ex_IOCTRLTimestamp() {
        reset();
    }
}
