package com.velvalia.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.lorsatec.sdk.p2p.device.P2PDev;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInCamera;

/** A stand-in camera on this machine and a P2PDev connected to it, as ActivityMain holds it. */
public class StandInDevice {
	public static final String DID = "ABCD-123456-ABCDE";
	public final StandInCamera camera;
	public final P2PDev dev;

	public StandInDevice() throws Exception {
		camera = new StandInCamera(DID, "secret", 0).start();
		System.setProperty("pppp.host", "127.0.0.1:" + camera.getPort());
		P2PDev.initAll();
		P2PDev.setNetworkAvailable(true);
		dev = new P2PDev();
		dev.setDev_id1(DID);
		dev.assembleUID();
		dev.setView_pwd("secret");
		dev.startConn(0);
		ActivityMain.devices.clear();
		ActivityMain.devices.add(dev);
		waitFor(() -> dev.getModelOfDevInfo().length() > 0);
	}

	public void stop() {
		dev.stopConn(true);
		ActivityMain.devices.clear();
		camera.stop();
		System.clearProperty("pppp.host");
	}

	/** Runs the main looper, its clock 10 times faster, until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs what is due on the main looper every 100 ms, its clock standing, until the condition holds (10 s at most). */
	public static void pollFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	/** Fails unless the view, once its window is laid out, has a size and lies inside that window. */
	public static void assertOnScreen(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View window = view.getRootView();
		assertTrue(view + " at " + at[0] + "," + at[1] + " in " + window.getWidth() + "x" + window.getHeight(),
				view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
						&& at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
	}
}
