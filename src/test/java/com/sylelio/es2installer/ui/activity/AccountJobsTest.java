/*
 * Runs the account tasks end to end against StandInServer: creating an account, asking for a
 * forgotten password, viewing and editing the account, changing the password and logging out.
 * Helpers start from the login screen, press a button, take the screen it opens through
 * StartJobsTest.next and fill fields by view id. Each test then checks what the user sees through
 * toasts, dialogs and finishing screens. It also checks what the server, the stored preferences
 * and the local database hold afterwards.
 */
package com.sylelio.es2installer.ui.activity;

import static com.sylelio.es2installer.ui.activity.StartJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylelio.es2installer.AppTestCase;
import com.sylelio.es2installer.CarStarterApi;
import com.sylelio.es2installer.EvoStartApplication;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.store.AppPreferences;
import com.sylelio.es2installer.store.DatabaseHelper;
import com.sylelio.es2installer.store.VehicleJson;
import com.sylelio.es2installer.store.StoredVehicle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/** The account jobs: create an account, forgotten password, view and edit, change password, log out. */
public class AccountJobsTest extends AppTestCase {

    /**
     * Sets the text of the view with the given id; the view is cast, so the id must name an
     * EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Opens the login screen, presses the given button and returns the screen that the press
     * started.
     */
    private static Activity fromLogin(int button) throws Exception {
        Activity login = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        login.findViewById(button).performClick();
        return next(login);
    }

    /**
     * Opens the account form from the login screen's buttonTransferOwner button and fills every
     * field with matching e-mails and matching passwords, so that only the e-mail varies between
     * tests.
     */
    private static Activity accountForm(String email) throws Exception {
        Activity form = fromLogin(R.id.buttonTransferOwner);
        type(form, R.id.editTextFirstName, "Nora");
        type(form, R.id.editTextLastName, "New");
        type(form, R.id.editTextEmail, email);
        type(form, R.id.editTextEmailConfirm, email);
        type(form, R.id.editTextPassword, "secret3");
        type(form, R.id.editTextPasswordConfirm, "secret3");
        return form;
    }

