/*
 * Drives an Android settings screen for one P2P camera device. It fills spinners, labels and
 * schedule views according to what the device reports it supports, and turns user choices into
 * I/O-control commands sent through `device` or `settingHelper`. The fields hold the last known
 * device state, such as the lighting control, the doorbell extension and the unlock durations, and
 * each outgoing command is built from that state. `startLoading` pairs a wait dialog with a single
 * monitoring thread. Two static helpers hash a file with MD5 and rewrite UTC/GMT offset strings
 * into a fixed `GMT±HH:MM` form.
 */
package com.velvalia.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorsatec.sdk.activity.helper.SettingAdvancedHelper;
import com.lorsatec.sdk.decoder.HwH264Decoder;
import com.lorsatec.sdk.general.TimerRefresh;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLGetMotionDetectResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_LIGHTING;
import com.lorsatec.sdk.p2p.device.extend.Ex_SWifiAp;
import com.lorsatec.sdk.p2p.device.extend.Ex_schedule;
import com.lorsatec.sdk.p2p.device.extend.SearchLAN_Result;
import com.smartwares.smartwaresview.gcm.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements the AV, I/O-control, timer-refresh and helper listener interfaces, so device replies
 * and helper results come back into this activity as callbacks.
 */
public class ActivitySettingAdvanced extends Activity implements IAVListener, IRecvIOCtrlListener, TimerRefresh.IUpdate, SettingAdvancedHelper.OnSettingAdvancedHelperListener {
    private CheckBox cloudBindingCheckBox;
    private SettingAdvancedHelper settingHelper;
    private TextView deviceNameText;
    private TextView deviceModelText;
    private TextView deviceUidText;
    private TextView deviceStatusText;
    private TextView lightingOnText;
    private TextView lightingOffText;
    private TextView cloudStatusText;
    private TextView deviceLocationTitleText;
    private TextView deviceLocaleSunriseTitleText;
    private TextView deviceLocaleSunsetTitleText;
    private TextView deviceLocaleSunriseText;
    private TextView deviceLocaleSunsetText;
    private TextView deviceLocationText;
    private LinearLayout lightingScheduleLayout;
    private LinearLayout deviceLocaleSunScheduleLayout;
    private CheckBox outdoorBellCheckBox;
    ArrayAdapter<CharSequence> detectModeAdapter = null;
    private Button wifiSettingButton;
    private Button timeZoneButton;
    private Button lightingScheduleButton;
    private Button formatSdButton;
    private Button rebootButton;
    private Button backButton;
    private Button backButton2;
    private Button backButton3;
    private Button adminPasswdButton;
    private Button updateFirmwareButton;
    private Spinner notificationLanguageSpinner;
    private Spinner detectModeSpinner;
    private Spinner cloudReserveSpinner;
    private Spinner unlockDuration1Spinner;
    /**
     * Reset to -1 each time `startLoading` sends its request.
     */
    byte resultCode = -1;
    private boolean busy = false;
    MessageDialog alertDialog;
    P2PDev device = null;
    /**
     * Handed to every `AdvancedSettingThread` that `startLoading` creates.
     */
    public CountdownDialog eventHandler;
    private int unlockDuration1;
    private int unlockDuration2;
    private int sdkVersion;
    /**
     * At most one monitoring thread is kept; `startLoading` stops the previous one before it
     * replaces it.
     */
    AdvancedSettingThread advancedSettingThread = null;
    private Ex_IOCTRL_LIGHTING lightingControl;
    private Ex_IOCTRLGetMotionDetectResp motionDetectResp;
    public String cameraUid;
    public String cloudUid;
    public String bindingCode;
    public int bindingId;
    /**
     * The doorbell extension and both unlock durations are kept as fields because every spinner
     * change resends all three together.
     */
    private int doorbellExtension;
    private int sirenVolume;
    private int sirenDuration;
    /**
     * Static, so the list is shared by every instance of this activity and outlives any single
     * screen.
     */
    private static ArrayList<Ex_SWifiAp> wifiApList = new ArrayList<>();
    View.OnTouchListener spinnerTouchListener;
    AdapterView.OnItemSelectedListener spinnerItemSelectedListener;

    /**
     * Does nothing without a device; the event labels are passed to the helper before the binding
     * setting is requested.
     */
    private void loadCloudBindingSetting() {
        if (this.device != null) {
            String[] GHAry = this.getResources().getStringArray(R.array.cloud_reserve_event);
            this.settingHelper.setReserveEventArray(GHAry);
            settingHelper.getCloudBindingSetting();
        }
    }

