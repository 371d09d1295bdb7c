/*
 * Decodes a format-storage reply: byte 0 is the storage index and byte 1 a signed result code.
 * When the buffer is missing or short, the result defaults to RESULT_FAIL.
 */
package com.lorsatec.sdk.p2p.device.extend;

public class Ex_IOCTRLFormatExtStorageResp {

    public final static int     LEN_HEAD         = 8;
    public final static byte    RESULT_SUCC = 0;
    public final static byte    RESULT_NO_SUPPORT = -1;
    public final static byte    RESULT_NO_SDCARD = 1;
    public final static byte    RESULT_SDCARD_READ_ONLY = 2;
    public final static byte    RESULT_HARDWARE_ERR = 3;
    public final static byte    RESULT_FAIL = 4;
    public final static byte    RESULT_REBOOT = 5;
    short storage;
    byte      result;
    
    public Ex_IOCTRLFormatExtStorageResp(){
      storage = 0;
      result = RESULT_FAIL;
    }
    
    /**
     * Masks the result to unsigned, so RESULT_NO_SUPPORT (-1) comes back as 255, not -1.
     */
    public int getResult(){
      return (int)(result&0xff);
    }
    
    public short getStorageIndex(){
      return storage;
    }
    
    public void setData(byte[] data, int offset){
      if (data==null || data.length<LEN_HEAD){
        storage = 0;
        result = RESULT_FAIL;
        return;
      }

      storage = (short)(data[offset]&0xff);
      offset++;
      result = data[offset];
    }
}
