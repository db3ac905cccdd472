/*
 * Tests code activation and the installed-vehicle form. openActivation reaches PreRegisterActivity
 * through the garage's add button. submit and type enter a code, and next waits until a newer
 * dialog or toast is the latest. install chains login, activation and acceptance of the dialog,
 * then builds RegisterActivity from the intent it started. The form loads its make, model and year
 * catalogue in AsyncTasks; some tests hold those tasks through
 * ShadowPausedAsyncTask.overrideExecutor to control when each one runs. After each test,
 * resetInstallation clears the static RegisterActivity.waitingForResponse and lets queued
 * catalogue tasks finish.
 */
package com.sylelio.es2installer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.sylelio.es2installer.AppTestCase;
import com.sylelio.es2installer.EvoStartApplication;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.store.AppPreferences;
import com.sylelio.es2installer.store.DatabaseHelper;
import com.sylelio.es2installer.store.StoredVehicle;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

import standin.StandInServer;

public class InstallerJobsTest extends AppTestCase {

    /**
     * The aux option id expected on the server after the fourth button of the first aux dialog is
     * chosen and confirmed.
     */
    private static final String DEFROST = "f144206a-445a-451f-aa52-5751f92f0c11";
    /**
     * The option id placed in the first aux slot of vehicle-1004 and expected back as buttonAux1's
     * tag.
     */
    private static final String HEATED_SEAT = "2d8a3141-aa66-42c9-b8bd-90d94aaf12f4";

    @After
    public void resetInstallation() {
        // The static survives between tests in the same process, so each test starts with it
        // cleared.
        RegisterActivity.waitingForResponse = false;
        // The form's catalogue tasks run one after another (and may start one more): they end in their own test.
        for (int round = 0; round < 2; round++) {
            // A no-op task on the serial executor finishes only after every task queued before it
            // has run.
            FutureTask<Void> last = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(last);
            waitFor(last::isDone);
        }
    }

    /** Opens the activation screen as the garage's add button does. */
    private static PreRegisterActivity openActivation() {
        // Built with no intent, as only its add button is needed.
        GarageActivity garage = Robolectric.buildActivity(GarageActivity.class).setup().get();
        garage.findViewById(R.id.buttonGarageAdd).performClick();
        Intent intent = shadowOf(garage).getNextStartedActivity();
        assertEquals(PreRegisterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PreRegisterActivity.class, intent).setup().get();
    }

    /** Runs the action, then the main looper until something newer than before is latest. */
    private static <T> T next(Supplier<T> latest, Runnable action) {
        T before = latest.get();
        action.run();
        // The check compares by reference, so a new dialog or toast counts even if it looks like
        // the old one; a null before also counts as changed once anything appears.
        waitFor(() -> latest.get() != null && latest.get() != before);
        return latest.get();
    }

