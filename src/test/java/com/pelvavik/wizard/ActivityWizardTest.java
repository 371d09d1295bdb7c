/*
 * Walks the add-camera wizard end to end. ActivityMain's add button starts ActivityWizard, whose
 * Wi-Fi direct search sees the camera hotspot among faked scan results; the phone is marked as
 * joined to it, and a LAN search on loopback brings the wizard to its found page. The test sets a
 * new camera password and picks the home network with its password, then checks what the camera
 * stored. The wizard's OK result, handed back to ActivityMain, must add one camera named after the
 * hotspot and list it.
 */
package com.pelvavik.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ViewAnimator;

import com.lorsatec.sdk.p2p.device.P2PDev;
import com.smartwares.smartwaresview.gcm.R;
import com.velvalia.main.ActivityMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class ActivityWizardTest {
    static final String DID = "ABCD-654321-ABCDE";
    StandInCamera camera;

    /**
     * camera.lan.port must be set before the camera starts its LAN search, and lan.search.port
     * must name the same 7211; pppp.host is set after start because the port is known only then.
     */
    @Before
    public void startCamera() throws Exception {
        System.setProperty("camera.lan.port", "7211");
        camera = new StandInCamera(DID, "123456", 0).start();
        camera.startLanSearch();
        System.setProperty("pppp.host", "127.0.0.1:" + camera.getPort());
        System.setProperty("lan.search.address", "127.0.0.1");
        System.setProperty("lan.search.port", "7211");
    }

    /**
     * ActivityMain.devices is static, so the connections are stopped and the list is cleared
     * before the next test runs.
     */
    @After
    public void stopCamera() {
        for (P2PDev dev : ActivityMain.devices) dev.stopConn(true);
        ActivityMain.devices.clear();
        camera.stop();
        for (String key : new String[] {"camera.lan.port", "pppp.host", "lan.search.address", "lan.search.port"}) System.clearProperty(key);
    }

    /**
     * Up to 400 rounds, each advancing the main looper's clock by 50 ms so delayed tasks run, and
     * sleeping 50 ms for background threads, about 20 s in all. It returns without failing and
     * leaves that to the next assertion.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Only SSID and BSSID are set; every other field keeps its default.
     */
    static ScanResult ap(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:11:22:33:44:55";
        return result;
    }

    @Test
    public void addsTheCameraFoundOnItsHotspotAfterTheWifiStep() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Later the Wi-Fi dialog's spinner must hold exactly one entry and the camera must receive
        // HomeNet, so the hotspot HD-1234 is expected not to be offered.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(ap("HomeNet"), ap("HD-1234"))));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.img_add_device).performClick();
        // The started activity is only recorded, so the wizard is built from the captured intent.
        Intent toWizard = shadowOf(main).getNextStartedActivity();
        ActivityWizard wizard = Robolectric.buildActivity(ActivityWizard.class, toWizard).setup().get();

        wizard.findViewById(R.id.ivSettingWizardPageAddDeviceTipsSearchWifiDirect).performClick();
        // the phone joins the one camera hotspot the scan found
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HD-1234");
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports Wi-Fi as connected, so the app sees an active network on the hotspot.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Delivers the scan-results broadcast, so the faked scan is handled as if the scan had
        // just finished.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ViewAnimator pages = (ViewAnimator) wizard.findViewById(R.id.viewAnimatorSettingWizard);
        waitFor(() -> pages.getDisplayedChild() == 4); // found: the LAN search answered
        wizard.findViewById(R.id.ivSettingWizardPageFoundDeviceToLiveView).performClick();

        // The latest dialog after the found page's button is the password dialog.
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.edtNewPassword)).setText("654321");
        ((EditText) password.findViewById(R.id.edtConfirmPassword)).setText("654321");
        password.findViewById(R.id.rightButton).performClick();
        // Checks for the spinner first, since the latest dialog may still be the password dialog
        // while the Wi-Fi dialog loads.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.spinWiFiSSID) != null
                && ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinWiFiSSID)).getCount() == 1);
        Dialog wifiDialog = ShadowDialog.getLatestDialog();
        ((Spinner) wifiDialog.findViewById(R.id.spinWiFiSSID)).setSelection(0);
        ((EditText) wifiDialog.findViewById(R.id.edtWiFiPassword)).setText("homepass");
        wifiDialog.findViewById(R.id.rightButton).performClick();
        // Waits until the camera has stored an entry under 0x1d.
        waitFor(() -> camera.stored.containsKey(0x1d));
        assertTrue(new String(camera.stored.get(0x1d), StandardCharsets.US_ASCII).startsWith("HomeNet"));
        // Six ASCII bytes from offset 32 of entry 0x15 must equal the new password.
        assertTrue(new String(camera.stored.get(0x15), 32, 6, StandardCharsets.US_ASCII).equals("654321"));

        ShadowDialog.getLatestDialog().dismiss(); // the countdown ends
        // Runs the work queued by the dismissal, after which the wizard must have set RESULT_OK.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        // The result is not routed back on its own, so it is fed to ActivityMain as if the wizard
        // had returned.
        shadowOf(main).receiveResult(toWizard, Activity.RESULT_OK, shadowOf(wizard).getResultIntent());
        assertEquals("HD-1234", ActivityMain.devices.get(0).getCam_name());
        ListView list = (ListView) main.findViewById(R.id.lst_cams);
        // Exactly one row: the camera just added.
        assertEquals(1, list.getAdapter().getCount());
    }
}
