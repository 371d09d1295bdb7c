/*
 * Runs the cloud web flow against a local CloudWebServer. It rewrites the controller's login URL
 * into a sign-in request carrying credentials, follows the redirect by hand to a bind request for
 * drive 2, and checks that the final redirect is recognised as the setup-done URL.
 * saveWebInfoAndLogin with that URL must then report success through the listener. getDriveObject
 * must return a bound Dropbox drive for the DID that was bound, and an unbound result once the DID
 * changes.
 */
package com.lorsatec.sdk.cloud.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsatec.sdk.cloud.drive.DriveObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.CloudWebServer;

@RunWith(RobolectricTestRunner.class)
public class JswOmgWebControllerTest {
    private CloudWebServer server;

    /**
     * Clears cloud.web.base so later tests are not pointed at a stopped server.
     */
    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("cloud.web.base");
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, idling the main looper each round so
     * callbacks posted there can run. It returns quietly on timeout and leaves the failure to the
     * next assertion.
     */
    private static void await(Object[] box) throws InterruptedException {
        for (int i = 0; i < 100 && box[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void signInThroughPagesThenDriveObjectOfBoundDid() throws Exception {
        server = new CloudWebServer(0);
        server.addAccount("user", "secret");
        // Set before the controller is obtained, so that its URLs point at the local server's
        // port.
        System.setProperty("cloud.web.base", "http://127.0.0.1:" + server.getPort());
        JswOmgWebController ctrl = JswOmgWebController.getWebController(RuntimeEnvironment.getApplication(), "unused");
        ctrl.setDid("CAM-000001");

        // sign in on the login page the controller builds, bind the DID to Dropbox: the page ends at the done URL
        HttpURLConnection c = (HttpURLConnection) new URL(ctrl.getCloudServiceLoginUrl().replace("/web/login", "/web/signin")
                + "&account=user&pw=secret").openConnection();
        // With redirects off, the Location header of the sign-in response can be read and turned
        // from the devlist path into the bind path.
        c.setInstanceFollowRedirects(false);
        HttpURLConnection bind = (HttpURLConnection) new URL(c.getHeaderField("Location").replace("/web/devlist", "/web/bind")
                + "&drive=2").openConnection();
        bind.setInstanceFollowRedirects(false);
        String done = bind.getHeaderField("Location");
        assertTrue(ctrl.isCloudSetupDoneUrl(done));

        // A one-element array lets the anonymous listener store its outcome for await to see.
        final Object[] login = new Object[1];
        ctrl.setListener(new OnOmgWebListener() {
            public void onLoginFail(JswOmgWebFailEnum e) { login[0] = e; }
            public void onLoginSuccess() { login[0] = JswOmgWebFailEnum.SUCCESS; }
        });
        ctrl.saveWebInfoAndLogin(done);
        await(login);
        assertEquals(JswOmgWebFailEnum.SUCCESS, login[0]);
        assertTrue(ctrl.isLogined());

        final Object[] drive = new Object[1];
        ctrl.getDriveObject(d -> drive[0] = d);
        await(drive);
        DriveObject d = (DriveObject) drive[0];
        assertEquals(DriveObject.DID_BIND, d.getBindingType());
        assertEquals("Dropbox", d.getBindingDrive());
        assertEquals("rt-CAM-000001", d.getDriveToken());

        ctrl.setDid("CAM-000002");
        // Reset so await waits for the new callback and does not return at once on the earlier
        // drive object.
        drive[0] = null;
        ctrl.getDriveObject(o -> drive[0] = o);
        await(drive);
        assertEquals(DriveObject.DID_UNBIND, ((DriveObject) drive[0]).getBindingType());
    }
}
