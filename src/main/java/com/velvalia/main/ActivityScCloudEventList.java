/*
 * Lists a camera's cloud-drive events inside a chosen time window and lets the user play, download
 * or delete them. A search is a chain of drive callbacks. searchByTime calls initDrive,
 * OnInitSuccess asks for the device's folder, and OnGetFolderSuccess lists the files between
 * startTime and endTime. OnGetFileSuccess then turns video and image entries into CloudEvent rows
 * in the shared synchronized events list, which EventAdapter renders. Select mode swaps the
 * toolbar for batch delete, and the delete runs on a worker thread. A download passes through a
 * mobile-network prompt and a storage check, then shows a progress dialog that a one-second
 * TimerRefresh updates with speed samples.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lorsatec.sdk.cloud.drive.DriveObject;
import com.lorsatec.sdk.cloud.drive.JswDriveFileEnum;
import com.lorsatec.sdk.cloud.drive.JswDriveFileInfo;
import com.lorsatec.sdk.cloud.drive.JswDriveFolderInfo;
import com.lorsatec.sdk.cloud.drive.JswDriveManager;
import com.lorsatec.sdk.cloud.drive.OnJswDriveListener;
import com.lorsatec.sdk.general.DateFormat;
import com.lorsatec.sdk.general.TimerRefresh;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.ui.CompatDatePickerDialog;
import com.lorsatec.sdk.ui.CompatTimePickerDialog;
import com.smartwares.smartwaresview.gcm.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Event list page for events stored on a cloud drive.
 */
public class ActivityScCloudEventList extends Activity implements TimerRefresh.IUpdate, OnJswDriveListener {

	/**
	 * Set in onCreate; the picker dialogs, the progress dialog and the shared-preferences lookups
	 * use it as their Context, so it must be set before any of those run.
	 */
	private static ActivityScCloudEventList instance = null;
	private String tag = ActivityScCloudEventList.class.getSimpleName();

	private LinearLayout barLayout;

	private ImageButton searchButton;
	private ImageButton delRecFileButton;
	private ImageButton delConfirmButton;
	private ImageButton delCancelButton;
	private ImageButton delSelAllButton;

	private Button startDateButton;
	private Button startTimeButton;
	private Button endDateButton;
	private Button endTimeButton;
	private Calendar startCalendar;
	private Calendar endCalendar;

	private View footerView = null;

	private TextView filterText;
	private ListView eventList = null;
	private MessageDialog currentDialog;
	private ProgressDialog deleteDialog = null;
	private ProgressDialog downloadDialog = null;

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

	/**
	 * Both flags are volatile because the delete thread and the UI thread both touch them.
	 * selectMode picks checkbox or download link in getView. selectAll flips on each Select All
	 * press and is cleared when any box is unchecked.
	 */
	private volatile boolean selectMode = false;
	private volatile boolean selectAll = false;

	/**
	 * Read from the "P2PDev_index" extra and -1 when absent; onCreate finishes the activity unless
	 * it indexes ActivityMain.devices.
	 */
	private int cameraIndex = -1;
	private int timerTicks = 0;
	/**
	 * Read only by the remaining-time estimate in updateDownloadSpeed.
	 */
	private int totalSize = 0;
	/**
	 * The search window in milliseconds, saved by searchByTime and used later by
	 * OnGetFolderSuccess, since the folder lookup happens in between.
	 */
	private long startTime = 0L;
	private long endTime = 0L;

	/**
	 * Speed bookkeeping. bytesInInterval counts progress callbacks since the last timer tick, and
	 * bytesBefore sums all counted callbacks. speedSum and sampleCount give the running average.
	 * showDownloadProgressDialog resets the last three.
	 */
	private long bytesInInterval = 0L;
	private long bytesBefore = 0L;
	private long speedSum = 0L;
	private long sampleCount = 0L;

	private P2PDev device = null;
	private DriveObject driveObject;
	private EventAdapter adapter;
	/**
	 * Set by a row's download link; startDownloadFile and showDownloadProgressDialog both
	 * dereference it, so it must be assigned before either runs.
	 */
	private CloudEvent selectedEvent = null;

	/**
	 * Calls onTimerUpdate back on each tick. It is started at 1000 ms when the download dialog
	 * opens and stopped by the dialog's Cancel button or by dismissDownloadDialog.
	 */
	private TimerRefresh refreshTimer = new TimerRefresh(this);
	/**
	 * Reacquired in searchByTime and in startDownloadFile for the current binding drive, and each
	 * time this activity is set as its listener so all drive callbacks land here.
	 */
	private JswDriveManager driveManager = null; 
	/**
	 * Shared by the UI thread, the drive callbacks and the delete thread; the synchronized wrapper
	 * makes single calls such as add, get, remove and clear atomic.
	 */
	private List<CloudEvent> events = Collections.synchronizedList(new LinkedList<CloudEvent>());
	/**
	 * Produces fourteen digits (year, month, day, 24-hour hour, minute, second) for download file
	 * names.
	 */
	private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

