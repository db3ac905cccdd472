/*
 * Lets a signed-in user change their password. The new password must match its confirmation
 * locally before the old and new values go to the server. ButterKnife fills the view fields in
 * onCreate, and onClick dispatches the save and back buttons. On success, the app logs in again
 * with the session's username and the new password, then closes the screen.
 */
package com.sylelio.es2installer.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylelio.es2installer.CarStarterApi;
import com.sylelio.es2installer.EvoStartApplication;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.api2.Response;
import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.base.AuthenticatedActivity;
import com.sylelio.es2installer.exception.AppException;
import com.sylelio.es2installer.request.BasicCredentials;
import com.sylelio.es2installer.request.ChangePasswordRequest;

public class ChangePasswordActivity extends AuthenticatedActivity implements View.OnClickListener{

    @BindView(R.id.old_password_edittext)
    EditText oldPassword;
    @BindView(R.id.new_password_edittext)
    EditText newPassword;
    @BindView(R.id.confirm_password_edittext)
    EditText newPasswordConfirm;
    @BindView(R.id.save_button)
    Button saveButton;
    @BindView(R.id.imageButtonBack)
    ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Binding comes after setContentView because it looks the views up in the inflated layout.
        // The listener calls below need the bound fields.
        ButterKnife.bind(this);

        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    /**
     * Exact, case-sensitive comparison. Two empty fields match, so an empty new password is still
     * submitted; the old password is not checked here at all.
     */
    private boolean passwordsMatch(){
        String password1 = newPassword.getText().toString();
        String password2 = newPasswordConfirm.getText().toString();

        return password1.equals(password2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.save_button:
                if(passwordsMatch()) {
                    submitPassword();
                } else {
                    Toast toast = Toast.makeText(this, R.string.passwords_not_matching_error, Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            case R.id.imageButtonBack:
                finish();
                break;
        }
    }

    void submitPassword () {
        ChangePasswordRequest request = new ChangePasswordRequest();
        request.setPassword(newPassword.getText().toString());
        request.setOldPassword(oldPassword.getText().toString());
        CarStarterApi api = new CarStarterApi(this);
        try {
            api.changePassword(request, new ResponseListener<Void>() {
                @Override
                public void onCode(int code) {
                    // 401 shows the incorrect-password message, and any other code shows the
                    // service-unavailable message. In both cases the screen stays open.
                    Toast.makeText(
                            ChangePasswordActivity.this,
                            code == 401 ? R.string.error_incorrect_password : R.string.service_unavailable,
                            Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(Response<Void> response) {
                    // Keeps the new password as the login screen keeps a login.
                    BasicCredentials credentials = new BasicCredentials();
                    credentials.setUsername(CarStarterApi.getSession().getUsername());
                    // Reads the field again when the reply arrives, so it uses whatever text is
                    // there at that moment.
                    credentials.setPassword(newPassword.getText().toString());
                    ((EvoStartApplication) getApplication()).checkLogin(credentials, null);
                    finish();
                }
            });
        } catch (AppException e) {
            // Shows the service-unavailable message, and the screen stays open.
            e.printStackTrace();
            Toast.makeText(this, R.string.service_unavailable, Toast.LENGTH_LONG).show();
        }
    }


}
