/*
 * Main camera-list screen: it keeps the saved P2P devices in a static list, connects them and
 * shows each one as a row with a snapshot, a name and a connection status. Device callbacks
 * (updateAVInfo, onRecvIOCtrlData) come from other threads and are packed into Messages for
 * messageHandler, which runs on the UI thread and updates rows, the database and timers. onCreate
 * chooses between the PIN lock and showStartScreen, which then loads either the empty layout or
 * the main layout. Child screens are started with request codes 0, 3 and 4, and onActivityResult
 * re-registers listeners and reconnects the affected device. quadMap keeps the four-way view
 * selection in step with list positions, and shutdown stops every device before P2PDev.deinitAll.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ui.widget.quickaction.ActionMenu;
import ui.widget.quickaction.ActionMenuItem;

import com.pelvavik.wizard.ActivityWizard;
import com.lorsatec.sdk.activity.helper.MainHelper;
import com.lorsatec.sdk.cloud.drive.DriveObject;
import com.lorsatec.sdk.cloud.web.DIDStatus;
import com.lorsatec.sdk.cloud.web.JswOmgWebController;
import com.lorsatec.sdk.cloud.web.JswOmgWebFailEnum;
import com.lorsatec.sdk.cloud.web.OnGetDIDStatusListener;
import com.lorsatec.sdk.cloud.web.OnGetDriveObjectListener;
import com.lorsatec.sdk.cloud.web.OnOmgWebListener;
import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.decoder.HwH264Decoder;
import com.lorsatec.sdk.general.DisplayInformation;
import com.lorsatec.sdk.general.NetworkInformation;
import com.lorsatec.sdk.general.PinCodeManager;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.push.ServerUtilities;
import com.smartwares.smartwaresview.gcm.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

public class ActivityMain extends Activity implements IAVListener, IRecvIOCtrlListener {
	private ImageButton addDeviceButton;
	private ImageButton settingButton;
	private ImageButton reconnectButton;
	private ImageButton infoButton;
	private ImageButton quadViewButton;
	private TextView addSystemText;
	private ListView camList;

	private MessageDialog dialog;

	private DeviceListAdapter adapter = null;
	private MainApplication app;
	private MainHelper mainHelper;
	private CountDownTimer countDownTimer;
	/**
	 * One countdown timer per device in the access-point wait state, started by handler case 5008;
	 * case 5009 removes and cancels that device's entry so a late tick cannot restart it.
	 */
	private Map<P2PDev, CountDownTimer> apTimers = new HashMap<>();
	/**
	 * Static and shared by index: other screens get a position through the "P2PDev_index" or
	 * "index" extras and look the device up here, so list order must not change while they are
	 * open. Row tags and quadMap keys use the same positions.
	 */
	public static List<P2PDev> devices = new ArrayList<P2PDev>();
	/**
	 * Set to 1 just before either live view screen is started.
	 */
	public static volatile int liveViewMode = 1;
	/**
	 * Row width in pixels, set in onCreate to the screen width minus 12; getView derives each
	 * row's snapshot height from it.
	 */
	public static int itemWidth = 1;
	/**
	 * Maps a list position to a quad slot 0..3. toggleQuadSelection keeps it at four entries at
	 * most, with no slot used twice.
	 */
	private Map<Integer, Integer> quadMap = new HashMap<>();

	/*** Passcode Lock ***/
	private EditText passcodeInput = null;
	/**
	 * Four display-only boxes for the PIN. The digits are actually typed into the hidden
	 * passcodeInput, and pinDigitCount points at the next box to fill.
	 */
	private EditText[] pinBoxes = new EditText[4];
	private PinCodeManager pinCodeManager;

	private ActionMenu menu = null;
	public View anchorView;
	private ProgressDialog loadingDialog = null;
	private ProgressDialog cloudDialog = null;

	/**
	 * Number of PIN boxes filled so far, from 0 to 4; the key listener lowers it and
	 * PinTextWatcher raises it.
	 */
	private int pinDigitCount = 0;
	/**
	 * New view password sent to the device with IO control 21, held until handler case 22 reports
	 * the result and it is saved.
	 */
	private String pendingViewPwd = "";
	/**
	 * While true, rows show edit, delete, event and quad icons, and tapping a snapshot does
	 * nothing.
	 */
	private boolean editMode = false;
	/**
	 * Whether the database holds at least one camera; it decides between the empty layout and the
	 * main layout.
	 */
	private boolean hasCameras = false;

	public SharedPreferences prefs;
	/**
	 * Set when a delete key press has already cleared a box, so PinTextWatcher ignores the text
	 * change that follows.
	 */
	private boolean skipNextTextChange = false;
	/**
	 * When true, Back moves the task to the background instead of shutting the devices down; it
	 * follows the notification switch preference.
	 */
	private boolean backToHomeOnExit = false;
	/**
	 * Cleared in onPause; handler cases 6, 22, 189 and 225 skip UI work while it is false.
	 */
	private boolean isForeground = true;

	/**
	 * Resolved once when the class loads, from the external storage root.
	 */
	private static final String recordFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/record/jsw.txt";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 0 is the add-device screen (wizard or settings), 1 and 2 give back a new
		// device's DID, 3 is the edit screen, and 4 is a live view or quad view.
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onActivityResult", "ActivityMain");

		switch (requestCode) {
		case 0: {
			// A non-OK result from the add screen changes nothing; on RESULT_OK, data is read
			// without a null check.
			if (resultCode == RESULT_OK)
				hasCameras = true;
			else
				break;

			int index = data.getIntExtra("P2PDev_index", -1);
			if (index >= 0) {
				// With one device or none in the database, the whole main layout is rebuilt, which
				// also reloads the list. For example, adding the first camera replaces the empty
				// layout.
				if (getDeviceCount() <= 1)
					showMainLayout();
				else {
					// With more devices, the in-memory object at the returned index is reused: its
					// listeners are registered again and its connection restarted.
					P2PDev dev = devices.get(index);
					dev.regAVListener(this);
					dev.regRecvIOCtrlListener(this);
					if (dev.isConnected()) {
						dev.stopConn(false);
					}
					dev.startConn(0);
					refreshDeviceList();
				}
			}
			break;
		}

		case 1:
		case 2: {
			if (resultCode == Activity.RESULT_OK) {
				String newDeviceDID = data.getStringExtra("NewDeviceDID");
				boolean waitApConnected = data.getBooleanExtra("waitApConnected", false);
				// The device is read back from the database by its DID. When an access-point wait
				// was asked for, addDevice delays the reconnect by 100 seconds; otherwise it
				// connects at once.
				P2PDev newDevice = mainHelper.getLastDeviceFromDatabase(newDeviceDID);
				addDevice(newDevice, waitApConnected ? 100 : 0);
			}
			break;
		}

		case 3: {
			if (resultCode == RESULT_OK) {
				int index = data.getIntExtra("P2PDev_index", -1);
				boolean reConn = data.getBooleanExtra("needReconnect", false);
				if (index >= 0) {
					P2PDev dev = devices.get(index);
					dev.regAVListener(this);
					dev.regRecvIOCtrlListener(this);

					// The connection is only restarted when the edit screen asks for it. A live
					// session is stopped first, and the UI thread sleeps 600 ms before startConn.
					if (reConn) {
						if (dev.isConnected()) {
							dev.stopConn(false);
							try {
								Thread.sleep(600);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						dev.startConn(0);
					}
					refreshDeviceList();
				}
			} else if (resultCode == 10) {
				if (null != data) {
					int position = data.getIntExtra("P2PDev_index", -1);
					if (position >= 0) {
						Message msg = new Message();
						msg.obj = devices.get(data.getIntExtra("P2PDev_index", -1));
						msg.what = 5008;
						msg.arg1 = data.getIntExtra("countdown", 200);
						messageHandler.sendMessage(msg);
					}
				}
			}
			break;
		}

		case 4: {
			if (resultCode == RESULT_OK) {
				int index = data.getIntExtra("P2PDev_index", -1);
				if (index >= 0) {
					P2PDev dev = devices.get(index);
					// After a live view or quad view returns, the arm setting status of the given
					// device is asked for again.
					mainHelper.getArmSettingStatus(mainHelper.getEx_IOCTRL_ArmSetting(dev));
				}
			}
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Installs CrashReporter for uncaught exceptions on every thread, pointed at the external
		// storage root.
		Thread.setDefaultUncaughtExceptionHandler(
				new CrashReporter(getApplicationContext(), Environment.getExternalStorageDirectory().getAbsolutePath(), null));
		app = (MainApplication) getApplication();
		// Device-level init runs before any P2PDev object is built by loadDevices; shutdown pairs
		// it with deinitAll.
		P2PDev.initAll();
		String savemapLog = "logcat -P '" + android.os.Process.myPid() + "'";
		try {
			// Runs logcat with -P and this process id and blocks until it exits; failures are only
			// printed.
			Runtime.getRuntime().exec(savemapLog).waitFor();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// P2PDev gets the network state before any connection is tried; connectAllDevices checks
		// it again.
		boolean isNetworkOn = NetworkInformation.Companion.isNetworkAvailable(this);
		P2PDev.setNetworkAvailable(isNetworkOn);
		if (!isNetworkOn) {
			ToastHelper.showToast(this, getText(R.string.tips_no_network).toString());
		}

		// permitAll stops StrictMode from flagging disk or network work on the main thread, such
		// as the database reads in getDeviceCount and loadDevices.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// For example, a 1080-pixel-wide display gives rows 1068 pixels wide.
		itemWidth = DisplayInformation.geDisplayMetrics(this).widthPixels - 12;
		// Decided from the database row count, not from the in-memory list, which is still empty
		// at this point.
		hasCameras = getDeviceCount() > 0;

		mainHelper = new MainHelper(this);
		pinCodeManager = new PinCodeManager();
		// The PIN dialog appears only when there is a camera and start-up locking is on. After a
		// correct PIN, handler case 6000 calls showStartScreen and connects.
		if (hasCameras && pinCodeManager.isLockWhenStarting(this))
			showPinLock();
		else
			showStartScreen();

		checkOverlayPermission();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onDestroy", "ActivityMain");

		// Stops all devices without calling finish, because the activity is already being
		// destroyed.
		shutdown(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With cameras present and background mode on, Back keeps the connections alive by
			// moving the task back. Otherwise every device is shut down and the activity finishes.
			if (devices.size() > 0 && backToHomeOnExit) {
				moveTaskToBack(true);
				return true;
			}

			shutdown(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent carrying add_camera rebuilds the main layout only when the database now holds
		// at most one device.
		if (null != intent && null != intent.getExtras() && intent.getExtras().getBoolean("add_camera", false)) {
			if (getDeviceCount() <= 1) {
				hasCameras = true;
				showMainLayout();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuItemId = item.getItemId();
		switch (menuItemId) {
		// Item id 1 is the exit entry added in onPrepareOptionsMenu.
		case 1:
			shutdown(true);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onPause", "ActivityMain");
		super.onPause();

		// The AV listener is dropped here and added back in onResume. The IO control listener
		// stays registered, so case 22 and others can still arrive; they are filtered by
		// isForeground.
		isForeground = false;
		dismissDialogs();

		for (P2PDev dev : devices)
			dev.unregAVListener(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu object is reused between calls, so the exit item is added only when the menu is
		// still empty.
		if (0 == menu.size())
			menu.add(0, 1, 1, getText(R.string.opt_menuItem_exit).toString())
					.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRecvIOCtrlData(int sessionChannel, Object obj, byte[] data) {
		// Called on a device thread. The IO control type becomes msg.what, the device goes in
		// msg.obj, and any payload is stored under "data", where handleMessage reads it as
		// byteArray.
		Message msg = messageHandler.obtainMessage();
		msg.what = sessionChannel;
		msg.obj = obj;

		if (null != data) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			msg.setData(bundle);
		}
		messageHandler.sendMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onResume", "ActivityMain");

		isForeground = true;
		// The hardware decoding flag is read from preferences each time the screen resumes, so a
		// change made elsewhere takes effect here.
		HwH264Decoder.setHardwareDecode(app.getPreference("key_liveview_hw_decode_switch").equals("value_on"));
		if (hasCameras) {
			// The loading dialog is dismissed by the 3-second timer below if it is still showing,
			// or earlier by onPause.
			loadingDialog = ProgressDialog.show(this, getString(R.string.btn_load),
					getString(R.string.btn_load) + "..." + "", true, true);
			// Re-registers what onPause removed before reconnecting, so connection callbacks reach
			// messageHandler.
			for (P2PDev dev : devices) {
				dev.regAVListener(this);
				dev.regRecvIOCtrlListener(this);
			}
			connectAllDevices();
			Log.e("Wrong ScreenShot", "onResume");
			refreshDeviceList();

			new CountDownTimer(3000, 100) {
				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					if (null != loadingDialog && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			}.start();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onStart", "ActivityMain");

		// Both run on every start: the notification channels and push registration, then a web
		// login when the controller is not logged in yet.
		registerPush();
		loginToWeb();
	}

	@Override
	protected void onStop() {
		super.onStop();
		DebugName.Debug(DebugName.ACTIVITY_LIFE_CYCLE, "onStop", "ActivityMain");
	}

	@Override
	public void updateAVInfo(int msgType, Object obj, int writeID, int avType) {
		// Connection state codes arrive here as msgType. The handler reads arg1 as the countdown
		// only in case 5008, so a 5008 sent through this path uses writeID as its count.
		Message msg = messageHandler.obtainMessage();
		msg.what = msgType;
		msg.arg1 = writeID;
		msg.arg2 = avType;
		msg.obj = obj;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void updateAVInfo2(int msgType, Object obj, int writeID, int avType) {
	}

	@Override
	public void updateVFrame(Bitmap bitmap, Object obj) {
	}

	/**
	 * Checked only above API level 28. A dialog is shown when the notification switch is on and
	 * the overlay permission is missing.
	 */
	private void checkOverlayPermission() {
		// Check Overlay permission
		if (Build.VERSION.SDK_INT > 28) {
			boolean isOverlay = false;
			try {
				// If canDrawOverlays is missing, the check falls back to calling
				// AppOpsManager.checkOp through reflection for the system-alert-window op. Any
				// reflection error returns without showing the dialog.
				isOverlay = android.provider.Settings.canDrawOverlays(this);
			} catch (NoSuchMethodError e) {
				AppOpsManager manager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
				try {
					Class<AppOpsManager> manClz = AppOpsManager.class;
					int OP_SYSTEM_ALERT_WINDOW = 24;
					Class[] clzs = new Class[]{int.class, int.class, String.class};
					java.lang.reflect.Method m = manClz.getMethod("checkOp", clzs);
					int result = (Integer) m.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(),
							getApplicationContext().getPackageName());
					isOverlay = result == AppOpsManager.MODE_ALLOWED;
				} catch (Exception e2) {
					e2.printStackTrace();
					return;
				}
			}

			if (app.getPreference("key_gcm_notification_switch").equals("value_on") && !isOverlay) {
				MessageDialog dialog = new MessageDialog(this);
				dialog.setTitle(getString(R.string.tips));
				dialog.setContent(getString(R.string.appDrawOverlayTips));
				// The dialog cannot be cancelled. Its only button opens the system overlay
				// permission page for this package.
				dialog.setRightButton(getResources().getString(R.string.btn_ok), view -> {
					// Show settings to ask permission
					Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
							Uri.parse("package:" + getPackageName()));
					startActivity(intent);
				});
				dialog.setCancelable(false);
				dialog.show();
			}
		}
	}

	private void loginToWeb() {
		// The controller is obtained per server domain, and login is tried only when it is not
		// logged in yet. The listener only logs the outcome.
		JswOmgWebController ctrl = JswOmgWebController.getWebController(this,
				getString(R.string.config_cloud_server_domain));
		if (!ctrl.isLogined()) {
			ctrl.setListener(omgWebListener);
			DebugLog2.debug("JswMain", "Try to Login Web");
			ctrl.login();
		}
	}

	private OnOmgWebListener omgWebListener = new OnOmgWebListener() {
		@Override
		public void onLoginSuccess() {
			DebugLog2.debug("JswMain", "Login Success");
		}

		@Override
		public void onLoginFail(JswOmgWebFailEnum e) {
			DebugLog2.debug("JswMain", "Login Fail, e = " + e.toString());
		}
	};

	private void dismissDialogs() {
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (null != cloudDialog && cloudDialog.isShowing()) {
			cloudDialog.dismiss();
		}
	}

	/**
	 * Must run after the main layout is set, because it looks up that layout's buttons. It makes a
	 * new adapter every time, so refreshDeviceList always notifies the current list.
	 */
	private void initViews() {
		addDeviceButton = findViewById(R.id.img_add_device);
		addDeviceButton.setOnClickListener(addDeviceListener);
		addDeviceButton.setOnLongClickListener(addDeviceLongListener);

		settingButton = findViewById(R.id.img_setting);
		settingButton.setOnClickListener(editModeListener);

		reconnectButton = findViewById(R.id.img_reconn);
		reconnectButton.setOnClickListener(reconnectListener);

		infoButton = findViewById(R.id.img_info);
		infoButton.setOnClickListener(infoListener);

		quadViewButton = findViewById(R.id.img_quad_view);
		if (getResources().getBoolean(R.bool.support_4_quads))
			quadViewButton.setVisibility(View.VISIBLE);
		else
			quadViewButton.setVisibility(View.GONE);

		quadViewButton.setOnClickListener(quadViewListener);

		adapter = new DeviceListAdapter(this);
		camList = (ListView) findViewById(R.id.lst_cams);
		camList.setAdapter(adapter);
	}

	/**
	 * Does nothing when no quad slot is chosen. Snapshot streams are stopped on a worker thread
	 * before the quad screen starts with request code 4.
	 */
	private void openQuadView() {
		if (quadMap.size() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < devices.size(); i++) {
						devices.get(i).stopGetOnePicFromRealStream();
					}
					liveViewMode = 1;
					Intent intent = new Intent();
					for (Integer key : quadMap.keySet()) {
						// Each slot becomes an extra "segmentN" holding a list position. For
						// example, quadMap {2→0, 5→1} gives segment0=2 and segment1=5.
						intent.putExtra("segment" + String.valueOf(quadMap.get(key)), key.intValue());
					}
					intent.setClass(ActivityMain.this, ActivityLiveViewQuad.class);
					startActivityForResult(intent, 4);
				}
			}).start();
		}
	}

	private void initQuadViews() {
		DebugName.Debug(DebugName.FOUR_QUADS, "initQuadViewIndex", "ActivityMain",
				"support 4 quads = " + getResources().getBoolean(R.bool.support_4_quads));
		// The default selection gives the first min(4, n) positions the slot with the same number.
		// Six devices give {0→0, 1→1, 2→2, 3→3}, and two give {0→0, 1→1}; with no devices the quad
		// button is disabled.
		if (devices.size() > 0) {
			quadMap.clear();
			int quadCount = 4;
			if (devices.size() <= 4)
				quadCount = devices.size();
			for (int i = 0; i < quadCount; i++) {
				quadMap.put(i, i);
			}
		} else {
			quadViewButton.setEnabled(false);
		}
	}

	// Whether the debug record marker file exists on external storage
	public static boolean hasRecordFile() {
		return new File(recordFilePath).exists();
	}

	private View.OnClickListener addDeviceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ignored in edit mode. Both the wizard and the settings screen report back with
			// request code 0.
			if (editMode)
				return;

			Intent intent = new Intent();

			if (!getResources().getBoolean(R.bool.support_wizard)) {
				intent.setClass(ActivityMain.this, ActivitySetting.class);
				intent.putExtra("action", "add_device");
				startActivityForResult(intent, 0);
			} else {
				intent.setClass(ActivityMain.this, ActivityWizard.class);
				startActivityForResult(intent, 0);
			}
		}
	};

	private View.OnLongClickListener addDeviceLongListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	};

	private View.OnClickListener editModeListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Edit mode cannot be entered with an empty list. Leaving edit mode enables the quad
			// button again only if a slot is chosen.
			if (devices.size() <= 0)
				return;

			editMode = !editMode;
			if (editMode) {
				addDeviceButton.setEnabled(false);
				reconnectButton.setEnabled(false);
				quadViewButton.setEnabled(false);
			} else {
				addDeviceButton.setEnabled(true);
				reconnectButton.setEnabled(true);
				if (quadMap.size() > 0)
					quadViewButton.setEnabled(true);
				else
					quadViewButton.setEnabled(false);
			}
			Log.e("Wrong ScreenShot", "setting icon click");
			refreshDeviceList();
		}
	};

	private View.OnClickListener reconnectListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			connectAllDevices();
		}

	};

	private View.OnClickListener quadViewListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			openQuadView();
		}

	};

	private View.OnClickListener infoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The quick-action menu is rebuilt on every click. The tapped view is kept as
			// anchorView so showManualSelector can anchor its own menu there.
			initQuickAction();
			anchorView = v;
			menu.show(anchorView);
			menu.setAnimStyle(4);
		}
	};

	/**
	 * Created in a field initializer on the main thread, so every Message, including those posted
	 * from device threads, is handled on the UI thread.
	 */
	private Handler messageHandler = new Handler() {
		// Reset from msg.obj for each message and used by requestArmStatus. It is null for the PIN
		// check message 6000.
		P2PDev dev = null;

		private void requestArmStatus() {
			if (mainHelper.isShowArmFunction(dev)) {
				mainHelper.getArmSettingStatus(mainHelper.getEx_IOCTRL_ArmSetting(dev));
			}
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle data;
			byte[] byteArray = null;
			dev = (P2PDev) msg.obj;
			data = msg.getData();
			if (data != null) {
				byteArray = data.getByteArray("data");
			}

			int connInfo = msg.what;
			switch (connInfo) {
			// For each connection state message, the visible row is updated right away, then the
			// whole list is redrawn. Devices waiting for their access point keep their countdown
			// text.
			case 5001: {
				if (null != dev) {
					if (!dev.getWaitApConnected())
						updateCameraStatus(dev, msg.what, 0);

					Log.e("Wrong ScreenShot", "p2p connecting/ connect fail/ wrong did ");
					refreshDeviceList();
				}
				break;
			}

			case 6: {
				// The device info response updates the stored model, type and MAC. Cloud-capable
				// serial devices then ask the web service whether their DID is bound.
				saveDeviceInfo(dev);
				if (isForeground) {
					Log.e("Wrong ScreenShot", "p2p device info resp");
					refreshDeviceList();
				}
				if (dev != null && dev.isOvSerial() && dev.isCloudSupported())
					checkCloudBind(dev);
				break;
			}

			case 5006: {
				if (null != dev) {
					System.out.println("ActivityMain, will abnormalDisconn, " + dev.getDev_id1());

					// A session-close code is ignored when the device already reports 5004, so the
					// wrong-password text stays on screen.
					if (dev.getConnInfo() == 5004) {
						return;
					}

					if (!dev.getWaitApConnected())
						updateCameraStatus(dev, msg.what, 0);
					Log.e("Wrong ScreenShot", "p2p session close");
					refreshDeviceList();
				}
				break;
			}

			// 5003 and 5005 take the same path. In updateCameraStatus, 5003 shows the wrong-DID
			// text and 5005 falls through to the session-closed text.
			case 5003:
			case 5005: {
				if (null != dev) {
					if (!dev.getWaitApConnected())
						updateCameraStatus(dev, msg.what, 0);
					Log.e("Wrong ScreenShot", "p2p connecting/ connect fail/ wrong did ");
					refreshDeviceList();
				}
			}
				break;

			case 5004: {
				if (null != dev) {
					final P2PDev wrongPwdDev = dev;
					// The connection is stopped on a worker thread so the UI thread does not wait
					// for it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							wrongPwdDev.stopConn(true);
						}
					}).start();

					if (!dev.getWaitApConnected())
						updateCameraStatus(dev, msg.what, 0);
					Log.e("Wrong ScreenShot", "p2p wrong password");
					refreshDeviceList();
				}
				break;
			}

			case 12:
			case 5214: {
				break;
			}

			case 5210: {
				refreshDeviceList();
				break;
			}

			case 5008: {
				if (null != dev) {
					final P2PDev apDev = dev;
					// Stops the connection and marks the device as waiting, then counts down in
					// whole seconds. The shown value starts at countdown minus 2, so 200 shows
					// 198, then 197, and so on.
					final int countdown = msg.arg1;
					apDev.stopConn(true);

					apDev.setWaitApConnected(true);
					countDownTimer = new CountDownTimer(countdown * 1000, 1000) {
						int setApDelay = countdown - 2;

						@Override
						public void onTick(long millisUntilFinished) {
							// When case 5009 clears the waiting flag before the time is up, the
							// next tick cancels the timer and redraws the list.
							if (apDev.getWaitApConnected()) {
								updateCameraStatus(apDev, 5008, setApDelay);
							} else {
								cancel();
								Log.e("Wrong ScreenShot", "connect countdown on tick");
								refreshDeviceList();
							}
							setApDelay--;
						}

						@Override
						public void onFinish() {
							// When the countdown runs out, the waiting flag is cleared and the
							// connection restarted.
							apDev.setWaitApConnected(false);
							apDev.startConn(0);
							Log.e("Wrong ScreenShot", "connect countdown on finish");
							refreshDeviceList();
						}
					};

					countDownTimer.start();
					// The shared countDownTimer field is overwritten for each device, so
					// per-device cancellation goes through apTimers.
					apTimers.put(apDev, countDownTimer);
					Handler handler = new Handler();
					// A separate startConn is posted 50 seconds later, whatever state the
					// countdown is in.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							apDev.startConn(0);
						}
					}, 50000);
				}
				break;
			}

			case 5009: {
				// Connected: a pending access-point wait is ended and its timer cancelled before
				// the status shows green.
				if (dev.getWaitApConnected()) {
					dev.setWaitApConnected(false);
					CountDownTimer apTimer = apTimers.remove(dev);
					if (apTimer != null) {
						apTimer.cancel();
					}
				}
				updateCameraStatus(dev, msg.what, 0);
				// Serial devices sync the clock, wait 500 ms and start the snapshot stream on a
				// worker thread. They leave before the arm status request, which only the other
				// devices make.
				if (dev.isOvSerial()) {
					final P2PDev syncDev = dev;
					new Thread(new Runnable() {
						@Override
						public void run() {
							syncDev.syncDateTime();
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							syncDev.startGetOnePicFromRealStream();
						}
					}).start();
					break;
				}
				dev.syncDateTime();
				dev.startGetOnePicFromRealStream();
				requestArmStatus();
				break;
			}

			case 189: {
				if (isForeground) {
					Log.e("Wrong ScreenShot", "arm resp");
					// The arm payload is stored through MainHelper only while in the foreground,
					// and the rows then redraw the arm or disarm icon from it.
					mainHelper.setArmSettingStatus(mainHelper.getEx_IOCTRL_ArmSetting(dev), byteArray);
					refreshDeviceList();
				}
				break;
			}

			case 225: {
				if (isForeground) {
					Log.e("Wrong ScreenShot", "power type resp");
					refreshDeviceList();
				}
				break;
			}

			case 22: {
				// Reply to the IO control 21 request sent by the change-password dialog. A first
				// byte of 0 stores pendingViewPwd on the device and writes it, encoded, to its
				// database row; any other value shows the failure toast. Replies are dropped in
				// the background.
				if (null != byteArray && isForeground) {
					if (byteArray[0] == 0) {
						if (null != dev) {
							dev.setView_pwd(pendingViewPwd);

							ContentValues row = new ContentValues();
							row.put("view_pwd", DatabaseHelper.encodeString(pendingViewPwd));
							try {
								DatabaseHelper.update(ActivityMain.this, "TabCameras", row, (int) dev.get_id());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (byteArray[0] != 0) {
						ToastHelper.showToast(ActivityMain.this,
								getText(R.string.tips_fail_set_password).toString());
					}
				}
				break;
			}

			case 6000: {
				// Posted 200 ms after the fourth digit. A wrong PIN clears all four boxes and the
				// hidden field and resets the count so entry starts over.
				String pin = passcodeInput.getText().toString();
				if (!pinCodeManager.equalsPinCode(ActivityMain.this, pin)) {
					pinDigitCount = 0;
					for (int i = 0; i < 4; i++) {
						pinBoxes[i].setText("");
					}
					passcodeInput.setText("");
					ToastHelper.showToast(ActivityMain.this, getText(R.string.pin_lock_wrong_pin).toString());
					return;
				}
				if (passcodeInput != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(passcodeInput.getWindowToken(), 0);
				}
				// After a correct PIN the keyboard is hidden, the lock dialog dismissed and the
				// normal start path run, followed by connecting every device.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				if (dialog != null || dialog.isShowing()) {
					dialog.dismiss();
				}
				showStartScreen();
				connectAllDevices();
				break;
			}
			}
		}

		// Updates only the visible row whose tag matches dev, without rebinding the adapter. Rows
		// scrolled out of view get their status from getConnInfo in getView instead.
		protected void updateCameraStatus(P2PDev dev, int connInfo, int count) {
			if (devices == null || devices.size() == 0 || camList == null)
				return;

			LinearLayout layout;
			TextView txv;
			int pos;
			for (int i = 0; i < camList.getChildCount(); i++) {
				layout = (LinearLayout) camList.getChildAt(i).findViewById(R.id.layout_cam1);
				// Tags are list positions set in getView; a negative one is skipped.
				pos = (Integer) layout.getTag();
				if (pos < 0)
					continue;
				if (devices.get(pos) == dev) {
					txv = (TextView) camList.getChildAt(i).findViewById(R.id.cam_status1);

					// 5008 is tested before the ">= 5009" test. Any code of 5009 or more shows
					// green "connected", and codes that match no branch, such as 5006, end in red
					// with the session-closed text.
					if (connInfo == 5008) {
						txv.setTextColor(getResources().getColor(R.color.status_text));
						txv.setText(getText(R.string.info_connect_countdown).toString() + " "
								+ count + " " + getText(R.string.info_second).toString());

					} else if (connInfo >= 5009) {
						txv.setTextColor(Color.GREEN);
						txv.setText(getText(R.string.info_connected));

					} else if (connInfo == 5001) {
						txv.setTextColor(getResources().getColor(R.color.connecting_color));
						txv.setText(getText(R.string.info_connecting));

					} else {
						txv.setTextColor(Color.RED);

						if (connInfo == 5003) {
							txv.setText(getText(R.string.info_connect_wrong_did));
						} else if (connInfo == 5004) {
							txv.setText(getText(R.string.info_connect_wrong_pwd));
						} else {
							txv.setText(getText(R.string.info_session_closed));
						}

						// A positive isViewPwdOK replaces any red status with the wrong-password
						// text.
						if (dev.isViewPwdOK() > 0) {
							txv.setText(getText(R.string.info_connect_wrong_pwd));
						}
					}
					break;
				}
			}
		}
	};

	/**
	 * The dialog has no enabled buttons and cannot be cancelled, so the only ways out are a
	 * correct PIN (case 6000) or Back, which finishes the activity.
	 */
	protected void showPinLock() {
		View layout = View.inflate(ActivityMain.this, R.layout.passcodelock, null);

		dialog = new MessageDialog(ActivityMain.this);
		dialog.setTitle(getResources().getString(R.string.pin_lock_verify_title));
		dialog.setCustomContent(layout);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setLeftEnabled(false);
		dialog.setRightEnabled(false);
		dialog.show();

		CheckBox rememberChk = (CheckBox) layout.findViewById(R.id.passlock_chk);
		TextView tipsTxv = (TextView) layout.findViewById(R.id.passlock_tips);
		passcodeInput = (EditText) layout.findViewById(R.id.passlock_editTextHide);
		pinBoxes[0] = (EditText) layout.findViewById(R.id.passlock_editText1);
		pinBoxes[1] = (EditText) layout.findViewById(R.id.passlock_editText2);
		pinBoxes[2] = (EditText) layout.findViewById(R.id.passlock_editText3);
		pinBoxes[3] = (EditText) layout.findViewById(R.id.passlock_editText4);
		Button pinBackBtn = (Button) layout.findViewById(R.id.passlock_back);

		tipsTxv.setText(getText(R.string.pin_lock_verify));
		rememberChk.setVisibility(View.GONE);
		pinBackBtn.setVisibility(View.GONE);

		// Digits go into the hidden passcodeInput. PinTextWatcher fills the four boxes, and this
		// key listener undoes one box for each delete press.
		passcodeInput.addTextChangedListener(new PinTextWatcher());
		passcodeInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					// Delete lowers the count and clears that box, then sets skipNextTextChange so
					// the watcher ignores the shorter text. At zero the count stays at 0 and
					// nothing is cleared.
					pinDigitCount--;
					if (pinDigitCount < 0) {
						skipNextTextChange = false;
						pinDigitCount = 0;
					} else {
						pinBoxes[pinDigitCount].setText("");
						skipNextTextChange = true;
					}
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				return false;
			}
		});

		for (int i = 0; i < 4; i++) {
			pinBoxes[i].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
		}

		// Focus and the soft keyboard are requested 100 ms after the dialog is shown.
		passcodeInput.postDelayed(new Runnable() {
			@Override
			public void run() {
				passcodeInput.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(passcodeInput, 0);
			}
		}, 100);
	}

	/**
	 * Action ids: 1 opens the PIN lock screen, 2 the notification switch, 4 hardware decoding, 3
	 * About, 6 the rate dialog, 5 the optional manual selector and 7 the optional announcement.
	 * Items appear in the order they are added.
	 */
	void initQuickAction() {
		ActionMenuItem menuItem1 = new ActionMenuItem(1, getText(R.string.menu_title_pin_lock).toString(),
				getResources().getDrawable(R.drawable.menu_pin_lock));
		ActionMenuItem menuNotifyItem = new ActionMenuItem(2, getText(R.string.optEventNotify).toString(),
				getResources().getDrawable(R.drawable.menu_about));
		ActionMenuItem menuWarningItem = new ActionMenuItem(4, getString(R.string.txtVideoHwDecodeEnable),
				getResources().getDrawable(R.drawable.menu_about));
		new ActionMenuItem(7, "Push Staus", getResources().getDrawable(R.drawable.menu_about));
		ActionMenuItem menuRateItem = new ActionMenuItem(6, getText(R.string.rate_dialog_title).toString(),
				getResources().getDrawable(R.drawable.menu_about));
		menu = new ActionMenu(this, 1);
		ActionMenuItem menuItem4 = new ActionMenuItem(3, getText(R.string.optAbout).toString(),
				getResources().getDrawable(R.drawable.menu_about));
		menu = new ActionMenu(this, 1);
		menu.addActionItem(menuItem1);
		menu.addActionItem(menuNotifyItem);
		menu.addActionItem(menuWarningItem);

		DebugName.Debug(DebugName.GPL_Announcement, "initQAction", "ActivityMain",
				"is GPL in quick action = " + getResources().getBoolean(R.bool.support_gpl_announcement_in_quick_action));
		if (getResources().getBoolean(R.bool.support_gpl_announcement_in_quick_action)) {
			ActionMenuItem menuItemAnnounce = new ActionMenuItem(7,
					getText(R.string.customized_quick_action_item_text).toString(),
					getResources().getDrawable(R.drawable.menu_about));
			menu.addActionItem(menuItemAnnounce);
		}

		DebugName.Debug(DebugName.QUICK_ACTION, "initQAction", "ActivityMain",
				"customize manual support ? " + getResources().getBoolean(R.bool.support_manual_selector));
		if (getResources().getBoolean(R.bool.support_manual_selector)) {
			ActionMenuItem menuManualItem = new ActionMenuItem(5, getText(R.string.Manual).toString(),
					getResources().getDrawable(R.drawable.menu_about));
			menu.addActionItem(menuManualItem);
		}
		menu.addActionItem(menuRateItem);
		menu.addActionItem(menuItem4);

		menu.setOnActionItemClickListener(new ActionMenu.OnActionItemClickListener() {
			@Override
			public void onItemClick(ActionMenu source, int pos, int actionId) {
				if (actionId == 1) {
					Intent intent = new Intent();
					intent.setClass(ActivityMain.this, ActivityPasscodeLock.class);
					startActivity(intent);
				} else if (actionId == 2) {
					// Read from preferences before the checkbox is filled in, so the dialog and
					// the Back behaviour match the stored switch.
					backToHomeOnExit = app.getPreference("key_gcm_notification_switch").equals("value_on");

					View eventSwView = View.inflate(ActivityMain.this, R.layout.check_box_text_left, null);
					CheckBox eventSwChk = (CheckBox) eventSwView.findViewById(R.id.ckbContent);

					eventSwChk.setText(getResources().getString(R.string.enable_event_nofity2));
					eventSwChk.setChecked(backToHomeOnExit);

					MessageDialog eventSwDialog = new MessageDialog(ActivityMain.this);

					eventSwDialog.setTitle(getResources().getString(R.string.notify_setting));
					eventSwDialog.setCustomContent(eventSwView);
					eventSwDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
					eventSwDialog.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// OK writes the checkbox state to both the field and the preference;
							// Cancel changes nothing.
							if (eventSwChk.isChecked()) {
								backToHomeOnExit = true;
								app.setPreference("key_gcm_notification_switch", "value_on");
							} else {
								backToHomeOnExit = false;
								app.setPreference("key_gcm_notification_switch", "value_off");
							}
						}

					});
					eventSwDialog.show();
				} else if (actionId == 4) {
					boolean isEnabled = app.getPreference("key_liveview_hw_decode_switch").equals("value_on");
					View setLiveViewDecodeType = View.inflate(ActivityMain.this, R.layout.check_box_text_left, null);
					CheckBox decodeChk = (CheckBox) setLiveViewDecodeType.findViewById(R.id.ckbContent);
					decodeChk.setText(getResources().getString(R.string.txtVideoHwDecodeEnable));
					decodeChk.setChecked(isEnabled);

					MessageDialog dialogWarning = new MessageDialog(ActivityMain.this);
					dialogWarning.setTitle(getResources().getString(R.string.txtVideoHwDecodeEnable));
					dialogWarning.setCustomContent(setLiveViewDecodeType);
					dialogWarning.setLeftButton(getResources().getString(R.string.btn_cancel), null);
					dialogWarning.setRightButton(getResources().getString(R.string.btn_ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String decodeTypeStr = decodeChk.isChecked() ? "value_on" : "value_off";
									// The decoder flag changes only when setPreference reports a
									// change.
									boolean change = app.setPreference("key_liveview_hw_decode_switch", decodeTypeStr);
									if (change) {
										HwH264Decoder.setHardwareDecode(decodeChk.isChecked());
									}
								}
							});
					dialogWarning.show();
				} else if (actionId == 3) {
					new AboutDialogHelper(ActivityMain.this,
							ActivityMain.this.getText(R.string.app_name).toString(), getVersionName(ActivityMain.this));

				} else if (actionId == 5) {
					showManualSelector();
				} else if (actionId == 7) {
					showAnnouncement();
				} else if (actionId == 7) {
					String appendText = "regId = " + ServerUtilities.regId + "\n\nreg_client = "
							+ ServerUtilities.getInstance().reg_client + "\n\nreg_mapping = "
							+ ServerUtilities.getInstance().reg_mapping + "\n ------------------------------"
							+ "\nPush server registration result = " + ServerUtilities.getServerRegistrationResult()
							+ "\n ------------------------------" + "\nOriginal server message = "
							+ ServerUtilities.getPushMessage();

					MessageDialog dialog = new MessageDialog(ActivityMain.this);
					dialog.setTitle("Push Status");
					dialog.setContent(highlightMappingOk(appendText));
					dialog.show();
					ActivityMain.this.dialog = dialog;
				} else if (actionId == 6) {
					showRateDialog(true);
				}
			}
		});
		menu.setOnDismissListener(new ActionMenu.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * Turns each change of the hidden PIN field into one filled box, and posts the PIN check when
	 * the text reaches four characters.
	 */
	private class PinTextWatcher implements TextWatcher {
		public PinTextWatcher() {
			passcodeInput.requestFocus();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text cleared after a wrong PIN or by deletion resets the skip flag, so the next
			// digit counts.
			if (s.length() == 0) {
				skipNextTextChange = false;
				return;
			}

			// The change that follows a delete key press was already handled by the key listener.
			if (skipNextTextChange) {
				skipNextTextChange = false;
				return;
			} else {
				int length = s.toString().length();
				if (length <= 4) {
					// Each accepted change masks one more box. For example, the third digit gives
					// length 3 and fills box 2, and the fourth gives length 4, fills box 3 and
					// posts message 6000 after 200 ms.
					pinBoxes[pinDigitCount].setText("0");
					pinDigitCount++;
				}

				if (length == 4) {
					messageHandler.sendEmptyMessageDelayed(6000, 200);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * The empty layout has only the add button and an optional text line.
	 */
	void showNoDeviceLayout() {
		setContentView(R.layout.main_0dev);
		addDeviceButton = (ImageButton) findViewById(R.id.img_add_device);
		addSystemText = (TextView) findViewById(R.id.txv_add_new_system);

		if (!getResources().getBoolean(R.bool.show_add_new_system))
			addSystemText.setVisibility(View.GONE);

		addDeviceButton.setOnClickListener(addDeviceListener);
		addDeviceButton.setOnLongClickListener(addDeviceLongListener);
	}

	/**
	 * Order matters here: views must exist before loadDevices refreshes the new adapter, and
	 * initQuadViews needs both the loaded list and quadViewButton.
	 */
	void showMainLayout() {
		setContentView(R.layout.main);
		initViews();
		loadDevices();
		if (getResources().getBoolean(R.bool.support_4_quads))
			initQuadViews();
		setButtonsVisibility(View.VISIBLE);
	}

	protected void showStartScreen() {
		if (getResources().getBoolean(R.bool.support_gdpr)) {
			prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

			boolean isAgreeGDPR = prefs.getBoolean("Agree GDPR Announcement", false);
			// The announcement shows when it was never agreed to, or when the current version code
			// is above the stored one. The default of current + 1 means a missing stored value
			// never triggers by version; for example, agreeing at 40 and running 41 shows it
			// again.
			if (!isAgreeGDPR
					|| getVersionCode(this) > prefs.getInt("Previous Version Code", getVersionCode(this) + 1))
				showGdprAnnouncement();
		}
		String text = String.format("Current Ver:%s", getVersionName(this));
		// Posts the persistent notification with the version name each time the start screen is
		// built.
		showNotification(text);
		if (!hasCameras)
			showNoDeviceLayout();
		else {
			showMainLayout();
			// The rate dialog is set up only on the main layout path, without forcing it to show.
			showRateDialog(false);
		}
	}

	/**
	 * Colours the first "mapping is OK" in the push status text green and makes it 1.5 times
	 * larger; text without that phrase is returned unchanged.
	 */
	private CharSequence highlightMappingOk(String originalText) {
		String mapingOkString = "mapping is OK";

		int index = originalText.indexOf(mapingOkString);
		if (index <= 0) {
			return originalText;
		}

		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(originalText);

		ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF00FF00);

		spannableStringBuilder.setSpan(colorSpan, index, index + mapingOkString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.5f);
		spannableStringBuilder.setSpan(relativeSizeSpan, index, index + mapingOkString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		return spannableStringBuilder;
	}

	/**
	 * Only the settings and reconnect buttons follow the given visibility.
	 */
	void setButtonsVisibility(int visibility) {
		settingButton.setVisibility(visibility);
		reconnectButton.setVisibility(visibility);
	}

	/**
	 * Notification id 1 is one of the two ids cancelNotifications clears on shutdown. Any failure
	 * while building or posting is only printed.
	 */
	private void showNotification(String text) {
		// Get a reference to the NotificationManager:
		NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification;
		try {
			// This will bring back the last Activity
			Intent notificationIntent = new Intent(this, ActivityMain.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// From API level 26 a channel must exist before posting, so it is created here each
			// time.
			if (Build.VERSION.SDK_INT >= 26) {
				String channelId = getString(R.string.common_notification_channel_id);
				String channelName = getString(R.string.common_notification_channel);
				NotificationChannel mChannel = new NotificationChannel(channelId, channelName,
						NotificationManager.IMPORTANCE_DEFAULT);
				mChannel.setShowBadge(true);
				mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				nm.createNotificationChannel(mChannel);

				notification = new Notification.Builder(this, "Default").setSmallIcon(R.drawable.ntf_app)
						.setContentTitle(getText(R.string.app_name)).setContentText(text).build();
			} else {
				// On older versions, tapping the notification reuses the running instance of this
				// activity, through CLEAR_TOP and SINGLE_TOP and onNewIntent. The notification
				// stays until cancelled.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
				builder.setContentIntent(pendingIntent);
				builder.setSmallIcon(R.drawable.ntf_app);
				builder.setWhen(System.currentTimeMillis());
				builder.setAutoCancel(false);
				builder.setContentTitle(getText(R.string.app_name));
				builder.setContentText(text);
				notification = builder.build();
			}
			/* Show notification */
			nm.notify(1, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used after the last device is deleted. The layout switches after the given delay, 400 ms in
	 * that case.
	 */
	void showNoDeviceLayoutDelayed(long delayMillis) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showNoDeviceLayout();
			}
		}, delayMillis);
	}

	/**
	 * Each device is unregistered, cut off and stopped before P2PDev.deinitAll. exitApp is true
	 * for Back and the exit menu item, and false from onDestroy.
	 */
	protected void shutdown(boolean exitApp) {
		cancelNotifications();

		if (null != devices && !devices.isEmpty()) {
			for (P2PDev dev : devices) {
				dev.unregAVListener(this);
				dev.unregRecvIOCtrlListener(this);
				dev.breakAllConnect();
				dev.stopConn(true);
			}
		}

		P2PDev.deinitAll();
		if (exitApp) {
			finish();
		}
	}

	private void saveDeviceInfo(P2PDev dev) {
		// Devices that have not reported a model yet are skipped. Database errors are ignored.
		if (dev != null && dev.getModelOfDevInfo().length() != 0) {
			ContentValues row = new ContentValues();
			row.put("reserv1", dev.getModelOfDevInfo());
			row.put("system_type_num", Integer.valueOf(dev.getParam().getModel()));
			row.put("wakeup_pattern", dev.getLowerMac());
			try {
				DatabaseHelper.update(this, "TabCameras", row, (int) dev.get_id());
			} catch (Exception e) {}
		}
	}

	/**
	 * A positive delay is given in seconds and becomes milliseconds for Reconnect; 100 gives
	 * 100000 ms.
	 */
	private void addDevice(P2PDev dev, int reconnectDelaySec) {
		if (dev == null)
			return;

		if (reconnectDelaySec > 0)
			dev.Reconnect(reconnectDelaySec * 1000);
		else
			dev.startConn(0);

		devices.add(dev);
		// For the first device, showMainLayout runs loadDevices, which stops the current list
		// objects and reloads them from the database, so the list then holds a new object rather
		// than dev.
		if (devices.size() == 1) {
			hasCameras = true;
			showMainLayout();
		}
		refreshDeviceList();
	}

	/**
	 * Binds rows directly over the static devices list; the item id is simply the position.
	 */
	private class DeviceListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public DeviceListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			P2PDev dev = (P2PDev) getItem(position);

			Log.e("Wrong ScreenShot", "convertView = " + convertView);
			// Row views are recycled through ViewHolder tags, so every field below is set again on
			// each bind to avoid showing a previous device's state.
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.dev_list, null);
				holder = new ViewHolder();
				holder.listLayout = (LinearLayout) convertView.findViewById(R.id.layout_cam1);
				holder.settingLayout = (LinearLayout) convertView.findViewById(R.id.layout_cam_setting);
				holder.snapshotView = (ImageView) convertView.findViewById(R.id.ivScreenShot);

				holder.nameText = (TextView) convertView.findViewById(R.id.cam_name1);
				holder.statusText = (TextView) convertView.findViewById(R.id.cam_status1);
				holder.armIcon = (ImageView) convertView.findViewById(R.id.dev_list_ArmStatus);

				holder.editIcon = (ImageView) convertView.findViewById(R.id.img_edit1);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.img_del1);
				holder.eventIcon = (ImageView) convertView.findViewById(R.id.img_eventlist);
				holder.armIcon = (ImageView) convertView.findViewById(R.id.dev_list_ArmStatus);
				holder.segmentIcon = (ImageView) convertView.findViewById(R.id.img_segment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ViewGroup.LayoutParams param = holder.snapshotView.getLayoutParams();
			param.width = itemWidth;

			ViewGroup.LayoutParams settingParam = holder.settingLayout.getLayoutParams();
			settingParam.width = itemWidth;

			// Wide-screen devices get 16:9 rows, the others 4:3. With itemWidth 1068 that is 600
			// or 801 pixels high.
			if (dev != null && dev.getParam().isSupportWideScreen()) {
				param.height = itemWidth * 9 / 16;
				settingParam.height = itemWidth * 9 / 16;
			} else {
				param.height = itemWidth * 3 / 4;
				settingParam.height = itemWidth * 3 / 4;
			}
			holder.snapshotView.setLayoutParams(param);
			holder.snapshotView.invalidate();
			holder.settingLayout.setLayoutParams(settingParam);
			holder.settingLayout.invalidate();

			// Positions are written into every tag, because updateCameraStatus and the click
			// listeners below use them to find the device in devices.
			holder.listLayout.setTag(position);
			holder.snapshotView.setTag(position);
			holder.editIcon.setTag(position);
			holder.deleteIcon.setTag(position);
			holder.eventIcon.setTag(position);
			holder.segmentIcon.setTag(position);

			// Connected with no snapshot yet shows the connected placeholder centred. A snapshot
			// is stretched to fill, and a device that is not connected shows the no-video image.
			if (dev.isConnected()) {
				if (dev.getSnapshot() == null) {
					holder.snapshotView.setScaleType(ImageView.ScaleType.CENTER);
					holder.snapshotView.setImageResource(R.drawable.connected);
				} else {
					holder.snapshotView.setScaleType(ImageView.ScaleType.FIT_XY);
					holder.snapshotView.setImageBitmap(dev.getSnapshot());
					Log.e("Wrong ScreenShot", "camName = " + dev.getCam_name() + "\nsetImageBitmap getTag = "
							+ holder.snapshotView.getTag() + "\n P2PDev = " + dev.hashCode());
				}
			} else {
				holder.snapshotView.setScaleType(ImageView.ScaleType.CENTER);
				holder.snapshotView.setImageResource(R.drawable.no_video1);
			}

			String name = dev.getCam_name();
			// The suffix is only added when the device is connected and battery-capable. Mode 1
			// shows AC/DC or USB depending on isDdv, mode 0 shows battery mode, and any other mode
			// adds nothing.
			if (dev.isBatterySupported() && dev.isConnected()) {
				if (dev.getBatteryMode() == 1) {
					if (dev.isDdv()) {
						name += " (" + " " + ActivityMain.this.getText(R.string.info_ac_dc_mode).toString() + " " + ")";
					} else {
						name += " (" + " " + ActivityMain.this.getText(R.string.info_usb_mode).toString() + " " + ")";
					}
				} else if (dev.getBatteryMode() == 0)
					name += " (" + " " + ActivityMain.this.getText(R.string.info_battery_mode).toString() + " " + ")";
			}
			holder.nameText.setText(name);

			// During an access-point wait the status text is left alone, so the countdown written
			// by updateCameraStatus stays visible.
			if (!dev.getWaitApConnected()) {
				if (dev.getConnInfo() == 5008) {
				} else if (dev.getConnInfo() >= 5009) {
					holder.statusText.setTextColor(Color.GREEN);
					holder.statusText.setText(getText(R.string.info_connected));

					// The arm icon is shown only while connected and only when MainHelper reports
					// the arm function; its image follows the stored arm setting.
					if (mainHelper.isShowArmFunction(dev)) {
						if (mainHelper.isArmEnable(mainHelper.getEx_IOCTRL_ArmSetting(dev))) {
							holder.armIcon.setImageResource(R.drawable.img_arm_devicelist);
						} else {
							holder.armIcon.setImageResource(R.drawable.img_disarm_devicelist);
						}
						holder.armIcon.setVisibility(View.VISIBLE);
					} else {
						holder.armIcon.setVisibility(View.GONE);
					}
				} else if (dev.getConnInfo() == 5001) {
					holder.statusText.setTextColor(getResources().getColor(R.color.connecting_color));
					holder.statusText.setText(getText(R.string.info_connecting));
					holder.armIcon.setVisibility(View.GONE);
				} else {
					holder.statusText.setTextColor(Color.RED);
					holder.armIcon.setVisibility(View.GONE);

					if (dev.getConnInfo() == 5003) {
						holder.statusText.setText(getText(R.string.info_connect_wrong_did));
					} else if (dev.getConnInfo() == 5004) {
						holder.statusText.setText(getText(R.string.info_connect_wrong_pwd));
					} else if (dev.isBatterySupported()) {
						holder.statusText.setText(getText(R.string.info_power_saving_mode));
					} else {
						holder.statusText.setText(getText(R.string.info_session_closed));
					}
				}

				if (dev.isViewPwdOK() > 0) {
					holder.statusText.setText(getText(R.string.info_connect_wrong_pwd));
				}
			}

			if (editMode) {
				holder.snapshotView.setOnClickListener(null);

				holder.editIcon.setVisibility(View.VISIBLE);
				holder.deleteIcon.setVisibility(View.VISIBLE);

				if (dev.isEventListSupported())
					holder.eventIcon.setVisibility(View.VISIBLE);
				else
					holder.eventIcon.setVisibility(View.GONE);

				holder.editIcon.setOnClickListener(editClickListener);
				holder.deleteIcon.setOnClickListener(deleteClickListener);
				holder.eventIcon.setOnClickListener(eventListClickListener);
				holder.segmentIcon.setOnClickListener(segmentClickListener);

				// The quad selector only appears when the resource flag is on, and it is hidden
				// for isZenreLin devices.
				if (getResources().getBoolean(R.bool.support_4_quads)) {
					holder.segmentIcon.setVisibility(dev.isZenreLin() ? View.GONE : View.VISIBLE);
					Integer position2 = (Integer) holder.segmentIcon.getTag();
					updateQuadIcon(holder.segmentIcon, position2);
				}
			} else {
				// Outside edit mode only the snapshot can be tapped, and the edit-mode listeners
				// are removed.
				holder.snapshotView.setOnClickListener(connectClickListener);

				holder.editIcon.setVisibility(View.GONE);
				holder.deleteIcon.setVisibility(View.GONE);
				holder.eventIcon.setVisibility(View.GONE);
				holder.segmentIcon.setVisibility(View.GONE);

				holder.editIcon.setOnClickListener(null);
				holder.deleteIcon.setOnClickListener(null);
				holder.eventIcon.setOnClickListener(null);
				holder.segmentIcon.setOnClickListener(null);
			}
			return convertView;
		}

		private void updateQuadIcon(ImageView segmentIcon, Integer position) {
			DebugName.Debug(DebugName.FOUR_QUADS, "updateQuadViewDrawable", "ActivityMain",
					"\n key = " + position + " contain ket? " + quadMap.containsKey(position));
			// Slots 0..3 show numbered drawables, while positions with no slot or any other value
			// show the plain selector.
			if (quadMap.containsKey(position)) {
				int quadIndex = quadMap.get(position);
				switch (quadIndex) {
				case 0:
					segmentIcon.setImageResource(R.drawable.btn_four_division_select_01);
					break;
				case 1:
					segmentIcon.setImageResource(R.drawable.btn_four_division_select_02);
					break;
				case 2:
					segmentIcon.setImageResource(R.drawable.btn_four_division_select_03);
					break;
				case 3:
					segmentIcon.setImageResource(R.drawable.btn_four_division_select_04);
					break;
				default:
					segmentIcon.setImageResource(R.drawable.btn_four_division_select);
					break;
				}
			} else {
				segmentIcon.setImageResource(R.drawable.btn_four_division_select);
			}

			if (quadMap.size() > 0)
				quadViewButton.setVisibility(View.VISIBLE);
			else
				quadViewButton.setEnabled(false);
		}

		private View.OnClickListener editClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer position = (Integer) v.getTag();
				if (position < 0)
					return;

				// The edit screen gets the position and reports back with request code 3.
				Intent intent = new Intent(ActivityMain.this, ActivitySetting.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("action", "edit_device");
				intent.putExtra("P2PDev_index", position);
				startActivityForResult(intent, 3);
			}
		};

		private View.OnClickListener deleteClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final Integer position = (Integer) v.getTag();
				if (position < 0)
					return;

				final P2PDev dev = devices.get(position);

				// The checkbox in this dialog controls downloaded files: they are deleted only
				// when it is left unchecked.
				StringBuffer msg = new StringBuffer().append(
						getText(R.string.tips_del2) + " " + "'" + dev.getCam_name() + "'" + " " + "?");

				View view = View.inflate(ActivityMain.this, R.layout.dlg_del_devices, null);

				TextView msgTxv = (TextView) view.findViewById(R.id.dlg_del_msg);
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.dlg_del_checkBox);
				msgTxv.setText(msg.toString());
				checkBox.setText(R.string.tips_del4);

				dialog = new MessageDialog(ActivityMain.this);
				dialog.setTitle(getResources().getString(R.string.tips_del1));
				dialog.setCancelable(true);
				dialog.setCustomContent(view);

				dialog.setRightButton(getResources().getString(R.string.btn_yes),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								P2PDev dev = devices.get(position);
								dev.unregAVListener(ActivityMain.this);
								dev.unregRecvIOCtrlListener(ActivityMain.this);

								try {
									// Order: database row, then files, then the list entry and its
									// quad slot, then the connection. Removing the last device
									// leaves edit mode and switches to the empty layout after 400
									// ms.
									DatabaseHelper.delete(ActivityMain.this, (int) dev.get_id());
									if (!checkBox.isChecked()) {
										dev.deleteAllDownloadFiles();
									}
									devices.remove((int) position);
									// Later positions move down by one, so quadMap keys must be
									// shifted to keep matching the list.
									removeQuadPosition(position);
									dev.stopConn(true);
									if (devices.size() <= 0) {
										editMode = false;
										hasCameras = false;
										setButtonsVisibility(View.INVISIBLE);
										showNoDeviceLayoutDelayed(400);
									}
									refreshDeviceList();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Push registration runs again after every confirmed delete, even
								// when the delete failed.
								registerPush();
							}
						});
				dialog.setLeftButton(getResources().getString(R.string.btn_no), null);
				dialog.show();
			}
		};

		private View.OnClickListener eventListClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Integer position = (Integer) v.getTag();
				if (position < 0)
					return;
				final P2PDev dev = devices.get(position);
				// Cloud-capable devices fetch their drive object by DID behind a loading dialog
				// that cannot be cancelled, and it is passed to the cloud event list. Other
				// devices open the local event list directly.
				if (dev.isCloudSupported()) {
					cloudDialog = ProgressDialog.show(ActivityMain.this, getString(R.string.btn_load),
							getString(R.string.btn_load) + "..." + "", true, true);
					cloudDialog.setCancelable(false);
					JswOmgWebController ctrl = JswOmgWebController.getWebController(ActivityMain.this,
							getString(R.string.config_cloud_server_domain));
					ctrl.setDid(dev.getDev_id1());
					ctrl.getDriveObject(new OnGetDriveObjectListener() {
						@Override
						public void onResponse(DriveObject d) {
							Intent intent = new Intent(ActivityMain.this, ActivityScEventList.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("P2PDev_index", position);
							intent.putExtra("DriveObject", d);
							if (null != cloudDialog && cloudDialog.isShowing()) {
								cloudDialog.dismiss();
							}
							startActivity(intent);
						}
					});
				} else {
					Intent intent = new Intent(ActivityMain.this, ActivityEventList.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("P2PDev_index", position);
					startActivity(intent);
				}
			}
		};

		private View.OnClickListener segmentClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Integer position = (Integer) v.getTag();
				if (position < 0)
					return;
				// Adds or removes this position's quad slot, then redraws the icons.
				toggleQuadSelection(position);
				refreshDeviceList();
			}
		};

		private View.OnClickListener connectClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer position = (Integer) v.getTag();
				if (position < 0)
					return;
				P2PDev dev;
				dev = devices.get(position);
				dev.regAVListener(ActivityMain.this);
				dev.regRecvIOCtrlListener(ActivityMain.this);
				if (dev != null) {
					String viewPwd = dev.getView_pwd();

					// A connected device that supports password changes and still uses the default
					// view password gets the change-password dialog instead of live view.
					if (viewPwd.equalsIgnoreCase("123456") && dev.isChangePasswordSupported()
							&& dev.isConnected()) {
						showChangePasswordDialog(dev);
					} else {
						openLiveView(position);
					}
				}
			}
		};

		/**
		 * The DID prefix chooses the layout of the change-password dialog.
		 */
		private boolean isLegacyDid(String did) {
			return did.startsWith("CGSN") || did.startsWith("DGSN") || did.startsWith("CGLE") || did.startsWith("DGLE")
					|| did.startsWith("CGLA") || did.startsWith("DGLA");
		}

		private void showChangePasswordDialog(final P2PDev dev) {

			dialog = new MessageDialog(ActivityMain.this);

			final View viewPwdLayout;
			TextView passwordSafetyText;
			TextView forceChangePasswordTitle;
			ProgressBar passwordSafetyProgressBar = null;
			boolean isLegacyDid = isLegacyDid(dev.getDev_id1());

			// The extended layout has a strength bar with three steps. It clears the not-focusable
			// flags on the dialog window so its text fields can bring up the keyboard.
			if (isLegacyDid) {
				viewPwdLayout = View.inflate(ActivityMain.this, R.layout.modify_dev_passwd_more_request, null);
				forceChangePasswordTitle = (TextView) viewPwdLayout.findViewById(R.id.txvForceChangePasswordTitle);
				forceChangePasswordTitle.setText(R.string.setup_new_security_code_now);

				passwordSafetyProgressBar = (ProgressBar) viewPwdLayout.findViewById(R.id.pgbPasswordSafety);
				passwordSafetyText = (TextView) viewPwdLayout.findViewById(R.id.txvPasswordStatus);
				passwordSafetyProgressBar.setMax(3);
				dialog.setCustomContent(viewPwdLayout);
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			} else {
				// The standard layout hides the requirement list and the old-password row, because
				// the old password sent is always the default.
				viewPwdLayout = View.inflate(ActivityMain.this, R.layout.modify_dev_passwd, null);
				LinearLayout passwordReqLayout = (LinearLayout) viewPwdLayout
						.findViewById(R.id.linoutPasswordJudgmentCondition);
				passwordReqLayout.setVisibility(View.GONE);

				dialog.setTitle(getResources().getString(R.string.dialog_ModifyDevPasswd));
				dialog.setCustomContent(viewPwdLayout);
				LinearLayout layoutOldPassword = (LinearLayout) viewPwdLayout.findViewById(R.id.layoutOldPassword);
				layoutOldPassword.setVisibility(View.GONE);
				passwordSafetyText = null;
			}

			final EditText oldViewPwd = (EditText) viewPwdLayout.findViewById(R.id
					.edtOldPassword);
			final EditText newViewPwd = (EditText) viewPwdLayout.findViewById(R.id.edtNewPassword);
			final EditText confirmViewPwd = (EditText) viewPwdLayout.findViewById(R.id
					.edtConfirmPassword);

			if (passwordSafetyProgressBar != null) {
				newViewPwd.addTextChangedListener(new PasswordStrengthWatcher(ActivityMain.this,
						passwordSafetyText, passwordSafetyProgressBar));
				oldViewPwd.setHint(R.string.old_security_code);
				newViewPwd.setHint(R.string.new_security_code);
				confirmViewPwd.setHint(R.string.confirm_security_code);
			}

			dialog.setLeftButton(getResources().getString(R.string.btn_ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String newpwd = newViewPwd.getText().toString();
							String confirmpwd = confirmViewPwd.getText().toString();
							// Checks in order: both fields filled, new password not the default,
							// and the two entries equal; each failure shows a toast and keeps the
							// dialog open.
							if ((newpwd.length() == 0 || confirmpwd.length() == 0)) {
								ToastHelper.showToast(ActivityMain.this,
										getText(R.string.tips_all_field_can_not_empty).toString());
								return;
							}

							if (newpwd.equals("123456")) {
								ToastHelper.showToast(ActivityMain.this,
										getText(R.string.tips_fail_set_password).toString());
								return;
							}

							if (!newpwd.equals(confirmpwd)) {
								ToastHelper.showToast(ActivityMain.this,
										getText(R.string.tips_new_passwords_do_not_match).toString());
								return;
							}

							if (dev != null) {
								// Request layout: old password at offset 0, new password at offset 32
								byte[] data = new byte[64];
								Arrays.fill(data, (byte) 0);

								// The buffer is zero-filled first, so shorter strings end with
								// zeros. The default old password takes bytes 0..5.
								byte[] tmp = "123456".getBytes();
								System.arraycopy(tmp, 0, data, 0, tmp.length);

								tmp = newpwd.getBytes();
								// The new password is copied at offset 32; one that does not fit
								// in the remaining bytes is refused with the failure toast.
								if (tmp.length > data.length - 32) {
									ToastHelper.showToast(ActivityMain.this,
											getText(R.string.tips_fail_set_password).toString());
									return;
								}
								// The new password fits in 32 bytes; "abc", for example, fills
								// bytes 32..34 and the rest stay zero.
								System.arraycopy(tmp, 0, data, 32, tmp.length);

								// The 64-byte request goes out as IO control 21. A positive return
								// stores the password until the case 22 reply arrives, and any
								// other return shows the connection-full toast.
								if (dev.sendIOCtrl_outer(21, data, data.length) > 0)
									pendingViewPwd = newpwd;
								else
									ToastHelper.showToast(ActivityMain.this,
											getText(R.string.tips_connection_full).toString());
							}
						}
					});
			dialog.show();
		}

		public final class ViewHolder {
			public LinearLayout listLayout;
			public LinearLayout settingLayout;
			public ImageView snapshotView;
			public TextView nameText;
			public TextView statusText;
			public ImageView editIcon;
			public ImageView deleteIcon;
			public ImageView eventIcon;
			public ImageView armIcon;
			public ImageView segmentIcon;
		}
	}

	private void refreshDeviceList() {
		// The adapter is null until initViews has run, for example while the empty layout or the
		// PIN lock is showing.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	private void cancelNotifications() {
		NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels both notification ids this app posts, 0 and 1.
		nManager.cancel(0);
		nManager.cancel(1);
	}

	/**
	 * The content depends on the package name; any other package returns without a dialog and
	 * without recording agreement.
	 */
	private void showGdprAnnouncement() {
		dialog = new MessageDialog(this);

		if (this.getPackageName().equals("com.abus.app2camplus.gcm")) {
			View announcementView = View.inflate(this, R.layout.gdpr_announcement, null);
			dialog.setCustomContent(announcementView);

			TextView gdprLink = (TextView) announcementView.findViewById(R.id.tev_gdpr_link);
			gdprLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("https://www.vendor.example/privacy");
					Intent gdprUri = new Intent(Intent.ACTION_VIEW, uri);
					gdprUri.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(gdprUri);
				}
			});
		} else if (this.getPackageName().equals("com.velvalia.app02hd")) {
			// In the web version the agree button stays hidden until the text has been scrolled to
			// the bottom.
			dialog.setRightButtonVisible(false);

			ScrollWebView webView = new ScrollWebView(this);
			// A Chinese locale loads the Chinese asset page; every other locale gets the English
			// one.
			if (Locale.getDefault().getLanguage().equals("zh")) {
				webView.loadUrl("file:///android_asset/Privacy Notice JSW Version_20190123_GDPR_CN.html");
			} else {
				webView.loadUrl("file:///android_asset/Privacy Notice JSW Version_20181121_GDPR_EN.html");
			}

			dialog.setCustomContent(webView);
			webView.enableScrollTracking();
			webView.setScrollListener(new ScrollListener() {

				@Override
				public void onScrollBeyondThreshold(int currentX, int currentY, int oldX, int oldY,
						float distanceFromThreshold) {
					// Scrolling more than 300 pixels back from the end hides the agree button
					// again.
					if (distanceFromThreshold > 300)
						dialog.setRightButtonVisible(false);
				}

				@Override
				public void onScrolledToBottom(int currentX, int currentY, int oldX, int oldY) {
					dialog.setRightButtonVisible(true);
				}

				@Override
				public void onScrolledAway(int currentX, int currentY, int oldX, int oldY) {

				}
			});
		} else {
			return;
		}

		dialog.setCancelable(false);
		dialog.setLeftEnabled(false);
		dialog.setRightButton(getText(R.string.agree_and_proceed), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Agreement and the current version code are saved together, which is what
				// showStartScreen compares on later starts.
				prefs.edit().putBoolean("Agree GDPR Announcement", true).commit();
				prefs.edit().putInt("Previous Version Code", getVersionCode(ActivityMain.this)).commit();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The dialog is stored in the dialog field so the OK handler, which dismisses that field,
	 * closes this dialog.
	 */
	private void showAnnouncement() {

		OpenSourceNotice announcement = new OpenSourceNotice();
		WebView webView = announcement.createView();

		MessageDialog dialog = new MessageDialog(this);
		dialog.setCustomContent(webView);
		dialog.setCancelable(true);
		dialog.setRightEnabled(false);
		dialog.setLeftButton(getText(R.string.btn_ok), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityMain.this.dialog.dismiss();
			}
		});
		dialog.show();
		this.dialog = dialog;
	}

	/**
	 * WebView that classifies each scroll change for a ScrollListener; setScrollListener must be
	 * called before the first scroll event.
	 */
	private class ScrollWebView extends WebView {
		int scrollRange;
		private ScrollListener scrollListener;

		public ScrollWebView(Context context) {
			super(context);
			String webTag = ScrollWebView.class.getSimpleName() + " in ActivityMain";
		}

		@Override
		protected void onScrollChanged(int currentX, int currentY, int oldX, int oldY) {
			super.onScrollChanged(currentX, currentY, oldX, oldY);
			// Compares the content bottom (content height times density) with the viewport bottom.
			// For example, 2000 × 2.0 = 4000 against height 1200 plus scrollY 2750 gives 50, which
			// counts as the bottom.
			float distanceFromThreshold = Math.abs(
					getContentHeight() * getResources().getDisplayMetrics().density - (this.getHeight() + this.getScrollY()));

			// Under 100 pixels counts as the bottom; otherwise scrollY 0 counts as scrolled away,
			// and anything else reports the distance.
			if (distanceFromThreshold < 100)
				scrollListener.onScrolledToBottom(currentX, currentY, oldX, oldY);
			else if (this.getScrollY() == 0)
				scrollListener.onScrolledAway(currentX, currentY, oldX, oldY);
			else
				scrollListener.onScrollBeyondThreshold(currentX, currentY, oldX, oldY, distanceFromThreshold);
		}

		public void enableScrollTracking() {
			super.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					new CountDownTimer(500, 500) {
						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							// Measured 500 ms after the page finishes loading, as the scroll range
							// minus the visible extent.
							scrollRange = computeVerticalScrollRange() - computeVerticalScrollExtent();
						}
					}.start();
					super.onPageFinished(view, url);
				}
			});

		}

		public void setScrollListener(ScrollListener scrollListener) {
			this.scrollListener = scrollListener;
		}
	}

	/**
	 * Callbacks from ScrollWebView.onScrollChanged; exactly one of them is called per scroll
	 * change.
	 */
	public interface ScrollListener {
		public void onScrolledAway(int currentX, int currentY, int oldX, int oldY);

		public void onScrollBeyondThreshold(int currentX, int currentY, int oldX, int oldY, float distanceFromThreshold);

		public void onScrolledToBottom(int currentX, int currentY, int oldX, int oldY);
	}

	private void showManualSelector() {
		QuickActionProvider manualProviderHolder = new QuickActionProvider();
		// Menu items come from QuickActionProvider; when its result is not an ArrayList, no menu
		// is shown.
		Object extraItems = manualProviderHolder.getExtraItems();

		if (extraItems instanceof ArrayList) {

			ListIterator itemIterator = ((ArrayList) extraItems).listIterator();
			ActionMenu languageSelectionDialog = new ActionMenu(this);

			while (itemIterator.hasNext()) {
				languageSelectionDialog.addActionItem((ActionMenuItem) itemIterator.next());
			}

			final QuickActionProvider tmpManualProviderHolder = manualProviderHolder;
			languageSelectionDialog.setOnActionItemClickListener(new ActionMenu.OnActionItemClickListener() {
				@Override
				public void onItemClick(ActionMenu source, int pos, int actionId) {
					// The chosen item's action id is turned into a URI by the same provider and
					// opened in a new task.
					Intent intent = new Intent(Intent.ACTION_VIEW, tmpManualProviderHolder.getItemUri(actionId));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
			// Anchored to the view saved when the info button was last tapped.
			languageSelectionDialog.show(anchorView);
		}
	}

	private void showRateDialog(boolean forceShow) {
		// Configured with launch and interval counts from integer resources, the version code,
		// text resource ids and forceShow; showStartScreen passes false, and the rate menu item
		// passes true.
		b.b.c.a.a_2 rateDialog = b.b.c.a.a_2.a(this);
		rateDialog.a(b.b.c.a.g.GOOGLEPLAY);
		rateDialog.a(getResources().getInteger(R.integer.app_rate_launch_times));
		rateDialog.c(getResources().getInteger(R.integer.app_rate_interval_times));
		rateDialog.h(getVersionCode(this));

		rateDialog.c(false);
		rateDialog.b(false);
		rateDialog.g(R.string.rate_dialog_title);
		rateDialog.b(R.string.rate_dialog_message);
		rateDialog.d(R.string.rate_dialog_later);
		rateDialog.e(R.string.rate_dialog_never);
		rateDialog.f(R.string.rate_dialog_ok);
		rateDialog.a(forceShow);
		b.b.c.a.a_2.a(this, forceShow);
	}

	private String getVersionName(Context context) {
		// Stays empty when the package lookup fails.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(ActivityMain.this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		return verName;
	}

	private int getVersionCode(Context context) {
		// Stays 0 when the package lookup fails; showStartScreen and the GDPR agreement both
		// compare against it.
		int verCode = 0;
		try {
			verCode = context.getPackageManager().getPackageInfo(ActivityMain.this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		return verCode;
	}

	/**
	 * Counts database rows on the calling thread; any error is printed and gives 0.
	 */
	private int getDeviceCount() {
		int count = 0;
		try {
			DatabaseHelper dbHelper = new DatabaseHelper(ActivityMain.this);
			count = dbHelper.getCount();
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	private void loadDevices() {
		// Devices already in the list are cut off and stopped before the list is cleared, so no
		// old session keeps sending callbacks.
		if (!devices.isEmpty()) {
			for (P2PDev dev : devices) {
				dev.breakAllConnect();
				dev.stopConn(true);
			}

			devices.clear();
		}
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		try {
			P2PDev dev;
			Cursor cursor = dbHelper.loadAll();

			String uid;
			while (cursor.moveToNext()) {
				// Cursor columns: 0 is the row id, 1 the name, 2 the encoded DID, 5 the encoded
				// view password and 7 the stored model.
				uid = DatabaseHelper.decodeString(cursor.getString(2));
				dev = new P2PDev();
				dev.set_id(cursor.getLong(0));
				dev.setCam_name(cursor.getString(1));
				dev.setDev_id1(uid);
				dev.assembleUID();
				dev.setView_pwd(DatabaseHelper.decodeString(cursor.getString(5)));
				dev.setModelOfDevInfo(cursor.getString(7));
				dev.regAVListener(ActivityMain.this);
				dev.regRecvIOCtrlListener(ActivityMain.this);
				// Each device starts outside live view, so connectAllDevices may start its
				// snapshot stream.
				dev.setEnterLiveView(false);

				if (dev.isOvSerial()) {
					// Serial devices get disconnect-in-background behaviour with the activity
					// manager, the package name and a value of 6.
					dev.enableDisconnectInBackground(
							(ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE),
							getPackageName(), 6);
				}

				devices.add(dev);
			}

			// On any exception the cursor and helper stay open, and the devices added so far stay
			// in the list.
			cursor.close();
			dbHelper.close();

			Log.e("Wrong ScreenShot", "load Cameras");
			refreshDeviceList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void connectAllDevices() {
		boolean isNetworkOn = NetworkInformation.Companion.isNetworkAvailable(this);
		P2PDev.setNetworkAvailable(isNetworkOn);
		if (isNetworkOn) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					int startConnDelay = 0;
					for (P2PDev dev : devices) {
						dev.startConn(startConnDelay);
						if (dev.isConnected() && !dev.getEnterLiveView()) {
							dev.startGetOnePicFromRealStream();
							try {
								Thread.sleep(15);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						startConnDelay += 50;
					}
				}
			}).start();
		} else {
			ToastHelper.showToast(this, getText(R.string.tips_no_network).toString());
		}
	}

	/**
	 * Tapping a selected position removes its slot. With four slots taken the tap is ignored;
	 * otherwise the lowest free slot is used, so with slots {0, 2} taken a new position gets 1.
	 */
	private void toggleQuadSelection(Integer key) {
		boolean isThisKeyContained = quadMap.containsKey(key);
		if (isThisKeyContained) {
			quadMap.remove(key);
			return;
		}
		if (quadMap.size() >= 4) {
			return;
		} else {
			boolean isthisValueContained;
			for (int i = 0; i < 4; i++) {
				DebugName.Debug(DebugName.FOUR_QUADS, "checkQuadViewStatus", "ActivityMain",
						"\n index = " + key + "\n Quad Map (" + i + ") =" + quadMap.get(i));
				isthisValueContained = quadMap.containsValue(i);
				if (!isthisValueContained) {
					quadMap.put(key, i);
					return;
				}
			}
		}
	}

	/**
	 * Drops the quad slot of a removed list position and moves later positions down by one.
	 */
	private void removeQuadPosition(int position) {
		// For example, removing position 1 from {0→2, 1→0, 3→1} gives {0→2, 2→1}.
		Map<Integer, Integer> shifted = new HashMap<>();
		for (Map.Entry<Integer, Integer> entry : quadMap.entrySet()) {
			int key = entry.getKey();
			if (key < position)
				shifted.put(key, entry.getValue());
			else if (key > position)
				shifted.put(key - 1, entry.getValue());
		}
		quadMap = shifted;
	}

	private void checkCloudBind(final P2PDev dev) {
		JswOmgWebController ctrl = JswOmgWebController.getWebController(this,
				getString(R.string.config_cloud_server_domain));
		ctrl.setDid(dev.getDev_id1());
		ctrl.getDIDStatus(new OnGetDIDStatusListener() {
			@Override
			public void onResponse(int reason, DIDStatus status) {
				// -1 means the DID is not bound and any value of 0 or more means it is bound.
				// Values below -1 leave the device's bound flag as it is.
				if (reason >= -1) {
					// Judge the DID is bind
					boolean isDIDBindMode = true;
					if (reason == -1) {
						isDIDBindMode = false;
					}
					// Update DID bind mode
					Log.v("JswMain", "DID BIND = " + isDIDBindMode);
					dev.setCloudBinded(isDIDBindMode);
				}
			}
		});
	}

	private void openLiveView(final int index) {
		if (index < 0)
			return;

		final P2PDev dev = devices.get(index);

		// Every other device stops its snapshot stream if connected, or else its connection
		// attempt, each on its own thread.
		for (int i = 0; i < devices.size(); ++i) {
			if (!devices.get(i).equals(dev)) {
				final P2PDev otherDev = devices.get(i);
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (otherDev.isConnected()) {
							otherDev.stopGetOnePicFromRealStream();
						} else
							otherDev.stopConn(true);
					}
				}).start();
			}
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (null != dev) {
					dev.stopGetOnePicFromRealStream();
					dev.setEnterLiveView(true);
					// A connected battery device whose mode is still -1 asks for device info
					// before the live view opens.
					if (dev.isBatterySupported() && dev.isConnected()
							&& dev.getBatteryMode() == -1) {
						dev.requestDeviceInfo();
					}
				}
				liveViewMode = 1;
				Intent intent = new Intent();
				intent.putExtra("index", index);
				// Serial devices open one live view screen and the others open the other. Both get
				// the index, sysIndex, sysDID and entry type 0, and report back with request code
				// 4.
				intent.setClass(ActivityMain.this, dev.isOvSerial()
						? ActivityScLiveView.class : ActivityLiveView.class);
				Bundle bundle = new Bundle();
				bundle.putInt("sysIndex", index);
				bundle.putString("sysDID", dev.getDev_id1());
				bundle.putInt("EnterLiveViewType", 0);
				intent.putExtras(bundle);
				startActivityForResult(intent, 4);
			}
		}).start();
	}

	public void registerPush() {
		// On API level 26 and above, the common, event and calling channels are created, each with
		// its own importance, before push registration.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			NotificationChannel channelCommon = new NotificationChannel(
					getString(R.string.common_notification_channel_id),
					getString(R.string.common_notification_channel), NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channelCommon);
			NotificationChannel channelEvent = new NotificationChannel(
					getString(R.string.event_notification_channel_id),
					getString(R.string.app_name),NotificationManager.IMPORTANCE_DEFAULT);

			notificationManager.createNotificationChannel(channelEvent);
			NotificationChannel channelCall = new NotificationChannel(
					getString(R.string.calling_notification_channel_id),
					getString(R.string.calling_notification_channel), NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channelCall);
			notificationManager.deleteNotificationChannel("fcm_default_channel");
			notificationManager.deleteNotificationChannel(getString(R.string.common_notification_channel_id));
			notificationManager.deleteNotificationChannel(getString(R.string.event_notification_channel_id));
		}
		// With no unique id type available, the Wi-Fi settings screen opens after one second and
		// this activity finishes, without registering.
		if (mainHelper.getUniqueIdType() == null) {
			new CountDownTimer(1000, 100) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					finish();
				}
			}.start();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Push registration runs on a worker thread with a fixed server address.
				mainHelper.regGCM("https://push-server.example");
			}
		}).start();
	}
}
