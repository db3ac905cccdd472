/*
 * Settings screen that stores unit, language, start/stop sound, alarm sound, PIN code and
 * fingerprint choices. Button clicks go through onClick, which selects one button of a pair,
 * deselects the other and usually writes the choice to AppPreferences. onCreate replays the saved
 * temperature and distance units with performClick, so the listeners must be attached first. The
 * alarm-sound setting lives on the vehicles: it is read from the first cached or fetched vehicle
 * and, when changed, sent to each fetched vehicle. The PIN switch opens PasswordActivity,
 * onActivityResult reverts the switch on cancel, and onResume resyncs both switches from the
 * stored PIN and fingerprint flag.
 */
package com.sylelio.es2installer.ui.activity;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylelio.es2installer.CarStarterApi;
import com.sylelio.es2installer.EvoStartApplication;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.api2.Response;
import com.sylelio.es2installer.base.AuthenticatedActivity;
import com.sylelio.es2installer.custom.MySwitch;
import com.sylelio.es2installer.exception.AppException;
import com.sylelio.es2installer.request.VehicleSettings;
import com.sylelio.es2installer.services.models.Vehicle;
import com.sylelio.es2installer.store.AppPreferences;
import com.sylelio.es2installer.util.AppUtils;

import java.util.List;

/**
 * Serves as click listener for its buttons and checked-change listener for its two switches,
 * dispatching on the view id in each case.
 */
