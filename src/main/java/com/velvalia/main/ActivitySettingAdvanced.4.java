/*
 * Builds the advanced settings screen for one P2PDev device. updateFeatureVisibility reads
 * capability flags from the device's parameter object, boolean and string resources of the app,
 * and answers from SettingAdvancedHelper. It shows or hides each settings row with those answers,
 * then looks up every control and stores it in a field for later use. The fields device and
 * settingHelper are shared state that must be assigned before that method runs, because it
 * dereferences both without a null check. The class also implements the AV, IO-control,
 * timer-refresh and helper listener interfaces, so one instance can be registered to receive those
 * callbacks next to the views it binds.
 */
package com.velvalia.main;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorsatec.sdk.activity.helper.SettingAdvancedHelper;
import com.lorsatec.sdk.general.TimerRefresh;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.smartwares.smartwaresview.gcm.R;
import com.tw.switchbutton_1.SwitchButton;

/**
 * Holds one field per control so other methods can reach a view without calling findViewById
 * again; every view field stays null until updateFeatureVisibility has run.
 */
public class ActivitySettingAdvanced extends Activity implements IAVListener, IRecvIOCtrlListener,TimerRefresh.IUpdate, SettingAdvancedHelper.OnSettingAdvancedHelperListener{

	/**
	 * The device whose settings are shown. It starts null and must be assigned before
	 * updateFeatureVisibility, which calls getParam(), mParam, getDev_id1(), getModelOfDevInfo()
	 * and openWifiController() on it directly.
	 */
	P2PDev device = null; 
	/**
	 * Supplies the cloud-support decision and the stored auto-login flag; like device, it has to
	 * be set before updateFeatureVisibility, or that method throws a NullPointerException on first
	 * use.
	 */
	private SettingAdvancedHelper settingHelper;
	
	private Button 		backButton;
	private EditText 	cameraNameEditText;
	/**
	 * Bound to the btnModifyPasswd view in updateFeatureVisibility.
	 */
	private Button 		saveButton; 
	private TextView 	wifiSsidText;
	private TextView 	wifiStatusText;
	private TextView 	cloudAccountText;
	private TextView 	cloudStatusText;
	private TextView 	deviceTypeText;
	private TextView 	deviceModelNameText;
	/**
	 * deviceNameText, deviceModelText and deviceUidText are bound to the txtDeviceVersion,
	 * txtStorageTotalSize and txtStorageFreeSize views respectively, so text written to them
	 * appears in those labels.
	 */
	private TextView 	deviceNameText;
	private TextView 	deviceModelText;
	private TextView 	deviceUidText;
	private CheckBox    outdoorBellCheckBox;
	
	private Spinner    timeZoneSpinner;
	private Button     adminPasswdButton;
	private CheckBox   daylightSavingCheckBox;
	private Spinner    videoQualitySpinner; 
	private Spinner    videoFlipSpinner;
	private Spinner    environmentModeSpinner;
	private Spinner    videoBrightnessSpinner;
	private Spinner    detectModeSpinner;
	private Spinner    motionDetectionModeSpinner;
	private Spinner    lockModeSpinner;
	private Spinner    doorbellSpeakerVolumeSpinner;
	private Spinner    extensionDoorbellSpinner;
	private Spinner    unlockDuration1Spinner;
	private Spinner    unlockDuration2Spinner;
	private Spinner    rf433DoorChimeSpinner;
	private Spinner    notificationLanguageSpinner;
	private Spinner    cloudReserveSpinner;

	private Button   	scheduleSetupButton;
	private Button 		manageWifiNetworksButton;
	private Button 		setupCloudStorageButton;
	/**
	 * Bound to the btnRefreshWiFiNetworks view.
	 */
	private Button 		backButton2;
	
	private Spinner    sirenVolumeSpinner;
	private Spinner    sirenDuringSpinner;
	private Spinner    lightingAutoModeSpinner;
	private LinearLayout 	deviceLocaleSunScheduleLayout;
	private Button		autoLoginCancelButton;
	private LinearLayout 	autoLoginLayout;

