/*
 * Connects a P2PDev to a local StandInCamera named by the pppp.host property and watches the codes
 * reported through updateAVInfo. A right password must yield 5009 and a wrong one 5004. After
 * login, a detect mode is set, then read back, and the GET response delivered to onRecvIOCtrlData
 * must equal what was sent. The test class is itself the AV and IO control listener and passes
 * events to the test thread through two blocking queues.
 */
package com.lorsatec.sdk.p2p.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.lorsatec.sdk.p2p.device.io.ControlType;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class StandInCameraLoginTest implements IAVListener, IRecvIOCtrlListener {
    static final String DID = "ABCD-123456-ABCDE";
    static StandInCamera camera;
    /**
     * Callback threads add to these queues and the test thread polls them with timeouts; JUnit
     * makes a new instance for each test method, so no test sees another test's events.
     */
    final BlockingQueue<Integer> infos = new LinkedBlockingQueue<>();
    final BlockingQueue<byte[]> detectModes = new LinkedBlockingQueue<>();

    /**
     * One camera serves the whole class; pppp.host is set after start because the port is known
     * only then.
     */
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

    // as ActivityMain loads a camera from the database and connects it
    P2PDev connect(String password) {
        // The static setup runs on each connect; the listeners are registered before startConn so
        // no event of the login is missed.
        P2PDev.initAll();
        P2PDev.setNetworkAvailable(true);
        P2PDev dev = new P2PDev();
        dev.setDev_id1(DID);
        dev.assembleUID();
        dev.setView_pwd(password);
        dev.regAVListener(this);
        dev.regRecvIOCtrlListener(this);
        dev.startConn(0);
        return dev;
    }

    /**
     * Skips any other codes and returns the first 5009 or 5004. Each poll waits up to 10 s, so -1
     * comes only after 10 s with no event at all.
     */
    int nextInfo() throws InterruptedException {
        Integer info;
        while ((info = infos.poll(10, TimeUnit.SECONDS)) != null) {
            if (info == 5009 || info == 5004) return info;
        }
        return -1;
    }

    @Test
    public void logsInAndReadsBackWhatItSet() throws Exception {
        P2PDev dev = connect("secret");
        try {
            assertEquals(5009, nextInfo());
            // Two little-endian ints, 2 and 1.
            byte[] mode = {2, 0, 0, 0, 1, 0, 0, 0};
            assertTrue(dev.sendIOCtrl_outer(ControlType.Companion.getSET_DETECT_MODE_REQ(), mode, mode.length) > 0);
            assertTrue(dev.sendIOCtrl_outer(ControlType.Companion.getGET_DETECT_MODE_REQ(), new byte[8], 8) > 0);
            // poll returns null after 10 s with no response, and the comparison with null then
            // fails.
            assertArrayEquals(mode, detectModes.poll(10, TimeUnit.SECONDS));
        } finally {
            // In finally, so a failed assertion still stops the connection before the next test
            // connects.
            dev.stopConn(true);
        }
    }

    @Test
    public void wrongPasswordGives5004() throws Exception {
        P2PDev dev = connect("wrong");
        try {
            assertEquals(5004, nextInfo());
        } finally {
            dev.stopConn(true);
        }
    }

    @Override
    public void updateAVInfo(int keyInfo, Object valueInfo, int fps1, int fps2) {
        infos.add(keyInfo);
    }

    @Override
    public void updateAVInfo2(int keyInfo, Object valueInfo, int fps1, int fps2) {
    }

    @Override
    public void updateVFrame(Bitmap curBitmap, Object bufferInfo) {
    }

    @Override
    public void onRecvIOCtrlData(int returnType, Object deviceInfo, byte[] recvData) {
        // Any other response type is ignored.
        if (returnType == ControlType.Companion.getGET_DETECT_MODE_RESP()) detectModes.add(recvData);
    }
}
