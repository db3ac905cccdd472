/*
 * Wraps each remote account and vehicle operation in an HttpRequestThread and sends it through
 * execute, which picks the server, runs the request and maps the returned status code to a
 * listener call, a toast or a retry. Authenticated calls read the static session credentials, so
 * setSession must have been called before them, or they throw AppException before any request is
 * built. Server choice depends on an app-level setting plus a process-wide fallback window. A 302
 * reply or a transport error can open a 60-second window on the second server, shared by every
 * instance through the static expiry field. Results reach the caller only through the
 * ResponseListener passed to each method.
 */
package com.sylelio.es2installer;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

import com.sylelio.es2installer.exception.AppException;
import com.sylelio.es2installer.request.AuxiliaryOptionsRequest;
import com.sylelio.es2installer.request.BasicCredentials;
import com.sylelio.es2installer.request.CarCommandRequest;
import com.sylelio.es2installer.request.ChangePasswordRequest;
import com.sylelio.es2installer.request.DeviceRegistrationRequest;
import com.sylelio.es2installer.request.EmailRequest;
import com.sylelio.es2installer.request.RegistrationRequest;
import com.sylelio.es2installer.request.UserDetailsRequest;
import com.sylelio.es2installer.request.VehicleSettings;
import com.sylelio.es2installer.api2.BooleanResponse;
import com.sylelio.es2installer.api2.CarCommandResponse;
import com.sylelio.es2installer.api2.LoginResponse;
import com.sylelio.es2installer.api2.PlaceholderResponse;
import com.sylelio.es2installer.api2.RegisterVehicleResponse;
import com.sylelio.es2installer.api2.Response;
import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.api2.StringResponse;
import com.sylelio.es2installer.api2.UserResponse;
import com.sylelio.es2installer.api2.VehicleAuthorizationListResponse;
import com.sylelio.es2installer.api2.VehicleListResponse;
import com.sylelio.es2installer.services.models.CarCommand;
import com.sylelio.es2installer.services.models.Login;
import com.sylelio.es2installer.services.models.RegisterVehicleResult;
import com.sylelio.es2installer.services.models.User;
import com.sylelio.es2installer.services.models.Vehicle;
import com.sylelio.es2installer.services.models.VehicleAuthorization;
import com.sylelio.es2installer.util.NetworkUtils;

import org.json.JSONObject;

import java.util.List;

import timber.log.Timber;

/**
 * Instances hold an Activity for context, toasts and app settings, while the session and the
 * fallback deadline are static and so shared by all instances.
 */
public class CarStarterApi {

    /**
     * Credentials for every authenticated call; null means no session, and each method that needs
     * it throws AppException instead of sending a request.
     */
    private static BasicCredentials session;

    /**
     * Deadline in elapsedRealtime milliseconds for fallback mode; starting at 0 keeps fallback
     * off, since that clock counts up from boot and is unaffected by wall-clock changes.
     */
    private static Long fallbackExpiry = 0L;

    // Settings 1 and 2 pin a server; otherwise the second server is used while fallback is active
    private synchronized String getBaseUrl() {
        // The setting is read on every call rather than cached, so a settings change applies to
        // the next request.
        int websiteToUse = ((EvoStartApplication) activity.getApplication()).getWebsiteToUse();
        Timber.d(String.format("The WebsiteToUse is (%d).", websiteToUse));
        switch (websiteToUse) {
            case 1:
                return "https://api1.backend.example:4443/v2.7/";
            case 2:
                return "https://api2.backend.example:4443/v2.7/";
            default:
                // Any setting other than 1 or 2 lands here, for example with fallbackExpiry at
                // 130000 and the clock at 100000, the second server is returned; once the clock
                // passes 130000 it reverts to the first.
                return !isFallbackActive() ? "https://api1.backend.example:4443/v2.7/"
                        : "https://api2.backend.example:4443/v2.7/";
        }
    }

    /**
     * The comparison is inclusive, so the window is still active at the exact expiry millisecond;
     * public and static, so it can be checked without an instance.
     */
    public static synchronized boolean isFallbackActive() {
        return SystemClock.elapsedRealtime() <= fallbackExpiry;
    }

    /**
     * Only shows a short toast; it calls no listener.
     */
    private void showMustUpdate() {
        Toast.makeText(activity, R.string.must_update, Toast.LENGTH_SHORT).show();
    }

