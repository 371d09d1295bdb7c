/*
 * Shows a device's advanced settings as an expandable list of grouped items and turns each tap,
 * toggle or button press into a command event posted on the default EventBus. Replies come back
 * through onEventMainThread. The groups list is shared state: the adapter draws it, and setSwitch
 * and setButton change its items by tag before the adapter is told to refresh. Each resume
 * registers with the bus and, until the device config reply arrives, asks for the settings under a
 * progress dialog with a 15-second timeout. Firmware update runs as check, then relabel, then
 * upload, with progress reported through reply 54.
 */
package app.advsettings;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import app.dispatch.Dispatcher;
import app.dispatch.IndexDispatcher;
import app.dispatch.ActionDispatcher;
import app.dispatch.ValueDispatcher;
import app.deviceconfig.StorageManager;

import com.lorsatec.sdk.general.CountDownTimer;
import com.velvalia.main.ToastHelper;
import com.velvalia.ui.AlertDialog2;
import com.velvalia.ui.LoadingDialog;
import com.velvalia.ui.ProgressDialog2;
import com.smartwares.smartwaresview.gcm.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AdvancedSettingFragment extends Fragment {

    private ExpandableListView listView;
    private AdvancedSettingAdapter adapter;
    /**
     * Same list instance that is handed to the adapter, so items changed in place show up after
     * notifyDataSetChanged; it is null until onCreateView has run.
     */
    private List<SettingsGroup> groups;
    /**
     * Stays true until reply 6 delivers the device config, so every resume before that fetches the
     * settings again.
     */
    private boolean firstLoad = true;
    /**
     * Items whose tag appears in onItemClick post an ActionDispatcher carrying only a code, while
     * switch and button items go through onItemToggle and post a ValueDispatcher carrying a value.
     */
    AdvancedSettingAdapter.OnItemActionListener itemClickListener = new AdvancedSettingAdapter.OnItemActionListener() {

        @Override
        public void onItemClick(View view, Integer identifier) {
            // The item tag set in the group builders is mapped to a different action code; for
            // example, tag 50 (frame rate) sends action 15. Tags with no case are only logged, so
            // a new item needs a matching case here.
            switch (identifier) {
                case 1: // admin password
                    sendCommand(1);
                    break;
                case 2: // device password
                    sendCommand(2);
                    break;
                case 50: // video frame rate
                    sendCommand(15);
                    break;
                case 4: // Wi-Fi
                    sendCommand(7);
                    break;
                case 51: // video resolution
                    sendCommand(16);
                    break;
                case 49: // record mode
                    sendCommand(12);
                    break;
                case 53: // record cycle
                    sendCommand(14);
                    break;
                case 54: // environment mode
                    sendCommand(5);
                    break;
                case 5: // cloud setting
                    sendCommand(3);
                    break;
                case 129: // device information
                    sendCommand(22);
                    break;
                case 81: // ringtone
                    sendCommand(17);
                    break;
                case 65: // power saving
                    sendCommand(6);
                    break;
                case 52: // brightness
                    sendCommand(13);
                    break;
                case 82: // volume
                    sendCommand(18);
                    break;
                case 97: // lock 1
                    sendCommand(19);
                    break;
                case 99: // doorbell
                    sendCommand(21);
                    break;
                case 98: // lock 2
                    sendCommand(20);
                    break;
                default:
                    Log.v("hsc", "no onItemClick handler = " + identifier);
                    break;
            }
        }

        @Override
        public void onItemToggle(View view, Integer identifier, boolean on) {
            // For switch items, on is the new state and is sent as the value; the button items (3
            // and 6) send null. The default branch returns early, so only a handled toggle opens
            // the waiting dialog below.
            switch (identifier) {
                case 6: // firmware update
                    Button button = (Button) view;
                    // The button label shows the phase. While it reads the check text, a press
                    // sends check command 49. Once reply 50 with code 1 has relabelled it through
                    // setButton, a press runs updateFirmware instead and returns before the
                    // waiting dialog is created.
                    if (!button.getText().equals(getString(R.string.sc_check))) {
                        updateFirmware();
                        return;
                    }
                    sendCommand(49, null);
                    break;
                case 3: // time setup
                    sendCommand(7, null);
                    break;
                case 33: // overwrite SD card
                    sendCommand(21, on);
                    break;
                case 17: // motion detection
                    sendCommand(17, on);
                    break;
                case 9:
                    sendCommand(19, on);
                    break;
                case 8: // notifications
                    sendCommand(15, on);
                    break;
                default:
                    Log.v("hsc", "no onExtendedItemClick handler = " + identifier);
                    return;
            }
            // Overwrites the shared progressDialog reference, so the next handled reply in
            // onEventMainThread, or the settings timeout, dismisses this dialog.
            progressDialog = new ProgressDialog2(getActivity(), getText(R.string.tips_waiting).toString());
            progressDialog.show();
        }
    };


    /**
     * Set only by reply 6; while it is null, updateFirmware returns without doing anything.
     */
    private StorageManager storageManager;

    /**
     * Kept so that reply 54 can update this dialog's message with the upload percentage or close
     * it.
     */
    private LoadingDialog firmwareDialog;

    /**
     * The back button only posts value command 45 with a null value; the fragment does not close
     * itself here.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            sendCommand(45, null);
        }
    };
    private ProgressDialog2 progressDialog;
    /**
     * Holds the settings-fetch countdown while it runs; onFinish sets it back to null.
     */
    private CountDownTimer timer = null;

    public AdvancedSettingFragment() {
        // Firmware download listener; created here but never kept or registered
        new AlertDialog2.OnDialogShownListener() {

            @Override
            public void onDialogShown(AlertDialog2 dialog) {
                LoadingDialog d = new LoadingDialog(getActivity());
                d.setTitleText(getResources().getString(R.string.firmware_download));
                d.setMessageText(getResources().getString(R.string.tips_downloading_updtaes));
                d.setCancelButton(getResources().getString(R.string.btn_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        sendCommand(51, false);
                    }
                });
                d.showDialog();
                firmwareDialog = d;

                sendCommand(51, true);
                dialog.cancel();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("hsc", "FragmentScAdvancedSettingList - onCreateView");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_sc_advanced_setting_list, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        Log.v("hsc", "FragmentScAdvancedSettingList - onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Log.v("hsc", "FragmentScAdvancedSettingList - onPause");
        super.onPause();
        // Paired with the register call in onResume, so replies are handled only while the
        // fragment is resumed; cancelling the timer keeps the timeout toast from firing after the
        // user has left.
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onResume() {
        Log.v("hsc", "FragmentScAdvancedSettingList - onResume");
        super.onResume();
        EventBus.getDefault().register(this);
        // firstLoad is cleared once the device config reply arrives, so later resumes do not fetch
        // the settings again.
        if (firstLoad) {
            requestSettings();
        }
    }

    @Override
    public void onStart() {
        Log.v("hsc", "FragmentScAdvancedSettingList - onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.v("hsc", "FragmentScAdvancedSettingList - onStart");
        super.onStop();
    }

    private void bindViews(View v) {
        setupViews(v);
    }


    private SettingsGroup doorbellGroup() {
        SettingsGroup group = new SettingsGroup(null, null, R.string.doorbell_sounds);
        // Tags 81 and 82 must match the cases in onItemClick, which send actions 17 and 18.
        group.addItem(new SettingsItem(81, R.drawable.icon_ringtone_adv, R.string.sc_ringtone_setting, true));
        group.addItem(new SettingsItem(82, R.drawable.icon_volume_adv, R.string.sc_volume_setting, true));
        return group;
    }

    private SettingsGroup powerGroup() {
        SettingsGroup group = new SettingsGroup(null, null, R.string.power_management);
        group.addItem(new SettingsItem(65, R.drawable.icon_power_adv, R.string.sc_power_saving, true));
        return group;
    }

    private SettingsGroup relayGroup() {
        SettingsGroup group = new SettingsGroup(null, null, R.string.relay_trigger_duration);
        // Relay items 97, 98 and 99 map in onItemClick to actions 19, 20 and 21.
        group.addItem(new SettingsItem(97, R.drawable.icon_lock1_adv, R.string.txtLock1, true));
        group.addItem(new SettingsItem(98, R.drawable.icon_lock2_adv, R.string.txtLock2, true));
        group.addItem(new SettingsItem(99, R.drawable.icon_doorbell_adv, R.string.txtDoorbell, true));
        return group;
    }

    private SettingsGroup sdCardGroup() {
        SettingsGroup group = new SettingsGroup(null, null, R.string.sd_card_settings);
        // The four-argument createItem builds a switch that starts off; reply 6 later sets the
        // real states of switches 33, 17 and 8.
        group.addItem(createItem(33, R.drawable.icon_overwrite_adv, R.string.txtOverwriteSDCard, false));
        return group;
    }

    private SettingsGroup sensitivityGroup() {
        SettingsGroup group = new SettingsGroup(null, null, R.string.sensitivity_settings);
        group.addItem(createItem(17, R.drawable.icon_motion_adv, R.string.motion_detection, false));
        return group;
    }

    private SettingsGroup videoGroup() {
        SettingsGroup group = new SettingsGroup(null, null, R.string.video_settings);
        // Tags 49 to 54 are all routed through onItemClick, each to its own action code.
        group.addItem(new SettingsItem(49, R.drawable.icon_record_adv, R.string.sc_record_mode, true));
        group.addItem(new SettingsItem(50, R.drawable.icon_videoframerate_adv, R.string.video_framerate, true));
        group.addItem(new SettingsItem(51, R.drawable.icon_videoresolution_adv, R.string.video_resolution, true));
        group.addItem(new SettingsItem(52, R.drawable.icon_daylight_adv, R.string.brightness, true));
        group.addItem(new SettingsItem(53, R.drawable.icon_recordcycle_adv, R.string.record_cycle_time, true));
        group.addItem(new SettingsItem(54, R.drawable.icon_environment_adv, R.string.sc_environment_mode, true));
        return group;
    }

    private void setupViews(View v) {
        listView = (ExpandableListView) v.findViewById(R.id.expandableListView);
        // A null indicator hides the default expand arrow on group headers.
        listView.setGroupIndicator(null);
        // Builds new item objects, so switch states and button labels start from their defaults
        // each time the view is created.
        groups = buildGroups();
        adapter = new AdvancedSettingAdapter(getActivity(), groups);
        adapter.setCallback(itemClickListener);
        listView.setAdapter(adapter);
        ImageButton back = (ImageButton) v.findViewById(R.id.btnBack);
        back.setOnClickListener(backClickListener);
    }

    private void requestSettings() {
        // Shows the dialog and starts the timer before sending the requests, so even a fast reply
        // finds a dialog to dismiss.
        progressDialog = new ProgressDialog2(getActivity(), getText(R.string.txtTimeStampFetchSetting).toString());
        progressDialog.show();
        // Counts down 15000 ms in 1000 ms ticks; onTick does nothing, so only onFinish matters.
        timer = new CountDownTimer(15000L, 1000L) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // A reply may already have dismissed the dialog; the toast appears only if
                // whichever dialog progressDialog refers to is still showing after 15 seconds.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    ToastHelper.showToast(getActivity(), getText(R.string.advance_setting_timeout).toString());
                }
                timer = null;
            }
        }.start();
        // Sends commands 5 and 47 as value events with null; reply 6 then fills storageManager.
        sendCommand(5, null);
        sendCommand(47, null);
    }

    /**
     * The order of these adds sets the order of the groups on screen.
     */
    private List<SettingsGroup> buildGroups() {
        List<SettingsGroup> groups = new ArrayList<SettingsGroup>();
        // basic group
        groups.add(basicGroup());
        // sensitivity settings group
        groups.add(sensitivityGroup());
        // sd card settings group
        groups.add(sdCardGroup());
        // video settings group
        groups.add(videoGroup());
        // power management group    
        groups.add(powerGroup());
        // doorbell sounds group
        groups.add(doorbellGroup());
        // relay trigger duration group
        groups.add(relayGroup());
        // device settings group    
        groups.add(deviceGroup());
        return groups;
    }

    private SettingsGroup deviceGroup() {
        SettingsGroup group = new SettingsGroup(null, null, R.string.device_settings);
        
        // Tag 129 opens device information through action 22 in onItemClick.
        group.addItem(new SettingsItem(129, R.drawable.icon_information_adv, R.string.txtDeviceInfo, true));
        
        return group;
    }

    private SettingsGroup basicGroup() {
        SettingsGroup group = new SettingsGroup(null, null, R.string.basic_settings);
        group.addItem(new SettingsItem(1, R.drawable.icon_admin_adv, R.string.txtAdminPasswd, true));
        group.addItem(new SettingsItem(2, R.drawable.icon_security_adv, R.string.txtDevPasswd, true));
        // Time setup and firmware update are button items whose label comes from the last
        // argument; the firmware label is what onItemToggle compares against.
        group.addItem(createItem(3, R.drawable.icon_time_adv, R.string.sc_time_setup, false, R.string.btn_setup));
        group.addItem(new SettingsItem(4, R.drawable.icon_wifi_adv, R.string.txtWiFiSetting, true));
        group.addItem(new SettingsItem(5, R.drawable.icon_cloud_adv, R.string.sc_setting_cloud_setting, false));
        group.addItem(createItem(6, R.drawable.icon_updatefirmware_adv, R.string.sc_firmware_update, false, R.string.sc_check));
        group.addItem(createItem(8, R.drawable.icon_notify_adv, R.string.Notify_Enable, false));
        return group;
    }

    private void updateFirmware() {
        Log.v("hsc", "update firmware");
        if (storageManager == null) {
            return;
        }
        // When getAvailableSpace reports less than 10, a dialog about the missing SD card is shown
        // and nothing is sent.
        if (storageManager.getAvailableSpace() < 10L) {
            // no sd card
            showNoSdCardDialog();
        } else {
            // Closes any earlier firmware dialog so that firmwareDialog always refers to the one
            // on screen.
            if (firmwareDialog != null) {
                firmwareDialog.dismissDialog();
            }
            LoadingDialog d = new LoadingDialog(getActivity());
            d.setTitleText(getResources().getString(R.string.sc_firmware_update));
            d.setMessageText(getResources().getString(R.string.sc_firmware_updating));
            d.showDialog();
            firmwareDialog = d;
            // Command 53 starts the upload; its progress and result arrive as reply 54.
            sendCommand(53, null);
        }
    }

    /**
     * Replies of the activity: the device config (6) fills the switches; a setting reply or a
     * firmware upload step (54) ends the wait.
     */
    public void onEventMainThread(IndexDispatcher event) {
        // Handled indices fall through to the dismissal at the end; reply 54 and unknown indices
        // return first and leave any progress dialog open.
        switch (event.getIndex()) {
            case 6:
                storageManager = (StorageManager) event.getObject();
                firstLoad = false;
                // setSwitch does not refresh the list, so all three states are set first and the
                // adapter is notified once.
                setSwitch(17, storageManager.isMotionDetect());
                setSwitch(8, storageManager.isNotifyEnable());
                setSwitch(33, storageManager.isSdcardOverwrite());
                adapter.notifyDataSetChanged();
                break;
            case 54:
                if (firmwareDialog != null) {
                    // Code 7 is a progress step whose object is the percentage; for example,
                    // object 40 gives the updating text followed by " 40%". Any other code closes
                    // the dialog, and a negative code also shows the failure toast.
                    if (event.getCode() == 7) {
                        firmwareDialog.setMessageText(getString(R.string.sc_firmware_updating) + " " + event.getObject() + "%");
                    } else {
                        firmwareDialog.dismissDialog();
                        if (event.getCode() < 0) {
                            ToastHelper.showToast(getActivity(), getText(R.string.sc_firmware_update_failed).toString());
                        }
                    }
                }
                return;
            case 50: // firmware check: a new version turns the check button into the update button
                // Code 1 relabels button 6 as the update button; codes 2 and -4 show the
                // already-latest toast, and every other code shows the check-failed toast.
                if (event.getCode() == 1) {
                    setButton(6, R.string.sc_update);
                } else {
                    ToastHelper.showToast(getActivity(), getText(event.getCode() == 2 || event.getCode() == -4
                            ? R.string.tips_latest_update_have_been_installed : R.string.tips_check_for_updtaes_fail).toString());
                }
                break;
            // These replies carry nothing to display here and only end the wait started by a
            // toggle.
            case 8:
            case 16:
            case 18:
            case 22:
            case 48:
                break;
            default:
                return;
        }
        // Checked because a reply can arrive when no dialog has been created yet or after one was
        // already dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sets the label on every item with this tag in every group, then refreshes the list itself.
     */
    private void setButton(int tag, int value) {
        for (SettingsGroup group : groups) {
            for (int i = 0; i < group.getItemCount(); i++) {
                if (group.getItem(i).getTag() == tag) {
                    group.getItem(i).setButtonValue(value);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Changes only the model and leaves refreshing to the caller, as reply 6 does.
     */
    private void setSwitch(int tag, boolean on) {
        for (SettingsGroup group : groups) {
            for (int i = 0; i < group.getItemCount(); i++) {
                if (group.getItem(i).getTag() == tag) {
                    group.getItem(i).enableSwitch(on);
                }
            }
        }
    }

    public static AdvancedSettingFragment newInstance() {
        AdvancedSettingFragment f = new AdvancedSettingFragment();
        return f;
    }

    private void showNoSdCardDialog() {
        AlertDialog2 dialog = new AlertDialog2(getActivity(), 3);
        dialog.setMessageText(getActivity().getResources().getString(R.string.no_sd_card_for_firmware_update));
        dialog.setCancelable(false);
        dialog.setButtonText(getActivity().getResources().getString(R.string.btn_ok));
        dialog.show();
    }

    /**
     * Builds a button item labelled with the string resource value.
     */
    private SettingsItem createItem(Integer id, Integer icon, Integer text, boolean showNext, int value) {
        SettingsItem item = new SettingsItem(id, icon, text, showNext);
        item.setButtonValue(value);
        return item;
    }

    /**
     * Builds a switch item that starts off until a config reply sets it.
     */
    private SettingsItem createItem(Integer id, Integer icon, Integer text, boolean showNext) {
        SettingsItem item = new SettingsItem(id, icon, text, showNext);
        item.enableSwitch(false);
        return item;
    }

    /**
     * The value is a Boolean for switches or null for commands that carry no data; whichever
     * subscriber on the default bus handles ValueDispatcher receives it.
     */
    private void sendCommand(int action, Object value) {
        Dispatcher dis = new ValueDispatcher();
        dis.setCode(action);
        dis.setObject(value);
        EventBus.getDefault().post(dis);
    }

    /**
     * Carries only the action code; used for items that open their own detail setting.
     */
    private void sendCommand(int action) {
        Dispatcher dis = new ActionDispatcher();
        dis.setCode(action);
        EventBus.getDefault().post(dis);
    }

}
