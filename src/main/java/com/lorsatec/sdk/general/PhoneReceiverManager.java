/*
 * Routes call audio between the speaker and the earpiece, and blanks the screen while the phone is
 * held near the face during a call. start switches the audio system into communication mode,
 * applies the stored output choice, and listens for headset-plug broadcasts and, for audio calls,
 * for proximity events. stop undoes each of these and restores the audio mode and speakerphone
 * state captured at construction. The proximity listener acquires or releases a proximity wake
 * lock, and setAudioOutputState lets the caller switch between speaker and earpiece mid-call, with
 * changes reported to an optional listener.
 */
package com.lorsatec.sdk.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.PowerManager;

public final class PhoneReceiverManager {
    /**
     * These three codes are the only values changeAudioOutput acts on; any other int is ignored
     * without updating state or notifying the listener.
     */
    public static final int AUDIO_OUTPUT_SPEAKER = 0;//扬声器
    public static final int AUDIO_OUTPUT_RECEIVER = 1;//听筒
    public static final int AUDIO_OUTPUT_HEADSET = 2;//耳机

    public static final Companion Companion = new Companion();

    private Context context;
    private AudioManager audioManager;

    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor;

    /**
     * Captured once in init, before start changes anything, so that stop can put back the mode
     * that was active before the call.
     */
    private Integer originalAudioMode;//AudioManager的原模式
    private boolean originalSpeakerphoneOn;//原扬声器开关状态
    /**
     * Defaults to 0, which is AUDIO_OUTPUT_SPEAKER, so the first start turns the speakerphone on
     * unless setAudioOutputState chose the earpiece beforehand.
     */
    private int currentAudioOutput;
    private OnAudioOutputChangeListener onAudioOutputChangeListener;

    public PhoneReceiverManager(Context context) {
        this.context = context;
        this.init();
    }

    /**
     * Switches the speakerphone for the code, then records the code as current and notifies the
     * listener; an unknown code leaves through the default branch before either happens, so
     * currentAudioOutput only ever holds one of the three codes.
     */
    private void changeAudioOutput(int audioOutput) {
        switch (audioOutput) {
            case AUDIO_OUTPUT_HEADSET: {
                changeToHeadset();
                break;
            }
            case AUDIO_OUTPUT_RECEIVER: {
                changeToReceiver();
                break;
            }
            case AUDIO_OUTPUT_SPEAKER: {
                changeToSpeaker();
                break;
            }
            default: {
                return;
            }
        }

        this.currentAudioOutput = audioOutput;

        if (this.onAudioOutputChangeListener != null) {
            this.onAudioOutputChangeListener.onChange(audioOutput);
        }
    }

    /**
     * Does the same as changeToReceiver; the two outputs differ only in the code that
     * changeAudioOutput records and reports.
     */
    private void changeToHeadset() {
        this.audioManager.setSpeakerphoneOn(false);
    }

    private void changeToReceiver() {
        this.audioManager.setSpeakerphoneOn(false);
    }

    private void changeToSpeaker() {
        this.audioManager.setSpeakerphoneOn(true);
    }

    private void init() {
        this.initAudioManagerAndHeadsetConnection();
        this.initPowerManagerAndProximitySensor();
    }

    @SuppressWarnings("deprecation")
    private void initAudioManagerAndHeadsetConnection() {
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.originalAudioMode = this.audioManager.getMode();
        this.originalSpeakerphoneOn = this.audioManager.isSpeakerphoneOn();
    }

    @SuppressWarnings("deprecation")
    private void initPowerManagerAndProximitySensor() {
        this.powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        // A PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen off while the sensor reports something
        // near and the lock is held, so setScreenOff and setScreenOn only need to acquire and
        // release it.
        this.wakeLock = this.powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "JSW");

