package com.velvalia.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
}
