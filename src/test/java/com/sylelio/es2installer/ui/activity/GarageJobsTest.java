/*
 * Drives the garage list and the vehicle options screens reached from it under Robolectric,
 * against the accounts and vehicles that StandInServer holds. Each test logs in first, then opens
 * the garage through openGarage. openGarage builds MainActivity, waits until its fetch clears
 * EvoStartApplication.refreshVehicles, and follows the menu's intent. openOptions and openDrivers
 * build on openGarage: each swipes or clicks, then builds the next activity from the intent the
 * previous one started. The fields main and garageIntent are set by openGarage so a test can hand
 * the garage's result back to the main screen. row, touch and confirm wrap list population,
 * synthetic gestures and dialog answers.
 */
package com.sylelio.es2installer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sylelio.es2installer.AppTestCase;
import com.sylelio.es2installer.EvoStartApplication;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.services.models.Vehicle;
import com.sylelio.es2installer.store.AppPreferences;
import com.sylelio.es2installer.store.DatabaseHelper;
import com.sylelio.es2installer.store.VehicleJson;
import com.sylelio.es2installer.store.MakeJson;
import com.sylelio.es2installer.store.ModelJson;
import com.sylelio.es2installer.store.StoredVehicle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import standin.StandInServer;

public class GarageJobsTest extends AppTestCase {

    /**
     * The MainActivity built by the latest openGarage call; only tests that feed the garage's
     * result back read it.
     */
    private MainActivity main;
    /**
     * The intent main started for the garage; receiveResult needs this same intent to match the
     * result to its request.
     */
    private Intent garageIntent;

    @Test
    public void listsTheCachedVehiclesThenRefreshesThemWhenStale() {
        logIn("owner@example.com", "secret1");
        storeMakeModelYear("vehicle-1003");
        ActivityController<GarageActivity> garage = openGarage();
        alsoOwn("vehicle-1001");
        View row = row(garage.get(), 0);
        assertEquals(1, list(garage.get()).getCount());
        assertEquals("Family SUV", text(row, R.id.vehicle_name));
        // The text joins the stored make, model and year with spaces, in that order.
        assertEquals("Ford Escape 2021", text(row, R.id.garage_make_model_year_textview));
        assertEquals(R.drawable.ford, image(row, R.id.vehicle_image));
        // A filled star marks the default vehicle, which starts as vehicle-1003.
        assertEquals(R.drawable.ic_star_filled, image(row, R.id.imageButtonStar));

        // Stale, as after the app was hidden: the next start fetches again.
        EvoStartApplication.refreshVehicles = true;
        // Pause, stop, restart and resume replay a return to the screen; the flag set above makes
        // that return fetch again.
        garage.pause().stop().restart().resume();
        waitFor(() -> list(garage.get()).getCount() == 2);
        // The fetch clears the flag, and the cache then holds both vehicles.
        assertFalse(EvoStartApplication.refreshVehicles);
        assertEquals(2, AppPreferences.getInstance().getAllVehicles().size());
        // No make, model or year was stored for vehicle-1001, so its row shows the generic
        // R.string.vehicle label.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vehicle), text(row(garage.get(), 1), R.id.garage_make_model_year_textview));
    }

    @Test
    public void tappingAVehicleSelectsAndRemembersItOnTheMainScreen() {
        logIn("owner@example.com", "secret1");
        alsoOwn("vehicle-1001");
        GarageActivity garage = openGarage().get();
        // With two x values, touch sends a DOWN and then an UP at the same spot and no MOVE, so
        // the row reads it as a tap that selects and closes the garage.
        touch(row(garage, 1).findViewById(R.id.constraintLayoutItem), 50, 50);
        assertTrue(garage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(garage).getResultCode());

        // Hands the garage's result intent to main as if the garage had returned; main then stores
        // the selected id as the last car and sets its title.
        shadowOf(main).receiveResult(garageIntent, Activity.RESULT_OK, shadowOf(garage).getResultIntent());
        assertEquals("vehicle-1001", AppPreferences.getInstance().getLastCar());
        assertEquals(main.getString(R.string.my_car), main.mTextViewTitle.getText().toString());
    }

    @Test
    public void theStarMakesAVehicleTheDefault() {
        logIn("owner@example.com", "secret1");
        alsoOwn("vehicle-1001");
        GarageActivity garage = openGarage().get();
        assertEquals("vehicle-1003", vehicleAt(garage, 0).getId());
        row(garage, 1).findViewById(R.id.imageButtonStar).performClick();
        // The star's change reaches AppPreferences only after some asynchronous work, so the test
        // waits for it instead of asserting at once.
        waitFor(() -> "vehicle-1001".equals(AppPreferences.getInstance().getFavoriteCar()));
        assertEquals("vehicle-1001", StandInServer.account("owner@example.com").get("DefaultVehicle").getAsString());
        // The list reorders after the change: the new default moves to position 0 and takes the
        // filled star.
        assertEquals("vehicle-1001", vehicleAt(garage, 0).getId());
        assertEquals(R.drawable.ic_star_filled, image(row(garage, 0), R.id.imageButtonStar));
    }

