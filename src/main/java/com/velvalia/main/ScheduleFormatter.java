/*
 * Builds display strings for a schedule. The caller sets the activity and time range with
 * setTimeRange, collects day abbreviations with appendDays or appendDay, then reads
 * getStartTimeText or getEndTimeText. Both getters consume the collected days: they trim the
 * trailing slash, append the time and clear the buffer. Days must therefore be appended again
 * before calling the second getter.
 */
package com.velvalia.main;

import android.app.Activity;

import com.smartwares.smartwaresview.gcm.R;

//takes care of how the different settings must be formatted for it to be displayed to the user
public class ScheduleFormatter {
    private Activity activity = null;
    private String startTimeText, endTimeText;
    private int startHour, endHour, startMinute, endMinute;
    /**
     * Each abbreviation ends with "/". The buffer is shared by both getters and cleared by
     * whichever runs first.
     */
    private StringBuilder dayNames = new StringBuilder("");

    public void setTimeRange(Activity activity, int startHour, int startMinute, int endHour, int endMinute) {
        this.activity = activity;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    public String getStartTimeText() {
        // With no days collected, the result is the please_setup string.
        startTimeText = activity.getString(R.string.please_setup);
        
        if (dayNames.length() != 0){
            // Example: dayCode 34 (bits 1 and 5) gives "Mon/Fri/", trimmed to "Mon/Fri". A start
            // of 13:05 then adds " 01:05" and the PM string.
            startTimeText = dayNames.delete(dayNames.length()-1, dayNames.length()).append(" " + formatTime(startHour, startMinute)).toString();
            dayNames.delete(0, dayNames.length());
        }
        return startTimeText;
    }

    //every set bit of dayCode is a weekday, bit 0 being Sunday
    public void appendDays(int dayCode) {
        // Bits 7 to 12 are tested too, but appendDay ignores values above 6.
        for(int i=0; i<13; i++){
          if (((1<<i) & dayCode) != 0) {
            appendDay(i);
          }
        }
    }

    public String getEndTimeText() {
        endTimeText = activity.getString(R.string.please_setup);
        
        if (dayNames.length() != 0 ) {
            endTimeText = dayNames.delete(dayNames.length()-1, dayNames.length()).append(" " + formatTime(endHour, endMinute)).toString();
            dayNames.delete(0, dayNames.length());
        }
        return endTimeText;
    }

    public void appendDay(int day) {
        switch (day) {
            case 0x00:
                dayNames.append("Sun/");
                break;
            case 0x01:
                dayNames.append("Mon/");
                break;
            case 0x02:
                dayNames.append("Tue/");
                break;
            case 0x03:
                dayNames.append("Wed/");
                break;
            case 0x04:
                dayNames.append("Thu/");
                break;
            case 0x05:
                dayNames.append("Fri/");
                break;
            case 0x06:
                dayNames.append("Sat/");
            break;
              default:
                break;
        }
    }

    public String formatTime(int hour, int minute) {
        // Hour 12 stays 12 and gets the PM string, and hour 0 shows as 12 with AM.
        int formattedHour = (hour > 12) ? hour - 12 : (hour == 0 ? 12 : hour);
        // Both parts are zero-padded, so minute 5 becomes "05" and hour 13, reduced to 1, becomes
        // "01".
        String formattedMinute = padTwoDigits(minute);
        String formattedHour2 = padTwoDigits(formattedHour);

        return formattedHour2 + ":" + formattedMinute + ((hour >= 12) ? activity.getString(R.string.timeSchedulePM) : activity.getString(R.string.timeScheduleAM));

    }

    /**
     * Values below 10 get a leading zero, for example 7 becomes "07".
     */
    private static String padTwoDigits(int i) {
        return (i >= 10) ? String.valueOf(i) : "0" + String.valueOf(i);

    }
}
