/*
 * Opens the live view screen the way a notification does, with only a DID extra, for a camera row
 * stored in the database. It checks frames, a refused door request and a PTZ menu choice against a
 * StandInCamera with its HTTP side started. A free local port is picked in open and shared through
 * camera.http.port and wakeup.url, while pppp.host is set to the camera's P2P port. Every test
 * first waits for the live view to hold a frame, and bitmaps are shadowed by
 * ActivityLiveViewTest.Rgb565Bitmap.
 */
package com.velvalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.ui.TouchedView;
import com.smartwares.smartwaresview.gcm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityLiveViewTest.Rgb565Bitmap.class)
public class ActivityScLiveViewTest {
	static final String DID = "DOAB-123456-ABCDE";
	StandInCamera camera;
	ActivityScLiveView screen;

	// an OV-series doorbell that sleeps until woken: opened by its DID as a notification does
	@Before
	public void open() throws Exception {
		// Binding port 0 yields a free port; the try block closes the socket at once, so only its
		// number is kept.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("camera.http.port", String.valueOf(free.getLocalPort()));
		}
		camera = new StandInCamera(DID, "123456", 0).start();
		camera.startHttp();
		System.setProperty("pppp.host", "127.0.0.1:" + camera.getPort());
		System.setProperty("wakeup.url", "http://127.0.0.1:" + System.getProperty("camera.http.port") + "/cgi-bin/wakeup.cgi");
		ContentValues values = new ContentValues();
		values.put("cam_name", "Front door");
		// The ID and the password pass through DatabaseHelper.encodeString before they are
		// inserted.
		values.put("dev_id1", DatabaseHelper.encodeString(DID));
		values.put("view_pwd", DatabaseHelper.encodeString("123456"));
		values.put("reserv1", "RVDP-OCS");
		values.put("wakeup_pattern", "00:11:22:33:44:55");
		DatabaseHelper.insert(RuntimeEnvironment.getApplication(), "TabCameras", values);
		// With the device list empty, the screen starts from nothing but the inserted row and the
		// sysDID extra.
		ActivityMain.devices.clear();
		screen = Robolectric.buildActivity(ActivityScLiveView.class, new Intent().putExtra("sysDID", DID)).setup().get();
	}

	@After
	public void stopCamera() {
		camera.stop();
		System.clearProperty("camera.http.port");
		System.clearProperty("wakeup.url");
		System.clearProperty("pppp.host");
	}

	@Test
	public void showsFramesAfterWakeUp() throws Exception {
		ActivityLiveViewTest.waitFor(() -> ((TouchedView) screen.findViewById(R.id.tochvLiveView)).getLastFrame() != null);
		// Exactly one wake-up request is expected by the time frames show.
		assertEquals(1, camera.wakeUps.get());
	}

	@Test
	public void wrongAdminPasswordRefusesTheDoor() throws Exception {
		ActivityLiveViewTest.waitFor(() -> ((TouchedView) screen.findViewById(R.id.tochvLiveView)).getLastFrame() != null);
		screen.findViewById(R.id.btnDoorOpenWithoutPower).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtAdminPassword)).setText("guess");
		dialog.findViewById(R.id.rightButton).performClick();
		String refused = screen.getString(R.string.toast_rvdp_door_lock_action_rejected);
		ActivityLiveViewTest.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		// no door-open-without-power request went out
		assertFalse(camera.stored.containsKey(0xd2));
	}

	@Test
	public void ptzRecordMenuSendsThePickedPosition() throws Exception {
		ActivityLiveViewTest.waitFor(() -> ((TouchedView) screen.findViewById(R.id.tochvLiveView)).getLastFrame() != null);
		screen.findViewById(R.id.btnPtzZero).performClick();
		pickFromLatestMenu(0); // record
		pickFromLatestMenu(1); // point 2
		ActivityLiveViewTest.waitFor(() -> camera.stored.containsKey(9));
		// Menu position 1 is expected back as 1 in byte 1, with 12 in byte 0.
		assertEquals(12, camera.stored.get(9)[0]);
		assertEquals(1, camera.stored.get(9)[1]);
	}

	/**
	 * Clicks the child at the given position in the latest popup's content view, which must be a
	 * ViewGroup whose direct children are the menu rows.
	 */
	static void pickFromLatestMenu(int position) {
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(position).performClick();
	}
}
