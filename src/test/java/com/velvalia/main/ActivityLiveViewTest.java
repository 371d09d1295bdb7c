/*
 * Exercises ActivityLiveView on a camera stored in the database and served by a StandInCamera. It
 * covers decoded frames with a snapshot, swipe-to-pan, a long press, the door lock password and
 * push-to-talk. open sets the model property, starts the camera, inserts a TabCameras row, opens
 * live view by DID and returns once a frame is shown. waitFor and touch are also used by
 * ActivityLiveViewQuadTest. Rgb565Bitmap is registered as the Bitmap shadow for this class so
 * RGB_565 frames reach the view as pixels, and stopCamera stops the camera and clears camera.model
 * after each test.
 */
package com.velvalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.ui.TouchedView;
import com.smartwares.smartwaresview.gcm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityLiveViewTest.Rgb565Bitmap.class)
public class ActivityLiveViewTest {
	/** Robolectric's legacy Bitmap copies 4-byte pixels only; the decoder fills RGB_565 frames. */
	@Implements(Bitmap.class)
	public static class Rgb565Bitmap extends ShadowLegacyBitmap {
		@Implementation
		protected void copyPixelsFromBuffer(Buffer src) {
			// Any other config goes to the legacy implementation unchanged.
			if (getConfig() != Bitmap.Config.RGB_565) {
				super.copyPixelsFromBuffer(src);
				return;
			}
			// The source is taken as a ByteBuffer and read two bytes per pixel from its current
			// position, which advances.
			ByteBuffer b = (ByteBuffer) src;
			int[] px = new int[getWidth() * getHeight()];
			for (int i = 0; i < px.length; i++) {
				// Little-endian: the low byte comes first, so bytes 0x1F, 0xF8 give v = 0xF81F.
				int v = (b.get() & 0xff) | (b.get() & 0xff) << 8;
				// Each 5-6-5 field is shifted into the top bits of an opaque 8-bit-per-channel
				// pixel; v = 0xF81F gives red 0xF8, green 0, blue 0xF8, so 0xFFF800F8.
				px[i] = 0xff000000 | (v >> 11 & 0x1f) << 19 | (v >> 5 & 0x3f) << 10 | (v & 0x1f) << 3;
			}
			setPixels(px, 0, getWidth(), 0, 0, getWidth(), getHeight());
		}
	}

	static final String DID = "ABCD-123456-ABCDE";
	StandInCamera camera;

	@After
	public void stopCamera() {
		camera.stop();
		System.clearProperty("camera.model");
	}

	// a stored camera of this model, opened from the camera list by its DID
	ActivityLiveView open(String model) throws Exception {
		System.setProperty("camera.model", model);
		camera = new StandInCamera(DID, "123456", 0).start();
		System.setProperty("pppp.host", "127.0.0.1:" + camera.getPort());
		ContentValues values = new ContentValues();
		values.put("cam_name", "Garden");
		values.put("dev_id1", DatabaseHelper.encodeString(DID));
		values.put("view_pwd", DatabaseHelper.encodeString("123456"));
		// reserv1 holds the model, the same value the camera is given through camera.model.
		values.put("reserv1", model);
		DatabaseHelper.insert(RuntimeEnvironment.getApplication(), "TabCameras", values);
		Intent intent = new Intent().putExtra("sysDID", DID).putExtra("sysIndex", -1);
		ActivityLiveView a = Robolectric.buildActivity(ActivityLiveView.class, intent).setup().get();
		// Returns only once the live view holds a decoded frame, which the snapshot test relies
		// on.
		waitFor(() -> ((TouchedView) a.findViewById(R.id.tochvLiveView)).getLastFrame() != null);
		return a;
	}

	public static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 300 rounds, each idling 100 ms of looper time and sleeping 30 ms so background
		// threads progress; the final assert rechecks, so a condition met on the last round still
		// passes.
		for (int i = 0; i < 300 && !done.call(); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(30);
		}
		assertTrue(done.call());
	}

	public static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, with meta state 0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void showsDecodedFramesAndSavesASnapshot() throws Exception {
		// Mounted storage lets the snapshot be written under the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityLiveView a = open("WAPP-ES");
		a.findViewById(R.id.btnSnapshot).performClick();
		File[] shots = new File(Environment.getExternalStorageDirectory(), "snapshot").listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().endsWith(".jpg") && shots[0].length() > 0);
		// The saved file is handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(shots[0].getAbsolutePath()));
	}

	@Test
	public void swipeSendsThePanCommand() throws Exception {
		ActivityLiveView a = open("WAPP-ES");
		View view = a.findViewById(R.id.tochvLiveView);
		touch(view, MotionEvent.ACTION_DOWN, 50, 50);
		// Released 200 px right and 10 px down from the press: a swipe to the right.
		touch(view, MotionEvent.ACTION_UP, 250, 60);
		waitFor(() -> camera.stored.containsKey(0x09));
		// swiped right: pan direction 3
		assertEquals(3, camera.stored.get(0x09)[0]);
	}

	@Test
	public void aLongPressAtTheCentreMovesNothing() throws Exception {
		ActivityLiveView a = open("WAPP-ES");
		View view = a.findViewById(R.id.tochvLiveView);
		// Pressed at the exact centre of the view.
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // held: a long press
		Thread.sleep(500); // a move would have reached the camera
		// No request under key 0x09 means no pan command was sent.
		assertFalse(camera.stored.containsKey(0x09));
	}

	@Test
	public void doorLockSendsTheAdminPasswordAndOpensOnlyWithTheRightOne() throws Exception {
		ActivityLiveView a = open("RVDP-ES");
		// the camera's admin password is its view password, 123456
		for (String password : new String[] {"admin1", "123456"}) {
			// Key 142 is cleared each round, so waitFor sees this round's request and not the last
			// one.
			camera.stored.remove(142);
			a.findViewById(R.id.btnDoorLock1).performClick();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.edtAdminPassword)).setText(password);
			dialog.findViewById(R.id.rightButton).performClick();
			waitFor(() -> camera.stored.containsKey(142));
			byte[] action = camera.stored.get(142);
			// Both passwords are six characters, so bytes 8 to 13 hold the whole password after
			// the action byte.
			assertEquals(1, action[0]);
			assertEquals(password, new String(Arrays.copyOfRange(action, 8, 14)));
			String answer = a.getString(password.equals("123456") ? R.string.toast_rvdp_door_lock_action_granted
					: R.string.toast_rvdp_door_lock_action_rejected);
			// Only 123456 matches, so the first round must end with the rejected toast and the
			// second with the granted one.
			waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void pushToTalkSendsMicrophoneAudio() throws Exception {
		ActivityLiveView a = open("WAPP-ES");
		View talk = a.findViewById(R.id.btnIntercomm);
		assertEquals(View.VISIBLE, talk.getVisibility());
		touch(talk, MotionEvent.ACTION_DOWN, 1, 1);
		// The camera's intercom byte count rises only while the button is held.
		waitFor(() -> camera.intercomBytes.get() > 0);
		touch(talk, MotionEvent.ACTION_UP, 1, 1);
		// After release the in-use indicator is hidden again.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.imgvUsingIntercom).getVisibility());
	}
}
