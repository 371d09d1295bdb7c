package com.velvalia.ui;

import android.content.Context;

/**
 * The loading dialog shown while a Wi-Fi scan runs, its message given as a string resource.
 */
public class ScanProgressDialog extends LoadingDialog {

	public ScanProgressDialog(Context context, String title, int messageResId) {
		super(context, title, context.getString(messageResId));
	}
}
