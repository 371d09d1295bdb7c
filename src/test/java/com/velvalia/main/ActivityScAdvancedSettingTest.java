/*
 * Opens the advanced settings screen in a wide landscape configuration against one StandInCamera
 * shared by the whole class. Each test checks what a user action leaves in the camera's stored map
 * or on screen. Before each test a fresh P2PDev is connected, placed as the only entry of
 * ActivityMain.devices, and the screen is built with index 0. After each test the screen is
 * destroyed before the connection is stopped. Since the camera outlives single tests, its stored
 * map is cleared per test, and the waits idle the main looper between sleeps so that replies from
 * other threads reach the UI.
 */
package com.velvalia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.io.ControlType;
import com.smartwares.smartwaresview.gcm.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandInCamera;

// template_style 2 (landscape): the settings list with the admin password page beside it
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h1600dp-land")
public class ActivityScAdvancedSettingTest {
    static final String DID = "COXX-123456-ABCDE";
    /**
     * Started once in startCamera and stopped once in stopCamera, so every test talks to the same
     * instance.
     */
    static StandInCamera camera;
    ActivityController<ActivityScAdvancedSetting> controller;
    ActivityScAdvancedSetting activity;

    @BeforeClass
    public static void startCamera() throws Exception {
        camera = new StandInCamera(DID, "secret", 0).start();
        // Set before any P2PDev connects, so the address is already in place when openScreen
        // starts a connection.
        System.setProperty("pppp.host", "127.0.0.1:" + camera.getPort());
    }

    @AfterClass
    public static void stopCamera() {
        camera.stop();
        System.clearProperty("pppp.host");
    }

    @Before
    public void openScreen() throws Exception {
        P2PDev.initAll();
        P2PDev.setNetworkAvailable(true);
        P2PDev dev = new P2PDev();
        dev.setDev_id1(DID);
        dev.assembleUID();
        dev.setView_pwd("secret");
        dev.startConn(0);
        // Waits up to 200 × 50 ms = 10 s for authorization; a connection that never authorizes
        // does not fail here, only in the later assertions.
        for (int i = 0; i < 200 && !dev.isAuthorized(); i++) {
            Thread.sleep(50);
        }
        ActivityMain.devices.clear();
        ActivityMain.devices.add(dev);
        // Drops what earlier tests sent, so a null entry means nothing was sent during this test.
        camera.stored.clear();
        controller = Robolectric.buildActivity(ActivityScAdvancedSetting.class,
                new Intent().putExtra("P2PDev_index", 0)).setup();
        activity = controller.get();
    }

    @After
    public void closeScreen() {
        // The screen runs its pause, stop and destroy callbacks while its device is still
        // connected.
        controller.pause().stop().destroy();
        ActivityMain.devices.get(0).stopConn(true);
    }

    byte[] awaitStored(int type) throws InterruptedException {
        // Polls up to 100 × 50 ms = 5 s, idling the main looper on each pass so that posted UI
        // work which sends to the camera can run; returns null on timeout.
        for (int i = 0; i < 100 && camera.stored.get(type) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return camera.stored.get(type);
    }

    @Test
    public void motionSwitchPostsThroughTheBusAndReachesTheCamera() throws Exception {
        // findViewWithTag compares with equals, so the autoboxed Integer 17 matches a view tagged
        // with that integer.
        View motion = activity.findViewById(R.id.expandableListView).findViewWithTag(17);
        motion.performClick();
        assertArrayEquals(new byte[] {1}, awaitStored(31));
    }

    @Test
    public void adminPasswordRefusesAMismatchedConfirmation() throws Exception {
        ((EditText) activity.findViewById(R.id.editTextOldPassword)).setText("secret");
        ((EditText) activity.findViewById(R.id.editTextNewPassword)).setText("newpass");
        ((EditText) activity.findViewById(R.id.editTextConfirmPassword)).setText("otherpass");
        activity.findViewById(R.id.btnSave).performClick();
        // Gives the screen 300 ms to react before the looper is idled and the toast is read.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.tips_fail_set_admin_password), ShadowToast.getTextOfLatestToast());
        // The refused save must leave no entry under the admin password request type.
        assertNull(camera.stored.get(ControlType.Companion.getSET_ADMIN_PASSWORD_REQ()));
    }

    @Test
    public void anAdminPasswordOverThirtyTwoBytesReachesTheCameraCut() throws Exception {
        String password = "correct horse battery staple 2024"; // 33 bytes
        ((EditText) activity.findViewById(R.id.editTextOldPassword)).setText("secret");
        ((EditText) activity.findViewById(R.id.editTextNewPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.editTextConfirmPassword)).setText(password);
        activity.findViewById(R.id.btnSave).performClick();
        byte[] sent = awaitStored(ControlType.Companion.getSET_ADMIN_PASSWORD_REQ());
        // Bytes 32 to 63 of the stored request hold the new password, so the 33-byte password is
        // expected there as its first 32 bytes.
        assertEquals(password.substring(0, 32), new String(sent, 32, 32));
    }

    @Test
    public void firmwareUpdateSendsTheImageToTheCamera() throws Exception {
        P2PDev dev = ActivityMain.devices.get(0);
        File image = new File(dev.getFirmwareFilePath());
        image.getParentFile().mkdirs();
        byte[] bytes = new byte[3000];
        // The cast keeps the low eight bits, so the pattern repeats every 256 bytes and any
        // shifted or dropped chunk changes the content.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        Files.write(image.toPath(), bytes);
        // Empties anything received from earlier uploads, so the comparison below counts only this
        // one.
        camera.firmware.reset();
        for (int i = 0; i < 20; i++) { // the device info (free space) reaches the list
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Button update = (Button) activity.findViewById(R.id.expandableListView).findViewWithTag(6);
        update.setText(R.string.sc_update); // as after a check found a new version
        update.performClick();
        // Waits up to 5 s for all 3000 bytes to arrive.
        for (int i = 0; i < 100 && camera.firmware.size() < bytes.length; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(300); // a second upload would show here
        // An exact array match also fails when the image arrives twice, as 6000 bytes.
        assertArrayEquals(bytes, camera.firmware.toByteArray());
    }
}
