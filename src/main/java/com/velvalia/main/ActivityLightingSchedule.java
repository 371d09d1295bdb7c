/*
 * Lets the user edit an on time, an off time and a set of repeat days for each, then returns them
 * to the caller as a result intent. readIntentExtras fills the fields from the starting intent and
 * sets up the views. One shared TimePicker edits whichever time text is selected, tracked by
 * offTimeSelected, and every picker change goes through setTimeText into the hour and minute
 * fields. On save, the week masks are rebuilt from the toggle buttons, ScheduleFormatter supplies
 * the two schedule texts, and everything is sent back under the same extra keys that were read in.
 */
package com.velvalia.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.smartwares.smartwaresview.gcm.R;

public class ActivityLightingSchedule extends Activity {

    /**
     * When true the picker edits the off time; when false it edits the on time. It starts false,
     * so the on time is selected first.
     */
    private boolean offTimeSelected;

    private LinearLayout onWeekdayLayout;
    private LinearLayout offWeekdayLayout;
    private TextView onTimeText;
    private TextView offTimeText;
    private TimePicker timePicker;
    private Button saveButton;
    private int onHour;
    private int onMinute;
    private int onWeekMask;
    private int offHour;
    private int offMinute;
    private int offWeekMask;
    private boolean onEnabled;
    private boolean offEnabled;
    private String onScheduleText;
    private String offScheduleText;
    private ScheduleFormatter scheduleStore;

