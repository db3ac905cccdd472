/*
 * Runs the form that registers an installed vehicle: its name, a dealer code, a make, model and
 * year picked through cascading dialogs, and two aux options. Choosing a make starts ModelsTask,
 * choosing a model starts VehiclesTask, and choosing a year starts VehicleImagesTask, whose image
 * reaches storeImage and the local database. The tasks, pickers and save path share the static
 * currentVehicle, the selected* fields and the makes, models and years lists. Save goes through
 * isFormValid, an optional dealer-code prompt and submitRegistration, then saveVehicleToServer,
 * which returns to SplashActivity on success. Each network wait shows loadingView, disables back
 * and arms a 15-second timeout.
 */
package com.sylelio.es2installer.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylelio.es2installer.CarStarterApi;
import com.sylelio.es2installer.EvoStartApplication;
import com.sylelio.es2installer.ProductVariant;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.api.ResultCallback;
import com.sylelio.es2installer.api.ServicesClient;
import com.sylelio.es2installer.api.SslClientFactory;
import com.sylelio.es2installer.api2.Response;
import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.base.AuthenticatedActivity;
import com.sylelio.es2installer.callback.validation.ValidationHelper;
import com.sylelio.es2installer.exception.AppException;
import com.sylelio.es2installer.network.models.ServicesApi;
import com.sylelio.es2installer.network.models.getSylelioVehicles.VehicleInformation;
import com.sylelio.es2installer.network.models.getSylelioVehicles.VehiclesInformationRequest;
import com.sylelio.es2installer.network.models.getSylelioVehicles.VehiclesInformationResponse;
import com.sylelio.es2installer.network.models.updateVehicle.UpdateVehicleRequest;
import com.sylelio.es2installer.network.models.updateVehicle.UpdateVehicleResponse;
import com.sylelio.es2installer.request.AuxiliaryOptionsRequest;
import com.sylelio.es2installer.request.VehicleSettings;
import com.sylelio.es2installer.services.models.AuxOption;
import com.sylelio.es2installer.services.models.Vehicle;
import com.sylelio.es2installer.store.AppPreferences;
import com.sylelio.es2installer.store.AuxResources;
import com.sylelio.es2installer.store.DatabaseHelper;
import com.sylelio.es2installer.store.VehicleJson;
import com.sylelio.es2installer.store.MakeJson;
import com.sylelio.es2installer.store.ModelJson;
import com.sylelio.es2installer.store.StoredVehicle;
import com.sylelio.es2installer.util.AppUtils;
import com.sylelio.es2installer.util.LoadingView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick routes the back, make, model, year and aux buttons. The Save button gets its own
 * listener in onCreate because it needs form validation and a dealer-code prompt first.
 */
public class RegisterActivity extends AuthenticatedActivity implements View.OnClickListener {

    private static final String TAG = RegisterActivity.class.getSimpleName();

    /**
     * When this is true, onBackPressed deletes the registration on the server instead of leaving
     * the screen. This class only ever clears it, after a successful server save in
     * saveVehicleToServer.
     */
    public static boolean waitingForResponse = false;
    /**
     * Static so that start() can hand the vehicle to the new instance. onCreate replaces it
     * through a serial lookup, and onResume, submitRegistration, saveLocalVehicle and
     * onBackPressed read it without a null check, so it must be set before they run.
     */
    private static Vehicle currentVehicle;
    /**
     * Server-side details for the installed serial. populateFromVehicle reads its dealerCode, and
     * fetchVehicleInfo replaces it after each successful lookup.
     */
    private static VehicleInformation currentVehicleInfo;

    private ValidationHelper validator = new ValidationHelper(this);
    /**
     * Assigned in onCreate. Every task's onPostExecute and both save paths write through it, so it
     * must be set before any of them runs.
     */
    private DatabaseHelper vehicleDb;

    @BindView(R.id.imageButtonBack)
    ImageButton buttonBack;
    @BindView(R.id.vehicle_name)
    EditText vehicleName;
    @BindView(R.id.dealer_code)
    EditText dealerCode;
    @BindView(R.id.loading_view)
    LoadingView loadingView;
    /**
     * aux1Layout and aux2Layout are shown only when currentVehicle is an owner; onResume toggles
     * them on every resume.
     */
    @BindView(R.id.constraintLayout5)
    ConstraintLayout aux1Layout;
    @BindView(R.id.constraintLayout6)
    ConstraintLayout aux2Layout;

    /**
     * 0 sends the trimmed text of the dealer code field. 1 is set when the user accepts an empty
     * code, and 2 when the server rejects the code and the user continues. Both 1 and 2 send the
     * fixed default code. Each Save tap resets it to 0.
     */
    private int dealerCodeChoice = 0;

    /**
     * The selections cascade. A new make clears the model, the year and their lists, and a new
     * model clears the year. selectedYear is a VehicleJson whose key is the vehicle id sent to the
     * server.
     */
    private ModelJson selectedModel;
    private MakeJson selectedMake;
    private VehicleJson selectedYear;

    /**
     * Each list stays null until its task's onPostExecute runs, which first replaces it with an
     * empty list. A parse error part way leaves only the entries read before it. The pickers treat
     * null and empty alike.
     */
    private List<ModelJson> models;
    private List<MakeJson> makes;
    private List<VehicleJson> years;
    /**
     * Holds the PNG bytes of the latest downloaded image. saveLocalVehicle writes them only when
     * they are non-null, so a record keeps its earlier image when no new one has arrived.
     */
    private byte[] imageBytes;

    /**
     * These buttons are looked up with findViewById in onCreate rather than bound by ButterKnife,
     * so they stay null until that runs.
     */
    private Button makeButton;
    private Button modelButton;
    private Button yearButton;
    private Button aux1Button;
    private Button aux2Button;
    private Button saveButton;

    /**
     * The vehicle goes through the static field because the intent carries no extras. In the
     * normal branch, onCreate overwrites it with the vehicle found by the installed serial.
     */
    public static void start(Context context, Vehicle vehicle) {
        currentVehicle = vehicle;
        Intent starter = new Intent(context, RegisterActivity.class);
        context.startActivity(starter);
    }

