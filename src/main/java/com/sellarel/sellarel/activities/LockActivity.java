/*
 * Gates entry behind a four-digit passcode or a biometric prompt, and also handles first-time
 * passcode setup and passcode reset. Digit taps go through onClick into updatePinView, which fills
 * four masked slots and calls submit on the fourth digit. A successful biometric prompt also calls
 * submit, with its flag set so the digit comparison is skipped. submit either checks the entry
 * against the stored passcode or hands it to savePin, which asks for the same code twice before
 * storing it in Preferences. The flags isPinExists, isResetting and isConfirm choose the branch,
 * so onCreate must set them before any input arrives.
 */
package com.sellarel.sellarel.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.sellarel.sellarel.Sellarel;
import com.sellarel.sellarel.R;
import com.sellarel.sellarel.utils.Database;
import com.sellarel.sellarel.utils.Logger;
import com.sellarel.sellarel.utils.Preferences;

import java.util.concurrent.Executor;

public class LockActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView pin1, pin2, pin3, pin4;
    /**
     * Digits typed so far, one per slot; submit joins them in slot order to form the entered code.
     */
    private String input1, input2, input3, input4;
    /**
     * Number of filled slots, from 0 to 4. It picks the slot updatePinView writes next and the
     * slot clearLast removes; clearAll sets it back to 0.
     */
    private int pinInputProgress;
    private TextView textWarn, textHeader;
    /**
     * True when an entry must match currentPasscode. False while a new passcode is being chosen,
     * which sends submit's result to savePin.
     */
    private boolean isPinExists;
    private String currentPasscode;
    private Button fingerPrint;
    /**
     * Set after the first entry of a new passcode, so that the next complete entry is compared
     * with initialPasscode instead of replacing it.
     */
    private boolean isConfirm;
    private String initialPasscode;
    /**
     * True when started with intent-type "reset-passcode". The old code is verified first, then a
     * new one is set, and the screen finishes instead of moving on to another screen.
     */
    private boolean isResetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        initViews();

        // A reset always starts by asking for the current passcode. Otherwise the stored lock flag
        // decides between unlocking and setting a first passcode.
        if (getIntent().getStringExtra("intent-type").equals("reset-passcode")) {
            isResetting = true;
            isPinExists = true;
            currentPasscode = Preferences.getLockPin(this);
        } else {
            if (Preferences.isLockEnabled(this)) {
                isPinExists = true;
                currentPasscode = Preferences.getLockPin(this);
            } else {
                // No passcode is stored, so isPinExists stays false and the first four digits go
                // to savePin.
                textHeader.setText(getString(R.string.set_passcode));
            }
        }


    }

    private void initViews() {

        Button zero = findViewById(R.id.btn0);
        Button one = findViewById(R.id.btn1);
        Button two = findViewById(R.id.btn2);
        Button three = findViewById(R.id.btn3);
        Button four = findViewById(R.id.btn4);
        Button five = findViewById(R.id.btn5);
        Button six = findViewById(R.id.btn6);
        Button seven = findViewById(R.id.btn7);
        Button eight = findViewById(R.id.btn8);
        Button nine = findViewById(R.id.btn9);
        fingerPrint = findViewById(R.id.fingerprint_button);
        ImageButton btnClear = findViewById(R.id.btn_clear);

        pin1 = findViewById(R.id.first_pin);
        pin2 = findViewById(R.id.second_pin);
        pin3 = findViewById(R.id.third_pin);
        pin4 = findViewById(R.id.last_pin);

        textHeader = findViewById(R.id.text_main);

        textWarn = findViewById(R.id.pin_warn_text);


        zero.setOnClickListener(this);
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);
        five.setOnClickListener(this);
        six.setOnClickListener(this);
        seven.setOnClickListener(this);
        eight.setOnClickListener(this);
        nine.setOnClickListener(this);
        btnClear.setOnClickListener(this);

        pinInputProgress = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        new Logger(this).logScreen("Lock Screen");
        BiometricManager biometricManager = BiometricManager.from(this);
        // The biometric button gets a listener, and the prompt opens automatically, only when a
        // passcode exists and weak biometrics can authenticate. Otherwise the button is hidden,
        // which includes first-time setup.
        if (isPinExists && biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
            fingerPrint.setOnClickListener(this);
            showFingerPrintDialog();
        } else
            fingerPrint.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onClick(View view) {

        // Every other registered view is a digit button, so updatePinView reads its label text as
        // the digit.
        if (view.getId() == R.id.btn_clear)
            clearLast();
        else if (view.getId() == R.id.fingerprint_button) {
            showFingerPrintDialog();
        } else {
            updatePinView(view);
        }
    }

    private void showFingerPrintDialog() {
        Executor executor = ContextCompat.getMainExecutor(this);

        // Below Android P no prompt is built, so a tap does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BiometricPrompt biometricPrompt = new BiometricPrompt(this,
                    executor, new BiometricPrompt.AuthenticationCallback() {
                // Errors, cancellation and failed matches leave the screen as it is, waiting for
                // digits.
                @Override
                public void onAuthenticationError(int errorCode,
                                                  @NonNull CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);

                }

                @Override
                public void onAuthenticationSucceeded(
                        @NonNull BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);

                    // A biometric success counts as a correct passcode: submit skips the string
                    // comparison.
                    submit(true);
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();

                }
            });

            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Unlock Sellarel")
                    .setSubtitle("Touch the fingerprint sensor")
                    .setNegativeButtonText("Cancel")
                    .build();
            biometricPrompt.authenticate(promptInfo);
        }
    }

    private void updatePinView(View view) {
        // Each tap shows a masked dot and records the digit in the next slot. The fourth tap
        // submits at once, so there is no separate confirm button. With all four slots filled,
        // further taps are ignored until clearLast or clearAll lowers the count.
        if (pinInputProgress == 0) {

            pin1.setVisibility(View.VISIBLE);
            input1 = ((TextView) view).getText().toString();
            pin1.setText("*");
            pinInputProgress++;

        } else if (pinInputProgress == 1) {
            pin2.setVisibility(View.VISIBLE);
            input2 = ((TextView) view).getText().toString();
            pin2.setText("*");
            pinInputProgress++;
        } else if (pinInputProgress == 2) {
            pin3.setVisibility(View.VISIBLE);
            input3 = ((TextView) view).getText().toString();
            pin3.setText("*");
            pinInputProgress++;

        } else if (pinInputProgress == 3) {
            pin4.setVisibility(View.VISIBLE);
            input4 = ((TextView) view).getText().toString();
            pin4.setText("*");
            pinInputProgress++;
            submit(false);
        }
    }

    private void submit(boolean isBiometric) {

        // An incomplete, non-biometric entry only shows the warning and keeps the typed digits.
        if (pinInputProgress < 4 && !isBiometric) {
            if (isPinExists)
                textWarn.setText(getString(R.string.incorrect_pin));
            else
                textWarn.setText(getString(R.string.incorrect_pin));
            textWarn.setVisibility(View.VISIBLE);
        } else {
            // Example: taps 1, 2, 3, 4 give "1234", which is compared as a string with the stored
            // passcode.
            String pin = input1 + input2 + input3 + input4;
            if (isPinExists) {
                if (currentPasscode.equals(pin) || isBiometric) {
                    textWarn.setVisibility(View.INVISIBLE);

                    // During a reset, a verified old code switches the screen to setup mode.
                    // Setting isPinExists to false sends the next entry to savePin, and the
                    // biometric button is hidden.
                    if (isResetting) {
                        fingerPrint.setVisibility(View.INVISIBLE);
                        textHeader.setText(getString(R.string.set_passcode));
                        clearAll();
                        isPinExists = false;
                    } else {
                        gotoNextActivity(false);
                    }
                } else {
                    textWarn.setText(getString(R.string.incorrect_pin));
                    textWarn.setVisibility(View.VISIBLE);
                    // A wrong code wipes all four slots so the user starts over.
                    clearAll();
                }
            } else {
                textWarn.setVisibility(View.INVISIBLE);
                savePin(pin);
            }
        }
    }

    /**
     * Clears both the dots and the stored digits and sets the count to 0, so the next tap fills
     * the first slot.
     */
    private void clearAll() {
        pin1.setText("");
        pin2.setText("");
        pin3.setText("");
        pin4.setText("");

        input1 = input2 = input3 = input4 = "";

        pin1.setVisibility(View.INVISIBLE);
        pin2.setVisibility(View.INVISIBLE);
        pin3.setVisibility(View.INVISIBLE);
        pin4.setVisibility(View.INVISIBLE);

        pinInputProgress = 0;
    }

    private void clearLast() {
        // The >= 4 branch also covers a full entry left in place after submit. At 0 nothing
        // happens.
        if (pinInputProgress >= 4) {
            pin4.setText("");
            input4 = "";
            pin4.setVisibility(View.INVISIBLE);
            pinInputProgress = 3;
        } else if (pinInputProgress == 3) {
            pin3.setText("");
            input3 = "";
            pin3.setVisibility(View.INVISIBLE);
            pinInputProgress = 2;
        } else if (pinInputProgress == 2) {
            pin2.setText("");
            input2 = "";
            pin2.setVisibility(View.INVISIBLE);
            pinInputProgress = 1;
        } else if (pinInputProgress == 1) {
            pin1.setText("");
            input1 = "";
            pin1.setVisibility(View.INVISIBLE);
            pinInputProgress = 0;
        }
    }

    private void savePin(String pin) {
        // On the first pass the code is held in initialPasscode. On the second pass it must match
        // exactly before the lock is enabled and the code is stored. A mismatch shows the warning
        // and clears the slots but keeps isConfirm, so the next entry is compared with the first
        // one again.
        if (isConfirm) {
            if (pin.equals(initialPasscode)) {
                Preferences.setLockEnabled(this, true);
                Preferences.setLockPin(this, pin);
                // A reset ends here with a toast and finish. A first-time setup moves on with
                // isNewPin set to true.
                if (isResetting) {
                    Toast.makeText(this, getString(R.string.pin_update_success_message),
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else
                    gotoNextActivity(true);
            } else {
                textWarn.setVisibility(View.VISIBLE);
                clearAll();
            }
        } else {
            initialPasscode = pin;
            textHeader.setText(getString(R.string.confirm_passcode));
            clearAll();
            isConfirm = true;
        }
    }

    private void gotoNextActivity(boolean isNewPin) {
        // If this screen was started for a result, it just finishes so the caller resumes.
        // Otherwise, after 200 ms, it picks the next screen in this order: a pro user who just set
        // a new passcode goes to the backup page; zero children go to add-child; one child goes to
        // MainActivity; several children go to child selection for pro users and to MainActivity
        // for others. Example: a non-pro user with an existing passcode and three children reaches
        // MainActivity.
        if (getCallingActivity() == null) {
            new Handler().postDelayed(() -> {
                Intent intent;
                if (Sellarel.getInstance().isIsProUser(this) && isNewPin) {
                    intent = new Intent(this, DetailActivity.class);
                    intent.putExtra("target-page", "backup-page");
                } else if (Database.getExistingChildCount() == 0) {
                    intent = new Intent(this, DetailActivity.class);
                    intent.putExtra("target-page", "add-child-page");
                } else if (Database.getExistingChildCount() == 1)
                    intent = new Intent(this, MainActivity.class);
                else if (Sellarel.getInstance().isIsProUser(this)) {
                    intent = new Intent(this, DetailActivity.class);
                    intent.putExtra("target-page", "child-selection");
                } else
                    intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }, 200);
        } else
            finish();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Outside a reset, finishAffinity also finishes the activities below this one in the task.
        if (!isResetting)
            finishAffinity();
    }
}
