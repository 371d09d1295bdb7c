/*
 * Drives the passcode lock screen under Robolectric. It types digits into the screen's hidden
 * input field, then checks the tips text, the masked boxes and what PinCodeManager reports. The
 * type helper is the shared step that every entry goes through. The first test depends on its
 * order: it sets a PIN on one screen, turns on lock-at-start, and then opens a second screen that
 * must verify that PIN first.
 */
package com.velvalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsatec.sdk.general.PinCodeManager;
import com.smartwares.smartwaresview.gcm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityPasscodeLockTest {
	private static void type(ActivityPasscodeLock a, String pin) {
		EditText hidden = a.findViewById(R.id.passlock_editTextHide);
		// Appending one character per call feeds the field as separate keystrokes would, rather
		// than as one four-character change.
		for (char c : pin.toCharArray())
			hidden.append(String.valueOf(c));
		// Advances the main looper clock by 300 ms so that work the screen posts with a delay runs
		// before the next step.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	@Test
	public void wrongPinIsRefusedRightPinLetsANewOneBeSetTwice() {
		ActivityPasscodeLock a = Robolectric.buildActivity(ActivityPasscodeLock.class).setup().get();
		PinCodeManager pins = new PinCodeManager();
		// no PIN yet: set it twice
		type(a, "1234");
		// The second identical entry confirms the first; with a matching pair the screen finishes
		// and the PIN is stored.
		type(a, "1234");
		assertTrue(a.isFinishing());
		assertTrue(pins.equalsPinCode(a, "1234"));
		pins.setLockWhenStarting(a, true);

		// A fresh screen opened after lock-at-start was turned on asks for the existing PIN before
		// it offers a new one.
		a = Robolectric.buildActivity(ActivityPasscodeLock.class).setup().get();
		TextView tips = a.findViewById(R.id.passlock_tips);
		type(a, "9999");
		assertEquals(a.getString(R.string.pin_lock_verify), tips.getText().toString());
		// A refused entry also empties the hidden field, so the next four digits start from
		// nothing.
		assertEquals("", ((EditText) a.findViewById(R.id.passlock_editTextHide)).getText().toString());
		assertFalse(pins.equalsPinCode(a, "9999"));
		type(a, "1234");
		assertEquals(a.getString(R.string.pin_lock_enter1), tips.getText().toString());
	}

	@Test
	public void aDigitTypedAfterDeletingTheOnlyOneIsMaskedInTheFirstBox() {
		ActivityPasscodeLock a = Robolectric.buildActivity(ActivityPasscodeLock.class).setup().get();
		EditText hidden = a.findViewById(R.id.passlock_editTextHide);
		type(a, "1");
		hidden.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		hidden.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		assertEquals("", hidden.getText().toString());
		type(a, "5");
		// After the only digit is deleted, the next digit lands in the first box again and shows
		// there as "0", not "5".
		assertEquals("0", ((EditText) a.findViewById(R.id.passlock_editText1)).getText().toString());
	}
}
