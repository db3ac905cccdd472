/*
 * Asks the server to send a temporary password to an entered email address. A click on submit
 * first checks the address format; a valid address starts the request, and an invalid one shows
 * the warning text. While the request runs, the submit button is disabled and greyed. A success
 * shows a dialog whose OK closes the screen, code 410 shows the same warning text, and any other
 * code shows a toast.
 */
package com.sylelio.es2installer.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylelio.es2installer.CarStarterApi;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.request.EmailRequest;
import com.sylelio.es2installer.api2.Response;
import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.util.AppUtils;

public class ForgottenPasswordActivity extends EvoStartBaseActivity implements View.OnClickListener {
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.forgot_password_email_edittext) EditText email;
    @BindView(R.id.textViewWarning) TextView warning;
    @BindView(R.id.submit_email) TextView submitEmail;
    @BindView(R.id.imageButtonBack) ImageButton buttonBack;
    /**
     * Set to this activity in onCreate; the response callbacks use it to build dialogs and toasts
     * and to check whether the activity is finishing.
     */
    private Context hostContext;




    /**
     * Passing true disables the submit button and paints it grey; passing false re-enables it with
     * the dark gray colour. The request sets true when it starts and false when a reply of either
     * kind arrives.
     */
    private void setSubmitting(Boolean state) {
        submitEmail.setEnabled(!state);
        int color = state ? R.color.grey : R.color.dark_gray;
        submitEmail.setBackgroundColor(ContextCompat.getColor(this,color));
    }

    private void requestPasswordReset(String email) {
        setSubmitting(true);
        EmailRequest form = new EmailRequest();
        form.setEmail(email);
        new CarStarterApi(this).sendTemporaryPassword(form, new ResponseListener<Void>() {
            @Override
            public void onResponse(Response<Void> response) {
                warning.setVisibility(View.INVISIBLE);
                setSubmitting(false);
                // The dialog cannot be cancelled, so the user leaves it only through OK, which
                // also finishes this activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
                builder.setTitle(R.string.success)
                        .setMessage(getString(R.string.temporary_password_sent))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                // The dialog is skipped when the activity is already finishing. If the window has
                // gone, the BadTokenException is logged and the screen closes instead of showing
                // the dialog.
                if (!((AppCompatActivity)hostContext).isFinishing()) {
                    try {
                        builder.create().show();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                        finish();
                    }
                }
            }

            @Override
            public void onCode(int code) {
                setSubmitting(false);
                // Code 410 reuses the warning view that an invalid address shows; every other code
                // gets the generic service error toast.
                if (code == 410) {
                    warning.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(hostContext, R.string.service_not_found_error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private boolean isEmailValid() {
        return AppUtils.isValidEmail(email.getText().toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonBack:
                finish();
                break;
            case R.id.submit_email:
                // The address is read again from the field here, so the request sends the text
                // that has just passed validation.
                if (isEmailValid()) {
                    requestPasswordReset(email.getText().toString());
                } else {
                    warning.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotten_password);
        // Must be set before any click can start a request, since the response callbacks read it.
        hostContext = this;
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        submitEmail.setOnClickListener(this);
        buttonBack.setOnClickListener(this);
    }
}
