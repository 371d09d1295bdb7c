/*
 * Date dialog that rewires its own buttons after the superclass has built them. It reads the
 * superclass's private mDatePicker field by reflection. It then installs a Cancel button with no
 * listener, and an OK button that reports the picker's year, month and day to the given callback.
 * If any step throws, the exception is swallowed and the dialog keeps the superclass buttons.
 */
package com.lorsatec.sdk.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.lang.reflect.Field;

public class CompatDatePickerDialog extends DatePickerDialog{
 
    public CompatDatePickerDialog(Context context,
            DatePickerDialog.OnDateSetListener callBack, int year,
            int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        
        initializePicker(callBack);
    }
    
    private void initializePicker(OnDateSetListener callBack){
        
        // Any failure, such as a missing field or a failed cast, leaves the dialog as the
        // superclass built it.
        try {
            Field pickerField = DatePickerDialog.class.getDeclaredField("mDatePicker");
            pickerField.setAccessible(true);
            
            final DatePicker picker = (DatePicker) pickerField.get(CompatDatePickerDialog.this);
            final OnDateSetListener setListener = callBack;
            
            // Back press and outside taps then dismiss the dialog without calling the callback.
            CompatDatePickerDialog.this.setCancelable(true);
                    
            // A null listener makes Cancel only dismiss the dialog.
            CompatDatePickerDialog.this.setButton(DialogInterface.BUTTON_NEGATIVE, this.getContext().getText(android.R.string.cancel), (OnClickListener)null);
            CompatDatePickerDialog.this.setButton(DialogInterface.BUTTON_POSITIVE, this.getContext().getText(android.R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Takes focus off a field still being edited before its values are read.
                    picker.clearFocus();
                    // The month passed on is zero-based, as DatePicker reports it: 0 is January.
                    setListener.onDateSet(picker, 
                            picker.getYear(), 
                            picker.getMonth(), 
                            picker.getDayOfMonth());
                }
            });
            
        } catch (Exception e){
           
        } 
    }
}
