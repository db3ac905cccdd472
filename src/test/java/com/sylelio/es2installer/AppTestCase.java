package com.sylelio.es2installer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sylelio.es2installer.request.BasicCredentials;
import com.sylelio.es2installer.store.AppPreferences;
import com.sylelio.es2installer.store.DatabaseHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication.Wrapper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import timber.log.Timber;

/**
 * Base of the tests that run the app against the stand-in server. The app keeps state in statics
 * that outlive one test in Robolectric's sandbox: they are cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** Started once Robolectric has set up its security providers, so that its TLS is Conscrypt's. */
    @Before
    public void resetServer() {
        StandInServer.start();
        StandInServer.reset();
    }

    @After
    public void resetStatics() throws Exception {
        DatabaseHelper database = (DatabaseHelper) clear(DatabaseHelper.class, "instance");
        if (database != null) database.close();
        clear(AppPreferences.class, "instance");
        CarStarterApi.setSession(null);
        EvoStartApplication.refreshVehicles = true;
        Timber.uprootAll();
    }

    /** Keeps a session as the login screen does after a good login. */
    protected static void logIn(String email, String password) {
        BasicCredentials credentials = new BasicCredentials();
        credentials.setUsername(email);
        credentials.setPassword(password);
        app().checkLogin(credentials, null);
    }

    protected static EvoStartApplication app() {
        return (EvoStartApplication) RuntimeEnvironment.getApplication();
    }

    /** The text of a text view in a row or screen. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Gives owner@example.com the seeded owner's authorization of that vehicle too. */
    protected static void alsoOwn(String vehicleId) {
        StandInServer.vehicle(vehicleId).getAsJsonArray("Authorizations").get(0).getAsJsonObject().addProperty("Email", "owner@example.com");
    }

    /** The flags of the one receiver registered for the action. */
    protected static int receiverFlags(String action) {
        Wrapper found = null;
        for (Wrapper each : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (each.intentFilter.hasAction(action)) {
                assertNull(found);
                found = each;
            }
        }
        return found.flags;
    }

    private static Object clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }

    /** Requests run on real threads: runs the main looper until the condition holds, for 30 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
