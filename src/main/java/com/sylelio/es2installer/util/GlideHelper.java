package com.sylelio.es2installer.util;

/**
 * Helper class for Glide, gives access to the application's request manager
 */
public final class GlideHelper {
    /**
     * The cast requires the returned manager to be a GlideRequestManager.
     */
    public static GlideRequestManager with(android.support.v4.app.g_2 fragment) {
        return (GlideRequestManager) b.a.a.e_2.a(fragment);
    }
}
