/*
 * Exercises the settings screen, and the security screen, under Robolectric: the PIN switch,
 * fingerprint unlock, units and sounds, language, the alarm sound sent to every vehicle, and the
 * privacy policy link. PIN changes pass through PasswordActivity: togglePin follows the intent the
 * switch started for a result, types entries on the PIN screen with LockJobsTest.enter, then
 * returns its result code and data to the settings screen with receiveResult, as the system would.
 * Preferences written before open() decide how the screen shows its switches and buttons, and the
 * tests read AppPreferences and StandInServer afterwards to see what a tap stored. The fingerprint
 * tests depend on device conditions that the test sets one at a time.
 */
package com.sylelio.es2installer.ui.activity;

import static com.sylelio.es2installer.ui.activity.LockJobsTest.enter;
import static com.sylelio.es2installer.ui.activity.LockJobsTest.idle;
import static com.sylelio.es2installer.ui.activity.LockJobsTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sylelio.es2installer.AppTestCase;
import com.sylelio.es2installer.CarStarterApi;
import com.sylelio.es2installer.ProductVariant;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.api2.Response;
import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.custom.MySwitch;
import com.sylelio.es2installer.services.models.Vehicle;
import com.sylelio.es2installer.services.models.RegisterVehicleResult;
import com.sylelio.es2installer.store.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

public class SettingsJobsTest extends AppTestCase {

    /** A finger's tap on the switch. */
    private static void tap(MySwitch view) {
        // The touches go to the switch's buttonCover child, which is the view that receives the
        // finger on this switch; a DOWN followed by an UP makes one complete tap.
        View cover = view.findViewById(R.id.buttonCover);
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static SettingsActivity open() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Gives the freshly set-up screen a short idle before the test reads its views.
        idle(100);
        return settings;
    }

    /** Taps the PIN switch, types the entries on the PIN screen it opens and hands back its result. */
    private static PasswordActivity togglePin(SettingsActivity settings, String... entries) {
        tap(settings.findViewById(R.id.switch1));
        idle(300);
        // Takes the request that the switch started for a result; the same intent goes back into
        // receiveResult below so the settings screen can match the answer to its request.
        IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(PasswordActivity.class.getName(), request.intent.getComponent().getClassName());
        // The PIN screen is built from the request intent, so it runs in whatever mode the
        // settings screen asked for: two entries to set a PIN, one to remove it.
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, request.intent).setup().get();
        for (String entry : entries) enter(password, entry);
        idle(500);
        // The PIN screen closes itself after the last entry in every case used here, including a
        // mismatch, so its result is ready to return.
        assertTrue(password.isFinishing());
        shadowOf(settings).receiveResult(request.intent, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
        return password;
    }

    @Test
    public void setsThePinTypedTwice() {
        SettingsActivity settings = open();
        // The first entry chooses the PIN and the second confirms it; only a matching pair gets
        // stored.
        PasswordActivity password = togglePin(settings, "1234", "1234");
        assertEquals(Context.RECEIVER_NOT_EXPORTED, receiverFlags("ACTION_FINGER_PRINT_RESULT"));
        assertEquals(password.getString(R.string.password_updated), message(password));
        assertEquals("1234", AppPreferences.getInstance().getPinCode());
        assertTrue(((MySwitch) settings.findViewById(R.id.switch1)).checked);
    }

    @Test
    public void aMismatchLeavesNoPinAndTheSwitchOff() {
        SettingsActivity settings = open();
        // A second entry that differs leaves nothing stored, and the switch goes back off even
        // though it was tapped.
        PasswordActivity password = togglePin(settings, "1234", "5678");
        assertEquals(password.getString(R.string.does_not_match), message(password));
        assertNull(AppPreferences.getInstance().getPinCode());
        assertFalse(((MySwitch) settings.findViewById(R.id.switch1)).checked);
    }

    @Test
    public void removesThePinAndFingerprintUnlock() {
        // A stored PIN with fingerprint unlock on makes the screen open with switch1 already
        // checked.
        AppPreferences.getInstance().setPinCode("1234");
        AppPreferences.getInstance().setTouchIdEnable(true);
        AppPreferences.getInstance().setSecurityPinCodeSession(true);
        SettingsActivity settings = open();
        assertTrue(((MySwitch) settings.findViewById(R.id.switch1)).checked);
        // Entering the current PIN once turns the PIN off, and it also turns off fingerprint
        // unlock, which relies on it.
        PasswordActivity password = togglePin(settings, "1234");
        assertEquals(password.getString(R.string.password_disabled), message(password));
        assertNull(AppPreferences.getInstance().getPinCode());
        assertFalse(AppPreferences.getInstance().isTouchIdEnable());
        assertFalse(((MySwitch) settings.findViewById(R.id.switch1)).checked);
    }

