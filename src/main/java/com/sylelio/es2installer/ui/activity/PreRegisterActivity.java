/*
 * Runs activation of an installer code: a tap on save cleans up the typed code, shows the loading
 * view and starts a 15-second timeout. For some product variants it then checks the code with a
 * validation service. A non-zero status code stops the flow and offers a support call. Otherwise
 * activateWithCode saves the current vehicles in the vehicles field and registers the code, and
 * handleRegisterResult sends an accepted result to detectNewVehicle. That method compares the new
 * vehicle list with the saved one, stores the new serial, and passes the vehicle to verifyVehicle
 * and then showActivatedDialog. The handler and loadingTimeoutTask are shared, and every callback
 * that ends the loading state removes the pending timeout.
 */
package com.sylelio.es2installer.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylelio.es2installer.CarStarterApi;
import com.sylelio.es2installer.ProductVariant;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.api.ResultCallback;
import com.sylelio.es2installer.api.ServicesClient;
import com.sylelio.es2installer.base.AuthenticatedActivity;
import com.sylelio.es2installer.network.models.ServerStatus;
import com.sylelio.es2installer.network.models.ServicesApi;
import com.sylelio.es2installer.network.models.codeValidation.CodeValidationRequest;
import com.sylelio.es2installer.network.models.codeValidation.CodeValidationResponse;
import com.sylelio.es2installer.exception.AppException;
import com.sylelio.es2installer.request.VehicleSettings;
import com.sylelio.es2installer.api2.Response;
import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.services.models.RegisterVehicleResult;
import com.sylelio.es2installer.services.models.RegisterVehicleReturnCode;
import com.sylelio.es2installer.services.models.Vehicle;
import com.sylelio.es2installer.store.AppPreferences;
import com.sylelio.es2installer.util.AppUtils;
import com.sylelio.es2installer.util.LoadingView;

import java.util.List;

public class PreRegisterActivity extends AuthenticatedActivity implements View.OnClickListener {

  private static final String TAG = PreRegisterActivity.class.getSimpleName();

  /* This SparseArray contains the message to display when giving a specific code value received from the server in case of communication error.
  It contains the phone number to call to get support for the specific module used in the installation. */
  private SparseArray<String> codeMessages;

  /**
   * Holds this activity so the anonymous listeners below can pass it where a Context is needed.
   */
  private Context context;
  private EditText activationCodeField;
  private Button saveButton;

  private TextView titleView;
  /**
   * The vehicle list taken in activateWithCode just before registering, and the baseline that
   * detectNewVehicle compares against; it stays null until that first fetch succeeds.
   */
  private List<Vehicle> vehicles;
  private Typeface typeface;
  /**
   * Filled by ButterKnife.bind in onCreate, not by findViewById like the other views.
   */
  @BindView(R.id.loading_view) LoadingView loadingView;
  @BindView(R.id.imageButtonBack) ImageButton buttonBack;

