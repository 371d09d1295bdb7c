/*
 * Lists the events stored on one P2P camera between a start and stop time, and lets the user play,
 * download or delete them. A filter dialog feeds fetchEvents, which asks the device for the list.
 * Device callbacks and AV status values are posted to messageHandler, which parses list pages into
 * the shared events list, tracks download progress and counts delete acknowledgements.
 * EventAdapter renders that list, and its row listeners write selection flags or pick
 * selectedEvent for a download. The fields state, editMode and selectAll decide which clicks and
 * incoming messages take effect, so handlers must keep them in step.
 */
package com.velvalia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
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

import com.lorsatec.sdk.general.DateFormat;
import com.lorsatec.sdk.general.Packet;
import com.lorsatec.sdk.general.TimerRefresh;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.IRecvIOCtrlListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.Ex_DayTime_t;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecord;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLPlayRecordResp;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLRemoveEventListReq;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLRemoveEventReq;
import com.lorsatec.sdk.p2p.device.extend.Ex_IOCTRLRemoveEventResq;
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
 * Each incoming callback from the device is reposted through messageHandler, so the list, dialogs
 * and counters are only touched from the handler's thread and the UI listeners.
 */
public class ActivityScEventListSD extends Activity implements IRecvIOCtrlListener, IAVListener, TimerRefresh.IUpdate {
    /**
     * Set in onCreate and used as the Context for pickers, progress dialogs and preferences inside
     * anonymous listeners; onDestroy clears it only if it still points at this activity.
     */
    private static ActivityScEventListSD instance;

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    private Calendar startCalendar;
    private Calendar stopCalendar;
    private EventAdapter adapter;
    private ListView eventListView = null;

    private boolean searchPending;
    private int datePickerTheme = 4;
    private String logTag = ActivityScEventListSD.class.getSimpleName();

    private View loadingFooterView = null;
    private ProgressDialog deletingDialog = null;
    private ProgressDialog downloadDialog = null;

    private LinearLayout barLayout;
    private TextView systemNameView;
    private ImageButton searchButton;
    private ImageButton deleteRecFileButton;
    private ImageButton deleteConfirmButton;
    private ImageButton deleteCancelButton;
    private ImageButton selectAllButton;
    private TextView filterView;

    private volatile boolean editMode = false;
    private volatile boolean selectAll = false;
    /**
     * Value 1 is idle, 2 is set when live playback of an event is launched, and 3 is set while the
     * download dialog is up; case 8 messages are ignored unless the value is 3, and row clicks are
     * ignored while it is 3.
     */
    private volatile int state = 1;
    private int camIndex = 0;
    /**
     * Copied from byte 9 of each list response; a value of 1 stops the next-page prompt, and -1
     * makes the handler show a tip dialog.
     */
    private int endFlag = 0;
    private int deviceIndex = -1;
    /**
     * deleteRequested counts the per-item removal requests sent in the non-OvSerial path, and
     * deleteAcknowledged counts the case 109 replies; the list is rebuilt once the replies catch
     * up.
     */
    private int deleteRequested = 0;
    private int deleteAcknowledged = 0;
    private int timerTicks = 0;
    private int downloadTotal = 0;
    /**
     * The bounds of the last query, kept so a select-all deletion can ask for the whole range to
     * be removed at once.
     */
    private long queryStartTime = 0;
    private long queryStopTime = 0;
    /**
     * Bumped once per download progress message by addReceivedBytes and reset by each
     * updateDownloadSpeed call, so it holds the count for the current one-second window.
     */
    private long bytesInWindow = 0;
    private long totalBytes = 0;
    private long speedSum = 0;
    private long speedSamples = 0;
    private P2PDev device = null;
    private EventItem selectedEvent = null;
    private MessageDialog messageDialog = null;
    private TimerRefresh refreshTimer = new TimerRefresh(this);

    /**
     * Holds the unselected events while a deletion is in flight; it replaces the contents of
     * events once the deletion is considered done.
     */
    private LinkedList<EventItem> pendingEvents = null;
    /**
     * Synchronized because it is read by the adapter and listeners and filled by the handler;
     * iteration with for-each is not covered by that lock.
     */
    private List<EventItem> events = Collections.synchronizedList(new LinkedList<ActivityScEventListSD.EventItem>());

