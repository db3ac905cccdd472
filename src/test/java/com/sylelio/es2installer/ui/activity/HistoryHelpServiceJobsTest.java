/*
 * Covers the command history screen, the help center's web view and the service screen. send logs
 * in as a user, dispatches a car command from MainActivity and waits for the listener's response.
 * The history test sends two commands and then reads the rows and the getCommands request that
 * StandInServer received. next reaches views that have no id by taking the sibling after a known
 * view. idleFor moves the main looper's clock forward so that timed steps of the help screen's
 * loading indicator run.
 */
package com.sylelio.es2installer.ui.activity;

import static android.Manifest.permission.CALL_PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylelio.es2installer.AppTestCase;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.api2.Response;
import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.request.CarCommandRequest.CarCommandType;
import com.sylelio.es2installer.services.models.CarCommand;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

public class HistoryHelpServiceJobsTest extends AppTestCase {

    /** Sends the command from the main screen as the given user, and waits for the server's answer. */
    private static void send(MainActivity main, String email, String password, CarCommandType command) {
        logIn(email, password);
        // A one-element array lets the anonymous listener set the flag, because captured locals
        // must be effectively final.
        boolean[] answered = new boolean[1];
        main.dispatchCommand(command, new ResponseListener<CarCommand>() {
            @Override
            public void onResponse(Response<CarCommand> response) {
                answered[0] = true;
            }

            @Override
            public void onCode(int code) {
            }
        });
        waitFor(() -> answered[0]);
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The view after the given one in its layout, for views that only the layout's onClick names. */
    private static View next(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        // No bounds check is made: for a last child the index is past the end and getChildAt
        // returns null.
        return parent.getChildAt(parent.indexOfChild(view) + 1);
    }

    private static void idleFor(long milliseconds) {
        // Advances the paused main looper's clock and runs the tasks that become due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    @Test
    public void listsTheVehiclesCommandsAndDeletesThemOnceConfirmed() {
        MainActivity main = DealerJobsTest.openMainScreen();
        // The driver's Unlock goes first and the owner's Lock second, and the owner stays logged
        // in for the history.
        send(main, "driver@example.com", "secret2", CarCommandType.Unlock);
        send(main, "owner@example.com", "secret1", CarCommandType.Lock);
        shadowOf(main).clickMenuItem(R.id.action_history);
        CommandsHistoryActivity history = Robolectric.buildActivity(CommandsHistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = history.historyRecyclerview;
        // The two commands load asynchronously, so the test waits for both rows.
        waitFor(() -> list.getChildCount() == 2);
        JsonObject asked = StandInServer.received("getCommands").getAsJsonObject();
        assertEquals("owner@example.com", asked.get("userId").getAsString());
        assertEquals("vehicle-1003", asked.get("vehicleId").getAsString());
        assertEquals("Vehicle  ", history.vehicleName.getText().toString());
        // The newer command is listed first, and the row label appends the result in parentheses.
        assertEquals("Lock (Success)", text(list, 0, R.id.command_description));
        // The logged-in user's own command shows R.string.you instead of a name.
        assertEquals(history.getString(R.string.you), text(list, 0, R.id.username));
        assertEquals("Unlock (Success)", text(list, 1, R.id.command_description));
        assertEquals("Dan Driver", text(list, 1, R.id.username));
        // The date is shown as year-month-day, hour:minute:second.
        assertTrue(text(list, 1, R.id.command_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // The delete button has no id, so it is reached as the view after the vehicle name.
        View delete = next(history.vehicleName);
        delete.performClick();
        // The first dialog is cancelled, so nothing is deleted and a second click shows the
        // warning again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        delete.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(history.getString(R.string.delete_history_warning_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("vehicle-1003", StandInServer.received("deleteCommands").getAsJsonObject().get("vehicleId").getAsString());
    }

    @Test
    public void opensTheUserGuideAndBackClosesIt() {
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class, DealerJobsTest.openFromMenu(R.id.action_help)).setup().get();
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://vendor.example/es2Installer/user_guide.pdf",
                shadowOf(help.webView).getLastLoadedUrl());
        // A link opened right after a page finished: the indicator stays up until that page is done.
        WebViewClient pages = shadowOf(help.webView).getWebViewClient();
        pages.onPageStarted(help.webView, "https://docs.google.com/a", null);
        // Moves the clock past page a's start, so any timed work it scheduled runs before it
        // finishes.
        idleFor(400);
        pages.onPageFinished(help.webView, "https://docs.google.com/a");
        pages.onPageStarted(help.webView, "https://docs.google.com/b", null);
        idleFor(1500);
        // After 1500 ms the indicator is still shown, because page b has started and not finished.
        assertTrue(help.loadingView.isShown());
        pages.onPageFinished(help.webView, "https://docs.google.com/b");
        // Hiding the indicator may depend on a delay, so the clock is advanced before the check.
        idleFor(1000);
        assertFalse(help.loadingView.isShown());
        help.buttonBack.performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void serviceScreenBooksAnAppointmentAndCallsOnceAllowed() {
        ServiceOrbitActivity service = Robolectric.buildActivity(ServiceOrbitActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServiceOrbitActivity.class)).setup().get();
        // The screen asks for CALL_PHONE as soon as it is created.
        assertEquals(CALL_PHONE, shadowOf(service).getLastRequestedPermission().requestedPermissions[0]);
        // The appointment button is the view after the phone button; it opens the service URL in a
        // viewer.
        next(service.phoneButton).performClick();
        Intent appointment = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, appointment.getAction());
        assertEquals(service.getString(R.string.lebeau_service_url), appointment.getDataString());

        service.phoneButton.performClick();
        // Without the permission granted, the phone button only shows a toast and starts nothing.
        assertEquals(service.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PHONE);
        service.phoneButton.performClick();
        Intent call = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // After the grant, the same button starts a direct call to the service number.
        assertEquals("tel:18005550103", call.getDataString());
    }
}