	/**
	 * A row tap opens ActivityScPlayBack with the event's fields. The position guard ignores taps
	 * on the loading footer, whose position equals events.size().
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			System.out.println("listViewOnItemClickListener");
			if (events.size() == 0 || (events.size() <= position)) return;
			CloudEvent sse = events.get(position);
			Intent intent = new Intent();
			intent.putExtra("index", cameraIndex);
			intent.putExtra("time", sse.time);
			intent.putExtra("url", sse.downloadUrl);
			intent.putExtra("eventType", sse.type);
			intent.putExtra("photoNumber", sse.photoNumber);

			// When the local copy exists, its path is passed with type 3; otherwise type 2 is sent
			// and only the download URL identifies the file.
			if (isFileDownloaded(sse.time, sse.type, sse.photoNumber)) {
				intent.putExtra("filePath", device.getCloudFilePath(sse.time, sse.type, sse.photoNumber));
				intent.putExtra("type", 3);

			} else {
				intent.putExtra("type", 2);
			}

			intent.putExtra("bindingDrive", driveObject.getBindingDrive());
			intent.setClass(ActivityScCloudEventList.this, ActivityScPlayBack.class);
			startActivity(intent);
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (events.size() == 0 || (events.size() <= view.getCount() - 1)) {
				return;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			System.out.println("searchOnClickListene");
			showSearchDialog();
		}
	};

	private View.OnClickListener startDateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CompatDatePickerDialog dateTimePickerDialog = new CompatDatePickerDialog(
					instance, 
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker datePicker, int year, int month, int day) {
							// Calendar.set(year, month, day) keeps the hour and minute already
							// chosen; DatePicker months are zero-based, as Calendar expects.
							startCalendar.set(year, month, day);
							startDateButton.setText(dateFormat.format(startCalendar.getTime()));
						}
					}, 
					startCalendar.get(Calendar.YEAR), 
					startCalendar.get(Calendar.MONTH), 
					startCalendar.get(Calendar.DATE));
			dateTimePickerDialog.show();
		}
	};

	private View.OnClickListener startTimeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CompatTimePickerDialog dateTimePickerDialog = new CompatTimePickerDialog(
					instance, 
					new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hour, int minute) {
							// Seconds and milliseconds are zeroed so the window starts on exactly
							// the minute shown on the button, not a leftover second count from
							// when the calendar was created.
							startCalendar.set(Calendar.HOUR_OF_DAY, hour);
							startCalendar.set(Calendar.MINUTE, minute);
							startCalendar.set(Calendar.SECOND, 0);
							startCalendar.set(Calendar.MILLISECOND, 0);
							startTimeButton.setText(timeFormat.format(startCalendar.getTime()));
						}
					}, 
					startCalendar.get(Calendar.HOUR_OF_DAY), 
					startCalendar.get(Calendar.MINUTE), 
					true);
			dateTimePickerDialog.show();
		}
	};

	private View.OnClickListener endDateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CompatDatePickerDialog dateTimePickerDialog = new CompatDatePickerDialog(
					instance, 
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker datePicker, int year, int month, int day) {
							endCalendar.set(year, month, day);
							endDateButton.setText(dateFormat.format(endCalendar.getTime()));
						}
					}, 
					endCalendar.get(Calendar.YEAR), 
					endCalendar.get(Calendar.MONTH), 
					endCalendar.get(Calendar.DATE));
			dateTimePickerDialog.show();
		}
	};

	private View.OnClickListener endTimeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CompatTimePickerDialog dateTimePickerDialog = new CompatTimePickerDialog(
					instance,
					new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hour, int minute) {
							// Same zeroing as the start time, so a window such as 13:30 to 14:30
							// covers whole minutes at both ends.
							endCalendar.set(Calendar.HOUR_OF_DAY, hour);
							endCalendar.set(Calendar.MINUTE, minute);
							endCalendar.set(Calendar.SECOND, 0);
							endCalendar.set(Calendar.MILLISECOND, 0);
							endTimeButton.setText(timeFormat.format(endCalendar.getTime()));
						}
					}, 
					endCalendar.get(Calendar.HOUR_OF_DAY), 
					endCalendar.get(Calendar.MINUTE), 
					true);
			dateTimePickerDialog.show();
		}
	};

	private View.OnClickListener selectModeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Entering select mode only changes the toolbar and row layout; no event is selected
			// yet.
			selectMode = true;
			setSelectMode(selectMode);
		}
	};

	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(tag, "onClick: ");
			// Scans for any selected event first, so an empty selection only shows a toast and
			// never opens the confirmation dialog.
			boolean hasSelectedEv = false;
			Iterator<CloudEvent> it = events.iterator();
			while(it.hasNext()) {
				CloudEvent sse = it.next(); 
				if (sse.selected) {
					hasSelectedEv = true;
					break;
				}
			}
			if (!hasSelectedEv) {
				Toast.makeText(ActivityScCloudEventList.this, getText(R.string.tips_sel_events), Toast.LENGTH_SHORT).show();
				return;
			}

			currentDialog = new MessageDialog(ActivityScCloudEventList.this);
			currentDialog.setContent(getText(R.string.tips_del_events));
			currentDialog.setRightButton(getText(R.string.btn_yes), new View.OnClickListener() {
				public void onClick(View v) {
					Log.d("JswEvent", "Confirm to delete");
					showDeletingDialog();
					// Deletion runs off the UI thread because deleteSelectedFiles issues one drive
					// delete per event; that method returns to the UI thread itself to refresh the
					// list.
					new Thread(new Runnable() {
						public void run() {
							deleteSelectedFiles();
						}
					}).start();
				}
			});
			currentDialog.setLeftButton(getText(R.string.btn_no), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Answering no leaves select mode, and setSelectMode(false) also clears every
					// selection.
					selectMode = false;
					setSelectMode(selectMode);
				}
			});

			currentDialog.show();
		}
	};

	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectMode = false;
			setSelectMode(selectMode);
		}
	};

	private View.OnClickListener selectAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggling applies one value to every event, so a second press deselects everything
			// even if some boxes were set by hand.
			selectAll = !selectAll;
			Iterator<CloudEvent> it = events.iterator();
			while(it.hasNext()) {
				CloudEvent sse = it.next(); 
				sse.selected = selectAll;
			}
			System.out.println("delSelAllOnClickListener, m_bSelAll=" + selectAll);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void OnDownloadFinish(String fileName) {
		// Refreshing the list makes the finished row turn bold red, because getView checks
		// isFileDownloaded again.
		adapter.notifyDataSetChanged();
		dismissDownloadDialog();
		// The toast shows the folder with the external-storage root stripped, so a folder under
		// that root is shown as a path relative to it.
		String path = device.getCloudFolderPath().replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
		Toast.makeText(this, getText(R.string.playback_download_success) + path, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void OnDownloadProgress(int process) {
		// Progress is counted only while the dialog exists; after onPause or dismissal nulls it,
		// callbacks change nothing.
		if (downloadDialog != null)	{
			downloadDialog.setProgress(process);
			addProgressCount();
		}
	}

	@Override
	public void OnGetFileFail(int ret) {
		Log.d("JswEvent", "get drive file fail");
		showNoEventToast();
	}

	@Override
	public void OnGetFileSuccess(List<JswDriveFileInfo> fileInfo) {
		// Only VIDEO and IMAGE entries become events. VIDEO maps to type 0 and IMAGE to type 1,
		// and every event gets channel 0. Images carry their photo number, while videos keep the
		// default of 1.
		for (int i = 0; i < fileInfo.size(); i++){
			JswDriveFileInfo fileInfoTmp = fileInfo.get(i);
			if (fileInfoTmp.getType() == JswDriveFileEnum.VIDEO ||
					fileInfoTmp.getType() == JswDriveFileEnum.IMAGE ) {
				CloudEvent sse; 
				long evTime = fileInfoTmp.getDateTime();
				Log.d("JswEvent", "Event Time is " + evTime);
				int evType = 0;
				if (fileInfoTmp.getType() == JswDriveFileEnum.VIDEO)
					evType = 0;
				else
					evType = 1;

				if (fileInfoTmp.getType() == JswDriveFileEnum.VIDEO)
					sse = new CloudEvent(0, evType, evTime, 0, fileInfoTmp.getDownloadUrl(), fileInfoTmp.getThumbUrl(), fileInfoTmp.getId());
				else {
					int photoNumber = fileInfoTmp.getPhotoNumber();
					sse = new CloudEvent(0, evType, evTime, 0, fileInfoTmp.getDownloadUrl(), fileInfoTmp.getThumbUrl(), fileInfoTmp.getId(), photoNumber);
				}

				// Appends to the list that searchByTime cleared, so results from one search never
				// mix with the previous one.
				events.add(sse);
			}

			Log.d("JswEvent", "File Info DID=" + fileInfoTmp.getTitle());
		}


		// An empty result goes through the same toast path as the failure callbacks, which also
		// re-enables search and removes the footer.
		if (events == null || events.isEmpty()) {
			showNoEventToast();
		} else {
			// The list and footer are changed on the UI thread, since this callback touches views
			// and the adapter.
			runOnUiThread(new Runnable() {
				public void run() {
					eventList.removeFooterView(footerView);
					searchButton.setEnabled(true);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void OnGetFolderFail(int ret) {
		Log.d("JswEvent", "get drive folder fail");
		showNoEventToast();
	}

	@Override
	public void OnGetFolderSuccess(JswDriveFolderInfo folderInfo) {
		Log.d("JswEvent", "Target DID=" + device.getDev_id1());
		// Second step of the chain: the folder found for the device is listed for files inside the
		// saved window.
		driveManager.getDriveFiles(folderInfo, startTime, endTime);
	}

	@Override
	public void OnInitFail(int ret) {
		Log.d("JswEvent", "Init drivefail");
		showNoEventToast();
	}

	@Override
	public void OnInitSuccess() {
		Log.d("JswEvent", "Init drive success");
		// First callback after initDrive; the folder is looked up by the device's getDev_id1
		// value.
		driveManager.getDriveFolder(device.getDev_id1());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_view);
		// Keeps the screen on while this page is showing.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		instance = this;

		adapter = new EventAdapter(this);
		eventList = (ListView) findViewById(R.id.lstEventList);
		eventList.setOnItemClickListener(itemClickListener);
		eventList.setOnScrollListener(scrollListener);
		eventList.setAdapter(adapter);

		barLayout = (LinearLayout) findViewById(R.id.layout_bar_text);

		searchButton = (ImageButton) findViewById(R.id.search_btn);
		delRecFileButton = (ImageButton) findViewById(R.id.del_recfile_btn);
		delConfirmButton = (ImageButton) findViewById(R.id.del_confirm_btn);
		delCancelButton = (ImageButton) findViewById(R.id.del_cancel_btn);
		delSelAllButton = (ImageButton) findViewById(R.id.del_selall_btn);

		searchButton.setOnClickListener(searchClickListener);
		delRecFileButton.setOnClickListener(selectModeClickListener);
		delConfirmButton.setOnClickListener(deleteClickListener);
		delCancelButton.setOnClickListener(cancelClickListener);
		delSelAllButton.setOnClickListener(selectAllClickListener);

		// The loading row; searchByTime adds it, and it is removed when results or a failure
		// arrive.
		footerView = getLayoutInflater().inflate(R.layout.loading_grid, null);
		TextView sysName = (TextView) findViewById(R.id.txt_system_name);
		filterText = (TextView) findViewById(R.id.txt_filter);
		Intent intent = getIntent();
		cameraIndex = intent.getIntExtra("P2PDev_index", -1);
		driveObject = (DriveObject)intent.getSerializableExtra("DriveObject");
		// A missing or out-of-range index finishes the activity before device is used.
		if (cameraIndex < 0 || ActivityMain.devices.size() <= cameraIndex) {
			finish();
			return;
		}

		device = ActivityMain.devices.get(cameraIndex);
		sysName.setText(new StringBuffer(device.getCam_name()).append('(').append(device.getDev_id1()).append(')').toString());

		// Binding type 0 opens the filter dialog at once. Type -2 swaps in the no-cloud-storage
		// layout, and any other value swaps in the no-connection layout. In both of those cases
		// search and delete are disabled.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(driveObject.getBindingType() == 0) {
					showSearchDialog();
				} else {
					View targetView = null;
					int noLayout = 0;
					if(driveObject.getBindingType() == -2) {
						targetView = (View)findViewById(R.id.noCloudStorage);
						noLayout = getNoCloudStorageLayout(device);
					} else {
						targetView = (View)findViewById(R.id.noConnectionDetected);
						noLayout = getNoConnectionLayout(device);
					}
					replaceViewLayout(targetView, noLayout);
					targetView.setVisibility(View.VISIBLE);

					searchButton.setEnabled(false);
					delRecFileButton.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing and nulling both dialogs means later progress or delete callbacks find null
		// and skip their dialog updates.
		dismissProgressDialogs();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is refreshed on return so rows downloaded elsewhere, for example from the
		// playback screen, show as downloaded.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onTimerUpdate() {
		timerTicks++;
		// Any count modulo 1 is 0, so every one-second tick resets the counter and samples speed
		// with an interval of 1.
		if (timerTicks % 1 == 0) {
			timerTicks = 0;
			updateDownloadSpeed(1);
		}
	}


	private void dismissProgressDialogs() {
		if (deleteDialog != null) {
			deleteDialog.dismiss();
			deleteDialog = null;
		}
		if (downloadDialog != null) {
			downloadDialog.dismiss();
			downloadDialog = null;
		}
	}

	private void deleteSelectedFiles() {
		Log.d("JswEvent", "Start delete files");
		// Selected events are collected first and removed after the loop, because removing from
		// events while its iterator is open would throw ConcurrentModificationException.
		final List<CloudEvent> fileDel = Collections.synchronizedList(new LinkedList<CloudEvent>());

		Iterator<CloudEvent> selIt = events.iterator();
		while (selIt.hasNext()) {
			CloudEvent sse = selIt.next();
			if (sse.selected) {
				Log.d("JswEvent", "delete file " + sse.fileId);
				fileDel.add(sse);
				// Each drive delete is issued as the selection is found; rows are removed from the
				// list afterwards without waiting for any delete result.
				driveManager.deleteDriveFile(sse.fileId);
			}
		}

		// UI work is posted back to the main thread: refreshing the list, closing the deleting
		// dialog and leaving select mode, which also clears selections.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Iterator<CloudEvent> it = fileDel.iterator();
				while(it.hasNext())
					events.remove(it.next());
				adapter.notifyDataSetChanged();
				if (deleteDialog != null)
					dismissDeleteDialog();
				selectMode = false;
				setSelectMode(selectMode);
			}
		});
	}

	private void startDownloadFile() {
		// Reacquires the manager for the event's binding drive, so download callbacks reach this
		// activity even when no search ran first.
		driveManager = JswDriveManager.getInstatnce(this, driveObject.getBindingDrive());
		driveManager.setListener(this);
		String fileName = null;
		// A null zone makes formatTime use the default-zone calendar, giving a local-time stamp
		// for the file name.
		String timeFormat = formatTime(selectedEvent.time, null);
		JswDriveFileInfo fileInfo; 

		if (selectedEvent.type == 1) {
			fileInfo = new JswDriveFileInfo("photo_" + timeFormat, "", selectedEvent.downloadUrl, "", JswDriveFileEnum.IMAGE);
		} else {
			fileInfo = new JswDriveFileInfo("video_" + timeFormat, "", selectedEvent.downloadUrl, "", JswDriveFileEnum.VIDEO);
		}
		
		String folderPath = device.getCloudFolderPath();
		File file = new File(folderPath);
		// Creates the device's cloud folder on first download; a SecurityException ends the method
		// before any download starts.
		if (!file.exists()) {
			try {
				file.mkdirs();
			} catch (SecurityException e) {
				return;
			}
		}
		
		// Photos become folder/photo_STAMP-N.jpg with their photo number. For example, photo
		// number 2 gives a name ending in -2.jpg, so photos from one event do not overwrite each
		// other. Videos become folder/video_STAMP.mp4.
		if(selectedEvent.type == 1) {
			fileName = folderPath + "/" + fileInfo.getTitle() + "-" + selectedEvent.photoNumber + ".jpg"; 
		} else {
			fileName = folderPath + "/" + fileInfo.getTitle() + ".mp4"; 
		}

		driveManager.startDownloadFile(fileName, fileInfo);
	}

	private String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// Null means no active network; the download listener compares the result with "mobile"
		// without regard to case, so null never matches.
		return networkInfo != null ? networkInfo.getTypeName() : null;
	}

	private void showSearchDialog() {
		Log.d(tag, "searchDialog: ");
		View view = View.inflate(this, R.layout.event_search, null);
		currentDialog = new MessageDialog(this);
		currentDialog.setTitle(this.getResources().getString(R.string.dialog_event_filter));
		currentDialog.setCustomContent(view);
		currentDialog.setCancelable(false);
		currentDialog.setLeftButton(getText(R.string.btn_cancel), null);
		currentDialog.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
			public void onClick(View view) {
				// Rejects a start later than the end; equal times are allowed and pass through to
				// the search.
				if (startCalendar.getTimeInMillis() > endCalendar.getTimeInMillis()) {
					Toast.makeText(ActivityScCloudEventList.this, getText(R.string.tips_start_time_must_occur_earlier_than_stop_time).toString(), Toast.LENGTH_SHORT).show();
				} else {
					filterText.setText(
							dateFormat.format(startCalendar.getTime()) + " " + 
							timeFormat.format(startCalendar.getTime()) + "~" + 
							dateFormat.format(endCalendar.getTime()) + " " + 
							timeFormat.format(endCalendar.getTime()));

					// getTimeInMillis has already been computed by the comparison above, and
					// switching the zone keeps that instant, so the window passed on is what the
					// user picked in local time.
					startCalendar.setTimeZone(TimeZone.getTimeZone("gmt"));
					endCalendar.setTimeZone(TimeZone.getTimeZone("gmt"));

					// Channel 0 is always passed; the spinner's choice is not read here.
					searchByTime(
							startCalendar.getTimeInMillis(),
							endCalendar.getTimeInMillis(),
							0);
				}
			}
		});

		Spinner spin = (Spinner) view.findViewById(R.id.spinner_cam_index);
		startDateButton = (Button) view.findViewById(R.id.btn_event_startdate);
		startTimeButton = (Button) view.findViewById(R.id.btn_event_starttime);
		endDateButton = (Button) view.findViewById(R.id.btn_event_enddate);
		endTimeButton = (Button) view.findViewById(R.id.btn_event_endtime);

		startDateButton.setOnClickListener(startDateClickListener);
		startTimeButton.setOnClickListener(startTimeClickListener);
		endDateButton.setOnClickListener(endDateClickListener);
		endTimeButton.setOnClickListener(endTimeClickListener);

		// Fresh calendars each time the dialog opens, so the window resets to the last hour. For
		// example, opening at 14:30 local time gives 13:30 to 14:30.
		startCalendar = Calendar.getInstance(TimeZone.getDefault());
		endCalendar = Calendar.getInstance(TimeZone.getDefault());
		startCalendar.add(Calendar.HOUR, -1);

		startDateButton.setText(dateFormat.format(startCalendar.getTime()));
		startTimeButton.setText(timeFormat.format(startCalendar.getTime()));
		endDateButton.setText(dateFormat.format(endCalendar.getTime()));
		endTimeButton.setText(timeFormat.format(endCalendar.getTime()));


		// The camera spinner is shown only when getParam().getModel() returns 2.
		if (device.getParam().getModel() == 2) {
			spin.setVisibility(View.VISIBLE);
		} else {
			spin.setVisibility(View.GONE);
		}

		String[] strs = new String[] { "Camera 1", "Camera 2", "Camera 3", "Camera 4" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter);
		currentDialog.show();
	}

	private void showDownloadProgressDialog() {
		// Any earlier download dialog is dismissed so only one progress dialog is ever open.
		if(downloadDialog != null)
			downloadDialog.dismiss();

		downloadDialog = new ProgressDialog(instance);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		int titleID = (selectedEvent.type == 0) ? R.string.dialog_video_download : R.string.dialog_photo_download;
		downloadDialog.setTitle(titleID);
		downloadDialog.setCancelable(false);
		downloadDialog.setProgress(0);
		// Cancel stops the speed timer and the drive download; the non-cancelable dialog closes
		// through this button.
		downloadDialog.setButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				refreshTimer.stopTimer();
				driveManager.stopDownloadFile();
			}
		});
		downloadDialog.setMessage(getResources().getString(R.string.tips_waiting));
		downloadDialog.show();

		// Speed counters restart with each download so the average and remaining time reflect only
		// this file.
		timerTicks = 0;
		bytesBefore = 0L;
		speedSum = 0L;
		sampleCount = 0L;
		refreshTimer.startTimer(1000);

	}

	private void showNoEventToast() {
		// Wrapped in runOnUiThread so the failure callbacks and the empty-result path can all call
		// it; it re-enables search and drops the loading footer.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				searchButton.setEnabled(true);
				eventList.removeFooterView(footerView);
				Toast.makeText(ActivityScCloudEventList.this, getText(R.string.toast_search_no_event), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showDeletingDialog() {
		deleteDialog = null;
		// The returned dialog is kept so dismissDeleteDialog and dismissProgressDialogs can close
		// it.
		deleteDialog = ProgressDialog.show(this, "", getText(R.string.tips_deleting));
		System.out.println("ProgressDialog.show");
	}

	private void startDownloadIfMounted() {
		// A download starts only when external storage is mounted; otherwise a toast is shown and
		// neither the download nor its dialog starts.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			startDownloadFile();
			showDownloadProgressDialog();
		} else {
			Toast.makeText(this, R.string.tips_save1, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Synchronized on the activity, like dismissDeleteDialog and the update block in
	 * updateDownloadSpeed, so dialog teardown and speed updates do not interleave.
	 */
	private synchronized void dismissDownloadDialog() {
		if (downloadDialog != null) {
			downloadDialog.dismiss();
			downloadDialog = null;
		}
		refreshTimer.stopTimer();
	}

