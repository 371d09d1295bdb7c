package com.zenrelin.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.smartwares.smartwaresview.gcm.R;
import com.velvalia.main.ActivityMain;
import com.velvalia.main.ActivitySetting;
import com.velvalia.main.StandInDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class NewSetupCameraActivityTest {
    /**
     * Camera ID shared by all three tests; the camera's own Wi-Fi name is derived from it by
     * P2PDev.getCameraSsid.
     */
    static final String DID = "COAB-123456-ABCDE";
    /**
     * Set by startCamera and stopped after each test; every test must call startCamera first,
     * since stopCamera uses this field unconditionally.
     */
    StandInCamera camera;

    void startCamera(String password) throws Exception {
        // The HTTP port is set before the camera is built, and camera.address repeats the same
        // 8093, so the two values must change together.
        System.setProperty("camera.http.port", "8093");
        camera = new StandInCamera(DID, password, 0).start();
        camera.startHttp();
        // pppp.host takes the port that the started camera reports, so it can only be set after
        // start().
        System.setProperty("pppp.host", "127.0.0.1:" + camera.getPort());
        System.setProperty("camera.address", "127.0.0.1:8093");
    }

    /**
     * Stops the connections and clears the static device list so no device from one test leaks
     * into the next; the properties are removed last.
     */
    @After
    public void stopCamera() {
        for (P2PDev dev : ActivityMain.devices) dev.stopConn(true);
        ActivityMain.devices.clear();
        camera.stop();
        for (String key : new String[] {"camera.http.port", "pppp.host", "camera.address"}) System.clearProperty(key);
    }

    /**
     * Runs up to 400 rounds, each advancing the main looper by 50 ms and sleeping 50 ms of real
     * time so network threads can progress, about 20 s in all. On timeout it returns quietly, and
     * the next assertion fails.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    // the phone's Wi-Fi is on the given network
    static void joined(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Sets both WifiManager's SSID and ConnectivityManager's connected Wi-Fi state, so a check
        // through either service sees the phone on this network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    NewSetupCameraActivity sendHomeNetwork(Intent toSetup) {
        NewSetupCameraActivity setup = Robolectric.buildActivity(NewSetupCameraActivity.class, toSetup).setup().get();
        // Idling runs what the activity posted on start, so the Wi-Fi dialog is showing and is the
        // latest dialog when it is read below.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog wifiDialog = ShadowDialog.getLatestDialog();
        ((EditText) wifiDialog.findViewById(R.id.editNetwork)).setText("HomeNet");
        ((EditText) wifiDialog.findViewById(R.id.editPassword)).setText("homepass");
        wifiDialog.findViewById(R.id.btnNext).performClick();
        joined("HomeNet"); // the phone goes back to the home network
        return setup;
    }

    @Test
    public void sendsTheHomeNetworkToTheCameraAndSavesIt() throws Exception {
        startCamera("123456");
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class, new Intent().putExtra("action", "add_device")).setup().get();
        ((EditText) setting.findViewById(R.id.cam_name)).setText("Garden");
        ((EditText) setting.findViewById(R.id.dev_id1)).setText(DID);
        ((EditText) setting.findViewById(R.id.view_pwd)).setText("123456");
        shadowOf(setting).setCurrentFocus(setting.findViewById(R.id.view_pwd)); // the user typed it last
        setting.findViewById(R.id.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick(); // save? yes
        ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick(); // set up
        // The phone is put on the camera's network before the guide starts; without this the guide
        // falls back to SelectCameraSsidActivity, as the second test shows.
        joined(P2PDev.getCameraSsid(DID));
        FirstGuideOnActivity guide = Robolectric.buildActivity(FirstGuideOnActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        guide.findViewById(R.id.btnNext).performClick();
        waitFor(() -> shadowOf(guide).peekNextStartedActivity() != null);

        NewSetupCameraActivity setup = sendHomeNetwork(shadowOf(guide).getNextStartedActivity());
        // The Next button turning visible is taken as the end of sending, after which the camera's
        // recorded Wi-Fi must hold what the dialog sent.
        waitFor(() -> setup.findViewById(R.id.btnNext).getVisibility() == View.VISIBLE);
        assertEquals("HomeNet", camera.wifi.get("ssid"));
        assertEquals("homepass", camera.wifi.get("password"));
        setup.findViewById(R.id.btnNext).performClick();
        Dialog reset = ShadowDialog.getLatestDialog();
        ((EditText) reset.findViewById(R.id.edtNewPassword)).setText("654321");
        ((EditText) reset.findViewById(R.id.edtConfirmPassword)).setText("654321");
        reset.findViewById(R.id.btnSave).performClick();
        // After the password dialog saves, the wizard must move on to GuideStorageActivity, keep
        // the name typed in ActivitySetting, and give the first device in ActivityMain.devices the
        // new password.
        waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
        assertEquals(GuideStorageActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Garden", new DatabaseHelper(setup).querySystemName(DID));
        assertEquals("654321", ActivityMain.devices.get(0).getView_pwd());
    }

    /**
     * The device ID is set directly in CameraDeviceStore and the phone stays on HomeNet, so the
     * camera's network never appears.
     */
    @Test
    public void aCameraNetworkThatNeverComesUpLeadsToPickingItByHand() throws Exception {
        startCamera("123456");
        CameraDeviceStore.setDevId(DID);
        joined("HomeNet");
        FirstGuideOnActivity guide = Robolectric.buildActivity(FirstGuideOnActivity.class, new Intent().putExtra("isOvSerial", true)).setup().get();
        guide.findViewById(R.id.btnNext).performClick();
        // Each round advances the looper a whole second but sleeps only 20 ms, so up to 100 s of
        // app timeouts pass in about 2 s of real time before the guide's next activity is checked.
        for (int i = 0; i < 100 && shadowOf(guide).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertEquals(SelectCameraSsidActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The camera expects 999999 while the app is given no password, so logging in fails; the fail
     * page's title must be the first title string plus " 4", and Retry must lead back to a live
     * guide page with Next shown.
     */
    @Test
    public void wrongPasswordAtLogInShowsTheFailPage() throws Exception {
        startCamera("999999");
        CameraDeviceStore.setCamName("Garden");
        CameraDeviceStore.setDevId(DID);
        // An empty intent, since the name and ID come from the CameraDeviceStore values set just
        // above.
        NewSetupCameraActivity setup = sendHomeNetwork(new Intent());
        waitFor(() -> shadowOf(setup).peekNextStartedActivity() != null);
        SetupCameraFailActivity fail = Robolectric.buildActivity(SetupCameraFailActivity.class, shadowOf(setup).getNextStartedActivity()).setup().get();
        assertEquals(fail.getString(R.string.sc_setup_fail_title_1) + " 4", ((TextView) fail.findViewById(R.id.textTitle)).getText().toString());
        fail.findViewById(R.id.btnRetry).performClick(); // back to the guide's first page
        FirstGuideOnActivity guide = Robolectric.buildActivity(FirstGuideOnActivity.class, shadowOf(fail).getNextStartedActivity()).setup().get();
        assertFalse(guide.isFinishing());
        assertTrue(guide.findViewById(R.id.btnNext).isShown());
        StandInDevice.assertOnScreen(guide.findViewById(R.id.textTitle));
    }
}
