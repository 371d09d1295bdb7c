/*
 * Runs the sensor setup screen for one P2P device, swapping fragments in a single container as the
 * user moves between the sensor list, type selection, pairing, add, edit and pan-control pages.
 * Fragments report user choices through onAction, which sends IO-control requests to the device
 * and switches pages. Device replies arrive through listener callbacks and are posted as Messages
 * to ioctrlHandler, which parses the sensor list or pairing result and picks the next page on the
 * thread that created the activity. The static selectedSensor and sensorList hold the working
 * state shared by both paths, and page decides how the back and cancel buttons act. Nothing is
 * requested unless the launching Intent carries a device index.
 */
package com.velvalia.sensor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.sdk.general.CountDownTimer;
import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.EX_IOCTRL_PTAction;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSensorSetup;
import com.lorsatec.sdk.p2p.device.extend.SensorInfo;
import com.velvalia.main.ActivityMain;
import com.smartwares.smartwaresview.gcm.R;

import java.util.Arrays;
import java.util.List;

import util.text.LabelFormatter;

/**
 * Acts both as the fragments' SensorSetupListener and as the device's AV and IO-control listener,
 * so user actions and device replies meet in this one class.
 */
public class FragmentActivitySensorSetup extends FragmentActivity
		implements SensorSetupListener, IAVListener, IRecvIOCtrlListener {


	// 当前页面状态，返回按钮按此分级返回（backClickListener点击事件）
	private enum Page {
		SENSOR_LIST, // 传感器列表页，返回按钮关闭此界面
		SELECT_DEVICE, // 选择传感器类型页，返回按钮可以用到
		PAIRRING, // 传感器配对页，返回按钮不起作用
		PAIR_FAIL, // 配对失败页，此类中没用到
		SENSOR_ADD, // 添加传感器页，返回按钮不起作用
		PAN_CONTROL, // 位置调整页面
		SENSOR_MODIFY, // 修改传感器页，返回按钮可以用到
	};
	
	/**
	 * Parser shared with the select and add fragments through their constructors; here it turns
	 * sensor list replies into SensorInfo objects.
	 */
	private Ex_IOCTRLSensorSetup ioctrlSensorSetup = new Ex_IOCTRLSensorSetup();

	/**
	 * Static so other classes of this package can reach the sensor the current page works on; it
	 * is replaced by a list entry or a pairing result, and setRfAddDevices builds its requests
	 * from it.
	 */
	protected static SensorInfo selectedSensor = new SensorInfo();

	/**
	 * Last list parsed from a type 181 reply; it is null until the first such reply arrives.
	 */
	protected static List<SensorInfo> sensorList;
	/**
	 * Set from ActivityMain.devices using the index in the launching Intent.
	 */
	public static P2PDev currentDevice;
	private SensorListFragment sensorListFragment;
	private SensorSelectFragment selectDeviceFragment;

	private SensorSetupFragment sensorAddFragment;

	private SensorPairingFragment pairingFragment;

	private PanControlFragment panControlFragment;

	private SensorEditFragment sensorModifyFragment;

	/**
	 * Five-second fallback for a list request: unless a list reply cancels it first, it closes the
	 * progress dialog and shows the list page anyway.
	 */
	private CountDownTimer refreshTimer;

	private ProgressDialog progressDialog;

	private FragmentManager fragmentManager;

	private FragmentTransaction transaction;

	/**
	 * Sends pan/tilt commands; created together with currentDevice in onCreate.
	 */
	private EX_IOCTRL_PTAction panAction;

	private boolean debugEnabled = true;

	/**
	 * Position in sensorList of the entry checkSensorExist last matched; the pairing reply uses it
	 * to open that sensor for editing.
	 */
	private int listIndex = 0;
	/**
	 * Decides what the back and cancel buttons do and whether onDestroy stops the preview.
	 */
	private Page page = Page.SENSOR_LIST;// 当前页面
	// 上方的按钮及标题
	ImageView backButton;
	ImageView cancelButton;
	TextView titleView;
	
	/**
	 * Steps back one level based on page; it does nothing on the pairing and add pages, which only
	 * the cancel button leaves.
	 */
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (page) {
			case PAIRRING:// 传感器配对页，返回按钮不起作用
				break;
			case PAN_CONTROL:// 位置调整页面，返回传感器列表并停止预览
				switchToSensorList();
				// Leaving pan control also stops the live video that switchToPanControl started.
				stopPreview();
				break;
			case SELECT_DEVICE:// 选择传感器类型页，返回传感器列表页
				switchToSensorList();
				break;
			case SENSOR_ADD: // 添加传感器页，返回按钮不起作用
				break;
			case SENSOR_LIST:// 传感器列表页，延迟关闭此界面
				final Handler handle=new Handler();
		        Runnable r=new Runnable() {
				@Override
				public void run() {
					finish();			
				}			
		        };
		        // finish is posted 250 ms later on a new Handler bound to the main thread, not
		        // called at once.
		        handle.postDelayed(r, 250);				
				break;
			case SENSOR_MODIFY:// 修改传感器页，返回传感器列表页
				switchToSensorList();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Cancel is shown only on the pairing and add pages, and there only when the
	 * support_sensor_set_cancel_icon resource is true; it returns to the list without sending any
	 * request.
	 */
	View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (page) {
			case PAIRRING:
			case SENSOR_ADD:
				switchToSensorList();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_sensor_main);
		if( debugEnabled) Log.i("SensorSetup","in onCreate");

		final FrameLayout container = (FrameLayout) findViewById(R.id.sensor_setup_container);
		backButton = (ImageView) findViewById(R.id.sensor_setup_back);
		cancelButton = (ImageView) findViewById(R.id.sensor_setup_cancel);
		titleView = (TextView) findViewById(R.id.sensor_setup_page_title);

		cancelButton.setVisibility(View.INVISIBLE);

		backButton.setOnClickListener(backClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		 
		fragmentManager = getSupportFragmentManager();
		
		// -1 is the fallback when the extra is missing; then no device is bound and no list is
		// requested.
		int index = getIntent().getIntExtra("P2PDev_index", -1);
		
		if(index!=-1){
			currentDevice = ActivityMain.devices.get(index);
			panAction = new EX_IOCTRL_PTAction(currentDevice);
			// Registered before the first request, so a quick list response is not missed
			currentDevice.regRecvIOCtrlListener(this);
			// Starts the first list request; its type 181 reply builds the list page, or the timer
			// does after five seconds.
			refreshDeviceList();
		}
	
	}

	@Override
	protected void onDestroy() {
		if( debugEnabled) Log.i("SensorSetup","in onDestroy");
		// Pan control is the only page that starts live video, so only it needs stopping here.
		if (page == Page.PAN_CONTROL) stopPreview();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if( debugEnabled) Log.i("SensorSetup","in onPause");
		// Both listeners are removed on pause and added back in onResume, so device replies that
		// arrive while paused are not delivered to this activity.
		if(currentDevice != null){
			currentDevice.unregAVListener(this);
			currentDevice.unregRecvIOCtrlListener(this);
		}
	}
	
	@Override
	public void onRecvIOCtrlData(int cType, Object dev, byte[] data) {	
		Message msg = ioctrlHandler.obtainMessage();
		msg.what = cType;
		msg.obj = dev;
		if(data != null) {
    		Bundle DataBundle=new Bundle();
    		DataBundle.putByteArray("data",data);			
    		msg.setData(DataBundle);
		}
		ioctrlHandler.sendMessage(msg);	
	}

	@Override
	public void onResume() {
		super.onResume();
		if( debugEnabled) Log.i("SensorSetup","in onResume");
		if(currentDevice!=null){
			currentDevice.regAVListener(this);
			currentDevice.regRecvIOCtrlListener(this);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler ioctrlHandler = new Handler() {
		P2PDev mGuestDev=null;
		String str= "";
		// Scratch fields kept across messages; nRet holds the last setData result.
		int nRet[]= new int[] { -1 };
		@Override
		public void handleMessage(Message msg) {
			
			mGuestDev = (P2PDev) msg.obj;			
			byte data[] = null;
			Bundle bundleData = msg.getData();
    		// getData returns an empty Bundle when none was set, so data stays null for status
    		// messages from updateAVInfo.
    		if(bundleData != null) {
    			data = bundleData.getByteArray("data");
			}
			SensorInfo info;
			
			switch (msg.what)
			{
				case 6: // 设备信息回应
					str = "ioCtrlHandler, IOCTRL_TYPE_DEVINFO_RESP";
					break;
				case 5001: // 正在连接
					str = "ioCtrlHandler, CONN_INFO_CONNECTING";
					break;
				case 5009: // 已连接
					str = "ioCtrlHandler, CONN_INFO_CONNECTED";
					break;
					
				case 181: // 传感器列表回应
					// A list reply ends the refresh: dialog and fallback timer are closed before
					// the list is parsed; a null payload leaves the old list and page as they are.
					if( progressDialog != null ) progressDialog.dismiss();
					dismissRefreshTimer();
					if( data != null ) {
						// Replaces the shared list that later pairing, add and modify steps
						// search.
						sensorList = ioctrlSensorSetup.getSensorList( data );
						switchToSensorList();
						Log.v("SensorSetup","GET_RF_DEVICE_LIST_RESP, data length:"+data.length+" list size:"+sensorList.size() );
					}
					break;

				case 179: // 添加传感器回应
					// Add replies are parsed and logged only when exactly 32 bytes long; the page
					// does not change here.
					if( data !=null && data.length == 32 ){
						info = new SensorInfo();
						nRet[0]=info.setData(data);
						Log.d("SensorSetup","SET_RF_ADD_DEVICE_RESP, ret:"+nRet[0]+" type:"+info.mType+" id: node:"+info.mNodeId+Packet.byteArrayToInt_Little( selectedSensor.mSensorId)+" misc:"+info.mMisc );
					}
					break;
								
				// These two codes are accepted silently instead of reaching the default warning
				// log.
				case 5112:
				case 5115:
					break;

				case 5006: // 连接已关闭
					str ="ioCtrlHandler, CONN_INFO_SESSION_CLOSED";
					Log.w("SensorSetup",str);
					showMessageDialog( getText(R.string.tips), getText(R.string.info_session_closed).toString());
					break;
					
				case 5003: // 设备ID错误
					showMessageDialog( getText(R.string.tips), "CONNECT_WRONG_DID");
					break;
					
				case 5005: // 连接失败
					if (mGuestDev != null ) {
						// A failed connection is stopped on the device that reported it before the
						// user is told.
						mGuestDev.stopConn( true );
					}
					showMessageDialog( getText(R.string.tips), "CONNECT_FAIL");
					break;
				
				case 5004: // 密码错误
					Log.d("SensorSetup","ioCtrlHandler, CONN_INFO_CONNECT_WRONG_PWD");
					showMessageDialog( getText(R.string.tips), getText(R.string.info_connect_wrong_pwd).toString());
					break;
				
				case 177: // 传感器配对回应
					// Pairing replies are used only when exactly 16 bytes long; a setData result
					// of 0 goes on to the existence check, 1 is only logged as pairing started,
					// and other values are ignored.
					if( data !=null && data.length == 16 ){
						info = new SensorInfo();
						nRet[0]=info.setData(data);
						DebugName.Debug( DebugName.SENSOR_INFO,"SET_RF_PAIRING_RESP","FragmentActivitySensorSetup" ,"nRet="+nRet[0]);
						if(nRet[0] == 0){
							// A sensor already in the list is opened for editing instead of being
							// added twice; checkSensorExist has set listIndex to its position.
							if( checkSensorExist( info )){
									selectedSensor = sensorList.get(listIndex);
									DebugName.Debug( DebugName.SENSOR_INFO,"SET_RF_PAIRING_RESP","FragmentActivitySensorSetup" ," listIndex="+listIndex);
									switchToSensorModify();
							}else{
								// A new sensor needs a free slot; with all slots in use nothing
								// happens and the pairing page stays shown.
								int index = getUnusedIndex();
								DebugName.Debug( DebugName.SENSOR_INFO,"SET_RF_PAIRING_RESP","FragmentActivitySensorSetup" ," index="+index);
								if( index != -1 ){
									// The paired info becomes the working sensor, and its slot
									// also becomes its default position, which action 14 restores
									// later.
									selectedSensor = info;
									selectedSensor.mIndex = index;
									selectedSensor.mPosition = (byte) index;
									switchToSensorAdd(selectedSensor.mType);
									Log.d("SensorSetup","SET_RF_PAIRING_RESP, index:"+index+" type:" + selectedSensor.mType + " ID:"+Packet.byteArrayToInt_Little( selectedSensor.mSensorId)  );
								}
							}
						}
						else if(nRet[0] == 1){
							Log.i("SensorSetup","SET_RF_PAIRING_RESP, Pairring started.");
						}
					}
					break;
					
				default:
					Log.w("SensorSetup","get not handle command:"+msg.what );
					break;
			}
		}
	};

	/**
	 * Looks for the lowest slot from 3 to 22 that no sensor's mIndex uses, giving 20 slots in
	 * all, which matches the limit of 20 shown when adding. It returns -1 when all are used.
	 * isUnused is reset for each sensor, so it only stays false if the loop breaks on a match. An
	 * empty list returns 3.
	 */
	private int getUnusedIndex() {
		boolean isUnused = true;
		// Example: with mIndex values 3 and 4 in the list, indexes 3 and 4 each hit a match and 5
		// is returned.
		for (int index = 3; index < 23; index++) {
			for (SensorInfo item : sensorList) {
				if (index == item.mIndex) {
					isUnused = false;
					break;
				} else {
					isUnused = true;
				}
			}
			if (isUnused) {
				Log.d("SensorSetup","getUnusedIndex, index:"+index);
				return index;
			}
		}
		Log.w("SensorSetup","getUnusedIndex, Index FULL");
		return -1;
	}

	/**
	 * Sends the list request, then shows a progress dialog and starts a five-second timer;
	 * whichever comes first, the type 181 reply or the timer, closes the dialog and shows the list
	 * page.
	 */
	private void refreshDeviceList() {
		DebugName.Debug( DebugName.SENSOR_INFO,"refreshDeviceList","FragmentActivitySensorSetup");
		currentDevice.sendIOCtrl_fetchSensorList();
		progressDialog = new ProgressDialog(this);
		progressDialog.show();
		refreshTimer = new CountDownTimer(5 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// The isShowing check makes the timer do nothing when the dialog was already
				// closed.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					switchToSensorList();
				}
			}
		};
		refreshTimer.start();
	}

	/**
	 * Sets the working sensor's position to 0 and resends it as an add/update request; the toast
	 * appears whatever the send returns.
	 */
	private int resetPanControl() {
		selectedSensor.mPosition = 0;
		Toast.makeText(this, R.string.toastPanControlResetSuccess, Toast.LENGTH_SHORT).show();
		return setRfAddDevices(true, false);
	}

	private void startPreview() {
		if( currentDevice != null ){
			// Starts the device's live video, whose frames and status reach updateVFrame and
			// updateAVInfo while this activity is the AV listener.
			currentDevice.startAV(1, 3, (byte) 0, 0L, 0, false );
		}
	}

	/**
	 * Cancels and drops the fallback timer so a late onFinish cannot switch pages; does nothing
	 * when no timer exists.
	 */
	private void dismissRefreshTimer() {
		if( refreshTimer != null ){
			refreshTimer.cancel();
			refreshTimer=null;
		}
	}

	private void stopPreview() {
		if( currentDevice != null){
			currentDevice.setSurface( null);
			currentDevice.stopAV(); 
		}
	}

	// 进入位置调整页面
	private void switchToPanControl() {
		page = Page.PAN_CONTROL;
		titleView.setText(this.getString(R.string.SS_Title_PanControl));
		backButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.INVISIBLE);
		// A new fragment is added only when the current one is missing or isAdded() is false, so
		// repeated calls do not stack copies. An IllegalStateException from the transaction is
		// swallowed, which leaves page and title already switched.
		if (panControlFragment == null || !panControlFragment.isAdded()) {		
			try {
				panControlFragment = new PanControlFragment();
				transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.sensor_setup_container, panControlFragment);
				transaction.commit();
				// Video starts only when a new pan fragment is committed, so a repeated call does
				// not restart it.
				startPreview();
			} catch (IllegalStateException e) {
			}
		}
	}

	// 进入传感器类型选择页面
	private void switchToSelectDevice() {
		page = Page.SELECT_DEVICE;
		titleView.setText(this.getString(R.string.SS_Title_SelectDevice));
		backButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.INVISIBLE);
		if (selectDeviceFragment == null || !selectDeviceFragment.isAdded()) {
			try {
				// The fragment is built with the shared parser and the sensor manager from the
				// device parameters; this needs currentDevice to be set.
				selectDeviceFragment = new SensorSelectFragment(ioctrlSensorSetup,currentDevice.getParam().getSupportedSensorManager());
				transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.sensor_setup_container,
						selectDeviceFragment);
				transaction.commit();
			} catch (IllegalStateException e) {
			}
		}
	}

	// 进入传感器属性修改页面
	private void switchToSensorModify() {
		page = Page.SENSOR_MODIFY;
		titleView.setText(this.getString(R.string.SS_Title_SensorEdit));
		backButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.INVISIBLE);
		if (sensorModifyFragment == null || !sensorModifyFragment.isAdded()) {
			try {
				sensorModifyFragment = new SensorEditFragment();
				transaction =fragmentManager.beginTransaction();
				transaction.replace(R.id.sensor_setup_container, sensorModifyFragment);
				// commitAllowingStateLoss does not throw when state has already been saved, which
				// matters because this page is also opened from a pairing reply handled in
				// ioctrlHandler.
				transaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
			}
		}
	}

	// 进入传感器列表页面
	private void switchToSensorList() {
		// Reached from the back and cancel buttons, list replies, the refresh timer and action 16;
		// when the list fragment is already added, it is not recreated.
		page = Page.SENSOR_LIST;
		
		titleView.setText(this.getString(R.string.txtSensorSetup));
		backButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.INVISIBLE);
		if (sensorListFragment == null || !sensorListFragment.isAdded()) {
			try {
				sensorListFragment = new SensorListFragment();
				transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.sensor_setup_container,
						sensorListFragment);
				transaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
			}
		}

	}
	// 进入传感器配对页面
		private void switchToSensorPairing() {

			// Sends the pairing request for the chosen type before showing the page; the result
			// returns as a type 177 reply. Back is hidden and ignored here, so only cancel or a
			// reply leaves this page.
			DebugName.Debug( DebugName.SENSOR_INFO,"switchToSensorPairring","FragmentActivitySensorSetup");
			page = Page.PAIRRING;
			titleView.setText(this.getString(R.string.SS_Title_Pairring));
			backButton.setVisibility(View.INVISIBLE);
			cancelButton.setVisibility( getResources().getBoolean( R.bool.support_sensor_set_cancel_icon) ?
											View.VISIBLE : View.INVISIBLE);
			sendSensorPairing( selectedSensor.mType);
			if (pairingFragment == null || !pairingFragment.isAdded()) {
				try {
					pairingFragment = new SensorPairingFragment();
					transaction = fragmentManager.beginTransaction();
					transaction
							.replace(R.id.sensor_setup_container, pairingFragment);
					transaction.commit();
				} catch (IllegalStateException e) {
				}
			}

		}
	
	// 进入传感器增加页面
	private void switchToSensorAdd(byte sensorType) {
		DebugName.Debug( DebugName.SENSOR_INFO,"switchToSensorAdd","FragmentActivitySensorSetup");
		page = Page.SENSOR_ADD;
		titleView.setText(this.getString(R.string.txtSensorSetup));
		backButton.setVisibility(View.INVISIBLE);
		cancelButton.setVisibility( getResources().getBoolean( R.bool.support_sensor_set_cancel_icon) ?
										View.VISIBLE : View.INVISIBLE);
		if (sensorAddFragment == null || !sensorAddFragment.isAdded()) {
			try {
				
				// The sensor type goes to the fragment as the "sensorType" argument, set before
				// the commit so it is present when the fragment is created.
				sensorAddFragment = new SensorSetupFragment( ioctrlSensorSetup);
				transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.sensor_setup_container, sensorAddFragment);
				Bundle bundle = new Bundle();
				bundle.putByte( "sensorType", sensorType);
				sensorAddFragment.setArguments( bundle);
				transaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
			}
		}

	}

	/**
	 * Returns -1 without sending when no device is bound; otherwise it returns the device call's
	 * result for moving to the stored position index.
	 */
	private int sendPanAction(int index) {
		// 发送位置调整命令
		return currentDevice != null ? panAction.sendIOCtrl_PTAction(
				12, index) : -1;
	}

	/**
	 * Type 0x19 sensors must match on both sensor ID and node ID; all other types match on sensor
	 * ID alone. listIndex is the position of the matching entry in sensorList.
	 */
	private boolean checkSensorExist(SensorInfo info) {
		boolean exist = false;
		for (SensorInfo item : sensorList) {
			if (info.getSensorType() == 0x19){
				if(Arrays.equals(info.getSensorId(), item.getSensorId()) && info.getNodeId() == item.getNodeId()) {
					exist = true;
				} else {
					exist = false;
				}				
			}else{
				// exist is overwritten for every item, so only a match that hits break counts;
				// example: list IDs A, B, C and info ID B give listIndex 1.
				exist = Arrays.equals(info.getSensorId(), item.getSensorId());
			}
			DebugName.Debug( DebugName.SENSOR_INFO,"checkSensorExist ","FragmentActivitySensorSetup",
					"\n mIndex="+item.mIndex+"\n mPosition="+item.mPosition+"\n mSensorName= "+item.mSensorName+"\n exist="+exist);
			if( exist ){
				listIndex = sensorList.indexOf(item);
				break;
			}
		}
		return exist;
	}

	//传感器配对
	private int sendSensorPairing( byte type) {
		int ret = -1;
		
		if( currentDevice != null ){
			byte pairingBytes[] = Ex_IOCTRLSensorSetup.getBytsForSensorPairring( type);
			ret =  currentDevice.sendIOCtrl_outer(176, pairingBytes, pairingBytes.length);
		}
		return ret;
	}

	/**
	 * Sends selectedSensor as IO-control type 178, with toAdd false used for removal and smartVest
	 * passed to the payload builder; callers set the sensor's fields first. Returns -1 when no
	 * device is bound.
	 */
	private int setRfAddDevices( boolean toAdd, boolean smartVest) {
		int ret = -1;
		
		if( currentDevice != null ){
			byte setByte[] = selectedSensor.getAddDevicesSetByte( toAdd, smartVest );
			ret = currentDevice.sendIOCtrl_outer(178, setByte, setByte.length);
		}
		Log.d("SensorSetup","setRfAddDevices, index:"+selectedSensor.mIndex+" pos:"+selectedSensor.mPosition+" type:"+selectedSensor.mType + " ID:"+Packet.byteArrayToInt_Little( selectedSensor.mSensorId) + " name:"+selectedSensor.mSensorName);
		return ret;
	}

	@Override
	public void onAction(Bundle bundle) {
		int action = bundle.getInt("action");

		switch (action) {
		case 13: // 重置位置
			resetPanControl();
			stopPreview();
			refreshDeviceList();
			break;
		case 5: // 位置调整
			// Moves the device to the sensor's stored position before opening pan control.
			sendPanAction(selectedSensor.mPosition);
			switchToPanControl();
			break;
		case 1: // 添加传感器
			// The free-slot check runs before type selection, so a full device is refused before
			// any pairing starts.
			if (getUnusedIndex() == -1) {
				String maxGroup = this.getString(R.string.reach_maxmum_sensor_quantities) + " " + String.valueOf(20);
				showMessageDialog(this.getString(R.string.warning),maxGroup);
			} else {
				switchToSelectDevice();
			}
			break;
		case 6: // 移除传感器
			setRfAddDevices(false, false);
			refreshDeviceList();
			break;
		case 7: // 更新传感器
			setRfAddDevices(true, bundle.getBoolean("SMARTVEST_MODE"));
			refreshDeviceList();
			break;
		case 2: // 已选择传感器类型
			// Only the type is set here; the pairing reply later replaces selectedSensor with its
			// own data or a list entry.
			selectedSensor.mType = bundle.getByte("sensorType");
			DebugName.Debug( DebugName.SENSOR_INFO,"ACTION_DEVICE_SELECTED","FragmentActivitySensorSetup SensorType="+selectedSensor.mType);
			switchToSensorPairing();
			break;
			
		case 3: // 传感器已添加
			// The name from the add page is stored on the sensor from the pairing reply before the
			// add request is sent.
			selectedSensor.mSensorName = bundle.getString("sensorName");
			setRfAddDevices(true, bundle.getBoolean("SMARTVEST_MODE") );
			// With locateSensor set the user goes to pan control instead, and the list is not
			// refreshed on that path.
			boolean pan = bundle.getBoolean("locateSensor");
			if( pan)
				switchToPanControl();
			else{
				refreshDeviceList();
			}
			Log.d("SensorSetup","ACTION_DEVICE_ADDED, index:"+selectedSensor.mIndex+" pos:"+selectedSensor.mPosition+" name:"+selectedSensor.mSensorName);
			break;
		case 14: // 重置传感器位置
			// Restores the default where position equals slot index, as set when the sensor was
			// paired.
			selectedSensor.mPosition=(byte)selectedSensor.mIndex;
			setRfAddDevices( true, false );
			stopPreview();
			refreshDeviceList();
			break;
		case 4: // 修改传感器
			// listIndex must be a valid position in the current sensorList; the list entry itself
			// becomes selectedSensor, so edits change that object.
			int index = bundle.getInt("listIndex");
			selectedSensor = sensorList.get(index);
			DebugName.Debug( DebugName.SENSOR_INFO,"ACTION_DEVICE_MODIFY","FragmentActivitySensorSetup listIndex="+index);
			switchToSensorModify();
			Log.v("SensorSetup","ACTION_DEVICE_MODIFY, list "+index+" index:"+selectedSensor.mIndex+" pos:"+selectedSensor.mPosition+" name:"+selectedSensor.mSensorName);
			break;
		case 8: // 重新发送配对
			// Resends pairing for the current type without changing pages.
			sendSensorPairing( selectedSensor.mType );
			break;
		case 16: // 返回传感器列表
			switchToSensorList();
			break;
		case 9: // 向上
		case 10: // 向下
		case 11: // 向左
		case 12: // 向右
			// PT action codes 1 up, 2 down, 3 left, 4 right, as the live view sends them
			if (currentDevice != null)
				panAction.sendIOCtrl_PTAction(action - 8, 2);
			break;
		}
	}

	protected void showMessageDialog(CharSequence title, String message) {
		// Cancels the fallback timer first, so a connection error is not followed by the timer's
		// switch to the list; the OK button only closes the dialog.
		dismissRefreshTimer();
		new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(LabelFormatter.format(getText(R.string.btn_ok)),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}

	@Override
	public void updateAVInfo( int dataType, Object dev, int param1, int param2) {
		// AV status events go through the same handler as IO-control replies, with param1 and
		// param2 in arg1 and arg2, so status codes from either source are handled in one switch.
		Message msg = ioctrlHandler.obtainMessage();
		msg.what=dataType;
		msg.arg1=param1;
		msg.arg2=param2;
		msg.obj = dev;
		ioctrlHandler.sendMessage(msg);
	}

	@Override
	public void updateAVInfo2( int dataType, Object dev, int param1, int param2) {
	}

	@Override
	public void updateVFrame( Bitmap bmp, Object dev){
		
		if( panControlFragment != null )
			panControlFragment.isAdded();
	}
}
