/*
 * Shows a camera snapshot under a grid of 25 checkboxes that make up a motion mask, lets the user
 * change the cells by hand or with four preset patterns, and writes the result back to the device.
 * Device callbacks arrive in updateAVInfo and onRecvIOCtrlData and are posted to messageHandler,
 * which acts on them by message code. Cell state lives in maskItems, where item n stands for bit n
 * of the mask; showMaskBits and showMaskString rebuild it and buildMaskBits reads it back. The
 * mask comes from a device request or, when the intent has "update" set, from its "mask" extra.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorsatec.sdk.general.CountDownTimer;
import com.lorsatec.sdk.general.DisplayInformation;
import com.lorsatec.sdk.general.ScreenUtil;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLMotionMask;
import com.smartwares.smartwaresview.gcm.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ActivityMotionMask extends Activity implements IAVListener, IRecvIOCtrlListener {

    private static final String TAG = ActivityMotionMask.class.getSimpleName();
    private Context context;
    /**
     * Pixel spacing converted from 2 dp, used to size the grid rows.
     */
    int     gridSpacing;
    /**
     * Height of one grid row: the 16:9 item height minus spacing, split in five, minus spacing
     * again. With itemWidth 1080 and a 4 px spacing, itemHeight is 607 and the row height is (607
     * - 8) / 5 - 8 = 111.
     */
    private int     gridRowHeight;
    private CountDownTimer      waitTimer;
    private MaskAdapter         gridAdapter;
    private RelativeLayout      motionMaskLayout;
    private LinearLayout waitingLayout;
    private ImageView           snapshotView;
    private GridView            maskGrid;
    private Button presetButton1;
    private Button presetButton2;
    private Button presetButton3;
    private Button presetButton4;
    private Button refreshButton;
    private Button submitButton;
    private ProgressDialog      progressDialog;

    /**
     * Index into ActivityMain.devices; it stays -1 when the intent carries no index, which leaves
     * device null.
     */
    private int channelIndex = -1;

    private P2PDev              device = null;
    /**
     * Holds one DayMaskItem per mask bit, 25 once loaded, in a synchronized list.
     */
    private List<DayMaskItem>   maskItems = Collections.synchronizedList(new LinkedList<DayMaskItem>());
    /**
     * Number of further snapshot requests allowed after timeouts.
     */
    private int                 loadRetries = 3;
    private int screenWidth = 0;
    private int                 itemHeight = 0;

    /**
     * The four presets are 25-character strings; showMaskString maps each character to a cell.
     */
    View.OnClickListener clearPresetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMaskString("0000000000000000000000000");
        }
    };
    View.OnClickListener fillPresetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMaskString("1111111111111111111111111");
        }
    };
    View.OnClickListener stripePresetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMaskString("0011100111001110011100111");
        }
    };
    View.OnClickListener checkerPresetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMaskString("1100011000110001100011000");
        }
    };
    View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestSnapshot();
        }
    };

    View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Fewer than 25 items means no mask has been shown yet, and buildMaskBits would run
            // past the end of the list.
            if (maskItems.size() < 25) {
                Log.w(TAG, "onSubmitClickListener, Motion mask not loaded.");
                return;
            }
            int maskBits = buildMaskBits();
            int returnValue  = writeMaskToDevice(maskBits);

            // A negative return from the device call counts as failure; on success the screen
            // closes after 500 ms through message 2001.
            if (returnValue >= 0)  {
                Toast.makeText(context, getString(R.string.tips_save8), Toast.LENGTH_LONG).show();
                messageHandler.sendEmptyMessageDelayed(2001, 500L);
            } else {
                Log.w(TAG, "onSubmitClickListener, Motion mask write failure.");
            }
        }
    };

    /**
     * Runs on the thread that created the activity, so device callbacks from other threads reach
     * the views only through here. Byte payloads arrive under the "data" key set in
     * onRecvIOCtrlData; AV info messages carry none, so data stays null for them.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            byte[] data = null;
            if (bundle != null) {
                data = bundle.getByteArray("data");
            }

            switch (msg.what) {

                // snapshot request timed out
                case 5214:

                    // The post-decrement allows three retries (at 3, 2 and 1); the fourth timeout
                    // finds 0, hides the waiting view and shows the timeout toast.
                    if (loadRetries-- > 0) {
                        requestSnapshot();
                        Log.d(TAG, "GET_ONE_PIC_TIMEOUT, STARTGetSnapShot() loadPicRetry:" + loadRetries);
                    } else {
                        waitingLayout.setVisibility(View.INVISIBLE);
                        Log.d(TAG, "GET_ONE_PIC_TIMEOUT, STOPGetSnapshot( loadPicRetry:" + loadRetries);
                        Toast.makeText(ActivityMotionMask.this, getString(R.string.tips_snapshot_timeout), Toast.LENGTH_LONG).show();
                    }

                    break;
                // session closed
                case 5006:

                    P2PDev p2pdev = (P2PDev) msg.obj;
                    // Only a message that carries the device object closes the screen, again after
                    // 500 ms.
                    if (p2pdev != null) {

                        Toast.makeText(ActivityMotionMask.this.context, getString(R.string.info_session_closed), Toast.LENGTH_LONG).show();
                        sendEmptyMessageDelayed(2001, 500L);
                        Log.w(TAG, "CONN_INFO_SESSION_CLOSED");
                    }
                    break;

                // snapshot updated
                case 5210:

                    if (device != null) {
                        ActivityMotionMask.this.showSnapshot(device.getSnapshot());
                    }
                    break;

                // get motion mask response
                case 163:

                    if (data != null) {

                        // Payloads shorter than 16 bytes are ignored and leave the progress dialog
                        // open.
                        if (data.length >= 16) {

                            ActivityMotionMask.this.dismissProgress();

                            Ex_IOCTRLMotionMask ex_IOCTRLMotionMask = new Ex_IOCTRLMotionMask();
                            ex_IOCTRLMotionMask.setData(data, 0);
                            showMaskBits(ex_IOCTRLMotionMask.getDayMask());
                            Log.v(TAG, "IOCTRL_TYPE_GET_MOTION_MASK_RESP, value:" + ex_IOCTRLMotionMask.getDayMask());
                        }
                    }
                    break;

                // set motion mask response
                case 161:

                    // The dialog closes on any set response, even one without a usable payload.
                    ActivityMotionMask.this.dismissProgress();

                    if (data != null) {

                        if (data.length >= 16) {

                            Ex_IOCTRLMotionMask ex_IOCTRLMotionMask = new Ex_IOCTRLMotionMask();
                            ex_IOCTRLMotionMask.setData(data, 0);
                            Log.v(TAG, "IOCTRL_TYPE_SET_MOTION_MASK_RESP, value:" + ex_IOCTRLMotionMask.getDayMask());
                        }
                    }
                    break;

                // close window
                case 2001:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_advanced_motion_mask);

        context = this;
        gridSpacing = (int) ScreenUtil.convertDpToPixel(2, this.context);

        // The mask area is 16:9 of ActivityMain.itemWidth.
        itemHeight = ActivityMain.itemWidth * 9 / 16;
        gridRowHeight = (itemHeight - 2 * gridSpacing) / 5 - 2 * gridSpacing;

        String imageTag = "updateImage";
        Log.v(imageTag, "ms_nHeightOneItem=" + itemHeight + "\n" +
                " screenWidth=" + screenWidth + "\n" + " mGridSpacing=" + gridSpacing + "\n" + " gridviewRowHeight=" + gridRowHeight);
        assignLayouts();

        // This must be set before showSnapshot runs below, because showSnapshot sizes the layout
        // from it.
        screenWidth = DisplayInformation.getWidthPixels(this);

        Intent intent = getIntent();
        channelIndex = intent.getIntExtra("P2PDev_index", -1);

        if (channelIndex >= 0) {

            device = ActivityMain.devices.get(channelIndex);
            device.regAVListener(this);
            device.regRecvIOCtrlListener(this);

            // With no cached snapshot, one is requested and the image later arrives through
            // message 5210.
            if (device.getSnapshot() == null) {
                requestSnapshot();
            } else {
                showSnapshot(device.getSnapshot());
            }
        }

        // Without "update" the mask is fetched from the device; with it, the "mask" extra is shown
        // directly, and it defaults to all cells off.
        if (!intent.getBooleanExtra("update", false)) {
            requestMaskStatus();
        } else {
            showMaskBits(intent.getIntExtra("mask", 0));
        }

        // The adapter is created after the mask is first filled, which is why showMaskBits and
        // showMaskString check gridAdapter for null.
        gridAdapter = new MaskAdapter(this);
        maskGrid.setAdapter(gridAdapter);
    }

    /**
     * Closes the dialog, stops the snapshot timer and unregisters both listeners so the device no
     * longer calls into the finished activity.
     */
    protected void onDestroy() {

        super.onDestroy();

        dismissProgress();
        if (waitTimer != null) {
            waitTimer.cancel();
        }

        if (device != null) {
            device.unregRecvIOCtrlListener(this);
            device.unregAVListener(this);
        }
    }

    private void assignLayouts() {

        motionMaskLayout = (RelativeLayout) findViewById(R.id.motionMaskLayout);
        waitingLayout = (LinearLayout) findViewById(R.id.msWaitingSnapsoht);
        snapshotView = (ImageView) findViewById(R.id.motionMaskIvSnapshot);
        maskGrid = (GridView) findViewById(R.id.motionMaskGradView);
        presetButton1 = (Button) findViewById(R.id.motionMaskButton1);
        presetButton2 = (Button) findViewById(R.id.motionMaskButton2);
        presetButton3 = (Button) findViewById(R.id.motionMaskButton3);
        presetButton4 = (Button) findViewById(R.id.motionMaskButton4);
        refreshButton = (Button) findViewById(R.id.motionMaskBtnRefresh);
        submitButton = (Button) findViewById(R.id.motionMaskBtnSubmit);

        maskGrid.setVerticalScrollBarEnabled(false);
        presetButton1.setOnClickListener(clearPresetListener);
        presetButton2.setOnClickListener(fillPresetListener);
        presetButton3.setOnClickListener(stripePresetListener);
        presetButton4.setOnClickListener(checkerPresetListener);
        refreshButton.setOnClickListener(refreshListener);
        submitButton.setOnClickListener(submitListener);
    }

    @Override
    public void updateVFrame(Bitmap bmp, Object oUser) {
    }

    @Override
    public void updateAVInfo2(int AVChannelNo, Object oUser, int infoType, int infoParam) {
    }

    @Override
    public void updateAVInfo(int infoType, Object oUser, int infoParam1, int infoParam2) {
        // Uses the info type as the message code, so the handler's switch acts on it on the
        // handler's thread.
        Message msg = messageHandler.obtainMessage();
        msg.what = infoType;
        msg.arg1 = infoParam1;
        msg.arg2 = infoParam2;
        msg.obj = oUser;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onRecvIOCtrlData(int ioctrlType, Object oUser, byte[] data) {
        // The payload travels in the message bundle under "data", where handleMessage reads it
        // back.
        Message msg = messageHandler.obtainMessage();
        msg.what = ioctrlType;
        msg.obj = oUser;

        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            msg.setData(bundle);
        }
        messageHandler.sendMessage(msg);
    }

    /**
     * Shows a progress dialog that stays up until a get response of at least 16 bytes arrives as
     * code 163; does nothing without a device.
     */
    private void requestMaskStatus() {

        if (device != null) {

            showProgress(getString(R.string.loading), getString(R.string.txtTimeStampFetchSetting));
            device.sendIOCtrl_fetchMotionMaskStatus();
        }
    }

    /**
     * Sets bit n when item n is enabled, so items 0 and 2 enabled give 1 | 4 = 5. All 25 items
     * must be present.
     */
    private int buildMaskBits() {

        int bitMask = 0;
        for (int day = 0; day <= 24; day++) {

            DayMaskItem maskItem = this.maskItems.get(day);

            if (maskItem.enabled) {
                bitMask |= 1 << day;
            }
        }

        return bitMask;
    }

    /**
     * Runs only while the device is connected and not in live view. A new 11-second timer replaces
     * any running one and hides the waiting view when it ends, whether or not a snapshot has
     * arrived.
     */
    private void requestSnapshot() {

        if (device.isConnected() && !device.getEnterLiveView()) {

            waitingLayout.setVisibility(View.VISIBLE);
            if (waitTimer != null) {
                waitTimer.cancel();
            }
            waitTimer = new CountDownTimer(11000, 1000L) {
                public void onFinish() {
                    ActivityMotionMask.this.waitingLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            }.start();
            device.startGetOnePicFromRealStream();
            return;
        }
        Log.w(TAG, "startGetSnapShot, camera not connected or bEnterLiveview");
    }

    /**
     * The same mask is passed as both arguments; the submit listener treats a negative return as
     * failure.
     */
    private int writeMaskToDevice(int bitMask) {

        Log.v(TAG, "setMotionMaskToDevice, value:" + bitMask);
        return device.sendIOCtrl_setMotionMaskBits(bitMask, bitMask);
    }

    /**
     * Only the latest dialog from showProgress is held, so only that one is dismissed.
     */
    private void dismissProgress() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Rebuilds all 25 items so that item n is enabled when bit n is set; a bitSet of 5 enables
     * items 0 and 2, and bits above 24 are ignored.
     */
    private void showMaskBits(int bitSet) {

        maskItems.clear();

        for (int day = 0; day <= 24; day++) {
            maskItems.add(new DayMaskItem(day, (bitSet & 1 << day) != 0));
        }

        if (this.gridAdapter != null) {
            this.gridAdapter.notifyDataSetChanged();
        }
    }

    private void showMaskString(String maskText) {

        maskItems.clear();

        // The string is read from its last character to its first
        int day = 0;

        // The last character becomes item 0. For "0011100111001110011100111", position 24 is '1'
        // and enables item 0, while position 0 is '0' and leaves item 24 off. Any character other
        // than '1' means off, and the string needs at least 25 characters.
        for (int position = 24; position >= 0; position--) {

            maskItems.add(new DayMaskItem(day, maskText.substring(position, position + 1).equals("1")));
            day++;
        }


        if (this.gridAdapter != null) {
            this.gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates a new dialog on each call; a null header or text leaves that part unset.
     */
    private void showProgress(String header, String loadText) {

        progressDialog = new ProgressDialog(context);

        if (header != null) {
            progressDialog.setTitle(header);
        }

        if (loadText != null) {
            progressDialog.setMessage(loadText);
        }

        progressDialog.show();
    }

    /**
     * Resizes the container to the screen width and a 16:9 height, so 1080 wide gives 607 high,
     * and the grid lies over the image.
     */
    private void showSnapshot(final Bitmap bitmap) {

        snapshotView.setImageBitmap(bitmap);
        waitingLayout.setVisibility(View.INVISIBLE);

        ViewGroup.LayoutParams layoutparams = motionMaskLayout.getLayoutParams();
        layoutparams.width = screenWidth;
        layoutparams.height = screenWidth * 9 / 16;
        motionMaskLayout.setLayoutParams(layoutparams);
        motionMaskLayout.invalidate();

        String updateImage = "updateImage";
        Log.v(TAG, updateImage + ", screen w:" + screenWidth + " h:" + ActivityMotionMask.this.itemHeight + " bitmap w/h:" + bitmap.getWidth() + "/" + bitmap
                .getHeight() + " layout h:" + layoutparams.height + " grid Spacing/h:" + gridSpacing + "/" + gridRowHeight);
    }

    /**
     * Caches the checkbox so reused rows skip findViewById.
     */
    private final class ViewHolder {
        public CheckBox checkBox;
    }

    public class MaskAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public MaskAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return maskItems.size();
        }

        public Object getItem(int position) {
            return maskItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when no view is given for reuse, and each new row is set to
         * gridRowHeight tall.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            DayMaskItem item = (DayMaskItem) getItem(position);
            ViewHolder holder;

            if (convertView == null) {

                convertView = this.inflater.inflate(R.layout.setting_advanced_motion_mask_item, parent, false);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.motionMaskCheckBox);
                holder.checkBox.setTag(position);

                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Flips the item whose index was stored in the tag when the row was
                        // created, then redraws the grid so the colour follows.
                        maskItems.get((int) view.getTag()).enabled = !maskItems.get((int) view.getTag()).enabled;
                        gridAdapter.notifyDataSetChanged();
                    }
                });

                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridRowHeight));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Enabled cells get the black_overlay background; the others get plain black.
            if (item.enabled) {
                holder.checkBox.setChecked(true);
                holder.checkBox.setBackgroundColor(getResources().getColor(R.color.black_overlay));
            } else {
                holder.checkBox.setChecked(false);
                holder.checkBox.setBackgroundColor(getResources().getColor(R.color.black));
            }

            return convertView;
        }
    }

    /**
     * Only the enabled flag is kept; an item's cell number is its position in maskItems.
     */
    public class DayMaskItem {

        private boolean enabled = false;

        public DayMaskItem(int day, boolean enabledOn) {
            this.enabled = enabledOn;
        }
    }
}
