/*
 * Base for screens that need the password: each resume opens Password2Activity unless the session
 * already records a prompt, and the result from that screen marks the session as prompted.
 */
package com.sylelio.es2installer.base;

import android.content.Intent;
import android.os.Bundle;

import com.sylelio.es2installer.services.gcm.notifications.NotificationBaseActivity;
import com.sylelio.es2installer.session.SessionManager;
import com.sylelio.es2installer.ui.activity.Password2Activity;

public abstract class AuthenticatedActivity extends NotificationBaseActivity {

    protected static final int PASSWORD_REQUEST_CODE = 421;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (requestCode == PASSWORD_REQUEST_CODE) {
            // Set for any result code, so cancelling the password screen still counts as prompted.
            SessionManager.getInstance().setPasswordPrompted(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!SessionManager.getInstance().isPasswordPrompted()) {

            promptPassword();
        }
    }

    protected void promptPassword() {
        // With no settings in the session, no prompt starts and the flag stays unset, so the next
        // resume checks again.
        if (SessionManager.getInstance().getSettings() != null) {

            final Intent intent = new Intent(this, Password2Activity.class);
            startActivityForResult(intent, PASSWORD_REQUEST_CODE);
        }
    }
}