    private Button startTimeButton;
    private Button startDateButton;
    private Button stopTimeButton;
    private Button stopDateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_view);
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Publishing the instance before any dialog can open keeps the listeners' Context
        // non-null.
        instance = this;

        adapter = new EventAdapter(this);
        eventListView = (ListView)findViewById(R.id.lstEventList);
        eventListView.setOnItemClickListener(itemClickListener);
        eventListView.setOnScrollListener(scrollListener);
        eventListView.setAdapter(adapter);

        barLayout = (LinearLayout)findViewById(R.id.layout_bar_text);
        searchButton = (ImageButton)findViewById(R.id.search_btn);
        deleteRecFileButton = (ImageButton)findViewById(R.id.del_recfile_btn);
        deleteConfirmButton = (ImageButton)findViewById(R.id.del_confirm_btn);
        deleteCancelButton = (ImageButton)findViewById(R.id.del_cancel_btn);
        selectAllButton = (ImageButton)findViewById(R.id.del_selall_btn);

        searchButton.setOnClickListener(searchClickListener);
        deleteRecFileButton.setOnClickListener(editModeClickListener);
        deleteConfirmButton.setOnClickListener(deleteConfirmClickListener);
        deleteCancelButton.setOnClickListener(deleteCancelClickListener);
        selectAllButton.setOnClickListener(selectAllClickListener);

        loadingFooterView = getLayoutInflater().inflate(R.layout.loading_grid, null);

        systemNameView = (TextView)findViewById(R.id.txt_system_name);
        filterView = (TextView)findViewById(R.id.txt_filter);

        // The index points into ActivityMain.devices; a missing or out-of-range index leaves
        // device null and the activity finishes below.
        deviceIndex = getIntent().getIntExtra("P2PDev_index", -1);
        if (deviceIndex >= 0 && ActivityMain.devices.size() > deviceIndex) {
            device = ActivityMain.devices.get(deviceIndex);
        }

        if (device != null) {
            StringBuffer sb = new StringBuffer(device.getCam_name());
            sb.append('(');
            sb.append(device.getDev_id1());
            sb.append(')');
            systemNameView.setText(sb.toString());
            // The device info is requested before the first search so later checks such as
            // getParam().getModel() have data to read.
            device.requestDeviceInfo();
        } else {
            finish();
        }

        // The search dialog is deferred to onResume so it opens only once the window is shown, and
        // only on the first resume.
        searchPending = true;
    }

    @Override
    protected void onDestroy() {
        if (device != null) {
            device.unregAVListener(this);
            device.unregRecvIOCtrlListener(this);
        }
        refreshTimer.stopTimer();
        // A newer instance may already have replaced the static field, so it is cleared only when
        // it still refers to this one.
        if (instance == this) {
            instance = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs tied to this window are closed before it goes to the background, and both
        // listeners are dropped so no device callback arrives while paused.
        hideDeleteProgress();
        if (device != null) {
            device.unregAVListener(this);
            device.unregRecvIOCtrlListener(this);
        }
    }

    @Override
    public void onRecvIOCtrlData(int nIOCtrlType, Object object, byte[] data) {
        // Wraps the callback as a Message whose what is the control type, obj is the source and
        // data rides in the bundle under the key "data"; the Handler was created with the activity
        // on the main thread, so handleMessage runs there.
        Message m = messageHandler.obtainMessage();
        m.what = nIOCtrlType;
        m.obj = object;

        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            m.setData(bundle);
        }

        messageHandler.sendMessage(m);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after the first dialog, so returning from playback or another screen
        // does not reopen the filter.
        if (searchPending) {
            showSearchDialog();
            searchPending = false;
        }

        // Listeners are registered again on every resume because onPause and the row click both
        // unregister them.
        if (device != null) {
            device.regAVListener(this);
            device.regRecvIOCtrlListener(this);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTimerUpdate() {
        timerTicks++;
        // A remainder by 1 is zero for every count, so each timer tick resets the counter and
        // computes the speed over a one-second window.
        if (timerTicks % 1 == 0) {
            timerTicks = 0;
            updateDownloadSpeed(1);
        }
    }

    /**
     * Drops both listeners before finishing so no further callbacks reach a closing activity;
     * nothing happens when device is null.
     */
    private void exitIfDisconnected() {
        if (device != null) {
            device.unregAVListener(this);
            device.unregRecvIOCtrlListener(this);
            finish();
        }
    }

    /**
     * Builds a fresh filter dialog each time, resetting both calendars to the last hour in the
     * default time zone; OK validates the range, shows it in the filter bar and starts a query.
     */
    private void showSearchDialog() {
        Log.d(logTag, "searchDialog: ");
        View view = View.inflate(this, R.layout.event_search, null);
        messageDialog = new MessageDialog(this);
        messageDialog.setTitle(getResources().getString(R.string.dialog_event_filter));
        messageDialog.setCustomContent(view);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setLeftButton(getText(R.string.btn_cancel), null);
        messageDialog.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
            public void onClick(View v) {
                // A start later than the stop keeps the dialog open with a toast and sends
                // nothing; equal times are allowed.
                if (startCalendar.getTimeInMillis() > stopCalendar.getTimeInMillis()) {
                    Toast.makeText(
                            ActivityScEventListSD.this,
                            getText(R.string.tips_start_time_must_occur_earlier_than_stop_time)
                                    .toString(), Toast.LENGTH_SHORT).show();
                    return;
                }

                filterView.setText(dateFormat.format(startCalendar.getTime()) + " "
                        + timeFormat.format(startCalendar.getTime()) + "~"
                        + dateFormat.format(stopCalendar.getTime()) + " "
                        + timeFormat.format(stopCalendar.getTime()));

                // The filter text is formatted first, in the local zone; switching the calendars
                // to GMT keeps their millisecond value, so fetchEvents receives the same instants.
                startCalendar.setTimeZone(TimeZone.getTimeZone("gmt"));
                stopCalendar.setTimeZone(TimeZone.getTimeZone("gmt"));

                fetchEvents(startCalendar.getTimeInMillis(),
                        stopCalendar.getTimeInMillis(), 0, camIndex);
            }
        });

        Spinner spinner = (Spinner)view.findViewById(R.id.spinner_cam_index);
        startDateButton = (Button)view.findViewById(R.id.btn_event_startdate);
        startTimeButton = (Button)view.findViewById(R.id.btn_event_starttime);
        stopDateButton = (Button)view.findViewById(R.id.btn_event_enddate);
        stopTimeButton = (Button)view.findViewById(R.id.btn_event_endtime);

        startDateButton.setOnClickListener(startDateClickListener);
        startTimeButton.setOnClickListener(startTimeClickListener);
        stopDateButton.setOnClickListener(stopDateClickListener);
        stopTimeButton.setOnClickListener(stopTimeClickListener);

        // Both calendars are replaced here, so times picked in an earlier dialog do not carry
        // over; for example, opening at 14:30 gives a range of 13:30 to 14:30.
        startCalendar = Calendar.getInstance(TimeZone.getDefault());
        stopCalendar = Calendar.getInstance(TimeZone.getDefault());
        startCalendar.add(Calendar.HOUR, -1);

        startDateButton.setText(dateFormat.format(startCalendar.getTime()));
        startTimeButton.setText(timeFormat.format(startCalendar.getTime()));
        stopDateButton.setText(dateFormat.format(stopCalendar.getTime()));
        stopTimeButton.setText(timeFormat.format(stopCalendar.getTime()));

        // The camera spinner is shown only for model 2 devices; this reads device without a null
        // check, which relies on onCreate having finished when device was null.
        if (device.getParam().getModel() == 2) {
            spinner.setVisibility(View.VISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
        }

        String[] channels = {"Camera 1", "Camera 2", "Camera 3", "Camera 4"};
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, channels);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        messageDialog.show();
    }

    /**
     * Opens the tapped event: with cloud support it goes to ActivityScPlayBack, otherwise a local
     * copy opens in an external video viewer and a missing copy starts ActivityPlayBack at the
     * event time.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            System.out.println("listViewOnItemClickListener");

            // The footer row has a position equal to events.size(), so this check also ignores
            // taps on the loading footer.
            if (events.size() == 0 || events.size() <= position) {
                return;
            }

            // Taps are ignored while a download dialog has state set to 3.
            if (state == 3) {
                // download
                return;
            }

            // Listeners are dropped before the next screen opens so that screen gets the device
            // callbacks; onResume registers them again on return.
            if (device != null) {
                device.unregAVListener(ActivityScEventListSD.this);
                device.unregRecvIOCtrlListener(ActivityScEventListSD.this);
            }

            EventItem eventItem = events.get(position);

            if (device.isCloudSupported()) {
                Intent intent = new Intent();
                intent.putExtra("index", deviceIndex);
                intent.putExtra("CamIndex", camIndex);
                intent.putExtra("time", eventItem.time);
                intent.putExtra("eventType", eventItem.eventType);
                intent.putExtra("photoNumber", eventItem.photoNumber);
                // The type extra is 3 when the file is already on local storage, with its path
                // passed along, and 1 otherwise.
                if (isEventFileExists(eventItem.time, eventItem.eventType, eventItem.photoNumber)) {
                    intent.putExtra("filePath", device.getSdFilePath(eventItem.time, eventItem.eventType, eventItem.photoNumber));
                    intent.putExtra("type", 3);
                } else
                    intent.putExtra("type", 1);
                intent.setClass(ActivityScEventListSD.this, ActivityScPlayBack.class);
                startActivity(intent);
            } else {
                if (isEventFileExists(eventItem.time, eventItem.eventType, eventItem.photoNumber)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(device.getSdFilePath(eventItem.time, eventItem.eventType, eventItem.photoNumber));

                    intent.setDataAndType(Uri.fromFile(file), "video/*");
                    System.out.println("Intent Video file name: " + Uri.fromFile(file));
                    startActivity(intent);
                } else {
                    // Setting state to 2 makes the handler ignore case 8 download replies while
                    // live playback runs.
                    state = 2;
                    Intent intent = new Intent();
                    intent.putExtra("index", deviceIndex);
                    intent.putExtra("CamIndex", camIndex);
                    intent.putExtra("PlaybackTime", eventItem.time);
                    intent.setClass(ActivityScEventListSD.this, ActivityPlayBack.class);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Offers the next page when the user stops scrolling at the last row, using the last loaded
     * event's time as the new stop time.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        boolean scrolledToEnd = false;

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The flag only records that the last row came into view; onScrollStateChanged clears
            // it after checking it.
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                scrolledToEnd = true;
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // While the loading footer is attached, getCount() minus one equals events.size() and
            // this returns, so the prompt appears only after a response has removed the footer.
            if (events.size() == 0 || events.size() <= view.getCount() - 1) {
                return;
            }

            final EventItem eventItem = events.get(view.getCount() - 1);
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && scrolledToEnd) {
                // With endFlag at 1 no prompt is shown, but scrolledToEnd is still cleared below.
                if (endFlag != 1) {
                    String msg = "Start Time: " + dateFormat.format(startCalendar.getTime()) + " " + timeFormat.format(startCalendar.getTime())
                            + "\nStop Time: " + dateFormat.format(eventItem.time) + " " + timeFormat.format(eventItem.time);
                    AlertDialog dialog = new AlertDialog.Builder(instance).setTitle(R.string.dialog_next_page)
                            .setMessage(msg)
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    filterView.setText(dateFormat.format(startCalendar.getTime()) + " "
                                            + timeFormat.format(startCalendar.getTime()) + "~"
                                            + dateFormat.format(eventItem.time) + " "
                                            + timeFormat.format(eventItem.time));

                                    // The new range keeps the original start and ends at the last
                                    // listed event; fetchEvents clears the list, so the next page
                                    // replaces the current rows.
                                    stopCalendar.setTimeInMillis(eventItem.time);
                                    stopCalendar.setTimeZone(TimeZone.getTimeZone("gmt"));
                                    fetchEvents(startCalendar.getTimeInMillis(), stopCalendar.getTimeInMillis(), 0, camIndex);
                                }
                            })
                            .setNegativeButton(R.string.btn_back, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                scrolledToEnd = false;
            }
        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            System.out.println("searchOnClickListene");
            showSearchDialog();
        }
    };

    private View.OnClickListener startDateClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(logTag, "eventStartDateOnClickListener onClick: ");
            DatePickerDialog datePickerDialog = new DatePickerDialog(instance, datePickerTheme, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Only year, month and day change, so the hour and minute chosen earlier are
                    // kept.
                    startCalendar.set(year, monthOfYear, dayOfMonth);
                    startDateButton.setText(dateFormat.format(startCalendar.getTime()));
                }
            }, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.show();
        }
    };

    private View.OnClickListener startTimeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(logTag, "eventStartTimeOnClickListener onClick: ");
            TimePickerDialog timePickerDialog = new TimePickerDialog(instance, datePickerTheme, new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    startCalendar.set(Calendar.MINUTE, minute);
                    startTimeButton.setText(timeFormat.format(startCalendar.getTime()));
                }
            }, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), false);

            timePickerDialog.show();
        }
    };

    private View.OnClickListener stopDateClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(logTag, "eventStopDateOnClickListener onClick: ");
            DatePickerDialog datePickerDialog = new DatePickerDialog(instance, datePickerTheme, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    stopCalendar.set(year, monthOfYear, dayOfMonth);
                    stopDateButton.setText(dateFormat.format(stopCalendar.getTime()));
                }
            }, stopCalendar.get(Calendar.YEAR), stopCalendar.get(Calendar.MONTH), stopCalendar.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.show();
        }
    };

    private View.OnClickListener stopTimeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(logTag, "eventStopTimeOnClickListener onClick: ");
            TimePickerDialog timePickerDialog = new TimePickerDialog(instance, datePickerTheme, new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    stopCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    stopCalendar.set(Calendar.MINUTE, minute);
                    stopTimeButton.setText(timeFormat.format(stopCalendar.getTime()));
                }
            }, stopCalendar.get(Calendar.HOUR_OF_DAY), stopCalendar.get(Calendar.MINUTE), false);

            timePickerDialog.show();
        }
    };

    /**
     * Enters edit mode, which shows check boxes and the confirm, cancel and select-all buttons.
     */
    private View.OnClickListener editModeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            editMode = true;
            setEditMode(editMode);
        }
    };

    /**
     * Refuses to proceed unless at least one item is selected, then asks for confirmation; the
     * chosen path depends on isOvSerial and on selectAll.
     */
    private View.OnClickListener deleteConfirmClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d(logTag, "delConfirmOnClickListener onClick: ");

            // A select-all that set every flag is enough to pass this check, since
            // selectAllClickListener writes the flag on each item.
            boolean selected = false;
            for (EventItem event : events) {
                if (event.selected) {
                    selected = true;
                    break;
                }
            }

            if (!selected) {
                Toast.makeText(ActivityScEventListSD.this, getText(R.string.tips_sel_events), Toast.LENGTH_SHORT).show();
                return;
            }

            messageDialog = new MessageDialog(ActivityScEventListSD.this);
            messageDialog.setContent(getText(R.string.tips_del_events));
            messageDialog.setRightButton(getText(R.string.btn_yes),
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            messageDialog.dismiss();
                            // For OvSerial devices one request per selected item is sent and the
                            // list is rebuilt at once, without waiting for replies.
                            if (device.isOvSerial()) {
                                showDeleteProgress();
                                // This forces every flag on, covering items added after select-all
                                // was pressed.
                                if (selectAll) {
                                    for (int i = 0; i < events.size(); i++) {
                                        events.get(i).selected = true;
                                    }
                                }

                                pendingEvents = null;
                                pendingEvents = new LinkedList<EventItem>();
                                for (EventItem event : events) {
                                    if (event.selected) {
                                        // Each payload carries the camera index, time, type and
                                        // photo number of one event, and the send uses the
                                        // payload's own length.
                                        byte[] payload = Ex_IOCTRLPlayRecord.parseSensorConent(camIndex, event.time, event.eventType, event.photoNumber);
                                        device.sendIOCtrl_outer(108, payload, payload.length);
                                        try {
                                            // A 4 ms pause between sends spaces the requests; it
                                            // runs on the UI thread, so large selections block the
                                            // screen briefly per item.
                                            Thread.sleep(4);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        pendingEvents.add(event);
                                    }
                                }
                            } else {
                                if (selectAll) {
                                    // Select-all on other devices sends one request covering
                                    // queryStartTime to queryStopTime, the range of the last
                                    // search, instead of one per item.
                                    byte[] payload = Ex_IOCTRLRemoveEventListReq.parseConent(camIndex, queryStartTime, queryStopTime, (byte) 0, (byte) 1);
                                    device.sendIOCtrl_outer(106, payload, 24);

                                    // The list is emptied locally right away; the case 107 reply
                                    // is only logged.
                                    events.clear();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // Counters are reset before counting so case 109 replies from
                                    // an earlier batch do not finish this one early.
                                    deleteAcknowledged = 0;
                                    deleteRequested = 0;
                                    pendingEvents = null;
                                    pendingEvents = new LinkedList<EventItem>();
                                    for (EventItem event : events) {
                                        if (event.selected) {
                                            deleteRequested++;
                                            byte[] payload = Ex_IOCTRLRemoveEventReq.parseConent(camIndex, event.time, (byte) 1, 1);
                                            device.sendIOCtrl_outer(108, payload, 16);
                                            try {
                                                Thread.sleep(4);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            pendingEvents.add(event);
                                        }
                                    }
                                }
                            }

                            // Edit mode ends for every path, with the progress dialog and list
                            // rebuild handled below.
                            editMode = false;
                            Log.e("master", "detCamera" + deleteRequested);
                            // For non-isOvSerial per-item deletes the progress dialog stays until
                            // the acknowledgements finish the batch.
                            if (!device.isOvSerial() && !selectAll) {
                                showDeleteProgress();
                            }
                            // setEditMode(false) clears selectAll and every selection flag, so it
                            // has to come after the selectAll check above.
                            setEditMode(editMode);
                            // The OvSerial path shows the remaining events and closes its progress
                            // dialog immediately, since it does not count acknowledgements.
                            if (device.isOvSerial()) {
                                events.clear();
                                if (pendingEvents != null) {
                                    events.addAll(pendingEvents);
                                }
                                System.out.print("OPT_MENU_ITEM_BATCH_DELFILES, size=" + events.size());
                                adapter.notifyDataSetChanged();

                                if (deletingDialog != null) {
                                    dismissDeleteProgress();
                                }
                            }
                        }
                    });

            // Declining leaves edit mode, which also clears every selection.
            messageDialog.setLeftButton(getText(R.string.btn_no), new View.OnClickListener() {
                public void onClick(View v) {
                    editMode = false;
                    setEditMode(editMode);
                }
            });

            messageDialog.show();
        }
    };

    private View.OnClickListener deleteCancelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            editMode = false;
            setEditMode(editMode);
        }
    };

    /**
     * Toggles selection of every current item; a later uncheck of any row through
     * checkBoxClickListener turns selectAll off again.
     */
    private View.OnClickListener selectAllClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            selectAll = !selectAll;

            Iterator<EventItem> it = events.iterator();
            while (it.hasNext()) {
                EventItem eventItem = it.next();
                eventItem.selected = selectAll;
            }
            System.out.println("delSelAllOnClickListener, m_bSelAll=" + selectAll);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Every message first removes the loading footer and re-enables search outside edit mode, then
     * dispatches on what; control types and AV status values share this switch.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // The cast assumes obj is a P2PDev; only the session-closed branch reads it.
            P2PDev sourceDevice = (P2PDev)msg.obj;
            byte[] data = null;
            Bundle bundle = msg.getData();

            if (bundle != null) {
                data = bundle.getByteArray("data");
            }

            eventListView.removeFooterView(loadingFooterView);
            if (!editMode)
                searchButton.setEnabled(true);

            switch (msg.what) {
                case 11:
                    Log.d("JswEvet", "ListEvent Resp");
                    // The 12-byte header holds the camera number as a little-endian int at offset
                    // 0, a high count byte at 8, endFlag at 9, the low count byte at 10 and a UTC
                    // flag at 11.
                    if (data != null && data.length >= 12) {
                        int camNo = Packet.byteArrayToInt_Little(data, 0);
                        endFlag = data[9];
                        // For OvSerial devices the count spans two bytes; for example, byte 8 at 1
                        // and byte 10 at 4 give 256 + 4 = 260.
                        int num = (int) (data[10] & 0x00ff);
                        if (device.isOvSerial()) {
                            num += ((int) data[8] << 8);
                        }
                        // The count is capped at the number of whole 12-byte records actually
                        // present; a 60-byte payload allows at most (60 - 12) / 12 = 4.
                        int maxRecords = (data.length - 12) / 12;
                        if (num > maxRecords) {
                            num = maxRecords;
                        }

                        Log.d("JswEvet", "ListEvent Resp End Count= " + num + " flag=" + endFlag);

                        // Only non-OvSerial records use this flag when converting their time;
                        // OvSerial records always pass false.
                        boolean bUTCTime = false;
                        if ((int) (data[11] & 0x00ff) == 1) {
                            bUTCTime = true;
                        }

                        System.out.println(" Handler(), num=" + num + ", bUTCTime=" + bUTCTime + ", endFlag=" + endFlag);

                        // Records are appended, not replacing earlier ones, so several responses
                        // for one query accumulate; fetchEvents is what clears the list.
                        if (num > 0) {
                            for (int i = 0; i < num; i++) {
                                byte[] tmpDateTime = new byte[8];

                                // each record is 12 bytes, after a 12-byte header
                                int pos = 12 + i * 12;
                                // Bytes 0 to 7 of each record hold the date and time; byte 8 is
                                // the event type, byte 9 the status, and for OvSerial byte 10 the
                                // photo number.
                                System.arraycopy(data, pos, tmpDateTime, 0, 8);
                                Ex_DayTime_t dt = new Ex_DayTime_t(tmpDateTime);
                                // The month is lowered by one before getTimeInMillis is called.
                                dt.month--;
                                if (device.isOvSerial()) {
                                    byte eventType = data[pos + 8];
                                    byte status = data[pos + 9];
                                    int photoNumber = (int)(data[pos+10] & 0x00ff);
                                    System.out.println(" cam:" + camNo + ", event:"
                                            + eventType + ", status: " + status
                                            + " -> "
                                            + (int) dt.year + "/" + (int) dt.month + "/" + (int) dt.day + " "
                                            + (int) dt.hour + ":" + (int) dt.minute + ":" + (int) dt.second + ") ");
                                    // The five-argument constructor keeps the photo number, which
                                    // later selects the local file path and the download.
                                    EventItem event = new EventItem(camNo, eventType, dt.getTimeInMillis(false), status, photoNumber);
                                    events.add(event);

                                } else {
                                    byte eventType = data[pos + 8];
                                    byte status = data[pos + 9];
                                    System.out.println(" cam:" + camNo + ", event:"
                                            + eventType + ", status: " + status
                                            + " -> "
                                            + (int) dt.year + "/" + (int) dt.month + "/" + (int) dt.day + " "
                                            + (int) dt.hour + ":" + (int) dt.minute + ":" + (int) dt.second + ") ");

                                    // Non-OvSerial events leave photoNumber at -1.
                                    EventItem event = new EventItem(camNo, eventType, dt.getTimeInMillis(bUTCTime), status);
                                    events.add(event);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }

                        // The tip dialog replaces any message dialog still showing, and its OK
                        // closes a download dialog if one is open.
                        if (endFlag == -1) {
                            if (messageDialog != null && messageDialog.isShowing()) {
                                messageDialog.dismiss();
                            }
                            messageDialog = new MessageDialog(ActivityScEventListSD.this);
                            messageDialog.setTitle(getText(R.string.tips));
                            messageDialog.setContent(getText(R.string.tips_same_did));
                            messageDialog.setTitleIcon(android.R.drawable.ic_dialog_alert);
                            messageDialog.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (downloadDialog != null) {
                                        downloadDialog.dismiss();
                                    }
                                }
                            });
                            messageDialog.show();
                        } else if (events.size() == 0) {
                            Toast.makeText(ActivityScEventListSD.this, getText(R.string.toast_search_no_event), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 173:
                case 1: {
                    // The file size comes from bytes 1 and 2, low byte first; for example, 0x10
                    // and 0x02 give 0x0210 = 528.
                    int fileSize = (int)(data[2] & 0x00ff) << 8 | (int)(data[1] & 0x00ff);
                    // The download is started off the main thread; it uses selectedEvent, which
                    // downloadClickListener sets before any download request.
                    new Thread() {
                        @Override
                        public void run() {
                            device.clearChannel(10);

                            device.sendZenreLinDownloadIOCtrl_outer(173, null, 0,
                                    selectedEvent.eventType);
                            device.startZenreLinDownload(camIndex, selectedEvent.time, selectedEvent.eventType,
                                    fileSize, selectedEvent.photoNumber);

                            downloadTotal = fileSize;
                        }
                    }.start();
                }
                    break;

                case 5215: {
                    dismissDownloadProgress();
                    Toast.makeText(ActivityScEventListSD.this, R.string.tips_download_timeout, Toast.LENGTH_SHORT).show();
                }
                    break;
                case 8:
                    // Download replies count only while state is 3, and payloads shorter than 12
                    // bytes are dropped.
                    if (state == 1 || state == 2 || data == null || data.length < 12)
                        return;

                    // Each command code either records the total size, updates progress, or ends
                    // the download with a toast.
                    Ex_IOCTRLPlayRecordResp resp = new Ex_IOCTRLPlayRecordResp(data, 0);
                    if (resp.getCmd() == 16) {
                        downloadTotal = resp.getFileSize();
                        System.out.println("ActivityEventList, download start totalcount=" + downloadTotal);
                    } else if (resp.getCmd() == 20) {
                        adapter.notifyDataSetChanged();
                        dismissDownloadProgress();

                        // show the download folder relative to external storage
                        String fpath = device.getSdFolderPath();
                        // The external storage root is cut from the folder path so the toast shows
                        // only the part under it.
                        fpath = fpath.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");

                        Toast.makeText(ActivityScEventListSD.this,
                                getText(R.string.playback_download_success) + fpath, Toast.LENGTH_SHORT).show();

                    } else if (resp.getCmd() == 22) {
                        dismissDownloadProgress();
                        Toast.makeText(ActivityScEventListSD.this, R.string.download_fail_integrity, Toast.LENGTH_SHORT).show();
                    } else if (resp.getCmd() == 19) {
                        dismissDownloadProgress();
                        Toast.makeText(ActivityScEventListSD.this, R.string.tips_download_cancel, Toast.LENGTH_SHORT).show();
                    } else if (resp.getCmd() == 15) {
                        // Each progress reply sets the bar from the reported percentage and adds
                        // one to the current speed window.
                        if (downloadDialog != null) {
                            downloadDialog.setProgress(resp.getPercentage());
                            addReceivedBytes();
                        }
                    } else if (resp.getCmd() == 240) {
                        dismissDownloadProgress();
                        Toast.makeText(ActivityScEventListSD.this, R.string.playback_void_file, Toast.LENGTH_LONG).show();
                        // This reply both closes the download dialog and leaves the screen, as
                        // long as device is set.
                        exitIfDisconnected();
                    } else if (resp.getCmd() == 241) {
                        dismissDownloadProgress();
                        Toast.makeText(ActivityScEventListSD.this, R.string.toast_systembusy, Toast.LENGTH_LONG).show();
                    } else if (resp.getCmd() == 255) {
                        dismissDownloadProgress();
                        Toast.makeText(ActivityScEventListSD.this, R.string.playback_unknow_error, Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 107:
                    System.out.println(" IOCTRL_TYPE_REMOVE_EVENTLIST_RESP");
                    break;
                case 109:
                    Log.v("ssssssssssssssssssssss", "ssssssssssssssssssssss");
                    System.out.println(" IOCTRL_TYPE_REMOVE_EVENT_RESP 1");

                    // Replies are counted even without a payload; once they reach the number sent
                    // in the per-item path, the unselected events replace the list and the
                    // progress dialog closes.
                    deleteAcknowledged++;
                    // With deleteRequested at 0, as after an OvSerial or select-all deletion,
                    // replies never trigger the rebuild here.
                    if (deleteAcknowledged >= deleteRequested && deleteRequested > 0) {
                        events.clear();
                        if (pendingEvents != null) {
                            events.addAll(pendingEvents);
                        }
                        System.out.print("OPT_MENU_ITEM_BATCH_DELFILES, size=" + events.size());
                        adapter.notifyDataSetChanged();

                        if (deletingDialog != null) {
                            dismissDeleteProgress();
                        }
                    }

                    // The reply body is only logged, and only when it has at least 16 bytes.
                    if (data != null && data.length >= 16) {
                        Ex_IOCTRLRemoveEventResq ioctrlRemoveEventResq = new Ex_IOCTRLRemoveEventResq();
                        ioctrlRemoveEventResq.setData(data, 0);
                        System.out.println(" IOCTRL_TYPE_REMOVE_EVENT_RESP 2, result=" + ioctrlRemoveEventResq.getResult()
                                + ",files=" + ioctrlRemoveEventResq.getRemovedFiles() + ",dirs="
                                + ioctrlRemoveEventResq.getRemovedDirs());
                    }
                    break;
                case 5002:
                case 5006:
                    // A closed session shows the offline toast, closes any download dialog and
                    // finishes the activity.
                    System.out.println("ActivityEventList, P2PDev.CONN_INFO_SESSION_CLOSED, " + sourceDevice.getDev_id1());
                    Toast.makeText(ActivityScEventListSD.this, getText(R.string.toast_sys_offline), Toast.LENGTH_LONG).show();
                    dismissDownloadProgress();
                    exitIfDisconnected();
                    break;

                // fetchEvents posts 5005 itself when the device is offline, so an offline search
                // ends here with the footer already removed.
                case 5003:
                case 5004:
                case 5005:
                    Toast.makeText(ActivityScEventListSD.this, getText(R.string.toast_sys_offline), Toast.LENGTH_SHORT).show();
                    dismissDeleteProgress();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * One stored event; time is in epoch milliseconds, and selected is the edit-mode check-box
     * state the adapter binds.
     */
    public class EventItem {
        private int camIndex = 0;
        private int eventType = 0;
        /**
         * Stays -1 for records created with the four-argument constructor.
         */
        private int photoNumber = -1;
        private long time = 0;
        private int status = 0;
        private boolean selected = false;

        public EventItem(int camIndex, int eventType, long time, int status) {
            this.camIndex = camIndex;
            this.eventType = eventType;
            this.time = time;
            this.status = status;
            this.selected = false;
        }

        public EventItem(int camIndex, int eventType, long time, int status, int photoNumber) {
            this.camIndex = camIndex;
            this.eventType = eventType;
            this.time = time;
            this.status = status;
            this.selected = false;
            this.photoNumber = photoNumber;
        }
    }

    /**
     * Binds events to rows; row listeners are attached once per inflated view and find their item
     * through the position stored in the view's tag on each bind.
     */
    public class EventAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public EventAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return events.size();
        }

        public Object getItem(int position) {
            return events.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows keep their holder in the view tag, so only inflated rows look up their
         * child views.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            EventItem eventItem = (EventItem)getItem(position);

            EventViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.event_list, null);
                holder = new EventViewHolder();
                holder.eventText = (TextView)convertView.findViewById(R.id.event);
                holder.timeText = (TextView)convertView.findViewById(com.lorsatec.sdk.R.id.time);
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.check_del);
                holder.checkBox.setOnClickListener(checkBoxClickListener);
                holder.downloadText = (TextView)convertView.findViewById(R.id.eventDownload);
                holder.downloadText.setOnClickListener(downloadClickListener);
                convertView.setTag(holder);
            } else {
                holder = (EventViewHolder)convertView.getTag();
            }

            // Photo-capable devices label type 0 as Video and any other type as Photo; other
            // devices show an event-type name and grey out items with a nonzero status.
            if (device.isPhotoRecordSupported()) {
                String eventTypeStr = eventItem.eventType == 0 ? "Video" : "Photo";
                holder.eventText.setText(eventTypeStr);
                holder.eventText.setTypeface(null, Typeface.NORMAL);
                holder.eventText.setTextColor(Color.BLACK);
                holder.eventText.setVisibility(View.VISIBLE);
            } else {
                holder.eventText.setText(getEventTypeName(ActivityScEventListSD.this, eventItem.eventType));

                if (eventItem.status == 0) {
                    holder.eventText.setTypeface(null, Typeface.NORMAL);
                    holder.eventText.setTextColor(Color.BLACK);
                } else {
                    holder.eventText.setTypeface(null, Typeface.NORMAL);
                    holder.eventText.setTextColor(0xFF999999);
                }
            }

            // The tag is rewritten each bind so a recycled row downloads the item now shown; the
            // label is hidden, not removed, in edit mode so rows keep their size.
            if (device.isDownloadFileSupported()) {
                holder.downloadText.setTag(position);
                if (editMode) {
                    holder.downloadText.setVisibility(View.INVISIBLE);

                } else {
                    holder.downloadText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.downloadText.setVisibility(View.GONE);
                holder.downloadText.setOnClickListener(null);
            }

            StringBuffer sb = new StringBuffer();
            // Multi-channel devices prefix a one-based camera number; camIndex 0 gives "camera 1,
            // " before the local time.
            if (device != null && device.isMultipleChannelSupported()) {
                sb.append("camera ");
                sb.append(eventItem.camIndex + 1);
                sb.append(", ");
            }
            sb.append(DateFormat.getLocalTime(eventItem.time));
            holder.timeText.setText(sb.toString());

            // A time in bold red marks an event already saved to local storage, the same check
            // that routes playback and blocks a second download.
            if (isEventFileExists(eventItem.time, eventItem.eventType, eventItem.photoNumber)) {
                holder.timeText.setTypeface(null, Typeface.BOLD);
                holder.timeText.setTextColor(Color.RED);
            } else {
                holder.timeText.setTypeface(null, Typeface.NORMAL);
                holder.timeText.setTextColor(Color.BLACK);
            }

            // The check box shows the item's selected flag, so select-all and the reset in
            // setEditMode appear after notifyDataSetChanged.
            holder.checkBox.setTag(position);
            holder.checkBox.setChecked(eventItem.selected);
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Maps type codes 0 to 5 to string resources; any other code gives an empty label.
         */
        public final String getEventTypeName(Context context, int type) {
            String str = "";
            switch (type) {
                case 1:
                    str = context.getText(R.string.evttype_motion_detection).toString();
                    break;
                case 3:
                    str = context.getText(R.string.evttype_video_lost).toString();
                    break;
                case 2:
                    str = context.getText(R.string.evttype_io_alarm).toString();
                    break;
                case 0:
                    str = context.getText(R.string.evttype_all).toString();
                    break;
                case 4:
                    str = context.getText(R.string.evttype_video_resume).toString();
                    break;
                case 5:
                    str = context.getText(R.string.evttype_sd_fault).toString();
                    break;
                default:
                    break;
            }
            return str;
        }

        /**
         * No row is enabled while the list is empty.
         */
        public boolean isEnabled(int position) {
            if (events.size() == 0)
                return false;

            return super.isEnabled(position);
        }

        private final class EventViewHolder {
            public TextView eventText;
            public TextView timeText;
            public CheckBox checkBox;
            public TextView downloadText;
        }

        /**
         * Copies the check box state to the item at the tagged position.
         */
        private View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                int position = (Integer)v.getTag();

                if (position < 0)
                    return;

                CheckBox checkBox = (CheckBox)v;
                EventItem eventItem = events.get(position);
                eventItem.selected = checkBox.isChecked();

                // Unchecking any row turns selectAll off, so a partial selection is deleted item
                // by item instead of by the whole-range request.
                if (!checkBox.isChecked()) {
                    selectAll = false;
                }
            }
        };

        /**
         * Stores the tapped item in selectedEvent, skips files already on local storage, and on
         * mobile data may show a prompt before starting the download.
         */
        private View.OnClickListener downloadClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Integer position = (Integer)v.getTag();
                selectedEvent = events.get(position);

                if (isEventFileExists(selectedEvent.time, selectedEvent.eventType, selectedEvent.photoNumber)) {
                    Toast.makeText(ActivityScEventListSD.this, getText(R.string.file_exists_already).toString(), Toast.LENGTH_SHORT).show();
                    return;
                }

                SharedPreferences preferences = instance.getSharedPreferences("tips", 0);
                // With no active network this is null, and the equalsIgnoreCase call on the
                // literal returns false for null, so the download starts directly.
                String networkType = getActiveNetworkType();
                // The mobile-data prompt appears unless the don't-show-again preference is true.
                if ("mobile".equalsIgnoreCase(networkType) && !preferences.getBoolean("mobile_download", false)) {
                    showMobileDownloadTip();
                } else {
                    startDownload();
                }
            }
        };
    }

    /**
     * Opens a fresh progress dialog, closing any old one, and restarts the speed counters and the
     * one-second timer.
     */
    private void showDownloadProgress() {
        // State 3 lets case 8 replies update this dialog and blocks row clicks until
        // dismissDownloadProgress or Cancel resets it to 1.
        state = 3;
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }

        downloadDialog = new ProgressDialog(instance);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        int titleResId = selectedEvent.eventType == 0 ?
                R.string.dialog_video_download : R.string.dialog_photo_download;
        downloadDialog.setTitle(titleResId);
        downloadDialog.setCancelable(false);
        downloadDialog.setProgress(0);

        // Cancel stops the timer and the transfer and resets state at once; a later reply may
        // still close the dialog through dismissDownloadProgress.
        downloadDialog.setButton(getResources().getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        refreshTimer.stopTimer();
                        device.manuel_stopDownload(true);
                        state = 1;
                    }
                });

        downloadDialog.setMessage(getResources().getString(R.string.tips_waiting));
        downloadDialog.show();

        // Counters are cleared before the timer starts so the first average covers only this
        // download.
        timerTicks = 0;
        totalBytes = 0;
        speedSum = 0;
        speedSamples = 0;
        refreshTimer.startTimer(1000);
    }

    /**
     * Replaces the reference without closing an older dialog that may still be showing.
     */
    private void showDeleteProgress() {
        deletingDialog = null;
        deletingDialog = ProgressDialog.show(this, "", getText(R.string.tips_deleting));
        System.out.println("ProgressDialog.show");
    }

    /**
     * Requests the selected event only when external storage is mounted, and shows the progress
     * dialog after the request is sent.
     */
    private void startDownload() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            device.requestDownloadEvent(
                    camIndex,
                    selectedEvent.time,
                    selectedEvent.eventType,
                    selectedEvent.photoNumber
            );
            showDownloadProgress();
        } else {
            Toast.makeText(ActivityScEventListSD.this, R.string.tips_save1, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * State drops back to 1 even when no dialog exists; the timer is stopped only when a dialog
     * was open.
     */
    private synchronized void dismissDownloadProgress() {
        state = 1;

        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
            refreshTimer.stopTimer();
        }
    }

    private synchronized void dismissDeleteProgress() {
        if (deletingDialog != null) {
            deletingDialog.dismiss();
            deletingDialog = null;
        }
    }

    /**
     * Same effect as dismissDeleteProgress without taking the lock; onPause uses it to close the
     * dialog before the window leaves the screen.
     */
    private void hideDeleteProgress() {
        if (deletingDialog != null) {
            deletingDialog.dismiss();
            deletingDialog = null;
        }
    }

    /**
     * Returns the type name of the active network, or null when there is none.
     */
    private String getActiveNetworkType() {
        ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        String type = null;

        if (networkInfo != null) {
            type = networkInfo.getTypeName();
        }

        return type;
    }

    /**
     * Warns before downloading on mobile data; the check box writes its choice to the preference
     * at once, so ticking it and then cancelling still stops later prompts.
     */
    private void showMobileDownloadTip() {
        View view = View.inflate(this, R.layout.check_box,  null);

        messageDialog = new MessageDialog(this);
        messageDialog.setCustomContent(view);
        messageDialog.setCanceledOnTouchOutside(false);
        TextView tips = (TextView)view.findViewById(R.id.textView_alert_msg);
        CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox_dontShowAgain);
        checkBox.setText(R.string.tips_dont_show_again);
        tips.setText(R.string.tips_mobile_download);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = instance.getSharedPreferences("tips", 0).edit();
                editor.putBoolean("mobile_download", isChecked);
                editor.commit();
            }
        });

        messageDialog.setRightButton(getResources().getString(R.string.btn_ok), new View.OnClickListener() {
            public void onClick(View v) {
                startDownload();
            }
        });

        messageDialog.setLeftButton(getResources().getString(R.string.btn_cancel), null);
        messageDialog.show();
    }

    /**
     * Starts a new query: it records the range, clears the list, shows the loading footer and
     * sends the request, or posts an offline message instead.
     */
    private void fetchEvents(long startTime, long stopTime, int eventTypeMask, int camIndex) {
        if (device != null) {
            // These bounds are what a later select-all deletion sends as its range.
            queryStartTime = startTime;
            queryStopTime = stopTime;
            events.clear();

            // The footer is added at most once; the handler removes it on the next message of any
            // type.
            if (eventListView.getFooterViewsCount() == 0) {
                eventListView.addFooterView(loadingFooterView);
            }

            // setAdapter is called again after the footer is added, since older list views wrap
            // the adapter with headers and footers only when it is set.
            eventListView.setAdapter(adapter);

            // Connection codes from 5001 to 5008 count as offline; posting 5005 sends the handler
            // to its offline branch, which shows a toast and drops the footer.
            if (device.getConnInfo() >= 5001 &&
                    device.getConnInfo() < 5009) {
                Message msg = messageHandler.obtainMessage();
                msg.what = 5005;
                msg.obj = device;
                messageHandler.sendMessage(msg);
            } else {
                device.fetchEventList(camIndex, startTime, stopTime, eventTypeMask);
                // Search stays disabled until the handler receives a message while not in edit
                // mode.
                searchButton.setEnabled(false);
            }
        }
    }

    /**
     * Swaps the toolbar between browse buttons and delete controls; leaving edit mode also clears
     * select-all and every selection flag.
     */
    private void setEditMode(boolean isEdit) {
        if (isEdit) {
            barLayout.setVisibility(View.INVISIBLE);
            deleteRecFileButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            deleteConfirmButton.setVisibility(View.VISIBLE);
            deleteCancelButton.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
        } else {
            selectAll = false;
            for (EventItem event : events) {
                event.selected = false;
            }

            barLayout.setVisibility(View.VISIBLE);
            deleteRecFileButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            deleteConfirmButton.setVisibility(View.GONE);
            deleteCancelButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
        }

        // Rows are rebound so check boxes and download labels follow the new mode.
        adapter.notifyDataSetChanged();
    }

    /**
     * The path comes from the device, built from time, type and photo number; the result is true
     * only if that file exists on local storage.
     */
    public boolean isEventFileExists(long time, int eventType, int photoNumber) {
        String sdFilePath = device.getSdFilePath(time, eventType, photoNumber);
        File path = new File(sdFilePath);
        return path.exists();
    }

    /**
     * Locked together with the window reset in updateDownloadSpeed so no count is lost between
     * reading and clearing.
     */
    public synchronized void addReceivedBytes() {
        bytesInWindow += 1;
    }

    /**
     * Turns the counts of the last window into current speed, running average and remaining time,
     * and writes them into the download dialog.
     */
    public void updateDownloadSpeed(long seconds) {
        speedSamples++;
        // The window is added to the running total before the guard, so a non-positive window
        // still counts toward progress.
        totalBytes += bytesInWindow;

        if (seconds <= 0) {
            return;
        }

        synchronized (this) {
            // With 5 progress messages in one second, speed is 5 * 8 * 4 / 1 = 160.
            long speed = bytesInWindow * 8 * 4 / seconds;
            speedSum += speed;
            long averageSpeed = speedSum / speedSamples;
            // Sixty seconds is the default when the average is zero, which yields "1" in minutes
            // below.
            int remainingSeconds = 60;
            if (averageSpeed != 0) {
                // For a total of 1000, 200 already counted and an average of 160, this gives (1000
                // - 200) * 32 / 160 = 160 seconds.
                remainingSeconds = (int)((downloadTotal - totalBytes) * 4 * 8 / averageSpeed);
            }

            String tips = null;
            // Under a minute the remaining time is shown in seconds; otherwise in whole minutes,
            // so 160 seconds shows as 2.
            if (remainingSeconds < 60) {
                tips = String.format(Locale.getDefault(), "%s\n\n%,d%s%s%,d%s\n%s%,d%s", getResources()
                        .getString(R.string.tips_waiting), speed, " Kbps", "(avg. ", averageSpeed, " Kbps)", getText(R.string.txt_RemainingTime), remainingSeconds, getText(R.string.txt_seconds));
            } else {
                tips = String.format(Locale.getDefault(), "%s\n\n%,d%s%s%,d%s\n%s%,d%s", getResources()
                        .getString(R.string.tips_waiting), speed, " Kbps", "(avg. ", averageSpeed, " Kbps)", getText(R.string.txt_RemainingTime), remainingSeconds / 60, getText(R.string.txt_minute));
            }

            if (downloadDialog != null) {
                downloadDialog.setMessage(tips);
            }

            // Clearing the window after the message is built starts the next one-second count from
            // zero.
            bytesInWindow = 0;
            // A zero-speed window restarts the average, so a stall does not keep the old figure.
            if (speed == 0) {
                speedSum = 0;
                speedSamples = 0;
            }
        }
    }

    @Override
    public void updateAVInfo2(int status, Object obj, int frameCount, int incompleteFrameCount) {}

    @Override
    public void updateVFrame(Bitmap bmp, Object obj) {}

    /**
     * Posts the AV status as the message's what, so a status such as 5002 or 5006 reaches the
     * handler's session-closed branch.
     */
    @Override
    public void updateAVInfo(int status, Object obj, int frameRate, int bitRate) {
        Message msg = messageHandler.obtainMessage();
        msg.what = status;
        msg.arg1 = frameRate;
        msg.arg2 = bitRate;
        msg.obj = obj;
        messageHandler.sendMessage(msg);
    }
}
