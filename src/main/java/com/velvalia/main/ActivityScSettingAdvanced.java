/*
 * Shows and edits the advanced settings of one camera taken from ActivityMain.devices by index.
 * Device replies arrive on SDK callbacks and are posted to ioCtrlHandler, which parses them on the
 * main thread and updates the controls; user changes become I/O control commands. commandBusy,
 * settingsReady and loadingActive allow one command at a time. Each send shows a waiting dialog
 * with a 15 s timer that closes the screen, and the next info or status reply ends the wait
 * through onSettingsApplied. Wi-Fi credentials and record mode are held locally and sent only on
 * leaving, followed by a device reboot whenever settingsChanged is set.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import app.audio.settings.AecSettings;

import com.lorsatec.sdk.activity.helper.SettingAdvancedHelper;
import com.lorsatec.sdk.cloud.web.JswOmgWebController;
import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLOvDoorBellSetting;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLZenreLinDeviceInfoResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLZenreLinExtendSettingResp;
import com.lorsatec.sdk.p2p.device.ovseries.OTAManager;
import com.zenrelin.wizard.AdvGuideStorageActivity;
import com.zenrelin.wizard.CloudSettingWeb;
import com.smartwares.smartwaresview.gcm.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityScSettingAdvanced extends Activity implements IRecvIOCtrlListener, IAVListener , SettingAdvancedHelper.OnSettingAdvancedHelperListener{
	/**
	 * Timeout for the current wait. refreshDeviceInfo and the send methods start it.
	 * onSettingsApplied or a busy door chime reply cancels and clears it, and its own onFinish
	 * sets it back to null.
	 */
	private CountDownTimer countDownTimer = null;

	/**
	 * The one waiting dialog in use. Each new wait replaces it, and onSettingsApplied, the scan
	 * runnable and the back path dismiss whatever instance it holds at that moment.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Position in ActivityMain.devices, read from the P2PDev_index extra. It stays -1 when the
	 * extra is missing; device then stays null and every device call is skipped.
	 */
	private int deviceIndex = -1; // device index
	private Button backButton, modifyPasswdButton;
	private Button adminPasswdButton, cloudSettingButton;
	private Button wifiSetupButton;
	private Button timeSetupButton;
	private Switch notifyEnable, pushEnable;
	private TextView wifiSsidText;
	private MessageDialog customDialog;
	private EditText wifiNetworkEdit, wifiPasswordEdit;
	/**
	 * SSIDs from the last scan. The list is cleared before each scan and shared with the list
	 * dialog's adapter, so a tapped position maps straight back to its SSID.
	 */
	private ArrayList<String> ssidList = new ArrayList<>();
	private WifiManager wifiManager;
	private WifiScanReceiver wifiScanReceiver;
	private Spinner brightnessSpinner;
	private Spinner framerateSpinner;
	private Spinner recCycleSpinner;
	private Spinner powerSavingSpinner;
    private Switch motionDetect;
	private Switch	statusLed;
	private Spinner ringSpinner;
	private Spinner environmentModeSpinner;
    private Spinner resolutionSpinner;
	private Spinner recordModeSpinner;
	private Spinner bitRateSpinner;
	private Spinner ringtoneSpinner;
	private Spinner volumeSpinner;
	private Switch nightMode;
    private Switch sdcardOverwrite;
	private Switch audioAec;
	private Switch remoteAccess;
	private Button sensorSettingButton;
	private Button pirSettingButton;
	private Button doorbellSettingButton;
	private Button wakeButtonSettingButton;
	private Button systemSettingButton;
	private Button firmwareUpdateButton;
	private TextView deviceTypeText, deviceModelText, deviceVersionText;
	private TextView storageTotalText, storageFreeText;
	private TextView rssiText, hwVerText, batteryLevelText, moduleStatusText;
	private Switch fileDonePush, fileDoneModule;
	private Switch pirPush, doorbellPush;
	private Switch sdErrorPush, sdLowPush;
	private Switch pirModule, doorbellModule;
	private Switch moduleEnable;
    private Switch lowBatteryPush;
	private Spinner timeFormatSpinner;
	private Switch lcdEnable;
	private EditText delayCaptureEdit;
	private EditText resetTimeEdit;
	private EditText ringToneTrackEdit;
	private Switch captureEnable;
	private EditText contrastEdit;
	private EditText brightnessEdit;
	private EditText saturationEdit;
	private EditText contrastNightEdit;
	private EditText brightnessNightEdit;
	private EditText saturationNightEdit;
	private TextView firmwareTipsText;
	private Switch triggerEnable;
	private Spinner relayTrigger1Spinner;
	private Spinner relayTrigger2Spinner;
	private Spinner relayTrigger3Spinner;

	/**
	 * Camera, system and trigger settings from the last extend setting reply. The sensor, PIR,
	 * doorbell, wake button and system dialogs read them, so those dialogs need that reply to have
	 * arrived first.
	 */
	private Ex_IOCTRLZenreLinExtendSettingResp.CameraSetting dayCameraSetting;
	private Ex_IOCTRLZenreLinExtendSettingResp.CameraSetting nightCameraSetting;
	private Ex_IOCTRLZenreLinExtendSettingResp.SystemSetting systemSetting;
	private Ex_IOCTRLZenreLinExtendSettingResp.TriggerSetting pirSetting;
	private Ex_IOCTRLZenreLinExtendSettingResp.TriggerSetting doorbellSetting;
	private Ex_IOCTRLZenreLinExtendSettingResp.TriggerSetting wakeButtonSetting;

	/**
	 * The camera being edited. It is null when no index was passed, and every send checks for that
	 * before touching it.
	 */
	private P2PDev device = null;
	// a command is pending until the device settings are received again
	private boolean commandBusy = false;
	// device settings have been received
	private boolean settingsReady = false;
	// loading dialog is waiting for a device response
	private boolean loadingActive = false;
	// a change that needs a device reboot when leaving
	private boolean settingsChanged = false;
	// first device info fills in the Wi-Fi name and password
	private boolean firstInfoPending = true;
	// no "saved" dialog after the first sync
	private boolean initialSyncPending = true;
	// user touched the record mode spinner
	private boolean recordModeTouched = false;
	// selection comes from the user, not from setSelection
	private boolean spinnerTouched = false;
	// rec cycle spinner is being reset after a cancelled change
	private boolean recCycleReverting = false;

	/**
	 * Last known spinner positions, compared with the new position so that reselecting the same
	 * item sends nothing. The value -1 means nothing selected yet, so the first real selection
	 * always differs.
	 */
	private int resolutionPos = -1, frameratePos = -1, recCyclePos = -1;
	private int brightnessPos = -1, powerSavingPos = -1, ringPos = -1;
	private int recordModePos = -1, environmentModePos = -1, ringtonePos = -1;
	private int volumePos=-1,relay1Pos=-1,relay2Pos=-1,relay3Pos=-1;
	private int doorChimePos = -1;

	/**
	 * Free storage in MB from the latest device info. The firmware upgrade path refuses to start
	 * while it is below 10, which includes the 0 held before any info arrives.
	 */
	private long freeSpace = 0;
	/**
	 * Wi-Fi SSID and password from the first device info. On leaving, the back path compares the
	 * pending values with these to decide whether to send new credentials and reboot.
	 */
	private String savedSsid, savedPassword;
    /**
     * Device password returned by settingHelper when a change is requested. It is written to the
     * device record and the database only when result message 22 reports success.
     */
    private String devicePassword = "";
    /**
     * Wi-Fi password chosen in the Wi-Fi dialog but not yet sent. It starts as the saved password,
     * and the back path sends it only if it differs.
     */
    private String pendingPassword;

    /**
     * Builds and sends the password change requests for this device. It is created in onCreate
     * after device is resolved, so it may hold a null device.
     */
    private SettingAdvancedHelper settingHelper = null;
    /**
     * Forwards an AV event to ioCtrlHandler with the type as the message code and both data ints,
     * so it is handled on the main thread. The handler acts only on the codes its switch lists.
     */
    @Override
    public void updateAVInfo(int type, Object info, int data1, int data2) {
        Message msg = ioCtrlHandler.obtainMessage();
        msg.what = type;
        msg.arg1 = data1;
        msg.arg2 = data2;
        msg.obj = info;
        ioCtrlHandler.sendMessage(msg);
    }

	/**
	 * Resolves the device, binds the views and their listeners, shows or hides rows by device
	 * capability, and then starts the first device info request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_setting_advanced);
		deviceIndex = getIntent().getIntExtra("P2PDev_index", -1);
		if (deviceIndex >= 0) {
			// Uses the device object held by ActivityMain, so a change such as setView_pwd is seen
			// wherever that list is read.
			device = ActivityMain.devices.get(deviceIndex);
			// Replies can arrive from here on; onResume registers again and onPause removes the
			// registration.
			device.regRecvIOCtrlListener(this);
		}
		// Blocks sendCommand and the other send methods until onSettingsApplied clears this after
		// the first device reply.
		commandBusy = true;
        settingHelper = new SettingAdvancedHelper(device, this);
		bindMainViews();
		bindClickListeners();
		updateFeatureVisibility();
		refreshDeviceInfo();
		// Cleared last so that nothing done during set-up counts as a change that would trigger a
		// reboot when leaving.
		settingsChanged = false;
	}

	/**
	 * Dismisses any waiting dialog still showing so it does not outlive the window. Any exception
	 * from dismissing is swallowed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch(Exception e) {
			}
		}
		if (settingHelper != null)
			settingHelper.destroy();
	}

	/**
	 * Routes the hardware back key to onBackPressed, which clicks the back button. Every exit
	 * therefore goes through the Wi-Fi, record mode and reboot logic in backListener.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Stops device callbacks while the screen is not in front; onResume registers them again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(device != null){
            device.unregRecvIOCtrlListener(this);
            device.unregAVListener(this);
        }
    }

	/**
	 * Called from the device layer. It packs the reply type, the event object and the raw bytes
	 * (under the key data) into a message so that ioCtrlHandler parses it on the main thread. A
	 * reply without bytes reaches the handler with data null, and every parsing case skips it.
	 */
	@Override
	public void onRecvIOCtrlData(int type, Object ev, byte[] data) {
		Message msg = ioCtrlHandler.obtainMessage();
		msg.what = type;
		msg.obj = ev;
		if (data != null) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			msg.setData(bundle);
		}
		ioCtrlHandler.sendMessage(msg);
	}

    /**
     * Registers both listeners each time the screen returns to the front, matching the removal in
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(device != null){
            device.regRecvIOCtrlListener(this);
            device.regAVListener(this);
        }
    }

    /**
     * Shows a non-cancellable scanning dialog, registers for scan results and starts a scan. The
     * list dialog opens once, either when the results broadcast arrives or after 7 s, whichever
     * comes first.
     */
    private void startWifiScan(){
        loadingDialog = new LoadingDialog(this, 180000, R.string.tips_scanning, null);
        loadingDialog.setCancelable(false);
        loadingActive = true;
        loadingDialog.show();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        wifiScanReceiver = new WifiScanReceiver();
        // Registered for each scan; wifiScanRunnable unregisters it once the results are read.
        this.registerReceiver(wifiScanReceiver, new IntentFilter( WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Cleared before the scan so the list holds only this scan's results.
        ssidList.clear();
        wifiManager.startScan();
        // fall back to the current results if no scan broadcast arrives
        ioCtrlHandler.postDelayed(wifiScanRunnable ,7000);
    }

	/**
	 * Bind Click Listeners
	 */
	private void bindClickListeners() {
		// Switches use click listeners rather than checked-change listeners. As a result,
		// setChecked calls made while syncing from device info never send a command back. The
		// remote access switch gets its listener in updateFeatureVisibility, and only when the
		// device supports it.
		backButton.setOnClickListener(backListener);
		modifyPasswdButton.setOnClickListener(modifyPasswdListener);
		adminPasswdButton.setOnClickListener(adminPasswdListener);
		cloudSettingButton.setOnClickListener(cloudListener);
		wifiSetupButton.setOnClickListener(modifyWifiListener);

		timeSetupButton.setOnClickListener(syncTimeListener);
		sensorSettingButton.setOnClickListener(sensorSettingListener);
		pirSettingButton.setOnClickListener(pirSettingListener);
		doorbellSettingButton.setOnClickListener(doorbellSettingListener);
		wakeButtonSettingButton.setOnClickListener(wakeButtonListener);
		systemSettingButton.setOnClickListener(systemSettingListener);
		firmwareUpdateButton.setOnClickListener(firmwareListener);
		notifyEnable.setOnClickListener(notifyEnableListener);
		motionDetect.setOnClickListener(pirEnableListener);
		nightMode.setOnClickListener(nightModeListener);
		statusLed.setOnClickListener(statusLedListener);
        sdcardOverwrite.setOnClickListener(sdcardOverwriteListener);
        audioAec.setOnClickListener(audioAecListener);
   }

    /**
     * Looks up every view of the main layout. It must run before bindClickListeners and
     * updateFeatureVisibility, which use these fields. volumeSpinner starts as the main layout's
     * volume spinner, but the PIR and doorbell dialogs reassign it later.
     */
    private void bindMainViews() {
		backButton = (Button) findViewById(R.id.btn_back);
		wifiSetupButton = (Button) findViewById(R.id.btnWiFiSetup);
		timeSetupButton = (Button) findViewById(R.id.btnTimeSetup);
		sensorSettingButton = (Button) findViewById(R.id.btnSensorSetting);
		pirSettingButton = (Button) findViewById(R.id.btnPirSetting);
		doorbellSettingButton = (Button) findViewById(R.id.btnDoorbellSetting);
		wakeButtonSettingButton = (Button) findViewById(R.id.btnWakeButtonSetting);
		systemSettingButton = (Button) findViewById(R.id.btnSystemSetting);
		firmwareUpdateButton = (Button) findViewById(R.id.btnFirmwareUpdate);
		modifyPasswdButton = (Button) findViewById(R.id.btnModifyPasswd);
		adminPasswdButton = (Button) findViewById(R.id.btnAdminPasswd);
		cloudSettingButton = (Button) findViewById(R.id.btnCloudSetting);
		notifyEnable = (Switch) findViewById(R.id.switch_Notify_Enable);
		motionDetect = (Switch) findViewById(R.id.switch_PIR_Enable);
		nightMode = (Switch) findViewById(R.id.switchNightMode);
		statusLed = (Switch) findViewById(R.id.switchStatusLed);
        sdcardOverwrite = (Switch) findViewById(R.id.switch_sdcard_overwrite_Enable);
        audioAec = (Switch) findViewById(R.id.switch_audio_aec);
        remoteAccess = (Switch) findViewById(R.id.switch_device_remote_access);
        wifiSsidText = (TextView) findViewById(R.id.txtWiFiSSID);
		deviceTypeText = (TextView) findViewById(R.id.txtDeviceType);
		deviceModelText = (TextView) findViewById(R.id.txtDeviceModel);
		deviceVersionText = (TextView) findViewById(R.id.txtDeviceVersion);
		storageTotalText = (TextView) findViewById(R.id.txtStorageTotalSize);
		storageFreeText = (TextView) findViewById(R.id.txtStorageFreeSize);
		rssiText = (TextView) findViewById(R.id.txtRssi);
		hwVerText = (TextView) findViewById(R.id.txtHwVer);
		batteryLevelText = (TextView) findViewById(R.id.txtBatteryLevel);
		moduleStatusText = (TextView) findViewById(R.id.txtModuleStatus);
		firmwareTipsText = (TextView) findViewById(R.id.txtFirmwareUpdateTips);
		brightnessSpinner = (Spinner) findViewById(R.id.spinBrightness);
		powerSavingSpinner = (Spinner) findViewById(R.id.spinPower);
		ringSpinner = (Spinner) findViewById(R.id.spinRing);
		framerateSpinner = (Spinner) findViewById(R.id.spinFramerate);
		recCycleSpinner = (Spinner) findViewById(R.id.spinRecCycle);
		resolutionSpinner = (Spinner) findViewById(R.id.spinResolution);
		recordModeSpinner = (Spinner) findViewById(R.id.spinRecordMode);
		bitRateSpinner = (Spinner) findViewById(R.id.spinBitRate);
		environmentModeSpinner = (Spinner) findViewById(R.id.spinEnvironmentMode);
		ringtoneSpinner = (Spinner) findViewById(R.id.spinRingtone);
		volumeSpinner = (Spinner) findViewById(R.id.spinVolume);
		relayTrigger1Spinner = (Spinner) findViewById(R.id.spinLock1);
		relayTrigger2Spinner = (Spinner) findViewById(R.id.spinLock2);
		relayTrigger3Spinner = (Spinner) findViewById(R.id.spinDoorbell);
		doorChimeRingtoneSpinner = (Spinner) findViewById(R.id.spinDoorChimeRingtone);
	}

	/**
	 * Fills the Wi-Fi dialog with the SSID shown on screen and the pending password, and wires its
	 * scan and show-password buttons. The dialog's OK handler and the scan list both read the
	 * fields set here.
	 */
	private void bindWifiDialogViews(View view) {
		wifiNetworkEdit = (EditText) view.findViewById(R.id.editNetwork);
		wifiNetworkEdit.setText(wifiSsidText.getText().toString());
		// Clears the hint while the field has focus and restores it when focus leaves.
		wifiNetworkEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					wifiNetworkEdit.setHint(R.string.sc_network_hint);
				} else {
					wifiNetworkEdit.setHint("");
				}
			}
		});
		wifiPasswordEdit = (EditText) view.findViewById(R.id.editPassword);
		// The password field starts from pendingPassword, so reopening the dialog shows what was
		// typed before rather than the password from the first info.
		wifiPasswordEdit.setText(pendingPassword);
		wifiPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					wifiPasswordEdit.setHint(R.string.sc_password_hint);
				} else {
					wifiPasswordEdit.setHint("");
				}
			}
		});
		// Starts a scan whose list dialog writes the picked SSID back into wifiNetworkEdit.
		ImageButton wifiSearchButton = (ImageButton) view.findViewById(R.id.btnSearchWifi);
		wifiSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startWifiScan();
			}
		});
		ImageButton wifiPasswordButton = (ImageButton) view.findViewById(R.id.btnShowPassword);
		wifiPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between hidden and visible password input by comparing the exact input
				// type value, then swaps the eye icon. The allowed-character filter is set again
				// after the type change, and the cursor moves to the end of the text.
				if (wifiPasswordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
					wifiPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					wifiPasswordButton.setImageResource(R.drawable.icon_eye_show_field);
				} else {
					wifiPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					wifiPasswordButton.setImageResource(R.drawable.icon_eye_hide_field);
				}
				wifiPasswordEdit.setFilters(new InputFilter[]{passwordFilter});
				wifiPasswordEdit.setSelection(wifiPasswordEdit.getText().length());
			}
		});
	}

	/**
	 * Fills the sensor dialog's six fields from the day and night camera settings of the last
	 * extend setting reply. Each field hides the keyboard when it loses focus.
	 */
	private void bindCameraViews(View view) {
		contrastEdit = (EditText) view.findViewById(R.id.editContrast);
		contrastEdit.setOnFocusChangeListener(focusListener);
		contrastEdit.setText("" + dayCameraSetting.contrast);
		brightnessEdit = (EditText) view.findViewById(R.id.editBrightness);
		brightnessEdit.setOnFocusChangeListener(focusListener);
		brightnessEdit.setText("" + dayCameraSetting.brightness);
		saturationEdit = (EditText) view.findViewById(R.id.editSaturation);
		saturationEdit.setOnFocusChangeListener(focusListener);
		saturationEdit.setText("" + dayCameraSetting.saturation);
		contrastNightEdit = (EditText) view.findViewById(R.id.editContrastNight);
		contrastNightEdit.setOnFocusChangeListener(focusListener);
		contrastNightEdit.setText("" + nightCameraSetting.contrast);
		brightnessNightEdit = (EditText) view.findViewById(R.id.editBrightnessNight);
		brightnessNightEdit.setOnFocusChangeListener(focusListener);
		brightnessNightEdit.setText("" + nightCameraSetting.brightness);
		saturationNightEdit = (EditText) view.findViewById(R.id.editSaturationNight);
		saturationNightEdit.setOnFocusChangeListener(focusListener);
		saturationNightEdit.setText("" + nightCameraSetting.saturation);
	}

	/**
	 * Fills the PIR dialog from pirSetting. The detail section is shown only while the trigger
	 * switch is on, and its visibility follows the switch as it changes.
	 */
	private void bindPirViews(View view) {
		final ScrollView pirShowView = (ScrollView) view.findViewById(R.id.pirShowView);
		pirShowView.setVisibility(pirSetting.enable?View.VISIBLE:View.INVISIBLE);
		// triggerEnable, captureEnable and the other shared fields are reassigned by each trigger
		// dialog, so they always refer to the dialog opened last; the save handler reads them from
		// there.
		triggerEnable = (Switch) view.findViewById(R.id.switchEnable);
		triggerEnable.setChecked(pirSetting.enable);
		triggerEnable.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				pirShowView.setVisibility(isChecked?View.VISIBLE:View.INVISIBLE);
			}
		});
		captureEnable = (Switch) view.findViewById(R.id.switchCaptureEnable);
		captureEnable.setChecked(pirSetting.enableCapture);

		// Reuses the volumeSpinner field for the dialog's sensitivity spinner. From here on, that
		// field points at the dialog's spinner and not at the main layout's volume spinner.
		volumeSpinner = (Spinner) view.findViewById(R.id.spinSensitivity);
		initDialogSensitivitySpinner();
		delayCaptureEdit = (EditText) view.findViewById(R.id.editDelayCaptureTime);
		delayCaptureEdit.setOnFocusChangeListener(focusListener);
		delayCaptureEdit.setText("" + pirSetting.delayCaptureTime);
		resetTimeEdit = (EditText) view.findViewById(R.id.editResetTime);
		resetTimeEdit.setOnFocusChangeListener(focusListener);
		resetTimeEdit.setText("" + pirSetting.resetTime);
		lcdEnable = (Switch) view.findViewById(R.id.switchLcdEnable);
		lcdEnable.setChecked(pirSetting.lcd);
		pushEnable = (Switch) view.findViewById(R.id.switchPushEnable);
		pushEnable.setChecked(pirSetting.getPushAlarm().enable);
		pirPush = (Switch) view.findViewById(R.id.switchPirPush);
		pirPush.setChecked(pirSetting.getPushAlarm().pir);
		fileDonePush = (Switch) view.findViewById(R.id.switchFileDonePush);
		fileDonePush.setChecked(pirSetting.getPushAlarm().fileDone);
		moduleEnable = (Switch) view.findViewById(R.id.switchModuleEnable);
		moduleEnable.setChecked(pirSetting.getModuleAlarm().enable);
		pirModule = (Switch) view.findViewById(R.id.switchPirModule);
		pirModule.setChecked(pirSetting.getModuleAlarm().pir);
		fileDoneModule = (Switch) view.findViewById(R.id.switchFileDoneModule);
		fileDoneModule.setChecked(pirSetting.getModuleAlarm().fileDone);
	}
