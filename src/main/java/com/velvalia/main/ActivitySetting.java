/*
 * Lets the user add a camera entry or edit an existing one (name, device id, view password) and
 * returns the outcome to the calling activity through setResult. In edit mode the activity
 * registers as the device's IO-control listener, and onRecvIOCtrlData forwards each reply into
 * handler so replies are processed on the UI thread. Opening advanced settings goes through a
 * small admin-password state machine: changeState stores adminState, drives connectTimer and the
 * progress dialog, and the handler acts on replies according to that state. The search button runs
 * a LAN device search on click and a Wi-Fi access-point scan on long click, and a QR scan can fill
 * in the device id. The single dialog field is shared by every popup, and the adapters read
 * lanResults and scanResults live.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lorsatec.sdk.activity.helper.SettingHelper;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.LanSearchManager;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.SearchLAN_Result;
import com.zenrelin.wizard.CameraDeviceStore;
import com.zenrelin.wizard.FirstGuideOnActivity;
import com.smartwares.smartwaresview.gcm.R;

import com.lorsatec.sdk.p2p.device.model.ModelHelperSDK;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Implements IRecvIOCtrlListener so the device can deliver IO-control replies to onRecvIOCtrlData
 * while the activity is resumed in edit mode.
 */
public class ActivitySetting<T>  extends Activity implements IRecvIOCtrlListener {

	private static final String TAG = ActivitySetting.class.getSimpleName();

	private Button cancelButton;
	private Button saveButton;
	private Button searchButton, advanceButton , scanQrButton;

	private EditText camNameEdit;

	EditText devIdEdit;

	private EditText viewPwdEdit;

	private CheckBox emailCheckBox;
	private CheckBox eventNotifyCheckBox;

	private TableRow emailRow;
	private TableRow eventNotifyRow;

	/**
	 * One MessageDialog slot reused by every popup. Each new popup overwrites it, so a listener
	 * that calls dialog.dismiss() acts on whichever dialog is current when it is clicked.
	 */
	MessageDialog dialog;

	private ProgressDialog wifiProgressDialog = null;
	private ProgressDialog connectProgressDialog = null;

	private boolean equalsDefaultPwd = false;

	/**
	 * Created in onCreate. It checks device ids against the allowed set and formats them in
	 * validateInput and in the LAN result filter.
	 */
	CameraDidFilter didFilter = null;

	/**
	 * Index returned by settingHelper.updateDatabase, which is passed back to the caller as
	 * P2PDev_index after a normal save.
	 */
	private int savedDeviceIndex = -1;
	/**
	 * Caller-supplied position in ActivityMain.devices; -1 when the extra is absent, in which case
	 * no device is looked up.
	 */
	private int devIndex = -1;
	/**
	 * Set to START at the end of onCreate. The switches in onStop, ConnectTimer.onFinish and the
	 * handler rely on it being non-null by then.
	 */
	private AdminPswState adminState = null;
	private P2PDev device = null;
	private ModelHelperSDK modelHelper = null;
	private SettingHelper settingHelper = null;
	/**
	 * Password typed into the auth dialog while its reply is awaited; checkPendingDefaultPassword
	 * reads it once and clears it.
	 */
	private String pendingAdminPsw = null;
	/**
	 * Either "edit_device" or "add_device", read from the launching intent. onPause, onResume and
	 * the save path call equals on it, so the extra must be present.
	 */
	private String action = null;
	/**
	 * Set by the save path only when the device id or the view password actually changed, and
	 * returned to the caller as needReconnect.
	 */
	private boolean needReconnect = false;
	/**
	 * Ten seconds in total with one-second ticks. It is started when a password query is sent, and
	 * its onFinish reports a timeout if no reply has arrived.
	 */
	private ActivitySetting<T>.ConnectTimer connectTimer = new ConnectTimer(10 * 1000, 1000);

	/**
	 * States of the admin-password flow. RECEIVE_AUTH_RESP is never stored in adminState;
	 * changeState only uses it to stop the timer while the handler inspects the current state.
	 */
	private enum AdminPswState {
		START,
		QUERY_ADMIN_PSW,
		QUERY_ADMIN_PSW_SENDING,
		QUERY_ADMIN_PSW_WAS_CANCEL,
		QUERY_ADMIN_PSW_WAS_TIMEOUT,
		QUERY_ADMIN_PSW_WAS_READY,
		QUERY_ADMIN_PSW_WAS_LOCK,
		QUERY_ADMIN_PSW_WAS_WRONG,
		MODIFY_ADMIN_PSW,
		MODIFY_ADMIN_PSW_SENDING,
		RECEIVE_AUTH_RESP;
	}

	/**
	 * Times out an admin-password query. Only onFinish matters for the flow; onTick is a logging
	 * hook.
	 */
	private class ConnectTimer extends CountDownTimer {

		private boolean loggingEnabled = true;
		/**
		 * With verboseTick false, onTick logs nothing even though loggingEnabled is true.
		 */
		private boolean verboseTick = false;

		private String logTag = null;

		public ConnectTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			logTag = TAG + "." + ConnectTimer.class.getSimpleName();
		}

		@Override
		public void onFinish() {

			// Acts only while a query is still in flight. If a reply already moved the state on,
			// the finish is ignored.
			switch (adminState) {
				case QUERY_ADMIN_PSW_SENDING:

					Toast.makeText(ActivitySetting.this,
							R.string.Timeout,
							Toast.LENGTH_SHORT).show();

					// The timeout state dismisses the progress dialog and sends the unlock to the
					// device.
					changeState(AdminPswState.QUERY_ADMIN_PSW_WAS_TIMEOUT);

					break;
				default:
					break;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (loggingEnabled && verboseTick) {
				Log.v(logTag, "onTick(): " + millisUntilFinished);
			}
		}
	}

