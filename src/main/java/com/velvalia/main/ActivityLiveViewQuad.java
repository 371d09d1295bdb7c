/*
 * Shows live video from up to four camera devices in four grid cells, and lets the user enlarge
 * one cell to reach its controls: snapshot, sound, manual recording, pan/tilt points, intercom,
 * light, door locks and instant alarm. Device callbacks (updateAVInfo, updateAVInfo2,
 * updateVFrame, onRecvIOCtrlData) are packed into Messages and posted to messageHandler, which
 * finds the cell holding the sending device and updates that cell's views. onResume starts every
 * cell whose intent segment index is in range and a one-second refresh timer; onPause disconnects
 * all cells and stops the timer. Per-cell state lives in the inner CameraCell, while ptzAction,
 * lightSwitch, instantAlarm and the three pan/tilt menus are single activity fields, replaced by
 * whichever cell sets them up last.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import util.text.LabelFormatter;
import ui.widget.quickaction.ActionMenu;
import ui.widget.quickaction.ActionMenuItem;

import com.GARTANEX.Avisonic.player.SphericalVideoPlayer;
import com.lorsatec.sdk.database.AutoLoginPreferenceHelper;
import com.lorsatec.sdk.decoder.HwH264Decoder;
import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.general.TimerRefresh;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.EX_IOCTRL_PTAction;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLLightSwitch;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSensorSetup;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRL_InstantAlarm;
import com.lorsatec.sdk.p2p.device.extend.SensorInfo;
import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;
import com.lorsatec.sdk.ui.TouchedTextureView;
import com.lorsatec.sdk.ui.TouchedView;
import com.smartwares.smartwaresview.gcm.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Implements the device listener interfaces so that every device registered in startCellVideo
 * reports back here; disconnectCell unregisters the activity again.
 */