	private Button      formatSdCardButton;
	private LinearLayout 	formatSdCardPanel;
	private Spinner    melodyTrackSpinner;
	private Spinner    melodyVolumeSpinner;
	private Button     nextMelodyTrackButton;
	private Button     nextMelodyVolumeButton;
	/**
	 * Public, unlike most controls here, so code outside this class can reach the sensor setup
	 * button once it has been bound.
	 */
	public Button      sensorSetupButton;
	
	private CheckBox   autoDeleteCheckBox;
	private Button 	   emailSettingButton;
	private CheckBox   notifyEnableCheckBox;
	private CheckBox   emailAlertCheckBox;
	private CheckBox   cloudStorageOverwriteCheckBox;
	private LinearLayout firmwareUpgradeLayout;
	private Button     updateFirmwareButton;
	
	private Button 	profileSaveButton;

	private LinearLayout motionDetectLayout;
	private LinearLayout motionDetectLevelLayout;
	private LinearLayout motionMaskLayout;
	private LinearLayout lightingScheduleLayout;
	
	/**
	 * Bound to the btnProfileLoad view.
	 */
	private Button backButton3;
	private TextView mcuVersionText;
	private RelativeLayout mcuVersionLayout;

	private TextView lightingOnText;
	private TextView lightingOffText;
	private Button   lightingScheduleModifyButton;
	private TextView deviceLocationText;
	private TextView deviceLocaleSunriseText;
	private TextView deviceLocaleSunsetText;
	private TextView deviceLocationTitleText;
	private TextView deviceLocaleSunriseTitleText;
	private TextView deviceLocaleSunsetTitleText;

	private TextView motionDetectionDayText;
	private TextView motionDetectionNightText;
	private SeekBar  motionDetectionDaySeekBar;
	private SeekBar  motionDetectionNightSeekBar;

	/**
	 * Bound to the sbWifiController view; public like sensorSetupButton.
	 */
	public SwitchButton hardwareDecodeSwitch;