    // Switches to the fallback server for 60 s; false if a server is pinned or fallback is already active
    private synchronized boolean enableFallback() {
        // With settings 1 and 2, fallback is never entered, so a failure against a pinned server
        // goes straight to the error path in the callers.
        switch (((EvoStartApplication) activity.getApplication()).getWebsiteToUse()) {
            case 1:
            case 2:
                return false;
            default:
                // Refusing while active means a second failure inside the window does not extend
                // it; the caller then reports service unavailable, so at most one retry is started
                // per window.
                if (isFallbackActive())
                    return false;

                // Example: at elapsed time 500000 the window ends at 560000.
                fallbackExpiry = SystemClock.elapsedRealtime() + 60000L;
                Timber.d(String.format("Fallback mode enabled for %d seconds.", 60000));
                return true;
        }
    }

    /**
     * Used for network checks, toasts, resources and the application object that holds the
     * settings.
     */
    private Activity activity;

    public CarStarterApi(Activity activity) {
        this.activity = activity;
    }

    /**
     * Connectivity is checked first, and the base URL is set on the request just before it runs,
     * so it reflects the fallback state at that moment.
     */
    public <T> void execute(final HttpRequestThread request, final ResponseListener<T> listener) {
        if (!NetworkUtils.isConnected(activity)) {
            Toast.makeText(activity, R.string.no_network_connection, Toast.LENGTH_SHORT).show();
            // With no connection, no request is sent and the listener gets 302, the same code used
            // when the service is unreachable.
            listener.onCode(302);
            return;
        }

        request.setBaseUrl(getBaseUrl());
        // The callback handles one attempt; each outcome that passes the activity check ends by
        // calling notify on the request object, waking a thread waiting on that monitor.
        request.execute(activity, new HttpRequestThread.ResponseCallback<T>() {
            @Override
            public void onResponse(Response response) {
                if (activity == null) {
                    return;
                }

                int code = response.getCode();
                // 302 triggers fallback, 404 only shows the update toast, 400, 401, 410 and 500 go
                // to onCode, and any other code, including 200, passes the whole Response to
                // onResponse.
                switch (code) {
                    case 302:
                        if (enableFallback()) {
                            // The URL is re-read after enableFallback so that it picks up the
                            // second server. The listener is not called here, and the request is
                            // only marked for a retry.
                            request.setBaseUrl(getBaseUrl());
                            request.setRetry(true);
                        } else {
                            Toast.makeText(activity, R.string.service_unavailable, Toast.LENGTH_SHORT).show();
                            listener.onCode(code);
                        }
                        break;
                    case 404:
                        // No listener callback happens for 404.
                        showMustUpdate();
                        break;
                    case 410:
                    case 500:
                    case 400:
                    case 401:
                        listener.onCode(code);
                        break;
                    default:
                        listener.onResponse(response);
                }

                // notify must be called while holding the request's monitor, or Java throws
                // IllegalMonitorStateException.
                synchronized (request) {
                    request.notify();
                }
            }

            @Override
            public void onError(Exception e) {
                if (activity == null) {
                    return;
                }

                // A transport error follows the same fallback rule as a 302 reply; when fallback
                // cannot be enabled, it is reported to the listener as 302, so callers see one
                // code for both cases.
                if (!enableFallback()) {
                    Toast.makeText(activity, R.string.service_unavailable, Toast.LENGTH_SHORT).show();
                    listener.onCode(302);
                } else {
                    request.setBaseUrl(getBaseUrl());
                    request.setRetry(true);
                }

                synchronized (request) {
                    request.notify();
                }
            }
        });
    }

    public static BasicCredentials getSession() {
        return session;
    }

    /**
     * Replacing the session affects every later authenticated call on every instance and thread.
     */
    public static void setSession(BasicCredentials value) {
        session = value;
    }

    /**
     * Builds the auth value from the given credentials, not the stored session, so it works before
     * setSession; it does not store them itself.
     */
    public void login(BasicCredentials credentials, ResponseListener<Login> listener) {
        String authValue = credentials.toBasicAuthValue();
        LoginResponse response = new LoginResponse();
        HttpRequestThread request = new HttpRequestThread("", response, "DataService.svc/Login", authValue, HttpRequestThread.HttpMethod.Get);
        execute(request, listener);
    }

    /**
     * Throws before any network work when no session is set; the same check opens each
     * authenticated method below.
     */
    public void fetchUser(ResponseListener<User> listener) throws AppException {
        if (session == null) {
            throw new AppException();
        }

        String authValue = session.toBasicAuthValue();
        UserResponse response = new UserResponse();
        HttpRequestThread request = new HttpRequestThread("", response, "DataService.svc/User", authValue, HttpRequestThread.HttpMethod.Get);
        execute(request, listener);
    }

