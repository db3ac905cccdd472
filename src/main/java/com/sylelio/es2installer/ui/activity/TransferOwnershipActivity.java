/*
 * Generates a transfer voucher code for the vehicle that the launching intent passes under the
 * "vehicle" extra, and shows that code in an edit field. onCreate binds the views and reads the
 * vehicle. The save button sends a voucher request for the vehicle id through CarStarterApi and
 * writes the result into the code field. A response-code callback and a thrown AppException both
 * end in the same service-not-found toast. onResume closes the screen when no vehicle arrived.
 */
package com.sylelio.es2installer.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sylelio.es2installer.CarStarterApi;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.api2.Response;
import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.base.AuthenticatedActivity;
import com.sylelio.es2installer.exception.AppException;
import com.sylelio.es2installer.services.models.Vehicle;

public class TransferOwnershipActivity extends AuthenticatedActivity {
    ImageButton backButton;
    Button saveButton;
    EditText codeEdit;
    /**
     * Inside the anonymous listeners `this` is the listener, so this field gives them the activity
     * to hand to CarStarterApi.
     */
    Activity activity = this;
    Vehicle vehicle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_ownership);
        backButton = findViewById(R.id.imageButtonBack);
        saveButton = findViewById(R.id.buttonSave);
        codeEdit = findViewById(R.id.codeGeneratorEdit);

        // A missing extra leaves vehicle null; onResume deals with that by finishing the activity.
        vehicle = getIntent().getParcelableExtra("vehicle");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new API object and a new request are made on every tap, so repeated taps each
                // ask for a new voucher.
                CarStarterApi api = new CarStarterApi(activity);
                try {
                    api.generateTransferVoucher(vehicle.getId(), new ResponseListener<String>() {
                        @Override
                        public void onResponse(Response<String> response) {
                            // Only a non-null payload replaces the code field, so an empty
                            // response leaves the previous text. The body is a JSON string, shown
                            // as GenerateAuthorizationActivity shows its code.
                            if (response != null && response.getData() != null) {
                                // Every quote character is removed, not only the outer ones,
                                // before upper-casing; for example the data "\"ab12cd\"" becomes
                                // AB12CD.
                                codeEdit.setText(response.getData().replaceAll("\"", "").toUpperCase());
                            }
                        }

                        @Override
                        public void onCode(int responseCode) {
                            // The response code itself is not inspected: any code that reaches
                            // this callback shows the same toast as a thrown AppException.
                            Toast.makeText(getApplication(), R.string.service_not_found_error, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (AppException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplication(), R.string.service_not_found_error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs after onCreate and before the user can tap, so a missing vehicle closes
        // the screen before the save handler can read vehicle.getId().
        if (this.vehicle == null) {
            finish();
        }
    }
}
