/*
 * Finishes a wakeful start. Each handled Intent is logged with the elapsed realtime, pointed at
 * FirebaseCloudMessagingService and passed to WakefulBroadcastReceiver.completeWakefulIntent,
 * which releases the wake lock that startWakefulService attached to it.
 */
package com.sylelio.es2installer.services.gcm;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import timber.log.Timber;

public class FirebaseDataReciver extends IntentService {

    public FirebaseDataReciver() {
        // The name given to the superclass names the IntentService's worker thread.
        super(FirebaseDataReciver.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.i("Completed service @: " + SystemClock.elapsedRealtime());

        final ComponentName cn = new ComponentName(getApplicationContext().getPackageName(),
                FirebaseCloudMessagingService.class.getName());

        // The Intent can be null when the system restarts the service; then there is no wake lock
        // to release.
        if (intent != null) {
            WakefulBroadcastReceiver.completeWakefulIntent(intent.setComponent(cn));
        }
    }
}
