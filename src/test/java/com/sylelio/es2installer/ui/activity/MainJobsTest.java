/*
 * Robolectric tests for the app's main vehicle screen, run against StandInServer, which records
 * every request and holds each vehicle's state. open() logs in, builds MainActivity into the
 * shared controller field and waits until a vehicle is selected, and most tests start from it. The
 * tests then press the engine control, click pager controls or menu entries, or advance the main
 * looper's clock, and check the screen's fields and the commands StandInServer received. One test
 * instead feeds a push message through the messaging service and opens the screen from the
 * notification that results. Another builds the three ring views and reads their private sweep
 * angle by reflection.
 */
package com.sylelio.es2installer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.sylelio.es2installer.AppTestCase;
import com.sylelio.es2installer.EvoStartApplication;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.custom.CircleViewBlack;
import com.sylelio.es2installer.custom.CircleViewGrey;
import com.sylelio.es2installer.custom.CircleViewRed;
import com.sylelio.es2installer.services.gcm.FirebaseCloudMessagingService;
import com.sylelio.es2installer.store.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

public class MainJobsTest extends AppTestCase {

    /**
     * The Robolectric application. It holds the resources, system services and session used by
     * every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(). withoutNetworkOrSessionNothingIsSent uses it to drive pause and resume after
     * the screen is open.
     */
    private ActivityController<MainActivity> controller;

