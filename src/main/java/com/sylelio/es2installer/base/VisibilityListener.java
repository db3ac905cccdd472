/*
 * Callbacks for the app turning visible or hidden, sent by ActivityVisibilityTracker.
 */
package com.sylelio.es2installer.base;

public interface VisibilityListener {
    void onVisible();
    void onHidden();
}