	// Shows or hides each setting section according to the device's capabilities and binds the views.
	private void updateFeatureVisibility() {
		// Every row follows one pattern: a capability flag picks VISIBLE or GONE, and GONE takes
		// the row out of the layout entirely instead of leaving blank space as INVISIBLE would.
		findViewById(R.id.linoutModifyAdminPassword).setVisibility(device.getParam().isSupportModifyAdminPassword() ? View.VISIBLE:View.GONE);
		findViewById(R.id.linoutDeviceName).setVisibility(device.getParam().isSupportDeviceName() ? View.VISIBLE:View.GONE);
		findViewById(R.id.linoutTimeZone).setVisibility(device.getParam().isSupportTimeZone() ? View.VISIBLE:View.GONE);
		findViewById(R.id.linoutModifyDeviceSecurityCode).setVisibility(device.getParam().isSupportModifyDeviceSecurityCode() ? View.VISIBLE:View.GONE);
		findViewById(R.id.linoutVideoSetting).setVisibility(device.getParam().isSupportVideoSetting() ? View.VISIBLE:View.GONE);
		findViewById(R.id.linoutSensorSetup).setVisibility(device.getParam().isSupportSensorSetup() ? View.VISIBLE:View.GONE);
		// The siren alarm flag alone decides both the siren setting row and the siren duration
		// row.
		findViewById(R.id.linoutSirenSetting).setVisibility(device.getParam().isSupportSirenAlarm() ? View.VISIBLE:View.GONE);
		findViewById(R.id.linoutSirenDuring).setVisibility(device.getParam().isSupportSirenAlarm() ? View.VISIBLE:View.GONE);
		findViewById(R.id.linoutSirenDuring).setVisibility(device.getParam().isSupportSirenAlarm() ? View.VISIBLE:View.GONE);
		findViewById(R.id.linoutMelodyBoard).setVisibility(device.getParam().isSupportMelody() ? View.VISIBLE:View.GONE);
		findViewById(R.id.linoutLockMode).setVisibility(device.getParam().isSupportLockMode() ? View.VISIBLE:View.GONE);
		findViewById(R.id.linoutDoorbellSpeakerVolume).setVisibility(device.getParam().isSupportDoorbellSpeakerVolume() ? View.VISIBLE:View.GONE);

		// The extension doorbell and unlock duration rows use OR, so a device with only local
		// doorbell support still shows both of them.
		findViewById(R.id.linoutExtensionDoorbell).setVisibility((device.getParam().isSupportExtensionDoorbell() || device.getParam().isSupportLocalDoorbell()) ? View.VISIBLE:View.GONE);
		findViewById(R.id.linoutUnlockDuration).setVisibility((device.getParam().isSupportExtensionDoorbell() || device.getParam().isSupportLocalDoorbell()) ? View.VISIBLE:View.GONE);
		
		// The second unlock duration row depends only on the second door lock flag, not on the
		// doorbell flags used for the row above.
		findViewById(R.id.linoutUnlockDuration2).setVisibility(device.getParam().isSupportDoorLock2() ? View.VISIBLE:View.GONE);
		
		findViewById(R.id.linoutOutdoorBellEnable).setVisibility(device.getParam().isSupportOutdoorBellEnable() ? View.VISIBLE:View.GONE);
		findViewById(R.id.linoutRf433DoorChime).setVisibility(device.getParam().isSupportRf433DoorChime() ? View.VISIBLE:View.GONE);
		findViewById(R.id.linoutWifiSetting).setVisibility(device.getParam().isSupportWifiSetting() ? View.VISIBLE:View.GONE);
		findViewById(R.id.linoutSensitivitySetting).setVisibility(device.getParam().isSupportSensitivitySetting() ? View.VISIBLE:View.GONE);
		findViewById(R.id.linoutTimestampBoard).setVisibility(device.getParam().isSupportTimeStamp() ? View.VISIBLE:View.GONE);
		findViewById(R.id.linoutNotifyEnable).setVisibility(device.getParam().isSupportNotifyEnable() ? View.VISIBLE:View.GONE);
		findViewById(R.id.linoutEmailSetting).setVisibility(device.getParam().isSupportEmailSetting() ? View.VISIBLE:View.GONE);
		findViewById(R.id.linoutFormateSDCard).setVisibility(device.getParam().isSupportSDCardSetting() ? View.VISIBLE:View.GONE);
		findViewById(R.id.linoutProfileSetting).setVisibility(device.getParam().isSupportProfileSetting() ? View.VISIBLE:View.GONE);
		findViewById(R.id.linoutDeviceInfo).setVisibility(device.getParam().isSupportDeviceInformation() ? View.VISIBLE:View.GONE);
		
		// The device model row is always shown while DebugFlags.debugMode is true, whatever the
		// support_device_model_item resource says.
		findViewById(R.id.linoutDeviceModel).setVisibility( ( DebugFlags.debugMode || getResources().getBoolean(R.bool.support_device_model_item) ) ? View.VISIBLE:View.GONE);
		// Either the app resource or the device capability is enough to show the notification
		// language row.
		findViewById(R.id.linoutNotificationLanguage).setVisibility( 
				(getResources().getBoolean(R.bool.support_notification_language) || device.getParam().isSupportNotificationLanguage()) ? View.VISIBLE:View.GONE);
		// The schedule row depends only on an app resource; no device capability is consulted.
		findViewById(R.id.linoutSchedule).setVisibility( getResources().getBoolean(R.bool.support_schedule)  ?View.VISIBLE:View.GONE);
		
		// Unlike most rows, the motion mask row is kept in a field, so its visibility can be
		// changed again after this method.
		motionMaskLayout = (LinearLayout) findViewById(R.id.linoutMotionMaskBoard);
		motionMaskLayout.setVisibility( device.getParam().isSupportMotionMask()  ?View.VISIBLE:View.GONE);

		firmwareUpgradeLayout = (LinearLayout) findViewById(R.id.linoutUpdateFirmware);
		firmwareUpgradeLayout.setVisibility( device.getParam().isSupportFirmwareUpgrade() ? View.VISIBLE:View.GONE);
		
		// The update text is shown only when getModel() returns exactly 3; this check is separate
		// from the firmware upgrade flag above, so the text's visibility does not follow that row.
		if(device.getParam().getModel()==3)
			findViewById(R.id.txtUpdateFW).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.txtUpdateFW).setVisibility(View.GONE);
					
