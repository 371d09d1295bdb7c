/*
 * Shows live password strength. After every edit, afterTextChanged scores the text from 0 to 5 and
 * maps the score to a label, a progress value from 0 to 3 and a bar colour. The other two
 * TextWatcher callbacks do nothing. The context is used only to resolve colour resources.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smartwares.smartwaresview.gcm.R;

//a TextWatcher for creating a textbox which checks
//the strength of a password as it is entered
public class PasswordStrengthWatcher implements TextWatcher {
    ProgressBar strengthBar = null;
    TextView strengthText = null;

    Context context = null;

    public PasswordStrengthWatcher(Context context, TextView strengthText, ProgressBar strengthBar) {
        this.context = context;
        this.strengthText = strengthText;
        this.strengthBar = strengthBar;
    }

    //one point each for: not empty, at least 8 characters,
    //a digit, an upper-case letter and a lower-case letter
    public int scorePassword(String currentPassword) {
        int score = 0;

        // Only the empty string scores 0, since any other text earns this point. Example
        // "abcdefg1": non-empty 1, length 8 gives 1, digit 1, lower-case 1, no upper-case, so the
        // total is 4, shown as reasonable.
        if (currentPassword.length() > 0) score = score + 1;
        if (currentPassword.length() >= 8) score = score + 1;

        // Each scan runs from the last character backwards and stops at the first hit, so a
        // character class adds one point however often it occurs.
        for (int i = currentPassword.length(); --i >= 0;) {
            if (Character.isDigit(currentPassword.charAt(i))) {
                score = score + 1;
                break;
            }
        }

        for (int i = currentPassword.length(); --i >= 0;) {
            if (Character.isUpperCase(currentPassword.charAt(i))) {
                score = score + 1;
                break;
            }
        }

        for (int i = currentPassword.length(); --i >= 0;) {
            if (Character.isLowerCase(currentPassword.charAt(i))) {
                score = score + 1;
                break;
            }
        }

        return score;

    }

    @Override
    public void afterTextChanged(Editable s) {
        int score = scorePassword(s.toString());
        if (score == 5) {
            strengthText.setText(R.string.strong);
            strengthText.setTextColor(Color.BLACK);
            strengthBar.setProgress(3);

            applyStrengthColor(R.color.green);
        } else if (score == 4) {
            strengthText.setText(R.string.reasonable);
            strengthText.setTextColor(Color.BLACK);
            strengthBar.setProgress(2);

            applyStrengthColor(R.color.orange);
        } else if (score > 0 && score < 4) {
            strengthText.setText(R.string.weak);
            strengthText.setTextColor(Color.BLACK);
            strengthBar.setProgress(1);

            applyStrengthColor(R.color.red);
        } else if (score == 0) {
            strengthText.setText(R.string.invalid);
            strengthText.setTextColor(context.getResources().getColor(R.color.red));
            strengthBar.setProgress(0);
        }
    }

    @SuppressLint("NewApi")
    private void applyStrengthColor(int color) {
        // From API 21 the bar is tinted directly. Below that, the progress drawable is swapped
        // according to which of the three colour ids was passed, and any other id leaves it
        // unchanged.
        if (Build.VERSION.SDK_INT >= 21) {
            strengthBar.setProgressTintList(ColorStateList.valueOf(context.getResources().getColor(color)));
            return;
        }

        Resources res = context.getResources();
        // The bounds are saved before the swap and put on the new drawable, so it keeps the old
        // drawable's area.
        Rect bounds = strengthBar.getProgressDrawable().getBounds();
        switch (color) {

            case R.color.green:
                strengthBar.setProgressDrawable(res.getDrawable(R.drawable.progressbar_green));
                break;
            case R.color.orange:
                strengthBar.setProgressDrawable(res.getDrawable(R.drawable.progressbar_orange));
                break;
            case R.color.red:
                strengthBar.setProgressDrawable(res.getDrawable(R.drawable.progressbar_red));
                break;
        }
        strengthBar.getProgressDrawable().setBounds(bounds);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


}
