/*
 * Sends a light control request through the given device and keeps the status from its reply.
 * sendIOCtrl_fetchLightSetting builds an 8-byte request with the on/off flag in byte 0 and the
 * mode in byte 7, sent under type 0xC0. setData later reads the same two positions back from a
 * reply.
 */
package com.lorsatec.sdk.p2p.device.extend;

import com.lorsatec.sdk.p2p.device.P2PDev;

import java.util.Arrays;

public class Ex_IOCTRLLightSwitch {
	public final static int LEN_HEAD = 8;

	public final static int IOCTRL_TYPE_EXTERN_GPIO_CTRL_REQ = 0xC0;
	public final static int IOCTRL_TYPE_EXTERN_GPIO_CTRL_RESP = 0xC1;

	int GPIO_ctrl_A = 0;
	byte mode = 0;
	private P2PDev m_curCamera;

	public Ex_IOCTRLLightSwitch(P2PDev camera) {
		m_curCamera = camera;
	}
	
	/**
	 * Returns whatever sendIOCtrl_outer returns for this request.
	 */
	private int sendIOCtrl_LightSwitch(boolean lightIsOnOff, byte mode) {
		int iRet;
		byte[] buf = new byte[LEN_HEAD];
		Arrays.fill(buf, (byte)0);
		buf[0] = (byte) ((lightIsOnOff?1:0)&0xff);
		buf[7] = mode;
		
		iRet = m_curCamera.sendIOCtrl_outer(IOCTRL_TYPE_EXTERN_GPIO_CTRL_REQ, buf, buf.length);
		
		return iRet;
	}

	public int getLightStatus() {
		return GPIO_ctrl_A;
	}
	
	/**
	 * 发送IOCtrl指令获取灯的开关设置
	 */
	public int sendIOCtrl_fetchLightSetting() {
		return sendIOCtrl_LightSwitch(false, (byte)1);
	}
	
	/**
	 * Without a null or length check, the buffer must hold at least 8 bytes; byte 0 is stored
	 * signed as the status and byte 7 as the mode.
	 */
	public void setData(byte[] buf) {
		int offset = 0;

		GPIO_ctrl_A = buf[offset];
		offset += 7;
		mode = buf[offset];
	}
}