public class SettingsActivity extends AuthenticatedActivity implements MySwitch.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Set in onCreate only on API 23 and above, so it stays null on older devices and may also be
     * null where the service is absent.
     */
    private FingerprintManager fingerprintManager;
    /**
     * Checked in the PIN switch handler to skip opening PasswordActivity for one event; the PIN
     * switch handler, onCreate and a cancelled password result all reset it to false.
     */
    private boolean ignoreSwitchEvent;

    /**
     * These buttons are looked up with findViewById in onCreate rather than bound, so they are
     * null until then.
     */
    private Button celsiusButton;
    private Button fahrenheitButton;
    private Button alarmSoundOnButton;
    private Button alarmSoundOffButton;
    private Button kilometersButton;
    private Button milesButton;

    @BindView(R.id.languageButtonEn)
    Button languageButtonEn;

    @BindView(R.id.languageButtonFr)
    Button languageButtonFr;

    @BindView(R.id.buttonStartStopSoundOn)
    Button buttonStartStopSoundOn;

    @BindView(R.id.buttonStartStopSoundOff)
    Button buttonStartStopSoundOff;


    /**
     * PIN code toggle; its id switch1 is what onCheckedChanged matches.
     */
    @BindView(R.id.switch1)
    MySwitch pinCodeSwitch;

    @BindView(R.id.switch2)
    MySwitch fingerprintSwitch;

    static {
        AppUtils.isTestMode();
    }

    /**
     * Keeps the alarm-sound pair exclusive, so exactly one of On and Off ends up selected; only
     * the view changes and nothing is saved here.
     */
    private void updateAlarmSoundSelection(Boolean enabled) {
        if (enabled) {
            alarmSoundOnButton.setSelected(true);
            alarmSoundOffButton.setSelected(false);
        } else {
            alarmSoundOffButton.setSelected(true);
            alarmSoundOnButton.setSelected(false);
        }

    }


    /**
     * Changes the switch without running onCheckedChanged by detaching the listener around
     * setChecked. The activity is reattached afterwards whatever listener was set before, so this
     * suits only the two switches this activity listens to.
     */
    private void setSwitchChecked(MySwitch mySwitch, boolean isChecked) {
        //workaround to not propagate the event
        mySwitch.setOnCheckedChangeListener(null);
        mySwitch.setChecked(isChecked);
        mySwitch.setOnCheckedChangeListener(SettingsActivity.this);
    }

    /**
     * Pushes one alarm-sound value to the vehicles: it fetches the vehicle list, refreshes the
     * cached copy in AppPreferences, then updates each vehicle's settings with the new flag. A
     * null response or null data leaves the cache and the button selection untouched, and an error
     * code shows a short toast.
     */
    private void syncVehiclesAlarmSound(Boolean enabled) {
        CarStarterApi carStarterApi = new CarStarterApi(this);
        try {
            carStarterApi.getAllVehicles(new ResponseListener<List<Vehicle>>() {
                @Override
                public void onResponse(Response<List<Vehicle>> response) {
                    if (response != null) {
                        if (response.getData() != null) {
                            AppPreferences.getInstance().setAllVehicles(response.getData());
                            for (final Vehicle vehicle : response.getData()) {
                                // Calling run() directly executes the body on the calling thread,
                                // so the vehicle updates are issued one after another inside this
                                // callback.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        CarStarterApi carStarterApi = new CarStarterApi(SettingsActivity.this);
                                        // Only the alarm flag is set on the vehicle's settings
                                        // query before it is sent.
                                        VehicleSettings vehicleQuery = vehicle.getVehicleQuery();
                                        vehicleQuery.setIsAlarmSoundEnabled(enabled);
                                        try {
                                            carStarterApi.updateVehicle(vehicleQuery, new ResponseListener<Void>() {
                                                @Override
                                                public void onResponse(Response<Void> response) {

                                                }

                                                @Override
                                                public void onCode(int code) {

                                                    // The toast is posted with runOnUiThread so it shows
                                                    // on the UI thread whichever thread delivers the
                                                    // code.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(SettingsActivity.this, R.string.service_not_found_error, Toast.LENGTH_LONG).show();

                                                        }
                                                    });
                                                }
                                            });
                                        } catch (AppException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }.run();
                            }
                            // Runs once after the loop, so the selection follows the requested
                            // value whatever the individual updates return.
                            updateAlarmSoundSelection(enabled);
                        }
                    }
                }

                @Override
                public void onCode(int code) {
                    Toast.makeText(SettingsActivity.this, R.string.service_not_found_error, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the saved temperature and distance units through performClick, which runs onClick
     * and so both selects the button and writes the same value back to AppPreferences. It relies
     * on the click listeners set in onCreate. The start/stop sound pair is only selected, with no
     * write.
     */
    private void initSettingsState() {
        boolean km = AppPreferences.getInstance().isDistanceKm();
        boolean celsius = AppPreferences.getInstance().isTemperatureCelsius();
        if (celsius) {
            celsiusButton.performClick();
        } else {
            fahrenheitButton.performClick();
        }

        if (km) {
            kilometersButton.performClick();
        } else {
            milesButton.performClick();
        }
        boolean startSound = AppPreferences.getInstance().isStartStopSound();
        if (startSound) {
            buttonStartStopSoundOn.setSelected(true);
            buttonStartStopSoundOff.setSelected(false);
        } else {
            buttonStartStopSoundOff.setSelected(true);
            buttonStartStopSoundOn.setSelected(false);
        }
    }

    @Override
    public void onCheckedChanged(MySwitch switchView, final boolean isChecked) {

        switch (switchView.getId()) {
            case R.id.switch1:
                // The password screen opens 300 ms later through a Handler on the current thread's
                // looper, whichever way the switch moved; its outcome is handled in
                // onActivityResult.
                if (!ignoreSwitchEvent) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (isChecked) {
                                timber.log.Timber.i("enabling pin code...");
                            } else {
                                timber.log.Timber.i("disabling pin code...");
                            }
                            Intent intent = new Intent(SettingsActivity.this, PasswordActivity.class);
                            startActivityForResult(intent, PASSWORD_REQUEST_CODE);

                        }
                    }, 300);
                }
                // Cleared on every PIN switch event, so a set flag suppresses only the next one.
                ignoreSwitchEvent = false;
                break;

            case R.id.switch2:
                timber.log.Timber.i("isChecked:" + isChecked);
                // Below API 23 the fingerprint switch changes nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // Turning on requires a secure lock screen, the fingerprint permission, and
                    // detected hardware with enrolled fingerprints, checked in that order. The
                    // first failing check shows a toast and logs a warning; only full success
                    // stores true and leaves the switch on.
                    if (isChecked) {

                        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

                        if (!keyguardManager.isKeyguardSecure()) {

                            AppUtils.showToast(SettingsActivity.this, getString(R.string.finger_prints_lockscreen_not_enabled_error));

                            timber.log.Timber.w(getString(R.string.finger_prints_lockscreen_not_enabled_error));
                        } else if (ContextCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.USE_FINGERPRINT) !=
                                PackageManager.PERMISSION_GRANTED) {

                            AppUtils.showToast(SettingsActivity.this, getString(R.string.finger_prints_permission_is_not_granted));
                            timber.log.Timber.w(getString(R.string.finger_prints_permission_is_not_granted));
                        } else if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                            AppPreferences.getInstance().setTouchIdEnable(true);
                            // This break leaves the whole switch statement, skipping the reset to
                            // false below.
                            break;
                        } else {

                            AppUtils.showToast(SettingsActivity.this, getString(R.string.finger_prints_no_enrolled_error));

                            timber.log.Timber.w(getString(R.string.finger_prints_no_enrolled_error));
                        }
                        // A failed check flips the switch back off without firing this handler
                        // again, then falls through to store false.
                        setSwitchChecked(switchView, false);
                    }
                    // Reached when the switch is turned off or any check fails; either way the
                    // flag is stored as false.
                    AppPreferences.getInstance().setTouchIdEnable(false);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        timber.log.Timber.i("onActivityResult");

        // The PIN switch has already been moved by the user before PasswordActivity opened, so
        // only the outcome is handled here.
        if (requestCode == PASSWORD_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A confirmed password marks the PIN session as active.
                AppPreferences.getInstance().setSecurityPinCodeSession(true);
                timber.log.Timber.i("RESULT_OK");
                if (data != null) {
                    data.getBooleanExtra("fromTouchID", false);
                }


            }
            // On cancel the PIN switch is set to the opposite of its current state without firing
            // onCheckedChanged, undoing the user's toggle. Example: switched on, then cancelled,
            // so checked is true and the switch returns to off.
            if (resultCode == RESULT_CANCELED) {
                timber.log.Timber.i("RESULT_CANCELED");
                ignoreSwitchEvent = false;
                if (pinCodeSwitch.checked) setSwitchChecked(pinCodeSwitch, false);
                else setSwitchChecked(pinCodeSwitch, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each paired button selects itself and deselects its partner before acting.
        switch (v.getId()) {
            case R.id.buttonC:
                celsiusButton.setSelected(true);
                fahrenheitButton.setSelected(false);
                AppPreferences.getInstance().setTemperatureCelsius(true);
                break;
            case R.id.buttonF:
                celsiusButton.setSelected(false);
                fahrenheitButton.setSelected(true);
                AppPreferences.getInstance().setTemperatureCelsius(false);
                break;
            case R.id.languageButtonFr:
                languageButtonFr.setSelected(true);
                languageButtonEn.setSelected(false);

                // Nothing is recreated when the stored language already matches, compared without
                // case; otherwise the locale is applied and the activity recreated so its views
                // are rebuilt in the new language.
                String langFR = AppPreferences.getInstance().getLanguage();
                if (langFR != null && langFR.equalsIgnoreCase("fr")) {
                    break;
                }
                AppUtils.setLocale(this, "fr");
                recreate();
                break;
            case R.id.languageButtonEn:
                languageButtonEn.setSelected(true);
                languageButtonFr.setSelected(false);
                String langEN = AppPreferences.getInstance().getLanguage();
                if (langEN != null && langEN.equalsIgnoreCase("en")) {
                    break;
                }
                AppUtils.setLocale(this, "en");
                recreate();
                break;
            case R.id.buttonStartStopSoundOn:
                buttonStartStopSoundOn.setSelected(true);
                buttonStartStopSoundOff.setSelected(false);
                AppPreferences.getInstance().setStartStopSound(true);
                break;
            case R.id.buttonStartStopSoundOff:
                buttonStartStopSoundOff.setSelected(true);
                buttonStartStopSoundOn.setSelected(false);
                AppPreferences.getInstance().setStartStopSound(false);
                break;
            case R.id.buttonReminders:
                Intent intent = new Intent(this, ReminderListActivity.class);
                startActivity(intent);
                break;
            case R.id.imageButtonBack:
                onBackPressed();
                break;
            case R.id.buttonKM:
                kilometersButton.setSelected(true);
                milesButton.setSelected(false);
                AppPreferences.getInstance().setDistanceKm(true);
                break;
            case R.id.buttonMiles:
                kilometersButton.setSelected(false);
                milesButton.setSelected(true);
                AppPreferences.getInstance().setDistanceKm(false);
                break;
            // Both alarm-sound buttons share one path; the chosen value is sent to the vehicles
            // and the selection changes only after the vehicle list has been fetched.
            case R.id.buttonOn:
            case R.id.buttonOff:
                Boolean enabled;
                if (v.getId() == R.id.buttonOn) {
                    enabled = true;
                } else {
                    enabled = false;
                }

                syncVehiclesAlarmSound(enabled);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        // Binds the annotated fields before any use below; the remaining buttons are looked up by
        // hand.
        ButterKnife.bind(this);

        Toolbar myToolbar = findViewById(R.id.toolbar); // embed the Toolbar in the app bar of this activity
        setSupportActionBar(myToolbar);

        ImageButton imgButtonBack = findViewById(R.id.imageButtonBack);

        Button buttonReminders = findViewById(R.id.buttonReminders);

        celsiusButton = findViewById(R.id.buttonC);
        fahrenheitButton = findViewById(R.id.buttonF);
        alarmSoundOnButton = findViewById(R.id.buttonOn);

        alarmSoundOffButton = findViewById(R.id.buttonOff);
        kilometersButton = findViewById(R.id.buttonKM);
        milesButton = findViewById(R.id.buttonMiles);

        buttonReminders.setOnClickListener(this);
        celsiusButton.setOnClickListener(this);
        fahrenheitButton.setOnClickListener(this);
        buttonStartStopSoundOn.setOnClickListener(this);
        buttonStartStopSoundOff.setOnClickListener(this);
        alarmSoundOnButton.setOnClickListener(this);
        alarmSoundOffButton.setOnClickListener(this);
        languageButtonEn.setOnClickListener(this);
        languageButtonFr.setOnClickListener(this);
        kilometersButton.setOnClickListener(this);
        milesButton.setOnClickListener(this);

        pinCodeSwitch.setOnCheckedChangeListener(this);
        fingerprintSwitch.setOnCheckedChangeListener(this);

        imgButtonBack.setOnClickListener(this);


        // Must follow the listener registration above, since performClick calls onClick only when
        // a listener is attached.
        initSettingsState();

        // The alarm sound selection mirrors the first vehicle. The list is refetched when
        // EvoStartApplication.refreshVehicles is set or the cache is null or empty. Otherwise the
        // first cached vehicle is used with no request.
        List<Vehicle> allVehiclesSaved = AppPreferences.getInstance().getAllVehicles();
        if (EvoStartApplication.refreshVehicles || allVehiclesSaved == null || allVehiclesSaved.isEmpty()) {
            CarStarterApi carStarterApi = new CarStarterApi(this);
            try {
                carStarterApi.getAllVehicles(new ResponseListener<List<Vehicle>>() {
                    @Override
                    public void onResponse(Response<List<Vehicle>> response) {
                        if (response != null) {
                            if (response.getData() != null) {
                                AppPreferences.getInstance().setAllVehicles(response.getData());
                                // An empty vehicle list shows the alarm sound as off.
                                if (response.getData().isEmpty()) {
                                    updateAlarmSoundSelection(false);
                                } else {
                                    Vehicle vehicle = response.getData().get(0);
                                    updateAlarmSoundSelection(vehicle.isAlarmSoundEnabled());
                                }
                            }
                        }
                    }

                    // Error codes are ignored here, so the alarm-sound selection keeps its
                    // inflated state.
                    @Override
                    public void onCode(int code) {
                    }
                });
            } catch (AppException e) {
                e.printStackTrace();
            }
        } else {
            Vehicle vehicle = allVehiclesSaved.get(0);
            updateAlarmSoundSelection(vehicle.isAlarmSoundEnabled());
        }
        ignoreSwitchEvent = false;

        ConstraintLayout fingerprintLayout = findViewById(R.id.constraintLayout8);
        // Fingerprint settings are hidden before API 23. From API 23 the layout keeps its inflated
        // visibility when the permission is missing, and is otherwise shown only with detected
        // hardware and enrolled fingerprints.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            fingerprintLayout.setVisibility(View.GONE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) !=
                    PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                fingerprintLayout.setVisibility(View.VISIBLE);
            } else {
                fingerprintLayout.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onResume() {

        super.onResume();
        // Both values are read now but applied 100 ms later; setSwitchChecked keeps
        // onCheckedChanged from reopening the password screen while the switches are restored.
        final String appPassword = AppPreferences.getInstance().getPinCode();
        final boolean touchIdEnable = AppPreferences.getInstance().isTouchIdEnable();
        // A stored PIN turns the PIN switch on, enables the fingerprint switch and sets it from
        // the stored flag.
        if (appPassword != null) {
            timber.log.Timber.i("Password is set");

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    setSwitchChecked(pinCodeSwitch, true);
                    fingerprintSwitch.setEnabled(true);
                    if (touchIdEnable) {
                        setSwitchChecked(fingerprintSwitch, true);
                    } else {
                        setSwitchChecked(fingerprintSwitch, false);
                    }

                }
            }, 100);

        } else {
            // no PIN code: fingerprint unlock stays off
            timber.log.Timber.i("No password");
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    // Only switch2 is reset and disabled; switch1 keeps whatever state it already
                    // has.
                    fingerprintSwitch.setEnabled(false);
                    setSwitchChecked(fingerprintSwitch, false);
                }
            }, 100);
        }
    }

}
