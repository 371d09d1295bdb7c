/*
 * Wizard screen where the user confirms that the phone has joined the camera's own Wi-Fi network.
 * Tapping the SSID field or the search button opens the system Wi-Fi settings with request code 0.
 * When that screen returns, onActivityResult copies the current SSID into the field. Next accepts
 * the field only if it matches one of the SSID forms derived from CameraDeviceStore's device id,
 * and then opens NewSetupCameraActivity. cameraSsidEdit is shared by the listeners and
 * onActivityResult, and it is assigned in bindViews during onCreate before any of them can run.
 */
package com.zenrelin.wizard;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorsatec.sdk.p2p.device.P2PDev;
import com.smartwares.smartwaresview.gcm.R;

public class SelectCameraSsidActivity extends Activity {

	/**
	 * Set in bindViews. The Next handler reads it for validation and onActivityResult writes the
	 * connected SSID into it.
	 */
	private EditText cameraSsidEdit;

	private void bindViews() {
		/* set textSelectCameraSsid */
		TextView textSelectCameraSsid = (TextView)findViewById(R.id.textSelectCameraSsid);
		// The instruction text is built from two string resources with the expected SSID prefix
		// for the stored device id placed between them.
		textSelectCameraSsid.setText(this.getText(R.string.sc_guide_select_camera_ssid_1).toString()
		+ P2PDev.getCameraSsidHead(CameraDeviceStore.getDevId())
		+ this.getText(R.string.sc_guide_select_camera_ssid_2).toString());
		cameraSsidEdit = (EditText)findViewById(R.id.editCameraSsid);
		// A tap on the field opens Wi-Fi settings instead of only focusing it, so the value
		// normally comes from the live connection.
		cameraSsidEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 0);
			}
		});
		Button btnNext = (Button)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty field is rejected first with the sc_null_sensor message, before any
				// comparison is made.
				if (cameraSsidEdit.getText().toString().length() == 0) {
					showErrorDialog(R.string.sc_null_sensor);
					return;
				}
				String devId = CameraDeviceStore.getDevId();
				// The entry passes if it equals getCameraSsid for the id, or if it matches the DDV
				// form or the MP test form. The error is shown only when all three checks fail.
				if (!cameraSsidEdit.getText().toString().equals(P2PDev.getCameraSsid(devId)) &&
					!matchesDdvSsid(devId) && !matchesMpSsid(devId)) {
					showErrorDialog(R.string.sc_camera_ssid_not_match);
					return;
				}
				Intent intent = new Intent();
				intent.setClass(SelectCameraSsidActivity.this, NewSetupCameraActivity.class);
				startActivity(intent);
			}

			// DDV devices broadcast "DDV" plus characters 4..10 of the device id
			private boolean matchesDdvSsid(String devId) {
				boolean isMatched = false;

				if (P2PDev.checkDdv(devId)) {
					// substring(4, 11) takes the seven characters at indexes 4 to 10, so the id
					// must have at least 11 characters. For example, the id "ABCD1234567XY" gives
					// "DDV1234567".
					String ssid = "DDV" + devId.substring(4, 11);
					isMatched =cameraSsidEdit.getText().toString().equals(ssid);
				}

				return isMatched;
			}

			// MP test devices may broadcast either the DDV or the RVDP form
			private boolean matchesMpSsid(String devId) {
				boolean isMatched = false;

				// Both prefixes use the same seven characters, so the same id "ABCD1234567XY"
				// accepts either "DDV1234567" or "RVDP1234567".
				if (P2PDev.checkMpTest(devId)) {
					String ddvSsid = "DDV" + devId.substring(4, 11);
					String rvdpSsid = "RVDP" + devId.substring(4, 11);
					isMatched = cameraSsidEdit.getText().toString().equals(ddvSsid) ||
								cameraSsidEdit.getText().toString().equals(rvdpSsid);
				}

				return isMatched;
			}
		});

		ImageButton btnSearchSsid = (ImageButton)findViewById(R.id.btnSearchSsid);
		btnSearchSsid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 is handled. resultCode is not checked, because the live connection
		// is read whatever way the settings screen was left.
		switch (requestCode) {
			case 0:
			{
				WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
				if (wm.isWifiEnabled()) {
					WifiInfo wifiinfo = wm.getConnectionInfo();
					if (wifiinfo != null) {
						// WifiInfo.getSSID wraps UTF-8 names in double quotes, and these are
						// stripped so the text can be compared. For example, "\"DDV1234567\""
						// becomes DDV1234567.
						cameraSsidEdit.setText(wifiinfo.getSSID().replaceAll("\"", ""));
					}
				}
			}
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before setupActionBar and bindViews, because both look up views
		// in it.
		setContentView(R.layout.activity_sc_select_camera_ssid);
		setupActionBar();
		bindViews();
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.actionbar_sc_title, null);
		final ImageButton backBtn = (ImageButton)v.findViewById(R.id.imgBtnBack);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow behaves the same as the system back key.
				SelectCameraSsidActivity.this.onBackPressed();
			}
		});
		TextView titleView = (TextView)v.findViewById(R.id.textTitle);
		titleView.setText(R.string.sc_title_sensor);
		actionBar.setCustomView(v,
								new ActionBar.LayoutParams(
												ActionBar.LayoutParams.MATCH_PARENT,
												ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayShowCustomEnabled(true);
	}

	/**
	 * Shows stringRes in black, centred text with a single OK button that only closes the dialog.
	 * It cannot be closed by touching outside, but the back key still dismisses it.
	 */
	private void showErrorDialog(int stringRes) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		final String msg = getResources().getString(stringRes);
		final String fmt = msg;

		SpannableString ss1 = new SpannableString(fmt);
		ss1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, fmt.length(), 0);
		sb.append(ss1);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.AlertDialogCustom) )
				.setMessage(ss1)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.setCanceledOnTouchOutside(false);

		// Shown before the buttons are fetched, because getButton returns them only after the
		// dialog is built.
		dialog.show();
		//set dialog button text to light blue
		int linkColor = this.getResources().getColor(R.color.light_blue);
		Button makeNotificationBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if(makeNotificationBtn != null){
			makeNotificationBtn.setTextColor(linkColor);
			makeNotificationBtn.invalidate();
		}
		TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}
}
