/*
 * Time dialog that reads the superclass's private mTimePicker field by reflection. It replaces the
 * Cancel button with one that has no listener, and the OK button with one that passes the picker's
 * hour and minute to the callback. Any exception in that setup is swallowed, and the dialog then
 * keeps the buttons TimePickerDialog created.
 */
package com.lorsatec.sdk.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

import java.lang.reflect.Field;

public class CompatTimePickerDialog extends TimePickerDialog{

    public CompatTimePickerDialog(Context context,
            TimePickerDialog.OnTimeSetListener callBack, int hourOfDay,
            int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
        
        initializePicker(callBack);
    }
    
    private void initializePicker(OnTimeSetListener callBack){
        
        // A missing field or a failed cast drops into the empty catch, leaving the superclass
        // dialog unchanged.
        try {
            Field pickerField = TimePickerDialog.class.getDeclaredField("mTimePicker");
            pickerField.setAccessible(true);
            
            final TimePicker picker = (TimePicker) pickerField.get(CompatTimePickerDialog.this);
            final OnTimeSetListener setListener = callBack;
            
            // Back press and outside taps then dismiss without reporting a time.
            CompatTimePickerDialog.this.setCancelable(true);
                    
            CompatTimePickerDialog.this.setButton(DialogInterface.BUTTON_NEGATIVE, this.getContext().getText(android.R.string.cancel), (OnClickListener)null);
            CompatTimePickerDialog.this.setButton(DialogInterface.BUTTON_POSITIVE, this.getContext().getText(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Takes focus off a field still being edited before the values are read.
                    picker.clearFocus();
                    // The hour is 0-23 whether or not the picker shows 24-hour time.
                    setListener.onTimeSet(picker,
                            picker.getCurrentHour(), 
                            picker.getCurrentMinute());
                }
            });
        } catch (Exception e){
           
        } 
    }
}