// doorbell
	private void bindDoorbellViews(View view) {
		final ScrollView doorbellShowView = (ScrollView) view.findViewById(R.id.doorbellShowView);
		doorbellShowView.setVisibility(doorbellSetting.enable?View.VISIBLE:View.INVISIBLE);
		triggerEnable = (Switch) view.findViewById(R.id.switchEnable);
		triggerEnable.setChecked(doorbellSetting.enable);
		triggerEnable.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				doorbellShowView.setVisibility(isChecked?View.VISIBLE:View.INVISIBLE);
			}
		});
		captureEnable = (Switch) view.findViewById(R.id.switchCaptureEnable);
		captureEnable.setChecked(doorbellSetting.enableCapture);

		// As in the PIR dialog, volumeSpinner is pointed at this dialog's spinner.
		// initDialogVolumeSpinner then selects doorbellSetting.volume as a 0-based position.
		volumeSpinner = (Spinner) view.findViewById(R.id.spinVolume);
		initDialogVolumeSpinner();
		delayCaptureEdit = (EditText) view.findViewById(R.id.editDelayCaptureTime);
		delayCaptureEdit.setOnFocusChangeListener(focusListener);
		delayCaptureEdit.setText("" + doorbellSetting.delayCaptureTime);
		resetTimeEdit = (EditText) view.findViewById(R.id.editResetTime);
		resetTimeEdit.setOnFocusChangeListener(focusListener);
		resetTimeEdit.setText("" + doorbellSetting.resetTime);
		lcdEnable = (Switch) view.findViewById(R.id.switchLcdEnable);
		lcdEnable.setChecked(doorbellSetting.lcd);
		ringToneTrackEdit = (EditText) view.findViewById(R.id.editRingToneTrack);
		ringToneTrackEdit.setOnFocusChangeListener(focusListener);
		ringToneTrackEdit.setText("" + doorbellSetting.track);
		pushEnable = (Switch) view.findViewById(R.id.switchPushEnable);
		pushEnable.setChecked(doorbellSetting.getPushAlarm().enable);
		doorbellPush = (Switch) view.findViewById(R.id.switchDoorbellPush);
		doorbellPush.setChecked(doorbellSetting.getPushAlarm().doorbell);
		fileDonePush = (Switch) view.findViewById(R.id.switchFileDonePush);
		fileDonePush.setChecked(doorbellSetting.getPushAlarm().fileDone);
		moduleEnable = (Switch) view.findViewById(R.id.switchModuleEnable);
		moduleEnable.setChecked(doorbellSetting.getModuleAlarm().enable);
		doorbellModule = (Switch) view.findViewById(R.id.switchDoorbellModule);
		doorbellModule.setChecked(doorbellSetting.getModuleAlarm().doorbell);
		fileDoneModule = (Switch) view.findViewById(R.id.switchFileDoneModule);
		fileDoneModule.setChecked(doorbellSetting.getModuleAlarm().fileDone);
	}

	/**
	 * Fills the wake button dialog from wakeButtonSetting. It has no spinner and no track field,
	 * so the save handler sends only the switches and the two times.
	 */
	private void bindWakeButtonViews(View view) {
		final ScrollView showView = (ScrollView) view.findViewById(R.id.wakeButtonShowView);
		showView.setVisibility(wakeButtonSetting.enable?View.VISIBLE:View.INVISIBLE);
		triggerEnable = (Switch) view.findViewById(R.id.switchEnable);
		triggerEnable.setChecked(wakeButtonSetting.enable);
		triggerEnable.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				showView.setVisibility(isChecked?View.VISIBLE:View.INVISIBLE);
			}
		});
		captureEnable = (Switch) view.findViewById(R.id.switchCaptureEnable);
		captureEnable.setChecked(wakeButtonSetting.enableCapture);
		delayCaptureEdit = (EditText) view.findViewById(R.id.editDelayCaptureTime);
		delayCaptureEdit.setOnFocusChangeListener(focusListener);
		delayCaptureEdit.setText("" + wakeButtonSetting.delayCaptureTime);
		resetTimeEdit = (EditText) view.findViewById(R.id.editResetTime);
		resetTimeEdit.setOnFocusChangeListener(focusListener);
		resetTimeEdit.setText("" + wakeButtonSetting.resetTime);
		lcdEnable = (Switch) view.findViewById(R.id.switchLcdEnable);
		lcdEnable.setChecked(wakeButtonSetting.lcd);
		pushEnable = (Switch) view.findViewById(R.id.switchPushEnable);
		pushEnable.setChecked(wakeButtonSetting.getPushAlarm().enable);
		fileDonePush = (Switch) view.findViewById(R.id.switchFileDonePush);
		fileDonePush.setChecked(wakeButtonSetting.getPushAlarm().fileDone);
		moduleEnable = (Switch) view.findViewById(R.id.switchModuleEnable);
		moduleEnable.setChecked(wakeButtonSetting.getModuleAlarm().enable);
		fileDoneModule = (Switch) view.findViewById(R.id.switchFileDoneModule);
		fileDoneModule.setChecked(wakeButtonSetting.getModuleAlarm().fileDone);
	}

	/**
	 * Fills the system dialog's time format spinner and alarm switches from systemSetting.
	 * pushEnable is shared with the trigger dialogs and here means the system alarm switch.
	 */
	private void bindSystemViews(View view2) {
		timeFormatSpinner = (Spinner) view2.findViewById(R.id.spinTimeFormat);
		initTimeFormatSpinner();
		pushEnable = (Switch) view2.findViewById(R.id.switchPushEnable);
		pushEnable.setChecked(systemSetting.alarm.enable);
		lowBatteryPush = (Switch) view2.findViewById(R.id.switchLowBatteryPush);
		lowBatteryPush.setChecked(systemSetting.alarm.lowBattery);
		sdErrorPush = (Switch) view2.findViewById(R.id.switchSdErrorPush);
		sdErrorPush.setChecked(systemSetting.alarm.sdError);
		sdLowPush = (Switch) view2.findViewById(R.id.switchSdLowPush);
		sdLowPush.setChecked(systemSetting.alarm.sdLow);
	}
	/**
	 * Main Button Click Event
	 */