    /**
     * Unauthenticated: an empty auth value is passed, and the POST body is the registration's
     * JSON.
     */
    public void createUser(RegistrationRequest registration, ResponseListener<String> listener) {
        String record = registration.toJson();
        StringResponse response = new StringResponse();
        HttpRequestThread request = new HttpRequestThread(record, response, "AccountService.svc/CreateUser", "", HttpRequestThread.HttpMethod.Post);
        execute(request, listener);
    }

    /**
     * Also sent with an empty auth value; the PlaceholderResponse pairs with a Void listener, so
     * success carries no typed value.
     */
    public void sendTemporaryPassword(EmailRequest email, ResponseListener<Void> listener) {
        String record = email.toJson();
        PlaceholderResponse response = new PlaceholderResponse();
        HttpRequestThread request = new HttpRequestThread(record, response, "AccountService.svc/SendTemporaryPassword", "", HttpRequestThread.HttpMethod.Post);
        execute(request, listener);
    }

    /**
     * Authenticated POST with the request's JSON as body; the same shape repeats in the update
     * methods below, differing only in path and body.
     */
    public void changePassword(ChangePasswordRequest changePassword, ResponseListener<Void> listener) throws AppException {
        if (session == null) {
            throw new AppException();
        }

        String authValue = session.toBasicAuthValue();
        String record = changePassword.toJson();
        PlaceholderResponse response = new PlaceholderResponse();
        HttpRequestThread request = new HttpRequestThread(record, response, "DataService.svc/ChangePassword", authValue, HttpRequestThread.HttpMethod.Post);
        execute(request, listener);
    }

    public void updateUser(UserDetailsRequest userDetails, ResponseListener<Void> listener) throws AppException {
        if (session == null) {
            throw new AppException();
        }

        String authValue = session.toBasicAuthValue();
        String record = userDetails.toJson();
        PlaceholderResponse response = new PlaceholderResponse();
        HttpRequestThread request = new HttpRequestThread(record, response, "DataService.svc/UpdateUser", authValue, HttpRequestThread.HttpMethod.Post);
        execute(request, listener);
    }

    public void updateRegistration(DeviceRegistrationRequest registrationIdAndLanguage, ResponseListener<Void> listener) throws AppException {
        if (session == null) {
            throw new AppException();
        }

        String authValue = session.toBasicAuthValue();
        String record = registrationIdAndLanguage.toJson();
        PlaceholderResponse response = new PlaceholderResponse();
        HttpRequestThread request = new HttpRequestThread(record, response, "DataService.svc/UpdateRegistrationIdAndLanguage", authValue, HttpRequestThread.HttpMethod.Post);
        execute(request, listener);
    }

    public void updateVehicleOptions(AuxiliaryOptionsRequest options, ResponseListener<Void> listener) throws AppException {
        if (session == null) {
            throw new AppException();
        }

        String authValue = session.toBasicAuthValue();
        String record = options.toJson();
        PlaceholderResponse response = new PlaceholderResponse();
        HttpRequestThread request = new HttpRequestThread(record, response, "CarStarterService.svc/UpdateVehicleOptions", authValue, HttpRequestThread.HttpMethod.Post);
        execute(request, listener);
    }

    public void sendCarCommand(CarCommandRequest command, ResponseListener<CarCommand> listener) throws AppException {
        if (session == null) {
            throw new AppException();
        }

        String authValue = session.toBasicAuthValue();
        String record = command.toJson();
        CarCommandResponse response = new CarCommandResponse();
        HttpRequestThread request = new HttpRequestThread(record, response, "CarStarterService.svc/SendCarCommand", authValue, HttpRequestThread.HttpMethod.Post);
        // getCommandTimeout is multiplied by 1000, so it is read as seconds: a setting of 30 gives
        // a 30000 ms timeout. Among the methods here, only this one sets a timeout.
        request.setTimeoutMs(((EvoStartApplication) activity.getApplication()).getCommandTimeout() * 1000);
        execute(request, listener);
    }

    public void updateVehicle(VehicleSettings vehicle, ResponseListener<Void> listener) throws AppException {
        if (session == null) {
            throw new AppException();
        }

        String authValue = session.toBasicAuthValue();
        String record = vehicle.toJson();
        PlaceholderResponse response = new PlaceholderResponse();
        HttpRequestThread request = new HttpRequestThread(record, response, "CarStarterService.svc/UpdateVehicle", authValue, HttpRequestThread.HttpMethod.Post);
        execute(request, listener);
    }

