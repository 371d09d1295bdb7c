/*
 * Shows a camera's event lists in two icon-only tabs, each hosting its own activity: the SD card
 * list and the cloud list. Both receive the camera index from this activity's intent; the cloud
 * list also receives the DriveObject. The screen stays on while the activity is shown, and the
 * cloud tab is selected when the DriveObject's binding type is 0.
 */
package com.velvalia.main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorsatec.sdk.cloud.drive.DriveObject;
import com.smartwares.smartwaresview.gcm.R;

public class ActivityScEventList extends ActivityGroup {
	
	/**
	 * The icon and background appear only when an icon is given, and the text only when an
	 * indicator is given; both tabs here pass no indicator.
	 */
	private void addTab(TabHost tabHost, Intent intent, String tag,
			String indicator, Integer backgroundSource, Integer icon) {
		View view = LayoutInflater.from(this).inflate(R.layout.sc_eventlist_custom_tab, null);
		if( icon != null ) {
			ImageView imageView = (ImageView) view.findViewById(com.lorsatec.sdk.R.id.icon);
			if( backgroundSource != null ) {
				imageView.setBackgroundResource(backgroundSource);
			}
			imageView.setImageResource(icon);
			imageView.setVisibility(View.VISIBLE);
		}
		if( indicator != null ) {
			TextView textView = (TextView) view.findViewById(com.lorsatec.sdk.R.id.text);
			textView.setText(indicator);
			textView.setVisibility(View.VISIBLE);
		}
		tabHost.addTab(tabHost.newTabSpec(tag)
				.setIndicator(view)
				.setContent(intent));
	}
	
    @Override 
    protected void onCreate(Bundle savedInstanceState) 
    {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_eventlist);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        int sourceIndex = -1;
        DriveObject driveObject = null;
        Intent intent = getIntent();
        sourceIndex = intent.getIntExtra("P2PDev_index", -1);
		driveObject = (DriveObject) intent.getSerializableExtra("DriveObject");

        TabHost tabHost = (TabHost)findViewById(android.R.id.tabhost);
        // Passing the local activity manager is needed because each tab's content is an activity
        // started from an Intent.
        tabHost.setup(getLocalActivityManager());
        addTab(tabHost,
        		new Intent().setClass(this, ActivityScEventListSD.class).putExtra("P2PDev_index", sourceIndex),
        		"sdcard", null,
        	    R.drawable.sc_eventlist_custom_tab_sdcard_background, R.drawable.sc_eventlist_custom_tab_sdcard);
        addTab(tabHost,
        		new Intent().setClass(this, ActivityScCloudEventList.class).putExtra("P2PDev_index", sourceIndex).putExtra("DriveObject", driveObject),
        		"cloud", null,
        	    R.drawable.sc_eventlist_custom_tab_cloud_background, R.drawable.sc_eventlist_custom_tab_cloud);
        
		// Expects the DriveObject extra to be present; binding type 0 opens on the cloud tab, any
		// other value keeps the SD card tab.
		if( driveObject.getBindingType() == 0 ) {
			tabHost.setCurrentTab(1);
		}
    }
}
