package com.sylelio.es2installer.util;

import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

/**
 * Helper class for Glide, gives access to the application's request manager
 */
public final class GlideHelper {
    /**
     * The cast requires the returned manager to be a GlideRequestManager.
     */
    public static GlideRequestManager with(FragmentActivity fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }
}
