/*
 * Follows the app's start under Robolectric: the splash screen, the EULA, the login screen, and
 * the stored login used again after a restart. next() plays the system's part by taking the intent
 * an activity started and building the activity class it names, so each test can walk from one
 * screen to the next. The splash screen's two-second delay is run by advancing the main looper's
 * clock, not by waiting. Whether the EULA was accepted and whether a user is logged in, both set
 * before a screen is built, decide which screen follows. StandInServer records the requests the
 * tests wait for, such as the vehicle picture and UpdateRegistrationIdAndLanguage.
 */
package com.sylelio.es2installer.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.webkit.WebView;

import com.sylelio.es2installer.AppTestCase;
import com.sylelio.es2installer.CarStarterApi;
import com.sylelio.es2installer.EvoStartApplication;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.network.models.getSylelioVehicles.VehicleInformation;
import com.sylelio.es2installer.services.models.Vehicle;
import com.sylelio.es2installer.store.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import standin.StandInServer;

/** The start jobs: splash, EULA, login, and the last login restored at the next start. */
public class StartJobsTest extends AppTestCase {

    /** Opens the activity that the given one started last, as the system would. */
    static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so a second call for the same
        // start finds nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // Class.forName loads the class named in the intent, and asSubclass makes the call fail if
        // that class is not an Activity; setup() then runs the new activity up to resumed.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static Activity splashAfterTwoSeconds() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by 2000 ms, which runs the delayed tasks that fall due
        // in that time, including the one that finishes the splash screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(splash.isFinishing());
        return splash;
    }

    @Test
    public void splashSpinsShowsLastVehiclePictureAndOpensEula() throws Exception {
        Vehicle vehicle = new Vehicle();
        vehicle.setId("vehicle-1003");
        // Serial number 1003 links this Vehicle to the VehicleInformation below, whose
        // vehicleImageMd5 names the picture; the splash screen fetches it as that name plus
        // "-1000x500.jpg".
        vehicle.setSerialNumber(1003);
        VehicleInformation info = new VehicleInformation();
        info.serialNo = 1003;
        info.vehicleImageMd5 = "ford-escape-2021-side";
        AppPreferences.getInstance().setAllVehicles(Collections.singletonList(vehicle));
        AppPreferences.getInstance().setAllSylelioVehicles(Collections.singletonList(info));
        AppPreferences.getInstance().setInstalledSerialNumber(1003);
        // The installed serial number and the last car together select vehicle-1003 as the car the
        // splash screen shows.
        AppPreferences.getInstance().setLastCar("vehicle-1003");

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView car = splash.findViewById(R.id.imageViewCar);
        assertNotNull(((ImageView) splash.findViewById(R.id.imageViewLoading)).getAnimation());
        assertNotNull(((ImageView) splash.findViewById(R.id.imageViewLogo)).getDrawable());
        waitFor(() -> car.getDrawable() instanceof BitmapDrawable);
        assertNotNull(StandInServer.received("ford-escape-2021-side-1000x500.jpg"));
        // peek leaves the queue as it is; nothing has started yet because the two seconds have not
        // passed.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The EULA was never accepted in this test, so the splash screen goes to the EULA; the
        // login tests set the status to accepted to skip it.
        assertTrue(next(splash) instanceof EulaWarningActivity);
    }

    @Test
    public void eulaLoadsLegalPageAndAcceptingOpensLoginScreen() throws Exception {
        Activity eula = next(splashAfterTwoSeconds());
        WebView legal = eula.findViewById(R.id.legalWebView);
        assertEquals(eula.getString(R.string.otodataPrivacyPolicyURL1), shadowOf(legal).getLastLoadedUrl());
        assertFalse(eula.findViewById(R.id.buttonOk).isEnabled());

        ScrollView scroll = eula.findViewById(R.id.legalScrollView);
        // buttonOk stays disabled until the legal text has been scrolled to the bottom of its
        // content; idle() then lets the screen respond to the scroll.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom());
        shadowOf(Looper.getMainLooper()).idle();
        // performClick returns true only if a click listener ran.
        assertTrue(eula.findViewById(R.id.buttonOk).performClick());

        assertTrue(AppPreferences.getInstance().isEulaWarningStatus());
        assertTrue(next(eula) instanceof ConnectionActivity);
        assertTrue(eula.isFinishing());
    }

    @Test
    public void eulaAcceptedByLoggedInUserOpensMainScreen() throws Exception {
        logIn("owner@example.com", "secret1");
        Activity eula = Robolectric.buildActivity(EulaWarningActivity.class).setup().get();
        ((EulaWarningActivity) eula).onEulaWarningOkButtonClicked(eula.findViewById(R.id.buttonOk));
        assertEquals(MainActivity.class.getName(), shadowOf(eula).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginKeepsSessionFetchesUserSendsRegistrationIdAndOpensMain() throws Exception {
        AppPreferences.getInstance().setEulaWarningStatus(true);
        Activity login = next(splashAfterTwoSeconds());
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(" owner@example.com ");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("secret1");
        login.findViewById(R.id.buttonConnect).performClick();

        // The login counts as finished only when the main screen has started and the registration
        // id has been sent, since these two happen independently.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                && StandInServer.received("UpdateRegistrationIdAndLanguage") != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(app().isLoggedIn());
        assertEquals("owner@example.com", CarStarterApi.getSession().getUsername());
        assertEquals("Olivia", app().getCurrentUser().getFirstName());
        assertEquals("owner@example.com", AppPreferences.getInstance().getUserEmail());
    }

    @Test
    public void wrongPasswordOrEmptyFieldShowsLoginError() throws Exception {
        AppPreferences.getInstance().setEulaWarningStatus(true);
        Activity login = next(splashAfterTwoSeconds());
        String error = login.getString(R.string.login_failed);
        // A wrong password and an empty password both give the same login_failed toast.
        for (String password : new String[]{"wrong", ""}) {
            // Clears earlier toasts, so the second attempt cannot pass on the toast left by the
            // first.
            ShadowToast.reset();
            ((EditText) login.findViewById(R.id.editTextEmail)).setText("owner@example.com");
            ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
            login.findViewById(R.id.buttonConnect).performClick();
            waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            assertNull(CarStarterApi.getSession());
            assertFalse(app().isLoggedIn());
            assertNull(shadowOf(login).peekNextStartedActivity());
        }
    }

    @Test
    public void lastLoginIsRestoredAtTheNextStart() throws Exception {
        AppPreferences.getInstance().setEulaWarningStatus(true);
        logIn("owner@example.com", "secret1");

        // A new process: the statics are gone and the Application starts again on the same files.
        resetStatics();
        app().onCreate();
        // The restarted Application restores the session, including its password, from the files
        // written when the user logged in.
        assertEquals("secret1", CarStarterApi.getSession().getPassword());

        Activity splash = splashAfterTwoSeconds();
        waitFor(() -> StandInServer.received("UpdateRegistrationIdAndLanguage") != null);
        // The stored login also sends the registration id and language on its own, and the account
        // then records a SystemLanguage.
        assertTrue(StandInServer.account("owner@example.com").has("SystemLanguage"));
        // With a stored login and the EULA already accepted, the splash screen opens the main
        // screen directly.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
