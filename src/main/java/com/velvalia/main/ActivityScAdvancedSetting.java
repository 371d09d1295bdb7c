/*
 * Hosts the advanced-settings page for one P2P camera and relays between that page and the device.
 * Page requests arrive over the default EventBus as IndexDispatcher or ValueDispatcher and go
 * through onRequest, which sends device commands. Device replies come in through onRecvIOCtrlData
 * and are handed to messageHandler, which updates deviceConfig and posts results back on the bus
 * as IndexDispatcher. When a request is waiting in pendingIndex, the next device-info, doorbell or
 * relay reply answers it as pendingIndex+1. Firmware upload and admin unlock run on their own
 * threads.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.advsettings.AdvancedSettingLandscapeFragment;
import app.advsettings.PlaceholderFragment;
import app.core.data.settings.PasswordChangeEvent;
import app.deviceconfig.StorageManager;
import app.dispatch.Dispatcher;
import app.dispatch.IndexDispatcher;
import app.dispatch.ValueDispatcher;
import de.greenrobot.event.EventBus;

import com.lorsatec.sdk.cloud.web.JswOmgWebController;
import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLOvDoorBellSetting;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLOvRelayTrigger;
import com.lorsatec.sdk.p2p.device.ovseries.OTAManager;
import com.smartwares.smartwaresview.gcm.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class ActivityScAdvancedSetting extends Activity implements IRecvIOCtrlListener {
	private int cameraIndex = -1;
	private P2PDev camera = null;
	private StorageManager deviceConfig;
	// index of the event waiting for the device config; -1 when none
	private int pendingIndex = -1;
	private boolean relayMaskEnabled = false;
	private int relayMask = -1;
	private WifiManager wifiManager;

	/**
	 * Non-null only while a scan started by request 43 is waiting for its results; the receiver is
	 * unregistered once they are read or when the activity is destroyed.
	 */
	private WifiScanReceiver wifiScanReceiver;

	
	private class WifiScanReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			// Removing before posting keeps at most one read of the scan results queued, even if
			// several broadcasts arrive close together.
			messageHandler.removeCallbacks(wifiScanTask);
			messageHandler.post(wifiScanTask);
		}
	}

	private Runnable wifiScanTask = new Runnable() {
		public void run() {
			// The receiver is one-shot: it is unregistered on the first run, so later system scans
			// do not post results again.
			if (wifiScanReceiver != null) {
				unregisterReceiver(wifiScanReceiver);
				wifiScanReceiver = null;
			}
			ArrayList<String> wifiSSIDs = new ArrayList<String>();
			List<ScanResult> results = wifiManager.getScanResults();
			for( int i = 0; i < results.size(); i++ ) {
				int frequency = results.get(i).frequency;
				// 2400–2500 MHz keeps only 2.4 GHz networks, and SSIDs that P2PDev reports as
				// camera access points are dropped; the list answers request 43 as index 44.
				if( frequency >= 2400 && frequency <= 2500 && P2PDev.isCameraAp(results.get(i).SSID)==false ) {
					wifiSSIDs.add(results.get(i).SSID);
				}
			}
			postEvent(44, 0, wifiSSIDs);
		}

	};
	String newViewPassword = null;

	/**
	 * Created during construction with that thread's looper, so every device reply from
	 * onRecvIOCtrlData is handled here on one thread; msg.what is the command id and any payload
	 * sits under "data".
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			byte[] byteContent = null;
			if( data != null )
				byteContent = data.getByteArray("data");

			switch (msg.what) {
			case 239:
				// Runs off the handler thread because uploadFirmware blocks on each packet and may
				// sleep.
				new Thread(new Runnable() {
					@Override
					public void run() {
						uploadFirmware(camera.getFirmwareFilePath());
					}
				}).start();
				break;
			case 6:
				if( byteContent != null ) {
					// Rebuilt from every reply, so a relay mask override is applied again each
					// time; always posted as 6, and as pendingIndex+1 when a request waits, e.g.
					// request 17 is answered as 18.
					deviceConfig = new StorageManager(byteContent);
					if( relayMaskEnabled ) {
						deviceConfig.setRelayButtonMask(relayMask);
					}
					postEvent(6, 0, deviceConfig);
					if( pendingIndex != -1 ) {
						postEvent(pendingIndex+1, 0, deviceConfig);
						pendingIndex = -1;
					}
				}
				break;
			case 22:
				if( byteContent != null ) {
					// A first byte of 0 is success: the password is kept on the camera, stored
					// encoded in the database and, if logged in, sent to the cloud record; the
					// result goes out as index 4 with code 0, else -4.
					if( byteContent[0] == 0 && camera != null ) {
						camera.setView_pwd(newViewPassword);
						ContentValues values = new ContentValues();
						values.put("view_pwd", DatabaseHelper.encodeString(newViewPassword));
						try {
							DatabaseHelper.update(ActivityScAdvancedSetting.this, "TabCameras", values,
									(int) camera.get_id());
							JswOmgWebController webController = JswOmgWebController.getWebController(
									ActivityScAdvancedSetting.this, getString(R.string.config_cloud_server_domain));
							if( webController.isLogined() ) {
								webController.setDid(camera.getDev_id1());
								webController.setName(camera.getCam_name());
								webController.setPassword(camera.getView_pwd());
								webController.editDid();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						postEvent(4, 0, null);
					} else {
						postEvent(4, -4, null);
					}
				}
				break;
			case 50:
				// Also reached by the local message 50 from onRequest, which carries no data and
				// therefore yields code -3 for request 1.
				if( byteContent != null && byteContent[0] == 0 ) {
					postEvent(2, 0, null);
				} else {
					postEvent(2, -3, null);
				}
				break;
			case 231:
				if( byteContent != null ) {
					Ex_IOCTRLOvDoorBellSetting.DoorBellSetting doorBellSetting = Ex_IOCTRLOvDoorBellSetting.setByte(byteContent);
					int track = doorBellSetting.track;
					deviceConfig.setRingMusic(track, doorBellSetting.volume);
					
					// The answer to the waiting request is delayed in step with the track number:
					// track 3 waits 3*80 = 240 ms.
					messageHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if( pendingIndex != -1 ) {
								postEvent(pendingIndex+1, 0, deviceConfig);
								pendingIndex = -1;
							}
						}
						
					}, track*80);

				}
				break;
			case 255:
				if( byteContent != null ) {
					Ex_IOCTRLOvRelayTrigger.RelayTrigger relayTrigger = Ex_IOCTRLOvRelayTrigger.setByte(byteContent);
					// The three relay flags replace the stored relay mask before the waiting
					// request is answered.
					deviceConfig.setRelayButtonMask(relayTrigger.relay1, relayTrigger.relay2, relayTrigger.relay3);
					if( pendingIndex != -1 ) {
						postEvent(pendingIndex+1, 0, deviceConfig);
						pendingIndex = -1;
					}
				}
				break;
			case 245:
				postEvent(54, 0, null);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void finish() {
		// Every finish, including the one from request 45, first starts the admin unlock on a
		// background thread.
		unlockAdmin();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		messageHandler.removeCallbacks(wifiScanTask);
		if (wifiScanReceiver != null) {
			unregisterReceiver(wifiScanReceiver);
			wifiScanReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back does not close directly: index 45 goes over the bus, returns to
		// onEventMainThread(IndexDispatcher) and reaches onRequest, which calls finish.
		Dispatcher dispatcher = new IndexDispatcher();
		dispatcher.setIndex(45);
		EventBus.getDefault().post(dispatcher);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFragment();
		Intent intent = getIntent();

		cameraIndex = intent.getIntExtra("P2PDev_index", -1);
		if( cameraIndex >= 0 ) {
			camera = ActivityMain.devices.get(cameraIndex);
			camera.regRecvIOCtrlListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Bus events and device replies are received only between onResume and onPause.
		EventBus.getDefault().unregister(this);
		if(camera!=null)
			camera.unregRecvIOCtrlListener(this);
	}

	@Override
	public void onRecvIOCtrlData(final int cmdID, final Object object, final byte[] byteContent) {
		// Packs the reply so messageHandler processes it on its own thread; the Bundle is attached
		// only when bytes are present.
		Message msg = messageHandler.obtainMessage();
		msg.what = cmdID;
		msg.obj = object;
		if( byteContent != null ) {
			Bundle data = new Bundle();
			data.putByteArray("data", byteContent);
			msg.setData(data);
		}
		messageHandler.sendMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		if(camera!=null)
			camera.regRecvIOCtrlListener(this);
	}

	/**
	 * Requests from the settings list: the code names the setting, the object its new value.
	 */
	public void onEventMainThread(ValueDispatcher event) {
		onRequest(event.getCode(), event.getObject());
	}

	/**
	 * Requests from the other pages (odd index); the replies this activity posts (even index) come
	 * back here too and are passed over.
	 */
	public void onEventMainThread(IndexDispatcher event) {
		onRequest(event.getIndex(), event.getObject());
	}

	/**
	 * A setting is sent as one byte, then the device info is requested again; its reply answers
	 * the request as index+1.
	 */
	private void onRequest(int index, Object value) {
		switch (index) {
		case 1: // admin password
			PasswordChangeEvent password = (PasswordChangeEvent) value;
			if (!password.isConfirmed()) {
				// answered like a refused change, after the page has shown its waiting dialog
				messageHandler.obtainMessage(50).sendToTarget();
			} else if (camera != null) {
				camera.setAdminPassword(password.getOldPassword(), password.getNewPassword());
			}
			break;
		case 15: // notifications
			sendSetting(index, 69, value);
			break;
		case 17: // motion detection
			sendSetting(index, 31, value);
			break;
		case 21: // overwrite SD card
			sendSetting(index, 64, value);
			break;
		case 5: // device info
		case 47:
			// Request 5 clears any waiting request, so its reply is posted only as 6; request 47
			// is answered both as 6 and as 48.
			pendingIndex = index == 5 ? -1 : index;
			if (camera != null)
				camera.requestDeviceInfo();
			break;
		case 7: // time sync
			// The time sync is answered as 8 by the device info requested right after it.
			pendingIndex = index;
			if (camera != null) {
				camera.syncDateTime();
				camera.requestDeviceInfo();
			}
			break;
		case 49: // firmware check
			final OTAManager otaManager = new OTAManager(this, camera);
			otaManager.checkServer(new OTAManager.OnCheckListener() {
				@Override
				public void onCheckResult(int result, String version) {
					otaManager.destroy();
					// The check result becomes the code of index 50, with the version as its
					// object.
					postEvent(50, result, version);
				}
			});
			break;
		case 53: // firmware update: the file's name and size first, the camera then asks for it (239)
			File file = new File(camera.getFirmwareFilePath());
			if (!file.exists()) {
				postEvent(54, -7, null);
				break;
			}
			// 36-byte header: "FW.BIN" in bytes 0–5, zeros up to 31, then the file length low byte
			// first; 70000 bytes (0x11170) gives 0x70 0x11 0x01 0x00.
			byte[] info = new byte[36];
			System.arraycopy("FW.BIN".getBytes(), 0, info, 0, 6);
			for (int i = 0; i < 4; i++) {
				info[32 + i] = (byte) (file.length() >> (8 * i));
			}
			camera.sendIOCtrl_outer(238, info, info.length);
			break;
		case 43: // Wi-Fi scan
			wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Only one receiver is registered; a repeated request while one is waiting just starts
			// another scan.
			if (wifiScanReceiver == null) {
				wifiScanReceiver = new WifiScanReceiver();
				registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			}
			wifiManager.startScan();
			break;
		case 45: // back
			finish();
			break;
		default:
			break;
		}
	}

	private void sendSetting(int index, int command, Object value) {
		pendingIndex = index;
		if (camera != null) {
			// Only Boolean.TRUE sends 1; false, null or any other object sends 0.
			byte[] data = new byte[] { (byte) (Boolean.TRUE.equals(value) ? 1 : 0) };
			camera.sendIOCtrl_outer(command, data, data.length);
			camera.requestDeviceInfo();
		}
	}

	private void unlockAdmin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (camera != null)
					camera.snedAuthenticateAdminPasswordUnlock();
			}
		}).start();
	}

	private void initFragment() {
		setContentView(R.layout.activity_fragment_main);

		// Style 1 selects PlaceholderFragment and style 2 the landscape fragment; any other value
		// makes createFragment return null.
		int style = getResources().getInteger(R.integer.template_style);
		
		FragmentManager fragmentManager = getFragmentManager();
		Fragment fragment = createFragment(style);
		fragmentManager.beginTransaction().add(R.id.fragmentMain, fragment)
				.commit();
	}

	private Fragment createFragment(int style) {
		switch (style) {
		case 1:
			return PlaceholderFragment.newInstance();
		case 2:
			return AdvancedSettingLandscapeFragment.newInstance();
		}
		return null;

	}

	private void postEvent(int what, int code, Object object) {
		// Every result uses an IndexDispatcher on the default bus, so this activity receives its
		// own posts too; their even indexes fall to the default case in onRequest.
		Dispatcher dispatcher = new IndexDispatcher();
		dispatcher.setIndex(what);
		dispatcher.setCode(code);
		dispatcher.setObject(object);
		EventBus.getDefault().post(dispatcher);

	}

	private void uploadFirmware(String name) {
		FileInputStream istream = null;
		try {
			File file = new File(name);
			istream = new FileInputStream(file);
			// The file is sent in 1004-byte packets numbered from 0; for a 4016-byte file, after
			// two packets 2008*100/4016 = 50 is posted as index 54 with code 7.
			byte[] tempBuffer = new byte[1004];
			int packageIndex = 0;
			int readLength = istream.read(tempBuffer, 0, tempBuffer.length);
			int fileTotalLength = (int) file.length();
			int currentSentLength = 0;
			int result = 0;
			while (readLength > 0) {
				if (camera != null) {
					result = camera.sendFirmwareFile(packageIndex, tempBuffer,
							readLength, 150);
					// A negative send result stops the loop and leads to index 54 with code -7.
					if (result < 0) {
						Log.v("hsc", "sendFirmwareFile ret = " + result);
						break;
					}
					++packageIndex;
				}
				currentSentLength += readLength;
				int percent = currentSentLength * 100 / fileTotalLength;
				postEvent(54, 7,
						percent);
				readLength = istream.read(tempBuffer, 0, tempBuffer.length);
			}
			if (result < 0)
				postEvent(54, -7,
						null);
			else {
				// After a full upload, a camera for which isDdv is true gets command 244 after a
				// one-second pause.
				if (camera != null && camera.isDdv()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					camera.sendIOCtrl_outer(
							244,
							null, 0);
				}
			}
			istream.close();
		} catch (Exception e) {
			e.printStackTrace();
			postEvent(54, -7, null);
		} finally {
			if (istream != null) {
				try {
					istream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
