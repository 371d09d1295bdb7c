package com.lorsatec.sdk.p2p.device;

import android.graphics.Bitmap;

/**
 * 影音資訊監聽器
 */
public interface IAVListener
{
	/**
	 * 影音資訊刷新
	 * 
	 * @param keyInfo 鍵值，如CHANNEL_STATUS
	 * @param valueInfo 訊息值
	 */
	public void updateAVInfo( int keyInfo, Object valueInfo, int fps1, int fps2 );

	/**
	 * 影音資訊刷新，用於機型顯示
	 * 
	 * @param keyInfo 鍵值，如CHANNEL_STATUS
	 * @param valueInfo 訊息值
	 */
	public void updateAVInfo2( int keyInfo, Object valueInfo, int fps1, int fps2 );

	/**
	 * 影像訊息刷新
	 */
	public void updateVFrame( Bitmap curBitmap, Object bufferInfo );

}