public class ActivityLiveViewQuad extends Activity implements IAVListener, TimerRefresh.IUpdate, IRecvIOCtrlListener {
    private String logTag = ActivityLiveViewQuad.class.getSimpleName();
    /**
     * Gates extra logging and, in createCell, whether the long-press listener on the session info
     * area is installed at all.
     */
    private boolean debug = false;
    /**
     * Chooses the TouchedTextureView path over the TouchedView path in bindDevice, takeSnapshot,
     * startPlayVideo and disconnectCell; nothing in this class assigns it, so it keeps its initial
     * value.
     */
    private boolean hwDecodeEnabled = true;
    /**
     * True while one cell fills the screen; startPlayVideo reads it to pick the stream profile and
     * the fisheye layout listener reads it to pick the render ratio.
     */
    private boolean singleCellMode = false;
    private Context context;
    /**
     * Counts one-second timer ticks; onTimerUpdate does its work on every second tick and then
     * resets it to 0.
     */
    private int timerTicks = 0;
    private MessageDialog authDialog = null;
    /**
     * These three menus are built by CameraCell.setupMenus; because they are activity fields, the
     * cell that ran setupMenus last owns them.
     */
    private ActionMenu ptzMenu = null;
    private ActionMenu recordPointMenu = null;
    private ActionMenu resetPointMenu = null;
    /**
     * These three helpers are shared by all cells; each is replaced when a cell creates a new one
     * for its own device, so commands go to the cell that set them up last.
     */
    private Ex_IOCTRLLightSwitch lightSwitch;
    private Ex_IOCTRL_InstantAlarm instantAlarm;
    private EX_IOCTRL_PTAction ptzAction;
    /**
     * Holds the four cells in the order created by initViews; a cell's list index is the tap index
     * handed to its view in bindDevice and read back by toggleSingleView.
     */
    private List<CameraCell> cells = null;
    /**
     * Anchor view for the record and reset submenus, stored by ptzMenuListener when the main
     * pan/tilt menu opens.
     */
    private View lastClickedView;
    private ImageView liveViewImage;
    /**
     * Calls onTimerUpdate once started; onResume starts it with a 1000 ms period and onPause stops
     * it.
     */
    protected TimerRefresh refreshTimer = new TimerRefresh(this);
    /**
     * Installed only when debug is true. The flag it flips is global, so one long press changes
     * the session text of every cell at the next timer pass and the profile chosen by
     * startPlayVideo for later streams.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            CameraCell cell = (CameraCell) v.getTag();
            GlobalFlags.sharedFlag = !GlobalFlags.sharedFlag;
            updateSessionInfo(cell);
            return true;
        }
    };
    /**
     * Created with the activity, so its messages are handled on the main looper where the views
     * may be touched. what selects the event, obj carries the sending device, arg1/arg2 carry
     * small values and the optional "data" byte array carries an IO control payload.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Matching is by reference against each cell's current device, so cell is null when no
            // cell holds that device, for instance after disconnectCell has cleared it.
            CameraCell cell = findCellByDevice((P2PDev) msg.obj);
            Bundle b = msg.getData();
            byte[] data = null;
            // Only messages built by onRecvIOCtrlData carry a data bundle; for the others data
            // stays null.
            if (b != null)
                data = b.getByteArray("data");
            switch (msg.what) {
                // Per the log below, arg1 and arg2 are the new video width and height.
                case 5112: {
                    if (cell == null) {
                        break;
                    }
                    // The resolution is taken when both width and height are positive and either
                    // differs from the stored values, so a change in only one dimension, such as
                    // 1280x720 to 1280x960, is applied too.
                    if (msg.arg1 > 0 && msg.arg2 > 0 && (msg.arg1 != cell.resWidth || msg.arg2 != cell.resHeight)) {
                        Log.i(logTag, "AV_RESOLUTION changed, current:" + cell.resWidth + "x" + cell.resHeight + " new:" + msg.arg1 + "x" + msg.arg2);
                        cell.resWidth = msg.arg1;
                        cell.resHeight = msg.arg2;
                    }
                    // Both dimensions start at 0 in the constructor, so nothing is shown until a
                    // positive size has arrived at least once.
                    if (cell.resWidth == 0 || cell.resHeight == 0) {
                        break;
                    }

                    // Locale.US keeps the digits ASCII whatever the device language; for example a
                    // 1920 by 1080 stream is shown as "1920X1080".
                    String tempResolution = String.format(Locale.US, "%dX%d", cell.resWidth, cell.resHeight);
                    if (tempResolution != null) {
                        cell.resolutionText.setText(tempResolution);
                    }
                    break;
                }
                // Reply to the request sent by initFeatures; the parsed list of stored positions
                // is what showPtzDialog needs before it will open.
                case 181:
                    if (data == null || cell == null) {
                        break;
                    }
                    cell.sensorList = new Ex_IOCTRLSensorSetup().getStoredPositionList(data);
                    break;
                // arg1 becomes the frame count and arg2 the connection type, both read by
                // updateSessionInfo, which knows 0 and 1 and ignores other types.
                case 5111:
                    if (cell != null) {
                        cell.frameCount = msg.arg1;
                        cell.connectionType = msg.arg2;
                        if (cell.resWidth != 0 && cell.resHeight != 0) {
                            String tempResolution = String.format(Locale.US, "%dX%d", cell.resWidth, cell.resHeight);
                            cell.resolutionText.setText(tempResolution);
                        } else {
                            // While the resolution is still unknown, the session text is refreshed
                            // right away instead of waiting for the next timer pass.
                            updateSessionInfo(cell);
                        }
                    }
                    break;
                case 5116:
                    Log.w(logTag, "handler, INFO_TRY_AGAIN_LATER");
                    break;
                // All these codes take the same path; updateConnectionStatus decides from the
                // device's own connection state, not from the code carried here.
                case 5002:
                case 5003:
                case 5004:
                case 5005:
                    if (cell != null) {
                        updateConnectionStatus(cell, msg.what);
                    }
                    break;
                case 5009:
                    if (cell != null) {
                        updateConnectionStatus(cell, msg.what);
                        Log.d(logTag, "handler, CONN_INFO_CONNECTED");
                    }
                    break;
                // After the views are updated, the device itself is told about the broken session
                // through abnormalDisconn.
                case 5006:
                    if (cell != null) {
                        updateConnectionStatus(cell, msg.what);
                        Log.e(logTag, "handler, CONN_INFO_SESSION_CLOSED");
                        if (cell.device != null) {
                            cell.device.abnormalDisconn();
                        }
                    }
                    break;
                case 100:
                    // tap on a cell: arg1 is the cell index, arg2 the touch action
                    toggleSingleView(msg.arg1, msg.arg2);
                    break;
                // The payload must hold at least 32 bytes before it is parsed as device info;
                // shorter or missing data is dropped silently.
                case 101:
                    if (data == null || data.length < 32) {
                        break;
                    }
                    Ex_IOCTRLGetOnetDevInfoResp devInfo = new Ex_IOCTRLGetOnetDevInfoResp(data, 0);
                    // With three or more active users, for example a value of 3, a dialog is shown
                    // whose OK button disconnects every cell, not only the one that reported.
                    if (devInfo.getUser_active() >= 3) {
                        AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                                .setMessage(R.string.tips_connection_full)
                                .setPositiveButton(LabelFormatter.format(getText(R.string.btn_ok)),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                disconnectAll();
                                            }
                                        }).create();
                        // Only touches outside the dialog are blocked from closing it; the OK
                        // button is the path that disconnects.
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }

                    break;
                // State update of the instant alarm; a toast appears only when the alarm is
                // activated, and its text follows whether it is alarming or released.
                case 12:
                    if (data == null || instantAlarm == null) {
                        break;
                    }
                    instantAlarm.setData_BeNotified(data);
                    if (instantAlarm.isActivated()) {
                        if (instantAlarm.isAlarming()) {
                            ToastHelper.showToast(ActivityLiveViewQuad.this, getString(R.string.txtInstantAlarm));
                        } else {
                            ToastHelper.showToast(ActivityLiveViewQuad.this, getString(R.string.txtReleaseAlarm));
                        }
                    }
                    break;
                // Reply to the status request sent by alarmListener. The button therefore works as
                // a toggle in two steps: fetch the state, then send the opposite command, so an
                // alarming device is told to stop and any other state is told to start.
                case 214:
                    if (data == null || instantAlarm == null || cell == null) {
                        break;
                    }
                    instantAlarm.setData(data);
                    if (instantAlarm.isAlarming()) {
                        cell.device.sendIOCtrl_InstantAlarm(instantAlarm.setStop());
                        ToastHelper.showToast(ActivityLiveViewQuad.this, getString(R.string.txtReleaseAlarm));
                    } else {
                        cell.device.sendIOCtrl_InstantAlarm(instantAlarm.setStart());
                        ToastHelper.showToast(ActivityLiveViewQuad.this, getString(R.string.txtInstantAlarm));
                    }
                    break;
                // The third payload byte selects the toast: 0 shows the rejected text, 1 the
                // granted text, and any other value shows nothing.
                case 143:
                    if (data[2] == 0x00) {
                        Toast.makeText(context, R.string.toast_rvdp_door_lock_action_rejected, Toast.LENGTH_SHORT).show();

                    } else if (data[2] == 0x01) {
                        Toast.makeText(context, R.string.toast_rvdp_door_lock_action_granted, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The light reply is stored in the shared lightSwitch; setLightStatus applies it
                // to the cell only while a fetch from initFeatures is pending, and a status byte
                // of 0x01 counts as on.
                case 193:
                    if (data != null) {
                        lightSwitch.setData(data);
                    }
                    if (data != null && cell != null) {
                        cell.setLightStatus((lightSwitch.getLightStatus() == 0x01 ? true : false));
                    }
                    DebugName.Debug(DebugName.LIGHT_SWITCH, "EXTERN_GPIO_CTRL_RESP", "ActivityLiveView");
                    break;
                // Ignored unless ActivityMain.liveViewMode is 1, which startAllCells sets. arg2 is
                // kept as sdCardState for toggleRecord, and the recording icon is shown only for
                // state 1 on a device that supports recording now or reports SD capacity above
                // zero; every other state hides it.
                case 5114:
                    if (ActivityMain.liveViewMode != 1) {
                        break;
                    }
                    if (cell == null) {
                        break;
                    }
                    cell.sdCardState = msg.arg2;
                    if (cell.recordingIcon == null) {
                        break;
                    }
                    if (msg.arg2 == 0) {
                        cell.recordingIcon.setVisibility(View.INVISIBLE);
                    } else if (msg.arg2 == 1) {
                        if (cell.device == null) {
                            break;
                        }
                        if (cell.device.mParam.isSupportRecordNow()) {
                            cell.recordingIcon.setVisibility(View.VISIBLE);
                        } else {
                            if (cell.device.getDeviceInfo().getTotalSDCardCapacity() > 0) {
                                cell.recordingIcon.setVisibility(View.VISIBLE);
                            } else {
                                cell.recordingIcon.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        cell.recordingIcon.setVisibility(View.INVISIBLE);
                    }
                    break;
                // Each such message counts one frame for the cell; updateFps turns the count into
                // frames per second every two seconds. The offline overlay is hidden first if it
                // is still up.
                case 5115:
                    if (cell == null) {
                        break;
                    }
                    if (cell.offlineView.getVisibility() == View.VISIBLE) {
                        cell.offlineView.setVisibility(View.GONE);
                    }
                    countFrame(cell);
                    break;
                // Shows the offline overlay for the cell; it is hidden again by the next frame
                // message or by a connection update.
                case 5213:
                    if (cell == null) {
                        break;
                    }
                    cell.offlineView.setVisibility(View.VISIBLE);
                    break;
                case 5212:
                    if (cell == null || cell.device == null) {
                        break;
                    }
                    cell.device.mParam.isSupportRecordNow();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Shows the connection type, frame count and quality of a cell.
     */
    private void updateSessionInfo(CameraCell cell) {
        if (cell == null)
            return;

        // Connection type 0 reads as direct and 1 as relay; any other value, including the initial
        // -1 before the first frame-count message, returns early and leaves the old text in place.
        String sessionType = null;
        switch (cell.connectionType) {
            case 0: // direct
                sessionType = getText(R.string.Direct_Connection).toString();
                break;
            case 1: // relay
                sessionType = getText(R.string.Relay_Connection).toString();
                break;
            default:
                return;
        }

        String strFPS = null;
        // The detailed form adds frame rate, received rate, average net speed and FIFO depths, for
        // example a relay cell with 120 frames at 14.5 fps starts with the relay text, then ",
        // N=120, 14.5FPS," followed by the byte rate.
        if (GlobalFlags.sharedFlag) {
            cell.sessionInfoLayout.setVisibility(View.VISIBLE);
            String strReceiveBps = Packet.humanReadableByteCount(cell.receiveBps, true);
            strFPS = String.format(Locale.US, "%s, N=%d, %sFPS, %s/s", sessionType,
                    cell.frameCount, formatOneDecimal(cell.fps), strReceiveBps);

            if (cell.device != null) {
                String avgReceiveStr = Packet.humanReadableByteCount(cell.device.getAvgReceiveAvDataBps(), true);
                strFPS += "\nNet speed:" + avgReceiveStr;

                strFPS += "\nFIFO video:" + cell.device.getFifoVideo()
                        + " audio:" + cell.device.getFifoAudio();
            }
        } else {
            // The short form replaces the numbers with a quality word from getQualityText, so 20
            // fps shows the Good text.
            cell.sessionInfoLayout.setVisibility(View.INVISIBLE);
            strFPS = String.format(Locale.US, "%s, N=%d, %s", sessionType, cell.frameCount, getQualityText(cell.fps));
        }

        cell.sessionInfoText.setText(strFPS);
    }

