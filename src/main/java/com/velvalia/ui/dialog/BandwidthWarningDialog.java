/*
 * Shows a red banner across the top of an activity's window, with an alert icon, a title and a
 * message. The static current field holds the one banner on screen, and create, show and hide all
 * go through it, so showing a new banner first removes the old one. show attaches the banner, may
 * pulse the icon and, unless infinite duration is set, posts a hide after DURATION. The timer and
 * the swipe handler each hide only while their own instance is still current, so an older banner's
 * timer cannot remove a newer banner.
 */
package com.velvalia.ui.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A warning banner shown over the top of an activity; one at a time.
 */
public class BandwidthWarningDialog {

	/**
	 * Milliseconds, since postDelayed takes milliseconds: 3000 gives a three-second banner.
	 */
	private static final long DURATION = 3000;
	/**
	 * The banner currently attached, or null; it is static, so it is shared by every instance, and
	 * the static hide always acts on it.
	 */
	private static BandwidthWarningDialog current = null;

	private final Activity activity;
	private final LinearLayout banner;
	private final ImageView icon;
	private final TextView titleText;
	private final TextView text;
	private boolean infiniteDuration = false;
	private boolean iconPulse = true;
	/**
	 * A timer posted by an earlier show can fire after another banner has become current; the
	 * identity check keeps it from removing that other banner.
	 */
	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			if (current == BandwidthWarningDialog.this)
				hide();
		}
	};

	/**
	 * Builds a horizontal row holding the icon and a vertical column of title and message; padding
	 * is in pixels, and setClickable makes the banner consume touches instead of letting them
	 * reach the views underneath.
	 */
	private BandwidthWarningDialog(Activity activity) {
		this.activity = activity;
		banner = new LinearLayout(activity);
		banner.setOrientation(LinearLayout.HORIZONTAL);
		banner.setBackgroundColor(Color.parseColor("#FFE53935"));
		banner.setPadding(24, 24, 24, 24);
		banner.setClickable(true);
		icon = new ImageView(activity);
		icon.setImageResource(android.R.drawable.ic_dialog_alert);
		banner.addView(icon);
		LinearLayout texts = new LinearLayout(activity);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(24, 0, 0, 0);
		titleText = new TextView(activity);
		titleText.setTextColor(Color.WHITE);
		text = new TextView(activity);
		text.setTextColor(Color.WHITE);
		texts.addView(titleText);
		texts.addView(text);
		banner.addView(texts);
	}

	/**
	 * Removes whatever banner is on screen as soon as a new one is built, before show; the
	 * returned instance becomes current only when show runs.
	 */
	public static BandwidthWarningDialog create(Activity activity) {
		hide();
		return new BandwidthWarningDialog(activity);
	}

	/**
	 * True only when a banner has been shown and its view still has a parent.
	 */
	public static boolean isShowing() {
		return current != null && current.banner.getParent() != null;
	}

	/**
	 * Clears the icon animation first, which stops the endless pulse. Does nothing when no banner
	 * is current, and leaves any pending timer in place.
	 */
	public static void hide() {
		if (current != null) {
			current.icon.clearAnimation();
			ViewGroup parent = (ViewGroup) current.banner.getParent();
			if (parent != null)
				parent.removeView(current.banner);
			current = null;
		}
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setText(String message) {
		text.setText(message);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		banner.setOnClickListener(listener);
	}

	/**
	 * Read only in show, so a change applies from the next show.
	 */
	public void enableInfiniteDuration(boolean infinite) {
		infiniteDuration = infinite;
	}

	public void enableIconPulse(boolean pulse) {
		iconPulse = pulse;
	}

	/**
	 * Stores the raw X at ACTION_DOWN; on ACTION_UP a horizontal travel of more than a third of
	 * the width dismisses. For example, a 900 px banner needs more than 300 px. Returning false
	 * for other events leaves taps to the banner's own click handling, and returning true on a
	 * dismissing UP keeps that swipe from also counting as a click.
	 */
	public void enableSwipeToDismiss() {
		banner.setOnTouchListener(new View.OnTouchListener() {
			private float downX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getRawX();
				} else if (event.getAction() == MotionEvent.ACTION_UP
						&& Math.abs(event.getRawX() - downX) > v.getWidth() / 3f) {
					if (current == BandwidthWarningDialog.this)
						hide();
					return true;
				}
				return false;
			}
		});
	}

	public void show() {
		// Detaches any current banner, this one included, because adding a view that already has a
		// parent throws IllegalStateException.
		hide();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		current = this;
		// Scales between 1.0 and 1.2 around the icon's centre, 500 ms each way, so one
		// grow-and-shrink lasts 1000 ms; only hide stops it.
		if (iconPulse) {
			ScaleAnimation pulse = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			pulse.setDuration(500);
			pulse.setRepeatMode(Animation.REVERSE);
			pulse.setRepeatCount(Animation.INFINITE);
			icon.startAnimation(pulse);
		}
		// Drops a timer left over from an earlier show of this same instance, so a repeated show
		// gets the full 3000 ms.
		banner.removeCallbacks(hideRunnable);
		if (!infiniteDuration) {
			banner.postDelayed(hideRunnable, DURATION);
		}
	}
}
