/*
 * Walks a camera through joining a home Wi-Fi network and then through a first P2P connection,
 * driven by numbered messages on setupHandler. Step 3 asks for the SSID and password, with an
 * optional 2.4 GHz scan. Step 4 sends them to the camera over HTTP on a worker thread, step 5
 * joins the phone to that network, step 6 opens a P2P session that a timer retries, and step 7
 * marks success. Device callbacks are queued onto dataHandler, which either ends the flow on the
 * fail page or moves it to step 7. After success, a device still on the fixed view password must
 * get a new one before it is saved and the storage guide opens.
 */
package com.zenrelin.wizard;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatec.sdk.general.CountDownTimer;
import com.lorsatec.sdk.general.WifiHelper;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.ovseries.HttpCommand;
import com.lorsatec.sdk.ui.CircleView;
import com.lorsatec.sdk.ui.CircleViewAnimation;
import com.velvalia.main.ToastHelper;
import com.velvalia.ui.ScanProgressDialog;
import com.smartwares.smartwaresview.gcm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Implements both device listener interfaces so the device built in step 6 can report AV events
 * and IO-control replies back into dataHandler.
 */
public class NewSetupCameraActivity extends Activity implements IAVListener, IRecvIOCtrlListener{
	/**
	 * Set only when step 7 runs and never reset; the step-6 retry timer reads it to stop itself.
	 */
	private boolean setupSucceeded = false;
	/**
	 * Set when event 5004 reaches dataHandler; like setupSucceeded, it makes the retry timer
	 * cancel instead of showing the timeout page.
	 */
	private boolean connectionClosed = false;
	/**
	 * SSIDs from the latest scan in scan-result order, cleared when each scan starts and backing
	 * the adapter in showWifiList; the same SSID from several access points gives several rows.
	 */
	private ArrayList<String> ssidList = new ArrayList<String>();
	private TextView destText;
	private TextView waitText;
	private Button nextButton = null;
	private ImageButton backButton = null;
	
	private ImageButton showPasswordButton = null;
	/**
	 * Shared by the empty-SSID alert, the network list and the reset-password dialog; each one
	 * replaces the reference, and onDestroy dismisses whichever is current.
	 */
	private AlertDialog dialog = null;
	private AlertDialog wifiDialog = null;
	private EditText networkEdit;
	private EditText passwordEdit;
	/**
	 * Created in step 6 and used from the UI thread, the step-4 worker path and timer callbacks;
	 * every place that creates or stops it locks on the activity instance.
	 */
	private P2PDev p2pDevice = null;
	