    @Test
    public void swipeDeleteAndTwoConfirmationsDeleteTheVehicle() {
        logIn("owner@example.com", "secret1");
        GarageActivity garage = openGarage().get();
        // The favorite, as the star sets it for a vehicle this phone has not described.
        AppPreferences.getInstance().setFavoriteCar("vehicle-1003");
        View row = row(garage, 0);
        // Down at x 400, a move to 200 and up at 200 make a 200-pixel leftward drag that reveals
        // the row's buttons.
        touch(row.findViewById(R.id.constraintLayoutItem), 400, 200, 200);
        // The garage is still open, so the drag was not taken as a tap that selects and closes.
        assertFalse(garage.isFinishing());
        row.findViewById(R.id.buttonDelete).performClick();
        // Deletion asks twice, and each dialog must be answered yes before the request is sent.
        confirm();
        confirm();
        waitFor(garage::isFinishing);
        assertEquals("vehicle-1003", StandInServer.received("DeleteVehicle").getAsString());
        assertTrue(StandInServer.vehicle("vehicle-1003").get("Name").isJsonNull());
        // Deleting the favorite vehicle also clears the favorite stored on the phone.
        assertNull(AppPreferences.getInstance().getFavoriteCar());
    }

    @Test
    public void aRecreatedGarageHoldsOneGarageFragmentAndListsAVehicleWithoutAName() {
        logIn("owner@example.com", "secret1");
        ActivityController<GarageActivity> garage = openGarage();
        // Replaces the cache with one default-built Vehicle whose name is unset, so the recreated
        // list reads that entry.
        AppPreferences.getInstance().setAllVehicles(Collections.singletonList(new Vehicle()));
        garage.recreate();
        // Exactly one fragment is expected after recreation; if a second fragment were added on
        // restore, this count would be two.
        assertEquals(1, garage.get().getSupportFragmentManager().getFragments().size());
        // A vehicle with no name shows an empty string, not the text "null".
        assertEquals("", text(row(garage.get(), 0), R.id.vehicle_name));
    }

