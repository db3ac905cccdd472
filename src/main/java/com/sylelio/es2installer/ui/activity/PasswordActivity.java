/*
 * Shows a numeric PIN pad for setting or removing the app PIN. onCreate reads the stored PIN into
 * savedPassword and records in hasExistingPassword whether one exists. Done then either starts a
 * confirmation entry or compares the entry with savedPassword in submitPassword. With no stored
 * PIN, two matching entries save it; with a stored PIN, typing it removes the PIN and turns touch
 * ID off. On API 23 and up a receiver also listens for a fingerprint result broadcast and finishes
 * with RESULT_OK on success.
 */
package com.sylelio.es2installer.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylelio.es2installer.ProductVariant;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.base.AuthenticatedActivity;
import com.sylelio.es2installer.store.AppPreferences;
import com.sylelio.es2installer.store.DatabaseHelper;
import com.sylelio.es2installer.store.StoredVehicle;

import timber.log.Timber;

/**
 * Provides a PIN input pad for device specific authentication
 */
public class PasswordActivity extends AuthenticatedActivity implements View.OnClickListener {
    /**
     * Fixed in onCreate; decides whether a match in submitPassword saves a new PIN or removes the
     * stored one.
     */
    private boolean hasExistingPassword = false;
    private EditText passwordField;
    private TextView messageView;

    private ImageView carImage;

    /**
     * Holds the stored PIN when one exists, otherwise the first entry once beginConfirmation has
     * run. Null means the next done press starts a confirmation.
     */
    private String savedPassword;

