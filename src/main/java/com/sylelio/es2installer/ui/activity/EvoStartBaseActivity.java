package com.sylelio.es2installer.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Common base for the app's activities. It adds nothing to AppCompatActivity yet.
 */
public class EvoStartBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
