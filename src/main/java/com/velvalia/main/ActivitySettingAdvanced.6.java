/*
 * Backs an advanced-settings screen for a device reached through the jsw SDK. It fills spinners
 * and check boxes from SharedPreferences, passes those values to a SettingAdvancedHelper, and
 * reports the outcome of long-running device operations. A FirmwareProgressTask advances a
 * progress dialog on a fixed schedule, then opens a wait dialog guarded by a five-minute timer. A
 * PollingThread idles until it is stopped, then posts a message whose code chooses between
 * reporting a storage-format result and a firmware-update result. Fields such as progressValue,
 * formatResult, fwUpdateResult and the dialog references carry state between these pieces.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorsatec.sdk.activity.helper.SettingAdvancedHelper;
import com.lorsatec.sdk.general.TimerRefresh;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLFormatExtStorageResp;
import com.smartwares.smartwaresview.gcm.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ActivitySettingAdvanced extends Activity implements IAVListener, IRecvIOCtrlListener, TimerRefresh.IUpdate, SettingAdvancedHelper.OnSettingAdvancedHelperListener {
    /**
     * Static, so the flag outlives this activity instance and other classes can read it; it is set
     * to true when the firmware wait dialog opens.
     */
    public static boolean settingsChanged = false;
    MessageDialog alertDialog;
    public CountdownDialog fwUpdateSuccessDialog;
    public String cameraUid;
    /**
     * The polling handler reads this through getResult() when it gets message 1, so it must be
     * filled before that message is posted.
     */
    Ex_IOCTRLFormatExtStorageResp formatResult = new Ex_IOCTRLFormatExtStorageResp();
    private FirmwareProgressTask advancedSettingTask;
    private EditText cameraNameEditText;
    private Spinner videoFlipSpinner;
    private Spinner environmentModeSpinner;
    private Spinner videoBrightnessSpinner;
    private CheckBox daylightSavingCheckBox;
    /**
     * Written on the background thread by FirmwareProgressTask and read on the UI thread in
     * onProgressUpdate.
     */
    private int progressValue;
    FirmwareWaitDialog countdownDialog;
    private Button saveButton;
    private Button optionButton;
    private int stateValue;
    private Button extraButton;
    private Button adminPasswdButton;
    private Button backButton;
    private TextView statusText;
    public String cloudUid;
    private ProgressDialog progressDialog;


    private Spinner sirenVolumeSpinner;
    private Spinner LEDModeSpinner;
    private SettingAdvancedHelper settingHelper;

    /**
     * Widgets are set before the helper calls, because the time-zone update reads the spinner's
     * selected label and the check box state. Missing keys fall back to index 0 for spinners and
     * to checked for every check box.
     */
    private void loadSettings(SharedPreferences pref) {
        cameraNameEditText.setText(pref.getString("IPCamName", ""));
        videoFlipSpinner.setSelection(pref.getInt("videoFlip", 0));
        environmentModeSpinner.setSelection(pref.getInt("environment", 0));
        videoBrightnessSpinner.setSelection(pref.getInt("videobright", 0));
        timeZoneSpinner.setSelection(pref.getInt("timezone", 0));
        sirenVolumeSpinner.setSelection(pref.getInt("SirenVolume", 0));
        doorbellSpeakerVolumeSpinner.setSelection(pref.getInt("DoorbellSpeakerVolume", 0));
        extensionDoorbellSpinner.setSelection(pref.getInt("ExtensionDoorbell", 0));
        unlockDuration1Spinner.setSelection(pref.getInt("UnlockDuration_1", 0));
        unlockDuration2Spinner.setSelection(pref.getInt("UnlockDuration_2", 0));
        sirenDuringSpinner.setSelection(pref.getInt("SirenDuring", 0));
        doorbellSpeakerVolumeSpinner.setSelection(pref.getInt("DoorbellSpeakerVolume", 0));

        daylightSavingCheckBox.setChecked(pref.getBoolean("daylightsaving", true));
        lockModeSpinner.setSelection(pref.getInt("LockMode", 0));
        outdoorBellCheckBox.setChecked(pref.getBoolean("OutdoorBell", true));
        autoDeleteCheckBox.setChecked(pref.getBoolean("overwite", true));
        recordOverwriteCheckBox.setChecked(pref.getBoolean("overwite", true));
        settingHelper.updateVideoFlip(pref.getInt("videoFlip", 0));
        settingHelper.updateEnvironmentMode(pref.getInt("environment", 0));
        settingHelper.updateVideoBright(pref.getInt("videobright", 0));
        // Must follow the selections above; the spinner needs at least one item, or
        // getSelectedItem() returns null and toString() throws.
        settingHelper.updateTimeZone(timeZoneSpinner.getSelectedItem().toString(), daylightSavingCheckBox.isChecked());
        sendLockModeSetting();
        sendMotionAlertSetting();
        sendSoundSetting();
        updateNotificationSetting();

    }

    // Reads a zero-terminated string starting at the given offset
    private String readCString(byte t[], int i) {
        // Each byte is cast straight to char, so a byte of 0x80 or above, which is negative in
        // Java, becomes a char from U+FF80 to U+FFFF. For example, {0x41, 0x42, 0x00, 0x43} read
        // from offset 0 gives "AB". A negative offset, or one at or past the end, gives "".
        String out = "";
        if (i < 0) return "";
        while (i < t.length && t[i] != 0x00) {
            out += (char) t[i];
            i++;
        }
        return out;
    }

    /**
     * Only the first byte is read, so data must hold at least one byte. Mode 0 or 1 selects that
     * position; any other value keeps the current selection, but the spinner is still enabled.
     */
    private void updateLockMode(byte[] data) {
        if (data == null) {
            return;
        }
        byte mode = data[0];
        if (mode == 0) {
            lockModeSpinner.setSelection(0);
        } else if (mode == 1) {
            lockModeSpinner.setSelection(1);
        }
        lockModeSpinner.setEnabled(true);
    }

    /**
     * Maps a numeric device type to a string-array resource for the environment spinner; only type
     * 3 gets a real list, and every other type gets the placeholder array.
     */
    private int getEnvironmentArrayRes(int devType) {
        switch (devType) {
            case 3:
                return R.array.environment_mode;
        }

        return R.array.spinner_array_none;
    }

    /**
     * Only device type 4 gets the flip list; every other type gets the placeholder array.
     */
    private int getVideoFlipArrayRes(int devType) {
        switch (devType) {
            case 4:
                return R.array.video_flip;
            default:
                return R.array.spinner_array_none;
        }
    }

    /**
     * Type 5 and type 7 get different brightness lists; any other type gets the placeholder.
     */
    private int getBrightnessArrayRes(int devType) {
        switch (devType) {
            case 5:
                return R.array.video_brightness;
            case 7:
                return R.array.sc_video_brightness;
            default:
                return R.array.spinner_array_none;
        }
    }

    /**
     * Types 2, 3 and 4 each get their own quality list; any other type gets the placeholder.
     */
    private int getVideoQualityArrayRes(int devType) {
        switch (devType) {
            case 2:
                return R.array.video_quality;
            case 3:
                return R.array.video_quality_gm;
            case 4:
                return R.array.video_quality_gm_new;
            default:
                return R.array.spinner_array_none;
        }
    }

    /**
     * Progress here depends only on elapsed time, not on anything the device reports. It steps
     * from 0 to 100 once every two seconds, so the bar fills in about 200 seconds.
     */
    private class FirmwareProgressTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            while (progressValue < 100) {
                try {
                    progressValue++;
                    publishProgress(progressValue);
                    // An exception during the sleep is only logged, so the loop keeps counting and
                    // still reaches 100.
                    Thread.sleep(2 * 1000);
                } catch (Exception e) {
                    Log.d("Exception", e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so each new run of the task starts
            // again from 0.
            progressValue = 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Reads the shared field rather than values[0]; the null check lets the task run when
            // no progress dialog was created.
            if (progressDialog != null) {
                progressDialog.setProgress(progressValue);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The wait dialog is given 300000 ms, the same five minutes as the timer below, and it
            // cannot be cancelled by the user.
            countdownDialog = new FirmwareWaitDialog(ActivitySettingAdvanced.this, 300000, R.string.btnModifyPasswd);
            countdownDialog.setCancelable(false);
            settingsChanged = true;
            countdownDialog.show();

            // The timer ticks each second but does nothing on a tick. On finish, the failure
            // message appears only if the wait dialog is still showing, so dismissing that dialog
            // earlier suppresses the message.
            new CountDownTimer(300000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (countdownDialog != null && countdownDialog.isShowing()) {
                        String str = getText(R.string.FWUploadingFailed).toString();
                        str += "\n" + getText(R.string.rebootDevice) + "\n\n" + getText(R.string.PressOKToContinue);
                        countdownDialog.dismiss();
                        alertDialog = new MessageDialog(ActivitySettingAdvanced.this);
                        alertDialog.setContent(str);
                        // A null listener means the OK button only closes the dialog.
                        alertDialog.setRightButton(getText(R.string.btn_ok), null);
                        alertDialog.show();
                    }
                }
            }.start();
        }
    }

    private boolean busy = false;
    /**
     * Starts at -1. The handler masks it with 0xff, so an unchanged value reads as 255, matches no
     * case, and shows nothing.
     */
    byte fwUpdateResult = -1;
    PollingThread advancedSettingThread = null;

    /**
     * Sleeps in one-second steps while running is true. Once stopMonitoring clears the flag, the
     * loop exits within about a second, closes the wait dialog, and posts messageWhat to the
     * handler.
     */
    private class PollingThread extends Thread {
        public AlertDialog waitDialog = null;
        /**
         * 1 selects the storage-format report and 2 the firmware-update report in messageHandler.
         */
        public int messageWhat = 1;
        private boolean running = false;

        public PollingThread(AlertDialog waitDialog, TextView statusText, int messageWhat) {
            this.waitDialog = waitDialog;
            this.messageWhat = messageWhat;
        }

        /**
         * Clears the loop flag and, if the activity's current polling thread is still alive,
         * blocks the caller in join() until it ends, which can take up to about a second; it then
         * drops the reference.
         */
        public void stopMonitoring() {
            running = false;
            if (advancedSettingThread != null && advancedSettingThread.isAlive()) {
                try {
                    advancedSettingThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                advancedSettingThread = null;
            }
        }

        @Override
        public void run() {
            running = true;

            while (running) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Dismiss the wait dialog if it's showing
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }

            // Notify the handler of the result
            messageHandler.sendEmptyMessage(messageWhat);
        }

        // Handler to process the results after completion
        private Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Result 0 refreshes device info from the helper and shows a success
                        // toast. The codes -1 and 1 through 4 each show their own toast, and any
                        // other value shows nothing.
                        int res = formatResult.getResult();

                        switch (res) {
                            case 0:
                                settingHelper.getDeviceInfoFromRemoteSite();
                                ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_succ).toString());
                                break;
                            case -1:
                                ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_no_support).toString());
                                break;
                            case 1:
                                ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_no_sdcard).toString());
                                break;
                            case 2:
                                ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_read_only).toString());
                                break;
                            case 3:
                                ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_hardware_err).toString());
                                break;
                            case 4:
                                ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_format_fail).toString());
                                break;
                        }
                        break;
                    case 2:
                        // The mask reads the signed byte as 0 to 255, so only 0 to 3 produce
                        // feedback.
                        switch (fwUpdateResult & 0xff) {
                            case 0:
                                // Result 0 opens a dialog with a countdown of 30 and an empty stop
                                // callback, so nothing further happens when it ends.
                                fwUpdateSuccessDialog = new CountdownDialog(ActivitySettingAdvanced.this, 30, R.string.tips_update_fw_succ) {
                                    @Override
                                    public void onCountdownStopped() {

                                    }
                                };
                                fwUpdateSuccessDialog.show();
                                break;
                            case 1:
                                ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_update_fw_err1).toString());
                                break;
                            case 2:
                                ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_update_fw_err2).toString());
                                break;
                            case 3:
                                ToastHelper.showToast(ActivitySettingAdvanced.this, getText(R.string.tips_update_fw_err3).toString());
                                break;
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private View.OnClickListener clickListener;
    private Button actionButton;
    private Spinner timeZoneSpinner;
    private Spinner sirenDuringSpinner;
    private Spinner extraOptionSpinner;
    private TextView deviceLocationText;
    private TextView wifiSsidText;
    private TextView wifiStatusText;
    private TextView deviceLocaleSunriseText;
    public byte[] fileBytes;
    private Spinner doorbellSpeakerVolumeSpinner;
    private Spinner extensionDoorbellSpinner;
    private Spinner unlockDuration1Spinner;
    private Spinner unlockDuration2Spinner;
    private Spinner lockModeSpinner;
    private CheckBox outdoorBellCheckBox;
    private CheckBox autoDeleteCheckBox;
    private CheckBox recordOverwriteCheckBox;

    /**
     * The buffer is sized from file.length(), and reading loops because a single read may return
     * fewer bytes than asked for. If the stream ends early, the rest of the array stays zero. The
     * array is also kept in fileBytes for later use.
     */
    public byte[] readFileBytes(final File file) throws IOException {
        InputStream in = new FileInputStream(file);
        fileBytes = new byte[(int) file.length()];
        int readed = 0;
        while (readed < fileBytes.length) {
            int byteOfread = in.read(fileBytes, readed, fileBytes.length - readed);
            if (byteOfread < 0) {
                break;
            } else {
                readed += byteOfread;
            }
        }
        in.close();
        return fileBytes;
    }

    /**
     * Null returns false; otherwise the whole string must match Android's Patterns.EMAIL_ADDRESS,
     * since matches() accepts no partial match.
     */
    public boolean isValidEmail(String email) {
        if (email == null) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * This screen does not use AV info or video frames, so both listener callbacks are left empty.
     */
    @Override
    public void updateAVInfo2(int type, Object obj, int arg1, int arg2) {

    }

    @Override
    public void updateVFrame(Bitmap bmp, Object obj) {

    }
}
