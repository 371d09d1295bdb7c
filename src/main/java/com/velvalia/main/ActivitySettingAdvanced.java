/*
 * Holds the state of an Android Activity screen for a P2P device's advanced settings. The class
 * implements IAVListener, IRecvIOCtrlListener, TimerRefresh.IUpdate and
 * SettingAdvancedHelper.OnSettingAdvancedHelperListener, so one instance can be registered as the
 * callback target for device AV events, IO-control responses, timer ticks and helper results.
 * Device settings are held as SDK objects, such as the lighting, melody, motion, timestamp, Wi-Fi,
 * email and push fields, next to the spinners, check boxes, text views and buttons of the screen.
 * Click, touch, check and selection listeners are stored in fields. Two static fields carry state
 * that outlives any single instance.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.lorsatec.sdk.activity.helper.SettingAdvancedHelper;
import com.lorsatec.sdk.cloud.web.JswOmgWebController;
import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.decoder.HwH264Decoder;
import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.general.TimerRefresh;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.EX_IOCTRL_APNS_SERVER_PUSH;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDeviceInfoResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDoorChimeRingtone;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLDoorbellSpeakerVolume;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLEmailSetting;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLExtensionDoorbellFunctions;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLFormatExtStorageResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLGetMotionDetectResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLGetVideoBrightnessResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLGetVideoParameterResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLMotionMask;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSetWifiReq;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLTimestamp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLWifiExternSetting;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_MelodySetting;
import com.lorsatec.sdk.p2p.device.extend.Ex_SWifiAp;
import com.lorsatec.sdk.p2p.device.extend.Ex_schedule;
import com.lorsatec.sdk.p2p.device.extend.FWVersion;
import com.lorsatec.sdk.p2p.device.extend.SearchLAN_Result;
import com.smartwares.smartwaresview.gcm.R;
import com.tw.switchbutton_1.SwitchButton;
import com.velvalia.schedule.ActivitySchedule;
import com.velvalia.sensor.FragmentActivitySensorSetup;
import com.zenrelin.wizard.CloudSettingWeb;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

public class ActivitySettingAdvanced extends Activity implements IAVListener, IRecvIOCtrlListener, TimerRefresh.IUpdate, SettingAdvancedHelper.OnSettingAdvancedHelperListener
{   
	/**
	 * Static, so one list is shared by every instance of this Activity and lives as long as the
	 * class is loaded. Entries added while one screen is open are still there when the next
	 * instance is created.
	 */
	private static ArrayList<Ex_SWifiAp> wifiApList = new ArrayList<Ex_SWifiAp>();	
	/**
	 * Public and static, so any class can read or set this flag. It starts false once per process,
	 * not once per screen, and a value set by one instance is seen by the next.
	 */
	public static boolean settingsChanged = false;	
	
	private Spinner melodyVolumeSpinner;
	private Spinner melodyTrackSpinner;
	private Spinner videoFlipSpinner;
	private Spinner timeZoneSpinner;
	private Spinner cloudReserveSpinner;
	private Spinner notificationLanguageSpinner;
	private Spinner lightingAutoModeSpinner;
	
	private TextView storageFreeText;
	private TextView modelText;
	private TextView storageTotalText;
	private TextView firmwareVersionText;
	private TextView deviceTypeText;
	private TextView wifiStatusText;
	private TextView wifiSsidText;
	private TextView extraInfoText;
	private Button applyButton;
	private Button devicePasswordButton;
	private Button adminPasswordButton;
	private Button emailButton;
	private Button formatButton;
	private Button manageWifiButton;
	private Button timeStampButton;
	private Button refreshWifiButton;
	private Button motionMaskButton;
	private Button scheduleButton;
	private Button firmwareUpgradeButton;
	private Button autoLoginCancelButton;
	private RelativeLayout mcuVersionLayout;
	private TextView mcuVersionText;

	private Spinner videoQualitySpinner;
	private Spinner videoBrightnessSpinner;
	private Spinner environmentModeSpinner;
	private Spinner detectModeSpinner;
	private LinearLayout firmwareUpgradeLayout;
	private Spinner motionDetectionModeSpinner;

	private SeekBar motionDetectionDaySeekBar;
	private SeekBar motionDetectionNightSeekBar;
	
	private TextView motionDetectionDayText;
	private TextView motionDetectionNightText;
	
	private CheckBox daylightSavingCheckBox;
	private CheckBox autoDeleteCheckBox;
	private CheckBox emailAlertCheckBox;
	private CheckBox notificationEnableCheckBox;
	private LinearLayout motionSpinnerLayout;
	private LinearLayout motionSeekBarLayout;
	private LinearLayout motionMaskLayout;
	private LinearLayout formatSdCardPanel;
	
	private EditText cameraNameEditText;
	private CheckBox outdoorBellCheckBox;
	private Spinner extensionDoorbellSpinner;
	private Spinner unlockDuration1Spinner;
	private Spinner unlockDuration2Spinner;
	private Spinner lockModeSpinner;
	private Spinner doorChimeSpinner;
	private Spinner sirenVolumeSpinner;
	private Spinner sirenDuringSpinner;
	private Ex_IOCTRLWifiExternSetting wifiExternSetting;
	private EX_IOCTRL_APNS_SERVER_PUSH pushSetting;
	 
	/**
	 * Starts false for every new instance; Java gives no other initial value to a fresh Activity
	 * object.
	 */
	private boolean busy = false;
	private Spinner doorbellSpeakerVolumeSpinner;
	private Ex_IOCTRL_LIGHTING lightingControl;
	private JswOmgWebController web;
	private Ex_IOCTRLMotionMask motionMask;
	private Ex_IOCTRLTimestamp timestampSetting;
	private Ex_IOCTRLGetMotionDetectResp motionDetectResp;
	private Ex_IOCTRL_MelodySetting melodySetting;
	private String[] timeZoneNames;
	private CountdownDialog doorChimeDialog;
	private int doorChimeRingtone;
	 
	private String devicePassword = "";
	private String prefsName = "";
	private boolean spinnerTouched = false;
	/**
	 * Starts at -1, a value no list or array index can take. Using it as an index before a real
	 * index is assigned throws an out-of-bounds exception.
	 */
	private int cameraIndex = -1;
	 
	/**
	 * Package-private and null at first. Any method call on it before assignment throws
	 * NullPointerException, so its uses must come after it is set.
	 */
	P2PDev device = null;
	/**
	 * Created eagerly, so this field is never null, even before any format response is handled.
	 */
	Ex_IOCTRLFormatExtStorageResp formatResult = new Ex_IOCTRLFormatExtStorageResp();
	private Ex_IOCTRLEmailSetting emailSetting;
		
	byte updateStatus = -1;
	PollingThread advancedSettingThread = null;
     
	int sensitivityCountModel3 = 3, sensitivityCountDefault = 2;
    
	boolean isNewFirmware = false, supportMultiHD = false;    
    
	/**
	 * Both start at 0, the Java default for int, so they hold 0 until assigned.
	 */
	int dayMotionValue = 0;
    
	int nightMotionValue = 0;
    
	public String firmwareChecksum = "";
	public int firmwareLength = 0;
	private int progressValue = 0;
	FWVersion deviceFwVersion = null;
	private final FWVersion maxSmartFwVersion = FWVersion.create(false, new byte[]{});
	private final FWVersion minSmartFwVersion = FWVersion.create(false, new byte[]{});
	private ProgressDialog progressDialog = null;
	FirmwareWaitDialog countdownDialog = null;
	
	public String deviceLabel = "";
	public String deviceNameInput = "";
	public String connectedSsid;
	public String deviceVersion = "";
	public String serverFwVersion;
	public Button extraButton = null;
	public CountdownDialog sessionDialog = null;
	public int sirenDuration = 0;
	private int sirenVolumePosition = 0, sirenDuringPosition = 0, relay3Value = 0, relay1Value = 0, relay2Value = 0, alarmValue = 0;
	public boolean userCancelTurnOffWifi = false;
	public SwitchButton wifiSwitch = null;
	MessageDialog alertDialog = null;
	/**
	 * Public and with no initializer, so it stays null until some code assigns it. Callers must
	 * check for null before reading its length.
	 */
	public byte[] fileBytes;
	private SettingAdvancedHelper settingHelper = null;
	private Button backButton;
	private Button backButton3;
	private Button setupCloudStorageButton;
	private Button profileSaveButton;
	public Button sensorSetupButton;
	private Button lightingScheduleModifyButton;
	private Button nextMelodyTrackButton;
	private Button nextMelodyVolumeButton;
	private CheckBox cloudStorageOverwriteCheckBox;
	private LinearLayout autoLoginLayout;
	private LinearLayout lightingScheduleLayout;
	private LinearLayout deviceLocaleSunScheduleLayout;
	private TextView cloudAccountText;
	private TextView cloudStatusText;
	private TextView lightingOnText;
	private TextView lightingOffText;
	private TextView deviceLocationText;
	private TextView deviceLocaleSunriseText;
	private TextView deviceLocaleSunsetText;
	private TextView deviceLocationTitleText;
	private TextView deviceLocaleSunriseTitleText;
	private TextView deviceLocaleSunsetTitleText;
	ArrayAdapter<CharSequence> lightingModeAdapter = null;
	ArrayAdapter<String> timeZoneAdapter = null;
	ArrayAdapter<String> sirenVolumeAdapter = null;
	ArrayAdapter<String> sirenDuringAdapter = null;
	ArrayAdapter<CharSequence> detectModeAdapter = null;
	private int sdkVersion;
	private FirmwareProgressTask advancedSettingTask;
	private CountDownTimer firmwareWaitTimer;

	public ActivitySettingAdvanced() {
		new TimerRefresh(this);
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
	}

	private OnClickListener lightingSettingListener = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			openLightingSchedule();			
		}
	};
	private OnClickListener sensorSetupListener = new OnClickListener() {		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ActivitySettingAdvanced.this, FragmentActivitySensorSetup.class);
			intent.putExtra("P2PDev_index", cameraIndex);
			startActivityForResult(intent, 10);	
		}
	};
	private OnClickListener autoLoginCancelListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			alertDialog = new MessageDialog(ActivitySettingAdvanced.this);
			alertDialog.setTitle(getResources().getString(R.string.cancel_auto_login));
			alertDialog.setContent(getResources().getString(R.string.message_cancel_auto_login));
			alertDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
			alertDialog.setRightButton(getResources().getString(R.string.btn_ok), new OnClickListener() {

				@Override
				public void onClick(View v) {
					settingHelper.cancelAutoLogin(ActivitySettingAdvanced.this, device.getDev_id1());
					autoLoginCancelButton.setEnabled(false);
					Toast.makeText(ActivitySettingAdvanced.this, R.string.auto_login_has_been_canceled, Toast.LENGTH_SHORT).show();
				}
			});
			alertDialog.show();
		}
	};
	private OnClickListener scheduleListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
		     Intent intent = new Intent(ActivitySettingAdvanced.this, ActivitySchedule.class);
		     Bundle bundle = new Bundle();
		     bundle.putInt("m_curIndex", cameraIndex);
		     intent.putExtras(bundle);
		     startActivity(intent);		
		}
	};
	CompoundButton.OnCheckedChangeListener wifiSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
			DebugName.Debug(DebugName.EXTERNAL_WIFI_ON_OFF, "CheckedChangeListener", "ActivityAdvancedSetting", 
					"\n  isChecked=" +isChecked+
					"\n  userTouchSwitchButton()="+wifiSwitch.userTouchSwitchButton()+
					"\n  userCancelTurnOffWifi="+userCancelTurnOffWifi
					);
			// Only react to changes made by the user's own touch
			if(!wifiSwitch.userTouchSwitchButton()){
				return;
			}if(isChecked==false){
	
				alertDialog = new MessageDialog(ActivitySettingAdvanced.this);
				alertDialog.setTitle(getResources().getString(R.string.warning));					
				alertDialog.setContent(getResources().getString(R.string.turn_off_wifi));
				alertDialog.setLeftButton(getResources().getString(R.string.btn_cancel), new OnClickListener() {
					
					@Override
					public void onClick(View v) {
							userCancelTurnOffWifi=true;
							wifiSwitch.setChecked(true);
					}
				});
				alertDialog.setRightButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						MessageDialog msgDialog = new MessageDialog(ActivitySettingAdvanced.this);							
						msgDialog.setContent(getResources().getString(R.string.sure));
						msgDialog.setLeftButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								userCancelTurnOffWifi=false;
								wifiExternSetting.changeWifiStatus(false);	
								
							}
						});
						msgDialog.setRightButton(getResources().getString(R.string.btn_cancel), new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								userCancelTurnOffWifi=true;
								wifiSwitch.setChecked(true);
							}
						});
						msgDialog.show();

					}
				});
				alertDialog.show();
				
			}else {	
				if(userCancelTurnOffWifi){
					return;
				}
				wifiExternSetting.changeWifiStatus(isChecked);					
			}
			
		}
	};
	View.OnTouchListener outdoorBellTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				settingHelper.setOutdoorbellEnable(!((CheckBox)v).isChecked());
			}
			return false;		
		}
	};
	View.OnTouchListener spinnerTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_UP){
            	spinnerTouched=true;
            }
			return false;
		}
	};
	
	AdapterView.OnItemSelectedListener spinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Only selections made by the user's touch are sent to the device
			if(!spinnerTouched)return;
			spinnerTouched=false;
			if (device == null) 
				return;
				
			switch (parent.getId())
			{
				case R.id.spinDetectMode:	
					motionDetectResp.setMotionDetect(position);
					boolean showMotion = (!motionDetectResp.isSoftwareMode() && !motionDetectResp.isSmartPIRMode())  || 
						(!device.getParam().isSupportSwMotionDetect() && !device.getParam().isSupportSmartPirMotionDetect()) ? false: true;
					motionSeekBarLayout.setVisibility(showMotion? View.VISIBLE : View.GONE);
					motionMaskLayout.setVisibility(device.isSupportMotionMask() && (motionDetectResp.isSoftwareMode() || motionDetectResp.isSmartPIRMode()) ? View.VISIBLE : View.GONE);
					
							
					AlertDialog dlg = new CountdownDialog(ActivitySettingAdvanced.this, 6, R.string.btnModifyPasswd)
					{
						@Override
						public void onCountdownStopped() {}
					};	
					dlg.setCancelable(false);	
					dlg.show();								
					break;
				case R.id.spinMotionDetection:
					settingHelper.updateMotionDetection(isNewFirmware, position);
					AlertDialog dlgSensitivity = new CountdownDialog(ActivitySettingAdvanced.this, 6, R.string.btnModifyPasswd) {
						@Override
						public void onCountdownStopped() {
						}
					};
					dlgSensitivity.setCancelable(false);
					dlgSensitivity.show();
					
					break;
				case R.id.spinTimeZone:
					settingHelper.updateTimeZone(timeZoneSpinner.getSelectedItem().toString(), daylightSavingCheckBox.isChecked());					
					break;					
						
				case R.id.spinVideoQuality:
					sendIOCtrl_outer(position);
					break;
				case R.id.spinVideoFlip:
					settingHelper.updateVideoFlip(position);
					AlertDialog dlgFlip = new CountdownDialog(ActivitySettingAdvanced.this, 6, R.string.btnModifyPasswd) {
							@Override
							public void onCountdownStopped() {
							}
					};
					dlgFlip.setCancelable(false);
					dlgFlip.show();
					break;
				case R.id.spinEnvironmentMode:
					settingHelper.updateEnvironmentMode(position);
					break;
				case R.id.spinVideoBrightness:
					settingHelper.updateVideoBright(position);
					break;				
					
				case R.id.spinLightingAutoSetting:
                    setLightingMode(toAutoModeValue(position));                   
                    break;
				case R.id.spinRf433DoorChime:
					device.sendIOCtrl_SetDoorChimeRingtone(doorChimeSpinner.getSelectedItemPosition());			
					doorChimeDialog = new CountdownDialog(ActivitySettingAdvanced.this, 5, R.string.btnModifyPasswd){
						@Override
						public void onCountdownStopped(){}
					};
					doorChimeDialog.setCancelable(false);
					doorChimeDialog.show();
					break;
				case R.id.spinSirenDuring:
					String tmp = getResources().getStringArray(R.array.siren_during)[position];
					sirenDuration = Integer.valueOf(tmp.substring(0, 2));
					setSirenVolume(sirenVolumePosition);
					sendSirenSetting(sirenVolumePosition, sirenDuration);
					sirenDuringPosition = position;
					break;
				case R.id.spinSirenVolume:
					setSirenVolume(position);
					sendSirenSetting(sirenVolumePosition, sirenDuration);
					break;
				case R.id.spin_cloud_storage_reserve_event:
					setCloudBinding(position);
					break;
				case R.id.spinUnlockDuration_1:
					onSpinnerItemSelected(R.id.spinUnlockDuration_1, position);
					break;
				case R.id.spinExtensionDoorbell:
					onSpinnerItemSelected(R.id.spinExtensionDoorbell, position);
					break;
				case R.id.spinUnlockDuration_2:
					onSpinnerItemSelected(R.id.spinUnlockDuration_2, position);
					break;
				case R.id.spinNotificationLanguage:
					updateNotificationSetting();
					break;
				case R.id.spinLockMode:
					byte[] buf = new byte[8];
					Arrays.fill(buf, (byte) 0);
					switch (position) {
						case 0:
							buf[0] = 0;
							break;
						case 1:
							buf[0] = 1;
							break;
						default:
							break;
					}
					device.sendIOCtrl_outer(158, buf, buf.length);
					break;
				case R.id.spinDoorbellSpeakerVolume:
					sendDoorbellSpeakerVolume(position);
					break;
				case R.id.spinMelodyVolume:
				case R.id.spinMelodyTrack:
					sendMelodySetting();
					break;
				default:
						break;					
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {				
		}
	};

	private OnClickListener saveNameListener = new OnClickListener() {
	
		@Override
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			byte[] buf = new byte[128];
			Arrays.fill(buf, (byte) 0);
			
			byte[] b = deviceLabel.getBytes();
			System.arraycopy(b, 0, buf, 0, b.length);
			
			deviceNameInput = cameraNameEditText.getText().toString().trim();
			b = deviceNameInput.getBytes();
			System.arraycopy(b, 0, buf, 16, b.length);
			
			device.sendIOCtrl_outer(81, buf, buf.length);			
			settingsChanged = false;
			finish();			
		}

	};

	private OnClickListener upgradeSlaveListener=new OnClickListener() {
		private boolean busy=ActivitySettingAdvanced.this.busy;
		@Override
		public void onClick(View v) {
			byte[] buf = new byte[8];
			Arrays.fill(buf, (byte) 0);		
			buf[0] = 1;
			if(device!=null){			
				device.sendIOCtrl_outer(154, buf, buf.length);
			}
		}
	};	
	private OnClickListener restoreListener=new OnClickListener() {
		boolean isBusy = ActivitySettingAdvanced.this.busy;
		@Override
		public void onClick(View v) {
			byte[] buf = new byte[8];

			Arrays.fill(buf, (byte) 0);
			buf[0] = 3;

			if(device!=null){
				device.sendIOCtrl_outer(73, buf, buf.length);
			}
		}
	};
	private OnClickListener manageWifiListener= new View.OnClickListener() {		
		
		@Override
		public void onClick(View v) {
			View vW = View.inflate(ActivitySettingAdvanced.this, R.layout.manage_device_wifi, null);
			alertDialog = new MessageDialog(ActivitySettingAdvanced.this);
			alertDialog.setTitle(getResources().getString(R.string.dialog_ManagWiFiNetworks));
			alertDialog.setCustomContent(vW);
			final Spinner spinSSID = (Spinner) vW.findViewById(R.id.spinWiFiSSID);
			final TextView txvSignal = (TextView) vW.findViewById(R.id.txtWiFiSignal);
			final TextView txvSecurity = (TextView) vW.findViewById(R.id.txtWiFiSecurity);
			final EditText edtPassword = (EditText) vW.findViewById(R.id.edtWiFiPassword);
			final CheckBox chkShowPassword = (CheckBox) vW.findViewById(R.id.chbShowHiddenPassword);
			
			String strItem[] = new String[wifiApList.size()];
			for (int i = 0; i < wifiApList.size(); i++) {
				strItem[i] = new String(wifiApList.get(i).ssid).trim();
			}
			if (wifiApList.size() == 0) {
				spinSSID.setEnabled(false);
				alertDialog.setRightEnabled(false);
				chkShowPassword.setEnabled(false);
				edtPassword.setEnabled(false);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(ActivitySettingAdvanced.this, android.R.layout.simple_spinner_item, strItem);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinSSID.setAdapter(adapter);
			spinSSID.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Ex_SWifiAp mWifiAp = wifiApList.get(arg2);
					String strEnctype = "";
					switch (mWifiAp.enctype) {
					case 0:
						strEnctype = "Invalid";
						break;
					case 1:
						strEnctype = "None";
						break;
					case 2:
						strEnctype = "";
						break;
					case 6:
						strEnctype = "";
						break;
					case 5:
						strEnctype = "";
						break;
					case 4:						
						strEnctype = "";
						break;
					case 3:
						strEnctype = "";						
						break;
					default:
						strEnctype = getText(R.string.Unknown).toString();
						break;
					}
					
					txvSecurity.setText(strEnctype);
					txvSignal.setText(mWifiAp.signal + " %");
					
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			chkShowPassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if (!arg1) {
						edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					} else {
						edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					}					
				}
			});
			alertDialog.setRightButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String strtemp = edtPassword.getText().toString();
					String strModifiedPkgPwd = "";
				    String str_quotation = String.valueOf('"');
				    int length = strtemp.length();
				    // Escape the password character by character
				    for (int i=0;i<length;i++){
				   	 String result = strtemp.substring(i+0, (i+1));
				   	 if(result.equals("<"))
						 result = "";
					 else if (result.equals(">"))
					     result = "";
					 else if (result.equals("&"))
					     result = "";
					 else if(result.equals("'"))
			             result = "&apos;";
					 else if(result.equals(str_quotation))
			             result = "&quot;";
				   	 strModifiedPkgPwd = strModifiedPkgPwd + result;
				    }
				    
				    Ex_SWifiAp mWifiAp = spinSSID.getSelectedItemPosition() < 0 ? null : wifiApList.get(spinSSID.getSelectedItemPosition());
					if (device != null && mWifiAp != null && device.getConnInfo()>=5009) {
						wifiSsidText.setText(new String(mWifiAp.ssid).trim());
						wifiSsidText.setTypeface(null, Typeface.BOLD);
						wifiStatusText.setText(getText(R.string.tips_wifi_connecting));

						byte buf[] = Ex_IOCTRLSetWifiReq.toBytes(mWifiAp.ssid, mWifiAp.mode, mWifiAp.enctype, strModifiedPkgPwd.getBytes());
							
						int result1 = device.sendIOCtrl_outer(29, buf, buf.length);						
						if (result1 < 0) {
							Toast.makeText(ActivitySettingAdvanced.this, "Send command failure, error " + result1, Toast.LENGTH_SHORT).show();									
						}	
					}else{
						Toast.makeText(ActivitySettingAdvanced.this, "fail...", Toast.LENGTH_SHORT).show();	
					}
					if (alertDialog != null && alertDialog.isShowing())
						alertDialog.dismiss();
					
				}
			});
			alertDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
			alertDialog.show();	
			
		}
	};
	private View.OnClickListener cloudSettingListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (device != null) {
		   		web = JswOmgWebController.getWebController(ActivitySettingAdvanced.this, getString(R.string.config_cloud_server_domain));
				web.setDid(device.getDev_id1());
				web.setName(device.getCam_name());
				web.setPassword(device.getView_pwd());
				String loadUrl = web.isLogined() ? web.getWappDevListUrl() : web.getWappAdvSettingLoginUrl();
				Intent it = new Intent();
                it.setClass(ActivitySettingAdvanced.this, CloudSettingWeb.class);
				Bundle bundle = new Bundle();
				bundle.putString("loadUrl", loadUrl);
				bundle.putString("exitString", getString(R.string.exit_cloud_setting_login));
				it.putExtras(bundle);

				startActivityForResult(it, 11);
			}
		}
	};
	private OnClickListener retrieveWifiListener = new OnClickListener() {		
		
		@Override
		public void onClick(View v) {
			showWifiRetrieving();			
		}
	};

	
	private OnClickListener motionMaskListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ActivitySettingAdvanced.this, ActivityMotionMask.class);
			intent.putExtra("P2PDev_index", cameraIndex);
			if (motionMask != null) {
				intent.putExtra("update", true);
				intent.putExtra("mask", motionMask.getDayMask());
				motionMask = null;
			}
			startActivityForResult(intent, 7);
		}
	};
	private OnClickListener timeStampListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ActivitySettingAdvanced.this, ActivityTimeStamp.class);
			intent.putExtra("P2PDev_index", cameraIndex);
			if (timestampSetting != null) {
				intent.putExtra("update", true);
				intent.putExtra("enable", timestampSetting.getOsdEnable());
				intent.putExtra("position", timestampSetting.getPosition());
				intent.putExtra("boardColor", timestampSetting.getBoardColor());
				intent.putExtra("fontColor", timestampSetting.getFontColor());
				intent.putExtra("osdFormat", timestampSetting.getOsdFormatString());
				timestampSetting = null;
			}
			startActivityForResult(intent, 8);
		}
	};
	private OnClickListener devicePasswordListener= new OnClickListener() {		
		@Override
		public void onClick(View v) {				
			final View vW = View.inflate(ActivitySettingAdvanced.this, R.layout.modify_dev_passwd, null);
			alertDialog = new MessageDialog(ActivitySettingAdvanced.this);
			alertDialog.setTitle(getResources().getString(R.string.dialog_ModifyDevPasswd));
			alertDialog.setCustomContent(vW);

			final EditText edtOldPasswd = (EditText) vW.findViewById(R.id.edtOldPassword);
			final EditText edtNewPasswd = (EditText) vW.findViewById(R.id.edtNewPassword);
			final EditText edtConfirmPasswd = (EditText) vW.findViewById(R.id.edtConfirmPassword);
			boolean isSupport = settingHelper.isSupportPasswordJudgment(device.getDev_id1());
			if(isSupport) {
				ProgressBar pgbPasswordSafety = (ProgressBar) vW.findViewById(R.id.pgbPasswordSafety);
				TextView txvPasswordStatus = (TextView) vW.findViewById(R.id.txvPasswordStatus);
				pgbPasswordSafety.setMax(3);
				edtNewPasswd.addTextChangedListener(new PasswordStrengthWatcher(ActivitySettingAdvanced.this, txvPasswordStatus, pgbPasswordSafety));
				edtOldPasswd.setHint(R.string.old_security_code);
				edtNewPasswd.setHint(R.string.new_security_code);
				edtConfirmPasswd.setHint(R.string.confirm_security_code);
			}
			else{
				vW.findViewById(R.id.linoutPasswordJudgmentCondition).setVisibility(View.GONE);
			}
			alertDialog.setRightButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					
					String str_OldPassword = edtOldPasswd.getText().toString();
					String str_NewPassword = edtNewPasswd.getText().toString();
					String str_ConfirmPassword = edtConfirmPasswd.getText().toString();

					if (str_OldPassword.isEmpty() || str_NewPassword.isEmpty() || str_ConfirmPassword.isEmpty()) {
						ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_all_columns_need_to_be_filled).toString());
						return;
					}
					if (!str_NewPassword.equals(str_ConfirmPassword)) {
						ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_new_passwords_do_not_match).toString());
						return;
					}
					devicePassword = settingHelper.setDevicePassword(str_OldPassword, str_NewPassword, devicePassword);
					if (alertDialog != null && alertDialog.isShowing())
						alertDialog.dismiss();					
				}
			});
			alertDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
			alertDialog.show();				
		}
	};
	private OnClickListener adminPasswordListener = new OnClickListener() {		
		@Override
		public void onClick(View v) {	
			
			final View vW = View.inflate(ActivitySettingAdvanced.this, R.layout.modify_admin_passwd, null);
			alertDialog = new MessageDialog(ActivitySettingAdvanced.this);
			alertDialog.setTitle(getResources().getString(R.string.dialog_ModifyAdminPasswd));
			alertDialog.setCustomContent(vW);
			
			final EditText edtOldPasswd = (EditText) vW.findViewById(R.id.edtOldPassword);
			final EditText edtNewPasswd = (EditText) vW.findViewById(R.id.edtNewPassword);
			final EditText edtConfirmPasswd = (EditText) vW.findViewById(R.id.edtConfirmPassword);
			boolean isSupport = settingHelper.isSupportPasswordJudgment(device.getDev_id1());
			if (isSupport) {
				ProgressBar pgbPasswordSafety = (ProgressBar) vW.findViewById(R.id.pgbPasswordSafety);
				TextView txvPasswordStatus = (TextView) vW.findViewById(R.id.txvPasswordStatus);
				pgbPasswordSafety.setMax(3);
				edtNewPasswd.addTextChangedListener(new PasswordStrengthWatcher(ActivitySettingAdvanced.this, txvPasswordStatus, pgbPasswordSafety));
				edtOldPasswd.setHint(R.string.txtAdminPasswd);
				edtNewPasswd.setHint(R.string.enter_new_password);
				edtConfirmPasswd.setHint(R.string.confirm_new_password);
			} else {
				vW.findViewById(R.id.linoutPasswordJudgmentCondition).setVisibility(View.GONE);
			}
			
			
			alertDialog.setRightButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					
					String str_OldPassword = edtOldPasswd.getText().toString();
					String str_NewPassword = edtNewPasswd.getText().toString();
					String str_ConfirmPassword = edtConfirmPasswd.getText().toString();

					if (str_OldPassword.isEmpty() || str_NewPassword.isEmpty() || str_ConfirmPassword.isEmpty()) {
						ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_all_columns_need_to_be_filled).toString());
						return;
					}
					if (!str_NewPassword.equals(str_ConfirmPassword)) {
						ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_new_passwords_do_not_match).toString());
						return;
					}
					
					settingHelper.setAdminPassword(str_OldPassword, str_NewPassword);
					if (alertDialog != null && alertDialog.isShowing())
						alertDialog.dismiss();
					
				}
			});
			alertDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
			alertDialog.show();
		}
	};
	
	private OnClickListener emailSettingListener = new OnClickListener() {		
		
		@Override
		public void onClick(View v) {	
			
			final View vW = View.inflate(ActivitySettingAdvanced.this, R.layout.setting_adv_email, null);
			alertDialog = new MessageDialog(ActivitySettingAdvanced.this);
			alertDialog.setTitle(getResources().getString(R.string.txtEmailSetting));
			alertDialog.setCustomContent(vW);
			
			final EditText edtSmtpServer = (EditText) vW.findViewById(R.id.smtp_server);
			final EditText edtSmtpPort = (EditText) vW.findViewById(R.id.smtp_port);
			final EditText edtSmtpPasswd = (EditText) vW.findViewById(R.id.smtp_passwd);
			final EditText edtSmtpUser = (EditText) vW.findViewById(R.id.smtp_user);
			final EditText edtSmtpRecv = (EditText) vW.findViewById(R.id.smtp_receiver);
			final CheckBox checkSSL = (CheckBox) vW.findViewById(R.id.smtp_ssl_enable);
			final CheckBox checkEmailSnapshotAttachment = (CheckBox) vW.findViewById(R.id.email_snapshot_attachment);
			checkEmailSnapshotAttachment.setVisibility(settingHelper.isSupportEmailSnapshotAttachment(getResources().getBoolean(R.bool.support_email_snapshot_attachment)) ? View.VISIBLE :View.GONE);
			checkEmailSnapshotAttachment.setChecked(device.isEmailWithJPEG());
			checkSSL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {				
					if (checkSSL.isChecked())
					{
						edtSmtpPort.setText("465");
					}
					else
					{
						edtSmtpPort.setText("25");
					}
				}
			});	
			checkSSL.setChecked(emailSetting.isSSL());			
			edtSmtpServer.setText(emailSetting.getEmailSvr());
			edtSmtpPort.setText("" + emailSetting.getEmailSvrPort());
			edtSmtpUser.setText(emailSetting.getUsername());
			edtSmtpPasswd.setText(emailSetting.getPassword());
			edtSmtpRecv.setText(emailSetting.getRecverMail());
			
			alertDialog.setRightButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
				
				@Override
				public void onClick(View v) {	

					String str_SmtpServer = edtSmtpServer.getText().toString();
					String str_SmtpPort = edtSmtpPort.getText().toString();
					String str_SmtpUser = edtSmtpUser.getText().toString();
					String str_SmtpPasswd = edtSmtpPasswd.getText().toString();
					String str_SmtpRecv = edtSmtpRecv.getText().toString();
					
					if (str_SmtpServer.isEmpty() || str_SmtpPort.isEmpty() || str_SmtpUser.isEmpty() || str_SmtpPasswd.isEmpty() || str_SmtpRecv.isEmpty()) {
						Toast.makeText(ActivitySettingAdvanced.this, R.string.toast_all_field_can_not_empty, Toast.LENGTH_SHORT).show();
						return;
					}

					boolean bValidUser = isValidEmail(str_SmtpUser);					
					if (!bValidUser)
						edtSmtpUser.setText("   @   ");
					String strModifiedPkgPwd = "";
				    String str_quotation = String.valueOf('"');
				    int length = str_SmtpPasswd.length();
				    // Escape the password character by character
				    for (int i=0;i<length;i++){
				   	 String result = str_SmtpPasswd.substring(i+0, (i+1));
				   	 if(result.equals("<"))
						 result = "";
					 else if (result.equals(">"))
					     result = "";
					 else if (result.equals("&"))
					     result = "";
					 else if(result.equals("'"))
			             result = "&apos;";
					 else if(result.equals(str_quotation))
			             result = "&quot;";
				   	 strModifiedPkgPwd = strModifiedPkgPwd + result;
				    }
					boolean bValidRecv = isValidEmail(str_SmtpRecv);
					if (!bValidRecv)
						edtSmtpRecv.setText("   @   ");
					
					if (bValidUser && bValidRecv && device != null)
					{

						emailSetting.setData(str_SmtpServer, Integer.parseInt(str_SmtpPort),
								checkSSL.isChecked(), str_SmtpUser, strModifiedPkgPwd, str_SmtpRecv);	
						emailSetting.setEmailArmInfomation();
						
						device.sendIOCtrl_on_off(false, (byte)(device.isEmailAlert()? 1 : 0), (byte)(device.isEventNotify()? 1 : 0), checkEmailSnapshotAttachment.isChecked());
						device.sendIOCtrl_on_off(true, (byte)0, (byte)0, false);
						
					}					
					
					alertDialog.dismiss();				
														
				}
			}, false);
			alertDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
			alertDialog.show();				
		}
		} ;
	private OnClickListener formatSdCardListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {	
						
			alertDialog = new MessageDialog(ActivitySettingAdvanced.this) ;
			alertDialog.setTitle(getResources().getString(R.string.tips) );
			alertDialog.setContent(getResources().getString(R.string.tips_format_sdcard_confirm));				
			alertDialog.setRightButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (device != null) {
						byte[] temp = new byte[8];
						Arrays.fill(temp, (byte) 0);
						
						device.sendIOCtrl_outer(39, temp, temp.length);	
						CountdownDialog sddialog = new CountdownDialog(ActivitySettingAdvanced.this, 120, R.string.tips_format_wait) {
							
							@Override
							public void onCountdownStopped() {
								
							}
						};
						
						sddialog.show();
						if (advancedSettingThread != null)
							advancedSettingThread.stopMonitoring();
						advancedSettingThread = new PollingThread(sddialog, null, 1);
						advancedSettingThread.start();
					}
				}
			});
			alertDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
			alertDialog.show();			
			
		}
	};
	

	private OnClickListener upgradeCheckListener = new UpgradeCheckClickListener(this);
		
	
	private OnClickListener firmwareUpgradeListener= new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showFirmwareUpgradeDialog();
			
		}
		};
		
	private OnClickListener saveProfileListener= new OnClickListener() {		
			
		@Override
		public void onClick(View v) {
			deviceNameInput = cameraNameEditText.getText().toString().trim();
			
			SharedPreferences sp = getSharedPreferences(prefsName, 0);
			SharedPreferences.Editor e = sp.edit();
			e.putString("model", prefsName);
			e.putString("IPCamName", deviceNameInput);
			e.putInt("timezone", timeZoneSpinner.getSelectedItemPosition());
			e.putInt("SirenVolume", sirenVolumeSpinner.getSelectedItemPosition());
			e.putInt("SirenDuring", sirenDuringSpinner.getSelectedItemPosition());
			e.putInt("DoorbellSpeakerVolume", doorbellSpeakerVolumeSpinner.getSelectedItemPosition());
			e.putInt("ExtensionDoorbell", extensionDoorbellSpinner.getSelectedItemPosition());
			e.putInt("UnlockDuration_1", unlockDuration1Spinner.getSelectedItemPosition());
			e.putInt("UnlockDuration_2", unlockDuration2Spinner.getSelectedItemPosition());
			e.putInt("LockMode", lockModeSpinner.getSelectedItemPosition());
			e.putBoolean("daylightsaving", daylightSavingCheckBox.isChecked());
			e.putBoolean("OutdoorBell", outdoorBellCheckBox.isChecked());		
			
			e.putInt("videoquality", videoQualitySpinner.getSelectedItemPosition());
			e.putInt("videoFlip", videoFlipSpinner.getSelectedItemPosition());
			e.putInt("environment", environmentModeSpinner.getSelectedItemPosition());
			e.putInt("videobright", videoBrightnessSpinner.getSelectedItemPosition());
			e.putInt("detectmode", detectModeSpinner.getSelectedItemPosition());
			
			e.putInt("motiondetection", motionDetectionModeSpinner.getSelectedItemPosition());
			e.putInt("motiondetectionday", 100 - motionDetectionDaySeekBar.getProgress());
			e.putInt("motiondetectionnight", 100 - motionDetectionNightSeekBar.getProgress());

			
			e.putBoolean("ssl", emailSetting.isSSL());
		    e.putString("smtp_server", emailSetting.getEmailSvr());
		    e.putInt("", emailSetting.getEmailSvrPort());
		    e.putString("smtp_username", emailSetting.getUsername());
			e.putString("smtp_password", emailSetting.getPassword());
			e.putString("smtp_receiver", emailSetting.getRecverMail());
			e.putBoolean("overwite", autoDeleteCheckBox.isChecked());
			e.putBoolean("notification", notificationEnableCheckBox.isChecked());
			
			e.commit();
		
			Toast.makeText(ActivitySettingAdvanced.this, R.string.tips_save8, Toast.LENGTH_SHORT).show();
		}
	};
	
	private OnClickListener loadProfileListener= new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			SharedPreferences sp = getSharedPreferences(prefsName, 0);
			if(!sp.contains("model")){
				Toast.makeText(ActivitySettingAdvanced.this, R.string.toast_profile_notfound, Toast.LENGTH_SHORT).show();
				return;
			}
			StringBuffer msg = new StringBuffer().append(getText(R.string.comfirm_update_system));
			
			String title = getText(R.string.update).toString();
			alertDialog = new MessageDialog(ActivitySettingAdvanced.this) ;
			alertDialog.setTitle(title);
			alertDialog.setContent(msg.toString());
			alertDialog.setLeftButton(getText(R.string.btn_no), null);
			alertDialog.setRightButton(getText(R.string.btn_yes), new OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					
					AlertDialog dlg = new CountdownDialog(ActivitySettingAdvanced.this, 18, R.string.btnModifyPasswd)
					{
						@Override
						public void onCountdownStopped() {
						}
					};
					
					dlg.setCancelable(false);	
					dlg.show();							
					
					
					final SharedPreferences sp = getSharedPreferences(prefsName, 0);
					loadSettings(sp);
					emailSetting.setData(sp.getString("smtp_server", ""), sp.getInt("", 25), sp.getBoolean("ssl", true), sp.getString("smtp_username", ""), sp.getString("smtp_password", ""), sp.getString("smtp_receiver", ""));

					byte[] emailData = emailSetting.getBytes();
					if (device.sendIOCtrl_outer(43, emailData, emailData.length) > 0)
						emailSetting.setData(emailData, 0);


					// Restore the profile step by step, giving the device time between requests
					messageHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {	
							int iQuality=sp.getInt("videoquality", 0);
							if(supportMultiHD){
								if(iQuality>3)
									iQuality=3;
							}
							else if(device.getParam().getModel()==3)
							{
								if (iQuality > 1)
									iQuality = 1;
							}
							else{
								if(iQuality>2)
									iQuality=2;
							}
							videoQualitySpinner.setSelection(iQuality);
							sendIOCtrl_outer(iQuality);
						}
					}, 6000);
					
					messageHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(device.getParam().getModel() != 4 && device.getParam().getModel() != 10 && device.getParam().getModel() != 6 && device.getParam().getModel() != 11 && !device.getParam().isRVDP())
							{
								if (sp.getInt("detectmode", 0)!=1){
									motionSeekBarLayout.setVisibility(View.GONE);
									motionSpinnerLayout.setVisibility(View.GONE);
								}
								else{
									if(isNewFirmware)
									{
										motionSeekBarLayout.setVisibility(View.VISIBLE);
									}
									else
									{
										motionSpinnerLayout.setVisibility(View.VISIBLE);
									}
								}
							}
							else
							{
								if (sp.getInt("detectmode", 0)!=2){
									motionSeekBarLayout.setVisibility(View.GONE);
									motionSpinnerLayout.setVisibility(View.GONE);
								}
								else{
									if(isNewFirmware)
									{
										motionSeekBarLayout.setVisibility(View.VISIBLE);
									}
									else
									{
										motionSpinnerLayout.setVisibility(View.VISIBLE);
									}
								}
							}
						
							if(device.getParam().isSupportObjectDetectModes()&&sp.getInt("detectmode", 0)<detectModeSpinner.getAdapter().getCount()){
								detectModeSpinner.setSelection(sp.getInt("detectmode", 0));
								motionDetectResp.setMotionDetect(sp.getInt("detectmode", 0));
							}
						}
					}, 12000);
					
					messageHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							if(isNewFirmware){
								int dayprogress=100 - sp.getInt("motiondetectionday", 0);
								int nightprogress=100 - sp.getInt("motiondetectionnight", 0);
								motionDetectionDaySeekBar.setProgress(dayprogress);
								motionDetectionNightSeekBar.setProgress(nightprogress);
								motionDetectionDayText.setText(getResources().getString(R.string.motion_detection_day)+":");
								motionDetectionNightText.setText(getResources().getString(R.string.motion_detection_night)+":");
							    settingHelper.updateMotionDetection(isNewFirmware, dayprogress + nightprogress * 1000);
								
							}else{
							    motionDetectionModeSpinner.setSelection(sp.getInt("motiondetection", 0));
							    settingHelper.updateMotionDetection(isNewFirmware, sp.getInt("motiondetection", 0));
							}
							
						}
					},18000);
					
					Toast.makeText(ActivitySettingAdvanced.this, R.string.tips_save7, Toast.LENGTH_SHORT).show();	
				}
			});
			alertDialog.show();
		}
	};
	
	
	private View.OnClickListener cloudOverwriteListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ckb_cloud_storage_overwrite) {
				settingHelper.setCloudBindingSetting(cloudReserveSpinner.getSelectedItemPosition(), ((CheckBox)v).isChecked());

			}
			
		}
	};
	
	private View.OnClickListener autoDeleteListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			byte[] temp = new byte[4];
			Arrays.fill(temp, (byte) 0);
			temp[0] = autoDeleteCheckBox.isChecked() ? (byte) 1 : (byte)0;
			device.sendIOCtrl_outer(64, temp, temp.length);
		}
	};
	
	private View.OnClickListener notificationListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			updateNotificationSetting();
			
		}
	};
	
	private View.OnClickListener onOffSettingListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			updateOnOffSettings();

		}
	};
	
	
	private View.OnClickListener   clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			settingHelper.updateTimeZone(timeZoneSpinner.getSelectedItem().toString(), daylightSavingCheckBox.isChecked());
		}
	};
	
	/**
	 * An android.os.Handler runs posted messages and Runnables on the thread whose Looper it is
	 * bound to. It is the usual way for callback threads to hand work back to that thread.
	 */
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			
			Bundle data = msg.getData();
			byte[] param = data != null ? data.getByteArray("data") : null;

			switch (msg.what)
			{
				case 6: {
					if (param == null)
						break;
				
					Ex_IOCTRLDeviceInfoResp info = new Ex_IOCTRLDeviceInfoResp();
					info.setData(param, 0);
					
					long size = info.getTotal();
					
					prefsName = info.getModel();
					modelText.setText(info.getModel());
					String fw = info.getFWVersion().replace(".", "");
					if (fw.length() == 4)
						fw = fw.substring(0, 3) + "0" + fw.substring(3, 4);
					deviceFwVersion = info.getFWVersionObj();
					
					boolean isBusy = busy;
				
					firmwareVersionText.setText(info.getFWVersion());
					deviceVersion = info.getFWVersion();
					
					if (device.getParam().getModel() == 3)
					{
						isNewFirmware = false;
						supportMultiHD = false;				
					} else if (device.getParam().getModel() == 16  
						|| device.getParam().getModel() == 26 || device.getParam().getModel() == 18  
						|| device.getParam().getModel() == 17 || device.getParam().getModel() == 22  
						|| device.getParam().getModel() == 23)
					{
						isNewFirmware = true;						
						supportMultiHD = true;
					}
					else{						
						isNewFirmware = info.getIsNewFirmware();
						supportMultiHD = info.getIsSupportMultiHD();						
					}
					
					String packageName = getApplicationContext().getPackageName();
					if(packageName.equals("com.atomslabs.sighthd") || packageName.equals("com.atomslabs.observer"))
						supportMultiHD = false;
					
					storageTotalText.setText(info.getTotal() + "");
				
					storageFreeText.setText(info.getFree() + "");
				
						
					if (size > 0)
					{
						storageTotalText.setText(size + "");
						formatSdCardPanel.setVisibility(View.VISIBLE);
					}
					else if (size < 0)
					{
						storageTotalText.setText("");
						formatSdCardPanel.setVisibility(View.GONE);						
					}
					
					if (info.showMCU_Version && !info.getMCU_Version().equalsIgnoreCase("")){
						mcuVersionLayout.setVisibility(View.VISIBLE);
						mcuVersionText.setText(info.getMCU_Version());
					}
						
					boolean bVisibility  = false;
					if (device.isSupportFirmwareUpgradeByApp())
					     bVisibility = true;
					if (device.isSupportFirmwareUpgradeAutomatically())
						bVisibility = true;
					firmwareUpgradeLayout.setVisibility(bVisibility ? View.VISIBLE : View.GONE);
					
					if(device.isSupportFirmwareUpgradeAutomatically())
					{
				    	if (info.firmwareNeedUpgrade())
						{
				    		serverFwVersion = info.getServerFwVersion();
							showFirmwareUpgradeDialog();
						}
					}
				
					break;
				}
				
				case 18:
					autoDeleteCheckBox.setChecked(device.isAutoDelRec());
					emailAlertCheckBox.setChecked(device.isEmailAlert());
					break;
					
				case 22:
					if (param == null)
					{
						break;
					}
					
					if (param[0] == 0 && device != null)
					{
						device.setView_pwd(devicePassword);
						
						ContentValues updateValues = new ContentValues();
						updateValues.put("view_pwd", DatabaseHelper.encodeString(devicePassword));
						try {
							DatabaseHelper.update(ActivitySettingAdvanced.this, "TabCameras", updateValues, (int)device.get_id());	
							Toast.makeText(ActivitySettingAdvanced.this, R.string.toast_change_success, Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					else if (param[0] == 1)
					{
						Toast.makeText(ActivitySettingAdvanced.this, R.string.toast_wrong_security_passwd, Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(ActivitySettingAdvanced.this, R.string.tips_fail_set_password, Toast.LENGTH_SHORT).show();
					}
					break;
					
				case 26: {
					if (param == null)
					{
						break;
					}
										
					Ex_IOCTRLGetVideoParameterResp param1 = new Ex_IOCTRLGetVideoParameterResp();
					param1.setData(param, 0);																
					int nValue = device.getParam().getSupportVideoQualitySelection((byte)param1.getQuality());
					
					if (nValue < 0)
					{
						nValue = 0;
					}
					videoQualitySpinner.setEnabled(true);
					videoFlipSpinner.setEnabled(true);
					environmentModeSpinner.setEnabled(true);
					videoQualitySpinner.setSelection(nValue);
					nValue=param1.getOrientation();
					videoFlipSpinner.setSelection(nValue);
					environmentModeSpinner.setSelection(param1.getEnvironment());
					break;
				}
					
				case 28: {
					if (param == null || param.length < 4)
						break;
					int count = Packet.byteArrayToInt_Little(param, 0);
					int iLen = Ex_SWifiAp.getTotalSize();
					
					wifiApList.clear();
					System.out.println("IOCTRL_TYPE_LISTWIFIAP_RESP, count=" + count + ", data.length=" + param.length);
					boolean found = false;
					if (count > 0 && param.length >= 40) {
						for (int i = 0; i < count; i++) {
							byte[] byteSSID = new byte[32];
							Arrays.fill(byteSSID, (byte) 0);
							int offset = i * iLen + 4;
							if (offset < 0 || offset + 36 > param.length)
								break;
							System.arraycopy(param, offset, byteSSID, 0, 31);
							byte mode = param[offset + 32];
							byte enctype = param[offset + 33];
							byte signal = param[offset + 34];
							byte status = param[offset + 35];	
							wifiApList.add(new Ex_SWifiAp(byteSSID, mode, enctype, signal, status));							
							System.out.println("ssid=" + readCString(byteSSID, 0) + ", status=" + (int)status);
							
							if (status == 1)
							{
								wifiSsidText.setText(readCString(byteSSID, 0));
								wifiSsidText.setTypeface(null, Typeface.BOLD);
								wifiStatusText.setText(getText(R.string.tips_wifi_connected));
								connectedSsid=readCString(byteSSID, 0);
							}
							else  if (status == 2)
							{
								wifiSsidText.setText(readCString(byteSSID, 0));
								wifiSsidText.setTypeface(null, Typeface.BOLD);
								wifiStatusText.setText(getText(R.string.tips_wifi_wrongpassword));
							}
							else  if (status == 3)
							{
								wifiSsidText.setText(readCString(byteSSID, 0));
								wifiSsidText.setTypeface(null, Typeface.BOLD);
								wifiStatusText.setText(getText(R.string.tips_wifi_weak_signal));		
							}
							else  if (status == 4)
							{
								wifiSsidText.setText(readCString(byteSSID, 0));
								wifiSsidText.setTypeface(null, Typeface.BOLD);
								wifiStatusText.setText(getText(R.string.tips_wifi_connecting));																							
							}
							else if (status == 5)
							{
								wifiSsidText.setText(readCString(byteSSID, 0));
								wifiSsidText.setTypeface(null, Typeface.BOLD);
								wifiStatusText.setText(getText(R.string.tips_wifi_invalid_ssid));								
							}
							else
							{
								continue;
							}
							found = true;
						}					
					}
					if (!found)
					{
						wifiSsidText.setText(getText(R.string.tips_wifi_none));
						wifiSsidText.setTypeface(null, Typeface.BOLD);
						wifiStatusText.setText("");
						
					}					
					manageWifiButton.setEnabled(true);
					refreshWifiButton.setEnabled(true);
					
					break;	
				}
					
				case 30:
					if (param == null)
						break;
					showWifiSettingResult(param);						
					break;
					
				case 34: {
					if (param == null)
						break;
					motionDetectResp.setData(param, 0);						
					int sensitivity = motionDetectResp.getSensitivity();
					int motionDetectPos = (device.getParam().getModel() == 3
							? sensitivity < sensitivityCountModel3
							: sensitivity < sensitivityCountDefault) ? sensitivity : 0;
					
					motionDetectionModeSpinner.setEnabled(true);
					motionDetectionModeSpinner.setSelection(motionDetectPos);			
					break;
				}
					
				case 40:
					if (param == null)
						break;
					
					formatResult.setData(param, 0);									
					
					if (advancedSettingThread != null && formatResult.getResult() != 5)
					{
						advancedSettingThread.stopMonitoring();
					}
					break;			
					
				case 46:
					if (param == null)
						break;
					emailSetting.setData(param, 0);
					break;
					
				case 50:
					if (param == null)
						break;
					if (param[0] == 0)
					{
						Toast.makeText(ActivitySettingAdvanced.this, R.string.toast_change_success, Toast.LENGTH_SHORT).show();
					}
					else if (param[0] == 1)
					{
						Toast.makeText(ActivitySettingAdvanced.this, R.string.toast_wrong_admin_passwd, Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(ActivitySettingAdvanced.this, R.string.tips_fail_set_admin_password, Toast.LENGTH_SHORT).show();
					}
					break;
					
				case 57: {
					if (param == null)
					{
						break;
					}
					
					String timeZone = normalizeGmtOffset(readCString(param, 0));
					int nValue = 0;
					String[] arrayTimeZoneNames = timeZoneNames;
					for (String strName : arrayTimeZoneNames)
					{
						if (timeZone.equals(strName))
						{
							break;
						}
						else
						{
							nValue ++;
						}
					}
					
					if (nValue >= timeZoneNames.length)
						nValue = 15;
					timeZoneSpinner.setEnabled(true);
					timeZoneSpinner.setSelection(nValue);
					
					boolean check = param[14] == 1 ? true : false;
					daylightSavingCheckBox.setChecked(check);
					break;
				}
					
				case 68: {
					if (param == null)
						break;
					motionDetectResp.setData(param, 0);
					detectModeSpinner.setSelection(motionDetectResp.getMotionDetectPos());
					detectModeSpinner.setEnabled(true);
					boolean showMotion = (!motionDetectResp.isSoftwareMode() && !motionDetectResp.isSmartPIRMode()) || 
						(!device.getParam().isSupportSwMotionDetect() && !device.getParam().isSupportSmartPirMotionDetect()) ? false : true;
					motionSeekBarLayout.setVisibility(showMotion ? View.VISIBLE : View.GONE);
					motionMaskLayout.setVisibility(device.isSupportMotionMask() && showMotion ? View.VISIBLE : View.GONE);
					break;
				}
					
				case 72:
					if (param == null)
						break;
					pushSetting.setData(param);
					notificationEnableCheckBox.setChecked(pushSetting.getNotifyEnable());
					notificationLanguageSpinner.setSelection(pushSetting.getNotificationLanguage());
					notificationLanguageSpinner.setEnabled(true);
					break;
					
				case 78:
					if(param == null)
						return;
					
                    dayMotionValue=param[0]& 0xff;
                    nightMotionValue=param[1]& 0xff; 
                    		                                    
					motionDetectionDaySeekBar.setProgress(100-dayMotionValue); 
					motionDetectionNightSeekBar.setProgress(100 -nightMotionValue);
													
					DebugName.Debug(DebugName.SENSITIVITY_SETTING, "IOCTRL_TYPE_GET_MOTION_SENSITIVITY_RESP", "SettingAdvanced", "\n day:" + motionDetectionDaySeekBar.getProgress() + "\n night:" + motionDetectionNightSeekBar.getProgress());
					
					break;
					
				case 82:
					if (param == null)
						break;
					deviceLabel = new String(param, 0, 16).trim();
					deviceLabel = deviceLabel.replaceAll("", "");

					if (deviceLabel != null && deviceLabel.length() > 0)
						deviceTypeText.setText("("+deviceLabel+")");

					cameraNameEditText.setText(settingHelper.getIPCAMName(param));
					if (deviceLabel.equals("SMART") && deviceFwVersion != null && deviceFwVersion.compareTo(minSmartFwVersion) == 1 && maxSmartFwVersion.compareTo(deviceFwVersion) == 1)
						firmwareUpgradeLayout.setVisibility(View.VISIBLE);
					break;
					
				case 86:
					if (param == null || param.length != 40)
						break;
					updateStatus=param[36];		
						
	      			if (updateStatus == 0x01)									
	      			{
	      				startFirmwareUpload();

	      				CountDownTimer timer = new CountDownTimer(100,100)
	    				{
	    					@Override
	    					public void onFinish()
	    					{
	    						settingHelper.Send_Firmware_Image(fileBytes);
	    						
	    						CountDownTimer Finish_timer = new CountDownTimer(1000,1000)
	    						{
	    		  					@Override
	    		  					public void onFinish()
	    		  					{
	    		  						settingHelper.Send_Firmware_Finish(firmwareLength,firmwareChecksum);
	    		  						
	    		  					}
	    		  					@Override
	    		  					public void onTick(long millisUntilFinished)
	    		  					{
	    		  					}
	    		  					
	    		  				};
	    		  				Finish_timer.start();
	    					}

	    					@Override
	    					public void onTick(long millisUntilFinished)
	    					{
	    					}
	    				
	    				};
	    				timer.start();
	      			}
	      			else if(updateStatus==0x03){
	      				
	      				String failstring=getText(R.string.FWUploadingFailed)+"\n"+getText(R.string.FWErrorIOFile)+"\n"+getText(R.string.rebootDevice)+"\n"+"\n"+getText(R.string.PressOKToContinue);
	      				String failstring2=getText(R.string.FWUploadingFailed)+"\n"+getText(R.string.InsertSDCard)+"\n"+getText(R.string.PressOKToContinue);
	      				if ((progressDialog != null) && (progressDialog.isShowing()))
	      				{
	      				
	      					progressDialog.dismiss();									
		      				alertDialog = new MessageDialog(ActivitySettingAdvanced.this);
		      				alertDialog.setContent(failstring);
		      				alertDialog.setRightButton(getText(R.string.btn_ok), null);
		      				alertDialog.show();
	      				}else{
	      					
		      				alertDialog = new MessageDialog(ActivitySettingAdvanced.this);
		      				alertDialog.setContent(failstring2);
		      				alertDialog.setRightButton(getText(R.string.btn_ok), null);
		      				alertDialog.show();
	      					
	      				}
	      				
	      				if ((countdownDialog != null) && (countdownDialog.isShowing())){
	      					countdownDialog.dismiss();
	      				}

	      			}else if(updateStatus==0x04){

	      				String failstring=getText(R.string.FWUploadingFailed)+"\n"+getText(R.string.Timeout)+"\n"+getText(R.string.rebootDevice)+"\n"+"\n"+getText(R.string.PressOKToContinue);
	      				if ((progressDialog != null) && (progressDialog.isShowing()))
	      				{
	      					progressDialog.dismiss();									
	      				}
	      				if ((countdownDialog != null) && (countdownDialog.isShowing())){
	      					countdownDialog.dismiss();
	      				}
	      				alertDialog = new MessageDialog(ActivitySettingAdvanced.this);
	      				alertDialog.setContent(failstring);
	      				alertDialog.setRightButton(getText(R.string.btn_ok), null);
	      				alertDialog.show();

	      			}else if(updateStatus==0x05){

	      				String failstring=getText(R.string.FWUploadingFailed)+"\n"+getText(R.string.MD5NotMatch)+"\n"+getText(R.string.rebootDevice)+"\n"+"\n"+getText(R.string.PressOKToContinue);
	      				if ((progressDialog != null) && (progressDialog.isShowing()))
	      				{
	      					progressDialog.dismiss();									
	      				}
	      				if ((countdownDialog != null) && (countdownDialog.isShowing())){
	      					countdownDialog.dismiss();
	      				}

	      				alertDialog = new MessageDialog(ActivitySettingAdvanced.this);
	      				alertDialog.setContent(failstring);
	      				alertDialog.setRightButton(getText(R.string.btn_ok), null);
	      				alertDialog.show();

	      			} else if(updateStatus == 0x02) {
	      				getText(R.string.FWUploadingFailed);
	      				if ((progressDialog != null) && (progressDialog.isShowing()))
	      				{
	      					progressDialog.dismiss();									
	      				}
	      				if ((countdownDialog != null) && (countdownDialog.isShowing()))
	      				{
	      					countdownDialog.dismiss();
	      				}
	      				AlertDialog uploadDialog = new FirmwareUploadDialog(ActivitySettingAdvanced.this, 300, R.string.btnModifyPasswd);
	      				uploadDialog.setCancelable(false);
	      				uploadDialog.show();
	      			}
						
					break;
					
				case 98:
					if(device != null && param != null){
						Ex_IOCTRLDoorChimeRingtone chime = new Ex_IOCTRLDoorChimeRingtone(param);
						if(chime.getRF433DoorChimeRingtone() == 0xff){
							if(doorChimeDialog != null)
								doorChimeDialog.dismiss();
							doorChimeSpinner.setSelection(doorChimeRingtone);
							ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.toast_door_chime_busy).toString());
						}
						else
							doorChimeRingtone = chime.getRF433DoorChimeRingtone();

					}
					
					break;
					
				case 111: {
					if (param == null)
						break;
					updateStatus=param[0];	
					PollingThread thread = ActivitySettingAdvanced.this.advancedSettingThread;
					if(thread != null) {
						thread.stopMonitoring();
						alertDialog.dismiss();
					}
					break;
				}
				
				case 115:
					if (param != null && param.length >= 8) {
						timestampSetting = new Ex_IOCTRLTimestamp();
						timestampSetting.setData(param);
					}
					break;
					
				case 129: {
					if (param == null)
						break;
					Ex_IOCTRLGetVideoBrightnessResp bright = new Ex_IOCTRLGetVideoBrightnessResp();
					bright.setData(param, 0);
					int value = bright.getBrightnessValue();
					System.out.println("spinVideoBrightness, IOCTRL_TYPE_GET_VIDEO_BRIGHTNESS_RESP, nValue=" + value);
				
					int modesCount = device.getParam().getSupportVideoBrightnessModes();			
					if (modesCount <= 0)
						break;
					
					if (value >= modesCount)
						value = modesCount - 1;
					videoBrightnessSpinner.setEnabled(true);
					videoBrightnessSpinner.setSelection(value);
					break;
				}
					
				case 153:
					if (getApplicationContext().getPackageName().equals("")) {
						melodySetting.setData(param);
						melodyTrackSpinner.setSelection(melodySetting.getMelodyTrack());
						melodyVolumeSpinner.setSelection(melodySetting.getMelodyVolume());
						melodyTrackSpinner.setEnabled(true);
						melodyVolumeSpinner.setEnabled(true);
						break;
					}
					if(device != null && param != null){
						Ex_IOCTRLDoorChimeRingtone chime = new Ex_IOCTRLDoorChimeRingtone(param);
						if (chime.getRF433DoorChimeRingtone() < 8)
							doorChimeSpinner.setSelection(chime.getRF433DoorChimeRingtone());
						doorChimeSpinner.setEnabled(true);
						doorChimeRingtone = chime.getRF433DoorChimeRingtone();
					}
					
					break;
					
				case 157:
					updateLockMode(param);
					updateRecordCheckBox(param);
					break;

				case 163:
					if(param != null && param.length >= 16) {
						motionMask = new Ex_IOCTRLMotionMask();
						motionMask.setData(param, 0);
					}
					break;
					
				case 187:
					setSirenVolume(sirenVolumePosition);
					break;

				case 189:
					if(device != null && param != null)
					{
						settingHelper.setArmSettingData(param);
						sirenVolumePosition = settingHelper.getSirenVolumePosition();
						sirenDuringPosition = settingHelper.getSirenDuringPosition();
						setSirenVolume(sirenVolumePosition);
						sirenVolumeSpinner.setSelection(sirenVolumePosition);
						sirenDuringSpinner.setSelection(sirenDuringPosition);
						sirenVolumeSpinner.setEnabled(true);
						sirenDuringSpinner.setEnabled(true);
												
						String tmp = getResources().getStringArray(R.array.siren_during)[sirenDuringPosition];
					    sirenDuration = Integer.valueOf(tmp.substring(0, 2));
					}
					break;
					
				case 197:
					if (device != null && param != null)
					{
						Ex_IOCTRLExtensionDoorbellFunctions functions = new Ex_IOCTRLExtensionDoorbellFunctions();
						functions.getData(param);
						extensionDoorbellSpinner.setSelection(functions.getRelay_3Pos());
						unlockDuration1Spinner.setSelection(functions.getRelay_1Pos());
						unlockDuration2Spinner.setSelection(functions.getRelay_2Pos());					
					
						relay3Value = functions.relay_3;
						relay1Value = functions.relay_1;
						relay2Value = functions.relay_2;
						extensionDoorbellSpinner.setEnabled(true);
						unlockDuration1Spinner.setEnabled(true);
						unlockDuration2Spinner.setEnabled(true);
					}
					break;
					
				case 201:
					if(device != null && param != null) {
						Ex_IOCTRLDoorbellSpeakerVolume volume = new Ex_IOCTRLDoorbellSpeakerVolume(param);
						doorbellSpeakerVolumeSpinner.setSelection(volume.getOutVolume());
						doorbellSpeakerVolumeSpinner.setEnabled(true);
					}
					break;
					
				case 203: {
					DebugName.Debug(DebugName.EXTERNAL_WIFI_ON_OFF, "IOCTRL_TYPE_SETWIFI_EXTERN_RESP", "ActivityAdvancedSetting", "REBOOT");
					settingHelper.rebootSystem();
					CountDownTimer countDownTimer = new CountDownTimer(2000,1000){

						@Override
						public void onFinish() {
							finish();
						}

						@Override
						public void onTick(long arg0) {

						}
					};
					countDownTimer.start();
					break;
				}
				case 205: {
					DebugName.Debug(DebugName.EXTERNAL_WIFI_ON_OFF, "GETWIFI_EXTERN_RESP", "ActivitySettingAdvance", "mWifiExternSetting getEnable=" + wifiExternSetting.getEnable());
					wifiExternSetting.setData(param);
					wifiSwitch.setChecked(wifiExternSetting.getEnable());
					break;
				}
				
				case 211: {
					lightingControl.setData(param);  
					int autoModeValue=lightingControl.getAutoMode();
					lightingAutoModeSpinner.setSelection(fromAutoModeValue(autoModeValue));
					lightingAutoModeSpinner.setEnabled(true);
					updateScheduleView(autoModeValue);
					break;
				}
					
				case 5006:
					if (advancedSettingThread != null && advancedSettingThread.messageWhat != 1)
						advancedSettingThread.stopMonitoring();
					if (device.getParam().getModel() == 3)
					{
						setResult(11);
						if (sessionDialog != null && sessionDialog.isShowing()) 
							sessionDialog.dismiss();
					}
					
					if (ActivitySettingAdvanced.this != null)
					{										
						Toast.makeText(ActivitySettingAdvanced.this, getText(R.string.info_session_closed), Toast.LENGTH_SHORT).show();
						finish();
					}
					break;
					
				default:
					break;
			}
		}
	};


    /**
     * Sends the two checkbox states as 1 or 0 bytes and passes through the device's current
     * JPEG-attachment flag unchanged; initSettings makes the same call with true as the first
     * argument and zero bytes.
     */
    private void updateOnOffSettings() {
        device.sendIOCtrl_on_off(
                false,
                (byte) (emailAlertCheckBox.isChecked() ? 1 : 0),
                (byte) (notificationEnableCheckBox.isChecked() ? 1 : 0),
                device.isEmailWithJPEG()
        );
    }

    /**
     * Encodes the lock-mode spinner into byte 0 of an 8-byte zeroed buffer sent as command 158:
     * position 0 gives 0, position 1 gives 1, and any other position, including -1 when nothing is
     * selected, leaves byte 0 at 0.
     */
    private void sendLockModeSetting() {
        int position = lockModeSpinner.getSelectedItemPosition();
        byte[] data = new byte[8];
        Arrays.fill(data, (byte) 0);
        switch (position) {
            case 0:
                data[0] = (byte) 0;
                break;
            case 1:
                data[0] = 1;
                break;
            default:
                break;
        }
        device.sendIOCtrl_outer(158, data,
                data.length);
    }

    /**
     * Spinner positions are sent unchanged as track and volume indexes, so reordering the
     * melody_tracks or melody_volume resource arrays changes what the device receives.
     */
    private void sendMelodySetting() {
        int track = melodyTrackSpinner.getSelectedItemPosition();
        int volume = melodyVolumeSpinner.getSelectedItemPosition();
        melodySetting.sendMelodySetting(track,volume);
    }

    /**
     * The language argument is the spinner position, an index into
     * R.array.notification_language_options, not a language code.
     */
    private void updateNotificationSetting() {
        DebugName.Debug(DebugName.NOTIFICATION_SETTING, "updateNotification", "ActivitySettingAdvanced");
        pushSetting.setNotification(
                notificationEnableCheckBox.isChecked(),
                notificationLanguageSpinner.getSelectedItemPosition()
        );
    }

    /**
     * Only byte 1 of the 8-byte command-159 payload carries the outdoor bell checkbox, 1 when
     * checked and 0 otherwise; byte 0 and bytes 2 to 7 stay zero.
     */
    private void sendMotionAlertSetting() {
        byte[] data = new byte[8];
        Arrays.fill(data, (byte) 0);
        if (outdoorBellCheckBox.isChecked()) {
            data[1] = 1;
        } else {
            data[1] = 0;
        }
        device.sendIOCtrl_outer(159, data,
                data.length);
    }

    /**
     * Sends a 4-byte payload as command 64 with byte 0 set from the auto-delete checkbox; bytes 1
     * to 3 are always zero.
     */
    private void sendSoundSetting() {
        byte[] data = new byte[4];
        Arrays.fill(data, (byte) 0);
        data[0] = autoDeleteCheckBox.isChecked()
                ? (byte) 1
                : (byte) 0;

        device.sendIOCtrl_outer(64, data,
                data.length);
    }

    /**
     * The spinner is still built and disabled when device is null; only the fetch request is
     * skipped in that case.
     */
    private void initDoorbellSpeakerVolume() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.doorbell_speaker_volume));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        doorbellSpeakerVolumeSpinner.setAdapter(adapter);
        doorbellSpeakerVolumeSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        doorbellSpeakerVolumeSpinner.setOnTouchListener(spinnerTouchListener);
        doorbellSpeakerVolumeSpinner.setEnabled(false);
        if (device != null) {
            device.sendIOCtrl_fetchDoorbellSpeakerVolume();
        }
    }

    /**
     * reset runs before fetchEmailInfo so the fetch for this device starts from cleared email
     * state.
     */
    private void fetchEmailSetting() {
        emailSetting.reset();
        emailSetting.fetchEmailInfo(device);
    }

    /**
     * Relabels the section as a local doorbell when the device supports one, then sets up the
     * doorbell spinner and two unlock-duration spinners and asks the device for their current
     * values in a single request.
     */
    private void initExtensionDoorbell() {
        if (device.getParam().isSupportLocalDoorbell()) {
            TextView textView = (TextView) findViewById(R.id.textViewExtensionDoorbell);
            textView.setText(R.string.local_doorbell);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.extension_doorbell));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        extensionDoorbellSpinner.setAdapter(adapter);
        extensionDoorbellSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        extensionDoorbellSpinner.setOnTouchListener(spinnerTouchListener);
        extensionDoorbellSpinner.setEnabled(false);

        // The two unlock-duration spinners show the same R.array.unlock_duration entries but each
        // gets its own adapter instance.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.unlock_duration));
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unlockDuration1Spinner.setAdapter(adapter1);
        unlockDuration1Spinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        unlockDuration1Spinner.setOnTouchListener(spinnerTouchListener);
        unlockDuration1Spinner.setEnabled(false);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.unlock_duration));
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unlockDuration2Spinner.setAdapter(adapter2);
        unlockDuration2Spinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        unlockDuration2Spinner.setOnTouchListener(spinnerTouchListener);
        unlockDuration2Spinner.setEnabled(false);
        if (device != null) {
            device.sendIOCtrl_fetchExtensionDoorbellFunctions();
        }
    }

    /**
     * Reached only when the device supports both always-on and auto lighting; the fetch is sent
     * unconditionally because initSettings has already checked device.
     */
    private void initLightingSetting() {
        lightingModeAdapter = ArrayAdapter.createFromResource(this,
                R.array.lighting_auto_mode, android.R.layout.simple_spinner_item);
        lightingModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lightingAutoModeSpinner.setAdapter(lightingModeAdapter);
        lightingAutoModeSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        lightingAutoModeSpinner.setOnTouchListener(spinnerTouchListener);
        lightingAutoModeSpinner.setEnabled(false);
        DebugName.Debug(DebugName.LIGHTING, "initLightingSetting", "ActivitySettingAdvanced");
        device.sendIOCtrl_fetchLightingSetting();
    }

    /**
     * No fetch is sent here; the spinner position set on this control is what sendLockModeSetting
     * maps to byte 0.
     */
    private void initLockMode() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.lock_mode, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lockModeSpinner.setAdapter(adapter);
        lockModeSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        lockModeSpinner.setOnTouchListener(spinnerTouchListener);
        lockModeSpinner.setEnabled(false);
    }

    /**
     * Both spinners start disabled, and fetchMelodySetting asks melodySetting for the current
     * track and volume that sendMelodySetting later sends back as positions.
     */
    private void initMelodySetting() {
        ArrayAdapter<CharSequence> tracks = null;
        tracks = ArrayAdapter.createFromResource(this,
                R.array.melody_tracks, android.R.layout.simple_spinner_item);
        tracks.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        melodyTrackSpinner.setAdapter(tracks);
        melodyTrackSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        melodyTrackSpinner.setOnTouchListener(spinnerTouchListener);
        melodyTrackSpinner.setEnabled(false);

        ArrayAdapter<CharSequence> volume = ArrayAdapter.createFromResource(this,
                R.array.melody_volume, android.R.layout.simple_spinner_item);
        volume.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        melodyVolumeSpinner.setAdapter(volume);
        melodyVolumeSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        melodyVolumeSpinner.setOnTouchListener(spinnerTouchListener);
        melodyVolumeSpinner.setEnabled(false);
        melodySetting.fetchMelodySetting();
    }

    /**
     * Model 3 gets R.array.motion_detection and every other model gets motion_detection_gm, so
     * what a spinner position means depends on the model.
     */
    private void initMotionDetection() {
        ArrayAdapter<CharSequence> adapter = null;
        if(device.getParam().getModel() == 3){
            adapter = ArrayAdapter.createFromResource(this,
                    R.array.motion_detection,
                    android.R.layout.simple_spinner_item);
        }else {
            adapter = ArrayAdapter.createFromResource(this,
                    R.array.motion_detection_gm,
                    android.R.layout.simple_spinner_item);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        motionDetectionModeSpinner.setAdapter(adapter);
        motionDetectionModeSpinner.setEnabled(false);
        motionDetectionModeSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        motionDetectionModeSpinner.setOnTouchListener(spinnerTouchListener);
        // Requests the current motion detection state with an 8-byte zeroed payload as command 33.
        if (device != null) {
            byte[] data = new byte[8];
            Arrays.fill(data, (byte) 0);
            device.sendIOCtrl_outer(33,
                    data, data.length);
        }
    }

    /**
     * The adapter is attached before getNotification is called, so the spinner already has its
     * entries when the notification state is requested.
     */
    private void initNotificationLanguage() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.notification_language_options,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        notificationLanguageSpinner.setAdapter(adapter);
        notificationLanguageSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        notificationLanguageSpinner.setOnTouchListener(spinnerTouchListener);
        pushSetting.getNotification();
        notificationLanguageSpinner.setEnabled(false);
    }

    /**
     * Entries come from R.array.rf433_door_chime_ringtone; the fetch is skipped when device is
     * null, but the spinner is still set up and disabled.
     */
    private void initDoorChimeRingtone() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.rf433_door_chime_ringtone));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        doorChimeSpinner.setAdapter(adapter);
        doorChimeSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        doorChimeSpinner.setOnTouchListener(spinnerTouchListener);
        doorChimeSpinner.setEnabled(false);
        if (device != null) {
            device.sendIOCtrl_fetchDoorChimeRingtone();
        }
    }

    /**
     * Volume and duration spinners are set up the same way; their current values are requested
     * together through settingHelper.getArmSettingStatus, which is only called when device is
     * non-null.
     */
    private void initSirenSetting() {
        sirenVolumeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.siren_volume));
        sirenDuringAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.siren_during));
        sirenVolumeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sirenVolumeSpinner.setAdapter(sirenVolumeAdapter);
        sirenVolumeSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        sirenVolumeSpinner.setOnTouchListener(spinnerTouchListener);
        sirenVolumeSpinner.setEnabled(false);

        sirenDuringAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sirenDuringSpinner.setAdapter(sirenDuringAdapter);
        sirenDuringSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        sirenDuringSpinner.setOnTouchListener(spinnerTouchListener);
        sirenDuringSpinner.setEnabled(false);
        if (device != null) {
            settingHelper.getArmSettingStatus();
        }
    }

    /**
     * Fetches the current day and night levels, then wires both seek bars so that lifting a finger
     * from either one sends both values together through setDetectModeLevel.
     */
    private void initDetectModeLevel() {
        settingHelper.getDetectModeLevel();
        motionDetectionDaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionDetectionDaySeekBar.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only onStopTrackingTouch sends, so dragging produces one request on release and
            // progress set from code does not send at all, since that callback fires only on
            // touch.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                settingHelper.setDetectModeLevel(motionDetectionDaySeekBar,
                        motionDetectionNightSeekBar);
            }
        });
        motionDetectionNightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionDetectionNightSeekBar.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                settingHelper.setDetectModeLevel(motionDetectionDaySeekBar,
                        motionDetectionNightSeekBar);
            }
        });
    }

    /**
     * The spinner positions map one-to-one onto timeZoneNames because the adapter is built from
     * that same array.
     */
    private void initTimeZone() {
        timeZoneNames = getResources().getStringArray(R.array.TimeZone);
        timeZoneAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, timeZoneNames);
        timeZoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeZoneSpinner.setAdapter(timeZoneAdapter);
        timeZoneSpinner.setEnabled(false);
        timeZoneSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        timeZoneSpinner.setOnTouchListener(spinnerTouchListener);
        settingHelper.fetchTimeZone();
    }

    /**
     * Each spinner's entries come from a resource chosen by a helper method from the device's
     * supported-mode value, so the list varies by device; every spinner is reset to position 0 and
     * disabled before fetchVideoSetting is requested.
     */
    private void initVideoSetting() {
        ArrayAdapter<CharSequence> videoQualities = ArrayAdapter.createFromResource(
                this, getVideoQualityArrayRes(device.getParam().getSupportVideoQualityModes()),
                android.R.layout.simple_spinner_item);
        videoQualities.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        videoQualitySpinner.setAdapter(videoQualities);
        videoQualitySpinner.setSelection(0);
        videoQualitySpinner.setEnabled(false);
        videoQualitySpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        videoQualitySpinner.setOnTouchListener(spinnerTouchListener);

        ArrayAdapter<CharSequence> videoFlip = ArrayAdapter.createFromResource(
                this, getVideoFlipArrayRes(device.getParam().getSupportVideoFlipModes()),
                android.R.layout.simple_spinner_item);
        videoFlip.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        videoFlipSpinner.setAdapter(videoFlip);
        videoFlipSpinner.setSelection(0);
        videoFlipSpinner.setEnabled(false);
        videoFlipSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        videoFlipSpinner.setOnTouchListener(spinnerTouchListener);

        ArrayAdapter<CharSequence> environments = ArrayAdapter.createFromResource(
                this, getEnvironmentArrayRes(device.getParam().getSupportVideoEnvironmentModes()),
                android.R.layout.simple_spinner_item);
        environments.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        environmentModeSpinner.setAdapter(environments);
        environmentModeSpinner.setSelection(0);
        environmentModeSpinner.setEnabled(false);
        environmentModeSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        environmentModeSpinner.setOnTouchListener(spinnerTouchListener);

        ArrayAdapter<CharSequence> brightness = ArrayAdapter.createFromResource(
                this, getBrightnessArrayRes(device.getParam().getSupportVideoBrightnessModes()),
                android.R.layout.simple_spinner_item);
        brightness.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        videoBrightnessSpinner.setAdapter(brightness);
        videoBrightnessSpinner.setSelection(0);
        videoBrightnessSpinner.setEnabled(false);
        videoBrightnessSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        videoBrightnessSpinner.setOnTouchListener(spinnerTouchListener);

        settingHelper.fetchVideoSetting();
    }

    /**
     * Records the size of the image file at a fixed external-storage path into firmwareLength,
     * and leaves the field unchanged when that file does not exist.
     */
    @SuppressWarnings("resource")
    final void readMbootpFileSize() {
        File mbootpImageFile = new File("/mnt/sdcard/DCIM/mbootpImage");
        if (!mbootpImageFile.exists()) {
            return;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mbootpImageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // available() on a stream just opened on a local file gives the full file length, which is
        // used as the size; if it throws, fileSize stays 0 and that 0 is stored.
        int fileSize = 0;
        try {
            fileSize = fis.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        firmwareLength = fileSize;
    }

    // Initializes each settings section the connected device supports
    private void initSettings() {
        // A null device ends setup here and leaves every section uninitialised.
        P2PDev dev = device;
        if (dev == null) {
            return;
        }
        int visible = 0;
        // This on/off call with the true flag and zero bytes is issued before any section is set
        // up.
        dev.sendIOCtrl_on_off(true, (byte) 0, (byte) 0, false);
        if (device.getParam().isSupportDeviceInformation()) {
            showDeviceInfoLoading();
        }
        if (device.getParam().isSupportTimeZone()) {
            initTimeZone();
        }
        if (device.getParam().isSupportSirenAlarm()) {
            initSirenSetting();
        }
        if (device.getParam().isSupportObjectDetectModes()) {
            initMotionDetectSpinner();
        }
        // Lighting needs both flags; the second is read through the mParam field rather than
        // getParam().
        if (device.getParam().isSupportLightOnAlways() && device.mParam.isSupportLightOnAuto()) {
            initLightingSetting();
        }
        if (device.getParam().isSupportEmailSetting()) {
            fetchEmailSetting();
        }
        if (device.getParam().isSupportMotionDetection()) {
            initMotionDetection();
        }
        if (device.getParam().isSupportVideoSetting()) {
            initVideoSetting();
        }
        if (device.getParam().isSupportMelody()) {
            initMelodySetting();
        }
        if (device.getParam().isSupportNotifyEnable()) {
            initNotificationLanguage();
        }
        if (device.getParam().isSupportLockMode()) {
            initLockMode();
        }
        if (device.getParam().isSupportDoorbellSpeakerVolume()) {
            initDoorbellSpeakerVolume();
        }
        // Either doorbell flag leads to initExtensionDoorbell, which then picks the section label
        // from the local-doorbell flag.
        if (device.getParam().isSupportExtensionDoorbell() || device.getParam().isSupportLocalDoorbell()) {
            initExtensionDoorbell();
        }
        if (device.getParam().isSupportRf433DoorChime()) {
            initDoorChimeRingtone();
        }
        // fetchMotionMaskStatus, fetchTimeStampStatus and the other init calls below follow the same pattern:
        // each runs only when its capability flag is set.
        if (device.getParam().isSupportMotionMask()) {
            fetchMotionMaskStatus();
        }
        if (device.getParam().isSupportTimeStamp()) {
            fetchTimeStampStatus();
        }
        // RVDP devices only have their switch status fetched here; no spinner is set up for it in
        // this method.
        if (device.getParam().isRVDP()) {
            settingHelper.fetchRVDPSwitchStatus();
        }
        // 0 and 8 are View.VISIBLE and View.GONE, so the firmware upgrade row is removed from the
        // layout when automatic upgrade is unsupported.
        firmwareUpgradeLayout.setVisibility(device.isSupportFirmwareUpgradeAutomatically() ? 0 : 8);
        // Either software or smart PIR motion detection enables the shared day and night level
        // seek bars.
        if (device.getParam().isSupportSwMotionDetect() || device.getParam().isSupportSmartPirMotionDetect()) {
            initDetectModeLevel();
        }
        if (device.getParam().isSupportWifiController()) {
            initWifiController();
        }
        if (device.getParam().isSupportWifiSetting()) {
            showWifiRetrieving();
        }
        // The helper decides cloud support from the app's package name, the model and first id
        // reported by the device, and the device's own cloud flag.
        if (settingHelper.isSupportCloud(getPackageName(), device.getModelOfDevInfo(), device.getDev_id1(),
                device.isCloudSupported())) {
            initReserveEventSpinner();
        }
        // The auto-login row is shown only when the support_auto_login boolean resource is true,
        // which lets a build turn it off without code changes.
        autoLoginLayout.setVisibility(getResources().getBoolean(R.bool.support_auto_login) ? 0 : 8);
        // The email alert checkbox is hidden (8) unless the set_email_alert_in string equals this
        // class's simple name, ActivitySettingAdvanced; when it matches, it gets visible, which is
        // 0, View.VISIBLE.
        emailAlertCheckBox.setVisibility(!getResources().getString(R.string.set_email_alert_in)
                .equals(ActivitySettingAdvanced.class.getSimpleName()) ? 8 : visible);
    }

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
		
		// The device model row is always shown while GlobalFlags.sharedFlag is true, whatever the
		// support_device_model_item resource says.
		findViewById(R.id.linoutDeviceModel).setVisibility( ( GlobalFlags.sharedFlag || getResources().getBoolean(R.bool.support_device_model_item) ) ? View.VISIBLE:View.GONE);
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
		motionSpinnerLayout = (LinearLayout) findViewById(R.id.linoutMotionDetect);
		motionSpinnerLayout.setVisibility( device.getParam().isSupportMotionDetection()  ?View.VISIBLE:View.GONE);
		motionSeekBarLayout = (LinearLayout) findViewById(R.id.linoutMotionDetectLevel);
		motionSeekBarLayout.setVisibility( device.getParam().isSupportMotionDetectionLevel()  ?View.VISIBLE:View.GONE);
		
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
		scheduleButton              = (Button)findViewById(R.id.btnScheduleSetup);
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
		doorChimeSpinner = (Spinner)findViewById(R.id.spinRf433DoorChime);
		notificationLanguageSpinner=(Spinner)findViewById(R.id.spinNotificationLanguage);
		cloudReserveSpinner = (Spinner) findViewById(R.id.spin_cloud_storage_reserve_event);
		outdoorBellCheckBox = (CheckBox)findViewById(R.id.ckbOutdoorBellEnable);
		manageWifiButton          = (Button)findViewById(R.id.btnManageWiFiNetworks);
		setupCloudStorageButton = (Button)findViewById(R.id.btnSteupCloudStorage);
		refreshWifiButton = (Button)findViewById(R.id.btnRefreshWiFiNetworks);
		devicePasswordButton = (Button)findViewById(R.id.btnModifyPasswd);
		
		adminPasswordButton = (Button)findViewById(R.id.btnAdminPasswd);

		formatButton              = (Button)findViewById(R.id.btnFormatSDCard);

		daylightSavingCheckBox = (CheckBox)findViewById(R.id.chkDaylightSaving);
		autoDeleteCheckBox = (CheckBox)findViewById(R.id.chkOverwriteSDCard);
		
		notificationEnableCheckBox  			  = (CheckBox)findViewById(R.id.chk_Notify_Enable);
		emailAlertCheckBox 	  = (CheckBox)findViewById(R.id.ckb_email_notify);
		cloudStorageOverwriteCheckBox 		  = (CheckBox)findViewById(R.id.ckb_cloud_storage_overwrite);
		emailButton = (Button) findViewById(R.id.btnEmailSetting);
		profileSaveButton				  = (Button)findViewById(R.id.btnProfileSave);
		backButton3 		  = (Button)findViewById(R.id.btnProfileLoad);
		firmwareUpgradeButton  = (Button)findViewById(R.id.btnUpdateFW);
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
		modelText  = (TextView)findViewById(R.id.txtDeviceModel);
		firmwareVersionText  = (TextView)findViewById(R.id.txtDeviceVersion);
		storageTotalText = (TextView)findViewById(R.id.txtStorageTotalSize);
		storageFreeText   = (TextView)findViewById(R.id.txtStorageFreeSize);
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
		wifiSwitch = (SwitchButton) findViewById(R.id.sbWifiController);
		wifiSwitch.setVisibility( device.getParam().isSupportWifiController() &&  device.openWifiController() ? View.VISIBLE : View.GONE);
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


    /**
     * Does nothing without a device; the event labels are passed to the helper before the binding
     * setting is requested.
     */
    private void loadCloudBindingSetting() {
        if (this.device != null) {
            String[] GHAry = this.getResources().getStringArray(R.array.cloud_reserve_event);
            this.settingHelper.setReserveEventArray(GHAry);
            settingHelper.getCloudBindingSetting();
        }
    }

    /**
     * Reverses `toAutoModeValue` by halving with integer division, so 2 gives 1 and 3 also gives
     * 1.
     */
    private int fromAutoModeValue(int mode) {
        return mode / 2;
    }

    /**
     * Maps a spinner index to the device value by doubling it, so index 1 gives 2. An index at or
     * past the length of the auto-mode label array falls back to 0.
     */
    private int toAutoModeValue(int mode) {
        int len = this.getResources().getStringArray(R.array.lighting_auto_mode).length;
        return mode < len ? mode * 2 : 0;
    }

    private void sendDoorbellSpeakerVolume(int volume) {
        this.device.sendIOCtrl_DoorbellSpeakerVolume(volume);
    }

    /**
     * Sends an 8-byte command 0x17 with byte 1 set to 1 and byte 2 holding a quality code. On an
     * HD-capable device, mode 0 gives 2, mode 1 gives 4 and any other mode gives 5. Otherwise mode
     * 0 gives 2 and every other mode gives 4, so mode 2 on a non-HD device also sends 4.
     */
    private void sendIOCtrl_outer(int mode) {
        byte[] buff = new byte[8];
        Arrays.fill(buff, (byte) 0);
        buff[1] = (byte) (1);
        if (this.device.getParam().isSupportVideoQuality_HD()) {
            if (mode == 0) {
                buff[2] = 2;
            } else if (mode == 1) {
                buff[2] = 4;
            } else {
                buff[2] = 5;
            }
        } else {
            if (mode == 0) {
                buff[2] = 2;
            } else {
                buff[2] = 4;
            }
        }

        this.device.sendIOCtrl_outer(0x17, buff, buff.length);
        // Offer hardware decoding when a higher quality is chosen without it
        SharedPreferences sp = this.getSharedPreferences(device.getDev_id1(), MODE_PRIVATE);
        // The SDK level is stored in a field and is also used in the check below.
        sdkVersion = Build.VERSION.SDK_INT;

        // The hardware-decoding prompt appears only if all of these hold: a mode of 1 or higher,
        // no "higher_quality" key in this device's preferences, API level 17 or later, and the
        // hardware decoder not already in use. In every other case the quality dialog is shown.
        if (mode >= 1 && !sp.contains("higher_quality") && sdkVersion >= 17 && !HwH264Decoder.isUseHardwareDecoer()) {
            this.showHardwareDecodeDialog();
        } else {
            this.showVideoQualityDialog();
        }
    }

    /**
     * Smart-PIR support takes priority over every other capability. After that, the software and
     * PIR flags choose the label array, and IPD support matters only when software detection is
     * supported without PIR.
     */
    private void initMotionDetectSpinner() {
        if (this.device.getParam().isSupportSmartPirMotionDetect()) {
            detectModeAdapter = ArrayAdapter.createFromResource(this, R.array.detect_mode_smart_pir,
                    android.R.layout.simple_spinner_item);
        } else {
            if (this.device.getParam().isSupportSwMotionDetect() && this.device.getParam().isSupportPirMotionDetect()) {
                detectModeAdapter = ArrayAdapter.createFromResource(this, R.array.detect_mode,
                        android.R.layout.simple_spinner_item);
            } else if (!this.device.getParam().isSupportSwMotionDetect() && this.device.getParam().isSupportPirMotionDetect()) {
                detectModeAdapter = ArrayAdapter.createFromResource(this, R.array.detect_mode3,
                        android.R.layout.simple_spinner_item);
            } else if (this.device.getParam().isSupportSwMotionDetect() && !this.device.getParam().isSupportPirMotionDetect()) {
                if (this.device.getParam().isSupportIpdMotionDetect()) {
                    detectModeAdapter = ArrayAdapter.createFromResource(this, R.array.detect_mode4,
                            android.R.layout.simple_spinner_item);
                } else {
                    detectModeAdapter = ArrayAdapter.createFromResource(this, R.array.detect_mode2,
                            android.R.layout.simple_spinner_item);
                }
            } else {
                // With neither software nor PIR detection, the method returns here: the spinner
                // gets no adapter, stays enabled and no fetch is sent.
                return;
            }
        }

        if (detectModeAdapter != null) {
            detectModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.detectModeSpinner.setAdapter(this.detectModeAdapter);
            this.detectModeSpinner.setOnItemSelectedListener(this.spinnerItemSelectedListener);
            this.detectModeSpinner.setOnTouchListener(this.spinnerTouchListener);
        }

        // The spinner stays disabled while the current detection setting is requested through
        // `motionDetectResp`.
        this.detectModeSpinner.setEnabled(false);
        this.motionDetectResp.fetchMotionDetect();
    }

    /**
     * Puts the status text into an italic "retrieving" state and leaves the spinner disabled at
     * index 0 before the cloud binding setting is requested.
     */
    private void initReserveEventSpinner() {
        this.cloudStatusText.setText(this.getText(R.string.tips_wifi_retrieving));
        this.cloudStatusText.setTypeface(null, Typeface.ITALIC);
        // Initialize the array to be shown by this spinner.
        ArrayAdapter<CharSequence> a = ArrayAdapter.createFromResource(this,
                R.array.cloud_reserve_event, android.R.layout.simple_spinner_item);
        a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.cloudReserveSpinner.setAdapter(a);
        this.cloudReserveSpinner.setSelection(0);
        this.cloudReserveSpinner.setEnabled(false);
        this.cloudReserveSpinner.setOnItemSelectedListener(this.spinnerItemSelectedListener);
        this.cloudReserveSpinner.setOnTouchListener(this.spinnerTouchListener);
        this.loadCloudBindingSetting();
    }

    /**
     * Shows placeholders in all three labels first, then asks the helper for the real values.
     */
    private void showDeviceInfoLoading() {
        this.firmwareVersionText.setText(this.getText(R.string.tips_wifi_retrieving));
        this.storageTotalText.setText(this.getText(R.string.tips_wifi_retrieving));
        this.storageFreeText.setText(this.getText(R.string.tips_wifi_retrieving));
        settingHelper.getDeviceInfoFromRemoteSite();
    }

    private void fetchMotionMaskStatus() {
        if (this.device != null) {
            this.device.sendIOCtrl_fetchMotionMaskStatus();
        }
    }

    /**
     * When the arrangement string equals "Ascending sort", the index is mirrored against the
     * volume label array. With 5 labels, index 0 becomes 4 and index 4 becomes 0. Otherwise the
     * index is stored unchanged.
     */
    private void setSirenVolume(int volume) {

        if (this.getResources().getString(R.string.siren_volume_arrangement).equals("Ascending sort")) {
            this.sirenVolumePosition = this.getResources().getStringArray(R.array.siren_volume).length - 1 - volume;
        } else {
            this.sirenVolumePosition = volume;
        }
    }

    private void sendSirenSetting(int volume, int during) {
        DebugName.Debug(DebugName.SIREN, "updateSirenSetting", "ActivitySettingAdvanced\n volume=" + volume + "\n during=" + during);
        settingHelper.changeSirenSetting(volume, during);
    }

    /**
     * Reads only the first character of the chosen label as an integer, so each label must begin
     * with one digit; for example, "5 seconds" gives 5. A position outside the array throws
     * `ArrayIndexOutOfBoundsException`, and a first character that is not a digit throws
     * `NumberFormatException`.
     */
    private int parseUnlockDuration(Context context, int position) {
        String durationStr = context.getResources().getStringArray(R.array.unlock_duration)[position];
        int intValue = Integer.valueOf(durationStr.substring(0, 1));
        return intValue;
    }

    private void showWifiSettingResult(byte[] buf) {
        int strId = 0;
        int finish = 100;
        // The first byte is read as unsigned: 0xff means an error, 0 means the device must be
        // unplugged, and 1 or 2 means no unplug is needed, with a countdown of 60 instead of 100.
        int k = buf[0] & 0xff;
        if (k == 0xff) {
            strId = R.string.wifi_setting_error;
        } else if (k == 0) {
            strId = R.string.Wifi_SettingWarn_need_unplug;
        } else if (k == 1 || k == 2) {
            strId = R.string.Wifi_SettingWarn_no_need_unplug;
            finish = 60;
        }
        this.alertDialog = new MessageDialog(this);
        alertDialog.setContent(this.getString(strId));
        alertDialog.show();

        Intent intent = new Intent();
        intent.putExtra("countdown", finish);
        // Result code 10 returns the countdown value to the caller in the "countdown" extra.
        this.setResult(10, intent);
        // The tick interval equals the total time, so nothing happens until `onFinish` closes the
        // activity after 3 seconds.
        new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                ActivitySettingAdvanced.this.finish();
            }
        }.start();
    }

    /**
     * Mode 0 builds the on and off schedules from the current lighting state and hands them to the
     * helper, without changing the auto mode stored in `lightingControl`. Every other mode first
     * writes the mode into `lightingControl` and then sends its full byte form.
     */
    public void setLightingMode(int mode) {
        if (mode == 0) {
            updateScheduleView(mode);

            Ex_schedule schedulei = new Ex_schedule(
                    lightingControl.scheduleOnEnabled(),
                    lightingControl.getScheduleOnHour(),
                    lightingControl.getScheduleOnMin(),
                    lightingControl.getScheduleOnWeek()
            );
            Ex_schedule schedule2 = new Ex_schedule(
                    lightingControl.scheduleOffEnabled(),
                    lightingControl.getScheduleOffHour(),
                    lightingControl.getScheduleOffMin(),
                    lightingControl.getScheduleOffWeek()
            );
            settingHelper.updateTimeSchedule(schedulei, schedule2, lightingControl);
        } else {
            lightingControl.setAutoMode(mode);
            updateScheduleView(mode);
            this.device.sendIOCtrl_LightingControl(
                    lightingControl.getBytes()
            );
        }
    }

    private void fetchTimeStampStatus() {
        if (this.device != null) {
            this.device.sendIOCtrl_fetchTimeStampStatus();
        }
    }

    /**
     * Sends command 27 with the requested mode in byte 0 and the remaining 7 bytes zero.
     */
    private void fetchWifiStatus(int mode) {
        if (this.device != null) {
            byte[] buffer = new byte[8];
            Arrays.fill(buffer, (byte) 0);
            buffer[0] = (byte) mode;
            this.device.sendIOCtrl_outer(27, buffer, buffer.length);
            System.out.println(" getWiFiStatusFromRemote");
        }
    }

    /**
     * Sends command 0x6e with 256 zero bytes. It then resets `updateStatus`, swaps in a fresh
     * monitoring thread and shows a wait dialog.
     */
    final void startLoading() {
        byte[] buff = new byte[256];
        Arrays.fill(buff, (byte) 0);
        this.device.sendIOCtrl_outer(0x6e, buff, buff.length);
        updateStatus = -1;
        View view = View.inflate(this, R.layout.loading_dlgwait, null);
        alertDialog = new MessageDialog(this);
        alertDialog.setCustomContent(view);
        // Stopping the old thread first keeps a single thread watching `sessionDialog`.
        if (advancedSettingThread != null) {
            advancedSettingThread.stopMonitoring();
        }
        advancedSettingThread = new PollingThread(sessionDialog, null, 2);
        advancedSettingThread.start();
        alertDialog.show();
    }

    /**
     * Copies both on and off schedules into extras; request code 12 identifies the reply.
     */
    private void openLightingSchedule() {
        Intent intent = new Intent(this, ActivityLightingSchedule.class);
        intent.putExtra("onenabled", lightingControl.scheduleOnEnabled());
        intent.putExtra("onHour", lightingControl.getScheduleOnHour());
        intent.putExtra("onMin", lightingControl.getScheduleOnMin());
        intent.putExtra("onWeek", lightingControl.getScheduleOnWeek());
        intent.putExtra("offenabled", lightingControl.scheduleOffEnabled());
        intent.putExtra("offHour", lightingControl.getScheduleOffHour());
        intent.putExtra("offMin", lightingControl.getScheduleOffMin());
        intent.putExtra("offWeek", lightingControl.getScheduleOffWeek());
        startActivityForResult(intent, 12);
    }

    /**
     * Mode 0 shows the manual schedule, mode 1 shows the sunrise and sunset block, and any other
     * mode hides both.
     */
    private void updateScheduleView(int mode) {
        if (mode == 0) {
            lightingScheduleLayout.setVisibility(View.VISIBLE);
            deviceLocaleSunScheduleLayout.setVisibility(View.GONE);
            ScheduleFormatter formatter = new ScheduleFormatter();
            formatter.setTimeRange(
                    this,
                    lightingControl.getScheduleOnHour(),
                    lightingControl.getScheduleOnMin(),
                    lightingControl.getScheduleOffHour(),
                    lightingControl.getScheduleOffMin()
            );
            formatter.appendDays(lightingControl.getScheduleOnWeek());
            lightingOnText.setText(formatter.getStartTimeText());
            formatter.appendDays(lightingControl.getScheduleOffWeek());
            lightingOffText.setText(formatter.getEndTimeText());
        } else if (mode == 1) {
            lightingScheduleLayout.setVisibility(View.GONE);
            deviceLocaleSunScheduleLayout.setVisibility(View.VISIBLE);
            final SimpleDateFormat timeActionFomatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            timeActionFomatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            // A sunrise of 0 is treated as missing data, so the location label shows a failure
            // message and the time rows are hidden.
            if (lightingControl.getSunriseTimeInSecond() == 0) {
                deviceLocationTitleText.setVisibility(View.GONE);
                deviceLocaleSunriseTitleText.setVisibility(View.GONE);
                deviceLocaleSunsetTitleText.setVisibility(View.GONE);
                deviceLocaleSunriseText.setVisibility(View.GONE);
                deviceLocaleSunsetText.setVisibility(View.GONE);
                deviceLocationText.setText(this.getString(R.string.get_time_fail));
            } else {
                deviceLocationText.setText(lightingControl.getCountryName() + ", " + lightingControl.getRegionName());
                // The values are epoch seconds, multiplied by 1000 for milliseconds and formatted
                // in GMT; for example, 3600 shows "1970-01-01 01:00:00".
                deviceLocaleSunriseText.setText(timeActionFomatter.format(lightingControl.getSunriseTimeInSecond() * 1000L));
                deviceLocaleSunsetText.setText(timeActionFomatter.format(lightingControl.getSunsetTimeInSecond() * 1000L));
            }
        } else {
            lightingScheduleLayout.setVisibility(View.GONE);
            deviceLocaleSunScheduleLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Position 0 returns 0 without reading the array. Other positions use the first character of
     * the label as a single digit.
     */
    private int parseDoorbellExtension(Context context, int position) {
        if(position == 0){
            return 0;
        }
        String extensionStr = context.getResources().getStringArray(R.array.extension_doorbell)[position];
        int intValue = Integer.valueOf(extensionStr.substring(0, 1));
        return intValue;
    }

    /**
     * Reads the file in 1 KB chunks into MD5 and returns lowercase hex, two characters per byte,
     * 32 in total. This method never throws: a missing file returns a string that wraps the path
     * instead of a digest, and any exception returns "Error: " followed by the exception text.
     */
    public static String computeFileMd5(String filePath) {
        String value = null;
        try {
            if (new File(filePath).exists()) {
                InputStream fis = new FileInputStream(filePath);
                byte[] buffer = new byte[1024];
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                int numRead;
                do {
                    numRead = fis.read(buffer);
                    if (numRead > 0) {
                        md5.update(buffer, 0, numRead);
                    }
                } while (numRead != -1);
                fis.close();
                byte[] b = md5.digest();
                value = "";
                for (int i = 0; i < b.length; i++) {
                    // Adding 0x100 forces three hex digits, and the leading one is dropped, so
                    // byte 0x0a becomes "10a" and then "0a".
                    value += (Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1));
                }
            } else {
                value = "2131689709" + filePath + "2131689483";
            }
        } catch (Exception e) {
            value = "Error: " + e.toString();
        }
        return value;
    }

    /**
     * Updates only the field that matches the spinner id, but always sends all three stored values
     * together. An id that matches none of them still resends the current values.
     */
    private void onSpinnerItemSelected(int spinnerId, int position) {
        switch (spinnerId) {
            case R.id.spinExtensionDoorbell:
                relay3Value = parseDoorbellExtension(ActivitySettingAdvanced.this, position);
                break;
            case R.id.spinUnlockDuration_1:
                this.relay1Value = this.parseUnlockDuration(this, position);
                break;
            case R.id.spinUnlockDuration_2:
                this.relay2Value = this.parseUnlockDuration(this, position);
                break;
        }
        this.device.sendIOCtrl_ExtensionDoorbellfunctions(relay3Value, relay1Value, relay2Value);
    }

    /**
     * Lays out a 40-byte command 0x55. Bytes 0 to 3 hold `firmwareLength` in little-endian order, so
     * 0x01020304 gives bytes 04 03 02 01. The code characters start at byte 4, each cut to its low
     * 8 bits, and byte 36 is set to 1.
     */
    final void sendCloudBindingInfo() {
        byte[] buff = new byte[40];
        Arrays.fill(buff, (byte) 0);
        // Binding id in little-endian order, followed by the binding code from offset 4
        buff[3] = (byte) ((0xffffffff & firmwareLength) >>> 24);
        buff[2] = (byte) ((0xffffff & firmwareLength) >>> 16);
        buff[1] = (byte) ((0xffff & firmwareLength) >>> 8);
        buff[0] = (byte) (0xff & firmwareLength);

        // The binding code must fit in bytes 4 to 35, at most 32 characters, or it runs into byte
        // 36 and then past the buffer end.
        char[] code = new char[firmwareChecksum.length()];
        for (int i = 0; i < firmwareChecksum.length(); i++) {
            code[i] = firmwareChecksum.charAt(i);
            buff[i + 4] = (byte) code[i];
        }
        buff[36] = (byte) (0x01);
        this.device.sendIOCtrl_outer(0x55, buff, buff.length);
    }

    public void setCloudBinding(int position) {
        // Sends the selected position together with the current checkbox state.
        this.settingHelper.setCloudBindingSetting(position, this.cloudStorageOverwriteCheckBox.isChecked());
    }

    /**
     * A null array is ignored. Otherwise byte 1 sets the checkbox: zero clears it and any other
     * value checks it, so the array needs at least 2 bytes.
     */
    private void updateRecordCheckBox(byte[] value) {
        if (value == null) {
            return;
        }
        if (value[1] == 0) {
            this.outdoorBellCheckBox.setChecked(false);
        } else {
            this.outdoorBellCheckBox.setChecked(true);
        }
    }

    /**
     * Null or strings of 3 characters or fewer give "GMT+00:00", and so do prefixes other than UTC
     * or GMT, in any case. For example, "utc+8" gives "GMT+08:00", "GMT-8:0" gives "GMT-08:00",
     * and a bare "GMT+" gives "GMT+00:00". Non-numeric parts throw `NumberFormatException` out of
     * this method.
     */
    public static String normalizeGmtOffset(String timezone) {
        StringBuffer tzbuf = new StringBuffer("GMT");
        if (timezone == null || timezone.length() <= 3) {
            tzbuf.append("+00:00");
        } else {
            String gmt = timezone.toUpperCase(Locale.getDefault());
            if ((gmt.charAt(0) == 'U' && gmt.charAt(1) == 'T' && gmt.charAt(2) == 'C')
                    || (gmt.charAt(0) == 'G' && gmt.charAt(1) == 'M' && gmt.charAt(2) == 'T')) {
                gmt = gmt.substring(3);
                // The sign is recorded before parsing because "-00" parses to 0. Keeping the flag
                // lets "GMT-00:30" come back as "GMT-00:30" rather than "+00:30".
                boolean negative = gmt.charAt(0) == '-';
                // A lone "-" becomes "0", while `negative` stays true, so "GMT-" gives
                // "GMT-00:00".
                if (negative && gmt.length() == 1) {
                    gmt = "0";
                }
                if (gmt.charAt(0) == '+') {
                    gmt = gmt.substring(1);
                    if (gmt.length() == 0) {
                        gmt = "0";
                    }
                }
                String[] times = gmt.split(":");
                int hours, minutes;
                if (times.length <= 1) {
                    // GMT-8
                    hours = Integer.parseInt(gmt);
                    minutes = 0;
                } else {
                    // GMT-08:00 or GMT-8:0
                    hours = Integer.parseInt(times[0]);
                    minutes = Integer.parseInt(times[1]);
                }
                // For "GMT-08:30", hours parse to -8, so the '-' is written from the number and
                // the hours are made positive, giving "GMT-08:30".
                if (hours < 0) {
                    tzbuf.append('-');
                    hours = -hours;
                } else {
                    if (negative) {
                        tzbuf.append('-');
                    } else {
                        tzbuf.append('+');
                    }
                }
                tzbuf.append(String.format(Locale.getDefault(), "%02d", hours));
                tzbuf.append(':');
                tzbuf.append(String.format(Locale.getDefault(), "%02d", minutes));
            } else {
                tzbuf.append("+00:00");
            }
        }
        return tzbuf.toString();
    }

    /**
     * A linear search comparing this device's `dev_id1` with each result's id; `device` must be
     * set, and an empty list returns false.
     */
    boolean containsDevice(LinkedList<SearchLAN_Result> dev_list) {
        boolean ret = false;
        String uid = this.device.getDev_id1();
        for (int q = 0; q < dev_list.size(); q++) {
            SearchLAN_Result result = dev_list.get(q);
            if (uid.equals(result.getDevId())) {
                ret = true;
                break;
            }
        }
        return ret;
    }
    /**
     * Widgets are set before the helper calls, because the time-zone update reads the spinner's
     * selected label and the check box state. Missing keys fall back to index 0 for spinners and
     * to checked for every check box.
     */
    private void loadSettings(SharedPreferences pref) {
        cameraNameEditText.setText(pref.getString("IPCamName", ""));
        videoFlipSpinner.setSelection(pref.getInt("videoFlip", 0));
        environmentModeSpinner.setSelection(pref.getInt("environment", 0));
        videoBrightnessSpinner.setSelection(pref.getInt("videobright", 0));
        timeZoneSpinner.setSelection(pref.getInt("timezone", 0));
        sirenVolumeSpinner.setSelection(pref.getInt("SirenVolume", 0));
        doorbellSpeakerVolumeSpinner.setSelection(pref.getInt("DoorbellSpeakerVolume", 0));
        extensionDoorbellSpinner.setSelection(pref.getInt("ExtensionDoorbell", 0));
        unlockDuration1Spinner.setSelection(pref.getInt("UnlockDuration_1", 0));
        unlockDuration2Spinner.setSelection(pref.getInt("UnlockDuration_2", 0));
        sirenDuringSpinner.setSelection(pref.getInt("SirenDuring", 0));
        doorbellSpeakerVolumeSpinner.setSelection(pref.getInt("DoorbellSpeakerVolume", 0));

        daylightSavingCheckBox.setChecked(pref.getBoolean("daylightsaving", true));
        lockModeSpinner.setSelection(pref.getInt("LockMode", 0));
        outdoorBellCheckBox.setChecked(pref.getBoolean("OutdoorBell", true));
        autoDeleteCheckBox.setChecked(pref.getBoolean("overwite", true));
        notificationEnableCheckBox.setChecked(pref.getBoolean("notification", true));
        settingHelper.updateVideoFlip(pref.getInt("videoFlip", 0));
        settingHelper.updateEnvironmentMode(pref.getInt("environment", 0));
        settingHelper.updateVideoBright(pref.getInt("videobright", 0));
        // Must follow the selections above; the spinner needs at least one item, or
        // getSelectedItem() returns null and toString() throws.
        settingHelper.updateTimeZone(timeZoneSpinner.getSelectedItem().toString(), daylightSavingCheckBox.isChecked());
        sendLockModeSetting();
        sendMotionAlertSetting();
        sendSoundSetting();
        updateNotificationSetting();

    }

    // Reads a zero-terminated string starting at the given offset
    private String readCString(byte t[], int i) {
        // Each byte is cast straight to char, so a byte of 0x80 or above, which is negative in
        // Java, becomes a char from U+FF80 to U+FFFF. For example, {0x41, 0x42, 0x00, 0x43} read
        // from offset 0 gives "AB". A negative offset, or one at or past the end, gives "".
        String out = "";
        if (i < 0) return "";
        while (i < t.length && t[i] != 0x00) {
            out += (char) t[i];
            i++;
        }
        return out;
    }

    /**
     * Only the first byte is read, so data must hold at least one byte. Mode 0 or 1 selects that
     * position; any other value keeps the current selection, but the spinner is still enabled.
     */
    private void updateLockMode(byte[] data) {
        if (data == null) {
            return;
        }
        byte mode = data[0];
        if (mode == 0) {
            lockModeSpinner.setSelection(0);
        } else if (mode == 1) {
            lockModeSpinner.setSelection(1);
        }
        lockModeSpinner.setEnabled(true);
    }

    /**
     * Maps a numeric device type to a string-array resource for the environment spinner; only type
     * 3 gets a real list, and every other type gets the placeholder array.
     */
    private int getEnvironmentArrayRes(int devType) {
        switch (devType) {
            case 3:
                return R.array.environment_mode;
        }

        return R.array.spinner_array_none;
    }

    /**
     * Only device type 4 gets the flip list; every other type gets the placeholder array.
     */
    private int getVideoFlipArrayRes(int devType) {
        switch (devType) {
            case 4:
                return R.array.video_flip;
            default:
                return R.array.spinner_array_none;
        }
    }

    /**
     * Type 5 and type 7 get different brightness lists; any other type gets the placeholder.
     */
    private int getBrightnessArrayRes(int devType) {
        switch (devType) {
            case 5:
                return R.array.video_brightness;
            case 7:
                return R.array.sc_video_brightness;
            default:
                return R.array.spinner_array_none;
        }
    }

    /**
     * Types 2, 3 and 4 each get their own quality list; any other type gets the placeholder.
     */
    private int getVideoQualityArrayRes(int devType) {
        switch (devType) {
            case 2:
                return R.array.video_quality;
            case 3:
                return R.array.video_quality_gm;
            case 4:
                return R.array.video_quality_gm_new;
            default:
                return R.array.spinner_array_none;
        }
    }

    /**
     * Progress here depends only on elapsed time, not on anything the device reports. It steps
     * from 0 to 100 once every two seconds, so the bar fills in about 200 seconds.
     */
    private class FirmwareProgressTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            while (progressValue < 100) {
                try {
                    progressValue++;
                    publishProgress(progressValue);
                    // An exception during the sleep is only logged, so the loop keeps counting and
                    // still reaches 100.
                    Thread.sleep(2 * 1000);
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so each new run of the task starts
            // again from 0.
            progressValue = 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Reads the shared field rather than values[0]; the null check lets the task run when
            // no progress dialog was created.
            if (progressDialog != null) {
                progressDialog.setProgress(progressValue);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The wait dialog is given 300000 ms, the same five minutes as the timer below, and it
            // cannot be cancelled by the user.
            countdownDialog = new FirmwareWaitDialog(ActivitySettingAdvanced.this, 300000, R.string.btnModifyPasswd);
            countdownDialog.setCancelable(false);
            settingsChanged = true;
            countdownDialog.show();

            // The timer ticks each second but does nothing on a tick. On finish, the failure
            // message appears only if the wait dialog is still showing, so dismissing that dialog
            // earlier suppresses the message.
            firmwareWaitTimer = new CountDownTimer(300000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (countdownDialog != null && countdownDialog.isShowing()) {
                        String str = getText(R.string.FWUploadingFailed).toString();
                        str += "\n" + getText(R.string.rebootDevice) + "\n\n" + getText(R.string.PressOKToContinue);
                        countdownDialog.dismiss();
                        alertDialog = new MessageDialog(ActivitySettingAdvanced.this);
                        alertDialog.setContent(str);
                        // A null listener means the OK button only closes the dialog.
                        alertDialog.setRightButton(getText(R.string.btn_ok), null);
                        alertDialog.show();
                    }
                }
            }.start();
        }
    }

    /**
     * Sleeps in one-second steps while running is true. Once stopMonitoring clears the flag, the
     * loop exits within about a second, closes the wait dialog, and posts messageWhat to the
     * handler.
     */
    private class PollingThread extends Thread {
        public AlertDialog waitDialog = null;
        /**
         * 1 selects the storage-format report and 2 the firmware-update report in messageHandler.
         */
        public int messageWhat = 1;
        private boolean running = false;

        public PollingThread(AlertDialog waitDialog, TextView statusText, int messageWhat) {
            this.waitDialog = waitDialog;
            this.messageWhat = messageWhat;
        }

        /**
         * Clears the loop flag and, if the activity's current polling thread is still alive,
         * blocks the caller in join() until it ends, which can take up to about a second; it then
         * drops the reference.
         */
        public void stopMonitoring() {
            running = false;
            if (advancedSettingThread != null && advancedSettingThread.isAlive()) {
                try {
                    advancedSettingThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                advancedSettingThread = null;
            }
        }

        @Override
        public void run() {
            running = true;

            while (running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Dismiss the wait dialog if it's showing
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }

            // Notify the handler of the result
            messageHandler.sendEmptyMessage(messageWhat);
        }

        // Handler to process the results after completion
        private Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Result 0 refreshes device info from the helper and shows a success
                        // toast. The codes -1 and 1 through 4 each show their own toast, and any
                        // other value shows nothing.
                        int res = formatResult.getResult();

                        switch (res) {
                            case 0:
                                settingHelper.getDeviceInfoFromRemoteSite();
                                ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_succ).toString());
                                break;
                            case -1:
                                ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_no_support).toString());
                                break;
                            case 1:
                                ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_no_sdcard).toString());
                                break;
                            case 2:
                                ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_read_only).toString());
                                break;
                            case 3:
                                ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_hardware_err).toString());
                                break;
                            case 4:
                                ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_fail).toString());
                                break;
                        }
                        break;
                    case 2:
                        // The mask reads the signed byte as 0 to 255, so only 0 to 3 produce
                        // feedback.
                        switch (updateStatus & 0xff) {
                            case 0:
                                // Result 0 opens a dialog with a countdown of 30 and an empty stop
                                // callback, so nothing further happens when it ends.
                                sessionDialog = new CountdownDialog(ActivitySettingAdvanced.this, 30, R.string.tips_update_fw_succ) {
                                    @Override
                                    public void onCountdownStopped() {

                                    }
                                };
                                sessionDialog.show();
                                break;
                            case 1:
                                ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_update_fw_err1).toString());
                                break;
                            case 2:
                                ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_update_fw_err2).toString());
                                break;
                            case 3:
                                ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_update_fw_err3).toString());
                                break;
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * The buffer is sized from file.length(), and reading loops because a single read may return
     * fewer bytes than asked for. If the stream ends early, the rest of the array stays zero. The
     * array is also kept in fileBytes for later use.
     */
    public byte[] readFileBytes(final File file) throws IOException {
        InputStream in = new FileInputStream(file);
        fileBytes = new byte[(int) file.length()];
        int readed = 0;
        while (readed < fileBytes.length) {
            int byteOfread = in.read(fileBytes, readed, fileBytes.length - readed);
            if (byteOfread < 0) {
                break;
            } else {
                readed += byteOfread;
            }
        }
        in.close();
        return fileBytes;
    }

    /**
     * Null returns false; otherwise the whole string must match Android's Patterns.EMAIL_ADDRESS,
     * since matches() accepts no partial match.
     */
    public boolean isValidEmail(String email) {
        if (email == null) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * This screen does not use AV info or video frames, so both listener callbacks are left empty.
     */
    @Override
    public void updateAVInfo2(int type, Object obj, int arg1, int arg2) {

    }

    @Override
    public void updateVFrame(Bitmap bmp, Object obj) {

    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_advanced);
		cameraIndex = getIntent().getIntExtra("P2PDev_index", -1);
		if (cameraIndex < 0 || cameraIndex >= ActivityMain.devices.size()) {
			finish();
			return;
		}
		device = ActivityMain.devices.get(cameraIndex);
		devicePassword = device.getView_pwd();
		settingHelper = new SettingAdvancedHelper(device, this);
		pushSetting = new EX_IOCTRL_APNS_SERVER_PUSH(device);
		emailSetting = new Ex_IOCTRLEmailSetting(device);
		melodySetting = new Ex_IOCTRL_MelodySetting(device);
		motionDetectResp = new Ex_IOCTRLGetMotionDetectResp(device);
		lightingControl = new Ex_IOCTRL_LIGHTING(device);
		wifiExternSetting = new Ex_IOCTRLWifiExternSetting(device);
		updateFeatureVisibility();

		applyButton = (Button) findViewById(R.id.btnSaveName);
		motionMaskButton = (Button) findViewById(R.id.btnMotionMask);
		timeStampButton = (Button) findViewById(R.id.btnTimeStamp);
		cameraNameEditText.setText(device.getCam_name());
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		applyButton.setOnClickListener(saveNameListener);
		devicePasswordButton.setOnClickListener(devicePasswordListener);
		adminPasswordButton.setOnClickListener(adminPasswordListener);
		daylightSavingCheckBox.setOnClickListener(clickListener);
		manageWifiButton.setOnClickListener(manageWifiListener);
		refreshWifiButton.setOnClickListener(retrieveWifiListener);
		wifiSwitch.setOnCheckedChangeListener(wifiSwitchListener);
		emailButton.setOnClickListener(emailSettingListener);
		emailAlertCheckBox.setOnClickListener(onOffSettingListener);
		notificationEnableCheckBox.setOnClickListener(notificationListener);
		formatButton.setOnClickListener(formatSdCardListener);
		autoDeleteCheckBox.setOnClickListener(autoDeleteListener);
		outdoorBellCheckBox.setOnTouchListener(outdoorBellTouchListener);
		motionMaskButton.setOnClickListener(motionMaskListener);
		timeStampButton.setOnClickListener(timeStampListener);
		lightingScheduleModifyButton.setOnClickListener(lightingSettingListener);
		scheduleButton.setOnClickListener(scheduleListener);
		sensorSetupButton.setOnClickListener(sensorSetupListener);
		setupCloudStorageButton.setOnClickListener(cloudSettingListener);
		cloudStorageOverwriteCheckBox.setOnClickListener(cloudOverwriteListener);
		autoLoginCancelButton.setOnClickListener(autoLoginCancelListener);
		profileSaveButton.setOnClickListener(saveProfileListener);
		backButton3.setOnClickListener(loadProfileListener);
		firmwareUpgradeButton.setOnClickListener(device.isSupportFirmwareUpgradeByApp() ? upgradeCheckListener : firmwareUpgradeListener);

		device.regRecvIOCtrlListener(this);
		initSettings();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (device != null) {
			device.regRecvIOCtrlListener(this);
			device.regAVListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (device != null) {
			device.unregRecvIOCtrlListener(this);
			device.unregAVListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (advancedSettingThread != null)
			advancedSettingThread.stopMonitoring();
		if (advancedSettingTask != null)
			advancedSettingTask.cancel(true);
		if (firmwareWaitTimer != null)
			firmwareWaitTimer.cancel();
		if (settingHelper != null)
			settingHelper.destroy();
		if (alertDialog != null && alertDialog.isShowing())
			alertDialog.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 7:
				fetchMotionMaskStatus();
				break;
			case 8:
				fetchTimeStampStatus();
				break;
			case 11:
				loadCloudBindingSetting();
				break;
			case 12:
				if (resultCode != RESULT_OK || data == null)
					break;
				Ex_schedule scheduleOn = new Ex_schedule(data.getBooleanExtra("onenabled", false),
						data.getIntExtra("onHour", 0), data.getIntExtra("onMin", 0), data.getIntExtra("onWeek", 0));
				Ex_schedule scheduleOff = new Ex_schedule(data.getBooleanExtra("offenabled", false),
						data.getIntExtra("offHour", 0), data.getIntExtra("offMin", 0), data.getIntExtra("offWeek", 0));
				settingHelper.updateTimeSchedule(scheduleOn, scheduleOff, lightingControl);
				updateScheduleView(0);
				break;
			default:
				break;
		}
	}

	@Override
	public void onRecvIOCtrlData(int type, Object obj, byte[] data) {
		Message msg = messageHandler.obtainMessage();
		msg.what = type;
		if (data != null) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			msg.setData(bundle);
		}
		messageHandler.sendMessage(msg);
	}

	@Override
	public void updateAVInfo(int type, Object obj, int arg1, int arg2) {
		Message msg = messageHandler.obtainMessage();
		msg.what = type;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onTimerUpdate() {
	}

	@Override
	public void getCloudStorageStatus(String cloudCategory, String expirationDate, int reserveEventIndex, boolean overwriteEnable) {
		cloudStatusText.setText(cloudCategory != null ? cloudCategory : "");
		cloudStatusText.setTypeface(null, Typeface.NORMAL);
		cloudAccountText.setText(expirationDate != null ? expirationDate : "");
		cloudReserveSpinner.setSelection(reserveEventIndex);
		cloudReserveSpinner.setEnabled(true);
		cloudStorageOverwriteCheckBox.setChecked(overwriteEnable);
	}

	private void initWifiController() {
		wifiExternSetting.fetchWifiController();
	}

	private void showWifiRetrieving() {
		wifiSsidText.setText(getText(R.string.tips_wifi_retrieving));
		wifiSsidText.setTypeface(null, Typeface.ITALIC);
		wifiStatusText.setText("");
		manageWifiButton.setEnabled(false);
		refreshWifiButton.setEnabled(false);
		fetchWifiStatus(0);
	}

	private void showVideoQualityDialog() {
		AlertDialog dlg = new CountdownDialog(ActivitySettingAdvanced.this, 6, R.string.btnModifyPasswd) {
			@Override
			public void onCountdownStopped() {
			}
		};
		dlg.setCancelable(false);
		dlg.show();
	}

	private void showHardwareDecodeDialog() {
		final SharedPreferences sp = getSharedPreferences(device.getDev_id1(), MODE_PRIVATE);
		alertDialog = new MessageDialog(this);
		alertDialog.setContent(getString(R.string.tips_hardware_decode));
		alertDialog.setLeftButton(getText(R.string.btn_no), new OnClickListener() {
			@Override
			public void onClick(View v) {
				sp.edit().putBoolean("higher_quality", false).commit();
				showVideoQualityDialog();
			}
		});
		alertDialog.setRightButton(getText(R.string.btn_yes), new OnClickListener() {
			@Override
			public void onClick(View v) {
				sp.edit().putBoolean("higher_quality", true).commit();
				HwH264Decoder.setHardwareDecode(true);
				showVideoQualityDialog();
			}
		});
		alertDialog.show();
	}

	// The image read by readMbootpFileSize is sent as it is; its MD5 goes with the upgrade request
	CharSequence getFirmwareUpgradeMessage() {
		File image = new File("/mnt/sdcard/DCIM/mbootpImage");
		if (!image.exists())
			return getResources().getString(R.string.tips_fw_is_new_already);
		try {
			readFileBytes(image);
		} catch (IOException e) {
			return getResources().getString(R.string.tips_fw_is_new_already);
		}
		firmwareChecksum = computeFileMd5(image.getPath());
		return getString(R.string.tips_fw_upgrade_confirm, deviceVersion);
	}

	private void showFirmwareUpgradeDialog() {
		alertDialog = new MessageDialog(this);
		alertDialog.setTitle(getText(R.string.update));
		alertDialog.setContent(getString(R.string.tips_fw_new_version, serverFwVersion));
		alertDialog.setLeftButton(getText(R.string.btn_cancel), null);
		alertDialog.setRightButton(getText(R.string.btn_ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoading();
			}
		});
		alertDialog.show();
	}

	private void startFirmwareUpload() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(getText(R.string.FWUploading));
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.show();
		advancedSettingTask = new FirmwareProgressTask();
		advancedSettingTask.execute();
	}
}
