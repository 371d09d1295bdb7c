/*
 * Shows one schedule entry for editing and hands the edited values back to the host activity. The
 * activity must implement ScheduleItemListener, which onAttach checks. It must also supply the
 * ScheduleHelper, which is read in onActivityCreated after onCreateView has bound the views, so
 * that showItem can fill them. Hour and minute come from the time picker dialog, the repeat-day
 * bitmask from the toggle buttons in repeatDayLayout, and actionPos from the spinner. The save
 * button passes these with itemPos to onSave, and cancel calls onCancel.
 */
package com.velvalia.schedule;

import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.lorsatec.sdk.p2p.device.extend.schedule.ScheduleHelper;
import com.lorsatec.sdk.ui.CompatTimePickerDialog;
import com.smartwares.smartwaresview.gcm.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fragment display ScheduleItem setting message, including time picker.
 *
 * <p/>
 * A simple {@link Fragment} subclass.
 */
public class ScheduleItemFragment extends Fragment {


    /**
     * Host activity, set in onAttach and set back to null in onDetach.
     */
    private ScheduleItemListener listener;
    private ScheduleHelper scheduleHelper;

    /**
     * Position of the entry being edited, read from the "ScheduleItemPos" argument in onCreate.
     * showItem fills the views only when it is below the helper's item count, and onSave receives
     * it unchanged.
     */
    private int itemPos = 0;//for when fragment come from list page, onClicked one target schedule list item
    /**
     * Hour and minute as loaded by showItem or chosen in the picker. They are sent as they are on
     * save, so if showItem skipped loading and no time was picked, 0 and 0 are sent.
     */
    private int hour;
    private int minute;
    /**
     * Index of the spinner row last selected, kept current by itemSelectedListener and sent on
     * save.
     */
    private int actionPos;

    /**
     * Recreated with the current time on each showTimePicker call, so the picker opens at the
     * present time rather than at the stored hour and minute.
     */
    private Calendar calendar;
    private TextView timeText;
    private EditText contentEdit;
    private LinearLayout repeatDayLayout;
    private Spinner actionSpinner;
    private Button cancelButton;
    private Button saveButton;