    @Test
    public void addOpensTheActivationScreen() {
        logIn("owner@example.com", "secret1");
        GarageActivity garage = openGarage().get();
        garage.findViewById(R.id.buttonGarageAdd).performClick();
        assertEquals(PreRegisterActivity.class.getName(), shadowOf(garage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optionsOpenTheFormTheTransferAndTheDrivers() {
        logIn("owner@example.com", "secret1");
        EditVehicleActivity options = openOptions();
        options.findViewById(R.id.buttonEditVehicle).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only what
        // the next click started.
        Intent form = shadowOf(options).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), form.getComponent().getClassName());
        // The form and the transfer screen each get the selected vehicle as the "vehicle"
        // parcelable extra.
        assertEquals("vehicle-1003", ((Vehicle) form.getParcelableExtra("vehicle")).getId());
        options.findViewById(R.id.buttonTransferOwner).performClick();
        Intent transfer = shadowOf(options).getNextStartedActivity();
        assertEquals(TransferOwnershipActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals("vehicle-1003", ((Vehicle) transfer.getParcelableExtra("vehicle")).getId());
        options.findViewById(R.id.buttonViewAuthorizedConductors).performClick();
        assertEquals(ViewAuthorizedConductorsActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optionsComeBackInANewProcess() throws Exception {
        logIn("owner@example.com", "secret1");
        Intent intent = openOptions().getIntent();
        // A new process: the static that launch set is gone, the intent is kept.
        Field selected = EditVehicleActivity.class.getDeclaredField("selectedVehicle");
        selected.setAccessible(true);
        // The field is static, so set ignores its first argument; the second null clears the
        // value.
        selected.set(null, null);
        EditVehicleActivity options = Robolectric.buildActivity(EditVehicleActivity.class, intent).setup().get();
        options.findViewById(R.id.buttonTransferOwner).performClick();
        assertEquals("vehicle-1003", ((Vehicle) shadowOf(options).getNextStartedActivity().getParcelableExtra("vehicle")).getId());
    }

    @Test
    public void transferVoucherIsGeneratedAndShown() {
        logIn("owner@example.com", "secret1");
        EditVehicleActivity options = openOptions();
        options.findViewById(R.id.buttonTransferOwner).performClick();
        TransferOwnershipActivity transfer = Robolectric.buildActivity(TransferOwnershipActivity.class, shadowOf(options).getNextStartedActivity()).setup().get();
        transfer.findViewById(R.id.buttonSave).performClick();
        waitFor(() -> transfer.codeEdit.length() > 0);
        // lastAuthorization returns the newest authorization, the one the save just created on the
        // server.
        JsonObject voucher = lastAuthorization("vehicle-1003");
        assertEquals(voucher.get("ActivationCode").getAsString(), transfer.codeEdit.getText().toString());
        // A transfer voucher is an owner authorization; the access voucher in
        // accessAuthorizationIsConfirmedGeneratedAndShown has Owner false.
        assertTrue(voucher.get("Owner").getAsBoolean());
    }

    @Test
    public void driversListShowsNamesOrPendingCodesWithTheirType() {
        logIn("owner@example.com", "secret1");
        ListView list = openDrivers().get().permissionList;
        // The rows arrive after a fetch, so the test waits for all four before it reads any of
        // them.
        waitFor(() -> list.getCount() == 4);
        assertEquals("Dan Driver", text(row(list, 1), R.id.permission_name));
        // A row with a person's name hides its type label.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.permission_type).getVisibility());
        // A row with no name yet shows its pending code in the name field and shows the access
        // type.
        assertEquals("300300300", text(row(list, 2), R.id.permission_name));
        assertEquals(list.getContext().getString(R.string.authorization_type_access), text(row(list, 2), R.id.permission_type));
        // The first row has no revoke button, while the named driver's row has one.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.button_authorization_revoke).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.button_authorization_revoke).getVisibility());
    }

    @Test
    public void accessAuthorizationIsConfirmedGeneratedAndShown() {
        logIn("owner@example.com", "secret1");
        ViewAuthorizedConductorsActivity drivers = openDrivers().get();
        drivers.findViewById(R.id.buttonConductorAdd).performClick();
        GenerateAuthorizationActivity generate = Robolectric.buildActivity(GenerateAuthorizationActivity.class, shadowOf(drivers).getNextStartedActivity()).setup().get();
        generate.findViewById(R.id.buttonGenerateAuth).performClick();
        // Generating asks for confirmation first; the code appears only after the yes.
        confirm();
        waitFor(() -> generate.authCodeField.length() > 0);
        JsonObject voucher = lastAuthorization("vehicle-1003");
        assertEquals(voucher.get("ActivationCode").getAsString(), generate.authCodeField.getText().toString());
        assertFalse(voucher.get("Owner").getAsBoolean());
    }

    @Test
    public void revokingADriverRevokesItAndReloadsTheList() {
        logIn("owner@example.com", "secret1");
        ActivityController<ViewAuthorizedConductorsActivity> drivers = openDrivers();
        waitFor(() -> drivers.get().permissionList.getCount() == 4);
        row(drivers.get().permissionList, 1).findViewById(R.id.button_authorization_revoke).performClick();
        confirm();
        // The count drops from four to three because the reloaded list leaves out the revoked
        // entry.
        waitFor(() -> drivers.get().permissionList.getCount() == 3);
        assertEquals("authorization-6", StandInServer.received("RevokeVehicleAuthorization").getAsString());
        // The server marks the entry as revoked instead of removing it, so it stays at index 1.
        assertTrue(StandInServer.vehicle("vehicle-1003").getAsJsonArray("Authorizations").get(1).getAsJsonObject().get("Revoked").getAsBoolean());
    }

    @Test
    public void aDriverCannotTransferNorAddOrRevokeDrivers() {
        logIn("driver@example.com", "secret2");
        EditVehicleActivity options = openOptions();
        options.findViewById(R.id.buttonTransferOwner).performClick();
        // For a driver, the transfer button starts no activity at all.
        assertNull(shadowOf(options).getNextStartedActivity());
        options.findViewById(R.id.buttonViewAuthorizedConductors).performClick();
        ViewAuthorizedConductorsActivity drivers = Robolectric.buildActivity(ViewAuthorizedConductorsActivity.class, shadowOf(options).getNextStartedActivity()).setup().get();
        assertEquals(View.INVISIBLE, drivers.findViewById(R.id.buttonConductorAdd).getVisibility());
        waitFor(() -> drivers.permissionList.getCount() == 4);
        // The drivers screen still opens for a driver, but both the add button and the revoke
        // button on row 2 are hidden.
        assertEquals(View.INVISIBLE, row(drivers.permissionList, 2).findViewById(R.id.button_authorization_revoke).getVisibility());
    }

    @Test
    public void aFailedFetchKeepsTheCachedListAndSaysSo() {
        logIn("owner@example.com", "secret1");
        ActivityController<GarageActivity> garage = openGarage();
        // Changing the password on the server makes the stored credentials fail, so the refresh
        // below cannot fetch.
        StandInServer.account("owner@example.com").addProperty("Password", "changed elsewhere");
        EvoStartApplication.refreshVehicles = true;
        garage.pause().stop().restart().resume();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(garage.get().getString(R.string.vehicle_list_fetch_error), ShadowToast.getTextOfLatestToast());
        // The cached single vehicle stays listed after the failed fetch.
        assertEquals(1, list(garage.get()).getCount());
    }

    /** Opens the garage from the main screen's menu, for a result, as the app does. */
    private ActivityController<GarageActivity> openGarage() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen's fetch clears refreshVehicles once the vehicles are cached.
        waitFor(() -> !EvoStartApplication.refreshVehicles);
        // Fires the garage menu item as a tap would.
        main.toolbar.getMenu().performIdentifierAction(R.id.action_garage, 0);
        garageIntent = shadowOf(main).getNextStartedActivity();
        // setup runs create, start and resume, so the list is built when this returns.
        return Robolectric.buildActivity(GarageActivity.class, garageIntent).setup();
    }

    /** Swipes the first row left and taps its options button. */
    private EditVehicleActivity openOptions() {
        GarageActivity garage = openGarage().get();
        View row = row(garage, 0);
        // The same leftward drag as in the delete test shows the row's buttons; buttonSave is the
        // options button here.
        touch(row.findViewById(R.id.constraintLayoutItem), 400, 200, 200);
        row.findViewById(R.id.buttonSave).performClick();
        return Robolectric.buildActivity(EditVehicleActivity.class, shadowOf(garage).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens the drivers screen from the options of the first garage row.
     */
    private ActivityController<ViewAuthorizedConductorsActivity> openDrivers() {
        EditVehicleActivity options = openOptions();
        options.findViewById(R.id.buttonViewAuthorizedConductors).performClick();
        return Robolectric.buildActivity(ViewAuthorizedConductorsActivity.class, shadowOf(options).getNextStartedActivity()).setup();
    }

    /** A Ford Escape 2021, stored as the installer's form stores the make, model and year of a vehicle. */
    private static void storeMakeModelYear(String vehicleId) {
        DatabaseHelper database = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        MakeJson make = new MakeJson();
        // Make key 1, model key 12 and year key 1201 link the three records; InstallerJobsTest
        // expects the same keys.
        make.setKey(1);
        make.setName("Ford");
        database.insertMakeJson(make);
        ModelJson model = new ModelJson();
        model.setKey(12);
        model.setName("Escape");
        model.setMake(make);
        database.insertModelJson(model);
        VehicleJson vehicleJson = new VehicleJson();
        vehicleJson.setKey(1201);
        vehicleJson.setYear(2021);
        vehicleJson.setMake(make);
        vehicleJson.setModel(model);
        database.insertVehicleJson(vehicleJson);
        StoredVehicle storedVehicle = new StoredVehicle();
        // The vehicle id goes into the StoredVehicle's name field, linking the local record to the
        // server's vehicle.
        storedVehicle.setName(vehicleId);
        storedVehicle.setVehicleJson(vehicleJson);
        database.insertVehicle(storedVehicle);
    }

    /** The owner also holds this unit's owner authorization. */
    private static JsonObject lastAuthorization(String vehicleId) {
        JsonArray authorizations = StandInServer.vehicle(vehicleId).getAsJsonArray("Authorizations");
        // New authorizations are appended, so the last element is the newest; on an empty array
        // the index is -1 and get throws.
        return authorizations.get(authorizations.size() - 1).getAsJsonObject();
    }

    private static ListView list(GarageActivity garage) {
        return garage.findViewById(R.id.VehicleList);
    }

    private static Vehicle vehicleAt(GarageActivity garage, int position) {
        // getItem follows adapter order, which is the order of the rows shown.
        return (Vehicle) list(garage).getAdapter().getItem(position);
    }

    private static View row(GarageActivity garage, int position) {
        return row(list(garage), position);
    }

    private static View row(ListView list, int position) {
        // Lays out the adapter's rows as child views; without this, getChildAt could return null
        // in a list that has not been laid out.
        shadowOf(list).populateItems();
        // Child indexes match adapter positions only while the list is scrolled to the top.
        return list.getChildAt(position);
    }

    private static int image(View row, int id) {
        // Returns the drawable resource id the image was created from, so assertions can compare
        // it with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A touch that goes down at the first x, moves through the others and goes up at the last. */
    private static void touch(View view, float... xs) {
        // Every event uses this one instant as both its down time and its event time.
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // One x sends only a DOWN, two send a DOWN then an UP, and three or more add MOVEs
            // between them.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // y is fixed at 10 and the meta state at 0; only x varies between events.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs[i], 10, 0));
        }
    }

    /** Answers yes in the dialog shown last. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The app uses both framework and support AlertDialogs, so the positive button is fetched
        // through whichever class the dialog is; any other Dialog type fails the cast.
        View yes = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        yes.performClick();
        // Runs the work the click posted before the caller's next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
