/*
 * Sets up a custom action bar with a back button and binds Yes and No on the storage offer page.
 * onCreate sets the content view before bindButtons runs, because the buttons are looked up in
 * that layout.
 */
package com.zenrelin.wizard;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorsatec.sdk.cloud.web.JswOmgWebController;
import com.smartwares.smartwaresview.gcm.R;

/**
 * Cloud storage offer reached from the advanced settings or the cloud settings page; the caller
 * has already handed the camera's name, id and view password to the web controller. Yes opens the
 * cloud login page, No goes back.
 */
public class AdvGuideStorageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc_guidestorage);
		setupActionBar();
		bindButtons();
	}

	private void setupActionBar() {
		// The theme must provide an action bar, because getActionBar returns null when the window
		// has none.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		// Inflating with a null root drops the layout params from the XML root, which is why
		// setCustomView is handed explicit match-parent params.
		View v = LayoutInflater.from(this).inflate(R.layout.actionbar_sc_title, null);
		((ImageButton)v.findViewById(R.id.imgBtnBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView)v.findViewById(R.id.textTitle)).setText(R.string.sc_title_storage);
		actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayShowCustomEnabled(true);
	}

	private void bindButtons() {
		((Button)findViewById(R.id.btnYes)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login URL is built by the controller for the cloud domain read from
				// resources.
				JswOmgWebController controller = JswOmgWebController.getWebController(
						AdvGuideStorageActivity.this,
						getString(R.string.config_cloud_server_domain));
				Intent intent = new Intent();
				intent.setClass(AdvGuideStorageActivity.this, CloudStorageWeb.class);
				// loadUrl and exitString are the extra keys the started CloudStorageWeb page is
				// given.
				intent.putExtra("loadUrl", controller.getCloudServiceLoginUrl());
				intent.putExtra("exitString", getString(R.string.exit_cloud_setup));
				startActivity(intent);
				// Finishing removes this offer from the back stack, so going back from the web
				// page skips it.
				finish();
			}
		});
		((Button)findViewById(R.id.btnNo)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ends without setting a result and returns to the page that opened this one.
				finish();
			}
		});
	}
}
