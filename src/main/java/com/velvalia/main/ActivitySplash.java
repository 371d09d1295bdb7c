/*
 * Shows a splash screen, makes sure every runtime permission in the permissions array is held,
 * then opens ActivityMain with a fade. onCreate builds the views and calls
 * checkPermissionsAndStart, which either schedules the main activity on the handler or requests
 * the permissions; the EasyPermissions callbacks and onActivityResult loop back into that same
 * check until all are granted. The static firstLaunch flag controls both whether the image and
 * version are shown and how long the delay is. All delayed work goes through one handler, whose
 * queue is cleared on finish and destroy.
 */
package com.velvalia.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.smartwares.smartwaresview.gcm.R;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ActivitySplash extends Activity implements EasyPermissions.PermissionCallbacks {
    /**
     * Static, so it is shared by every instance of this activity in the process; once any path
     * sets it false, later splashes hide the image and version and wait only 500 ms.
     */
    private static boolean firstLaunch = true;
    private String[] permissions = {"android.permission.READ_PHONE_STATE", "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};
    private Handler handler = new Handler() {

    };

    private String getVersionName() {
        // Falls back to an empty string when the package lookup fails.
        String versionName = "";
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return versionName;
        }
    }

    private void scheduleMainActivity() {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ActivitySplash.this, ActivityMain.class);
                ActivitySplash.this.startActivity(intent);
                ActivitySplash.this.finish();
                ActivitySplash.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        }, firstLaunch ? 3000 : 500);
        firstLaunch = false;
    }

    private void initViews() {
        // The value goes straight to setVisibility, and showVersion only fills in the text when it
        // is 0.
        int visibleIfFirstLaunch = firstLaunch ? 0 : 8;
        setContentView(R.layout.activity_splash);
        ((ImageView) findViewById(R.id.imageViewScreen)).setVisibility(visibleIfFirstLaunch);
        showVersion(visibleIfFirstLaunch);
    }

    @Override
    public void finish() {
        // Clearing the queue drops a pending launch or retry runnable, so neither fires after the
        // splash has closed.
        this.handler.removeCallbacksAndMessages(null);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from the app settings screen
        if (requestCode == 16061) {
            // Cleared here so the launch after returning from settings uses the short delay.
            firstLaunch = false;
            checkPermissionsAndStart();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fullscreen
        getWindow().addFlags(1024);
        getWindow().clearFlags(2048);
        initViews();
        checkPermissionsAndStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions2, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions2, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions2, grantResults, this);
    }

    private void showVersion(int visibleIfFirstLaunch) {
        TextView versionView = (TextView) findViewById(R.id.textViewVersion);
        versionView.setVisibility(visibleIfFirstLaunch);
        if (visibleIfFirstLaunch == 0) {
            versionView.setText(getVersionName());
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        firstLaunch = false;
        // If some permissions are still missing, nothing happens here and the activity waits for
        // another callback.
        if (EasyPermissions.hasPermissions(this, this.permissions)) {
            checkPermissionsAndStart();
        }
    }

    private void checkPermissionsAndStart() {
        int sysVersion = Build.VERSION.SDK_INT;
        // Runtime permission requests only exist from API 23 on, so older systems go straight to
        // the launch.
        if (sysVersion < 23 || EasyPermissions.hasPermissions(this, this.permissions)) {
            scheduleMainActivity();
            return;
        }
        EasyPermissions.requestPermissions(this, "This app may not work correctly with out the requested permissions.", 100, this.permissions);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial can't be asked again, so the user is sent to the settings screen,
        // whose return comes back through onActivityResult.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else {
            // Otherwise the check runs again after 3 seconds, which requests the permissions
            // again.
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivitySplash.this.checkPermissionsAndStart();
                }
            }, 3000);
        }
    }
}
