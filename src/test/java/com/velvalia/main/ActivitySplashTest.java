/*
 * Checks that the splash screen requests its permissions with request code 100 and starts the main
 * list only after they are granted. It also checks that a denial leads to the EasyPermissions app
 * settings dialog, since under Robolectric no rationale can be shown. Results are passed straight
 * into onRequestPermissionsResult, as the system would deliver them.
 */
package com.velvalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {
	@Test
	public void startsMainOnlyOncePermissionsAreGranted() {
		String[] perms = {"android.permission.READ_PHONE_STATE", "android.permission.CAMERA",
				"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		// Five seconds of looper time let any delayed start the splash posted fire before the
		// checks below.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);
		// before the grant only the permission request is started
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Granting on the application makes later permission checks see them as held, not only the
		// result array passed in.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
		int[] granted = new int[perms.length];
		java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		splash.onRequestPermissionsResult(100, perms, granted);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void permanentlyDeniedPermissionOpensAppSettingsDialog() {
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		// Taking the list from the recorded request makes the results match exactly what the
		// splash asked for.
		String[] perms = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
		// Robolectric: no rationale to show, so a denial is permanent
		int[] denied = new int[perms.length];
		java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		splash.onRequestPermissionsResult(100, perms, denied);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(AppSettingsDialogHolderActivity.class.getName(), next.getComponent().getClassName());
		// Building the holder activity from the intent is what shows the dialog, which must then
		// be showing.
		Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, next).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