	/**
	 * Returns true when the id starts with one of six fixed four-letter prefixes. For example, an
	 * id beginning with "CGSN" gives true and one beginning with "ABCD" gives false. The result
	 * picks the password-change layout that has the strength bar.
	 */
	private boolean isOvDid(String devId) {
		if (devId.startsWith("CGSN") ||
				devId.startsWith("DGSN") ||
				devId.startsWith("CGLE") ||
				devId.startsWith("DGLE") ||
				devId.startsWith("CGLA") ||
				devId.startsWith("DGLA")) {
			return true;
		}
		return false;
	}

	/**
	 * Wi-Fi scan results shown by WifiResultAdapter; replaced on each scan rather than mutated.
	 */
	private List<ScanResult> scanResults = new ArrayList<ScanResult>();
	/**
	 * Filtered LAN search results. LanResultAdapter reads this list directly, so it is cleared and
	 * refilled in place by updateLanResults.
	 */
	List<SearchLAN_Result> lanResults = new ArrayList<SearchLAN_Result>();
	ListView searchResultList;

	/**
	 * Request code 10 is the advanced-settings screen started by openAdvancedSettings. RESULT_OK
	 * and result code 11 both behave like pressing Cancel. Result code 10 passes the device index
	 * and a countdown back up, using 200 when the data or the extra is missing. Request code
	 * 0xc0de carries the QR scan result parsed by IntentIntegrator.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10) {
			if (resultCode == RESULT_OK) {//RESULT_OK=-1
				cancelButton.performClick();
			} else if (resultCode == 10) {
				Intent intent = new Intent();
				intent.putExtra("P2PDev_index", devIndex);
				int countdown = 200;
				if (data != null) {
					countdown = data.getIntExtra("countdown", 200);
				}
				intent.putExtra("countdown", countdown);
				setResult(10, intent);
				finish();
			} else if (resultCode == 11) {
				cancelButton.performClick();
			}
		} else if (requestCode == 0xc0de) {
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			if (scanResult != null) {
				String contents = scanResult.getContents();
				// A null content means the scan produced nothing, so the id field keeps its
				// current text.
				if (contents != null) {
					devIdEdit.setText(contents);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Views must be bound before initFromIntent, because it hides and fills them.
		bindViews();
		initFromIntent();
		bindListeners();
		// Built after initFromIntent so it receives the device looked up there; in add mode that
		// device is still null at this point.
		settingHelper = new SettingHelper(device);
		didFilter = new CameraDidFilter();

		camNameEdit.requestFocus();

		connectProgressDialog = new ProgressDialog(this);
		// Not cancelable by the user. Only changeState dismisses it, together with cancelling
		// connectTimer.
		connectProgressDialog.setCancelable(false);
		connectProgressDialog.setTitle(R.string.info_connecting);

		// Starting in START sets adminState to a non-null value and goes through the default
		// branch, which leaves the progress dialog closed.
		changeState(AdminPswState.START);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops IO-control replies while paused; onResume registers the listener again.
		if (action.equals("edit_device") && device != null) {
			device.unregRecvIOCtrlListener(this);
		}
	}

	@Override
	public void onRecvIOCtrlData(int type, Object obj, byte[] data) {
		// Copies the reply into a Message for handler, which was created on the activity's thread.
		// The payload travels in the bundle under "data" and is absent when data is null, so
		// handler cases must check for it.
		Message msg = handler.obtainMessage();
		msg.what = type;
		msg.obj = obj;
		if (data != null) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			msg.setData(bundle);
		}
		handler.sendMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers the listener and reloads the view password from the device each time the
		// activity returns to the foreground.
		if (action.equals("edit_device") && device != null) {
			device.regRecvIOCtrlListener(this);
			refreshViewPassword();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Leaving the screen while a password query is in flight cancels it. The cancel state
		// stops the timer, dismisses the progress dialog and unlocks the device.
		switch (adminState) {

			case QUERY_ADMIN_PSW_SENDING:

				Toast.makeText(this,
						R.string.btn_cancel,
						Toast.LENGTH_SHORT).show();

				changeState(AdminPswState.QUERY_ADMIN_PSW_WAS_CANCEL);

				break;
			default:
				break;
		}
	}

	/**
	 * The dialog is shown before the state change, so its dismiss listener sees MODIFY_ADMIN_PSW
	 * unless OK has moved the state to MODIFY_ADMIN_PSW_SENDING.
	 */
	private void requestModifyAdminPassword() {
		showModifyPasswordDialog();
		changeState(AdminPswState.MODIFY_ADMIN_PSW);
	}