    public ScheduleItemFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The helper is fetched here because the views from onCreateView already exist at this
        // point, and showItem writes into them.
        scheduleHelper = ((ActivitySchedule) getActivity()).getScheduleHelper();
        showItem();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ScheduleItemListener) {
            listener = (ScheduleItemListener) context;
        } else {
            // Attaching to an activity that lacks the callbacks fails at once instead of failing
            // later on a button click.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key yields -1.
            itemPos = getArguments().getInt("ScheduleItemPos", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_item_setting, container, false);
        timeText    = (TextView)   view.findViewById(R.id.txv_schedule_time);
        contentEdit = (EditText)   view.findViewById(R.id.edt_schedule_content);
        repeatDayLayout  = (LinearLayout) view.findViewById(R.id.linout_repeat_day);
        actionSpinner    = (Spinner)    view.findViewById(R.id.spin_schedule_action);
        cancelButton    = (Button)     view.findViewById(R.id.btn_cancel);
        saveButton       = (Button)     view.findViewById(R.id.btn_save);

        // Spinner rows come from the schedule_action array resource; the index of the chosen row
        // is what is stored as actionPos.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.schedule_action, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actionSpinner.setAdapter(adapter);

        // One listener serves all clickable views and tells them apart by view id.
        actionSpinner.setOnItemSelectedListener(itemSelectedListener);
        timeText.setOnClickListener(clickListener);
        repeatDayLayout.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Callbacks the host activity must implement. onSave receives the entry position, hour,
     * minute, text, the repeat-day bitmask from getRepeatDays and the spinner index.
     */
    public interface ScheduleItemListener {
        void onSave(int pos, int hour, int min, String content, int wday, int actionPos);
        void onCancel();
    }

    private void showTimePicker() {

        // Formats as two-digit hour and minute followed by a space, e.g. 7:05 is shown as "07:05
        // ".
        SimpleDateFormat df = new SimpleDateFormat("HH:mm ", Locale.US);

        calendar = Calendar.getInstance(TimeZone.getDefault());

        // Writes the chosen time into calendar with seconds and milliseconds zeroed, shows it in
        // timeText, then copies hour and minute back into the fields that onSave sends.
        final TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener(){
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                timeText.setText(df.format(calendar.getTime()));
                ScheduleItemFragment.this.hour = calendar.get(Calendar.HOUR_OF_DAY);
                ScheduleItemFragment.this.minute = calendar.get(Calendar.MINUTE);
            }

        };

        // Opens at the hour and minute of the freshly created calendar.
        final CompatTimePickerDialog  dialog = new CompatTimePickerDialog(getActivity(), timeSetListener,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),true);

        // Replaces the OK button. It reads TimePickerDialog's private mTimePicker field by
        // reflection, clears the picker's focus and passes its current hour and minute straight to
        // timeSetListener. If the field cannot be found or read, it falls back to the dialog's own
        // click handling.
        dialog.setButton(TimePickerDialog.BUTTON_POSITIVE, getActivity().getText(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            Field field = TimePickerDialog.class.getDeclaredField("mTimePicker");
                            field.setAccessible(true);
                            TimePicker timePicker = (TimePicker) field.get(dialog);
                            timePicker.clearFocus();
                            timeSetListener.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        }catch (NoSuchFieldException e){
                            e.printStackTrace();
                            dialog.onClick(dialogInterface, i);
                        }catch(IllegalAccessException e1){
                            e1.printStackTrace();
                            dialog.onClick(dialogInterface, i);
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Maps bit n of weekDays onto the n-th ToggleButton among the layout's children. Other view
     * types throw ClassCastException and are skipped without advancing the bit counter. Example:
     * weekDays 5 (binary 101) checks the first and third toggles and unchecks the rest.
     */
    private void setRepeatDays(int weekDays, LinearLayout dayLayout){
        ToggleButton tmpToggle;
        int dayCount = 0;
        for (int i = 0; i < dayLayout.getChildCount(); i++) {
            try {
                tmpToggle = (ToggleButton)dayLayout.getChildAt(i);
                if(tmpToggle != null)
                    tmpToggle.setChecked(((1 << dayCount++) & weekDays) != 0);
            }catch(ClassCastException cce) {
                continue;
            }
        }
    }

    /**
     * Inverse of setRepeatDays: sets bit n when the n-th toggle is checked, counting toggles only.
     * For example, the first and third checked give 1 | 4 = 5, and none checked gives 0.
     */
    private int getRepeatDays(LinearLayout dayLayout){
        ToggleButton tmpToggle;
        int weekdayPattern = 0;
        int dayCount = 0;
        for (int i = 0; i < dayLayout.getChildCount(); i++) {
            try {
                tmpToggle = (ToggleButton)dayLayout.getChildAt(i);
                if(tmpToggle != null){
                    if(tmpToggle.isChecked())
                        weekdayPattern |= 1 << dayCount;
                    dayCount++;
                }
            }catch(ClassCastException cce) {
                continue;
            }
        }
        return weekdayPattern;
    }

    private void showItem(){
        // Positions at or past the end leave the views at their layout defaults and hour and
        // minute unchanged.
        if(itemPos < scheduleHelper.getScheduleItemSize()) {
            hour = scheduleHelper.getHour(itemPos);
            minute = scheduleHelper.getMin(itemPos);
            // Not zero-padded, e.g. hour 7 and minute 5 show as "7 : 5", unlike the picker's
            // "07:05 " form.
            timeText.setText(hour + " : " + minute);
            contentEdit.setText(scheduleHelper.getContent(itemPos));
            setRepeatDays(scheduleHelper.getWday(itemPos), repeatDayLayout);
            actionSpinner.setSelection(scheduleHelper.getActionPos(itemPos));
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.txv_schedule_time:
                    showTimePicker();
                    break;
                case R.id.linout_repeat_day:
                    getRepeatDays(repeatDayLayout);
                    break;
                case R.id.btn_cancel:
                    listener.onCancel();
                    break;
                case R.id.btn_save:
                    // Repeat days are read from the toggles at the moment save is pressed rather
                    // than tracked as they change.
                    listener.onSave(itemPos,
                            hour,
                            minute,
                            contentEdit.getText().toString(),
                            getRepeatDays(repeatDayLayout),
                            actionPos);
                    break;
                default:
                    break;
            }
        }
    };

    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
            // The adapter position of the chosen row, matching the order of the schedule_action
            // array.
            actionPos = i;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

}