    /**
     * Re-encodes the downloaded image as PNG, which is lossless, so the quality value of 100 has
     * no effect. It then saves the vehicle record at once, so the image persists even if Save is
     * never pressed. A null bitmap from a failed download changes nothing, and neither does an
     * image that arrives after a new make or model cleared the year.
     */
    private void storeImage(Bitmap bitmap) {
        if (bitmap == null || selectedYear == null) {
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        imageBytes = stream.toByteArray();
        if (imageBytes != null) {
            // saveLocalVehicle stores the current selectedYear with these bytes under
            // currentVehicle's id.
            saveLocalVehicle();
        }
    }

    /**
     * Takes one image id as params[0] and downloads the matching picture on a background thread.
     * It hands the bitmap, or null on any failure, to storeImage on the UI thread.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * With inSampleSize set to 1 the image decodes at full size. When openImageStream returns
         * null, decodeStream returns null too, so every failure ends as a null bitmap.
         */
        private Bitmap downloadBitmap(String url) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            InputStream inputStream;
            Bitmap image = null;
            try {
                // openImageStream throws MalformedURLException, a subclass of IOException, so a
                // malformed URL is caught below and also gives a null result.
                inputStream = openImageStream(url);
                image = BitmapFactory.decodeStream(inputStream, null, options);
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return image;
        }

        /**
         * Open a stream connection in order to retrieve the Image
         *
         * @param url
         * @return InputStream
         */
        private InputStream openImageStream(String url) throws MalformedURLException {
            URL imageUrl = new URL(url);
            InputStream inputStream = null;
            try {
                // The connection comes from the SslClientFactory singleton. Any exception while
                // opening or connecting is logged and the method returns null.
                HttpURLConnection connection = SslClientFactory.getInstance().openConnection(imageUrl);
                connection.setRequestMethod("GET");
                connection.setAllowUserInteraction(false);
                connection.setInstanceFollowRedirects(true);
                connection.connect();
                // Only a 200 response yields a stream; any other status returns null, with no
                // stream.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return inputStream;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // The id is placed between a fixed path prefix and the suffix "-1000x500.jpg", so id
            // "abc" asks for the file "abc-1000x500.jpg" under that path.
            return downloadBitmap("https://cdn.remotestart.example/images.d/md5/ffffff/" + params[0] + "-1000x500.jpg");
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            // onPostExecute already runs on the UI thread, and runOnUiThread runs the Runnable at
            // once when it is called from that thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    storeImage(result);
                }
            });
        }
    }

    /**
     * Fetches the image list for the selected vehicle. It takes selectedYear when it is created,
     * so a make or model picked before it runs does not change it.
     */
    private class VehicleImagesTask extends AsyncTask<String, String, String> {
        VehicleJson year = selectedYear;
        HttpURLConnection connection;
        URL url = null;
        /**
         * Timeouts are in milliseconds: 10 seconds to connect and 15 seconds to read. MakesTask,
         * ModelsTask and VehiclesTask use the same values.
         */
        int connectTimeout = 10000;
        int readTimeout = 15000;

        @Override
        protected String doInBackground(String... params) {
            try {
                // The vehicleid query value is the captured year's key, so the task must be
                // created while selectedYear is non-null.
                url = new URL("https://remotestart.example/js/vehicle_images.json?vehicleid=" + year.getKey());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                connection = SslClientFactory.getInstance().openConnection(url);
                connection.setReadTimeout(this.readTimeout);
                connection.setConnectTimeout(this.connectTimeout);
                connection.setRequestMethod("GET");
                connection.setDoOutput(true);
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
            }
            try {
                // doInBackground returns the body on 200, "unsuccessful" on any other status, or
                // an exception's text on I/O failure. Only the body parses as JSON; the other
                // strings raise JSONException in onPostExecute and are logged, so no image is
                // fetched.
                int response_code = connection.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream input = connection.getInputStream();
                    // Lines are joined with no separator; JSON does not need its newlines.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return result.toString();
                } else {
                    return ("unsuccessful");
                }
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                // The finally block runs after the return value is built, so the connection is
                // disconnected on the 200 path and on the error paths alike.
                connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // The expected shape is an object "vehicle" holding the four image keys. getString
                // throws when a key is absent, which jumps to the catch and skips the keys after
                // it.
                JSONObject vehicle = new JSONObject(s);
                JSONObject selectedVehicle = vehicle.getJSONObject("vehicle");
                String imageUrl;
                // "false" marks a missing image; try each image in turn
                imageUrl = selectedVehicle.getString("md5_image_side");
                // The first key whose value is not "false" in any case wins. Side comes first,
                // then front, then the two fallbacks. When all four are "false", no download
                // starts and imageBytes keeps its value.
                if (imageUrl != null && imageUrl.equalsIgnoreCase("false") == false) {
                    new ImageDownloadTask().execute(imageUrl);
                    return;
                }
                imageUrl = selectedVehicle.getString("md5_image_front");
                if (imageUrl != null && imageUrl.equalsIgnoreCase("false") == false) {
                    new ImageDownloadTask().execute(imageUrl);
                    return;
                }
                imageUrl = selectedVehicle.getString("md5_image_side_fallback");
                if (imageUrl != null && imageUrl.equalsIgnoreCase("false") == false) {
                    new ImageDownloadTask().execute(imageUrl);
                    return;
                }
                imageUrl = selectedVehicle.getString("md5_image_front_fallback");
                if (imageUrl != null && imageUrl.equalsIgnoreCase("false") == false) {
                    new ImageDownloadTask().execute(imageUrl);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Downloads the full make list with no parameters, fills makes, and caches each make the
     * database lacks.
     */
    private class MakesTask extends AsyncTask<String, String, String> {
        HttpURLConnection connection;
        URL url = null;
        int connectTimeout = 10000;
        int readTimeout = 15000;

        @Override
        protected String doInBackground(String... params) {
            try {
                url = new URL("https://remotestart.example/js/makes.json");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                connection = SslClientFactory.getInstance().openConnection(url);
                connection.setReadTimeout(this.readTimeout);
                connection.setConnectTimeout(this.connectTimeout);
                connection.setRequestMethod("GET");
                connection.setDoOutput(true);
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
            }
            try {
                int response_code = connection.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream input = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return result.toString();
                } else {
                    return ("unsuccessful");
                }
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // A null result leaves makes as it was. Every other result resets makes before
            // parsing.
            if (null == s) {
                return;
            }
            // makes is reset before parsing, so after a failed fetch it is empty. showMakePicker
            // then starts another fetch instead of opening.
            makes = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(s);
                JSONArray list = object.getJSONArray("makes");
                JSONObject jsonObject;
                for (int i = 0; i < list.length(); i++) {
                    jsonObject = list.getJSONObject(i);
                    MakeJson make = new MakeJson();
                    int makeid = jsonObject.getInt("makeid");
                    // When ProductVariant.isCommando() is true, every make but the one with id 336
                    // is skipped, and the break after adding it keeps the list at one entry even
                    // if that id repeats.
                    if (ProductVariant.getInstance().isCommando()) {
                        // this variant only lists make 336
                        if (makeid != 336) {
                            continue;
                        }
                    }
                    make.setKey(makeid);
                    make.setName(jsonObject.getString("name"));
                    makes.add(make);
                    // Rows are inserted only when the id is absent, so a cached make keeps its
                    // stored name even if the server renames it.
                    if (vehicleDb.getMakeJson(makeid) == null) {
                        vehicleDb.insertMakeJson(make);
                    }

                    if (ProductVariant.getInstance().isCommando()) {
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Reads selectedMake when doInBackground runs and again in onPostExecute, instead of capturing
     * it on creation as VehiclesTask does. selectedMake must be non-null in both places.
     */
    private class ModelsTask extends AsyncTask<String, String, String> {
        HttpURLConnection connection;
        URL url = null;
        int connectTimeout = 10000;
        int readTimeout = 15000;

        @Override
        protected String doInBackground(String... params) {
            try {
                url = new URL("https://remotestart.example/js/models.json?makeid=" + selectedMake.getKey());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                connection = SslClientFactory.getInstance().openConnection(url);
                connection.setReadTimeout(this.readTimeout);
                connection.setConnectTimeout(this.connectTimeout);
                connection.setRequestMethod("GET");
                connection.setDoOutput(true);
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
            }
            try {
                int response_code = connection.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream input = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return result.toString();
                } else {
                    return ("unsuccessful");
                }
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // There is no null check here, unlike MakesTask. An error string fails to parse,
            // models stays empty and showModelPicker shows an error.
            models = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(s);
                JSONArray list = object.getJSONArray("models");
                JSONObject jsonObject;
                for (int i = 0; i < list.length(); i++) {
                    jsonObject = list.getJSONObject(i);
                    ModelJson model = new ModelJson();
                    model.setKey(jsonObject.getInt("modelid"));
                    model.setName(jsonObject.getString("name"));
                    // Each model is linked to the make selected when the response is parsed, which
                    // is also the make the request used unless it changed in between.
                    model.setMake(selectedMake);
                    // A model without "body" throws and ends the loop. The models parsed before it
                    // stay in the list and in the database.
                    model.setBody(jsonObject.getString("body"));
                    models.add(model);
                    if (vehicleDb.getModelJson(jsonObject.getInt("modelid")) == null) {
                        vehicleDb.insertModelJson(model);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Loads the vehicles (years) of the make and model selected when the task is created into
     * years and caches new ones by vehicleid.
     */
    private class VehiclesTask extends AsyncTask<String, String, String> {
        MakeJson make = selectedMake;
        ModelJson model = selectedModel;
        HttpURLConnection connection;
        URL url = null;
        int connectTimeout = 10000;
        int readTimeout = 15000;

        @Override
        protected String doInBackground(String... params) {
            try {
                // For make key 12 and model key 34 the query becomes makeid=12&modelid=34.
                url = new URL("https://remotestart.example/js/vehicles.json?makeid=" + make.getKey() + "&modelid=" + model.getKey());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                connection = SslClientFactory.getInstance().openConnection(url);
                connection.setReadTimeout(this.readTimeout);
                connection.setConnectTimeout(this.connectTimeout);
                connection.setRequestMethod("GET");
                connection.setDoOutput(true);
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
            }
            try {
                int response_code = connection.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream input = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return result.toString();
                } else {
                    return ("unsuccessful");
                }
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // years is replaced even when the response fails to parse, so the year picker stays
            // empty until a later successful run.
            years = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(s);
                JSONArray list = object.getJSONArray("vehicles");
                JSONObject jsonObject;
                for (int i = 0; i < list.length(); i++) {
                    jsonObject = list.getJSONObject(i);
                    VehicleJson year = new VehicleJson();
                    // vehicleid becomes the VehicleJson key that is later sent as yearId and used
                    // for the image lookup. year is the number shown in the picker.
                    year.setKey(jsonObject.getInt("vehicleid"));
                    year.setYear(jsonObject.getInt("year"));
                    // Each year is linked to the captured make and model, not to the current
                    // selection fields.
                    year.setMake(make);
                    year.setModel(model);
                    years.add(year);
                    if (vehicleDb.getVehicleJson(jsonObject.getInt("vehicleid")) == null) {
                        vehicleDb.insertVehicleJson(year);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Fills the form from currentVehicle and the locally stored record keyed by its id. Runs from
     * onCreate() and again after fetchVehicleInfo() succeeds. The stored VehicleJson is expected to
     * carry a make and a model, because both are dereferenced.
     */
    private void populateFromVehicle() {
        // With no current vehicle the form is left as it is.
        if (currentVehicle != null) {
            if (currentVehicle.getName() != null) {
                vehicleName.setText(currentVehicle.getName().trim());
                vehicleName.setSelection(vehicleName.getText().length());
            }

            if (currentVehicleInfo != null) {
                // The default code is not copied into the field, so the field stays empty and Save
                // then asks for confirmation.
                if (!currentVehicleInfo.dealerCode.toLowerCase().equalsIgnoreCase("evostart2")) {
                    dealerCode.setText(currentVehicleInfo.dealerCode);
                }
            }
            StoredVehicle storedVehicle = DatabaseHelper.getInstance(this).getVehicle(currentVehicle.getId());
            if (storedVehicle != null) {
                selectedYear = storedVehicle.getVehicleJson();
            }
            // When no stored record exists, selectedYear keeps any value it already had, so a year
            // picked earlier is shown again.
            if (selectedYear != null) {
                selectedMake = selectedYear.getMake();
                // The stored VehicleJson must carry a make and a model with names, or these calls
                // fail.
                makeButton.setText(selectedMake.getName());
                selectedModel = selectedYear.getModel();
                modelButton.setText(selectedModel.getName());
                yearButton.setText(String.valueOf(selectedYear.getYear()));
                // Reloads the lists and the image for the restored selection, so the pickers open
                // without the user picking again. On Android versions since Honeycomb,
                // AsyncTask.execute() queues tasks on one background thread, so they run in this
                // order.
                new MakesTask().execute();
                new ModelsTask().execute();
                new VehiclesTask().execute();
                new VehicleImagesTask().execute();
            }
        }
    }

    /**
     * Shows the aux picker for one of the two aux buttons. The button's tag holds the chosen
     * option id, with "" meaning none. Tapping an option writes the tag at once, and Done copies
     * the label to the button text. Cancelling the dialog puts the earlier tag back.
     */
    private void showAuxPicker(final Button button) {
        // Captures the tag from before the dialog opened; the cancel listener puts it back.
        final Object chosen = button.getTag();
        final Dialog dialog = new Dialog(this);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                button.setTag(chosen);
            }
        });
        dialog.setContentView(R.layout.layout_aux_dialog);
        dialog.show();
        final AuxResources resources = new AuxResources(this);
        final TextView textAuxSelection = dialog.findViewById(R.id.textViewAuxSelect);
        final ImageView imageAuxSelection = dialog.findViewById(R.id.imageViewAuxSelect);
        // Tags on the aux buttons are only ever set to Strings. A missing tag is shown as "", the
        // same tag opt0 writes.
        String selected = (String) button.getTag();
        if (selected == null) {
            selected = "";
        }
        textAuxSelection.setText(resources.getAuxName(selected));
        imageAuxSelection.setImageDrawable(ContextCompat.getDrawable(this, resources.getAuxIcon(selected)));
        Button cancel = dialog.findViewById(R.id.buttonCancel);
        Button done = dialog.findViewById(R.id.buttonDone);
        Button opt0 = dialog.findViewById(R.id.button0);
        Button opt1 = dialog.findViewById(R.id.button1);
        Button opt2 = dialog.findViewById(R.id.button2);
        Button opt3 = dialog.findViewById(R.id.button3);
        Button opt4 = dialog.findViewById(R.id.button4);
        Button opt5 = dialog.findViewById(R.id.button5);
        Button opt6 = dialog.findViewById(R.id.button6);
        Button opt7 = dialog.findViewById(R.id.button7);
        TextView warning = dialog.findViewById(R.id.textViewWarning);
        TextView textOption0 = dialog.findViewById(R.id.textViewAux0);
        TextView textOption1 = dialog.findViewById(R.id.textViewAux1);
        TextView textOption2 = dialog.findViewById(R.id.textViewAux2);
        TextView textOption3 = dialog.findViewById(R.id.textViewAux3);
        TextView textOption4 = dialog.findViewById(R.id.textViewAux4);
        TextView textOption5 = dialog.findViewById(R.id.textViewAux5);
        TextView textOption6 = dialog.findViewById(R.id.textViewAux6);
        TextView textOption7 = dialog.findViewById(R.id.textViewAux7);

        // Each option tap writes its fixed id to the button's tag at once and updates the preview.
        // opt0 writes "", which stands for no option. The button text waits for Done.
        opt0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button.setTag(""); //store the GUID of the option selected
                textAuxSelection.setText(getString(R.string.aux_name_0));
                imageAuxSelection.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.aux_0));
            }
        });

        opt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button.setTag("4492e4c1-1dc3-4df2-ab64-52560025c804"); //store the GUID of the option selected
                textAuxSelection.setText(getString(R.string.aux_name_1));
                imageAuxSelection.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.aux_1));
            }
        });

        opt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button.setTag("116ca748-dbd0-4173-bf9a-3008f0bb6ddc"); //store the GUID of the option selected
                textAuxSelection.setText(getString(R.string.aux_name_8));
                imageAuxSelection.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.left_sliding_door));
            }
        });

        opt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button.setTag("7bbe6d8d-9084-4139-96fe-40b02eb5534c"); //store the GUID of the option selected
                textAuxSelection.setText(getString(R.string.aux_name_9));
                imageAuxSelection.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.right_sliding_door));
            }
        });

        opt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button.setTag("f144206a-445a-451f-aa52-5751f92f0c11"); //store the GUID of the option selected
                textAuxSelection.setText(getString(R.string.aux_name_4));
                imageAuxSelection.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.defrost));
            }
        });


        opt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button.setTag("2d8a3141-aa66-42c9-b8bd-90d94aaf12f4"); //store the GUID of the option selected
                textAuxSelection.setText(getString(R.string.aux_name_11));
                imageAuxSelection.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.heated_seat));
            }
        });

        opt6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button.setTag("2bc44041-d9b7-40fb-b72f-95f87bdfd616"); //store the GUID of the option selected
                textAuxSelection.setText(getString(R.string.aux_name_12));
                imageAuxSelection.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.close_windows_icon));
            }
        });

        opt7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button.setTag("7e5bdc15-315e-481e-83aa-cf114d4e47e8"); //store the GUID of the option selected
                textAuxSelection.setText(getString(R.string.aux_name_13));
                imageAuxSelection.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.open_windows_icon));
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() fires the OnCancelListener, which restores the earlier tag. The back
                // key and a tap outside the dialog cancel it too.
                dialog.cancel();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done only copies the preview label, because the option tap has already written
                // the tag. dismiss() does not fire the cancel listener, so the new tag stays.
                button.setText(textAuxSelection.getText());
                dialog.dismiss();
            }
        });
    }

    /**
     * Deletes the vehicle on the server. On success it wipes the local vehicle table and the
     * stored preferences, then restarts at SplashActivity. An error code only shows a toast. An
     * AppException is logged, and loadingView then stays up until the 15-second timeout hides it.
     */
    private void cancelVehicleRegistration(String vehicleId) {
        CarStarterApi api = new CarStarterApi(this);
        try {
            api.deleteVehicle(vehicleId, new ResponseListener<Void>() {
                @Override
                public void onResponse(Response<Void> response) {
                    loadingView.hide();
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    buttonBack.setEnabled(true);
                    //continue normal registration cancel operation
                    vehicleDb.clearAll();  //clear all vehicles
                    // With -1 stored, onCreate finishes at once and onResume returns early, so
                    // this screen does not show the form again.
                    AppPreferences.getInstance().setInstalledSerialNumber(-1);
                    AppPreferences.getInstance().setAllSylelioVehicles(null);
                    AppPreferences.getInstance().setAllVehicles(null);
                    AppPreferences.getInstance().setFavoriteCar(null);
                    AppPreferences.getInstance().setLastCar(null);
                    finish();
                    startActivity(new Intent(RegisterActivity.this, SplashActivity.class));
                }

                @Override
                public void onCode(int code) {
                    loadingView.hide();
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    buttonBack.setEnabled(true);
                    Toast.makeText(RegisterActivity.this, R.string.service_not_found_error, Toast.LENGTH_LONG).show();
                }
            });
        } catch (AppException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches makes on demand when none are loaded, without blocking the UI thread, and returns at
     * the check below; the picker opens once the makes are in.
     */
    private void showMakePicker(final Button button) {
        // Makes are fetched on demand. The anonymous subclass calls super so makes is filled, then
        // reopens the picker unless the activity is finishing.
        if (makes == null || makes.size() < 1) {
            new MakesTask() {
                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    if (makes != null && makes.size() > 0 && !isFinishing()) {
                        showMakePicker(button);
                    }
                }
            }.execute();
        }

        if (makes == null || makes.size() < 1) {
            return;
        }

        // The map is keyed by name, so two makes with the same name collapse to the one read last.
        final Map<String, MakeJson> map = new HashMap<>();
        for (MakeJson make : makes) {
            map.put(make.getName(), make);
        }
        final String[] values = map.keySet().toArray(new String[map.size()]);
        // String's natural order puts capitals first, so "BMW","Audi","alfa" sorts to
        // "Audi","BMW","alfa".
        Arrays.sort(values);

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_list_dialog);
        dialog.show();

        final NumberPicker picker = dialog.findViewById(R.id.makePicker);
        picker.setMinValue(0);
        // The checks above ensure at least one value, so the max is at least 0.
        picker.setMaxValue(values.length - 1);
        // NumberPicker needs at least maxValue - minValue + 1 displayed values; max is set from
        // this same array, so the counts match.
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(false);

        Button cancel = dialog.findViewById(R.id.buttonCancel);
        Button done = dialog.findViewById(R.id.buttonDone);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker index selects a name in the sorted array, and the map turns that name
                // back into its MakeJson.
                button.setText(values[picker.getValue()]);
                dialog.dismiss();
                selectedMake = map.get(values[picker.getValue()]);
                // Clears the model and year with their lists, so the model picker shows an error
                // until ModelsTask fills models and isFormValid fails until a model and a year are
                // chosen again.
                years = null;
                selectedYear = null;
                models = null;
                selectedModel = null;
                modelButton.setText(getString(R.string.placeholder_model));
                yearButton.setText(getString(R.string.placeholder_year_selection));
                // ModelsTask reads the selectedMake set just above.
                new ModelsTask().execute();
            }
        });
    }

    private void showModelPicker(final Button button) {
        // An empty or missing list shows the validator error and opens no dialog.
        if (models == null || models.isEmpty()) {
            validator.showError();
            return;
        }
        // Models are keyed by name as in showMakePicker, so equal names collapse and the sort is
        // case-sensitive.
        final Map<String, ModelJson> map = new HashMap<>();
        for (ModelJson car : models) {
            map.put(car.getName(), car);
        }
        final String[] values = map.keySet().toArray(new String[map.size()]);
        Arrays.sort(values);

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_list_dialog);
        dialog.show();

        final NumberPicker picker = dialog.findViewById(R.id.makePicker);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(false);

        Button cancel = dialog.findViewById(R.id.buttonCancel);
        Button done = dialog.findViewById(R.id.buttonDone);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button.setText(values[picker.getValue()]);
                dialog.dismiss();
                selectedModel = map.get(values[picker.getValue()]);
                // Only the year is cleared; the models list stays so the model can be changed
                // again without a fetch.
                years = null;
                selectedYear = null;
                yearButton.setText(getString(R.string.placeholder_year_selection));
                // VehiclesTask captures the make and model set just above.
                new VehiclesTask().execute();
            }
        });
    }

    /**
     * Years are keyed by getYear() text and sorted in reverse string order. For four-digit
     * years this is newest first, e.g. "2019","2021","2020" becomes "2021","2020","2019".
     * Duplicate years collapse to one entry.
     */
    private void showYearPicker(final Button button) {
        if (years == null || years.isEmpty()) {
            validator.showError();
            return;
        }
        final Map<String, VehicleJson> map = new HashMap<>();
        for (VehicleJson year : years) {
            // Each year is keyed by its number as text, so two vehicles with the same year keep
            // only the one read last.
            map.put(Long.toString(year.getYear()), year);
        }
        final String[] values = map.keySet().toArray(new String[map.size()]);
        Arrays.sort(values, Collections.reverseOrder());
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_list_dialog);
        dialog.show();

        final NumberPicker picker = dialog.findViewById(R.id.makePicker);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(false);

        Button cancel = dialog.findViewById(R.id.buttonCancel);
        Button done = dialog.findViewById(R.id.buttonDone);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                button.setText(values[picker.getValue()]);
                dialog.dismiss();
                // A new year is not saved here. It is saved when its image arrives through
                // storeImage, or on Save.
                selectedYear = map.get(values[picker.getValue()]);
                // The task captures this new selectedYear when it is created.
                new VehicleImagesTask().execute();
            }
        });
    }

    /**
     * Refreshes the vehicle record from the server by serial number. It does nothing without a
     * current vehicle or a network connection.
     */
    private void fetchVehicleInfo() {
        if (currentVehicle == null) {
            return;
        }

        if (!AppUtils.isNetworkConnected(this)) {
            return;
        }

        VehiclesInformationRequest requestParams = new VehiclesInformationRequest();
        requestParams.serialNo = currentVehicle.getSerialNumber();
        ServicesApi servicesApi = new ServicesApi(this, 2);
        ServicesClient servicesClient = new ServicesClient(servicesApi);
        servicesClient.getVehicles(requestParams, new ResultCallback<VehiclesInformationResponse>() {

            @Override
            public void onSuccess(VehiclesInformationResponse response) {
                // Only status code 0 is handled; any other status or a null response is ignored
                // without a message.
                if (response != null && response.status != null && response.status.code == 0) {
                    if (response.result == null) {
                        // no match
                        return;
                    }
                    List<VehicleInformation> vehicleResults = response.result.vehiclesList;
                    if (vehicleResults == null) {
                        //no match
                        return;
                    }

                    // An empty result list is still stored in preferences, and currentVehicleInfo
                    // is looked up again by the installed serial.
                    if (vehicleResults.size() < 1) {
                        //no match
                        AppPreferences.getInstance().setAllSylelioVehicles(vehicleResults);
                        currentVehicleInfo = AppUtils.findVehicleInfoBySerial(AppPreferences.getInstance().getInstalledSerialNumber());
                        return;
                    }
                    AppPreferences.getInstance().setAllSylelioVehicles(vehicleResults);
                    currentVehicleInfo = AppUtils.findVehicleInfoBySerial(AppPreferences.getInstance().getInstalledSerialNumber());

                    // A single result is used as it is. With several, the current vehicle's serial
                    // picks one, and no match ends the refresh.
                    VehicleInformation vehicleInfo = vehicleResults.size() == 1 ? vehicleResults.get(0) : AppUtils.findVehicleInfoBySerial(currentVehicle.getSerialNumber());
                    if (vehicleInfo == null) {
                        return;
                    }

                    boolean isOwner = currentVehicle.isOwner();
                    // For the first option slot, an existing AuxOption gets the server's aux1 id.
                    // An empty slot gets a new option with the fixed id that the picker's second
                    // option also writes. The slot is used only when it exists.
                    int numAux = currentVehicle.getOptionsList().size();
                    if (numAux > 0) {
                        AuxOption currentOption = currentVehicle.getOptionsList().get(0).getAuxOption();
                        String optionId;
                        if (currentOption != null) {
                            optionId = vehicleInfo.aux1;
                        } else {
                            currentOption = new AuxOption();
                            optionId = "4492e4c1-1dc3-4df2-ab64-52560025c804";
                        }
                        currentOption.setOptionId(optionId);
                        currentVehicle.getOptionsList().get(0).setAuxOption(currentOption);
                    }

                    // The second slot follows the same rule, using aux2 and the same fixed default
                    // id.
                    if (currentVehicle.getOptionsList().size() > 1) {
                        AuxOption currentOption = currentVehicle.getOptionsList().get(1).getAuxOption();
                        String optionId;
                        if (currentOption != null) {
                            optionId = vehicleInfo.aux2;
                        } else {
                            currentOption = new AuxOption();
                            optionId = "4492e4c1-1dc3-4df2-ab64-52560025c804";
                        }
                        currentOption.setOptionId(optionId);
                        currentVehicle.getOptionsList().get(1).setAuxOption(currentOption);
                    }

                    // The server's name replaces the local one, and populateFromVehicle then
                    // copies it into the name field.
                    currentVehicle.setName(vehicleInfo.vehicleName);

                    // These locals shadow the fields of the same names. The fields change only
                    // when populateFromVehicle reads them back from the record written below.
                    MakeJson selectedMake = new MakeJson();
                    selectedMake.setKey(vehicleInfo.vehicleMake);
                    selectedMake.setName(vehicleInfo.makeName);
                    if (vehicleDb.getMakeJson(vehicleInfo.vehicleMake) == null) {
                        vehicleDb.insertMakeJson(selectedMake);
                    }

                    ModelJson selectedModel = new ModelJson();
                    selectedModel.setKey(vehicleInfo.vehicleModel);
                    selectedModel.setName(vehicleInfo.modelName);
                    selectedModel.setMake(selectedMake);
                    if (vehicleDb.getModelJson(vehicleInfo.vehicleModel) == null) {
                        vehicleDb.insertModelJson(selectedModel);
                    }

                    VehicleJson selectedYear = new VehicleJson();
                    // vehicleYear is both the VehicleJson key and the key of the cached vehicle row.
                    selectedYear.setKey(vehicleInfo.vehicleYear);
                    selectedYear.setYear(vehicleInfo.yearName);
                    selectedYear.setMake(selectedMake);
                    selectedYear.setModel(selectedModel);
                    if (vehicleDb.getVehicleJson(vehicleInfo.vehicleYear) == null) {
                        vehicleDb.insertVehicleJson(selectedYear);
                    }

                    // A record with no name counts as new: its name is set to the vehicle id, the
                    // same value passed to getVehicle, and it is inserted. Otherwise it is
                    // updated. saveLocalVehicle follows the same rule but also writes the image.
                    StoredVehicle storedVehicle = vehicleDb.getVehicle(currentVehicle.getId());
                    if (storedVehicle == null) {
                        storedVehicle = new StoredVehicle();
                    }
                    storedVehicle.setVehicleJson(selectedYear);
                    if (null == storedVehicle.getName()) {
                        storedVehicle.setName(currentVehicle.getId());
                        vehicleDb.insertVehicle(storedVehicle);
                    } else {
                        vehicleDb.updateVehicle(storedVehicle);
                    }
                    // Repopulating starts the four list and image tasks again for the selection
                    // from the server.
                    populateFromVehicle();
                }
            }

            // Errors are ignored, so the form keeps its local values.
            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * The form is valid when makes are loaded, the model and year buttons no longer show their
     * placeholder texts, and the name has text after trimming. For example, a name of three spaces
     * fails the trimmed-length check.
     */
    private boolean isFormValid() {
        if (makes == null || makes.isEmpty()) return false;
        if (modelButton.getText().toString().toLowerCase().equalsIgnoreCase(getString(R.string.placeholder_model).toLowerCase()))
            return false;
        if (yearButton.getText().toString().toLowerCase().equalsIgnoreCase(getString(R.string.placeholder_year_selection).toLowerCase()))
            return false;
        if (TextUtils.isEmpty(vehicleName.getText())) return false;
        if (TextUtils.isEmpty(vehicleName.getText()) || TextUtils.getTrimmedLength(vehicleName.getText().toString()) <= 0)
            return false;
        return true;
    }

    /**
     * Requires a non-null currentVehicle. selectedYear is written as it is, so a null there
     * replaces the stored selection.
     */
    private void saveLocalVehicle() {
        StoredVehicle storedVehicle = vehicleDb.getVehicle(currentVehicle.getId());
        if (storedVehicle == null) {
            storedVehicle = new StoredVehicle();
        }
        storedVehicle.setVehicleJson(selectedYear);
        if (imageBytes != null) {
            storedVehicle.setData(imageBytes);
        }
        // The name is set to the vehicle id, which populateFromVehicle and fetchVehicleInfo pass
        // to getVehicle.
        if (null == storedVehicle.getName()) {
            storedVehicle.setName(currentVehicle.getId());
            vehicleDb.insertVehicle(storedVehicle);
        } else {
            vehicleDb.updateVehicle(storedVehicle);
        }
    }

    /**
     * Sends the full registration to the services API. On success it saves locally and returns to
     * SplashActivity; on failure it shows an error and stays on the form.
     */
    private void saveVehicleToServer() {
        UpdateVehicleRequest requestParams = new UpdateVehicleRequest();

        // Without a full selection nothing is sent. The selection is saved locally and the loading
        // state cleared, but the screen stays open and waitingForResponse is unchanged.
        if (currentVehicle == null || selectedMake == null || selectedModel == null || selectedYear == null) {
            saveLocalVehicle();
            loadingView.hide();
            timeoutHandler.removeCallbacks(timeoutRunnable);
            buttonBack.setEnabled(true);
            return;
        }

        requestParams.vehicleName = currentVehicle.getName();
        // A tag can be null here, since onResume sets a tag only for a stored option and nothing
        // else sets one before the picker is used.
        requestParams.aux1 = (String) aux1Button.getTag();
        requestParams.aux2 = (String) aux2Button.getTag();
        requestParams.userId = AppPreferences.getInstance().getUserEmail();
        requestParams.vehicleId = currentVehicle.getId();
        requestParams.serialNo = currentVehicle.getSerialNumber();
        // The owner flag is sent as 1 or 0.
        requestParams.isOwner = currentVehicle.isOwner() ? 1 : 0;
        requestParams.makeId = (int) selectedMake.getKey();
        requestParams.modelId = (int) selectedModel.getKey();
        // The same getKey() value is sent as vehicleid in VehicleImagesTask.
        requestParams.yearId = (int) selectedYear.getKey();
        requestParams.appId = ProductVariant.getInstance().getAppName(this);
        requestParams.osType = "Android";
        // The version text comes from a format string resource with a fixed argument.
        requestParams.appVersion = getString(R.string.version_menu, "1.0.1");
        // choices 1 and 2 submit the default dealer code
        requestParams.dealerCode = (dealerCodeChoice == 1 || dealerCodeChoice == 2)
                ? "evostart2"
                : dealerCode.getText().toString().trim();
        ServicesApi servicesApi = new ServicesApi(this, 2);
        ServicesClient servicesClient = new ServicesClient(servicesApi);
        servicesClient.updateVehicle(requestParams, new ResultCallback<UpdateVehicleResponse>() {

            @Override
            public void onSuccess(UpdateVehicleResponse response) {
                // The loading state is cleared before the status is checked, so each branch below
                // leaves the back button enabled.
                loadingView.hide();
                timeoutHandler.removeCallbacks(timeoutRunnable);
                buttonBack.setEnabled(true);
                if (response != null && response.status != null && response.status.code == 0) {
                    // Clearing the flag lets back leave normally instead of deleting the
                    // registration.
                    waitingForResponse = false;
                    saveLocalVehicle();
                    Intent intent = new Intent(RegisterActivity.this, SplashActivity.class);
                    // The refresh flag is set before SplashActivity starts.
                    EvoStartApplication.refreshVehicles = true;
                    finish();
                    startActivity(intent);
                    return;
                }
                if (response != null && response.status != null
                        && (response.status.code == 110 || response.status.code == 112)) { // Dealer Code error
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                    builder.setMessage(getString(R.string.dealer_code_not_valid_message))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.continue_), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    dealerCodeChoice = 2; // submit with the default dealer code
                                    // The resend runs at once with choice 2, so the fixed default
                                    // code goes out. It does not show loadingView or arm the
                                    // timeout again.
                                    saveVehicleToServer(); // Continue to submit
                                }
                            })
                            .setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // Try again leaves the form open with choice 0, so the next
                                    // send uses the typed code.
                                    dealerCodeChoice = 0;
                                }
                            })
                    ;
                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                }

                // Any other status or a null response only shows the error toast; nothing is saved
                // locally on this branch.
                Toast.makeText(RegisterActivity.this, R.string.save_mmy_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Throwable error) {
                // The selection is still saved locally, so it survives a failed server call.
                Toast.makeText(RegisterActivity.this, R.string.save_mmy_error, Toast.LENGTH_LONG).show();
                loadingView.hide();
                timeoutHandler.removeCallbacks(timeoutRunnable);
                buttonBack.setEnabled(true);
                saveLocalVehicle();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Unless a registration is pending, back behaves as usual.
        if (!waitingForResponse) {
            super.onBackPressed();
            return;
        }
        loadingView.show();
        buttonBack.setEnabled(false);
        // The timeout hides the loading view after 15 seconds even if the delete call never
        // answers.
        timeoutHandler.postDelayed(timeoutRunnable, 15000);
        // Needs a non-null currentVehicle.
        cancelVehicleRegistration(currentVehicle.getId());
    }

    @Override
    public void onClick(View v) {
        // The Save button is missing here because it has its own listener.
        switch (v.getId()) {
            case R.id.imageButtonBack:
                onBackPressed();
                break;
            case R.id.buttonAux1:
            case R.id.buttonAux2:
                showAuxPicker((Button) v);
                break;
            case R.id.buttonMake:
                showMakePicker((Button) v);
                break;
            case R.id.buttonModel:
                showModelPicker((Button) v);
                break;
            case R.id.buttonYear:
                showYearPicker((Button) v);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        vehicleDb = DatabaseHelper.getInstance(this);
        // -1 finishes the activity, but finish() does not end onCreate, so the setup below still
        // runs on the closing screen.
        if (AppPreferences.getInstance().getInstalledSerialNumber() == -1) {
            finish();
        } else if (AppPreferences.getInstance().getInstalledSerialNumber() == -2) {
            // clear all sharedpreferences stored variables
            AppPreferences.getInstance().setInstalledSerialNumber(-1);
            AppPreferences.getInstance().setAllSylelioVehicles(null);
            AppPreferences.getInstance().setAllVehicles(null);
            AppPreferences.getInstance().setFavoriteCar(null);
            AppPreferences.getInstance().setLastCar(null);

            // In the -2 branch the stored state is reset to -1 and this dialog closes the screen.
            // The early return skips all button wiring.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.stop_installation_and_exit_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
            ;
            AlertDialog alert = builder.create();
            alert.show();
            return;
        } else {
            // The vehicle and its server info are found by the installed serial, replacing any
            // vehicle passed to start().
            currentVehicle = AppUtils.findVehicleBySerial(AppPreferences.getInstance().getInstalledSerialNumber());
            currentVehicleInfo = AppUtils.findVehicleInfoBySerial(AppPreferences.getInstance().getInstalledSerialNumber());
        }
        TextView registerTitle = findViewById(R.id.textViewTitle);
        makeButton = findViewById(R.id.buttonMake);
        modelButton = findViewById(R.id.buttonModel);
        yearButton = findViewById(R.id.buttonYear);
        aux1Button = findViewById(R.id.buttonAux1);
        aux2Button = findViewById(R.id.buttonAux2);
        saveButton = findViewById(R.id.buttonSave);
        buttonBack.setOnClickListener(this);
        makeButton.setOnClickListener(this);
        modelButton.setOnClickListener(this);
        yearButton.setOnClickListener(this);
        aux1Button.setOnClickListener(this);
        aux2Button.setOnClickListener(this);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFormValid()) {
                    // Each tap starts from choice 0, so an earlier Continue or rejection does not
                    // carry over.
                    dealerCodeChoice = 0;
                    // An empty or whitespace-only code asks for confirmation first. Continue sets
                    // choice 1 and submits; Cancel leaves the form open.
                    if (TextUtils.isEmpty(dealerCode.getText().toString()) || dealerCode.getText().toString().trim().isEmpty()) {
                        // Dealer code was empty, suggest using default code or continue
                        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
                        builder.setMessage(getString(R.string.dealer_code_empty_message))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.continue_), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        dealerCodeChoice = 1;
                                        submitRegistration();
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        dealerCodeChoice = 0;
                                    }
                                })
                        ;
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        submitRegistration();
                    }
                } else {
                    // An invalid form shows the validator's message and sends nothing.
                    validator.showFormError();
                }
            }
        });
        // The local record fills the form first; the server refresh that follows can overwrite it
        // and fill it again.
        populateFromVehicle();
        fetchVehicleInfo();  // populate vehicle info from the server
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns early after onCreate's -1 branch, because that activity is already finishing.
        if (AppPreferences.getInstance().getInstalledSerialNumber() == -1) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.INTERNET)) {
                // The permission is requested only when no rationale is due. The rest of onResume
                // runs either way.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, 999);
            }
        } else {
            if (AppUtils.isNetworkConnected(this)) {
                // The make list is fetched again on every resume, replacing makes.
                new MakesTask().execute();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.no_network_connection))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.button_connect), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                                Intent networkSettings = new Intent(Intent.ACTION_MAIN, null);
                                networkSettings.addCategory(Intent.CATEGORY_LAUNCHER);
                                // Network settings open by naming the system Settings Wi-Fi
                                // screen's component directly, in a new task.
                                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                                networkSettings.setComponent(cn);
                                networkSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(networkSettings);
                            }
                        })
                        .setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                                // Quit finishes this screen and opens SplashActivity.
                                Intent intent = new Intent(RegisterActivity.this, SplashActivity.class);
                                finish();
                                startActivity(intent);
                            }
                        })
                ;
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        AuxResources resources = new AuxResources(this);
        // currentVehicle's options list must hold at least two entries here, since both are read
        // without checks.
        AuxOption aux1 = currentVehicle.getOptionsList().get(0).getAuxOption();
        AuxOption aux2 = currentVehicle.getOptionsList().get(1).getAuxOption();
        // An empty slot shows the no-option label and leaves the tag as it is, which is null
        // unless the picker already set it.
        if (aux1 == null) {
            aux1Button.setText(getString(R.string.aux_name_0));
        } else {
            String selected = aux1.getOptionId();
            aux1Button.setText(resources.getAuxName(selected));
            aux1Button.setTag(aux1.getOptionId());
        }
        if (aux2 == null) {
            aux2Button.setText(R.string.aux_name_0);
        } else {
            String selected = aux2.getOptionId();
            aux2Button.setText(resources.getAuxName(selected));
            aux2Button.setTag(aux2.getOptionId());
        }
        // Only owners see and change the aux options; submitRegistration sends them only for
        // owners.
        if (currentVehicle.isOwner()) {
            aux1Layout.setVisibility(View.VISIBLE);
            aux2Layout.setVisibility(View.VISIBLE);
        } else {
            aux1Layout.setVisibility(View.GONE);
            aux2Layout.setVisibility(View.GONE);
        }
    }

    /**
     * Submits the form. It shows loadingView, disables back and arms the 15-second timeout, then
     * sends the vehicle settings. The rest runs right after that call without waiting for its
     * answer. Owners then send their aux options and save once those answer; non-owners save at
     * once.
     */
    void submitRegistration() {
        loadingView.show();
        buttonBack.setEnabled(false);
        timeoutHandler.postDelayed(timeoutRunnable, 15000);
        // The trimmed name is set before getVehicleQuery() builds the settings and before
        // saveVehicleToServer reads getName().
        currentVehicle.setName(vehicleName.getText().toString().trim());
        VehicleSettings settings = currentVehicle.getVehicleQuery();
        CarStarterApi carService = new CarStarterApi(this);
        try {
            carService.updateVehicle(settings, new ResponseListener<Void>() {
                @Override
                public void onResponse(Response<Void> response) {
                }

                @Override
                public void onCode(int code) {
                    // An error code shows a mismatch toast only to non-owners.
                    if (!currentVehicle.isOwner()) {
                        Toast.makeText(RegisterActivity.this, R.string.does_not_match, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (AppException e) {
            e.printStackTrace();
        }
        if (currentVehicle.isOwner()) {
            List<String> options = new ArrayList<>();
            // The option ids come from the aux button tags, so the list can hold "" or null
            // entries.
            options.add((String) aux1Button.getTag());
            options.add((String) aux2Button.getTag());
            AuxiliaryOptionsRequest auxRequest = new AuxiliaryOptionsRequest();
            auxRequest.setVehicleId(currentVehicle.getId());
            auxRequest.setAuxiliaryOptions(options);
            CarStarterApi optionsService = new CarStarterApi(this);
            try {
                optionsService.updateVehicleOptions(auxRequest, new ResponseListener<Void>() {
                    @Override
                    public void onResponse(Response<Void> response) {
                        // After the options are accepted, the record is saved locally and then on
                        // the server.
                        saveLocalVehicle();
                        saveVehicleToServer();
                    }

                    @Override
                    public void onCode(int code) {
                        // Rejected options still lead to the server save; its own paths then save
                        // locally.
                        saveVehicleToServer();
                    }
                });
            } catch (AppException e) {
                // When the options call cannot be made, the loading state is cleared and nothing
                // is saved.
                loadingView.hide();
                timeoutHandler.removeCallbacks(timeoutRunnable);
                buttonBack.setEnabled(true);
                e.printStackTrace();
            }
        } else {
            saveLocalVehicle();
            saveVehicleToServer();
        }
    }
    /**
     * Only restores the UI: it hides loadingView and re-enables back. It does not cancel a request
     * in flight. Each completion path removes it from timeoutHandler first.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            loadingView.hide();
            buttonBack.setEnabled(true);
        }
    };
    /**
     * Bound to the main looper, so timeoutRunnable touches views on the UI thread. Both fields are
     * set when the instance is built, before onCreate runs.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper());

}