    /**
     * Maps frames per second to a quality word: 5.0 or below gives Poor, 5.5 gives Normal, and
     * 15.0 or more gives Good.
     */
    private String getQualityText(double fps) {
        String quality = getText(R.string.Poor).toString();
        if (fps > 5 && fps < 15)
            quality = getText(R.string.Normal).toString();
        else if (fps >= 15)
            quality = getText(R.string.Good).toString();
        return quality;
    }

    /**
     * The status argument is not read; the device's current connection code decides. Codes below
     * 5009, the value logged as CONN_INFO_CONNECTED, clear both texts, hide the recording icon and
     * show the offline overlay, and 5009 or above hides the overlay.
     */
    private void updateConnectionStatus(CameraCell cell, int status) {
        if (cell.device == null) {
            return;
        }
        if (cell.device.getConnInfo() < 5009) {
            cell.resolutionText.setText("");
            cell.sessionInfoText.setText("");
            cell.offlineView.setVisibility(View.VISIBLE);
            cell.recordingIcon.setVisibility(View.INVISIBLE);
        } else {
            cell.offlineView.setVisibility(View.GONE);
        }
    }

    /**
     * State and controls for one grid cell and its device. Its button listeners read the cell back
     * from the clicked view's tag, set in initFunctionButtons, and, being an inner class, it
     * reaches the activity's shared helpers and handler directly.
     */
    private class CameraCell {
        /**
         * Set by initFeatures just before the light state is fetched and cleared by setLightStatus
         * when the reply is applied.
         */
        private boolean lightStatusPending = false;
        /**
         * channel, quality and startPosition are reset by attachView and passed to startPlayVideo
         * when the stream starts.
         */
        private int channel = 1;
        private int quality = 0;

        /**
         * Builds the main pan/tilt menu and its two submenus. The main menu's item 1 opens the
         * record submenu and item 2 the reset submenu, both anchored on lastClickedView; the
         * submenus act on the tapped position, 0 to 2, not on their item ids.
         */
        public void setupMenus() {
            ActionMenuItem pt1_menuItem1 = new ActionMenuItem(1, getText(R.string.tips_record_pt1).toString(),
                    getResources().getDrawable(android.R.drawable.ic_menu_save));
            ActionMenuItem pt1_menuItem2 = new ActionMenuItem(2, getText(R.string.tips_reset_pt1).toString(),
                    getResources().getDrawable(android.R.drawable.ic_menu_revert));
            ActionMenuItem pt2_menuItem1 = new ActionMenuItem(3, getText(R.string.tips_record_pt2).toString(),
                    getResources().getDrawable(android.R.drawable.ic_menu_save));
            ActionMenuItem pt2_menuItem2 = new ActionMenuItem(4, getText(R.string.tips_reset_pt2).toString(),
                    getResources().getDrawable(android.R.drawable.ic_menu_revert));
            ActionMenuItem pt3_menuItem1 = new ActionMenuItem(5, getText(R.string.tips_record_pt3).toString(),
                    getResources().getDrawable(android.R.drawable.ic_menu_save));
            ActionMenuItem pt3_menuItem2 = new ActionMenuItem(6, getText(R.string.tips_reset_pt3).toString(),
                    getResources().getDrawable(android.R.drawable.ic_menu_revert));

            ActionMenuItem menuItem1 = new ActionMenuItem(1, getText(R.string.tips_record_pt).toString(),
                    getResources().getDrawable(android.R.drawable.ic_menu_save));
            ActionMenuItem menuItem2 = new ActionMenuItem(2, getText(R.string.tips_reset_pt).toString(),
                    getResources().getDrawable(android.R.drawable.ic_menu_revert));

            ptzMenu = new ActionMenu(ActivityLiveViewQuad.this, 1);
            ptzMenu.addItem(menuItem1);
            ptzMenu.addItem(menuItem2);
            ptzMenu.setOnItemClickListener(new ActionMenu.ItemClickListener() {
                @Override
                public void onItemClick(ActionMenu source, int itemPosition, int itemId) {
                    if (itemId == 1) {
                        if (ptzMenu != null)
                            ptzMenu.dismiss();
                        recordPointMenu.show(lastClickedView);
                        recordPointMenu.setAnimStyle(4);
                    } else if (itemId == 2) {
                        if (ptzMenu != null)
                            ptzMenu.dismiss();
                        resetPointMenu.show(lastClickedView);
                        resetPointMenu.setAnimStyle(4);
                    }
                }
            });

            recordPointMenu = new ActionMenu(ActivityLiveViewQuad.this, 1);
            recordPointMenu.addItem(pt1_menuItem1);
            recordPointMenu.addItem(pt2_menuItem1);
            recordPointMenu.addItem(pt3_menuItem1);
            recordPointMenu.setOnItemClickListener(new ActionMenu.ItemClickListener() {
                @Override
                public void onItemClick(ActionMenu source, int itemPosition, int itemId) {
                    // Positions outside 0 to 2 are ignored; tapping the third entry gives position
                    // 2 and records stored point 2 with command 13, the same code recordPosition
                    // uses.
                    if (itemPosition < 0 || itemPosition > 2)
                        return;
                    if (device == null) {
                        return;
                    }
                    // ptzAction is bound by ptzMenuListener to the tapped cell's device before the
                    // menu is shown.
                    ptzAction.sendIOCtrl_PTAction_new(13, itemPosition);
                }
            });

            resetPointMenu = new ActionMenu(ActivityLiveViewQuad.this, 1);
            resetPointMenu.addItem(pt1_menuItem2);
            resetPointMenu.addItem(pt2_menuItem2);
            resetPointMenu.addItem(pt3_menuItem2);
            resetPointMenu.setOnItemClickListener(new ActionMenu.ItemClickListener() {
                @Override
                public void onItemClick(ActionMenu source, int itemPosition, int itemId) {
                    if (itemPosition < 0 || itemPosition > 2)
                        return;
                    if (device == null) {
                        return;
                    }
                    // Sends command 12 with the position, the same code goToPosition uses.
                    ptzAction.sendIOCtrl_PTAction_new(12, itemPosition);
                }
            });
        }

        /**
         * soundOn is flipped by toggleSound and checked by toggleSingleView; lightOn is the local
         * light state shown by updateLightIcon.
         */
        private boolean soundOn = false;
        private boolean lightOn = false;
        /**
         * Stay 0 until a resolution message with positive values arrives; 0 in either field keeps
         * the resolution text from being written.
         */
        private int resWidth;
        private int resHeight;
        /**
         * These three feed the received rate: onTimerUpdate reads the device total, divides the
         * change since the last pass by two seconds and keeps the new total for the next pass.
         */
        private long totalReceiveAvData;

        private long receiveBps = 0;
        private long lastReceiveAvData = 0;

        /**
         * Decided in attachView; when true the spherical player renders this cell and the other
         * two views are hidden.
         */
        private boolean fishEyeLens = false;