//	Modify wifi
	private View.OnClickListener modifyWifiListener = new View.OnClickListener() {
		// Opens the Wi-Fi dialog; its result is only stored locally until the user leaves the
		// screen.
		@Override
		public void onClick(View v) {
			showModifyWifiDialog(); // layout/modify_wifi
		}
	};
//	sync the device clock
	private View.OnClickListener syncTimeListener = new View.OnClickListener() {
		// Asks the device to sync its clock, then requests device info again. That shows the
		// waiting dialog and ends with the saved dialog once the reply arrives.
		@Override
		public void onClick(View v) {
			if (device != null) {
				device.syncDateTime();
			}
			refreshDeviceInfo();
		}
	};

	/**
	 * Accepts typed or pasted text only when every character appears in the rule_wifi_password
	 * string. Returning null keeps the input as is; returning an empty string drops the whole
	 * insert. For example, pasting three characters where one is not in the list inserts none of
	 * them.
	 */
	private InputFilter passwordFilter = new InputFilter() {
		@Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			String disableStr = getText(R.string.rule_wifi_password).toString();
			char[] disableChar = disableStr.toCharArray();
			for (int i = start; i < end; i++) {
				String code = String.valueOf(source.charAt(i));
				String disable = new String(disableChar);
				if (!disable.contains(code)) {
					return "";
				}
			}
			return null;
		}
	};

	private View.OnClickListener cloudListener = new View.OnClickListener() {
		// Picks the cloud screen by login state. When already logged in, it opens the storage
		// guide; otherwise it opens the cloud login web page with its URL and exit text. The
		// device id, name and view password are set on the web controller first, and nothing opens
		// without a device.
		@Override
		public void onClick(View view) {
			JswOmgWebController web = JswOmgWebController.getWebController(ActivityScSettingAdvanced.this,
					ActivityScSettingAdvanced.this.getString(R.string.config_cloud_server_domain));
			// Login state is read before the device check; with no device, the method returns
			// without opening anything.
			boolean isLogined = web.isLogined();
			if (device == null) {
				return;
			}
			web.setDid(device.getDev_id1());
			web.setName(device.getCam_name());
			web.setPassword(device.getView_pwd());
			if (isLogined) {
				Intent intent = new Intent();
				intent.setClass(ActivityScSettingAdvanced.this, AdvGuideStorageActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				ActivityScSettingAdvanced.this.startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(ActivityScSettingAdvanced.this, CloudSettingWeb.class);
				Bundle bundle = new Bundle();
				bundle.putString("loadUrl", web.getAdvSettingLoginUrl());
				bundle.putString("exitString", ActivityScSettingAdvanced.this.getString(R.string.exit_cloud_setting_login));
				intent.putExtras(bundle);
				ActivityScSettingAdvanced.this.startActivity(intent);

			}
		}
	};

	private View.OnClickListener sensorSettingListener = new View.OnClickListener() {
		// Each of these buttons opens its settings dialog. The rows holding them are shown only
		// when the device reports that feature.
		@Override
		public void onClick(View view) {
			showSensorDialog();
		}
	};

	private View.OnClickListener pirSettingListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showPirDialog();
		}
	};

	private View.OnClickListener doorbellSettingListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showDoorbellDialog();
		}
	};

	private View.OnClickListener wakeButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showWakeButtonDialog();
		}
	};

	private View.OnClickListener systemSettingListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showSystemSettingDialog();
		}
	};
	private View.OnClickListener firmwareListener = new View.OnClickListener() {
		// Works in two modes chosen by the button text. While the button reads the check label, it
		// asks the server for a newer image. Any other text means an image is ready locally, and
		// the click starts the device upgrade.
		@Override
		public void onClick(View view) {
			Button button = (Button) view;
			// Equality with the check string decides the mode, so the label set by
			// checkLocalFirmware and by the download result is what switches this button into
			// upgrade mode.
			if (button.getText().equals(getString(R.string.sc_check))) {
				loadingDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 180000, R.string.tips_checking_for_updtaes);
				loadingDialog.setCancelable(false);
				loadingActive = true;
				loadingDialog.show();
				otaManager.checkServer(new OTAManager.OnCheckListener() {
					@Override
					public void onCheckResult(final int result, final String message) {
						loadingActive = false;
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						int msgId = R.string.tips_check_for_updtaes_fail;
						// Result codes: -4 and 2 both mean the newest image is installed, 1 means
						// a newer one exists and opens the download prompt, and anything else
						// shows the check failure tip. For example, result 1 returns before the
						// tip dialog is built.
						if (result == -4){
							msgId = R.string.tips_latest_update_have_been_installed;
						} else if (result == 1) {
							showFirmwareDownloadDialog();
							return;
						} else if (result == 2) {
							msgId = R.string.tips_latest_update_have_been_installed;
						}
						// The tip reuses loadingDialog as a short non-cancellable notice.
						loadingDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 2, msgId, false);
						loadingDialog.setCancelable(false);
						loadingDialog.show();
					}
				});
			} else {
				// freeSpace is in MB, as reported by the last device info. Below 10 the upgrade is
				// refused with the no-SD-card dialog, and no progress dialog is created.
				if (freeSpace < 10) {
					showNoSdCardDialog();
					return;
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = new ProgressDialog(ActivityScSettingAdvanced.this, android.R.style.Theme_Holo_Light_Dialog);
				progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// Hides the count text so only the bar and the message show.
				progressDialog.setProgressNumberFormat(null);
				progressDialog.setCancelable(false);
				progressDialog.setProgress(0);
				progressDialog.setMessage(getResources().getString(R.string.sc_firmware_updating));
				progressDialog.show();
				TextView textView = (TextView) progressDialog.findViewById(android.R.id.message);
				if (textView != null) {
					textView.setGravity(Gravity.CENTER);
				}
				// Keeps the screen on while the upgrade runs.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				otaManager.startUpgrade(new OTAManager.OnOTAListener() {
					@Override
					public void onProgressUpdate(int progress) {
						if (progressDialog != null) {
							progressDialog.setProgress(progress);
						}
					}

					@Override
					public void onResult(int result) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// Result 0 is success and closes the screen, which through finish also
						// destroys the OTA manager. Any other result leaves the screen open with a
						// failure toast.
						if (result == 0) {
							ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_update_firmware_success).toString());
							finish();
						} else {
							ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_firmware_update_fail).toString());
						}
					}
				});
			}
		}
	};

	/**
	 * Auth admin password
	 */
	private void unlockAdminPassword() {
		// Sends the admin unlock on a new thread so finish does not wait for the device call.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(device != null){
					device.snedAuthenticateAdminPasswordUnlock();
				}
			}
		}).start();
	}

	/**
	 * Hides the soft keyboard when a dialog field loses focus.
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				hideKeyboard(v);
			}
		}

	};

	private void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// a field that cannot be read as a number counts as out of range
	private int parseFieldValue(EditText edit) {
		try {
			return Integer.parseInt(edit.getText().toString());
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	// the main layout's volume spinner; the volumeSpinner field may point at a dialog's spinner
	private Spinner mainVolumeSpinner() {
		return (Spinner) findViewById(R.id.spinVolume);
	}

	/**
	 * Maps a spinner position to a 0–255 brightness in steps of 43, clamped at both ends. Position
	 * 3 gives 129; position 6 gives 258, clamped to 255.
	 */
	private byte indexToBrightness(int brightness) {
		int value = brightness * 43;
		if (value < 0) {
			value = 0;
		}
		return (byte) (value > 255 ? 255 : value);
	}

	/**
	 * Reverses indexToBrightness by integer division by 42, clamped to 0..6. 129/42 gives 3 and
	 * 255/42 gives 6, so every value from indexToBrightness maps back to its own position; 215,
	 * for example, gives 5.
	 */
	private int brightnessToIndex(int brightness) {
		int index = brightness / 42;
		if (index < 0) {
			index = 0;
		}
		return index >= 6 ? 6 : index;
	}

	/**
	 * Maps positions 0..2 to 30, 60 or 90, and any other position to 120; savingTimeToIndex
	 * reverses it.
	 */
	private byte indexToPowerSaving(int pos) {
		byte powerSaving = 30;
		if (0 == pos) {
			powerSaving = 30;
		} else if (1 == pos) {
			powerSaving = 60;
		} else if (2 == pos) {
			powerSaving = 90;
		} else {
			powerSaving = 120;
		}

		return powerSaving;
	}

	/**
	 * Position 0 sends 1, position 1 sends 2, and any other position sends 5.
	 */
	private byte indexToFramerate(int pos) {
		byte framerate = 5;
		if (pos == 0) {
			framerate = 1;
		} else if (1 == pos) {
			framerate = 2;
		}
		return framerate;
	}

	/**
	 * Buckets a reported frame rate: below 15 is position 0, 15 to 29 is 1, and 30 and above is 2.
	 * For example, 20 gives 1.
	 */
	private int framerateToIndex(int framerate) {
		int pos = 0;
		if (framerate < 15) {
			pos = 0;
		} else if (framerate < 30) {
			pos = 1;
		} else {
			pos = 2;
		}
		return pos;
	}

	/**
	 * Positions 0 to 3 map to 5, 10, 15 and 30, and any other position maps to 60.
	 */
	private byte indexToRecCycle(int pos) {
		byte cycle = 60;
		if (pos == 0) {
			cycle = 5;
		} else if (1 == pos) {
			cycle = 10;
		} else if (2 == pos) {
			cycle = 15;
		} else if (3 == pos) {
			cycle = 30;
		} else {
			cycle = 60;
		}
		return cycle;
	}

	/**
	 * Reverses indexToRecCycle by rounding up to the next step. 5 or less is 0, up to 10 is 1, up
	 * to 15 is 2, up to 30 is 3, and more is 4. For example, 20 gives 3, shown as the 30 entry.
	 */
	private int recCycleToIndex(int recCycle) {
		int pos = 0;
		if (recCycle <= 5) {
			pos = 0;
		} else if (recCycle <= 10) {
			pos = 1;
		} else if (recCycle <= 15) {
			pos = 2;
		} else if (recCycle <= 30) {
			pos = 3;
		} else {
			pos = 4;
		}
		return pos;
	}

	/**
	 * Rounds a saving time up to the next spinner step. 30 or less is 0, up to 60 is 1, up to 90
	 * is 2, and more is 3. For example, 45 gives 1, the 60 entry.
	 */
	private int savingTimeToIndex(int savingTime) {
		int index = 0;
		if (savingTime <= 30) {
			index = 0;
		} else if (savingTime <= 60) {
			index = 1;
		} else if (savingTime <= 90) {
			index = 2;
		} else {
			index = 3;
		}
		return index;
	}

	/**
	 * Positions 1 and 2 send 2 and 3; position 0 and anything else send 1. ringToIndex undoes it.
	 */
	private byte indexToRing(int pos) {
		byte ring = 1;
		switch (pos) {
			case 2: ring = 3;break;
			case 1: ring = 2;break;
			default: ring = 1;break;
		}
		return ring;
	}

	/**
	 * Buckets a bit rate by the upper bounds 512, 1024, 1536, 2048 and 3072, giving 0 to 4, and
	 * gives 5 above that. For example, 2000 gives 3.
	 */
	private int bitRateToIndex(int bitRate) {
		int pos = 0;
		if (bitRate <= 512) {
			pos = 0;
		} else if (bitRate <= 1024) {
			pos = 1;
		} else if (bitRate <= 1536) {
			pos = 2;
		} else if (bitRate <= 2048) {
			pos = 3;
		} else if (bitRate <= 3072) {
			pos = 4;
		} else {
			pos = 5;
		}
		return pos;
	}

	/**
	 * Position 1 sends 2 and every other position sends 1. sensorFrequencyToIndex maps 2 back to 1
	 * and anything else to 0.
	 */
	private byte indexToEnvironmentMode(int pos) {
		byte mode = 1;
		if (pos == 1) {
			mode = 2;
		} else {
			mode = 1;
		}
		return mode;
	}

	private int sensorFrequencyToIndex(int frequency) {
		int pos = 0;
		if (frequency == 2) {
			pos = 1;
		} else {
			pos = 0;
		}
		return pos;
	}

	/**
	 * Reported 3 and 2 give positions 2 and 1; 1 or any unknown value falls back to position 0.
	 */
	private int ringToIndex(int ring) {
		int index = 0;
		switch (ring) {
			case 3: index = 2;break;
			case 2: index = 1;break;
		}
		return index;
	}

	/**
	 * Positions 1 and 2 send 3 and 5; position 0 and anything else send 1. relayTriggerToIndex
	 * reverses it and shows any other value as position 0.
	 */
	private byte indexToRelayDuration(int pos) {
		byte ret = 1;
		if (pos == 1) {
			ret = 3;
		} else if (pos == 2) {
			ret = 5;
		}
		return ret;
	}

	private int relayTriggerToIndex(int trigger) {
		int index = 0;
		if (trigger == 3) {
			index = 1;
		} else if (trigger == 5) {
			index = 2;
		}
		return index;
	}

	/**
	 * Created along with the activity on the main thread, so every reply posted from the device
	 * layer is handled there. Raw reply bytes come from the message bundle under data and stay
	 * null when none were attached.
	 */
	private Handler ioCtrlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] data = null;
			Bundle bundle = msg.getData();
			if (bundle != null) {
				data = bundle.getByteArray("data");
			}
			switch (msg.what) {
			case 50: // admin password change result
                // Only the first byte is read: zero shows the saved dialog, anything else a
                // failure toast.
                if (data != null) {
                    if (data[0] != 0) {
                        ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_fail_set_admin_password).toString());
                    } else {
                        loadingDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 1, R.string.tips_save7, false);
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
					}
                }
				break;
			case 22: // device password change result
				// On success (first byte 0), the new password is applied to the in-memory device,
				// stored encoded in the TabCameras row, and pushed to the cloud entry when logged
				// in. A storage or cloud failure is only logged, and the saved dialog still shows.
				if (data != null) {
					if (data[0] == 0 && device != null) {
						device.setView_pwd(devicePassword);
						ContentValues values = new ContentValues();
						values.put("view_pwd", DatabaseHelper.encodeString(devicePassword));
						try {
							DatabaseHelper.update(ActivityScSettingAdvanced.this, "TabCameras", values, (int) device.get_id());
							JswOmgWebController web = JswOmgWebController.getWebController(ActivityScSettingAdvanced.this,
									getString(R.string.config_cloud_server_domain));
							if (web.isLogined()) {
								web.setDid(device.getDev_id1());
								web.setName(device.getCam_name());
								web.setPassword(device.getView_pwd());
								web.editDid();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						loadingDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 1, R.string.tips_save7, false);
						loadingDialog.setCancelable(false);
						loadingDialog.show();
					} else {
						ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_fail_set_password).toString());
					}
				}
				break;
			case 6: // device info
				// Each sync is built around this reply. It refreshes the labels and sets every
				// control that differs from the device. It then either asks for the extend
				// settings or, when they are not supported, marks the sync as done.
				if (data != null) {
					Ex_IOCTRLZenreLinDeviceInfoResp info = new Ex_IOCTRLZenreLinDeviceInfoResp();
					info.setData(data, 0);
					// Storage totals and free space are shown in MB as reported.
					deviceTypeText.setText(info.getDeviceType());
					deviceModelText.setText("CAM(" + info.getFWVersion() + ")");
					deviceVersionText.setText("MCU(" + info.getMcuVersion() + ")");
					storageTotalText.setText(info.getTotal() + " MB");
					freeSpace = info.getFree();
					storageFreeText.setText(freeSpace + " MB");
					// Only the first info sets the Wi-Fi name and password, so a later refresh
					// never overwrites credentials the user has typed but not yet sent.
					if (firstInfoPending) {
						firstInfoPending = false;
						wifiSsidText.setText(info.getSsid());
						savedSsid = info.getSsid();
						savedPassword = info.getPassword();
						pendingPassword = savedPassword;
					}
					// Each control is updated only when it differs. setSelection from here never
					// sets spinnerTouched, so the onItemSelected that follows records the position
					// without sending a command back.
					if (brightnessToIndex(info.getBrightness()) != brightnessSpinner.getSelectedItemPosition()) {
						brightnessSpinner.setSelection(brightnessToIndex(info.getBrightness()));
					}
					if (savingTimeToIndex(info.getSavingTime()) != powerSavingSpinner.getSelectedItemPosition()) {
						powerSavingSpinner.setSelection(savingTimeToIndex(info.getSavingTime()));
					}
					if (ringToIndex(info.getRing()) != ringSpinner.getSelectedItemPosition()) {
						ringSpinner.setSelection(ringToIndex(info.getRing()));
					}
					if (framerateToIndex(info.getFramerate()) != framerateSpinner.getSelectedItemPosition()) {
						framerateSpinner.setSelection(framerateToIndex(info.getFramerate()));
					}
					if (recCycleToIndex(info.getRecCycle()) != recCycleSpinner.getSelectedItemPosition()) {
						recCycleSpinner.setSelection(recCycleToIndex(info.getRecCycle()));
					}
					if (bitRateToIndex(info.getBitRate()) != bitRateSpinner.getSelectedItemPosition()) {
						bitRateSpinner.setSelection(bitRateToIndex(info.getBitRate()));
					}
					if (sensorFrequencyToIndex(info.getSensorFrequency()) != environmentModeSpinner.getSelectedItemPosition()) {
						environmentModeSpinner.setSelection(sensorFrequencyToIndex(info.getSensorFrequency()));
					}
					if (info.getResolution() != resolutionSpinner.getSelectedItemPosition()) {
						resolutionSpinner.setSelection(info.getResolution());
					}
					// The ringtone spinner is 0-based while the device track is 1-based, so track
					// 3 selects position 2.
					if (info.getDoorBellTrack() != ringtoneSpinner.getSelectedItemPosition() + 1) {
						ringtoneSpinner.setSelection(info.getDoorBellTrack() - 1);
					}
					if (info.getDoorBellVolume() != mainVolumeSpinner().getSelectedItemPosition()) {
						mainVolumeSpinner().setSelection(info.getDoorBellVolume());
					}
					if (relayTriggerToIndex(info.getRelayTrigger(0)) != relayTrigger1Spinner.getSelectedItemPosition()) {
						relayTrigger1Spinner.setSelection(relayTriggerToIndex(info.getRelayTrigger(0)));
					}
					if (relayTriggerToIndex(info.getRelayTrigger(1)) != relayTrigger2Spinner.getSelectedItemPosition()) {
						relayTrigger2Spinner.setSelection(relayTriggerToIndex(info.getRelayTrigger(1)));
					}
					if (relayTriggerToIndex(info.getRelayTrigger(2)) != relayTrigger3Spinner.getSelectedItemPosition()) {
						relayTrigger3Spinner.setSelection(relayTriggerToIndex(info.getRelayTrigger(2)));
					}
					// 0xFE (no track set) and 0xFF are no position of the list
					if (info.getRF433DCTracks() < doorChimeRingtoneSpinner.getCount()
							&& info.getRF433DCTracks() != doorChimeRingtoneSpinner.getSelectedItemPosition()) {
						doorChimeRingtoneSpinner.setSelection(info.getRF433DCTracks());
					}
					if (info.getRF433DCTracks() < doorChimeRingtoneSpinner.getCount()) {
						doorChimePos = info.getRF433DCTracks();
					}
					// setChecked does not fire the click listeners bound to these switches, so
					// syncing them sends nothing.
					if (info.isNotifyEnable() != notifyEnable.isChecked()) {
						notifyEnable.setChecked(info.isNotifyEnable());
					}

                    if(info.isSdcardOverwrite() != sdcardOverwrite.isChecked()){
                        sdcardOverwrite.setChecked(info.isSdcardOverwrite());
                    }

					if (info.isMotionDetect() != motionDetect.isChecked()) {
						motionDetect.setChecked(info.isMotionDetect());
					}
					if (info.isWhiteLightEnabled() != nightMode.isChecked()){
						nightMode.setChecked(info.isWhiteLightEnabled());
					}
					if (info.isBlueAndRedLightEnabled() != statusLed.isChecked()) {
						statusLed.setChecked(info.isBlueAndRedLightEnabled());
					}
                    if(info.getWifiWakeUpSwitch() != remoteAccess.isChecked()){
                        remoteAccess.setChecked(info.getWifiWakeUpSwitch());
                    }
					// Once the user has touched the record mode spinner, device info no longer
					// changes it or recordModePos. This keeps the pending choice that the back
					// path sends on leaving.
					if (!recordModeTouched) {
						if (info.getRecordMode() != recordModeSpinner.getSelectedItemPosition()) {
							recordModeSpinner.setSelection(info.getRecordMode());
						}
						recordModePos = info.getRecordMode();
					}
					// With extend support, the sync continues in the extend setting reply, which
					// sets settingsReady. Otherwise this info ends the sync, and the cached
					// settings blocks stay unset.
					if (device.isGetExtendSettingSupported()) {
						device.getExtendSetting();
					} else {
						settingsReady = true;
						onSettingsApplied();
					}
				}
				break;
			case 235: // extend setting
				// Fills the extra info labels and caches every settings block the dialogs read,
				// then ends the sync.
				if (data != null) {
					Ex_IOCTRLZenreLinExtendSettingResp resp = new Ex_IOCTRLZenreLinExtendSettingResp();
					resp.setData(data, 0);
					rssiText.setText(resp.getWifiSetting().rssi + "");
					hwVerText.setText(resp.getSystemSetting().getHardwardVersion() + "");
					batteryLevelText.setText(resp.getSystemSetting().batteryLevel + "");
					moduleStatusText.setText(getModuleStatusText(resp.getModuleSetting().status));
					// Cached as received. The trigger and sensor save handlers build new objects
					// rather than editing these, while the system dialog edits systemSetting in
					// place.
					dayCameraSetting = resp.getDayCameraSetting();
					nightCameraSetting = resp.getNightCameraSetting();
					pirSetting = resp.getPirSetting();
					doorbellSetting = resp.getDoorbellSetting();
					wakeButtonSetting = resp.getWakeButtonSetting();
					systemSetting = resp.getSystemSetting();
					settingsReady = true;
					onSettingsApplied();
				}
				break;
			case 231: // doorbell setting
				// After a doorbell setting reply, the final status check is delayed by 80 ms per
				// track number; for track 5 that is 400 ms.
				if (data != null) {
					Ex_IOCTRLOvDoorBellSetting.DoorBellSetting setting = Ex_IOCTRLOvDoorBellSetting.setByte(data);
					sendDelayedStatusCheck( setting.track * 80);
				}
				break;
			case 257: // RF433 door chime track
				// The first byte, read unsigned, is the door chime track the device accepted; 255
				// means it refused because it was busy.
				if (data != null) {
					int track = (0xff & data[0]);
					// On refusal, the spinner goes back to the last accepted track and the whole
					// wait is undone by hand: settings marked ready, dialog dismissed, busy flag
					// cleared and timer cancelled. No saved dialog is shown.
					if (track == 0xff) {
						if (doorChimePos >= 0) {
							doorChimeRingtoneSpinner.setSelection(doorChimePos);
						}
						ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.toast_door_chime_busy).toString());
						settingsReady = true;
						loadingActive = false;
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						commandBusy = false;
						if (countDownTimer != null) {
							countDownTimer.cancel();
							countDownTimer = null;
						}
					} else {
						// The accepted track becomes the new reference position, and the sync ends
						// on a later handler pass.
						doorChimePos = track;
						sendDelayedStatusCheck(0);
					}
				}
				break;
			case 255:
				// Any reply of this type with data ends the wait at once through the delayed
				// status check.
				if (data != null) {
					sendDelayedStatusCheck( 0);
				}
				break;
			case 72: // notify enable
				// The first byte gives the notification state: zero unchecks the switch, anything
				// else checks it. onSettingsApplied then does nothing unless the sync is already
				// marked ready.
				if (data != null) {
					if (data[0] == 0) {
						notifyEnable.setChecked(false);
					} else {
						notifyEnable.setChecked(true);
					}
					onSettingsApplied();
				}
				break;
			// Posted only by sendDelayedStatusCheck; it marks the settings ready and ends the
			// current wait.
			case 65281: // delayed status check
				settingsReady = true;
				onSettingsApplied();
				break;
			}
		}

	};

	/**
	 * Posts the internal status check code after the given delay in ms. A delay of 0 still goes
	 * through the queue, so the check runs after the current message finishes.
	 */
	private void sendDelayedStatusCheck(int duration) {
		Message msg = ioCtrlHandler.obtainMessage();
		msg.what = 65281;
		ioCtrlHandler.sendMessageDelayed(msg, duration);
	}

	private View.OnClickListener notifyEnableListener = new View.OnClickListener() {
		// Each switch sends its checked state as one byte, 1 or 0, under its own command code,
		// then reads device info again. When a command is pending or the last sync has not
		// finished, sendCommand drops it, and the switch keeps the user's state until the next
		// info corrects it.
		@Override
		public void onClick(View view) {
			sendCommand(69, notifyEnable.isChecked()?(byte)1:(byte)0, true);
		}
	};

	private View.OnClickListener pirEnableListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			sendCommand(31, motionDetect.isChecked()?(byte)1:(byte)0, true);
		}
	};

	private View.OnClickListener nightModeListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			sendCommand(186, nightMode.isChecked()?(byte)1:(byte)0, true);
		}
	};

	private View.OnClickListener statusLedListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			sendCommand(220, statusLed.isChecked()?(byte)1:(byte)0, true);
		}
	};

    private View.OnClickListener sdcardOverwriteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendCommand(64,
                    sdcardOverwrite.isChecked() ? (byte) 0x01 : (byte) 0x00, true);
        }
    };

	private View.OnClickListener audioAecListener = new View.OnClickListener() {
		// Echo cancellation is a local app setting stored through AecSettings; nothing is sent to
		// the device.
		@Override
		public void onClick(View view) {
			AecSettings.setEnabled(ActivityScSettingAdvanced.this,
					audioAec.isChecked());
		}
	};

    private View.OnClickListener remoteAccessListener = new View.OnClickListener() {
        // Attached only when the device supports wake-up, from updateFeatureVisibility.
        @Override
        public void onClick(View view) {
            sendCommand(258,
                    remoteAccess.isChecked() ? (byte) 0x01 : (byte) 0x00, true);
        }
    };

	private View.OnClickListener backListener = new View.OnClickListener() {
		// Runs on a worker thread because it sleeps while commands go out and while the device
		// reboots; UI work is posted with runOnUiThread.
		@Override
		public void onClick(View view) {
			new Thread(new Runnable() { // apply Wi-Fi and record mode changes, then reboot the device if needed
				@Override
				public void run() {
					String ssid = wifiSsidText.getText().toString();
					String password = pendingPassword;
					// A change is a difference from the first-info SSID or password, or a touched
					// record mode position that differs from the device's. Earlier spinner or
					// sensor changes may already have set settingsChanged.
					if (!ssid.equals(savedSsid) || !password.equals(savedPassword) ||
							(recordModeTouched && (recordModePos != recordModeSpinner.getSelectedItemPosition()))) {
						settingsChanged = true;
					}
					if (settingsChanged) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The reboot wait dialog is shown only when a reboot is going to
								// be sent.
								loadingDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 60, R.string.tips_waiting, R.string.sc_system_rebooting);
								loadingDialog.setCancelable(false);
								loadingActive = true;
								loadingDialog.show();
							}
						});
					}

					// Credentials go out only when one of them differs; both are then sent
					// together, SSID first.
					if (!ssid.equals(savedSsid) || !password.equals(savedPassword)) {
						sendWifiCredentials(ssid, password);
					}
					if (recordModeTouched && (recordModePos != recordModeSpinner.getSelectedItemPosition())) {
						// Record mode is sent as 4 minus the position, so position 1 sends 3. The
						// call passes no refresh, and sendCommand drops it if another command is
						// still pending.
						sendCommand(164, (byte) (4 - recordModeSpinner.getSelectedItemPosition()), false);
						settingsChanged = true;
					}
					if (settingsChanged) {
						try {
							// A short pause after the last setting and before the reboot command.
							// Then 50 sleeps of 100 ms give the reboot 5 s before the screen
							// closes.
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (device != null) {
							device.sendIOCtrl_outer(79, null, 0); // reboot
						}

						for (int i = 0; i < 50; i++) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					// Reached on every path, changed or not, so leaving always ends in finish and,
					// with it, the admin unlock.
					loadingActive = false;
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					finish();
				}
			}).start();
		}
	};

	private View.OnClickListener modifyPasswdListener = new View.OnClickListener() {
		// Opens the device password dialog. Empty fields or a mismatched confirmation only show a
		// toast and keep the dialog open. On OK, the helper sends the change and returns the
		// password that case 22 stores on success.
		@Override
		public void onClick(View v) {
			View view = View.inflate(ActivityScSettingAdvanced.this,
					R.layout.modify_dev_passwd, null);
			// The password rules panel of the shared layout is hidden here.
			view.findViewById(R.id.linoutPasswordJudgmentCondition).setVisibility(View.GONE);

			customDialog = new MessageDialog(ActivityScSettingAdvanced.this);
			customDialog.setTitle(getResources().getString(
					R.string.dialog_ModifyDevPasswd));
			customDialog.setCustomContent(view);
			final EditText oldPasswordEdit = (EditText) view
					.findViewById(R.id.edtOldPassword);
			oldPasswordEdit.setTextColor(Color.BLACK);
			final EditText newPasswordEdit = (EditText) view
					.findViewById(R.id.edtNewPassword);
			newPasswordEdit.setTextColor(Color.BLACK);
			final EditText confirmPasswordEdit = (EditText) view
					.findViewById(R.id.edtConfirmPassword);
			confirmPasswordEdit.setTextColor(Color.BLACK);
			customDialog.setRightButton(
					getResources().getString(R.string.btn_ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String oldPassword = oldPasswordEdit.getText()
									.toString();
							String newPassword = newPasswordEdit.getText()
									.toString();
							String confirmPassword = confirmPasswordEdit
									.getText().toString();
							if (oldPassword.isEmpty() || newPassword.isEmpty()
									|| confirmPassword.isEmpty()) {
								ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_all_columns_need_to_be_filled).toString());
								return;
							}
							if (!newPassword.equals(confirmPassword)) {
								ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_new_passwords_do_not_match).toString());
                                return;
                            }
                            devicePassword = settingHelper.setDevicePassword(oldPassword, newPassword, devicePassword);
                            // The dialog closes once the request is sent; the result arrives later
                            // as message 22.
                            if (customDialog != null && customDialog.isShowing()) {
                                customDialog.dismiss();
                            }
						}
					});
			customDialog.setLeftButton(
					getResources().getString(R.string.btn_cancel), null);
			customDialog.show();
		}
	};

	private View.OnClickListener adminPasswdListener = new View.OnClickListener() {
		// Same checks as the device password dialog. The helper sends the change, and the reply
		// arrives as message 50.
		@Override
		public void onClick(View v) {
			View view = View.inflate(ActivityScSettingAdvanced.this,
					R.layout.modify_admin_passwd, null);
			view.findViewById(R.id.linoutPasswordJudgmentCondition).setVisibility(View.GONE);

			customDialog = new MessageDialog(ActivityScSettingAdvanced.this);
			customDialog.setTitle(getResources().getString(
					R.string.dialog_ModifyAdminPasswd));
			customDialog.setCustomContent(view);
			final EditText oldPasswordEdit = (EditText) view
					.findViewById(R.id.edtOldPassword);
			oldPasswordEdit.setTextColor(Color.BLACK);
			final EditText newPasswordEdit = (EditText) view
					.findViewById(R.id.edtNewPassword);
			newPasswordEdit.setTextColor(Color.BLACK);
			final EditText confirmPasswordEdit = (EditText) view
					.findViewById(R.id.edtConfirmPassword);
			confirmPasswordEdit.setTextColor(Color.BLACK);
			customDialog.setRightButton(
					getResources().getString(R.string.btn_ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String oldPassword = oldPasswordEdit.getText()
									.toString();
							String newPassword = newPasswordEdit.getText()
									.toString();
							String confirmPassword = confirmPasswordEdit
									.getText().toString();
							if (oldPassword.isEmpty() || newPassword.isEmpty()
									|| confirmPassword.isEmpty()) {
								ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_all_columns_need_to_be_filled).toString());
								return;
							}
							// On a match the helper sends the change; this dialog stays open
							// either way.
							if (newPassword.equals(confirmPassword)) {
								settingHelper.setAdminPassword(oldPassword, newPassword);
							} else {
								ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_new_passwords_do_not_match).toString());
							}
						}
					});
			customDialog.setLeftButton(
					getResources().getString(R.string.btn_cancel), null);
			customDialog.show();
		}
	};

	// send SSID, then password
	private void sendWifiCredentials(String ssid, String password) {
		if (device != null) {
			// Both strings are sent as bytes in the platform default charset, with their byte
			// count as the length and a 100 ms gap between them. The method sleeps, so it is
			// called from the back path's worker thread.
			byte[] data = ssid.getBytes();
			device.sendIOCtrl_outer(176, data, data.length);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			data = password.getBytes();
			device.sendIOCtrl_outer(178, data, data.length);
		}
	}

    private class WifiScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {
			// A scan results broadcast cancels the 7 s fallback and runs the list builder at once,
			// so the list dialog opens only once per scan.
			ioCtrlHandler.removeCallbacks(wifiScanRunnable);
			ioCtrlHandler.post(wifiScanRunnable);
        }
    }

	private Runnable wifiScanRunnable = new Runnable() {
		@Override
		public void run() {
			// Unregisters the receiver first, because this runs once per scan whether the
			// broadcast or the timeout came first.
			unregisterReceiver(wifiScanReceiver);
			List<ScanResult> results = wifiManager.getScanResults();
			for (int i = 0; i < results.size(); i++) {
				// 2.4 GHz networks only, without camera access points
				if (results.get(i).frequency >= 2400 && results.get(i).frequency <= 2500){
					// Names are appended in result order with no merging, so an SSID seen on
					// several access points appears once per result.
					if(! P2PDev.isCameraAp(results.get(i).SSID)) {
						ssidList.add(results.get(i).SSID);
						Log.d("JswSetting", "SSID="+results.get(i).SSID);
					}
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					showWifiListDialog();
				}
			});
		}
	};

	// showWifiList
	private void showWifiListDialog() {
		// Builds a plain list of the scanned SSIDs inside a dialog; an empty scan shows an empty
		// list with only the cancel button.
		LinearLayout layout = new LinearLayout(new ContextThemeWrapper(this, R.style.CustomListView));
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ListView lView = new ListView(this);
		lView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		lView.setBackgroundColor(Color.WHITE);
		lView.setDivider(new ColorDrawable(getResources().getColor(R.color.black)));
		lView.setDividerHeight(2);
		lView.setFadingEdgeLength(1);

		// Forces black item text over the white list background.
		ArrayAdapter<String> apAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ssidList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView tv = (TextView) view.findViewById(android.R.id.text1);
				tv.setTextColor(Color.BLACK);
				return view;
			}
		};
		lView.setAdapter(apAdapter);
		layout.addView(lView);
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.ListDialogCustom))
				.setView(layout)
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.create();
		// Only the cancel button or picking an item closes the list.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Log.d("JswSetting", "Listsize="+ssidList.size());
		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a different network clears the password field; picking the one already
				// entered keeps it.
				String ssid = ssidList.get(position);
				if (! ssid.equals(wifiNetworkEdit.getText().toString())) {
					wifiNetworkEdit.setText(ssid);
					wifiPasswordEdit.setText("");
				}
				dialog.cancel();
			}
		});
	}

