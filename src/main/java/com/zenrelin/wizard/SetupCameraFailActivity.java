/*
 * Screen shown when camera setup fails, with the error code from the "errorCode" extra added to
 * its title. Retry and the back key both go back to FirstGuideOnActivity in add-camera mode,
 * passing whether the stored device id is an Ov serial. Quit returns to ActivityMain with
 * add_camera set to false. Both destinations are started with CLEAR_TOP, so the wizard screens
 * above them are removed.
 */
package com.zenrelin.wizard;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorsatec.sdk.p2p.device.P2PDev;
import com.velvalia.main.ActivityMain;
import com.smartwares.smartwaresview.gcm.R;

public class SetupCameraFailActivity extends Activity {

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.actionbar_sc_title, null);
		ImageButton backBtn = (ImageButton)v.findViewById(R.id.imgBtnBack);
		// INVISIBLE hides the back arrow but keeps its space, so the title stays in the same
		// position as on screens that show the arrow.
		backBtn.setVisibility(View.INVISIBLE);
		TextView titleView = (TextView)v.findViewById(R.id.textTitle);
		titleView.setText(R.string.sc_title_sensor);
		actionBar.setCustomView(v,
								new ActionBar.LayoutParams(
												ActionBar.LayoutParams.MATCH_PARENT,
												ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayShowCustomEnabled(true);
	}

	private void bindButtons() {
		Button btnRetry = (Button)findViewById(R.id.btnRetry);
		btnRetry.setVisibility(View.VISIBLE);
		btnRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry reuses the back-key path, so both lead to the same restart of the guide.
				onBackPressed();
			}
		});

		Button btnQuit = (Button)findViewById(R.id.btnQuit);
		btnQuit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SetupCameraFailActivity.this, ActivityMain.class);
				// add_camera false tells ActivityMain to leave the add-camera flow, while the
				// other paths pass true.
				intent.putExtra("add_camera", false);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
								Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SetupCameraFailActivity.this.startActivity(intent);
			}
		});
	}

	private int resolveLayout() {
		if (P2PDev.checkDdv(CameraDeviceStore.getDevId())) {
			return R.layout.activity_sc_setup_camera_fail_rvdp;
		}

		return R.layout.activity_sc_setup_camera_fail;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(SetupCameraFailActivity.this, FirstGuideOnActivity.class);
		intent.putExtra("add_camera", true);
		// isOvSerial is worked out again from the stored device id, so FirstGuideOnActivity gets
		// it without reading CameraDeviceStore.
		intent.putExtra("isOvSerial", P2PDev.checkOvSerial(CameraDeviceStore.getDevId()));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(resolveLayout());
		setupActionBar();
		bindButtons();

		// -1 is used when the caller passed no errorCode, so the title then ends in " -1".
		int errorCode = getIntent().getIntExtra("errorCode", -1);
		TextView titleView = (TextView) findViewById(R.id.textTitle);
		Resources resources = SetupCameraFailActivity.this.getResources();
		String string1 = resources.getString(R.string.sc_setup_fail_title_1);
		// The error number is joined to the sc_setup_fail_title_1 text with a single space between
		// them.
		String title = string1 + " " + errorCode;
		titleView.setText(title);
	}
}
