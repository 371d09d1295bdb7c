/*
 * Runs a multi-page wizard that finds a camera broadcasting its own Wi-Fi access point, joins that
 * network, confirms the camera over the LAN, then sets its password and moves it onto a home Wi-Fi
 * network. Pages live in one ViewAnimator whose child order matches PAGE_LAYOUTS and
 * WizardState.pageIndex. Every transition calls setState and then showNextStep or showPrevStep,
 * which run the step's side effects and flip the page. Scan broadcasts feed a ScanResultListener,
 * a SearchCountDownTimer repeatedly joins and searches, and a DeviceMessageHandler reposts device
 * callbacks that drive the later steps through shared fields such as targetAp, lanResult, device
 * and newPassword.
 */
package com.pelvavik.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.lorsatec.sdk.cloud.web.JswOmgWebController;
import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.general.CountDownTimer;
import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.DebugName;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLSetWifiReq;
import com.lorsatec.sdk.p2p.device.extend.Ex_SWifiAp;
import com.lorsatec.sdk.p2p.device.extend.SearchLAN_Result;
import com.velvalia.main.ActivityMain;
import com.velvalia.main.ActivitySetting;
import com.velvalia.main.CameraDidFilter;
import com.velvalia.main.CountdownDialog;
import com.velvalia.main.GlobalFlags;
import com.velvalia.main.LoadingDialog;
import com.velvalia.main.MessageDialog;
import com.velvalia.main.ToastHelper;
import com.zenrelin.wizard.CameraDeviceStore;
import com.zenrelin.wizard.FirstGuideOnActivity;
import com.smartwares.smartwaresview.gcm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * @Description : The setting wizard for the camera quick connection.
 * 
 * 智能精灵快速连接流程精灵配置器
 */
public class ActivityWizard extends Activity {

	private String TAG = ActivityWizard.class.getSimpleName();

	/**
	 * Gates most of the Log.d calls in the class; the few unconditional Log calls are written
	 * regardless.
	 */
	private boolean debug = false;
                                 
	/**
	 * Holds one child per entry of PAGE_LAYOUTS, in the same order, so a WizardState.pageIndex is
	 * directly a child index.
	 */
	private ViewAnimator viewAnimator;
	
	private ViewGroup addDevicePage;
	private ViewGroup manualSelectionPage;
	
	private ViewGroup foundDevicePage;
	private ViewGroup deviceInListPage;
	private ViewGroup foundNoDevicePage;

	
	/**
	 * Current step, read by onBackPressed to pick where Back goes; it is only assigned through
	 * setState.
	 */
	private WizardState status = WizardState.START;

	/**
	 * Order matters: initPageViews inflates these in sequence, and WizardState entries ADD_DEVICE
	 * through FOUND_NO_WIFI_DIRECT use the same positions 0 to 6 as their page indices. Inserting
	 * or reordering a layout here shifts every page index.
	 */
	private static final int[] PAGE_LAYOUTS = {
		R.layout.setting_wizard_page_add_device,
		R.layout.setting_wizard_page_manual_selection,
		R.layout.activity_sc_first_guide_on,
		R.layout.setting_wizard_page_searching_device,
		R.layout.setting_wizard_page_found_device,
		R.layout.setting_wizard_page_device_has_in_the_list,
		R.layout.setting_wizard_page_found_no_device,
	};

	/**
	 * SSID box on the manual selection page; it is filled by tapping a scan result, and the Next
	 * button only proceeds when it is non-blank.
	 */
	private EditText ssidEdit = null;
	
	private MessageDialog dialogBuilder;
	/**
	 * One loading dialog shared by scanning, connecting and the Wi-Fi list request; each path that
	 * ends a wait dismisses it and sets it back to null.
	 */
	private LoadingDialog progressDialog = null;
	
	private ConnectivityManager connectivityManager = null;
	
	private WifiManager wifiManager = null;
	
	/**
	 * Registered in startScanning and unregistered in stopScanning; the listener set on it
	 * decides what happens with the filtered results.
	 */
	private WifiScanReceiver scanReceiver = new WifiScanReceiver();
	
