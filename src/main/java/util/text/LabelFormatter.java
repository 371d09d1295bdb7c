package util.text;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Dialog button labels in black, so they show on the light dialog themes.
 */
public class LabelFormatter {

	public static CharSequence format(CharSequence label) {
		SpannableString spannable = new SpannableString(label);
		spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
}
