/*
 * Checks that downloading an event from the camera's SD card writes a byte-identical file into the
 * device's SD folder. The event file goes into a temporary folder named by the camera.events
 * property before the StandInCamera starts, and pppp.host is set to that camera's local port. The
 * P2PDev must be connected before it is added to ActivityMain.devices and the screen is built.
 * tearDown stops the connection before the camera, then clears both properties and the device
 * list.
 */
package com.velvalia.main;

import static com.velvalia.main.StandInDevice.pollFor;
import static org.junit.Assert.assertArrayEquals;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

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

import java.io.File;
import java.nio.file.Files;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class ActivityScEventListSDTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	StandInCamera camera;
	P2PDev device;

	@After
	public void tearDown() {
		device.stopConn(true);
		camera.stop();
		System.clearProperty("camera.events");
		System.clearProperty("pppp.host");
		ActivityMain.devices.clear();
	}

	@Test
	public void downloadOfAnSdEventWritesTheFile() throws Exception {
		// an OV-series camera's SD card with one .mp4 event of 10 minutes ago, several frames long
		File events = tmp.newFolder("events");
		File event = new File(events, "event.mp4");
		byte[] mp4 = new byte[100000];
		// The first 12 bytes are copied from the literal array, and every later byte is the low
		// byte of its own index.
		System.arraycopy(new byte[] {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'}, 0, mp4, 0, 12);
		for (int i = 12; i < mp4.length; i++) mp4[i] = (byte) i;
		Files.write(event.toPath(), mp4);
		// Rounds the current time down to whole seconds and then goes back ten minutes; for
		// example, 12,345 ms becomes 12,000 ms minus 600,000 ms.
		event.setLastModified(System.currentTimeMillis() / 1000 * 1000 - 10 * 60000L);
		System.setProperty("camera.events", events.getPath());
		camera = new StandInCamera("DOAB-123456-ABCDE", "123456", 0).start();
		System.setProperty("pppp.host", "127.0.0.1:" + camera.getPort());
		P2PDev.initAll();
		P2PDev.setNetworkAvailable(true);
		device = new P2PDev();
		device.setDev_id1("DOAB-123456-ABCDE");
		device.assembleUID();
		device.setView_pwd("123456");
		device.startConn(0);
		pollFor(() -> device.isConnected());
		ActivityMain.devices.clear();
		ActivityMain.devices.add(device);
		ActivityScEventListSD activity = Robolectric.buildActivity(ActivityScEventListSD.class,
				new Intent().putExtra("P2PDev_index", 0)).setup().get();
		ListView list = activity.findViewById(R.id.lstEventList);
		ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
		// One row, the single event, once footers are left out.
		pollFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		list.getAdapter().getView(0, null, list).findViewById(R.id.eventDownload).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		// The tip is confirmed only when its don't-show-again box is present.
		if (tip.findViewById(R.id.checkBox_dontShowAgain) != null) {
			tip.findViewById(R.id.rightButton).performClick();
		}
		File dir = new File(device.getSdFolderPath());
		// Waits for exactly one .mp4 file; the byte comparison after it also proves that the whole
		// file arrived.
		pollFor(() -> dir.list() != null && dir.list().length == 1 && dir.list()[0].endsWith(".mp4"));
		assertArrayEquals(mp4, Files.readAllBytes(dir.listFiles()[0].toPath()));
	}
}