		findViewById(R.id.linoutDetectMode).setVisibility( device.getParam().isSupportObjectDetectModes() ?View.VISIBLE:View.GONE );
		
		// Motion detection and its level row are decided by two separate flags, and both layouts
		// are kept in fields for later changes.
		motionDetectLayout = (LinearLayout) findViewById(R.id.linoutMotionDetect);
		motionDetectLayout.setVisibility( device.getParam().isSupportMotionDetection()  ?View.VISIBLE:View.GONE);
		motionDetectLevelLayout = (LinearLayout) findViewById(R.id.linoutMotionDetectLevel);
		motionDetectLevelLayout.setVisibility( device.getParam().isSupportMotionDetectionLevel()  ?View.VISIBLE:View.GONE);
		
		findViewById(R.id.linoutVideoQuality).setVisibility( device.getParam().isSupportVideoQuality()  ?View.VISIBLE:View.GONE);
		findViewById(R.id.linoutScreenOrientation).setVisibility( device.getParam().isSupportScreenOrientation()  ?View.VISIBLE:View.GONE);
		
		findViewById(R.id.linoutEnvironmentMode).setVisibility( device.getParam().isSupportEnvironmentMode()  ?View.VISIBLE:View.GONE);
		
		findViewById(R.id.linearLayoutVideoBrightness).setVisibility( device.getParam().isSupportVideoBrightnessModes()  ?View.VISIBLE:View.GONE);
		
		// Lighting settings need all three conditions: the app resource plus both light-on-always
		// and light-on-auto support. Either device flag missing hides the row. These flags are
		// read through mParam directly, where other rows call getParam().
		findViewById(R.id.linoutLightingSetting).setVisibility(
				(getResources().getBoolean(R.bool.support_lighting_by_schedule)
				 && device.mParam.isSupportLightOnAlways()
				 && device.mParam.isSupportLightOnAuto())
				?View.VISIBLE:View.GONE);
		
		// The four melody controls are bound before the branch because whichever branch runs sets
		// all four visibilities.
		melodyTrackSpinner = (Spinner)findViewById(R.id.spinMelodyTrack);
		melodyVolumeSpinner = (Spinner)findViewById(R.id.spinMelodyVolume);
		nextMelodyTrackButton = (Button)findViewById(R.id.btnNextMelodyTrack);
		nextMelodyVolumeButton = (Button)findViewById(R.id.btnNextMelodyVolume);
		
		// The type_MelodyFunction string chooses between spinner and button controls with a
		// case-sensitive match. With "Button", for example, each button follows its capability
		// flag and both spinners are GONE. With any other value, neither branch runs and the four
		// controls keep the visibility set in the layout.
		if(getString(R.string.type_MelodyFunction).equals("Spinner")){
			melodyTrackSpinner.setVisibility(device.getParam().isSupportNextMelodyTrack() ?View.VISIBLE:View.GONE);
			melodyVolumeSpinner.setVisibility(device.getParam().isSupportNextMelodyVolume() ?View.VISIBLE:View.GONE);
			nextMelodyTrackButton.setVisibility(View.GONE );
			nextMelodyVolumeButton.setVisibility(View.GONE );
		}
		else if(getString(R.string.type_MelodyFunction).equals("Button")){
			nextMelodyTrackButton.setVisibility(device.getParam().isSupportNextMelodyTrack() ?View.VISIBLE:View.GONE );
			nextMelodyVolumeButton.setVisibility(device.getParam().isSupportNextMelodyVolume() ?View.VISIBLE:View.GONE );
			melodyTrackSpinner.setVisibility(View.GONE );
			melodyVolumeSpinner.setVisibility(View.GONE );
		}

		// The cloud decision comes from the helper, given the app package name, the model from
		// device info, the first device id and the device's own cloud flag; only the boolean
		// result is used here.
		boolean supportCloud = settingHelper.isSupportCloud(
				ActivitySettingAdvanced.this.getPackageName(),
				device.getModelOfDevInfo(),
				device.getDev_id1(),
				device.isCloudSupported());

		findViewById(R.id.linoutCloudStorage).setVisibility( supportCloud ?View.VISIBLE:View.GONE);

