/*
 * Shows a numeric PIN pad that unlocks the app's PIN session, either by matching the typed digits
 * against the stored PIN or, on API 23 and up when touch ID is enabled, by a fingerprint check.
 * onCreate builds the pad, loads the stored PIN and shows the favorite vehicle's image. Each
 * onResume registers a receiver for the fingerprint result action and checks lock screen,
 * permission, hardware and enrolment. If those pass, it creates a keystore-backed AES cipher and
 * hands it to FingerprintCallback. Either path marks the session with
 * setSecurityPinCodeSession(true) and finishes with RESULT_OK.
 */
package com.sylelio.es2installer.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylelio.es2installer.FingerprintCallback;
import com.sylelio.es2installer.ProductVariant;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.store.AppPreferences;
import com.sylelio.es2installer.store.DatabaseHelper;
import com.sylelio.es2installer.store.StoredVehicle;

import timber.log.Timber;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Provides a PIN input pad for device specific authentication
 */
public class Password2Activity extends EvoStartBaseActivity implements View.OnClickListener {
    /**
     * Digits are only added by onClick through append, because onCreate suppresses the soft
     * keyboard for this field.
     */
    private EditText passwordField;
    private TextView messageView;

    private ImageView carImage;

    /**
     * Stored PIN, read once in onCreate. If none is stored it stays null, and since no typed entry
     * can equal null, checkPassword then always reports a mismatch.
     */
    private String savedPassword;

    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    /**
     * keyStore, keyGenerator, cipher and cryptoObject are filled in on each onResume that passes
     * every fingerprint check, in this order: the key is generated, loaded back from keyStore and
     * used to init the cipher that cryptoObject wraps.
     */
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;
    private FingerprintManager.CryptoObject cryptoObject;

    /**
     * Bound by ButterKnife.bind in onCreate; onResume shows or hides it depending on API level and
     * fingerprint availability.
     */
    @BindView(R.id.imageButtonFinger)
    ImageButton buttonFingerprint;