    @Test
    public void createdAccountIsLoggedInWithALongEmail() throws Exception {
        String email = "nora.new.with.a.rather.long.address@mail.example.com";
        AppPreferences.getInstance().setEulaWarningStatus(true);
        Activity form = accountForm(email);
        form.findViewById(R.id.buttonSave).performClick();
        // The form finishes after an asynchronous save, so the test waits for it before reading
        // the server's account.
        waitFor(form::isFinishing);
        assertEquals("secret3", StandInServer.account(email).get("Password").getAsString());
        assertEquals("Nora", StandInServer.account(email).get("FirstName").getAsString());
        assertTrue(app().isLoggedIn());

        // At the next start the server takes the long e-mail and password, and the main screen opens.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets two seconds of main-looper time pass so that the splash screen's delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Waits until the server's account has received a language, which shows that the stored
        // login reached it.
        waitFor(() -> StandInServer.account(email).has("SystemLanguage"));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountFormRefusesMissingFieldsAndAnEmailInUse() throws Exception {
        // An empty e-mail fails before any request: the required-field toast appears and no
        // CreateUser call is recorded.
        Activity form = accountForm("");
        form.findViewById(R.id.buttonSave).performClick();
        assertEquals(form.getString(R.string.required_field_error), ShadowToast.getTextOfLatestToast());
        assertNull(StandInServer.received("CreateUser"));

        type(form, R.id.editTextEmail, "Owner@example.com");
        type(form, R.id.editTextEmailConfirm, "Owner@example.com");
        form.findViewById(R.id.buttonSave).performClick();
        String inUse = form.getString(R.string.already_used_email_error);
        // This toast arrives after an asynchronous step, so the test waits for it; the form then
        // stays open and nobody is logged in.
        waitFor(() -> inUse.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertFalse(app().isLoggedIn());
    }

    @Test
    public void forgottenPasswordIsSentAndConfirmed() throws Exception {
        // The login screen's buttonViewAuthorizedConductors button leads to the forgotten-password
        // screen.
        Activity forgotten = fromLogin(R.id.buttonViewAuthorizedConductors);
        type(forgotten, R.id.forgot_password_email_edittext, "driver@example.com");
        forgotten.findViewById(R.id.submit_email).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(forgotten.getString(R.string.temporary_password_sent), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The server flags the account so that its owner must change the temporary password.
        assertTrue(StandInServer.account("driver@example.com").get("MustChangePassword").getAsBoolean());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so that the dialog's click handler has finished the screen before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forgotten.isFinishing());
    }

    @Test
    public void forgottenPasswordWarnsOfAnUnknownEmail() throws Exception {
        Activity forgotten = fromLogin(R.id.buttonViewAuthorizedConductors);
        View warning = forgotten.findViewById(R.id.textViewWarning);
        type(forgotten, R.id.forgot_password_email_edittext, "nobody@example.com");
        forgotten.findViewById(R.id.submit_email).performClick();
        // An unknown e-mail is reported by making the warning text visible instead of opening a
        // dialog.
        waitFor(() -> warning.getVisibility() == View.VISIBLE);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void accountDetailsShowAndEditedDetailsReachTheServer() throws Exception {
        // Logs in through the login screen itself rather than the logIn helper, then waits for the
        // app to hold a current user.
        Activity login = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        type(login, R.id.editTextEmail, "owner@example.com");
        type(login, R.id.editTextPassword, "secret1");
        login.findViewById(R.id.buttonConnect).performClick();
        waitFor(() -> app().getCurrentUser() != null);

        ActivityController<AccountConsultActivity> consult = Robolectric.buildActivity(AccountConsultActivity.class).setup();
        TextView firstName = consult.get().findViewById(R.id.editTextFirstName);
        assertEquals("Olivia", firstName.getText().toString());
        // On the account details screen, buttonSave opens the edit screen, which starts with the
        // stored phone number filled in.
        consult.get().findViewById(R.id.buttonSave).performClick();
        Activity edit = next(consult.get());
        assertEquals("514-555-0100", ((TextView) edit.findViewById(R.id.editTextTelephoneNumber)).getText().toString());
        type(edit, R.id.editTextFirstName, "Olive");
        type(edit, R.id.editTextTelephoneNumber, "514-555-0199");
        edit.findViewById(R.id.buttonSave).performClick();
        waitFor(edit::isFinishing);

        assertEquals("Olive", StandInServer.account("owner@example.com").get("FirstName").getAsString());
        assertEquals("514-555-0199", StandInServer.account("owner@example.com").get("PhoneNumber").getAsString());
        // Pausing and resuming the details screen makes it reload, and the TextView held from
        // before now shows the edited name.
        consult.pause().resume();
        assertEquals("Olive", firstName.getText().toString());
    }

    /**
     * Logs the owner in, opens the password change screen from the account details, fills the
     * three fields and presses save, then returns the screen without waiting for any reply.
     */
    private static Activity changePasswordForm(String old, String password, String confirm) throws Exception {
        logIn("owner@example.com", "secret1");
        Activity consult = Robolectric.buildActivity(AccountConsultActivity.class).setup().get();
        consult.findViewById(R.id.buttonEditPassword).performClick();
        Activity change = next(consult);
        type(change, R.id.old_password_edittext, old);
        type(change, R.id.new_password_edittext, password);
        type(change, R.id.confirm_password_edittext, confirm);
        change.findViewById(R.id.save_button).performClick();
        return change;
    }

    @Test
    public void changedPasswordReachesTheServer() throws Exception {
        Activity change = changePasswordForm("secret1", "secret9", "secret9");
        waitFor(change::isFinishing);
        assertEquals("secret9", StandInServer.account("owner@example.com").get("Password").getAsString());
        // The new password is expected both on the server and in the session that CarStarterApi
        // holds for later calls.
        assertEquals("secret9", CarStarterApi.getSession().getPassword());
    }

    @Test
    public void passwordChangeRefusesAWrongOldPasswordOrAMismatch() throws Exception {
        Activity change = changePasswordForm("wrong", "secret9", "secret8");
        // The mismatch is caught before any server call, even with a wrong old password: its toast
        // shows and no ChangePassword request is recorded.
        assertEquals(change.getString(R.string.passwords_not_matching_error), ShadowToast.getTextOfLatestToast());
        assertNull(StandInServer.received("ChangePassword"));

        type(change, R.id.confirm_password_edittext, "secret9");
        change.findViewById(R.id.save_button).performClick();
        String incorrect = change.getString(R.string.error_incorrect_password);
        // With the passwords matching, the wrong old password is rejected after an asynchronous
        // call; the screen stays open and the server keeps secret1.
        waitFor(() -> incorrect.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        assertEquals("secret1", StandInServer.account("owner@example.com").get("Password").getAsString());
    }

    @Test
    public void logoutClearsTheAccountAndTheLoginScreenComesBack() throws Exception {
        logIn("owner@example.com", "secret1");
        AppPreferences.getInstance().setUserEmail("owner@example.com");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the main screen to have stored the vehicle list, so that logout has something
        // to clear.
        waitFor(() -> AppPreferences.getInstance().getAllVehicles() != null);
        VehicleJson vehicleJson = new VehicleJson();
        StoredVehicle storedVehicle = new StoredVehicle();
        storedVehicle.setName("vehicle-1003");
        storedVehicle.setVehicleJson(vehicleJson);
        // A vehicle is put in the local database so that the count of zero after logout shows the
        // database was emptied.
        DatabaseHelper.getInstance(main.get()).insertVehicle(storedVehicle);

        shadowOf(main.get()).clickMenuItem(R.id.action_account);
        Activity consult = next(main.get());
        consult.findViewById(R.id.buttonLogout).performClick();
        assertTrue(consult.isFinishing());
        assertFalse(app().hasSession());
        assertNull(AppPreferences.getInstance().getUserEmail());
        assertNull(AppPreferences.getInstance().getAllVehicles());
        assertNull(AppPreferences.getInstance().getFavoriteCar());
        assertEquals(0, DatabaseHelper.getInstance(main.get()).countVehicles());

        // Resuming the main screen without a session sends the user back to the login screen.
        main.pause().resume();
        assertEquals(ConnectionActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
