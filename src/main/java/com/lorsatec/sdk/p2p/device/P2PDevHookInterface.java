/*
 * Hook points for authentication status, IO-control replies, the steps before and after
 * connecting, and resource release.
 */
package com.lorsatec.sdk.p2p.device;

public interface P2PDevHookInterface
{
	/**
	 * 回傳函數，供初始化認證狀態使用
	 */
	public void myDoAuth( int statusCode, byte[] data );

	/**
	 * 於Connect函數執行完後執行
	 * 
	 */
	public void myDoConnectAfterConnected();

	/**
	 * 於Connect函數執行前執行
	 * 
	 */
	public void myDoConnectBeforeCheck();

	/**
	 * 回傳函數，供回傳指令使用
	 */
	public void myDoIOCtrl( int type, byte[] data );

	/**
	 * 釋放資源前執行
	 * 
	 */
	public void releaseResources();
}