  @Override protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pre_register);
    // Must run after setContentView, because the bound views are looked up in the layout inflated
    // there.
    ButterKnife.bind(this);

    context = this;

    // Message to display in case of specific communication error getting a code from the server
    codeMessages = new SparseArray<>();
    // Keys are the status codes read from the validation response in onClick; 202 and 203 share
    // one string, and any other code gets no number.
    codeMessages.put(201, getString(R.string.phone_evostart2));
    codeMessages.put(202, getString(R.string.phone_ms3));
    codeMessages.put(203, getString(R.string.phone_ms3));
    codeMessages.put(204, getString(R.string.phone_orbit));
    codeMessages.put(205, getString(R.string.phone_evostart2));

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // The font file's name comes from a string resource; the same typeface is applied to the
    // title, the save button and the code field.
    typeface = Typeface.createFromAsset(getAssets(), getString(R.string.custom_font_name));

    titleView = findViewById(R.id.textViewTitle);
    saveButton = findViewById(R.id.buttonSave);
    activationCodeField = findViewById(R.id.editTextActivationCode);
    // Same id as the bound buttonBack field, so the click listener and the enable/disable calls
    // elsewhere act on one view.
    ImageButton backButton = findViewById(R.id.imageButtonBack);

    titleView.setTypeface(typeface);
    saveButton.setTypeface(typeface);
    activationCodeField.setTypeface(typeface);

    // Both clicks go to onClick in this class, which dispatches on the view id.
    saveButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
  }

  @Override public void onResume() {

    super.onResume();
  }

  @Override public void onPause() {

    super.onPause();
  }

  /**
   * Ends the loading state, then shows a dialog that cannot be cancelled, so the only way on is
   * OK; vehicle is null when detectNewVehicle found no new serial.
   */
  private void showActivatedDialog(final Vehicle vehicle) {

    loadingView.hide();
    // Removes the pending timeout so it cannot run later against a screen that has already moved
    // on.
    handler.removeCallbacks(loadingTimeoutTask);
    buttonBack.setEnabled(true);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.installer_mode_activated)
            .setMessage(R.string.installer_mode_confirmation_message)
            .setCancelable(false)
            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog, final int id) {
                if (vehicle != null ) {
                  vehicle.setIsAlarmSoundEnabled(true);
                }
                // The static flag is set before start so the value is already in place when
                // RegisterActivity launches; finish then closes this screen.
                RegisterActivity.waitingForResponse = true;
                RegisterActivity.start(getActivity(), vehicle);
                finish();
              }
            });
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Marks the vehicle as the default with alarm sound on, both on the object and on its query, and
   * sends the query as an update. Success leads to the activated dialog. An error code closes this
   * screen with a toast. A thrown AppException only restores the loading view and back button.
   */
  private void verifyVehicle(final Vehicle vehicle) {

    vehicle.setIsAlarmSoundEnabled(true);
    vehicle.setDefault(true);
    // The flags are set again on the query object because that query, not the vehicle, is what
    // updateVehicle sends.
    VehicleSettings vehicleQuery = vehicle.getVehicleQuery();
    vehicleQuery.setIsDefault(true);

    final CarStarterApi carStarterApi = new CarStarterApi(this);

    try {
      carStarterApi.updateVehicle(vehicleQuery, new ResponseListener<Void>() {
        @Override public void onResponse(Response<Void> response) {
          showActivatedDialog(vehicle);
        }

        @Override public void onCode(int code) {
          finish();
          Toast.makeText(context, R.string.service_not_found_error, Toast.LENGTH_LONG).show();
        }
      });
    } catch (AppException e) {
      loadingView.hide();
      handler.removeCallbacks(loadingTimeoutTask);
      buttonBack.setEnabled(true);
      e.printStackTrace();
    }

  }

  /**
   * Fetches the vehicles again after a successful registration and picks the one that was not in
   * the baseline list. The OK result is set before the fetch, so the caller receives it whatever
   * the fetch returns.
   */
  public void detectNewVehicle() {

    setResult(RESULT_OK);
    // Get current vehicles
    final CarStarterApi carStarterApi = new CarStarterApi(this);
    try {
      carStarterApi.getAllVehicles(new ResponseListener<List<Vehicle>>() {
        @Override public void onResponse(Response<List<Vehicle>> response) {
          // A missing or empty list ends the loading state with no dialog and no stored serial.
          if (response == null || response.getData() == null || response.getData().isEmpty()) {
            loadingView.hide();
            handler.removeCallbacks(loadingTimeoutTask);
            buttonBack.setEnabled(true);
            return;
          }

          // The vehicles field was filled by activateWithCode before registration, so here it is
          // the list from before. An empty baseline means the first vehicle returned must be the
          // new one (else branch).
          if (!vehicles.isEmpty()) {
            boolean foundVehicle = false;

            // Get new list of vehicles
            // This list contains all old vehicles plus the registered vehicle, without any default vehicle set
            // We have to detect who is the new one
            for (Vehicle vehicleAfter : response.getData()) {
              boolean foundPrevious = false;

              for (Vehicle vehicleBefore : vehicles) {
                if (vehicleAfter.getSerialNumber() == vehicleBefore.getSerialNumber()) {
                  foundPrevious = true;
                  break;
                }
              }

              if (!foundPrevious) {
                foundVehicle = true;
                // The serial is stored before verifyVehicle runs, so it is saved even if the
                // update later fails.
                AppPreferences.getInstance().setInstalledSerialNumber(vehicleAfter.getSerialNumber());
                verifyVehicle(vehicleAfter);
                // Only the first unmatched vehicle is taken; any further new ones are ignored.
                break;
              }
            }
            if (!foundVehicle) {
              // -2 is stored when every returned serial was already in the baseline, and the
              // dialog then gets no vehicle.
              AppPreferences.getInstance().setInstalledSerialNumber(-2);
              showActivatedDialog(null);
            }
          } else {
            AppPreferences.getInstance().setInstalledSerialNumber(response.getData().get(0).getSerialNumber());
            verifyVehicle(response.getData().get(0));
          }
          // The stored vehicle list is replaced by the list taken after registering, with what
          // verifyVehicle set on the new vehicle.
          AppPreferences.getInstance().setAllVehicles(response.getData());
        }

        // Ends the loading state. The save button is not touched here, because activateWithCode
        // turns it back on right after handleRegisterResult returns.
        @Override public void onCode(int code) {
          loadingView.hide();
          handler.removeCallbacks(loadingTimeoutTask);
          buttonBack.setEnabled(true);
          Toast.makeText(context, R.string.service_not_found_error, Toast.LENGTH_LONG).show();
        }
      });
    } catch (AppException e) {
      e.printStackTrace();
    }
  }

  /**
   * Maps the registration return code to feedback. Each branch except Accepted shows a toast or
   * dialog and then falls through to the shared restore at the end. Accepted returns early, so the
   * loading view stays up while detectNewVehicle continues.
   */
  public void handleRegisterResult(RegisterVehicleResult result) {
    int messageResourceId;

    if (result.getResponseCode() == RegisterVehicleReturnCode.Refused ||
            result.getResponseCode() == RegisterVehicleReturnCode.MaximumAuthorizations) {
      messageResourceId = R.string.AddVehicleTableViewController_alert_refused_message;
      Toast.makeText(this, messageResourceId, Toast.LENGTH_LONG).show();

    } else if (result.getResponseCode() == RegisterVehicleReturnCode.Expired) {
      messageResourceId = R.string.AddVehicleTableViewController_alert_expired_message;
      Toast.makeText(this, messageResourceId, Toast.LENGTH_LONG).show();

    } else if (result.getResponseCode() == RegisterVehicleReturnCode.AlreadyUsed) {
      messageResourceId = R.string.AddVehicleTableViewController_alert_already_used_message;
      Toast.makeText(this, messageResourceId, Toast.LENGTH_LONG).show();

    } else if (result.getResponseCode() == RegisterVehicleReturnCode.WrongApp) {
      String title = getResources().getString(R.string.AddVehicleTableViewController_alert_wrongapp_title);
      String message = getResources().getString(R.string.AddVehicleTableViewController_alert_wrongapp_message);
      // The app name from the result is put into both resource strings with String.format, so both
      // strings hold a format placeholder.
      title = String.format(title, result.getAppName());
      message = String.format(message, result.getAppName());

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(title)
              .setMessage(message)
              .setPositiveButton(R.string.common_action_openplaystore, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  try {
                    // Opens the store's market scheme for the package named in the result.
                    // ActivityNotFoundException is thrown when no installed app handles that
                    // scheme, and the catch then opens the web page instead.
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + result.getAndroidAppPackageName())));
                  } catch (ActivityNotFoundException anfe) {
                    // in some devices, Play Store is not installed, so approach it directly from web.
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + result.getAndroidAppPackageName())));
                  }
                }
              })
              .setNegativeButton(R.string.common_action_cancel, new DialogInterface.OnClickListener() {
                // No action is needed, since pressing a dialog button already dismisses it.
                public void onClick(DialogInterface dialog, int id) {}
              });
      AlertDialog alert = builder.create();
      alert.show();
    } else if (result.getResponseCode() == RegisterVehicleReturnCode.Accepted) {
      detectNewVehicle();
      // Skips the shared restore below, because the flow continues through detectNewVehicle and
      // verifyVehicle, which end the loading state themselves.
      return;
    } else {
      messageResourceId = R.string.AddVehicleTableViewController_alert_unknown_message;
      Toast.makeText(this, messageResourceId, Toast.LENGTH_LONG).show();
    }
    // Shared end for all non-accepted outcomes: hide the loading view, drop the timeout and let
    // the user go back.
    loadingView.hide();
    handler.removeCallbacks(loadingTimeoutTask);
    buttonBack.setEnabled(true);
  }

  /**
   * Fetches the current vehicles before registering, so detectNewVehicle has a list to compare
   * against. The save button stays disabled until a registration callback, or a fetch that fails
   * or brings no data, turns it back on.
   */
  private void activateWithCode(final String code) {

    // Block the save button in order to avoid multiple click
    saveButton.setEnabled(false);

    // The same API instance serves both the list fetch and the nested registration call.
    final CarStarterApi carStarterApi = new CarStarterApi(this);

    try {
      carStarterApi.getAllVehicles(new ResponseListener<List<Vehicle>>() {
        @Override public void onResponse(Response<List<Vehicle>> response) {
          // Only a missing list stops the flow here; an empty list is valid and simply means no
          // vehicles existed before.
          if (response == null || response.getData() == null) {
            loadingView.hide();
            handler.removeCallbacks(loadingTimeoutTask);

            buttonBack.setEnabled(true);
            saveButton.setEnabled(true);
            return;
          }

          // The fetched list is both saved to preferences and kept in the vehicles field as the
          // baseline for detectNewVehicle.
          AppPreferences.getInstance().setAllVehicles(response.getData());
          vehicles = response.getData();

          try {
            // Registration is started inside the fetch callback, so the baseline always exists
            // before the new vehicle can appear.
            carStarterApi.registerVehicle(code, new ResponseListener<RegisterVehicleResult>() {
              @Override public void onResponse(Response<RegisterVehicleResult> response) {
                if (response == null || response.getData() == null) {
                  loadingView.hide();
                  handler.removeCallbacks(loadingTimeoutTask);
                  buttonBack.setEnabled(true);
                  saveButton.setEnabled(true);
                  return;
                }

                handleRegisterResult(response.getData());

                // Enabling back the save button
                saveButton.setEnabled(true);
              }

              @Override public void onCode(int code) {
                loadingView.hide();
                handler.removeCallbacks(loadingTimeoutTask);
                buttonBack.setEnabled(true);

                // Enabling back the save button
                saveButton.setEnabled(true);

                // Uses the application context rather than the activity for this toast.
                Toast.makeText(getApplication(), R.string.code_register_error, Toast.LENGTH_LONG).show();
              }
            });
          } catch (AppException e) {
            loadingView.hide();
            handler.removeCallbacks(loadingTimeoutTask);

            buttonBack.setEnabled(true);
            e.printStackTrace();
          }
        }

        // A failed baseline fetch ends the attempt without trying to register, and both buttons
        // are enabled again.
        @Override public void onCode(int code) {
          loadingView.hide();
          handler.removeCallbacks(loadingTimeoutTask);

          buttonBack.setEnabled(true);
          saveButton.setEnabled(true);
        }
      });
    } catch (AppException e) {
      loadingView.hide();
      handler.removeCallbacks(loadingTimeoutTask);
      buttonBack.setEnabled(true);
      e.printStackTrace();
    }
  }

  /**
   * Save runs the whole activation flow; back acts like the system back key.
   */
  @Override public void onClick(View view) {

    switch (view.getId()) {

      case R.id.buttonSave:

        // With no network nothing starts: no loading view and no timeout, so the buttons stay as
        // they are.
        if (!AppUtils.isNetworkConnected(this)) {
          AppUtils.showToast(context, getString(R.string.no_network_connection));
          break;
        }

        // Normalises the typed code, for example " ab-12 34 " becomes "AB1234", so spacing, dashes
        // and case do not matter.
        final String code = activationCodeField.getText().toString().trim().replace(" ", "").replace("-", "").toUpperCase();

        // An empty code after cleanup only gets a toast; no request is sent.
        if (code.isEmpty()) {
          int messageResourceId = R.string.AddVehicleTableViewController_alert_refused_title;
          Toast.makeText(context, messageResourceId, Toast.LENGTH_LONG).show();
        } else {
          loadingView.show();
          buttonBack.setEnabled(false);
          // If no callback removes it first, after 15000 ms the task hides the loading view and
          // re-enables back; the save button is left to the network callbacks.
          handler.postDelayed(loadingTimeoutTask, 15000L);

          // Only these variants validate the code first; all others go straight to activation.
          if (ProductVariant.getInstance().isEs2Installer() || ProductVariant.getInstance().isOrbit() || ProductVariant.getInstance().isAuto360() ||
              ProductVariant.getInstance().isVizion() || ProductVariant.getInstance().isCommando()) {
            // Validate the activation code first; if the validation service fails, continue with the activation anyway
            CodeValidationRequest request = new CodeValidationRequest();
            request.applicationId = ProductVariant.getInstance().getAppName(context);
            request.initializationCode = code;

            final ServicesClient client = new ServicesClient(new ServicesApi(context, 2));
            client.validateCode(request, new ResultCallback<CodeValidationResponse>() {

              @Override public void onSuccess(CodeValidationResponse response) {
                // A missing response, a missing status or status code 0 all count as a pass and go
                // on to activation.
                if (response == null || response.status == null || response.status.code == 0) {
                  //Service OK, enter activation code...
                  activateWithCode(code);
                  return;
                }

                loadingView.hide();
                handler.removeCallbacks(loadingTimeoutTask);
                buttonBack.setEnabled(true);

                // Kept in a field so onRequestPermissionsResult can still call after a permission
                // prompt; a code not in codeMessages gives null, and Call then shows the not-valid
                // toast.
                phoneNumber = codeMessages.get(response.status.code);

                new AlertDialog.Builder(context)
                        .setMessage(getString(R.string.antenna_error_communicate_with_provider, response.status.code, phoneNumber))
                        .setPositiveButton(getString(R.string.call), new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                            if (!TextUtils.isEmpty(phoneNumber)) {
                              // With the permission the call starts at once. Without it, a request
                              // is made unless a rationale should be shown, in which case only a
                              // denial toast appears. Request code 10 is what
                              // onRequestPermissionsResult checks for.
                              if (hasPermission(android.Manifest.permission.CALL_PHONE)) {
                                String uri = "tel:" + phoneNumber;
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                                startActivity(intent);
                              } else if (!ActivityCompat.shouldShowRequestPermissionRationale(PreRegisterActivity.this,
                                      android.Manifest.permission.CALL_PHONE)) {
                                ActivityCompat.requestPermissions(PreRegisterActivity.this, new String[]{android.Manifest.permission.CALL_PHONE},
                                        10);
                              } else {
                                Toast.makeText(context, R.string.permission_denied, Toast.LENGTH_LONG).show();
                              }
                            } else {
                              Toast.makeText(context, R.string.phone_number_is_not_valid, Toast.LENGTH_SHORT).show();
                            }
                          }
                        })
                        .setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                          }
                        })
                        .show();
              }

              // A failed validation call does not block the user; the code is activated as if it
              // had passed.
              @Override public void onError(Throwable error) {
                // Continue with the activation anyway
                activateWithCode(code);
              }
            });
          } else {
            activateWithCode(code);
          }
        }
        break;

      case R.id.imageButtonBack:
        onBackPressed();
        break;
    }
  }

  /**
   * Acts only on request code 10 with the first permission granted; it then places the call to the
   * stored number and clears it. On denial the number is kept.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == 10 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      if (phoneNumber != null) {
        String uri = "tel:" + phoneNumber;
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
        startActivity(intent);
      }
      phoneNumber = null;
    }
  }

  private boolean hasPermission(String permission) {

    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Shared between the support dialog, which sets it, and the permission callback, which reads and
   * clears it.
   */
  private String phoneNumber = null;

  /**
   * Fallback for a loading view that is never hidden: after the delay set in onClick it frees the
   * back button. Every callback path that ends loading removes it.
   */
  private Runnable loadingTimeoutTask = new Runnable() {
    @Override public void run() {
      loadingView.hide();
      buttonBack.setEnabled(true);
    }
  };
  /**
   * Bound to the main looper so the timeout task touches views on the UI thread. It is created
   * with the instance, so it exists before any click posts to it.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
}
