/*
 * Lets the user generate an access code for the vehicle passed in the intent extra "vehicle". The
 * generate button opens a yes/no confirmation. Choosing yes sends the vehicle's id to the server,
 * and the code it returns is shown in a text field. Without a vehicle extra, the button shows a
 * toast instead of the dialog.
 */
package com.sylelio.es2installer.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sylelio.es2installer.CarStarterApi;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.exception.AppException;
import com.sylelio.es2installer.api2.Response;
import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.base.AuthenticatedActivity;
import com.sylelio.es2installer.services.models.Vehicle;

public class GenerateAuthorizationActivity extends AuthenticatedActivity {

	/**
	 * Holds this activity, so the anonymous listeners can pass it as a context.
	 */
	Activity activity;
	Vehicle vehicle;

	ImageButton backButton;
	Button generateButton;
    EditText authCodeField;

	private void confirmAndGenerate() {
		new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.authorize_title))
			.setMessage(getResources().getString(R.string.authorize_disclaimer))
			.setPositiveButton(getResources().getString(R.string.common_action_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int button) {
					// confirmAndGenerate is reached only when the generate button has found a
					// non-null vehicle, so vehicle.getId() has a vehicle to read from here.
					CarStarterApi api = new CarStarterApi(activity);
					try {
						api.generateAccessVoucher(vehicle.getId(), new ResponseListener<String>() {
							@Override
							public void onCode(final int code) {
								// Any error code shows the same long toast as an exception thrown
								// when starting the call.
								Toast.makeText(activity, getResources().getString(R.string.authorize_error), Toast.LENGTH_LONG).show();
							}

							@Override
							public void onResponse(final Response<String> result) {
								// A null result leaves the text field unchanged.
								if(result == null) {
								    return;
								}else {
                                    String code = result.getData();
                                    if(!TextUtils.isEmpty(code)) {
                                        // Removes every double quote and upper-cases the rest, so
                                        // a quoted reply of ab12cd becomes AB12CD. An empty or
                                        // null code skips this step and leaves the field as it
                                        // was.
                                        code = code.replaceAll("\"", "").toUpperCase();
                                        authCodeField.setText(code);
                                    }
                                }
							}
						});
					} catch (AppException ae) {
                        // An AppException is logged and shows the same message as an error code.
                        ae.printStackTrace();
                        Toast.makeText(activity, getResources().getString(R.string.authorize_error), Toast.LENGTH_LONG).show();
                    }
				}
			})
			.setNegativeButton(getResources().getString(R.string.common_action_no), null)
			.show()
		;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorize_conductors);
		activity = this;
		// This is null when the extra is missing; the generate button's handler checks for that
		// before opening the dialog.
		vehicle = getIntent().getParcelableExtra("vehicle");

        backButton = findViewById(R.id.imageButtonBack);
		generateButton = findViewById(R.id.buttonGenerateAuth);
		authCodeField = findViewById(R.id.editTextAuthCode);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		generateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(vehicle != null) {
					confirmAndGenerate();
				}
				else {
					Toast.makeText(activity, R.string.service_not_found_error, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
