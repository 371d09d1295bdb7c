/*
 * Receives Firebase Cloud Messaging pushes and, when the user's notification preference is on,
 * turns each data payload into either a notification-bar entry or a full-screen dialog activity.
 * onMessageReceived hands the payload bundle to generateNotification. That method reads device and
 * event fields through NotificationParser and picks a path from the event type, the device model's
 * audio support, the message age and whether the app is in the foreground. showNotification
 * depends on buildCustomView having just refreshed the static notificationBuilder, and it shares
 * static notification-id and last-sound-time counters across instances.
 */
package com.velvalia.app02hd;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;

import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.velvalia.main.ActivityLiveView;
import com.velvalia.main.ActivityMain;
import com.velvalia.main.ActivityNotificationDialog;
import com.velvalia.main.ActivityScLiveView;
import com.velvalia.main.ActivitySplash;
import com.velvalia.main.MainApplication;
import com.velvalia.main.NotificationParser;
import com.smartwares.smartwaresview.gcm.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final static String logTag = MyFirebaseMessagingService.class.getSimpleName();
    private MainApplication mainApplication = null;

    /**
     * Compared with the payload's event_type; a match only stores the message as pending in
     * ActivityNotificationDialog and shows nothing.
     */
    private String cancelAudioEventType = "94";
    /**
     * A match on this value, for a device model that supports audio notifications, makes the
     * message eligible for the dialog path.
     */
    private String enterAudioEventType = "44";
    private ModelHelperSDK audioNotificationHelper = null;

    /**
     * Shared formatter for the sent-time suffix; its time zone is reset to the default before each
     * use so a change of device zone is picked up.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Context context = getApplicationContext();
        Log.d(logTag, "From: " + remoteMessage.c());

        // Check if message contains a data payload.
        if (remoteMessage.b().size() > 0) {
            Bundle bundle = remoteMessage.e().getExtras();
            DebugName.Debug(DebugName.AUDIO_NOTIFICATION, "onMessage", logTag, "message="+bundle);
            Log.v("hsc", "message="+bundle);
            // Cached after the first message so the application lookup happens once per service
            // instance.
            if(mainApplication == null) mainApplication = (MainApplication) getApplication();
            String switchText = mainApplication.getPreference("key_gcm_notification_switch");
            // Notifications are generated only when the stored switch preference equals value_on;
            // any other value drops the payload silently.
            if(switchText.equals("value_on")) {
                generateNotification(context, bundle);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.d() != null) {
            Log.d(logTag, "Message Notification Body: " + remoteMessage.d().a());
        }
    }

    /**
     * Called with the refreshed token.
     */
    @Override
    public void b(String newToken) {
        Log.d(logTag, "Refreshed token: " + newToken);

        sendTokenToServer(newToken);
    }

    // The token is not forwarded anywhere.
    private void sendTokenToServer(String token) {
    }

    /**
     * Create and show a notification for the received FCM message.
     *
     * @param bundle FCM message body received.
     */
    private void generateNotification(Context context, Bundle bundle) {
        Log.d(logTag, "generateNotification, bundle="+bundle);

        // Any exception from parsing or posting is caught and printed, so a malformed payload
        // shows nothing instead of ending the service call with an error.
        try {
            NotificationParser nt = new NotificationParser(context, bundle);

            String strMsg = nt.buildMessage();
            String msg = bundle.getString("msg", "no message");
            String deviceType = bundle.getString("device_type", "unknow camera");
            String sysName = nt.getSystemName();
            String sysDid = nt.getDeviceId();
            // Defaults to "0" when absent, which matches neither event type and so always ends in
            // a plain notification-bar entry.
            String eventType = bundle.getString("event_type", "0");
            boolean receiveNotification = eventType.equals(cancelAudioEventType);
            boolean createNotification = eventType.equals(enterAudioEventType);

            DebugName.Debug(DebugName.AUDIO_NOTIFICATION, "generateNotification", logTag, "cancelAudioNotification="+receiveNotification+" enterAudioNotification="+createNotification);

            if(sysName.equals(null)) return;

            if(receiveNotification) {
                ActivityNotificationDialog.setPendingMessage(sysDid, strMsg);
                return;
            }

            // Check whether the notification needs to start the dialog
            audioNotificationHelper = new ModelHelperSDK(deviceType);
            long sentTime = nt.getSentTime();
            // The sent time is appended only when a record file exists and the payload carried a
            // positive time.
            if(ActivityMain.hasRecordFile() && sentTime > 0) {
                timeFormat.setTimeZone(TimeZone.getDefault());
                strMsg += "(sent time: "+timeFormat.format(sentTime)+")";
            }
            // Routing: an audio-capable device with the enter event type goes to the age and
            // foreground checks, and every other message goes straight to the notification bar.
            if (audioNotificationHelper.isSupportAudioNotification() && createNotification) {

                // Notifications sent a minute or more ago only go to the notification bar
                if(isOlderThanOneMinute(sentTime)) {
                    showNotification(context, strMsg, sysDid);
                    return;
                }

                // Only a background app gets the dialog, with activate called for the device
                // before the dialog starts; a foreground app gets a bar entry instead.
                if (!isAppInForeground(context)) {
                    ActivityNotificationDialog.activate(sysDid);
                    startNotificationDialog(context, sysDid, sysName, msg);
                } else {
                    showNotification(context, strMsg, sysDid);
                }

            } else {
                showNotification(context, strMsg, sysDid);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the absolute difference, so a sent time a minute or more in the future also counts as
     * old, and a sentTime of 0 is measured from the epoch and is always old. Example: 59,999 ms
     * apart gives false, 60,000 ms gives true.
     */
    private boolean isOlderThanOneMinute(long sentTime) {
        long currentTime = System.currentTimeMillis();
        return Math.abs(currentTime - sentTime) >= 1*60*1000;
    }

    /**
     * Returns true only if some running process named exactly like this package reports
     * IMPORTANCE_FOREGROUND; a null process list is treated as background.
     */
    private boolean isAppInForeground(Context myContext) {
        ActivityManager activityManager = (ActivityManager) myContext.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = myContext.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaced by buildCustomView on every call and read by showNotification right after, so the
     * two must run in that order.
     */
    static NotificationCompat.Builder notificationBuilder;
    /**
     * Next notification id and PendingIntent request code; it cycles through 101 to 151.
     */
    static int notificationId = 101;
    /**
     * Time the last notification played its defaults; shared across instances for the two-second
     * quiet window.
     */
    private static long lastNotificationTime = 0;

    private void showNotification(Context context, String str, String sysDid)
    {
        DebugName.Debug(DebugName.AUDIO_NOTIFICATION, "showMeaasgeOnNotificationBar", logTag, "str="+str);

        // Must come first: besides returning the view, this rebuilds notificationBuilder, whose
        // splash content intent is replaced just below.
        RemoteViews contentView = buildCustomView(context, str);

        Intent ivLive;
        if (P2PDev.checkOvSerial(sysDid))
            ivLive = new Intent(context, ActivityScLiveView.class);
        else
            ivLive = new Intent(context, ActivityLiveView.class);
        Bundle bundle =new Bundle();
        bundle.putString("sysDID", sysDid);
        ivLive.putExtras(bundle);
        // Using notificationId as the request code keeps each shown notification's PendingIntent
        // distinct, so FLAG_UPDATE_CURRENT does not overwrite the sysDID extra of another one
        // still in the bar.
        PendingIntent intent =PendingIntent.getActivity(context, notificationId, ivLive, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(intent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = notificationBuilder.build();
        n.contentView = contentView;
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.flags |= Notification.FLAG_SHOW_LIGHTS;

        long now = System.currentTimeMillis();
        // Notifications within two seconds of the last sounding one are posted silently, and
        // lastNotificationTime moves only when one sounds. Example: sound at 0 s, silent at 1.5 s,
        // sound again at 2.5 s because the reference is still 0 s.
        if(Math.abs(now-lastNotificationTime) < 2*1000) {
            n.defaults = 0; // silent
        } else {
            n.defaults = Notification.DEFAULT_ALL;
            lastNotificationTime = now;
        }

        // Android O and later post through a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance=  NotificationManager.IMPORTANCE_DEFAULT;
            String CHANNEL_ID = "Notify";
            // Registering the channel on every post is allowed; creating an existing channel id
            // again does not add a second channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getText(R.string.event_notification_channel).toString(), importance);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
            // This path builds its own copy of the custom view; contentView from buildCustomView
            // is attached only on the older path.
            RemoteViews mContentView = new RemoteViews(context.getPackageName(), R.layout.view_custom);
            String notification_title = context.getString(R.string.app_name);
            mContentView.setImageViewResource(R.id.custom_icon, R.drawable.ntf_alert);
            mContentView.setTextViewText(R.id.tv_custom_title, notification_title);
            mContentView.setTextViewText(R.id.tv_custom_content, str);
            Time t = new Time(Time.getCurrentTimezone());
            t.setToNow();
            mContentView.setTextViewText(R.id.tv_custom_time,  t.format("%Y/%m/%d %H:%M"));

            Notification.Builder mNotify = new Notification.Builder(this, CHANNEL_ID);
            mNotify.setContent(mContentView);
            mNotify.setContentIntent(intent);
            mNotify.setWhen(System.currentTimeMillis());
            mNotify.setTicker(notification_title);
            mNotify.setPriority(Notification.PRIORITY_DEFAULT);
            mNotify.setOngoing(false);
            mNotify.setSmallIcon(R.drawable.ntf_alert);
            mNotify.setContentIntent(intent);

            Notification notification = mNotify.build();
            // Copies the auto-cancel, lights and sound decisions computed for n onto the
            // channel-based notification.
            notification.flags = n.flags;
            notification.defaults = n.defaults;

            notificationManager.notify(notificationId++, notification);
        } else {
            notificationManager.notify(notificationId++, n);
        }
        // Wraps after posting: id 151 is used, the counter becomes 152, and it resets to 101.
        if (notificationId > (101 + 50))
            notificationId = 101;
    }

    private void startNotificationDialog(Context context, String sysDid, String devName, String notifyMessage) {
        DebugName.Debug(DebugName.AUDIO_NOTIFICATION, "showGettingNotificationActivity", logTag);
        Intent intent = new Intent(this, ActivityNotificationDialog.class);
        // NEW_TASK is required to start an activity from a service context; CLEAR_TOP finishes
        // activities above an existing dialog in the task instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("sysName", devName);
        bundle.putString("notifyMessage", notifyMessage);
        bundle.putString("sysDID", sysDid);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Builds the custom layout with app name, icon, message and the current local time as
     * year/month/day hour:minute, and replaces the static notificationBuilder with one carrying
     * that view and a default intent to ActivitySplash.
     */
    private RemoteViews buildCustomView(Context context, String str) {
        RemoteViews mContentView = new RemoteViews(context.getPackageName(), R.layout.view_custom);
        String notification_title = context.getString(R.string.app_name);
        mContentView.setImageViewResource(R.id.custom_icon, R.drawable.ntf_alert);
        mContentView.setTextViewText(R.id.tv_custom_title, notification_title);
        mContentView.setTextViewText(R.id.tv_custom_content, str);
        Time t = new Time(Time.getCurrentTimezone());
        t.setToNow();
        mContentView.setTextViewText(R.id.tv_custom_time,  t.format("%Y/%m/%d %H:%M"));

        Intent notificationIntent = new Intent(context, ActivitySplash.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContent(mContentView);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setTicker(notification_title);
        notificationBuilder.setPriority(0);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setSmallIcon(R.drawable.ntf_alert);
        return mContentView;
    }
}
