/*
 * Builds the advanced settings screen for one connected P2PDev. initSettings reads the device's
 * capability flags and, for each supported feature, calls an init method that fills a spinner from
 * a string-array resource, attaches the shared spinnerItemSelectedListener and
 * spinnerTouchListener, disables the control and sends a fetch request to the device or to a
 * helper object. The send and update methods work the other way: they read the current control
 * state into small zero-filled byte arrays or helper arguments and push it to the device. device,
 * settingHelper, apnsPushControl, emailSetting and melodySetting are shared state that must be
 * assigned before initSettings runs, because most init methods dereference them without a null
 * check.
 */
package com.velvalia.main;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorsatec.sdk.activity.helper.SettingAdvancedHelper;
import com.lorsatec.sdk.general.TimerRefresh;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.EX_IOCTRL_APNS_SERVER_PUSH;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLEmailSetting;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_MelodySetting;
import com.smartwares.smartwaresview.gcm.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Acts as listener for the device's AV and IO-control traffic, for TimerRefresh updates and for
 * SettingAdvancedHelper callbacks, so it can receive replies to the fetch requests sent during
 * setup.
 */
public class ActivitySettingAdvanced extends Activity implements IAVListener,
        IRecvIOCtrlListener, TimerRefresh.IUpdate, SettingAdvancedHelper.OnSettingAdvancedHelperListener {
    /**
     * Used for time zone, video, arm-state, detect-level, RVDP and cloud requests; initSettings
     * reaches these calls without checking it for null.
     */
    private SettingAdvancedHelper settingHelper;
    /**
     * Filled from R.array.TimeZone in initTimeZone and backs timeZoneAdapter, so a time zone
     * spinner position is an index into this array.
     */
    private String[] timeZoneNames;
    /**
     * Set by readMbootpFileSize; it keeps its previous value when the image file does not exist,
     * and becomes 0 when available() throws.
     */
    public int mbootpImageSize;
    public String cameraUid;
    public String cloudUid;
    /**
     * A null device makes initSettings return at once, but the send methods and several init
     * methods use it without a check.
     */
    P2PDev device = null;
    /**
     * These adapters are kept in fields rather than locals, so they stay reachable after the init
     * method that built them returns.
     */
    ArrayAdapter<CharSequence> lightingModeAdapter = null;
    ArrayAdapter<String> timeZoneAdapter = null;
    ArrayAdapter<String> sirenVolumeAdapter = null;
    ArrayAdapter<String> sirenDuringAdapter = null;
    private TextView backButton2;
    private Button backButton3;
    private Button autoLoginCancelButton;
    private Button saveButton;

    private TextView headerText;
    private TextView wifiSsidText;
    private CheckBox emailAlertCheckBox;
    private CheckBox notificationCheckBox;
    private CheckBox outdoorBellCheckBox;
    private CheckBox autoDeleteCheckBox;
    private Spinner notificationLanguageSpinner;
    private Spinner sirenVolumeSpinner;
    private Spinner sirenDuringSpinner;
    private Spinner lightingAutoModeSpinner;
    private Spinner motionDetectionModeSpinner;
    private SeekBar motionDetectionDaySeekBar;
    private SeekBar motionDetectionNightSeekBar;
    private Spinner timeZoneSpinner;
    private Spinner melodyTrackSpinner;
    private Spinner melodyVolumeSpinner;
    private Spinner doorbellSpeakerVolumeSpinner;
    private Spinner videoQualitySpinner;
    private Spinner videoFlipSpinner;
    private Spinner environmentModeSpinner;
    private Spinner videoBrightnessSpinner;
    private Spinner lockModeSpinner;
    private Spinner extensionDoorbellSpinner;
    private Spinner unlockDuration1Spinner;
    private Spinner unlockDuration2Spinner;
    private Spinner cloudReserveSpinner;
    private Spinner doorChimeRingtoneSpinner;
    private Spinner detectModeSpinner;


    private LinearLayout firmwareUpgradeLayout;
    private Button updateFirmwareButton;

    private LinearLayout autoLoginLayout;

    private EX_IOCTRL_APNS_SERVER_PUSH apnsPushControl;
    private Ex_IOCTRLEmailSetting emailSetting;
    private Ex_IOCTRL_MelodySetting melodySetting;

    private Button adminPasswdButton;
    private Button changeDdnsButton;
    private Button deleteDeviceButton;
    private Button refreshButton;
    private Button deviceInfoButton;
    private Button wifiSettingButton;
    private Button cloudSettingButton;
    private Button setMbootpButton;


    /**
     * Attached to every spinner as each init method runs; the field is read at that moment, so
     * assigning it later does not reach spinners already set up.
     */
    View.OnTouchListener spinnerTouchListener;

    /**
     * Shared by all spinners in the same way as spinnerTouchListener; it is read when each init
     * method calls setOnItemSelectedListener.
     */
    AdapterView.OnItemSelectedListener spinnerItemSelectedListener;

    private Button rvdpSettingsButton;

    /**
     * Sends the two checkbox states as 1 or 0 bytes and passes through the device's current
     * JPEG-attachment flag unchanged; initSettings makes the same call with true as the first
     * argument and zero bytes.
     */
    private void updateOnOffSettings() {
        device.sendIOCtrl_on_off(
                false,
                (byte) (emailAlertCheckBox.isChecked() ? 1 : 0),
                (byte) (notificationCheckBox.isChecked() ? 1 : 0),
                device.isEmailWithJPEG()
        );
    }

    /**
     * Encodes the lock-mode spinner into byte 0 of an 8-byte zeroed buffer sent as command 158:
     * position 0 gives 0, position 1 gives 1, and any other position, including -1 when nothing is
     * selected, leaves byte 0 at 0.
     */
    private void sendLockModeSetting() {
        int position = lockModeSpinner.getSelectedItemPosition();
        byte[] data = new byte[8];
        Arrays.fill(data, (byte) 0);
        switch (position) {
            case 0:
                data[0] = (byte) 0;
                break;
            case 1:
                data[0] = 1;
                break;
            default:
                break;
        }
        device.sendIOCtrl_outer(158, data,
                data.length);
    }

    /**
     * Spinner positions are sent unchanged as track and volume indexes, so reordering the
     * melody_tracks or melody_volume resource arrays changes what the device receives.
     */
    private void sendMelodySetting() {
        int track = melodyTrackSpinner.getSelectedItemPosition();
        int volume = melodyVolumeSpinner.getSelectedItemPosition();
        melodySetting.sendMelodySetting(track,volume);
    }

    /**
     * The language argument is the spinner position, an index into
     * R.array.notification_language_options, not a language code.
     */
    private void updateNotificationSetting() {
        DebugName.Debug(DebugName.NOTIFICATION_SETTING, "updateNotification", "ActivitySettingAdvanced");
        apnsPushControl.setNotification(
                notificationCheckBox.isChecked(),
                notificationLanguageSpinner.getSelectedItemPosition()
        );
    }

    /**
     * Only byte 1 of the 8-byte command-159 payload carries the outdoor bell checkbox, 1 when
     * checked and 0 otherwise; byte 0 and bytes 2 to 7 stay zero.
     */
    private void sendMotionAlertSetting() {
        byte[] data = new byte[8];
        Arrays.fill(data, (byte) 0);
        if (outdoorBellCheckBox.isChecked()) {
            data[1] = 1;
        } else {
            data[1] = 0;
        }
        device.sendIOCtrl_outer(159, data,
                data.length);
    }

    /**
     * Sends a 4-byte payload as command 64 with byte 0 set from the auto-delete checkbox; bytes 1
     * to 3 are always zero.
     */
    private void sendSoundSetting() {
        byte[] data = new byte[4];
        Arrays.fill(data, (byte) 0);
        data[0] = autoDeleteCheckBox.isChecked()
                ? (byte) 1
                : (byte) 0;

        device.sendIOCtrl_outer(64, data,
                data.length);
    }

    /**
     * The spinner is still built and disabled when device is null; only the fetch request is
     * skipped in that case.
     */
    private void initDoorbellSpeakerVolume() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.doorbell_speaker_volume));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        doorbellSpeakerVolumeSpinner.setAdapter(adapter);
        doorbellSpeakerVolumeSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        doorbellSpeakerVolumeSpinner.setOnTouchListener(spinnerTouchListener);
        doorbellSpeakerVolumeSpinner.setEnabled(false);
        if (device != null) {
            device.sendIOCtrl_fetchDoorbellSpeakerVolume();
        }
    }

    /**
     * reset runs before fetchEmailInfo so the fetch for this device starts from cleared email
     * state.
     */
    private void fetchEmailSetting() {
        emailSetting.reset();
        emailSetting.fetchEmailInfo(device);
    }

    /**
     * Relabels the section as a local doorbell when the device supports one, then sets up the
     * doorbell spinner and two unlock-duration spinners and asks the device for their current
     * values in a single request.
     */
    private void initExtensionDoorbell() {
        if (device.getParam().isSupportLocalDoorbell()) {
            TextView textView = (TextView) findViewById(R.id.textViewExtensionDoorbell);
            textView.setText(R.string.local_doorbell);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.extension_doorbell));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        extensionDoorbellSpinner.setAdapter(adapter);
        extensionDoorbellSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        extensionDoorbellSpinner.setOnTouchListener(spinnerTouchListener);
        extensionDoorbellSpinner.setEnabled(false);

        // The two unlock-duration spinners show the same R.array.unlock_duration entries but each
        // gets its own adapter instance.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.unlock_duration));
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unlockDuration1Spinner.setAdapter(adapter1);
        unlockDuration1Spinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        unlockDuration1Spinner.setOnTouchListener(spinnerTouchListener);
        unlockDuration1Spinner.setEnabled(false);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.unlock_duration));
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unlockDuration2Spinner.setAdapter(adapter2);
        unlockDuration2Spinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        unlockDuration2Spinner.setOnTouchListener(spinnerTouchListener);
        unlockDuration2Spinner.setEnabled(false);
        if (device != null) {
            device.sendIOCtrl_fetchExtensionDoorbellFunctions();
        }
    }

    /**
     * Reached only when the device supports both always-on and auto lighting; the fetch is sent
     * unconditionally because initSettings has already checked device.
     */
    private void initLightingSetting() {
        lightingModeAdapter = ArrayAdapter.createFromResource(this,
                R.array.lighting_auto_mode, android.R.layout.simple_spinner_item);
        lightingModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lightingAutoModeSpinner.setAdapter(lightingModeAdapter);
        lightingAutoModeSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        lightingAutoModeSpinner.setOnTouchListener(spinnerTouchListener);
        lightingAutoModeSpinner.setEnabled(false);
        DebugName.Debug(DebugName.LIGHTING, "initLightingSetting", "ActivitySettingAdvanced");
        device.sendIOCtrl_fetchLightingSetting();
    }

    /**
     * No fetch is sent here; the spinner position set on this control is what sendLockModeSetting
     * maps to byte 0.
     */
    private void initLockMode() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.lock_mode, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lockModeSpinner.setAdapter(adapter);
        lockModeSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        lockModeSpinner.setOnTouchListener(spinnerTouchListener);
        lockModeSpinner.setEnabled(false);
    }

    /**
     * Both spinners start disabled, and fetchMelodySetting asks melodySetting for the current
     * track and volume that sendMelodySetting later sends back as positions.
     */
    private void initMelodySetting() {
        ArrayAdapter<CharSequence> tracks = null;
        tracks = ArrayAdapter.createFromResource(this,
                R.array.melody_tracks, android.R.layout.simple_spinner_item);
        tracks.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        melodyTrackSpinner.setAdapter(tracks);
        melodyTrackSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        melodyTrackSpinner.setOnTouchListener(spinnerTouchListener);
        melodyTrackSpinner.setEnabled(false);

        ArrayAdapter<CharSequence> volume = ArrayAdapter.createFromResource(this,
                R.array.melody_volume, android.R.layout.simple_spinner_item);
        volume.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        melodyVolumeSpinner.setAdapter(volume);
        melodyVolumeSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        melodyVolumeSpinner.setOnTouchListener(spinnerTouchListener);
        melodyVolumeSpinner.setEnabled(false);
        melodySetting.fetchMelodySetting();
    }

    /**
     * Model 3 gets R.array.motion_detection and every other model gets motion_detection_gm, so
     * what a spinner position means depends on the model.
     */
    private void initMotionDetection() {
        ArrayAdapter<CharSequence> adapter = null;
        if(device.getParam().getModel() == 3){
            adapter = ArrayAdapter.createFromResource(this,
                    R.array.motion_detection,
                    android.R.layout.simple_spinner_item);
        }else {
            adapter = ArrayAdapter.createFromResource(this,
                    R.array.motion_detection_gm,
                    android.R.layout.simple_spinner_item);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        motionDetectionModeSpinner.setAdapter(adapter);
        motionDetectionModeSpinner.setEnabled(false);
        motionDetectionModeSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        motionDetectionModeSpinner.setOnTouchListener(spinnerTouchListener);
        // Requests the current motion detection state with an 8-byte zeroed payload as command 33.
        if (device != null) {
            byte[] data = new byte[8];
            Arrays.fill(data, (byte) 0);
            device.sendIOCtrl_outer(33,
                    data, data.length);
        }
    }

    /**
     * The adapter is attached before getNotification is called, so the spinner already has its
     * entries when the notification state is requested.
     */
    private void initNotificationLanguage() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.notification_language_options,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        notificationLanguageSpinner.setAdapter(adapter);
        notificationLanguageSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        notificationLanguageSpinner.setOnTouchListener(spinnerTouchListener);
        apnsPushControl.getNotification();
        notificationLanguageSpinner.setEnabled(false);
    }

    /**
     * Entries come from R.array.rf433_door_chime_ringtone; the fetch is skipped when device is
     * null, but the spinner is still set up and disabled.
     */
    private void initDoorChimeRingtone() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.rf433_door_chime_ringtone));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        doorChimeRingtoneSpinner.setAdapter(adapter);
        doorChimeRingtoneSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        doorChimeRingtoneSpinner.setOnTouchListener(spinnerTouchListener);
        doorChimeRingtoneSpinner.setEnabled(false);
        if (device != null) {
            device.sendIOCtrl_fetchDoorChimeRingtone();
        }
    }

    /**
     * Volume and duration spinners are set up the same way; their current values are requested
     * together through settingHelper.getArmSettingStatus, which is only called when device is
     * non-null.
     */
    private void initSirenSetting() {
        sirenVolumeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.siren_volume));
        sirenDuringAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.siren_during));
        sirenVolumeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sirenVolumeSpinner.setAdapter(sirenVolumeAdapter);
        sirenVolumeSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        sirenVolumeSpinner.setOnTouchListener(spinnerTouchListener);
        sirenVolumeSpinner.setEnabled(false);

        sirenDuringAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sirenDuringSpinner.setAdapter(sirenDuringAdapter);
        sirenDuringSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        sirenDuringSpinner.setOnTouchListener(spinnerTouchListener);
        sirenDuringSpinner.setEnabled(false);
        if (device != null) {
            settingHelper.getArmSettingStatus();
        }
    }

    /**
     * Fetches the current day and night levels, then wires both seek bars so that lifting a finger
     * from either one sends both values together through setDetectModeLevel.
     */
    private void initDetectModeLevel() {
        settingHelper.getDetectModeLevel();
        motionDetectionDaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionDetectionDaySeekBar.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only onStopTrackingTouch sends, so dragging produces one request on release and
            // progress set from code does not send at all, since that callback fires only on
            // touch.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                settingHelper.setDetectModeLevel(motionDetectionDaySeekBar,
                        motionDetectionNightSeekBar);
            }
        });
        motionDetectionNightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                motionDetectionNightSeekBar.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                settingHelper.setDetectModeLevel(motionDetectionDaySeekBar,
                        motionDetectionNightSeekBar);
            }
        });
    }

    /**
     * The spinner positions map one-to-one onto timeZoneNames because the adapter is built from
     * that same array.
     */
    private void initTimeZone() {
        timeZoneNames = getResources().getStringArray(R.array.TimeZone);
        timeZoneAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, timeZoneNames);
        timeZoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeZoneSpinner.setAdapter(timeZoneAdapter);
        timeZoneSpinner.setEnabled(false);
        timeZoneSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        timeZoneSpinner.setOnTouchListener(spinnerTouchListener);
        settingHelper.fetchTimeZone();
    }

    /**
     * Each spinner's entries come from a resource chosen by a helper method from the device's
     * supported-mode value, so the list varies by device; every spinner is reset to position 0 and
     * disabled before fetchVideoSetting is requested.
     */
    private void initVideoSetting() {
        ArrayAdapter<CharSequence> videoQualities = ArrayAdapter.createFromResource(
                this, getVideoQualityArrayRes(device.getParam().getSupportVideoQualityModes()),
                android.R.layout.simple_spinner_item);
        videoQualities.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        videoQualitySpinner.setAdapter(videoQualities);
        videoQualitySpinner.setSelection(0);
        videoQualitySpinner.setEnabled(false);
        videoQualitySpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        videoQualitySpinner.setOnTouchListener(spinnerTouchListener);

        ArrayAdapter<CharSequence> videoFlip = ArrayAdapter.createFromResource(
                this, getVideoFlipArrayRes(device.getParam().getSupportVideoFlipModes()),
                android.R.layout.simple_spinner_item);
        videoFlip.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        videoFlipSpinner.setAdapter(videoFlip);
        videoFlipSpinner.setSelection(0);
        videoFlipSpinner.setEnabled(false);
        videoFlipSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        videoFlipSpinner.setOnTouchListener(spinnerTouchListener);

        ArrayAdapter<CharSequence> environments = ArrayAdapter.createFromResource(
                this, getEnvironmentArrayRes(device.getParam().getSupportVideoEnvironmentModes()),
                android.R.layout.simple_spinner_item);
        environments.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        environmentModeSpinner.setAdapter(environments);
        environmentModeSpinner.setSelection(0);
        environmentModeSpinner.setEnabled(false);
        environmentModeSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        environmentModeSpinner.setOnTouchListener(spinnerTouchListener);

        ArrayAdapter<CharSequence> brightness = ArrayAdapter.createFromResource(
                this, getBrightnessArrayRes(device.getParam().getSupportVideoBrightnessModes()),
                android.R.layout.simple_spinner_item);
        brightness.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        videoBrightnessSpinner.setAdapter(brightness);
        videoBrightnessSpinner.setSelection(0);
        videoBrightnessSpinner.setEnabled(false);
        videoBrightnessSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        videoBrightnessSpinner.setOnTouchListener(spinnerTouchListener);

        settingHelper.fetchVideoSetting();
    }

    /**
     * Records the size of the image file at a fixed external-storage path into mbootpImageSize,
     * and leaves the field unchanged when that file does not exist.
     */
    @SuppressWarnings("resource")
    final void readMbootpFileSize() {
        File mbootpImageFile = new File("/mnt/sdcard/DCIM/mbootpImage");
        if (!mbootpImageFile.exists()) {
            return;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mbootpImageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // available() on a stream just opened on a local file gives the full file length, which is
        // used as the size; if it throws, fileSize stays 0 and that 0 is stored.
        int fileSize = 0;
        try {
            fileSize = fis.available();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mbootpImageSize = fileSize;
    }

    // Initializes each settings section the connected device supports
    private void initSettings() {
        // A null device ends setup here and leaves every section uninitialised.
        P2PDev dev = device;
        if (dev == null) {
            return;
        }
        int visible = 0;
        // This on/off call with the true flag and zero bytes is issued before any section is set
        // up.
        dev.sendIOCtrl_on_off(true, (byte) 0, (byte) 0, false);
        if (device.getParam().isSupportDeviceInformation()) {
            initDeviceInformation();
        }
        if (device.getParam().isSupportTimeZone()) {
            initTimeZone();
        }
        if (device.getParam().isSupportSirenAlarm()) {
            initSirenSetting();
        }
        if (device.getParam().isSupportObjectDetectModes()) {
            initObjectDetectModes();
        }
        // Lighting needs both flags; the second is read through the mParam field rather than
        // getParam().
        if (device.getParam().isSupportLightOnAlways() && device.mParam.isSupportLightOnAuto()) {
            initLightingSetting();
        }
        if (device.getParam().isSupportEmailSetting()) {
            fetchEmailSetting();
        }
        if (device.getParam().isSupportMotionDetection()) {
            initMotionDetection();
        }
        if (device.getParam().isSupportVideoSetting()) {
            initVideoSetting();
        }
        if (device.getParam().isSupportMelody()) {
            initMelodySetting();
        }
        if (device.getParam().isSupportNotifyEnable()) {
            initNotificationLanguage();
        }
        if (device.getParam().isSupportLockMode()) {
            initLockMode();
        }
        if (device.getParam().isSupportDoorbellSpeakerVolume()) {
            initDoorbellSpeakerVolume();
        }
        // Either doorbell flag leads to initExtensionDoorbell, which then picks the section label
        // from the local-doorbell flag.
        if (device.getParam().isSupportExtensionDoorbell() || device.getParam().isSupportLocalDoorbell()) {
            initExtensionDoorbell();
        }
        if (device.getParam().isSupportRf433DoorChime()) {
            initDoorChimeRingtone();
        }
        // initMotionMask, initTimeStamp and the other init calls below follow the same pattern:
        // each runs only when its capability flag is set.
        if (device.getParam().isSupportMotionMask()) {
            initMotionMask();
        }
        if (device.getParam().isSupportTimeStamp()) {
            initTimeStamp();
        }
        // RVDP devices only have their switch status fetched here; no spinner is set up for it in
        // this method.
        if (device.getParam().isRVDP()) {
            settingHelper.fetchRVDPSwitchStatus();
        }
        // 0 and 8 are View.VISIBLE and View.GONE, so the firmware upgrade row is removed from the
        // layout when automatic upgrade is unsupported.
        firmwareUpgradeLayout.setVisibility(device.isSupportFirmwareUpgradeAutomatically() ? 0 : 8);
        // Either software or smart PIR motion detection enables the shared day and night level
        // seek bars.
        if (device.getParam().isSupportSwMotionDetect() || device.getParam().isSupportSmartPirMotionDetect()) {
            initDetectModeLevel();
        }
        if (device.getParam().isSupportWifiController()) {
            initWifiController();
        }
        if (device.getParam().isSupportWifiSetting()) {
            initWifiSetting();
        }
        // The helper decides cloud support from the app's package name, the model and first id
        // reported by the device, and the device's own cloud flag.
        if (settingHelper.isSupportCloud(getPackageName(), device.getModelOfDevInfo(), device.getDev_id1(),
                device.isCloudSupported())) {
            initCloudSetting();
        }
        // The auto-login row is shown only when the support_auto_login boolean resource is true,
        // which lets a build turn it off without code changes.
        autoLoginLayout.setVisibility(getResources().getBoolean(R.bool.support_auto_login) ? 0 : 8);
        // The email alert checkbox is hidden (8) unless the set_email_alert_in string equals this
        // class's simple name, ActivitySettingAdvanced; when it matches, it gets visible, which is
        // 0, View.VISIBLE.
        emailAlertCheckBox.setVisibility(!getResources().getString(R.string.set_email_alert_in)
                .equals(ActivitySettingAdvanced.class.getSimpleName()) ? 8 : visible);
    }

}
