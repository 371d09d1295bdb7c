package com.velvalia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.lorsatec.sdk.p2p.device.extend.FWVersion;
import com.velvalia.schedule.ActivitySchedule;
import com.velvalia.sensor.FragmentActivitySensorSetup;
import com.zenrelin.wizard.CloudSettingWeb;
import com.smartwares.smartwaresview.gcm.R;
import com.tw.switchbutton_1.SwitchButton;
import java.util.ArrayList;
import java.util.Arrays;

public class ActivitySettingAdvanced extends Activity implements IAVListener, IRecvIOCtrlListener, TimerRefresh.IUpdate, SettingAdvancedHelper.OnSettingAdvancedHelperListener
{   
	private static ArrayList<Ex_SWifiAp> wifiApList = new ArrayList<Ex_SWifiAp>();	
	public static boolean sessionActive = false;	
	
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
	private int cameraIndex = -1;
	 
	P2PDev device = null;
	Ex_IOCTRLFormatExtStorageResp formatResult = new Ex_IOCTRLFormatExtStorageResp();
	private Ex_IOCTRLEmailSetting emailSetting;
		
	byte updateStatus = -1;
	PollingThread advancedSettingThread = null;
     
	int sensitivityCountModel3 = 3, sensitivityCountDefault = 2;
    
