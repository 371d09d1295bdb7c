/*
 * Lets the user view, add, edit and delete the schedules of one device, picked by the "m_curIndex"
 * intent extra as an index into ActivityMain.devices. ScheduleHelper does the device work and
 * reports back through the OnScheduleHelperListener callbacks, while this activity swaps a list
 * fragment and an item fragment into fragment_container. mode records which screen is shown, and
 * listMode whether the list is in normal or delete mode; both drive the header buttons and the
 * fragment arguments. Reads, creates and deletes run behind a progress dialog whose dismissal
 * redraws the list.
 */
package com.velvalia.schedule;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.schedule.ScheduleHelper;
import com.velvalia.main.ActivityMain;
import com.smartwares.smartwaresview.gcm.R;

public class ActivitySchedule extends FragmentActivity implements
		ScheduleListFragment.ScheduleListListener,
		ScheduleItemFragment.ScheduleItemListener,
		ScheduleHelper.OnScheduleHelperListener {

	/**
	 * SCHEDULE_MAIN is only the starting value of mode. Afterwards mode takes SCHEDULE_LIST or
	 * SCHEDULE_ITEM_SETTING, and listMode takes the two SCHEDULE_LIST_ values.
	 */
	public enum ScheduleState {
		SCHEDULE_MAIN, SCHEDULE_LIST, SCHEDULE_ITEM_SETTING, SCHEDULE_LIST_NORMAL, SCHEDULE_LIST_DELETE,
	}

	private ImageButton backButton, moreInfoButton;
	private TextView deleteText;
	private CheckBox deleteAllCheckBox;

	private P2PDev p2pDevice;
	private ScheduleHelper scheduleHelper;

	private ScheduleState mode = ScheduleState.SCHEDULE_MAIN;
	public ScheduleState listMode = ScheduleState.SCHEDULE_LIST_NORMAL;

	private int scheduleIndex;

	private ProgressDialog progressDialog;
	/**
	 * Set in showProgress; it closes progressDialog after five seconds if the helper has not.
	 */
	private CountDownTimer countDownTimer = null;

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.imgb_back:
				listMode = ScheduleState.SCHEDULE_LIST_NORMAL;

				// Back from the list finishes the activity, and back from the item screen returns
				// to the normal list. While mode is still SCHEDULE_MAIN, it does nothing.
				if (mode.equals(ScheduleState.SCHEDULE_LIST)) {
					finish();
				} else if (mode.equals(ScheduleState.SCHEDULE_ITEM_SETTING)) {
					showList(false, true);
				}
				break;

			case R.id.imgb_more_info:
				if (mode == ScheduleState.SCHEDULE_LIST) {
					listMode = ScheduleState.SCHEDULE_LIST_DELETE;
					showList(false, false);
				}
				break;

			case R.id.txv_delete:
				listMode = ScheduleState.SCHEDULE_LIST_NORMAL;
				// With no items or none marked, this just returns to the normal list. Otherwise
				// deleteSchedule runs behind the progress dialog, and the list is redrawn in
				// normal mode when the dialog closes.
				if (scheduleHelper.getScheduleItemSize() == 0
						|| (!scheduleHelper.isAnyDeletedSchedule())) {
					showList(false, true);
				} else {
					deleteAllCheckBox.setChecked(false);
					showProgress(false, true);

					scheduleHelper.deleteSchedule();
				}
				break;

			case R.id.ckb_delete_all:
				if (mode == ScheduleState.SCHEDULE_LIST) {
					listMode = ScheduleState.SCHEDULE_LIST_DELETE;
					// The checkbox state reaches the list fragment as its isDeleteAll argument.
					if (deleteAllCheckBox.isChecked()) {
						showList(true, false);
					} else {
						showList(false, false);
					}
				}
				break;
			}
		}
	};

	private void bindViews() {

		deleteAllCheckBox = (CheckBox) findViewById(R.id.ckb_delete_all);
		backButton = (ImageButton) findViewById(R.id.imgb_back);
		moreInfoButton = (ImageButton) findViewById(R.id.imgb_more_info);
		deleteText = (TextView) findViewById(R.id.txv_delete);

		backButton.setOnClickListener(clickListener);
		moreInfoButton.setOnClickListener(clickListener);
		deleteText.setOnClickListener(clickListener);
		deleteAllCheckBox.setOnClickListener(clickListener);
	}

	private void readIntentDevice() {
		scheduleIndex = getIntent().getIntExtra("m_curIndex", -1);

		// A negative index, including the default -1 when the extra is missing, returns before the
		// helper is created, leaving p2pDevice and scheduleHelper null.
		if (scheduleIndex < 0) {

			return;
		}

		p2pDevice = ActivityMain.devices.get(scheduleIndex);
		scheduleHelper = new ScheduleHelper(this, p2pDevice);
	}

	@Override
	public void OnScheduleHelper_DisconnectListener() {
		finish();
	}

	@Override
	public void OnScheduleHelper_DismissWaitDialogListener() {
		// listMode is reset before the dismiss because dismissing runs the dialog's
		// OnDismissListener, which calls showList and reads listMode.
		listMode = ScheduleState.SCHEDULE_LIST_NORMAL;
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		if (countDownTimer != null) {
			countDownTimer.cancel();

		}
	}

	public ScheduleHelper getScheduleHelper() {
		return scheduleHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		readIntentDevice();

		setContentView(R.layout.schedule_main);

		bindViews();
		// When the dialog closes, the list appears without delete-all and with switches enabled.
		showProgress(false, true);
		// The read is started after the progress dialog, so the helper can dismiss the dialog
		// once the read completes.
		scheduleHelper.readAllSchedulesStatus();
	}

	@Override
	protected void onDestroy() {

		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		// Cancelling the timer keeps its onFinish from running after the activity is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		scheduleHelper.stopScheduleHelper();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the normal list finishes here; the event is passed on to the superclass in
			// every case.
			if (mode == ScheduleState.SCHEDULE_LIST) {
				if (listMode == ScheduleState.SCHEDULE_LIST_NORMAL) {
					finish();
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void showItemSettings(int currSelectedItem) {

		// Only the back button stays visible on the item screen.
		mode = ScheduleState.SCHEDULE_ITEM_SETTING;
		deleteAllCheckBox.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.VISIBLE);
		moreInfoButton.setVisibility(View.INVISIBLE);
		deleteText.setVisibility(View.INVISIBLE);

		Fragment newFrag = new ScheduleItemFragment();
		Bundle args = new Bundle();

		args.putInt("ScheduleItemPos", currSelectedItem);

		newFrag.setArguments(args);

		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		transaction.replace(R.id.fragment_container, newFrag);
		// The item screen goes on the back stack, and the list does not. commitAllowingStateLoss
		// lets the commit go ahead even after the activity state has been saved.
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onAddClick() {
		listMode = ScheduleState.SCHEDULE_LIST_NORMAL;

		scheduleHelper.getScheduleItemSize();
		// A new item's position equals the current count: with 3 schedules it is 3, which onSave
		// treats as a create.
		int currSelectedItem = scheduleHelper.getScheduleItemSize();
		showItemSettings(currSelectedItem);
	}

	private void showList(boolean bDeleteAll, boolean showSwitchEnable) {

		mode = ScheduleState.SCHEDULE_LIST;
		// Normal mode shows back and more-info; delete mode shows the delete-all checkbox and the
		// delete text instead.
		if (listMode == ScheduleState.SCHEDULE_LIST_NORMAL) {
			deleteAllCheckBox.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.VISIBLE);
			moreInfoButton.setVisibility(View.VISIBLE);
			deleteText.setVisibility(View.INVISIBLE);
		} else if (listMode == ScheduleState.SCHEDULE_LIST_DELETE) {
			deleteAllCheckBox.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.INVISIBLE);
			moreInfoButton.setVisibility(View.INVISIBLE);
			deleteText.setVisibility(View.VISIBLE);
		}

		Fragment newFrag = new ScheduleListFragment();
		Bundle args = new Bundle();

		args.putBoolean("isDeleteMode",
				(listMode == ScheduleState.SCHEDULE_LIST_DELETE));

		args.putBoolean("isDeleteAll", bDeleteAll);

		args.putBoolean("showSwitchEnable", showSwitchEnable);

		newFrag.setArguments(args);

		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		transaction.replace(R.id.fragment_container, newFrag);
		transaction.commitAllowingStateLoss();
	}

	private void showProgress(final boolean bDeleteAll,
			final boolean showSwitchEnable) {

		// The early return stops a second dialog and timer from starting while one is showing.
		if (progressDialog != null && progressDialog.isShowing()) {
			return;
		}

		// A fallback: after 5 s it dismisses the dialog, which also runs the OnDismissListener and
		// shows the list.
		countDownTimer = new CountDownTimer(5 * 1000, 5 * 1000) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
		}.start();

		// The last argument makes the dialog non-cancelable, so only the helper callback or the
		// timer closes it.
		progressDialog = ProgressDialog.show(ActivitySchedule.this,
				getString(R.string.btn_load), getString(R.string.btn_load)
						+ "...", true, false);

		// The two flags are captured here, so the list shown after dismissal uses the values from
		// this call.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				showList(bDeleteAll, showSwitchEnable);
			}
		});
		progressDialog.show();
	}

	@Override
	public void onItemClick(int currSelectedItem) {
		listMode = ScheduleState.SCHEDULE_LIST_NORMAL;
		showItemSettings(currSelectedItem);
	}

	@Override
	public void onCancel() {
		listMode = ScheduleState.SCHEDULE_LIST_NORMAL;

		showList(false, true);
	}

	@Override
	public void setItemDeleteChecked(int index, boolean bChecked) {
		listMode = ScheduleState.SCHEDULE_LIST_NORMAL;
		// Marks stored in the helper are what isAnyDeletedSchedule checks when the delete text is
		// clicked.
		scheduleHelper.setDeleteScheduleList(index, bChecked);
	}

	@Override
	public void onSave(int index, int startHour, int stopHour, String alarmName,
			int wdTime, int event) {
		listMode = ScheduleState.SCHEDULE_LIST_NORMAL;

		// An index equal to the count creates a schedule with enable value 1 behind the progress
		// dialog. A smaller index updates in place, keeps the current enable state and shows the
		// list at once. A larger index does nothing.
		if (index == scheduleHelper.getScheduleItemSize()) {
			showProgress(false, true);
			scheduleHelper.createSchedule(startHour, stopHour, alarmName,
					wdTime, 1, event);
		} else if (index < scheduleHelper.getScheduleItemSize()) {
			scheduleHelper.updateSchedule(index, startHour, stopHour,
					alarmName, wdTime, scheduleHelper.getEnable(index), event);
			showList(false, true);
		}
	}
}