    public void deleteVehicle(String vehicleId, ResponseListener<Void> listener) throws AppException {
        if (session == null) {
            throw new AppException();
        }

        String authValue = session.toBasicAuthValue();
        PlaceholderResponse response = new PlaceholderResponse();
        // vehicleId is appended to the path without encoding, so it must already be a valid path
        // segment; the same holds for the other id-based calls below.
        HttpRequestThread request = new HttpRequestThread("", response, "CarStarterService.svc/DeleteVehicle/" + vehicleId, authValue, HttpRequestThread.HttpMethod.Get);
        execute(request, listener);
    }

    public void getAllVehicles(ResponseListener<List<Vehicle>> listener) throws AppException {
        if (session == null) {
            throw new AppException();
        }

        String authValue = session.toBasicAuthValue();
        VehicleListResponse response = new VehicleListResponse();
        ProductVariant productVariant = ProductVariant.getInstance();
        String appName = productVariant.getAppName(activity);
        String lang = activity.getResources().getString(R.string.language);
        // The path carries the variant's app name and the localized language string, giving
        // GetAllVehicles/<appName>?lang=<language>.
        HttpRequestThread request = new HttpRequestThread("", response, "CarStarterService.svc/GetAllVehicles/" + appName + "?lang=" + lang, authValue, HttpRequestThread.HttpMethod.Get);
        execute(request, listener);
    }

    public void generateAccessVoucher(String vehicleId, ResponseListener<String> listener) throws AppException {
        if (session == null) {
            throw new AppException();
        }

        String authValue = session.toBasicAuthValue();
        StringResponse response = new StringResponse();
        HttpRequestThread request = new HttpRequestThread("", response, "CarStarterService.svc/GenerateAccessAutorizationVoucher/" + vehicleId, authValue, HttpRequestThread.HttpMethod.Get);
        execute(request, listener);
    }

    public void generateTransferVoucher(String vehicleId, ResponseListener<String> listener) throws AppException {
        if (session == null) {
            throw new AppException();
        }

        String authValue = session.toBasicAuthValue();
        StringResponse response = new StringResponse();
        HttpRequestThread request = new HttpRequestThread("", response, "CarStarterService.svc/GenerateTransfertAutorizationVoucher/" + vehicleId, authValue, HttpRequestThread.HttpMethod.Get);
        execute(request, listener);
    }

    public void getVehicleAuthorizations(String vehicleId, ResponseListener<List<VehicleAuthorization>> listener) throws AppException {
        if (session == null) {
            throw new AppException();
        }

        String authValue = session.toBasicAuthValue();
        VehicleAuthorizationListResponse response = new VehicleAuthorizationListResponse();
        HttpRequestThread request = new HttpRequestThread("", response, "CarStarterService.svc/GetVehicleAuthorizations/" + vehicleId, authValue, HttpRequestThread.HttpMethod.Get);
        execute(request, listener);
    }

    public void getCarStatus(String vehicleId, ResponseListener<Boolean> listener) throws AppException {
        if (session == null) {
            throw new AppException();
        }

        String authValue = session.toBasicAuthValue();
        BooleanResponse response = new BooleanResponse();
        HttpRequestThread request = new HttpRequestThread("", response, "CarStarterService.svc/GetCarStatus/" + vehicleId, authValue, HttpRequestThread.HttpMethod.Get);
        execute(request, listener);
    }

    public void registerVehicle(String autorizationCode, ResponseListener<RegisterVehicleResult> listener) throws AppException {
        if (session == null) {
            throw new AppException();
        }

        String authValue = session.toBasicAuthValue();
        RegisterVehicleResponse response = new RegisterVehicleResponse();
        // JSONObject.quote escapes and wraps the code in quotes, so a code of A1 gives
        // {"authorizationCode":"A1"} and a code containing a quote still yields valid JSON.
        HttpRequestThread request = new HttpRequestThread("{\"authorizationCode\":" + JSONObject.quote(autorizationCode) + "}", response, "CarStarterService.svc/RegisterVehicle", authValue, HttpRequestThread.HttpMethod.Post);
        execute(request, listener);
    }

    public void revokeVehicleAuthorization(String vehicleId, ResponseListener<Void> listener) throws AppException {
        if (session == null) {
            throw new AppException();
        }

        String authValue = session.toBasicAuthValue();
        PlaceholderResponse response = new PlaceholderResponse();
        // GET with an empty body; the id in the path selects the vehicle and the Void listener
        // receives no value on success.
        HttpRequestThread request = new HttpRequestThread("", response, "CarStarterService.svc/RevokeVehicleAuthorization/" + vehicleId, authValue, HttpRequestThread.HttpMethod.Get);
        execute(request, listener);
    }

}
