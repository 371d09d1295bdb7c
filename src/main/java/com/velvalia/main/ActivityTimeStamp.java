package com.velvalia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatec.sdk.general.CountDownTimer;
import com.lorsatec.sdk.general.DisplayInformation;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLTimestamp;
import com.smartwares.smartwaresview.gcm.R;

/**
 * Settings screen for the camera's time-stamp overlay: shows a snapshot, lets the user drag the
 * overlay to a corner, pick a background color, toggle it, and submit all of it to the camera in
 * one IO-control call.
 */
public class ActivityTimeStamp extends Activity implements IAVListener, IRecvIOCtrlListener{
	private static final String TAG = ActivityTimeStamp.class.getSimpleName();
	
	/** Flag to align the time-stamp layout on the left of snapshot view */
	private boolean 			alignLeft = true;
	
	/** Flag to align the time-stamp layout on the bottom of snapshot view */
	private boolean 			alignBottom = true;
	
	/** CountDownTimer instance for snapshot waiting */
	private CountDownTimer		countDownTimer = null;
	
	/**
	 * Stays -1 when the intent carries no "P2PDev_index"; device is then null, and any call that
	 * reaches device without a null check will throw.
	 */
	private int 				deviceIndex = -1;
	private P2PDev 				device = null;	/** Context instance of the selected camera */
	
	/** Font color of time-stamp OSD */
	private int fontColor = 14;
	
	/** Board color of time-stamp OSD */
	private int boardColor = 1;	
	
	/**
	 * Only ever filled from GET_TIMESTAMP_RESP and sent back as it was, so a submit before that
	 * reply arrives sends 0.
	 */
	private int osdFormat = 0;

	/**
	 * Decremented on each GET_ONE_PIC_TIMEOUT and never reset, so across the whole activity at
	 * most three extra snapshot requests follow timeouts.
	 */
	private int snapshotRetries = 3;
	
