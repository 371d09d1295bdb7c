/*
 * Callbacks for command replies and connection status updates, each keyed by device ID.
 */
package com.lorsatec.sdk.p2p.device;

public interface P2PListener
{
	/**
	 * 指令回傳
	 */
	public void onCommandRecieved( long deviceID, int commandResourceID, Object param1, Object param2 );

	/**
	 * 回傳通訊狀態
	 */
	public void onStatusUpdated( long deviceID, int resourceID, Object param1, Object param2 );
}