        this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        // Null on devices without a proximity sensor; registering and unregistering then do
        // nothing, so the screen is never blanked.
        this.proximitySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * 注册AudioManager和耳机连接器广播接收器
     */
    @SuppressWarnings("deprecation")
    private void registerAudioManagerAndHeadsetConnection() {
        this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        // Any output other than speaker, including a previously recorded headset, is reset to the
        // earpiece here.
        if (this.currentAudioOutput == AUDIO_OUTPUT_SPEAKER) {
            this.changeAudioOutput(AUDIO_OUTPUT_SPEAKER);
        } else {
            this.changeAudioOutput(AUDIO_OUTPUT_RECEIVER);
        }

        // The headset-plug broadcast is sticky, so registering delivers the current plug state at
        // once; a headset that is already plugged in moves a speaker call to the headset straight
        // away.
        this.context.registerReceiver(this.headsetConnectionReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    /**
     * 注册距离传感器事件
     */
    private void registerProximitySensor() {
        if (this.proximitySensor != null) {
            try {
                // Removing the listener first keeps repeated registration, such as start followed
                // by setAudioOutputState with the earpiece, from adding it twice; a failure here
                // is ignored.
                this.sensorManager.unregisterListener(this.proximitySensorEventListener, this.proximitySensor);
            } catch (Exception e) {

            }
            this.sensorManager.registerListener(this.proximitySensorEventListener, this.proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @SuppressWarnings("deprecation")
    private void setScreenOff() {
        if (this.wakeLock != null) {
            this.wakeLock.acquire();
        }
    }

    @SuppressWarnings("deprecation")
    private void setScreenOn() {
        if (this.wakeLock != null) {
            // With reference counting off, a single release drops the lock however many near
            // readings acquired it, and releasing a lock that is not held does not throw, so stop
            // can call this whether or not the screen is off.
            this.wakeLock.setReferenceCounted(false);
            this.wakeLock.release();
        }
    }

    @SuppressWarnings("deprecation")
    private void unregisterAudioManagerAndHeadsetConnection() {
        try {
            // Unregistering a receiver that was never registered throws; ignoring that lets stop
            // run on a manager whose start was never called.
            this.context.unregisterReceiver(this.headsetConnectionReceiver);
        } catch (Exception e) {

        }

        this.audioManager.setMode(this.originalAudioMode);
        this.audioManager.setSpeakerphoneOn(this.originalSpeakerphoneOn);
    }

    /**
     * 取消注册距离传感器事件
     */
    private void unregisterProximitySensor() {
        if (this.proximitySensor != null) {
            this.sensorManager.unregisterListener(this.proximitySensorEventListener, this.proximitySensor);
        }
    }

    /**
     * True from a near reading until the next far reading, a switch to speaker, or stop.
     */
    public boolean isScreenOffViaProximity() {
        return this.wakeLock != null && this.wakeLock.isHeld();
    }

    /**
     * 对当前通话扬声器状态进行设置
     */
    public void setAudioOutputState(int audioOutput) {
        // Any code other than speaker, headset included, selects the earpiece and turns proximity
        // blanking on.
        if (audioOutput == AUDIO_OUTPUT_SPEAKER) {
            this.changeAudioOutput(AUDIO_OUTPUT_SPEAKER);
            // On speaker the phone is not at the ear, so the proximity sensor is dropped and any
            // wake lock already held is released.
            this.unregisterProximitySensor();
            this.setScreenOn();
        } else {
            this.changeAudioOutput(AUDIO_OUTPUT_RECEIVER);
            this.registerProximitySensor();
        }
    }

    /**
     * 开始通话
     */
    public void start(boolean isAudioCall, OnAudioOutputChangeListener onAudioOutputChangeListener) {
        // Audio is reconfigured before the new listener is stored, so the output change made
        // during start is not reported to the listener passed here.
        this.registerAudioManagerAndHeadsetConnection();

        if (isAudioCall) {
            this.registerProximitySensor();
        }

        this.onAudioOutputChangeListener = onAudioOutputChangeListener;
    }

    /**
     * 通话结束
     */
    public void stop() {
        this.onAudioOutputChangeListener = null;
        this.unregisterProximitySensor();
        this.setScreenOn();
        this.unregisterAudioManagerAndHeadsetConnection();
    }

    private final BroadcastReceiver headsetConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            // The "state" extra of the headset-plug broadcast is 1 when a headset is plugged in;
            // an unplug (0) leaves the output unchanged.
            int state = intent.getIntExtra("state", 0);

            if (state == 1) {//连接
                // Only a speaker call moves to the headset; an earpiece call keeps its recorded
                // output.
                if (currentAudioOutput == AUDIO_OUTPUT_SPEAKER) {
                    changeAudioOutput(AUDIO_OUTPUT_HEADSET);
                }
            }
        }
    };

    private final SensorEventListener proximitySensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                // Only a reading equal to the sensor's maximum range counts as far and wakes the
                // screen; for example, with a range of 5.0 a reading of 5.0 is far and 0.0 is
                // near.
                if (event.values[0] == PhoneReceiverManager.this.proximitySensor.getMaximumRange()) {
                    PhoneReceiverManager.this.setScreenOn();
                } else {
                    // With a wired headset plugged in, the screen stays on even when something is
                    // near.
                    if (!audioManager.isWiredHeadsetOn()) {
                        PhoneReceiverManager.this.setScreenOff();
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public interface OnAudioOutputChangeListener {
        void onChange(int audioOutput);
    }

    public static final class Companion {
        private Companion() {

        }
    }
}