	private IntentFilter scanFilter = new IntentFilter(
			WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
	
	private SearchCountDownTimer searchTimer = null;
	
	/**
	 * Camera access point chosen from the scan, set by a single scan hit or by a tap in the result
	 * list; later pages, dialogs and the save on success read its SSID.
	 */
	private ScanResult targetAp = null;
	/**
	 * Camera found by the LAN search while joined to its access point; its device ID is used by
	 * connectDevice and by the setup/skip dialog.
	 */
	private SearchLAN_Result lanResult = null;
	
	/**
	 * Password chosen in the change-password dialog; changeDevicePassword sends it to the camera
	 * and the SUCCESS step stores it with the device.
	 */
	private String newPassword = null;
	
	/**
	 * Connection created by connectDevice; the password change, the Wi-Fi list query and the Wi-Fi
	 * change all go through it.
	 */
	private P2PDev device = null;
	
	/**
	 * Filled by parseWifiApList; the Wi-Fi dialog's spinner shows these in the same order, so a
	 * spinner position indexes this list.
	 */
	private ArrayList<Ex_SWifiAp> wifiApList = new ArrayList<Ex_SWifiAp>();
	private ArrayAdapter<String> wifiSpinnerAdapter = null;
	
	//For handle the device's broadcast data.
	private DeviceMessageHandler deviceHandler = null;
	/**
	 * Cleared once message 22 arrives, after which a further 5009 message no longer restarts the
	 * password step.
	 */
	private boolean canChangeState = true;
	
	// 初始化显示页
	private void initPageViews() {
		if (debug) {
			Log.d(TAG, "initPageViews(): ");
		}
		LayoutInflater layoutInflater = getLayoutInflater();
		viewAnimator.removeAllViews();
		
		// Each page is inflated with a null parent and appended, so child i always holds
		// PAGE_LAYOUTS[i] whatever the switch below does. The switch only keeps references to
		// pages used later, matched by the root view id; a page whose root id matches no case just
		// logs a warning and still keeps its slot.
		for (int i = 0; i < PAGE_LAYOUTS.length; i++) {
			View pageView = layoutInflater.inflate(PAGE_LAYOUTS[i], null); // 加载页面
			viewAnimator.addView(pageView);
			
			switch (pageView.getId()) {
				case R.id.rlSettingWizardPageManualSelection:
					manualSelectionPage = (ViewGroup) pageView;
					ssidEdit = (EditText) manualSelectionPage.findViewById(R.id.editCameraSsid);
					break;
					
				case R.id.rlSettingWizardPageSearchingDevice:
					break;
					
				case R.id.rlSettingWizardPageFoundNoDevice:
					foundNoDevicePage = (ViewGroup) pageView;
					break;
					
				case R.id.rlSettingWizardPageDeviceHasInTheList:
					deviceInListPage = (ViewGroup) pageView;
					break;
					
				case R.id.rlSettingWizardPageFoundDevice:
					foundDevicePage = (ViewGroup) pageView;
					break;
					
				case R.id.rlSettingWizardPageAddDevice:
					addDevicePage = (ViewGroup) pageView;
					break;
					
				default:
					Log.w(TAG, "Un-define page! " + pageView);
					break;
			}
		}
	}

	// 设置页面按钮监听
	private void setViewListeners() {
		// Each page reference is null-checked because it stays null when its layout's root id did
		// not match in initPageViews. Buttons share listeners: every manual-search button opens
		// ActivitySetting, and both Wi-Fi Direct buttons restart the guide and the scan.
		if (debug) {
			Log.d(TAG, "setViewListeners(): ");
		}

		// 设置向导添加精灵人机交互点击触发的消息
		if (addDevicePage != null) {
			addDevicePage.findViewById(R.id.ivSettingManualAddDeviceTipsSearchWifiDirect)
					.setOnClickListener(addDeviceListener);
			
			addDevicePage.findViewById(R.id.ivSettingWizardPageAddDeviceTipsSearchWifiDirect)
					.setOnClickListener(searchWifiDirectListener);
		}
		
		// 设置向导手动连接精灵界面人机点击触发的消息
		if (manualSelectionPage != null) {
			manualSelectionPage.findViewById(R.id.btnSettingWizardPageManualSelectionSearchSsid)
					.setOnClickListener(manualScanListener);
			
			manualSelectionPage.findViewById(R.id.ivSettingWizardPageManualSelectionNext)
					.setOnClickListener(nextClickListener);
		}
		
		// 设置向导找到精灵界面人机点击触发的消息
		if (foundDevicePage != null) {
			foundDevicePage.findViewById(R.id.ivSettingWizardPageFoundDeviceToLiveView)
					.setOnClickListener(liveViewListener);
		}
		
		// 设置向导未找到精灵界面人机点击触发的消息
		if (foundNoDevicePage != null) {
			foundNoDevicePage.findViewById(R.id.ivSettingWizardPageFoundNoDeviceMenualSearch)
					.setOnClickListener(addDeviceListener);
			
			foundNoDevicePage.findViewById(R.id.ivSettingWizardPageFoundNoDeviceToReconnect)
					.setOnClickListener(searchWifiDirectListener);
		}
		
		// 设置向导精灵已存在清单界面人机点击触发的消息
		if (deviceInListPage != null) {
			deviceInListPage.findViewById(R.id.ivSettingWizardPageDeviceInTheListToMain)
					.setOnClickListener(exitListener);
			
			deviceInListPage.findViewById(R.id.ivSettingWizardPageDeviceInTheListMenualSearch)
					.setOnClickListener(addDeviceListener);
		}
	}

	private void findViews() {
		if (debug) {
			Log.d(TAG, "findViews(): ");
		}
		// Must run before initPageViews, which adds the pages to this animator.
		viewAnimator = (ViewAnimator)findViewById(R.id.viewAnimatorSettingWizard);
	}

	// 设置向导退出的点击触发消息
	private View.OnClickListener exitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (debug) {
				Log.d(TAG, "onClick(): " + v);
			}
			
			// Exit goes through showNextStep, whose EXIT case finishes the activity without
			// setting RESULT_OK.
			setState(WizardState.EXIT);
			showNextStep(WizardState.EXIT);
		}

	};

	// 设置向导添加新精灵"Manual Scan"按钮的点击触发消息
	private View.OnClickListener addDeviceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (debug) {
				Log.d(TAG, "onClick(): " + v);
			}
			// Hands the add to ActivitySetting under request code 1; onActivityResult either
			// returns to the add-device page or passes the result on and finishes.
			setState(WizardState.SEARCHING_LAN);
			Intent intent = new Intent(ActivityWizard.this, ActivitySetting.class);
			intent.putExtra("action", "add_device");
			startActivityForResult(intent, 1);
		}

	};

	// 设置向导查看相机直播流点击触发的消息
	private View.OnClickListener liveViewListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (debug) {
				Log.d(TAG, "onClick(): " + v);
			}
			// The found-device page leads to a dialog rather than a page: showNextStep picks the
			// password dialog for HD- SSIDs and the setup/skip dialog for others.
			setState(WizardState.CHOOSE_IPC_SC_DIALOG);
			showNextStep(WizardState.CHOOSE_IPC_SC_DIALOG);
		}

	};
	
	@Override
	public void onBackPressed() {
		if (debug) {
			Log.d(TAG, "onBackPressed(): mStatus=" + status);
		}
		
		// START falls through to ADD_DEVICE, so Back from either leaves the wizard through the
		// default Back behaviour. The search-related states first stop the timer and its LAN
		// search, so no later tick can flip the page after the user has gone back.
		switch (status) {
		
			case START:
				
			case ADD_DEVICE:
				setState(WizardState.EXIT);
				showPrevStep(WizardState.EXIT);
				super.onBackPressed(); 
				break;

			case MANUAL_SELECTION:
				setState(WizardState.ADD_DEVICE);
				showPrevStep(WizardState.ADD_DEVICE);
				break;
				
			case SEARCHING_WIFI_DIRECT:
			case DEVICE_HAS_IN_LIST:
			case FOUND_WIFI_DIRECT:
			case FOUND_NO_WIFI_DIRECT:
				if (null != searchTimer) {
					searchTimer.stopConnecting();
					searchTimer.cancel();
					searchTimer = null;
				}
				setState(WizardState.ADD_DEVICE);
				showPrevStep(WizardState.ADD_DEVICE);
				break;

			default:
				break;
		}
		
		// Runs for every state, including ones the switch ignores, so a wizard left by Back
		// reports a cancel unless a later step sets RESULT_OK.
		setResult(RESULT_CANCELED);
	}
	
	private ManualScanClickListener manualScanListener = new ManualScanClickListener();
	
	/**
	 * Button listener that is also the scan callback, so the same object handles the result of the
	 * scan it started.
	 */
	private class ManualScanClickListener implements View.OnClickListener, ScanResultListener {
		
		private List<ScanResult> scanResults = null;
		
		@Override
		public void onWifiListReady(List<ScanResult> scanResults) {
			this.scanResults = scanResults;
			stopScanning(this.scanResults);
		}

		@Override
		public void onClick(View v) {
			// Clears the previous choice so a stale access point is not carried into the new
			// search.
			scanResults = null;
			targetAp = null;
			startScanning(manualScanListener);
		}
	}
	
	private OnClickListener nextClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (debug) {
				Log.d(TAG, "onClick(): " + v);
			}
			DebugName.Debug(DebugName.WIZARD, "onClickNext" , "ActivityWizard", "onClickNext editCameraSsid = " + ssidEdit + "\n mTargetAP=" + targetAp);
			// targetAp must already hold a choice, set by a tap in the scan list or by a
			// single-result scan; text typed by hand without such a choice leads to the no-device
			// page. The box is cleared once a search starts, so a later Next needs a new choice.
			String str = ssidEdit.getText().toString().trim();
			
			if (!str.equals("")) {
				
				if (targetAp != null) {
					// Each search gets a fresh timer, which copies targetAp when it is built.
					searchTimer = new SearchCountDownTimer(SearchCountDownTimer.TOTAL_MILLI_SECONDS, SearchCountDownTimer.ONE_SECOND);
					searchTimer.start();
					setState(WizardState.SEARCHING_WIFI_DIRECT);
					showNextStep(WizardState.SEARCHING_WIFI_DIRECT);
					ssidEdit.setText("");
				} else {
					setState(WizardState.FOUND_NO_WIFI_DIRECT);
					showNextStep(WizardState.FOUND_NO_WIFI_DIRECT);
				}
			} else {
				Toast.makeText(ActivityWizard.this, getText(R.string.please_choose_a_device), 
						Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	
	private OnClickListener searchWifiDirectListener = new OnClickListener() {
		
		public void onClick(View v) {
			if (debug) {
				Log.d(TAG, "onClick(): " + v);
			}
			DebugName.Debug(DebugName.WIZARD, "onClickSearchWifiDirect" , "ActivityWizard");
			// The guide activity is started on top while the scan runs, and this activity's page
			// moves to manual selection, where the scan's result list and the Next button are
			// used.
			startFirstGuide();
			startAutoScan();
			
			setState(WizardState.MANUAL_SELECTION);
			showNextStep(WizardState.MANUAL_SELECTION);
		}
		
		
	};
	
	private void startAutoScan() {
		
		targetAp = null;
		
		startScanning(new AutoScanListener());
	}

	/**
	 * Auto-scan callback: it logs each SSID and then lets stopScanning choose between no device,
	 * one device or a pick list.
	 */
	private class AutoScanListener implements ScanResultListener {
		private List<ScanResult> scanResults = null;

		@Override
		public void onWifiListReady(List<ScanResult> scanResults) {

			for (ScanResult result : scanResults) {

				DebugName.Debug(DebugName.WIZARD, "autoScanCamera" , "ActivityWizard",
						"autoScanCamera onReceiveAp ssid = " + result.SSID);
			}
			this.scanResults = scanResults;
			stopScanning(this.scanResults);
		}

	}
	
	private void startFirstGuide() {
		Intent intent = new Intent();
		intent.putExtra("isOvSerial", false);
		intent.setClass(this, FirstGuideOnActivity.class);
		startActivity(intent);
	}

	private void showNextStep(WizardState state) {
		if (debug) {
			Log.d(TAG, "showNextStep(): " + state);
		}
		
		// Runs the side effects for the target state and then sets the forward animation; only
		// states with a page index from 0 to 6 change the visible page, so the dialog steps (7 to
		// 11) and START, SEARCHING_LAN, SUCCESS and EXIT keep the current one. Some cases recurse,
		// e.g. SELECT_WIFI_AP_MODE at once advances to GET_DEVICE_WIFI_LIST.
		switch (state) {

			case FOUND_WIFI_DIRECT:
				
				// Labels the page with the hint text followed by the camera SSID, e.g. the hint
				// plus HD-1234.
				View view = foundDevicePage.findViewById(R.id.tvSettingWizardPageFoundDeviceName);
				if (view instanceof TextView) {
					((TextView) view).setText(getString(R.string.setting_wizard_page_found_device_hint) + targetAp.SSID);
				} else {
					Log.w(TAG, "Invalid! " + view + "in the FOUND_WIFI_DIRECT");
				}
				break;
				
			case DEVICE_HAS_IN_LIST:
			
				View view2 = deviceInListPage.findViewById(R.id.tvSettingWizardPageDeviceInTheListName);
				if (view2 instanceof TextView) {
					((TextView) view2).setText(getString(R.string.setting_wizard_page_found_device_hint) + targetAp.SSID);
				} else {
					Log.w(TAG, "Invalid! " + view2 + "in the DEVICE_HAS_IN_LIST");
				}
				break;

			case CHOOSE_IPC_SC_DIALOG:
				
				// HD- cameras stay in this wizard to get a new password; any other SSID (the scan
				// keeps only HD- and ZenreLin-) goes to the setup/skip dialog.
				if (isHdSsid(targetAp.SSID)) {
					showChangePasswordDialog();
				} else {
					showSkipWizardDialog(targetAp.SSID);
				}

				break;

			case CHANGE_DEVICE_PASSWD:
				changeDevicePassword();
				break;

			case SELECT_WIFI_AP_MODE:
		
				setState(WizardState.GET_DEVICE_WIFI_LIST);
				showNextStep(WizardState.GET_DEVICE_WIFI_LIST);
				break;

			case GET_DEVICE_WIFI_LIST:

				// Non-cancelable loading dialog that stays up until case 28 in the handler reaches
				// CHANGE_DEVICE_WIFI, which dismisses it.
				progressDialog = new LoadingDialog(ActivityWizard.this,
						60,
						R.string.tips_setting_wizard_connecting_to_device, null);

				progressDialog.setCancelable(false);
				progressDialog.show();
				
				// Sends request 27 with an all-zero 8-byte block; the return value is only logged.
				int ret = queryWifiStatus(device, 0);
				Log.e(TAG, "queryWiFiStatusFromRemote()="+ret);
				break;

			case CHANGE_DEVICE_WIFI:
				
				if (null != progressDialog) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				// Opens the dialog that creates wifiSpinnerAdapter; the handler's case 28 fills it
				// with parseWifiApList only after this returns.
				showWifiSettingDialog(targetAp.SSID, newPassword);
				break;
				
			case EXIT:
			case SUCCESS:
				
				// On SUCCESS the device is stored under its access point SSID with the new
				// password as its view password, and the index DeviceSaver returns goes back as
				// P2PDev_index with RESULT_OK. EXIT only closes the connection and finishes, so the
				// result stays whatever was set before.
				if (state == WizardState.SUCCESS) {

					DeviceSaver saver = new DeviceSaver();
					device.setCam_name(targetAp.SSID);
					device.setView_pwd(newPassword);
					int index = saver.saveDevice(ActivityWizard.this, device, targetAp.SSID, "add_device", ActivityMain.devices, -1);
					Intent result = new Intent();
					result.putExtra("P2PDev_index", index);
					setResult(RESULT_OK, result);
				} else if (device != null) {
					device.stopConn(true);
				}

				finish();
				break;

			default:
				break;
		}

		viewAnimator.setInAnimation(this, R.anim.setting_wizard_next_for_in);
		viewAnimator.setOutAnimation(this, R.anim.setting_wizard_next_for_out);
		viewAnimator.getInAnimation().setAnimationListener(animInListener);
		viewAnimator.getOutAnimation().setAnimationListener(animOutListener);
		int newPageIndex = state.pageIndex;
		
		// The bound 7 is the number of pages in PAGE_LAYOUTS; e.g. CHANGE_DEVICE_PASSWD has index
		// 8 and START has -1, so neither moves the animator.
		if (newPageIndex < 7 && newPageIndex > -1) {
			viewAnimator.setDisplayedChild(newPageIndex);
		}
	}

	private boolean showPrevStep(WizardState state) {
		if (debug) {
			Log.d(TAG, "showPrevStep(): " + state);
		}
		// Returns false and does nothing on the first page, so Back on the add-device page neither
		// animates nor moves; otherwise it sets the backward animation and shows the state's page.
		// Callers pass only ADD_DEVICE or EXIT and ignore the result.
		int currentPageIndex = viewAnimator.getDisplayedChild();
		
		if (currentPageIndex == 0) {
			return false;
		}
		
		viewAnimator.setInAnimation(this, R.anim.setting_wizard_prev_for_in);
		viewAnimator.setOutAnimation(this, R.anim.setting_wizard_prev_for_out);
		viewAnimator.getInAnimation().setAnimationListener(animInListener);
		viewAnimator.getOutAnimation().setAnimationListener(animOutListener);
		int newPageIndex = state.pageIndex;
		viewAnimator.setDisplayedChild(newPageIndex);
		
		return true;
	}
	
	/**
	 * Attached to the incoming animation: at its start the scanning image, if the displayed page
	 * has one, is reset to its first frame, and at its end the frame animation starts, so the
	 * spinner runs only once the page has slid in.
	 */
	private AnimationListener animInListener = new AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			ImageView iv = findScanningImage(viewAnimator.getCurrentView());
			
			if (iv != null) {
				((AnimationDrawable)iv.getDrawable()).start();
			}
		}

		@Override
		public void onAnimationStart(Animation animation) {
			ImageView iv = findScanningImage(viewAnimator.getCurrentView());
			
			if (iv != null) {
				((AnimationDrawable)iv.getDrawable()).selectDrawable(0);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
	};
	
	/**
	 * Counterpart for the outgoing animation: it stops the scanning frames at the start and
	 * rewinds to frame 0 at the end. Both listeners look up the image in the animator's current
	 * child, not in the view the animation belongs to.
	 */
	private Animation.AnimationListener animOutListener = new AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			ImageView iv = findScanningImage(viewAnimator.getCurrentView());
			
			if (iv != null) {
				((AnimationDrawable)iv.getDrawable()).selectDrawable(0);
			}
		}

		@Override
		public void onAnimationStart(Animation animation) {
			ImageView iv = findScanningImage(viewAnimator.getCurrentView());
			
			if (iv != null) {
				((AnimationDrawable)iv.getDrawable()).stop();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
	};
	
	private ImageView findScanningImage(View pageView) {
		// Returns null when there is no page or the page has no scanning image, so the animation
		// listeners only touch pages that contain one; the caller then casts its drawable to
		// AnimationDrawable.
		if (null == pageView) {
			return null;
		}
		ImageView view = (ImageView) pageView.findViewById(R.id.ivSettingWizardPageSearchingScanning);
		if (view instanceof ImageView) {
			return view;
		} else {
			return null;
		}
	}
	
	/**
	 * Offers two ways on for a camera without the HD- prefix. Both fill the shared web controller
	 * with the SSID, the LAN device ID and the default Wi-Fi Direct password, so lanResult must
	 * already be set by the search. Set up then opens FirstGuideOnActivity; Skip also saves the
	 * device and returns to ActivityMain at index 0, asking it to reconnect.
	 */
	private void showSkipWizardDialog(final String ssid) {
		View     view    = LayoutInflater.from(this).inflate(R.layout.skip_wizard, null); 
		CameraDeviceStore.setCamName(ssid);
		CameraDeviceStore.setDevId(lanResult.getDevId());
		CameraDeviceStore.setViewPwd(getString(R.string.device_default_wifi_direct_ap_psw));
		
		MessageDialog msgDialog = new MessageDialog(this);
		msgDialog.setCustomContent(view);
		msgDialog.setCanceledOnTouchOutside(false); 
		
		msgDialog.setRightButton(getText(R.string.btn_setup), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				JswOmgWebController controller = JswOmgWebController.getWebController(ActivityWizard.this, "ABUS");
				controller.setName(ssid);
				controller.setDid(lanResult.getDevId());
				controller.setPassword(getString(R.string.device_default_wifi_direct_ap_psw));
				Intent tent = new Intent();
				tent.putExtra("isOvSerial", P2PDev.checkOvSerial(lanResult.getDevId()));
				tent.setClass(ActivityWizard.this,FirstGuideOnActivity.class);
			    startActivity(tent);
				finish();
			}
		});
		
		msgDialog.setLeftButton(getText(R.string.btn_skip), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 JswOmgWebController controller = JswOmgWebController.getWebController(ActivityWizard.this, "ABUS");
		    	 controller.setName(ssid);
		    	 controller.setDid(lanResult.getDevId());
				 controller.setPassword(getString(R.string.device_default_wifi_direct_ap_psw));
		    	 CameraDeviceStore.saveDevice(ActivityWizard.this);
		    	 Intent tent = new Intent();
			     tent.setClass(ActivityWizard.this,ActivityMain.class);
			     tent.putExtra("P2PDev_index",0);
			     tent.putExtra("EqualsDefaultPWD", false);
			     tent.putExtra("needReconnect", true);
			     // CLEAR_TOP brings an existing ActivityMain forward and removes activities above
			     // it, and finish() then closes this one too.
			     tent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			     startActivity(tent);
			     finish();
			}
		});
		
		msgDialog.show();
	}

	/**
	 * Reposts device callbacks as Messages so handleMessage runs on the looper the handler was
	 * created with; connectDevice creates it from a click handler, so state changes and dialogs
	 * happen on the main thread.
	 */
	private class DeviceMessageHandler extends Handler implements IRecvIOCtrlListener, IAVListener {

		@Override
		public void handleMessage(Message msg) {
			// IO control payloads travel in the Bundle under the key data; messages from
			// updateAVInfo carry none, so data is null for them.
			Bundle bundle = msg.getData();
			byte[] data = (bundle != null) ? bundle.getByteArray("data") : null;
			switch (msg.what) {
				// Moves past the password step: it stops a later 5009 from re-running the password
				// change and starts the Wi-Fi list request.
				case 22:
					canChangeState = false;

					setState(WizardState.SELECT_WIFI_AP_MODE);
					showNextStep(WizardState.SELECT_WIFI_AP_MODE);
					break;

				case 5001:
				case 5003:
				case 5004:
				case 5005:
					// Of these codes only 5004 acts, closing the connection; the others are
					// accepted and ignored.
					if (msg.what == 5004) {
						if (device != null) device.stopConn(true);
					}
					break;

				case 5009:
					// Starts the password change the first time; after case 22 has run it is
					// ignored.
					if (!canChangeState) return;

					setState(WizardState.CHANGE_DEVICE_PASSWD);
					showNextStep(WizardState.CHANGE_DEVICE_PASSWD);
					break;
					
				case 28:
					// The state change must come first: it opens the Wi-Fi dialog that creates
					// wifiSpinnerAdapter, which parseWifiApList then refills.
					setState(WizardState.CHANGE_DEVICE_WIFI);
					showNextStep(WizardState.CHANGE_DEVICE_WIFI);
					
					parseWifiApList(data);
					break;

				default:
					break;
			}
		}

	
		@Override
		public void onRecvIOCtrlData(int sessionChannel, Object obj,
				byte[] data) {
			Log.d(TAG, "in onRecvIOCtrlData: " + sessionChannel);
	
			Message msg = obtainMessage();
			// The channel value becomes msg.what, so handleMessage's cases are matched against it.
			msg.what = sessionChannel;
			msg.obj = obj;
			
			if (data != null) {
				Bundle bundle = new Bundle();
	        	bundle.putByteArray("data", data);
	        	msg.setData(bundle);
			}

			sendMessage(msg);
		}

		@Override
		public void updateAVInfo2(int what, Object obj,
				int arg1, int arg2) {

		}

		@Override
		public void updateAVInfo(int what, Object obj,
				int arg1, int arg2) {
			Message msg = obtainMessage();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;

			sendMessage(msg);
		}

		@Override
		public void updateVFrame(Bitmap bitmap, Object obj) {
			P2PDev dev = (P2PDev) obj;
			// Frames are dropped unless the device asks for a real picture; otherwise the bitmap
			// becomes its snapshot and message 5210 is posted, which falls to the default case in
			// handleMessage.
			if (!dev.isGetRealPic())
				return;

			dev.setSnapshot(bitmap);
			Message msg = obtainMessage();
			msg.what = 5210;
			msg.obj = obj;
			sendMessage(msg);
		}
	}

	/**
	 * Each state's pageIndex is its ViewAnimator child: 0 to 6 mirror PAGE_LAYOUTS, 7 to 11 are
	 * dialog steps without a page, and -1 marks states that never change the page. The layout id
	 * passed to the constructor is not kept.
	 */
	private enum WizardState {
		
		START(-1, -1), 
		ADD_DEVICE(0, PAGE_LAYOUTS[0]), 
		MANUAL_SELECTION(1, PAGE_LAYOUTS[1]),
		SC_FIRST_GUIDE(2, PAGE_LAYOUTS[2]),
		SEARCHING_WIFI_DIRECT(3, PAGE_LAYOUTS[3]), 
		FOUND_WIFI_DIRECT(4, PAGE_LAYOUTS[4]), 
		DEVICE_HAS_IN_LIST(5, PAGE_LAYOUTS[5]),
		FOUND_NO_WIFI_DIRECT(6, PAGE_LAYOUTS[6]), 
		CHOOSE_IPC_SC_DIALOG(7, -1), 
		CHANGE_DEVICE_PASSWD(8, -1),
		SELECT_WIFI_AP_MODE(9, -1),
		GET_DEVICE_WIFI_LIST(10, -1),
		CHANGE_DEVICE_WIFI(11, -1),
		SEARCHING_LAN(-1, -1), FOUND_LAN(-1, -1), FOUND_NO_LAN(-1, -1),
		SUCCESS(-1, -1), 
		EXIT(-1, -1);
		
		public final int pageIndex;

		private WizardState(int pageIndex, int layoutResId) {
			this.pageIndex = pageIndex;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is used only by the manual add buttons.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_CANCELED)
			{
				// A cancelled add returns to the add-device page; RESULT_OK passes
				// ActivitySetting's data straight on to this wizard's caller.
				setState(WizardState.ADD_DEVICE);
				showPrevStep(WizardState.ADD_DEVICE);
			}
			if (resultCode == RESULT_OK) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: findViews gets the animator, initPageViews fills it, and
		// setViewListeners needs the page references set there.
		setState(WizardState.START);
		setContentView(R.layout.setting_wizard); 
		findViews();
		initPageViews();
		setViewListeners();
	}

	@Override
	protected void onDestroy() {
		if (scanReceiver.listener != null) {
			scanReceiver.setCallback(null);
			unregisterReceiver(scanReceiver);
		}
		super.onDestroy();
	}

	private void setState(WizardState state) {
		if (debug) {
			Log.d(TAG, "setState(): " + state);
		}
		this.status = state;
	}

	/**
	 * Case-sensitive prefix test, e.g. HD-2A10 gives true and hd-2a10 false; it decides both the
	 * scan filter and which dialog follows the found page.
	 */
	private boolean isHdSsid(String ssid) {
		final String SSID_PREFIX = "HD-";

		if (ssid.startsWith(SSID_PREFIX)) {
			return true;
		}
		return false;
	}

	/**
	 * Second prefix accepted by the scan filter; such cameras are never sent to the password
	 * dialog.
	 */
	private boolean isZenreLinSsid(String ssid) {
		final String SSID_PREFIX = "ZenreLin-";
		
		if (ssid.startsWith(SSID_PREFIX)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Drops the receiver's callback and unregisters it so only one result list is acted on per
	 * startScanning, then branches on the count: none shows the no-device page, exactly one
	 * becomes targetAp and the connect search starts at once, and two or more open the pick list,
	 * leaving targetAp to the user's tap. Always returns true.
	 */
	private boolean stopScanning(List<ScanResult> scanResults) {
		if (debug) {
			Log.d(TAG, "stopScanning()");
		}
		scanReceiver.setCallback(null);
		unregisterReceiver(scanReceiver);
		
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		DebugName.Debug(DebugName.WIZARD, "stopScanning", "ActivityWizard", "\n my AP List = " + scanResults + "\n size = " + scanResults.size());
		if (scanResults == null || scanResults.size() == 0 ) {
			setState(WizardState.FOUND_NO_WIFI_DIRECT);
			showNextStep(WizardState.FOUND_NO_WIFI_DIRECT);

		} else if (scanResults.size() == 1 ){
			
			targetAp = scanResults.get(0);
			
			searchTimer = new SearchCountDownTimer(SearchCountDownTimer.TOTAL_MILLI_SECONDS, SearchCountDownTimer.ONE_SECOND);
			searchTimer.start();
			setState(WizardState.SEARCHING_WIFI_DIRECT);
			showNextStep(WizardState.SEARCHING_WIFI_DIRECT);
			
		} else { 
			showScanResultList(scanResults);
		}
		
		return true;
	}

	private boolean startScanning(ScanResultListener listener) {
		if (debug) {
			Log.d(TAG, "startScanning(): ");
		}
		progressDialog = new LoadingDialog(ActivityWizard.this,
				60,
				R.string.tips_scanning, null);
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		
		if (wifiManager == null) {
			
			if (debug) {
				Log.d(TAG, "mWifiManager: " + wifiManager);
			}
			return false;
		}
		
		registerReceiver(scanReceiver, scanFilter);
		scanReceiver.setCallback(listener);
		
		// Wi-Fi is switched on when it is off before asking for a scan; the results reach
		// scanReceiver through the scan-results broadcast.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		wifiManager.startScan();

		return true;
	}
	
	private interface ScanResultListener {
		void onWifiListReady(List<ScanResult> scanResults);
	}
	
	/**
	 * Turns the scan-results broadcast into a filtered list for the current ScanResultListener;
	 * while the callback is null, broadcasts are filtered but nothing is called.
	 */
	private final class WifiScanReceiver extends BroadcastReceiver {

		private ScanResultListener listener;

		public void setCallback(ScanResultListener scanListener) {
			listener = scanListener;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (debug) {
				Log.d(TAG, "onReceive(): " + intent);
			}
			
			if (wifiManager == null) {
				Log.w(TAG, "Can't get instance of WifiManager!");
				return;
			}
			
			// Keeps only SSIDs at least 3 characters long that start with HD- or ZenreLin- and
			// differ from every known device's dev_id1 in ActivityMain.devices; e.g. HD-1234 is
			// kept, while HomeNet and HD are dropped.
			List<ScanResult> scanResults = wifiManager.getScanResults();
			//get scan results  check device's SSID
			int i = 0;
			while (i < scanResults.size()) {
				ScanResult result = scanResults.get(i);
				
				// a removed entry shifts the next one to the same index
				if (result.SSID.length() < 3) {
					scanResults.remove(result);
					continue;
				}
				
				if (!(isHdSsid(result.SSID) || isZenreLinSsid(result.SSID))) {
					scanResults.remove(result);
					continue;
				}
				
				for (P2PDev dev : ActivityMain.devices) {
					
					if (result.SSID.equals(dev.getDev_id1())) {
						scanResults.remove(result);
						i--;
						break;
					}
				}
				i++;
			}
			
			// An empty filtered list does not reach the listener, so the receiver stays registered
			// and the next scan broadcast is checked again.
			if (scanResults != null && scanResults.size() > 0
					&& listener instanceof ScanResultListener) {

				listener.onWifiListReady(scanResults);
			}
		}
	}

	/**
	 * Lists the candidate access points in a non-cancelable dialog. getView overrides the row text
	 * with the SSID, since the default adapter shows ScanResult.toString(), and forces black on
	 * white. A tap copies the SSID into ssidEdit, sets targetAp and closes the dialog; the search
	 * itself starts only when Next is pressed.
	 */
	private void showScanResultList(final List<ScanResult> scanResults) {
		
		View view = View.inflate(this, R.layout.search_dev, null);
		ListView resultList = (ListView) view.findViewById(R.id.lstSearchResult);
		ArrayAdapter<ScanResult> listAdapter = new ArrayAdapter<ScanResult>(this,
				android.R.layout.simple_list_item_1, scanResults) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				tv.setText(scanResults.get(position).SSID);
				tv.setTextColor(0xFF000000);
				tv.setBackgroundColor(0xFFFFFFFF);
				return v;
			}
		};
		
		resultList.setAdapter(listAdapter);
		dialogBuilder = new MessageDialog(this);
		MessageDialog msgDialog = dialogBuilder;
		msgDialog.setTitle(getText(R.string.device_ap_scanning_result));
		msgDialog.setCustomContent(view);
		msgDialog.setCancelable(false);
		
		// Cancel only closes the dialog, leaving targetAp as it was, null after a fresh scan.
		msgDialog.setLeftButton(getText(R.string.btn_cancel), null);
		
		msgDialog.show();
		
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						
						String ssid = scanResults.get(position).SSID;
						
						if (!ssid.equals(ssidEdit.getText().toString())) {
							ssidEdit.setText(ssid);
						}
						
						targetAp = scanResults.get(position);
						
						dialogBuilder.dismiss();
					}

				});

	}

	private int queryWifiStatus(P2PDev dev, int value) {
		// Builds an 8-byte block, zero except byte 0 set to value (0 from its only caller), sends
		// it as IO control 27 and returns sendIOCtrl_outer's result.
		byte[] params = new byte[8];
		int length = params.length;
		Arrays.fill(params, (byte) 0);
		params[0] = ((byte) value);

		return dev.sendIOCtrl_outer(27, params, length);
	}
	/**
	 * Drives the join-and-verify loop: each tick either acts on a result found by the LAN search
	 * or tries again to join and search, and running out of time means no camera. With
	 * TOTAL_MILLI_SECONDS 30000 and ONE_SECOND 2000 that is about 15 ticks.
	 */
	private class SearchCountDownTimer extends CountDownTimer {
		public static final int TOTAL_MILLI_SECONDS = 30000;
		public static final int ONE_SECOND = 2000;
		
		private String logTag = TAG + "." + SearchCountDownTimer.class.getSimpleName();
		/**
		 * Set from the LAN search callback and read on the next tick; hasAdded is checked first,
		 * so a camera already in the database wins.
		 */
		private boolean isVerifySuccess = false;
		private boolean hasAdded = false;
		/**
		 * Counts attempts to join the access point; connectToAp resets it after repeated
		 * failures.
		 */
		private int connectRetries = 0;
		/**
		 * Copied from the activity when the timer is built, so a later scan changing the
		 * activity's targetAp does not redirect a running search.
		 */
		private ScanResult targetAp = null; 
		private SearchThread searchThread = null;
		
		public SearchCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.targetAp = ActivityWizard.this.targetAp;
		}

		@Override
		public void onFinish() {
			if (debug) {
				Log.d(logTag, "onFinish(): ");
			}
			// Time ran out without a verified or known camera; the LAN search, if one runs, is
			// asked to stop.
			setState(WizardState.FOUND_NO_WIFI_DIRECT);
			showNextStep(WizardState.FOUND_NO_WIFI_DIRECT);
			stopConnecting();
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (debug) {
				Log.v(logTag, "onTick(" + millisUntilFinished + "): isVerifySuccess=" + isVerifySuccess);
			}
			
			if (hasAdded == true) {
				
				setState(WizardState.DEVICE_HAS_IN_LIST);
				showNextStep(WizardState.DEVICE_HAS_IN_LIST);
				// Cleared before cancel so onBackPressed finds no timer to stop once a result page
				// is shown.
				searchTimer = null;
				stopConnecting();
				this.cancel();
				return;
			}
			
			if (isVerifySuccess) {
				
				setState(WizardState.FOUND_WIFI_DIRECT);
				showNextStep(WizardState.FOUND_WIFI_DIRECT);
				searchTimer = null;
				stopConnecting();
				this.cancel();

			} else {
				// No result yet: each tick checks the Wi-Fi connection again and either joins the
				// camera's access point or starts the LAN search.
				startConnecting();
			}
			
		}
				
		private boolean startConnecting() {
			
			wifiManager = (WifiManager)getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
			connectivityManager = (ConnectivityManager) getSystemService(
					CONNECTIVITY_SERVICE);
			
			if (wifiManager == null || connectivityManager == null) {
				
				if (debug) {
					Log.d(logTag, "startConnecting(): false");
				}
				return false;
			}
			
			final String cameraSsid = wifiManager.getConnectionInfo().getSSID();
			final String apSsid			= targetAp.SSID;
			final String password = getString(R.string.device_default_wifi_direct_ap_psw);
			// getSSID returns the name wrapped in double quotes for UTF-8 SSIDs, so quotes are
			// removed from both sides before comparing; e.g. "HD-1234" with quotes becomes HD-1234
			// and matches the scanned SSID.
			final String regex = "\\\"";
			final String currentSsid = cameraSsid.replaceAll(regex, "");
			final String targetSsid = apSsid.replaceAll(regex, "");

			if (currentSsid.equals(targetSsid)) {
				
				NetworkInfo network = connectivityManager.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI);

				// The LAN search starts only while connected to the camera's access point, and
				// only one runs at a time; onSearchFinished sets searchThread back to null, so a
				// later tick may start another.
				if (network.isConnected()) {
					
					if (debug) {
						Log.d(logTag, "startConnecting(): Already connected at " + targetSsid);
					}
					
					if (searchThread == null) {
						
						searchThread = new SearchThread();
						searchThread.setListener(new SearchThread.SearchListener() {

							@Override
							public void onSearchFinished() {

								if (debug) {
									Log.d(logTag, "onStop()");
								}
		 
								searchThread = null;
							}

							@Override
							public void onDevicesFound(LinkedList<SearchLAN_Result> devices) {
								
								if (debug) {
									Log.d(logTag, "onFoundDID(): " + devices.size());
								}
								
								DatabaseHelper dbHelper = new DatabaseHelper(ActivityWizard.this);
								
								// Walks the found devices in order and stops at the first usable
								// one; lanResult is left at the last device examined, which after
								// a break is the chosen one. IDs rejected by CameraDidFilter are
								// skipped unless GlobalFlags.sharedFlag is set. A device already
								// in the database sets hasAdded, any other sets isVerifySuccess,
								// and both ask the thread to stop; the next tick acts on the flag.
								for (int i = 0; i < devices.size(); i++) {
									
									lanResult = devices.get(i);

									CameraDidFilter filter = new CameraDidFilter();

									if (!GlobalFlags.sharedFlag
											&& !filter.isAllowedDid(lanResult
													.getDevId())) {
										
										if (debug) {
											Log.v(logTag, "[" + i + "]=" + lanResult.getDevId() + " was not support! Canel!");
										}
										continue;
									}
									
									try {
										
										if (dbHelper.querySystemName(lanResult.getDevId()) != null) { //DB has queried the device
											
											if (debug) {
												Log.v(logTag, "[" + i + "]=" + lanResult.getDevId() + " has added! Canel!");
											}
											
											hasAdded = true;
											searchThread.setStopRequested(true);
											break;
										}
										
										isVerifySuccess = true;
										searchThread.setStopRequested(true);
										break;
										
									} catch (Exception e) {
										e.printStackTrace();
									}
									
								} // end the connecting for() loop
								
							}
							
						});
						
						searchThread.setSearchTime(10, 50, 5000);
						searchThread.start();
	
					}else {
						Log.d(logTag, "searchDIDThread.isStop()=" + searchThread.isStopRequested());
					}
				}
			} else { //Try to connect the device.
				
				// Starting from 0 this allows attempts counted 0 to 5; on the one counted 5
				// connectToAp may reset the count to 0, after which this increments it to 1 and
				// attempts continue.
				if (connectRetries <= 5) {
					connectToAp(this.targetAp.SSID, this.targetAp.BSSID, password);
					connectRetries += 1;
				}
			}

			return true;
		}
		

		/**
		 * Only asks the LAN search to stop; the timer itself is cancelled by the caller.
		 */
		private boolean stopConnecting() {
			if (debug) {
				Log.d(logTag, "stopConnecting(): ");
			}
			
			if (searchThread != null) {
				searchThread.setStopRequested(true);
			}
			return true;
		}
		
		/**
		 * @Description : Connect with the device's Wi-Fi AP.
		 * 
		 * @param ssid -- The device's Wi-Fi SSID
		 * @param bssid -- The device's Wi-Fi BSSID
		 * @param password -- The pre-shared key of the device's Wi-Fi AP.
		 * 
		 * @return whether the network was enabled and the reconnect succeeded
		 */
		private boolean connectToAp(
				final String ssid, final String bssid, 
				final String password) {
			
			if (debug) {
				Log.d(logTag, "connectToAp(): SSID=" + ssid + ", BSSID=" + bssid);
			}
			
			wifiManager = (WifiManager) getApplicationContext()
					.getSystemService(WIFI_SERVICE);
			
			if (wifiManager == null) {
				if (debug) {
					Log.d(logTag, "connectToAp(): false");
				}
				
				return false;
			}
			
			boolean valid       = false;
			WifiConfiguration c = new WifiConfiguration();

			c.BSSID  = bssid;
			// WifiConfiguration expects the SSID wrapped in double quotes.
			c.SSID   = "\"" + ssid + "\"";
			c.status = WifiConfiguration.Status.ENABLED;
			
			// A 64-hex-digit key is given unquoted as a raw key; any other password is quoted as
			// an ASCII passphrase.
			if (password.matches("[0-9A-Fa-f]{64}")) {

				c.preSharedKey = password;
			} else {
				c.preSharedKey = "\"" + password + "\"";
			}
			
			int netId = wifiManager.addNetwork(c);

			// addNetwork returns -1 on failure; if that happens on the attempt counted 5, the
			// count is reset and the system Wi-Fi settings open so the user can join by hand.
			if (netId > -1) {
				valid = wifiManager.enableNetwork(netId, true); // connect.
				
			} else if (netId == -1 && connectRetries == 5) {// open the system Wi-Fi settings.
				connectRetries = 0;
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
			
			// reconnect runs on every path and its result is ANDed in, so true needs both
			// enableNetwork and reconnect to succeed.
			valid &= wifiManager.reconnect();

			return valid;
		}
	}
	
	private void showWifiSettingDialog(final String name, final String psw) {
		DebugName.Debug(DebugName.WIZARD, "startModifyWiFiAP" , "ActivityWizard", "m_wifiList size =" + wifiApList.size());
		
		// Builds the dialog for choosing the camera's home network from wifiApList; it opens
		// before the list arrives and parseWifiApList later refills the adapter kept in
		// wifiSpinnerAdapter.
		View view = View.inflate(this, R.layout.manage_device_wifi, null);
		dialogBuilder = new MessageDialog(this);
		
		MessageDialog msgDialog = dialogBuilder;
		msgDialog.setTitle(getResources().getString(R.string.dialog_ManagWiFiNetworks));
		msgDialog.setCustomContent(view);
		msgDialog.setCancelable(false);
		
		//get the view
		final Spinner spinWiFiSSID = (Spinner) view.findViewById(R.id.spinWiFiSSID);
		final TextView txtWiFiSignal = (TextView) view.findViewById(R.id.txtWiFiSignal);
		final TextView txtWiFiSecurity = (TextView) view.findViewById(R.id.txtWiFiSecurity);
		final EditText edtWiFiPassword = (EditText) view.findViewById(R.id.edtWiFiPassword);
		CheckBox checkBoxShowPassword = (CheckBox) view.findViewById(R.id.chbShowHiddenPassword);
		
		String[] tmpArray = new String[wifiApList.size()];
		//get the spinner list to show.
		for (int i=0; i<wifiApList.size(); i++) {
			
			// trim also removes the zero-byte padding, since NUL is below the space character.
			tmpArray[i] = new String(wifiApList.get(i).ssid).trim();
		}
		
		wifiSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, 
				new ArrayList<String>(Arrays.asList(tmpArray)));
		wifiSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinWiFiSSID.setAdapter(wifiSpinnerAdapter);
		
		// Shows the security label and signal of the selected entry; enctype 0 to 6 map to fixed
		// labels, any other value to the Unknown string, and signal appears as its number with a
		// percent sign, e.g. 72 %.
		spinWiFiSSID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				Ex_SWifiAp ap = wifiApList.get(position);
				String ssid_sel = "";
				switch (ap.enctype) {
					case 0:
						ssid_sel = "Invalid";
						break;
					case 1:
						ssid_sel = "None";
						break;
					case 2:
						ssid_sel = "WEP";
						break;
					case 3:
						ssid_sel = "WPA TKIP";
						break;
					case 4:
						ssid_sel = "WPA AES";
						break;
					case 5:
						ssid_sel = "WPA2 TKIP";
						break;
					case 6:
						ssid_sel = "WPA2 AES";
						break;
					default:
						ssid_sel = getText(R.string.Unknown).toString();
						break;
				}
				
				txtWiFiSecurity.setText(ssid_sel);
				txtWiFiSignal.setText((int)ap.signal  + " %");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		//change checkBox padding
		Resources r = getResources();
		// Adds 5 dp of left padding converted to pixels; at density 2.0 that is 10 px.
		float dipX2px = r.getDisplayMetrics().density;
		checkBoxShowPassword.setPadding(
				checkBoxShowPassword.getPaddingLeft() + (int) (5.0f * dipX2px), 
				checkBoxShowPassword.getPaddingTop(), 
				checkBoxShowPassword.getPaddingRight(), 
				checkBoxShowPassword.getPaddingBottom());
		
		//set whether to display password of wifi
		checkBoxShowPassword.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				
				// Unchecked masks the password; checked shows it as plain text.
				if (!isChecked) {
					edtWiFiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					
				} else {
					edtWiFiPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
			}
		});
		
		//bind the right button
		dialogBuilder.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
					public void onClick(View v) {
						//bind the "ok" button
						int pos;
						String pwd = edtWiFiPassword.getText().toString();
						
						// escape the XML special characters of the password
						char diyChar = '"';
						String strJson = "";
						int length = pwd.length();
						int offset = 0;
						int step = 1;
						String strTmp = "";
						while (true) {
							if (offset >= length) {
								pwd = strJson;
								break;
							}

							strTmp = pwd.substring(0 + offset, step + offset);
							if (strTmp.equals("<"))
								strTmp = "&lt;";
							if (strTmp.equals(">"))
								strTmp = "&gt;";
							if (strTmp.equals("&"))
								strTmp = "&amp;";
							if (strTmp.equals("'"))
								strTmp = "&apos;";
							if (strTmp.equals(String.valueOf(diyChar))) {
								strTmp = "&quot;";
							}

							strJson = strJson + strTmp;
							offset += step;
						}

						// The spinner position indexes wifiApList directly because the adapter was
						// filled in the same order.
						pos = spinWiFiSSID.getSelectedItemPosition();
						Ex_SWifiAp ap = pos < 0 ? null : wifiApList.get(pos);

						// Stops with a toast if the connection made by connectDevice has dropped.
						if (device != null && !device.isConnected()) {

							Toast.makeText(
									ActivityWizard.this,
									getString(R.string.tips_setting_wizard_connecting_lost),
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Sends IO control 29 with the chosen entry's SSID, mode and encryption
						// plus the escaped password, only when the connection-info value is at
						// least 5009; otherwise a failure toast is shown.
						if (device != null  && ap!= null && device.getConnInfo() >= 5009) {
							byte apData[] = Ex_IOCTRLSetWifiReq.toBytes(ap.ssid, ap.mode, ap.enctype, pwd.getBytes());				
																  
							device.sendIOCtrl_outer(29, apData, apData.length);

							
							AlertDialog changeWifiDialog ;                                                                             

							// Models 8 and 13 get a different warning text; both dialogs count
							// down from 90 and do nothing when the countdown stops.
							if (device.mParam.getModel() == 8 || device.mParam.getModel() == 13) {
								 changeWifiDialog =   new CountdownDialog(
								 ActivityWizard.this,
								 90,                                              
								 R.string.tips_Wifi_SettingWarn_ForGI9S) {
							 
							 @Override                                          
							 public void onCountdownStopped() {                   
								 	
							 }
							 };       
								 											
							}else {
								changeWifiDialog = new CountdownDialog(
										ActivityWizard.this,
										90, R.string.Wifi_SettingWarn_no_need_unplug) {

									@Override
									public void onCountdownStopped() {

									}
								};
							}
							
							// However the countdown dialog is dismissed, the wizard completes:
							// SUCCESS saves the device with the new password and returns
							// RESULT_OK.
							changeWifiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										
										if (debug) {
											Log.d(TAG, "onDismiss(): " + dialog);
										}
										Toast.makeText(
												ActivityWizard.this,
												R.string.tips_setting_wizard_complete,
												Toast.LENGTH_SHORT).show();
										
										setState(WizardState.EXIT);
										showNextStep(WizardState.SUCCESS);
									}

								});
							changeWifiDialog.setCancelable(false);
							changeWifiDialog.show();
							
						} else {
							Toast.makeText(ActivityWizard.this ,"fail...",Toast.LENGTH_SHORT).show();
						}
						
					}
		});
		
        dialogBuilder.setLeftButton(getResources().getString(R.string.btn_cancel), new OnClickListener(){
            public void onClick(View v) {
                //bind the "cancel" button
            }

        });
        
        dialogBuilder.setLeftButton(getResources().getString(R.string.btn_cancel), new OnClickListener(){
            public void onClick(View v) {
            	// Cancel leaves the wizard through EXIT without saving.
            	setState(WizardState.EXIT);
            	showNextStep(WizardState.EXIT);
            }
        });
        
		dialogBuilder.show();
	}
	
	
	private void changeDevicePassword() {
		
		// Does nothing without a device, and shows a toast and stops if the connection has
		// dropped.
		if (device != null) {
			
			if (!device.isConnected()) {
				Toast.makeText(this, getString(R.string.tips_setting_wizard_connecting_lost), 
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			// 64-byte block: bytes 0 to 31 hold the default security password and 32 to 63 the new
			// one, each zero padded; e.g. a new password abc fills 32 to 34 and leaves 35 to 63
			// zero. It is sent as IO control 21, and a positive return counts as success and
			// closes the loading dialog.
			final byte[] params = new byte[64];
			
			Arrays.fill(params, (byte) 0);
			
			byte[] password = getString(R.string.device_default_security_psw).getBytes();
			System.arraycopy(password, 0, params, 0, password.length);
			
			password = newPassword.getBytes();
			System.arraycopy(password, 0, params, 32, password.length);
			
			int ret = device.sendIOCtrl_outer(21, 
					params, params.length);
			if (ret > 0 ) {
				Toast.makeText(this, getText(R.string.change_password_success), Toast.LENGTH_SHORT).show();
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				
			} else {
				Toast.makeText(this, getText(R.string.change_password_fail), Toast.LENGTH_SHORT).show();
			}
		}	
	}
	
	private void showChangePasswordDialog() {
		View view = LayoutInflater.from(this)
				.inflate(R.layout.modify_dev_passwd, null);
			// The old-password row and the rule hints are hidden; changeDevicePassword always
			// sends the default password as the old one.
			LinearLayout oldPasswordLinearLayout = (LinearLayout) view.findViewById(R.id.layoutOldPassword);
			
			final EditText newPasswordEdt        = (EditText) view.findViewById(R.id.edtNewPassword);
			final EditText confirmPasswordEdt = (EditText) view.findViewById(R.id.edtConfirmPassword);
			LinearLayout passwordJudmentCondition = (LinearLayout) view.findViewById(R.id.linoutPasswordJudgmentCondition);
			passwordJudmentCondition.setVisibility(View.GONE);
			oldPasswordLinearLayout.setVisibility(View.GONE);
			MessageDialog dialog = new MessageDialog(this);
			dialog.setTitle(getText(R.string.dialog_ModifyDevPasswd));
			dialog.setCustomContent(view);
			dialog.setCanceledOnTouchOutside(false);

			dialog.setRightButton(getText(R.string.btn_ok),
					new View.OnClickListener() {
						public void onClick(View v) {
					
							String newPasswordStr = newPasswordEdt.getText().toString();
						
							String comfirmPasswordStr = confirmPasswordEdt.getText().toString();
							// Checks in order that both fields are filled, that the new password
							// is not the default (ignoring case) and that both match; only then is
							// newPassword stored, a loading dialog shown and the connection
							// started.
							if (newPasswordStr.length() == 0 || comfirmPasswordStr.length() == 0) {

								ToastHelper.showToast(ActivityWizard.this, 
										ActivityWizard.this.getText(
												R.string.tips_all_field_can_not_empty).toString());
								
							} else if (newPasswordStr.equalsIgnoreCase(getString(R.string.device_default_security_psw))) {
								ToastHelper.showToast(ActivityWizard.this, 
										ActivityWizard.this.getText(
												R.string.tips_fail_set_password).toString());

								
							} else if (newPasswordStr.getBytes().length > 32) {
								ToastHelper.showToast(ActivityWizard.this, 
										ActivityWizard.this.getText(
												R.string.tips_fail_set_password).toString());

							} else if (!newPasswordStr.equals(comfirmPasswordStr)) {
							
								ToastHelper.showToast(ActivityWizard.this, 
										ActivityWizard.this.getText(
												R.string.tips_new_passwords_do_not_match).toString());

							} else {
									newPassword = newPasswordStr;
									
									progressDialog = new LoadingDialog(ActivityWizard.this,
											60,
											R.string.tips_setting_wizard_connecting_to_device, null);
									
									progressDialog.setCancelable(false);
									progressDialog.show();
								
									connectDevice();
							}
						}
		});
			
		dialog.show(); 
	}
	
	private void connectDevice() {
		
		// Opens a fresh connection to the camera found by the LAN search, logging in with the
		// default security password. Both listeners are registered before startConn so its
		// callbacks reach deviceHandler, whose 5009 case then starts the password change.
		if (device != null) device.stopConn(true);
		deviceHandler = new DeviceMessageHandler();
		device = new P2PDev();
		device.setDev_id1(lanResult.getDevId());
		device.setView_pwd(getString(R.string.device_default_security_psw));
		device.assembleUID();
		device.regAVListener(deviceHandler);
		device.regRecvIOCtrlListener(deviceHandler);					
		device.startConn(0);
	}
	
	private void parseWifiApList(byte[] data) {
		
		DebugName.Debug(DebugName.WIZARD, "setListWifiAP" , "ActivityWizard");
		// Reads a little-endian entry count at offset 0, then entries of Ex_SWifiAp.getTotalSize()
		// bytes from offset 4: a 32-byte name slot (31 bytes copied, so the last stays 0) followed
		// by mode, enctype, signal and status bytes.
		int size = Packet.byteArrayToInt_Little(data, 0);
		int uintSize = Ex_SWifiAp.getTotalSize();
		
		wifiApList.clear();
		if (debug) {
			Log.d(TAG, "handleMessage(): IOCTRL_TYPE_LISTWIFIAP_RESP, count=" + 
					size + ", data.length=" + data.length);
		}
								
		// A count of 0 or less, or a payload under 40 bytes, leaves the list empty.
		if (size > 0 && data.length >= 40) {
			for (int i = 0; i < size; i++) {
				int offset = 4 + uintSize * i;
				// Stops at the first entry that would run past the data, so a count larger than
				// the payload is cut short; e.g. with a unit size of 36, entry 1 starts at 40 and
				// needs data.length of at least 76.
				if (offset < 0 || offset + 32 + 4 > data.length) {
					break;
				}
				byte[] tmpName = new byte[32]; // don't change
				Arrays.fill(tmpName, (byte) 0);
				System.arraycopy(data, offset, tmpName, 0, 32 - 1);
				
				byte mode2 = data[offset + 32];
				byte enctype = data[offset + 32 + 1];
				byte signal = data[offset + 32 + 2];
				byte status2 = data[offset + 32 + 3];
			
				Ex_SWifiAp ap = new Ex_SWifiAp(tmpName, mode2, enctype, signal, status2);

				wifiApList.add(ap);
			}
		}
		
		// Refills the spinner adapter created by showWifiSettingDialog in list order, so spinner
		// positions stay aligned with wifiApList.
		wifiSpinnerAdapter.clear();
		for (int i=0; i < wifiApList.size(); i++) {
			wifiSpinnerAdapter.add(new String(wifiApList.get(i).ssid).trim());
		}
		
		wifiSpinnerAdapter.notifyDataSetChanged();
	}
	
}
