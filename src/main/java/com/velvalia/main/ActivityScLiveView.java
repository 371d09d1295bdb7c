/*
 * Shows live video from one networked camera and the controls around it. The device comes from the
 * launching intent in one of three ways: by list index, by a device id looked up in
 * ActivityMain.devices, or rebuilt from the local database. The stream starts in onStart and stops
 * in onStop. Device callbacks arrive through updateAVInfo, updateAVInfo2, updateVFrame and
 * onRecvIOCtrlData; each packs its arguments into a Message for the handler, which updates fields
 * and then calls updateUiForMessage to redraw status, resolution, session info and control state.
 * A TimerRefresh started with 1000 in onResume drives the data-rate and frame-rate figures.
 * Teardown always runs on a worker thread in releaseDevice, where the volatile m_Stop flag stops
 * it from repeating until startStream clears it.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.audio.settings.AecSettings;
import ui.widget.quickaction.ActionMenu;
import ui.widget.quickaction.ActionMenuItem;

import com.jcminarro.roundkornerlayout.RoundKornerRelativeLayout;
import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.decoder.HwH264Decoder;
import com.lorsatec.sdk.general.DisplayInformation;
import com.lorsatec.sdk.general.NetworkInformation;
import com.lorsatec.sdk.general.PhoneReceiverManager;
import com.lorsatec.sdk.general.TimerRefresh;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.EX_IOCTRL_PTAction;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.lorsatec.sdk.p2p.device.ovseries.OTAManager;
import com.lorsatec.sdk.p2p.device.ovseries.WakeUpModel;
import com.lorsatec.sdk.ui.TouchedTextureView;
import com.lorsatec.sdk.ui.TouchedView;
import com.smartwares.smartwaresview.gcm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ActivityScLiveView extends Activity implements
		IAVListener,
		TimerRefresh.IUpdate, IRecvIOCtrlListener {
	private Button btnSnapshot = null;
	private Button btnSound = null;
	private Button btnVideo = null;
	private Button btnRec = null;
	private Button btnPtzZero = null;
	private Button btnIntercomm = null;
	private Button btnSpeaker = null;
	private Button btnDoorOpen = null;
	private Button btnDoorOpenWithoutPower = null;
	private Button btnBack = null;
	private TextView txvCameraName = null;
	private TextView txvConnectStatus = null;
	private TextView txvReso = null;
	private TextView txvSessionInfo = null;
	private TextView txvVideoBusy = null;
	private  TextView txvTitle;
	private ImageView pt_arrowUp = null;
	private ImageView pt_arrowDown = null;
	private ImageView pt_arrowLeft = null;
	private ImageView pt_arrowRight = null;
	private ImageView imgvUsingIntercomm = null;
	private ActionMenu m_PtzMenu = null;
	private ActionMenu m_PtzRecMenu = null;
	private ActionMenu m_PtzResetMenu = null;
	private TouchedView m_LiveView = null;
	private TouchedTextureView decodedView;
	private RelativeLayout linoutViewArea = null;
	private LinearLayout linoutOffline = null;
	private LinearLayout linoutFunctionsSet;
	private LinearLayout linoutCameraIndex = null;
	private  LinearLayout linoutTitle;
	private LinearLayout linoutRecordingNow = null;
	private LinearLayout linoutCameraInfoSet;
	private RelativeLayout relaoutViewParent = null;
	private ProgressDialog m_LoadingDialog = null;
	private ProgressDialog adminDialog = null;
	private ProgressDialog downloadProgress;
	private AlertDialog dialog;
	private MessageDialog dlg;
	private File firmware_file;
	private Spinner spnCameraIndex;
	private RoundKornerRelativeLayout layoutTalkingVolume = null;
	private ImageButton talkingVolumeButton = null;
	/**
	 * Frames counted since the last rate calculation. Message 5115 increments it through the
	 * synchronized incrementFrameCount. calcFrameRate reads and zeroes it under the same lock, so
	 * no increment is lost between the read and the reset.
	 */
	private volatile int m_FrameCount = 0;
	/**
	 * Set true by the releaseDevice worker partway through teardown and reset by startStream.
	 * releaseDevice returns early while it is true, and onNewIntent spins until it turns true.
	 */
	private volatile boolean m_Stop = false;
	/**
	 * Channel index from the "CamIndex" extra, default 0. It is passed to startLiveViewStream and
	 * used as the initial spinner selection.
	 */
	private int m_CurCamIndex = -1;
	private int m_tick = 0;
	/**
	 * Stays -1 while no device is resolved. A value of 0 or more is either an index into
	 * ActivityMain.devices or 0 for a device rebuilt from the database. It gates the loading
	 * dialog and the layout choice.
	 */
	private int m_DeviceIndex = -1;
	/**
	 * Taken from arg2 of message 5111. updateSessionInfo shows the direct label for 0 and the
	 * relay label for 1; any other value leaves the label empty.
	 */
	private int connectionType = 0;
	private int streamCount = 0;
	private int frameWidth = 0;
	private int frameHeight = 0;
	private int ScreenWidth_L = 0;
	private int ScreenWidth_P = 0;
	/**
	 * Taken from arg2 of message 5114. It starts at -1, so recordClickListener refuses to record
	 * until a status arrives; only values other than -1, 1, 2 and 3 let manualRecord run.
	 */
	private int scRecStatus = -1;
	private int nClickCount = 0;
	/**
	 * Read from the "EnterLiveViewType" extra. Any non-zero value passes true to the first
	 * startLiveViewStream call, after which it is reset to 0.
	 */
	private int enterLiveViewType = 0;
	private int m_nDisconnectCount = 0;
	private int btnId;
	/**
	 * Set to 1 by stopStream (from onStop) and to 0 by onPause. onNewIntent restarts the stream
	 * itself only when it is 0, that is, when the activity is paused but not stopped.
	 */
	private int m_stoppedFlag;
	/**
	 * Bytes received between two consecutive timer ticks, computed in updateDataRate from the
	 * device's running total.
	 */
	private long m_AvDataRate = 0;
	private long m_LastTotalRecvAVData = 0;
	private float m_fFrameRate = 0;
	/**
	 * Holds the numeric frame rate, for example "18.50", until updateSessionInfo overwrites it
	 * with a quality label in non-detailed mode.
	 */
	private String frameRateStr = "0.00";

	private P2PDev m_CurCamera= null;

	/**
	 * When true, releaseDevice also calls stopConn, closing the device connection instead of
	 * leaving it open. The back handler sets it when the main activity is not running.
	 */
	private boolean bready = false;
	/**
	 * Set true when the admin password is sent in the firmware flow and false on Cancel. While
	 * true, message 5009 does not start the stream, message 5006 triggers the back action, and
	 * going back shows an offline toast.
	 */
	private boolean m_bOffline = false;
	/**
	 * Set by stopStream when the proximity sensor has turned the screen off, which keeps the
	 * device attached. The next startStream then skips re-registration and clears the flag.
	 */
	private boolean phoneShutDation = false;
	private TimerRefresh timerRefresh = new TimerRefresh(this);
	private EX_IOCTRL_PTAction ptAction;
	/**
	 * Intercom gain in the 2.0..5.0 range of the seek bar. It is loaded per device in
	 * loadDeviceFromIntent and saved on every seek bar change.
	 */
	private float recordVolumeValueForIntercomm = 2.0f;
	private WakeUpModel m_wakeUpModel = null;
	private OTAManager OTA_manager = null;
	private PhoneReceiverManager phoneReceiver = null;
	/**
	 * Whether the talking-volume panel should open when a two-way intercom starts. It is persisted
	 * per camera by setTalkingVolumeVisible.
	 */
	private boolean talkingVolumeSwitch = true;

	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Builds the snapshot file name as year, month, day, an underscore, hour, minute and second,
	 * then an underscore, the milliseconds and ".jpg". Month, day, hour, minute and second are
	 * zero-padded to two digits, so month 3 becomes "03" and second 7 becomes "07". Milliseconds
	 * are not padded, so 45 stays "45" rather than "045".
	 */
	private static String createSnapshotFileName() {
		final Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH) + 1;
		int d = c.get(Calendar.DAY_OF_MONTH);
		int h = c.get(Calendar.HOUR_OF_DAY);
		int mi = c.get(Calendar.MINUTE);
		int s = c.get(Calendar.SECOND);
		int ms = c.get(Calendar.MILLISECOND);

		StringBuffer filename = new StringBuffer();
		filename.append(y);
		if (m < 10)
			filename.append('0').append(m);
		else
			filename.append(m);
		if (d < 10)
			filename.append('0').append(d);
		else
			filename.append(d);
		filename.append('_');
		if (h < 10)
			filename.append('0').append(h);
		else
			filename.append(h);
		if (mi < 10)
			filename.append('0').append(mi);
		else
			filename.append(mi);
		if (s < 10)
			filename.append('0').append(s);
		else
			filename.append(s);
		filename.append("_").append(ms).append(".jpg");

		return filename.toString();
	}

	/**
	 * Saves the frame currently on screen as a JPEG in the device's snapshot folder, then reports
	 * success or failure with a toast.
	 */
	private OnClickListener snapshotClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Bails out before any file work when shared storage is not mounted, because the
			// snapshot folder path is then unusable.
			if (!isExternalStorageMounted()) {
				ToastHelper.showToast(
						ActivityScLiveView.this,
						ActivityScLiveView.this.getText(
								R.string.tips_save1).toString());
				return;
			}

			if(m_CurCamera== null){
				return;
			}

			String dirName = m_CurCamera.getSnapshotFolderPath();
			File file = new File(dirName);
			// Creates the folder tree on first use. A SecurityException aborts silently without a
			// toast.
			if (!file.exists()) {
				try {
					file.mkdirs();
				} catch (SecurityException e) {
					return;
				}
			}

			String fileName = dirName + "/" + createSnapshotFileName();
			boolean isSuccess;
			Bitmap bmp;
			// The frame source must match the active renderer: with hardware decoding the
			// TextureView holds the picture, otherwise the software TouchedView keeps the last
			// decoded frame. A missing view counts as failure.
			if (HwH264Decoder.isUseHardwareDecoer()) {
				if (decodedView != null)
					bmp = decodedView.getBitmap();
				else
					bmp = null;
			} else if (m_LiveView != null) {
				bmp = m_LiveView.getLastFrame();
			} else {
				bmp = null;
			}
			if (bmp != null)
				isSuccess = saveBitmapToFile(fileName, bmp);
			else
				isSuccess = false;

			if (isSuccess) {
				// Asks the media scanner to index the new file so it shows up in gallery apps. The
				// completion callback does nothing.
				MediaScannerConnection.scanFile(ActivityScLiveView.this,
						new String[] { fileName }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
							}
						});

				ToastHelper.showToast(
						ActivityScLiveView.this,
						ActivityScLiveView.this
								.getText(R.string.tips_snapshot1)
								.toString());

			} else
				ToastHelper
						.showToast(
								ActivityScLiveView.this,
								ActivityScLiveView.this
										.getText(R.string.tips_snapshot0)
										.toString());
		}
	};

	private boolean soundValue = false;
	/**
	 * Flips soundValue and applies it with setSound. It then swaps the button icon and starts or
	 * stops device audio on a new thread, which keeps the device call off the main thread.
	 */
	private OnClickListener soundClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (m_CurCamera== null)
				return;

			soundValue = !soundValue;

			if(m_CurCamera!= null)
				m_CurCamera.setSound(soundValue);

			if (soundValue) {
				btnSound.setCompoundDrawablesWithIntrinsicBounds(0, getSoundIcon(1), 0, 0);
				if(m_CurCamera!= null)
					new Thread(new Runnable() {

						@Override
						public void run() {

							m_CurCamera.startAudio();
						}
					}).start();
			} else {
				btnSound.setCompoundDrawablesWithIntrinsicBounds(0, getSoundIcon(2), 0, 0);
				if(m_CurCamera!= null)
					new Thread(new Runnable() {

						@Override
						public void run() {

							m_CurCamera.stopAudio();
						}
					}).start();
			}
		}
	};

	private boolean videoValue = true;
	private OnClickListener videoClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (m_CurCamera== null)
				return;

			// Marks the button selected using the value from before the flip, so a selected button
			// means video has just been turned off.
			v.setSelected(videoValue);
			videoValue = !videoValue;

			if (videoValue) {
				if(m_CurCamera!= null){
					new Thread(new Runnable() {

						@Override
						public void run() {

							m_CurCamera.startVideo();
						}
					}).start();
				}
			} else {
				if(m_CurCamera!= null){
					new Thread(new Runnable() {

						@Override
						public void run() {

							m_CurCamera.stopVideo();
						}
					}).start();
				}
			}
		}
	};

	/**
	 * Starts a manual SD-card recording only when the last reported status allows it. Statuses 1,
	 * 2, 3 and the initial -1 each show their own refusal toast instead.
	 */
	private OnClickListener recordClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (m_CurCamera== null){
				return;
			}

			if(scRecStatus == 1){
				ToastHelper.showToast(ActivityScLiveView.this, ActivityScLiveView.this.getText(R.string.tips_sdcard_recording).toString());
			}else if(scRecStatus == 2){
				ToastHelper.showToast(ActivityScLiveView.this, ActivityScLiveView.this.getText(R.string.tips_sdcard_formating).toString());
			}else if(scRecStatus == 3){
				ToastHelper.showToast(ActivityScLiveView.this, ActivityScLiveView.this.getText(R.string.tips_format_no_sdcard).toString());
			}else if(scRecStatus == -1){
				ToastHelper.showToast(ActivityScLiveView.this, ActivityScLiveView.this.getText(R.string.toast_systembusy).toString());
			}else{
				if (m_CurCamera!= null) {
					m_CurCamera.manualRecord();
				}
			}
		}
	};

	private View m_LastClickedView;
	/**
	 * Builds the preset menus on first use and remembers the tapped view, so the record and reset
	 * submenus can later be anchored to the same button.
	 */
	private OnClickListener ptzClickListener=new OnClickListener() {
		@Override
		public void onClick(View view){
			m_LastClickedView = view;
			if (m_PtzMenu == null){
				initPtzMenus();
			}

			m_PtzMenu.show(view);
			m_PtzMenu.setAnimStyle(4);
		}
	};

	/**
	 * Toggles the button's selected state and passes 1 for selected or 0 for not selected to the
	 * phone receiver's audio output. Only bidirectional-intercom devices register this listener.
	 */
	private OnClickListener speakerClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			btnSpeaker.setSelected(!btnSpeaker.isSelected());
			if (btnSpeaker.isSelected()){
				phoneReceiver.setAudioOutputState(1);
			}
			else{
				phoneReceiver.setAudioOutputState(0);
			}
		}
	};

	private OnClickListener doorOpenClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(m_CurCamera!= null)
			{
				// A battery mode of 0 refuses the action with a toast. Otherwise the button id is
				// stored by requestAdminAuth so the password reply (message 50) knows which door
				// command to run.
				if(m_CurCamera.getBatteryMode() == 0)
					ToastHelper.showToast(ActivityScLiveView.this, ActivityScLiveView.this.getText(R.string.not_available_under_battery_power).toString());
				else
					requestAdminAuth(v.getId());
			}
		}
	};

	private OnClickListener doorOpenWithoutPowerClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(m_CurCamera!= null)
				requestAdminAuth(v.getId());
		}
	};

	private boolean bTalking=false;

	/**
	 * Toggle-style intercom for bidirectional devices. Two clicks within 1000 ms of uptime show a
	 * busy toast and change nothing; the time is kept per listener instance.
	 */
	private OnClickListener intercomClickListener = new OnClickListener() {
		int TIME_INTERVAL = 1000;
		long lastClickTime = 0;

		@Override
		public void onClick(View v) {
			if (m_CurCamera== null)
				return;


			long now = SystemClock.uptimeMillis();

			if ((now - lastClickTime) <= TIME_INTERVAL ) {
				ToastHelper.showToast(ActivityScLiveView.this, ActivityScLiveView.this.getText(R.string.toast_systembusy).toString());
				return;
			}

			lastClickTime = now;

			bTalking=!bTalking;

			if(bTalking) {
				btnIntercomm.setSelected(true);

				if(m_CurCamera!= null)
				{
					new Thread(new Runnable() {

						@Override
						public void run() {

							m_CurCamera.startIntercom();
						}
					}).start();
				}
				// Reopens the talking-volume panel only if the user left it enabled last time; the
				// persisted switch is written back unchanged.
				setTalkingVolumeVisible(talkingVolumeSwitch);
			} else {
				btnIntercomm.setSelected(false);
				if(m_CurCamera!= null)
				{
					new Thread(new Runnable() {

						@Override
						public void run() {

							m_CurCamera.stopIntercom(true);
						}
					}).start();
				}
				setTalkingVolumeLayoutVisible(false, false);
			}
			// Swaps in a hint-only listener after every toggle, so further taps just report the
			// current state. The handler (messages 196, 197, 5006) or startStream puts the toggle
			// listener back.
			btnIntercomm.setOnClickListener(intercomOnclickHintListener);
		}
	};

	private OnClickListener intercomOnclickHintListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (m_CurCamera== null)
				return;

			if (bTalking) {
				ToastHelper.showToast(ActivityScLiveView.this, ActivityScLiveView.this.getText(R.string.toast_intercom_opening).toString());
			} else {
				ToastHelper.showToast(ActivityScLiveView.this, ActivityScLiveView.this.getText(R.string.toast_intercom_closing).toString());
			}
		}
	};

	/**
	 * Press-and-hold intercom for devices without bidirectional support. Pressing starts talking
	 * and locks portrait orientation; releasing or cancelling stops it and restores the
	 * orientation.
	 */
	private OnTouchListener IntercomTalkingTouchListener = new OnTouchListener() {
		int TIME_INTERVAL = 1000;
		long lastClickTime = 0;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

                long now = SystemClock.uptimeMillis();

                // The debounce is measured from the last release. A press 800 ms after letting go
                // shows the busy toast and does not start the intercom.
                if ((now - lastClickTime) <= TIME_INTERVAL ) {
                    ToastHelper.showToast(ActivityScLiveView.this, ActivityScLiveView.this.getText(R.string.toast_systembusy).toString());
                    return false;
                } else {
                	bTalking = true;
                    if(m_CurCamera != null) {
                        imgvUsingIntercomm.setVisibility(View.VISIBLE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                m_CurCamera.startIntercom();
                            }
                        }).start();
                    }
                }

			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                lastClickTime = SystemClock.uptimeMillis();
                bTalking = false;
				if (m_CurCamera!= null) {
                    imgvUsingIntercomm.setVisibility(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

					new Thread(new Runnable() {

						@Override
						public void run() {

							// After stopping the intercom, waits 10 ms and then restarts listening
							// audio on yet another thread if sound was on, so playback resumes
							// after talking.
							m_CurCamera.stopIntercom(true);
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if(soundValue && m_CurCamera != null) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        m_CurCamera.startAudio();
                                    }
                                }).start();
                            }
						}
					}).start();
				}
			}
			return false;
		}
	};

	private OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(m_CurCamera.isBiDirectionalIntercomSupported()){
				phoneReceiver.stop();
			}
			// bready is set before releaseDevice because the worker thread reads it to decide
			// whether to drop the connection too.
			if(!ActivityScLiveView.this.isMainActivityRunning()){
				bready=true;
			}
			releaseDevice(m_CurCamera);
			ActivityScLiveView.this.finish();
			// If no main activity exists, this device is put back into ActivityMain.devices and
			// the main screen is started in a fresh task.
			if(!ActivityScLiveView.this.isMainActivityRunning()){
				bready=true;
				ActivityMain.devices.add(m_CurCamera);
				startMainActivity();
			}
			if(m_bOffline){
				ToastHelper.showToast(ActivityScLiveView.this, ActivityScLiveView.this.getText(R.string.toast_sys_offline).toString());
			}
		}
	};

	private AdapterView.OnItemSelectedListener cameraIndexChangeCallback = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {

			// Sends a channel change to the device along with the current sound state. Calls to
			// setSelection made in code also reach this callback when the position changes.
			if(m_CurCamera!= null)
				m_CurCamera.sendIOCtrl_chgCamIndex(position, soundValue);

		}

		@Override
		public void onNothingSelected(AdapterView<?> adapter) {

		}
	};

	// Ten taps on the info bar toggle the detailed FPS/BPS display.
	private OnClickListener infoClickListener = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The tenth tap resets the counter and flips the shared detailed-info flag that
			// updateSessionInfo reads.
			nClickCount++;
			if (nClickCount == 10) {
				nClickCount = 0;
				GlobalFlags.sharedFlag = !GlobalFlags.sharedFlag;
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);

		// Closes all three preset menus before the layout changes, because they are anchored to
		// views that are about to be resized.
		if (m_PtzMenu != null) {
			m_PtzMenu.dismiss();
		}
		
		if (m_PtzRecMenu != null) {
			m_PtzRecMenu.dismiss();
		}

		if (m_PtzResetMenu != null) {
			m_PtzResetMenu.dismiss();
		}

		updateOrientationLayout();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display on for as long as this window is showing.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		initLiveView();
	}


	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		switch(keyCode){
			// Routes the hardware back key through the back button, so it runs the same teardown
			// and navigation steps.
			case KeyEvent.KEYCODE_BACK:
				btnBack.callOnClick();
				break;

			case KeyEvent.KEYCODE_VOLUME_UP:
				// Volume keys adjust the media stream with the system volume UI and consume the
				// event.
				manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);
				return true;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent (Intent intent){
		super.onNewIntent(intent);

		Log.v("LiveView", "onNewIntent");
		// A new intent for the device already shown (ids compared ignoring case) only updates the
		// entry type and leaves the stream untouched.
		if(m_CurCamera!=null) {
			String sysDid = intent.getExtras().getString("sysDID", null);

			Log.v("LiveView", "sysDID = " + sysDid);

			if (sysDid != null && sysDid.equalsIgnoreCase(m_CurCamera.getDev_id1())) {
				enterLiveViewType = intent.getExtras().getInt("EnterLiveViewType",0);
				return;
			}
		}

		// A flag of 0 means onPause ran without onStop, so the old stream is still running and
		// must be stopped here and restarted below. When stopped, onStart restarts it instead.
		boolean m_bNeedStopped = (m_stoppedFlag == 0);

		if (m_bNeedStopped) {
			// Waits until the release thread reports the old device detached, so the new
			// device is not attached while the old one is still live.
			stopStream();
			while (!phoneShutDation && m_Stop== false) Thread.yield();
		}

		// The intent must be replaced before initLiveView, because loadDeviceFromIntent reads
		// getIntent().
		setIntent(intent);

		initLiveView();
		if (m_bNeedStopped) { startStream(); }
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the screen as paused but not stopped for onNewIntent, and halts the rate timer so
		// no refresh ticks arrive while paused.
		m_stoppedFlag = 0;
		timerRefresh.stopTimer();
		dismissLoadingDialog();
	}

	@Override
	public void onRecvIOCtrlData(int msgType, Object obj,byte[] data) {
		// Runs on the device's thread. Any payload is copied into the message bundle under the
		// "data" key, which the handler and updateUiForMessage read back on the main thread.
		Message msg = handler.obtainMessage();
		msg.what = msgType;
		msg.obj = obj;

		if(data != null) {
			Bundle b = new Bundle();
			b.putByteArray("data", data);
			msg.setData(b);
		}
		handler.sendMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		timerRefresh.startTimer(1000);
	}

	@Override
	protected void onStart() {
		super.onStart();
		startStream();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopStream();
	}

	@Override
	public void onTimerUpdate() {
		updateDataRate();
		m_tick++;

		if (m_tick % 2 == 0) {
			m_tick = 0;
			calcFrameRate(2);
		}
	}

	@Override
	public void updateAVInfo(int msgType, Object obj, int arg1, int arg2) {
		Message msg = handler.obtainMessage();
		msg.what = msgType;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	@Override
	public void updateAVInfo2(int type, Object arg1, int width, int height) {
		Message msg = handler.obtainMessage();
		msg.what = type;
		msg.arg1 = width;
		msg.arg2 = height;
		msg.obj = arg1;
		handler.sendMessage(msg);
	}

	@Override
	public void updateVFrame(Bitmap bmpFrame, Object userData) {
		Message msg = handler.obtainMessage();
		msg.what = 5212;
		handler.sendMessage(msg);
	}

	/**
	 * Main-thread dispatcher for every device callback. Some cases first update fields or act on
	 * the device; then most of them call updateUiForMessage so the view changes live in one place.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] datas = null;
			Bundle b= msg.getData();

			if(b!=null) {
				datas = b.getByteArray("data");
			}

			final String msgStr = "handler msg.what = ";
			Log.v("scLiveView", msgStr + msg.what);

			switch (msg.what) {
				case 6:
					// Applied only while videoValue is false. The message's size is replaced with
					// the device's current frame size before the resolution label is updated.
					if (!videoValue && m_CurCamera != null) {
						frameWidth = m_CurCamera.getFrameWidth();
						frameHeight = m_CurCamera.getFrameHeight();

						msg.arg1 = frameWidth;
						msg.arg2 = frameHeight;
						updateUiForMessage(msg);
					}
					break;

				case 9:
					updateUiForMessage(msg);
					break;

				// Reply to an admin password. A first payload byte of 0 means accepted, and btnId
				// selects the action: a door open, a door open without power, or the firmware
				// download set up by showAdminPasswordDialog. Any other byte shows the rejected
				// toast.
				case 50:
					if (adminDialog != null && adminDialog.isShowing()) {
						adminDialog.dismiss();
					}

					if (datas[0] == 0) {
						if (btnId == R.id.btnDoorOpen) {
							m_CurCamera.doorOpen();
							ToastHelper.showToast(ActivityScLiveView.this, ActivityScLiveView.this.getText(R.string.toast_rvdp_door_lock_action_granted).toString());
						} else if (btnId == R.id.btnDoorOpenWithoutPower) {
							m_CurCamera.doorOpenWithoutPower();
							ToastHelper.showToast(ActivityScLiveView.this, ActivityScLiveView.this.getText(R.string.toast_rvdp_door_lock_action_granted).toString());
						} else if (btnId == R.id.edtAdminPassword) {
							startFirmwareDownload();
						}
					} else {
						ToastHelper.showToast(ActivityScLiveView.this, ActivityScLiveView.this.getText(R.string.toast_rvdp_door_lock_action_rejected).toString());
					}
					break;

				case 101:
					// Needs at least 32 bytes to parse the device-info reply. With 3 or more
					// active users, a modal dialog is shown whose OK releases the device and
					// closes the screen.
					if (datas != null && datas.length >= 32
							&& new Ex_IOCTRLGetOnetDevInfoResp(datas, 0).getUser_active() >= 3) {
						AlertDialog fullDialog = new AlertDialog.Builder(ActivityScLiveView.this)
								.setMessage(R.string.tips_connection_full)
								.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int which) {
										releaseDevice(m_CurCamera);
										ActivityScLiveView.this.finish();
									}
								}).create();
						fullDialog.setCanceledOnTouchOutside(false);
						fullDialog.show();
					}
					break;

				case 204:
					if (m_LoadingDialog!=null) {
						if (m_LoadingDialog.isShowing()) {
							m_LoadingDialog.dismiss();
						}
					}

					// Stops listening audio when sound was on; soundValue itself is kept, so the
					// user's choice still applies on the next start.
					if (soundValue && m_CurCamera != null) {
						new Thread(new Runnable() {

							@Override
							public void run() {

								m_CurCamera.stopAudio();
							}
						}).start();
					}
					updateUiForMessage(msg);
					break;

				case 5009:
					// Starts the stream with the current AEC preference unless the firmware
					// password flow has marked the device offline. The entry type is cleared after
					// that first start.
					if (!m_bOffline) {
						m_CurCamera.setAec(AecSettings.isEnabled(ActivityScLiveView.this));
						m_CurCamera.startLiveViewStream(m_CurCamIndex, videoValue,
								soundValue, enterLiveViewType != 0);
						enterLiveViewType = 0;
					}
					updateUiForMessage(msg);
					break;

				case 196:
					// For devices without bidirectional intercom, audio is stopped while sound is
					// on. For bidirectional devices, the toggle listener replaces the hint
					// listener so the intercom button works again.
					if (m_CurCamera!= null && !m_CurCamera.isBiDirectionalIntercomSupported() && soundValue) {
						new Thread(new Runnable() {

							@Override
							public void run() {

								m_CurCamera.stopAudio();
							}
						}).start();
					}

					if (m_CurCamera!=null && m_CurCamera.isBiDirectionalIntercomSupported()) {
						btnIntercomm.setOnClickListener(intercomClickListener);
					}
					break;

				case 197:
					if (m_CurCamera!=null && m_CurCamera.isBiDirectionalIntercomSupported()) {
						btnIntercomm.setOnClickListener(intercomClickListener);
					}
					break;

				case 5212:
					if (m_LoadingDialog!=null) {
						if (m_LoadingDialog.isShowing()) {
							m_LoadingDialog.dismiss();
						}
					}

					if(m_CurCamera!=null) {
						// Recording is enabled only for devices that support it. Other controls
						// are enabled later in updateUiForMessage.
						if(m_CurCamera.isRecordSupported())
							btnRec.setEnabled(true);
					}
					updateUiForMessage(msg);
					break;

				case 5213:
				case 5001:
				case 5002:
				case 5003:
				case 5004:
				case 5005:
					updateUiForMessage(msg);
					break;

				case 5006: {
					// In the firmware password flow this message acts like pressing back.
					// Otherwise an active intercom on the reporting device is stopped without the
					// flag passed elsewhere, the intercom indicators are cleared and the toggle
					// listener is restored.
					if (m_bOffline) {
						btnBack.callOnClick();
						break;
					}
					P2PDev dev = (P2PDev) msg.obj;
					if (dev != null) {
						if (bTalking) {
							dev.stopIntercom(false);
							bTalking = false;
							imgvUsingIntercomm.setVisibility(View.GONE);
							if (dev.isBiDirectionalIntercomSupported()) {
								btnIntercomm.setSelected(false);
							}
						}
						btnIntercomm.setOnClickListener(intercomClickListener);
					}
					updateUiForMessage(msg);
					break;
				}

				case 5111:
					streamCount = msg.arg1;
					connectionType = msg.arg2;
					updateUiForMessage(msg);
					break;

				case 5112:
					// Only a first report of exactly 1280x720, with no size known yet, resizes the
					// view area. Portrait with ScreenWidth_P 1080 gives 1080 by 1080*720/1280 =
					// 607; landscape gives 1080*1280/720 = 1920 by 1080.
					if (frameWidth == 0 && frameHeight == 0 && msg.arg1 == 1280 && msg.arg2 == 720) {
						ViewGroup.LayoutParams params = linoutViewArea.getLayoutParams();
						if (DisplayInformation.isPortrait(ActivityScLiveView.this)) {
							params.width = ScreenWidth_P;
							params.height = ScreenWidth_P * msg.arg2 / msg.arg1;
						} else {
							params.width = ScreenWidth_P * msg.arg1 / msg.arg2;
							params.height = ScreenWidth_P;
						}
						linoutViewArea.setLayoutParams(params);
					}

					frameWidth = msg.arg1;
					frameHeight = msg.arg2;
					updateUiForMessage(msg);
					break;

				case 5113: {
					// Follows the channel the device reports without reselecting the one already
					// shown; a changed selection still fires cameraIndexChangeCallback.
					if (spnCameraIndex != null && spnCameraIndex.getSelectedItemPosition() != msg.arg2) {
						spnCameraIndex.setSelection(msg.arg2);
					}
					break;
				}

				case 5114:
					scRecStatus = msg.arg2;
					updateUiForMessage(msg);
					break;

				case 5115:
					// Counts one frame for the next calcFrameRate.
					incrementFrameCount();
					break;

				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	private void showFirmwareUpgradeProgress() {
		// Dismisses any earlier progress dialog, then shows a horizontal progress bar without
		// number text that cannot be cancelled, and runs the upgrade. A result of 0 releases the
		// device and closes the screen; anything else only shows a failure toast.
		if (downloadProgress!=null) {
			downloadProgress.dismiss();
		}

		downloadProgress = new ProgressDialog(this, android.R.style.Theme_Holo_Light_Dialog);
		downloadProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadProgress.setProgressNumberFormat(null);
		downloadProgress.setCancelable(false);
		downloadProgress.setProgress(0);
		downloadProgress.setMessage(getResources().getString(R.string.sc_firmware_updating));
		downloadProgress.show();
		TextView tv = (TextView)downloadProgress.findViewById(android.R.id.message);
		if(tv != null)
			tv.setGravity(Gravity.CENTER);

		OTA_manager.startUpgrade(new OTAManager.OnOTAListener() {
			@Override
			public void onProgressUpdate(int progress) {
				if (downloadProgress!=null) {
					downloadProgress.setProgress(progress);
				}
			}

			@Override
			public void onResult(int result) {
				if (downloadProgress!=null) {
					downloadProgress.dismiss();
				}

				if (result == 0) {
					ToastHelper.showToast(ActivityScLiveView.this, ActivityScLiveView.this.getText(R.string.tips_update_firmware_success).toString());
					releaseDevice(m_CurCamera);
					ActivityScLiveView.this.finish();
				} else {
					ToastHelper.showToast(ActivityScLiveView.this, ActivityScLiveView.this.getText(R.string.tips_firmware_update_fail).toString());
				}
			}
		});
	}

	private void dismissLoadingDialog() {
		if (m_LoadingDialog != null&&m_LoadingDialog.isShowing()) {
			m_LoadingDialog.dismiss();
		}
	}

	private void startMainActivity() {
		Intent intent = new Intent();
		intent.setClass(ActivityScLiveView.this, ActivityMain.class);
		// Starts the main screen as the sole activity of a new task, clearing whatever the task
		// held before.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	private Boolean isMainActivityRunning(){
		// Walks every running task and returns true when one has ActivityMain as its base
		// activity, comparing class names ignoring case.
		ActivityManager am = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(Integer.MAX_VALUE);

		for (ActivityManager.RunningTaskInfo info : list) {
			if(info.baseActivity.getClassName().equalsIgnoreCase(ActivityMain.class.getCanonicalName())){
				return true;
			}
		}
		return false;
	}

	private void initLiveView(){
		// The device must be resolved first, because initViews and getLayoutId read m_CurCamera.
		// The loading dialog appears only when a device was found.
		loadDeviceFromIntent();
		initViews();
		refreshLiveInfo();

		checkFirmwareUpdate();

		if(m_DeviceIndex >=0){
			m_LoadingDialog = ProgressDialog.show(this, getString(R.string.btn_load), getString(R.string.btn_load) + "...", true, true);
		}
	}

	private void startStream() {
		// Clearing m_Stop lets the next releaseDevice run its teardown again.
		m_Stop = false;

		updateOrientationLayout();

		// After a proximity screen-off, stopStream left the device attached and registered, so all
		// of the setup below is skipped this time.
		if(!phoneShutDation){
			if(m_CurCamera !=null){
				if(m_CurCamera.isAudioSupported()){
					Log.d("JswTest", "SetSoundOn");
					m_CurCamera.setSound(soundValue);
				}
				m_CurCamera.setEnterLiveView(true);
				m_CurCamera.regAVListener(this);
				m_CurCamera.regRecvIOCtrlListener(this);

				new Thread(new Runnable(){
					@Override
					public void run(){
						// Runs on a worker thread. A connected device starts streaming at once.
						// Otherwise the device may first be woken using the pattern stored for its
						// id, the connecting status and a loading dialog are shown, and
						// startConn(50) opens the connection.
						if(m_CurCamera!=null){
							if (m_CurCamera.isConnected()) {
								m_CurCamera.setAec(AecSettings.isEnabled(ActivityScLiveView.this));
								m_CurCamera.startLiveViewStream(m_CurCamIndex, videoValue,
										soundValue, enterLiveViewType != 0);
								enterLiveViewType = 0;
							} else {
								Log.v("hsc", "m_curCamera.isWakeUpSupported() = " + m_CurCamera.isWakeUpSupported());
								if (m_CurCamera.isWakeUpSupported()) {
									DatabaseHelper helper = new DatabaseHelper(ActivityScLiveView.this);
									String wakeupCode = helper.queryWakeupPattern(m_CurCamera.getDev_id1());
									helper.close();
									// Cancels any earlier wake-up attempt before creating a new
									// one, so only one runs at a time.
									if (m_wakeUpModel != null) {
										m_wakeUpModel.cancel();
										m_wakeUpModel = null;
									}
									Log.v("hsc", "live view wakeup pattern = " + wakeupCode);
									m_wakeUpModel = new WakeUpModel(m_CurCamera ,wakeupCode);
									// run() is called directly on this worker thread rather than
									// through a new Thread.
									m_wakeUpModel.run();
								}

								// Goes through the handler, so the connecting state is drawn on
								// the main thread.
								updateAVInfo(5001, null, -1, -1);
								if (m_LoadingDialog == null || !m_LoadingDialog.isShowing()) {
									// Progress dialogs must be created on the main thread, which
									// is why this one is posted with runOnUiThread.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											m_LoadingDialog = ProgressDialog.show(ActivityScLiveView.this, getString(R.string.btn_load), getString(R.string.btn_load) + "...", true, true);
										}
									});
								}

								m_CurCamera.startConn(50);
							}
						}
					}
				}).start();

				// Outside an active talk, the talking indicator is cleared and bidirectional
				// devices get their toggle listener back.
				if(!bTalking){
					imgvUsingIntercomm.setVisibility(View.GONE);
					if(m_CurCamera.isBiDirectionalIntercomSupported()) {
						btnIntercomm.setSelected(false);
						btnIntercomm.setOnClickListener(intercomClickListener);
					}
				}

				// The camera is attached to whichever renderer updateControlsVisibility made
				// visible. The software path also removes the texture listener.
				if(HwH264Decoder.isUseHardwareDecoer()) {
					decodedView.setSurfaceTextureListener(new TouchedTextureView.TouchedSurfaceTextureListener(decodedView));
					decodedView.attachCamera(m_CurCamera, 0);
				} else {
					m_LiveView.attachCamera(m_CurCamera, 0);
					decodedView.setSurfaceTextureListener(null);
				}

				if(m_CurCamera.isBiDirectionalIntercomSupported()) {
					// Starts the phone receiver with the speaker button's state and mirrors its
					// reports back: state 0 deselects the button, states 1 and 2 select it. The
					// stored intercom gain is then applied to the device.
					phoneReceiver.start(btnSpeaker.isSelected(), new PhoneReceiverManager.OnAudioOutputChangeListener() {
						@Override
						public void onChange(int state) {
							Log.v("hsc", "state = " + state);

							switch (state) {
								case 0:
									btnSpeaker.setSelected(false);
									break;

								case 1:
								case 2:
									btnSpeaker.setSelected(true);
									break;
							}
						}
					});
					m_CurCamera.setIntercomAmp(recordVolumeValueForIntercomm);
				}
			}
		}
		phoneShutDation = false;
	}

	private void stopStream(){
		// Marks the stream as stopped so onNewIntent does not try to stop it a second time.
		m_stoppedFlag = 1;

		// The proximity sensor turned the screen off during a call; keep the stream running.
		if (!phoneReceiver.isScreenOffViaProximity()) {
			if (OTA_manager != null) {
				// Tears down any firmware check or transfer together with the device session.
				OTA_manager.destroy();
			}

			releaseDevice(m_CurCamera);
		} else {
			phoneShutDation = true;
		}
	}

	private void initViews(){
		// Inflates the layout again on every initLiveView, so a new intent rebuilds the view tree
		// and every view field here is bound again.
		setContentView(getLayoutId());

		relaoutViewParent = (RelativeLayout) findViewById(R.id.relaoutViewParent);
		linoutViewArea = (RelativeLayout) findViewById(R.id.linoutViewArea);
		linoutOffline = (LinearLayout) findViewById(R.id.linoutOffline);
		linoutFunctionsSet = (LinearLayout) findViewById(R.id.linoutFunctionsSet);
		linoutCameraIndex = (LinearLayout) findViewById(R.id.linoutCameraIndex);
		linoutTitle = (LinearLayout)findViewById(R.id.linoutTitle);
		linoutRecordingNow = (LinearLayout) findViewById(R.id.linoutRecordingNow);
		linoutCameraInfoSet = (LinearLayout) findViewById(R.id.linoutCameraInfoSet);
		linoutCameraInfoSet.setOnClickListener(infoClickListener);

		txvCameraName = (TextView) findViewById(R.id.txvCameraName);
		txvConnectStatus = (TextView) findViewById(R.id.txvConnectStatus);
		txvReso = (TextView) findViewById(R.id.txvReso);
		txvSessionInfo = (TextView) findViewById(R.id.txvSessionInfo);
		txvVideoBusy = (TextView) findViewById(R.id.txvVideoBusy);
		txvTitle = (TextView)findViewById(R.id.txvTitle);
		btnSound = (Button) findViewById(R.id.btnSound);
		btnSound.setOnClickListener(soundClickListener);
		btnRec = (Button) findViewById(R.id.btnRec);
		btnRec.setOnClickListener(recordClickListener);
		btnPtzZero = (Button) findViewById(R.id.btnPtzZero);
		btnPtzZero.setOnClickListener(ptzClickListener);
		btnDoorOpen = (Button) findViewById(R.id.btnDoorOpen);
		btnDoorOpen.setOnClickListener(doorOpenClickListener);
		btnDoorOpenWithoutPower = (Button) findViewById(R.id.btnDoorOpenWithoutPower);
		btnDoorOpenWithoutPower.setOnClickListener(doorOpenWithoutPowerClickListener);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(backClickListener);

		btnSnapshot = (Button) findViewById(R.id.btnSnapshot);
		btnSnapshot.setOnClickListener(snapshotClickListener);
		btnVideo = (Button) findViewById(R.id.btnVideo);
		if (btnVideo != null) {
			btnVideo.setOnClickListener(videoClickListener);
		}
		btnIntercomm = (Button) findViewById(R.id.btnIntercomm);
		// Bidirectional devices use the tap toggle; all others use press and hold.
		if(m_CurCamera !=null && m_CurCamera.isBiDirectionalIntercomSupported()) {
			btnIntercomm.setOnClickListener(intercomClickListener);
		} else {
			btnIntercomm.setOnTouchListener(IntercomTalkingTouchListener);
		}
		// The speaker button is bound only for bidirectional devices and stays null otherwise;
		// code that uses it runs only on the bidirectional path or checks for null.
		if(m_CurCamera!=null && m_CurCamera.isBiDirectionalIntercomSupported()) {
			btnSpeaker = (Button)findViewById(R.id.btnSpeaker);
		} else {
			btnSpeaker = null;
		}
		if(btnSpeaker != null)
			btnSpeaker.setOnClickListener(speakerClickListener);
		pt_arrowUp=(ImageView) findViewById(R.id.pt_arrow_up);
		pt_arrowDown=(ImageView) findViewById(R.id.pt_arrow_down);
		pt_arrowLeft=(ImageView) findViewById(R.id.pt_arrow_left);
		pt_arrowRight=(ImageView) findViewById(R.id.pt_arrow_right);

		imgvUsingIntercomm = (ImageView) findViewById(R.id.imgvUsingIntercomm);

		m_LiveView = (TouchedView) findViewById(R.id.tochvLiveView);
		decodedView = (TouchedTextureView) findViewById(R.id.tochvHwDecodeLiveView);

		spnCameraIndex = (Spinner) findViewById(R.id.spnCameraIndex);
		spnCameraIndex.setOnItemSelectedListener(cameraIndexChangeCallback);

		initTalkingVolumeViews();
	}

	private void initTalkingVolumeViews() {
		// Sets up the floating talking-volume panel, its close button, its gain seek bar and the
		// button that reopens it. It ends with both hidden.
		layoutTalkingVolume = (RoundKornerRelativeLayout) findViewById(R.id.layoutTalkingVolume);
		ImageButton btnTalkingVolumeClose = (ImageButton) findViewById(R.id.btnTalkingVolumeClose);
		if (btnTalkingVolumeClose != null) {
			btnTalkingVolumeClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTalkingVolumeVisible(false);
				}
			});
		}

		final SeekBar seekbar = (SeekBar) findViewById(R.id.seekBarTalkingVolume);
		if (seekbar != null) {
			// Seeds the bar from the gain loaded in loadDeviceFromIntent; a gain of 3.5 gives
			// progress 50.
			seekbar.setProgress(volumeToProgress(recordVolumeValueForIntercomm));
			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar arg0) {}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {}

				@Override
				public void onProgressChanged(SeekBar arg0, int value,
											  boolean arg2) {
					// Each change is persisted and sent to the device straight away, not only when
					// the drag ends.
					setIntercomAmpFromProgress(value);
					if (m_CurCamera != null)
						m_CurCamera.setIntercomAmp(recordVolumeValueForIntercomm);
				}
			});
		}

		talkingVolumeButton = (ImageButton) findViewById(R.id.btnTalkingVolumeOpen);
		if (talkingVolumeButton != null) {
			talkingVolumeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setTalkingVolumeVisible(true);
				}
			});
		}

		setTalkingVolumeLayoutVisible(false, false);
	}

	// Maps a seek bar progress of 0..100 to an intercom gain of 2.0..5.0.
	private void setIntercomAmpFromProgress(int progress) {
		// Progress 50 gives 50*3/100+2 = 3.5; progress 100 gives 5.0.
		recordVolumeValueForIntercomm = (float)(progress*3.0f/100.0f+2.0f);
		saveIntercomAmp(recordVolumeValueForIntercomm);
	}

	private int volumeToProgress(float volume) {
		Log.v("hsc", "volumeValue = " + volume);
		// Inverse of the seek bar mapping, with the result truncated: 2.0 gives 0, 3.5 gives 50
		// and 5.0 gives 100.
		return (int)((volume-2.0f)*100.0f/3.0f);
	}

	private boolean loadTalkingVolumeSwitch() {
		// Reads the per-device panel switch by device id.
		DatabaseHelper helper = new DatabaseHelper(this);
		boolean state = helper.queryTalkingVolumeSwitch(m_CurCamera.getDev_id1());
		helper.close();

		return state;
	}

	private void saveTalkingVolumeSwitch(boolean state) {
		ContentValues values = new ContentValues();
		values.put("talking_volume_switch", state ? 1:0);
		try {
			// Writes to the TabCameras row keyed by the camera's _id. A failure is only logged, so
			// the value in memory can differ from the stored one.
			DatabaseHelper.update(this, "TabCameras", values, (int) m_CurCamera.get_id());
		} catch (Exception e) {
			Log.d("hsc", "Exception: "+e.getMessage());
		}
	}

	private float loadIntercomAmp() {
		DatabaseHelper helper = new DatabaseHelper(this);
		float amp = helper.queryIntercomAmp(m_CurCamera.getDev_id1());
		helper.close();
		// A stored 1.0 is replaced by 2.0, the low end of the seek bar range, so it maps to
		// progress 0 instead of a negative value.
		if (amp == 1.0f) {
			amp = 2.0f;
		}
		return amp;
	}

	private void saveIntercomAmp(float amp) {
		ContentValues values = new ContentValues();
		values.put("intercom_amp", amp);
		try {
			DatabaseHelper.update(this, "TabCameras", values, (int) m_CurCamera.get_id());
		} catch (Exception e) {
			Log.d("hsc", "Exception: "+e.getMessage());
		}
	}

	private void updateOrientationLayout() {
		// Portrait shows the title, info and function bars on white, with the video area as wide
		// as the short screen side. Landscape goes fullscreen on black, hides those bars and sizes
		// the area to the long side by the short side.
		if (DisplayInformation.isPortrait(this)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			linoutTitle.setVisibility(View.VISIBLE);
			linoutCameraInfoSet.setVisibility(View.VISIBLE);
			linoutFunctionsSet.setVisibility(View.VISIBLE);

			relaoutViewParent.setBackgroundColor(Color.WHITE);

			ViewGroup.LayoutParams lp1 = linoutViewArea.getLayoutParams();
			lp1.width = ScreenWidth_P;

			if(m_CurCamera!=null) {
				// The aspect ratio multiplies the width, so it acts as height over width. Without
				// a camera, 3/4 is used, giving 1080 by 810.
				lp1.height = (int) (ScreenWidth_P * m_CurCamera.getFrameAspectRatio());
			}else {
				lp1.height = (int) (ScreenWidth_P * 3.0f / 4.0f);
			}
			linoutViewArea.setLayoutParams(lp1);

		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			linoutTitle.setVisibility(View.GONE);
			linoutCameraInfoSet.setVisibility(View.GONE);
			linoutFunctionsSet.setVisibility(View.GONE);

			relaoutViewParent.setBackgroundColor(Color.BLACK);

			ViewGroup.LayoutParams lp1 = linoutViewArea.getLayoutParams();
			lp1.width = ScreenWidth_L;
			lp1.height = ScreenWidth_P;

			linoutViewArea.setLayoutParams(lp1);

		}
	}

	private void refreshLiveInfo() {
		// Besides the title, the sound icon is synced to soundValue, controls are shown or hidden
		// by capability, and all controls are disabled when there is no device or its connection
		// info is 5001.
		txvTitle.setText(String.format("%s(%s)", getText(R.string.app_name).toString(),
				getText(R.string.liveview_type_realav).toString()));

		if(soundValue) {
			btnSound.setCompoundDrawablesWithIntrinsicBounds(0, getSoundIcon(1), 0, 0);
		} else {
			btnSound.setCompoundDrawablesWithIntrinsicBounds(0, getSoundIcon(2), 0, 0);
		}

		updateControlsVisibility();

		if(m_CurCamera == null || m_CurCamera.getConnInfo() == 5001){
			setControlsEnabled(false);
		}
	}

	private void showAdminPasswordDialog() {
		// Password step of the firmware update. btnId is set so the password reply starts the
		// download. Cancel deletes the firmware file and clears m_bOffline.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		View view = View.inflate(ActivityScLiveView.this, R.layout.auth_admin_passwd,null);
		final EditText edtAdminPassword = (EditText) view.findViewById(R.id.edtAdminPassword);

		btnId=R.id.edtAdminPassword;
		dialog = new AlertDialog.Builder(new ContextThemeWrapper(ActivityScLiveView.this,R.style.AlertDialogCustom))
				.setTitle(getResources().getString(R.string.dialog_AuthAdminPasswd))
				.setView(view)
				.setPositiveButton(R.string.btn_ok,new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				})
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						if (firmware_file!=null) {
							if (firmware_file.exists()) {
								firmware_file.delete();
							}
						}
						m_bOffline=false;
					}
				})
				.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		final int color = getResources().getColor(R.color.light_blue);
		Button btnConfirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (btnConfirm!=null) {
			btnConfirm.setTextColor(color);
			// Replaces the default handler so the dialog stays open while the password is checked.
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(m_CurCamera!=null) {
						// The entered text is passed as both arguments. A non-cancellable progress
						// dialog then waits for the reply, and m_bOffline holds the stream until
						// that reply arrives.
						m_CurCamera.setAdminPassword(edtAdminPassword.getText().toString(), edtAdminPassword.getText().toString());
						adminDialog = ProgressDialog.show(ActivityScLiveView.this, getString(R.string.btn_load),
								getString(R.string.btn_load) + "...", true, true);
						adminDialog.setCancelable(false);
						adminDialog.setCanceledOnTouchOutside(false);
						m_bOffline=true;
					}
				}
			});
			btnConfirm.invalidate();
		}

		Button btnCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (btnCancel!=null) {
			btnCancel.setTextColor(color);
			btnCancel.invalidate();
		}
	}

	private void startFirmwareDownload() {
		// Closes the password dialog and any earlier progress dialog before showing the download
		// bar.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		if (downloadProgress!=null) {
			downloadProgress.dismiss();
		}

		downloadProgress = new ProgressDialog(this, android.R.style.Theme_Holo_Light_Dialog);
		downloadProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadProgress.setProgressNumberFormat(null);
		downloadProgress.setCancelable(false);
		downloadProgress.setProgress(0);
		downloadProgress.setMessage(getResources().getString(R.string.tips_downloading_updtaes));
		downloadProgress.show();
		TextView tv = (TextView)downloadProgress.findViewById(android.R.id.message);
		if(tv != null)
			tv.setGravity(Gravity.CENTER);

		// Stops the live stream and any intercom on the device before the download starts.
		if(m_CurCamera!=null) {
			m_CurCamera.stopLiveViewStream();
			m_CurCamera.stopIntercom(false);
			bTalking = false;
		}
		OTA_manager.startDownload(new OTAManager.OnOTAListener() {
			@Override
			public void onProgressUpdate(int progress) {
				if (downloadProgress!=null) {
					downloadProgress.setProgress(progress);
				}
			}

			@Override
			public void onResult(int result) {
				if (downloadProgress!=null) {
					downloadProgress.dismiss();
				}

				// A result of 0 moves straight on to the upgrade with its own progress dialog;
				// anything else ends the flow with a toast.
				if(result == 0x0) {
					Log.v("hsc", "Download OK!!");
					showFirmwareUpgradeProgress();
				}
				else {
					ToastHelper.showToast(ActivityScLiveView.this, ActivityScLiveView.this.getText(R.string.tips_download_updtaes_fail).toString());
				}
			}
		});
	}

	private void updateControlsVisibility() {
		// Shows each control only when the device reports the matching capability, and makes
		// visible whichever renderer the decoder setting selects. It does nothing without a
		// device.
		if (m_CurCamera == null) {
			return;
		}

		txvCameraName.setText(m_CurCamera.getCam_name());

		if (HwH264Decoder.isUseHardwareDecoer()) {
			m_LiveView.setVisibility(View.GONE);
			decodedView.setVisibility(View.VISIBLE);
		} else {
			m_LiveView.setVisibility(View.VISIBLE);
			decodedView.setVisibility(View.GONE);
		}

		if (m_CurCamera.isSnapshotSupported()) {
			btnSnapshot.setVisibility(View.VISIBLE);
		} else {
			btnSnapshot.setVisibility(View.GONE);
		}

		if (m_CurCamera.isAudioSupported()) {
			btnSound.setVisibility(View.VISIBLE);
		} else {
			btnSound.setVisibility(View.GONE);
		}

		if (m_CurCamera.isRecordSupported()) {
			btnRec.setVisibility(View.VISIBLE);
		} else {
			btnRec.setVisibility(View.GONE);
		}

		RelativeLayout relativeLayoutIntercomm = (RelativeLayout) findViewById(R.id.relativeLayoutIntercomm);
		if (m_CurCamera.isIntercomSupported()) {
			if (relativeLayoutIntercomm != null) {
				relativeLayoutIntercomm.setVisibility(View.VISIBLE);
			}
			btnIntercomm.setVisibility(View.VISIBLE);
		} else {
			if (relativeLayoutIntercomm != null) {
				relativeLayoutIntercomm.setVisibility(View.GONE);
			}
			btnIntercomm.setVisibility(View.GONE);
		}

		// Multi-channel devices get a spinner with four fixed entries, preselected at
		// m_CurCamIndex.
		if (m_CurCamera.isMultipleChannelSupported()) {
			linoutCameraIndex.setVisibility(View.VISIBLE);
			String[] cameraNames = {"Camera 1", "Camera 2", "Camera 3", "Camera 4"};
			ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, cameraNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnCameraIndex.setAdapter(adapter);
			spnCameraIndex.setEnabled(true);
			spnCameraIndex.setVisibility(View.VISIBLE);
			spnCameraIndex.setSelection(m_CurCamIndex);
		} else {
			linoutCameraIndex.setVisibility(View.GONE);
			spnCameraIndex.setVisibility(View.INVISIBLE);
		}

		if (!m_CurCamera.isPtzZeroSupported()) {
			btnPtzZero.setVisibility(View.GONE);
		} else {
			btnPtzZero.setVisibility(View.VISIBLE);
		}

		if (!m_CurCamera.isDoorOpenSupported()) {
			btnDoorOpen.setVisibility(View.GONE);
		} else {
			btnDoorOpen.setVisibility(View.VISIBLE);
		}

		if (!m_CurCamera.isDoorOpenWithoutPowerSupported()) {
			btnDoorOpenWithoutPower.setVisibility(View.GONE);
		} else {
			btnDoorOpenWithoutPower.setVisibility(View.VISIBLE);
		}

		RelativeLayout relativeLayoutSpeaker = (RelativeLayout) findViewById(R.id.relativeLayoutSpeaker);
		if (relativeLayoutSpeaker != null) {
			if (m_CurCamera.isBiDirectionalIntercomSupported()) {
				relativeLayoutSpeaker.setVisibility(View.VISIBLE);
			} else {
				relativeLayoutSpeaker.setVisibility(View.GONE);
			}
		}
	}

	private void checkFirmwareUpdate() {
		// Checks for new firmware only when getRemainingCapacity() is at least 10. OTA_manager is
		// created only here, so it stays null when the check is skipped; stopStream checks for
		// that.
		if(m_CurCamera!=null && m_CurCamera.getRemainingCapacity() >= 10) {
			OTA_manager = new OTAManager(ActivityScLiveView.this, m_CurCamera);
			OTA_manager.checkServer(new OTAManager.OnCheckListener(){

				@Override
				public void onCheckResult(int arg0,String version) {
					Log.v("hsc", "onCheckResult = "+arg0);

					if (arg0 == 1) {
						showFirmwareUpdateDialog(version);
					}
				}

			});
		}
	}

	private void requestAdminAuth(int state) {
		// Stores the button id so the password reply (message 50) knows which action to run, then
		// asks for the admin password in a MessageDialog. Cancel has no listener.
		btnId = state;
		View view = View.inflate(ActivityScLiveView.this, R.layout.auth_admin_passwd,null);
		final EditText edtAdminPassword = (EditText) view.findViewById(R.id.edtAdminPassword);

		dlg = new MessageDialog(ActivityScLiveView.this);
		dlg.setTitle(ActivityScLiveView.this.getResources().getString(R.string.dialog_AuthAdminPasswd));
		dlg.setCustomContent(view);
		dlg.setLeftButton(ActivityScLiveView.this.getText(R.string.btn_cancel), null);
		dlg.setRightButton(ActivityScLiveView.this.getText(R.string.btn_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new CountDownTimer(500, 500) {
					@Override
					public void onTick(long arg0) {

					}

					@Override
					public void onFinish() {

					}
				}.start();

				if(m_CurCamera!=null) {
					m_CurCamera.setAdminPassword(edtAdminPassword.getText().toString(), edtAdminPassword.getText().toString());
				}
			}
		});
		dlg.show();
	}

	private void updateSessionInfo(int msgId){
		if (txvSessionInfo==null) {
			return;
		}

		String conn="";
		// Three message types produce a full line such as "Direct, N=2, 18.50FPS, 250.0 kB/s". The
		// connection failure and busy types show an unknown placeholder. Any other type clears the
		// line.
		switch (msgId) {
			case 5009:
			case 5111:
			case 5212:
				switch (connectionType) {
					case 0:
						conn = getText(R.string.Direct_Connection).toString();
						break;

					case 1:
						conn = getText(R.string.Relay_Connection).toString();
						break;
				}

				String avDataRateStr=formatDataSize(m_AvDataRate, true);
				if (GlobalFlags.sharedFlag) {
					txvSessionInfo.setText(String.format(Locale.getDefault(), "%s, N=%d, %sFPS, %s/s", conn,streamCount, frameRateStr, avDataRateStr));
				}
				else {
					// Outside detailed mode the rate is shown as a quality word: 0 to 5 is Poor,
					// above 5 up to 15 is Normal, above 15 is Good. For example, 12.5 shows
					// Normal.
					if (m_fFrameRate >= 0 && m_fFrameRate <= 5)
						frameRateStr = getText(R.string.Poor).toString();
					else if (m_fFrameRate > 5 && m_fFrameRate <= 15)
						frameRateStr = getText(R.string.Normal).toString();
					else if (m_fFrameRate > 15)
						frameRateStr = getText(R.string.Good).toString();

					txvSessionInfo.setText(String.format(Locale.getDefault(), "%s, N=%d, %s, %s/s", conn,streamCount, frameRateStr, avDataRateStr));
				}
				break;

			case 204:
			case 5001:
			case 5002:
			case 5003:
			case 5004:
			case 5005:
			case 5006:
				txvSessionInfo.setText(getText(R.string.Unknown).toString()
						+ ", N=0, 0.00FPS");
				break;

			default:
				txvSessionInfo.setText(conn);
				break;
		}

	}

	private void updateConnectStatus(int nMsg) {
		if (txvConnectStatus == null) {
			return;
		}

		// Starts from the text on screen, so a message type not listed here keeps the current
		// status.
		String connStatus = txvConnectStatus.getText().toString();
		switch(nMsg) {
			case 5001:
				connStatus = getText(R.string.info_connecting).toString();

				break;
			case 204:
			case 5009:
			case 5111:
			case 5212:
				connStatus = getText(R.string.info_connected).toString();
				break;
			case 5002:
				connStatus = getText(R.string.tips_no_network).toString();
				break;
			case 5003:
				connStatus = getText(R.string.info_connect_wrong_did).toString();
				break;
			case 5004:
				connStatus = getText(R.string.info_connect_wrong_pwd).toString();
				break;
			case 5005:
				if(m_CurCamera.isBatterySupported()) {
					connStatus = getText(R.string.info_power_saving_mode).toString();
				} else {
					connStatus = getText(R.string.info_connect_fail).toString();
				}
				break;
			case 5006:
				// Each of these messages bumps a counter for the whole activity lifetime. The
				// counter is shown only when ActivityMain.hasRecordFile() is true.
				m_nDisconnectCount++;
				if(m_CurCamera.isBatterySupported()) {
					connStatus = getText(R.string.info_power_saving_mode).toString();
				} else {
					connStatus = getText(R.string.info_connect_fail).toString();
				}
				break;
		}

		if(ActivityMain.hasRecordFile()){
			connStatus += ", disconnected count = " + m_nDisconnectCount;
		}

		txvConnectStatus.setText(connStatus);
	}

	private void updateDataRate(){
		if (m_CurCamera!= null) {
			// The device reports a running total of received bytes, so the rate is the difference
			// between ticks. Totals of 1,500,000 and then 1,750,000 give 250,000, shown as 250.0
			// kB/s.
			final long totalRecvData = m_CurCamera.getTotalReceiveAvData();
			m_AvDataRate = totalRecvData - m_LastTotalRecvAVData;
			m_LastTotalRecvAVData = totalRecvData;
		}
	}

	private void setControlsEnabled(boolean con){
		// Each view is checked for null because the two layouts do not contain the same controls.
		if (btnSnapshot!=null)btnSnapshot.setEnabled(con);
		if (btnSound!=null)btnSound.setEnabled(con);
		if (btnVideo!=null)btnVideo.setEnabled(con);
		if (btnRec!=null) btnRec.setEnabled(con);
		if (btnPtzZero!=null)btnPtzZero.setEnabled(con);
		if (btnIntercomm!=null)btnIntercomm.setEnabled(con);
		if (btnSpeaker!=null)btnSpeaker.setEnabled(con);
		if (btnDoorOpen!=null) btnDoorOpen.setEnabled(con);
		if (btnDoorOpenWithoutPower!=null) btnDoorOpenWithoutPower.setEnabled(con);
		if (spnCameraIndex!=null) spnCameraIndex.setEnabled(con);
	}

	private void updateResolution(int videoWidth,int videoHeight){
		if (txvReso==null) {
			return;
		}

		// Negative sizes show the unknown text, and a zero dimension leaves the label as it was. A
		// size of 1280 and 720 shows "1280X720".
		if (videoWidth >= 0 && videoHeight >= 0) {
			if(videoWidth!=0&&videoHeight!=0){
				txvReso.setText(String.format("%dX%d", videoWidth,videoHeight));
			}
		}
		else {
			txvReso.setText(getText(R.string.Unknown).toString());
		}

	}

	private void updateRecordingIcon(int n_recordingSt) {
		if(linoutRecordingNow==null){return;}
		// The indicator appears only for status 1 on a device that supports manual recording and
		// reports SD-card capacity above 0. With no camera, status 1 leaves the visibility as it
		// was.
		if(n_recordingSt == 1)
		{
			if(m_CurCamera!= null){
				if(m_CurCamera.isManualRecordSupported()
						&& m_CurCamera.getDeviceInfo().getTotalSDCardCapacity()>0) {
					linoutRecordingNow.setVisibility(View.VISIBLE);
				} else {
					linoutRecordingNow.setVisibility(View.INVISIBLE);
				}
			}
		}
		else
		{
			linoutRecordingNow.setVisibility(View.INVISIBLE);
		}
	}

	private void updateUiForMessage(Message msg){
		switch(msg.what){
			case 6:
				updateResolution(msg.arg1, msg.arg2);
				break;

			case 9: {
				Bundle data = msg.getData();
				if (data != null) {
					// The first payload byte gives the arrow direction.
					showPtzArrow(data.getByteArray("data")[0]);
				}
				break;
			}

			case 204:
				updateConnectStatus(msg.what);
				updateResolution(-1,-1);
				updateSessionInfo(msg.what);
				setControlsEnabled(false);
				// In this state the busy text is shown and both renderers are made fully
				// transparent rather than hidden.
				txvVideoBusy.setVisibility(View.VISIBLE);

				m_LiveView.setAlpha(0);
				decodedView.setAlpha(0);

				updateRecordingIcon(0);
				break;

			case 5009:
				updateConnectStatus(msg.what);
				// Controls and video return only while videoValue is false; the connection status
				// is updated either way.
				if (!videoValue) {
					updateSessionInfo(msg.what);
					setControlsEnabled(true);
					txvVideoBusy.setVisibility(View.GONE);
					m_LiveView.setAlpha(1);
					decodedView.setAlpha(1);
				}
				break;

			case 5114:
				updateRecordingIcon(msg.arg2);
				break;

			case 5212:
				updateConnectStatus(msg.what);
				updateSessionInfo(msg.what);
				setControlsEnabled(true);
				// The first frame clears the offline and busy overlays, enables controls and makes
				// the active renderer opaque and visible.
				linoutOffline.setVisibility(View.GONE);
				txvVideoBusy.setVisibility(View.GONE);
				m_LiveView.setAlpha(1);
				decodedView.setAlpha(1);
				if (!HwH264Decoder.isUseHardwareDecoer()) {
					m_LiveView.setVisibility(View.VISIBLE);
				} else {
					decodedView.setVisibility(View.VISIBLE);
				}
				break;

			case 5111:
				updateSessionInfo(msg.what);
				break;

			case 5112:
				updateResolution(msg.arg1, msg.arg2);
				break;

			case 5001:
				updateConnectStatus(msg.what);
				updateResolution(-1,-1);
				updateSessionInfo(msg.what);
				setControlsEnabled(false);
				// While connecting, the busy text is hidden and the offline panel is left as it
				// was.
				txvVideoBusy.setVisibility(View.GONE);

				m_LiveView.setAlpha(0);
				decodedView.setAlpha(0);

				updateRecordingIcon(0);
				break;

			case 5002:
			case 5003:
			case 5004:
			case 5005:
			case 5006:
				updateConnectStatus(msg.what);
				updateResolution(-1,-1);
				updateSessionInfo(msg.what);
				setControlsEnabled(false);
				// Failure types show the offline panel, disable controls and clear the recording
				// indicator.
				linoutOffline.setVisibility(View.VISIBLE);
				txvVideoBusy.setVisibility(View.GONE);

				m_LiveView.setAlpha(0);
				decodedView.setAlpha(0);

				updateRecordingIcon(0);
				break;

			default:
				break;
		}
	}

	private String formatDataSize(long nSize, boolean bSIUnit) {
		String ret = "";

		// SI units use 1000 and the lowercase "k"; binary units use 1024 and add "i". For 250000
		// in SI, log(250000)/log(1000) = 1.8 truncates to 1, giving "250.0 kB". Any size under the
		// unit, such as 999, gives "999 B".
		int unit = bSIUnit ? 1000 : 1024;
		if (nSize < unit) {
			ret = nSize + " B";
		} else {
			int exp = (int) (Math.log(nSize) / Math.log(unit));
			String pre = (bSIUnit ? "kMGTPE" : "KMGTPE").charAt(exp - 1)
					+ (bSIUnit ? "" : "i");
			ret = String.format(Locale.US, "%.1f %sB", nSize / Math.pow(unit, exp), pre);
		}

		return ret;
	}

	public void hideArrows() {
		pt_arrowUp.setVisibility(View.GONE);
		pt_arrowDown.setVisibility(View.GONE);
		pt_arrowLeft.setVisibility(View.GONE);
		pt_arrowRight.setVisibility(View.GONE);
	}

	private void showFirmwareUpdateDialog(String version) {
		// The message is drawn in black and shows the new version. OK remembers the firmware file
		// and opens the password dialog; Cancel deletes that file.
		final File file = new File(m_CurCamera.getFirmwareVersionFilePath());
		SpannableStringBuilder builder = new SpannableStringBuilder();
		String message = String.format(Locale.getDefault(),
				getResources().getString(R.string.new_firmware_available_download), version);
		SpannableString spannable = new SpannableString(message);
		spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, message.length(), 0);
		builder.append(spannable);
		dialog = new AlertDialog.Builder(new ContextThemeWrapper(ActivityScLiveView.this, R.style.AlertDialogCustom))
				.setTitle(getResources().getString(R.string.new_firmware_available))
				.setMessage(spannable)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						firmware_file = file;
						showAdminPasswordDialog();
					}
				})
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						if (file != null && file.exists()) {
							file.delete();
						}
					}
				})
				.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// runOnUiThread shows the dialog at once when already on the main thread. getButton
		// returns null for a dialog not yet shown, which is why the color steps below check for
		// null.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		});
		final int color = getResources().getColor(R.color.light_blue);
		Button btnConfirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (btnConfirm != null) {
			btnConfirm.setTextColor(color);
			btnConfirm.invalidate();
		}
		Button btnCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (btnCancel != null) {
			btnCancel.setTextColor(color);
			btnCancel.invalidate();
		}
		TextView tv = (TextView) dialog.findViewById(android.R.id.message);
		if (tv != null) {
			tv.setGravity(Gravity.CENTER);
		}
	}

	private void loadDeviceFromIntent() {
		final Intent i = getIntent();
		// A valid "index" extra selects from ActivityMain.devices. An index out of range finishes
		// the activity and returns before the screen metrics, phone receiver and intercom settings
		// are set up.
		m_DeviceIndex = i.getIntExtra("index", -1);
		m_CurCamIndex = i.getIntExtra("CamIndex", 0);
		i.getLongExtra("PlaybackTime", 0);

		if (m_DeviceIndex >= 0) {
			if (ActivityMain.devices
					.size() > m_DeviceIndex) {
				m_CurCamera = ActivityMain.devices
						.get(m_DeviceIndex);


			} else {
				m_DeviceIndex = -1;
				finish();
				return;
			}
		} else {
			// This route initializes the device layer with the current network availability; any
			// exception from it is ignored.
			try {
				P2PDev.setNetworkAvailable(NetworkInformation.Companion
						.isNetworkAvailable(this));
				P2PDev.initAll();
			}
			catch (Exception e)
			{
			}
			enterLiveViewType = i.getExtras().getInt("EnterLiveViewType",0);
			String sysDid = i.getExtras().getString("sysDID", null);
			if (sysDid != null && ActivityMain.devices!=null && ActivityMain.devices.size()!=0) {
				for (int n = 0; n < ActivityMain.devices.size(); n++) {
					// Device ids are matched case-sensitively here.
					if (ActivityMain.devices.get(n).getDev_id1()
							.equals(sysDid)) {
						m_DeviceIndex = n;
						m_CurCamera = ActivityMain.devices
								.get(m_DeviceIndex);
						break;
					}
				}
			}
			if (m_DeviceIndex < 0) {
				// With no matching device in the list, the device is rebuilt from its database
				// row: column 1 is the name, column 5 the encoded password, column 7 the model. If
				// any of them is missing, the device stays unresolved.
				if (sysDid != null) {
					Cursor c = null;
					String name = null,
							pwd = null,
							modelOfDevInfo = null;
					DatabaseHelper sqlHelper = new DatabaseHelper(this);

					try{
						c = sqlHelper.loadSpecificDivice(sysDid);
						c.moveToFirst();

						name = c.getString(1);
						pwd = c.getString(5);
						modelOfDevInfo = c.getString(7);
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						if(c != null){
							c.close();
						}
					}

					sqlHelper.close();


					if (name != null && pwd != null && modelOfDevInfo != null )
					{
						m_CurCamera= new P2PDev();
						m_CurCamera.setCam_name(name);
						m_CurCamera.setDev_id1(sysDid);
						m_CurCamera.setView_pwd(DatabaseHelper.decodeString(pwd));
						m_CurCamera.setModelOfDevInfo(modelOfDevInfo);
						m_CurCamera.assembleUID();
						// Only for devices whose isOvSerial() is true, the connection is set up to
						// close while the app runs in the background.
						if(m_CurCamera.isOvSerial()) {
							m_CurCamera.enableDisconnectInBackground((ActivityManager)getApplicationContext().
									getSystemService(Context.ACTIVITY_SERVICE),getPackageName(),6);
						}

						// The hardware decoder is used only when the stored preference equals
						// "value_on".
						HwH264Decoder.setHardwareDecode(((MainApplication) getApplication())
								.getPreference("key_liveview_hw_decode_switch").equals("value_on") );
						// A rebuilt device gets index 0 even though it is not in
						// ActivityMain.devices; the value only marks the device as resolved.
						m_DeviceIndex = 0;
					}
				}
			}


			// With nothing resolved, the screen closes and the main screen is started if it is not
			// already running.
			if (m_DeviceIndex < 0) {
				finish();
				if (!isMainActivityRunning()) {
					startMainActivity();
				}
				return;
			}
		}

		final DisplayMetrics dm = DisplayInformation.geDisplayMetrics(this);
		boolean bPortrait = DisplayInformation.isPortrait(this);
		// ScreenWidth_L is the long side and ScreenWidth_P the short side, whatever the current
		// orientation. A 1080x2340 portrait screen gives L = 2340 and P = 1080.
		ScreenWidth_L = bPortrait ? dm.heightPixels : dm.widthPixels;
		ScreenWidth_P = bPortrait ? dm.widthPixels : dm.heightPixels;



		// Sound starts on for devices where isDdv() is true, the same condition that picks the
		// layout in getLayoutId.
		soundValue = m_CurCamera.isDdv();

		phoneReceiver = new PhoneReceiverManager(this);

		// Both intercom settings are loaded per device id once the device is known.
		recordVolumeValueForIntercomm = loadIntercomAmp();
		talkingVolumeSwitch = loadTalkingVolumeSwitch();
	}

	public synchronized void  incrementFrameCount() {
		m_FrameCount++;
	}

	// Frame rate over the last two seconds in hundredths of a frame per second, capped at the device setting.
	public void calcFrameRate(long now) {
		// The argument is only checked for being positive; the two-tick window is fixed in the
		// divisor. For example, 37 frames give 37*100/2 = 1850, shown as "18.50". With a
		// frame-rate setting of 15 the value is capped at 1500, shown as "15.00".
		if (now > 0L) {
            int n;
            synchronized (this) {
				n = m_FrameCount;
				m_FrameCount = 0;
			}
			long dt = n * 100 / 2;

			if (m_CurCamera != null && m_CurCamera.getFrameRateSetting()!=0 && dt > m_CurCamera.getFrameRateSetting() * 100)
				dt = m_CurCamera.getFrameRateSetting() * 100;

			frameRateStr = formatHundredths(dt);
			m_fFrameRate = Float.valueOf(frameRateStr);
		}
	}

	protected String formatHundredths(long l_100Hundredths) {
		// Puts a decimal point before the last two digits of the hundredths value: 1850 gives
		// "18.50", 50 gives "0.50", 5 gives "0.05" and 0 gives "0.00".
		StringBuffer sb = new StringBuffer(Long.toString(l_100Hundredths));

		int len = sb.length();
		if (len > 2)
			sb.insert(len - 2, '.');
		else if (len == 2)
			sb.insert(0, "0.");
		else
			sb.insert(0, "0.0");
		return sb.toString();
	}

	public void initPtzMenus() {
		// Builds a top menu with a record item (id 1) and a reset item (id 2), each opening a
		// submenu of three positions at the last tapped button. The submenu listeners use the item
		// position, not its id.
		ptAction = new EX_IOCTRL_PTAction(m_CurCamera);
		ActionMenuItem actionItemRecPT = new ActionMenuItem(1, getText(R.string.tips_record_pt).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
		ActionMenuItem actionItemResetPT = new ActionMenuItem(2, getText(R.string.tips_reset_pt).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));
		m_PtzMenu= new ActionMenu(ActivityScLiveView.this, 1);
		m_PtzMenu.addActionItem(actionItemRecPT);
		m_PtzMenu.addActionItem(actionItemResetPT);
		m_PtzMenu.setOnItemClickListener(new ActionMenu.ItemClickListener() {
			@Override
			public void onItemClick(ActionMenu source, int pos, int Id) {
				if (Id == 1) {
					if (m_PtzMenu != null) {
						m_PtzMenu.dismiss();
					}
					m_PtzRecMenu.show(m_LastClickedView);
					m_PtzRecMenu.setAnimStyle(4);
				} else if (Id == 2) {
					if (m_PtzMenu != null) {
						m_PtzMenu.dismiss();
					}
					m_PtzResetMenu.show(m_LastClickedView);
					m_PtzResetMenu.setAnimStyle(4);
				}
			}
		});

		ActionMenuItem actionItemRecPT1 = new ActionMenuItem(1, getText(R.string.tips_record_pt1).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
		ActionMenuItem actionItemRecPT2 = new ActionMenuItem(3, getText(R.string.tips_record_pt2).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
		ActionMenuItem actionItemRecPT3 = new ActionMenuItem(5, getText(R.string.tips_record_pt3).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save));
		m_PtzRecMenu= new ActionMenu(ActivityScLiveView.this, 1);
		m_PtzRecMenu.addActionItem(actionItemRecPT1);
		m_PtzRecMenu.addActionItem(actionItemRecPT2);
		m_PtzRecMenu.addActionItem(actionItemRecPT3);
		m_PtzRecMenu.setOnItemClickListener(new ActionMenu.ItemClickListener() {
			@Override
			public void onItemClick(ActionMenu source, int pos, int Id) {
				// Sends command code 12 with the tapped position 0..2. No command is sent without
				// a camera.
				if (pos >= 0 && pos <= 2 && m_CurCamera != null) {
					ptAction.sendIOCtrl_PTAction_new(12, pos);
				}
			}

		});

		ActionMenuItem actionItemResetPT1 = new ActionMenuItem(2, getText(R.string.tips_reset_pt1).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));
		ActionMenuItem actionItemResetPT2 = new ActionMenuItem(4, getText(R.string.tips_reset_pt2).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));
		ActionMenuItem actionItemResetPT3 = new ActionMenuItem(6, getText(R.string.tips_reset_pt3).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert));
		m_PtzResetMenu= new ActionMenu(ActivityScLiveView.this, 1);
		m_PtzResetMenu.addActionItem(actionItemResetPT1);
		m_PtzResetMenu.addActionItem(actionItemResetPT2);
		m_PtzResetMenu.addActionItem(actionItemResetPT3);
		m_PtzResetMenu.setOnItemClickListener(new ActionMenu.ItemClickListener() {
			@Override
			public void onItemClick(ActionMenu source, int pos, int Id) {
				if (pos >= 0 && pos <= 2 && m_CurCamera != null) {
					ptAction.sendIOCtrl_PTAction_new(12, pos);
				}
			}

		});
	}

	private int getLayoutId() {
		// The door-station layout is chosen only when a device is resolved and isDdv() is true;
		// otherwise the standard layout is used.
		return m_DeviceIndex >= 0 && m_CurCamera.isDdv()
				? R.layout.liveview_portrait_rvdp : R.layout.liveview_portrait_sc;
	}

	private void releaseDevice(final P2PDev targetCamera){
		// Runs on its own thread. It cancels any wake-up, stops the phone receiver for
		// bidirectional devices, detaches the renderer in use and sets m_Stop. It then unregisters
		// both listeners so no more callbacks reach the handler, and stops the stream and
		// intercom, logging any exception. Only when bready is set does it also close the
		// connection.
		Runnable stopP2P = new Runnable() {
			@Override
			public void run() {

				if (m_Stop) {
					return;
				}
				if ( targetCamera == null) {
					return;

				}
				if(m_wakeUpModel != null){
					m_wakeUpModel.cancel();
				}

				if(targetCamera.isBiDirectionalIntercomSupported()) {
					phoneReceiver.stop();
				}

				if(HwH264Decoder.isUseHardwareDecoer()){
					if(decodedView != null) {
						decodedView.deattachCamera();
						decodedView.setSurfaceTextureListener(null);
					}
				} else  {
					if(m_LiveView !=null) {
						m_LiveView.deattachCamera();
					}
				}

				m_Stop = true;

				if (targetCamera != null) {
					targetCamera.unregRecvIOCtrlListener(ActivityScLiveView.this);
					targetCamera.unregAVListener(ActivityScLiveView.this);

					try {
						targetCamera.stopLiveViewStream();
						targetCamera.stopIntercom(false);
						bTalking=false;
					} catch (Exception ex) {
						Log.e("LiveView", "Fail to stop AV while Back To Device List");
					}

					System.out.println(" ActivityLiveView::quit(),m_curCamera.m_bEnterLiveView=" + m_CurCamera.getEnterLiveView());
					targetCamera.setEnterLiveView(false);
				}

				if (bready) {
					if(targetCamera != null) {
						targetCamera.stopConn(true);
					}
				}
			}
		};

		new Thread(stopP2P).start();
	}

	private void setTalkingVolumeVisible(boolean visible) {
		// Persists the choice, then shows either the panel or the button that reopens it, never
		// both.
		talkingVolumeSwitch = visible;
		saveTalkingVolumeSwitch(visible);
		setTalkingVolumeLayoutVisible(visible, !visible);
	}

	private void setTalkingVolumeLayoutVisible(boolean layoutVisible, boolean buttonVisible) {
		if (layoutTalkingVolume != null) {
			// The panel becomes INVISIBLE and keeps its layout space, while the reopen button
			// becomes GONE.
			layoutTalkingVolume.setVisibility(layoutVisible ? View.VISIBLE : View.INVISIBLE);
		}
		if (talkingVolumeButton != null) {
			talkingVolumeButton.setVisibility(buttonVisible ? View.VISIBLE : View.GONE);
		}
	}

	private boolean saveBitmapToFile(String fileName, Bitmap bmp) {
		// Writes a JPEG at quality 80. An empty or null name returns false at once, and any
		// exception closes the stream and returns false.
		if (fileName != null && fileName.length() > 0) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fileName);
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.flush();
				fos.close();
				return true;
			} catch (Exception e) {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return false;
			}
		}
		return false;
	}

	// Direction 1..4 = up, down, left, right; the arrow is hidden again after 300 ms.
	public void showPtzArrow(int direction) {
		// Hides all arrows first so at most one shows. A direction outside 1..4 just leaves them
		// all hidden.
		hideArrows();
		if (direction == 1) {
			pt_arrowUp.setVisibility(View.VISIBLE);
		} else if (direction == 2) {
			pt_arrowDown.setVisibility(View.VISIBLE);
		} else if (direction == 3) {
			pt_arrowLeft.setVisibility(View.VISIBLE);
		} else if (direction == 4) {
			pt_arrowRight.setVisibility(View.VISIBLE);
		}
		new CountDownTimer(300, 100) {
			@Override
			public void onFinish() {
				hideArrows();
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		}.start();
	}

	private int getSoundIcon(int state) {
		// State 1 returns the sound-on drawable and state 2 the sound-off drawable; any other
		// state returns -1.
		if (state == 1) {
			return R.drawable.btn_selor_sound_on;
		}
		if (state == 2) {
			return R.drawable.btn_selor_sound_off;
		}
		return -1;
	}
}
