package com.velvalia.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Alert with a message and one button that closes it; the type picks the alert icon.
 */
public class AlertDialog2 extends AlertDialog {

	public interface OnDialogShownListener {
		void onDialogShown(AlertDialog2 dialog);
	}

	public AlertDialog2(Context context, int type) {
		super(context);
		setIcon(type == 3 ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info);
	}

	public void setMessageText(String message) {
		setMessage(message);
	}

	public void setButtonText(String text) {
		setButton(BUTTON_POSITIVE, text, (OnClickListener) null);
	}
}