	private synchronized void dismissDeleteDialog() {
		if (deleteDialog != null) {
			deleteDialog.dismiss();
			deleteDialog = null;
		}
	}


	private void showMobileDownloadTip() {
		View view = View.inflate(this, R.layout.check_box, null);
		currentDialog = new MessageDialog(this);

		currentDialog.setCustomContent(view);
		currentDialog.setCancelable(false);

		TextView tips = (TextView) view.findViewById(R.id.textView_alert_msg);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox_dontShowAgain);

		checkBox.setText(R.string.tips_dont_show_again);
		tips.setText(R.string.tips_mobile_download);
		// Every change writes "mobile_download" into the "tips" preferences. The download listener
		// reads that value, so the prompt stops appearing only while the box was left checked.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences sharedPreferences = instance.getSharedPreferences("tips", 0);
				SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
				sharedEditor.putBoolean("mobile_download", isChecked);
				sharedEditor.commit();
			}
		});

		currentDialog.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK continues with the normal storage check and download; Cancel closes the
				// dialog and nothing starts.
				startDownloadIfMounted();
			}
		});
		currentDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
		currentDialog.show();
	}

	private int getNoConnectionLayout(P2PDev dev) {
		// isDdv picks the _rvdp variant of the layout.
		return (dev.isDdv() ? R.layout.sc_no_connection_detected_rvdp : R.layout.sc_no_connection_detected);
	}

	private int getNoCloudStorageLayout(P2PDev dev) {
		return (dev.isDdv() ? R.layout.sc_no_cloud_storage_rvdp : R.layout.sc_no_cloud_storage);
	}

	/**
	 * Replaces targetView with a newly inflated layout at the same child index. Inflating with
	 * attachToRoot false gives the new view the parent's layout params without adding it twice.
	 */
	private void replaceViewLayout(View targetView, int resLayout) {
		ViewGroup parent = (ViewGroup)targetView.getParent();
		int index = parent.indexOfChild(targetView);
		parent.removeView(targetView);
		View newView = getLayoutInflater().inflate(resLayout, parent, false);
		parent.addView(newView, index);
	}

	/**
	 * Reads events directly, so every change to the list must be followed by notifyDataSetChanged
	 * on the UI thread; item ids are plain positions.
	 */
	public class EventAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public EventAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return events.size();
		}

		@Override
		public Object getItem(int position) {
			return events.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private View.OnClickListener checkListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position comes from the tag that getView refreshes on every bind, since
				// recycled rows move between positions.
				int index = ((Integer) v.getTag()).intValue();
				if (index < 0) return;

				CloudEvent sse = events.get(index);
				CheckBox cb = (CheckBox) v;
				sse.selected = cb.isChecked();
				// Unchecking any box clears selectAll, so the next Select All press selects
				// everything again instead of clearing it.
				if (!cb.isChecked())
					selectAll = false;
			}
		};

		private View.OnClickListener downloadListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = ((Integer) v.getTag()).intValue();
				// selectedEvent is set before the checks so startDownloadFile and the progress
				// dialog read this row's event.
				selectedEvent = events.get(position);
				// file exists already
				if (isFileDownloaded(selectedEvent.time, selectedEvent.type, selectedEvent.photoNumber)) {
					Toast.makeText(ActivityScCloudEventList.this, getText(R.string.file_exists_already).toString(), Toast.LENGTH_SHORT).show();
					return;
				}

				SharedPreferences sharedPreferences = instance.getSharedPreferences("tips", 0);
				String networkType = getNetworkType();
				// The mobile-data prompt appears only on a mobile network and only while the
				// stored preference is not true.
				if("mobile".equalsIgnoreCase(networkType) && !sharedPreferences.getBoolean("mobile_download", false))
					showMobileDownloadTip();
				else
					startDownloadIfMounted();
			}
		};

		@Override
		public boolean isEnabled(int position) {
			// With no events, every position, including the loading footer, reports disabled.
			if (events.size() == 0) {
				return false;
			}
			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			CloudEvent sse = (CloudEvent) getItem(position);

			// Views are inflated once and reused. Listeners are attached only on inflate, while
			// tags and contents are refreshed on every bind below.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.event_list, null);
				holder = new ViewHolder();
				holder.typeText = ((TextView) convertView .findViewById(R.id.event));
				holder.timeText = ((TextView) convertView .findViewById(com.lorsatec.sdk.R.id.time));
				holder.checkBox = ((CheckBox) convertView .findViewById(R.id.check_del));
				holder.checkBox.setOnClickListener(checkListener);
				holder.downloadText = ((TextView) convertView .findViewById(R.id.eventDownload));
				holder.downloadText.setOnClickListener(downloadListener);
				convertView.setTag(holder);
			}

			String type = ((sse.type == 0) ? "Video" : "Photo");

			holder.typeText.setText(type);
			holder.typeText.setTypeface(null, Typeface.NORMAL);
			holder.typeText.setTextColor(Color.BLACK);
			holder.typeText.setVisibility(View.VISIBLE);
			StringBuffer buffer = new StringBuffer();
			// multi-channel devices show the channel before the time
			if (device != null && device.isMultipleChannelSupported()) {
				buffer.append("camera ");
				// Channels are zero-based, so channel 0 is shown as "camera 1".
				buffer.append(sse.channel + 1);
				buffer.append(", ");
			}

			StringBuffer sb = buffer.append(DateFormat.getLocalTime(sse.time));
			holder.timeText.setText(sb.toString());

			// Rows whose file already exists locally are drawn bold red; others are reset to
			// normal black because a recycled view may carry the red style.
			if (isFileDownloaded(sse.time, sse.type, sse.photoNumber)) {
				holder.timeText.setTypeface(null, Typeface.BOLD);
				holder.timeText.setTextColor(Color.RED);
			} else {
				holder.timeText.setTypeface(null, Typeface.NORMAL);
				holder.timeText.setTextColor(Color.BLACK);
			}

			holder.downloadText.setTag(Integer.valueOf(position));
			holder.checkBox.setTag(Integer.valueOf(position));
			// The checkbox is set from the model so a recycled row does not keep the previous
			// row's check.
			holder.checkBox.setChecked(sse.selected);

			// In select mode the download link is INVISIBLE, keeping its space, while outside
			// select mode the checkbox is GONE.
			if (selectMode) {
				holder.downloadText.setVisibility(View.INVISIBLE);
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.downloadText.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.GONE);
			}

			return convertView;
		}

		private final class ViewHolder {
			public TextView typeText;
			public TextView timeText;
			public CheckBox checkBox;
			public TextView downloadText;
		}
	}

	/**
	 * One row of the list. The type is 0 for video and 1 for photo, and selected is the delete
	 * mark. The reserved and thumbUrl arguments are accepted but not stored.
	 */
	public class CloudEvent {
		private int channel = 0;
		private int type = 0;
		private long time = 0L;
		private boolean selected = false;
		private int photoNumber = 1;
		private String downloadUrl;
		private String fileId;

		/**
		 * Used for videos; photoNumber keeps its default of 1, which isFileDownloaded receives for
		 * video paths.
		 */
		public CloudEvent(int channel, int type, long time, int reserved, String downloadUrl, String thumbUrl, String fileId) {
			this.channel = channel;
			this.type = type;
			this.time = time;
			this.selected = false;
			this.downloadUrl = downloadUrl;
			this.fileId = fileId;
		}

		public CloudEvent(int channel, int type, long time, int reserved, String downloadUrl, String thumbUrl, String fileId, int photoNumber) {
			this.channel = channel;
			this.type = type;
			this.time = time;
			this.selected = false;
			this.downloadUrl = downloadUrl;
			this.fileId = fileId;
			this.photoNumber = photoNumber;
		}
	}

	private void setSelectMode(boolean mode) {
		if(mode) {
			barLayout.setVisibility(View.INVISIBLE);
			delRecFileButton.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			delConfirmButton.setVisibility(View.VISIBLE);
			delCancelButton.setVisibility(View.VISIBLE);
			delSelAllButton.setVisibility(View.VISIBLE);
		} else {
			// Leaving select mode clears every mark and selectAll, so entering it again starts
			// with nothing selected.
			selectAll = false;
			Iterator<CloudEvent> it = events.iterator();
			while(it.hasNext()) {
				CloudEvent sse = it.next(); 
				sse.selected = false;
			}
			barLayout.setVisibility(View.VISIBLE);
			delRecFileButton.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);
			delConfirmButton.setVisibility(View.GONE);
			delCancelButton.setVisibility(View.GONE);
			delSelAllButton.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void searchByTime(long startTime, long endTime, int channelId) {
		if (device == null)
			return;

		this.startTime = startTime;
		this.endTime = endTime;
		// Clears old results before the new search so OnGetFileSuccess only appends this window's
		// files.
		events.clear();
		if (eventList.getFooterViewsCount() == 0) {
			eventList.addFooterView(footerView);
		}
		// The adapter is set again after addFooterView because older ListView versions only show a
		// footer added before setAdapter.
		eventList.setAdapter(adapter);

		Log.d("JswEvent", "Search By Time");
		driveManager = JswDriveManager.getInstatnce(this, driveObject.getBindingDrive());
		driveManager.setListener(this);
		// Starts the callback chain; the next step is OnInitSuccess or OnInitFail.
		driveManager.initDrive(driveObject.getDriveToken());
		
		// Search stays disabled until OnGetFileSuccess or showNoEventToast re-enables it, which
		// blocks overlapping searches.
		searchButton.setEnabled(false);
	}

	private String formatTime(long time, TimeZone timeZone) {
		Calendar cg = null;
		// The zone only picks the Calendar instance; the formatter is always reset to the default
		// zone, so the stamp is the instant shown in device local time either way.
		if (null == timeZone) {
			cg = Calendar.getInstance();
		} else {
			cg = Calendar.getInstance(timeZone);
		}
		cg.setTimeInMillis(time);
		fileNameFormat.setTimeZone(TimeZone.getDefault());
		return fileNameFormat.format(cg.getTime());
	}

	public boolean isFileDownloaded(long time, int type, int photoNumber) {
		// Downloaded means a file exists at the path device.getCloudFilePath builds from time,
		// type and photo number.
		String filePath = device.getCloudFilePath(time, type, photoNumber);
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * Synchronized with the update block so a callback's count is not lost while the interval is
	 * being reset.
	 */
	public synchronized void addProgressCount() {
		bytesInInterval++;
	}

	public void updateDownloadSpeed(long interval) {
		// sampleCount and bytesBefore grow before the interval check, so an interval of zero or
		// less still counts a sample but computes nothing.
		sampleCount++;
		bytesBefore += bytesInInterval;
		if (interval <= 0L) {
			return;
		}
		synchronized (this) {
			int eta;
			// For example, 5 progress callbacks in a 1-second interval give 5*8*4/1 = 160 "Kbps".
			// Samples of 160 and 96 give speedSum 256 and an average of 128.
			long speed = (bytesInInterval * 8 * 4) / interval;
			speedSum += speed;

			long speedAvg = speedSum / sampleCount;
			if (speedAvg != 0) {
				// The remaining time is (totalSize - bytesBefore)*32 divided by the average speed.
				// A zero average falls back to 60, which selects the minutes wording.
				eta = (int)((totalSize - bytesBefore) * 4 * 8 / speedAvg); 
			} else {
				eta = 60; 
			}

			String msg = null;
			// Values of 60 or more are shown in whole minutes using eta/60, so 150 shows as 2
			// minutes; values under 60 are shown in seconds.
			if (eta >= 60){
				msg = String.format(
						Locale.getDefault(), 
						"%s\n\n%,d%s%s%,d%s\n%s%,d%s", 
						getResources().getString(R.string.tips_waiting), 
						speed, " Kbps", 
						"(avg. ", speedAvg, " Kbps)", 
						this.getText(R.string.txt_RemainingTime), 
						eta / 60, 
						this.getText(R.string.txt_minute));
			} else {
				msg = String.format(
						Locale.getDefault(), 
						"%s\n\n%,d%s%s%,d%s\n%s%,d%s", 
						getResources().getString(R.string.tips_waiting), 
						speed, " Kbps", 
						"(avg. ", speedAvg, " Kbps)", 
						this.getText(R.string.txt_RemainingTime), 
						eta, 
						this.getText(R.string.txt_seconds));
			}

			msg = String.format("%s", getResources().getString(R.string.tips_waiting));

			if (downloadDialog != null) {
				downloadDialog.setMessage(msg);
			}

			bytesInInterval = 0L;
			// A zero-speed sample restarts the average, so a stall does not keep dragging it down
			// once data flows again.
			if (speed == 0L) {
				speedSum = 0L;
				sampleCount = 0L;
			}
		}
	}
	
	@Override
	public void OnDownloadFail(int ret) {}

}
