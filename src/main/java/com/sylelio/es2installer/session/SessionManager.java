package com.sylelio.es2installer.session;

import com.sylelio.es2installer.store.AppPreferences;

/**
 * The PIN lock. The prompted flag is the PIN session kept in AppPreferences, which a good PIN sets
 * and the application clears at start and when it is hidden.
 */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    public boolean isPasswordPrompted() {
        return AppPreferences.getInstance().isSecurityPinCodeSession();
    }

    public void setPasswordPrompted(boolean passwordPrompted) {
        AppPreferences.getInstance().setSecurityPinCodeSession(passwordPrompted);
    }

    /**
     * The security settings, or null while no PIN is set.
     */
    public AppPreferences getSettings() {
        AppPreferences settings = AppPreferences.getInstance();
        return settings.getPinCode() != null ? settings : null;
    }
}