    /**
     * Handles the fingerprint result broadcast for this screen, whose action name ends in 2,
     * unlike the one PasswordActivity listens for. The outcome is read from a boolean extra keyed
     * by the tag_authentication string, and counts as a failure when that extra is absent.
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
                case "ACTION_FINGER_PRINT_RESULT2": {
                    boolean authed = intent.getBooleanExtra(getString(R.string.tag_authentication), false);
                    if (authed) {
                        // Success marks the PIN session before the delayed finish, so the flag is
                        // already set while the screen stays up for another 500 ms.
                        AppPreferences.getInstance().setSecurityPinCodeSession(true);
                        messageView.setText(getString(R.string.authentication_succeeded));
                        finishWithDelay(Activity.RESULT_OK);
                    } else {

                        messageView.setText(getString(R.string.authentication_failed));
                        // On failure the pad comes back after 1500 ms: the field is cleared and
                        // enabled and the prompt is restored, so the user can type the PIN
                        // instead.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                passwordField.setEnabled(true);
                                passwordField.setText("");
                                messageView.setText(getString(R.string.enter_your_password));
                            }
                        }, 1500);

                    }
                    break;
                }
            }
        }
    };


    /**
     * Finishes after 500 ms so the success message stays visible. The result Intent carries
     * fromTouchID=true, which the immediate finish in checkPassword never adds.
     */
    private void finishWithDelay(final int result) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("fromTouchID", true);
                setResult(result, data);
                Password2Activity.this.finish();
            }
        }, 500);
    }

    /**
     * Compares the whole typed entry with the stored PIN using String.equals, e.g. pressing 1, 2,
     * 3, 4 gives "1234", which must equal the stored string exactly. A match marks the session and
     * finishes at once with RESULT_OK and no data. A mismatch disables the field for 1500 ms, then
     * clears it and shows the prompt again.
     */
    private void checkPassword() {
        // compare
        if (passwordField.getText().toString().equals(savedPassword)) {
            // success
            AppPreferences.getInstance().setSecurityPinCodeSession(true);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            messageView.setText(getString(R.string.does_not_match));
            passwordField.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    passwordField.setEnabled(true);
                    passwordField.setText("");
                    messageView.setText(getString(R.string.enter_your_password));
                }
            }, 1500);
        }
    }

    /**
     * Excludes the whole window and its descendants from the autofill framework on API 26 and up,
     * so the PIN field is neither filled nor offered for saving. The runtime check keeps older
     * devices from calling a method they lack.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void disableAutofill() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    /**
     * Gets the Android keystore and an AES key generator bound to it, then generates a CBC/PKCS7
     * key under the alias example_key. A failure to get the generator, load the store or generate
     * the key is rethrown as a RuntimeException.
     */
    private void initKeyStore() {

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }

        try {
            // The Android keystore must be loaded with a null parameter before it can be used.
            keyStore.load(null);


            // KeyGenParameterSpec exists from API 23. onResume calls this method only after its
            // own API 23 check, so this branch always runs there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setUserAuthenticationRequired(true) makes the key usable only for operations
                // authorised through the fingerprint prompt. That is why the cipher is later
                // passed to FingerprintManager inside a CryptoObject.
                keyGenerator.init(new
                        KeyGenParameterSpec.Builder("example_key",
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
            }

            // Every call, and so every resume that reaches this method, generates a key again
            // under the same alias; onResume then reads it back by that alias.
            keyGenerator.generateKey();

        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException
                | IOException
                | IllegalStateException exc) {
            throw new RuntimeException(exc);
        }

    }

    @Override
    public void onBackPressed() {
        // send the app to the background instead of leaving the PIN screen
        moveTaskToBack(true);
    }

    /**
     * Digit buttons append their digit to the field. Delete clears the whole entry rather than one
     * character, and does nothing when the field is already empty. Done runs checkPassword.
     */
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
            case R.id.buttonDelete:
                if (passwordField.getText().toString().length() > 0) {
                    passwordField.setText("");
                }
                break;
            case R.id.buttonDone:
                checkPassword();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password2);

        // Must follow setContentView so the layout exists. It fills buttonFingerprint, which
        // onResume relies on.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The font asset path comes from the custom_font_name string resource. It is applied below
        // to the field, the message and every text button; the image-only delete button keeps its
        // own look.
        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.custom_font_name));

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
        } else {
            Timber.d("No password");
        }

        messageView.setText(getString(R.string.enter_your_password));

        // The Commando variant always shows a fixed bundled image. Other variants look up the
        // favorite vehicle and decode its stored image bytes. If there is no vehicle, no bytes, or
        // the bytes do not decode, the image is cleared and its visibility is left as the layout
        // sets it.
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


        passwordField.setTypeface(font);
        button1.setTypeface(font);
        button2.setTypeface(font);
        button3.setTypeface(font);
        button4.setTypeface(font);
        button5.setTypeface(font);
        button6.setTypeface(font);
        button7.setTypeface(font);
        button8.setTypeface(font);
        button9.setTypeface(font);
        button0.setTypeface(font);
        buttonDone.setTypeface(font);
        messageView.setTypeface(font);

        // hide keyboard
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the field keeps focus without raising the soft keyboard; earlier
            // versions disable it instead. Either way digits still arrive, because onClick writes
            // them with append.
            passwordField.setShowSoftInputOnFocus(false);
        } else {
            passwordField.setEnabled(false);
            passwordField.setClickable(false);
        }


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

        disableAutofill();
    }

    /**
     * onResume registers the receiver only on API 23 and up. On older devices this unregister
     * throws IllegalArgumentException, which is caught and printed.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Registered again on every resume.
        if (fingerprintReceiver != null) {
            try {
                unregisterReceiver(fingerprintReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Below API 23 there is no fingerprint API, so only the PIN pad is offered and no receiver
        // is registered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // do NOT show touch id
            buttonFingerprint.setVisibility(View.GONE);
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_FINGER_PRINT_RESULT2");
        registerAppReceiver(fingerprintReceiver, intentFilter);

        // Each failed check below turns touch ID off in preferences as well as hiding the button.
        // While the setting stays off, later resumes go straight to the final else branch.
        if (AppPreferences.getInstance().isTouchIdEnable()) {
            buttonFingerprint.setVisibility(View.VISIBLE);

            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

            // Fingerprint authentication needs a secure lock screen.
            if (!keyguardManager.isKeyguardSecure()) {
                Timber.e(getString(R.string.finger_prints_lockscreen_not_enabled_error));
                AppPreferences.getInstance().setTouchIdEnable(false);
                buttonFingerprint.setVisibility(View.GONE);

            } else {
                if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.USE_FINGERPRINT)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The fingerprint permission has not been granted.
                    Timber.e(getString(R.string.finger_prints_permission_is_not_granted));
                    AppPreferences.getInstance().setTouchIdEnable(false);
                    buttonFingerprint.setVisibility(View.GONE);

                } else {
                    fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

                    if (fingerprintManager == null || !fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) {

                        // No fingerprint sensor or no enrolled fingerprints.
                        Timber.e(getString(R.string.finger_prints_no_enrolled_error));
                        AppPreferences.getInstance().setTouchIdEnable(false);
                        buttonFingerprint.setVisibility(View.GONE);

                    } else {

                        // Initialize the KeyStore and generate the key
                        initKeyStore();

                        //Creating a cipher for the existing key
                        try {
                            // The transformation AES/CBC/PKCS7Padding matches the block mode and
                            // padding the key was generated with, and keystore keys are restricted
                            // to those.
                            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);

                        } catch (NoSuchAlgorithmException |
                                NoSuchPaddingException e) {
                            throw new RuntimeException("Failed to get Cipher", e);
                        }
                        boolean cipherInited = true;
                        // Initialize the cipher with the stored key; an invalidated key skips fingerprint authentication.
                        try {
                            // The key is read back by the same example_key alias that initKeyStore
                            // used, with a null password.
                            keyStore.load(null);

                            SecretKey secretKey = (SecretKey)
                                    keyStore.getKey("example_key",
                                            null);

                            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

                        } catch (KeyPermanentlyInvalidatedException e) {
                            // A permanently invalidated key, for example after the lock screen is
                            // removed or new fingerprints are enrolled, leaves cipherInited false.
                            // No fingerprint prompt then starts and only the PIN pad works.
                            cipherInited = false;

                        } catch (KeyStoreException
                                | CertificateException
                                | UnrecoverableKeyException
                                | IOException
                                | NoSuchAlgorithmException
                                | InvalidKeyException e) {
                            throw new RuntimeException("Failed to init Cipher", e);
                        }

                        if (cipherInited) {
                            // The cipher is wrapped so that a successful fingerprint check also
                            // authorises use of this key.
                            cryptoObject = new FingerprintManager.CryptoObject(cipher);

                            // Start fingerprint authentication; the result comes back as a broadcast.
                            FingerprintCallback helper = new FingerprintCallback(this);
                            helper.startAuthentication(fingerprintManager, cryptoObject, 2);
                        }
                    }
                }
            }

        } else {
            // Touch ID is off in preferences, so the fingerprint button stays hidden even though
            // the receiver is registered.
            buttonFingerprint.setVisibility(View.GONE);
        }
    }
}