	// Declaration of views and resources to be loaded in onCreate() method 
	private RelativeLayout 		rootLayout;
	private LinearLayout 		timeStampLayout;
	private LinearLayout		waitingLayout;
	private ImageView 			snapshotView;
	private TextView 			timeStampText;
	private Button 				colorButton0;
	private Button 				colorButton1;
	private Button 				colorButton2;
	private Button 				colorButton3;
	private Button 				colorButton4;
	private Button 				refreshButton;
	private Button 				submitButton;
	private ProgressDialog 		progressDialog;
	
	
	/**
	 * Handler to handle view toggle event.
	 */
	private View.OnClickListener toggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// INVISIBLE, not GONE, is the "off" state; submit reads exactly this visibility as the
			// enable flag.
			if (timeStampLayout.getVisibility() == View.VISIBLE) {
				setTimeStampVisible(false);
				Toast.makeText(ActivityTimeStamp.this, getString(R.string.txtTimeStampDisable), Toast.LENGTH_SHORT).show();				
			} 
			else {
				setTimeStampVisible(true);
				Toast.makeText(ActivityTimeStamp.this, getString(R.string.txtTimeStampEnable), Toast.LENGTH_SHORT).show();				
			}
		}
	};
	
	/**
	 * Handler to handle color change event of time-stamp layout.
	 */
	private View.OnClickListener colorListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// These board color codes must match those in setBoardColor; an id matched by no
			// branch keeps the previous boardColor.
			if (v.getId() == R.id.TimeStampButton0) {
				boardColor = 1;
			}
			else if (v.getId() == R.id.TimeStampButton1) {
				boardColor = 12;
			}
			else if (v.getId() == R.id.TimeStampButton2) {
				boardColor = 6;
			}
			else if (v.getId() == R.id.TimeStampButton3) {
				boardColor = 2;
			}
			else if (v.getId() == R.id.TimeStampButton4) {
				boardColor = 13;
			}
			
			setBoardColor(boardColor);
		}				
	};
	
	/**
	 * Handler to refresh the snapshot view.
	 */
	private View.OnClickListener refreshListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startGetSnapshot();
		}				
	};
	
	/**
	 * Handler to submit current time-stamp layout settings to the camera.
	 */
	private View.OnClickListener submitListener = new View.OnClickListener() {
		// Position codes: 3 bottom-left, 0 top-left, 2 top-right, 5 bottom-right
		private int getPosition() {
			// Default 5 covers the remaining case, right and bottom; applyPosition maps the same
			// four codes back to the same flags.
			int position = 5;
			if (alignLeft && alignBottom) {
				position = 3;
			}
			else if (alignLeft && !alignBottom) {
				position = 0;
			}
			else if (!alignLeft && !alignBottom) {
				position = 2;
			}
			
			return position;
		}

		@Override
		public void onClick(View v) {
			boolean enabled = (timeStampLayout.getVisibility() == View.VISIBLE);
			int position = getPosition();
			// A negative return means the send failed, and the screen stays open; otherwise the
			// activity closes 500 ms after the toast.
			if (sendTimeStampSettings(enabled, position, boardColor, fontColor, osdFormat) >= 0) {
				Toast.makeText(ActivityTimeStamp.this, getString(R.string.tips_save8), Toast.LENGTH_LONG).show();
				messageHandler.sendEmptyMessageDelayed(2001, 500);
			}
			else {
				Log.w(TAG, "onSubmitClickListener, time stamp write failure.");
			}
		}				
	};

	/**
	 * Handler to handle Custom events and reply from camera.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// getData() lazily creates an empty Bundle, so data is null only when no "data" array
			// was put in it.
			Bundle bundle = msg.getData();
			byte[] data = null;
			
			if (bundle != null) {
				data = bundle.getByteArray("data");
			}
			
			switch (msg.what) {
			case 2001: // finish the activity
				finish();
				break;
			case 115: // GET_TIMESTAMP_RESP
				// Replies shorter than 8 bytes are ignored, and the progress dialog then stays up.
				if (data != null && data.length >= 8)
				{
					dismissProgress();
					
					Ex_IOCTRLTimestamp timeStamp = new Ex_IOCTRLTimestamp();
					timeStamp.setData(data);
					
					boardColor = timeStamp.getBoardColor();
					fontColor = timeStamp.getFontColor();
					setBoardColor(boardColor);
					applyPosition(timeStamp.getPosition());	
					setTimeStampText(timeStamp.getOsdFormatString());
					setTimeStampVisible(timeStamp.getOsdEnable());
					
					// Kept so that the next submit resends the format the camera reported rather
					// than changing it.
					osdFormat = timeStamp.getOsdFormat();
					
					Log.v(TAG, "GET_TIMESTAMP_RESP, pos:"+timeStamp.getPosition() + " color board:" + timeStamp.getBoardColor() + " font:" + timeStamp.getFontColor());
					DebugName.Debug(DebugName.TIMESTAMP, "GET_TIMESTAMP_RESP", TAG, 
							"\n enable = " + timeStamp.getOsdEnable() + "\n position = " + timeStamp.getPosition() + "\n background color = " + timeStamp.getBoardColor()
							+ "\n font color = " + timeStamp.getFontColor() + "\n OSD format = " + timeStamp.getOsdFormatString() + " (" + timeStamp.getOsdFormat() + ")");
				}
				break;
			case 5006: { // CONN_INFO_SESSION_CLOSED
				// Any non-null sender closes the screen; the device is not compared with the
				// selected one.
				if (((P2PDev)msg.obj) != null) {
					Toast.makeText(ActivityTimeStamp.this, getText(R.string.info_session_closed), Toast.LENGTH_LONG).show();
					messageHandler.sendEmptyMessageDelayed(2001, 500);
					Log.e(TAG, "CONN_INFO_SESSION_CLOSED");	
				}
				break;
			}
			case 5214: // GET_ONE_PIC_TIMEOUT
			{
				// Post-decrement: with a start value of 3, retries run at counter values 3, 2 and
				// 1, and the value reaching 0 stops them. Once it is 0 or negative, no further
				// retries run.
				if (snapshotRetries-- > 0) {
					startGetSnapshot();
					Log.d(TAG, "GET_ONE_PIC_TIMEOUT, STARTGetSnapShot() loadPicRetry:" + snapshotRetries);
				}
				else
				{
						waitingLayout.setVisibility(View.INVISIBLE);
						Log.d(TAG, "GET_ONE_PIC_TIMEOUT, STOPGetSnapshot( loadPicRetry:" + snapshotRetries);
						Toast.makeText(ActivityTimeStamp.this,getString(R.string.tips_snapshot_timeout), Toast.LENGTH_LONG).show();
				}
				
			}
				break;
			case 5210: // snapshot received
			{
				if (device != null) {
					showSnapshot(device.getSnapshot());					
				}
			}
				break;
			}
		}
	};
	
	/**
	 * Start to request snapshot from the selected connected camera.
	 */
	private void startGetSnapshot() {
		// device is dereferenced with no null check; callers must only reach this once a device is
		// set. No snapshot is requested while the camera is in live view.
		if (!device.isConnected() || device.getEnterLiveView() ) 
		{
			Log.w(TAG,"startGetSnapShot, camera not connected or bEnterLiveview");
			return;
		}
		
		waitingLayout.setVisibility(View.VISIBLE);
		// The previous timer is cancelled so that only one 11 s countdown hides the waiting
		// overlay.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CountDownTimer(11 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				
			}

			@Override
			public void onFinish() {
				waitingLayout.setVisibility(View.INVISIBLE);
			}
		}.start();
		
        if (device != null) {
        	device.startGetOnePicFromRealStream();        	
        }
	}
	
	/**
	 * Set background color of the time-stamp OSD widget.
	 * 
	 * @param color
	 * 		Color index.
	 */
	private void setBoardColor(int color) {
		// Unknown codes fall back to timestamp_color0, the same color as code 1.
		int boardColor = getResources().getColor(R.color.timestamp_color0);
		
		if (color == 1) {
			boardColor = getResources().getColor(R.color.timestamp_color0);
		}
		else if (color == 12) {
			boardColor = getResources().getColor(R.color.timestamp_color1);
		}
		else if (color == 6) {
			boardColor = getResources().getColor(R.color.timestamp_color2);
		}
		else if (color == 2) {
			boardColor = getResources().getColor(R.color.timestamp_color3);
		}
		else if (color == 13) {
			boardColor = getResources().getColor(R.color.timestamp_color4);
		}
		
		timeStampText.setBackgroundColor(boardColor);
	}
	
	/**
	 * Fetch the time-stamp related settings from the camera. 
	 */
	private void fetchTimeStampSettings() {
        if (device != null) {
	    	showProgress(getString(R.string.loading), getString(R.string.txtTimeStampFetchSetting));
        	device.sendIOCtrl_fetchTimeStampStatus();
        }
	}

	/**
	 * Set the visibility of the time-stamp OSD widget.
	 * 
	 * @param visible
	 * 		True if the widget should be visible or false.
	 */
	private void setTimeStampVisible(boolean visible) {
		if (visible) {
			timeStampLayout.setVisibility(View.VISIBLE);	
		}
		else {
			timeStampLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Set the time-stamp OSD string.
	 * 
	 * @param text
	 * 		The time-stamp OSD string to be displayed on the OSD widget.
	 */
	private void setTimeStampText(String text) {
		timeStampText.setText(text);
	}
	
	/**
	 * Apply the time-stamp OSD position to current Time-Stamp OSD widget.
	 * 
	 * @param position
	 * 		The position index.
	 */
	private void applyPosition(int position) {
		// Unknown codes leave alignLeft and alignBottom unchanged, but the layout rules are still
		// reapplied.
		if (position == 3) {
			alignLeft = true;
			alignBottom = true;
		}
		else if (position == 5) {
			alignLeft = false;
			alignBottom = true;
		}
		else if (position == 0) {
			alignLeft = true;
			alignBottom = false;
		}
		else if (position == 2) {
			alignLeft = false;
			alignBottom = false;
		}
		
		updateLayoutRules();
	}
	
	/**
	 * Refresh the layout to locate the TimeStamp OSD at the correct position.
	 */
	private void updateLayoutRules() {
		RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams)timeStampLayout.getLayoutParams();
		// A rule anchor of 0 removes the rule, so each axis keeps exactly one alignment to the
		// snapshot view.
		llp.addRule(RelativeLayout.ALIGN_LEFT, alignLeft ? R.id.TimeStampIvSnapshot : 0);
		llp.addRule(RelativeLayout.ALIGN_RIGHT, alignLeft ? 0 : R.id.TimeStampIvSnapshot);
		llp.addRule(RelativeLayout.ALIGN_TOP, alignBottom ? 0 : R.id.TimeStampIvSnapshot);
		llp.addRule(RelativeLayout.ALIGN_BOTTOM, alignBottom ? R.id.TimeStampIvSnapshot : 0);
		timeStampLayout.setLayoutParams(llp);
	}
	
	/**
	 * Helper interface to dismiss the progress-dialog.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Send the IO-Control package of time-stamp OSD settings to the camera.
	 * 
	 * @param enable
	 * 		The switch state of the time-stamp feature. 
	 * @param position
	 * 		The position of the time-stamp OSD.
	 * @param boardColor
	 * 		The background color of the time-stamp OSD.
	 * @param fontColor
	 * 		The font color of time-stamp string. 
	 * @param osdFormat
	 * 		The OSD format.
	 * @return
	 * 		Negative if trigger sending error, otherwise non-negative.
	 */
	private int sendTimeStampSettings(boolean enable, int position, int boardColor, int fontColor, int osdFormat) {
		Log.v(TAG, "SET_TIMESTAMP, enable:"+enable + " pos:"+position + " color board:" + boardColor + " font:" + fontColor);
		DebugName.Debug(DebugName.TIMESTAMP, "setTimeStampToDevice", TAG, 
				"\n enable = " + enable + "\n position = " + position + "\n background color = " + boardColor
				+ "\n font color = " + fontColor + "\n OSD format = " + osdFormat);
		// device is dereferenced here without a null check.
		return device.sendIOCtrl_setTimeStampFeatures(enable, position, boardColor, fontColor, osdFormat);
	}
	
	/**
	 * Show Custom progress dialog.
	 * 
	 * @param title
	 * 		The title of the progress dialog.
	 * @param msg
	 * 		The message of the progress dialog.
	 */
	private void showProgress(String title, String msg) {
		// A new dialog replaces the field each time, so dismissProgress only reaches the latest
		// one.
		progressDialog = new ProgressDialog(this);
		if (title != null) {
			progressDialog.setTitle(title);
		}
		if (msg != null) {
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}

	/**
	 * Load snapshot into the snapshot view and refresh the time-stamp layout.
	 * 
	 * @param bitmap
	 * 		The snapshot bitmap.
	 */
	private void showSnapshot(Bitmap bitmap) {
		snapshotView.setImageBitmap(bitmap);
		
		ViewGroup.LayoutParams params = snapshotView.getLayoutParams();
		
		// Height comes from the width ratio, 16:9 or 4:3; for example, itemWidth 640 gives 360 or
		// 480.
		params.width = ActivityMain.itemWidth;
		if (device !=null && device.getParam().isSupportWideScreen()) {
			params.height = ActivityMain.itemWidth * 9 / 16;
		}
		else {
			params.height = ActivityMain.itemWidth * 3 / 4;
		}
		
		waitingLayout.setVisibility(View.INVISIBLE);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting_advanced_timestamp);

		rootLayout = (RelativeLayout)findViewById(R.id.TimeStampRootLayout);
		timeStampLayout = (LinearLayout)findViewById(R.id.TimeStampLayout);
		waitingLayout = (LinearLayout)findViewById(R.id.tsWaitingSnapsoht);
		snapshotView = (ImageView)findViewById(R.id.TimeStampIvSnapshot);
		timeStampText = (TextView)findViewById(R.id.TimeStampTextView);
		colorButton0 = (Button)findViewById(R.id.TimeStampButton0);
		colorButton1 = (Button)findViewById(R.id.TimeStampButton1);
		colorButton2 = (Button)findViewById(R.id.TimeStampButton2);
		colorButton3 = (Button)findViewById(R.id.TimeStampButton3);
		colorButton4 = (Button)findViewById(R.id.TimeStampButton4);
		refreshButton = (Button)findViewById(R.id.TimeStampBtnRefresh);
		submitButton = (Button)findViewById(R.id.TimeStampBtnSubmit);

		// This tag becomes the drag ClipData label and text in TimeStampLongClickListener. It must
		// be a non-null CharSequence, or the long press throws.
		timeStampLayout.setTag("The TimeStamp Tag");

		ViewGroup.LayoutParams rlp = rootLayout.getLayoutParams();
		rlp.width = DisplayInformation.getWidthPixels(this);
		// The root height always uses 16:9, whatever the camera's aspect ratio.
		rlp.height = ActivityMain.itemWidth * 9 / 16;
		rootLayout.setLayoutParams(rlp);
		rootLayout.invalidate();

		// Set listeners
		rootLayout.setOnClickListener(toggleListener);
		rootLayout.setOnDragListener(new TimeStampDragListener());
		timeStampLayout.setOnLongClickListener(new TimeStampLongClickListener());
		
		colorButton0.setOnClickListener(colorListener);
		colorButton1.setOnClickListener(colorListener);
		colorButton2.setOnClickListener(colorListener);
		colorButton3.setOnClickListener(colorListener);
		colorButton4.setOnClickListener(colorListener);
		
		refreshButton.setOnClickListener(refreshListener);
		submitButton.setOnClickListener(submitListener);
		
		//Initialize
        deviceIndex = getIntent().getIntExtra("P2PDev_index", -1);
		if (deviceIndex >= 0) {
			device = ActivityMain.devices.get(deviceIndex);

			device.regAVListener(this);
			device.regRecvIOCtrlListener(this);

			if (device.getSnapshot() == null) {
				startGetSnapshot();
			} 
			else {
				showSnapshot(device.getSnapshot());
			}
		}
		
		// Runs even without a device, in which case it does nothing because of its own null check.
		fetchTimeStampSettings();
	}
	
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();
		
		if(device != null) {
			device.unregRecvIOCtrlListener(this);
			device.unregAVListener(this);
		}
	}

	@Override
	public void onRecvIOCtrlData(int eventType, Object channel, byte[] data) {
		// Called off the UI thread by the SDK; the message hands the event to the main looper, and
		// the data goes into a Bundle under the key "data".
		Message msg = messageHandler.obtainMessage();
		msg.what = eventType;
		msg.obj = channel;
		if (data != null) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			msg.setData(bundle);
		}
		messageHandler.sendMessage(msg);		
	}

	@Override
	public void updateAVInfo(int callbackType, Object obj, int arg1, int arg2) {
		// callbackType goes into msg.what, so it shares one switch with the IO-control event
		// codes.
		Message msg = messageHandler.obtainMessage();
		msg.what = callbackType;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		messageHandler.sendMessage(msg);
	}
	
	@Override
	public void updateAVInfo2(int avChannle, Object obj, int callbackType,
			int nData) {
		
	}

	@Override
	public void updateVFrame(Bitmap bmp, Object obj) {
		
	}
	
	/**
	 * Moves the time-stamp layout to the quadrant of the root layout where it is released.
	 */
	class TimeStampDragListener implements View.OnDragListener {

		@Override
		public boolean onDrag(View v, DragEvent event) {
			final int action = event.getAction();
			
			switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:
				break;
			case DragEvent.ACTION_DRAG_ENTERED:
				break;
			case DragEvent.ACTION_DRAG_LOCATION:
				break;
			case DragEvent.ACTION_DRAG_ENDED:
				break;
			case DragEvent.ACTION_DRAG_EXITED:
			case DragEvent.ACTION_DROP:				
				// Dropped or exited, reassign Views
				int w = rootLayout.getMeasuredWidth();
				int h = rootLayout.getMeasuredHeight();
				// The drop point's half of the root layout picks the corner; EXITED keeps the
				// current corner. For example, w=1080 and x=300 gives left.
				if (action == DragEvent.ACTION_DROP) {
					alignLeft = (event.getX() < (w * 1.0 / 2));
					alignBottom = (event.getY() > (h * 1.0 / 2));
				}
				
			    // Local state is the dragged view passed to startDrag. It is made visible again
			    // here because the long press hid it.
			    View view = (View) event.getLocalState();
				updateLayoutRules();
				view.setVisibility(View.VISIBLE);
				Log.v(TAG, "DragEvent.ACTION_DROP, view w:"+w+" h:"+h+" x:" +event.getX() + " y:" + event.getY());
				break;
			default:
				break;
			}

			return true;
		}
		
	}
	
	/**
	 * The OnLongClickListener for the time stamp layout.
	 */
	private final class TimeStampLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			ClipData.Item item = new ClipData.Item((CharSequence)v.getTag());
			String[] mimeTypes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
		    ClipData data = new ClipData(v.getTag().toString(), mimeTypes, item);
		    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
		    
		    // start drag and drop.
		    v.startDrag(data, shadowBuilder, v, 0);
		    
		    // set visibility of drag view
		    v.setVisibility(View.INVISIBLE);
		    
		    return true;
		}
	}
}
