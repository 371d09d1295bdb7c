/*
 * Runs ActivitySettingAdvanced, and the screens it starts, against a StandInDevice. What the
 * camera was sent is read from its stored map, kept here as received. Before each test a reply
 * under key 0x36 is placed in that map and the screen is opened at device index 0; after each test
 * the device is stopped. Most tests act on a control, wait with StandInDevice.waitFor for a key to
 * appear in received, and then check its bytes. Some tests open a second screen on the same
 * device, either to read back what the camera keeps or to show that a destroyed screen no longer
 * updates its views.
 */
package com.velvalia.main;

import static com.velvalia.main.StandInDevice.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLMotionMask;
import com.smartwares.smartwaresview.gcm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingAdvancedTest {
	StandInDevice cam;
	Map<Integer, byte[]> received;
	ActivitySettingAdvanced activity;

	@Before
	public void open() throws Exception {
		cam = new StandInDevice();
		received = cam.camera.stored;
		// "GMT+01:00" is 9 bytes; copyOf pads it with zeros to 16, then byte 14 is set to 1. The
		// first test expects this zone to be selected and the daylight saving box to be checked.
		byte[] zone = Arrays.copyOf("GMT+01:00".getBytes(), 16);
		zone[14] = 1;
		received.put(0x36, zone);
		activity = Robolectric.buildActivity(ActivitySettingAdvanced.class,
				new Intent().putExtra("P2PDev_index", 0)).setup().get();
	}

	@After
	public void close() {
		cam.stop();
	}

	@Test
	public void spinnersAreFilledFromTheCameraReplies() throws Exception {
		Spinner timeZone = activity.findViewById(R.id.spinTimeZone);
		Spinner quality = activity.findViewById(R.id.spinVideoQuality);
		waitFor(() -> timeZone.isEnabled() && quality.isEnabled());
		assertEquals("GMT+01:00", timeZone.getSelectedItem());
		assertTrue(((CheckBox) activity.findViewById(R.id.chkDaylightSaving)).isChecked());
	}

	@Test
	public void videoQualityAndMotionSensitivityReachTheCamera() throws Exception {
		Spinner quality = activity.findViewById(R.id.spinVideoQuality);
		waitFor(quality::isEnabled);
		// A touch at time 0 comes before the programmatic selection.
		quality.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		quality.setSelection(1);
		waitFor(() -> received.containsKey(0x17));
		assertEquals(1, received.get(0x17)[1]);
		// Position 1 is expected in byte 1, with 4 in byte 2.
		assertEquals(4, received.get(0x17)[2]);
		// the screen opened again shows the quality the camera keeps
		Spinner reloaded = Robolectric.buildActivity(ActivitySettingAdvanced.class,
				new Intent().putExtra("P2PDev_index", 0)).setup().get().findViewById(R.id.spinVideoQuality);
		waitFor(reloaded::isEnabled);
		// The second screen reads position 1 back from the camera.
		assertEquals(1, reloaded.getSelectedItemPosition());

		SeekBar day = activity.findViewById(R.id.progressBarMotionDetectionDay);
		day.setProgress(30);
		// setProgress alone does not call onStopTrackingTouch, so the listener is invoked
		// directly, as lifting a finger would do.
		shadowOf(day).getOnSeekBarChangeListener().onStopTrackingTouch(day);
		waitFor(() -> received.containsKey(75));
		// The expected 70 equals 100 − 30.
		assertEquals(70, received.get(75)[0]);
	}

	@Test
	public void aDevicePasswordChangeWithAWrongOldPasswordIsRefused() throws Exception {
		activity.findViewById(R.id.btnModifyPasswd).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtOldPassword)).setText("guess");
		((EditText) dialog.findViewById(R.id.edtNewPassword)).setText("n3wPass");
		((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText("n3wPass");
		dialog.findViewById(R.id.rightButton).performClick();
		String refused = activity.getString(R.string.toast_wrong_security_passwd);
		waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		// The device password on the P2PDev is still "secret" after the refusal.
		assertEquals("secret", cam.dev.getView_pwd());
	}

	@Test
	public void anAdminPasswordOverThirtyTwoBytesReachesTheCameraCut() throws Exception {
		String password = "correct horse battery staple 2024"; // 33 bytes
		activity.findViewById(R.id.btnAdminPasswd).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edtOldPassword)).setText("secret");
		((EditText) dialog.findViewById(R.id.edtNewPassword)).setText(password);
		((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText(password);
		dialog.findViewById(R.id.rightButton).performClick();
		waitFor(() -> received.containsKey(0x31));
		// Bytes 32 to 63 carry the new password, cut to 32 of its 33 bytes.
		assertEquals(password.substring(0, 32), new String(received.get(0x31), 32, 32));
	}

	@Test
	public void aChecksumMismatchDuringTheFirmwareUpgradeIsShown() {
		byte[] status = new byte[40];
		// All 40 bytes are zero except byte 36; the reply goes straight into onRecvIOCtrlData
		// without passing through the camera.
		status[36] = 0x05;
		activity.onRecvIOCtrlData(86, null, status);
		// Runs the UI work the reply posted, so that the dialog exists before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertTrue(((TextView) shown.findViewById(R.id.content)).getText().toString()
				.contains(activity.getString(R.string.MD5NotMatch)));
	}

	@Test
	public void aLoadedProfileRestoresAutoDeleteApartFromNotifications() throws Exception {
		TextView model = activity.findViewById(R.id.txtDeviceModel);
		waitFor(() -> model.getText().length() > 0); // the profile is named after the model
		CheckBox autoDelete = activity.findViewById(R.id.chkOverwriteSDCard);
		autoDelete.setChecked(false);
		((CheckBox) activity.findViewById(R.id.chk_Notify_Enable)).setChecked(true);
		activity.findViewById(R.id.btnProfileSave).performClick();
		// Changed after saving, so loading must set it back to the saved false.
		autoDelete.setChecked(true);
		activity.findViewById(R.id.btnProfileLoad).performClick();
		// Confirms the load through the dialog's right button.
		ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
		assertFalse(autoDelete.isChecked());
	}

	@Test
	public void aClosedScreenNoLongerTakesTheCloudReplies() throws Exception {
		String off = "No bound any cloud storage";
		ActivityController<ActivitySettingAdvanced> closed = Robolectric.buildActivity(ActivitySettingAdvanced.class,
				new Intent().putExtra("P2PDev_index", 0)).setup();
		TextView cloud = closed.get().findViewById(R.id.txtCloudStorageStatus);
		waitFor(() -> off.contentEquals(cloud.getText()));
		closed.pause().stop().destroy();
		// Cleared after destroy; it stays empty only if the closed screen ignores the reply that
		// the reopened screen triggers.
		cloud.setText("");
		// a screen opened again asks the camera once more
		TextView reopened = Robolectric.buildActivity(ActivitySettingAdvanced.class,
				new Intent().putExtra("P2PDev_index", 0)).setup().get().findViewById(R.id.txtCloudStorageStatus);
		waitFor(() -> off.contentEquals(reopened.getText()));
		assertEquals("", cloud.getText().toString());
	}

	@Test
	public void renameReachesTheCamera() throws Exception {
		((EditText) activity.findViewById(R.id.edit_ip_cam_name)).setText("Garden");
		activity.findViewById(R.id.btnSaveName).performClick();
		waitFor(() -> received.containsKey(81));
		// Bytes 16 to 21 hold the six characters of the name.
		assertEquals("Garden", new String(received.get(81), 16, 6));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void motionMaskAndTimeStampScreensSendTheirSettings() throws Exception {
		activity.findViewById(R.id.btnMotionMask).performClick();
		// The mask screen is built from the intent the settings screen launched.
		ActivityMotionMask mask = Robolectric.buildActivity(ActivityMotionMask.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		mask.findViewById(R.id.motionMaskButton2).performClick();
		StandInDevice.assertOnScreen(mask.findViewById(R.id.motionMaskBtnSubmit));
		mask.findViewById(R.id.motionMaskBtnSubmit).performClick();
		waitFor(() -> received.containsKey(160));
		Ex_IOCTRLMotionMask sent = new Ex_IOCTRLMotionMask();
		sent.setData(received.get(160), 0);
		// (1 << 25) − 1 = 33,554,431, which has the low 25 bits set.
		assertEquals((1 << 25) - 1, sent.getDayMask());

		activity.findViewById(R.id.btnTimeStamp).performClick();
		ActivityTimeStamp stamp = Robolectric.buildActivity(ActivityTimeStamp.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		stamp.findViewById(R.id.TimeStampBtnSubmit).performClick();
		waitFor(() -> received.containsKey(112));
		// Only checks that something non-empty was sent under key 112.
		assertTrue(received.get(112).length > 0);
	}

	@Test
	public void timeStampSaveKeepsTheCamerasColours() throws Exception {
		byte[] reported = {1, 3, 12, 2, 1, 0, 0, 0}; // on, bottom left, red board, blue font, 24 h
		received.put(112, reported);
		activity.findViewById(R.id.btnTimeStamp).performClick();
		ActivityTimeStamp stamp = Robolectric.buildActivity(ActivityTimeStamp.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the camera's settings arrived
		stamp.findViewById(R.id.TimeStampBtnSubmit).performClick();
		// Compares references, so the entry counts as new once a different array replaces the one
		// put in, even if the bytes are equal.
		waitFor(() -> received.get(112) != reported);
		// Saving with untouched controls sends back the exact 8 bytes the camera reported.
		assertArrayEquals(reported, received.get(112));
	}

	@Test
	public void lightingScheduleKeepsThePickedOffTimeAndShowsNoonAndMidnight() {
		ActivityLightingSchedule schedule = Robolectric.buildActivity(ActivityLightingSchedule.class, new Intent()
				.putExtra("onHour", 0).putExtra("onMin", 5).putExtra("onWeek", 1)
				.putExtra("offHour", 12).putExtra("offMin", 30).putExtra("offWeek", 64)).setup().get();
		// After the off time is clicked, the saved result must still carry the picked 12:30, as
		// the offMin of 30 shows.
		schedule.findViewById(R.id.tvScheduleOffTime).performClick();
		schedule.findViewById(R.id.advtimeScheduleBtnSave).performClick();
		Intent result = shadowOf(schedule).getResultIntent();
		assertEquals(30, result.getIntExtra("offMin", -1));
		// Hour 0 shows as 12 AM and hour 12 as 12 PM, while week value 1 shows as Sun and 64 as
		// Sat.
		assertEquals("Sun 12:05 AM", result.getStringExtra("scheduleOfLightingOn"));
		assertEquals("Sat 12:30 PM", result.getStringExtra("scheduleOfLightingOff"));
	}
}
