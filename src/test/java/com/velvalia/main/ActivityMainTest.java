package com.velvalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.sdk.database.DatabaseHelper;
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

import java.util.concurrent.TimeUnit;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
	private static final String DID = "ABCD-123456-ABCDE";
	private StandInCamera camera;
	private ActivityMain main;

	@Before
	public void setUp() throws Exception {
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
		camera.stop();
	}

	private TextView rowText(int id) {
		ListView list = main.findViewById(R.id.lst_cams);
		list.measure(1080, 1920);
		list.layout(0, 0, 1080, 1920);
		return list.getChildAt(0).findViewById(id);
	}

	private void waitOnline() throws InterruptedException {
		String online = main.getString(R.string.info_connected);
		for (int i = 0; i < 100 && !online.contentEquals(rowText(R.id.cam_status1).getText()); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(online, rowText(R.id.cam_status1).getText().toString());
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
		((EditText) dialog.findViewById(R.id.edtNewPassword)).setText("n3wPass");
		((EditText) dialog.findViewById(R.id.edtConfirmPassword)).setText("n3wPass");
		dialog.findViewById(R.id.leftButton).performClick();
		Cursor c = null;
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			c = new DatabaseHelper(main).loadAll();
			c.moveToFirst();
			if (DatabaseHelper.decodeString(c.getString(5)).equals("n3wPass"))
				break;
		}
		assertEquals("n3wPass", DatabaseHelper.decodeString(c.getString(5)));
		assertEquals("n3wPass", new String(camera.stored.get(21), 32, 7));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void deleteRemovesTheRow() {
		main.findViewById(R.id.img_setting).performClick();
		rowText(R.id.cam_name1);
		((ListView) main.findViewById(R.id.lst_cams)).getChildAt(0).findViewById(R.id.img_del1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		DatabaseHelper db = new DatabaseHelper(main);
		assertEquals(0, db.getCount());
		db.close();
		assertTrue(ActivityMain.devices.isEmpty());
		assertTrue(main.findViewById(R.id.txv_add_new_system) != null);
	}
}
