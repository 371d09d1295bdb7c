/*
 * Shows a full-screen incoming doorbell call for one device, with ringing, vibration and an
 * animation. The call ends when the user opens the live view, dismisses it, or 60 timer ticks
 * pass. Callers must call activate() before starting it, because onStart sends the user to
 * ActivityMain whenever the static active flag is false. Static fields let other code reach the
 * running screen: setPendingMessage records a message for the device currently shown, and the
 * timer callback turns that message, or the unanswered timeout, into a system notification and
 * then finishes. Alerts start in onResume and stop in onPause.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lorsatec.sdk.general.TimerRefresh;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.smartwares.smartwaresview.gcm.R;

public class ActivityNotificationDialog extends Activity implements TimerRefresh.IUpdate {
    private static final String TAG = ActivityNotificationDialog.class.getSimpleName();
    /**
     * onStart redirects to ActivityMain when this is false; it is cleared on dismiss, on timeout,
     * on stop while unlocked, and in onDestroy.
     */
    public static boolean active = false;
    /**
     * Cleared by the live view when it opens.
     */
    public static boolean cancelOthersAudio = false;
    /**
     * Set by setPendingMessage and read on the next timer tick; activate clears it so a stale
     * message is not shown for a new call.
     */
    private static boolean pendingMessageSet = false;
    /**
     * True while a new launch is arriving; onRestart only clears active when this is false, and
     * onStop resets it.
     */
    private static boolean newIntentReceived = false;
    /**
     * DID of the device on screen. It is set from the intent extras and cleared in onDestroy or at
     * tick 60; setPendingMessage accepts messages only for this ID.
     */
    private static String currentDeviceId = null;
    private static String pendingMessage = null;
    /**
     * Request code for the notification's PendingIntent, so each new one replaces the previous
     * one.
     */
    private int notificationId = 101;
    /**
     * Counts ticks only while the timer runs between onResume and onPause; it is reset only when a
     * new call arrives, so a pause does not restart the 60-tick countdown.
     */
    private int ringTicks = 0;
    /**
     * Only while this stays true does tick 60 post the "no one answered" notification; open,
     * close, a pending message or saving state while unlocked all clear it.
     */
    private boolean awaitingAnswer = true;
    private TimerRefresh refreshTimer = new TimerRefresh(this);
    private String deviceId;
    private String deviceName;
    private Button openButton;
    private Button closeButton;
    private TextView deviceNameView;
    private Ringtone ringtone;
    private AnimationDrawable callingDrawable;
    private ImageView callingImage;
    private Vibrator vibrator;
    private PowerManager.WakeLock wakeLock;
    View.OnClickListener openClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            awaitingAnswer = false;
            gotoLiveView();
        }
    };

    /**
     * Needs a non-null extras bundle and an already bound deviceNameView, so bindViews must run
     * before startAlert.
     */
    private void loadIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        this.deviceName = bundle.getString("sysName", null);
        this.deviceId = bundle.getString("sysDID", null);
        currentDeviceId = this.deviceId;
        bundle.getString("notifyMessage", null);
        this.deviceNameView.setText(this.deviceName);
    }

    private void gotoMain() {
        finish();
        DebugName.Debug(DebugName.AUDIO_NOTIFICATION, "gotoActivityMain", "ActivityNotificationDialog");
        startActivity(new Intent(this, ActivityMain.class));
    }

    /**
     * When checkOvSerial accepts the DID, ActivityScLiveView is started, otherwise
     * ActivityLiveView. The DID and EnterLiveViewType 1 are passed along, and this dialog then
     * finishes.
     */
    private void gotoLiveView() {
        DebugName.Debug(DebugName.AUDIO_NOTIFICATION, "gotoSpecificLiveView", "ActivityNotificationDialog");
        Intent intent;
        if (P2PDev.checkOvSerial(deviceId)) {
            intent = new Intent(this, ActivityScLiveView.class);
        } else {
            intent = new Intent(this, ActivityLiveView.class);
        }
        // CLEAR_TOP reuses an instance of the target already in the task by removing the
        // activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        bundle.putString("sysDID", deviceId);
        bundle.putInt("EnterLiveViewType", 1);
        intent.putExtras(bundle);

        startActivity(intent);
        finish();
    }

    private void startCallingAnimation() {
        callingDrawable = (AnimationDrawable) getResources().getDrawable(R.anim.audio_notification_calling_ver2);
        callingImage.setImageDrawable(callingDrawable);
        callingDrawable.start();
    }

    private void playRingtone() {
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        // null when the phone has no default ringtone that can be played
        if (ringtone != null) {
            ringtone.play();
        }
    }

    private void startVibration() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Off and on durations in ms: wait 1000, buzz 10, pause 100, buzz 100. Repeat index 0
        // loops the whole pattern until stopAlerts cancels it.
        long[] pattern = {1000, 10, 100, 100};
        vibrator.vibrate(pattern, 0);
    }

    /**
     * Runs both at creation and on every new intent, so a second call re-reads the extras into the
     * same screen.
     */
    private void startAlert() {
        acquireScreenWakeLock();
        loadIntentExtras();
    }

    /**
     * Relies on onResume having created the drawable and the vibrator; before the first onResume
     * these fields are null. The ringtone stays null where the phone has no default ringtone.
     */
    private void stopAlerts() {
        if (callingDrawable.isRunning()) {
            callingDrawable.stop();
        }
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    /**
     * The window flags let the dialog show over the keyguard and turn the screen on. The wake lock
     * has no timeout and is released in onPause, or in onDestroy if onPause never ran.
     */
    private void acquireScreenWakeLock() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ScreenOn");
        wakeLock.acquire();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onCreate", "ActivityNotificationDialog");
        setContentView(R.layout.activity_get_notification_ver2);
        bindViews();
        startAlert();
    }

    protected void onDestroy() {
        super.onDestroy();
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onDestroy", "ActivityNotificationDialog");
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        currentDeviceId = null;
        active = false;
    }

    /**
     * Key code 4 is the back key. It is routed through the close button so back acts like Close,
     * and default handling still runs afterwards.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4 && closeButton != null) {
            closeButton.callOnClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * setIntent makes loadIntentExtras read the new intent's extras instead of the original launch
     * intent.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onNewIntent", "ActivityNotificationDialog");
        setIntent(intent);
        newIntentReceived = true;
        ringTicks = 0;
        startAlert();
    }

    protected void onPause() {
        super.onPause();
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onPause", "ActivityNotificationDialog");
        refreshTimer.stopTimer();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        stopAlerts();
    }

    /**
     * When the phone is unlocked and no new call arrived, clearing active makes the following
     * onStart send the user to ActivityMain instead of showing a stale call.
     */
    protected void onRestart() {
        super.onRestart();
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onRestart", "ActivityNotificationDialog");
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        boolean locked = keyguardManager.inKeyguardRestrictedInputMode();
        Log.v(TAG, "isPhoneLocked = " + locked);
        if (!locked && !newIntentReceived) {
            active = false;
        }
    }

    protected void onResume() {
        super.onResume();
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onResume", "ActivityNotificationDialog");
        // Restarted on every resume; it pairs with onPause, which stops the timer and the alerts.
        refreshTimer.startTimer(1000);
        startCallingAnimation();
        playRingtone();
        startVibration();
    }

    /**
     * Saving state while unlocked abandons the call: the timeout notification is suppressed,
     * active is cleared and the task goes to the back.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (!keyguardManager.inKeyguardRestrictedInputMode()) {
            awaitingAnswer = false;
            active = false;
            moveTaskToBack(true);
        }
    }

    protected void onStart() {
        super.onStart();
        if (!active) {
            gotoMain();
        }
    }

    /**
     * On the lock screen the dialog stays alive across stop; when unlocked it is finished.
     */
    protected void onStop() {
        super.onStop();
        DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onStop", "ActivityNotificationDialog");
        newIntentReceived = false;
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (!keyguardManager.inKeyguardRestrictedInputMode()) {
            active = false;
            finish();
        }
    }

    /**
     * At tick 60 with awaitingAnswer true, "<name> - no one answered…" is posted and the screen
     * finishes. On any other tick, a pending message is posted instead. For example, a
     * setPendingMessage call at tick 25 is shown on tick 26. After tick 60 only pending messages
     * are checked.
     */
    public void onTimerUpdate() {
        ringTicks++;
        if (ringTicks == 60) {
            currentDeviceId = null;
            if (awaitingAnswer) {
                String message = deviceName + " - " + getString(R.string.no_one_answered_the_doorbell);
                showNotification(message);
                active = false;
                moveTaskToBack(true);
                finish();
            }
        } else if (pendingMessageSet) {
            awaitingAnswer = false;
            showNotification(pendingMessage);
            moveTaskToBack(true);
            finish();
        }
    }

    /**
     * Builds a custom-layout notification with the app name as title, the message, and the local
     * time as year/month/day hour:minute. Tapping it opens the same live view that gotoLiveView
     * picks, but with only the DID as extra.
     */
    private void showNotification(String message) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.view_custom);
        String title = getString(R.string.app_name);
        remoteViews.setImageViewResource(R.id.custom_icon, R.drawable.ntf_alert);
        remoteViews.setTextViewText(R.id.tv_custom_title, title);
        remoteViews.setTextViewText(R.id.tv_custom_content, message);
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        remoteViews.setTextViewText(R.id.tv_custom_time, time.format("%Y/%m/%d %H:%M"));

        Intent intent;
        if (P2PDev.checkOvSerial(deviceId)) {
            intent = new Intent(this, ActivityScLiveView.class);
        } else {
            intent = new Intent(this, ActivityLiveView.class);
        }
        Bundle bundle = new Bundle();
        bundle.putString("sysDID", deviceId);
        intent.putExtras(bundle);

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this request code so the new
        // extras take effect.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android O a channel is required; creating the "Notify" channel again on each call
        // is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Notify";
            CharSequence name = getText(R.string.event_notification_channel);
            NotificationChannel channel = new NotificationChannel(channelId, name.toString(), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(this, channelId);
            builder.setContent(remoteViews);
            builder.setContentIntent(pendingIntent);
            builder.setWhen(System.currentTimeMillis());
            builder.setTicker(title);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            builder.setOngoing(false);
            builder.setSmallIcon(R.drawable.ntf_alert);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            notification.defaults = -1;
            // The fixed id 102 makes a later notification from this screen replace the earlier
            // one.
            notificationManager.notify(102, notification);
        } else {
            Notification notification = new Notification.Builder(this)
                    .setContent(remoteViews)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ntf_alert)
                    .setWhen(System.currentTimeMillis())
                    .build();
            notification.defaults = -1;
            notificationManager.notify(102, notification);
        }
    }

    /**
     * Sets active so onStart keeps the dialog, sets newIntentReceived so onRestart keeps it, and
     * clears any stale pending message.
     */
    public static void activate(String deviceId) {
        active = true;
        pendingMessageSet = false;
        newIntentReceived = true;
    }

    private void bindViews() {
        deviceNameView = (TextView) findViewById(R.id.txvDeviceName);
        callingImage = (ImageView) findViewById(R.id.imgvCalling);
        openButton = (Button) findViewById(R.id.btnOpen);
        openButton.setOnClickListener(openClickListener);
        closeButton = (Button) findViewById(R.id.btnClose);
        // Marks the call as handled and inactive, so neither the timeout notification nor the
        // onStart redirect happens later.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                awaitingAnswer = false;
                active = false;
                moveTaskToBack(true);
                finish();
            }
        });
    }

    /**
     * Null IDs and IDs other than the one on screen are ignored; a message for device A while
     * device B rings is dropped.
     */
    public static void setPendingMessage(String deviceId, String message) {
        if (deviceId != null && deviceId.equals(currentDeviceId)) {
            pendingMessageSet = true;
            pendingMessage = message;
        }
    }
}
