/*
 * Collects sign-up details, checks them locally, then sends a registration request and, if it
 * succeeds, logs in with the same email and password and closes. onCreate looks up the nine input
 * fields and routes both buttons to onClick, which runs saveAccount for save and goes back for
 * back. The saving flag is shared by saveAccount and the asynchronous reply callbacks. It is
 * raised when a request goes out and lowered in both callbacks, so a tap while a request is
 * pending does nothing.
 */
package com.sylelio.es2installer.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sylelio.es2installer.CarStarterApi;
import com.sylelio.es2installer.EvoStartApplication;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.api2.Response;
import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.request.BasicCredentials;
import com.sylelio.es2installer.request.RegistrationRequest;

public class AccountActivity extends EvoStartBaseActivity implements View.OnClickListener {

    private EditText firstName;
    private EditText lastName;
    private EditText phone;
    private EditText address1;
    private EditText address2;
    private EditText emailConfirm;
    private EditText email;
    private EditText password;
    private EditText passwordConfirm;
    /**
     * Boxed flag that blocks a second request while one is in flight. onCreate gives it a value
     * before any click can reach saveAccount, because unboxing a null here would throw.
     */
    Boolean saving;


    private void saveAccount() {

        // validateForm returns true when the form fails, after showing its own toast. So the call
        // ends here either while a request is active or after a failed check.
        if (saving || validateForm()){
            return;
        }

        // Only the names, addresses, phone, email and password are sent. Both confirmation fields
        // serve only the local check, and phone and addresses may be empty.
        RegistrationRequest request = new RegistrationRequest();
        request.setFirstName(firstName.getText().toString());
        request.setLastName(lastName.getText().toString());
        request.setAddress(address1.getText().toString());
        request.setAddress2(address2.getText().toString());
        request.setPhoneNumber(phone.getText().toString());
        request.setEmail(email.getText().toString());
        request.setPassword(password.getText().toString());
        // Raised just before the call, so later taps are ignored until a callback lowers it.
        saving = true;

        CarStarterApi api = new CarStarterApi(this);
        api.createUser(request, new ResponseListener<String>() {
            @Override
            public void onCode(int code) {
                saving = false;
                timber.log.Timber.v("ERROR CODE "+ code);
                Toast.makeText(AccountActivity.this, R.string.service_not_found_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Response<String> response) {
                saving = false;

                if (response == null){
                    Toast.makeText(AccountActivity.this, R.string.service_not_found_error, Toast.LENGTH_LONG).show();
                } else if (response.getCode() == 409){
                    Toast.makeText(AccountActivity.this, R.string.already_used_email_error, Toast.LENGTH_LONG).show();
                } else {
                    // Logs in with the text still in the email and password fields. It passes null
                    // as the listener and closes straight after.
                    BasicCredentials credentials = new BasicCredentials();
                    credentials.setUsername(email.getText().toString());
                    credentials.setPassword(password.getText().toString());
                    EvoStartApplication app = (EvoStartApplication) getApplication();
                    app.checkLogin(credentials, null);
                    finish();
                }
            }
        });

    }

    /**
     * Checks in a fixed order and reports only the first problem: an empty required field, then an
     * email mismatch, then a password mismatch. Returns false when all checks pass. For example,
     * with every field filled and email "a@b" against confirmation "a@c", it shows the email toast
     * and returns true.
     */
    private boolean validateForm() {
        Toast toast;

        if (TextUtils.isEmpty(firstName.getText())
                || TextUtils.isEmpty(lastName.getText())
                || TextUtils.isEmpty(email.getText())
                || TextUtils.isEmpty(emailConfirm.getText())
                || TextUtils.isEmpty(password.getText())
                || TextUtils.isEmpty(passwordConfirm.getText())){
            toast= Toast.makeText(this, R.string.required_field_error, Toast.LENGTH_LONG);
        } else if (!email.getText().toString().equals(emailConfirm.getText().toString())){
            toast = Toast.makeText(this, R.string.emails_not_matching_error, Toast.LENGTH_LONG);
        } else if (!password.getText().toString().equals(passwordConfirm.getText().toString())) {
            toast = Toast.makeText(this, R.string.passwords_not_matching_error, Toast.LENGTH_LONG);
        } else {
            return false;
        }

        toast.show();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonSave) {
            saveAccount();
        } else if (v.getId() == R.id.imageButtonBack){
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        saving = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        Button buttonSave = findViewById(R.id.buttonSave);
        ImageButton imageButtonBack = findViewById(R.id.imageButtonBack);
        firstName= findViewById(R.id.editTextFirstName);
        lastName = findViewById(R.id.editTextLastName);
        phone = findViewById(R.id.editTextTelephoneNumber);
        address1 = findViewById(R.id.editTextAddress1);
        address2 = findViewById(R.id.editTextAddress2);
        emailConfirm = findViewById(R.id.editTextEmailConfirm);
        email = findViewById(R.id.editTextEmail);
        password = findViewById(R.id.editTextPassword);
        passwordConfirm = findViewById(R.id.editTextPasswordConfirm);
        imageButtonBack.setOnClickListener(this);
        buttonSave.setOnClickListener(this);
    }
}
