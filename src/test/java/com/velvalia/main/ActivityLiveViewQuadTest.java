/*
 * Opens ActivityLiveViewQuad on one P2PDev connected to a StandInCamera and checks that tapping a
 * cell's video switches to that cell's single view. open points the P2P library at the camera and
 * adds the device, with the given model, to ActivityMain.devices. It then starts the quad with
 * segment0 set to 0 and waits until the camera has stored a request under key 0x01. stop stops the
 * camera and clears the device list. The touch and polling helpers come from ActivityLiveViewTest.
 */
package com.velvalia.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorsatec.sdk.p2p.device.P2PDev;
import com.smartwares.smartwaresview.gcm.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class ActivityLiveViewQuadTest {
	StandInCamera camera;

	@After
	public void stop() {
		camera.stop();
		ActivityMain.devices.clear();
	}

	ActivityLiveViewQuad open(String model) throws Exception {
		camera = new StandInCamera("ABCD-123456-ABCDE", "123456", 0).start();
		System.setProperty("pppp.host", "127.0.0.1:" + camera.getPort());
		P2PDev.initAll();
		P2PDev.setNetworkAvailable(true);
		P2PDev dev = new P2PDev();
		dev.setDev_id1("ABCD-123456-ABCDE");
		dev.assembleUID();
		dev.setView_pwd("123456");
		// The model decides which video view the cell uses: the tests reach WAPP-ES cells through
		// the hardware-decode view and WAPP-NS cells through spherical_video_player.
		dev.setModelOfDevInfo(model);
		ActivityMain.devices.add(dev);
		ActivityLiveViewQuad quad = Robolectric.buildActivity(ActivityLiveViewQuad.class,
				new Intent().putExtra("segment0", 0)).setup().get();
		// Returns only once the camera holds a request under key 0x01, so touches go to a cell
		// that is already talking to the camera.
		ActivityLiveViewTest.waitFor(() -> camera.stored.containsKey(0x01));
		return quad;
	}

	@Test
	public void tapOnACellShowsItsSingleView() throws Exception {
		ActivityLiveViewQuad quad = open("WAPP-ES");
		View cell1 = quad.findViewById(R.id.liveViewCell1);
		View video = cell1.findViewById(R.id.liveCellTochvHwDecodeLiveView);
		ActivityLiveViewTest.touch(video, MotionEvent.ACTION_DOWN, 10, 10);
		ActivityLiveViewTest.touch(video, MotionEvent.ACTION_UP, 10, 10);
		// The single view is reached when the second cell is GONE.
		ActivityLiveViewTest.waitFor(() -> quad.findViewById(R.id.liveViewCell2).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, cell1.findViewById(R.id.btnSnapshot).getVisibility());
	}

	// a fisheye camera's cell: a six-finger touch is taken, and a tap shows its single view
	@Test
	public void tapOnAFishEyeCellShowsItsSingleView() throws Exception {
		ActivityLiveViewQuad quad = open("WAPP-NS");
		View video = quad.findViewById(R.id.liveViewCell1).findViewById(R.id.spherical_video_player);
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[6];
		MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[6];
		// Six pointers with ids 0 to 5 at x = 0, 10, 20, 30, 40, 50 and y = 10.
		for (int i = 0; i < 6; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			places[i] = new MotionEvent.PointerCoords();
			places[i].x = 10 * i;
			places[i].y = 10;
		}
		long t = SystemClock.uptimeMillis();
		// A move with six pointers: meta and button state 0, precision 1 on both axes, device,
		// edge flags, source and flags 0; the tap that follows must still open the single view.
		video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 6, fingers, places, 0, 0, 1, 1, 0, 0, 0, 0));
		ActivityLiveViewTest.touch(video, MotionEvent.ACTION_DOWN, 10, 10);
		ActivityLiveViewTest.touch(video, MotionEvent.ACTION_UP, 10, 10);
		ActivityLiveViewTest.waitFor(() -> quad.findViewById(R.id.liveViewCell2).getVisibility() == View.GONE);
	}
}
