/*
 * Runs the login screen. It sends the typed email and password to the car-starter API and, when
 * login is accepted, fetches the user. It then stores the trimmed email, passes the user to the
 * application's LoginValidator, updates the notification registration id on the server, opens
 * MainActivity and finishes. The validator is read from the Application object in onResume. If the
 * application already reports a logged-in state on resume, the screen closes itself. Back moves
 * the task to the background instead of leaving the screen.
 */
package com.sylelio.es2installer.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sylelio.es2installer.CarStarterApi;
import com.sylelio.es2installer.EvoStartApplication;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.callback.LoginValidator;
import com.sylelio.es2installer.api2.Response;
import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.exception.AppException;
import com.sylelio.es2installer.request.BasicCredentials;
import com.sylelio.es2installer.services.gcm.notifications.NotificationUtils;
import com.sylelio.es2installer.services.models.Login;
import com.sylelio.es2installer.services.models.User;
import com.sylelio.es2installer.store.AppPreferences;

public class ConnectionActivity extends EvoStartBaseActivity {
    private Button createAccountButton, connectButton, forgottenPasswordButton;
    private EditText emailField, passwordField;
    /**
     * Set in each onResume from the Application object. While it is null, a successful user fetch
     * does not navigate and only clears the fields.
     */
    private LoginValidator authListener;

    /**
     * The email is trimmed but the password is sent exactly as typed. Two requests are chained on
     * the same CarStarterApi instance: login first, then fetchUser from inside the login callback.
     */
    private void attemptLogin() {
        BasicCredentials credentials = new BasicCredentials();
        credentials.setUsername(emailField.getText().toString().trim());
        credentials.setPassword(passwordField.getText().toString());
        final CarStarterApi api = new CarStarterApi(this);
        api.login(credentials, new ResponseListener<Login>() {
            @Override
            public void onResponse(Response<Login> response) {
                //call success callback
                if (response != null) {
                    // If checkLogin returns true, the flow stops here and no user is fetched. A
                    // false result, or a null response, falls through to the user request.
                    if ( authListener != null && authListener.checkLogin(credentials, response.getData()) ) {
                        return;
                    }
                }
                //call get user
                try {
                    // Runs even when the login response was null. It can throw AppException before
                    // any callback, and the catch below shows the same toast as onCode.
                    api.fetchUser(new ResponseListener<User>() {
                        @Override
                        public void onResponse(Response<User> response) {
                            if ( response != null && response.getData() != null) {
                                if (authListener != null ) {
                                    // Reads the email field again at callback time rather than
                                    // using the credentials object.
                                    AppPreferences.getInstance().setUserEmail(emailField.getText().toString().trim());
                                    authListener.checkUser(response.getData());
                                    NotificationUtils.updateRegistrationIdOnServer(ConnectionActivity.this);
                                    startActivity(new Intent(ConnectionActivity.this, MainActivity.class));
                                    // Finishing removes the login screen from the back stack once
                                    // MainActivity is started.
                                    finish();
                                    return;
                                }
                            } else {
                                Toast.makeText(ConnectionActivity.this, "Could not acquire informations", Toast.LENGTH_LONG).show();
                            }
                            // Reached when the user data is null or when no validator is set. In
                            // both cases email and password are emptied.
                            clearFields();
                        }
                        @Override
                        public void onCode(int code) {
                            Toast.makeText(ConnectionActivity.this, "Could not acquire informations", Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (AppException e) {
                    e.printStackTrace();
                    Toast.makeText(ConnectionActivity.this, "Could not acquire informations", Toast.LENGTH_LONG).show();
                }
                // Runs right after the fetchUser call returns, not inside its callback. The
                // must-change-password toast therefore does not depend on the user fetch
                // succeeding.
                if (response != null && response.getData() != null && response.getData().mustChangePassword()) {
                    Toast.makeText(ConnectionActivity.this, getResources().getString(R.string.must_change_password), Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onCode(int code) {
                // Any error code clears the stored session through the static setter before the
                // failure toast is shown.
                CarStarterApi.setSession(null);
                Toast.makeText(ConnectionActivity.this, getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void openAccount() {
        startActivity(new Intent(this, AccountActivity.class));
    }

    private void openForgottenPassword() {
        startActivity(new Intent(this, ForgottenPasswordActivity.class));
    }

    /**
     * Sends this button through onBackPressed, so it behaves exactly like system back.
     */
    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The task goes to the background while this activity stays in place, so back never
        // returns to an earlier screen from here.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // init all font
        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.custom_font_name));
        TextView titleTextView = findViewById(R.id.textViewTitle);
        TextView emailTextView = findViewById(R.id.textViewEmail);
        TextView passwordTextView = findViewById(R.id.textViewPassword);
        // The create-account button is looked up by R.id.buttonTransferOwner.
        createAccountButton = findViewById(R.id.buttonTransferOwner);
        connectButton = findViewById(R.id.buttonConnect);
        forgottenPasswordButton = findViewById(R.id.buttonViewAuthorizedConductors);
        emailField = findViewById(R.id.editTextEmail);
        passwordField = findViewById(R.id.editTextPassword);
        titleTextView.setTypeface(font);
        emailTextView.setTypeface(font);
        passwordTextView.setTypeface(font);
        createAccountButton.setTypeface(font);
        connectButton.setTypeface(font);
        forgottenPasswordButton.setTypeface(font);
        emailField.setTypeface(font);
        passwordField.setTypeface(font);

        connectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                attemptLogin();
            }

        });

        createAccountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openAccount();
            }

        });

        forgottenPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Despite its conductors id, this button opens the forgotten-password screen.
                openForgottenPassword();
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Re-read on every resume. A ClassCastException is rethrown with the Application's
            // toString in its message.
            authListener = (LoginValidator) getApplication();
        } catch (ClassCastException e) {
            throw new ClassCastException(getApplication().toString() + " must implement AuthenticationListener");
        }
        // When the application already reports a login, this screen finishes without waiting for
        // input.
        if (((EvoStartApplication) getApplication()).isLoggedIn()) finish();
    }

    /**
     * Empties both the email and password fields. attemptLogin calls it when a successful user
     * fetch does not lead to MainActivity.
     */
    public void clearFields() {
        emailField.setText("");
        passwordField.setText("");
    }
}
