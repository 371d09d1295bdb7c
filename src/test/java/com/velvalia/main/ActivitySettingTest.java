/*
 * Drives the device settings screen under Robolectric against a StandInCamera started on this
 * machine before each test. System properties point the P2P host and the LAN search at that
 * camera, and are cleared after each test. Every connection in the static ActivityMain.devices,
 * which all tests share, is also stopped then. The tests walk the add flow from the main list
 * through the wizard to the settings screen, the admin-password gate for advanced settings, the
 * refusal of an empty DID and LAN search filling the DID. Background work is awaited by advancing
 * the main looper's clock and sleeping in turn.
 */
package com.velvalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.pelvavik.wizard.ActivityWizard;
import com.smartwares.smartwaresview.gcm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingTest {
    static final String DID = "ABCD-123456-EFGHI";
    StandInCamera camera;

    @Before
    public void startCamera() throws Exception {
        // Port 7210 is given here and again as lan.search.port below, so the screen's LAN search
        // and the camera agree on it.
        System.setProperty("camera.lan.port", "7210");
        camera = new StandInCamera(DID, "123456", 0).start();
        camera.startLanSearch();
        // The camera's port is read back with getPort() after start(), so pppp.host follows
        // whatever port it bound.
        System.setProperty("pppp.host", "127.0.0.1:" + camera.getPort());
        System.setProperty("lan.search.address", "127.0.0.1");
        System.setProperty("lan.search.port", "7210");
    }

    @After
    public void stopCamera() {
        // Connections are stopped before the static list is cleared; entries left in it would
        // carry into the next test.
        for (P2PDev dev : ActivityMain.devices) dev.stopConn(true);
        ActivityMain.devices.clear();
        camera.stop();
        for (String key : new String[] {"camera.lan.port", "pppp.host", "lan.search.address", "lan.search.port"}) System.clearProperty(key);
    }

    /**
     * Up to 200 rounds of 50 ms looper time plus 50 ms real sleep, about 10 s at most. The sleep
     * lets network threads progress while the looper runs what they posted. It returns silently on
     * timeout, so callers assert afterwards.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Searches the view tree depth first for a TextView whose text equals the string exactly. A
     * leaf that is not a TextView, or an empty group, yields false.
     */
    static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The button must lie inside the latest dialog's window before it is clicked; idle() then runs
     * what the click posted.
     */
    static void clickDialogButton(int id) {
        StandInDevice.assertOnScreen(ShadowDialog.getLatestDialog().findViewById(id));
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets up the settings screen from the intent and types the name, the DID and view password
     * 123456, the camera's own password. Saving is left to the caller.
     */
    static ActivitySetting fill(Intent intent, String name, String did) {
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class, intent).setup().get();
        ((EditText) setting.findViewById(R.id.cam_name)).setText(name);
        ((EditText) setting.findViewById(R.id.dev_id1)).setText(did);
        ((EditText) setting.findViewById(R.id.view_pwd)).setText("123456");
        return setting;
    }

    @Test
    public void addsACameraThatTheListShowsOnline() throws Exception {
        ActivityController<ActivityMain> mainScreen = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = mainScreen.get();
        // The shadow records the started intent instead of launching it, so each following screen
        // is built by hand from the recorded intent.
        main.findViewById(R.id.img_add_device).performClick();
        Intent toWizard = shadowOf(main).getNextStartedActivity();
        // Main is paused and stopped as if covered by the wizard, then restarted later to run its
        // return path.
        mainScreen.pause().stop();
        ActivityWizard wizard = Robolectric.buildActivity(ActivityWizard.class, toWizard).setup().get();
        wizard.findViewById(R.id.ivSettingManualAddDeviceTipsSearchWifiDirect).performClick();
        Intent toSetting = shadowOf(wizard).getNextStartedActivity();

        // The DID is typed in lower case without dashes, yet the database lookup below uses
        // ABCD-123456-EFGHI, so the screen must store the normalised form.
        ActivitySetting setting = fill(toSetting, "Door", "abcd123456efghi");
        setting.findViewById(R.id.btn_save).performClick();
        clickDialogButton(R.id.rightButton); // save? yes
        ShadowActivity shadowSetting = shadowOf(setting);
        assertEquals(Activity.RESULT_OK, shadowSetting.getResultCode());
        assertNotNull(new DatabaseHelper(main).querySystemName(DID));

        // Results are handed back by hand, from setting to wizard and from wizard to main, in the
        // order the back stack would deliver them.
        shadowOf(wizard).receiveResult(toSetting, Activity.RESULT_OK, shadowSetting.getResultIntent());
        shadowOf(main).receiveResult(toWizard, Activity.RESULT_OK, shadowOf(wizard).getResultIntent());
        mainScreen.restart().resume();
        ListView list = (ListView) main.findViewById(R.id.lst_cams);
        // The list may fill before the connection is up, so both conditions are awaited. The
        // assert repeats the check because waitFor does not fail on timeout.
        waitFor(() -> ActivityMain.devices.size() == 1 && ActivityMain.devices.get(0).isConnected());
        assertTrue(ActivityMain.devices.get(0).isConnected());
        assertTrue(hasText(list.getAdapter().getView(0, null, list), "Door"));
    }

    @Test
    public void advancedSettingsOpenOnlyWithTheAdminPassword() throws Exception {
        // The device is connected directly and put at index 0, where the settings screen in
        // edit_device mode finds it through P2PDev_index.
        P2PDev.initAll();
        P2PDev.setNetworkAvailable(true);
        P2PDev dev = new P2PDev();
        dev.setDev_id1(DID);
        dev.assembleUID();
        dev.setView_pwd("123456");
        dev.startConn(0);
        ActivityMain.devices.add(dev);
        // A non-empty model means the camera has answered over the connection.
        waitFor(() -> dev.getModelOfDevInfo().length() > 0);
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class,
                new Intent().putExtra("action", "edit_device").putExtra("P2PDev_index", 0)).setup().get();
        // the camera's admin password is its view password, 123456
        for (String password : new String[] {"guess", "123456"}) {
            // Each round opens the password dialog anew. The wrong guess goes first, so the second
            // round shows the right password still gets through.
            setting.findViewById(R.id.btn_advance).performClick();
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtAdminPassword)).setText(password);
            clickDialogButton(R.id.rightButton);
            // A wrong password ends in a toast and the right one in a started activity; either
            // ends the wait.
            waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(setting).peekNextStartedActivity() != null);
            assertEquals(password.equals("guess") ? setting.getString(R.string.toast_wrong_admin_passwd) : null,
                    ShadowToast.getTextOfLatestToast());
            // Reset so that the toast from the wrong round cannot fail the null check of the next
            // round.
            ShadowToast.reset();
        }
        // The wait only peeked, so the intent is still queued to be taken here.
        assertEquals(ActivitySettingAdvanced.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesAnEmptyDid() {
        // With add_device and an empty DID, saving must stop at the tips dialog, writing nothing
        // to the database and adding nothing to the device list.
        ActivitySetting setting = fill(new Intent().putExtra("action", "add_device"), "Door", "");
        setting.findViewById(R.id.btn_save).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertEquals(setting.getString(R.string.tips_input_devid), ((TextView) tips.findViewById(R.id.content)).getText().toString());
        assertNull(new DatabaseHelper(setting).querySystemName(DID));
        assertEquals(0, ActivityMain.devices.size());
    }

    @Test
    public void lanSearchFillsTheDid() throws Exception {
        ActivitySetting setting = fill(new Intent().putExtra("action", "add_device"), "Door", "");
        setting.findViewById(R.id.btn_search).performClick();
        // The results dialog may exist before its list, so both are awaited.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lstSearchResult) != null);
        ListView found = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstSearchResult);
        assertEquals(1, found.getAdapter().getCount());
        // Clicking the only result copies its DID, with dashes, into the DID field.
        found.performItemClick(null, 0, 0);
        assertEquals(DID, ((EditText) setting.findViewById(R.id.dev_id1)).getText().toString());
    }
}
