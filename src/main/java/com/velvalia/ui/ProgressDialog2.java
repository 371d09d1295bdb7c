package com.velvalia.ui;

import android.content.Context;

/**
 * Waiting dialog with only a message: a LoadingDialog without title.
 */
public class ProgressDialog2 extends LoadingDialog {

	public ProgressDialog2(Context context, String message) {
		super(context, null, message);
		setCancelable(false);
	}
}
