/*
 * Tests ActivityMain's camera list against one camera stored in the database and served by a
 * StandInCamera. setUp grants phone-state permission, starts the camera, points pppp.host at it,
 * inserts a Porch row with encoded id and password, and builds the activity. tearDown shuts the
 * activity down, clears ActivityMain.devices and stops the camera. The helpers lay out the list to
 * reach the first row, poll its status text, click items of the info popup menu, and restart the
 * activity with a start-up PIN. The tests cover connection status, the forced password change and
 * its 32-byte limit, the quick menu, the PIN lock, and editing and deleting a row.
 */
package com.velvalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.general.PinCodeManager;
import com.smartwares.smartwaresview.gcm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
	private static final String DID = "ABCD-123456-ABCDE";
	private StandInCamera camera;
	private ActivityMain main;

	@Before
	public void setUp() throws Exception {
		// Granted before the activity is built, so it is already in place while the activity
		// starts up.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
		camera = new StandInCamera(DID, "123456", 0).start();
		System.setProperty("pppp.host", "127.0.0.1:" + camera.getPort());
		ContentValues row = new ContentValues();
		row.put("cam_name", "Porch");
		row.put("dev_id1", DatabaseHelper.encodeString(DID));
		row.put("view_pwd", DatabaseHelper.encodeString("123456"));
		DatabaseHelper.insert(RuntimeEnvironment.getApplication(), "TabCameras", row);
		main = Robolectric.buildActivity(ActivityMain.class).setup().get();
	}

	@After
	public void tearDown() {
		main.shutdown(false);
		ActivityMain.devices.clear();
		camera.stop();
	}

	private TextView rowText(int id) {
		ListView list = main.findViewById(R.id.lst_cams);
		// Measuring and laying out at 1080x1920 makes the ListView create its child rows, so
		// getChildAt(0) finds the first row.
		list.measure(1080, 1920);
		list.layout(0, 0, 1080, 1920);
		return list.getChildAt(0).findViewById(id);
	}

	private void waitStatus(int text) throws InterruptedException {
		String status = main.getString(text);
		// Up to 100 tries, each sleeping 100 ms and idling 100 ms, about 20 seconds in all;
		// contentEquals compares with the CharSequence the TextView holds.
		for (int i = 0; i < 100 && !status.contentEquals(rowText(R.id.cam_status1).getText()); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(status, rowText(R.id.cam_status1).getText().toString());
	}

	private void waitOnline() throws InterruptedException {
		waitStatus(R.string.info_connected);
	}

	@Test
	public void wrongPasswordInTheDatabaseShowsWrongPassword() throws Exception {
		ContentValues row = new ContentValues();
		row.put("view_pwd", DatabaseHelper.encodeString("other"));
		// Overwrites view_pwd of the stored row by its _id; the activity is then rebuilt so the
		// list reads the changed row.
		DatabaseHelper.update(main, "TabCameras", row, (int) ActivityMain.devices.get(0).get_id());
		main.shutdown(false);
		main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		waitStatus(R.string.info_connect_wrong_pwd);
	}

	@Test
	public void listShowsTheDatabaseCameraOnline() throws Exception {
		assertEquals("Porch", rowText(R.id.cam_name1).getText().toString());
		waitOnline();
	}

	@Test
	public void defaultPasswordMustBeChangedBeforeLiveView() throws Exception {
		waitOnline();
		((ListView) main.findViewById(R.id.lst_cams)).getChildAt(0).findViewById(R.id.ivScreenShot).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.findViewById(R.id.edtNewPassword).isShown());
		((EditText) dialog.findViewById(R.id.edtNewPassword)).setText("n3wPass");
		((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText("n3wPass");
		// The left button confirms in this dialog.
		dialog.findViewById(R.id.leftButton).performClick();
		Cursor c = null;
		// Polls up to 50 times for the first row's password column (index 5) to decode to the new
		// password.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			c = new DatabaseHelper(main).loadAll();
			c.moveToFirst();
			if (DatabaseHelper.decodeString(c.getString(5)).equals("n3wPass"))
				break;
		}
		assertEquals("n3wPass", DatabaseHelper.decodeString(c.getString(5)));
		// The camera's request under key 21 carries the new password at byte 32, 7 bytes long, the
		// length of "n3wPass".
		assertEquals("n3wPass", new String(camera.stored.get(21), 32, 7));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		// the list connects again with the new password
		main.shutdown(false);
		main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		waitOnline();
	}

	@Test
	public void aNewPasswordOverThirtyTwoBytesIsRefused() throws Exception {
		waitOnline();
		((ListView) main.findViewById(R.id.lst_cams)).getChildAt(0).findViewById(R.id.ivScreenShot).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// 33 bytes, one over the 32-byte limit.
		String password = "correct horse battery staple 2024"; // 33 bytes
		((EditText) dialog.findViewById(R.id.edtNewPassword)).setText(password);
		((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText(password);
		dialog.findViewById(R.id.leftButton).performClick();
		// Refused before anything is sent: a failure toast, and the camera never receives a
		// request under key 21.
		assertEquals(main.getString(R.string.tips_fail_set_password), ShadowToast.getTextOfLatestToast());
		assertNull(camera.stored.get(21));
	}

	private void menuItem(String title) {
		// Each call reopens the popup from the info icon, then clicks every child whose text
		// equals the title.
		main.findViewById(R.id.img_info).performClick();
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < items.getChildCount(); i++)
			if (title.contentEquals(((TextView) items.getChildAt(i)).getText()))
				items.getChildAt(i).performClick();
	}

	@Test
	public void quickMenuOpensPinLockAndSwitchesHardwareDecoding() {
		menuItem(main.getString(R.string.menu_title_pin_lock));
		assertEquals(ActivityPasscodeLock.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		menuItem(main.getString(R.string.txtVideoHwDecodeEnable));
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.findViewById(R.id.ckbContent).isShown());
		((CheckBox) dialog.findViewById(R.id.ckbContent)).setChecked(true);
		// Ticking the box and accepting stores value_on in the app's preferences.
		dialog.findViewById(R.id.rightButton).performClick();
		assertEquals("value_on", ((MainApplication) main.getApplication()).getPreference("key_liveview_hw_decode_switch"));
		menuItem(main.getString(R.string.optAbout));
		String api = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.api_ver)).getText().toString();
		// The version is four dot-separated numbers; the message shows the actual text when the
		// check fails.
		assertTrue(api, api.matches("API ver: \\d+\\.\\d+\\.\\d+\\.\\d+"));
		menuItem(main.getString(R.string.rate_dialog_title));
		assertEquals(main.getString(R.string.rate_dialog_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	private EditText pinAtStart() {
		// The PIN and lock-at-start are saved before the restart, so the rebuilt activity shows
		// the lock dialog.
		new PinCodeManager().setPinCode(main, "4321");
		new PinCodeManager().setLockWhenStarting(main, true);
		main.shutdown(false);
		main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		EditText pin = null;
		// Among the shown dialogs, the one with the hidden PIN field is taken.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.passlock_editTextHide) != null)
				pin = d.findViewById(R.id.passlock_editTextHide);
		assertTrue(pin.isShown());
		return pin;
	}

	@Test
	public void pinLockAtStartRefusesAWrongPin() {
		EditText pin = pinAtStart();
		pin.setText("1111");
		// Idling lets the PIN check run after the text changes.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(main.getString(R.string.pin_lock_wrong_pin), ShadowToast.getTextOfLatestToast());
		// While locked, the camera list has not been built.
		assertNull(main.findViewById(R.id.lst_cams));
		pin.setText("4321");
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(main.findViewById(R.id.lst_cams) != null);
	}

	@Test
	public void aPinDigitTypedAfterDeletingTheOnlyOneIsMaskedInTheFirstBox() {
		EditText pin = pinAtStart();
		pin.append("4");
		pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals("", pin.getText().toString());
		pin.append("4");
		// After deleting the only digit, a new one is masked as "0" in the first box, not a later
		// one.
		assertEquals("0", ((EditText) pin.getRootView().findViewById(R.id.passlock_editText1)).getText().toString());
	}

	@Test
	public void editIconOpensSettingsForTheRow() {
		// The settings icon puts the rows into edit mode, where the edit and delete icons are
		// used.
		main.findViewById(R.id.img_setting).performClick();
		// Called only to lay out the list so the first row exists.
		rowText(R.id.cam_name1);
		((ListView) main.findViewById(R.id.lst_cams)).getChildAt(0).findViewById(R.id.img_edit1).performClick();
		android.content.Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivitySetting.class.getName(), settings.getComponent().getClassName());
		assertEquals("edit_device", settings.getStringExtra("action"));
		assertEquals(0, settings.getIntExtra("P2PDev_index", -1));
	}

	@Test
	public void deleteRemovesTheRow() {
		main.findViewById(R.id.img_setting).performClick();
		rowText(R.id.cam_name1);
		((ListView) main.findViewById(R.id.lst_cams)).getChildAt(0).findViewById(R.id.img_del1).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_del_checkBox).isShown());
		StandInDevice.assertOnScreen(ShadowDialog.getLatestDialog().findViewById(R.id.rightButton));
		ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
		// A second of idling lets the deletion finish before the database is checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		DatabaseHelper db = new DatabaseHelper(main);
		assertEquals(0, db.getCount());
		db.close();
		assertTrue(ActivityMain.devices.isEmpty());
		// With no cameras left, the add-new-system view is shown.
		assertTrue(main.findViewById(R.id.txv_add_new_system) != null);
	}
}
