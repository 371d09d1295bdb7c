/*
 * Shows the recorded events of one P2P camera device for a chosen time range and lets the user
 * page through them, delete some or all of them, play one back, or download its file. onCreate
 * picks the device from ActivityMain.devices by the intent's index, registers this activity for
 * IO-control and AV callbacks, and opens the search dialog, whose OK button calls queryEvents to
 * send a list request. Device callbacks are copied into Messages and handled by one Handler, which
 * fills the shared eventList, finishes deletions and drives the download dialog. The adapter, the
 * click listeners and the handler all read and change eventList and the edit-mode flags, and each
 * list change is followed by notifyDataSetChanged.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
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
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lorsatec.sdk.general.DateFormat;
import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.general.TimerRefresh;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.Ex_DayTime_t;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLListEventReq;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecordResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLRemoveEventListReq;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLRemoveEventReq;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLRemoveEventResq;
import com.lorsatec.sdk.ui.CompatDatePickerDialog;
import com.lorsatec.sdk.ui.CompatTimePickerDialog;
import com.smartwares.smartwaresview.gcm.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves as the device's IO-control and AV listener and as the TimerRefresh target that recomputes
 * download speed on each tick; the listeners are removed on back, on destroy and when the device
 * goes offline.
 */
public class ActivityEventList extends Activity implements IRecvIOCtrlListener,
		IAVListener, TimerRefresh.IUpdate {

	/**
	 * Loading row that queryEvents adds as a list footer and the handler removes on any incoming
	 * message, so while it is present a query is still pending.
	 */
	private View footerView = null;
	private ListView listView = null;

	private MessageDialog messageDialog;
	private ProgressDialog progressDialog = null;

	/**
	 * The US locale keeps the month and AM/PM texts fixed whatever the device language; formatting
	 * uses the default time zone that was current when these formats were created.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.US);


	private EventListAdapter listAdapter;

	/**
	 * True while the delete checkboxes are shown; the adapter hides download links and the handler
	 * leaves the search button alone during it.
	 */
	private volatile boolean inEditMode = false;
	/**
	 * Set by the select-all button and cleared when any single box is unchecked; when true,
	 * confirming deletion sends one range-removal request instead of one request per event.
	 */
	private volatile boolean selectAll = false;

	private ImageButton deleteRecordButton;
	private ImageButton deleteConfirmButton;
	private ImageButton deleteCancelButton;
	private ImageButton selectAllButton;

	private ImageButton searchButton;

	private Spinner camSpinner;
	private Button startDateButton;
	private Button startTimeButton;
	private Button endDateButton;
	private Button endTimeButton;
	/**
	 * Camera chosen in the search spinner, starting at 0; it goes into the list, remove and
	 * download requests and is kept across search dialogs.
	 */
	private int camIndex = 0;

	/**
	 * Both calendars are recreated each time showSearchDialog runs, so every search dialog starts
	 * with the last hour as its range.
	 */
	private Calendar startCalendar;
	private Calendar endCalendar;
	/**
	 * Copied from byte 9 of each event-list reply as a signed byte: 1 suppresses the next-page
	 * prompt, and -1 (0xFF on the wire) brings up the busy dialog.
	 */
	private int endFlag = 0;

	private TextView systemNameText;
	private TextView filterText;
	private LinearLayout barLayout;

	/**
	 * Index into ActivityMain.devices taken from the intent extra; it is -1 when the extra is
	 * missing, and onCreate then finishes.
	 */
	private int deviceIndex = -1;

	/**
	 * Per-event deletion counters: expected is the number of remove requests sent, response counts
	 * the 109 replies, and the list is rebuilt when the second reaches the first.
	 */
	private int expectedRemoveCount = 0;
	private int removeResponseCount = 0;

	/**
	 * Download-speed bookkeeping: packetsSinceUpdate counts progress replies since the last tick,
	 * packetsTotal is their running sum, and speedSum and speedSamples give the average;
	 * totalDownloadCount comes from the start reply.
	 */
	private int timerTicks = 0;
	private MessageDialog downloadDialog;
	private EventItem selectedItem;
	private int totalDownloadCount = 0;
	/**
	 * Range of the last query, reused when every event in that range is deleted at once.
	 */
	private long searchStartTime = 0;
	private long searchEndTime = 0;
	private long packetsSinceUpdate = 0;
	private long packetsTotal = 0;
	private long speedSum = 0;
	private long speedSamples = 0;

	private P2PDev device;

	/**
	 * Calls onTimerUpdate once per period; startDownload starts it with 1000, and stopDownload or
	 * the cancel button stops it.
	 */
	private TimerRefresh refreshTimer = new TimerRefresh(this);

	/**
	 * Wrapped with Collections.synchronizedList; each change to it shown here runs on the main
	 * thread, through listeners or the handler.
	 */
	private List<EventItem> eventList = Collections
			.synchronizedList(new LinkedList<EventItem>());
	/**
	 * Unselected events set aside during per-event deletion; they replace eventList once every
	 * removal has been answered.
	 */
	private LinkedList<EventItem> remainingEvents = null;

	/**
	 * Theme id passed to the framework date and time pickers used for the start of the range.
	 */
	private int dialogTheme = 4;


	@Override
	public void onBackPressed() {
		// Unregisters before leaving so the device stops calling back into this finishing
		// activity.
		if (device != null) {
			device.unregAVListener(this);
			device.unregRecvIOCtrlListener(this);
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_view);
		// Keeps the screen awake for as long as this activity is in front.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The adapter is created before setAdapter so getView reads eventList from the first
		// layout on.
		listAdapter = new EventListAdapter(this);
		listView = (ListView) findViewById(R.id.lstEventList);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(scrollListener);
		listView.setAdapter(listAdapter);
		barLayout = (LinearLayout) findViewById(R.id.layout_bar_text);

		searchButton = (ImageButton) findViewById(R.id.search_btn);

		deleteRecordButton = (ImageButton) findViewById(R.id.del_recfile_btn);
		deleteConfirmButton = (ImageButton) findViewById(R.id.del_confirm_btn);
		deleteCancelButton = (ImageButton) findViewById(R.id.del_cancel_btn);
		selectAllButton = (ImageButton) findViewById(R.id.del_selall_btn);

		searchButton.setOnClickListener(searchClickListener);

		deleteRecordButton.setOnClickListener(deleteClickListener);
		deleteConfirmButton.setOnClickListener(confirmDeleteClickListener);
		deleteCancelButton.setOnClickListener(cancelDeleteClickListener);
		selectAllButton.setOnClickListener(selectAllClickListener);

		footerView = getLayoutInflater().inflate(R.layout.loading_grid, null);
		systemNameText = (TextView) findViewById(R.id.txt_system_name);
		filterText = (TextView) findViewById(R.id.txt_filter);

		Intent intent = getIntent();
		deviceIndex = intent.getIntExtra("P2PDev_index", -1);

		// Both bounds are checked, so a missing or stale index leaves device null and the activity
		// finishes.
		if (deviceIndex >= 0 && ActivityMain.devices.size() > deviceIndex) {
			device = ActivityMain.devices.get(deviceIndex);
		}

		if (device != null) {
			StringBuffer title = new StringBuffer(device.getCam_name());
			title.append('(').append(device.getDev_id1()).append(')');
			systemNameText.setText(title.toString());
			// Callbacks are registered before any request goes out, so no reply is missed.
			device.regAVListener(this);
			device.regRecvIOCtrlListener(this);

			// No query is sent here; the first one only happens when the user confirms this
			// dialog.
			showSearchDialog();

			// Sends a zeroed four-byte payload with IO-control type 0x05 as soon as the screen
			// opens; any reply goes through the same handler.
			byte[] indata = new byte[4];
			Arrays.fill(indata, (byte) 0);
			device.sendIOCtrl_outer(0x05, indata, indata.length);
		}
		else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// stopDownload runs after unregistering, so a running download's dialog and timer are
		// closed and liveViewMode goes back to 1.
		if (device != null) {
			device.unregAVListener(this);
			device.unregRecvIOCtrlListener(this);
		}
		stopDownload();
		super.onDestroy();
	}

	@Override
	public void onRecvIOCtrlData(int what, Object obj, byte[] data) {
		// Device callbacks are turned into Messages so the handler does the UI work on the main
		// thread; the payload travels in the bundle under the key that handleMessage reads back.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;

		if (data != null) {
			Bundle b = new Bundle();
			b.putByteArray("data", data);
			msg.setData(b);
		}

		handler.sendMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawing on return refreshes the bold red times of events whose file now exists, for
		// example after a download.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTimerUpdate() {
		timerTicks++;
		// Any count modulo 1 is 0, so every tick resets the counter and updates the speed with a
		// duration of 1.
		if (timerTicks % 1 == 0) {
			timerTicks = 0;
			updateDownloadSpeed(1);
		}
	}

	@Override
	public void updateAVInfo(int what, Object obj, int arg1, int arg2) {
		// AV callbacks carry no byte payload, so the handler sees a null byteContent and acts only
		// on the connection-state codes.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	/**
	 * Draws one row per eventList entry; row widgets carry their list position as a tag so the
	 * shared click listeners can find the event.
	 */
	public class EventListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public EventListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * Maps event type codes 0 to 5 to labels; any other code gives an empty string.
		 */
		private String getEventTypeName(Context context, int eventType) {


			String text = "";
			switch (eventType) {
				case 0 :
					text = context.getText(R.string.evttype_all).toString();
					break;
				case 1 :
					text = context.getText(R.string.evttype_motion_detection).toString();
					break;
				case 2 :
					text = context.getText(R.string.evttype_io_alarm).toString();
					break;
				case 3 :
					text = context.getText(R.string.evttype_video_lost).toString();
					break;
				case 4 :
					text = context.getText(R.string.evttype_video_resume).toString();
					break;
				case 5 :
					text = context.getText(R.string.evttype_sd_fault).toString();
					break;
				default :
					break;
			}

			return text;
		}

		/**
		 * Shared by every row's checkbox; unchecking any one clears selectAll, so a later confirm
		 * deletes item by item rather than by range.
		 */
		private View.OnClickListener checkClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int pos = (Integer) view.getTag();
				// A negative tag is ignored.
				if (pos < 0)
					return;
				CheckBox check = (CheckBox) view;
				EventItem item = eventList.get(pos);
				item.selected = check.isChecked();
				if (!check.isChecked()) {
					selectAll = false;
				}
			}
		};

		/**
		 * Download-link handler: an event whose file is already stored only gets a toast;
		 * otherwise the download starts, after the mobile-data tip when that applies.
		 */
		private View.OnClickListener downloadClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int pos = (Integer) view.getTag();
				if (pos < 0)
					return;
				// Kept in a field because startDownload and checkStorageAndDownload read the
				// chosen event later, possibly after a dialog.
				selectedItem = eventList.get(pos);

				if (fileExists(selectedItem.timeMillis)) {
					Toast.makeText(
							ActivityEventList.this,
							getText(R.string.file_exists_already).toString(),
							Toast.LENGTH_SHORT).show();
					return;
				}

				SharedPreferences sp = getSharedPreferences("tips",	Context.MODE_PRIVATE);
				// Null when no network is active; equalsIgnoreCase then returns false and the
				// download starts without the tip.
				final String conntype = getActiveNetworkType();
				// The mobile-data tip appears unless the "don't show again" box is ticked.
				// Unchecking the box later stores false, so the tip shows again.
				if ("mobile".equalsIgnoreCase(conntype) && (!sp.getBoolean("mobile_download", false))) {
					showMobileDownloadTip();
				} else {
					checkStorageAndDownload();
				}
			}
		};



		@Override
		public int getCount() {
			return eventList.size();
		}

		@Override
		public Object getItem(int position) {
			return eventList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// ViewHolder pattern: a new row caches its widgets and wires the shared listeners
			// once; recycled rows reuse them and only rebind data and tags.
			EventItem item = (EventItem) getItem(position);

			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.event_list, null);
				holder = new ViewHolder();
				holder.eventText = (TextView) convertView.findViewById(R.id.event);
				holder.timeText = (TextView) convertView.findViewById(com.lorsatec.sdk.R.id.time);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_del);
				holder.checkBox.setOnClickListener(this.checkClickListener);
				holder.downloadText = (TextView) convertView.findViewById(R.id.eventDownload);
				holder.downloadText.setOnClickListener(this.downloadClickListener);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The position tag is refreshed only when download is supported; otherwise the link is
			// hidden and cannot be clicked.
			if (ActivityEventList.this.device.getParam()
					.isSupportDownloadVideoFile()) {
				holder.downloadText.setVisibility(View.VISIBLE);
				holder.downloadText.setTag(Integer.valueOf(position));
			} else {
				holder.downloadText.setVisibility(View.GONE);
			}

			// Tags are reset on every bind because a recycled row may now show another position.
			holder.checkBox.setTag(Integer.valueOf(position));
			holder.checkBox.setChecked(item.selected);

			StringBuffer sbTime = new StringBuffer();

			if (ActivityEventList.this.device != null) {
				int model = ActivityEventList.this.device.getParam().getModel();
				// Model 1 and 2 rows prefix a 1-based camera number; camIndex 2, for example,
				// shows "camera 3, " before the time.
				if (model == 2 || model == 1) {
					sbTime.append("camera ");
					sbTime.append(item.camIndex + 1);
					sbTime.append(", ");
				}
			}

			String timeStr = DateFormat.getLocalTime(item.timeMillis);
			sbTime.append(timeStr);
			holder.eventText.setText(getEventTypeName(ActivityEventList.this,
					item.eventType));
			holder.timeText.setText(sbTime.toString());

			// Status 0 is drawn in black and any other status in grey.
			if (item.status == 0) {
				holder.eventText.setTypeface(null, 0);
				holder.eventText.setTextColor(0xFF000000);
			} else {
				holder.eventText.setTypeface(null, 0);
				holder.eventText.setTextColor(0xFF999999);
			}

			// A stored file for this event turns the time bold red; the same path rule decides
			// what a tap on the row opens.
			boolean bExists = fileExists(item.timeMillis);
			if (bExists) {
				holder.timeText.setTypeface(null, Typeface.BOLD);
				holder.timeText.setTextColor(0xFFFF0000);
			} else {
				holder.timeText.setTypeface(null, 0);
				holder.timeText.setTextColor(0xFF000000);
			}

			// In edit mode the download link becomes INVISIBLE rather than GONE, so it keeps its
			// space and the row layout does not shift; 0 passed to setVisibility is VISIBLE.
			if (inEditMode) {
				holder.checkBox.setVisibility(0);
				holder.downloadText.setVisibility(View.INVISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
				if (ActivityEventList.this.device.getParam()
						.isSupportDownloadVideoFile()) {
					holder.downloadText.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			// With no events, every position reports itself disabled.
			if (eventList.size() == 0) {
				return false;
			}
			return super.isEnabled(position);
		}

		private final class ViewHolder {
			public CheckBox checkBox;
			public TextView eventText;
			public TextView timeText;
			public TextView downloadText;
		}
	}

	/**
	 * A tap plays the event: a file already downloaded opens in an external video viewer;
	 * otherwise a playback activity is started at the event time.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i,
				long l) {
			System.out.println("listViewOnItemClickListener");
			if (eventList.size() == 0) {
				return;
			}

			// The position can lie past the list when the footer row is tapped.
			if (eventList.size() <= i) {
				return;
			}

			// startDownload sets liveViewMode to 3, so taps are ignored while a download runs.
			if (ActivityMain.liveViewMode == 3) {
				return;
			}
			EventItem item = eventList.get(i);
			if (fileExists(item.timeMillis)) {
				Intent intent2 = new Intent(Intent.ACTION_VIEW);
				File file = new File(device.getStoragePath()
						+ device.parseVideoName(item.timeMillis)
						+ device.getVideoSubName());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Uri uri = FileProvider.getUriForFile(ActivityEventList.this,
							"com.smartwares.smartwaresview.gcm.fileprovider", file);
					// granting temporary read permission to the content URI
					intent2.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent2.setDataAndType(uri, "video/*");
				} else {
					intent2.setDataAndType(Uri.fromFile(file), "video/*");
				}
				startActivity(intent2);
			} else {
				Intent intent = new Intent();
				intent.putExtra("index", deviceIndex);
				intent.putExtra("LiveViewType", 2);
				intent.putExtra("CamIndex", camIndex);
				intent.putExtra("PlaybackTime", item.timeMillis);
				// The playback screen depends on the device's video extension: ".mp4" opens
				// ActivityPlayBackMP4, anything else opens ActivityPlayBack.
				intent.setClass(
						ActivityEventList.this,
						ActivityEventList.this.device.getVideoSubName()
								.equals(".mp4") ? ActivityPlayBackMP4.class
								: ActivityPlayBack.class);
				startActivity(intent);
			}
		}
	};


	/**
	 * Offers the next page when scrolling stops at the last row: the query is repeated with the
	 * end of the range moved to the time of the last listed event.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		// Set by onScroll once the last row has come into view and cleared after the bottom is
		// handled, so one stop at the bottom gives at most one prompt.
		boolean bControl = false;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if ((firstVisibleItem + visibleItemCount == totalItemCount)
					&& (totalItemCount > 0)) {
				bControl = true;
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (eventList.size() == 0) {
				return;
			}

			// getCount includes the footer, so while the loading row is present (count = size + 1)
			// this returns and no page prompt appears during a pending query.
			if (eventList.size() <= (view.getCount() - 1)) {
				return;
			}

			// Without a footer, count - 1 is the last event, and its time becomes the new end of
			// the range.
			final EventItem item = eventList.get(view.getCount() - 1);
			// A scrollState of 0 is SCROLL_STATE_IDLE.
			if ((scrollState == 0)
					&& (view.getLastVisiblePosition() == (view.getCount() - 1))) {
				// 指示滑动到底部
				if (bControl) {
					// 没有完成
					if (endFlag != 1) {
						String tips = "Start Time: "
								+ dateFormat.format(startCalendar.getTime())
								+ " "
								+ timeFormat.format(startCalendar.getTime())
								+ "\nStop Time: "
								+ dateFormat.format(item.timeMillis) + " "
								+ timeFormat.format(item.timeMillis);

						messageDialog = new MessageDialog(
								ActivityEventList.this);
						messageDialog
								.setTitle(getResources().getString(
										R.string.dialog_next_page));
						messageDialog.setContent(tips);
						messageDialog.setCancelable(false);
						messageDialog.setLeftButton(
								getText(R.string.btn_back), null);
						messageDialog
								.setRightButton(getText(R.string.btn_ok),
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												filterText
														.setText(dateFormat
																.format(startCalendar
																		.getTime())
																+ " "
																+ timeFormat
																		.format(startCalendar
																				.getTime())
																+ "~"
																+ dateFormat
																		.format(item.timeMillis)
																+ " "
																+ timeFormat
																		.format(item.timeMillis));

												// Only the end moves; the start stays, so the next
												// query runs from the same start up to the last
												// shown event's time.
												endCalendar
														.setTimeInMillis(item.timeMillis);
												// setTimeZone keeps the stored instant, so
												// getTimeInMillis below still returns the event time
												// unchanged.
												endCalendar
														.setTimeZone(TimeZone
																.getTimeZone("gmt"));

												// Every query in this screen passes event type 0.
												queryEvents(
														startCalendar
																.getTimeInMillis(),
														endCalendar
																.getTimeInMillis(),
														0, camIndex);
											}
										});

						messageDialog.show();
					}

					// Cleared even when the last page has been reached, so another prompt needs a
					// fresh scroll to the bottom.
					bControl = false;
				}
			}
		}
	};


	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			System.out.println("searchOnClickListene");
			showSearchDialog();
		}
	};

	/**
	 * Changes only the date fields and keeps the hour and minute already set.
	 */
	private OnDateSetListener startDateSetListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			startCalendar.set(year, month, day);
			startDateButton.setText(dateFormat.format(startCalendar.getTime()));
		}
	};


	/**
	 * The start keeps the seconds and milliseconds it had when the dialog was built, unlike the
	 * end time, which zeroes them.
	 */
	private OnTimeSetListener startTimeSetListener = new OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			startCalendar.set(Calendar.MINUTE, minute);
			startTimeButton.setText(timeFormat.format(startCalendar.getTime()));
		}

	};

	/**
	 * Changes only the date of the end; the time of day is untouched.
	 */
	private OnDateSetListener endDateSetListener = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			endCalendar.set(year, month, day);
			endDateButton.setText(dateFormat.format(endCalendar.getTime()));
		}

	};

	private OnTimeSetListener endTimeSetListener = new OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			endCalendar.set(Calendar.MINUTE, minute);

			// Zeroing these makes the end fall exactly on the chosen minute, so 14:30 becomes
			// 14:30:00.000.
			endCalendar.set(Calendar.SECOND, 0);
			endCalendar.set(Calendar.MILLISECOND, 0);
			endTimeButton.setText(timeFormat.format(endCalendar.getTime()));
		}
	};

	/**
	 * The start pickers use the framework dialogs with dialogTheme and a 12-hour clock; the end
	 * pickers use the SDK's compat dialogs with a 24-hour clock.
	 */
	private View.OnClickListener startDateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new DatePickerDialog(ActivityEventList.this, dialogTheme,
					startDateSetListener, startCalendar
							.get(Calendar.YEAR), startCalendar
							.get(Calendar.MONTH), startCalendar
							.get(Calendar.DAY_OF_MONTH)).show();
		}
	};

	private View.OnClickListener startTimeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new TimePickerDialog(ActivityEventList.this, dialogTheme,
					startTimeSetListener, startCalendar
							.get(Calendar.HOUR_OF_DAY), startCalendar
							.get(Calendar.MINUTE), false).show();
		}
	};


	private View.OnClickListener endDateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CompatDatePickerDialog datePickerDialog = new CompatDatePickerDialog(
					ActivityEventList.this, endDateSetListener, endCalendar
							.get(Calendar.YEAR), endCalendar
							.get(Calendar.MONTH), endCalendar
							.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.show();
		}

	};


	private View.OnClickListener endTimeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CompatTimePickerDialog timePickerDialog = new CompatTimePickerDialog(
					ActivityEventList.this, endTimeSetListener, endCalendar
							.get(Calendar.HOUR_OF_DAY), endCalendar
							.get(Calendar.MINUTE), true);
			timePickerDialog.show();
		}
	};

	/**
	 * Only enters edit mode; nothing is deleted until the confirm button is used.
	 */
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			inEditMode = true;
			setEditMode(inEditMode);
		}
	};

	/**
	 * Confirms deletion of the ticked events; with none ticked it only shows a hint.
	 */
	private View.OnClickListener confirmDeleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			boolean hasSelection = false;
			for (EventItem item : eventList) {
				if (item.selected) {
					hasSelection = true;
					break;
				}
			}
			if (!hasSelection) {
				Toast.makeText(ActivityEventList.this, getText(R.string.tips_sel_events), Toast.LENGTH_SHORT).show();
				return;
			}


			messageDialog = new MessageDialog(ActivityEventList.this);
			messageDialog.setContent(getText(R.string.tips_del_events));

			messageDialog.setRightButton(getText(R.string.btn_yes),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The select-all path removes the whole last searched range with one
							// request and clears the list at once without waiting; the progress
							// dialog closes on the 107 reply.
							if (selectAll) {
								byte[] outdata = Ex_IOCTRLRemoveEventListReq
										.parseConent(camIndex, searchStartTime,
												searchEndTime, (byte) 0,
												(byte) 1);

								// remove event list request
								device.sendIOCtrl_outer(106,
										outdata, 24);
								// update UI
								eventList.clear();
								listAdapter.notifyDataSetChanged();
							} else {
								// Per-event path: each ticked event gets its own request and
								// unticked ones go into remainingEvents; the list is only rebuilt
								// once the 109 replies reach expectedRemoveCount.
								removeResponseCount = 0;
								expectedRemoveCount = 0;
								remainingEvents = null;
								remainingEvents = new LinkedList<EventItem>();
								for (Object eventObj : eventList) {
									EventItem item = (EventItem) eventObj;
									if (item.selected) {
										expectedRemoveCount++;
										byte[] outdata = Ex_IOCTRLRemoveEventReq
												.parseConent(camIndex,
														item.timeMillis,
														(byte) 1, 1);
										// remove single event request
										device.sendIOCtrl_outer(108,
												outdata, 16);
										// Pauses 4 ms after each request, so 50 ticked events take
										// at least 200 ms inside this click.
										try {
											Thread.sleep(4);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									} else {
										remainingEvents.add(item);
									}
								}
							}

							// Edit mode ends before any replies come in; setEditMode then clears
							// the selections, but the counts and the kept list are already fixed,
							// so what gets removed does not change.
							inEditMode = false;
							showDeleteProgress();
							setEditMode(inEditMode);
						}
					});

			messageDialog.setLeftButton(getText(R.string.btn_no),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							inEditMode = false;
							setEditMode(inEditMode);
						}
					});
			messageDialog.show();
		}
	};

	private View.OnClickListener cancelDeleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			inEditMode = false;
			setEditMode(inEditMode);
		}
	};

	/**
	 * Toggles the selection of every event together and redraws the list so the checkboxes follow.
	 */
	private View.OnClickListener selectAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectAll = !selectAll;
			for (EventItem item : eventList) {
				item.selected = selectAll;
			}
			System.out.println("delSelAllOnClickListener, m_bSelAll="
					+ selectAll);
			listAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Created with the activity, so it runs on the main thread; every message first removes the
	 * loading footer and, outside edit mode, re-enables search, so any reply or state change ends
	 * a pending query.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// obj carries the device, both for device callbacks and for the offline message that
			// queryEvents posts.
			P2PDev device = (P2PDev) msg.obj;
			Bundle data = msg.getData();
			byte[] byteContent = null;
			if (data != null) {
				byteContent = data.getByteArray("data");
			}

			listView.removeFooterView(footerView);
			if (!inEditMode) {
				searchButton.setEnabled(true);
			}

			int num = 0;
			boolean bUTCTime = false;
			switch (msg.what) {
					// session closed
					case 5002 :
					// Session closed: the device is marked disconnected, any download is stopped
					// and the activity closes.
					case 5006 : {
						System.out.println("ActivityEventList, P2PDev.CONN_INFO_SESSION_CLOSED, " + device.getDev_id1());
						if (device != null) {
							device.abnormalDisconn();
							System.out.println("ActivityEventList, will abnormalDisconn, " + device.getDev_id1());
						}
						Toast.makeText(ActivityEventList.this,
								getText(R.string.toast_sys_offline), Toast.LENGTH_LONG).show();
						stopDownload();
						closeOnDeviceOffline();
					}
					break;
					// device offline
					case 5003 :
					case 5004 :
					// The other offline codes, including the 5005 that queryEvents posts itself,
					// only warn and close a deletion progress dialog.
					case 5005 : {
						Toast.makeText(ActivityEventList.this,
								getText(R.string.toast_sys_offline), Toast.LENGTH_SHORT).show();
						dismissDeleteProgress();
					}
					break;
					// event list response
					case 11 : {
						// Event-list reply: a 12-byte header followed by 12-byte records; the
						// camera index is the first little-endian int, byte 9 the end flag, byte
						// 10 the record count and byte 11 the UTC flag.
						if (byteContent != null && byteContent.length >= 12) {
							int camIdx = Packet.byteArrayToInt_Little(byteContent, 0);
							endFlag = byteContent[9];
							num = ((int) byteContent[10]) & 0xff;
							// The count is capped by the bytes actually received; 60 bytes, for
							// example, give (60 - 12) / 12 = 4 records even if byte 10 says 10.
							num = Math.min(num, (byteContent.length - 12) / 12);
							bUTCTime = (((int) byteContent[11]) & 0xff) == 1 ? true : false;
							System.out
									.println(" Handler(), num=" + num + ", bUTCTime=" + bUTCTime + ", endFlag=" + endFlag);
							if (num > 0) {
								for (int i = 0; i < num; i++) {
									byte[] datetime = new byte[8];
									// Record i starts at 12 * i + 12 with 8 bytes of date and time
									// followed by type and status; for i = 2 that is bytes 36 to
									// 43, the type at 44 and the status at 45.
									System.arraycopy(byteContent, 12 * i + 12, datetime, 0, 8);
									Ex_DayTime_t time = new Ex_DayTime_t(datetime);
									EventItem item;

									// The month is lowered by one before getTimeInMillis converts
									// the fields, with the byte-11 flag passed along.
									time.month = (byte) (time.month - 1);

									byte eventType = byteContent[12 * i + 12 + 8];
									byte status = byteContent[12 * i + 12 + 9];

									System.out.println(" cam:" + camIdx + ", event:" + eventType + ", status: " + status + " -> " + time.year
											+ "/" + time.month
											+ "/" + time.day
											+ " " + time.hour
											+ ":" + time.minute
											+ ":" + time.second
											+ ") ");

									item = new EventItem(camIdx, eventType, time.getTimeInMillis(bUTCTime), status);
									// Several replies to one query add to the same list;
									// queryEvents clears it before each new query.
									eventList.add(item);

								}
								// 更新显示
								listAdapter.notifyDataSetChanged();
							}

							// -1 is byte 9 read as 0xFF; any open dialog is replaced by a busy
							// notice. Otherwise a list that is still empty after this reply gets a
							// no-events toast.
							if (endFlag == -1) {
								if (messageDialog != null && messageDialog.isShowing()) {
									messageDialog.dismiss();
								}

								messageDialog = new MessageDialog(ActivityEventList.this);
								messageDialog.setContent(getText(R.string.toast_systembusy));
								messageDialog.setRightButton(getText(R.string.btn_ok),
										new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												messageDialog.dismiss();
											}
										});

								messageDialog.show();
							} else {
								if (eventList.size() == 0) {
									Toast.makeText(ActivityEventList.this, getText(R.string.toast_search_no_event), Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
					break;
					// remove event list response
					case 107 : {
						System.out.println(" IOCTRL_TYPE_REMOVE_EVENTLIST_RESP");
						dismissDeleteProgress();
					}
					break;
					// remove single event response
					case 109 : {
						// Each 109 reply counts one removal; requiring expectedRemoveCount > 0
						// keeps replies from rebuilding the list when no per-event deletion was
						// started.
						Log.v("ssssssssssssssssssssss", "ssssssssssssssssssssss");
						System.out.println(" IOCTRL_TYPE_REMOVE_EVENT_RESP 1");
						removeResponseCount++;
						if (removeResponseCount >= expectedRemoveCount && expectedRemoveCount > 0) {
							eventList.clear();
							if(remainingEvents != null) {
								eventList.addAll(remainingEvents);
							}
							System.out.print("OPT_MENU_ITEM_BATCH_DELFILES, size=" + eventList.size());
							listAdapter.notifyDataSetChanged();

							if (progressDialog != null) {
								dismissDeleteProgress();
							}
						}

						// A reply body of at least 16 bytes is decoded only to log its result and
						// removed counts.
						if (byteContent != null && byteContent.length >= 16) {
							Ex_IOCTRLRemoveEventResq resq = new Ex_IOCTRLRemoveEventResq();
							resq.setData(byteContent, 0);
							System.out.println(" IOCTRL_TYPE_REMOVE_EVENT_RESP 2, result="
									+ resq.getResult()
									+ ",files="
									+ resq.getRemovedFiles()
									+ ",dirs="
									+ resq.getRemovedDirs());
						}
					}
					break;
					// play record (download) response
					case 8 : {
						// A reply that is missing or shorter than 12 bytes ends handling here.
						if (byteContent == null) {
							return;
						}

						if (byteContent.length < 12) {
							return;
						}

						// Besides the commented commands, 240, 241 and 255 stop the download with
						// an error toast, and 240 also closes the activity.
						Ex_IOCTRLPlayRecordResp resp = new Ex_IOCTRLPlayRecordResp(byteContent, 0);
						if (resp.getCmd() == 16) {
							// download started
							totalDownloadCount = resp.getFilePacket();
							System.out.println("ActivityEventList, download start totalcount=" + totalDownloadCount);
						}
						else if (resp.getCmd() == 20) {
							// download finished
							listAdapter.notifyDataSetChanged();
							stopDownload();
							Toast.makeText(ActivityEventList.this, R.string.tips_save8, Toast.LENGTH_SHORT).show();
						}
						else if (resp.getCmd() == 19) {
							// download cancelled
							stopDownload();
							Toast.makeText(ActivityEventList.this, R.string.tips_download_cancel, Toast.LENGTH_SHORT).show();
						}
						else if (resp.getCmd() == 15) {
							// download progress
							if (downloadDialog != null) {
								// Each progress reply sets the bar to its percentage out of 100
								// and counts one packet for the speed estimate.
								downloadDialog.setProgress(100, resp.getPercentage());
								downloadDialog.setFraction(resp.getPercentage(), 100);
								downloadDialog.setPercentage(resp.getPercentage());

								onDownloadPacket();
							}
						} else if (resp.getCmd() == 240) {
							stopDownload();
							Toast.makeText(ActivityEventList.this, R.string.playback_void_file, Toast.LENGTH_LONG).show();
							closeOnDeviceOffline();
						} else if (resp.getCmd() == 241) {
							stopDownload();
							Toast.makeText(ActivityEventList.this, R.string.toast_systembusy, Toast.LENGTH_LONG).show();
						} else if (resp.getCmd() == 255) {
							stopDownload();
							Toast.makeText(ActivityEventList.this, R.string.playback_unknow_error, Toast.LENGTH_SHORT).show();
						}
					}
					break;
					default :
						break;
			}
		}
	};


	/**
	 * Opens the download dialog and starts the one-second speed timer; checkStorageAndDownload
	 * must first have started the device stream, and selectedItem must already be set.
	 */
	private void startDownload() {
		// liveViewMode 3 blocks row taps until stopDownload sets it back to 1.
		ActivityMain.liveViewMode = 3;

		downloadDialog = new MessageDialog(this);

		// Type 0 events get the video download title; every other type gets the photo title.
		int resId = selectedItem.eventType == 0 ? R.string.dialog_video_download : R.string.dialog_photo_download;

		downloadDialog.setTitle(getText(resId));
		downloadDialog.setLeftButton(getResources().getString(R.string.btn_cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Cancel only stops the timer and asks the device to stop; stopDownload
						// runs when the cancelled reply arrives.
						refreshTimer.stopTimer();
						device.manuel_stopDownload(true);
					}
				});
		downloadDialog.show();

		// The counters restart for each download, so the average and the remaining time cover only
		// this file.
		timerTicks = 0;
		packetsTotal = 0;
		speedSum = 0;
		speedSamples = 0;
		refreshTimer.startTimer(1000);
	}

	private void showDeleteProgress() {
		progressDialog = null;
		// ProgressDialog.show creates and shows a new dialog, which dismissDeleteProgress closes
		// later.
		progressDialog = ProgressDialog.show(this, "",
				getText(R.string.tips_deleting));
		System.out.println("ProgressDialog.show");
	}

	private void checkStorageAndDownload() {
		// Downloading needs mounted external storage; otherwise a toast is shown and nothing is
		// sent.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false) {
			Toast.makeText(this, R.string.tips_save1, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// 3: playback/download mode
		device.startAV(3, camIndex,
				selectedItem.timeMillis, true);
		startDownload();
	}

	/**
	 * A second call finds downloadDialog null and only resets liveViewMode; it is called from
	 * onDestroy, on offline codes and on download replies.
	 */
	private synchronized void stopDownload() {
		ActivityMain.liveViewMode = 1;
		if (downloadDialog != null) {
			downloadDialog.dismiss();
			downloadDialog = null;
			refreshTimer.stopTimer();
		}
	}

	/**
	 * Dismisses at most once; later calls find null and do nothing.
	 */
	private synchronized void dismissDeleteProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Does nothing when device is null, so the activity then stays open.
	 */
	private void closeOnDeviceOffline() {
		if (device != null) {
			device.unregAVListener(this);
			device.unregRecvIOCtrlListener(this);
			finish();
		}
	}

	/**
	 * Builds a fresh filter dialog each time; its OK button checks the range and runs the query,
	 * while Cancel just closes it and leaves the current list.
	 */
	private void showSearchDialog() {
		View view = View.inflate(this, R.layout.event_search, null);

		messageDialog = new MessageDialog(ActivityEventList.this);
		messageDialog.setTitle(getResources().getString(
				R.string.dialog_event_filter));
		messageDialog.setCustomContent(view);
		messageDialog.setCancelable(false);
		messageDialog.setLeftButton(getText(R.string.btn_cancel), null);

		messageDialog.setRightButton(getText(R.string.btn_ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A start later than the end is rejected, and the query is not sent.
						if (startCalendar.getTimeInMillis() > endCalendar.getTimeInMillis()) {
							Toast.makeText(ActivityEventList.this,
									getText(R.string.tips_start_time_must_occur_earlier_than_stop_time).toString(),
									Toast.LENGTH_SHORT).show();
							return;
						}

						filterText.setText(dateFormat.format(startCalendar
								.getTime())
								+ " "
								+ timeFormat.format(startCalendar.getTime())
								+ "~"
								+ dateFormat.format(endCalendar.getTime())
								+ " "
								+ timeFormat.format(endCalendar.getTime()));

						// Switching to GMT keeps the instants, so the millis sent are the same
						// moments the user picked in local time.
						startCalendar.setTimeZone(TimeZone.getTimeZone("gmt"));
						endCalendar.setTimeZone(TimeZone.getTimeZone("gmt"));
						queryEvents(startCalendar.getTimeInMillis(),
								endCalendar.getTimeInMillis(), 0, camIndex);
					}
				});


		camSpinner = (Spinner) view.findViewById(R.id.spinner_cam_index);
		startDateButton = (Button) view.findViewById(R.id.btn_event_startdate);
		startTimeButton = (Button) view.findViewById(R.id.btn_event_starttime);
		endDateButton = (Button) view.findViewById(R.id.btn_event_enddate);
		endTimeButton = (Button) view.findViewById(R.id.btn_event_endtime);

		startDateButton.setOnClickListener(startDateClickListener);
		startTimeButton.setOnClickListener(startTimeClickListener);

		endDateButton.setOnClickListener(endDateClickListener);
		endTimeButton.setOnClickListener(endTimeClickListener);


		// By default the range runs from one hour ago to now; a dialog opened at 15:20, for
		// example, shows 14:20 to 15:20.
		startCalendar = Calendar.getInstance(TimeZone.getDefault());
		endCalendar = Calendar.getInstance(TimeZone.getDefault());

		startCalendar.add(Calendar.HOUR, -1);

		startDateButton.setText(dateFormat.format(startCalendar.getTime()));
		startTimeButton.setText(timeFormat.format(startCalendar.getTime()));
		endDateButton.setText(dateFormat.format(endCalendar.getTime()));
		endTimeButton.setText(timeFormat.format(endCalendar.getTime()));

		// The camera spinner is shown only for model 2.
		if (device.getParam().getModel() == 2) {
			camSpinner.setVisibility(View.VISIBLE);
		} else {
			camSpinner.setVisibility(View.GONE);
		}

		camSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						camIndex = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});


		// Spinner positions 0 to 3 map directly to camIndex.
		String[] data = {"Camera 1", "Camera 2", "Camera 3", "Camera 4"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, data);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		camSpinner.setAdapter(adapter);
		// Restores the camera chosen last time, since camIndex outlives each dialog.
		camSpinner.setSelection(camIndex);

		messageDialog.show();
	}

	/**
	 * Warns before a download over mobile data; OK goes on to the storage check and the download,
	 * and Cancel does nothing.
	 */
	private void showMobileDownloadTip() {
		View content = View.inflate(this, R.layout.check_box, null);

		messageDialog = new MessageDialog(this);
		messageDialog.setCustomContent(content);
		messageDialog.setCancelable(false);

		TextView tvAlert = (TextView) content
				.findViewById(R.id.textView_alert_msg);
		CheckBox checkBox = (CheckBox) content
				.findViewById(R.id.checkBox_dontShowAgain);
		checkBox.setText(R.string.tips_dont_show_again);
		tvAlert.setText(R.string.tips_mobile_download);

		// Each tick or untick is stored at once as "mobile_download" in the "tips" preferences,
		// the flag the download link reads.
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences preferences = getSharedPreferences("tips",
						Context.MODE_PRIVATE);
				Editor editor = preferences.edit();
				editor.putBoolean("mobile_download", isChecked);
				editor.commit();
			}
		});

		messageDialog.setRightButton(getResources().getString(R.string.btn_ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkStorageAndDownload();
					}
				});

		messageDialog.setLeftButton(getResources().getString(R.string.btn_cancel),
				null);

		messageDialog.show();
	}

	/**
	 * Returns the type name of the active network, or null when no network is active.
	 */
	private String getActiveNetworkType() {
		String type = null;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null) {
			type = info.getTypeName();
		}
		return type;
	}

	/**
	 * Clears the list, shows the loading footer and sends a list request for the range and camera;
	 * the reply arrives as message 11.
	 */
	private void queryEvents(long nStartTime, long nEndTime, int nEventType,
			int nCamIndex) {
		if (device == null) {
			return;
		}

		searchStartTime = nStartTime;
		searchEndTime = nEndTime;
		eventList.clear();
		// The footer is added at most once, and setAdapter is called again afterwards because
		// older Android versions only show footers added before setAdapter.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}
		listView.setAdapter(listAdapter);

		// connection states 5001..5008 mean the device is not reachable
		if (device.getConnInfo() < 5001 || device.getConnInfo() >= 5009) {
			byte[] outdata = Ex_IOCTRLListEventReq.parseConent(
					nCamIndex, nStartTime, nEndTime, (byte) 0,
					(byte) nEventType);
			// list event request
			device.sendIOCtrl_outer(10,
					outdata, 24);
			// Search stays disabled until the handler receives its next message.
			searchButton.setEnabled(false);
		} else {
			// When the device is unreachable, a 5005 message is posted instead; it shows the
			// offline warning and removes the footer.
			Message msg = handler.obtainMessage();
			msg.what = 5005;
			msg.obj = device;
			handler.sendMessage(msg);
		}
	}

	/**
	 * The stored path is the storage path plus a name derived from the event time plus the video
	 * extension; device must be non-null.
	 */
	private boolean fileExists(long timeMillis) {
		String filePath = device.getStoragePath()
				+ device.parseVideoName(timeMillis)
				+ device.getVideoSubName();

		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * Switches the toolbar between search/delete and confirm/cancel/select-all, where 8 is
	 * View.GONE and 0 is View.VISIBLE; leaving edit mode also clears every selection and
	 * selectAll.
	 */
	private void setEditMode(boolean edit_mode) {
		if (edit_mode) {
			deleteRecordButton.setVisibility(8);
			searchButton.setVisibility(8);
			deleteConfirmButton.setVisibility(0);
			deleteCancelButton.setVisibility(0);
			selectAllButton.setVisibility(0);
		} else {
			selectAll = false;
			for (EventItem item : eventList) {
				item.selected = false;
			}
			barLayout.setVisibility(0);
			deleteRecordButton.setVisibility(0);
			searchButton.setVisibility(0);
			deleteConfirmButton.setVisibility(8);
			deleteCancelButton.setVisibility(8);
			selectAllButton.setVisibility(8);
		}

		listAdapter.notifyDataSetChanged();
	}

	/**
	 * One listed event; selected is the only field the UI changes, and the rest come from the list
	 * reply.
	 */
	public class EventItem {
		private int camIndex = 0;
		private int eventType = 0;
		private long timeMillis = 0;
		private int status = 0;
		private boolean selected = false;
		public EventItem(int camIndex, int eventType, long timeMillis, int status) {
			this.camIndex = camIndex;
			this.eventType = eventType;
			this.timeMillis = timeMillis;
			this.status = status;
			this.selected = false;
		}
	}


	@Override
	public void updateAVInfo2(int arg0, Object arg1, int arg2, int arg3) {

	}

	@Override
	public void updateVFrame(Bitmap arg0, Object arg1) {

	}


	/**
	 * Called once per progress reply; the next timer tick reads the count and resets it.
	 */
	public synchronized void onDownloadPacket() {
		packetsSinceUpdate++;
	}

	/**
	 * Turns the replies counted since the last tick into a speed shown in Kbps, averages it over
	 * the samples, and estimates the time left from the total in the start reply.
	 */
	public void updateDownloadSpeed(long oldDuration) {
		speedSamples++;
		packetsTotal += packetsSinceUpdate;

		// packetsTotal and speedSamples are updated even when the duration is not positive.
		if (oldDuration <= 0) {
			return;
		}

		synchronized (this) {
			// For example, 25 replies in a 1-tick interval give 25 * 8 * 4 / 1 = 800, shown as 800
			// Kbps.
			long speed = (packetsSinceUpdate * 8 * 4) / oldDuration;
			speedSum += speed;
			long avgSpeed = speedSum / speedSamples;
			int remainingTime = 60;
			if (avgSpeed != 0) {
				// With a total of 1000, 250 counted and an average of 800, the remaining time is
				// 750 * 32 / 800 = 30, shown in seconds; an average of 0 leaves the default of 60.
				remainingTime = (int) (((totalDownloadCount - packetsTotal)
						* 4 * 8) / avgSpeed);
			}

			// Values of 60 or more are shown as whole minutes, so 150 gives 2 and the default of
			// 60 gives 1.
			String tips = remainingTime >= 60 ? String.format(Locale.getDefault(),
					"%s\n\n%,d%s%s%,d%s\n%s%,d%s",
					getResources().getString(R.string.tips_waiting),
					speed, " Kbps", "(avg. ", avgSpeed, " Kbps)",
					getText(R.string.txt_RemainingTime),
					remainingTime / 60,
					getText(R.string.txt_minute)) : String.format(
					Locale.getDefault(), "%s\n\n%,d%s%s%,d%s\n%s%,d%s",
					getResources().getString(R.string.tips_waiting),
					speed, " Kbps", "(avg. ", avgSpeed, " Kbps)",
					getText(R.string.txt_RemainingTime), remainingTime,
					getText(R.string.txt_seconds));
			if (downloadDialog != null) {
				downloadDialog.setContent(tips);
			}
			packetsSinceUpdate = 0;
			// A tick with no replies resets the average, so after a stall averaging starts over
			// instead of carrying the zero.
			if (speed == 0) {
				speedSum = 0;
				speedSamples = 0;
			}
		}
	}

}
