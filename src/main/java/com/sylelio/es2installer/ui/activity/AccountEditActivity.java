/*
 * Lets a signed-in user change their names, phone and addresses and send them to the server.
 * onCreate finds the five fields, fills them from the application's current user, and routes both
 * buttons to onClick. On save, validateNames checks the names and buildUser copies the fields into
 * a new User. That User feeds the update request and, when the reply arrives, the application's
 * checkUser call, just before the screen closes.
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
import com.sylelio.es2installer.base.AuthenticatedActivity;
import com.sylelio.es2installer.exception.AppException;
import com.sylelio.es2installer.request.UserDetailsRequest;
import com.sylelio.es2installer.services.models.User;

 public class AccountEditActivity extends AuthenticatedActivity implements View.OnClickListener {

    private EditText firstNameView;
    private EditText lastNameView;
    private EditText phoneView;
    private EditText address1View;
    private EditText address2View;

    /**
     * Must run after the views are looked up in onCreate. With no current user, the fields stay as
     * the layout left them.
     */
    private void populateFields(){
        EvoStartApplication app = (EvoStartApplication) getApplication();

        User user = app.getCurrentUser();
        if(user == null) return;
        address1View.setText(user.getAddress1());
        address2View.setText(user.getAddress2());
        firstNameView.setText(user.getFirstName());
        lastNameView.setText(user.getLastName());
        phoneView.setText(user.getPhoneNumber());

    }

    private void saveChanges(){
        // validateNames returns true only when both names are filled; otherwise it shows a toast.
        // Phone and address fields may be empty.
        if(!validateNames()) return;

        // Declared final so the response callback can pass this same object to checkUser.
        // buildUser sets no pin code, so the request gets whatever a new User holds for it.
        final User user = buildUser();
        CarStarterApi api = new CarStarterApi(this);
        UserDetailsRequest request = new UserDetailsRequest(
                user.getFirstName(),
                user.getLastName(),
                user.getPhoneNumber(),
                user.getAddress1(),
                user.getAddress2(),
                user.getPinCode());

        try {
            api.updateUser(request, new ResponseListener<Void>() {

                @Override
                public void onCode(int code) {
                    // 409 shows the email-in-use message and every other code shows the generic
                    // service error. In both cases the screen stays open.
                    Toast.makeText(
                            AccountEditActivity.this,
                            code == 409 ? R.string.already_used_email_error : R.string.service_not_found_error,
                            Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(Response<Void> response) {
                    // The response body is not read. The edited user is handed to the application,
                    // then the screen closes.
                    EvoStartApplication app = (EvoStartApplication) getApplication();
                    app.checkUser(user);
                    finish();
                }
            });
        } catch (AppException e) {
            // A thrown AppException shows the generic service error, and the screen stays open.
            e.printStackTrace();
            Toast.makeText(this, R.string.service_not_found_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonSave) {
            saveChanges();
        } else if (v.getId() == R.id.imageButtonBack){
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_account);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        Button buttonSave = findViewById(R.id.buttonSave);
        ImageButton imageButtonBack = findViewById(R.id.imageButtonBack);
        firstNameView= findViewById(R.id.editTextFirstName);
        lastNameView = findViewById(R.id.editTextLastName);
        phoneView = findViewById(R.id.editTextTelephoneNumber);
        address1View = findViewById(R.id.editTextAddress1);
        address2View = findViewById(R.id.editTextAddress2);
        imageButtonBack.setOnClickListener(this);
        buttonSave.setOnClickListener(this);
        populateFields();
    }

    /**
     * Copies the five text fields into a fresh User. Fields not on this screen, such as the pin
     * code, are left unset.
     */
    public User buildUser() {
        User user = new User();
        user.setAddress1(address1View.getText().toString());
        user.setAddress2(address2View.getText().toString());
        user.setPhoneNumber(phoneView.getText().toString());
        user.setFirstName(firstNameView.getText().toString());
        user.setLastName(lastNameView.getText().toString());
        return user;
    }

     /**
      * Any text, even spaces alone, counts as filled, because TextUtils.isEmpty only tests for
      * length zero.
      */
     public boolean validateNames() {

         if (TextUtils.isEmpty(firstNameView.getText())
                 || TextUtils.isEmpty(lastNameView.getText())){
             Toast.makeText(this, R.string.required_field_error, Toast.LENGTH_LONG).show();
             return false;
         } else {
             return true;
         }

     }
 }
