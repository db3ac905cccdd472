package com.sylelio.es2installer.base;

/**
 * Pair composed of a user key and a PSP key.
 */
public class KeyPair {

    /**
     * Both keys start null. restoreKeys() leaves pspKey null when no PSP entry is stored.
     */
    private String pspKey;
    private String userKey;

    public String getPspKey() {
        return pspKey;
    }

    public void setPspKey(final String pspKey) {
        this.pspKey = pspKey;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(final String userKey) {
        this.userKey = userKey;
    }
}
