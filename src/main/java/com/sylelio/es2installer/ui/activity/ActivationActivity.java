/*
 * Shows the activation layout and sets its toolbar as the action bar; it adds no handlers or data
 * of its own.
 */
package com.sylelio.es2installer.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.base.AuthenticatedActivity;

public class ActivationActivity extends AuthenticatedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
    }
}