	private CircleView circleView;
    private CircleViewAnimation circleAnimation;
    private WifiScanReceiver scanReceiver;
    private ScanProgressDialog scanProgressDialog;
	/**
	 * Holds the password sent with command 21 until reply 22 confirms it; only then does it become
	 * the stored view password.
	 */
	private String newCameraPassword = null;
	/**
	 * Captured from the Wi-Fi dialog when Next is pressed; step 4 sends them to the camera and
	 * step 5 joins the phone to the same network.
	 */
	private String wifiSsid = null;
	private String wifiPassword = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc_setup_camera_new);
		setupActionBar();
		bindViews();
		// Must follow bindViews, because startFlow sets the angle on circleView.
		startFlow();
	}

	@Override
	public void onBackPressed() {
		// Back presses do nothing on this screen; the flow moves on only through its own steps.
		return;
	}
	
	/**
	 * Created on the main thread, so every step runs there even when its message comes from a
	 * worker thread or listener. msg.what is the step number, 3 to 7, and most steps post the next
	 * number 500 ms later, matching the 500 ms animation just started.
	 */
	private Handler setupHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Step 3: ask for the home network credentials.
			case 3:
				showWifiDialog();
				break;
			case 4:
				// Step 4: the circle creeps toward 60 degrees over 5 s while the request runs; on
				// success a 500 ms animation snaps it there.
				animateCircle(60, 5000);
				// sendWifiSettings returns its result synchronously, so it runs off the main
				// thread; the helpers called here post their UI work through runOnUiThread or the
				// handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean result = sendWifiSettings();
						if(result) {
							animateCircle(60, 500);
							// From API 26 on, each saved network the manager lists is removed once
							// the camera accepts the settings; getConfiguredNetworks may return
							// null, hence the check.
							if(Build.VERSION.SDK_INT>=26) {
								WifiManager manager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
								List<WifiConfiguration> networkList = manager.getConfiguredNetworks();
								if(networkList != null) {
									Iterator<WifiConfiguration> iterator = networkList.iterator();
									while(iterator.hasNext()) {
										WifiConfiguration config = iterator.next();
										manager.removeNetwork(config.networkId);
									}
								}
							}
							Message msg2 = setupHandler.obtainMessage();
		                    msg2.what = 5;
		                    setupHandler.sendMessageDelayed(msg2, 500);
						} else {
							// Fail page error code 1: setWifi returned false.
							showFailPage(1);
						}
					}
				}).start();
				break;
			case 5:
				// Step 5: join the phone to the network given to the camera, while the circle
				// moves from 60 to 180 degrees over 45 s.
				animateCircleRange(60, 180, 45000);
				
				WifiHelper wifiHelper = new WifiHelper(NewSetupCameraActivity.this);
				// Success and failure both advance to step 6, so a failed phone join still leads
				// to the P2P attempt and its timer.
				wifiHelper.setListener(new WifiHelper.Listener() {
					@Override
					public void onConnectedSuccess() {
						animateCircle(180, 500);
						Message msg2 = setupHandler.obtainMessage();
	                    msg2.what = 6;
	                    setupHandler.sendMessageDelayed(msg2, 500);
					}

					@Override
					public void onConnectedFail(int reason) {
						animateCircle(180, 500);
						Message msg2 = setupHandler.obtainMessage();
	                    msg2.what = 6;
	                    setupHandler.sendMessageDelayed(msg2, 500);
					}
	            });
				wifiHelper.connect(wifiSsid, wifiPassword);
				
				break;
			case 6:
				// Step 6: the circle moves from 180 to 355 degrees over 120 s, the same length as
				// the retry timer, which leaves the last 5 degrees for event 5009.
				animateCircleRange(180, 355, 120000);
				// The view password is reset to the fixed value before the device is built;
				// nextButton later checks for this value to force a password change.
				CameraDeviceStore.setViewPwd("123456");
				synchronized(NewSetupCameraActivity.this) {
					P2PDev.setNetworkAvailable(true);
					P2PDev.initAll();
					p2pDevice = new P2PDev();
					p2pDevice.setCam_name(CameraDeviceStore.getCamName());
					p2pDevice.setDev_id1(CameraDeviceStore.getDevId());
					p2pDevice.setView_pwd(CameraDeviceStore.getViewPwd());
					// assembleUID runs after name, id and password are set, and both listeners are
					// registered before startConn so its first events reach this activity.
					p2pDevice.assembleUID();
					p2pDevice.regAVListener(NewSetupCameraActivity.this);
					p2pDevice.regRecvIOCtrlListener(NewSetupCameraActivity.this);
					p2pDevice.startConn(0);
				}
				
				// Retries startConn every 5 s for up to 120 s; both callbacks check the shared
				// flags first, so a closed connection or a finished setup stops the retries.
				CountDownTimer p2pTimer = new CountDownTimer(120000, 5000) {
					private boolean stopped = false;
					@Override
					public void onTick(long millisUntilFinished) {
						if(connectionClosed || setupSucceeded || stopped) {
							// stopped latches, so every later call also takes the stop branch.
							stopped = true;
							cancel();
						} else {
							synchronized(NewSetupCameraActivity.this) {
								if(p2pDevice != null) {
									p2pDevice.startConn(0);
								}
							}
						}
					}

					@Override
					public void onFinish() {
						if(connectionClosed || setupSucceeded || stopped) {
							stopped = true;
							cancel();
						} else {
							// Fail page code 3: 120 s passed with neither success nor a
							// closed-connection event.
							showFailPage(3);
						}
					}
				};
				p2pTimer.start();
				break;
			case 7:
				// Step 7, posted by dataHandler after event 5009.
				setupSuccess();
				break;
			default:
				break;
			}
		}
	};
	
    /**
     * Reads the scan once, either 7 s after startWifiScan or as soon as the scan broadcast
     * arrives, whichever comes first, and then opens the network picker.
     */
    private Runnable scanResultsTask = new Runnable() {
        @Override
        public void run() {
            // Unregistering here means a scan triggers at most one pass over its results.
            unregisterReceiver(scanReceiver);
            WifiManager manager = (WifiManager) NewSetupCameraActivity.this.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> scanresult = manager.getScanResults();
            for(int i=0; i<scanresult.size(); i++){
                int freq_mhz = scanresult.get(i).frequency;
                // Keeps only the 2.4 GHz band, 2400 to 2500 MHz; a network on 5180 MHz, for
                // example, is dropped. Camera access points are left out as well.
                if( freq_mhz>=2400 && freq_mhz<=2500) {
                    if(!P2PDev.isCameraAp(scanresult.get(i).SSID)) {
                        ssidList.add(scanresult.get(i).SSID);
                    }
                }
            }
			// dismiss progress dialog
			NewSetupCameraActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(scanProgressDialog != null) {
						scanProgressDialog.dismiss();
						scanProgressDialog = null;
					}
					NewSetupCameraActivity.this.showWifiList();
				}
			});
        }
    };

    private class WifiScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Swaps the pending 7 s fallback for an immediate run; removing it first keeps the
            // task queued only once.
            setupHandler.removeCallbacks(scanResultsTask);
            setupHandler.post(scanResultsTask);
        }
    }

	/**
	 * Applied to the new and confirm password fields, where it caps input at 15 characters.
	 */
	private InputFilter passwordLengthFilter = new InputFilter.LengthFilter(15);
	/**
	 * Rejects a whole insertion, by returning an empty replacement, if any of its characters is
	 * missing from the rule_security_code string; null keeps the input as typed. Pasting "ab#",
	 * where '#' is not listed, inserts nothing rather than "ab".
	 */
	private InputFilter securityCodeFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
			String validCharacters = getText(R.string.rule_security_code).toString();
			char[] validCharArray = validCharacters.toCharArray();
			String validStr = new String(validCharArray);
			for(int i=start; i<end; i++) {
				char k = src.charAt(i);
				if(!validStr.contains(String.valueOf(k))) {
					return "";
				}
			}
			return null;
		}
	};

	/**
	 * Same whole-insertion check as securityCodeFilter, against the rule_wifi_password string.
	 */
	private InputFilter wifiPasswordFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
			String validCharacters = getText(R.string.rule_wifi_password).toString();
			char[] validCharArray = validCharacters.toCharArray();
			String validStr = new String(validCharArray);
			for(int i=start; i<end; i++) {
				char k = src.charAt(i);
				if(!validStr.contains(String.valueOf(k))) {
					return "";
				}
			}
			return null;
		}
	};
	
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = LayoutInflater.from(NewSetupCameraActivity.this);
		View view = inflater.inflate(R.layout.actionbar_sc_title, null);
		backButton = (ImageButton) view.findViewById(R.id.imgBtnBack);
		// The back arrow stays hidden for the whole flow, in line with the ignored back key.
		backButton.setVisibility(View.INVISIBLE);
		TextView textTitle = (TextView) view.findViewById(R.id.textTitle);
		textTitle.setText(R.string.sc_title_sensor);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(view, params);
		actionBar.setDisplayShowCustomEnabled(true);
	}

	private void bindViews(){
		
		nextButton = (Button) findViewById(R.id.btnNext);
		// Hidden until setupSuccess shows it.
		nextButton.setVisibility(View.GONE);
		nextButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				String viewPwd = CameraDeviceStore.getViewPwd();
				
				// While the view password is still the fixed value set in step 6, the user must
				// replace it first; otherwise the guide opens directly.
				if ( viewPwd.equals("123456") ){
					runOnUiThread (new Runnable() {
						@Override
						public void run() {
							showResetPasswordDialog();
						}
					});
				} else {
					goToGuide();
				}
			}
		});
        circleView = (CircleView) findViewById(R.id.circleView);
		circleView.setBackgroundColor(Color.rgb(0xDB, 0xDB, 0xDB));
    	circleView.setColor(getResources().getColor(R.color.circle_view));
    	circleView.setStrokeWidth(60);
		destText = (TextView) findViewById(R.id.textDest);
		waitText = (TextView) findViewById(R.id.textWait);
	}
	
	/**
	 * Detaches this activity from the device and stops the session, then saves the device and
	 * replaces this screen with the storage guide.
	 */
	private void goToGuide() {
		synchronized(NewSetupCameraActivity.this) {
			if(p2pDevice != null) {
				p2pDevice.unregRecvIOCtrlListener(NewSetupCameraActivity.this);
				p2pDevice.unregAVListener(NewSetupCameraActivity.this);
				p2pDevice.stopConn(true);
			}
		}
		CameraDeviceStore.saveDevice(this);
		Intent intent = new Intent();
		intent.setClass(NewSetupCameraActivity.this, GuideStorageActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Shows a non-cancelable progress dialog that scanResultsTask dismisses, registers for the
	 * scan broadcast, then starts the scan with a 7 s fallback read.
	 */
	private void startWifiScan() {
		scanProgressDialog = new ScanProgressDialog(this, null, R.string.tips_scanning);
		scanProgressDialog.setCancelable(false);
		scanProgressDialog.show();

		WifiManager manager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		scanReceiver = new WifiScanReceiver();
		registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

		// Cleared before the scan starts, so the picker lists only this scan's networks.
		ssidList.clear();
		manager.startScan();
		setupHandler.postDelayed(scanResultsTask, 7000);
	}
	
	private boolean sendWifiSettings() {
		return HttpCommand.setWifi(wifiSsid, wifiPassword);
	}
	private void showWifiDialog() {
		
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.activity_sc_select_wifi_network, null);
		// An earlier Wi-Fi dialog is dismissed first, so only one is on screen.
		if(wifiDialog != null) {
			wifiDialog.dismiss();
			wifiDialog = null;
		}
		wifiDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
												.setView(view)
												.create();
		bindWifiView(view);
		wifiDialog.setCanceledOnTouchOutside(false);
		wifiDialog.setCancelable(false);
		// requestWindowFeature has to come before show, when the window content is created.
		wifiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		wifiDialog.show();
	}
	
	/**
	 * Alerts that the SSID is empty; its OK button only closes the alert, and the Wi-Fi dialog
	 * stays open underneath.
	 */
	private void showEmptySsidDialog() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		String titleHtml = getResources().getString(R.string.sc_null_wifi);
		SpannableString spannableTitle = new SpannableString(titleHtml);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
		spannableTitle.setSpan(span, 0, titleHtml.length(), 0);
		builder.append(spannableTitle);
		dialog = new AlertDialog.Builder(new ContextThemeWrapper(NewSetupCameraActivity.this, R.style.AlertDialogCustom))
						.setMessage(spannableTitle)
						.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}	
						})
						.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		int textColor = getResources().getColor(R.color.light_blue);
		// getButton and the message view are looked up only after show, which is when the dialog
		// has created them; hence the null check.
		Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if(btnPositive != null) {
			btnPositive.setTextColor(textColor);
			btnPositive.invalidate();
		}
		TextView mMsg = (TextView) dialog.findViewById(android.R.id.message);
		mMsg.setGravity(Gravity.CENTER);
	}
	
	/**
	 * Shows ssidList as a white list in its own dialog over the Wi-Fi dialog; picking a row fills
	 * the networkEdit field that bindWifiView wired.
	 */
	private void showWifiList() {
		ContextThemeWrapper ctw = new ContextThemeWrapper(this,R.style.CustomListView);
		LinearLayout layout = new LinearLayout(ctw);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
	    		   ViewGroup.LayoutParams.MATCH_PARENT,
	    		   ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutParams);
		ListView lv = new ListView(this);
		lv.setLayoutParams(new ActionBar.LayoutParams(
	    		   ViewGroup.LayoutParams.MATCH_PARENT,
	    		   ViewGroup.LayoutParams.WRAP_CONTENT));
		lv.setBackgroundColor(Color.WHITE);
		lv.setDivider(new ColorDrawable(getResources().getColor(R.color.black)));
		lv.setDividerHeight(2);
		lv.setFadingEdgeLength(1);
		ListAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ssidList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				tv.setTextColor(Color.BLACK);
				return v;
			}
		};
		lv.setAdapter(adapter);
		layout.addView(lv);
		dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.ListDialogCustom))
												.setView(layout)
												.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												})
												.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				final String ssid = ssidList.get(position);
				// The password is cleared only when a different SSID is picked; picking the one
				// already entered keeps what was typed.
				if (!ssid.equals(networkEdit.getText().toString())){
					networkEdit.setText(ssid);
					passwordEdit.setText("");
				}
				dialog.dismiss();
			}
		});
	}
	
	private void startFlow() {
		// Initial progress angle; later steps raise it to 30, 60, 180, 355 and 360 degrees.
		circleView.setAngle(5f);
		Message msg = setupHandler.obtainMessage();
     	msg.what = 3;
     	setupHandler.sendMessage(msg);
	}
	
	/**
	 * Wires the Wi-Fi dialog. Hints vanish while a field has focus, Next validates and starts step
	 * 4, the search button scans, and the eye button toggles password visibility.
	 */
	private void bindWifiView(View view) {
		networkEdit = (EditText) view.findViewById(R.id.editNetwork);
		networkEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					networkEdit.setHint(R.string.sc_network_hint);
				} else {
					networkEdit.setHint("");
				}
			}
		});
		passwordEdit = (EditText) view.findViewById(R.id.editPassword);
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					passwordEdit.setHint(R.string.sc_password_hint);
				} else {
					passwordEdit.setHint("");
				}
			}
		});
		Button btnNext = (Button) view.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String ssid = networkEdit.getText().toString();
					// An empty SSID stops here with an alert; an empty password is accepted.
					if(ssid.length() == 0) {
						showEmptySsidDialog();
					} else {
						NewSetupCameraActivity.this.wifiSsid = networkEdit.getText().toString();
						NewSetupCameraActivity.this.wifiPassword = passwordEdit.getText().toString();
						wifiDialog.dismiss();
						wifiDialog = null;

						// The circle goes to 30 degrees, and step 4 starts after the same 500 ms.
						animateCircle(30, 500);
						Message msg = setupHandler.obtainMessage();
	                    msg.what = 4;
	                    setupHandler.sendMessageDelayed(msg, 500);
					}
				}
		});
		ImageButton scanWifiButton = (ImageButton) view.findViewById(R.id.btnSearchWifi);
		scanWifiButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isLocationEnabled()) {
					startWifiScan();
				} else {
					ToastHelper.showToast(NewSetupCameraActivity.this, getText(R.string.please_turn_on_location).toString());
				}
			}
			
		});
		showPasswordButton = (ImageButton) view.findViewById(R.id.btnShowPassword);
		showPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 129 is TYPE_CLASS_TEXT plus TYPE_TEXT_VARIATION_PASSWORD (1 + 128), and 145 is
				// the visible-password variation (1 + 144); any other type switches to hidden.
				if(passwordEdit.getInputType() == 129) {
					passwordEdit.setInputType(145);
					showPasswordButton.setImageResource(R.drawable.icon_eye_show_field);
				} else {
					passwordEdit.setInputType(129);
					showPasswordButton.setImageResource(R.drawable.icon_eye_hide_field);
				}
				// Reapplied after every toggle, replacing whatever filters the field held; the
				// cursor then moves back to the end of the text.
				passwordEdit.setFilters(new InputFilter[] {wifiPasswordFilter});
				passwordEdit.setSelection(passwordEdit.getText().length());
			}
		});
	}
	/**
	 * On API 23 and up this checks only the GPS provider; older versions always pass.
	 */
	private boolean isLocationEnabled() {
		if (Build.VERSION.SDK_INT >= 23) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		return true;
	}
	
	/**
	 * Posts to the UI thread, so worker threads and timer callbacks may call it; the running
	 * animation is cleared before the new one targets the angle.
	 */
	private void animateCircle(final int angle, final long duration) {
		NewSetupCameraActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				circleView.clearAnimation();
				circleAnimation = new CircleViewAnimation(circleView, angle);
				circleAnimation.setDuration(duration);
				circleView.startAnimation(circleAnimation);
			}
		});
	}
	
	/**
	 * Like animateCircle, but with both the start and end angles given.
	 */
	private void animateCircleRange(final int from, final int to, final long duration) {
		NewSetupCameraActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				circleView.clearAnimation();
				circleAnimation = new CircleViewAnimation(circleView, from, to);
				circleAnimation.setDuration(duration);
				circleView.startAnimation(circleAnimation);
			}
		});
	}
	
	/**
	 * Runs on the main thread with messages queued by the listener callbacks; what is the event or
	 * IO-control type, and the optional payload sits in the Bundle under "data".
	 */
	private Handler dataHandler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = null;
			if(bundle!=null) {
				data = bundle.getByteArray("data");
			}
			switch(msg.what) {
			case 5004:
				// The flag stops the retry timer; the device is then stopped and dropped before
				// fail page code 4 opens.
				connectionClosed = true;
				synchronized(NewSetupCameraActivity.this) {
					if(p2pDevice!=null) {
						p2pDevice.stopConn(true);
						p2pDevice = null;
					}
				}
				showFailPage(4);
				break;
			// Reply to command 21 from the reset dialog. A first byte of 0 commits the new
			// password and opens the guide; any other value leaves the dialog open with a failure
			// toast.
			case 22:
				if(data != null) {
					if(data[0] == 0) {
						if(p2pDevice != null) {
							CameraDeviceStore.setViewPwd(newCameraPassword);
							goToGuide();
						}
					} else if(data[0] != 0) {
						ToastHelper.showToast(NewSetupCameraActivity.this, getText(R.string.tips_fail_set_password).toString());
					}
				}
				break;
			// Fills the circle, asks the device to sync its date and time, then posts step 7 after
			// 500 ms.
			case 5009:
				NewSetupCameraActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NewSetupCameraActivity.this.animateCircle(360, 500);
					}
				});
				if(p2pDevice != null) {
					p2pDevice.syncDateTime();
				}
				Message msg2 = setupHandler.obtainMessage();
                msg2.what = 7;
                setupHandler.sendMessageDelayed(msg2, 500);
				break;
			default:
				break;
			}
		}
    };
    
    /**
     * Callable from any thread: the device teardown is locked and the activity start is posted to
     * the UI thread. This activity is not finished, so it stays beneath the fail page.
     */
    public void showFailPage(final int errorCode) {
    	synchronized(NewSetupCameraActivity.this) {
			if(p2pDevice!=null) {
				p2pDevice.unregRecvIOCtrlListener(this);
				p2pDevice.unregAVListener(this);
				p2pDevice.stopConn(true);
				p2pDevice = null;
			}
		}
    	NewSetupCameraActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	Intent intent = new Intent();
		    	intent.setClass(NewSetupCameraActivity.this, SetupCameraFailActivity.class);
		    	intent.putExtra("errorCode", errorCode);
		    	startActivity(intent);
			}
    	});
    }
	
	/**
	 * Replaces any current shared dialog with the non-cancelable reset dialog, which stays up
	 * until the activity is destroyed.
	 */
	public void showResetPasswordDialog() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.dialog_sc_resetpwd, null);
		
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
										.setView(view)
										.create();
		bindResetPasswordView(view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}
	/**
	 * The flag is set at once so the retry timer stops; the view changes are posted to the UI
	 * thread.
	 */
	public void setupSuccess() {
		setupSucceeded = true;
		NewSetupCameraActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				nextButton.setVisibility(View.VISIBLE);
				destText.setText(R.string.sc_setup_success);
				waitText.setVisibility(View.INVISIBLE);
			}
		});
	}
	/**
	 * Wires the reset dialog. Save validates both fields and sends command 21, and the eye buttons
	 * toggle visibility and attach the character and length filters.
	 */
	private void bindResetPasswordView(View view) {

		final EditText newPwdEdt = (EditText) view.findViewById(R.id.edtNewPassword);
		newPwdEdt.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					newPwdEdt.setHint(R.string.sc_hint_enter_new_code);
				} else {
					newPwdEdt.setHint("");
				}
			}
		});
		
		final EditText confirmPwdEdt = (EditText) view.findViewById(R.id.edtConfirmPassword);
		confirmPwdEdt.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					confirmPwdEdt.setHint(R.string.sc_hint_confirm_again);
				} else {
					confirmPwdEdt.setHint("");
				}
			}
		});
		Button btnSave = (Button) view.findViewById(R.id.btnSave);
		
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newPwd = newPwdEdt.getText().toString();
				String confirmPwd = confirmPwdEdt.getText().toString();
				// Checks run in order and stop at the first failure: empty field, forbidden or
				// over-long password, then mismatch. Typing "123456" in both fields, for example,
				// fails at the second check.
				if(newPwd.length() == 0 || confirmPwd.length() == 0 ){
					ToastHelper.showToast(NewSetupCameraActivity.this, getText(R.string.tips_all_field_can_not_empty).toString());
					return;
				} else if(newPwd.equals("123456") || newPwd.getBytes().length > 32) {
					ToastHelper.showToast(NewSetupCameraActivity.this, getText(R.string.tips_fail_set_password).toString());
					return;
				} else if (!newPwd.equals(confirmPwd)) {
					ToastHelper.showToast(NewSetupCameraActivity.this, getText(R.string.tips_new_passwords_do_not_match).toString());
					return;
				}

				synchronized(NewSetupCameraActivity.this) {
					if(p2pDevice!=null) {
						// old password in bytes 0..31, new password from byte 32
						byte[] data = new byte[64];
						Arrays.fill(data, (byte)0x00);
						byte[] oldPwd = "123456".getBytes();
						System.arraycopy(oldPwd, 0, data, 0, oldPwd.length);
						byte[] pwd = newPwd.getBytes();
						System.arraycopy(pwd, 0, data, 32, pwd.length);
						// A positive return only means the command was sent; the password is
						// confirmed by reply 22 in dataHandler.
						int result = p2pDevice.sendIOCtrl_outer(21, data, data.length);
						if(result > 0) {
							newCameraPassword = newPwd;
						} else {
							ToastHelper.showToast(NewSetupCameraActivity.this, getText(R.string.tips_fail_set_password).toString());
						}
					} else {
						ToastHelper.showToast(NewSetupCameraActivity.this, getText(R.string.tips_fail_set_password).toString());
					}
				}
			}
		});
		final ImageButton showNewPwdButton = (ImageButton) view.findViewById(R.id.btnShowNewPassword);
		showNewPwdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(newPwdEdt.getInputType() == 129) {
					newPwdEdt.setInputType(145);
					showNewPwdButton.setImageResource(R.drawable.icon_eye_show_field);
				} else {
					newPwdEdt.setInputType(129);
					showNewPwdButton.setImageResource(R.drawable.icon_eye_hide_field);
				}
				// Both filters apply: an insertion with a character outside rule_security_code is
				// rejected, and input stops at 15 characters.
				newPwdEdt.setFilters(new InputFilter[] {securityCodeFilter, passwordLengthFilter});
				newPwdEdt.setSelection(newPwdEdt.getText().length());
			}
		});
		final ImageButton showConfirmPwdButton = (ImageButton) view.findViewById(R.id.btnShowConfirmPassword);
		showConfirmPwdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(confirmPwdEdt.getInputType() == 129) {
					confirmPwdEdt.setInputType(145);
					showConfirmPwdButton.setImageResource(R.drawable.icon_eye_show_field);
				} else {
					confirmPwdEdt.setInputType(129);
					showConfirmPwdButton.setImageResource(R.drawable.icon_eye_hide_field);
				}
				confirmPwdEdt.setFilters(new InputFilter[] {securityCodeFilter, passwordLengthFilter});
				confirmPwdEdt.setSelection(confirmPwdEdt.getText().length());
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The shared dialog is dismissed so its window does not outlive the activity.
		if(dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
	
	
	/**
	 * May be called off the main thread, so the type, device id and payload are packed into a
	 * message for dataHandler; the payload goes under the "data" key the handler reads.
	 */
	@Override
	public void onRecvIOCtrlData(int msgType, Object devId, byte[] bs) {
		Message msg = dataHandler.obtainMessage();
		msg.what = msgType;
		msg.obj = devId;
		if(bs != null) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", bs);
			msg.setData(bundle);
		}
		dataHandler.sendMessage(msg);
	}
	
	@Override
	public void updateVFrame(Bitmap frame, Object devId) {
	}

	/**
	 * Forwards AV events into the same dataHandler switch; both parameters travel in arg1 and
	 * arg2, but the switch reads only what.
	 */
	@Override
	public void updateAVInfo(int nEventType, Object devId, int nParam1,
			int nParam2) {
		Message msg = dataHandler.obtainMessage();
		msg.what = nEventType;
		msg.arg1 = nParam1;
		msg.arg2 = nParam2;
		msg.obj = devId;
		dataHandler.sendMessage(msg);
	}

	@Override
	public void updateAVInfo2(int nEventType, Object devId, int nParam1,
			int nParam2) {
	}
}
