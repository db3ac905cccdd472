/*
 * Robolectric tests for the PIN lock around the app's screens: when the PIN prompt opens, what a
 * wrong PIN shows and how fingerprint unlock ends the prompt. Each screen that asks opens
 * Password2Activity for a result, and unlock() plays the user's part by building that prompt,
 * typing the PIN and handing its result back to the waiting screen. The shared preferences
 * singleton holds the PIN and the unlocked-session flag, which the tests read and reset between
 * steps. The fingerprint test registers a JCA provider named AndroidKeyStore, backed by one static
 * map of keys, and removes it again at the end.
 */
package com.sylelio.es2installer.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.widget.TextView;

import com.sylelio.es2installer.AppTestCase;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.store.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class LockJobsTest extends AppTestCase {

    static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due in
        // that time. With 0 it runs only what is already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Types the digits on a PIN screen's keypad and presses Done. */
    static void enter(Activity screen, String digits) {
        for (char digit : digits.toCharArray()) {
            // Looks up each key's view id by name, so "12" clicks button1 and then button2. A
            // character with no matching id gives id 0 and a null view.
            screen.findViewById(screen.getResources().getIdentifier("button" + digit, "id", screen.getPackageName())).performClick();
        }
        // Done is pressed once, after all the digits.
        screen.findViewById(R.id.buttonDone).performClick();
    }

    static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.textViewMessage)).getText().toString();
    }

    /** Answers the PIN prompt that the screen has just opened, as the user does. */
    private static void unlock(Activity screen, String pin) {
        // The screen must have started the prompt for a result with request code 421.
        IntentForResult prompt = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Password2Activity.class.getName(), prompt.intent.getComponent().getClassName());
        assertEquals(421, prompt.requestCode);
        // Takes the same prompt off Robolectric's plain started-activity list. Without this, the
        // later assertNull checks on getNextStartedActivity would still find the prompt.
        assertEquals(prompt.intent, shadowOf(screen).getNextStartedActivity());
        // setup() runs create, start and resume, so the prompt's keypad is ready to click.
        ActivityController<Password2Activity> password = Robolectric.buildActivity(Password2Activity.class, prompt.intent).setup();
        enter(password.get(), pin);
        // A matching PIN makes the prompt finish itself.
        assertTrue(password.get().isFinishing());
        // Ends the prompt's lifecycle before the result comes back, in the order Android uses when
        // a result screen closes.
        password.pause().stop().destroy();
        // Delivers the prompt's result code and data to the waiting screen's onActivityResult.
        shadowOf(screen).receiveResult(prompt.intent, shadowOf(password.get()).getResultCode(), shadowOf(password.get()).getResultIntent());
    }

    @Test
    public void pinIsAskedOnceAfterStartAndAgainAfterTheAppWasHidden() {
        // Every test first stores the PIN "1234" that the prompt compares against.
        AppPreferences.getInstance().setPinCode("1234");
        // Opening the screen must open the prompt at once.
        ActivityController<SecurityActivity> security = Robolectric.buildActivity(SecurityActivity.class).setup();
        unlock(security.get(), "1234");
        // A pause without a stop, such as a dialog over the screen, must not ask again.
        security.pause().resume();
        assertNull(shadowOf(security.get()).getNextStartedActivity());

        // A stop followed by a restart stands for the app being hidden and shown again, and this
        // must bring the prompt back.
        security.pause().stop();
        security.restart().resume();
        unlock(security.get(), "1234");
        security.pause().resume();
        assertNull(shadowOf(security.get()).getNextStartedActivity());
    }

    @Test
    public void wrongPinShowsItsMessageThenRetriesAndBackLeavesTheApp() {
        AppPreferences.getInstance().setPinCode("1234");
        Password2Activity password = Robolectric.buildActivity(Password2Activity.class).setup().get();
        enter(password, "4321");
        // The wrong PIN "4321" replaces the prompt's text with the mismatch message.
        assertEquals(password.getString(R.string.does_not_match), message(password));
        // 1500 ms later the text is back to the plain request, and the prompt stays open for
        // another try.
        idle(1500);
        assertEquals(password.getString(R.string.enter_your_password), message(password));
        assertFalse(password.isFinishing());
        // A failed try leaves the unlocked-session flag cleared.
        assertFalse(AppPreferences.getInstance().isSecurityPinCodeSession());

        // Back moves the whole task behind other apps and does not finish the prompt, so the
        // screen under it is never reached without the PIN.
        password.onBackPressed();
        assertTrue(shadowOf(password).isTaskMovedToBack());
        assertFalse(password.isFinishing());
    }

    @Test
    public void screensThatTakeThePinResultThemselvesAskOnlyOnce() {
        AppPreferences.getInstance().setPinCode("1234");
        // Location permission is granted up front, so the dealer screen sets up with it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        for (Class<? extends Activity> type : Arrays.<Class<? extends Activity>>asList(DealerActivity.class, ReminderListActivity.class)) {
            // Clears the session flag before each screen, so each one starts locked whatever the
            // previous pass left.
            AppPreferences.getInstance().setSecurityPinCodeSession(false);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            unlock(screen.get(), "1234");
            screen.pause().resume();
            // The screen's name is the failure message, so a failing assertion names the screen
            // that asked twice.
            assertNull(type.getSimpleName(), shadowOf(screen.get()).getNextStartedActivity());
        }
    }

    @Test
    public void fingerprintUnlocksAsAGoodPin() {
        AppPreferences.getInstance().setPinCode("1234");
        AppPreferences.getInstance().setTouchIdEnable(true);
        // Before the prompt opens, the device needs a secure lock screen, the permission and an
        // enrolled finger.
        FingerprintManager fingerprints = fingerprintReady();
        // Security providers are global to the JVM, so the finally block removes this one by the
        // same name.
        Security.addProvider(new AndroidKeyStore());
        try {
            Password2Activity password = Robolectric.buildActivity(Password2Activity.class).setup().get();
            // The receiver for ACTION_FINGER_PRINT_RESULT2 must be registered with
            // RECEIVER_NOT_EXPORTED.
            assertEquals(Context.RECEIVER_NOT_EXPORTED, receiverFlags("ACTION_FINGER_PRINT_RESULT2"));
            ((ShadowFingerprintManager) Shadow.extract(fingerprints)).authenticationSucceeds();
            // Runs the success callback that is already posted, without moving the clock.
            idle(0);
            assertEquals(password.getString(R.string.authentication_succeeded), message(password));
            // The prompt shows the success text and only finishes after a further 500 ms.
            idle(500);
            assertTrue(password.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
            // The returned data marks a fingerprint unlock with fromTouchID set to true.
            assertTrue(shadowOf(password).getResultIntent().getBooleanExtra("fromTouchID", false));
            assertTrue(AppPreferences.getInstance().isSecurityPinCodeSession());
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
    }

    /** A device with a secure lock screen, the fingerprint permission and an enrolled finger. */
    static FingerprintManager fingerprintReady() {
        // Grants USE_FINGERPRINT to the whole test application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        FingerprintManager fingerprints = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager shadow = Shadow.extract(fingerprints);
        shadow.setIsHardwareDetected(true);
        // Enrolls exactly one fingerprint.
        shadow.setDefaultFingerprints(1);
        return fingerprints;
    }

    /** The device's key store, which the JVM lacks: keeps the AES keys that are generated in it. */
    public static class AndroidKeyStore extends Provider {
        /**
         * Generator writes and Store reads through this one map. It is static because the JCA
         * creates both SPI classes from their class names, so they share no instance.
         */
        static final Map<String, Key> keys = new HashMap<>();

        AndroidKeyStore() {
            // The provider name must match both KeyStore.getInstance("AndroidKeyStore") and
            // removeProvider.
            super("AndroidKeyStore", "1", "device key store stand-in");
            // These map the KeyStore type and the AES KeyGenerator algorithm to the SPI classes
            // the JCA instantiates.
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        public static class Generator extends KeyGeneratorSpi {
            private String alias;

            @Override protected void engineInit(SecureRandom random) {}
            /**
             * A KeyGenParameterSpec supplies the alias that the next key is stored under. Any
             * other spec type throws ClassCastException.
             */
            @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) { alias = ((KeyGenParameterSpec) spec).getKeystoreAlias(); }
            @Override protected void engineInit(int keySize, SecureRandom random) {}

            @Override
            protected SecretKey engineGenerateKey() {
                // 16 random bytes make a 128-bit AES key.
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                SecretKey key = new SecretKeySpec(bytes, "AES");
                // Stored under the alias so that Store.engineGetKey can return it later. If no
                // spec was given, the alias is null, which HashMap accepts as a key.
                keys.put(alias, key);
                return key;
            }
        }

        public static class Store extends KeyStoreSpi {
            /**
             * The password is ignored. An unknown alias gives null.
             */
            @Override public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
            @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
            @Override public Certificate engineGetCertificate(String alias) { return null; }
            @Override public Date engineGetCreationDate(String alias) { return null; }
            @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { keys.put(alias, key); }
            /**
             * Keys passed as raw bytes are dropped.
             */
            @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {}
            @Override public void engineSetCertificateEntry(String alias, Certificate cert) {}
            @Override public void engineDeleteEntry(String alias) { keys.remove(alias); }
            @Override public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
            @Override public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
            @Override public int engineSize() { return keys.size(); }
            @Override public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
            @Override public boolean engineIsCertificateEntry(String alias) { return false; }
            @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
            @Override public void engineStore(OutputStream stream, char[] password) {}
            /**
             * Loading does nothing, so load(null) before use succeeds and the shared map stays as
             * it is.
             */
            @Override public void engineLoad(InputStream stream, char[] password) {}
        }
    }
}
