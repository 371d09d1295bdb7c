package com.lorsatec.sdk.p2p.device;

/**
 * Device operations; each returns a connection status code.
 */
public interface P2PDevOptInterface
{

	/**
	 * 開始連接設備之影像錄影功能
	 * 
	 * @return 連接狀態
	 */
	public int startVideo();

	/**
	 * 開始連接設備之影像錄影功能，包含Stream與Quality參數
	 * 
	 * @param stream stream類型
	 * @param quality 影像品質
	 * @return 連接狀態
	 */
	public int startVideo( int stream, int quality );

	/**
	 * 停止連接設備之影像錄影功能
	 * 
	 * @return shows the connect status
	 */
	public int stopVideo();

	/**
	 * 開始連接設備之音訊收聽功能
	 * 
	 * @return 連接狀態
	 */
	public int startAudio();

	/**
	 * 停止連接設備之音訊收聽功能
	 * 
	 * @return 連接狀態
	 */
	public int stopAudio();

	/**
	 * 開始執行單張圖片錄影
	 * 
	 * @return 連接狀態
	 */
	public int startGetOnePicture();

	/**
	 * 停止執行單張圖片錄影
	 * 
	 * @return 連接狀態
	 */
	public int stopGetOnePicture();

	/**
	 * 手動開始錄影
	 * 
	 * @return 連接狀態
	 */
	public int manualRecord();

	/**
	 * 密碼認證之後，欲開啟密碼鎖，先發送指令進行認證
	 * 
	 * @param lockpwd 密碼
	 * @return 連接狀態
	 */
	public int openDoorLock1( String lockpwd );

	/**
	 * 開啟密碼鎖
	 * 
	 * @param lockpwd 密碼
	 * @return 連接狀態
	 */
	public int openDoorLock2( String lockpwd );

	/**
	 * 設定密碼
	 * 
	 * @param oldpwd 舊密碼
	 * @param newpwd 新密碼
	 * @return 連接狀態
	 */
	public int setAdminPassword( String oldpwd, String newpwd );

	/**
	 * 開始雙向通訊功能
	 * 
	 * @param deviceID 設備ID
	 * @return 連接狀態
	 */
	public int startIntercom( int deviceID );

	/**
	 * 停止雙向通訊功能
	 * 
	 * @return 連接狀態
	 */
	public int stopIntercom();

	/**
	 * 同步終端機時間
	 */
	public int syncDateTime();

	/**
	 * 停止下載錄影檔
	 * 
	 * @param bPause 下載中暫停
	 * @return 連接狀態
	 */
	public int stopDownload( boolean bPause );

	/**
	 * 輸入播放記錄的相關參數(開始時間/結束時間/目錄類型...等資訊)
	 * 
	 * @param start 開始時間
	 * @param end 結束時間
	 * @param recordType 目錄類型
	 * @param dev_id1 設備ID
	 * @return 連接狀態
	 */
	public int fetchEventList( int recordType, long start, long end, int dev_id1 );

	/**
	 * 開始Optex門口機配對
	 * 
	 * @return 連接狀態
	 */
	public int startOptexDIPairing();

	/**
	 * 開始即時視訊
	 * 
	 * @param imgSize Demo使用，目前僅可設定為0
	 * @param videoEnabled 是否啟動視訊
	 * @param audioEnabled Demo使用，目前僅可設定為false
	 * @param recordEnabled 是否啟動錄影
	 * @return 連接狀態
	 */
	public int startLiveViewStream( int imgSize, boolean videoEnabled, boolean audioEnabled, boolean recordEnabled );

	/**
	 * 停止即時視訊
	 * 
	 * @return 連接狀態
	 */
	public int stopLiveViewStream();

	/**
	 * 下命令給Optex快門燈戶外燈勾框勾串聯器，取得設備資訊
	 * 
	 * @return 連接狀態
	 */
	public int fetchDeviceInfo();

	/**
	 * Sets the name of the Optex DI device in the given slot.
	 */
	public int setOptexDIName( int slot, String deviceName );
	
	/**
	 * Requests the Optex door chime information.
	 */
	public int fetchOptexDoorChimeInfo();
	
	/**
	 * Selects the door chime ringtone by type.
	 */
	public int setOptexDoorChimeRingtone( int ringtoneType );

	/**
	 * Removes the Optex DI device in the given slot.
	 */
	public int deleteOptexDIDevice( int slot );
}
