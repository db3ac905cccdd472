/*
 * Feeds push messages to the app's Firebase messaging service and checks what the user sees: a
 * notification when no screen is in front, an in-app banner when one is, and nothing for unknown
 * alerts. Both the notification and the banner lead to the main screen for the message's vehicle.
 * The push helper builds the message data, delivers it to a freshly created service and drains the
 * main looper. A new token handed to the service is checked later, when the splash screen sends it
 * to StandInServer.
 */
package com.sylelio.es2installer.services.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.sylelio.es2installer.AppTestCase;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.ui.activity.MainActivity;
import com.sylelio.es2installer.ui.activity.SettingsActivity;
import com.sylelio.es2installer.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

public class PushJobsTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Firebase hands the app's service a message for vehicle-1003. */
    private static void push(String... pairs) {
        Map<String, String> data = new HashMap<>();
        data.put("VehicleId", "vehicle-1003");
        // Arguments alternate key and value. Because VehicleId is put first, a pair naming
        // VehicleId replaces vehicle-1003, as the second push in the first test does.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        Robolectric.buildService(FirebaseCloudMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data, null));
        // Drains the main looper so that anything the service posted, such as a banner, is showing
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpensVehicle(Intent open) {
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("vehicle-1003", open.getStringExtra("VehicleId"));
    }

    @Test
    public void alertWithNoScreenInFrontIsNotifiedAndOpensItsVehicle() {
        push("AlertType", "ALARM", "AlertText", "Door open", "Sound", "alarm_25sec.wav");

        assertEquals(1, notifications.size());
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Door open", posted.extras.getString(Notification.EXTRA_TEXT));
        // The alarm that names a sound file is expected to repeat its sound until the user
        // responds.
        assertTrue((posted.flags & Notification.FLAG_INSISTENT) != 0);
        // A later push for another vehicle must not change where the first notification leads, so
        // its saved intent still opens vehicle-1003.
        push("AlertType", "TROUBLE", "AlertText", "Battery low", "VehicleId", "vehicle-1001");
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertOpensVehicle(open);

        logIn("owner@example.com", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // Opening the main screen with the notification's intent selects that vehicle and shows
        // the alert text in its message view.
        waitFor(() -> "Family SUV".equals(((TextView) main.findViewById(R.id.title)).getText().toString()));
        assertEquals("Door open", ((TextView) main.findViewById(R.id.textViewMessage)).getText().toString());
    }

    @Test
    public void alertWithAScreenInFrontShowsTheBannerThatOpensItsVehicle() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        push("AlertType", "TROUBLE", "AlertText", "Battery low");

        assertEquals(0, notifications.size());
        TextView banner = screen.findViewById(com.github.johnpersano.supertoasts.R.id.message_textview);
        // The banner text is the alert type and the alert text joined by a space.
        assertEquals("TROUBLE Battery low", banner.getText().toString());
        screen.findViewById(com.github.johnpersano.supertoasts.R.id.button).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertOpensVehicle(open);
        // The banner's button restarts the main screen on top of the back stack and closes the
        // screen that was in front.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unknownAlertsAndStatusUpdatesWithoutTextPostNothing() {
        push("AlertType", "PROMOTION", "AlertText", "Sale");
        // A status update that has only AlertText posts nothing; the next push shows that it needs
        // an alert entry instead.
        push("AlertType", "STATUS UPDATE", "AlertText", "Started");
        assertEquals(0, notifications.size());

        push("AlertType", "STATUS UPDATE", "alert", "Vehicle started");
        assertEquals(1, notifications.size());
    }

    @Test
    public void newTokenIsSentWithTheLanguageAtTheNextStart() {
        Robolectric.buildService(FirebaseCloudMessagingService.class).create().get().onNewToken("token-42");
        logIn("owner@example.com", "secret1");

        Robolectric.buildActivity(SplashActivity.class).setup();
        // The token is sent when the splash screen starts for a logged-in user, together with the
        // language name, English here.
        waitFor(() -> StandInServer.received("UpdateRegistrationIdAndLanguage") != null);

        JsonObject sent = StandInServer.received("UpdateRegistrationIdAndLanguage").getAsJsonObject();
        assertEquals("token-42", sent.get("RegistrationId").getAsString());
        assertEquals("English", sent.get("SystemLanguage").getAsString());
        assertEquals("token-42", StandInServer.account("owner@example.com").get("RegistrationId").getAsString());
    }
}