    /**
     * Reverses `toAutoModeValue` by halving with integer division, so 2 gives 1 and 3 also gives
     * 1.
     */
    private int fromAutoModeValue(int mode) {
        return mode / 2;
    }

    /**
     * Maps a spinner index to the device value by doubling it, so index 1 gives 2. An index at or
     * past the length of the auto-mode label array falls back to 0.
     */
    private int toAutoModeValue(int mode) {
        int len = this.getResources().getStringArray(R.array.lighting_auto_mode).length;
        return mode < len ? mode * 2 : 0;
    }

    private void sendDoorbellSpeakerVolume(int volume) {
        this.device.sendIOCtrl_DoorbellSpeakerVolume(volume);
    }

    /**
     * Sends an 8-byte command 0x17 with byte 1 set to 1 and byte 2 holding a quality code. On an
     * HD-capable device, mode 0 gives 2, mode 1 gives 4 and any other mode gives 5. Otherwise mode
     * 0 gives 2 and every other mode gives 4, so mode 2 on a non-HD device also sends 4.
     */
    private void sendIOCtrl_outer(int mode) {
        byte[] buff = new byte[8];
        Arrays.fill(buff, (byte) 0);
        buff[1] = (byte) (1);
        if (this.device.getParam().isSupportVideoQuality_HD()) {
            if (mode == 0) {
                buff[2] = 2;
            } else if (mode == 1) {
                buff[2] = 4;
            } else {
                buff[2] = 5;
            }
        } else {
            if (mode == 0) {
                buff[2] = 2;
            } else {
                buff[2] = 4;
            }
        }

        this.device.sendIOCtrl_outer(0x17, buff, buff.length);
        // Offer hardware decoding when a higher quality is chosen without it
        SharedPreferences sp = this.getSharedPreferences(device.getDev_id1(), MODE_PRIVATE);
        // The SDK level is stored in a field and is also used in the check below.
        sdkVersion = Build.VERSION.SDK_INT;

        // The hardware-decoding prompt appears only if all of these hold: a mode of 1 or higher,
        // no "higher_quality" key in this device's preferences, API level 17 or later, and the
        // hardware decoder not already in use. In every other case the quality dialog is shown.
        if (mode >= 1 && !sp.contains("higher_quality") && sdkVersion >= 17 && !HwH264Decoder.isUseHardwareDecoer()) {
            this.showHardwareDecodeDialog();
        } else {
            this.showVideoQualityDialog();
        }
    }

    /**
     * Smart-PIR support takes priority over every other capability. After that, the software and
     * PIR flags choose the label array, and IPD support matters only when software detection is
     * supported without PIR.
     */
    private void initMotionDetectSpinner() {
        if (this.device.getParam().isSupportSmartPirMotionDetect()) {
            detectModeAdapter = ArrayAdapter.createFromResource(this, R.array.detect_mode_smart_pir,
                    android.R.layout.simple_spinner_item);
        } else {
            if (this.device.getParam().isSupportSwMotionDetect() && this.device.getParam().isSupportPirMotionDetect()) {
                detectModeAdapter = ArrayAdapter.createFromResource(this, R.array.detect_mode,
                        android.R.layout.simple_spinner_item);
            } else if (!this.device.getParam().isSupportSwMotionDetect() && this.device.getParam().isSupportPirMotionDetect()) {
                detectModeAdapter = ArrayAdapter.createFromResource(this, R.array.detect_mode3,
                        android.R.layout.simple_spinner_item);
            } else if (this.device.getParam().isSupportSwMotionDetect() && !this.device.getParam().isSupportPirMotionDetect()) {
                if (this.device.getParam().isSupportIpdMotionDetect()) {
                    detectModeAdapter = ArrayAdapter.createFromResource(this, R.array.detect_mode4,
                            android.R.layout.simple_spinner_item);
                } else {
                    detectModeAdapter = ArrayAdapter.createFromResource(this, R.array.detect_mode2,
                            android.R.layout.simple_spinner_item);
                }
            } else {
                // With neither software nor PIR detection, the method returns here: the spinner
                // gets no adapter, stays enabled and no fetch is sent.
                return;
            }
        }

        if (detectModeAdapter != null) {
            detectModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.detectModeSpinner.setAdapter(this.detectModeAdapter);
            this.detectModeSpinner.setOnItemSelectedListener(this.spinnerItemSelectedListener);
            this.detectModeSpinner.setOnTouchListener(this.spinnerTouchListener);
        }

        // The spinner stays disabled while the current detection setting is requested through
        // `motionDetectResp`.
        this.detectModeSpinner.setEnabled(false);
        this.motionDetectResp.fetchMotionDetect();
    }

