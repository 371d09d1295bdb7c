package com.velvalia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowLooper;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class ActivityScSettingAdvancedTest {
    static final String DID = "COXX-123456-ABCDE";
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
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void fillsItsControlsFromTheCameraAndSendsAChangedResolution() throws Exception {
        P2PDev.initAll();
        P2PDev.setNetworkAvailable(true);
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
        resolution.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        resolution.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        resolution.setSelection(2);
        await(() -> camera.stored.get(148) != null);
        assertArrayEquals(new byte[] {2}, camera.stored.get(148));
        dev.stopConn(true);
    }
}