		// Bulk binding of controls into fields. Each cast must match the view type declared in the
		// layout, or a ClassCastException is thrown here.
		backButton          = (Button)findViewById(R.id.btn_back);
		scheduleSetupButton              = (Button)findViewById(R.id.btnScheduleSetup);
		cameraNameEditText        = (EditText) findViewById(R.id.edit_ip_cam_name);
		videoQualitySpinner = (Spinner)findViewById(R.id.spinVideoQuality);
		videoFlipSpinner = (Spinner)findViewById(R.id.spinVideoFlip);
		environmentModeSpinner = (Spinner)findViewById(R.id.spinEnvironmentMode);
		videoBrightnessSpinner = (Spinner)findViewById(R.id.spinVideoBrightness);
		detectModeSpinner = (Spinner)findViewById(R.id.spinDetectMode);
		motionDetectionModeSpinner = (Spinner)findViewById(R.id.spinMotionDetection);
		timeZoneSpinner = (Spinner)findViewById(R.id.spinTimeZone);
		lockModeSpinner = (Spinner)findViewById(R.id.spinLockMode);
		sirenVolumeSpinner = (Spinner)findViewById(R.id.spinSirenVolume);
		sirenDuringSpinner = (Spinner)findViewById(R.id.spinSirenDuring);
		lightingAutoModeSpinner = (Spinner)findViewById(R.id.spinLightingAutoSetting);
		doorbellSpeakerVolumeSpinner = (Spinner)findViewById(R.id.spinDoorbellSpeakerVolume);
		extensionDoorbellSpinner = (Spinner)findViewById(R.id.spinExtensionDoorbell);
		unlockDuration1Spinner = (Spinner)findViewById(R.id.spinUnlockDuration_1);
		unlockDuration2Spinner = (Spinner)findViewById(R.id.spinUnlockDuration_2);
		rf433DoorChimeSpinner = (Spinner)findViewById(R.id.spinRf433DoorChime);
		notificationLanguageSpinner=(Spinner)findViewById(R.id.spinNotificationLanguage);
		cloudReserveSpinner = (Spinner) findViewById(R.id.spin_cloud_storage_reserve_event);
		outdoorBellCheckBox = (CheckBox)findViewById(R.id.ckbOutdoorBellEnable);
		manageWifiNetworksButton          = (Button)findViewById(R.id.btnManageWiFiNetworks);
		setupCloudStorageButton = (Button)findViewById(R.id.btnSteupCloudStorage);
		backButton2 = (Button)findViewById(R.id.btnRefreshWiFiNetworks);
		saveButton = (Button)findViewById(R.id.btnModifyPasswd);
		
		adminPasswdButton = (Button)findViewById(R.id.btnAdminPasswd);

		formatSdCardButton              = (Button)findViewById(R.id.btnFormatSDCard);

		daylightSavingCheckBox = (CheckBox)findViewById(R.id.chkDaylightSaving);
		autoDeleteCheckBox = (CheckBox)findViewById(R.id.chkOverwriteSDCard);
		
		notifyEnableCheckBox  			  = (CheckBox)findViewById(R.id.chk_Notify_Enable);
		emailAlertCheckBox 	  = (CheckBox)findViewById(R.id.ckb_email_notify);
		cloudStorageOverwriteCheckBox 		  = (CheckBox)findViewById(R.id.ckb_cloud_storage_overwrite);
		emailSettingButton = (Button) findViewById(R.id.btnEmailSetting);
		profileSaveButton				  = (Button)findViewById(R.id.btnProfileSave);
		backButton3 		  = (Button)findViewById(R.id.btnProfileLoad);
		updateFirmwareButton  = (Button)findViewById(R.id.btnUpdateFW);
		sensorSetupButton         = (Button)findViewById(R.id.btnSensorSetup);
		lightingScheduleModifyButton          = (Button)findViewById(R.id.btnLightingScheduleModify);
		
		// These layouts are stored now and are only used by other methods; this method does not
		// change their visibility.
		autoLoginLayout = (LinearLayout) findViewById(R.id.linout_cancel_auto_login);
		lightingScheduleLayout = (LinearLayout) findViewById(R.id.linoutLightingSchedule);
		deviceLocaleSunScheduleLayout = (LinearLayout) findViewById(R.id.linoutDeviceLocaleSunSchedule);

