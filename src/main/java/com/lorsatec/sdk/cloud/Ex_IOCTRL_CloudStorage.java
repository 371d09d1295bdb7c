/*
 * Encodes cloud-storage IO-control request payloads and decodes the 4-byte parameter reply. In
 * that reply, bytes 0 to 3 hold the category, reserve event, overwrite flag and enable flag. Each
 * payload builder returns a new zero-filled array and changes no decoded field. setData fills the
 * fields that the getters and getReserverEventIndex read.
 */
package com.lorsatec.sdk.cloud;

import android.util.Log;

import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.Arrays;

public class Ex_IOCTRL_CloudStorage {

  private String							 TAG					   = Ex_IOCTRL_CloudStorage.class.getSimpleName();

  public static final int					 CLOUD_OFF				  = 0;
  public static final int					 CLOUD_GOOGLE			   = 1;
  public static final int					 CLOUD_DROPBOX			  = 2;
  public static final int					 CLOUD_ICLOUD			   = 3;
  public static final int					 CLOUD_ONE_DRIVE			= 4;
  public static final int					 CLOUD_BAIDU				= 5;

  /**
   * Sets the size of byts, the payload prepared by the two-argument constructor.
   */
  public static final int					 LEN_HEAD				   = 4;
  /**
   * Each response code is its request code plus one, for example 174 paired with 175.
   */
  public static final int					 SET_CLOUD_PARM_REQ		 = 172;
  public static final int					 SET_CLOUD_PARM_RESP		= 173;
  public static final int					 GET_CLOUD_PARM_REQ		 = 174;
  public static final int					 GET_CLOUD_PARM_RESP		= 175;
  public static final int					 GET_CLOUD_LIMIT_REQ		= 170;
  public static final int					 GET_CLOUD_LIMIT_RESP	   = 171;

  /**
   * Reserve-event values are matched as strings, so a decoded 40 maps to position 1.
   */
  String[]									cloud_reserve_event		= {"30", "40", "50"};

  private byte[]							  byts					   = new byte[LEN_HEAD];

  private int								  cloudCategory			  = 0;    // 雲端儲存種類  若未綁定會是0    1=GoogleCloud 2=DropBox
  private int								  reserveEvent			   = 0;    // 保留現場天數比數列
  private int								  overwrite				  = 0;    // 是否啟動空間不足資料覆蓋
  private int								  enable					 = 0;    // 1=同意雲端的proxy 若不同意就是0
  // 同意proxy後&綁定雲端 才會開始傳送影像

  protected Ex_IOCTRL_CloudStorage() {
    reset();
  }

  private void reset() {
    Log.d(TAG, "reset: ");
    Arrays.fill(byts, (byte) 0);

    cloudCategory = 0;
    reserveEvent = 0;
    overwrite = 0;
    enable = 0;
  }

  /**
   * Only a stored 1 counts as true; 0, 2 or any other value gives false.
   */
  protected boolean OverwriteEnable() {
    return (overwrite == 1) ? true : false;
  }

  protected boolean bEnable() {
    return (enable == 1) ? true : false;
  }

  protected Ex_IOCTRL_CloudStorage(P2PDev m_curCamera) {
    reset();
  }

  /**
   * Writes only into byts; the decoded fields keep their initial 0. The byte cast truncates, so an
   * index of 300 is stored as 44.
   */
  protected Ex_IOCTRL_CloudStorage(int reserveEventIndex, boolean overwriteEnable) {
    Log.d(TAG, "Ex_IOCTRL_CloudStorage: ");
    Arrays.fill(byts, (byte) 0);
    byts[1] = (byte) reserveEventIndex;
    byts[2] = (byte) (overwriteEnable ? 1 : 0);
  }

  protected byte[] getByts() {
    return byts;
  }

  protected byte[] getBytsForQueryCloudDeadline() {
    Log.d(TAG, "getBytsForQueryCloudDeadline: ");
    byte[] byts = new byte[8];
    Arrays.fill(byts, (byte) 0);
    return byts;
  }

  protected byte[] getBytsForQueryCloudParameter() {
    Log.d(TAG, "getBytsForQueryCloudParameter: ");
    byte[] byts = new byte[4];
    Arrays.fill(byts, (byte) 0);
    return byts;
  }

  protected byte[] getBytsForSettingCloudParameter(byte requestIndex, byte enableIndex) {
    Log.d(TAG, "getBytsForSettingCloudParameter: ");
    byte[] byts = new byte[4];
    Arrays.fill(byts, (byte) 0);
    byts[1] = requestIndex;
    byts[2] = enableIndex;
    return byts;
  }

  protected int getCloudCategory() {
    return this.cloudCategory;
  }

  protected int getReserveEvent() {
    return this.reserveEvent;
  }

  /**
   * Returns 0 both for a match on the first entry and for no match at all, so 30 and 99 both give
   * 0.
   */
  protected int getReserverEventIndex(int reserveEvent) {
    Log.d(TAG, "getReserverEventIndex: ");
    int reserveEventIndex = 0;
    for (int i = 0; i < cloud_reserve_event.length; i++) {
      if (cloud_reserve_event[i].equals(String.valueOf(reserveEvent))) {
        reserveEventIndex = i;
        break;
      }
    }
    return reserveEventIndex;
  }

  protected String[] getReserverEventList() {
    return this.cloud_reserve_event;
  }

  protected void setData(byte[] bytes) {

    Log.d(TAG, "setData: ");

    // Input longer than 4 bytes is accepted and any bytes after the fourth are ignored.
    if (bytes == null || bytes.length < 4) {
      reset();
    } else {
      // The 0xFF mask reads each byte as unsigned, so byte -1 becomes 255 instead of -1.
      this.cloudCategory = bytes[0] & 0xFF;
      this.reserveEvent = bytes[1] & 0xFF;
      this.overwrite = bytes[2] & 0xFF;
      this.enable = bytes[3] & 0xFF;
    }

  }

  protected int getReserverEventIndex() {
    return getReserverEventIndex(this.reserveEvent);
  }

}
