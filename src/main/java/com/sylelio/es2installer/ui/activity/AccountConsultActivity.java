/*
 * Shows the signed-in user's name, phone and addresses as read-only text, with buttons for
 * editing, changing the password and logging out. onCreate gives each button its own anonymous
 * listener, so the class-level onClick receives none of them. onResume refills the text views from
 * the application's current user each time the screen comes to the front. That means the values
 * are read again after the edit or password screen closes.
 */
package com.sylelio.es2installer.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sylelio.es2installer.EvoStartApplication;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.base.AuthenticatedActivity;
import com.sylelio.es2installer.services.models.User;
import com.sylelio.es2installer.store.AppPreferences;

public class AccountConsultActivity extends AuthenticatedActivity implements View.OnClickListener {

    private TextView firstNameView;
    private TextView lastNameView;
    private TextView phoneView;
    private TextView address1View;
    private TextView address2View;

    /**
     * Clears the application's session and closes this screen. The logout listener clears the
     * stored cars before calling it.
     */
    private void logout(){
        EvoStartApplication application = (EvoStartApplication) getApplication();
        application.clearSession();
        finish();
    }

    @Override
    public void onClick(View v) {
        //Nothing to click on this screen
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_account);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // The button with the save id opens the edit screen; nothing is saved from here.
        Button buttonSave = findViewById(R.id.buttonSave);
        Button buttonEditPassword = findViewById(R.id.buttonEditPassword);
        Button buttonLogout = findViewById(R.id.buttonLogout);
        ImageButton imageButtonBack = findViewById(R.id.imageButtonBack);
        firstNameView= findViewById(R.id.editTextFirstName);
        lastNameView = findViewById(R.id.editTextLastName);
        phoneView = findViewById(R.id.editTextTelephoneNumber);
        address1View = findViewById(R.id.editTextAddress1);
        address2View = findViewById(R.id.editTextAddress2);
        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = AccountConsultActivity.this;
                activity.startActivity(new Intent(activity, AccountEditActivity.class));
            }
        });

        buttonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both stored cars are set to null before the session is cleared.
                AppPreferences.getInstance().setLastCar(null);
                AppPreferences.getInstance().setFavoriteCar(null);
                logout();
            }
        });

        buttonEditPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = AccountConsultActivity.this;
                activity.startActivity(new Intent(activity, ChangePasswordActivity.class));
            }
        });

    }

    @Override
    public void onResume(){
        super.onResume();
        EvoStartApplication app = (EvoStartApplication) getApplication();
        User user = app.getCurrentUser();
        // With no current user, the views keep whatever text they already show.
        if(user == null) return;
        firstNameView.setText(user.getFirstName());
        lastNameView.setText(user.getLastName());
        address1View.setText(user.getAddress1());
        address2View.setText(user.getAddress2());
        phoneView.setText(user.getPhoneNumber());
    }

}
