/*
 * Builds an AlertDialog around the loading_dlgwait layout, whose text_tip view shows the message.
 * The constructor inflates and sets the view before any show(), so the message view already exists
 * for later setMessageText calls.
 */
package com.velvalia.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.smartwares.smartwaresview.gcm.R;

/**
 * Waiting dialog with a title, a message and an optional cancel button; unlike
 * com.velvalia.main.LoadingDialog it has no countdown and stays until it is dismissed.
 */
public class LoadingDialog extends AlertDialog {

	protected TextView messageView;

	public LoadingDialog(Context context) {
		this(context, null, null);
	}

	public LoadingDialog(Context context, String title, String message) {
		super(context);
		View layoutWait = LayoutInflater.from(context).inflate(R.layout.loading_dlgwait, null);
		setView(layoutWait);
		messageView = (TextView) layoutWait.findViewById(R.id.text_tip);
		setTitleText(title);
		setMessageText(message);
	}

	public void setTitleText(String title) {
		// A null title is skipped, so the one-argument constructor gives a dialog with no title.
		if (title != null) {
			setTitle(title);
		}
	}

	public void setMessageText(String message) {
		messageView.setText(message);
	}

	public void setCancelButton(String text, final View.OnClickListener listener) {
		setButton(BUTTON_NEGATIVE, text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					// The View listener receives the dialog's negative Button as its view;
					// AlertDialog closes the dialog after this runs.
					listener.onClick(getButton(which));
				}
			}
		});
	}

	public void showDialog() {
		show();
	}

	public void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
