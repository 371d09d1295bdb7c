/*
 * Reads and writes a device's detection mode. It translates between raw mode codes and a selector
 * position whose meaning depends on which detection kinds the camera's parameters report.
 * fetchMotionDetect sends the query, and setData stores the mode from the reply.
 * getMotionDetectPos maps the mode to a position, and setMotionDetect maps a position back,
 * records it locally and sends the set request. Both mappings test the capability flags in the
 * same order, so they must change together.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.Arrays;

public class Ex_IOCTRLGetMotionDetectResp {

    public static final int SETDETECTMODE_REQ = 0x41;
    public static final int SETDETECTMODE_RESP = 0x42;
    public static final int GETDETECTMODE_REQ = 0x43;
    public static final int GETDETECTMODE_RESP = 0x44;
    public static final int LEN_HEAD = 8;

    /**
     * Kept between calls: when the mode matches no case for the current capabilities,
     * getMotionDetectPos returns the last position it computed.
     */
    private int spin_pos = 0;

    /**
     * Raw mode codes. pir and smartPIR share the value 1, and only the smart PIR capability flag
     * tells them apart.
     */
    private int off = 0;
    private int pir = 1;
    private int software = 3;
    private int smartPIR = 1;
    private int ipd = 11;
    
    private P2PDev m_curCamera = null;
    
    /**
     * Holds the raw mode code, not a sensitivity level; reset sets it to 0, which equals off.
     */
    int sensitivity = 0;
    public Ex_IOCTRLGetMotionDetectResp(P2PDev m_curCamera_) {
        m_curCamera = m_curCamera_;
    }
    
    private void reset() {
      sensitivity = 0;
    }
    
    public void fetchMotionDetect() {
      if( m_curCamera!=null ) {
          byte[] pIoCtrlBuf = new byte[Ex_IOCTRLGetMotionDetectResp.LEN_HEAD];
          Arrays.fill( pIoCtrlBuf, (byte) 0 );
          m_curCamera.sendIOCtrl_outer(GETDETECTMODE_REQ, pIoCtrlBuf, pIoCtrlBuf.length );
      }
    }
    
    /**
     * Capability branches are checked in order. Smart PIR gives off=0 and smart PIR=1. Software
     * plus PIR gives off=0, PIR=1 and software=2. PIR alone gives off=0 and PIR=1. Software plus
     * IPD without PIR gives off=0, software=1 and IPD=2. Software alone gives off=0 and
     * software=1. For example, mode 11 on a software-and-IPD camera yields 2. With neither
     * software nor PIR support no branch runs, and spin_pos is returned unchanged.
     */
    public int getMotionDetectPos() {
      int mode = getSensitivity();
        if(m_curCamera.getParam().isSupportSmartPirMotionDetect()) {
            if (mode == off) {
                spin_pos = 0;
            }
            else if (mode == smartPIR) {
                spin_pos = 1;
            }
        } else {
            if (m_curCamera.getParam().isSupportSwMotionDetect()
                    && m_curCamera.getParam().isSupportPirMotionDetect()) {

                if (mode == off) {
                    spin_pos = 0;
                } else if (mode == pir) {
                    spin_pos = 1;
                } else if (mode == software) {
                    spin_pos = 2;
                }
            } else {
                if (m_curCamera.getParam().isSupportSwMotionDetect() == false
                        && m_curCamera.getParam().isSupportPirMotionDetect() == true) {

                    if (mode == off) {
                        spin_pos = 0;
                    } else if (mode == pir) {
                        spin_pos = 1;
                    }
                } else {
                    if (m_curCamera.getParam().isSupportSwMotionDetect()
                            && m_curCamera.getParam().isSupportPirMotionDetect() == false
                            && m_curCamera.getParam().isSupportIpdMotionDetect()) {

                        if (mode == off) {
                            spin_pos = 0;
                        } else if (mode == software) {
                            spin_pos = 1;
                        } else if (mode == ipd) {
                            spin_pos = 2;
                        }
                    } else if (m_curCamera.getParam().isSupportSwMotionDetect()
                            && m_curCamera.getParam().isSupportPirMotionDetect() == false){

                        if (mode == off) {
                            spin_pos = 0;
                        } else if (mode == software) {
                            spin_pos = 1;
                        }
                    }
                }
            }
        }
      return spin_pos;
    }
    
    public int getSensitivity() {
      return sensitivity;
    }

    public void setData(byte[] data, int offset) {
      if (data==null || data.length<LEN_HEAD) {
        reset();
        return;
      }
      
      // Skips the first four bytes; the mode is a little-endian int at offset+4, so bytes 0B 00 00
      // 00 there give 11, the ipd code.
      offset+=4;
      sensitivity = (data[offset+3]&0xff )<<24 | ((data[offset+2]&0xff)<<16) | ((data[offset+1]&0xff)<<8) | (data[offset]&0xff);
    }

    /**
     * Inverse of getMotionDetectPos, where any unmatched position falls to off. Only byte 4
     * carries the code. sensitivity is updated before any reply arrives, so reads right afterwards
     * reflect the requested mode. With neither software nor PIR support the buffer stays zero and
     * is sent as off, while sensitivity is left unchanged.
     */
    public void setMotionDetect(int pos) {
        byte[] pIoCtrlBuf = new byte[LEN_HEAD];
        Arrays.fill(pIoCtrlBuf, (byte)0);

        if(m_curCamera.getParam().isSupportSmartPirMotionDetect()) {
            if (pos == 1) {
                pIoCtrlBuf[4] = (byte)this.smartPIR;
                sensitivity = this.smartPIR;
            } else {
                pIoCtrlBuf[4] = (byte)this.off;
                sensitivity = this.off;
            }
        } else {
            if (m_curCamera.getParam().isSupportSwMotionDetect()
                    && m_curCamera.getParam().isSupportPirMotionDetect()) {

                if (pos == 2) {
                    pIoCtrlBuf[4] = (byte)this.software;
                    sensitivity = this.software;
                } else if (pos == 1) {
                    pIoCtrlBuf[4] = (byte)this.pir;
                    sensitivity = this.pir;
                } else {
                    pIoCtrlBuf[4] = (byte)this.off;
                    sensitivity = this.off;
                }
            } else {
                if (m_curCamera.getParam().isSupportSwMotionDetect() == false
                        && m_curCamera.getParam().isSupportPirMotionDetect() == true) {

                    if (pos == 1) {
                        pIoCtrlBuf[4] = (byte)this.pir;
                        sensitivity = this.pir;
                    } else {
                        pIoCtrlBuf[4] = (byte)this.off;
                        sensitivity = this.off;
                    }
                } else {
                    if (m_curCamera.getParam().isSupportSwMotionDetect()
                            && m_curCamera.getParam().isSupportPirMotionDetect() == false
                            && m_curCamera.getParam().isSupportIpdMotionDetect()) {

                        if (pos == 2) {
                            pIoCtrlBuf[4] = (byte)this.ipd;
                            sensitivity = this.ipd;
                        } else if (pos == 1) {
                            pIoCtrlBuf[4] = (byte)this.software;
                            sensitivity = this.software;
                        } else {
                            pIoCtrlBuf[4] = (byte)this.off;
                            sensitivity = this.off;
                        }
                    } else if (m_curCamera.getParam().isSupportSwMotionDetect()
                            && m_curCamera.getParam().isSupportPirMotionDetect() == false){

                        if (pos == 1) {
                            pIoCtrlBuf[4] = (byte)this.software;
                            sensitivity = this.software;
                        } else {
                            pIoCtrlBuf[4] = (byte)this.off;
                            sensitivity = this.off;
                        }
                    }
                }
            }
        }

        m_curCamera.sendIOCtrl_outer(SETDETECTMODE_REQ, pIoCtrlBuf, pIoCtrlBuf.length );

    }


    public boolean isSoftwareMode() {
      return getSensitivity() == software;
    }

  /**
   * Checks the capability flag as well, since the raw code 1 means PIR on cameras without smart
   * PIR.
   */
  public boolean isSmartPIRMode() {
    return m_curCamera.mParam.isSupportSmartPirMotionDetect() && getSensitivity() == smartPIR;
  }
}