    private static void type(PreRegisterActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.editTextActivationCode)).setText(code);
        activity.findViewById(R.id.buttonSave).performClick();
    }

    private static AlertDialog submit(PreRegisterActivity activity, String code) {
        // Waits until the save has produced a newer alert dialog and returns it.
        return (AlertDialog) next(ShadowAlertDialog::getLatestAlertDialog, () -> type(activity, code));
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the click posted, such as starting the next activity, before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Activates a code as the owner and accepts the dialog: the vehicle form's controller. */
    private static ActivityController<RegisterActivity> install(String code) {
        logIn("owner@example.com", "secret1");
        // A normal permission: a device grants it at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        PreRegisterActivity activity = openActivation();
        // Accepting the activation dialog starts the vehicle form, whose intent is taken below.
        click(submit(activity, code), DialogInterface.BUTTON_POSITIVE);
        return Robolectric.buildActivity(RegisterActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    private static DatabaseHelper database() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Picks a value in one of the form's NumberPicker dialogs. */
    private static void pick(RegisterActivity activity, int button, String value) {
        activity.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.makePicker);
        // Chooses by displayed label: the value set is the label's position in the list, which
        // matches the picker's value when its range starts at 0.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(value));
        dialog.findViewById(R.id.buttonDone).performClick();
    }

    @Test
    public void activatesModuleWithCode() {
        logIn("owner@example.com", "secret1");
        PreRegisterActivity activity = openActivation();
        // Spaces and dashes are stripped, so " 100-100 100 " is sent as "100100100" to both
        // codeValidation and RegisterVehicle.
        AlertDialog dialog = submit(activity, " 100-100 100 ");

        assertEquals(activity.getString(R.string.installer_mode_activated), shadowOf(dialog).getTitle());
        assertEquals("100100100", StandInServer.received("codeValidation").getAsJsonObject().get("initializationCode").getAsString());
        assertEquals("100100100", StandInServer.received("RegisterVehicle").getAsJsonObject().get("authorizationCode").getAsString());
        // Activation stores the unit's serial number, 1001, and makes vehicle-1001 the account's
        // default.
        assertEquals(1001, AppPreferences.getInstance().getInstalledSerialNumber());
        assertEquals("vehicle-1001", StandInServer.account("owner@example.com").get("DefaultVehicle").getAsString());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Accepting marks the form as waiting for a response, closes this screen and starts
        // RegisterActivity.
        assertTrue(RegisterActivity.waitingForResponse);
        assertTrue(activity.isFinishing());
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedCodesShowTheirMessages() {
        logIn("owner@example.com", "secret1");
        PreRegisterActivity activity = openActivation();
        // Each pair holds a code and the toast it should produce; two refusal kinds share one
        // message.
        String[][] refusals = {{"300300301", activity.getString(R.string.AddVehicleTableViewController_alert_refused_message)},
                {"300300300", activity.getString(R.string.AddVehicleTableViewController_alert_refused_message)},
                {"300300302", activity.getString(R.string.AddVehicleTableViewController_alert_expired_message)},
                {"100300300", activity.getString(R.string.AddVehicleTableViewController_alert_already_used_message)},
                {"123456789", activity.getString(R.string.AddVehicleTableViewController_alert_unknown_message)}};
        for (String[] refusal : refusals) {
            next(ShadowToast::getLatestToast, () -> type(activity, refusal[0]));
            // The code is used as the assertion message, so a failure names the code that got the
            // wrong toast.
            assertEquals(refusal[0], refusal[1], ShadowToast.getTextOfLatestToast());
        }

        AlertDialog wrongApp = submit(activity, "200100100");
        // A code for another app opens a dialog whose title names that app.
        assertEquals(activity.getString(R.string.AddVehicleTableViewController_alert_wrongapp_title, "Commando"), shadowOf(wrongApp).getTitle());

        // " - " strips to nothing, so a toast appears at once with the refused title, and no
        // serial is stored.
        type(activity, " - ");
        assertEquals(activity.getString(R.string.AddVehicleTableViewController_alert_refused_title), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, AppPreferences.getInstance().getInstalledSerialNumber());
    }

    @Test
    public void allowsAnotherTryAfterVehicleListFails() {
        logIn("owner@example.com", "secret1");
        PreRegisterActivity activity = openActivation();
        // Changing the password makes the vehicle list fetch after activation fail.
        StandInServer.account("owner@example.com").addProperty("Password", "changed elsewhere");
        type(activity, "100100100");
        // The back button is enabled again when the failed attempt ends, and save is then usable
        // for another try.
        waitFor(() -> activity.findViewById(R.id.imageButtonBack).isEnabled());
        assertTrue(activity.findViewById(R.id.buttonSave).isEnabled());
    }

    @Test
    public void callsSupportAfterCodeRefusedByProvider() {
        logIn("owner@example.com", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        PreRegisterActivity activity = openActivation();
        AlertDialog dialog = submit(activity, "100400400");

        // A code refused by the provider is never registered; the dialog only offers a support
        // call.
        assertNull(StandInServer.received("RegisterVehicle"));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + activity.getString(R.string.phone_orbit), call.getDataString());
    }

    @Test
    public void describesAndSavesInstalledVehicle() {
        RegisterActivity activity = install("100100100").get();
        // The form needs the cached makes and the list of vehicles before it can be used.
        waitFor(() -> database().getMakeJson(1) != null && AppPreferences.getInstance().getAllSylelioVehicles() != null);
        // Model and year show placeholders until a make is picked.
        assertEquals(activity.getString(R.string.placeholder_model), ((Button) activity.findViewById(R.id.buttonModel)).getText().toString());
        assertEquals(activity.getString(R.string.placeholder_year_selection), ((Button) activity.findViewById(R.id.buttonYear)).getText().toString());
        pick(activity, R.id.buttonMake, "Ford");
        // Picking a make loads its models in the background; model key 12 must be cached before a
        // model can be picked.
        waitFor(() -> database().getModelJson(12) != null);
        pick(activity, R.id.buttonModel, "Escape");
        waitFor(() -> database().getVehicleJson(1201) != null);
        pick(activity, R.id.buttonYear, "2021");
        // Picking the year creates the local vehicle record, and its data is filled in later.
        waitFor(() -> database().getVehicle("vehicle-1001") != null && database().getVehicle("vehicle-1001").getData() != null);
        ((EditText) activity.findViewById(R.id.vehicle_name)).setText(" Work truck ");
        ((EditText) activity.findViewById(R.id.dealer_code)).setText("NO-SUCH-DEALER");
        activity.findViewById(R.id.buttonAux1).performClick();
        Dialog aux = ShadowDialog.getLatestDialog();
        // Choosing the fourth option and pressing Done sets the first aux slot; reopening,
        // choosing the fifth and cancelling must leave it unchanged.
        aux.findViewById(R.id.button4).performClick();
        aux.findViewById(R.id.buttonDone).performClick();
        activity.findViewById(R.id.buttonAux1).performClick();
        aux = ShadowDialog.getLatestDialog();
        aux.findViewById(R.id.button5).performClick();
        aux.findViewById(R.id.buttonCancel).performClick();
        // Cleared here so that the true value checked after the save shows the save set it.
        EvoStartApplication.refreshVehicles = false;

        AlertDialog dealer = next(ShadowAlertDialog::getLatestAlertDialog, () -> activity.findViewById(R.id.buttonSave).performClick());
        assertEquals(activity.getString(R.string.dealer_code_not_valid_message), shadowOf(dealer).getMessage());
        // Accepting the invalid-dealer warning lets the save go on with the dealer code recorded
        // below.
        dealer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JsonObject vehicle = StandInServer.vehicle("vehicle-1001");
        // The name is saved trimmed.
        assertEquals("Work truck", vehicle.get("Name").getAsString());
        assertEquals("evostart2", vehicle.getAsJsonObject("Install").get("dealerCode").getAsString());
        assertEquals(1201, vehicle.getAsJsonObject("Install").get("yearId").getAsInt());
        assertEquals(DEFROST, vehicle.getAsJsonArray("Aux").get(0).getAsJsonObject().getAsJsonObject("Option").get("Id").getAsString());
        StoredVehicle local = database().getVehicle("vehicle-1001");
        assertEquals(1201, local.getVehicleJson().getKey());
        assertNotNull(local.getData());
        assertTrue(EvoStartApplication.refreshVehicles);
        assertFalse(RegisterActivity.waitingForResponse);
        // UpdateVehicle arrives after the activity has moved on, so the test waits for the request
        // with the trimmed name.
        waitFor(() -> "Work truck".equals(StandInServer.received("UpdateVehicle").getAsJsonObject().get("Name").getAsString()));
        assertEquals("vehicle-1001", StandInServer.account("owner@example.com").get("DefaultVehicle").getAsString());
    }

    @Test
    public void cancelsInstallation() {
        RegisterActivity activity = install("100100100").get();
        waitFor(() -> AppPreferences.getInstance().getAllSylelioVehicles() != null);

        activity.findViewById(R.id.imageButtonBack).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Cancelling leaves the first authorization with no Email, so the unit stays unclaimed.
        assertFalse(StandInServer.vehicle("vehicle-1001").getAsJsonArray("Authorizations").get(0).getAsJsonObject().has("Email"));
        // The local record, the stored serial and the cached vehicle list are all cleared.
        assertNull(database().getVehicle("vehicle-1001"));
        assertEquals(-1, AppPreferences.getInstance().getInstalledSerialNumber());
        assertNull(AppPreferences.getInstance().getAllVehicles());
    }

    @Test
    public void leavesActivationThatFoundNoNewVehicle() {
        // A second owner code for the vehicle the owner already holds: registering it adds no vehicle.
        JsonObject code = new JsonObject();
        code.addProperty("Id", "authorization-again");
        code.addProperty("ActivationCode", "100300301");
        code.addProperty("Owner", true);
        StandInServer.vehicle("vehicle-1003").getAsJsonArray("Authorizations").add(code);
        // Registering a code for a vehicle already owned adds nothing, so the form at once asks to
        // stop and exit.
        RegisterActivity activity = install("100300301").get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.stop_installation_and_exit_message), shadowOf(dialog).getMessage());
        assertEquals(-1, AppPreferences.getInstance().getInstalledSerialNumber());
        assertNull(AppPreferences.getInstance().getAllVehicles());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offersWifiSettingsOrQuitWithoutNetwork() {
        ActivityController<RegisterActivity> controller = install("100100100");
        waitFor(() -> AppPreferences.getInstance().getAllSylelioVehicles() != null);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks every network disconnected, so the connectivity check on resume finds no
        // connection.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        RegisterActivity activity = controller.get();

        // A pause and resume runs the check again and shows the no-network dialog.
        AlertDialog dialog = next(ShadowAlertDialog::getLatestAlertDialog, () -> controller.pause().resume());
        assertEquals(activity.getString(R.string.no_network_connection), shadowOf(dialog).getMessage());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the system's Wi-Fi settings.
        assertEquals("com.android.settings.wifi.WifiSettings", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        dialog = next(ShadowAlertDialog::getLatestAlertDialog, () -> controller.pause().resume());
        // On the next dialog, the negative button leaves for SplashActivity and closes the form.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepsAuxOptionsOfInstalledVehicle() {
        JsonObject unit = StandInServer.vehicle("vehicle-1004");
        // Without ProviderStatus, code 100400400 installs instead of being refused as in
        // callsSupportAfterCodeRefusedByProvider.
        unit.remove("ProviderStatus");
        JsonObject option = new JsonObject();
        option.addProperty("Id", HEATED_SEAT);
        option.addProperty("Label", "Heated seat");
        unit.getAsJsonArray("Aux").get(0).getAsJsonObject().add("Option", option);
        // The copied install record means the unit arrives already described, together with its
        // aux option.
        unit.add("Install", StandInServer.vehicle("vehicle-1003").get("Install").deepCopy());
        ActivityController<RegisterActivity> controller = install("100400400");
        waitFor(() -> database().getVehicle("vehicle-1004") != null);

        // A pause and resume must keep the option already set for the first aux slot.
        controller.pause().resume();
        assertEquals(HEATED_SEAT, controller.get().findViewById(R.id.buttonAux1).getTag());
    }

    @Test
    public void picksAnotherMakeBeforeQueuedCatalogueTasksRun() {
        // A unit described before: the form asks for its make, model, year and image, held here.
        StandInServer.vehicle("vehicle-1001").add("Install", StandInServer.vehicle("vehicle-1003").get("Install").deepCopy());
        List<Runnable> tasks = new ArrayList<>();
        // Every AsyncTask of the form is held in this list until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        RegisterActivity activity = install("100100100").get();
        // A described unit queues five catalogue tasks during setup.
        waitFor(() -> tasks.size() == 5);
        // Runs the held tasks one at a time, including any they queue, and runs the main looper
        // after each.
        Runnable runTasks = () -> {
            while (!tasks.isEmpty()) {
                tasks.remove(0).run();
                shadowOf(Looper.getMainLooper()).idle();
            }
        };
        // Only the first task runs, so the rest are still queued when a different make is picked.
        tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();

        pick(activity, R.id.buttonMake, "Honda");
        runTasks.run();
        pick(activity, R.id.buttonModel, "Civic");
        runTasks.run();
        pick(activity, R.id.buttonYear, "2018");
        runTasks.run();
        StoredVehicle local = database().getVehicle("vehicle-1001");
        // 2101 is the year record for the make, model and year picked here, replacing the copied
        // description's 1201.
        assertEquals(2101, local.getVehicleJson().getKey());
        assertNotNull(local.getData());
    }

    @Test
    public void opensMakePickerOnceMakesArrive() {
        List<Runnable> held = new ArrayList<>();
        // The tasks queued during setup stay held and never run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        RegisterActivity activity = install("100100100").get();
        // Restores the serial executor, so only work started after this point can deliver the
        // makes.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);

        // Clicking before the makes have arrived must still open the picker once they are loaded.
        activity.findViewById(R.id.buttonMake).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.makePicker) != null);
    }
}