    /**
     * Tapping either time text selects it; any id other than the off-time text, including the
     * on-time text, selects the on time.
     */
    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            offTimeSelected = view.getId() == R.id.tvScheduleOffTime;
            refreshTimeViews();
        }
    };

    private TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() {
        public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
            onTimePicked(hour, minute);
        }
    };

    View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // The picked times reach the formatter before the week masks are read, because
            // readWeekMask appends each checked day to it.
            scheduleStore.setTimeRange(ActivityLightingSchedule.this, onHour, onMinute, offHour, offMinute);

            onWeekMask = readWeekMask(onWeekdayLayout);
            // The on text is read after only the on layout's days have been appended, and the off
            // text after the off layout's, so the order of these four lines decides what each text
            // holds.
            onScheduleText = scheduleStore.getStartTimeText();

            offWeekMask = readWeekMask(offWeekdayLayout);
            offScheduleText = scheduleStore.getEndTimeText();

            // The keys match those read in readIntentExtras, so the caller gets back a result in
            // the same shape it sent; the two enabled flags are returned exactly as received.
            Intent intent = new Intent();

            intent.putExtra("onenabled", onEnabled);
            intent.putExtra("onHour", onHour);
            intent.putExtra("onMin", onMinute);
            intent.putExtra("onWeek", onWeekMask);

            intent.putExtra("offenabled", offEnabled);
            intent.putExtra("offHour", offHour);
            intent.putExtra("offMin", offMinute);
            intent.putExtra("offWeek", offWeekMask);

            intent.putExtra("scheduleOfLightingOn", onScheduleText);
            intent.putExtra("scheduleOfLightingOff", offScheduleText);

            setResult(RESULT_OK, intent);
            finish();
        }
    };

    // A cancel listener is created but never attached to any view.
    {
        new View.OnClickListener() {
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        scheduleStore = new ScheduleFormatter();
        bindViews();
        readIntentExtras();
    }

    /**
     * The selected time text is shown fully opaque and raised, and the other is dimmed to 0.3
     * alpha and flat; then the picker is moved to the selected time.
     */
    private void refreshTimeViews() {
        onTimeText.setAlpha(offTimeSelected ? 0.3F : 1.0F);
        onTimeText.setElevation(offTimeSelected ? 0.0F : 4.0F);
        onTimeText.setTranslationZ(offTimeSelected ? 0.0F : 12.0F);

        offTimeText.setAlpha(!offTimeSelected ? 0.3F : 1.0F);
        offTimeText.setElevation(!offTimeSelected ? 0.0F : 4.0F);
        offTimeText.setTranslationZ(offTimeSelected ? 12.0F : 0.0F);

        // Setting the picker fires the time-changed listener, which writes the values back into
        // the selected time; both are read first so the final stored time is the one shown.
        int hour = offTimeSelected ? offHour : onHour;
        int minute = offTimeSelected ? offMinute : onMinute;
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    private void bindViews() {

        setContentView(R.layout.modify_lighting_schedule);
        onWeekdayLayout = (LinearLayout) findViewById(R.id.llRepeatWeekdayOn);
        offWeekdayLayout = (LinearLayout) findViewById(R.id.llRepeatWeekdayOff);
        onTimeText = (TextView) findViewById(R.id.tvScheduleOnTime);
        offTimeText = (TextView) findViewById(R.id.tvScheduleOffTime);
        timePicker = (TimePicker) findViewById(R.id.repeatWeekdayTimePicker);
        saveButton = (Button) findViewById(R.id.advtimeScheduleBtnSave);

    }

    private void readIntentExtras() {

        Intent intent = getIntent();
        onEnabled = intent.getBooleanExtra("onenabled", false);
        onHour = intent.getIntExtra("onHour", 0);
        onMinute = intent.getIntExtra("onMin", 0);
        onWeekMask = intent.getIntExtra("onWeek", 0);

        offEnabled = intent.getBooleanExtra("offenabled", false);
        offHour = intent.getIntExtra("offHour", 0);
        offMinute = intent.getIntExtra("offMin", 0);
        offWeekMask = intent.getIntExtra("offWeek", 0);

        // The formatter receives the starting times before any view shows them.
        scheduleStore.setTimeRange(this, onHour, onMinute, offHour, offMinute);

        applyWeekMask(onWeekMask, onWeekdayLayout);
        applyWeekMask(offWeekMask, offWeekdayLayout);
        setTimeText(false, onHour, onMinute);
        setTimeText(true, offHour, offMinute);
        // Listeners are attached only after the picker is first positioned, so this initial
        // setting does not pass through onTimePicked.
        refreshTimeViews();
        timePicker.setIs24HourView(false);
        timePicker.setOnTimeChangedListener(timeChangedListener);
        onTimeText.setOnClickListener(timeClickListener);
        offTimeText.setOnClickListener(timeClickListener);
        saveButton.setOnClickListener(saveClickListener);

    }

    /**
     * Builds a mask where bit n is set when the n-th toggle button in the layout is checked; for
     * example, with the first and third toggles checked the result is 1 | 4 = 5.
     */
    private int readWeekMask(LinearLayout linearLayout) {

        int i = 0;
        // Bit index counts only the toggle buttons, not other children
        int day = 0;

        for (int child = 0; child < linearLayout.getChildCount(); child++) {

            try {

                // Children that are not toggle buttons throw here and are skipped, so they neither
                // take a bit nor advance day.
                ToggleButton toggleButton = (ToggleButton) linearLayout.getChildAt(child);

                if (toggleButton != null) {

                    if (toggleButton.isChecked()) {

                        i |= 1 << day;
                        scheduleStore.appendDay(day);
                    }
                    day++;
                }
            } catch (ClassCastException ignored) {
            }
        }

        return i;
    }

    /**
     * Reverses readWeekMask: the n-th toggle button is checked exactly when bit n of weekMask is
     * set, so a mask of 5 checks the first and third toggles and clears the rest.
     */
    private void applyWeekMask(int weekMask, LinearLayout linearLayout) {

        int day = 0;

        for (int child = 0; child < linearLayout.getChildCount(); child++) {

            try {

                ToggleButton toggleButton = (ToggleButton) linearLayout.getChildAt(child);
                boolean z = true;

                if (toggleButton != null) {

                    if ((weekMask & (1 << day)) == 0) {
                        z = false;
                    }

                    toggleButton.setChecked(z);
                    day++;
                }
            } catch (ClassCastException ignored) {
            }
        }
    }

    private void onTimePicked(int hourPicked, int minutePicked) {
        setTimeText(offTimeSelected, hourPicked, minutePicked);
    }

    /**
     * Stores the time in the matching fields as well as showing it, so the save handler sends the
     * last value picked.
     */
    private void setTimeText(boolean offTime, int hour, int minute) {

        if (offTime) {

            offHour = hour;
            offMinute = minute;
            offTimeText.setText(scheduleStore.formatTime(hour, minute));
        } else {

            onHour = hour;
            onMinute = minute;
            onTimeText.setText(scheduleStore.formatTime(hour, minute));
        }
    }
}
