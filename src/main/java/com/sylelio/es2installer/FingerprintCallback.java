/*
 * Wraps Android fingerprint authentication and turns its outcome into an in-app broadcast.
 * startAuthentication records a result mode and starts the scan. The success and failure callbacks
 * then send an intent whose action depends on that mode and whose boolean extra carries the
 * result. Errors and help messages are only logged.
 */
package com.sylelio.es2installer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.support.v4.content.ContextCompat;

import timber.log.Timber;

public class FingerprintCallback  extends FingerprintManager.AuthenticationCallback {

    private Context context;
    private CancellationSignal cancelSignal;
    /**
     * 1 selects the first broadcast action and 2 the second. Any other value sends the intent with
     * no action set.
     */
    private int resultMode = 1;


    public FingerprintCallback(Context context) {
        super();

        this.context = context;

    }

    public void startAuthentication(FingerprintManager fingerprintManager,
                                    FingerprintManager.CryptoObject cryptoObject, int resultMode) {

        // Set Result mode.
        this.resultMode = resultMode;

        cancelSignal = new CancellationSignal();

        // Without the USE_FINGERPRINT permission the method returns quietly, so no callback or
        // broadcast follows.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fingerprintManager.authenticate(cryptoObject, cancelSignal, 0, this, null);
    }


    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Only logs; unlike a failed match, an error sends no broadcast.
        Timber.e("Authentication error: " + errString);
    }

    @Override
    public void onAuthenticationFailed() {

        Intent myIntent = new Intent();
        if (resultMode == 1) {
            myIntent.setAction("ACTION_FINGER_PRINT_RESULT");
        } else if (resultMode == 2) {
            myIntent.setAction("ACTION_FINGER_PRINT_RESULT2");
        }
        // Limits delivery of the intent to receivers in this app's own package.
        myIntent.setPackage(context.getPackageName());
        // The extra's key comes from a string resource. false marks a failed match, against true
        // in onAuthenticationSucceeded.
        myIntent.putExtra(context.getString(R.string.tag_authentication), false);
        context.sendBroadcast(myIntent);

    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Timber.e("Authentication help: " + helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

        Intent myIntent = new Intent();
        if (resultMode == 1) {
            myIntent.setAction("ACTION_FINGER_PRINT_RESULT");
        } else if (resultMode == 2) {
            myIntent.setAction("ACTION_FINGER_PRINT_RESULT2");
        }
        myIntent.setPackage(context.getPackageName());
        myIntent.putExtra(context.getString(R.string.tag_authentication), true);
        context.sendBroadcast(myIntent);
    }
}
