/*
 * Stores two cameras in TabCameras, calls regGCM and inspects the requests recorded by a local
 * PushServer that push.server.url points to. It expects a reg_client request carrying the
 * registration id, the package name and the device's unique id. It also expects a reg_mapping
 * request listing both DIDs and both names, comma-joined in insertion order.
 */
package com.lorsatec.sdk.push;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import com.lorsatec.sdk.activity.helper.MainHelper;
import com.lorsatec.sdk.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import standin.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushServerRegistrationTest {

    /**
     * dev_id1 is stored in DatabaseHelper's encoded form, while the mapping request is expected to
     * carry the plain DID.
     */
    private static void addCamera(Context context, String name, String did) {
        ContentValues values = new ContentValues();
        values.put("cam_name", name);
        values.put("dev_id1", DatabaseHelper.encodeString(did));
        DatabaseHelper.insert(context, "TabCameras", values);
    }

    @Test
    public void registrationSendsClientAndMappingWithTheStoredCameras() throws Exception {
        PushServer server = new PushServer(0);
        System.setProperty("push.server.url", "http://127.0.0.1:" + server.getPort());
        try {
            Context context = RuntimeEnvironment.getApplication();
            addCamera(context, "Front door", "ABCD-123456-ABCDE");
            addCamera(context, "Garden", "EFGH-654321-FGHIJ");
            MainHelper helper = new MainHelper(context);
            helper.regGCM("https://push-server.example");
            // Runs work that regGCM posted to the main thread.
            ShadowLooper.idleMainLooper();
            List<Map<String, String>> requests = server.getRequests();
            // Waits up to 100 rounds of 50 ms for two requests. If fewer arrive, requests.get(1)
            // below fails the test.
            for (int i = 0; i < 100 && requests.size() < 2; i++) {
                Thread.sleep(50);
            }
            // The two requests may arrive in either order, so the client request is picked by its
            // cmd and the other one is taken as the mapping.
            Map<String, String> client = requests.get(0).get("cmd").equals("reg_client") ? requests.get(0) : requests.get(1);
            // == works here because client is one of the same two map objects.
            Map<String, String> mapping = requests.get(0) == client ? requests.get(1) : requests.get(0);
            assertEquals(ServerUtilities.regId, client.get("token"));
            assertEquals(context.getPackageName(), client.get("appid"));
            assertEquals(new DeviceUniqueID(context).getPreference(DeviceUniqueID.KEY_UNIQUE_ID), client.get("cuid"));
            assertEquals("reg_mapping", mapping.get("cmd"));
            // Joined with commas and no spaces, in the order the rows were inserted.
            assertEquals("ABCD-123456-ABCDE,EFGH-654321-FGHIJ", mapping.get("did"));
            assertEquals("Front door,Garden", mapping.get("alias"));
        } finally {
            server.stop();
            System.clearProperty("push.server.url");
        }
    }
}