    /**
     * Handles the fingerprint result action without the 2 suffix. Success shows a message and
     * finishes with fromTouchID=true after 500 ms; failure only changes the message and leaves the
     * pad as it is.
     */
    private BroadcastReceiver fingerprintReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                Timber.w("intent or action is null");
                return;
            }

            String action = intent.getAction();
            switch (action) {
                case "ACTION_FINGER_PRINT_RESULT": {
                    boolean authed = intent.getBooleanExtra(getString(R.string.tag_authentication), false);
                    if (authed) {
                        messageView.setText(getString(R.string.authentication_succeeded));
                        finishWithDelay(Activity.RESULT_OK);
                    } else {
                        messageView.setText(getString(R.string.authentication_failed));
                    }
                    break;
                }
            }
        }
    };


    private void finishWithDelay(final int result) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("fromTouchID", true);
                setResult(result, data);
                PasswordActivity.this.finish();
            }
        }, 500);
    }

    /**
     * Checks the confirmation entry; on a match saves the new password or, if one existed, clears it
     */
    private void submitPassword() {
        // compare
        if (passwordField.getText().toString().equals(savedPassword)) {
            // success

            if (!hasExistingPassword) {
                // New-PIN path: the confirmation matched the first entry, e.g. 1234 then 1234, so
                // that first entry is stored.
                messageView.setText(getString(R.string.password_updated));
                AppPreferences.getInstance().setPinCode(savedPassword);
            } else {
                // Removal path: the entry matched the stored PIN, which is deleted together with
                // the touch ID setting.
                messageView.setText(getString(R.string.password_disabled));
                AppPreferences.getInstance().setPinCode(null);
                AppPreferences.getInstance().setTouchIdEnable(false);
            }

            // A match finishes with RESULT_OK after 300 ms, a mismatch with RESULT_CANCELED after
            // 500 ms, leaving time to read the message. Either way the screen closes after one
            // comparison.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }, 300);

        } else {
            // fail - double entry does not match
            messageView.setText(getString(R.string.does_not_match));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }, 500);
        }

        // Runs at once, before either delayed finish. setPinCode above has already taken
        // savedPassword, so clearing it here does not change what was stored.
        passwordField.setText("");
        savedPassword = null;
    }

    /**
     * Start the password confirmation - copies the current password in memory and starts a new blank entry
     */
    private void beginConfirmation() {
        // Copies the entry exactly, so an empty first entry is kept as an empty string.
        // savedPassword is then non-null, and the next done press goes to submitPassword.
        savedPassword = passwordField.getText().toString();
        messageView.setText(getString(R.string.confirm_password));
        passwordField.setText("");

    }

    /**
     * Keeps the autofill framework away from the whole window on API 26 and up, so the PIN entry
     * is neither filled nor saved by it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void disableAutofill() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button1:
                passwordField.append("1");
                break;
            case R.id.button2:
                passwordField.append("2");
                break;
            case R.id.button3:
                passwordField.append("3");
                break;
            case R.id.button4:
                passwordField.append("4");
                break;
            case R.id.button5:
                passwordField.append("5");
                break;
            case R.id.button6:
                passwordField.append("6");
                break;
            case R.id.button7:
                passwordField.append("7");
                break;
            case R.id.button8:
                passwordField.append("8");
                break;
            case R.id.button9:
                passwordField.append("9");
                break;
            case R.id.button0:
                passwordField.append("0");
                break;
            // Delete clears the whole entry, not just the last digit.
            case R.id.buttonDelete:
                if (passwordField.getText().toString().length() > 0) {
                    passwordField.setText("");
                }
                break;
            case R.id.buttonDone:
                // Done is two-step only when no PIN is stored: the first press goes to
                // beginConfirmation and the second to submitPassword. With a stored PIN,
                // savedPassword is already set, so the first press compares.
                if (savedPassword == null) {
                    beginConfirmation();
                } else {
                    // check
                    submitPassword();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        messageView = findViewById(R.id.textViewMessage);
        passwordField = findViewById(R.id.editTextPassword);
        carImage = findViewById(R.id.imageViewCar);

        Button button1 = findViewById(R.id.button1);
        Button button2 = findViewById(R.id.button2);
        Button button3 = findViewById(R.id.button3);
        Button button4 = findViewById(R.id.button4);
        Button button5 = findViewById(R.id.button5);
        Button button6 = findViewById(R.id.button6);
        Button button7 = findViewById(R.id.button7);
        Button button8 = findViewById(R.id.button8);
        Button button9 = findViewById(R.id.button9);
        Button button0 = findViewById(R.id.button0);
        ImageButton buttonDelete = findViewById(R.id.buttonDelete);
        Button buttonDone = findViewById(R.id.buttonDone);

        String favoriteCar = AppPreferences.getInstance().getFavoriteCar();
        if (favoriteCar != null) {
            Timber.i("Favorite module is : " + favoriteCar);
        } else {
            Timber.i("No favorite module");
        }

        savedPassword = AppPreferences.getInstance().getPinCode();

        if (savedPassword != null) {
            Timber.i("Has password");
            hasExistingPassword = true;
        } else {
            Timber.i("No password");
            hasExistingPassword = false;
        }

        messageView.setText(getString(R.string.enter_your_password));

        // Commando uses a fixed bundled image. Otherwise the favorite vehicle's stored bytes are
        // decoded, and the image is cleared when the vehicle or its bytes are missing or the bytes
        // do not decode.
        if (ProductVariant.getInstance().isCommando()) {
            carImage.setImageResource(R.mipmap.hino_vehicle_splash);
            carImage.setVisibility(View.VISIBLE);
        } else {
            // get the carimage from the db
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
            StoredVehicle storedVehicle = databaseHelper.getVehicle(favoriteCar);
            if (storedVehicle != null) {
                byte[] imageBytes = storedVehicle.getData();
                if (imageBytes != null) {
                    Bitmap bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    if (bm != null) {
                        carImage.setVisibility(View.VISIBLE);
                        carImage.setImageBitmap(bm);
                    } else {
                        carImage.setImageDrawable(null);
                    }
                } else {
                    carImage.setImageDrawable(null);
                }

            } else {
                carImage.setImageDrawable(null);
            }
        }

        // hide keyboard
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Digits still reach the field through append, even where it is disabled on
            // pre-Lollipop devices.
            passwordField.setShowSoftInputOnFocus(false);
        } else {
            passwordField.setEnabled(false);
            passwordField.setClickable(false);
        }


        // Every visit starts with an empty entry.
        passwordField.setText("");

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button0.setOnClickListener(this);
        buttonDelete.setOnClickListener(this);
        buttonDone.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_FINGER_PRINT_RESULT");

            // Registered once here and released in onDestroy, so the receiver stays active while
            // the screen is in the background.
            registerAppReceiver(fingerprintReceiver, intentFilter);

            AppPreferences.getInstance().isTouchIdEnable();
            // the fingerprint button is never shown on this screen
            findViewById(R.id.imageButtonFinger).setVisibility(View.GONE);
        }

        disableAutofill();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Below API 23 the receiver was never registered, so unregisterReceiver throws
        // IllegalArgumentException, which is caught and printed.
        if (fingerprintReceiver != null) {
            try {
                unregisterReceiver(fingerprintReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