        private long startPosition = 0;
        private SphericalVideoPlayer sphericalPlayer;
        /**
         * Passed to the spherical player in initTextureView; on message 1 it hands the player's
         * decode surface to the device.
         */
        private Handler surfaceHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        device.setSurface(sphericalPlayer.getVideoDecodeSurface());
                        break;
                }
            }
        };

        /**
         * Null until the stored-position reply is parsed; showPtzDialog refuses to open while it
         * is null.
         */
        private List<SensorInfo> sensorList = null;
        /**
         * Index into ActivityMain.devices read from the intent in initViews; -1 when the extra is
         * missing, and startAllCells only starts cells whose index is within that list.
         */
        private int segmentIndex;
        /**
         * Set by attachView and cleared by disconnectCell; findCellByDevice compares incoming
         * senders against it.
         */
        private P2PDev device = null;
        private View cellView = null;
        private TouchedView touchedView = null;
        private TouchedTextureView touchedTextureView = null;
        private RelativeLayout frameRoot = null;
        private LinearLayout offlineView = null;
        private ImageView intercomIcon = null;
        private ImageView recordingIcon = null;
        private TextView resolutionText = null;
        private TextView sessionInfoText = null;
        /**
         * The stub is inflated once into functionView, which holds the button strip shown only in
         * single-cell mode.
         */
        private ViewStub functionStub = null;
        private View functionView = null;
        private ImageButton snapshotButton = null;
        private ImageButton soundButton = null;
        private ImageButton recordButton = null;
        private ImageButton ptzZeroButton = null;
        private ImageButton intercomButton = null;
        private ImageButton lightButton = null;
        private ImageButton doorLock1Button = null;
        private ImageButton doorLock2Button = null;
        private ImageButton instantAlarmButton = null;
        /**
         * -1 until the first frame-count message; updateSessionInfo writes nothing while it is
         * neither 0 nor 1.
         */
        private int connectionType = -1;
        private int frameCount = 0;

        private int frameCounter = 0;            // frames since the last fps update
        private double fps = 0;// frame per second
        /**
         * Last SD card state from the recording-state message; toggleRecord blocks recording for
         * some states.
         */
        private int sdCardState = 0;
        /**
         * Made visible only in the detailed session display and tagged with the cell so the
         * long-press listener can find it.
         */
        private LinearLayout sessionInfoLayout;

        public CameraCell() {
            segmentIndex = -1;
            resWidth = 0;
            resHeight = 0;
        }

        /**
         * Inflates the button strip from the stub. A ViewStub can be inflated only once, so the
         * strip is inflated on the first call and reused after that. The strip starts hidden and
         * is shown in single-cell mode.
         */
        private void initFunctionButtons(ModelHelperSDK param) {
            // The layout is set on every call, but inflate runs only while functionView is still
            // null.
            functionStub.setLayoutResource(R.layout.liveview_function_set_for_four_quad);
            if (functionView == null)
                functionView = functionStub.inflate();
            // Starts hidden; toggleSingleView shows the strip of the enlarged cell only.
            functionView.setVisibility(View.GONE);

            // Each button found is tagged with this cell, wired to its listener and shown only
            // when the model supports the feature; a button missing from the layout is skipped.
            snapshotButton = (ImageButton) functionView.findViewById(R.id.btnSnapshot);
            if (snapshotButton != null) {
                snapshotButton.setTag(this);
                snapshotButton.setOnClickListener(snapshotListener);
                snapshotButton.setVisibility(param.isSupportCaptureLiveVideo() ? View.VISIBLE : View.GONE);
            }

            soundButton = (ImageButton) functionView.findViewById(R.id.btnSound);
            if (soundButton != null) {
                soundButton.setTag(this);
                soundButton.setOnClickListener(soundListener);
                soundButton.setVisibility(param.isSupportAudio() ? View.VISIBLE : View.GONE);
            }

            recordButton = (ImageButton) functionView.findViewById(R.id.btnRec);
            if (recordButton != null) {
                recordButton.setTag(this);
                recordButton.setOnClickListener(recordListener);
                recordButton.setVisibility(param.isSupportRecordNow() ? View.VISIBLE : View.GONE);
            }

            ptzZeroButton = (ImageButton) functionView.findViewById(R.id.btnPtzZero);
            if (ptzZeroButton != null) {
                ptzZeroButton.setTag(this);
                // Advanced pan/tilt is checked first, so a model with both flags gets the dialog
                // from ptzZeroListener; plain pan/tilt gets the popup menus and builds them here.
                if (device != null && device.getParam().isSupportPTZ_Advanced()) {
                    ptzZeroButton.setOnClickListener(ptzZeroListener);
                } else if (device != null && device.getParam().isSupportPTZ()) {
                    ptzZeroButton.setOnClickListener(ptzMenuListener);
                    setupMenus();
                }
                ptzZeroButton.setVisibility(param.isSupportPTZ() ? View.VISIBLE : View.GONE);
            }

            intercomButton = (ImageButton) functionView.findViewById(R.id.btnIntercomm);
            if (intercomButton != null) {
                intercomButton.setTag(this);
                intercomButton.setOnTouchListener(intercomTouchListener);
                intercomButton.setVisibility(param.isSupportIntercom() ? View.VISIBLE : View.GONE);
            }

            lightButton = (ImageButton) functionView.findViewById(R.id.btnLightSwitch);
            if (lightButton != null) {
                lightButton.setTag(this);
                lightButton.setOnClickListener(lightListener);
                lightButton.setVisibility(param.isSupportLightSwitch() ? View.VISIBLE : View.GONE);
                // The shared lightSwitch is recreated for this cell's device; initFeatures uses it
                // right after this method, which is why attachView calls this method first.
                if (param.isSupportLightSwitch()) {
                    updateLightIcon();
                    lightSwitch = new Ex_IOCTRLLightSwitch(device);
                }
            }

            doorLock1Button = (ImageButton) functionView.findViewById(R.id.btnDoorLock1);
            if (doorLock1Button != null) {
                doorLock1Button.setTag(this);
                doorLock1Button.setOnClickListener(doorLock1Listener);
                doorLock1Button.setVisibility(param.isSupportDoorLock1() ? View.VISIBLE : View.GONE);
            }
            doorLock2Button = (ImageButton) functionView.findViewById(R.id.btnDoorLock2);
            if (doorLock2Button != null) {
                doorLock2Button.setTag(this);
                doorLock2Button.setOnClickListener(doorLock2Listener);
                doorLock2Button.setVisibility(param.isSupportDoorLock2() ? View.VISIBLE : View.GONE);
            }
            instantAlarmButton = (ImageButton) functionView.findViewById(R.id.btnInstantAlarm);
            if (instantAlarmButton != null) {
                instantAlarmButton.setTag(this);
                instantAlarmButton.setOnClickListener(alarmListener);
                instantAlarmButton.setVisibility(param.isSupportInstantAlarm() ? View.VISIBLE : View.GONE);
                // The shared instantAlarm is recreated whenever a supporting cell is set up;
                // messages 12 and 214 feed it.
                if (param.isSupportInstantAlarm()) {
                    instantAlarm = new Ex_IOCTRL_InstantAlarm();
                }
            }
        }

        /**
         * Only a reply that arrives while a change is pending updates the icon. initFeatures sets
         * lightStatusPending before it fetches the light state.
         */
        private void setLightStatus(boolean status) {
            if (lightStatusPending) {
                lightStatusPending = false;
                lightOn = status;
                lightButton.setOnClickListener(lightListener);
                updateLightIcon();
            }
        }

        /**
         * Sets up the fisheye renderer, asks multi-channel pan/tilt models for their stored
         * positions, and for light-switch models fetches the light state. lightStatusPending is
         * raised before the fetch so the reply handled in message 193 is accepted.
         */
        private void initFeatures(ModelHelperSDK param) {
            if (fishEyeLens)
                initTextureView();
            if (param.isSupportRealMultiChannel()) {
                if (param.isSupportPTZ()) {
                    device.sendIOCtrl_fetchSensorList();
                }
            }
            if (param.isSupportLightSwitch()) {
                lightStatusPending = true;
                lightSwitch.sendIOCtrl_fetchLightSetting();
                updateLightIcon();
            }
        }

        /**
         * Loads the spherical player's parameters from the raw resource, closing the stream in
         * finally whether or not setParameter throws, then wires rendering to the texture lifetime
         * and resizes the player when the cell's layout changes.
         */
        private void initTextureView() {
            InputStream iStream = getApplicationContext().getResources().openRawResource(R.raw.setting_single);
            try {
                sphericalPlayer.setParameter(iStream);
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                try {
                    iStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }

            // Rendering starts once the texture exists and is given surfaceHandler for the decode
            // surface; returning false from onSurfaceTextureDestroyed tells TextureView not to
            // release the SurfaceTexture itself.
            sphericalPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    sphericalPlayer.startRendering(surface, width, height, surfaceHandler);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    sphericalPlayer.requestCleanup();
                    return false;
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
            sphericalPlayer.setVisibility(View.VISIBLE);

            cellView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Resizes only when the new size is positive and both width and height differ
                    // from the old ones; for example 540x300 to 1080x600 calls setSize(1080, 600),
                    // while 540x300 to 1080x300 does nothing. The ratio is 2 in single-cell mode
                    // and 1 in the grid.
                    if (sphericalPlayer != null
                            && v.getWidth() > 0
                            && v.getHeight() > 0
                            && v.getWidth() != (oldRight - oldLeft)
                            && v.getHeight() != (oldBottom - oldTop)) {
                        sphericalPlayer.setSize(v.getWidth(), v.getHeight());
                        sphericalPlayer.setRatio(singleCellMode ? 2 : 1);
                    }
                }
            });
        }

        /**
         * Shows exactly one of three renderers for the device: the spherical player for fisheye
         * models, the texture view for hardware decoding, or TouchedView for software decoding.
         * The spherical and texture paths pass messageHandler, message 100 and the cell index so a
         * tap reaches toggleSingleView; the software path passes no handler here.
         */
        private void bindDevice(P2PDev camera, int index, boolean hwDecode) {
            if (fishEyeLens) {
                sphericalPlayer.setTapListener(messageHandler, 100, index);
                sphericalPlayer.setVisibility(View.VISIBLE);
                touchedView.setVisibility(View.GONE);
                touchedTextureView.setVisibility(View.GONE);
            } else {
                sphericalPlayer.setVisibility(View.GONE);
                if (hwDecode) {
                    if (touchedView != null)
                        touchedView.setVisibility(View.GONE);
                    if (touchedTextureView != null) {
                        touchedTextureView.setVisibility(View.VISIBLE);
                        touchedTextureView.setSurfaceTextureListener(new TouchedTextureView.TouchedSurfaceTextureListener(touchedTextureView));
                        touchedTextureView.attachCamera(camera, messageHandler, 100, index);
                    }
                } else {
                    if (touchedView != null) {
                        touchedView.setVisibility(View.VISIBLE);
                        touchedView.attachCamera(camera, 0);
                    }
                    if (touchedTextureView != null) {
                        touchedTextureView.setVisibility(View.GONE);
                        touchedTextureView.setSurfaceTextureListener(null);
                    }
                }
            }
        }

        private View.OnClickListener snapshotListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraCell cell = (CameraCell) v.getTag();
                cell.takeSnapshot();
            }
        };

        /**
         * Needs mounted media, makes the snapshot folder under external storage when it is
         * missing, and takes the bitmap from the same renderer bindDevice chose. A null bitmap or
         * a failed save shows the failure toast; a saved file is passed to the media scanner and
         * the success toast is shown.
         */
        private void takeSnapshot() {
            if (!ActivityLiveView.isMediaMounted()) {
                ToastHelper.showToast(context, getText(R.string.tips_save1).toString());
                return;
            }

            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/snapshot");
            if (!file.exists())
                try {
                    file.mkdir();
                } catch (SecurityException e) {
                    return;
                }
            String snapshotFileName = file.getAbsoluteFile().toString() + "/" + ActivityLiveView.buildSnapshotName();

            Bitmap bitmap = null;
            if (fishEyeLens) {
                if (sphericalPlayer != null)
                    bitmap = sphericalPlayer.getBitmap();
            } else if (hwDecodeEnabled) {
                if (touchedTextureView != null)
                    bitmap = touchedTextureView.getBitmap();
            } else {
                if (touchedView != null)
                    bitmap = touchedView.getLastFrame();
            }
            boolean success = false;
            if (bitmap != null)
                success = ActivityLiveView.saveBitmapToFile(snapshotFileName, bitmap);

            if (success) {
                MediaScannerConnection.scanFile(context, new String[]{snapshotFileName}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                ToastHelper.showToast(context, getText(R.string.tips_snapshot1).toString());
            } else
                ToastHelper.showToast(context, getText(R.string.tips_snapshot0).toString());
        }

        private View.OnClickListener soundListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraCell cell = (CameraCell) v.getTag();
                if (cell.device == null)
                    return;
                cell.toggleSound();
            }
        };

        /**
         * Flips soundOn and the icon, then starts or stops audio on a new thread, off the UI
         * thread that handled the click. A cell without soundButton keeps its state unchanged.
         */
        private void toggleSound() {
            if (soundButton == null)
                return;
            soundOn = !soundOn;
            if (soundOn) {
                soundButton.setImageResource(R.drawable.btn_selor_sound_on);
                if (device != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            device.startAudio();
                        }
                    }).start();
                }
            } else {
                soundButton.setImageResource(R.drawable.btn_selor_sound_off);
                if (device != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            device.stopAudio();
                        }
                    }).start();
                }
            }
        }

        private View.OnClickListener recordListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraCell cell = (CameraCell) v.getTag();
                if (cell.device == null)
                    return;
                cell.toggleRecord();
            }
        };

        /**
         * SD card states 1, 2, 3 and 15 each show their own toast and do not record; any other
         * state, 0 included, starts a manual recording. For example state 2 shows the formatting
         * text.
         */
        private void toggleRecord() {
            if (device == null)
                return;
            if (sdCardState == 1) {
                ToastHelper.showToast(context, getText(R.string.tips_sdcard_recording).toString());
            } else if (sdCardState == 2) {
                ToastHelper.showToast(context, getText(R.string.tips_sdcard_formating).toString());
            } else if (sdCardState == 3) {
                ToastHelper.showToast(context, getText(R.string.tips_format_no_sdcard).toString());
            } else if (sdCardState == 15) {
                ToastHelper.showToast(context, getText(R.string.evttype_sd_fault).toString());
            } else if (device != null) {
                device.manualRecord();
            }
        }

        /**
         * A new ptzAction is bound to this cell's device before the dialog opens, so the dialog's
         * record, go-to and calibration commands reach this camera.
         */
        private View.OnClickListener ptzZeroListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraCell cell = (CameraCell) v.getTag();
                if (cell.device == null)
                    return;
                ptzAction = new EX_IOCTRL_PTAction(cell.device);
                cell.showPtzDialog();
            }
        };

        /**
         * Binds ptzAction to this cell's device and stores the button as anchor, since the
         * submenus opened from ptzMenu show against lastClickedView.
         */
        private View.OnClickListener ptzMenuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraCell cell = (CameraCell) v.getTag();
                if (cell.device == null)
                    return;
                ptzAction = new EX_IOCTRL_PTAction(cell.device);
                lastClickedView = v;
                ptzMenu.show(v);
                ptzMenu.setAnimStyle(4);
            }
        };

        private View.OnTouchListener intercomTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CameraCell cell = (CameraCell) v.getTag();
                if (cell.device == null)
                    return false;
                // Push-to-talk: talk while the button is held, stop on release. A cancelled
                // gesture stops the intercom as well.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    cell.startIntercom();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    cell.stopIntercom();
                }
                // performClick runs for every touch event handled here, and returning true
                // consumes the whole gesture so the down and up events keep arriving.
                v.performClick();
                return true;
            }
        };

        /**
         * A result of -5004 shows the busy toast and leaves the intercom icon hidden; any other
         * result shows the icon.
         */
        private void startIntercom() {
            int result = device.startIntercom();
            if (result == -5004) {
                Toast.makeText(context, R.string.toast_systembusy, Toast.LENGTH_SHORT).show();
            } else {
                intercomIcon.setVisibility(View.VISIBLE);
            }
            DebugName.Debug(DebugName.INTERCOM, "onIntercomPress", "ActivityLiveViewQuad", "intercomStart");
        }

        /**
         * The icon is hidden before the device is told to stop, whatever the outcome of that call.
         */
        private void stopIntercom() {
            intercomIcon.setVisibility(View.INVISIBLE);
            device.stopIntercom(true);
            DebugName.Debug(DebugName.INTERCOM, "onIntercomRelease", "ActivityLiveViewQuad", "intercomStop");
        }

        /**
         * Sends the opposite of the local state; lightOn and the icon change only when the send
         * returns 0 or more, so a negative result leaves both as they were.
         */
        private View.OnClickListener lightListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device == null)
                    return;
                boolean isTurnOn = !lightOn;
                int result = device.sendIOCtrl_LightControl(isTurnOn);

                if (result < 0)
                    return;

                lightOn = isTurnOn;
                updateLightIcon();
            }
        };

        private void updateLightIcon() {
            if (lightOn) {
                lightButton.setImageResource(R.drawable.btn_lighton_liveview);
            } else {
                lightButton.setImageResource(R.drawable.btn_lightoff_liveview);
            }
        }

        private View.OnClickListener doorLock1Listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraCell cell = (CameraCell) view.getTag();
                if (cell.device == null)
                    return;
                cell.onDoorLock1Click(view);
            }
        };

        private View.OnClickListener doorLock2Listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraCell cell = (CameraCell) view.getTag();
                if (cell.device == null)
                    return;
                cell.onDoorLock2Click(view);
            }
        };

        /**
         * Only asks the device for the alarm status; the start or stop command is sent when the
         * reply arrives as message 214.
         */
        private View.OnClickListener alarmListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraCell cell = (CameraCell) view.getTag();
                if (cell.device == null)
                    return;
                device.sendIOCtrl_fetchInstantAlarmStatus();
            }
        };

        /**
         * open door lock, to check if the auto login option is enabled first.
         */
        private void onDoorLock1Click(View view) {
            Log.d(logTag, "onDoorLock1ButtonClick: ");

            boolean normalFLow = true;
            // Skips the password dialog only when the app resource enables auto login and the
            // stored flag for this device id is on; then the saved admin password is sent
            // directly.
            if (getResources().getBoolean(R.bool.support_auto_login)) {
                if (isAutoLoginEnabled(device.getDev_id1()))
                    normalFLow = false;
            }

            if (normalFLow) {
                enterPasswordToUnlock(view);
            } else {
                if (device != null) {
                    byte[] administratorPassword = getAdminPassword(device.getDev_id1()).getBytes();
                    openDoorLock(administratorPassword, view.getId());
                }
            }
        }

        /**
         * The second lock always asks for a password, without the auto-login path.
         */
        private void onDoorLock2Click(View view) {
            Log.d(logTag, "onDoorLock2ButtonClick: ");
            enterPasswordToUnlock(view);
        }

        /**
         * open door lock, to input user password to compare.
         */
        private void enterPasswordToUnlock(View view) {
            // Shows a password dialog with the auto-login checkbox hidden; OK sends the typed text
            // as bytes for the lock chosen by the button id, and Cancel only closes it.
            Log.d(logTag, "enterPSWtoUnlockDoor: ");
            // The id is captured so the OK handler, which runs later, still knows which lock
            // button opened the dialog.
            final int viewId = view.getId();

            View customContent = getLayoutInflater().inflate(R.layout.auth_admin_passwd, null);

            final EditText edtPassword = (EditText) customContent.findViewById(R.id.edtAdminPassword);
            View ckbAutoLogin = customContent.findViewById(R.id.check_auto_login);
            ckbAutoLogin.setVisibility(View.GONE);

            authDialog = new MessageDialog(ActivityLiveViewQuad.this);
            MessageDialog dialog = authDialog;
            dialog.setTitle(getText(R.string.dialog_AuthAdminPasswd));
            dialog.setCustomContent(customContent);
            dialog.setLeftButton(getText(R.string.btn_cancel), null);
            dialog.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    byte[] userPassword = edtPassword.getText().toString().getBytes();
                    openDoorLock(userPassword, viewId);
                }
            });
            dialog.show();
        }

        public String getAdminPassword(String uid) {
            Log.d(logTag, "getAdminPassword: ");
            return AutoLoginPreferenceHelper.getAdminPassword(ActivityLiveViewQuad.this, uid);
        }

        public boolean isAutoLoginEnabled(String uid) {
            Log.d(logTag, "getFlagAutoLogin: ");
            return AutoLoginPreferenceHelper.getFlagAutoLoginStatus(ActivityLiveViewQuad.this, uid);
        }

        /**
         * @param inputPSW  : input password
         * @param viewResId : selects which door lock to open.
         */
        private void openDoorLock(byte[] inputPSW, int viewResId) {
            Log.d("Orla", "openDoorLock: inputPSW = " + inputPSW.toString());
            // Builds a 24-byte command: byte 0 is the lock number, 1 or 2, and bytes 8 to 23 hold
            // up to 16 password bytes, with every other byte 0.
            byte[] user_password = new byte[16];
            byte[] pSZbuf = new byte[24];

            Arrays.fill(user_password, (byte) 0x00);
            Arrays.fill(pSZbuf, (byte) 0x00);

            // Any view id other than the two lock buttons returns without sending.
            switch (viewResId) {
                case R.id.btnDoorLock1:
                    pSZbuf[0] = 0x01;
                    break;
                case R.id.btnDoorLock2:
                    pSZbuf[0] = 0x02;
                    break;
                default:
                    return;
            }

            // Passwords longer than 16 bytes are cut to 16; a 6-byte password fills bytes 8 to 13
            // and leaves 14 to 23 zero.
            int min = Math.min(user_password.length, inputPSW.length);
            System.arraycopy(inputPSW, 0, user_password, 0, min);
            System.arraycopy(user_password, 0, pSZbuf, 8, min);

            if (device != null) {
                // Sent as command 142 with the full buffer length of 24.
                int rc = device.sendIOCtrl_outer(142, pSZbuf, pSZbuf.length);
                if (debug)
                    Log.d(logTag, "onClick(): retCode=" + rc);
            }
        }

        /**
         * Opens only after the stored-position list has arrived. The three record buttons are
         * always active, while each go-to row is highlighted and wired only when its position
         * exists in the list and is enabled; every action closes the dialog.
         */
        private void showPtzDialog() {
            if (sensorList == null) {
                Log.w(logTag, "btnPtzOnClickListener, sensor list not ready.");
                return;
            }

            final int textColor = getResources().getColor(R.color.black);
            final Dialog dialog = new Dialog(context, R.style.ptzDialog);
            dialog.setContentView(R.layout.ptz_control);

            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The dialog takes 80 percent of the screen height, so a 1920-pixel display gives
            // 1536.
            params.height = (int) (defaultDisplay.getHeight() * 0.8);
            dialog.getWindow().setAttributes(params);

            View recordPointBtn1 = dialog.findViewById(R.id.btnRecordPoint1);
            recordPointBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordPosition(0);
                    dialog.dismiss();
                }
            });

            View recordPointBtn2 = dialog.findViewById(R.id.btnRecordPoint2);
            recordPointBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordPosition(1);
                    dialog.dismiss();
                }
            });

            View recordPointBtn3 = dialog.findViewById(R.id.btnRecordPoint3);
            recordPointBtn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordPosition(2);
                    dialog.dismiss();
                }
            });

            // The size check comes first, so a list with two entries leaves the third go-to row
            // inactive.
            if (sensorList.size() > 0 && sensorList.get(0).isEnable()) {
                ImageView point1 = (ImageView) dialog.findViewById(R.id.ivPtzPoint1);
                point1.setImageResource(R.drawable.btn_selor_point1);
                TextView textView = (TextView) dialog.findViewById(R.id.tvPtzPoint1);
                textView.setTextColor(textColor);
                View goToPointBtn1 = dialog.findViewById(R.id.ptzLlGoToPoint1);
                goToPointBtn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToPosition(0);
                        dialog.dismiss();
                    }
                });
            }

            if (sensorList.size() > 1 && sensorList.get(1).isEnable()) {
                ImageView point2 = (ImageView) dialog.findViewById(R.id.ivPtzPoint2);
                point2.setImageResource(R.drawable.btn_selor_point2);
                TextView textView = (TextView) dialog.findViewById(R.id.tvPtzPoint2);
                textView.setTextColor(textColor);
                View goToPointBtn2 = dialog.findViewById(R.id.ptzLlGoToPoint2);
                goToPointBtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToPosition(1);
                        dialog.dismiss();
                    }
                });
            }

            if (sensorList.size() > 2 && sensorList.get(2).isEnable()) {
                ImageView point3 = (ImageView) dialog.findViewById(R.id.ivPtzPoint3);
                point3.setImageResource(R.drawable.btn_selor_point3);
                TextView textView = (TextView) dialog.findViewById(R.id.tvPtzPoint3);
                textView.setTextColor(textColor);
                View goToPointBtn3 = dialog.findViewById(R.id.ptzLlGoToPoint3);
                goToPointBtn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToPosition(2);
                        dialog.dismiss();
                    }
                });
            }

            View startCalibrationBtn = dialog.findViewById(R.id.btnCalibration);
            startCalibrationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (device != null) {
                        // Calibration sends command 16 and shows a progress bar that cannot be
                        // cancelled by the user.
                        ptzAction.sendIOCtrl_PTAction(16, 0);
                        final ProgressDialog progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
                        progressDialog.setMessage(getText(R.string.please_wait_a_moment));
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setMax(10);
                        progressDialog.setProgress(1);
                        progressDialog.setCancelable(false);
                        progressDialog.setProgressNumberFormat(null);
                        progressDialog.setProgressPercentFormat(null);
                        progressDialog.show();
                        // Runs for ten seconds with one-second ticks; the bar starts at 1 of 10,
                        // gains one step per tick, and onFinish closes it whatever value it
                        // reached.
                        new CountDownTimer(10000, 1000) {
                            int countdownValue = 1;

                            @Override
                            public void onFinish() {
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                                countdownValue++;
                                if (debug)
                                    Log.v(logTag, "Calibration countdown " + ((10000 - (int) millisUntilFinished)) + " " + countdownValue);
                                progressDialog.setProgress(countdownValue);
                            }
                        }.start();
                    }
                }
            });

            View cancelBtn = dialog.findViewById(R.id.btnCancelPtzSetting);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * Sends command 13 for the position and, when the result is above 0 and the position lies
         * inside the list, marks it enabled locally, so the next dialog shows its go-to row
         * without a new fetch; recording position 1 with result 1 enables entry 1.
         */
        private void recordPosition(int recordPosition) {
            int result = 0;
            if (device != null) {
                result = ptzAction.sendIOCtrl_PTAction(13, recordPosition);
                if (sensorList != null && recordPosition < sensorList.size())
                    if (result > 0) {
                        sensorList.get(recordPosition).enablePosition(true);
                    }
            }
        }

        private void goToPosition(int recordPosition) {
            if (device != null) {
                ptzAction.sendIOCtrl_PTAction(12, recordPosition);
            }
        }

        /**
         * Binds the cell to a device, starting the connection if needed and resetting the stream
         * settings. Fisheye rendering is used only when the model supports it and the API level is
         * above Lollipop. The order matters: initFeatures uses the lightSwitch created in
         * initFunctionButtons.
         */
        private void attachView(P2PDev camera, int index, boolean hwDecode) {
            device = camera;
            if (!camera.isConnected())
                camera.startConn(0);

            channel = 1;
            quality = 0;
            startPosition = 0;

            ModelHelperSDK param = camera.mParam;
            fishEyeLens = param.isSupportFishEyeLens() && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP;
            bindDevice(camera, index, hwDecode);
            initFunctionButtons(param);
            initFeatures(param);
        }

        /**
         * Both setters do nothing while the view they change is null.
         */
        public void setCellVisibility(int visibility) {
            if (cellView != null)
                cellView.setVisibility(visibility);
        }

        public void setFunctionVisibility(int visibility) {
            if (functionView != null)
                functionView.setVisibility(visibility);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set before initViews so the cells and dialogs created later can use it.
        context = this;
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is only logged here when debug is on; the default handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (debug)
                Log.d(logTag, "onKeyDown(): KeyEvent.KEYCODE_BACK");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(logTag, "onPause");

        // Every cell is disconnected on pause, and onResume starts them again from their segment
        // indexes.
        disconnectAll();
        refreshTimer.stopTimer();
    }

    /**
     * The session mode becomes the message code and the sender the message object; a payload
     * travels in the bundle under "data", which messageHandler reads back.
     */
    @Override
    public void onRecvIOCtrlData(int sessionMode, Object sender, byte[] data) {
        Message msg = messageHandler.obtainMessage();
        msg.what = sessionMode;
        msg.obj = sender;
        if (data != null) {
            Bundle b = new Bundle();
            b.putByteArray("data", data);
            msg.setData(b);
        }
        messageHandler.sendMessage(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(logTag, "onResume");
        // Set before startAllCells so the setting is in place when the streams start.
        HwH264Decoder.setHardwareDecode(true);
        startAllCells();
        refreshTimer.startTimer(1000);
    }

    /**
     * Does its work every second tick, that is every two seconds: refreshes each cell's session
     * text, turns the frame count into fps over 2 seconds and derives the received rate. A device
     * total going from 1,000,000 to 1,600,000 bytes gives receiveBps of 300,000.
     */
    @Override
    public void onTimerUpdate() {
        timerTicks++;

        if (timerTicks % 2 == 0) {
            timerTicks = 0;
            for (CameraCell cell : cells) {
                if (cell == null)
                    continue;
                updateSessionInfo(cell);
                updateFps(cell, 2);

                if (cell.device != null) {
                    cell.totalReceiveAvData = cell.device.getTotalReceiveAvData();
                    cell.receiveBps = (cell.totalReceiveAvData - cell.lastReceiveAvData) / 2;
                    cell.lastReceiveAvData = cell.totalReceiveAvData;
                }
            }
        }
    }

    /**
     * Both AV info callbacks forward their values in the same way, so messageHandler treats them
     * alike.
     */
    @Override
    public void updateAVInfo(int what, Object obj, int arg1, int arg2) {
        Message msg = messageHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void updateAVInfo2(int what, Object obj, int arg1, int arg2) {
        Message msg = messageHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void updateVFrame(Bitmap bitmap, Object obj) {
        Message msg = messageHandler.obtainMessage();
        msg.what = 5212;
        messageHandler.sendMessage(msg);
    }

    /**
     * Runs disconnectCell on every cell; cells without a device return at once.
     */
    private void disconnectAll() {
        if (debug)
            Log.d(logTag, "quit(): ");
        for (CameraCell cell : cells) {
            disconnectCell(cell, hwDecodeEnabled);
        }
    }

    /**
     * Sets liveViewMode to 1, which message 5114 requires, resets each frame counter and starts
     * only cells whose segment index lies within ActivityMain.devices; the list index i becomes
     * the tap index.
     */
    private void startAllCells() {
        ActivityMain.liveViewMode = 1;
        CameraCell cell = null;
        for (int i = 0; i < cells.size(); i++) {
            cell = cells.get(i);
            cell.frameCounter = 0;

            if (cell.segmentIndex >= 0 && cell.segmentIndex < ActivityMain.devices.size()) {
                startCellVideo(i, cell);
            }
        }
    }

    /**
     * Keeps the screen on and runs full screen, builds the four cells from the layout and reads
     * their device indexes from the intent extras "segment0" to "segment3"; a missing extra gives
     * -1 and that cell is never started.
     */
    private void initViews() {
        // Set views
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        cells = new ArrayList<CameraCell>();
        setContentView(R.layout.liveview_quad);
        liveViewImage = (ImageView) findViewById(R.id.liveview_img_quad);
        cells.add(createCell(findViewById(R.id.liveViewCell1)));
        cells.add(createCell(findViewById(R.id.liveViewCell2)));
        cells.add(createCell(findViewById(R.id.liveViewCell3)));
        cells.add(createCell(findViewById(R.id.liveViewCell4)));

        Intent intent = getIntent();
        for (int i = 0; i < cells.size(); i++) {
            cells.get(i).segmentIndex = intent.getIntExtra("segment" + i, -1);
        }
    }

    /**
     * Looks up the cell's child views under its parent and tags the session info area with the
     * cell; a null parent returns a cell whose views all stay null.
     */
    private CameraCell createCell(View cellParent) {
        CameraCell cell = new CameraCell();
        if (cellParent != null) {
            cell.cellView = cellParent;
            cell.frameRoot = (RelativeLayout) cellParent.findViewById(R.id.liveCellFrameRoot);
            cell.frameRoot.setBackgroundColor(getResources().getColor(R.color.black));
            cell.intercomIcon = (ImageView) cellParent.findViewById(R.id.liveCellUsingIntercom);
            cell.recordingIcon = (ImageView) cellParent.findViewById(R.id.liveCellRecordingNow);
            cell.offlineView = (LinearLayout) cellParent.findViewById(R.id.liveCellOffline);
            cell.resolutionText = (TextView) cellParent.findViewById(R.id.liveCellResolution);
            cell.sessionInfoText = (TextView) cellParent.findViewById(R.id.liveCellSessionInfo);
            cell.touchedView = (TouchedView) cellParent.findViewById(R.id.liveCellTochvLiveView);
            cell.touchedTextureView = (TouchedTextureView) cellParent.findViewById(R.id.liveCellTochvHwDecodeLiveView);
            cell.sphericalPlayer = (SphericalVideoPlayer) cellParent.findViewById(R.id.spherical_video_player);
            cell.functionStub = (ViewStub) cellParent.findViewById(R.id.layout_stub);

            cell.sessionInfoLayout = (LinearLayout) cellParent.findViewById(R.id.liveCellSessionInfoSet);
            cell.sessionInfoLayout.setTag(cell);
            if (debug)
                cell.sessionInfoLayout.setOnLongClickListener(longClickListener);
        }
        return cell;
    }

    /**
     * The activity registers as AV and IO control listener before attachView and startAV, so the
     * first callbacks of the new stream already reach messageHandler; a null entry in the device
     * list returns without starting.
     */
    private void startCellVideo(int currentIndex, CameraCell cell) {
        P2PDev device = ActivityMain.devices.get(cell.segmentIndex);
        if (device == null)
            return;
        device.regAVListener(this);
        device.regRecvIOCtrlListener(this);
        cell.attachView(device, currentIndex, hwDecodeEnabled);
        startPlayVideo(device, cell.channel, cell.quality, cell.startPosition);
    }

    /**
     * Profile 0 is used when the global flag is on or one cell fills the screen, otherwise 3, so a
     * grid cell with the flag off starts with 3. Fisheye models always ask for hardware decoding.
     */
    private void startPlayVideo(P2PDev camera, int channel, int quality, long startPosition) {
        if (camera != null) {
            int profile = GlobalFlags.sharedFlag || singleCellMode ? 0 : 3;
            boolean isHardwareDecode = camera.mParam.isSupportFishEyeLens() || hwDecodeEnabled;
            camera.startAV(channel, profile, (byte) quality, startPosition, false, isHardwareDecode);
        } else {
            Log.w(logTag, "startPlayVideo, camera == null");
        }
    }

    /**
     * Detaches the renderer that bindDevice chose, unregisters both listeners, stops AV only on a
     * connected device and logs any exception from it. Clearing device last means findCellByDevice
     * no longer matches messages from this camera.
     */
    private void disconnectCell(CameraCell cell, boolean hwDecode) {
        if (cell.device == null) {
            return;
        }

        if (cell.fishEyeLens)
            cell.sphericalPlayer.requestCleanup();
        else {
            if (hwDecode) {
                if (cell.touchedTextureView != null) {
                    cell.touchedTextureView.deattachCamera();
                    cell.touchedTextureView.setSurfaceTextureListener(null);
                }
            } else {
                if (cell.touchedView != null) {
                    cell.touchedView.deattachCamera();
                }
            }
        }

        if (cell.device != null) {
            cell.device.unregRecvIOCtrlListener(this);
            cell.device.unregAVListener(this);
            if (cell.device.isConnected()) {
                try {
                    cell.device.stopAV();
                } catch (Exception e) {
                    Log.e(logTag, "Fail to stop AV while Back To Device List");
                }
            }
        }
        cell.device = null;
    }

    /**
     * Only a finger-up event toggles the view. Leaving single mode shows every cell, hides every
     * button strip, restarts video and turns sound off for cells where it was on. Entering it for
     * index 2, for example, hides cells 0, 1 and 3 and stops their video, shows cell 2 with its
     * strip and restarts its video, and switches its sound on for RVDP models.
     */
    private void toggleSingleView(int index, int eventType) {
        if (index < 0 || index > cells.size())
            return;
        if (eventType != MotionEvent.ACTION_UP)
            return;
        if (singleCellMode) {
            singleCellMode = false;
            if (liveViewImage != null)
                liveViewImage.setVisibility(View.VISIBLE);
            for (CameraCell cell : cells) {
                cell.setCellVisibility(View.VISIBLE);
                cell.setFunctionVisibility(View.GONE);
                if (cell.device != null) {
                    cell.device.startVideo();
                    if (cell.soundOn) {
                        cell.toggleSound();
                    }

                }
            }
        } else {
            singleCellMode = true;
            if (liveViewImage != null)
                liveViewImage.setVisibility(View.GONE);
            int currentIndex = 0;
            for (CameraCell cell : cells) {
                cell.setCellVisibility(index == currentIndex ? View.VISIBLE : View.GONE);
                cell.setFunctionVisibility(index == currentIndex ? View.VISIBLE : View.GONE);
                if (index == currentIndex) {
                    if (cell.device.getParam().isRVDP()) {
                        cell.toggleSound();
                    }
                }
                if (cell.device != null) {
                    if (index == currentIndex) {
                        cell.device.startVideo();
                    } else {
                        cell.device.stopVideo();
                    }
                }
                currentIndex++;
            }
        }
    }

    /**
     * Compares by reference and returns the first cell holding the device, or null.
     */
    private CameraCell findCellByDevice(P2PDev camera) {
        for (CameraCell cell : cells) {
            if (cell.device == camera) {
                return cell;
            }
        }
        return null;
    }

    /**
     * countFrame and updateFps are both synchronized on the activity, so an increment cannot fall
     * between the read and the reset in updateFps; 29 frames counted over 2 seconds give 14.5 fps.
     */
    private synchronized void countFrame(CameraCell cell) {
        cell.frameCounter++;
    }

    private synchronized void updateFps(CameraCell cell, int second) {
        if (second <= 0)
            return;
        cell.fps = cell.frameCounter * 1.0 / second;
        cell.frameCounter = 0;
    }

    /**
     * Formats with one decimal in US locale, so 14.46 becomes "14.5" with a dot on every device.
     */
    private String formatOneDecimal(double value) {
        return String.format(Locale.US, "%.1f", value);
    }
}
