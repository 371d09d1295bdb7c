/*
 * Drives the sensor setup screen against a camera that StandInDevice connects before each test and
 * stops after it. The camera's sensors field is a byte array of 28-byte slots that seed() writes
 * and the tests read back. Its stored map is checked for commands the screen sent. select() opens
 * the screen for device index 0 and picks a sensor type, and pair() then names the sensor and
 * presses next. The tests cover pairing and deleting, the choice of slot, pan control and a sensor
 * the camera already knows.
 */
package com.velvalia.sensor;

import static com.velvalia.main.StandInDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.smartwares.smartwaresview.gcm.R;
import com.velvalia.main.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class FragmentActivitySensorSetupTest {
	StandInDevice cam;

	@Before
	public void connect() throws Exception {
		cam = new StandInDevice();
	}

	@After
	public void close() {
		cam.stop();
	}

	/** Puts an enabled button of the given id, position and name into a slot of the camera's list. */
	void seed(int slot, int id, int position, String name) {
		// The slot is written as a little-endian id in bytes 0 to 3, the enabled byte, type 0x15,
		// three zero bytes, the position at byte 9 and the name from byte 10. A name longer than
		// 18 bytes runs past the wrapped window and throws BufferOverflowException.
		ByteBuffer.wrap(cam.camera.sensors, slot * 28, 28).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(id).put((byte) 1).put((byte) 0x15).put(new byte[3]).put((byte) position).put(name.getBytes());
	}

	/**
	 * Waits for the add icon, asserts it is visible and clicks it, then clicks the type button
	 * once it appears.
	 */
	FragmentActivitySensorSetup select(int typeButton) throws Exception {
		FragmentActivitySensorSetup activity = Robolectric.buildActivity(FragmentActivitySensorSetup.class,
				new Intent().putExtra("P2PDev_index", 0)).setup().get();
		waitFor(() -> activity.findViewById(R.id.ivAddSensor) != null);
		assertTrue(activity.findViewById(R.id.ivAddSensor).isShown());
		activity.findViewById(R.id.ivAddSensor).performClick();
		waitFor(() -> activity.findViewById(typeButton) != null);
		activity.findViewById(typeButton).performClick();
		return activity;
	}

	/**
	 * Names the sensor Hall and presses next, which starts pairing with the camera.
	 */
	FragmentActivitySensorSetup pair(int typeButton) throws Exception {
		FragmentActivitySensorSetup activity = select(typeButton);
		waitFor(() -> activity.findViewById(R.id.sensorSetupNext) != null);
		((EditText) activity.findViewById(R.id.sensorSetupEditName)).setText("Hall");
		activity.findViewById(R.id.sensorSetupNext).performClick();
		return activity;
	}

	@Test
	public void panArrowsMoveTheCamera() throws Exception {
		FragmentActivitySensorSetup activity = pair(R.id.setup_select_gate_pir);
		waitFor(() -> activity.findViewById(R.id.panCtrlPt_arrow_left) != null);
		activity.findViewById(R.id.panCtrlPt_arrow_left).performClick();
		// stored maps a command to the payload the camera received, so the wait ends once the
		// arrow's command has arrived.
		waitFor(() -> cam.camera.stored.containsKey(0x09));
		assertEquals(3, cam.camera.stored.get(0x09)[0]); // PT action 3: left
	}

	@Test
	public void pairingAddsTheSensorAndDeletingRemovesIt() throws Exception {
		FragmentActivitySensorSetup activity = pair(R.id.setup_select_button);
		waitFor(() -> activity.findViewById(R.id.list_sensor) != null
				&& ((ListView) activity.findViewById(R.id.list_sensor)).getCount() == 1);
		// slot 3 of the camera's list: enabled, type 0x15, the name at byte 10
		assertEquals(1, cam.camera.sensors[3 * 28 + 4]);
		assertEquals(0x15, cam.camera.sensors[3 * 28 + 5]);
		assertEquals("Hall", new String(cam.camera.sensors, 3 * 28 + 10, 4));

		ListView list = activity.findViewById(R.id.list_sensor);
		// Clicking the first row opens its edit page, where delete clears the slot's enabled byte
		// on the camera.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> activity.findViewById(R.id.sensorEditDelete) != null);
		activity.findViewById(R.id.sensorEditDelete).performClick();
		// Both the cleared byte and the list view's return are awaited before the count is
		// checked.
		waitFor(() -> cam.camera.sensors[3 * 28 + 4] == 0 && activity.findViewById(R.id.list_sensor) != null);
		assertEquals(0, ((ListView) activity.findViewById(R.id.list_sensor)).getCount());
	}

	@Test
	public void aNewSensorTakesTheFirstSlotNoSensorHolds() throws Exception {
		// Slot 3's sensor reports position 9, so a choice made by position alone would treat slot
		// 3 as free. The new sensor must skip it and take slot 4.
		seed(3, 7, 9, "Door"); // slot 3 holds a sensor whose camera position is 9
		pair(R.id.setup_select_button);
		// Once a payload under 0xb2 has reached the camera, Door must still be in slot 3 and Hall
		// in slot 4.
		waitFor(() -> cam.camera.stored.containsKey(0xb2));
		assertEquals("Door", new String(cam.camera.sensors, 3 * 28 + 10, 4));
		assertEquals("Hall", new String(cam.camera.sensors, 4 * 28 + 10, 4));
	}

	@Test
	public void pairingAKnownSensorOpensItsOwnEntry() throws Exception {
		seed(3, 7, 3, "Door");
		// Pairing will report this id, so the screen should open Gate's edit page instead of the
		// naming form.
		seed(5, 0x5e000001, 5, "Gate"); // the id the camera gives the next pairing
		FragmentActivitySensorSetup activity = select(R.id.setup_select_button);
		waitFor(() -> activity.findViewById(R.id.sensorEditName) != null);
		assertEquals("Gate", ((EditText) activity.findViewById(R.id.sensorEditName)).getText().toString());
	}
}
