/*
 * Runs the cloud sign-in screen against a CloudWebServer on a local port, with cloud.web.base
 * directing the web controller to it. The test loads the login URL and signs in over plain HTTP as
 * the page would. It hands the done URL to the WebView client and follows the result through the
 * completion screen to the camera list.
 */
package com.zenrelin.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.lorsatec.sdk.cloud.web.JswOmgWebController;
import com.smartwares.smartwaresview.gcm.R;
import com.velvalia.main.ActivityMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.CloudWebServer;

@RunWith(RobolectricTestRunner.class)
public class CloudStorageWebTest {
	CloudWebServer server;

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("cloud.web.base");
	}

	@Test
	public void doneUrlSavesTheSignInAndReturnsToTheCameraList() throws Exception {
		server = new CloudWebServer(0);
		server.addAccount("user", "secret");
		System.setProperty("cloud.web.base", "http://127.0.0.1:" + server.getPort());
		// cloud.web.base is set before this call, so the URLs built from here on point at the
		// local server.
		JswOmgWebController web = JswOmgWebController.getWebController(RuntimeEnvironment.getApplication(),
				RuntimeEnvironment.getApplication().getString(R.string.config_cloud_server_domain));
		web.setDid("DOAB-123456-ABCDE");
		CloudStorageWeb activity = Robolectric.buildActivity(CloudStorageWeb.class,
				new Intent().putExtra("loadUrl", web.getCloudServiceLoginUrl())).setup().get();
		WebView webView = activity.findViewById(R.id.webview);
		assertEquals(web.getCloudServiceLoginUrl(), shadowOf(webView).getLastLoadedUrl());

		// what the sign-in page does when the user signs in: the device list with the session
		HttpURLConnection signIn = (HttpURLConnection) new URL(web.getCloudServiceLoginUrl()
				.replace("/web/login", "/web/signin") + "&account=user&pw=secret").openConnection();
		// Redirects are not followed, so the Location header can be read.
		signIn.setInstanceFollowRedirects(false);
		// Swapping its path to /web/done gives the URL the client must intercept; true means the
		// WebView does not load it.
		String done = signIn.getHeaderField("Location").replace("/web/devlist", "/web/done");
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, done));
		// Up to 50 rounds of 100 ms sleep and looper idling, about 5 s, for the sign-in to be
		// saved in the background.
		for (int i = 0; i < 50 && !web.isLogined(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(web.isLogined());
		assertTrue(activity.isFinishing());

		Intent complete = shadowOf(activity).getNextStartedActivity();
		assertEquals(CloudSetupCompleteActivity.class.getName(), complete.getComponent().getClassName());
		CloudSetupCompleteActivity last = Robolectric.buildActivity(CloudSetupCompleteActivity.class, complete).setup().get();
		// Next on the completion screen ends the flow at the camera list, started with add_camera
		// set to true.
		last.findViewById(R.id.btnNext).performClick();
		Intent list = shadowOf(last).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), list.getComponent().getClassName());
		assertTrue(list.getBooleanExtra("add_camera", false));
	}
}
