/*
 * Checks the cloud event list screen end to end against a DriveApiServer that serves a temporary
 * folder. The test covers the rows the screen lists, a download into the device's cloud folder,
 * and a delete that removes the file from the served folder. The folder is built first and the
 * drive.google.api property is pointed at the server. The screen is then opened with a P2PDev at
 * index 0 and a DriveObject for the same DID. Every wait uses pollFor, either on the list count
 * minus footer views or on the file system, and tearDown stops the server, clears the property and
 * empties ActivityMain.devices.
 */
package com.velvalia.main;

import static com.velvalia.main.StandInDevice.pollFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.sdk.cloud.drive.DriveObject;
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
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import standin.DriveApiServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityScCloudEventListTest {
	static final String DID = "DOAB-123456-ABCDE";
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	DriveApiServer server;

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("drive.google.api");
		ActivityMain.devices.clear();
	}

	@Test
	public void listsDownloadsAndDeletesTheDriveFiles() throws Exception {
		// the camera's drive folder: a video 30 and a photo 10 minutes old, named by their UTC time
		File folder = tmp.newFolder("drive", DID);
		SimpleDateFormat name = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
		// File names are formatted in UTC so they do not depend on the machine's time zone.
		name.setTimeZone(TimeZone.getTimeZone("UTC"));
		long now = System.currentTimeMillis();
		File video = new File(folder, name.format(now - 30 * 60000) + "_1.mp4");
		Files.write(video.toPath(), new byte[50000]);
		Files.write(new File(folder, name.format(now - 10 * 60000) + "_2.jpg").toPath(), new byte[900]);
		// The server is given the parent "drive" folder, which holds one subfolder named by the
		// DID.
		server = new DriveApiServer(folder.getParentFile(), 0);
		System.setProperty("drive.google.api", "http://127.0.0.1:" + server.getPort());

		P2PDev device = new P2PDev();
		device.setDev_id1(DID);
		device.assembleUID();
		ActivityMain.devices.clear();
		ActivityMain.devices.add(device);
		DriveObject drive = new DriveObject();
		drive.setBindingDrive("GoogleDrive");
		drive.setDriveToken("refresh-token");
		drive.setDid(DID);
		ActivityScCloudEventList activity = Robolectric.buildActivity(ActivityScCloudEventList.class,
				new Intent().putExtra("P2PDev_index", 0).putExtra("DriveObject", drive)).setup().get();
		ListView list = activity.findViewById(R.id.lstEventList);
		// Presses the right button of the dialog the screen shows when it opens, before waiting
		// for rows.
		ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
		// Footer views are subtracted so that only event rows count; 2 means both files were
		// listed.
		pollFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2);
		// newest first
		assertEquals("Photo", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.event)).getText());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Row 1 is the older video, since the photo from 10 minutes ago sorts first.
		list.getAdapter().getView(1, null, list).findViewById(R.id.eventDownload).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		// The tip dialog may or may not carry the don't-show-again box; it is confirmed only when
		// the box is there.
		if (tip.findViewById(R.id.checkBox_dontShowAgain) != null) {
			tip.findViewById(R.id.rightButton).performClick();
		}
		File local = new File(device.getCloudFolderPath());
		// Done only when the local folder holds one file of the full 50000 bytes, not one still
		// being written.
		pollFor(() -> local.list() != null && local.list().length == 1 && local.listFiles()[0].length() == 50000);
		assertTrue(local.listFiles()[0].getName().endsWith(".mp4"));

		activity.findViewById(R.id.del_recfile_btn).performClick();
		View row = list.getAdapter().getView(1, null, list);
		// Marks the same row 1, the video, for deletion; a confirmation dialog follows the confirm
		// button.
		row.findViewById(R.id.check_del).performClick();
		activity.findViewById(R.id.del_confirm_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
		// Waits until the video is gone from the served folder and only one row remains.
		pollFor(() -> !video.exists() && list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
		assertArrayEquals(new String[] {name.format(now - 10 * 60000) + "_2.jpg"}, folder.list());
	}
}