	boolean isNewFirmware = false, supportMultiHD = false;    
    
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
	MessageDialog messageDialog = null;
	public byte[] fileBytes;
	private SettingAdvancedHelper settingHelper = null;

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
			intent.putExtra("", cameraIndex);
			startActivityForResult(intent, 10);	
		}
	};
	private OnClickListener autoLoginCancelListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			messageDialog = new MessageDialog(ActivitySettingAdvanced.this);
			messageDialog.setTitle(getResources().getString(R.string.cancel_auto_login));
			messageDialog.setContent(getResources().getString(R.string.message_cancel_auto_login));
			messageDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
			messageDialog.setRightButton(getResources().getString(R.string.btn_ok), new OnClickListener() {

				@Override
				public void onClick(View v) {
					settingHelper.cancelAutoLogin(ActivitySettingAdvanced.this, device.getDev_id1());
					autoLoginCancelButton.setEnabled(false);
					Toast.makeText(ActivitySettingAdvanced.this, R.string.auto_login_has_been_canceled, Toast.LENGTH_SHORT).show();
				}
			});
			messageDialog.show();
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
	
				messageDialog = new MessageDialog(ActivitySettingAdvanced.this);
				messageDialog.setTitle(getResources().getString(R.string.warning));					
				messageDialog.setContent(getResources().getString(R.string.turn_off_wifi));
				messageDialog.setLeftButton(getResources().getString(R.string.btn_cancel), new OnClickListener() {
					
					@Override
					public void onClick(View v) {
							userCancelTurnOffWifi=true;
							wifiSwitch.setChecked(true);
					}
				});
				messageDialog.setRightButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
					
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
				messageDialog.show();
				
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
					sendVideoQuality(position);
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
			boolean isNV = isNewFirmware;
			setResult(RESULT_CANCELED);
			byte[] buf = new byte[128];
			Arrays.fill(buf, (byte) 0);
			
			byte[] b = deviceLabel.getBytes();
			System.arraycopy(b, 0, buf, 0, b.length);
			
			deviceNameInput = cameraNameEditText.getText().toString().trim();
			b = deviceNameInput.getBytes();
			System.arraycopy(b, 0, buf, 16, b.length);
			
			device.sendIOCtrl_outer(81, buf, buf.length);			
			sessionActive = false;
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
			messageDialog = new MessageDialog(ActivitySettingAdvanced.this);
			messageDialog.setTitle(getResources().getString(R.string.dialog_ManagWiFiNetworks));
			messageDialog.setCustomContent(vW);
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
				messageDialog.setRightEnabled(false);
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
			messageDialog.setRightButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
				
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
				    
				    Ex_SWifiAp mWifiAp = wifiApList.get(spinSSID.getSelectedItemPosition());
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
					if (messageDialog != null && messageDialog.isShowing())
						messageDialog.dismiss();
					
				}
			});
			messageDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
			messageDialog.show();	
			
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
			intent.putExtra("", cameraIndex);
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
			intent.putExtra("", cameraIndex);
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
			messageDialog = new MessageDialog(ActivitySettingAdvanced.this);
			messageDialog.setTitle(getResources().getString(R.string.dialog_ModifyDevPasswd));
			messageDialog.setCustomContent(vW);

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
			messageDialog.setRightButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
				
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
					if (messageDialog != null && messageDialog.isShowing())
						messageDialog.dismiss();					
				}
			});
			messageDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
			messageDialog.show();				
		}
	};
	private OnClickListener adminPasswordListener = new OnClickListener() {		
		@Override
		public void onClick(View v) {	
			
			final View vW = View.inflate(ActivitySettingAdvanced.this, R.layout.modify_admin_passwd, null);
			messageDialog = new MessageDialog(ActivitySettingAdvanced.this);
			messageDialog.setTitle(getResources().getString(R.string.dialog_ModifyAdminPasswd));
			messageDialog.setCustomContent(vW);
			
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
			
			
			messageDialog.setRightButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
				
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
					if (messageDialog != null && messageDialog.isShowing())
						messageDialog.dismiss();
					
				}
			});
			messageDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
			messageDialog.show();
		}
	};
	
	private OnClickListener emailSettingListener = new OnClickListener() {		
		
		@Override
		public void onClick(View v) {	
			
			final View vW = View.inflate(ActivitySettingAdvanced.this, R.layout.setting_adv_email, null);
			messageDialog = new MessageDialog(ActivitySettingAdvanced.this);
			messageDialog.setTitle(getResources().getString(R.string.txtEmailSetting));
			messageDialog.setCustomContent(vW);
			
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
			
			messageDialog.setRightButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
				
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
					
					messageDialog.dismiss();				
														
				}
			}, false);
			messageDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
			messageDialog.show();				
		}
		} ;
	private OnClickListener formatSdCardListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {	
						
			messageDialog = new MessageDialog(ActivitySettingAdvanced.this) ;
			messageDialog.setTitle(getResources().getString(R.string.tips) );
			messageDialog.setContent(getResources().getString(R.string.tips_format_sdcard_confirm));				
			messageDialog.setRightButton(getResources().getString(R.string.btn_ok), new OnClickListener() {
				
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
			messageDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
			messageDialog.show();			
			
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
			e.putString("", deviceNameInput);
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
			e.putBoolean("overwite", notificationEnableCheckBox.isChecked());
			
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
			messageDialog = new MessageDialog(ActivitySettingAdvanced.this) ;
			messageDialog.setTitle(title);
			messageDialog.setContent(msg.toString());
			messageDialog.setLeftButton(getText(R.string.btn_no), null);
			messageDialog.setRightButton(getText(R.string.btn_yes), new OnClickListener() {
				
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
							sendVideoQuality(iQuality);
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
			messageDialog.show();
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
						updateValues.put("", DatabaseHelper.encodeString(devicePassword));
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
		      				messageDialog = new MessageDialog(ActivitySettingAdvanced.this);
		      				messageDialog.setContent(failstring);
		      				messageDialog.setRightButton(getText(R.string.btn_ok), null);
		      				messageDialog.show();
	      				}else{
	      					
		      				messageDialog = new MessageDialog(ActivitySettingAdvanced.this);
		      				messageDialog.setContent(failstring2);
		      				messageDialog.setRightButton(getText(R.string.btn_ok), null);
		      				messageDialog.show();
	      					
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
	      				messageDialog = new MessageDialog(ActivitySettingAdvanced.this);
	      				messageDialog.setContent(failstring);
	      				messageDialog.setRightButton(getText(R.string.btn_ok), null);
	      				messageDialog.show();

	      			}else if(updateStatus==0x05){

	      				String failstring=getText(R.string.FWUploadingFailed)+"\n"+getText(R.string.MD5NotMatch)+"\n"+getText(R.string.rebootDevice)+"\n"+"\n"+getText(R.string.PressOKToContinue);
	      				if ((progressDialog != null) && (progressDialog.isShowing()))
	      				{
	      					progressDialog.dismiss();									
	      				}
	      				if ((countdownDialog != null) && (countdownDialog.isShowing())){
	      					countdownDialog.dismiss();
	      				}

	      				messageDialog.setContent(failstring);
	      				messageDialog.setRightButton(getText(R.string.btn_ok), null);
	      				messageDialog.show();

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
						messageDialog.dismiss();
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
					applyLockMode(param);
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
}
