/*
 * Tests a second advanced settings screen against StandInCameras. It covers controls filled from
 * the camera, spinner changes that reach its stored map, the firmware check against a
 * FirmwareServer, and the PIR dialog. The class camera for DID is reached through pppp.host, while
 * openDdv starts another camera and sets a pppp.<DID> property for DDV alone. open connects a
 * P2PDev, waits for authorization and a model, adds the device at index 0, builds the screen and
 * waits out its first sync. It leaves the device in the static dev field, which the test or
 * closeDdv must stop afterwards.
 */
package com.velvalia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorsatec.sdk.p2p.device.P2PDev;
import com.smartwares.smartwaresview.gcm.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import standin.FirmwareServer;
import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class ActivityScSettingAdvancedTest {
    static final String DID = "COXX-123456-ABCDE";
    /**
     * Started once for the class; only the tests that use openDdv also talk to a second camera.
     */
    static StandInCamera camera;

    @BeforeClass
    public static void startCamera() throws Exception {
        camera = new StandInCamera(DID, "secret", 0).start();
        System.setProperty("pppp.host", "127.0.0.1:" + camera.getPort());
    }

    @AfterClass
    public static void stopCamera() {
        camera.stop();
        System.clearProperty("pppp.host");
    }

    static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Tries up to 200 × 50 ms = 10 s, then returns without failing; a condition that is still
        // false is caught by the assertion that follows.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void fillsItsControlsFromTheCameraAndSendsAChangedResolution() throws Exception {
        P2PDev.initAll();
        P2PDev.setNetworkAvailable(true);
        // This local variable hides the static dev field, and this test stops it itself at the
        // end.
        final P2PDev dev = new P2PDev();
        dev.setDev_id1(DID);
        dev.assembleUID();
        dev.setView_pwd("secret");
        dev.startConn(0);
        await(() -> dev.isAuthorized());
        ActivityMain.devices.clear();
        ActivityMain.devices.add(dev);
        final ActivityScSettingAdvanced activity = Robolectric.buildActivity(ActivityScSettingAdvanced.class,
                new Intent().putExtra("P2PDev_index", 0)).setup().get();
        final TextView total = activity.findViewById(R.id.txtStorageTotalSize);
        await(() -> total.getText().length() > 0);
        assertEquals("8192 MB", total.getText().toString());
        assertEquals("4096 MB", ((TextView) activity.findViewById(R.id.txtStorageFreeSize)).getText().toString());
        Thread.sleep(400); // the sync ends 300 ms after the last reply
        ShadowLooper.idleMainLooper();

        Spinner resolution = activity.findViewById(R.id.spinResolution);
        long now = SystemClock.uptimeMillis();
        // A down touch and an up touch come before the programmatic selection of position 2.
        resolution.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        resolution.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        resolution.setSelection(2);
        await(() -> camera.stored.get(148) != null);
        // The stored value equals the picked position, 2.
        assertArrayEquals(new byte[] {2}, camera.stored.get(148));
        dev.stopConn(true);
    }

    /**
     * Set by open and used afterwards by the test or by closeDdv to stop the connection; it holds
     * one device at a time.
     */
    static P2PDev dev;

    static ActivityScSettingAdvanced open() throws Exception {
        return open(DID);
    }

    static ActivityScSettingAdvanced open(String did) throws Exception {
        P2PDev.initAll();
        P2PDev.setNetworkAvailable(true);
        dev = new P2PDev();
        dev.setDev_id1(did);
        dev.assembleUID();
        dev.setView_pwd("secret");
        dev.startConn(0);
        await(() -> dev.isAuthorized() && dev.getModelOfDevInfo() != null); // the features shown follow the model
        ActivityMain.devices.clear();
        ActivityMain.devices.add(dev);
        ActivityScSettingAdvanced activity = Robolectric.buildActivity(ActivityScSettingAdvanced.class,
                new Intent().putExtra("P2PDev_index", 0)).setup().get();
        TextView total = activity.findViewById(R.id.txtStorageTotalSize);
        // A total-size text ending in " MB" shows that the storage reply has been applied.
        await(() -> total.getText().toString().endsWith(" MB"));
        Thread.sleep(400); // the sync ends 300 ms after the last reply
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void sendsABrightnessAboveTheThirdLevel() throws Exception {
        Spinner brightness = open().findViewById(R.id.spinBrightness);
        long now = SystemClock.uptimeMillis();
        brightness.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        brightness.setSelection(3);
        await(() -> camera.stored.get(130) != null);
        ShadowLooper.idleMainLooper();
        // Position 3 is expected as 129, which as a Java byte is -127, hence the cast in the
        // expected array.
        assertArrayEquals(new byte[] {(byte) 129}, camera.stored.get(130));
        dev.stopConn(true);
    }

    @Test
    public void theFirmwareButtonChecksTheServerFirst() throws Exception {
        File root = Files.createTempDirectory("fw").toFile();
        FirmwareServer server = new FirmwareServer(root, 0);
        // Set before open() builds the device, whose version file URL is then mapped under root.
        System.setProperty("firmware.url", "http://127.0.0.1:" + server.getPort() + "/download/OV788/");
        ActivityScSettingAdvanced activity = open();
        // Mirrors the path part of the device's version file URL under root, so that the server
        // holds version.xml at that path.
        File dir = new File(root, new URL(dev.getFirmwareVersionFileUrl()).getPath()).getParentFile();
        dir.mkdirs();
        // A version file that names version 1600, an image file and an MD5 file.
        Files.write(new File(dir, "version.xml").toPath(), ("<firmware><version>1600</version>"
                + "<image_file>fw.bin</image_file><image_md5>fw.md5</image_md5></firmware>").getBytes());
        activity.findViewById(R.id.btnFirmwareUpdate).performClick();
        String offer = activity.getString(R.string.sc_download_image);
        await(() -> {
            // The latest dialog may have no message view, so its type is checked before its text
            // is read.
            View message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return message instanceof TextView && ((TextView) message).getText().toString().equals(offer);
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(offer, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        server.stop();
        System.clearProperty("firmware.url");
        dev.stopConn(true);
    }

    static final String DDV = "DOXX-123456-ABCDE";
    static StandInCamera ddv;

    static ActivityScSettingAdvanced openDdv() throws Exception {
        ddv = new StandInCamera(DDV, "secret", 0).start();
        // A property keyed by this DID alone, so the class camera on pppp.host stays in use for
        // the other DID.
        System.setProperty("pppp." + DDV, "127.0.0.1:" + ddv.getPort());
        return open(DDV);
    }

    static void closeDdv() {
        // Stops the connection before the camera it talks to.
        dev.stopConn(true);
        ddv.stop();
        System.clearProperty("pppp." + DDV);
    }

    static void touchAndSelect(Spinner spinner, int position) {
        long now = SystemClock.uptimeMillis();
        // Only an up touch comes before the selection here, unlike the down-and-up pair in the
        // first test.
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        spinner.setSelection(position);
    }

    @Test
    public void readsTheExtendSettingsOfADdvCameraAndSendsItsRingtone() throws Exception {
        ActivityScSettingAdvanced activity = openDdv();
        assertEquals("0", ((TextView) activity.findViewById(R.id.txtRssi)).getText().toString());
        touchAndSelect(activity.findViewById(R.id.spinRingtone), 2);
        await(() -> ddv.stored.get(230) != null);
        // Ringtone position 2 arrives as 3 in byte 1, one more than the position.
        assertEquals(3, ddv.stored.get(230)[1]); // track 3
        closeDdv();
    }

    @Test
    public void aVolumeChosenAfterThePirDialogIsTheOneSent() throws Exception {
        ActivityScSettingAdvanced activity = openDdv();
        activity.findViewById(R.id.btnPirSetting).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        touchAndSelect(activity.findViewById(R.id.spinVolume), 3);
        await(() -> ddv.stored.get(230) != null);
        // After the PIR dialog is cancelled, volume position 3 arrives unchanged as 3 in byte 2.
        assertEquals(3, ddv.stored.get(230)[2]); // volume 3
        closeDdv();
    }

    @Test
    public void aClearedPirFieldIsRefusedWithItsRangeToast() throws Exception {
        ActivityScSettingAdvanced activity = openDdv();
        activity.findViewById(R.id.btnPirSetting).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editDelayCaptureTime)).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty delay field is treated as out of range, and the dialog stays open.
        assertEquals(activity.getString(R.string.tips_delay_capture_time_not_in_range), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        closeDdv();
    }
}
