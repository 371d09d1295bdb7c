/*
 * Checks ActivityEventList against a StandInCamera that serves recorded event files from a
 * temporary folder. open writes three H.264 files with chosen modification times and points the
 * camera at them through system properties. It then connects a P2PDev and makes it the only entry
 * of ActivityMain.devices, opens the list, confirms the default last-hour search and waits until
 * two rows show. The tests cover listing, deleting, downloading with FileProvider sharing, and P2P
 * playback with pause. tearDown closes the connection, stops the camera and clears the shared
 * state, so each test has to call open first.
 */
package com.velvalia.main;

import static com.velvalia.main.StandInDevice.pollFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.sdk.p2p.device.P2PDev;
import com.smartwares.smartwaresview.gcm.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class ActivityEventListTest {
	static final String DID = "ABCD-123456-ABCDE";
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	StandInCamera camera;
	P2PDev device;
	File events;
	ActivityEventList activity;
	ListView list;

	// an H.264 stream of a few frames, as the camera records them
	static byte[] video() {
		// Twenty encodings of one blank 320x240 picture; only a decodable stream is needed, and
		// its size is the 320X240 the playback test expects.
		H264Encoder encoder = H264Encoder.createH264Encoder();
		Picture picture = Picture.create(320, 240, ColorSpace.YUV420J);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < 20; i++) {
			// Each frame gets an output buffer of 320*240*3 = 230400 bytes to encode into.
			ByteBuffer frame = encoder.encodeFrame(picture, ByteBuffer.allocate(320 * 240 * 3)).getData();
			// Only the bytes between the buffer's position and limit are copied, offset into its
			// backing array.
			out.write(frame.array(), frame.arrayOffset() + frame.position(), frame.remaining());
		}
		return out.toByteArray();
	}

	// the event list of a camera of the given model, searched for the last hour
	void open(String model) throws Exception {
		events = tmp.newFolder("events");
		// Rounded down to a whole second, so every time set below is a whole number of seconds.
		long now = System.currentTimeMillis() / 1000 * 1000;
		// two events of the last hour that the search gives, one of yesterday that it leaves out
		for (int i = 0; i < 3; i++) {
			File f = new File(events, "event" + i + ".mp4");
			Files.write(f.toPath(), video());
			// i=0 gives now minus 20 minutes, i=1 now minus 10 minutes, and i=2 now minus 24
			// hours, which falls outside the last hour.
			f.setLastModified(i == 2 ? now - 24 * 3600000L : now - (20 - 10 * i) * 60000L);
		}
		System.setProperty("camera.events", events.getPath());
		System.setProperty("camera.model", model);
		camera = new StandInCamera(DID, "123456", 0).start();
		// The P2P library reaches the camera through pppp.host, here the camera's local port.
		System.setProperty("pppp.host", "127.0.0.1:" + camera.getPort());
		P2PDev.initAll();
		P2PDev.setNetworkAvailable(true);
		device = new P2PDev();
		device.setDev_id1(DID);
		device.assembleUID();
		device.setView_pwd("123456");
		device.setCam_name("Porch");
		device.startConn(0);
		// Connected before the activity is built, so the activity starts with a live session.
		pollFor(() -> device.isConnected());
		// The activity takes its device from this static list by P2PDev_index 0, so any entry left
		// from before is cleared.
		ActivityMain.devices.clear();
		ActivityMain.devices.add(device);
		activity = Robolectric.buildActivity(ActivityEventList.class,
				new Intent().putExtra("P2PDev_index", 0)).setup().get();
		list = activity.findViewById(R.id.lstEventList);
		// the search dialog opens with the last hour; OK sends LIST_EVENT
		ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
		// The adapter counts footer rows too, so they are subtracted; 2 is the two events of the
		// last hour.
		pollFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
	}

	@After
	public void tearDown() {
		device.stopConn(true);
		camera.stop();
		System.clearProperty("camera.events");
		System.clearProperty("camera.model");
		ActivityMain.devices.clear();
	}

	View row(int position) {
		// With a null convertView each call builds a fresh row view for the position instead of
		// reading a laid-out child.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listsTheCameraEventsOfTheRange() throws Exception {
		open("WAPP-CS");
		assertEquals(activity.getText(R.string.evttype_motion_detection),
				((TextView) row(0).findViewById(R.id.event)).getText().toString());
		assertFalse(((TextView) row(0).findViewById(com.lorsatec.sdk.R.id.time)).getText().toString().isEmpty());
	}

	@Test
	public void deletingAnEventRemovesItFromTheCamera() throws Exception {
		open("WAPP-CS");
		// Enters delete mode, ticks the first row, confirms, then accepts the confirmation dialog.
		activity.findViewById(R.id.del_recfile_btn).performClick();
		row(0).findViewById(R.id.check_del).performClick();
		activity.findViewById(R.id.del_confirm_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
		// The deletion is checked on the camera side first (its file is gone), then in the list,
		// which drops to one row.
		pollFor(() -> !new File(events, "event0.mp4").exists());
		pollFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
	}

	@Test
	public void downloadWritesTheEventFile() throws Exception {
		open("WAPP-CS");
		// The download is made with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		row(1).findViewById(R.id.eventDownload).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		// A tip dialog with a don't-show-again box may come first; it is accepted only when shown.
		if (tip.findViewById(R.id.checkBox_dontShowAgain) != null) {
			tip.findViewById(R.id.rightButton).performClick();
		}
		File dir = new File(device.getStoragePath());
		// Waits until exactly one file sits in the device's storage folder and liveViewMode has
		// become 1.
		pollFor(() -> dir.list() != null && dir.list().length == 1 && ActivityMain.liveViewMode == 1);
		byte[] recorded = Files.readAllBytes(new File(events, "event1.mp4").toPath());
		// The download must match the served event1.mp4 byte for byte.
		assertArrayEquals(recorded, Files.readAllBytes(dir.listFiles()[0].toPath()));
		// a downloaded event opens from the file, shared through the FileProvider
		list.performItemClick(row(1), 1, 1);
		Intent view = shadowOf(activity).getNextStartedActivity();
		// The view intent's data must be a content URI from the app's FileProvider, not a file
		// path.
		assertEquals("com.smartwares.smartwaresview.gcm.fileprovider", view.getData().getAuthority());
		try (Cursor file = activity.getContentResolver().query(view.getData(), null, null, null, null)) {
			assertTrue(file.moveToFirst());
			// Querying that URI reports the size of the downloaded file.
			assertEquals(recorded.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
		}
	}

	@Test
	public void playbackStreamsTheEventAndPauseSendsThePauseCommand() throws Exception {
		// a model whose events are not .mp4 files: played over P2P by ActivityPlayBack
		open("DWS");
		list.performItemClick(row(1), 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityPlayBack.class.getName(), started.getComponent().getClassName());
		ActivityPlayBack player = Robolectric.buildActivity(ActivityPlayBack.class, started).setup().get();
		TextView resolution = player.findViewById(R.id.txvReso);
		// The label only reaches 320X240 once frames of the streamed event are decoded.
		pollFor(() -> resolution.getText().toString().equals("320X240"));
		player.findViewById(R.id.btnPause).performClick();
		TextView status = player.findViewById(R.id.txvConnectStatus);
		// The status text starts with the paused string once the camera has answered the pause.
		pollFor(() -> status.getText().toString().startsWith(player.getString(R.string.playback_paused)));
	}
}
