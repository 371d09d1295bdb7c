/*
 * Wizard screen that asks whether to set up cloud storage for the camera held in
 * CameraDeviceStore. Yes builds a cloud login URL from the stored name, id and password and opens
 * CloudStorageWeb with it. No asks for confirmation, and OK returns to ActivityMain in add-camera
 * mode. The back key is ignored, so the two buttons are the only way out.
 */
package com.zenrelin.wizard;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorsatec.sdk.cloud.web.JswOmgWebController;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.velvalia.main.ActivityMain;
import com.smartwares.smartwaresview.gcm.R;

public class GuideStorageActivity extends Activity {

	/**
	 * Devices that pass checkDdv get the rvdp variant of the layout. Both layouts must contain
	 * btnYes and btnNo, because bindButtons looks them up without null checks.
	 */
	private int resolveLayout() {
		if (P2PDev.checkDdv(CameraDeviceStore.getDevId())) {
			return R.layout.activity_sc_guidestorage_rvdp;
		}
		
		return R.layout.activity_sc_guidestorage;
	}
	
	private void openAddCameraScreen() {
		Intent intent = new Intent();
		intent.setClass(this, ActivityMain.class);
		intent.putExtra("add_camera", true);
		// CLEAR_TOP removes the wizard screens above an existing ActivityMain instead of stacking
		// a new copy on top of them.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void showLeaveDialog() {
		SpannableStringBuilder sb = new SpannableStringBuilder();
    	final String msg = getResources().getString(R.string.sc_leave_guide_storage);
    	final String fmt = msg;
        SpannableString ss1 = new SpannableString(fmt);
        // The black span covers the whole message, from index 0 to its length.
        ss1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, fmt.length(), 0);
        sb.append(ss1);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.AlertDialogCustom) )
				.setMessage(ss1)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The main screen is started first and the dialog is closed afterwards, so
						// the dialog does not outlive the choice.
						openAddCameraScreen();
						dialog.cancel();
					}
				})
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				});

		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		// The dialog can't be dismissed by the back key or by touching outside it, so the user has
		// to choose OK or Cancel.
		dialog.setCancelable(false);
		// AlertDialog creates its buttons and message view only once shown, so the recolouring
		// below has to come after show().
		dialog.show();
		//set dialog button text to light blue
		int linkColor = this.getResources().getColor(R.color.light_blue);
		Button makeNotificationBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if(makeNotificationBtn != null){
			makeNotificationBtn.setTextColor(linkColor);
			makeNotificationBtn.invalidate();
		}
		Button  makeCancelBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if( makeCancelBtn != null){
			makeCancelBtn.setTextColor(linkColor);
			makeCancelBtn.invalidate();
		}
		// The message view is looked up through the platform id and may be null, so centring it is
		// done only when it exists.
		TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
		if( messageText != null){
			messageText.setGravity(Gravity.CENTER);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(resolveLayout());
		setupActionBar();
		bindButtons();
	}
	
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.actionbar_sc_title, null);
		ImageButton backBtn = (ImageButton)v.findViewById(R.id.imgBtnBack);
		// The back arrow is removed entirely, which matches the disabled back key below.
		backBtn.setVisibility(View.GONE);
		TextView titleView = (TextView)v.findViewById(R.id.textTitle);
		titleView.setText(R.string.sc_title_storage);
		actionBar.setCustomView(v,
								new ActionBar.LayoutParams(
												ActionBar.LayoutParams.MATCH_PARENT,
												ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayShowCustomEnabled(true);
	}
	
	private void bindButtons() {
		Button btn1 = (Button)findViewById(R.id.btnYes);
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GuideStorageActivity.this, CloudStorageWeb.class);						
				Bundle bundle = new Bundle();
				// The controller is built for the domain in config_cloud_server_domain and gets
				// the wizard's name, id and password before the login URL is read. setName, setDid
				// and setPassword run before getCloudServiceLoginUrl, so that order must be kept.
				JswOmgWebController controller = JswOmgWebController.getWebController(
						GuideStorageActivity.this, 
						GuideStorageActivity.this.getString(R.string.config_cloud_server_domain));
				controller.setName(CameraDeviceStore.getCamName());
				controller.setDid(CameraDeviceStore.getDevId());
				controller.setPassword(CameraDeviceStore.getViewPwd());
				bundle.putString("loadUrl", controller.getCloudServiceLoginUrl());
				// CloudStorageWeb gets the text it should show when leaving the cloud setup
				// through the exitString extra.
				bundle.putString("exitString", GuideStorageActivity.this.getString(
						R.string.exit_cloud_setup) );	
				intent.putExtras(bundle);				
				startActivity(intent);
			}
		});
		
		Button btn2 = (Button)findViewById(R.id.btnNo);
		btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showLeaveDialog();
			}
		});
	}
	
	/**
	 * Left empty so the system back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}
}