    @Test
    public void holdingTheEngineControlOneSecondStartsTheVehicle() {
        MainActivity activity = open(new Intent(app, MainActivity.class));
        // A tap: down and then up at once.
        press(activity, MotionEvent.ACTION_DOWN);
        press(activity, MotionEvent.ACTION_UP);
        // Even two seconds after a release, nothing has been sent and the message is still empty,
        // so a short press does nothing.
        idleFor(2000);
        assertEquals("", activity.mTextViewMessage.getText().toString());
        assertNull(StandInServer.received("SendCarCommand"));

        press(activity, MotionEvent.ACTION_DOWN);
        // A one-second hold is enough to send the start.
        idleFor(1000);
        waitFor(() -> activity.countdownActive);
        JsonObject command = StandInServer.received("SendCarCommand").getAsJsonObject();
        // The start goes out as CarCommand 3 with the selected vehicle-1003, and the server then
        // reports the engine as running.
        assertEquals(3, command.get("CarCommand").getAsInt());
        assertEquals("vehicle-1003", command.get("VehicleId").getAsString());
        assertTrue(StandInServer.vehicle("vehicle-1003").get("EngineRunning").getAsBoolean());
        assertEquals(app.getString(R.string.message_engine_on), activity.mTextViewMessage.getText().toString());
        assertEquals(View.VISIBLE, activity.textView_stop.getVisibility());
        // The countdown is shown as two-digit minutes and seconds.
        assertTrue(activity.textViewCountdown.getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void holdingTheEngineControlWhileRunningStopsTheVehicle() {
        MainActivity activity = openRunning();
        // As the start's reply leaves it.
        activity.mTextViewMessage.setText(R.string.message_engine_on);
        press(activity, MotionEvent.ACTION_DOWN);
        // 1200 ms is longer than the one-second hold, so the stop is sent.
        idleFor(1200);
        waitFor(() -> !activity.countdownActive);
        // The stop is CarCommand 4. Once it is sent, the countdown ends and the start control is
        // shown again.
        assertEquals(4, StandInServer.received("SendCarCommand").getAsJsonObject().get("CarCommand").getAsInt());
        assertFalse(StandInServer.vehicle("vehicle-1003").get("EngineRunning").getAsBoolean());
        assertEquals("", activity.mTextViewMessage.getText().toString());
        assertEquals(View.VISIBLE, activity.textView_start.getVisibility());
        assertEquals(View.INVISIBLE, activity.textView_stop.getVisibility());
    }

    @Test
    public void countdownRunsDownAsMinutesAndSecondsThenStops() {
        MainActivity activity = openRunning();
        // A running engine opens with 15:00 on the countdown.
        assertEquals("15:00", activity.textViewCountdown.getText().toString());
        // After 61 s the countdown reads 13:59, since 900 s − 61 s = 839 s, which is 13 min 59 s.
        idleFor(61000);
        assertEquals("13:59", activity.textViewCountdown.getText().toString());
        // Another full COUNTDOWN_SECONDS of idling takes the clock past the end. The countdown
        // then clears and the start control returns.
        idleFor(MainActivity.COUNTDOWN_SECONDS * 1000L);
        assertFalse(activity.countdownActive);
        assertEquals("", activity.textViewCountdown.getText().toString());
        assertEquals(View.VISIBLE, activity.textView_start.getVisibility());
    }

    @Test
    public void menuPagesSendTheirCommandsWithTheVehiclesAuxItems() {
        MainActivity activity = open(new Intent(app, MainActivity.class));
        TextView aux1Label = activity.viewPager.findViewById(R.id.textViewAux1);
        // The first aux slot takes the vehicle's item's name and its defrost icon once the
        // vehicle's data has arrived. The second slot shows aux_name_0.
        waitFor(() -> app.getString(R.string.aux_name_4).equals(aux1Label.getText().toString()));
        assertEquals(R.drawable.defrost, shadowOf(((ImageView) activity.viewPager.findViewById(R.id.imageViewAux1)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.aux_name_0), ((TextView) activity.viewPager.findViewById(R.id.textViewAux2)).getText().toString());

        // Each pair is a control's view id and the CarCommand value its click must send.
        int[][] buttons = {{R.id.buttonTrunk, 2}, {R.id.buttonStop, 4}, {R.id.button_extend, 5}, {R.id.buttonAux1, 10}, {R.id.buttonAux2, 11}, {R.id.buttonValet, 20}};
        for (int[] button : buttons) {
            // The aux buttons are on the second pager page. Turning to it swaps which indicator is
            // selected.
            if (button[0] == R.id.buttonAux1) {
                activity.viewPager.setCurrentItem(1);
                assertTrue(activity.horizontalPagerIndicator2.isSelected());
                assertFalse(activity.horizontalPagerIndicator1.isSelected());
            }
            View control = activity.viewPager.findViewById(button[0]);
            // Each control must be laid out at least as tall as its minimum height.
            assertTrue(control.getHeight() >= control.getMinimumHeight());
            control.performClick();
            // Waits until the recorded SendCarCommand carries this button's code.
            waitFor(() -> StandInServer.received("SendCarCommand") != null
                    && StandInServer.received("SendCarCommand").getAsJsonObject().get("CarCommand").getAsInt() == button[1]);
        }
    }

    @Test
    public void mapMenuAndOtherScreensOpenFromHere() {
        MainActivity activity = open(new Intent(app, MainActivity.class));
        // The map button opens MapsActivity.
        activity.imageButtonMap.performClick();
        assertEquals(MapsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Object[][] entries = {{R.id.action_garage, GarageActivity.class}, {R.id.action_settings, SettingsActivity.class},
                {R.id.action_account, AccountConsultActivity.class}, {R.id.action_dealer, DealerActivity.class},
                {R.id.action_help, HelpCenterActivity.class}, {R.id.action_security, SecurityActivity.class},
                {R.id.action_history, CommandsHistoryActivity.class}, {R.id.action_activation, ActivationActivity.class}};
        for (Object[] entry : entries) {
            // performIdentifierAction returns true only when the menu handled the entry. The next
            // started activity must be that entry's screen.
            assertTrue(activity.toolbar.getMenu().performIdentifierAction((Integer) entry[0], 0));
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // The dealer and history screens receive the selected vehicle's serial number and id
        // through static fields.
        assertEquals(1003, DealerActivity.serialNumber);
        assertEquals("vehicle-1003", CommandsHistoryActivity.vehicleId);
    }

    @Test
    public void alertNotificationOpensItsVehicleWithTheOpenDoor() {
        alsoOwn("vehicle-1001");
        Map<String, String> data = new HashMap<>();
        data.put("AlertType", "ALARM");
        data.put("AlertText", "Door open");
        data.put("VehicleId", "vehicle-1001");
        // Delivers the push message straight to the service, as Firebase would.
        Robolectric.setupService(FirebaseCloudMessagingService.class).onMessageReceived(new RemoteMessage("sender", data, null));
        // Runs the work the service posted to the main looper, so the notification exists before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the intent saved in the first notification's PendingIntent.
        Intent alert = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        MainActivity activity = open(alert);
        // Opening from the alert selects the alert's vehicle, shows its text and shows the door
        // image rather than the trunk-or-hood one.
        assertEquals("vehicle-1001", AppPreferences.getInstance().getLastCar());
        assertEquals("Door open", activity.mTextViewMessage.getText().toString());
        assertEquals(View.VISIBLE, activity.mImageViewDoor.getVisibility());
        assertEquals(View.INVISIBLE, activity.mImageViewTrunkOrHood.getVisibility());
    }

    @Test
    public void withoutNetworkOrSessionNothingIsSent() {
        MainActivity activity = open(new Intent(app, MainActivity.class));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        press(activity, MotionEvent.ACTION_DOWN);
        idleFor(2000);
        press(activity, MotionEvent.ACTION_UP);
        // Holding the control while offline only shows the no-network toast and sends nothing.
        assertEquals(app.getString(R.string.no_network_connection), ShadowToast.getTextOfLatestToast());
        assertNull(StandInServer.received("SendCarCommand"));

        // The account screen's logout clears the session and returns here.
        ((EvoStartApplication) app).clearSession();
        // On resume the screen finds no session. It starts the connection screen and finishes
        // itself.
        controller.pause().resume();
        assertEquals(ConnectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ringsResumePartwayAfterTimeSpentInTheBackground() throws Exception {
        // Two of ten seconds already past: each ring starts a fifth of the way round, not full.
        CircleViewGrey grey = new CircleViewGrey(app);
        // Ten seconds in all, with 2000 ms already past: 2/10 of 360 degrees is 72.
        grey.startSweep(10, 2000);
        CircleViewBlack black = new CircleViewBlack(app);
        black.startSweep(10, 2000);
        CircleViewRed red = new CircleViewRed(app);
        red.startSweep(10, 2000);
        assertEquals(72f, sweepAngle(grey), 0.5f);
        assertEquals(72f, sweepAngle(black), 0.5f);
        // The red ring eases in: a fifth of its time gives about a tenth of the turn.
        assertEquals(34.4f, sweepAngle(red), 0.5f);
    }

    private static float sweepAngle(View ring) throws Exception {
        // getDeclaredField looks only at the view's own class and throws NoSuchFieldException if
        // sweepAngle is declared elsewhere. setAccessible lets a private field be read.
        Field field = ring.getClass().getDeclaredField("sweepAngle");
        field.setAccessible(true);
        return field.getFloat(ring);
    }

    /** Opens the screen as the app does after login, and waits for the vehicles and the selection. */
    private MainActivity open(Intent intent) {
        // Every opening logs in first with these credentials.
        logIn("owner@example.com", "secret1");
        // Kept in the controller field so tests can drive the lifecycle later.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The screen counts as ready once a vehicle has been chosen and saved as the last car.
        waitFor(() -> AppPreferences.getInstance().getLastCar() != null);
        return controller.get();
    }

    private MainActivity openRunning() {
        // The server reports the engine as running before the screen opens, so it starts with the
        // countdown already active.
        StandInServer.vehicle("vehicle-1003").addProperty("EngineRunning", true);
        MainActivity activity = open(new Intent(app, MainActivity.class));
        waitFor(() -> activity.countdownActive);
        return activity;
    }

    /** The owner also holds this unit's owner authorization. */
    private static void press(MainActivity activity, int action) {
        // The press starts and is sent at the same instant, at (10, 10) inside the engine control,
        // and goes straight to that view.
        long now = SystemClock.uptimeMillis();
        activity.engineControl.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    private static void idleFor(long milliseconds) {
        // Advances the main looper's clock and runs the delayed tasks that fall due, such as the
        // hold timer and the countdown ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }
}
