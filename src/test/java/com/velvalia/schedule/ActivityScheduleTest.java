/*
 * Exercises the schedule list and editor against a camera connected through StandInDevice, whose
 * schedules list holds the raw records the camera keeps. Each test builds the screen for device
 * index 0 and waits for its list view. It then checks what reaches the camera's records, and what
 * a freshly opened screen lists after loading them again. cam is created inside each test and
 * stopped in close() after it.
 */
package com.velvalia.schedule;

import static com.velvalia.main.StandInDevice.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.smartwares.smartwaresview.gcm.R;
import com.velvalia.main.StandInDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityScheduleTest {
	StandInDevice cam;

	@After
	public void close() {
		cam.stop();
	}

	/**
	 * Device index 0 is the P2PDev that StandInDevice placed in ActivityMain.devices.
	 */
	ActivitySchedule open() throws Exception {
		ActivitySchedule activity = Robolectric.buildActivity(ActivitySchedule.class,
				new Intent().putExtra("m_curIndex", 0)).setup().get();
		waitFor(() -> activity.findViewById(R.id.lst_schedule_list) != null);
		return activity;
	}

	@Test
	public void createdScheduleReachesTheCameraAndIsListedAfterReload() throws Exception {
		cam = new StandInDevice();
		ActivitySchedule activity = open();
		// Add switches the screen to the editor, which shows once its save button exists.
		activity.findViewById(R.id.imgb_add_schedule).performClick();
		waitFor(() -> activity.findViewById(R.id.btn_save) != null);
		((EditText) activity.findViewById(R.id.edt_schedule_content)).setText("Night");
		activity.findViewById(R.id.txv_schedule_time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The positive button hands 22:45 to the screen, which shows it with a trailing space.
		picker.updateTime(22, 45);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("22:45 ", ((TextView) activity.findViewById(R.id.txv_schedule_time)).getText().toString());
		((ToggleButton) ((ViewGroup) activity.findViewById(R.id.linout_repeat_day)).getChildAt(0)).setChecked(true);
		activity.findViewById(R.id.btn_save).performClick();
		// Saving travels over the connection, so the wait is for the camera to hold one record.
		waitFor(() -> cam.camera.schedules.size() == 1);
		assertEquals(22, cam.camera.schedules.get(0)[6]); // hour
		assertEquals(45, cam.camera.schedules.get(0)[7]); // minute
		assertEquals(1, cam.camera.schedules.get(0)[8]); // weekday mask: the first toggle

		// A second screen is opened so that the list must be loaded from the camera, not kept from
		// the first.
		ListView list = open().findViewById(R.id.lst_schedule_list);
		waitFor(() -> list.getCount() == 1);
		assertEquals(1, list.getCount());
		assertEquals("Night", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txv_content)).getText().toString());
	}

	/** Opens the list with one schedule of the camera's: the given command, off. */
	View rowOfSchedule(int command) throws Exception {
		cam = new StandInDevice();
		byte[] record = new byte[52];
		record[0] = 1; // id
		// The command is stored low byte first: 768 gives byte 4 = 0 and byte 5 = 3. The enabled
		// byte stays 0, so the row starts off.
		record[4] = (byte) command;
		record[5] = (byte) (command >> 8);
		cam.camera.schedules.add(record);
		ListView list = open().findViewById(R.id.lst_schedule_list);
		waitFor(() -> list.getCount() == 1);
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void switchingAScheduleOnKeepsItsOwnCommand() throws Exception {
		rowOfSchedule(768).findViewById(R.id.switch_schedule_enable).performClick(); // 768: lighting brightness
		// Waits until the camera's copy of the record has its enabled byte set.
		waitFor(() -> cam.camera.schedules.get(0)[9] == 1);
		byte[] sent = cam.camera.schedules.get(0);
		assertEquals(1, sent[9]); // enabled
		// Byte 4 is masked to avoid sign extension when the command is read back, low byte first.
		assertEquals(768, (sent[4] & 0xFF) | sent[5] << 8); // not ARM (3)
	}

	@Test
	public void anEditedNameOverThirtyTwoBytesReachesTheCameraCut() throws Exception {
		View row = rowOfSchedule(3);
		row.findViewById(R.id.csout_schedule_item).performClick();
		// The row's context is the activity it was built in, which is where the click opens the
		// editor.
		ActivitySchedule activity = (ActivitySchedule) row.getContext();
		waitFor(() -> activity.findViewById(R.id.btn_save) != null);
		// The name is 34 characters, two more than the 32-byte name field at bytes 20 to 51 of the
		// record.
		String name = "Front door lights on every weekday";
		((EditText) activity.findViewById(R.id.edt_schedule_content)).setText(name);
		activity.findViewById(R.id.btn_save).performClick();
		// Byte 20 was zero in the seeded record, so a non-zero value there means the edit has
		// arrived.
		waitFor(() -> cam.camera.schedules.get(0)[20] != 0);
		// The name is ASCII, so the 32 bytes decode to its first 32 characters.
		assertEquals(name.substring(0, 32), new String(cam.camera.schedules.get(0), 20, 32));
	}
}