		formatSdCardPanel = (LinearLayout) findViewById(R.id.panelFormatSDCard);
		
		
		
		// find textviews
		wifiSsidText    = (TextView)findViewById(R.id.txtWiFiSSID);
		wifiStatusText  = (TextView)findViewById(R.id.txtWiFiStatus);
		cloudAccountText  = (TextView)findViewById(R.id.txtCloudStorageExpire);
		cloudStatusText   = (TextView)findViewById(R.id.txtCloudStorageStatus);
		deviceTypeText  = (TextView)findViewById(R.id.txtDeviceType);
		deviceModelNameText  = (TextView)findViewById(R.id.txtDeviceModel);
		deviceNameText  = (TextView)findViewById(R.id.txtDeviceVersion);
		deviceModelText = (TextView)findViewById(R.id.txtStorageTotalSize);
		deviceUidText   = (TextView)findViewById(R.id.txtStorageFreeSize);
		lightingOnText   = (TextView)findViewById(R.id.txvLightingScheduleOn);
		lightingOffText   = (TextView)findViewById(R.id.txvLightingScheduleOff);
		deviceLocationText   = (TextView)findViewById(R.id.txvDeviceLocation);
		// The ids are written exactly as declared in the layout resources, including their
		// spelling, so renaming them here alone would fail to compile.
		deviceLocaleSunriseText = (TextView) findViewById(R.id.txvDeciveLocaleSunrise);
		deviceLocaleSunsetText  = (TextView) findViewById(R.id.txvDeviceLocaleSunset);
		deviceLocationTitleText   = (TextView)findViewById(R.id.txvDeviceLocationTitle);
		deviceLocaleSunriseTitleText = (TextView) findViewById(R.id.txvDeciveLocaleSunriseTitle);
		deviceLocaleSunsetTitleText  = (TextView) findViewById(R.id.txvDeviceLocaleSunsetTitle);



		// Day and night motion detection labels, paired with the two seek bars bound below.
		motionDetectionDayText   = (TextView)findViewById(R.id.txtMotionDetectionDay);
		motionDetectionNightText = (TextView)findViewById(R.id.txtMotionDetectionNight);

		// The switch is visible only when the device supports the Wi-Fi controller and
		// openWifiController() also returns true; if either is false it is GONE.
		hardwareDecodeSwitch = (SwitchButton) findViewById(R.id.sbWifiController);
		hardwareDecodeSwitch.setVisibility( device.getParam().isSupportWifiController() &&  device.openWifiController() ? View.VISIBLE : View.GONE);
		// Logs both inputs to the visibility decision under the external Wi-Fi debug tag, calling
		// openWifiController() a second time to build the message.
		DebugName.Debug(DebugName.EXTERNAL_WIFI_ON_OFF,"GETWIFI_EXTERN_RESP","ActivitySettingAdvance",
				"\n  isSupportWifiController()="+ device.getParam().isSupportWifiController()
						+"\n  openWifiController="+device.openWifiController() );

		// The MCU version layout and text are bound here, but their visibility and contents are
		// left to other methods.
		mcuVersionLayout          = (RelativeLayout)findViewById(R.id.relaoutMCU_Version);
		mcuVersionText   = (TextView)findViewById(R.id.txtMCU_Version);

		// The seek bars are bound without listeners; any change handling must be attached
		// elsewhere.
		motionDetectionDaySeekBar = (SeekBar)findViewById(R.id.progressBarMotionDetectionDay);
		motionDetectionNightSeekBar = (SeekBar)findViewById(R.id.progressBarMotionDetectionNight);

		autoLoginCancelButton = (Button)findViewById(R.id.btn_cancel_auto_login);
		// The stored auto-login flag for this device id enables the cancel button when true and
		// disables it when false, so the button is only usable while auto-login is recorded for
		// the device.
		boolean alertEnable= settingHelper.getFlagAutoLoginStatus(this, device.getDev_id1());
		if(alertEnable)autoLoginCancelButton.setEnabled(true);
		else autoLoginCancelButton.setEnabled(false);
	}
}
