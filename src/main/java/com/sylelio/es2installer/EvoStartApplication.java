/*
 * Holds app-wide login state. On start it sets up crash reporting and logging, reloads the stored
 * credential keys and, if there are any, hands them to CarStarterApi as the session. checkLogin
 * and checkUser are the LoginValidator hooks that record a fresh login. hasSession, isLoggedIn and
 * clearSession read or wipe the stored keys. The per-user preferences and the command timeout come
 * only from a checkLogin call in the current process. A visibility tracker resets the PIN-code
 * session flag whenever the app is hidden.
 */
package com.sylelio.es2installer;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.sylelio.es2installer.request.BasicCredentials;
import com.sylelio.es2installer.base.ActivityVisibilityTracker;
import com.sylelio.es2installer.base.KeyPair;
import com.sylelio.es2installer.base.SecureKeyStore;
import com.sylelio.es2installer.base.VisibilityListener;
import com.sylelio.es2installer.callback.LoginValidator;
import com.sylelio.es2installer.services.models.Login;
import com.sylelio.es2installer.services.models.User;
import com.sylelio.es2installer.store.AppPreferences;
import com.sylelio.es2installer.store.DatabaseHelper;
import com.sylelio.es2installer.util.AppUtils;
import com.sylelio.es2installer.util.CrashReportingTree;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;
import timber.log.Timber;

public class EvoStartApplication extends Application implements LoginValidator {

    /**
     * Static flag that starts true and is set back to true in onHidden each time the app is
     * hidden.
     */
    public static boolean refreshVehicles = true;

    /**
     * Null until checkLogin runs, then the preferences file named after the username.
     */
    private SharedPreferences prefs;
    public ActivityVisibilityTracker lifecycleTracker;
    private SecureKeyStore sessionStore;
    private User user;
    /**
     * Default of 30, kept until a non-null Login passed to checkLogin supplies its own value.
     */
    private int commandTimeout = 30;

    /**
     * Runs only when keys were restored: the user key becomes the username and the getPspKey value
     * becomes the password.
     */
    private void restoreSession() {
        if (hasSession()) {
            BasicCredentials credentials = new BasicCredentials();
            KeyPair keys = sessionStore.getKeys();
            credentials.setUsername(keys.getUserKey());
            credentials.setPassword(keys.getPspKey());

            CarStarterApi.setSession(credentials);
        }
    }

    public int getCommandTimeout() {
        return commandTimeout;
    }

    @Override
    public boolean checkLogin(BasicCredentials credentials, Login login) {
        CarStarterApi.setSession(credentials);
        KeyPair keys = new KeyPair();
        keys.setUserKey(credentials.getUsername());
        keys.setPspKey(credentials.getPassword());
        sessionStore.saveKeys(keys);
        // switch to the per-user shared preferences file
        prefs = getSharedPreferences(credentials.getUsername(), MODE_PRIVATE);
        if (login != null)
            commandTimeout = login.getCarCommandTimeOut_1s();

        return false;
    }

    @Override
    public boolean checkUser(User user) {
        this.user = user;
        return false;
    }

    public User getCurrentUser() {
        return user;
    }

    public int getWebsiteToUse() {
        // Returns -1 until checkLogin has run in this process, since onCreate never sets prefs.
        // After that it returns the stored value, or 0 if nothing was ever written.
        if (prefs == null) return -1;
        return prefs.getInt("WebsiteToUse", 0);
    }

    /**
     * True as soon as a KeyPair exists, even if its fields are empty. isLoggedIn is the stricter
     * check and needs both keys to be non-empty.
     */
    public boolean hasSession() {
        return sessionStore.getKeys() != null;
    }




    public boolean isLoggedIn() {
        return sessionStore.getKeys() != null &&
                !TextUtils.isEmpty(sessionStore.getKeys().getPspKey()) &&
                !TextUtils.isEmpty(sessionStore.getKeys().getUserKey());
    }

    /**
     * Wipes the stored keys, the cached preferences and the database. prefs, user and
     * commandTimeout keep their current values.
     */
    public void clearSession() {
        sessionStore.clearKeys();
        AppPreferences.getInstance().setUserEmail(null);
        AppPreferences.getInstance().setPinCode(null);
        AppPreferences.getInstance().setTouchIdEnable(false);
        AppPreferences.getInstance().setInstalledSerialNumber(-1);
        AppPreferences.getInstance().setAllSylelioVehicles(null);
        AppPreferences.getInstance().setAllVehicles(null);
        AppPreferences.getInstance().setFavoriteCar(null);
        AppPreferences.getInstance().setLastCar(null);
        DatabaseHelper.getInstance(this).clearAll();
    }



    @Override
    public void onCreate() {
        super.onCreate();

        // Must come first because later steps, including the PIN-flag reset, call
        // AppPreferences.getInstance().
        AppPreferences.init(this);

        if (AppUtils.isTestMode()) {

            // Inside this branch isTestMode() is true, so the Crashlytics core is built disabled
            // and logs go only to DebugTree.
            final CrashlyticsCore crashlyticsKit = new CrashlyticsCore.Builder()
                    .disabled(AppUtils.isTestMode())
                    .build();

            Fabric.with(this, new Kit[] {
                    new Crashlytics.Builder()
                            .core(crashlyticsKit)
                            .build() });

            Timber.plant(new Timber.DebugTree());

        } else {

            Fabric.with(this, new Crashlytics());
            Timber.plant(new CrashReportingTree());

        }

        // The store is created and its keys restored before restoreSession, which reads them
        // through hasSession and getKeys.
        sessionStore = new SecureKeyStore(getApplicationContext());
        sessionStore.restoreKeys();

        restoreSession();

        // Each cold start begins with the PIN-code session cleared, just as onHidden does on every
        // move to the background.
        AppPreferences.getInstance().setSecurityPinCodeSession(false);

        lifecycleTracker = new ActivityVisibilityTracker();
        registerActivityLifecycleCallbacks(lifecycleTracker);
        lifecycleTracker.setListener(new VisibilityListener() {
            @Override
            public void onVisible() {
                // NOP
            }

            @Override
            public void onHidden() {
                AppPreferences.getInstance().setSecurityPinCodeSession(false);
                refreshVehicles = true;
            }
        });

        // French when the language code is "fr" in any letter case; every other language falls
        // back to English.
        if (AppUtils.getLanguageCode().equalsIgnoreCase("fr"))
            AppUtils.setLocale(this, "fr");
        else
            AppUtils.setLocale(this, "en");
    }
}
