/*
 * Shows live video from one camera of a P2PDev device and runs the device's other functions from
 * the same screen: sound, intercom, snapshots, SD-card recording, pan-tilt presets, lights, door
 * locks, instant alarm and arming. The lifecycle methods open and close a session. initialize gets
 * the device from the intent extras, the camera database and the main activity's device list,
 * binds the views and sends the first queries. startStreaming connects, attaches one of three
 * renderers and starts AV, while pauseStreaming or disconnectDevice tear the session down on a
 * worker thread. Every device callback (AV info, frames, IO control replies) is repacked as a
 * Message with a type code and posted to messageHandler, so all view work happens on that
 * handler's thread. A refresh timer calls onTimerUpdate to recompute bandwidth, frame rate and the
 * status line, and handler replies update shared fields such as sensorList, armed, lightOn and
 * sdCardRecordState, which the click listeners read.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Animatable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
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
import android.widget.Toast;

import com.GARTANEX.Avisonic.player.SphericalVideoPlayer;
import com.jcminarro.roundkornerlayout.RoundKornerRelativeLayout;
import com.lorsatec.sdk.activity.helper.LiveViewHelper;
import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.decoder.HwH264Decoder;
import com.lorsatec.sdk.general.DisplayInformation;
import com.lorsatec.sdk.general.PhoneReceiverManager;
import com.lorsatec.sdk.general.TimerRefresh;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.EX_IOCTRL_PTAction;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLLightSwitch;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSensorSetup;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_ArmSetting;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_InstantAlarm;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING;
import com.lorsatec.sdk.p2p.device.extend.SensorInfo;
import com.lorsatec.sdk.ui.TouchedTextureView;
import com.lorsatec.sdk.ui.TouchedView;
import com.velvalia.ui.SeekArc;
import com.velvalia.ui.WaveProgressView;
import com.velvalia.ui.dialog.BandwidthWarningDialog;
import com.smartwares.smartwaresview.gcm.R;

import ui.widget.quickaction.ActionMenu;
import ui.widget.quickaction.ActionMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Receives AV updates, IO control replies and timer ticks; each listener method here only forwards
 * to messageHandler or to the timer logic below.
 */