    /**
     * Puts the status text into an italic "retrieving" state and leaves the spinner disabled at
     * index 0 before the cloud binding setting is requested.
     */
    private void initReserveEventSpinner() {
        this.deviceStatusText.setText(this.getText(R.string.tips_wifi_retrieving));
        this.deviceStatusText.setTypeface(null, Typeface.ITALIC);
        // Initialize the array to be shown by this spinner.
        ArrayAdapter<CharSequence> a = ArrayAdapter.createFromResource(this,
                R.array.cloud_reserve_event, android.R.layout.simple_spinner_item);
        a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.cloudReserveSpinner.setAdapter(a);
        this.cloudReserveSpinner.setSelection(0);
        this.cloudReserveSpinner.setEnabled(false);
        this.cloudReserveSpinner.setOnItemSelectedListener(this.spinnerItemSelectedListener);
        this.cloudReserveSpinner.setOnTouchListener(this.spinnerTouchListener);
        this.loadCloudBindingSetting();
    }

    /**
     * Shows placeholders in all three labels first, then asks the helper for the real values.
     */
    private void showDeviceInfoLoading() {
        this.deviceNameText.setText(this.getText(R.string.tips_wifi_retrieving));
        this.deviceModelText.setText(this.getText(R.string.tips_wifi_retrieving));
        this.deviceUidText.setText(this.getText(R.string.tips_wifi_retrieving));
        settingHelper.getDeviceInfoFromRemoteSite();
    }

    private void fetchMotionMaskStatus() {
        if (this.device != null) {
            this.device.sendIOCtrl_fetchMotionMaskStatus();
        }
    }

    /**
     * When the arrangement string equals "Ascending sort", the index is mirrored against the
     * volume label array. With 5 labels, index 0 becomes 4 and index 4 becomes 0. Otherwise the
     * index is stored unchanged.
     */
    private void setSirenVolume(int volume) {

        if (this.getResources().getString(R.string.siren_volume_arrangement).equals("Ascending sort")) {
            this.sirenVolume = this.getResources().getStringArray(R.array.siren_volume).length - 1 - volume;
        } else {
            this.sirenVolume = volume;
        }
    }

    private void sendSirenSetting(int volume, int during) {
        DebugName.Debug(DebugName.SIREN, "updateSirenSetting", "ActivitySettingAdvanced\n volume=" + volume + "\n during=" + during);
        settingHelper.changeSirenSetting(volume, during);
    }

    /**
     * Reads only the first character of the chosen label as an integer, so each label must begin
     * with one digit; for example, "5 seconds" gives 5. A position outside the array throws
     * `ArrayIndexOutOfBoundsException`, and a first character that is not a digit throws
     * `NumberFormatException`.
     */
    private int parseUnlockDuration(Context context, int position) {
        String durationStr = context.getResources().getStringArray(R.array.unlock_duration)[position];
        int intValue = Integer.valueOf(durationStr.substring(0, 1));
        return intValue;
    }

