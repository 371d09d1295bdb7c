/*
 * Chainable wrapper around a Holo-light AlertDialog whose custom dialog_normal view holds a title,
 * content text, two buttons, a progress bar with percentage and fraction labels, and a spinner.
 * Setters write straight into contentView and return this. show() then hides an empty title, lays
 * out the buttons from their text, sets the view and shows it. Layout tidying happens only in
 * show(), so text set afterwards does not re-hide or re-size anything. The progress bar and
 * spinner start hidden; setProgress and showLoading bring them up.
 */
package com.velvalia.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smartwares.smartwaresview.gcm.R;

public class MessageDialog implements DialogInterface.OnCancelListener {
	private AlertDialog dialog;
	private View contentView;
	/**
	 * Kept as fields and read at click time, so each button's wrapper listener calls whichever
	 * listener was stored last.
	 */
	private View.OnClickListener leftListener, rightListener;

	@SuppressWarnings("deprecation")
	public MessageDialog(Context context) {
		dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).create();
		contentView = dialog.getLayoutInflater().inflate(
				R.layout.dialog_normal, null);
		// Both progress views start GONE, so a plain message dialog shows neither.
		initProgressViews();
	}

	private void hideLeftButtonIfEmpty() {
		Button button = (Button) contentView.findViewById(R.id.leftButton);
		// The divider is shared, so hiding either button removes it.
		if (isLeftButtonEmpty()) {
			button.setVisibility(View.GONE);
			contentView.findViewById(R.id.buttonDivider).setVisibility(
					View.GONE);
		}
	}

	private void hideRightButtonIfEmpty() {
		Button button = (Button) contentView.findViewById(R.id.rightButton);
		if (isRightButtonEmpty()) {
			button.setVisibility(View.GONE);
			contentView.findViewById(R.id.buttonDivider).setVisibility(
					View.GONE);
		}
	}

	private void initProgressViews() {
		contentView.findViewById(R.id.linoutProgressBar).setVisibility(
				View.GONE);
		contentView.findViewById(R.id.pgb_circular).setVisibility(
				View.GONE);
	}

	private boolean isLeftButtonEmpty() {
		// A button counts as empty when its text equals the empty string, which is what decides
		// whether it is hidden.
		return ((Button) contentView.findViewById(R.id.leftButton)).getText()
				.equals("");
	}

	private boolean isPercentageEmpty() {
		return ((TextView) contentView.findViewById(R.id.txvDownloadFilePercentage)).getText()
				.equals("");
	}

	private boolean isRightButtonEmpty() {
		return ((Button) contentView.findViewById(R.id.rightButton)).getText()
				.equals("");
	}

	private boolean isTitleEmpty() {
		TextView txvTitle = (TextView) contentView.findViewById(com.lorsatec.sdk.R.id.title);
		ImageView image = (ImageView) contentView.findViewById(R.id.titleIcon);
		// The title counts as empty only when both the text and the icon image are absent.
		return txvTitle.getText().equals("") && image.getDrawable() == null;
	}

	private void adjustButtonLayout() {
		boolean isLeftEmpty = isLeftButtonEmpty();
		boolean isRightEmpty = isRightButtonEmpty();
		// If both labels are empty, the whole button bar is removed. Otherwise the empty one goes
		// and the button with the shorter label gets MATCH_PARENT height: left "Cancel" (6)
		// against right "OK" (2) stretches the right one, and equal lengths stretch the left.
		if (isLeftEmpty && isRightEmpty) {
			((LinearLayout) contentView.findViewById(R.id.buttonLayout))
					.setVisibility(View.GONE);
			return;
		} else {
			hideLeftButtonIfEmpty();
			hideRightButtonIfEmpty();

			if (((Button) contentView.findViewById(R.id.leftButton)).getText()
					.length() > ((Button) contentView
					.findViewById(R.id.rightButton)).getText().length()) {
				Button btnRight = (Button) contentView
						.findViewById(R.id.rightButton);
				ViewGroup.LayoutParams btnLayoutParams = btnRight.getLayoutParams();
				btnLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				btnRight.setLayoutParams(btnLayoutParams);
			} else {
				Button btnLeft = (Button) contentView
						.findViewById(R.id.leftButton);
				ViewGroup.LayoutParams btnLayoutParams = btnLeft.getLayoutParams();
				btnLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
				btnLeft.setLayoutParams(btnLayoutParams);
			}
		}

	}

	private void updateSpace() {
		View viewSpace = contentView.findViewById(R.id.space);
		TextView tvPercentage = (TextView) contentView
				.findViewById(R.id.txvDownloadFilePercentage);
		TextView tvFraction = (TextView) contentView
				.findViewById(R.id.txvDownloadFileFraction);
		// The spacer shows only when both percentage and fraction have text; each empty label is
		// hidden on its own.
		if (isPercentageEmpty() || isFractionEmpty()) {
			viewSpace.setVisibility(View.GONE);
		} else {
			viewSpace.setVisibility(View.VISIBLE);
		}
		if (isPercentageEmpty()) {
			tvPercentage.setVisibility(View.GONE);
		}
		if (isFractionEmpty()) {
			tvFraction.setVisibility(View.GONE);
		}
	}

	private boolean isFractionEmpty() {
		return ((TextView) contentView.findViewById(R.id.txvDownloadFileFraction)).getText()
				.equals("");
	}

	public MessageDialog setRightEnabled(boolean enabled) {
		((Button) contentView.findViewById(R.id.rightButton)).setEnabled(enabled);
		return this;
	}

	private void hideTitleIfEmpty() {
		if (isTitleEmpty()) {
			((LinearLayout) contentView.findViewById(R.id.titleLayout))
					.setVisibility(View.GONE);
		}
	}

	public MessageDialog setRightButtonVisible(boolean visible) {
		Button button = (Button) contentView.findViewById(R.id.rightButton);
		LinearLayout layoutButton = (LinearLayout) contentView
				.findViewById(R.id.buttonLayout);
		// Hiding the right button while the left has no text drops the whole bar; any other call
		// shows the bar. show() may still hide buttons afterwards based on their text.
		if (isLeftButtonEmpty() && !visible) {
			layoutButton.setVisibility(View.GONE);
		} else {
			layoutButton.setVisibility(View.VISIBLE);
			button.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		Log.e("hsc", "call onCancel");
		dialog.dismiss();

	}

	public MessageDialog setContent(CharSequence contentText) {
		TextView txvContent = (TextView) contentView
				.findViewById(R.id.content);
		if(txvContent!=null)
		{
			txvContent.setText(contentText);
		}
		return this;
	}

	public MessageDialog setTitle(CharSequence titleText) {
		((TextView) contentView.findViewById(com.lorsatec.sdk.R.id.title)).setText(titleText);
		return this;
	}

	public MessageDialog setLeftEnabled(boolean enabled) {
		((Button) contentView.findViewById(R.id.leftButton)).setEnabled(enabled);
		return this;
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	/**
	 * The standard content block is hidden and the view fills the customContent frame; each call
	 * adds another child to that frame.
	 */
	public MessageDialog setCustomContent(View view) {
		((LinearLayout) contentView.findViewById(R.id.contentLayout))
				.setVisibility(View.GONE);
		((FrameLayout) contentView.findViewById(R.id.customContent)).addView(
				view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		return this;
	}

	public MessageDialog setTitleIcon(int resID) {
		((ImageView) contentView.findViewById(R.id.titleIcon))
				.setImageResource(resID);
		return this;
	}

	public Window getWindow() {
		return dialog.getWindow();
	}

	public MessageDialog setRightButton(CharSequence text,
			View.OnClickListener listener) {
		setRightButton(text, listener, true);
		return this;
	}

	/**
	 * true shows the circular spinner and false hides it; the spinner starts hidden.
	 */
	public MessageDialog showLoading(boolean brtn) {
	
		if(brtn){
			contentView.findViewById(R.id.pgb_circular).setVisibility(
					View.VISIBLE);
		} else {
			contentView.findViewById(R.id.pgb_circular).setVisibility(
					View.GONE);
		}
		return this;
	}
	public MessageDialog setRightButton(CharSequence text,
			View.OnClickListener listener, boolean cancel) {
		rightListener = listener;
		Button button = (Button) contentView.findViewById(R.id.rightButton);
		button.setText(text);
		// The tag carries whether a click dismisses: a null listener always dismisses, and
		// otherwise the cancel flag decides. With setRightButton("OK", l), the two-argument form
		// passes true, so l runs and then the dialog closes.
		button.setTag(listener == null ? Boolean.valueOf(true) : Boolean
				.valueOf(cancel));
		// Replaces any earlier click handler on the button.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightListener != null) {
					rightListener.onClick(v);
				}
				if ((Boolean) v.getTag()) {
					dialog.dismiss();
				}
			}
		});
		return this;
	}

	/**
	 * Call this after all setters: the title and button checks read the current text once, here,
	 * before the view is attached.
	 */
	public MessageDialog show() {
		hideTitleIfEmpty();
		adjustButtonLayout();
		dialog.setView(contentView);
		dialog.show();
		return this;
	}

	public MessageDialog setLeftButton(CharSequence text,
			View.OnClickListener listener) {
		setLeftButton(text, listener, true);
		return this;
	}

	public MessageDialog setLeftButton(CharSequence text,
			View.OnClickListener listener, boolean cancel) {
		leftListener = listener;
		Button button = (Button) contentView.findViewById(R.id.leftButton);
		button.setText(text);
		// Same tag rule as the right button: a click dismisses when the listener is null or cancel
		// is true.
		button.setTag(listener == null ? Boolean.valueOf(true) : Boolean
				.valueOf(cancel));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftListener != null) {
					leftListener.onClick(v);
				}
				if ((Boolean) v.getTag()) {
					dialog.dismiss();
				}
			}
		});
		return this;
	}

	public MessageDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		return this;
	}

	public LayoutInflater getLayoutInflater() {
		return dialog.getLayoutInflater();
	}

	/**
	 * Controls back-key cancellation of the wrapped dialog; setProgress turns it off.
	 */
	public MessageDialog setCancelable(boolean canceledOnTouchOutside) {
		dialog.setCancelable(canceledOnTouchOutside);
		return this;
	}

	public MessageDialog setFraction(int currentFraction, int totalFraction) {
		TextView tvFraction = (TextView) contentView
				.findViewById(R.id.txvDownloadFileFraction);
		// Made visible first because updateSpace only ever hides the labels.
		tvFraction.setVisibility(View.VISIBLE);
		// Shown as current/total, so 3 and 10 give 3/10; updateSpace then rechecks the spacer.
		tvFraction.setText(currentFraction + "/" + totalFraction);
		updateSpace();
		return this;
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		dialog.setOnDismissListener(onDismissListener);
	}

	public MessageDialog setProgress(int maxProgress, int currentProgress) {
		contentView.findViewById(R.id.linoutProgressBar).setVisibility(
				View.VISIBLE);
		ProgressBar pgbDownloadFile = (ProgressBar) contentView
				.findViewById(R.id.pgbDownloadFile);
		// A dialog showing progress is made non-cancelable, and nothing here turns that back on.
		setCancelable(false);
		pgbDownloadFile.setMax(maxProgress);
		pgbDownloadFile.setProgress(currentProgress);
		return this;
	}

	public MessageDialog setPercentage(int percentage) {
		TextView tvPercentage = (TextView) contentView
				.findViewById(R.id.txvDownloadFilePercentage);
		// Made visible first for the same reason as in setFraction.
		tvPercentage.setVisibility(View.VISIBLE);
		// The value is shown as given, so 45 becomes 45%.
		tvPercentage.setText(percentage + "%");
		updateSpace();
		return this;
	}

}
