/*
 * Callback receiving a typed IO-control reply, its device object and raw bytes.
 */
package com.lorsatec.sdk.p2p.device;

/**
 * 回傳資訊監聽器
 */
public interface IRecvIOCtrlListener
{
	public void onRecvIOCtrlData( int returnType, Object deviceInfo, byte[] recvData );
}
