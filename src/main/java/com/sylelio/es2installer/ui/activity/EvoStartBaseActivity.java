/*
 * Base activity for the app's screens, adding one helper that registers broadcast receivers in the
 * form the running Android version requires.
 */
package com.sylelio.es2installer.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Common base for the app's activities. It registers the receivers of the app's own broadcasts.
 */
public class EvoStartBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * On Android 13 (TIRAMISU) and later the receiver is registered as not exported, so broadcasts
     * from other apps do not reach it; older versions use the plain two-argument call.
     */
    protected void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }
}
