/*
 * Lets the user set, confirm or verify a four-digit PIN. A hidden EditText collects the keystrokes
 * while four visible boxes each show one mask character per digit. When the hidden field reaches
 * four characters, the watcher posts the current step code to the Handler 200 ms later: 2 verifies
 * the stored PIN, 3 keeps a first entry, and 4 compares the confirmation and saves it.
 * updateLockState picks the first step from PinCodeManager, so when a PIN exists and lock-on-start
 * is on, that PIN must be verified before a new one is set. clearDigits resets the entry between
 * steps.
 */
package com.velvalia.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsatec.sdk.general.PinCodeManager;
import com.smartwares.smartwaresview.gcm.R;

public class ActivityPasscodeLock extends Activity {
    private CheckBox lockCheckBox;
    private TextView tipsView;
    private EditText[] digitBoxes = new EditText[4];
    private EditText hiddenInput;
    private Button backButton;
    /**
     * Number of boxes masked so far, which is also the index of the next box to mask.
     */
    private int digitCount = 0;
    /**
     * Handler code sent once four digits are entered: 2 verifies, 3 takes the first entry, 4 takes
     * the confirmation.
     */
    private int nextStep = 3;
    /**
     * Entry from step 3, compared against the confirmation in step 4.
     */
    private String firstPin = "";
    /**
     * Set by the delete key listener so that the text change from removing a character does not
     * mask another box.
     */
    private boolean ignoreNextChange = false;
    private PinCodeManager pinManager = null;
    private MessageDialog dialog = null;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A wrong PIN clears the input and shows an alert, replacing any open dialog. A
                // correct PIN moves to step 3 with the checkbox shown.
                case 2:
                    String pin = hiddenInput.getText().toString();
                    if (!pinManager.equalsPinCode(ActivityPasscodeLock.this, pin)) {
                        clearDigits();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        MessageDialog messageDialog = new MessageDialog(ActivityPasscodeLock.this);
                        messageDialog.setTitle(getText(R.string.tips));
                        messageDialog.setContent(getText(R.string.pin_lock_wrong_pin));
                        messageDialog.setTitleIcon(android.R.drawable.ic_dialog_alert);
                        messageDialog.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
                            public void onClick(View v) {
                                // dialog is assigned messageDialog right after show, so OK
                                // dismisses this same dialog.
                                dialog.dismiss();
                            }
                        });
                        messageDialog.show();
                        dialog = messageDialog;
                    } else {
                        tipsView.setText(getText(R.string.pin_lock_enter1));
                        lockCheckBox.setVisibility(View.VISIBLE);
                        clearDigits();
                        nextStep = 3;
                    }
                    break;
                case 3:
                    tipsView.setText(getText(R.string.pin_lock_enter2));
                    firstPin = hiddenInput.getText().toString();
                    clearDigits();
                    nextStep = 4;
                    break;
                case 4:
                    // On a match, the checkbox state and the PIN are stored and the screen closes.
                    // On a mismatch, input returns to step 3 and the next first entry overwrites
                    // firstPin.
                    if (hiddenInput.getText().toString().equals(firstPin)) {
                        pinManager.setLockWhenStarting(ActivityPasscodeLock.this, lockCheckBox.isChecked());
                        pinManager.setPinCode(ActivityPasscodeLock.this, firstPin);
                        close();
                    } else {
                        clearDigits();
                        tipsView.setText(getText(R.string.pin_lock_enter1));
                        nextStep = 3;
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        MessageDialog messageDialog = new MessageDialog(ActivityPasscodeLock.this);
                        messageDialog.setContent(getText(R.string.pin_lock_dont_match));
                        messageDialog.setRightButton(getText(R.string.btn_ok), new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        messageDialog.show();
                        dialog = messageDialog;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private View.OnClickListener backListener = new View.OnClickListener() {
        public void onClick(View v) {
            close();
        }
    };

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.passcodelock);
        bindViews();
        setupListeners();
        pinManager = new PinCodeManager();
        updateLockState();
        // Focus and the keyboard are requested 100 ms later, in a posted Runnable that runs after
        // onCreate returns.
        hiddenInput.postDelayed(new Runnable() {
            public void run() {
                hiddenInput.requestFocus();
                InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imeManager.showSoftInput(hiddenInput, 0);
            }
        }, 100);
    }

    /**
     * Returning true consumes every key, so only back (code 4) has an effect here, and it closes
     * the screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            close();
        }
        return true;
    }

    /**
     * The keyboard is hidden through the input's window token and the soft input mode is set to
     * hidden before finishing.
     */
    private void close() {
        if (hiddenInput != null) {
            InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imeManager.hideSoftInputFromWindow(hiddenInput.getWindowToken(), 0);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        finish();
    }

    private void bindViews() {
        lockCheckBox = (CheckBox) findViewById(R.id.passlock_chk);
        tipsView = (TextView) findViewById(R.id.passlock_tips);
        digitBoxes[0] = (EditText) findViewById(R.id.passlock_editText1);
        digitBoxes[1] = (EditText) findViewById(R.id.passlock_editText2);
        digitBoxes[2] = (EditText) findViewById(R.id.passlock_editText3);
        digitBoxes[3] = (EditText) findViewById(R.id.passlock_editText4);
        hiddenInput = (EditText) findViewById(R.id.passlock_editTextHide);
        backButton = (Button) findViewById(R.id.passlock_back);
    }

    private void setupListeners() {
        backButton.setOnClickListener(backListener);
        lockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored flag changes only when a PIN exists; otherwise step 4 stores the
                // checkbox state together with the new PIN.
                if (pinManager.isPinCodeNull(ActivityPasscodeLock.this)) {
                    return;
                }
                pinManager.setLockWhenStarting(ActivityPasscodeLock.this, isChecked);
            }
        });
        hiddenInput.addTextChangedListener(new PinTextWatcher());
        hiddenInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // With three digits entered, DEL makes digitCount 2, clears box index 2, and flags
                // the coming text change to be skipped; at zero the count is clamped instead.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    digitCount--;
                    if (digitCount < 0) {
                        ignoreNextChange = false;
                        digitCount = 0;
                    } else {
                        digitBoxes[digitCount].setText("");
                        ignoreNextChange = true;
                    }
                }
                // Returning false lets the EditText still delete the character itself.
                return false;
            }
        });
    }

    private void clearDigits() {
        digitCount = 0;
        for (int i = 0; i < 4; i++) {
            digitBoxes[i].setText("");
        }
        // Emptying the hidden field calls afterTextChanged with length 0, which returns early, so
        // clearing masks no box.
        hiddenInput.setText("");
    }

    private void updateLockState() {
        // With no PIN or lock-on-start off, the flow starts at step 3 to set a PIN. Otherwise it
        // starts at step 2 with the verify tip and the checkbox hidden.
        if (pinManager.isPinCodeNull(this) || !pinManager.isLockWhenStarting(this)) {
            nextStep = 3;
            lockCheckBox.setChecked(false);
        } else {
            nextStep = 2;
            tipsView.setText(getText(R.string.pin_lock_verify));
            lockCheckBox.setVisibility(View.GONE);
            lockCheckBox.setChecked(pinManager.isLockWhenStarting(this));
        }
    }

    /**
     * Built in setupListeners after bindViews, because the constructor uses hiddenInput.
     */
    public class PinTextWatcher implements TextWatcher {
        public PinTextWatcher() {
            hiddenInput.requestFocus();
        }

        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                ignoreNextChange = false;
                return;
            }
            if (ignoreNextChange) {
                ignoreNextChange = false;
                return;
            }
            // Typing 1, 2, 3, 4 gives lengths 1 to 4, which mask boxes 0 to 3 and bring digitCount
            // to 4; at length 4 nextStep is sent. A fifth character (length 5) masks nothing.
            int length = s.toString().length();
            if (length <= 4) {
                digitBoxes[digitCount].setText("0");
                digitCount++;
            }
            if (length == 4) {
                handler.sendEmptyMessageDelayed(nextStep, 200);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