    private void showWifiSettingResult(byte[] buf) {
        int strId = 0;
        int finish = 100;
        // The first byte is read as unsigned: 0xff means an error, 0 means the device must be
        // unplugged, and 1 or 2 means no unplug is needed, with a countdown of 60 instead of 100.
        int k = buf[0] & 0xff;
        if (k == 0xff) {
            strId = R.string.wifi_setting_error;
        } else if (k == 0) {
            strId = R.string.Wifi_SettingWarn_need_unplug;
        } else if (k == 1 || k == 2) {
            strId = R.string.Wifi_SettingWarn_no_need_unplug;
            finish = 60;
        }
        this.alertDialog = new MessageDialog(this);
        alertDialog.setContent(this.getString(strId));
        alertDialog.show();

        Intent intent = new Intent();
        intent.putExtra("countdown", finish);
        // Result code 10 returns the countdown value to the caller in the "countdown" extra.
        this.setResult(10, intent);
        // The tick interval equals the total time, so nothing happens until `onFinish` closes the
        // activity after 3 seconds.
        new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                ActivitySettingAdvanced.this.finish();
            }
        }.start();
    }

    /**
     * Mode 0 builds the on and off schedules from the current lighting state and hands them to the
     * helper, without changing the auto mode stored in `lightingControl`. Every other mode first
     * writes the mode into `lightingControl` and then sends its full byte form.
     */
    public void setLightingMode(int mode) {
        if (mode == 0) {
            updateScheduleView(mode);

            Ex_schedule schedulei = new Ex_schedule(
                    lightingControl.scheduleOnEnabled(),
                    lightingControl.getScheduleOnHour(),
                    lightingControl.getScheduleOnMin(),
                    lightingControl.getScheduleOnWeek()
            );
            Ex_schedule schedule2 = new Ex_schedule(
                    lightingControl.scheduleOffEnabled(),
                    lightingControl.getScheduleOffHour(),
                    lightingControl.getScheduleOffMin(),
                    lightingControl.getScheduleOffWeek()
            );
            settingHelper.updateTimeSchedule(schedulei, schedule2, lightingControl);
        } else {
            lightingControl.setAutoMode(mode);
            updateScheduleView(mode);
            this.device.sendIOCtrl_LightingControl(
                    lightingControl.getBytes()
            );
        }
    }

    private void fetchTimeStampStatus() {
        if (this.device != null) {
            this.device.sendIOCtrl_fetchTimeStampStatus();
        }
    }

    /**
     * Sends command 27 with the requested mode in byte 0 and the remaining 7 bytes zero.
     */
    private void fetchWifiStatus(int mode) {
        if (this.device != null) {
            byte[] buffer = new byte[8];
            Arrays.fill(buffer, (byte) 0);
            buffer[0] = (byte) mode;
            this.device.sendIOCtrl_outer(27, buffer, buffer.length);
            System.out.println(" getWiFiStatusFromRemote");
        }
    }

    /**
     * Sends command 0x6e with 256 zero bytes. It then resets `resultCode`, swaps in a fresh
     * monitoring thread and shows a wait dialog.
     */
    final void startLoading() {
        byte[] buff = new byte[256];
        Arrays.fill(buff, (byte) 0);
        this.device.sendIOCtrl_outer(0x6e, buff, buff.length);
        resultCode = -1;
        View view = View.inflate(this, R.layout.loading_dlgwait, null);
        alertDialog = new MessageDialog(this);
        alertDialog.setCustomContent(view);
        // Stopping the old thread first keeps a single thread watching `eventHandler`.
        if (advancedSettingThread != null) {
            advancedSettingThread.stopMonitoring();
        }
        advancedSettingThread = new AdvancedSettingThread(eventHandler, null, 2);
        advancedSettingThread.start();
        alertDialog.show();
    }

    /**
     * Copies both on and off schedules into extras; request code 12 identifies the reply.
     */
    private void openLightingSchedule() {
        Intent intent = new Intent(this, ActivityLightingSchedule.class);
        intent.putExtra("onenabled", lightingControl.scheduleOnEnabled());
        intent.putExtra("onHour", lightingControl.getScheduleOnHour());
        intent.putExtra("onMin", lightingControl.getScheduleOnMin());
        intent.putExtra("onWeek", lightingControl.getScheduleOnWeek());
        intent.putExtra("offenabled", lightingControl.scheduleOffEnabled());
        intent.putExtra("offHour", lightingControl.getScheduleOffHour());
        intent.putExtra("offMin", lightingControl.getScheduleOffMin());
        intent.putExtra("offWeek", lightingControl.getScheduleOffWeek());
        startActivityForResult(intent, 12);
    }

    /**
     * Mode 0 shows the manual schedule, mode 1 shows the sunrise and sunset block, and any other
     * mode hides both.
     */
    private void updateScheduleView(int mode) {
        if (mode == 0) {
            lightingScheduleLayout.setVisibility(View.VISIBLE);
            deviceLocaleSunScheduleLayout.setVisibility(View.GONE);
            ScheduleFormatter formatter = new ScheduleFormatter();
            formatter.setTimeRange(
                    this,
                    lightingControl.getScheduleOnHour(),
                    lightingControl.getScheduleOnMin(),
                    lightingControl.getScheduleOffHour(),
                    lightingControl.getScheduleOffMin()
            );
            formatter.appendDays(lightingControl.getScheduleOnWeek());
            lightingOnText.setText(formatter.getStartTimeText());
            formatter.appendDays(lightingControl.getScheduleOffWeek());
            lightingOffText.setText(formatter.getEndTimeText());
        } else if (mode == 1) {
            lightingScheduleLayout.setVisibility(View.GONE);
            deviceLocaleSunScheduleLayout.setVisibility(View.VISIBLE);
            final SimpleDateFormat timeActionFomatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            timeActionFomatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            // A sunrise of 0 is treated as missing data, so the location label shows a failure
            // message and the time rows are hidden.
            if (lightingControl.getSunriseTimeInSecond() == 0) {
                deviceLocationTitleText.setVisibility(View.GONE);
                deviceLocaleSunriseTitleText.setVisibility(View.GONE);
                deviceLocaleSunsetTitleText.setVisibility(View.GONE);
                deviceLocaleSunriseText.setVisibility(View.GONE);
                deviceLocaleSunsetText.setVisibility(View.GONE);
                deviceLocationText.setText(this.getString(R.string.get_time_fail));
            } else {
                deviceLocationText.setText(lightingControl.getCountryName() + ", " + lightingControl.getRegionName());
                // The values are epoch seconds, multiplied by 1000 for milliseconds and formatted
                // in GMT; for example, 3600 shows "1970-01-01 01:00:00".
                deviceLocaleSunriseText.setText(timeActionFomatter.format(lightingControl.getSunriseTimeInSecond() * 1000L));
                deviceLocaleSunsetText.setText(timeActionFomatter.format(lightingControl.getSunsetTimeInSecond() * 1000L));
            }
        } else {
            lightingScheduleLayout.setVisibility(View.GONE);
            deviceLocaleSunScheduleLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Position 0 returns 0 without reading the array. Other positions use the first character of
     * the label as a single digit.
     */
    private int parseDoorbellExtension(Context context, int position) {
        if(position == 0){
            return 0;
        }
        String extensionStr = context.getResources().getStringArray(R.array.extension_doorbell)[position];
        int intValue = Integer.valueOf(extensionStr.substring(0, 1));
        return intValue;
    }

    /**
     * Reads the file in 1 KB chunks into MD5 and returns lowercase hex, two characters per byte,
     * 32 in total. This method never throws: a missing file returns a string that wraps the path
     * instead of a digest, and any exception returns "Error: " followed by the exception text.
     */
    public static String computeFileMd5(String filePath) {
        String value = null;
        try {
            if (new File(filePath).exists()) {
                InputStream fis = new FileInputStream(filePath);
                byte[] buffer = new byte[1024];
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                int numRead;
                do {
                    numRead = fis.read(buffer);
                    if (numRead > 0) {
                        md5.update(buffer, 0, numRead);
                    }
                } while (numRead != -1);
                fis.close();
                byte[] b = md5.digest();
                value = "";
                for (int i = 0; i < b.length; i++) {
                    // Adding 0x100 forces three hex digits, and the leading one is dropped, so
                    // byte 0x0a becomes "10a" and then "0a".
                    value += (Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1));
                }
            } else {
                value = "2131689709" + filePath + "2131689483";
            }
        } catch (Exception e) {
            value = "Error: " + e.toString();
        }
        return value;
    }

    /**
     * Updates only the field that matches the spinner id, but always sends all three stored values
     * together. An id that matches none of them still resends the current values.
     */
    private void onSpinnerItemSelected(int spinnerId, int position) {
        switch (spinnerId) {
            case R.id.spinExtensionDoorbell:
                doorbellExtension = parseDoorbellExtension(ActivitySettingAdvanced.this, position);
                break;
            case R.id.spinUnlockDuration_1:
                this.unlockDuration1 = this.parseUnlockDuration(this, position);
                break;
            case R.id.spinUnlockDuration_2:
                this.unlockDuration2 = this.parseUnlockDuration(this, position);
                break;
        }
        this.device.sendIOCtrl_ExtensionDoorbellfunctions(doorbellExtension, unlockDuration1, unlockDuration2);
    }

    /**
     * Lays out a 40-byte command 0x55. Bytes 0 to 3 hold `bindingId` in little-endian order, so
     * 0x01020304 gives bytes 04 03 02 01. The code characters start at byte 4, each cut to its low
     * 8 bits, and byte 36 is set to 1.
     */
    final void sendCloudBindingInfo() {
        byte[] buff = new byte[40];
        Arrays.fill(buff, (byte) 0);
        // Binding id in little-endian order, followed by the binding code from offset 4
        buff[3] = (byte) ((0xffffffff & bindingId) >>> 24);
        buff[2] = (byte) ((0xffffff & bindingId) >>> 16);
        buff[1] = (byte) ((0xffff & bindingId) >>> 8);
        buff[0] = (byte) (0xff & bindingId);

        // The binding code must fit in bytes 4 to 35, at most 32 characters, or it runs into byte
        // 36 and then past the buffer end.
        char[] code = new char[bindingCode.length()];
        for (int i = 0; i < bindingCode.length(); i++) {
            code[i] = bindingCode.charAt(i);
            buff[i + 4] = (byte) code[i];
        }
        buff[36] = (byte) (0x01);
        this.device.sendIOCtrl_outer(0x55, buff, buff.length);
    }

    public void setCloudBinding(int position) {
        // Sends the selected position together with the current checkbox state.
        this.settingHelper.setCloudBindingSetting(position, this.cloudBindingCheckBox.isChecked());
    }

    /**
     * A null array is ignored. Otherwise byte 1 sets the checkbox: zero clears it and any other
     * value checks it, so the array needs at least 2 bytes.
     */
    private void updateRecordCheckBox(byte[] value) {
        if (value == null) {
            return;
        }
        if (value[1] == 0) {
            this.outdoorBellCheckBox.setChecked(false);
        } else {
            this.outdoorBellCheckBox.setChecked(true);
        }
    }

    /**
     * Null or strings of 3 characters or fewer give "GMT+00:00", and so do prefixes other than UTC
     * or GMT, in any case. For example, "utc+8" gives "GMT+08:00", "GMT-8:0" gives "GMT-08:00",
     * and a bare "GMT+" gives "GMT+00:00". Non-numeric parts throw `NumberFormatException` out of
     * this method.
     */
    public static String normalizeGmtOffset(String timezone) {
        StringBuffer tzbuf = new StringBuffer("GMT");
        if (timezone == null || timezone.length() <= 3) {
            tzbuf.append("+00:00");
        } else {
            String gmt = timezone.toUpperCase(Locale.getDefault());
            if ((gmt.charAt(0) == 'U' && gmt.charAt(1) == 'T' && gmt.charAt(2) == 'C')
                    || (gmt.charAt(0) == 'G' && gmt.charAt(1) == 'M' && gmt.charAt(2) == 'T')) {
                gmt = gmt.substring(3);
                // The sign is recorded before parsing because "-00" parses to 0. Keeping the flag
                // lets "GMT-00:30" come back as "GMT-00:30" rather than "+00:30".
                boolean negative = gmt.charAt(0) == '-';
                // A lone "-" becomes "0", while `negative` stays true, so "GMT-" gives
                // "GMT-00:00".
                if (negative && gmt.length() == 1) {
                    gmt = "0";
                }
                if (gmt.charAt(0) == '+') {
                    gmt = gmt.substring(1);
                    if (gmt.length() == 0) {
                        gmt = "0";
                    }
                }
                String[] times = gmt.split(":");
                int hours, minutes;
                if (times.length <= 1) {
                    // GMT-8
                    hours = Integer.parseInt(gmt);
                    minutes = 0;
                } else {
                    // GMT-08:00 or GMT-8:0
                    hours = Integer.parseInt(times[0]);
                    minutes = Integer.parseInt(times[1]);
                }
                // For "GMT-08:30", hours parse to -8, so the '-' is written from the number and
                // the hours are made positive, giving "GMT-08:30".
                if (hours < 0) {
                    tzbuf.append('-');
                    hours = -hours;
                } else {
                    if (negative) {
                        tzbuf.append('-');
                    } else {
                        tzbuf.append('+');
                    }
                }
                tzbuf.append(String.format(Locale.getDefault(), "%02d", hours));
                tzbuf.append(':');
                tzbuf.append(String.format(Locale.getDefault(), "%02d", minutes));
            } else {
                tzbuf.append("+00:00");
            }
        }
        return tzbuf.toString();
    }

    /**
     * A linear search comparing this device's `dev_id1` with each result's id; `device` must be
     * set, and an empty list returns false.
     */
    private boolean containsDevice(LinkedList<SearchLAN_Result> dev_list) {
        boolean ret = false;
        String uid = this.device.getDev_id1();
        for (int q = 0; q < dev_list.size(); q++) {
            SearchLAN_Result result = dev_list.get(q);
            if (uid.equals(result.getDevId())) {
                ret = true;
                break;
            }
        }
        return ret;
    }
}