public class ActivityLiveView extends Activity implements IAVListener,
		TimerRefresh.IUpdate, IRecvIOCtrlListener {
	/**
	 * The three popup menus used by basic PTZ devices, built by initPtzPopupMenus; the point menu
	 * opens one of the other two, anchored at selectedView, the view last tapped.
	 */
	private ActionMenu ptzPointMenu = null;
	private ActionMenu ptzRecordMenu = null;
	private ActionMenu ptzResetMenu = null;
	private View selectedView = null;
	/**
	 * Software-decoded and hardware-decoded renderers; attachVideoView makes at most one of them
	 * visible, and the spherical player replaces both when useFishEyeLens is set.
	 */
	private TouchedView touchedLiveView = null;
	private TouchedTextureView hwDecodeView = null;
	/**
	 * The last confirmation or password dialog opened; the arm reply handler dismisses it once the
	 * password is accepted.
	 */
	private MessageDialog messageDialog = null;

	private static final String LOG_TAG = ActivityLiveView.class.getSimpleName();
	/**
	 * Helpers that build IO control payloads for p2pDevice; initDeviceFunctions recreates them,
	 * including on every connect through message 5009.
	 */
	private Ex_IOCTRLLightSwitch lightSwitchController;
	private EX_IOCTRL_PTAction ptzActionController;
	private Ex_IOCTRL_LIGHTING lightingController;
	private Ex_IOCTRL_InstantAlarm instantAlarmController;
	private SeekBar lightingSeekBar;
	private SphericalVideoPlayer sphericalPlayer;
	/**
	 * Set by initialSetup; it chooses the spherical player path in layout sizing, attachVideoView,
	 * disconnectDevice and snapshots.
	 */
	private boolean useFishEyeLens;

	private Dialog ptzDialog = null;
	private LinearLayout videoAreaLayout = null;
	private LinearLayout offlineLayout = null;
	private LinearLayout cameraIndexLayout = null;
	private LinearLayout cameraInfoLayout = null;
	private LinearLayout functionsLayout = null;
	private LinearLayout recordingNowLayout = null;
	private RelativeLayout parentLayout = null;
	private RelativeLayout conversationLayout = null;
	private RelativeLayout speakerLayout = null;
	private RelativeLayout autoRegulationLayout = null;
	private LinearLayout titleLayout = null;
	private TextView titleText = null;
	private ImageView armStatusImage = null;
	private LinearLayout armDisarmLayout = null;
	private ProgressDialog loadingDialog = null;
	private Spinner cameraIndexSpinner;

	private ImageButton snapshotButton = null;
	private ImageButton soundButton = null;
	private ImageButton recordButton = null;

	private ImageButton ptzZeroButton = null;
	private ImageButton lightSwitchButton = null;
	private ImageButton intercomButton = null;
	private ImageButton doorLock1Button = null;
	private ImageButton doorLock2Button = null;
	private ImageButton backButton = null;
	private ImageButton instantAlarmButton = null;
	private ImageButton speakerButton = null;
	private Button videoButton = null;

	private TextView cameraNameText = null;
	private TextView connectStatusText = null;
	private TextView sessionInfoText = null;
	private TextView sessionInfoText2 = null;

	private ImageView ptArrowUp = null;
	private ImageView ptArrowDown = null;
	private ImageView ptArrowLeft = null;
	private ImageView ptArrowRight = null;
	private ImageView intercomUsingIcon = null;

	private ImageButton intercomBigButton = null;
	private ImageButton talkingVolumeCloseButton = null;
	private RelativeLayout lightControllerLayout = null;
	private WaveProgressView lightingLevelView = null;
	private ImageButton lightControlButton = null;
	private SeekArc seekArc = null;
	private RoundKornerRelativeLayout talkingVolumeLayout = null;
	private ImageButton talkingVolumeOpenButton = null;

	/**
	 * Incremented for each 5115 message, then read and reset by updateFrameRate while holding the
	 * activity's lock.
	 */
	private volatile int frameCount = 0;
	/**
	 * Camera channel passed to startAV and selected in the spinner on each resume.
	 */
	private int channelIndex = 0;
	/**
	 * Timer ticks since the last frame-rate update.
	 */
	private int tickCount = 0;
	/**
	 * Position of this device in the main activity's list, taken from sysIndex; -1 means none.
	 */
	private int deviceIndex = -1;
	/**
	 * Direction codes compared with the first payload byte of message 9.
	 */
	private static final int RESET_SPEED = 0;
	private static final int TILT_UP = 1;
	private static final int TILT_DOWN = 2;
	private static final int PAN_LEFT = 3;
	private static final int PAN_RIGHT = 4;
	private int ptzDirection = RESET_SPEED;
	/**
	 * arg2 of message 5111; 0 is labelled direct, 1 relay, and any other value gets no label.
	 */
	private int connectionMode = -1;
	/**
	 * arg1 of message 5111, shown as N= in the status line.
	 */
	private int sessionFrameCount = 0;
	/**
	 * Last frame size reported by message 5112; zero until the first report arrives.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;
	/**
	 * Screen size in landscape terms, set once in initDeviceInfo.
	 */
	private int layoutWidth = 0;
	private int layoutHeight = 0;

	/**
	 * Recording state from arg2 of message 5114; recordListener refuses to start recording in
	 * states 1, 2, 3 and 15.
	 */
	private int sdCardRecordState = 0;
	private int tapCount = 0;
	/**
	 * Consecutive low frame-rate readings; only models 18 and 17 add to it.
	 */
	private int lowFpsCount = 0;
	private int lowBandwidthCount = 0;
	/**
	 * Video area size in portrait: the full screen width, with a height at 16:9 or 4:3.
	 */
	private int landscapeWidth = 0;
	private int landscapeHeight = 0;

	/**
	 * Current screen metrics, refreshed by updateScreenSize on every isPortrait call.
	 */
	private int portraitWidth = 0;
	private int portraitHeight = 0;

	private int enterLiveViewType = 0;

	/**
	 * Extra start argument passed unchanged to startAV.
	 */
	private long avStartParam = 0L;
	/**
	 * Bytes received between the last two timer ticks, shown per second in the status line.
	 */
	private long receiveBytesDelta = 0L;
	private long lastTotalReceiveBytes = 0L;
	private float frameRate = 0.0f;

	private String cameraName = null;
	private String deviceDid = null;
	/**
	 * Stored form of the view password; loadDevice decodes it with DatabaseHelper.decodeString.
	 */
	private String encodedViewPassword = null;

	private P2PDev p2pDevice = null;

	private boolean soundOn = false;
	/**
	 * Written by the disconnect thread and polled in a loop on the main thread by onNewIntent;
	 * volatile makes the write visible to that loop.
	 */
	volatile private boolean released = false;
	/**
	 * Stops the low-bandwidth warning from showing more than once until message 5112 reports a
	 * frame larger than 640×480.
	 */
	private boolean lowBandwidthWarned = false;
	/**
	 * True while the user has stopped the video, so offline events do not raise the offline
	 * banner.
	 */
	private boolean videoPaused = false;
	private boolean lightOn = true;
	private boolean armed = false;

	private boolean videoOn = true;
	private boolean intercomOn = false;

	/**
	 * Set when onStop kept the session because the proximity sensor turned the screen off;
	 * startStreaming then skips the restart.
	 */
	private boolean screenOffPaused = false;

	private TimerRefresh refreshTimer = new TimerRefresh(this);

	/**
	 * Preset list from reply 181; stays null until that reply arrives, and the PTZ dialog and back
	 * prompt check for this.
	 */
	private List<SensorInfo> sensorList = null;

	private String deviceModel = null;
	/**
	 * Intercom gain, kept between 2.0 and 5.0 by the volume slider.
	 */
	private float intercomAmp = 2.0f;
	private boolean talkingVolumeOn = true;

	private String resolutionLabel = " - ";
	/**
	 * 0 after onPause, 1 after pauseStreaming or a restart in onNewIntent.
	 */
	private int backgroundFlag;

	private PhoneReceiverManager phoneReceiverManager = null;

	private LiveViewHelper liveViewHelper = null;

	/**
	 * Closes any open PTZ popup or advanced PTZ dialog before the layout is recomputed, restores
	 * the spherical player's ratio for fish-eye devices, and resizes the video area for the new
	 * orientation; it reads p2pDevice, which initialize set in onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(p2pDevice.getParam().isSupportPTZ()) {
			if (ptzPointMenu != null)
				ptzPointMenu.dismiss();
			if (ptzRecordMenu != null)
				ptzRecordMenu.dismiss();
			if (ptzResetMenu != null)
				ptzResetMenu.dismiss();
			if (p2pDevice.getParam().isSupportPTZ_Advanced()) {
				if (ptzDialog != null && ptzDialog.isShowing()) {
					ptzDialog.dismiss();
				}
			}
		}
		if(useFishEyeLens)
			sphericalPlayer.setRatio(2);
		updateLayoutForOrientation();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the live view is in front.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Allows disk and network calls on the main thread, which this activity makes, for example
		// the database reads in initialize and the 500 ms wait in startAV.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.permitAll().build());
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onCreate","ActivityLiveView");
		initialize();
	}

	/**
	 * Detaches from the device the decode surface that message 1 handed to it.
	 */
	protected void onDestroy() {
		super.onDestroy();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onDestroy","ActivityLiveView");
		if (p2pDevice != null)
			p2pDevice.setSurface(null);
	}

	/**
	 * The back key takes the same path as the on-screen back button, including the home-position
	 * prompt, so the default finish is never reached for it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backButton.callOnClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Keeps the running session when the new intent asks for the device already shown; otherwise
	 * rebuilds everything for the new DID.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onNewIntent","ActivityLiveView");
		Log.v(LOG_TAG, "onNewIntent");
		if (p2pDevice != null) {
			String requestDID = intent.getExtras().getString("sysDID", null);
			if (requestDID != null && requestDID.equalsIgnoreCase(p2pDevice.getDev_id1())) {
				return;
			}
		}
		// backgroundFlag is 0 only after onPause without a later onStop. In the stopped case
		// onStart will call startStreaming itself, so only the paused case restarts here.
		boolean needRestartStreaming = (backgroundFlag == 0);
		if (needRestartStreaming) {
			// Waits until the disconnect thread started here sets released, so
			// initialize() does not rebuild views and the device while the old session is still
			// being torn down. The old session is disconnected even if the proximity sensor
			// turned the screen off.
			backgroundFlag = 1;
			disconnectDevice(this.p2pDevice);
			while (!this.released)
				;
		}
		// setIntent must run before initialize, because readExtras reads getIntent().
		setIntent(intent);
		initialize();
		if (needRestartStreaming)
			startStreaming();
	}

	/**
	 * Stops the refresh timer that setupLiveView starts on each resume, and marks the activity as
	 * paused but not stopped, for onNewIntent.
	 */
	protected void onPause() {
		super.onPause();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onPause","ActivityLiveView");
		// Makes the back button opaque again after the landscape layout made it translucent.
		backButton.getBackground().setAlpha(255);
		backgroundFlag = 0;
		refreshTimer.stopTimer();
	}

	/**
	 * Called by the device for IO control replies, possibly off the main thread. The reply type
	 * becomes msg.what and the payload travels in the bundle under "data", where messageHandler
	 * reads it back; data is null when no payload was sent.
	 */
	@Override
	public void onRecvIOCtrlData(int type, Object device, byte[] data) {
		Message msg = messageHandler.obtainMessage();
		msg.what = type;
		msg.obj = device;
		if (data != null) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			msg.setData(bundle);
		}
		messageHandler.sendMessage(msg);
	}

	protected void onResume() {
		super.onResume();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onResume","ActivityLiveView");
		setupLiveView();
	}

	/**
	 * startStreaming runs in onStart and pauseStreaming in onStop, so the session lasts while the
	 * activity is visible.
	 */
	protected void onStart() {
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onStart","ActivityLiveView");
		super.onStart();
		startStreaming();
	}

	protected void onStop() {
		super.onStop();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onStop","ActivityLiveView");
		pauseStreaming();
	}

	/**
	 * Runs on each refreshTimer tick. The debug text and the byte counter update on every tick;
	 * the frame rate updates on every second tick.
	 */
	@Override
	public void onTimerUpdate() {
		updateSessionInfo();
		updateBandwidth();

		tickCount += 1;
		// The frame rate is measured over two ticks. For example, 40 frames in 2 ticks give 24 fps
		// for most models (40 × 1.2 / 2) and 20 fps for models 18 and 17.
		if (this.tickCount * 1 >= 2) {
			updateFrameRate(this.tickCount * 1);
			this.tickCount = 0;
			// Only models 18 and 17 build up lowFpsCount. A reading under 5 fps adds one and any
			// faster reading resets it, so other models never reach the warning below.
			if(p2pDevice.getParam().getModel() == 18||p2pDevice.getParam().getModel()==17) {
				if (this.frameRate < 5.0F)
					this.lowFpsCount += 1;
				else
					this.lowFpsCount = 0;
			}
		}
		this.lowBandwidthCount += 1;
		this.lowBandwidthCount = 0;
		// The warning needs more than five low readings in a row, that is at least twelve ticks,
		// on a connected device.
		if ((!this.lowBandwidthWarned)
				&& (this.p2pDevice != null)
				&& (this.p2pDevice.isConnected()) &&this.lowFpsCount>5) {
			// Streams 640 wide or less, or 480 high or less, never warn; returning here leaves
			// lowFpsCount unreset, so the check runs again on later ticks.
			if ((this.videoWidth <= 640) || (this.videoHeight <= 480)) {
				return;
			}
			this.lowFpsCount = 0;
			// The flag is set even when the device lacks real multi-channel support and no dialog
			// appears.
			this.lowBandwidthWarned = true;
			if (p2pDevice.getParam().isSupportRealMultiChannel())
				showLowBandwidthDialog();
		} else if (!this.lowBandwidthWarned) {
			if (BandwidthWarningDialog.isShowing()) {
				BandwidthWarningDialog.hide();
			}
		}
	}

	/**
	 * AV status callback; the type, the two integers and the object are copied into a Message so
	 * the handler applies them on its own thread.
	 */
	@Override
	public void updateAVInfo(int type, Object obj, int param1, int param2) {
		Message msg = messageHandler.obtainMessage();
		msg.what = type;
		msg.arg1 = param1;
		msg.arg2 = param2;
		msg.obj = obj;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Same repacking as updateAVInfo.
	 */
	@Override
	public void updateAVInfo2(int type, Object obj, int param1, int param2) {
		Message msg = messageHandler.obtainMessage();
		msg.what = type;
		msg.arg1 = param1;
		msg.arg2 = param2;
		msg.obj = obj;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Each decoded frame only posts 5212, which hides the offline banner; the bitmap and info are
	 * not passed on.
	 */
	@Override
	public void updateVFrame(Bitmap bmp, Object info) {
		Message msg = messageHandler.obtainMessage();
		msg.what = 5212;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Builds the whole screen for the device named by the current intent; onNewIntent calls it
	 * again after setIntent.
	 */
	private void initialize() {
		// The one-second countdown below dismisses the loading dialog; no connection event does.
		loadingDialog = ProgressDialog.show(this, getString(R.string.btn_load), getString(R.string.btn_load) + "...", true);
		CountDownTimer timer = new CountDownTimer(1000, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
			}
			@Override
			public void onFinish() {
				if(loadingDialog!=null&&loadingDialog.isShowing())
					loadingDialog.dismiss();
			}
		};
		timer.start();

		// Order matters. initDeviceInfo sets p2pDevice, which is read by LiveViewHelper, bindViews
		// (intercom check), initialSetup (fish-eye and sound defaults) and initDeviceFunctions;
		// the last two also use views that bindViews binds.
		initDeviceInfo();
		liveViewHelper = new LiveViewHelper(ActivityLiveView.this, p2pDevice);
		bindViews();
		initialSetup();
		initDeviceFunctions();

		SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// The first-install guide appears only for PTZ devices, and only then is the flag cleared,
		// so a user whose first camera is not PTZ still sees the guide later.
		if (pref.getBoolean("FirstInstallApp", true) && p2pDevice.getParam().isSupportPTZ()) {
			showFirstInstallGuide();
			pref.edit().putBoolean("FirstInstallApp", false).commit();
		}
		if (p2pDevice != null) {
			p2pDevice.setAudioOutputMode(0);
		}
	}

	/**
	 * Runs on every resume: re-lays out the screen, refreshes control visibility from the device
	 * parameters, wires the PTZ button and restarts the refresh timer that onPause stopped.
	 */
	private void setupLiveView()
	{
		updateLayoutForOrientation();
		updateControlVisibility();
		cameraIndexSpinner.setEnabled(true);
		cameraIndexSpinner.setSelection(this.channelIndex);
		// Advanced PTZ devices get the preset dialog of ptzMenuClickListener; basic PTZ devices
		// get the popup menus, rebuilt on each resume.
		if ((p2pDevice != null)
				&& (p2pDevice.getParam().isSupportPTZ_Advanced())) {
			ptzZeroButton.setOnClickListener(ptzMenuClickListener);
		} else if ((p2pDevice != null) && (p2pDevice.getParam().isSupportPTZ())) {
			ptzZeroButton.setOnClickListener(ptzPopupListener);
			initPtzPopupMenus();
		}
		// 1000 is handed to TimerRefresh, which from then on calls onTimerUpdate.
		refreshTimer.startTimer(1000);
	}

	/**
	 * Starts or restarts the session. released is cleared first so that a later disconnectDevice
	 * thread does not return early.
	 */
	private void startStreaming() {
		released = false;
		// If pauseStreaming only recorded a proximity screen-off, the session was never torn down
		// and nothing restarts; the flag is cleared at the end in both cases.
		if (!screenOffPaused) {
			// On bi-directional intercom devices the speaker button follows the audio output state
			// from PhoneReceiverManager: state 0 deselects it, states 1 and 2 select it.
			if (p2pDevice.getParam().isSupportBiDirectionalIntercom()) {
				speakerButton = (ImageButton) findViewById(R.id.btnSpeaker);
				speakerButton.setOnClickListener(this.speakerToggleListener);
				phoneReceiverManager.start(speakerButton.isSelected(), new PhoneReceiverManager.OnAudioOutputChangeListener() {
					@Override
					public void onChange(int state) {
						Log.v("trace", "state = " + state);
						switch (state) {
							case 0:
								speakerButton.setSelected(false);
								break;
							case 1:
								speakerButton.setSelected(true);
								break;
							case 2:
								speakerButton.setSelected(true);
								break;
						}
					}
				});
				// Applies the stored talking gain, in which queryIntercomAmp has already replaced
				// 1.0 with 2.0.
				p2pDevice.setIntercomAmp(intercomAmp);
			} else {
				speakerButton = null;
			}
			// A connection is started only when not already connected. If it is still connecting,
			// startAV below does nothing, and message 5009 calls startAV once the connection is
			// up.
			if ((p2pDevice != null) && (!p2pDevice.isConnected())) {
				p2pDevice.startConn(0);
			}
			attachVideoView();
			startAV();
			// An intercom that was on before the pause is restarted on a worker thread, as every
			// startIntercom call here is.
			if ((p2pDevice != null)
					&& (p2pDevice.getParam().isSupportBiDirectionalIntercom())
					&& (intercomOn)) {
				new Thread(new Runnable() {
					public void run() {
						p2pDevice.startIntercom();
					}
				}).start();
			}
		}
		screenOffPaused = false;
	}

	/**
	 * Called from onStop. If the proximity sensor turned the screen off, the session is kept and
	 * screenOffPaused tells startStreaming to skip the restart; otherwise the device is
	 * disconnected on a worker thread.
	 */
	private void pauseStreaming() {
		backgroundFlag = 1;
		if (phoneReceiverManager.isScreenOffViaProximity() == false)
			disconnectDevice(this.p2pDevice);
		else
			screenOffPaused = true;
	}

	/**
	 * Uses the main activity's device at deviceIndex when that list is usable; otherwise builds a
	 * standalone P2PDev from the intent DID and the database row read by loadCameraInfo.
	 */
	private void loadDevice() {
		// Falls back when the list is empty, the main activity is not running, or the index is -1
		// or past the end; for example, index 3 in a list of three falls back.
		if ((ActivityMain.devices.isEmpty() || !isMainActivityRunning()) || (deviceIndex < 0) || (ActivityMain.devices.size() <= deviceIndex)) {
			// The standalone path initialises the P2P layer itself, with the current network
			// state, before creating the device.
			P2PDev.setNetworkAvailable(isNetworkAvailable(null));
			P2PDev.initAll();
			this.p2pDevice = new P2PDev();

			this.p2pDevice.setCam_name(this.cameraName);
			this.p2pDevice.setDev_id1(this.deviceDid);
			this.p2pDevice.setView_pwd(DatabaseHelper.decodeString(this.encodedViewPassword));
			this.p2pDevice.setModelOfDevInfo(this.deviceModel);
			this.p2pDevice.assembleUID();
		} else {
			this.p2pDevice = ActivityMain.devices.get(this.deviceIndex);
		}
	}

	/**
	 * Refreshes the screen sizes from the current metrics. landscapeHeight is the video height at
	 * full width for the device's aspect: width 1080 gives 607 for wide-screen (1080 × 9 / 16,
	 * rounded down) and 810 otherwise (1080 × 3 / 4).
	 */
	private void updateScreenSize() {
		DisplayMetrics metrics = DisplayInformation.geDisplayMetrics(this);
		portraitWidth = metrics.widthPixels;
		portraitHeight = metrics.heightPixels;
		landscapeWidth = metrics.widthPixels;
		if ((p2pDevice!=null)&&(p2pDevice.getParam().isSupportWideScreen()))
			landscapeHeight = landscapeWidth * 9 / 16;
		else
			landscapeHeight = landscapeWidth * 3 / 4;
	}

	/**
	 * Reads the extras, the camera row and the device in that order, because loadDevice needs the
	 * DID and the stored name, password and model.
	 */
	private void initDeviceInfo() {
		readExtras();
		loadCameraInfo();
		loadDevice();
		boolean isPortrait = DisplayInformation.isPortrait(this);
		DisplayMetrics metrics = DisplayInformation.geDisplayMetrics(this);
		// layoutWidth and layoutHeight hold the landscape size whatever the current orientation: a
		// 1080×1920 portrait screen gives 1920 and 1080, and so does the same screen in landscape.
		layoutWidth = (isPortrait ? metrics.heightPixels : metrics.widthPixels);
		layoutHeight = (isPortrait ?metrics.widthPixels : metrics.heightPixels);
		phoneReceiverManager = new PhoneReceiverManager(this);
		// Both queries look the device up by its DID, so they must follow loadDevice.
		intercomAmp = queryIntercomAmp();
		talkingVolumeOn = queryTalkingVolumeSwitch();
	}

	/**
	 * Inflates the portrait layout and rebinds every view field, so listeners set on the old views
	 * no longer apply; initialize calls it each time.
	 */
	private void bindViews() {
		setContentView(R.layout.liveview_portrait);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		parentLayout = ((RelativeLayout) findViewById(R.id.relaoutViewParent));
		lightControllerLayout = (RelativeLayout) findViewById(R.id.relayoutLightController);
		conversationLayout = ((RelativeLayout) findViewById(R.id.relayoutConversation));
		speakerLayout = ((RelativeLayout) findViewById(R.id.relativeLayoutSpeaker));
		this.videoAreaLayout = ((LinearLayout) findViewById(R.id.linoutViewArea));
		this.offlineLayout = ((LinearLayout) findViewById(R.id.linoutOffline));
		functionsLayout = ((LinearLayout) findViewById(R.id.linoutFunctionsSet));
		cameraIndexLayout = ((LinearLayout) findViewById(R.id.linoutCameraIndex));
		armDisarmLayout = (LinearLayout) findViewById(R.id.liveViewLlArmDisarm);
		this.cameraNameText = (TextView) findViewById(R.id.txvCameraName);
		this.connectStatusText = (TextView) findViewById(R.id.txvConnectStatus);
		this.sessionInfoText = (TextView) findViewById(R.id.txvSessionInfo);
		this.sessionInfoText2 = (TextView) findViewById(R.id.txvSessionInfo2);

		this.soundButton = (ImageButton) findViewById(R.id.btnSound);
		this.recordButton = (ImageButton) findViewById(R.id.btnRec);
		this.ptzZeroButton = (ImageButton) findViewById(R.id.btnPtzZero);
		this.lightSwitchButton = (ImageButton) findViewById(R.id.btnLightSwitch);
		this.intercomButton = (ImageButton) findViewById(R.id.btnIntercomm);
		this.doorLock1Button = (ImageButton) findViewById(R.id.btnDoorLock1);
		this.doorLock2Button = (ImageButton) findViewById(R.id.btnDoorLock2);
		this.backButton = (ImageButton) findViewById(R.id.btnBack);


		this.snapshotButton = (ImageButton) findViewById(R.id.btnSnapshot);
		instantAlarmButton = (ImageButton) findViewById(R.id.btnInstantAlarm);
		
		videoButton = (Button) findViewById(R.id.btnVideo);
		talkingVolumeOpenButton = (ImageButton) findViewById(R.id.btnTalkingVolumeOpen);
		talkingVolumeLayout = (RoundKornerRelativeLayout) findViewById(R.id.layoutTalkingVolume);
		talkingVolumeCloseButton = (ImageButton) findViewById(R.id.btnTalkingVolumeClose);
		intercomBigButton = (ImageButton) findViewById(R.id.btnIntercommBig);
		this.ptArrowUp = ((ImageView) findViewById(R.id.pt_arrow_up));
		this.ptArrowDown = ((ImageView) findViewById(R.id.pt_arrow_down));
		this.ptArrowLeft = ((ImageView) findViewById(R.id.pt_arrow_left));
		this.ptArrowRight = ((ImageView) findViewById(R.id.pt_arrow_right));
		this.autoRegulationLayout = (RelativeLayout) findViewById(R.id.autoregulation);
		intercomUsingIcon = ((ImageView) findViewById(R.id.imgvUsingIntercom));
		this.armStatusImage = ((ImageView) findViewById(R.id.imageViewArmLiveView));
		this.cameraIndexSpinner = ((Spinner) findViewById(R.id.spnCameraIndex));
		this.titleLayout = ((LinearLayout) findViewById(R.id.linoutTitle));
		this.titleText = ((TextView) findViewById(R.id.txvTitle));
		this.touchedLiveView = ((TouchedView) findViewById(R.id.tochvLiveView));
		hwDecodeView = (TouchedTextureView) findViewById(R.id.tochvHwDecodeLiveView);
		cameraInfoLayout = ((LinearLayout) findViewById(R.id.linoutCameraInfoSet));
		cameraInfoLayout.setOnClickListener(sessionInfoClickListener);
		cameraInfoLayout.setOnLongClickListener(sessionInfoLongClickListener);
		functionsLayout = (LinearLayout) findViewById(R.id.linoutFunctionsSet);
		recordingNowLayout = (LinearLayout) findViewById(R.id.linoutRecordingNow);

		this.videoButton.setOnClickListener(videoToggleListener);
		this.soundButton.setOnClickListener(soundToggleListener);
		this.recordButton.setOnClickListener(recordListener);

		// The small intercom button uses a touch listener for push-to-talk; see
		// intercomTouchListener.
		this.intercomButton.setOnTouchListener(intercomTouchListener);
		this.doorLock1Button.setOnClickListener(doorLockListener);
		this.doorLock2Button.setOnClickListener(doorLockListener);
		this.backButton.setOnClickListener(backListener);
		this.snapshotButton.setOnClickListener(snapshotListener);
		this.lightSwitchButton.setOnClickListener(lightToggleListener);

		// The direction arrows stay hidden until message 9 reports a direction.
		this.ptArrowUp.setVisibility(View.INVISIBLE);
		this.ptArrowDown.setVisibility(View.INVISIBLE);
		this.ptArrowLeft.setVisibility(View.INVISIBLE);
		this.ptArrowRight.setVisibility(View.INVISIBLE);
		
		this.armStatusImage.setOnClickListener(armClickListener);

		lightingLevelView = ((WaveProgressView) findViewById(R.id.wpvLightingLevel));
		lightingLevelView.setOnClickListener(lightingToggleListener);

		seekArc = (SeekArc) findViewById(R.id.seekArc);
		seekArc.setOnSeekArcChangeListener(seekArcListener);

		lightControlButton = (ImageButton) findViewById(R.id.imgbLightController);
		lightControlButton.setOnClickListener(lightingToggleListener);

		lightingSeekBar = (SeekBar)findViewById(R.id.vSeekbar);
		// The vertical seek bar copies its value onto seekArc while dragging and sends the level
		// to the device only on release, as the arc's own listener does.
		lightingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar v, int progress, boolean fromUser) {
				Log.d(LOG_TAG, "onProgressChanged: ");
				seekArc.setProgress(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar v) {
				Log.d(LOG_TAG, "onStartTrackingTouch: ");
			}

			@Override
			public void onStopTrackingTouch(SeekBar v) {
				Log.d(LOG_TAG, "onStopTrackingTouch: ");
				applyLightingLevel();
			}
		});

		sphericalPlayer = (SphericalVideoPlayer) findViewById(R.id.spherical_video_player);

		// The talking volume panel is used only with bi-directional intercom; other devices hide
		// both the panel and its open button.
		if (p2pDevice.getParam().isSupportBiDirectionalIntercom()) {
			initTalkingVolume();
		} else {
			talkingVolumeLayout.setVisibility(View.GONE);
			talkingVolumeOpenButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Resizes the screen parts and shows or hides them for the current orientation; called on
	 * resume and on configuration change.
	 */
	private void updateLayoutForOrientation() {
		// isPortrait also refreshes, through updateScreenSize, the sizes used below.
		boolean isPortrait = isPortrait();

		if (isPortrait) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.parentLayout.setBackgroundColor(Color.WHITE);
		} else {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.parentLayout.setBackgroundColor(Color.BLACK);
		}
		this.titleLayout.setVisibility(isPortrait ? View.VISIBLE : View.GONE);	
		// The function set appears in landscape only when the resource flag allows it; otherwise
		// landscape hides it and portrait shows it. The light controller row appears only in that
		// landscape case, for devices with both always-on and auto light modes.
		if (((isPortrait)||(!getResources().getBoolean(R.bool.support_function_set_in_landscape)))) {
			findViewById(R.id.linoutLightController).setVisibility(View.GONE);
			lightControlButton.setVisibility(View.GONE);
			this.functionsLayout.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
			this.backButton.getBackground().setAlpha(255);
		} else {
			this.functionsLayout.setVisibility(View.VISIBLE);
			if (p2pDevice.mParam.isSupportLightOnAlways()&&p2pDevice.mParam.isSupportLightOnAuto()) {
				findViewById(R.id.linoutLightController).setVisibility(View.VISIBLE);
				lightControlButton.setVisibility(View.VISIBLE);
				lightingSeekBar.setVisibility(View.VISIBLE);
			}
			// Alpha 70 of 255 makes the back button translucent over the full-screen video.
			this.backButton.getBackground().setAlpha(70);
		}
		armDisarmLayout.setVisibility(((this.liveViewHelper.isShowArmFunction(this.p2pDevice))) ? View.VISIBLE : View.GONE);

		if (p2pDevice != null) {
			this.cameraInfoLayout.setVisibility(((isPortrait) ? View.VISIBLE : View.GONE));		
			// RVDP devices show the conversation bar in portrait only and use the hang-up image
			// for back.
			if (p2pDevice.getParam().isRVDP()) {
				conversationLayout.setVisibility((isPortrait) ? View.VISIBLE : View.GONE);
				backButton.setImageResource(R.drawable.btn_selor_hangup);
			}
		}
		ViewGroup.LayoutParams params = this.videoAreaLayout.getLayoutParams();
		// Portrait fills the width at the device's aspect (landscapeWidth × landscapeHeight).
		// Landscape uses the full height: wide-screen devices get a 16:9 width, so height 1080
		// gives width 1920; other devices get the current screen size.
		if ((p2pDevice != null) && (p2pDevice.getParam().isSupportWideScreen())) {
			params.width = (isPortrait ? landscapeWidth : layoutHeight * 16 / 9);
			params.height = (isPortrait ? landscapeHeight : layoutHeight);
		} else {
			params.width = (isPortrait ? landscapeWidth : portraitWidth);
			params.height = (isPortrait ? landscapeHeight : portraitHeight);
		}
		this.videoAreaLayout.setLayoutParams(params);
		this.videoAreaLayout.invalidate();

		// The spherical player takes the same size as the video area.
		if (useFishEyeLens && sphericalPlayer != null)
			sphericalPlayer.setSize(params.width, params.height);

		// The outer video container gets the landscape size from initDeviceInfo in landscape and
		// the portrait video size otherwise.
		RelativeLayout viewParent = (RelativeLayout) findViewById(R.id.view_re_layout_parent);
		ViewGroup.LayoutParams parentParams = viewParent.getLayoutParams();
		parentParams.width = (isPortrait ? landscapeWidth : layoutWidth);
		parentParams.height = (isPortrait ? landscapeHeight : layoutHeight);

		viewParent.setLayoutParams(parentParams);
		viewParent.invalidate();
	}

	/**
	 * Shows a persistent warning. Tapping it opens a confirm dialog whose OK sends play-video with
	 * argument 2 for a 1920-wide stream or 3 for a 1280-wide one, and nothing for other widths;
	 * both buttons reset lowBandwidthCount.
	 */
	private void showLowBandwidthDialog() {
		BandwidthWarningDialog warning = BandwidthWarningDialog.create(this);
		warning.setTitle(getString(R.string.tips_low_bandwidth));
		warning.setText(getString(R.string.tips_low_bandwidth_liveview));
		warning.enableSwipeToDismiss();
		warning.enableInfiniteDuration(true);
		warning.enableIconPulse(false);
		warning.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BandwidthWarningDialog.hide();
				messageDialog = new MessageDialog(ActivityLiveView.this);
				MessageDialog confirm = messageDialog;
				confirm.setContent(getString(R.string.tips_adjust_video_msg));
				confirm.setLeftButton(getText(R.string.btn_cancel),
						new View.OnClickListener() {
							public void onClick(View v) {
								ActivityLiveView.this.lowBandwidthCount = 0;
							}
						});
				confirm.setRightButton(getText(R.string.btn_ok),
						new View.OnClickListener() {
							public void onClick(View v) {
								if (videoWidth == 1920) {
									p2pDevice.sendIOCtrl_PlayVideo(0, 2, 0);
								} else if (videoWidth == 1280) {
									p2pDevice.sendIOCtrl_PlayVideo(0, 3, 0);
								}
								ActivityLiveView.this.lowBandwidthCount = 0;
							}
						});
				confirm.show();
			}
		});
		warning.show();

		// Blinks the auto-regulation banner: each 400 ms tick flips it between visible and
		// invisible for about 2.1 s, and at the end it is hidden with GONE.
		autoRegulationLayout.setVisibility(View.INVISIBLE);
		CountDownTimer timer = new CountDownTimer(2100, 400) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (autoRegulationLayout.getVisibility() == View.VISIBLE) {
					autoRegulationLayout.setVisibility(View.INVISIBLE);
				} else if (autoRegulationLayout.getVisibility() == View.INVISIBLE){
					autoRegulationLayout.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onFinish() {
				autoRegulationLayout.setVisibility(View.GONE);
				this.cancel();
			}
		};
		timer.start();
	}
	
	private void showFirstInstallGuide() {
		UserGuideDialog guideDialog = new UserGuideDialog(this, R.style.FullScreenDialog);
		guideDialog.setCancelable(true);
		guideDialog.show();
	}

	/**
	 * The icon follows lightOn, which message 193 sets from the device's reply.
	 */
	private void updateLightSwitchIcon(){
		if (lightOn) {
			this.lightSwitchButton.setImageResource(R.drawable.btn_lighton_liveview);
		}else {
			this.lightSwitchButton.setImageResource(R.drawable.btn_lightoff_liveview);
		}
	}
	
	/**
	 * Sends the arc's brightness together with the controller's current status, which was last set
	 * by reply 211 or by the lighting toggle.
	 */
	private void applyLightingLevel() {
		if(p2pDevice!=null) {
			lightingController.setBrightness(seekArc.getProgress());
			p2pDevice.sendIOCtrl_LightingControl(lightingController.getBytes());
			updateLightingDrawable();
		}
	}

	/**
	 * Three looks by lighting status. Status 2 shows the auto label over a full wave; 0 shows an
	 * empty off wave; any other value shows the level as a percentage with a floor of 5, so level
	 * 3 is drawn as 5 labelled "5%" and level 40 as 40 labelled "40%". Levels outside 0 to 100
	 * leave the view unchanged.
	 */
	private void updateLightingDrawable() {
		int level = seekArc.getProgress();
		DebugName.Debug(DebugName.LIGHTING, "updateLightingDrawable", "ActivityLiveView", "getStatus="+lightingController.getStatus()+" level="+level);
		if (this.lightingLevelView != null && level >= 0 && level <= 100) {
			if (lightingController.getStatus() == 2) {
				this.lightingLevelView.setWaveBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_light_level));
				this.lightControlButton.setImageResource(R.drawable.light_a);
				this.lightingLevelView.setWaveColor("#FFFF4019");
				this.lightingLevelView.setWave(0f, 30f);
				this.lightingLevelView.setTextStyle("#FFFF4019", 40);
				this.lightingLevelView.setCurrent(100,getString(R.string.light_status_auto));
			} else if (lightingController.getStatus() == 0) {
				this.lightingLevelView.setWaveBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_light_line_off));
				this.lightControlButton.setImageResource(R.drawable.light_power_off);
				this.lightingLevelView.setWaveColor("#FFFFDF3F");
				this.lightingLevelView.setWave(0f, 30f);
				this.lightingLevelView.setTextStyle("#FFFFFFFF", 40);
				this.lightingLevelView.setCurrent(0,"");
			} else {
				this.lightingLevelView.setWaveBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_light_level));
				this.lightControlButton.setImageResource(R.drawable.light_power);
				this.lightingLevelView.setWave(0f, 30f);
				this.lightingLevelView.setWaveColor("#FFFFDF3F");
				this.lightingLevelView.setCurrent(level > 5 ? level : 5,level > 5 ? level + "%" : "5%");
			}
		}
	}

	/**
	 * Shows net speed and FIFO depths only while the shared debug flag is on; otherwise the panel
	 * is hidden and its text cleared.
	 */
	private void updateSessionInfo() {
		String message = "";
		if (GlobalFlags.sharedFlag) {
			findViewById(R.id.linoutSessionInfoSet).setVisibility(View.VISIBLE);
			message += "Net speed:" + formatFileSize(this.p2pDevice.getAvgReceiveAvDataBps(), true);
			message += "\nFIFO video:" + p2pDevice.getFifoVideo() +
					" audio:" + p2pDevice.getFifoAudio();
		} else {
			findViewById(R.id.linoutSessionInfoSet).setVisibility(View.INVISIBLE);
		}
		this.sessionInfoText2.setText(message);
	}
	
	/**
	 * Shows each control only when the device parameters report support for it; RVDP devices also
	 * get the door-lock and conversation controls.
	 */
	private void updateControlVisibility()
	{
		if (this.p2pDevice != null) {
			this.cameraNameText.setText(this.p2pDevice.getCam_name());
			this.cameraIndexLayout.setVisibility(((this.p2pDevice.getParam().isSupportMultiCamera()) ? View.VISIBLE : View.GONE));
			this.cameraIndexSpinner.setVisibility(((this.p2pDevice.getParam().isSupportMultiCamera()) ? View.VISIBLE : View.GONE));
			this.snapshotButton.setVisibility(((this.p2pDevice.getParam().isSupportCaptureLiveVideo()) ? View.VISIBLE : View.GONE));
			this.recordButton.setVisibility(((this.p2pDevice.getParam().isSupportRecordManually()) ? View.VISIBLE : View.GONE));
			this.soundButton.setVisibility(((this.p2pDevice.getParam().isSupportAudio()) ? View.VISIBLE : View.GONE));
			autoRegulationLayout.setVisibility(View.GONE);
			if (this.p2pDevice.getParam().isSupportPTZ()) {
				ptzZeroButton.setVisibility(View.VISIBLE);
			} else {
				ptzZeroButton.setVisibility(View.GONE);
			}
			lightSwitchButton.setVisibility(p2pDevice.getParam().isSupportLightSwitch() ? View.VISIBLE : View.GONE);
			// On RVDP devices the small intercom button stays hidden even with intercom support,
			// and the big conversation button takes its place.
			if (this.p2pDevice.getParam().isSupportIntercom()) {
				intercomButton.setVisibility((this.p2pDevice.getParam().isRVDP()) ? View.GONE : View.VISIBLE);
			} else {
				intercomButton.setVisibility(View.GONE);
			}
			if (p2pDevice.getParam().isRVDP()) {
				if (this.soundOn)
					this.soundButton.setImageResource(R.drawable.btn_selor_sound_on);
				this.doorLock1Button.setVisibility(View.VISIBLE);
				if (p2pDevice.getParam().isSupportDoorLock2()) {
					doorLock2Button.setVisibility(View.VISIBLE);
				} else {
					doorLock2Button.setVisibility(View.GONE);
				}
				conversationLayout.setVisibility(View.VISIBLE);
				// Bi-directional devices toggle the intercom by click; others use the same
				// push-to-talk touch listener as the small button.
				if (p2pDevice.getParam().isSupportBiDirectionalIntercom()) {
					intercomBigButton.setOnClickListener(intercomToggleListener);
					speakerLayout.setVisibility(View.VISIBLE);
				} else {
					intercomBigButton.setImageResource(R.drawable.btn_selor_intercom_big);
					intercomBigButton.setOnTouchListener(intercomTouchListener);
					speakerLayout.setVisibility(View.GONE);
				}
			} else {
				this.doorLock1Button.setVisibility(View.GONE);
				doorLock2Button.setVisibility(View.GONE);
				conversationLayout.setVisibility(View.GONE);
			}
			// The lock mode query is answered by message 157.
			if (this.p2pDevice.getParam().isSupportLockMode()) {
				sendLockModeQuery();
			}
		}
		
		// The spinner always offers four fixed entries; selecting one sends that camera index
		// together with the sound state. setSelection in setupLiveView can trigger this listener
		// as well.
		String[] cids = {"Camera 1","Camera 2","Camera 3","Camera 4"};

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,com.smartwares.smartwaresview.gcm.R.layout.simple_spinner_item,cids);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.cameraIndexSpinner.setAdapter(adapter);

		this.cameraIndexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int postion, long id) {
				if (p2pDevice != null) {
					p2pDevice.sendIOCtrl_chgCamIndex(postion, soundOn);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Starts AV only on a connected device; otherwise message 5009 calls it again later.
	 */
	private void startAV() {
		if (channelIndex >= 0)
			if (p2pDevice.isConnected()) {
				frameCount = 0;
				cameraIndexSpinner.setEnabled(true);
				// Devices passing checkZenreLin use the app-wide live view mode and the video and
				// sound switches; the others use the fixed form that includes enterLiveViewType.
				if (P2PDev.checkZenreLin(deviceDid)) {
					p2pDevice.startAV(ActivityMain.liveViewMode, (byte) channelIndex, avStartParam, videoOn, soundOn);
				} else {
					p2pDevice.startAV(1, 0, (byte) channelIndex, avStartParam, enterLiveViewType, true);
				}
				// PTZ devices also fetch the sensor list; reply 181 stores it in sensorList for
				// the preset dialog and the back prompt.
				if (p2pDevice.getParam().isSupportPTZ()) {
					p2pDevice.sendIOCtrl_fetchSensorList();
				}
				// With sound off, waits 500 ms on the calling thread and then stops the audio
				// stream.
				if (!soundOn) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					p2pDevice.stopAudio();
				}
			}
	}

	/**
	 * Reads the name, encoded view password and model from columns 1, 5 and 7 of the camera row.
	 * On any failure, such as no row for the DID, all three stay null.
	 */
	private void loadCameraInfo() {
		this.cameraName = null;
		this.encodedViewPassword = null;
		this.deviceModel = null;

		DatabaseHelper dbHelper = new DatabaseHelper(this);
		Cursor cursor = null;
		try {
			cursor = dbHelper.loadSpecificDivice(this.deviceDid);
			cursor.moveToFirst();
			this.cameraName = cursor.getString(1);
			this.encodedViewPassword = cursor.getString(5);
			this.deviceModel = cursor.getString(7);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null)
				cursor.close();
		}
		dbHelper.close();
	}

	/**
	 * sysIndex defaults to -1, which loadDevice treats as no index; EnterLiveViewType defaults to
	 * 0 and is passed to startAV.
	 */
	private void readExtras() {
		Bundle extras = getIntent().getExtras();
		this.deviceDid = extras.getString("sysDID", null);
		this.deviceIndex = extras.getInt("sysIndex", -1);

		this.enterLiveViewType = extras.getInt("EnterLiveViewType", 0);
		ActivityNotificationDialog.cancelOthersAudio = false;
		DebugName.Debug(DebugName.AUDIO_NOTIFICATION, "getDataFromPreviousActivity","ActivityLiveView", "mRVDP_CancelOthersAudioNotication="+this.enterLiveViewType);
	}

	/**
	 * Compares against the value of Environment.MEDIA_MOUNTED.
	 */
	public static boolean isMediaMounted() {
		return Environment.getExternalStorageState().equals("mounted");
	}
	
	/**
	 * Builds a local-time file name: four-digit year, two-digit month (Calendar months start at 0,
	 * hence the increment), two-digit day, underscore, two-digit hour, minute and second,
	 * underscore, milliseconds without padding, then ".jpg". Millisecond 7 gives "_7.jpg", not
	 * "_007.jpg".
	 */
	public static String buildSnapshotName() {
		Calendar c = Calendar.getInstance();

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		month++;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		int ms = c.get(Calendar.MILLISECOND);

		StringBuffer sb = new StringBuffer();

		sb.append(year);
		if (month < 10)
			sb.append('0');
		sb.append(month);

		if (day < 10)
			sb.append('0');
		sb.append(day);

		sb.append('_');

		if (hour < 10)
			sb.append('0');
		sb.append(hour);

		if (minute < 10)
			sb.append('0');
		sb.append(minute);

		if (second < 10)
			sb.append('0');
		sb.append(second);

		sb.append("_");
		sb.append(ms);

		sb.append(".jpg");
		return sb.toString();
	}

	/**
	 * Sends type 156 with an 8-byte zero payload; the device's reply arrives as message 157 and
	 * goes to updateLockMode.
	 */
	private void sendLockModeQuery() {
		if (p2pDevice != null) {
			byte[] lockMode = new byte[8];
			Arrays.fill(lockMode, (byte) 0);
			p2pDevice.sendIOCtrl_outer(156, lockMode, lockMode.length);
		}
	}

	/**
	 * Reads the talking volume switch stored for this device's DID.
	 */
	private boolean queryTalkingVolumeSwitch() {
		boolean result;
		DatabaseHelper dbHelper = new DatabaseHelper(this);

		result = dbHelper.queryTalkingVolumeSwitch(p2pDevice.getDev_id1());
		dbHelper.close();

		return result;
	}

	/**
	 * Reads the intercom gain stored for this device's DID.
	 */
	private float queryIntercomAmp() {
		float result = 0.0f;
		DatabaseHelper dbHelper = new DatabaseHelper(this);

		result = dbHelper.queryIntercomAmp(p2pDevice.getDev_id1());
		dbHelper.close();
		if (result == 1.0f) { // a stored amp of 1.0 is replaced by the default 2.0
			result = 2.0f;
		}

		return result;
	}
	
	/**
	 * Registers the activity for AV and IO control callbacks, then picks one renderer: the
	 * spherical player for fish-eye (forcing hardware decode), the texture view when hardware
	 * decode is on, otherwise the software view. disconnectDevice and the snapshot listener branch
	 * the same way, so the choice must not change while a session runs.
	 */
	private void attachVideoView() {
		this.p2pDevice.setEnterLiveView(true);
		this.p2pDevice.regAVListener(this);
		this.p2pDevice.regRecvIOCtrlListener(this);
		if (useFishEyeLens) {
			HwH264Decoder.setHardwareDecode(true);
			sphericalPlayer.setVisibility(View.VISIBLE);
			touchedLiveView.setVisibility(View.GONE);
			hwDecodeView.setVisibility(View.GONE);
		} else {
			sphericalPlayer.setVisibility(View.GONE);
			if (HwH264Decoder.isUseHardwareDecoer())
			{
				touchedLiveView.setVisibility(View.GONE);
				hwDecodeView.setVisibility(View.VISIBLE);
				hwDecodeView.setSurfaceTextureListener(new TouchedTextureView.TouchedSurfaceTextureListener(hwDecodeView));
				hwDecodeView.attachCamera(p2pDevice, 0);
			} else {
				touchedLiveView.setVisibility(View.VISIBLE);
				touchedLiveView.attachCamera(this.p2pDevice, 0);
				hwDecodeView.setVisibility(View.GONE);
				hwDecodeView.setSurfaceTextureListener(null);
			}
		}
	}

	/**
	 * Loads the player's parameters from a raw resource, closing the stream even on error, then
	 * starts rendering once the surface exists; the player reports its decode surface to
	 * messageHandler as message 1.
	 */
	private void initFishEyeView() {
		Resources res = getApplicationContext().getResources();
		InputStream is = res.openRawResource(R.raw.setting_single);
		try {
			sphericalPlayer.setParameter(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		sphericalPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				sphericalPlayer.startRendering(surface, width, height, messageHandler);
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

			}

			// Returning false means, under the TextureView contract, that the view does not
			// release the SurfaceTexture itself; cleanup is requested from the player.
			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				sphericalPlayer.requestCleanup();
				return false;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {

			}
		});
		sphericalPlayer.setVisibility(View.VISIBLE);
		sphericalPlayer.setRatio(2);
	}

	/**
	 * Asks the device for arm status; the reply arrives as message 189.
	 */
	private void requestArmSettingStatus() {
		Log.d(LOG_TAG, "initSecurityDisable isSupportSecurityDisable = " + p2pDevice.getParam().isSupportSecurityDisable()
				+ "\n  customized support = " + getResources().getBoolean(R.bool.support_security_disable)
		);
		liveViewHelper.getArmSettingStatus();
	}

	/**
	 * Wires the talking volume panel. The close and open buttons switch and save talkingVolumeOn;
	 * the slider maps its 0 to 100 progress onto gains 2.0 to 5.0, saves the gain and applies it
	 * at once. Both panel parts start hidden until the intercom is turned on.
	 */
	private void initTalkingVolume() {
		Log.d(LOG_TAG, "initTalkingVolume");
		if (talkingVolumeCloseButton != null) {
			talkingVolumeCloseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTalkingVolumeOn(false);
				}
			});
		}

		SeekBar etv = ((SeekBar) findViewById(R.id.seekBarTalkingVolume));
		if (etv != null) {
			etv.setProgress(volumeToProgress(intercomAmp));
			etv.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar v, int progress, boolean fromUser) {
					setTalkingVolumeByProgress(progress);
					if (p2pDevice != null) {
						p2pDevice.setIntercomAmp(intercomAmp);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar v) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar v) {

				}
			});
		}

		if (talkingVolumeOpenButton != null) {
			talkingVolumeOpenButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTalkingVolumeOn(true);
				}
			});
		}
		updateTalkingVolumeVisibility(false, false);
	}

	/**
	 * Fish-eye needs device support and an SDK above Lollipop. RVDP devices start with sound on
	 * and others start muted; non-fish-eye devices use hardware decode only when the app
	 * preference reads "value_on".
	 */
	private void initialSetup() {
		Log.d(LOG_TAG, "initialSetup(): ");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		useFishEyeLens = ((p2pDevice.mParam.isSupportFishEyeLens())&&(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP));
		if (p2pDevice.getParam().isRVDP()) {
			this.soundOn = true;
		} else {
			this.soundOn = false;
		}		
		if (useFishEyeLens) {
			initFishEyeView();
			HwH264Decoder.setHardwareDecode(true);
		} else {
			String hwDecodeSetting = ((MainApplication)getApplication()).getPreference("key_liveview_hw_decode_switch");
			HwH264Decoder.setHardwareDecode(hwDecodeSetting.equals("value_on"));
		}
		if (this.liveViewHelper.isShowArmFunction(this.p2pDevice)) {
			requestArmSettingStatus();
		}
		titleText.setText(String.format("%s(%s)", getText(R.string.app_name).toString(),
				getText(R.string.liveview_type_realav).toString()));
	}
	
	/**
	 * Recreates the IO control helpers for p2pDevice and queries current settings; message 5009
	 * reruns it on every connect, so helper state is rebuilt from fresh replies.
	 */
	private void initDeviceFunctions() {
		lightSwitchController = new Ex_IOCTRLLightSwitch(p2pDevice);
		ptzActionController = new EX_IOCTRL_PTAction(p2pDevice);
		lightingController = new Ex_IOCTRL_LIGHTING(p2pDevice);

		// The light switch reply arrives as message 193.
		if (p2pDevice.getParam().isSupportLightSwitch())
			lightSwitchController.sendIOCtrl_fetchLightSetting();
		if (getResources().getBoolean(R.bool.support_long_click_to_center) && p2pDevice.getParam().isSupportMultiHD()) {
			touchedLiveView.setLongClickToCenterEnable(true);
			hwDecodeView.setLongClickToCenterEnable(true);
		} else {
			touchedLiveView.setLongClickToCenterEnable(false);
			hwDecodeView.setLongClickToCenterEnable(false);
		}

		// The light controller panel is shown only with both always-on and auto modes; the
		// brightness arc appears only with brightness control.
		if (p2pDevice.mParam.isSupportLightOnAlways()&&p2pDevice.mParam.isSupportLightOnAuto()) {
			lightControllerLayout.setVisibility(View.VISIBLE);
			seekArc.setVisibility(p2pDevice.mParam.isSupportLightBrightnessController()?View.VISIBLE:View.GONE);
		}
		else
			lightControllerLayout.setVisibility(View.GONE);

		// The alarm controller exists only when instant alarm is supported; handler cases 12 and
		// 214 check it for null.
		if (p2pDevice.mParam.isSupportInstantAlarm()) {
			instantAlarmController = new Ex_IOCTRL_InstantAlarm();
			instantAlarmButton.setVisibility(View.VISIBLE);
			instantAlarmButton.setOnClickListener(instantAlarmListener);
		} else {
			instantAlarmController = null;
			instantAlarmButton.setVisibility(View.GONE);
		}


		DebugName.Debug(DebugName.LIGHTING, "initializateFunctionSetStatus", "ActivityLiveview",
				"isSupportLightOnAlways="+p2pDevice.mParam.isSupportLightOnAlways()+" isSupportLightOnAuto="+p2pDevice.mParam.isSupportLightOnAuto()+
						" isSupportLightBrightnessController="+p2pDevice.mParam.isSupportLightBrightnessController());
		// The lighting reply arrives as message 211 and sets the arc.
		if (p2pDevice.mParam.isSupportLightOnAlways()&&p2pDevice.mParam.isSupportLightOnAuto())
			p2pDevice.sendIOCtrl_fetchLightingSetting();
	}
	
	/**
	 * Scans the running tasks for one whose base activity is ActivityMain, comparing class names
	 * without regard to case.
	 */
	private Boolean isMainActivityRunning()
	{
		ActivityManager am = (ActivityManager)this.getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
		
		for (ActivityManager.RunningTaskInfo task:tasks)
		{
			if (task.baseActivity.getClassName().equalsIgnoreCase(ActivityMain.class.getCanonicalName()))
				return true;
		}
		return false;
	}

	/**
	 * Refreshes the cached screen sizes as a side effect before reporting the orientation.
	 */
	private boolean isPortrait() {
		updateScreenSize();
		return DisplayInformation.isPortrait(this);
	}

	/**
	 * Scales a byte count to the largest unit not above it: 1000-based with kB, MB and so on when
	 * si is true, 1024-based with KiB, MiB and so on otherwise. 1500 with si gives exp 1 and "1.5
	 * kB"; 2048 without si gives "2.0 KiB". Any value under the unit, including 0 and negatives,
	 * prints as plain bytes.
	 */
	public static String formatFileSize(long size, boolean si) {
		int unit = si ? 1000 : 1024;
		if (size < unit)
			return size + " B";
		int exp = (int) (Math.log(size) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format(Locale.US, "%.1f %sB", size / Math.pow(unit, exp), pre);
	}

	/**
	 * Maps slider progress to gain: 0 gives 2.0, 50 gives 3.5 and 100 gives 5.0; volumeToProgress
	 * is the inverse.
	 */
	private void setTalkingVolumeByProgress(int progress) {
		intercomAmp = (progress * 3.0f) / 100.0f + 2.0f;
		saveIntercomAmp(intercomAmp);
	}

	/**
	 * Writes the bitmap as JPEG at quality 80. Returns false for a null or empty path or on any
	 * exception, closing the stream if it was opened.
	 */
	public static boolean saveBitmapToFile(String filePath, Bitmap bitmap) {
        boolean isOK = false;
        if (filePath != null && filePath.length() > 0) {
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(filePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                stream.flush();
                stream.close();
                isOK = true;
            } catch (Exception e) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }
        return isOK;
    }

	/**
	 * Reports whether there is an active network and, when an array is passed, stores the network
	 * type in its first slot.
	 */
	private boolean isNetworkAvailable(int[] networkType) {
		NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (activeNetwork != null && networkType != null) {
			networkType[0] = activeNetwork.getType();
		}
		return activeNetwork != null;
	}

	/**
	 * Labels by width alone: 1920 and up is FHD, 1280 HD, 640 VGA, 320 CIF, anything smaller "not
	 * standard size"; so 1280×720 is HD. A zero width keeps the previous label.
	 */
	private void updateResolutionLabel() {
		if (this.videoWidth > 0 && this.videoHeight >= 0) {
			if (this.videoWidth >= 1920)
				this.resolutionLabel = "FHD";
			else if (this.videoWidth >= 1280)
				this.resolutionLabel = "HD";
			else if (this.videoWidth >= 640)
				this.resolutionLabel = "VGA";
			else if (this.videoWidth >= 320) {
				this.resolutionLabel = "CIF";
			} else
				this.resolutionLabel = "not standard size";
		}
	}

	/**
	 * Returns the device index to the caller with result -1, which is Activity.RESULT_OK, but only
	 * when the device came from the main list.
	 */
	private void backToMain() {
		Log.d(LOG_TAG, "backToMain: m_curIndex = " + this.deviceIndex);
		if (this.deviceIndex >= 0) {
			Intent result = new Intent();
			result.putExtra("P2PDev_index", this.deviceIndex);
			setResult(-1, result);
		}
		finish();
	}

	/**
	 * Bytes received since the previous tick. The first tick after start counts the whole total,
	 * because lastTotalReceiveBytes starts at 0.
	 */
	private void updateBandwidth() {
		if (p2pDevice != null) {
			long current = p2pDevice.getTotalReceiveAvData();
			this.receiveBytesDelta = (current - this.lastTotalReceiveBytes);
			this.lastTotalReceiveBytes = current;
		}
	}

	/**
	 * videoPaused keeps a stopped stream from raising the offline banner in message 5213 and from
	 * triggering the offline branch of updateConnectionStatus.
	 */
	private View.OnClickListener videoToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Selected means video is paused, so videoOn is false while the stream is stopped.
			v.setSelected(!v.isSelected());
			videoOn = !v.isSelected();
			if (v.isSelected()) {
				if (p2pDevice != null) {
					videoPaused = true;
					p2pDevice.stopVideo();
				}
			} else {
				if (p2pDevice != null) {
					videoPaused = false;
					p2pDevice.startVideo();
				}
			}
		}
	};

	/**
	 * Click toggle for RVDP devices with bi-directional intercom; start and stop run on worker
	 * threads. Turning it on restores the talking volume panel as last chosen; turning it off
	 * hides both the panel and the open button.
	 */
	private View.OnClickListener intercomToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			intercomOn = !intercomOn;
			if (intercomOn) {
				intercomBigButton.setSelected(true);
				if (p2pDevice != null) {
					new Thread(new Runnable() {
						public void run() {
							p2pDevice.startIntercom();
						}
					}).start();
				}
				setTalkingVolumeOn(talkingVolumeOn);
			} else {
				intercomBigButton.setSelected(false);
				if (p2pDevice != null) {
					new Thread(new Runnable() {
						public void run() {
							p2pDevice.stopIntercom(true);
						}
					}).start();
				}
				updateTalkingVolumeVisibility(false, false);
			}
		}
	};

	/**
	 * Advanced PTZ devices are asked, when the first preset is not set, whether to save the
	 * current position before leaving; Save sends the same record action as the preset dialog,
	 * with index 0. A sensorList that is still null skips the prompt.
	 */
	private void confirmHomePositionThenBack() {		
		// An empty list is treated like a first preset that is not set.
		if (this.sensorList != null && (this.sensorList.isEmpty() || !this.sensorList.get(0).isEnable())) {
			View msgView = View.inflate(this, R.layout.dlg_no_home_position, null);
			this.messageDialog = new MessageDialog(this);
			this.messageDialog.setCustomContent(msgView);
			this.messageDialog.setLeftButton(getText(R.string.btn_cancel),
					new View.OnClickListener() {
						public void onClick(View v) {
							backToMain();
						}
					});
			this.messageDialog.setRightButton(getText(R.string.btn_save),
					new View.OnClickListener() {
						public void onClick(View v) {
							ptzActionController.sendIOCtrl_PTAction(13, 0);
							backToMain();
						}
					});
			this.messageDialog.show();
		} else {
			backToMain();
		}
	}

	/**
	 * Stops the audio route manager for bi-directional devices before leaving; onStop tears the
	 * session itself down afterwards.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (p2pDevice.getParam().isSupportBiDirectionalIntercom()) {
				phoneReceiverManager.stop();
			}
			if (p2pDevice.getParam().isSupportPTZ_Advanced())
				confirmHomePositionThenBack();
			else
				backToMain();
		}
	};

	
	/**
	 * Only asks for the alarm status; reply 214 then starts or stops the alarm according to its
	 * current state.
	 */
	private View.OnClickListener instantAlarmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(p2pDevice!=null)
				p2pDevice.sendIOCtrl_fetchInstantAlarmStatus();
		}
	};


	/**
	 * Cycles the lighting status 0, 1, 2 and back to 0; any other value is sent unchanged. The new
	 * status goes out with the current brightness.
	 */
	private View.OnClickListener lightingToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int status = lightingController.getStatus();
			switch (status) {
				case 0:
					status = 1;
					break;
				case 1:
					status = 2;
					break;
				case 2:
					status = 0;
					break;
			}
			lightingController.setStatus(status);
			applyLightingLevel();
		}
	};

	/**
	 * Flips lightOn and sends it; the icon changes only when the device's reply 193 arrives.
	 */
	private View.OnClickListener lightToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			lightOn = !lightOn;
			p2pDevice.sendIOCtrl_LightControl(lightOn);
		}
	};

	/**
	 * Shows the arrow for ptzDirection, or none for RESET_SPEED and unknown codes, then hides it
	 * again after 300 ms.
	 */
	public void updateDirectionArrows() {
		ptArrowUp.setVisibility(View.GONE);
		ptArrowDown.setVisibility(View.GONE);
		ptArrowLeft.setVisibility(View.GONE);
		ptArrowRight.setVisibility(View.GONE);

		if (ptzDirection == TILT_UP) {
			ptArrowUp.setVisibility(View.VISIBLE);
		} else if (ptzDirection == TILT_DOWN) {
			ptArrowDown.setVisibility(View.VISIBLE);
		} else if (ptzDirection == PAN_LEFT) {
			ptArrowLeft.setVisibility(View.VISIBLE);
		} else if (ptzDirection == PAN_RIGHT) {
			ptArrowRight.setVisibility(View.VISIBLE);
		}

		CountDownTimer timer = new CountDownTimer(300, 100) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				hideDirectionArrows();
			}
		};
		timer.start();
	}

	/**
	 * The panel is shown while the intercom is on, and the open button is offered while the panel
	 * is closed; INVISIBLE keeps their layout space.
	 */
	private void updateTalkingVolumeVisibility(boolean isIntercomOn, boolean isVolumeOpenButtonVisible) {
		if (talkingVolumeLayout != null)
			talkingVolumeLayout.setVisibility((isIntercomOn) ? View.VISIBLE : View.INVISIBLE);
		if (talkingVolumeOpenButton != null)
			talkingVolumeOpenButton.setVisibility((isVolumeOpenButtonVisible) ? View.VISIBLE : View.INVISIBLE);
	}

	public void hideDirectionArrows() {
		ptArrowUp.setVisibility(View.GONE);
		ptArrowDown.setVisibility(View.GONE);
		ptArrowLeft.setVisibility(View.GONE);
		ptArrowRight.setVisibility(View.GONE);
	}

	/**
	 * Saves the switch as 1 or 0 in the TabCameras row for this device's _id; failures are logged
	 * and ignored.
	 */
	private void saveTalkingVolumeSwitch(boolean visible) {
		ContentValues newValues = new ContentValues();
		newValues.put("talking_volume_switch", Integer.valueOf((visible) ? 1 : 0));
		try {
			DatabaseHelper.update(this, "TabCameras", newValues, (int) this.p2pDevice.get_id());
		} catch (Exception e) {
			Log.d("trace", "Exception: " + e.getMessage());
		}
	}

	/**
	 * Builds the point menu with Record (id 1) and Reset (id 2), each opening a three-item submenu
	 * anchored at the last tapped view. A submenu position from 0 to 2 becomes the preset index,
	 * sent with action 13 for record and 12 for reset, the same codes that recordPoint and
	 * goToPoint use.
	 */
	public void initPtzPopupMenus() {
		String recordTips = getText(R.string.tips_record_pt).toString();
		String resetTips = getText(R.string.tips_reset_pt).toString();

		ActionMenuItem recordMenu = new ActionMenuItem(1, recordTips, getResources().getDrawable(android.R.drawable.ic_menu_save));
		ActionMenuItem resetMenu = new ActionMenuItem(2, resetTips, getResources().getDrawable(android.R.drawable.ic_menu_revert));


		ptzPointMenu = new ActionMenu(this, 1);
		ptzPointMenu.addActionItem(recordMenu);
		ptzPointMenu.addActionItem(resetMenu);
		ptzPointMenu.setOnActionItemClickListener(new ActionMenu.ItemClickListener() {
			@Override
			public void onItemClick(ActionMenu source, int pos, int actionId) {
				if (actionId == 1) {
					if (ptzPointMenu != null)
						ptzPointMenu.dismiss();
					ptzRecordMenu.show(selectedView);
					ptzRecordMenu.setAnimStyle(4);
				} else if (actionId == 2) {
					if (ptzPointMenu != null)
						ptzPointMenu.dismiss();
					ptzResetMenu.show(selectedView);
					ptzResetMenu.setAnimStyle(4);
				}
			}
		});

		String recordTips1 = getText(R.string.tips_record_pt1).toString();
		String resetTips1 = getText(R.string.tips_reset_pt1).toString();
		String recordTips2 = getText(R.string.tips_record_pt2).toString();
		String resetTips2 = getText(R.string.tips_reset_pt2).toString();
		String recordTips3 = getText(R.string.tips_record_pt3).toString();
		String resetTips3 = getText(R.string.tips_reset_pt3).toString();

		ActionMenuItem recordMenu1 = new ActionMenuItem(1, recordTips1, getResources().getDrawable(android.R.drawable.ic_menu_save));
		ActionMenuItem resetMenu1 = new ActionMenuItem(2, resetTips1, getResources().getDrawable(android.R.drawable.ic_menu_revert));
		ActionMenuItem recordMenu2 = new ActionMenuItem(3, recordTips2, getResources().getDrawable(android.R.drawable.ic_menu_save));
		ActionMenuItem resetMenu2 = new ActionMenuItem(4, resetTips2, getResources().getDrawable(android.R.drawable.ic_menu_revert));
		ActionMenuItem recordMenu3 = new ActionMenuItem(5, recordTips3, getResources().getDrawable(android.R.drawable.ic_menu_save));
		ActionMenuItem resetMenu3 = new ActionMenuItem(6, resetTips3, getResources().getDrawable(android.R.drawable.ic_menu_revert));

		ptzRecordMenu = new ActionMenu(this, 1);
		ptzRecordMenu.addActionItem(recordMenu1);
		ptzRecordMenu.addActionItem(recordMenu2);
		ptzRecordMenu.addActionItem(recordMenu3);
		ptzRecordMenu.setOnActionItemClickListener(new ActionMenu.ItemClickListener() {
			@Override
			public void onItemClick(ActionMenu source, int pos, int actionId) {
				if ((pos < 0) || (pos > 2)) {
					return;
				}

				if (p2pDevice != null)
					ptzActionController.sendIOCtrl_PTAction_new(13, pos);
			}
		});

		ptzResetMenu = new ActionMenu(this, 1);
		ptzResetMenu.addActionItem(resetMenu1);
		ptzResetMenu.addActionItem(resetMenu2);
		ptzResetMenu.addActionItem(resetMenu3);
		ptzResetMenu.setOnActionItemClickListener(new ActionMenu.ItemClickListener() {
			@Override
			public void onItemClick(ActionMenu source, int pos, int actionId) {
				if ((pos < 0) || (pos > 2)) {
					return;
				}

				if (p2pDevice != null)
					ptzActionController.sendIOCtrl_PTAction_new(12, pos);
			}
		});
	}

	/**
	 * Remembers the tapped view so the submenus can be anchored to it.
	 */
	private View.OnClickListener ptzPopupListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectedView = v;
			ptzPointMenu.show(v);
			ptzPointMenu.setAnimStyle(4);
		}
	};
	
	/**
	 * Tears the session down on a worker thread and returns at once if released is already set, so
	 * a second call does nothing until startStreaming clears the flag. The view is detached first,
	 * then released is set, then listeners are removed and AV stopped; the connection closes only
	 * when the main activity is not running.
	 */
	private void disconnectDevice(final P2PDev device) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (released)
					return;
				if(device.getParam().isSupportBiDirectionalIntercom()) {
					phoneReceiverManager.stop();
				}
				if (!useFishEyeLens) {
					if (HwH264Decoder.isUseHardwareDecoer()) {
						if (hwDecodeView != null) {
							hwDecodeView.deattachCamera();
							hwDecodeView.setSurfaceTextureListener(null);
						}
					} else {
						 if(touchedLiveView != null) {
							 touchedLiveView.deattachCamera();
						 }
					}
				}
				released = true;
				try {
					if (device != null) {
						device.unregRecvIOCtrlListener(ActivityLiveView.this);
						device.unregAVListener(ActivityLiveView.this);
						device.stopIntercom(false);
						device.stopAV();
					}
				} catch (Exception e) {
					Log.e("LiveView", "Fail to stop AV while Back To Device List");
				} finally {
					if(device != null) {
						device.setEnterLiveView(false);
						if (!isMainActivityRunning())
							device.stopConn(true);
					}
				}
			}
		}).start();
	}

	/**
	 * Synchronized on the activity, the same lock updateFrameRate takes to read and reset the
	 * count.
	 */
	public synchronized void increaseFrameCount() {
		this.frameCount += 1;
	}

	/**
	 * Push-to-talk: pressing locks the screen to portrait and starts talking; releasing or
	 * cancelling unlocks it and stops. RVDP devices show this on the big button, others with the
	 * small in-use icon. Returning false lets the button still get its normal touch handling.
	 */
	private View.OnTouchListener intercomTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (p2pDevice != null) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					if (p2pDevice.getParam().isRVDP()) {
						intercomBigButton.setSelected(true);
					} else {
						intercomUsingIcon.setVisibility(View.VISIBLE);
					}
					new Thread(new Runnable() {
						public void run() {
							p2pDevice.startIntercom();
						}
					}).start();
				}
			} else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && p2pDevice != null) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				if (p2pDevice.getParam().isRVDP()) {
					intercomBigButton.setSelected(false);
				} else {
					intercomUsingIcon.setVisibility(View.INVISIBLE);
				}
				new Thread(new Runnable() {
					public void run() {
						p2pDevice.stopIntercom(true);
					}
				}).start();
			}
			return false;
		}
	};
	
	/**
	 * Turns the frames counted since the last call into frames per tick. Models 18 and 17, and
	 * devices for which isOvSerial is true, count frames as they are; others scale by 1.2. The
	 * result is capped at the device's frame rate setting when that setting is not 0. For example,
	 * 36 frames over 2 ticks give 18 unscaled or 21.6 scaled, capped to 15 under a setting of 15.
	 */
	private void updateFrameRate(int ticks) {
		if (ticks <= 0) {
			return;
		}
		int frameCountCopy = 0;
		synchronized (this) {
			frameCountCopy = this.frameCount;
			this.frameCount = 0;
		}
		float currentFrameRate;
		if (this.p2pDevice != null && (this.p2pDevice.isOvSerial() || p2pDevice.getParam().getModel() == 18||p2pDevice.getParam().getModel()==17))
		{
			currentFrameRate = frameCountCopy;
		}
		else
		{
			currentFrameRate = frameCountCopy*1.2f;
		}
		currentFrameRate = currentFrameRate / ticks;
		
		if (this.p2pDevice != null && this.p2pDevice.getFrameRateSetting() != 0) {
			this.frameRate = Math.min(currentFrameRate, this.p2pDevice.getFrameRateSetting());
		} else {
			this.frameRate = currentFrameRate;

		}
	}

	/**
	 * Saves the gain in the TabCameras row for this device; failures are logged and ignored.
	 */
	private void saveIntercomAmp(float amp) {
		ContentValues newValues = new ContentValues();
		newValues.put("intercom_amp", Float.valueOf(amp));
		try {
			DatabaseHelper.update(this, "TabCameras", newValues, (int) this.p2pDevice.get_id());
		} catch (Exception e) {
			Log.d("trace", "Exception: " + e.getMessage());
		}
	}

	/**
	 * Inverse of setTalkingVolumeByProgress: 3.5 gives 50 and 2.0 gives 0, truncating toward zero.
	 */
	private int volumeToProgress(float volume) {
		Log.v("trace", "volumeValue = " + volume);
		int progress = (int) ((volume - 2.0f) * 100.0f / 3.0f);
		return progress;
	}

	/**
	 * Shows the panel and hides the open button, or the reverse, and saves the choice.
	 */
	private void setTalkingVolumeOn(boolean on) {
		talkingVolumeOn = on;
		saveTalkingVolumeSwitch(on);
		updateTalkingVolumeVisibility(on, !on);
	}

	/**
	 * Updates the sound flag and icon at once and starts or stops audio on a worker thread;
	 * soundOn is also passed to startAV and to camera index changes.
	 */
	private View.OnClickListener soundToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (p2pDevice == null) return;
			soundOn = (!soundOn);
			if (p2pDevice != null)
				p2pDevice.setSound(soundOn);
			if (soundOn) {
				ActivityLiveView.this.soundButton.setImageResource(R.drawable.btn_selor_sound_on);
				if (p2pDevice != null) {
					new Thread(new Runnable() {
						public void run() {
							p2pDevice.startAudio();
						}
					}).start();
				}
			} else {
				ActivityLiveView.this.soundButton.setImageResource(R.drawable.btn_selor_sound_off);
				if (p2pDevice != null) {
					new Thread(new Runnable() {
						public void run() {
							p2pDevice.stopAudio();
						}
					}).start();
				}
			}
		}
	};

	/**
	 * Switches PhoneReceiverManager between audio output states 1 and 0; the selected button means
	 * state 1.
	 */
	private View.OnClickListener speakerToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			speakerButton.setSelected(!speakerButton.isSelected());
			if (speakerButton.isSelected()) {
				phoneReceiverManager.setAudioOutputState(1);
			} else {
				phoneReceiverManager.setAudioOutputState(0);
			}
		}
	};

	/**
	 * Bound to the looper of the main thread, where the activity is constructed, so every callback
	 * repacked above does its view work there. msg.what picks the case, and data is the optional
	 * payload from onRecvIOCtrlData.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = null;
			if (bundle != null) {
				data = bundle.getByteArray("data");
			}
			switch (msg.what) {
			default:
				break;
			case 1: // spherical player surface is ready for decoding
				p2pDevice.setSurface(sphericalPlayer.getVideoDecodeSurface());
				break;
			// Repeats the lock mode query for devices that support it.
			case 6:
				if (p2pDevice.getParam().isSupportLockMode()) {
					sendLockModeQuery();
				}
				break;
			case 9: // PTZ direction
				ptzDirection = data[0];
				updateDirectionArrows();
				break;
			case 5212: // video frame received
				offlineLayout.setVisibility(View.GONE);
				if (p2pDevice != null && p2pDevice.getParam().isSupportRecordManually()) {
					recordButton.setEnabled(true);
				}
				// Shows the software view again on each frame unless hardware decode is in use.
				if (!HwH264Decoder.isUseHardwareDecoer())
					touchedLiveView.setVisibility(View.VISIBLE);
				break;
			case 5213: // video offline
				if (!videoPaused)
					offlineLayout.setVisibility(View.VISIBLE);
				updateConnectionStatus(msg.what);
				break;
			case 12: // instant alarm notification
				if(data != null && instantAlarmController != null) {
					instantAlarmController.setData_BeNotified(data);
					// Only an activated alarm produces a toast, one for alarming and one for
					// released.
					if(instantAlarmController.isActivated()) {
						if(instantAlarmController.isAlarming()) {
							ToastHelper.showToast(ActivityLiveView.this, getString(R.string.txtInstantAlarm));
						} else {
							ToastHelper.showToast(ActivityLiveView.this, getString(R.string.txtReleaseAlarm));
						}
					}
				}
				break;
			// With at least 32 bytes of data, a device info reply that reports three or more
			// active users ends this session and closes the activity once the user confirms.
			case 101: {
				if (data != null && data.length >= 32
						&& new Ex_IOCTRLGetOnetDevInfoResp(data, 0).getUser_active() >= 3) {
					disconnectDevice(p2pDevice);
					messageDialog = new MessageDialog(ActivityLiveView.this);
					MessageDialog confirm = messageDialog;
					confirm.setContent(getText(R.string.tips_connection_full));
					confirm.setRightButton(getText(R.string.btn_ok),
							new View.OnClickListener() {
								public void onClick(View v) {
									finish();
								}
							});
					confirm.setCanceledOnTouchOutside(false);
					confirm.show();
				}
				break;
			}
			case 143: // door lock result
				// Byte 2 of the reply: 0 shows the rejected toast, 1 the granted toast, and other
				// values show nothing.
				if (data[2] == 0) {
					Toast.makeText(ActivityLiveView.this,
					R.string.toast_rvdp_door_lock_action_rejected, Toast.LENGTH_SHORT).show();
				} else if (data[2] == 1) {
					Toast.makeText(ActivityLiveView.this, 
							R.string.toast_rvdp_door_lock_action_granted, Toast.LENGTH_SHORT).show();
				}
				break;
			case 157:
				updateLockMode(data);
				break;
			// Stores the preset list used by the PTZ dialog and the back prompt.
			case 181: {
				if (data == null)
					break;
				final Ex_IOCTRLSensorSetup command = new Ex_IOCTRLSensorSetup();
				sensorList = command.getStoredPositionList(data);
				Log.d(LOG_TAG, "GET_RF_DEVICE_LIST_RESP:" +
						", data length:" + data.length + " list size:" + sensorList.size());
				break;
			}
			// Arm change reply. When the helper accepts the password, armed flips and the password
			// dialog closes; otherwise a wrong-password toast appears.
			case 187:
				if (data != null) {
					liveViewHelper.setArmSettingStatus(data);
					if (liveViewHelper.isPasswordAuthorized()) {
						armed = !armed;
						updateArmAnimation(armed, false);
						if (messageDialog != null && messageDialog.isShowing()) {
							messageDialog.dismiss();
						}
					} else {
						ToastHelper.showToast(ActivityLiveView.this, getText(R.string.toast_wrong_admin_passwd).toString());
					}
				}
				break;
			// Arm status reply; sets armed from the device and shows the arm row.
			case 189: {
				Log.d(LOG_TAG, "GET_ARM_RESP");
				if (liveViewHelper.isShowArmFunction(p2pDevice)) {
					Ex_IOCTRL_ArmSetting armSetting = new Ex_IOCTRL_ArmSetting();
					armSetting.setData(data);
					armDisarmLayout.setVisibility(View.VISIBLE);
					armed = armSetting.isArmEnable();
					updateArmAnimation(armed, false);
				}
				break;
			}
			case 193: // light switch setting
				lightSwitchController.setData(data);
				if(data != null) {
					// The light counts as on only when the status is 1.
					lightOn = (lightSwitchController.getLightStatus() == 1);
					updateLightSwitchIcon();
					DebugName.Debug(DebugName.LIGHT_SWITCH, "EXTERN_GPIO_CTRL_RESP","ActivityLiveView bLightTurnOn ="+lightOn);
				}
				break;
			case 211: // lighting setting
				if (data != null) {
					lightingController.setData(data);
					if (seekArc != null) {
						// Moving the arc fires its change listener, which also redraws.
						seekArc.setProgress(lightingController.getBrightness());
						updateLightingDrawable();
					}
				}
				break;
			case 214: // instant alarm status, toggles the alarm
				if (data != null && instantAlarmController != null) {
					instantAlarmController.setData(data);
					if (instantAlarmController.isAlarming()) {
						p2pDevice.sendIOCtrl_InstantAlarm(instantAlarmController.setStop());
						ToastHelper.showToast(ActivityLiveView.this, getString(R.string.txtReleaseAlarm));
					} else {
						p2pDevice.sendIOCtrl_InstantAlarm(instantAlarmController.setStart());
						ToastHelper.showToast(ActivityLiveView.this, getString(R.string.txtInstantAlarm));
					}
				}
				break;
			// Connected: starts AV, rebuilds the function helpers and refreshes the status line.
			case 5009:
				startAV();
				initDeviceFunctions();
				connectStatusText.setText(getText(R.string.info_connected));
				updateConnectionStatus(msg.what);
				break;
			// Codes 5002 to 5005 only set the status text (5004 also shows a toast on RVDP
			// devices) and let updateConnectionStatus disable the controls.
			case 5002:
				if (connectStatusText != null) {
					connectStatusText.setText(getText(R.string.tips_no_network));
				}
				updateConnectionStatus(msg.what);
				break;
			case 5003:
				connectStatusText.setText(getText(R.string.info_connect_wrong_did));
				updateConnectionStatus(msg.what);
				break;
			case 5004:
				connectStatusText.setText(getText(R.string.info_connect_wrong_pwd));
				if (p2pDevice.getParam().isRVDP()) {
					Toast.makeText(ActivityLiveView.this, getText(R.string.info_connect_wrong_pwd), Toast.LENGTH_LONG).show();
				}
				updateConnectionStatus(msg.what);
				break;
			case 5005:
				connectStatusText.setText(getText(R.string.info_connect_fail));
				updateConnectionStatus(msg.what);
				break;
			// Reconnecting: a running intercom is stopped on a worker thread and shown as off, so
			// the user has to start it again.
			case 5006: {
				final P2PDev device = (P2PDev) msg.obj;
				connectStatusText.setText(getText(R.string.info_connecting));
				if (intercomOn) {
					if (device != null) {
						new Thread(new Runnable() {
							public void run() {
								device.stopIntercom(false);
							}
						}).start();
					}
					intercomOn = false;
					intercomBigButton.setSelected(false);
				}
				updateConnectionStatus(msg.what);
				break;
			}
			// Session info: arg1 is the count shown as N, arg2 the connection mode.
			case 5111:
				sessionFrameCount = msg.arg1;
				connectionMode = msg.arg2;
				updateResolutionLabel();
				updateSessionInfo();
				updateConnectionStatus(msg.what);
				break;
			// Frame size. A zero dimension is ignored; a size above 640×480 allows the
			// low-bandwidth warning again.
			case 5112:
				if ((msg.arg1 == 0) || (msg.arg2 == 0))
					return;
				if ((msg.arg1 > 640) && (msg.arg2 > 480)) {
					lowBandwidthWarned = false;
				}
				videoWidth = msg.arg1;
				videoHeight = msg.arg2;
				updateResolutionLabel();
				break;
			// Follows the device's camera index in arg2, moving the spinner only when its
			// selection differs.
			case 5113:
				if (cameraIndexSpinner != null && cameraIndexSpinner.getSelectedItemPosition() != msg.arg2) {
					cameraIndexSpinner.setSelection(msg.arg2);
				}
				break;
			case 5114: // SD card record state
				sdCardRecordState = msg.arg2;
				if (recordingNowLayout == null)
					break;
				// 0 hides the banner; 1 shows it if the device supports record-now or reports SD
				// capacity; anything else hides it. recordListener reads the same state.
				if (msg.arg2 == 0) {
					recordingNowLayout.setVisibility(View.INVISIBLE);
				} else if (msg.arg2 == 1) {
					if (p2pDevice != null) {
						if (p2pDevice.getParam().isSupportRecordNow()) {
							recordingNowLayout.setVisibility(View.VISIBLE);
						} else if (p2pDevice.getDeviceInfo().getTotalSDCardCapacity() > 0L) {
							recordingNowLayout.setVisibility(View.VISIBLE);
						} else {
							recordingNowLayout.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					recordingNowLayout.setVisibility(View.INVISIBLE);
				}
				break;
			// One frame counted for the fps estimate.
			case 5115:
				increaseFrameCount();
				break;
		}
		super.handleMessage(msg);
	}
	};

	/**
	 * Saves the current frame from the renderer that attachVideoView chose into snapshot/ on
	 * external storage, named by buildSnapshotName, and adds it to the media store on success. A
	 * missing frame or failed write shows one toast; unmounted storage shows another.
	 */
	private View.OnClickListener snapshotListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (ActivityLiveView.isMediaMounted()) {
				File captureDir = new File(
						Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/snapshot");
				if (!captureDir.exists()) {
					try {
						captureDir.mkdir();
					} catch (SecurityException se) {
						return;
					}
				}

				String strCaptureFilePath = captureDir.getAbsoluteFile()
						.toString() + "/" + buildSnapshotName();
				Bitmap bitmap = null;
				if (useFishEyeLens) {
					if (sphericalPlayer != null) {
						bitmap = sphericalPlayer.getBitmap();
					}
				} else if (HwH264Decoder.isUseHardwareDecoer()) {
					if (hwDecodeView != null) {
						bitmap = hwDecodeView.getBitmap();
					}
				} else {
					if (touchedLiveView != null) {
						bitmap = touchedLiveView.getLastFrame();
					}
				}
				boolean isSuccess;
				if (bitmap == null) {
					isSuccess = false;
				} else {
					isSuccess = saveBitmapToFile(strCaptureFilePath, bitmap);
				}
				if (isSuccess) {
					MediaScannerConnection.scanFile(ActivityLiveView.this,
							new String[]{ strCaptureFilePath }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(String path, Uri uri) {
								}
							});
					ToastHelper.showToast(ActivityLiveView.this, getText(R.string.tips_snapshot1).toString());
				} else {
					ToastHelper.showToast(ActivityLiveView.this,
							getText(R.string.tips_snapshot0).toString());
				}
			} else {
				ToastHelper.showToast(ActivityLiveView.this,
						getText(R.string.tips_save1).toString());
			}
		}
	};

	/**
	 * Starts manual recording only when the device reports an SD card and sdCardRecordState from
	 * message 5114 is not 1, 2, 3 or 15; each blocked state shows its own toast.
	 */
	private View.OnClickListener recordListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (p2pDevice == null)  return;
			if (p2pDevice != null && p2pDevice.getDeviceInfo().getTotalSDCardCapacity() <= 0) {
				ToastHelper.showToast(ActivityLiveView.this, getText(R.string.tips_format_no_sdcard).toString());
				return;
			}
			else if (ActivityLiveView.this.sdCardRecordState == 1) {
				ToastHelper.showToast(ActivityLiveView.this, getText(R.string.tips_sdcard_recording).toString());
				return;
			} else if (ActivityLiveView.this.sdCardRecordState == 2) {
				ToastHelper.showToast(ActivityLiveView.this, getText(R.string.tips_sdcard_formating).toString());
				return;
			} else if (ActivityLiveView.this.sdCardRecordState == 3) {
				ToastHelper.showToast(ActivityLiveView.this, getText(R.string.tips_format_no_sdcard).toString());
				return;
			} else if (ActivityLiveView.this.sdCardRecordState == 15) {
				ToastHelper.showToast(ActivityLiveView.this, getText(R.string.evttype_sd_fault).toString());
				return;
			} else if (p2pDevice != null) {
				p2pDevice.manualRecord();
			}
		}
	};

	/**
	 * When the connection state, or an offline event while the video is not paused, marks the
	 * video as down, disables all controls and shows placeholder text; otherwise rebuilds the
	 * status line and enables the controls.
	 */
	public void updateConnectionStatus(int type) {
		String connectionModeText = "";
		if (connectionMode == 0)
			connectionModeText = getText(R.string.Direct_Connection).toString();
		else if (connectionMode == 1)
			connectionModeText = getText(R.string.Relay_Connection).toString();
		if (this.p2pDevice != null) {
			if ((this.p2pDevice.getConnInfo() == 5005) ||
					(this.p2pDevice.getConnInfo() == 5006) ||
					((type == 5213) && (!this.videoPaused)) ||
					this.p2pDevice.getConnInfo() == 5003 ||
					this.p2pDevice.getConnInfo() == 5004) {
				String message = getText(R.string.Unknown).toString() + ", " + getText(R.string.Unknown).toString() +
						", N=0, 0.00FPS";
				this.sessionInfoText.setText(message);
				this.snapshotButton.setEnabled(false);
				this.soundButton.setEnabled(false);
				this.recordButton.setEnabled(false);
				this.ptzZeroButton.setEnabled(false);
				this.lightSwitchButton.setEnabled(false);
				this.intercomButton.setEnabled(false);
				this.doorLock1Button.setEnabled(false);
				this.doorLock2Button.setEnabled(false);
				this.videoButton.setEnabled(false);
				this.intercomBigButton.setEnabled(false);
				if (speakerButton != null){
					speakerButton.setEnabled(false);
				}
				this.offlineLayout.setVisibility(View.VISIBLE);
				this.recordingNowLayout.setVisibility(View.INVISIBLE);
			} else {
				String bandWidthText = formatFileSize(this.receiveBytesDelta, true);
				String qualityText = getText(R.string.Poor).toString();
				// Frame rate buckets: up to 5 fps reads as connecting and Poor, above 5 up to 15
				// as Normal, above 15 as Good, so 12 fps shows Normal. A negative value keeps Poor
				// and leaves the status text as it was.
				if (this.frameRate >= 0.0f && this.frameRate <= 5.0f) {
					connectStatusText.setText(R.string.info_connecting);
					qualityText = getText(R.string.Poor).toString();
				} else if (this.frameRate > 5.0f && this.frameRate <= 15.0f) {
					connectStatusText.setText(R.string.info_connected);
					qualityText = getText(R.string.Normal).toString();
				} else if (this.frameRate > 15.0f) {
					connectStatusText.setText(R.string.info_connected);
					qualityText = getText(R.string.Good).toString();
				}
				// Debug mode shows the fps number instead of the quality word. Bandwidth is the
				// last tick's byte delta, so 150000 bytes shows "150.0 kB/s".
				if (GlobalFlags.sharedFlag) {
					String message = String.format(Locale.getDefault(),
							"%s, %s, N=%d, %.2fFPS,  %s/s", resolutionLabel, connectionModeText, this.sessionFrameCount,this.frameRate, bandWidthText);
					sessionInfoText.setText(message);
				} else {
					String message = String.format(Locale.getDefault(),
							"%s, %s, N=%d, %s,  %s/s", resolutionLabel, connectionModeText, this.sessionFrameCount,
							qualityText, bandWidthText);
					sessionInfoText.setText(message);
				}

				this.snapshotButton.setEnabled(true);
				this.soundButton.setEnabled(true);
				this.recordButton.setEnabled(true);
				this.ptzZeroButton.setEnabled(true);
				this.lightSwitchButton.setEnabled(true);
				this.intercomButton.setEnabled(true);
				this.doorLock1Button.setEnabled(true);
				this.doorLock2Button.setEnabled(true);
				this.videoButton.setEnabled(true);
				this.intercomBigButton.setEnabled(true);
				if (speakerButton != null)
					speakerButton.setEnabled(true);
				this.cameraIndexSpinner.setEnabled(true);
			}
		}
	}

	/**
	 * Lock mode reply: a first byte of 0 shows the second lock button, 1 hides it, and other
	 * values change nothing.
	 */
	private void updateLockMode(final byte[] data) {
		Log.d(LOG_TAG, "setLockMode");
		if (data == null) return;
		int feedback = data[0];
		if (feedback == 0) {
			doorLock2Button.setVisibility(View.VISIBLE);
		} else if (feedback == 1) {
			doorLock2Button.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Opens the advanced PTZ dialog. It needs sensorList from message 181 and does nothing until
	 * that arrives. The record buttons always work; a go-to row is enabled only for a preset
	 * reported as set.
	 */
	private View.OnClickListener ptzMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (sensorList == null) {
				Log.w(LOG_TAG, "btnPtzOnClickListener, sensor list not ready.");
				return;
			}

			final int themColor = getResources().getColor(R.color.black);

			ptzDialog = new Dialog(ActivityLiveView.this, R.style.ptzDialog);
			ptzDialog.setContentView(R.layout.ptz_control);

			ptzDialog.findViewById(R.id.btnRecordPoint1).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							recordPoint(0);
							if (ptzDialog != null && ptzDialog.isShowing()) {
								ptzDialog.dismiss();
							}
						}
					}
			);

			ptzDialog.findViewById(R.id.btnRecordPoint2).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							recordPoint(1);
							if (ptzDialog != null && ptzDialog.isShowing()) {
								ptzDialog.dismiss();
							}
						}
					}
			);

			ptzDialog.findViewById(R.id.btnRecordPoint3).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							recordPoint(2);
							if (ptzDialog != null && ptzDialog.isShowing()) {
								ptzDialog.dismiss();
							}
						}
					}
			);

			if (sensorList.size() > 0 && sensorList.get(0).isEnable()) {
				((ImageView) ptzDialog.findViewById(R.id.ivPtzPoint1)).setImageResource(R.drawable.btn_selor_point1);
				((TextView) ptzDialog.findViewById(R.id.tvPtzPoint1)).setTextColor(themColor);
				ptzDialog.findViewById(R.id.ptzLlGoToPoint1).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								goToPoint(0);
								if (ptzDialog != null && ptzDialog.isShowing()) {
									ptzDialog.dismiss();
								}
							}
						}
				);
			}

			if (sensorList.size() > 1 && sensorList.get(1).isEnable()) {
				((ImageView) ptzDialog.findViewById(R.id.ivPtzPoint2)).setImageResource(R.drawable.btn_selor_point2);
				((TextView) ptzDialog.findViewById(R.id.tvPtzPoint2)).setTextColor(themColor);
				ptzDialog.findViewById(R.id.ptzLlGoToPoint2).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								goToPoint(1);
								if (ptzDialog != null && ptzDialog.isShowing()) {
									ptzDialog.dismiss();
								}
							}
						}
				);
			}

			if (sensorList.size() > 2 && sensorList.get(2).isEnable()) {
				((ImageView) ptzDialog.findViewById(R.id.ivPtzPoint3)).setImageResource(R.drawable.btn_selor_point3);
				((TextView) ptzDialog.findViewById(R.id.tvPtzPoint3)).setTextColor(themColor);
				ptzDialog.findViewById(R.id.ptzLlGoToPoint3).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								goToPoint(2);
								if (ptzDialog != null && ptzDialog.isShowing()) {
									ptzDialog.dismiss();
								}
							}
						}
				);
			}

			// Calibration sends action 16 and shows a non-cancelable progress bar of about 10
			// seconds that advances one step per second.
			ptzDialog.findViewById(R.id.btnCalibration).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (ptzDialog != null && ptzDialog.isShowing()) {
								ptzDialog.dismiss();
							}

							if (p2pDevice != null) {
								ptzActionController.sendIOCtrl_PTAction(16, 0);
								final ProgressDialog progressDialog = new ProgressDialog(ActivityLiveView.this, ProgressDialog.THEME_HOLO_LIGHT);
								progressDialog.setMessage(getText(R.string.please_wait_a_moment));
								progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								progressDialog.setMax(10);
								progressDialog.setProgress(1);
								progressDialog.setCancelable(false);
								progressDialog.setProgressNumberFormat(null);
								progressDialog.setProgressPercentFormat(null);
								progressDialog.show();

								CountDownTimer timer = new CountDownTimer(10000, 1000) {
									private int progress = 1;
									@Override
									public void onTick(long millisUntilFinished) {
										this.progress = this.progress + 1;
										progressDialog.setProgress(this.progress);
									}

									@Override
									public void onFinish() {
										if (progressDialog != null && progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
									}
								};
								timer.start();
							}
						}
					}
			);

			ptzDialog.findViewById(R.id.btnCancelPtzSetting).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (ptzDialog != null && ptzDialog.isShowing()) {
								ptzDialog.dismiss();
							}
						}
					}
			);

			ptzDialog.show();
		}

		// After a send that returns a positive result, marks the preset as set locally, so
		// reopening the dialog enables its go-to row before a new list arrives.
		private void recordPoint(int position) {
			if (p2pDevice != null) {
				int result = ptzActionController.sendIOCtrl_PTAction(13, position);
				if (sensorList != null && result > 0 && position < sensorList.size()) {
					sensorList.get(position).enablePosition(true);
				}
			}
		}

		// Sends action 12 with the preset index.
		private void goToPoint(int position) {
			if (p2pDevice != null) {
				ptzActionController.sendIOCtrl_PTAction(12, position);
			}
		}
	};

	/**
	 * Door lock: under auto login the stored admin password is sent at once; otherwise a dialog
	 * asks for the password.
	 */
	private View.OnClickListener doorLockListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final int buttonId = view.getId();
			View dialogView = getLayoutInflater().inflate(R.layout.auth_admin_passwd, null);
			final EditText passwordInput = (EditText) dialogView.findViewById(R.id.edtAdminPassword);
			dialogView.findViewById(R.id.check_auto_login).setVisibility(View.GONE);
			if (getResources().getBoolean(R.bool.support_auto_login) && liveViewHelper.getFlagAutoLoginStatus(ActivityLiveView.this, deviceDid)) {
				sendDoorLockCommand(liveViewHelper.getAdminPassword(ActivityLiveView.this, deviceDid).getBytes(), buttonId);
			} else {
				messageDialog = new MessageDialog(ActivityLiveView.this);
				messageDialog.setTitle(getText(R.string.dialog_AuthAdminPasswd));
				messageDialog.setCustomContent(dialogView);
				messageDialog.setLeftButton(getText(R.string.btn_cancel), null);
				messageDialog.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						byte[] password = passwordInput.getText().toString().getBytes();
						sendDoorLockCommand(password, buttonId);
					}
				});
				messageDialog.show();
			}
		}
		// Builds a 24-byte command: byte 0 is 1 or 2 for the first or second lock, bytes 8 to 23
		// carry up to 16 password bytes, and the rest stay zero. A 20-byte password is cut to 16,
		// and other buttons send nothing. The reply arrives as message 143.
		private void sendDoorLockCommand(byte[] password, int buttonId) {
			byte[] authBytes = new byte[16];
			byte[] actionBytes = new byte[24];
			Arrays.fill(authBytes, (byte) 0);
			Arrays.fill(actionBytes, (byte) 0);
			switch (buttonId) {
				case R.id.btnDoorLock1:
					actionBytes[0] = 1;
					break;
				case R.id.btnDoorLock2:
					actionBytes[0] = 2;
					break;
				default:
					return;
			}
			int copyLength = (password.length > authBytes.length) ? authBytes.length : password.length;
			System.arraycopy(password, 0, authBytes, 0, copyLength);
			System.arraycopy(authBytes, 0, actionBytes, 8, copyLength);
			if (p2pDevice != null)
				p2pDevice.sendIOCtrl_outer(142, actionBytes, actionBytes.length);
		}
	};

	/**
	 * Redraws while the arc is dragged and sends the level once the drag ends.
	 */
	private SeekArc.OnSeekArcChangeListener seekArcListener = new SeekArc.OnSeekArcChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekArc seekArc) {
		}

		@Override
		public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
			updateLightingDrawable();
		}

		@Override
		public void onStopTrackingTouch(SeekArc seekArc) {
			applyLightingLevel();
		}
	};
	
	/**
	 * A long press flips the debug flag and redraws the session panel at once.
	 */
	private View.OnLongClickListener sessionInfoLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			GlobalFlags.sharedFlag = !GlobalFlags.sharedFlag;
			updateSessionInfo();
			return true;
		}
	};

	/**
	 * The tap count resets only on reaching ten, so the taps need not be consecutive.
	 */
	private View.OnClickListener sessionInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// ten taps toggle the debug session info
			tapCount++;
			if (tapCount == 10) {
				tapCount = 0;
				GlobalFlags.sharedFlag = !GlobalFlags.sharedFlag;
			}
		}
	};

	/**
	 * Sends the opposite of armed with the password and shows a spinner for one second; armed
	 * itself changes only when reply 187 confirms.
	 */
	private void changeArmSettingWithPassword(String adminPassword) {
		Log.d(LOG_TAG, "changeArmSettingStatusToDevice:\n  bArmed = " + armed);
		final ProgressDialog dialog = new ProgressDialog(ActivityLiveView.this);
		dialog.setCancelable(false);
		if(p2pDevice!=null) {
			dialog.show();
			liveViewHelper.setArmSetting(!armed, adminPassword);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}, 1000);
		}

	}

	/**
	 * Uses static frame images by default; with enableAnimation the animation drawable is set and
	 * started.
	 */
	private void updateArmAnimation(boolean isArmed, boolean enableAnimation) {
		if (isArmed) {
			if (enableAnimation) {
				armStatusImage.setImageResource(R.drawable.animation_arm);
			} else {
				armStatusImage.setImageResource(R.drawable.img_animate_disarm05_setting);
			}
		} else {
			if (enableAnimation) {
				armStatusImage.setImageResource(R.drawable.animation_disarm);
			} else {
				armStatusImage.setImageResource(R.drawable.img_animate_disarm01_setting);
			}
		}
		if (enableAnimation) {
			Animatable animation = (Animatable) armStatusImage.getDrawable();
			animation.start();
		}
	}

	/**
	 * Uses the stored admin password under auto login. Otherwise asks for one, rejects an empty
	 * entry and, after sending, requests the arm status again.
	 */
	private View.OnClickListener armClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (getResources().getBoolean(R.bool.support_auto_login) && liveViewHelper.getFlagAutoLoginStatus(ActivityLiveView.this, deviceDid)) {
				changeArmSettingWithPassword(liveViewHelper.getAdminPassword(ActivityLiveView.this, deviceDid));
			} else {
				final View dialogView = LayoutInflater.from(ActivityLiveView.this).inflate(R.layout.auth_admin_passwd, null);
				final EditText passwordInput = (EditText) dialogView.findViewById(R.id.edtAdminPassword);
				dialogView.findViewById(R.id.check_auto_login).setVisibility(View.GONE);
				messageDialog = new MessageDialog(ActivityLiveView.this);
				messageDialog.setCancelable(false);
				messageDialog.setCustomContent(dialogView);
				messageDialog.setTitle(getText(R.string.dialog_AuthAdminPasswd));
				messageDialog.setLeftButton(getText(R.string.btn_cancel), null);
				messageDialog.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String adminPwd = passwordInput.getText().toString();
						if (adminPwd.length() == 0) {
							Toast.makeText(ActivityLiveView.this, R.string.tips_input_password, Toast.LENGTH_SHORT).show();
							return;
						}
						changeArmSettingWithPassword(adminPwd);
						requestArmSettingStatus();
					}
				});
				messageDialog.show();
			}
		}
	};
}
