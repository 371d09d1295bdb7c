/*
 * Guides the user through network checks before camera setup. onCreate fills the screen only when
 * the intent's isOvSerial extra is true; onResume then checks mobile data and the smart network
 * switch, showing one blocking settings dialog at a time, and in non-serial mode finishes once no
 * dialog is needed. In serial mode the Next button joins the camera's Wi-Fi if the phone is not
 * already on it, then opens NewSetupCameraActivity, or SelectCameraSsidActivity if joining fails.
 * The dialog field is shared by showDialog, dismissDialog and onDestroy.
 */
package com.zenrelin.wizard;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorsatec.sdk.general.NetworkInformation;
import com.lorsatec.sdk.general.WifiHelper;
import com.lorsatec.sdk.general.WifiInformation;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.velvalia.ui.LoadingDialog;
import com.smartwares.smartwaresview.gcm.R;

public class FirstGuideOnActivity extends Activity {

	/**
	 * Read once in onCreate from isOvSerial; false leaves the activity without content and lets
	 * onResume finish it.
	 */
	private boolean ovSerialMode;
	/**
	 * The settings dialog currently shown, replaced by each showDialog call.
	 */
	private Dialog dialog;

	private void setupNextButton(){
		((Button)findViewById(R.id.btnNext)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Skips the Wi-Fi join when either SSID check already matches; both checks use the
				// device ID stored in CameraDeviceStore.
				if (!isConnectedToDdvSsid(CameraDeviceStore.getDevId()) && !isConnectedToCamera(CameraDeviceStore.getDevId())) {
					// Non-cancelable loading dialog captioned with the camera SSID and the
					// connecting text, dismissed by whichever listener callback fires.
					final LoadingDialog dlg = new LoadingDialog(FirstGuideOnActivity.this, null, P2PDev.getCameraSsid(CameraDeviceStore.getDevId()) + " " + getText(R.string.info_connecting).toString());
					dlg.setCancelable(false);
					dlg.show();
					
					WifiHelper wifi = new WifiHelper(FirstGuideOnActivity.this);
					wifi.setListener(new WifiHelper.Listener() {
						
						@Override
						public void onConnectedSuccess() {
							if (dlg != null && dlg.isShowing()) {
								dlg.dismiss();
							}
							Intent intent = new Intent();
							intent.setClass(FirstGuideOnActivity.this, NewSetupCameraActivity.class);
							startActivity(intent);
						}
						
						@Override
						public void onConnectedFail(int errorType) {
							if (dlg != null && dlg.isShowing()) {
								dlg.dismiss();
							}
							Intent intent = new Intent();
							intent.setClass(FirstGuideOnActivity.this, SelectCameraSsidActivity.class);
							startActivity(intent);
						}
					});
					// The outcome arrives only through the listener registered above, which is why
					// it is set before connect.
					wifi.connect(P2PDev.getCameraSsid(CameraDeviceStore.getDevId()), "12345678");
				}
				else {
			    	Intent i = new Intent();
			    	i.setClass(FirstGuideOnActivity.this, NewSetupCameraActivity.class);
			    	startActivity(i);
				}
			}
		});
	}

	private int getLayoutResId(){
		// DDV devices get the rvdp layout variant, all others the standard one.
		if (P2PDev.checkDdv(CameraDeviceStore.getDevId())) {
			return R.layout.activity_sc_first_guide_on_rvdp;
		} else {
			return R.layout.activity_sc_first_guide_on;
		}
	}
	
	private void showDisableAutoSwitchDialog(){
		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.dialog_disable_auto_network_switch,null);
		String str = getText(R.string.disable_auto_network_switch_guide).toString();
		((TextView)v.findViewById(R.id.textViewGuide)).setText(String.format(str, NetworkInformation.Companion.getSmartNetworkSwitchControlSettingName(this)));
		v.findViewById(R.id.btnGoToSettings).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent;
				// API level 24 and above opens the Wi-Fi IP settings action by its string name;
				// lower levels open the general Wi-Fi settings.
				if (Build.VERSION.SDK_INT >= 24) {
					intent = new Intent("android.settings.WIFI_IP_SETTINGS");
				} else {
					intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				}
				startActivity(intent);
				dismissDialog();
			}
		});
		showDialog(v);
	}

	private void showDisableMobileDialog(){
		LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.dialog_disable_mobile_network,null);
		v.findViewById(R.id.btnGoToSettings).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				startActivity(intent);
				dismissDialog();
			}
		});
		showDialog(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ovSerialMode = getIntent().getBooleanExtra("isOvSerial", false);

		if(ovSerialMode) {
			setContentView(getLayoutResId());
			setupActionBar();
			setupNextButton();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: mobile data on with status 1 and switch control supported gives the auto-switch
		// dialog; status 1 without support, or any other nonzero status, gives the disable-mobile
		// dialog; status 0 or mobile data off shows neither.
		int smartNetworkSwitch = NetworkInformation.Companion.getSmartNetworkSwitchStatus(this);
		// status 0: switch off, 1: switch on
		if (NetworkInformation.Companion.isMobileDataEnabled(this) && smartNetworkSwitch != 0) {
			if (smartNetworkSwitch == 1 && NetworkInformation.Companion.isSmartNetworkSwitchControlSupported(this)) {
				showDisableAutoSwitchDialog();
			} else {
				showDisableMobileDialog();
			}			
		}
		else if (!ovSerialMode) {
			// Non-serial mode has no layout, so once neither dialog is needed the activity closes;
			// because this runs on every resume, returning from Settings with the change made also
			// closes it.
			finish();
		}
	}

	private void setupActionBar(){
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View v = LayoutInflater.from(this).inflate(R.layout.actionbar_sc_title, null);
		((ImageButton)v.findViewById(R.id.imgBtnBack)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView)v.findViewById(R.id.textTitle)).setText(R.string.sc_title_sensor);
		actionBar.setCustomView(v,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayShowCustomEnabled(true);
	}
	
	private boolean isConnectedToCamera(String devID) {
		boolean ret = false;
		if (P2PDev.checkMpTest(devID)) {
			// Uses characters 4 to 10 of the ID: for ABCD1234567 the SSIDs tried are DDV1234567
			// and RVDP1234567; an ID shorter than 11 characters throws
			// StringIndexOutOfBoundsException.
			String wifiDDV = "DDV" + devID.substring(4, 11);
			String wifiRVDP = "RVDP" + devID.substring(4, 11);

			if (WifiInformation.isConnectedToSpecificSsid(this, wifiDDV) || WifiInformation.isConnectedToSpecificSsid(this, wifiRVDP)) {
				ret = true;
			}
		}

		return ret;
	}
	
	private void showDialog(View v) {
		// Dismisses any earlier dialog first, so at most one settings dialog is on screen; cancel
		// and outside touch are off, so only its btnGoToSettings button closes it.
		dismissDialog();
		dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(v);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so a showing dialog is not left attached to the
		// destroyed activity's window.
		dismissDialog();
		super.onDestroy();
	}

	private boolean isConnectedToDdvSsid(String devID) {
		if (P2PDev.checkDdv(devID)) {
			// Same substring rule as isConnectedToCamera, but only the DDV name is tried, and only
			// for IDs that checkDdv accepts.
			String ddvSsid = "DDV" + devID.substring(4, 11);
			return WifiInformation.isConnectedToSpecificSsid(this, ddvSsid);
		}

		return false;
	}
}
