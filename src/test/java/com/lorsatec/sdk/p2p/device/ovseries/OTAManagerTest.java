/*
 * Runs a firmware update against a local camera and a local HTTP firmware server. Once the device
 * is connected, the test writes a version.xml offering 1600, a random 3000-byte image and its md5
 * file into the directory of the device's version-file URL. checkServer must report
 * HAS_NEW_VERSION, and startDownload and startUpgrade must each report RESULT_SUCCESSFUL. The
 * bytes the camera received must match the image's MD5 and length. With the downloaded file
 * deleted, another upgrade must report FAIL_FIRMWARE_UPDATE.
 */
package com.lorsatec.sdk.p2p.device.ovseries;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lorsatec.sdk.p2p.device.P2PDev;
import com.velvalia.main.ActivityLiveViewTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import standin.FirmwareServer;
import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class OTAManagerTest {
	StandInCamera camera;
	FirmwareServer server;

	@After
	public void stop() {
		camera.stop();
		server.stop();
		System.clearProperty("firmware.url");
	}

	@Test
	public void checksDownloadsAndSendsAnImageWhoseMd5Matches() throws Exception {
		camera = new StandInCamera("DOAB-123456-ABCDE", "123456", 0).start();
		// Set after start because the camera's port is known only then.
		System.setProperty("pppp.host", "127.0.0.1:" + camera.getPort());
		File root = Files.createTempDirectory("fw").toFile();
		server = new FirmwareServer(root, 0);
		System.setProperty("firmware.url", "http://127.0.0.1:" + server.getPort() + "/download/OV788/");
		P2PDev.initAll();
		P2PDev.setNetworkAvailable(true);
		P2PDev dev = new P2PDev();
		dev.setDev_id1("DOAB-123456-ABCDE");
		dev.assembleUID();
		dev.setView_pwd("123456");
		dev.startConn(0);
		// connected, with the device info read
		ActivityLiveViewTest.waitFor(() -> dev.getRemainingCapacity() > 0);

		// the server offers a newer version (the camera runs 1500) and its image
		byte[] image = new byte[3000];
		// The fixed seed gives the same image bytes on every run.
		new Random(1).nextBytes(image);
		byte[] md5 = MessageDigest.getInstance("MD5").digest(image);
		// Rebuilds the path of the device's version-file URL under root and creates its parent
		// directory.
		File dir = new File(root, new URL(dev.getFirmwareVersionFileUrl()).getPath()).getParentFile();
		dir.mkdirs();
		Files.write(new File(dir, "version.xml").toPath(), ("<firmware><version>1600</version>"
				+ "<image_file>fw.bin</image_file><image_md5>fw.md5</image_md5></firmware>").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "fw.bin").toPath(), image);
		// 32 lowercase hex digits, zero-padded, then two spaces and the file name. BigInteger(1,
		// ...) reads the digest as positive, and %032x keeps leading zeros, so a digest starting
		// 0x0A still prints 0a.
		Files.write(new File(dir, "fw.md5").toPath(), String.format("%032x  fw.bin", new BigInteger(1, md5)).getBytes(StandardCharsets.UTF_8));

		OTAManager ota = new OTAManager(RuntimeEnvironment.getApplication(), dev);
		// -100 marks that no result has arrived yet; it is reset before each step so waitFor sees
		// that step's result and not the previous one.
		AtomicInteger result = new AtomicInteger(-100);
		// The same listener serves the download and both upgrades; progress is ignored.
		OTAManager.OnOTAListener listener = new OTAManager.OnOTAListener() {
			public void onResult(int ret) {
				result.set(ret);
			}

			public void onProgressUpdate(int percent) {
			}
		};
		// Only the result code is kept; the offered version is not checked.
		ota.checkServer((ret, version) -> result.set(ret));
		ActivityLiveViewTest.waitFor(() -> result.get() == OTAManager.HAS_NEW_VERSION);
		result.set(-100);
		ota.startDownload(listener);
		ActivityLiveViewTest.waitFor(() -> result.get() == OTAManager.RESULT_SUCCESSFUL);
		result.set(-100);
		ota.startUpgrade(listener);
		ActivityLiveViewTest.waitFor(() -> result.get() == OTAManager.RESULT_SUCCESSFUL);
		// The camera collects the bytes it was sent; both the MD5 and the size must match the
		// image.
		assertArrayEquals(md5, MessageDigest.getInstance("MD5").digest(camera.firmware.toByteArray()));
		assertEquals(image.length, camera.firmware.size());
		// with the image gone, the upgrade reports a failure
		new File(dev.getFirmwareFilePath()).delete();
		result.set(-100);
		ota.startUpgrade(listener);
		// Waits for any result at all, so that the failure code can then be asserted.
		ActivityLiveViewTest.waitFor(() -> result.get() != -100);
		assertEquals(OTAManager.FAIL_FIRMWARE_UPDATE, result.get());
		ota.destroy();
		dev.stopConn(true);
	}
}
