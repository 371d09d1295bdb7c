/*
 * Drives MyFirebaseMessagingService with data messages about a camera stored in the database, and
 * checks what the service starts or posts. storeCamera inserts one TabCameras row whose dev_id1
 * holds the encoded DID. Every message carries that DID at the start of msg. deliver builds the
 * message bundle and hands it to onStartCommand of a freshly created service. One test follows a
 * doorbell event through the call screen to live view; the other checks the notification a plain
 * event posts.
 */
package com.velvalia.app02hd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lorsatec.sdk.database.DatabaseHelper;
import com.smartwares.smartwaresview.gcm.R;
import com.velvalia.main.ActivityLiveView;
import com.velvalia.main.ActivityNotificationDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    static final String DID = "ABCD-123456-ABCDE";
    Application app;

    @Before
    public void storeCamera() {
        app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("cam_name", "Front door");
        // The id is stored in encoded form, matching how the other tests write dev_id1 through
        // DatabaseHelper.
        values.put("dev_id1", DatabaseHelper.encodeString(DID));
        DatabaseHelper.insert(app, "TabCameras", values);
    }

    // as the push service delivers a data message: the service is started with it
    void deliver(String eventType, String deviceType) {
        Bundle data = new Bundle();
        data.putString("msg", DID + " event");
        data.putString("event_type", eventType);
        data.putString("device_type", deviceType);
        // Stamped with the current time, so the message looks just sent.
        data.putLong("google.sent_time", System.currentTimeMillis());
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onStartCommand(new Intent().putExtras(data), 0, 1);
    }

    @Test
    public void doorbellOpensTheCallScreenAndOpenStartsLiveView() {
        // No running processes are reported, the state in which this test expects the doorbell
        // event to open the call screen directly.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        // Event type 44 from an RVDP-ES model is the case expected to start
        // ActivityNotificationDialog rather than post a notification.
        deliver("44", "RVDP-ES");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityNotificationDialog.class.getName(), call.getComponent().getClassName());

        // The dialog is built from the very intent the service started, so it receives the extras
        // the service put there.
        ActivityNotificationDialog dialog = Robolectric.buildActivity(ActivityNotificationDialog.class, call).setup().get();
        // The name shown comes from the stored row, matched through the DID in msg.
        assertEquals("Front door", ((TextView) dialog.findViewById(R.id.txvDeviceName)).getText().toString());
        dialog.findViewById(R.id.btnOpen).performClick();
        Intent live = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityLiveView.class.getName(), live.getComponent().getClassName());
        assertEquals(DID, live.getStringExtra("sysDID"));
        // The default of 0 makes a missing EnterLiveViewType extra fail this check.
        assertEquals(1, live.getIntExtra("EnterLiveViewType", 0));
    }

    @Test
    public void plainEventPostsANotificationForTheCamera() {
        deliver("1", "WAPP-CS");
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification: a plain event posts one and starts no activity.
        assertEquals(1, posted.size());
        // getSavedIntent unwraps the intent inside the notification's PendingIntent, the one a tap
        // on it would send.
        Intent live = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(ActivityLiveView.class.getName(), live.getComponent().getClassName());
        assertEquals(DID, live.getStringExtra("sysDID"));
    }
}
