/*
 * Shows the cloud-setup finished screen: a custom action bar with its back button hidden, a
 * CircleView drawn at a full 360-degree angle, and a Next button that opens ActivityMain with the
 * add_camera extra set. The back key is disabled, so Next is the only way on from here.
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

import com.lorsatec.sdk.ui.CircleView;
import com.velvalia.main.ActivityMain;
import com.smartwares.smartwaresview.gcm.R;

public class CloudSetupCompleteActivity extends Activity {
	
	private void setupActionBar(){
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View v = LayoutInflater.from(this).inflate(R.layout.actionbar_sc_title, null);

		((ImageButton)v.findViewById(R.id.imgBtnBack)).setVisibility(View.INVISIBLE);
		((TextView)v.findViewById(R.id.textTitle)).setText(R.string.sc_title_sensor);
		
		actionBar.setCustomView(v,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayShowCustomEnabled(true);
	}
	
	private void setupViews(){
		((Button)findViewById(R.id.btnNext)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CloudSetupCompleteActivity.this, ActivityMain.class);
				intent.putExtra("add_camera",true);
				// With CLEAR_TOP, activities above an existing ActivityMain in its task are
				// closed; this screen does not call finish itself.
				intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		CircleView cv = (CircleView)findViewById(R.id.circleView);
		// The circle's background is a fixed opaque light grey, while its drawing color comes from
		// the circle_view color resource.
		cv.setBackgroundColor(0xffdbdbdb);
		cv.setColor(getResources().getColor(R.color.circle_view));
		cv.setStrokeWidth(60);
		cv.setAngle(360);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc_cloud_setup_complete);
		setupActionBar();
		setupViews();
	}

	/**
	 * Left empty, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

}