	/**
	 * Ends a normal save, returning the stored index and the two flags with RESULT_OK.
	 */
	private void returnResultAndFinish() {
		Intent intent = new Intent();
		intent.putExtra("P2PDev_index", savedDeviceIndex);
		intent.putExtra("EqualsDefaultPWD", equalsDefaultPwd);
		intent.putExtra("needReconnect", needReconnect);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initFromIntent() {
		Intent intent = getIntent();
		action = intent.getStringExtra("action");
		devIndex = intent.getIntExtra("P2PDev_index", -1);
		// Optional rows and buttons start hidden; each mode below turns on only what applies to
		// it.
		emailRow.setVisibility(View.GONE);
		eventNotifyRow.setVisibility(View.GONE);
		advanceButton.setVisibility(View.GONE);
		scanQrButton.setVisibility(View.GONE);
		if (action.equals("edit_device")) {
			try {
				advanceButton.setVisibility(View.VISIBLE);
				// The bounds check keeps an out-of-range index from reaching devices.get. In that
				// case device stays null and the advance button is disabled.
				if (devIndex >= 0 && devIndex < ActivityMain.devices.size()) {
					device = ActivityMain.devices.get(devIndex);
					camNameEdit.setText(device.getCam_name());
					devIdEdit.setText(device.getDev_id1());
					viewPwdEdit.setText(device.getView_pwd());
					modelHelper = new ModelHelperSDK(device.getModelOfDevInfo());
					// Advanced settings need a live session, so the button is enabled only while
					// the device is connected.
					if (device.isConnected()) {
						advanceButton.setEnabled(true);
					} else {
						advanceButton.setEnabled(false);
					}
				} else {
					advanceButton.setEnabled(false);
				}
			} catch (Exception e) {
				String msg = "Exception:" + e.getMessage();
				if (dialog != null && dialog.isShowing()) dialog.dismiss();
				dialog = new MessageDialog(this);
				dialog.setContent(msg);
				dialog.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			// The alert checkboxes and the listener are set up only for a connected device. The
			// boxes start from the device's cached values.
			if (device != null && device.isConnected()) {
				emailCheckBox.setChecked(device.isEmailAlert());
				eventNotifyCheckBox.setChecked(device.isEventNotify());

				device.regRecvIOCtrlListener(this);
				// Asks the device for its current alert settings, with the first argument true.
				// The save path sends false with the chosen values. A reply of type 18 then
				// refreshes and enables the checkboxes.
				if (!device.isOvSerial()) {
					int k = device.sendIOCtrl_on_off(true, (byte) 0, (byte) 0, false);
					System.out.println("  sendIOCtrl_on_off(get,.)=" + k);

				}

				// modelHelper was built from this same device above and decides which optional
				// controls this model offers.
				if (modelHelper.isSupportEmailNotify()) {
					emailRow.setVisibility(View.VISIBLE);
				} else {
					emailRow.setVisibility(View.GONE);
				}
				if (modelHelper.isSupportAdvancedSetting()) {
					advanceButton.setVisibility(View.VISIBLE);
				} else {
					advanceButton.setVisibility(View.GONE);
				}
			} else {
				// With both boxes disabled, the save path skips sending alert settings.
				emailCheckBox.setEnabled(false);
				eventNotifyCheckBox.setEnabled(false);
			}
		} else if (action.equals("add_device")) {

			// A new device has no session yet, so alert settings cannot be read or sent; scanning
			// a QR code is offered instead.
			emailCheckBox.setEnabled(false);
			eventNotifyCheckBox.setEnabled(false);
			scanQrButton.setVisibility(View.VISIBLE);
		}

	}

	private void bindViews() {
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		saveButton = (Button) findViewById(R.id.btn_save);
		searchButton = (Button) findViewById(R.id.btn_search);
		advanceButton = (Button) findViewById(R.id.btn_advance);
		scanQrButton = (Button) findViewById(R.id.btn_scan_qrcode);
		camNameEdit = (EditText) findViewById(R.id.cam_name);

		devIdEdit = (EditText) findViewById(R.id.dev_id1);

		viewPwdEdit = (EditText) findViewById(R.id.view_pwd);
		eventNotifyCheckBox = (CheckBox) findViewById(R.id.check_event_notify);
		emailCheckBox = (CheckBox) findViewById(R.id.check_email);
		// The email checkbox shows only when the resource set_email_alert_in equals this class's
		// simple name, which lets resources choose the screen that offers it.
		if (getResources().getString(R.string.set_email_alert_in).equals(ActivitySetting.class.getSimpleName())) {
			emailCheckBox.setVisibility(View.VISIBLE);
		} else {
			emailCheckBox.setVisibility(View.GONE);
		}
		emailRow = (TableRow) findViewById(R.id.TableRow_email);
		eventNotifyRow = (TableRow) findViewById(R.id.TableRow_eventnotify);

	}

	/**
	 * Builds the change-password dialog. Ids matching isOvDid get the layout with a three-step
	 * strength bar; other ids get a titled layout with a Cancel button.
	 */
	private void showModifyPasswordDialog() {
		View view = null;
		dialog = new MessageDialog(this);
		ProgressBar safetyBar = null;
		TextView safetyText = null;
		if (isOvDid(device.getDev_id1())) {
			view = View.inflate(this, R.layout.modify_dev_passwd_more_request, null);
			TextView txvForceChangePasswordTitle = ((TextView) view.findViewById(R.id.txvForceChangePasswordTitle));
			txvForceChangePasswordTitle.setText(R.string.setup_new_admin_password_now);
			safetyBar = (ProgressBar) view.findViewById(R.id.pgbPasswordSafety);
			safetyText = (TextView) view.findViewById(R.id.txvPasswordStatus);
			safetyBar.setMax(3);
			// Clearing these window flags lets the dialog's text fields take focus and bring up
			// the soft keyboard.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		} else {
			view = View.inflate(this, R.layout.modify_admin_passwd_with_default_psw, null);
			dialog.setTitle(getResources().getString(R.string.dialog_ModifyAdminPasswd));
			dialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
		}
		dialog.setCustomContent(view);

		final EditText oldPwdEdit = (EditText) view.findViewById(R.id.edtOldPassword);
		final EditText newPwdEdit = (EditText) view.findViewById(R.id.edtNewPassword);
		final EditText confirmPwdEdit = (EditText) view.findViewById(R.id.edtConfirmPassword);

		// safetyBar is non-null only for the isOvDid layout, so the strength watcher and the admin
		// hints apply only there.
		if (safetyBar != null) {
			newPwdEdit.addTextChangedListener(new PasswordStrengthWatcher(this, safetyText, safetyBar));
			oldPwdEdit.setHint(R.string.txtAdminOldPassword);
			newPwdEdit.setHint(R.string.txtAdminNewPassword);
			confirmPwdEdit.setHint(R.string.txtAdminConfirmPassword);
		}

		// OK validates before sending. An empty field or a mismatched confirmation shows a toast
		// and returns without sending. Otherwise the new password goes out and the state moves to
		// MODIFY_ADMIN_PSW_SENDING to await the type 50 reply.
		dialog.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPassword = oldPwdEdit.getText().toString();
				String newPassword = newPwdEdit.getText().toString();
				String confirmPassword = confirmPwdEdit.getText().toString();
				if (oldPassword.length() <= 0 ||
						newPassword.length() <= 0 ||
						confirmPassword.length() <= 0) {
					Toast.makeText(ActivitySetting.this,
							R.string.toast_all_field_can_not_empty,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!newPassword.equals(confirmPassword)) {
					Toast.makeText(ActivitySetting.this,
							R.string.toast_new_and_confirm_psw_not_match,
							Toast.LENGTH_SHORT).show();
					return;
				}
				settingHelper.setAdminPassword(oldPassword, newPassword);
				changeState(AdminPswState.MODIFY_ADMIN_PSW_SENDING);
			}
		});
		// Closing the dialog unlocks the device unless a change request is in flight. In that case
		// the type 50 reply decides whether to unlock.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				switch (adminState) {
					case MODIFY_ADMIN_PSW_SENDING:
						break;
					default:
						unlockAdminPassword();
						break;
				}
			}
		});
		dialog.show();
	}

	/**
	 * Ids for which isOvSerial is true go to one of two advanced screens chosen by the
	 * template_style integer resource (2 picks ActivityScAdvancedSetting); all other devices use
	 * ActivitySettingAdvanced. Request code 10 routes the result back to onActivityResult.
	 */
	private void openAdvancedSettings() {
		Intent intent = new Intent();
		intent.putExtra("P2PDev_index", devIndex);
		if (device != null && device.isOvSerial()) {
			int template_style = getResources().getInteger(R.integer.template_style);
			if (template_style == 2) {
				intent.setClass(ActivitySetting.this, ActivityScAdvancedSetting.class);
			} else {
				intent.setClass(ActivitySetting.this, ActivityScSettingAdvanced.class);
			}
		} else {
			intent.setClass(ActivitySetting.this, ActivitySettingAdvanced.class);
		}
		startActivityForResult(intent, 10);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the focused view's window token to close the soft keyboard before the guide dialog
		// appears.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Consumes pendingAdminPsw: it is cleared before the comparison, so each successful reply
	 * checks it only once. If it equals the device default admin password, the change-password
	 * dialog opens and true is returned so the caller skips advanced settings. A null or
	 * non-default value returns false.
	 */
	private boolean checkPendingDefaultPassword() {
		boolean ret = false;
		if (pendingAdminPsw != null) {
			final String defaultPassword = getString(R.string.device_default_admin_psw);
			String originalPendingAdminPassword = pendingAdminPsw;
			pendingAdminPsw = null;
			if (originalPendingAdminPassword.equals(defaultPassword)) {
				requestModifyAdminPassword();
				ret = true;
			}
		}
		return ret;
	}

	private void unlockAdminPassword() {
		if (device != null) {
			device.snedAuthenticateAdminPasswordUnlock();
		}
	}

	/**
	 * Requires a non-null device; the only caller checks this first.
	 */
	private void refreshViewPassword() {
		viewPwdEdit.setText(device.getView_pwd());
	}

	/**
	 * Prompts for the admin password that unlocks advanced settings. The state becomes
	 * QUERY_ADMIN_PSW once the dialog is showing.
	 */
	private void showAuthAdminPasswordDialog() {
		View view = View.inflate(this, R.layout.auth_admin_passwd, null);
		dialog = new MessageDialog(this);
		dialog.setTitle(getResources().getString(R.string.dialog_AuthAdminPasswd));
		dialog.setCustomContent(view);
		dialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);

		final EditText adminPasswordEdit = (EditText) view.findViewById(R.id.edtAdminPassword);
		final CheckBox autoLoginCheck = (CheckBox) view.findViewById(R.id.check_auto_login);
		if (getResources().getBoolean(R.bool.support_auto_login)) {
			autoLoginCheck.setVisibility(View.VISIBLE);
			autoLoginCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Ticking auto-login with an empty password or the default password shows a
					// toast and toggles the box back. The second callback then sees isChecked
					// false and does nothing. Any other password is saved against the id currently
					// in the id field.
					if (isChecked) {
						if (adminPasswordEdit.getText().toString().isEmpty()) {
							Toast.makeText(ActivitySetting.this, getResources().getString(R.string.toast_all_field_can_not_empty), Toast.LENGTH_SHORT).show();
							autoLoginCheck.toggle();
						} else if (adminPasswordEdit.getText().toString().equals(getResources().getString(R.string.device_default_admin_psw))) {
							Toast.makeText(ActivitySetting.this, getResources().getString(R.string.cannot_use_default_password_for_auto_login), Toast.LENGTH_SHORT).show();
							autoLoginCheck.toggle();
						} else {
							settingHelper.saveAutoLoginParameters(ActivitySetting.this, devIdEdit.getText().toString(), true, adminPasswordEdit.getText().toString());
						}
					}
				}
			});
		} else {
			autoLoginCheck.setVisibility(View.GONE);
		}

		dialog.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String adminPassword = adminPasswordEdit.getText().toString();
				// An empty password only shows a toast. A send that returns a negative value shows
				// a failure message and resets the stored auto-login data. Otherwise the password
				// is kept as pending, and the sending state starts the timer and the progress
				// dialog.
				if (device != null) {
					if (adminPasswordEdit.getText().toString().isEmpty()) {
						Toast.makeText(ActivitySetting.this, getResources().getString(R.string.toast_all_field_can_not_empty), Toast.LENGTH_SHORT).show();
					} else {
						int ret = settingHelper.sendAdminPassword(adminPassword);
						if (ret < 0) {
							// The failure message reuses the same dialog object: it is dismissed,
							// given new content and an OK button, then shown again.
							if (dialog != null && dialog.isShowing()) dialog.dismiss();
							dialog.setContent(getText(R.string.toast_fail_send_admin_passwd));
							dialog.setTitleIcon(android.R.drawable.ic_dialog_alert);
							dialog.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.show();
							settingHelper.initAutoLoginParameters(ActivitySetting.this, devIdEdit.getText().toString());
						} else {
							pendingAdminPsw = adminPassword;
							changeState(AdminPswState.QUERY_ADMIN_PSW_SENDING);
						}
					}
				}
			}
		});
		dialog.show();
		changeState(AdminPswState.QUERY_ADMIN_PSW);
	}

	/**
	 * Offered after adding a device that supports the setup wizard. The name, id and view password
	 * are first put into CameraDeviceStore, where either path can read them.
	 */
	private void showFirstGuideDialog(final String camName) {
		hideKeyboard();
		View view = LayoutInflater.from(this).inflate(getSkipWizardLayout(device), null);
		CameraDeviceStore.setCamName(camName);
		CameraDeviceStore.setDevId(device.getDev_id1());
		CameraDeviceStore.setViewPwd(device.getView_pwd());
		dialog = new MessageDialog(this);
		dialog.setCustomContent(view);
		// Setup opens the wizard and closes this screen without setting a result.
		dialog.setRightButton(getText(R.string.btn_setup), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("isOvSerial", device.isOvSerial());
				intent.setClass(ActivitySetting.this, FirstGuideOnActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// Skip saves through CameraDeviceStore.saveDevice rather than
		// settingHelper.updateDatabase. It then returns to the main screen with the add_camera
		// flag and clears the activities above it.
		dialog.setLeftButton(getText(R.string.btn_skip), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraDeviceStore.saveDevice(ActivitySetting.this);
				Intent intent = new Intent();
				intent.setClass(ActivitySetting.this, ActivityMain.class);
				intent.putExtra("add_camera", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		// Touching outside does not close this dialog, so the user has to choose Setup or Skip.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Returns the formatted id, or null after showing the first failing check. The checks run in
	 * order: empty name, empty id, id shorter than 15 characters, then the id filter, which is
	 * skipped while GlobalFlags.sharedFlag is set. For example, a 10-character id stops at the
	 * 15-character tip.
	 */
	private String validateInput(String name, String devId) {
		Log.d(TAG, "checkUserInputFormat: ");
		if (dialog != null && dialog.isShowing()) dialog.dismiss();
		dialog = new MessageDialog(ActivitySetting.this);
		dialog.setTitle(getText(R.string.tips));
		dialog.setTitleIcon(android.R.drawable.ic_dialog_alert);
		dialog.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (name.length() <= 0) {
			dialog.setContent(getText(R.string.tips_input_camname));
			dialog.show();
			return null;
		}
		if (devId.length() <= 0) {
			dialog.setContent(getText(R.string.tips_input_devid));
			dialog.show();
			return null;
		}
		if (devId.length() < 15) {
			dialog.setContent(getText(R.string.tips_did_15_char));
			dialog.show();
			return null;
		}
		if (!GlobalFlags.sharedFlag) {
			if (!didFilter.isAllowedDid(devId)) {
				dialog.setContent(getText(R.string.tips_invalid_did));
				dialog.show();
				return null;
			}
		}

		// The caller has already trimmed and upper-cased devId; formatting works on its bytes.
		return didFilter.formatDid(devId.getBytes());

	}

	/**
	 * Devices for which isDdv is true get their own skip-wizard layout.
	 */
	private int getSkipWizardLayout(P2PDev device) {
		if (device.isDdv()) {
			return R.layout.skip_wizard_rvdp;
		} else {
			return R.layout.skip_wizard;
		}
	}

	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {

			final String name = camNameEdit.getText().toString().trim();
			// The id is trimmed and upper-cased with the default locale before validation, so the
			// duplicate check and the stored id use that form.
			final String devId = devIdEdit.getText().toString().trim().toUpperCase(Locale.getDefault());

			String formatDid = validateInput(name, devId);

			if (formatDid == null) {
				return;
			}

			// In add mode, an id already present in ActivityMain.devices (compared without case)
			// is rejected before any device object is created.
			if (action.equals("add_device")) {
				for (P2PDev dev : ActivityMain.devices) {
					if (dev.getDev_id1().equalsIgnoreCase(formatDid)) {
						if (dialog != null && dialog.isShowing()) dialog.dismiss();
						dialog = new MessageDialog(ActivitySetting.this);
						dialog.setTitle(getText(R.string.tips));
						dialog.setContent(getText(R.string.tips_same_did));
						dialog.setTitleIcon(android.R.drawable.ic_dialog_alert);
						dialog.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();

						return;
					}
				}
				device = new P2PDev();
			}

			StringBuffer content = new StringBuffer();

			if (action.equals("edit_device")) {
				content.append(getText(R.string.comfirm_update_system));
			} else if (action.equals("add_device")) {
				content.append(getText(R.string.comfirm_save_system));
			}
			String title = null;
			if (action.equals("edit_device")) {
				title = getText(R.string.update).toString();
			} else if (action.equals("add_device")) {
				title = getText(R.string.Save).toString();
			}

			// The device's name, id and view password are updated before the confirmation dialog,
			// so they are already changed when the user answers.
			device.setCam_name(name);

			// needReconnect is set only when the id or the view password differs from the device's
			// current value; a name-only change leaves it false.
			if (!device.getDev_id1().equals(formatDid)) {
				device.setDev_id1(formatDid);
				needReconnect = true;
			}
			if (!device.getView_pwd().equals(viewPwdEdit.getText().toString())) {
				device.setView_pwd(viewPwdEdit.getText().toString());
				needReconnect = true;
			}

			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			dialog = new MessageDialog(ActivitySetting.this);
			dialog.setTitle(title);
			dialog.setContent(content);

			dialog.setLeftButton(getResources().getString(R.string.btn_no), null);
			dialog.setRightButton(getResources().getString(R.string.btn_yes), new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Alert settings are sent only when both boxes are enabled and at least one
					// differs from the device. For example, if email was off and is now checked,
					// the call sends (false, 1, current event flag, the device's JPEG setting).
					if (emailCheckBox.isEnabled() && eventNotifyCheckBox.isEnabled()) {
						if (!((device.isEmailAlert() == emailCheckBox.isChecked()) && (device.isEventNotify() == eventNotifyCheckBox.isChecked()))) {
							int sendEmailAlert = emailCheckBox.isChecked() ? 1 : 0;
							int sendEventNotify = eventNotifyCheckBox.isChecked() ? 1 : 0;
							device.sendIOCtrl_on_off(false, (byte) sendEmailAlert, (byte) sendEventNotify, device.isEmailWithJPEG());
						}
					}

					// A newly added device that reports isOvSerial and wizard support goes to the
					// guide dialog. Every other case is stored through updateDatabase and returned
					// to the caller.
					if (action.equals("add_device") && device.isOvSerial() && device.isSetupWizardSupported()) {
						showFirstGuideDialog(name);
					} else {
						savedDeviceIndex = settingHelper.updateDatabase(ActivitySetting.this, device, name, action, ActivityMain.devices, devIndex);
						returnResultAndFinish();
					}
				}
			});
			dialog.show();
		}
	};

	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		// Guards against overlapping searches. It is set when a search starts and cleared in
		// updateLanResults when results arrive.
		private boolean searchBusy = false;

		public void onClick(View v) {

			if (this.searchBusy == true) {
				return;
			} else {
				this.searchBusy = true;
			}

			LanSearchManager mg = new LanSearchManager();
			mg.setOnSearchListener(new LanSearchManager.OnSearchListener() {

				public void onSearch(LinkedList<SearchLAN_Result> devList) {
					// The search callback builds the result dialog on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							View view = View.inflate(ActivitySetting.this, R.layout.search_dev, null);
							dialog = new MessageDialog(ActivitySetting.this);
							dialog.setTitle(getResources().getString(R.string.title_dlg_search));
							dialog.setCustomContent(view);

							updateLanResults(devList);

							searchResultList = (ListView) view.findViewById(R.id.lstSearchResult);

							// The adapter has no copy of the data; it reads lanResults each time,
							// which updateLanResults has just filled.
							final LanResultAdapter adapter = new LanResultAdapter(dialog.getLayoutInflater());
							searchResultList.setAdapter(adapter);

							searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								// Tapping a result copies its device id into the id field and
								// closes the dialog.
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									SearchLAN_Result p2p_data = lanResults.get(position);
									String devId = p2p_data.getDevId();

									devIdEdit.setText(devId);
									if (dialog != null && dialog.isShowing()) dialog.dismiss();
								}
							});

							searchResultList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

								@Override
								public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
									// A long press only shows the result's IP address in a toast.
									SearchLAN_Result p2p_data = lanResults.get(position);
									String ip = p2p_data.getIPAddr();
									Toast.makeText(ActivitySetting.this, ip, Toast.LENGTH_SHORT).show();
									return false;
								}
							});

							dialog.setLeftButton(getResources().getString(R.string.btn_again), new View.OnClickListener() {

								public void onClick(View v) {

									// "Again" shares the busy guard with the first search and
									// keeps the same adapter, so fresh results replace the list
									// contents in place.
									if (searchBusy == true) {
										return;
									} else {
										searchBusy = true;
									}

									LanSearchManager mgr = new LanSearchManager();
									mgr.setOnSearchListener(new LanSearchManager.OnSearchListener() {
										@Override
										public void onSearch(final LinkedList<SearchLAN_Result> devList) {
											// lanResults is rebuilt on the UI thread just before
											// the adapter is told, so the list always agrees
											// with its data.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													updateLanResults(devList);
													adapter.notifyDataSetChanged();
												}
											});
										}
									});
									mgr.startSearch();

								}
							}, false);
							dialog.setRightButton(getResources().getString(R.string.btn_back), null);
							dialog.show();
						}

						// Rebuilds lanResults from the search list. When the
						// camera_did_filter_enable resource is on, only ids the filter allows are
						// kept, unless GlobalFlags.sharedFlag is set. It also clears searchBusy,
						// so a new search can start once results are shown.
						final void updateLanResults(final LinkedList<SearchLAN_Result> devList) {
							lanResults.clear();
							for (int i = 0; i < devList.size(); i++) {
								String did = devList.get(i).getDevId();
								if (getResources().getBoolean(R.bool.camera_did_filter_enable)) {
									if (GlobalFlags.sharedFlag || didFilter.isAllowedDid(did)) {
										lanResults.add(devList.get(i));
									}
								} else {
									lanResults.add(devList.get(i));
								}
							}
							searchBusy = false;
						}
					});
				}
			});
			mg.startSearch();
		}
	};

	/**
	 * Shows each LAN result's device id. It reads lanResults live, so it must be notified after
	 * the list changes.
	 */
	class LanResultAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public LanResultAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return lanResults.size();
		}

		@Override
		public Object getItem(int position) {
			return lanResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchLAN_Result result = (SearchLAN_Result) getItem(position);

			LanResultHolder holder = null;
			// Reuses recycled rows. The holder kept in the row's tag avoids a new findViewById for
			// every row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_dev_result, null);
				holder = new LanResultHolder();
				holder.devIdView = (TextView) (convertView.findViewById(R.id.did));
				convertView.setTag(holder);
			} else {
				holder = (LanResultHolder) convertView.getTag();
			}

			holder.devIdView.setText(result.getDevId());

			return convertView;
		}

		public final class LanResultHolder {
			public TextView devIdView;
		}
	}

	/**
	 * Long-pressing the search button scans for nearby access points. If Wi-Fi is off, it turns
	 * Wi-Fi on and asks the user to try again.
	 */
	private View.OnLongClickListener wifiSearchLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

			if (wifiManager.isWifiEnabled()) {
				final View wifiResultView = View.inflate(ActivitySetting.this, R.layout.search_dev, null);
				dialog = new MessageDialog(ActivitySetting.this);
				dialog.setTitle("Search Wi-Fi AP");
				dialog.setCustomContent(wifiResultView);
				ListView mWifiListView = (ListView) wifiResultView.findViewById(R.id.lstSearchResult);

				scanResults = settingHelper.scanSoftAP(wifiManager);
				final WifiResultAdapter adapter = new WifiResultAdapter(dialog.getLayoutInflater());
				mWifiListView.setAdapter(adapter);

				mWifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						WifiConfiguration wifiConfig = new WifiConfiguration();
						// WifiConfiguration expects the SSID in double quotes.
						wifiConfig.SSID = "\"" + scanResults.get(position).SSID + "\"";
						wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
						// Follows the WifiConfiguration key rule: a hex string of 64 or more
						// digits is passed raw, and anything else is wrapped in quotes as a
						// passphrase.
						wifiConfig.preSharedKey = "12345678".matches("[0-9A-Fa-f]{64,}") ? "12345678" : '"' + "12345678" + '"';
						// A result of -1 means the update did not apply, so the configuration is
						// added as a new network. In either case the current connection is dropped
						// before switching.
						int network = wifiManager.updateNetwork(wifiConfig);
						if (network != -1) {
							wifiManager.disconnect();
							if (wifiManager.enableNetwork(network, true)) {
								wifiManager.reconnect();
							}
						} else {
							network = wifiManager.addNetwork(wifiConfig);
							wifiManager.disconnect();
							if (network != -1) {
								if (wifiManager.enableNetwork(network, true)) {
									wifiManager.reconnect();
								}
							}
						}
						if (dialog != null && dialog.isShowing()) dialog.dismiss();
					}
				});

				dialog.setLeftButton(getResources().getString(R.string.btn_again), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Rescanning replaces scanResults, and the adapter picks up the new list
						// because it reads the field on every call.
						scanResults = settingHelper.scanSoftAP(wifiManager);
						adapter.notifyDataSetChanged();
					}
				}, false);
				dialog.setRightButton(getResources().getString(R.string.btn_back), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				// Enabling runs on a background thread that polls every 100 ms while the state is
				// ENABLING. Message 1001 then closes the progress dialog; the scan itself is not
				// started automatically.
				wifiProgressDialog = ProgressDialog.show(ActivitySetting.this, "Turn-on WiFi device", "Wait turn-on WiFi device, please try again later.");
				new Thread(new Runnable() {
					@Override
					public void run() {
						wifiManager.setWifiEnabled(true);
						while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
							try {
								Thread.currentThread().sleep(100);
							} catch (InterruptedException e) {
							}
						}
						handler.sendEmptyMessage(1001);
					}
				}).start();
			}
			// Returning true consumes the long press, so the ordinary LAN search click does not
			// also fire.
			return true;
		}
	};

	private WifiManager wifiManager = null;

	/**
	 * Shows the SSID of each scanned access point, reusing the same row layout as the LAN results.
	 */
	private class WifiResultAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public WifiResultAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return scanResults.size();
		}

		@Override
		public Object getItem(int position) {
			return scanResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WifiResultHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_dev_result, null);
				holder = new WifiResultHolder();
				holder.ssidView = (TextView) (convertView.findViewById(R.id.did));
				convertView.setTag(holder);
			} else {
				holder = (WifiResultHolder) convertView.getTag();
			}

			holder.ssidView.setText(scanResults.get(position).SSID);
			return convertView;
		}

		public final class WifiResultHolder {
			public TextView ssidView;
		}
	}

	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	/**
	 * When auto-login is supported and stored for this id, the saved password is sent straight
	 * away without a dialog. pendingAdminPsw stays null on this path, so a success reply opens
	 * advanced settings without the default-password check.
	 */
	private View.OnClickListener advanceClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (getResources().getBoolean(R.bool.support_auto_login) == true) {
				boolean isAutoLogin = settingHelper.getFlagAutoLoginStatus(ActivitySetting.this, devIdEdit.getText().toString());
				if (isAutoLogin) {
					settingHelper.sendAdminPassword(settingHelper.getAdminPassword(ActivitySetting.this, devIdEdit.getText().toString()));
					changeState(AdminPswState.QUERY_ADMIN_PSW_SENDING);
				} else {
					showAuthAdminPasswordDialog();
				}
			} else {
				showAuthAdminPasswordDialog();
			}
		}
	};

	private View.OnClickListener scanQrClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			IntentIntegrator integrator = new IntentIntegrator(ActivitySetting.this);
			// The scan result returns through onActivityResult with request code 0xc0de.
			integrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
		}
	};

	protected void bindListeners() {
		saveButton.setOnClickListener(saveClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		advanceButton.setOnClickListener(advanceClickListener);
		searchButton.setOnClickListener(searchClickListener);
		// The same button runs the LAN search on click and the Wi-Fi scan on long click.
		searchButton.setOnLongClickListener(wifiSearchLongClickListener);
		scanQrButton.setOnClickListener(scanQrClickListener);
	}

	/**
	 * Runs on the UI thread and dispatches on msg.what: IO-control reply types forwarded by
	 * onRecvIOCtrlData, plus 1001 from the Wi-Fi enabling thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] data = null;
			Bundle b = null;
			switch (msg.what) {
				case 0x30:

					// Stops the timeout first without changing adminState, so the switch below
					// still sees the state the reply belongs to.
					changeState(AdminPswState.RECEIVE_AUTH_RESP);

					b = msg.getData();
					if (b != null) {
						data = b.getByteArray("data");
					}

					switch (adminState) {
						// Only a reply to an in-flight query is acted on. data[0] == 0 means
						// success, otherwise data[1] == 0 means a wrong password, and anything
						// else means locked. For example, [0, x] opens advanced settings, [1, 0]
						// reports a wrong password and [1, 1] reports a lock.
						case QUERY_ADMIN_PSW_SENDING:

							if (data[0] == 0) {
								// A default password switches to the change-password dialog.
								// requestModifyAdminPassword moves the state to MODIFY_ADMIN_PSW,
								// which also closes the progress dialog.
								if (checkPendingDefaultPassword()) {
									break;
								} else {
									openAdvancedSettings();
									changeState(AdminPswState.QUERY_ADMIN_PSW_WAS_READY);
								}
							} else if (data[1] == 0) {
								Toast.makeText(ActivitySetting.this,
										R.string.toast_wrong_admin_passwd,
										Toast.LENGTH_SHORT).show();
								// A wrong stored auto-login password is cleared and the user is
								// prompted to type one.
								if (getResources().getBoolean(R.bool.support_auto_login) == true) {
									boolean isAutoLogin = settingHelper.getFlagAutoLoginStatus(ActivitySetting.this, devIdEdit.getText().toString());
									if (isAutoLogin) {
										settingHelper.initAutoLoginParameters(ActivitySetting.this, devIdEdit.getText().toString());
										showAuthAdminPasswordDialog();
									}
								}
								changeState(AdminPswState.QUERY_ADMIN_PSW_WAS_WRONG);
							} else {
								Toast.makeText(ActivitySetting.this,
										R.string.toast_adv_set_locked_by_other_user,
										Toast.LENGTH_SHORT).show();
								changeState(AdminPswState.QUERY_ADMIN_PSW_WAS_LOCK);
							}

							break;
						case MODIFY_ADMIN_PSW:

							changeState(AdminPswState.START);

							break;
						default:
							break;
					}
					break;
				case 18:
					// Reply to the settings query: the checkboxes take the device's values and
					// become enabled, which lets the save path send changes.
					emailCheckBox.setChecked(device.isEmailAlert());
					eventNotifyCheckBox.setChecked(device.isEventNotify());
					emailCheckBox.setEnabled(true);
					eventNotifyCheckBox.setEnabled(true);
					break;

				case 50:

					b = msg.getData();
					if (b != null) {
						data = b.getByteArray("data");
					}

					if (data != null) {
						switch (adminState) {
							case MODIFY_ADMIN_PSW_SENDING:

								// A successful change opens advanced settings after a one-second
								// timer and returns to START. A failure unlocks the device and
								// leaves the state at MODIFY_ADMIN_PSW_SENDING.
								if (data[0] == 0) {
									Toast.makeText(ActivitySetting.this,
											R.string.toast_change_success,
											Toast.LENGTH_SHORT).show();
									(new CountDownTimer(1000, 100) {
										@Override
										public void onTick(long millisUntilFinished) {
										}

										@Override
										public void onFinish() {
											openAdvancedSettings();
										}
									}).start();

									changeState(AdminPswState.START);
								} else {
									unlockAdminPassword();
									Toast.makeText(ActivitySetting.this,
											R.string.toast_wrong_admin_passwd,
											Toast.LENGTH_SHORT).show();
								}

								break;
							default:

								// Replies outside a pending change only report success or failure.
								if (data[0] == 0) {
									Toast.makeText(ActivitySetting.this,
											R.string.toast_change_success,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(ActivitySetting.this,
											R.string.toast_wrong_admin_passwd,
											Toast.LENGTH_SHORT).show();
								}
								break;
						}
					}

					break;

				case 1001:
					// Sent by the Wi-Fi enabling thread once the adapter has left the ENABLING
					// state.
					if (wifiProgressDialog != null && wifiProgressDialog.isShowing())
						wifiProgressDialog.dismiss();
					break;
			}
		}
	};

	/**
	 * Stores the new state (except RECEIVE_AUTH_RESP) and runs its side effects. Entering
	 * QUERY_ADMIN_PSW_SENDING starts the timer and the progress dialog only if the dialog is not
	 * already showing, so a repeated entry does not restart the timer. Cancel and timeout close
	 * both and unlock the device, and every other state closes both if they are open.
	 */
	private void changeState(AdminPswState newState) {
		if (newState != AdminPswState.RECEIVE_AUTH_RESP) {
			adminState = newState;
		}
		switch (newState) {
			case QUERY_ADMIN_PSW_SENDING:
				if (!connectProgressDialog.isShowing()) {
					connectTimer.start();
					connectProgressDialog.show();
				}
				break;
			case QUERY_ADMIN_PSW_WAS_CANCEL:
			case QUERY_ADMIN_PSW_WAS_TIMEOUT:
				if (connectProgressDialog != null && connectProgressDialog.isShowing()) {
					connectTimer.cancel();
					connectProgressDialog.dismiss();
				}
				unlockAdminPassword();
				break;
			case RECEIVE_AUTH_RESP:
				connectTimer.cancel();
				break;
			default:
				if (connectProgressDialog != null && connectProgressDialog.isShowing()) {
					connectTimer.cancel();
					connectProgressDialog.dismiss();
				}
				break;
		}
	}
}