    @Test
    public void turnsFingerprintUnlockOnAndOff() {
        AppPreferences.getInstance().setPinCode("1234");
        AppPreferences.getInstance().setSecurityPinCodeSession(true);
        // Readies the device for fingerprints through LockJobsTest.fingerprintReady; the next test
        // starts without this and meets each missing condition in turn.
        LockJobsTest.fingerprintReady();
        SettingsActivity settings = open();
        MySwitch fingerprint = settings.findViewById(R.id.switch2);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.constraintLayout8).getVisibility());
        tap(fingerprint);
        assertTrue(fingerprint.checked);
        assertTrue(AppPreferences.getInstance().isTouchIdEnable());
        tap(fingerprint);
        assertFalse(AppPreferences.getInstance().isTouchIdEnable());
    }

    @Test
    public void fingerprintUnlockIsRefusedWithTheMatchingMessage() {
        AppPreferences.getInstance().setPinCode("1234");
        AppPreferences.getInstance().setSecurityPinCodeSession(true);
        SettingsActivity settings = open();
        MySwitch fingerprint = settings.findViewById(R.id.switch2);
        // Each tap fixes one more condition and brings up the next refusal message: lock screen
        // security first, then the USE_FINGERPRINT permission, then enrolled fingerprints. The
        // order of the three toasts therefore pins the order in which the screen checks them.
        tap(fingerprint);
        assertEquals(settings.getString(R.string.finger_prints_lockscreen_not_enabled_error), ShadowToast.getTextOfLatestToast());
        assertFalse(fingerprint.checked);
        shadowOf(settings.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        tap(fingerprint);
        assertEquals(settings.getString(R.string.finger_prints_permission_is_not_granted), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        tap(fingerprint);
        assertEquals(settings.getString(R.string.finger_prints_no_enrolled_error), ShadowToast.getTextOfLatestToast());
        assertFalse(fingerprint.checked);
        assertFalse(AppPreferences.getInstance().isTouchIdEnable());
    }

    @Test
    public void unitsAndSoundsAreStoredAndShownAsSelected() {
        SettingsActivity settings = open();
        settings.findViewById(R.id.buttonF).performClick();
        settings.findViewById(R.id.buttonMiles).performClick();
        settings.findViewById(R.id.buttonStartStopSoundOff).performClick();
        assertFalse(AppPreferences.getInstance().isTemperatureCelsius());
        assertFalse(AppPreferences.getInstance().isDistanceKm());
        assertFalse(AppPreferences.getInstance().isStartStopSound());

        // A second, fresh settings screen shows the stored choices, so each button's selected
        // state is read back from AppPreferences when the screen is created.
        SettingsActivity again = open();
        for (int id : new int[]{R.id.buttonF, R.id.buttonMiles, R.id.buttonStartStopSoundOff}) assertTrue(again.findViewById(id).isSelected());
        for (int id : new int[]{R.id.buttonC, R.id.buttonKM, R.id.buttonStartStopSoundOn}) assertFalse(again.findViewById(id).isSelected());
    }

    @Test
    public void frenchIsAppliedStoredAndTheScreenRecreated() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        controller.get().findViewById(R.id.languageButtonFr).performClick();
        // Runs the pending main-looper work, which includes recreating the activity after the
        // language change; after that, controller.get() returns the new instance.
        idle(0);
        assertEquals("fr", AppPreferences.getInstance().getLanguage());
        assertNotSame(settings, controller.get());
        // The string resolves to "fr" only if the recreated screen loads French resources.
        assertEquals("fr", controller.get().getString(R.string.language));

        controller.get().findViewById(R.id.languageButtonEn).performClick();
        idle(0);
        assertEquals("en", AppPreferences.getInstance().getLanguage());
        assertEquals("en", controller.get().getString(R.string.language));
    }

    @Test
    public void alarmSoundIsSentToEveryVehicle() {
        logIn("owner@example.com", "secret1");
        SettingsActivity settings = open();
        // An array element, because the anonymous listener can change it while a local boolean
        // captured by the lambda below could not be changed.
        boolean[] registered = {false};
        try {
            // Registers a second vehicle, so the alarm setting must reach two vehicles; the
            // checked exceptions this can throw are rethrown as an AssertionError.
            new CarStarterApi(settings).registerVehicle("100100100", new ResponseListener<RegisterVehicleResult>() {
                @Override public void onResponse(Response<RegisterVehicleResult> response) { registered[0] = true; }
                // Error codes are ignored, so a failed registration leaves the flag false and the
                // wait never succeeds.
                @Override public void onCode(int code) {}
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        waitFor(() -> registered[0]);

        settings.findViewById(R.id.buttonOff).performClick();
        waitFor(() -> settings.findViewById(R.id.buttonOff).isSelected());
        List<Vehicle> vehicles = AppPreferences.getInstance().getAllVehicles();
        assertEquals(2, vehicles.size());
        // Waits until the server has alarm sound off for the owner on every vehicle, not just the
        // current one.
        waitFor(() -> vehicles.stream().noneMatch(vehicle -> alarmSound(vehicle.getId())));
    }

    /** The alarm sound of the owner's authorization on the server. */
    private static boolean alarmSound(String vehicleId) {
        for (JsonElement each : StandInServer.vehicle(vehicleId).getAsJsonArray("Authorizations")) {
            JsonObject authorization = each.getAsJsonObject();
            // A missing IsAlarmSoundEnabled counts as on, so the wait only ends once the server
            // holds an explicit false.
            if (authorization.has("Email") && authorization.get("Email").getAsString().equals("owner@example.com")) return !authorization.has("IsAlarmSoundEnabled") || authorization.get("IsAlarmSoundEnabled").getAsBoolean();
        }
        // Each vehicle checked must have an authorization for the owner; if it does not, the test
        // fails here rather than passing.
        throw new AssertionError("no authorization");
    }

    @Test
    public void securityWarningShowsAndHidesAndThePrivacyPolicyOpens() {
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        View warning = security.findViewById(R.id.warning_content);
        View button = security.findViewById(R.id.warning_button);
        // The warning starts visible, so the first click hides it and the second shows it again.
        button.performClick();
        assertEquals(View.GONE, warning.getVisibility());
        button.performClick();
        assertEquals(View.VISIBLE, warning.getVisibility());

        ViewGroup content = (ViewGroup) button.getParent();
        // The privacy link is found by position, as the last child of the button's parent, so
        // adding a view after it in that layout would change which view gets clicked.
        content.getChildAt(content.getChildCount() - 1).performClick();
        Intent intent = shadowOf(security).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(ProductVariant.getInstance().getPrivacyPolicyUrl(), intent.getDataString());
    }
}