/**
 * Tells the user the network name is empty; OK only closes this notice.
 */
private void showNoWifiDialog() {
	SpannableStringBuilder sb = new SpannableStringBuilder();
	String str1 = getResources().getString(R.string.sc_null_wifi);
	SpannableString sp = new SpannableString(str1);
	sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str1.length(), 0);
	sb.append(sp);
	AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
			.setMessage(sp)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create();
	dialog.setCanceledOnTouchOutside(false);
	dialog.show();
	// Button colour and message gravity can only be changed after show, once the dialog has
	// created its views.
	int color = getResources().getColor(R.color.light_blue);
	Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
	if (btn != null) {
		btn.setTextColor(color);
		btn.invalidate();
	}
	TextView textView = (TextView) dialog.findViewById(android.R.id.message);
	textView.setGravity(Gravity.CENTER);
}
	/**
	 * Opens the Wi-Fi dialog. OK with an empty network name shows a notice; otherwise it puts the
	 * name on screen and keeps the password in pendingPassword. Neither is sent until the user
	 * leaves the screen.
	 */
	private void showModifyWifiDialog() {
		View view = View.inflate(this, R.layout.modify_wifi, null);
		customDialog = new MessageDialog(this);
		customDialog.setTitle(getResources().getString(R.string.dialog_ModifyWiFi));
		customDialog.setCustomContent(view);
		customDialog.setLeftButton(getText(R.string.btn_cancel), null);
		customDialog.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (wifiNetworkEdit.getText().toString().length() == 0) {
					showNoWifiDialog();
					return;
				}
				wifiSsidText.setText(wifiNetworkEdit.getText().toString());
				pendingPassword = wifiPasswordEdit.getText().toString();
			}
		}, true);
		customDialog.show();
		// The field bindings run after show and fill the fields with the current name and the
		// pending password.
		bindWifiDialogViews(view);
	}

	/**
	 * Fill properties to brightness spinner
	 */
	private void initBrightnessSpinner() {
		// All main spinners share one pattern. A touch release sets spinnerTouched, the next
		// onItemSelected consumes it and sends only if the position changed, and every call stores
		// the position. Selections made by code never set the flag, so syncing from device info
		// sends nothing.
		ArrayAdapter < CharSequence > adapter = ArrayAdapter.createFromResource(
				this, R.array.sc_video_brightness,
				R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		brightnessSpinner.setAdapter(adapter);
		brightnessSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parentView,
									   View selectedItemView, int position, long id) {
				if (spinnerTouched) {
					spinnerTouched = false;
					if (brightnessPos != position) {
						// Sends the position converted by indexToBrightness, for example position
						// 2 as 86, and marks a reboot for when the user leaves.
						sendCommand(130, indexToBrightness(brightnessSpinner.getSelectedItemPosition()), true);
						settingsChanged = true;
					}
				}
				brightnessPos = position;
			}
			@Override
			public void onNothingSelected(AdapterView parentView) {
			}
		});
		brightnessSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the release of a touch counts, and returning false lets the spinner open
				// its list as usual.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouched = true;
				}
				return false;
			}
		});
		// Starts at position 0 until device info sets the real value.
		brightnessSpinner.setSelection(0);
		brightnessSpinner.setEnabled(true);
	}

	/**
	 * Fill properties to power saving spinner
	 */
	private void initPowerSavingSpinner() {

		ArrayAdapter < CharSequence > adapter = ArrayAdapter.createFromResource(
				this, R.array.sc_powersaving_time,
				R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		powerSavingSpinner.setAdapter(adapter);

		powerSavingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parentView,
									   View selectedItemView, int position, long id) {
				if (spinnerTouched) {
					spinnerTouched = false;
					if (powerSavingPos != position) {
						// Position 1 goes out as 60 through indexToPowerSaving.
						sendCommand(184,indexToPowerSaving(powerSavingSpinner.getSelectedItemPosition()), true);
						settingsChanged = true;
					}
				}
				powerSavingPos = position;
			}
			@Override
			public void onNothingSelected(AdapterView parentView) {
			}
		});
		powerSavingSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouched = true;
				}
				return false;
			}
		});
		powerSavingSpinner.setSelection(0);
		powerSavingSpinner.setEnabled(true);
	}

	/**
	 * Fill properties to frame rate spinner
	 */
	private void initFramerateSpinner() {
		ArrayAdapter < CharSequence > adapter = ArrayAdapter.createFromResource(
				this, R.array.sc_framerate,
				R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		framerateSpinner.setAdapter(adapter);
		framerateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parentView,
									   View selectedItemView, int position, long id) {
				if (spinnerTouched) {
					spinnerTouched = false;
					if (frameratePos != position) {
						// Position 1 goes out as 2; a change marks a reboot for when the user
						// leaves.
						sendCommand(150, indexToFramerate(framerateSpinner.getSelectedItemPosition()), true);
						settingsChanged = true;
					}
				}
				frameratePos = position;
			}
			@Override
			public void onNothingSelected(AdapterView parentView) {
			}
		});
		framerateSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouched = true;
				}
				return false;
			}
		});
		framerateSpinner.setSelection(0);
		framerateSpinner.setEnabled(true);
	}

	private void initEnvironmentSpinner() {
		ArrayAdapter < CharSequence > adapter = ArrayAdapter.createFromResource(
				this, R.array.sc_environment_mode,
				R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		environmentModeSpinner.setAdapter(adapter);
		environmentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parentView,
									   View selectedItemView, int position, long id) {
				if (spinnerTouched) {
					spinnerTouched = false;
					if (environmentModePos != position) {
						// Position 1 goes out as 2, and any other position as 1.
						sendCommand(206, indexToEnvironmentMode(environmentModeSpinner.getSelectedItemPosition()), true);
						settingsChanged = true;
					}
				}
				environmentModePos = position;
			}
			@Override
			public void onNothingSelected(AdapterView parentView) {
			}
		});
		environmentModeSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouched = true;
				}
				return false;
			}
		});
		environmentModeSpinner.setSelection(0);
		environmentModeSpinner.setEnabled(true);
	}

	/**
	 * Shows the retrieving text in the version and storage labels until device info replaces it.
	 */
	private void initPlaceholder() {
		deviceVersionText.setText(getText(R.string.tips_wifi_retrieving));
		storageTotalText.setText(getText(R.string.tips_wifi_retrieving));
		storageFreeText.setText(getText(R.string.tips_wifi_retrieving));
	}

	/**
	 * Fill properties to sound spinner
	 */
	private void initRingSpinner() {
		ArrayAdapter <CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.sc_ring, R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ringSpinner.setAdapter(adapter);
		ringSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView patentView, View selectedItemView, int position, long id) {
				if (spinnerTouched) {
					spinnerTouched = false;
					if (ringPos != position) {
						// Position 2 goes out as 3. A ring change does not set settingsChanged, so
						// on its own it causes no reboot when leaving.
						sendCommand(190, indexToRing(ringSpinner.getSelectedItemPosition()), true);
					}

				}
				ringPos = position;
			}
			@Override
			public void onNothingSelected(AdapterView patentView) {

			}
		});
		ringSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouched = true;
				}
				return false;
			}

		});
		ringSpinner.setSelection(0);
		ringSpinner.setEnabled(true);
	}

	/**
	 * Fill properties to resolution spinner
	 */
	private void initResolutionSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.sc_resolution, R.layout.simple_spinner_item_black);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		resolutionSpinner.setAdapter(adapter);
		resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView patentView,
									   View selectedItemView, int position, long id) {
				if (spinnerTouched) {
					spinnerTouched = false;
					if (resolutionPos != position) {
						// The position itself is both the resolution value sent and the value
						// device info reports, so no conversion is needed.
						sendCommand(148, (byte) resolutionSpinner.getSelectedItemPosition(), true);
						settingsChanged = true;
					}
				}
				resolutionPos = position;
			}
			@Override
			public void onNothingSelected(AdapterView patentView) {
			}
		});
		resolutionSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouched = true;
				}
				return false;
			}
		});
		resolutionSpinner.setSelection(0);
		resolutionSpinner.setEnabled(true);
	}

	/**
	 * Fill properties to record mode spinner; the change is sent when leaving
	 */
	private void initRecordModeSpinner() {

		ArrayAdapter < CharSequence > adapter = ArrayAdapter.createFromResource(
				this, R.array.sc_record_mode,
				R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		recordModeSpinner.setAdapter(adapter);
		// Selection here sends nothing; only the touch flag is recorded, and the back path sends
		// the change.
		recordModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parentView,
									   View selectedItemView, int position, long id) {
			}
			@Override
			public void onNothingSelected(AdapterView parentView) {
			}
		});
		recordModeSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					recordModeTouched = true;
				}
				return false;
			}
		});
		recordModeSpinner.setSelection(0);
		recordModeSpinner.setEnabled(true);
	}

	private void initRingtoneSpinner() {
		ArrayAdapter < CharSequence > adapter = ArrayAdapter.createFromResource(
				this, R.array.sc_ringtone,
				R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ringtoneSpinner.setAdapter(adapter);
		ringtoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parentView, View selectedItemView, int position, long id) {
				if (spinnerTouched) {
					spinnerTouched = false;
					if (ringtonePos != position) {
						// Ringtone and volume go out together. The track is the ringtone position
						// plus 1 and the volume is the volume position, so ringtone 0 with volume
						// 2 sends track 1, volume 2.
						sendDoorbellSetting(ringtoneSpinner.getSelectedItemPosition()+1, mainVolumeSpinner().getSelectedItemPosition());
					}
				}
				ringtonePos = position;
			}
			@Override
			public void onNothingSelected(AdapterView parentView) {
			}
		});

		ringtoneSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouched = true;
				}
				return false;
			}
		});

		ringtoneSpinner.setSelection(0);
		ringtoneSpinner.setEnabled(true);
	}

	private void initVolumeSpinner() {
		ArrayAdapter < CharSequence > adapter = ArrayAdapter.createFromResource(
				this, R.array.sc_volume,
				R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		volumeSpinner.setAdapter(adapter);
		volumeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView patentView, View selectedItemView,
									   int position, long id) {
				if (spinnerTouched) {
					spinnerTouched = false;
					if (volumePos != position) {
						// Sends the ringtone spinner's current track with the new volume in the
						// same setting.
						sendDoorbellSetting(ringtoneSpinner.getSelectedItemPosition()+1, position);
					}
				}
				volumePos = position;
			}
			@Override
			public void onNothingSelected(AdapterView patentView) {
			}
		});

		volumeSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouched = true;
				}
				return false;
			}
		});

		volumeSpinner.setSelection(0);
		volumeSpinner.setEnabled(true);
	}

	/**
	 * Fills the doorbell dialog's volume spinner. Its listener does nothing; the dialog's save
	 * handler reads the position.
	 */
	private void initDialogVolumeSpinner() {
		ArrayAdapter < CharSequence > adapter = ArrayAdapter.createFromResource(
				this, R.array.sc_volume, R.layout.sc_simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		volumeSpinner.setAdapter(adapter);
		volumeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView patentView, View selectedItemView,
									   int position, long id) {
			}
			@Override
			public void onNothingSelected(AdapterView patentView) {
			}
		});
		// The doorbell volume is used directly as the position.
		volumeSpinner.setSelection(doorbellSetting.volume);
		volumeSpinner.setEnabled(true);
	}

	/**
	 * Fills the PIR dialog's sensitivity spinner. Sensitivity is 1-based on the device, so
	 * sensitivity 3 selects position 2, and the save handler adds 1 back.
	 */
	private void initDialogSensitivitySpinner() {
		ArrayAdapter < CharSequence > adapter = ArrayAdapter.createFromResource(
				this, R.array.sc_sensitivity, R.layout.sc_simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		volumeSpinner.setAdapter(adapter);
		volumeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView patentView, View selectedItemView,
									   int position, long id) {
			}
			@Override
			public void onNothingSelected(AdapterView patentView) {
			}
		});
		volumeSpinner.setSelection(pirSetting.sensitivity - 1);
		volumeSpinner.setEnabled(true);
	}

	/**
	 * Uses the time format value directly as the position; the save handler reads the position
	 * back unchanged.
	 */
	private void initTimeFormatSpinner() {
		ArrayAdapter < CharSequence > adapter = ArrayAdapter.createFromResource(
				this, R.array.sc_time_format, R.layout.sc_simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeFormatSpinner.setAdapter(adapter);
		timeFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView patentView, View selectedItemView, int position, long id) {
			}
			@Override
			public void onNothingSelected(AdapterView patentView) {
			}
		});
		timeFormatSpinner.setSelection(systemSetting.timeFormat);
		timeFormatSpinner.setEnabled(true);
	}

	/**
	 * Asks whether to install the downloaded image. OK clicks the firmware button, which by now
	 * shows the update label and so starts the upgrade.
	 */
	private void showFirmwareUpdateDialog() {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		String str1 = getResources().getString(R.string.sc_update_firmware);
		SpannableString sp = new SpannableString(str1);
		sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str1.length(), 0);
		sb.append(sp);
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setMessage(sp)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						firmwareUpdateButton.callOnClick();
					}
				})
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		int color = getResources().getColor(R.color.light_blue);
		Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (btn != null) {
			btn.setTextColor(color);
			btn.invalidate();
		}
		btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (btn != null) {
			btn.setTextColor(color);
			btn.invalidate();
		}
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		if (textView != null) {
			textView.setGravity(Gravity.CENTER);
		}
	}
	/**
	 * Asks whether to download the newer image. OK shows a progress dialog whose cancel button
	 * stops the download.
	 */
	private void showFirmwareDownloadDialog() {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		String str1 = getResources().getString(R.string.sc_download_image);
		SpannableString sp = new SpannableString(str1);
		sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str1.length(), 0);
		sb.append(sp);
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setMessage(sp)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						progressDialog = new ProgressDialog(ActivityScSettingAdvanced.this, android.R.style.Theme_Holo_Light_Dialog);
						progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setProgressNumberFormat(null);
						progressDialog.setCancelable(false);
						progressDialog.setProgress(0);
						progressDialog.setButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								otaManager.stopDownload();
							}
						});
						progressDialog.setMessage(getResources().getString(R.string.tips_downloading_updtaes));
						progressDialog.show();
						TextView textView = (TextView) progressDialog.findViewById(android.R.id.message);
						if (textView != null) {
							textView.setGravity(Gravity.CENTER);
						}
						otaManager.startDownload(new OTAManager.OnOTAListener() {
							@Override
							public void onProgressUpdate(int progress) {
								if (progressDialog != null) {
									progressDialog.setProgress(progress);
								}
							}

							@Override
							public void onResult(int result) {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								if (result == 0) {
									// A finished download switches the button to update mode and
									// offers to install at once; a failed one shows the download
									// failure tip instead.
									firmwareUpdateButton.setText(getString(R.string.sc_update));
									firmwareTipsText.setText(getString(R.string.tips_firmware_update));

									showFirmwareUpdateDialog();
								} else {
									loadingDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 2, R.string.tips_download_updtaes_fail, false);
									loadingDialog.setCancelable(false);
									loadingDialog.show();
								}
							}
						});
					}
				})
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		int color = getResources().getColor(R.color.light_blue);
		Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (btn != null) {
			btn.setTextColor(color);
			btn.invalidate();
		}
		btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (btn != null) {
			btn.setTextColor(color);
			btn.invalidate();
		}
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		if (textView != null) {
			textView.setGravity(Gravity.CENTER);
		}
	}
	/**
	 * Progress dialog for the current download or upgrade; any previous one is dismissed before a
	 * new one is created.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Shown when the last device info reported under 10 MB free; the upgrade does not start.
	 */
	private void showNoSdCardDialog() {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		String str1 = getResources().getString(R.string.no_sd_card_for_firmware_update);
		SpannableString sp = new SpannableString(str1);
		sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str1.length(), 0);
		sb.append(sp);
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setMessage(sp)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		int color = getResources().getColor(R.color.light_blue);
		Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (btn != null) {
			btn.setTextColor(color);
			btn.invalidate();
		}
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		if (textView != null) {
			textView.setGravity(Gravity.CENTER);
		}
	}

	// request the device info; the activity closes if nothing arrives in time
	private void refreshDeviceInfo() {
		// Clears settingsReady so commands wait until this sync ends. onSettingsApplied dismisses
		// the dialog; otherwise the 15 s timer closes the screen if the dialog is still waiting.
		settingsReady = false;
		loadingDialog = new LoadingDialog(this, 180000, R.string.tips_waiting);
		loadingDialog.setCancelable(false);
		loadingActive = true;
		loadingDialog.show();
		// The ticks do nothing; only the finish after 15 s matters, and it does nothing once
		// loadingActive has been cleared.
		countDownTimer = new CountDownTimer(15000, 1000) {

			@Override
			public void onTick(long l) { }

			@Override
			public void onFinish() {
				if (loadingDialog.isShowing() && loadingActive) {
					ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.advance_setting_timeout).toString());
					loadingDialog.dismiss();
					loadingActive = false;
					finish();
				}
				countDownTimer = null;
			}
		}.start();
		if(device != null) {
			device.requestDeviceInfo();
		}
	}

	/** Send a one-byte command */
	void sendCommand(int receiver, byte value, boolean refresh) {
		if (commandBusy || !settingsReady) {
			return;
		}
		commandBusy = true;
		Log.d("JswSetting", "Send Command="+receiver+" data="+value);
		if (device != null) {
				byte data[] = new byte[1];
				data[0] = value;
				device.sendIOCtrl_outer(receiver, data, data.length);
		}
		if (refresh) {
			refreshDeviceInfo();
		}
	}

	/**
	 * Uses the same guard as sendCommand, but calls a dedicated device setter and requests no
	 * info. The wait ends through the doorbell setting reply and its delayed status check, or the
	 * 15 s timer closes the screen.
	 */
	void sendDoorbellSetting(int track, int volume) {
		if (commandBusy || !settingsReady) {
			return;
		}
		commandBusy = true;
		Log.d("JswSetting", "sendDooorBellSettingCommand");
		if (device != null) {
			device.setDoorBellSetting(track, volume);
		}
		// Unlike sendCommand, the wait is started here because no info request follows.
		settingsReady = false;
		loadingDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 180000, R.string.tips_waiting);
		loadingDialog.setCancelable(false);
		loadingActive = true;
		loadingDialog.show();
		countDownTimer = new CountDownTimer(15000, 1000) {

			@Override
			public void onTick(long l) { }

			@Override
			public void onFinish() {
				if (loadingDialog.isShowing() && loadingActive) {
					ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.advance_setting_timeout).toString());
					loadingDialog.dismiss();
					loadingActive = false;
					finish();
				}
				countDownTimer = null;
			}
		}.start();
	}

	/**
	 * Sends all three relay durations together and, like sendDoorbellSetting, waits for a reply
	 * instead of requesting info.
	 */
	void sendRelayTriggerSetting(int r1, int r2, int r3) {
		if (commandBusy || !settingsReady) {
			return;
		}
		commandBusy = true;
		Log.d("JswSetting", "sendDooorBellSettingCommand");
		if (device != null) {
			device.setRelayTriggerSetting(r1, r2, r3);
		}
		settingsReady = false;
		loadingDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 180000, R.string.tips_waiting);
		loadingDialog.setCancelable(false);
		loadingActive = true;
		loadingDialog.show();
		countDownTimer = new CountDownTimer(15000, 1000) {

			@Override
			public void onTick(long l) { }

			@Override
			public void onFinish() {
				if (loadingDialog.isShowing() && loadingActive) {
					ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.advance_setting_timeout).toString());
					loadingDialog.dismiss();
					loadingActive = false;
					finish();
				}
				countDownTimer = null;
			}
		}.start();
	}

	/**
	 * Ends a sync once settingsReady is set. After a 300 ms wait on a worker thread, it dismisses
	 * the waiting dialog on the main thread, shows the saved dialog for every sync but the first,
	 * clears commandBusy and cancels the timeout.
	 */
	private void onSettingsApplied() {
		if (!settingsReady) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingActive = false;
						loadingDialog.dismiss();
						// The first sync is the screen loading rather than a user save, so it gets
						// no saved dialog.
						if (initialSyncPending) {
							initialSyncPending = false;
						} else {
							loadingDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 1, R.string.tips_save7, false);
							loadingDialog.setCancelable(false);
							loadingDialog.show();
						}
						commandBusy = false;
						if (countDownTimer != null) {
							countDownTimer.cancel();
							countDownTimer = null;
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Shows each optional row only when the device reports the feature, and fills a row's spinner
	 * only when the row is shown; with no device, every optional row is hidden. The frame rate,
	 * recording cycle, resolution, power saving and environment spinners are always filled.
	 */
	private void updateFeatureVisibility() {
		settingsReady = false;
		initPlaceholder();
		initFramerateSpinner();
		initRecCycleSpinner();
		initResolutionSpinner();
		initPowerSavingSpinner();
		initEnvironmentSpinner();
		LinearLayout ringLL = (LinearLayout) findViewById(R.id.linearLayout_ring);
		if (device != null && device.isRingSupported()) {
			ringLL.setVisibility(View.VISIBLE);
			initRingSpinner();
		} else {
			ringLL.setVisibility(View.GONE);
		}
		LinearLayout recordModeLL = (LinearLayout) findViewById(R.id.linearLayout_recordMode);
		if (device != null && device.isPhotoRecordSupported()) {
			recordModeLL.setVisibility(View.VISIBLE);
			initRecordModeSpinner();
		} else {
			recordModeLL.setVisibility(View.GONE);
		}
		LinearLayout bitRateLL = (LinearLayout) findViewById(R.id.linearLayout_bitRate);
		// The bit rate row is always hidden.
		bitRateLL.setVisibility(View.GONE);
		LinearLayout pirLL = (LinearLayout) findViewById(R.id.linearLayout_PIR_Enable);
		if (device != null && device.isMotionDetectSupported()) {
			pirLL.setVisibility(View.VISIBLE);
		} else {
			pirLL.setVisibility(View.GONE);
		}

		LinearLayout nightModeLL = (LinearLayout) findViewById(R.id.linearLayout_night_mode);
		if (device != null && device.isNightModeSupported()) {
			nightModeLL.setVisibility(View.VISIBLE);
		} else {
			nightModeLL.setVisibility(View.GONE);
		}

		LinearLayout statusLedLL = (LinearLayout) findViewById(R.id.linearLayout_status_led);
		if (device != null && device.isStatusLedSupported()) {
			statusLedLL.setVisibility(View.VISIBLE);
		} else {
			statusLedLL.setVisibility(View.GONE);
		}

		LinearLayout sensorSettingLL = (LinearLayout) findViewById(R.id.linearLayout_sensor_setting);
		if (device != null && device.isSensorSettingSupported()) {
			sensorSettingLL.setVisibility(View.VISIBLE);
		} else {
			sensorSettingLL.setVisibility(View.GONE);
		}

		LinearLayout pirSettingLL = (LinearLayout) findViewById(R.id.linearLayout_pir_setting);
		if (device != null && device.isPirSettingSupported()) {
			pirSettingLL.setVisibility(View.VISIBLE);
		} else {
			pirSettingLL.setVisibility(View.GONE);
		}

		// Doorbell devices get one of two forms. One device variant gets the doorbell settings
		// dialog button; the others get the main-screen ringtone and volume spinners.
		if (device != null && device.isDoorbellSettingSupported()) {
			if (device != null && device.isYaleDdv()) {
				((LinearLayout) findViewById(R.id.linearLayout_doorbell_setting)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.linearLayout_sound)).setVisibility(View.GONE);
			} else {
				((LinearLayout) findViewById(R.id.linearLayout_doorbell_setting)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.linearLayout_sound)).setVisibility(View.VISIBLE);
				initRingtoneSpinner();
				initVolumeSpinner();
			}
		} else {
			((LinearLayout) findViewById(R.id.linearLayout_doorbell_setting)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.linearLayout_sound)).setVisibility(View.GONE);
		}

		LinearLayout wakeButtonSettingLL = (LinearLayout) findViewById(R.id.linearLayout_wake_button_setting);
		if (device != null && device.isWakeButtonSettingSupported()) {
			wakeButtonSettingLL.setVisibility(View.VISIBLE);
		} else {
			wakeButtonSettingLL.setVisibility(View.GONE);
		}

		LinearLayout systemSettingLL = (LinearLayout) findViewById(R.id.linearLayout_system_setting);
		if (device != null && device.isSystemSettingSupported()) {
			systemSettingLL.setVisibility(View.VISIBLE);
		} else {
			systemSettingLL.setVisibility(View.GONE);
		}

		LinearLayout firmwareUpdateLL = (LinearLayout) findViewById(R.id.linearLayout_firmware_update);
		if (device != null && device.isFirmwareUpdateSupported()) {
			firmwareUpdateLL.setVisibility(View.VISIBLE);
			// The OTA manager exists only for devices with firmware update support, and this local
			// check may switch the button to update mode.
			checkLocalFirmware();
		} else {
			firmwareUpdateLL.setVisibility(View.GONE);
		}

		LinearLayout brightnessLL = (LinearLayout) findViewById(R.id.linearLayout_brightness);
		if (device != null && device.isBrightnessSupported()) {
			brightnessLL.setVisibility(View.VISIBLE);
			initBrightnessSpinner();
		} else {
			brightnessLL.setVisibility(View.GONE);
		}

		LinearLayout audioEffectLL = (LinearLayout) findViewById(R.id.linearLayout_audio_effect);
		if (device != null && device.isBiDirectionalIntercomSupported()) {
			audioEffectLL.setVisibility(View.VISIBLE);
			// The echo cancellation switch shows the locally stored setting.
			audioAec.setChecked(AecSettings.isEnabled(this));
		} else {
			audioEffectLL.setVisibility(View.GONE);
		}

		LinearLayout extendLL = (LinearLayout) findViewById(R.id.linearLayout_extendInfo);
		if (device != null && device.isGetExtendSettingSupported()) {
			extendLL.setVisibility(View.VISIBLE);
			initBrightnessSpinner();
		} else {
			extendLL.setVisibility(View.GONE);
		}

		LinearLayout relayTriggerLL = (LinearLayout) findViewById(R.id.linearLayout_relay_trigger);
		if (device != null && device.isRelayTriggerSupported()) {
			relayTriggerLL.setVisibility(View.VISIBLE);
			initRelayTriggerSpinners();
		} else {
			relayTriggerLL.setVisibility(View.GONE);
		}

		LinearLayout doorChimeLL = (LinearLayout) findViewById(R.id.linearLayout_door_chime);
		if (device != null && device.isRF433DoorChimeSupported()) {
			doorChimeLL.setVisibility(View.VISIBLE);
			initDoorChimeSpinner();
		} else {
			doorChimeLL.setVisibility(View.GONE);
		}

        LinearLayout remoteAccessLL = (LinearLayout) findViewById(R.id.linearLayout_device_remote_access);
        if (device != null && device.isWakeUpSupported()) {
            remoteAccessLL.setVisibility(View.VISIBLE);
            remoteAccess.setOnClickListener(remoteAccessListener);
        } else {
            remoteAccessLL.setVisibility(View.GONE);
        }
	}

	/**
	 * The three relay spinners share one adapter and the touch flag. A change in any of them sends
	 * all three durations converted by indexToRelayDuration. For example, position 1 on the first
	 * spinner with the others at 0 sends 3, 1, 1.
	 */
	private void initRelayTriggerSpinners() {
		ArrayAdapter < CharSequence > adapter = ArrayAdapter.createFromResource(
				this, R.array.relay_trigger_duration,
				R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		relayTrigger1Spinner.setAdapter(adapter);
		relayTrigger1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parentView, View selectedItemView, int position, long id) {
				if (spinnerTouched) {
					spinnerTouched = false;
					if (relay1Pos != position) {
						sendRelayTriggerSetting(indexToRelayDuration(relayTrigger1Spinner.getSelectedItemPosition()),
								indexToRelayDuration(relayTrigger2Spinner.getSelectedItemPosition()),
								indexToRelayDuration(relayTrigger3Spinner.getSelectedItemPosition()));
					}
				}
				relay1Pos = position;
			}
			@Override
			public void onNothingSelected(AdapterView parentView) {
			}
		});
		relayTrigger1Spinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouched = true;
				}
				return false;
			}
		});

		relayTrigger1Spinner.setSelection(0);
		relayTrigger1Spinner.setEnabled(true);

		relayTrigger2Spinner.setAdapter(adapter);
		relayTrigger2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parentView, View selectedItemView, int position, long id) {
				if (spinnerTouched) {
					spinnerTouched = false;
					if (relay2Pos != position) {
						sendRelayTriggerSetting(indexToRelayDuration(relayTrigger1Spinner.getSelectedItemPosition()),
								indexToRelayDuration(relayTrigger2Spinner.getSelectedItemPosition()),
								indexToRelayDuration(relayTrigger3Spinner.getSelectedItemPosition()));
					}
				}
				relay2Pos = position;
			}
			@Override
			public void onNothingSelected(AdapterView parentView) {
			}
		});
		relayTrigger2Spinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouched = true;
				}
				return false;
			}
		});

		relayTrigger2Spinner.setSelection(0);
		relayTrigger2Spinner.setEnabled(true);

		relayTrigger3Spinner.setAdapter(adapter);
		relayTrigger3Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parentView, View selectedItemView, int position, long id) {
				if (spinnerTouched) {
					spinnerTouched = false;
					if (relay3Pos != position) {
						sendRelayTriggerSetting(indexToRelayDuration(relayTrigger1Spinner.getSelectedItemPosition()),
								indexToRelayDuration(relayTrigger2Spinner.getSelectedItemPosition()),
								indexToRelayDuration(relayTrigger3Spinner.getSelectedItemPosition()));
					}
				}
				relay3Pos = position;
			}
			@Override
			public void onNothingSelected(AdapterView parentView) {
			}
		});
		relayTrigger3Spinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouched = true;
				}
				return false;
			}
		});

		relayTrigger3Spinner.setSelection(0);
		relayTrigger3Spinner.setEnabled(true);
	}

	/**
	 * Door chime track spinner. Its position is the track sent, and doorChimePos changes only when
	 * the device reports or accepts a track.
	 */
	private Spinner doorChimeRingtoneSpinner;
	/**
	 * The save button's listener is set after show, replacing the default one, so the dialog
	 * closes only through its own dismiss call. Saving writes the dialog's values into the cached
	 * systemSetting, sends it and starts a new sync.
	 */
	private void showSystemSettingDialog() {
		View view2 = LayoutInflater.from(ActivityScSettingAdvanced.this).inflate(R.layout.dialog_sc_system_setting, null);
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(ActivityScSettingAdvanced.this, R.style.AlertDialogCustom))
				.setView(view2)
				.setPositiveButton(R.string.btn_save, null)
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		bindSystemViews(view2);
		int color = getResources().getColor(R.color.light_blue);
		Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (device != null) {
						// Writes into the cached systemSetting itself, so reopening the dialog
						// shows these values until a new extend reply replaces the object.
						systemSetting.timeFormat = timeFormatSpinner.getSelectedItemPosition();
						systemSetting.alarm.enable = pushEnable.isChecked();
						systemSetting.alarm.lowBattery = lowBatteryPush.isChecked();
						systemSetting.alarm.sdError = sdErrorPush.isChecked();
						systemSetting.alarm.sdLow = sdLowPush.isChecked();
						byte[] data = Ex_IOCTRLZenreLinExtendSettingResp.parseSystemSetting(systemSetting);
						device.sendIOCtrl_outer(236, data, data.length);
					}
					refreshDeviceInfo();
					dialog.dismiss();
				}
			});

			btn.setTextColor(color);
			btn.invalidate();
		}
		btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (btn != null) {
			btn.setTextColor(color);
			btn.invalidate();
		}
	}

	/**
	 * Checks that delay capture is at most 30, reset time at most 120 and the ringtone track 1 to
	 * 25 before sending. A failed check shows a toast and keeps the dialog open. The new setting
	 * is built from the dialog fields, not from the cached doorbellSetting.
	 */
	private void showDoorbellDialog() {
		View view = LayoutInflater.from(ActivityScSettingAdvanced.this).inflate(R.layout.dialog_sc_doorbell_setting, null);
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(ActivityScSettingAdvanced.this, R.style.AlertDialogCustom))
				.setView(view)
				.setPositiveButton(R.string.btn_save, null)
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		bindDoorbellViews(view);
		int color = getResources().getColor(R.color.light_blue);
		Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (parseFieldValue(delayCaptureEdit) > 30) {
						ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_delay_capture_time_not_in_range).toString());
						return;
					}
					if (parseFieldValue(resetTimeEdit) > 120) {
						ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_reset_time_not_in_range).toString());
						return;
					}
					if (parseFieldValue(ringToneTrackEdit) > 25
							|| parseFieldValue(ringToneTrackEdit) < 1) {
						ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_ring_tone_track_not_in_range).toString());
						return;
					}
					if (device != null) {
						Ex_IOCTRLZenreLinExtendSettingResp.TriggerSetting setting = new Ex_IOCTRLZenreLinExtendSettingResp.TriggerSetting();
						setting.enable = triggerEnable.isChecked();
						setting.enableCapture = captureEnable.isChecked();
						// Volume is sent as the spinner position, unchanged.
						setting.volume = volumeSpinner.getSelectedItemPosition();
						setting.delayCaptureTime = Integer.parseInt(delayCaptureEdit.getText().toString());
						setting.resetTime = Integer.parseInt(resetTimeEdit.getText().toString());
						setting.lcd = lcdEnable.isChecked();
						setting.track = Integer.parseInt(ringToneTrackEdit.getText().toString());
						setting.getPushAlarm().enable = pushEnable.isChecked();
						setting.getPushAlarm().doorbell = doorbellPush.isChecked();
						setting.getPushAlarm().fileDone = fileDonePush.isChecked();
						setting.getModuleAlarm().enable = moduleEnable.isChecked();
						setting.getModuleAlarm().doorbell = doorbellModule.isChecked();
						setting.getModuleAlarm().fileDone = fileDoneModule.isChecked();
						byte[] data = Ex_IOCTRLZenreLinExtendSettingResp.parseTriggerSetting(setting);
						device.sendIOCtrl_outer(230, data, data.length);
					}
					refreshDeviceInfo();
					dialog.dismiss();
				}
			});

			btn.setTextColor(color);
			btn.invalidate();
		}
		btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (btn != null) {
			btn.setTextColor(color);
			btn.invalidate();
		}
	}

	/**
	 * Same checks as the doorbell dialog, without the track; sensitivity goes out as the spinner
	 * position plus 1.
	 */
	private void showPirDialog() {
		View view = LayoutInflater.from(ActivityScSettingAdvanced.this).inflate(R.layout.dialog_sc_pir_setting, null);
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(ActivityScSettingAdvanced.this, R.style.AlertDialogCustom))
				.setView(view)
				.setPositiveButton(R.string.btn_save, null)
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		bindPirViews(view);
		int color = getResources().getColor(R.color.light_blue);
		Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (parseFieldValue(delayCaptureEdit) > 30) {
						ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_delay_capture_time_not_in_range).toString());
						return;
					}
					if (parseFieldValue(resetTimeEdit) > 120) {
						ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_reset_time_not_in_range).toString());
						return;
					}
					if (device != null) {
						Ex_IOCTRLZenreLinExtendSettingResp.TriggerSetting setting = new Ex_IOCTRLZenreLinExtendSettingResp.TriggerSetting();
						setting.enable = triggerEnable.isChecked();
						setting.enableCapture = captureEnable.isChecked();
						setting.sensitivity = volumeSpinner.getSelectedItemPosition() + 1;
						setting.delayCaptureTime = Integer.parseInt(delayCaptureEdit.getText().toString());
						setting.resetTime = Integer.parseInt(resetTimeEdit.getText().toString());
						setting.lcd = lcdEnable.isChecked();
						setting.getPushAlarm().enable = pushEnable.isChecked();
						setting.getPushAlarm().pir = pirPush.isChecked();
						setting.getPushAlarm().fileDone = fileDonePush.isChecked();
						setting.getModuleAlarm().enable = moduleEnable.isChecked();
						setting.getModuleAlarm().pir = pirModule.isChecked();
						setting.getModuleAlarm().fileDone = fileDoneModule.isChecked();
						byte[] data = Ex_IOCTRLZenreLinExtendSettingResp.parseTriggerSetting(setting);
						device.sendIOCtrl_outer(228, data, data.length);
					}
					refreshDeviceInfo();
					dialog.dismiss();
				}
			});

			btn.setTextColor(color);
			btn.invalidate();
		}
		btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (btn != null) {
			btn.setTextColor(color);
			btn.invalidate();
		}
	}

	/**
	 * Contrast and saturation must be at most 8 and brightness at most 255, for both day and
	 * night. The two settings go out in one payload, and only this dialog marks a reboot for when
	 * the user leaves.
	 */
	private void showSensorDialog() {
		View view = LayoutInflater.from(ActivityScSettingAdvanced.this).inflate(R.layout.dialog_sc_sensor_setting, null);
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(ActivityScSettingAdvanced.this, R.style.AlertDialogCustom))
				.setView(view)
				.setPositiveButton(R.string.btn_save, null)
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		bindCameraViews(view);
		int color = getResources().getColor(R.color.light_blue);
		Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (parseFieldValue(contrastEdit) > 8
							|| parseFieldValue(contrastNightEdit) > 8) {
						ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_contrast_not_in_range).toString());
						return;
					}
					if (parseFieldValue(brightnessEdit) > 255
							|| parseFieldValue(brightnessNightEdit) > 255) {
						ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_brightness_not_in_range).toString());
						return;
					}
					if (parseFieldValue(saturationEdit) > 8
							|| parseFieldValue(saturationNightEdit) > 8) {
						ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_saturation_not_in_range).toString());
						return;
					}
					if (device != null) {
						Ex_IOCTRLZenreLinExtendSettingResp.CameraSetting daySetting = new Ex_IOCTRLZenreLinExtendSettingResp.CameraSetting();
						daySetting.contrast = Integer.parseInt(contrastEdit.getText().toString());
						daySetting.brightness = Integer.parseInt(brightnessEdit.getText().toString());
						daySetting.saturation = Integer.parseInt(saturationEdit.getText().toString());
						Ex_IOCTRLZenreLinExtendSettingResp.CameraSetting nightSetting = new Ex_IOCTRLZenreLinExtendSettingResp.CameraSetting();
						nightSetting.contrast = Integer.parseInt(contrastNightEdit.getText().toString());
						nightSetting.brightness = Integer.parseInt(brightnessNightEdit.getText().toString());
						nightSetting.saturation = Integer.parseInt(saturationNightEdit.getText().toString());
						byte[] data = Ex_IOCTRLZenreLinExtendSettingResp.parseCameraSetting(daySetting, nightSetting);
						device.sendIOCtrl_outer(226, data, data.length);
						settingsChanged = true;
					}
					refreshDeviceInfo();
					dialog.dismiss();
				}
			});

			btn.setTextColor(color);
			btn.invalidate();
		}
		btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (btn != null) {
			btn.setTextColor(color);
			btn.invalidate();
		}
	}

	/**
	 * Same delay and reset checks as the other trigger dialogs; only the switches and the two
	 * times are sent.
	 */
	private void showWakeButtonDialog() {
		View view = LayoutInflater.from(ActivityScSettingAdvanced.this).inflate(R.layout.dialog_sc_wake_button_setting, null);
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(ActivityScSettingAdvanced.this, R.style.AlertDialogCustom))
				.setView(view)
				.setPositiveButton(R.string.btn_save, null)
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		bindWakeButtonViews(view);
		int color = getResources().getColor(R.color.light_blue);
		Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (parseFieldValue(delayCaptureEdit) > 30) {
						ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_delay_capture_time_not_in_range).toString());
						return;
					}
					if (parseFieldValue(resetTimeEdit) > 120) {
						ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_reset_time_not_in_range).toString());
						return;
					}
					if (device != null) {
						Ex_IOCTRLZenreLinExtendSettingResp.TriggerSetting setting = new Ex_IOCTRLZenreLinExtendSettingResp.TriggerSetting();
						setting.enable = triggerEnable.isChecked();
						setting.enableCapture = captureEnable.isChecked();
						setting.delayCaptureTime = Integer.parseInt(delayCaptureEdit.getText().toString());
						setting.resetTime = Integer.parseInt(resetTimeEdit.getText().toString());
						setting.lcd = lcdEnable.isChecked();
						setting.getPushAlarm().enable = pushEnable.isChecked();
						setting.getPushAlarm().fileDone = fileDonePush.isChecked();
						setting.getModuleAlarm().enable = moduleEnable.isChecked();
						setting.getModuleAlarm().fileDone = fileDoneModule.isChecked();
						byte[] data = Ex_IOCTRLZenreLinExtendSettingResp.parseTriggerSetting(setting);
						device.sendIOCtrl_outer(232, data, data.length);
					}
					refreshDeviceInfo();
					dialog.dismiss();
				}
			});

			btn.setTextColor(color);
			btn.invalidate();
		}
		btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (btn != null) {
			btn.setTextColor(color);
			btn.invalidate();
		}
	}

	/**
	 * Creates the OTA manager that the firmware button and finish use. A local result of 1
	 * switches the button to update mode; any other result keeps the check label.
	 */
	private void checkLocalFirmware() {
		otaManager = new OTAManager(this, device);
		otaManager.checkLocal(new OTAManager.OnCheckListener() {
			@Override
			public void onCheckResult(int result, String message) {
				if (result == 1) {
					firmwareUpdateButton.setText(getString(R.string.sc_update));
					firmwareTipsText.setText(getString(R.string.tips_firmware_update));
				}
			}
		});
	}

	/**
	 * Status 0 and 1 map to the not-joined and joined texts. Any other status gives null, which
	 * leaves the label empty.
	 */
	private String getModuleStatusText(int status) {
		switch (status) {
			case 0: return getText(R.string.txtModuleStatusNoJoin).toString();
			case 1: return getText(R.string.txtModuleStatusJoin).toString();
			default: return null;
		}
	}

	/**
	 * Same guarded wait as sendDoorbellSetting. The reply comes back as message 257, which either
	 * accepts the track or reports the chime as busy.
	 */
	void sendRF433DoorChimeTrack(int track) {
		if (commandBusy || !settingsReady) {
			return;
		}
		commandBusy = true;
		Log.d("JswSetting", "sendRF433DoorChimeTrackCommand");
		if (device != null) {
			device.setRF433DoorChimeTrack(track);
		}
		settingsReady = false;
		loadingDialog = new LoadingDialog(ActivityScSettingAdvanced.this, 180000, R.string.tips_waiting);
		loadingDialog.setCancelable(false);
		loadingActive = true;
		loadingDialog.show();
		countDownTimer = new CountDownTimer(15000, 1000) {

			@Override
			public void onTick(long l) { }

			@Override
			public void onFinish() {
				if (loadingDialog.isShowing() && loadingActive) {
					ToastHelper.showToast(ActivityScSettingAdvanced.this, getText(R.string.advance_setting_timeout).toString());
					loadingDialog.dismiss();
					loadingActive = false;
					finish();
				}
				countDownTimer = null;
			}
		}.start();

	}
	/**
	 * Unlike the other spinners, selection does not store the position. doorChimePos changes only
	 * when the device reports or accepts a track, so a busy refusal can put the spinner back.
	 */
	private void initDoorChimeSpinner() {
		ArrayAdapter < CharSequence > adapter = ArrayAdapter.createFromResource(
				this, R.array.rf433_door_chime_ringtone, R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		doorChimeRingtoneSpinner.setAdapter(adapter);
		doorChimeRingtoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView patentView, View selectedItemView,
									   int position, long id) {
				if (spinnerTouched) {
					spinnerTouched = false;
					// The position itself is the track sent, so position 0 sends track 0.
					if (doorChimePos != position) {
						sendRF433DoorChimeTrack(position);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView patentView) {
			}
		});

		doorChimeRingtoneSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouched = true;
				}
				return false;
			}
		});

		doorChimeRingtoneSpinner.setSelection(0);
		doorChimeRingtoneSpinner.setEnabled(true);
	}

	private void initRecCycleSpinner() {
		ArrayAdapter < CharSequence > adapter = ArrayAdapter.createFromResource(
				this, R.array.sc_reccycle, R.layout.simple_spinner_item_black);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		recCycleSpinner.setAdapter(adapter);
		recCycleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parentView, View selectedItemView, int position, long id) {
				// A cancel in the reminder dialog sets the selection back by code, and this call
				// consumes that. It sets spinnerTouched so the choice made in the reopened list is
				// treated as the user's.
				if (recCycleReverting) {
					recCycleReverting = false;
					spinnerTouched = true;
					return;
				}
				if (spinnerTouched) {
					spinnerTouched = false;
					if (recCyclePos != position) {
						// long cycles need a confirmation first
						if (position >= 3) {
							// Positions 3 and 4 are the 30 and 60 cycles. Returning here leaves
							// recCyclePos at the old value, which a cancel then restores.
							showRecCycleRemindDialog(getText(R.string.dialog_rec_cycle_remind).toString());
							return;
						}
						// Short cycles go out at once; for example, position 2 sends 15.
						sendCommand(166, indexToRecCycle(recCycleSpinner.getSelectedItemPosition()), true);
						settingsChanged = true;
					}
				}
				recCyclePos = position;
			}
			@Override
			public void onNothingSelected(AdapterView parentView) {
			}
		});

		recCycleSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					spinnerTouched = true;
				}
				return false;
			}
		});

		recCycleSpinner.setSelection(0);
		recCycleSpinner.setEnabled(true);
	}
	/**
	 * Confirm stores the new position and sends it converted by indexToRecCycle, so position 4
	 * sends 60. Cancel restores the old position and reopens the list.
	 */
	private void showRecCycleRemindDialog(String rec) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		String str1 = rec;
		SpannableString sp = new SpannableString(str1);
		sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str1.length(), 0);
		sb.append(sp);
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setMessage(sp)
				.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The confirmed position becomes the reference before sending, so
						// reselecting the same item later sends nothing.
						recCyclePos = recCycleSpinner.getSelectedItemPosition();
						sendCommand(166, indexToRecCycle(recCyclePos), true);
						settingsChanged = true;
					}
				})
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						recCycleReverting = true;
						recCycleSpinner.setSelection(recCyclePos);
						// Reopens the list so the user can pick again right away.
						recCycleSpinner.performClick();
					}
				})
				.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		int color = getResources().getColor(R.color.light_blue);
		Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if (btn != null) {
			btn.setTextColor(color);
			btn.invalidate();
		}
		btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if (btn != null) {
			btn.setTextColor(color);
			btn.invalidate();
		}
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);
	}

	/**
	 * Null unless the device supports firmware update; finish destroys it when present.
	 */
	private OTAManager otaManager = null;

	/**
	 * Every exit, including the timeout and a successful upgrade, sends the admin unlock and
	 * releases the OTA manager before closing.
	 */
	@Override
	public void finish() {
		unlockAdminPassword();
		if (otaManager != null) {
			otaManager.destroy();
		}
		super.finish();
	}

	/**
	 * Delegates to the back button so the system back action runs the same apply-and-reboot path.
	 */
	@Override
	public void onBackPressed() {
		backButton.callOnClick();
	}

	/**
	 * The remaining callbacks are required by the listener interfaces and do nothing here.
	 */
	@Override
	public void getCloudStorageStatus(String host, String domain, int port, boolean hasCardMounted) {

	}

	@Override
	public void updateVFrame(Bitmap bmp, Object userData) {

	}

	@Override
	public void updateAVInfo2(int type, Object info, int data1, int data2) {

	}
}
