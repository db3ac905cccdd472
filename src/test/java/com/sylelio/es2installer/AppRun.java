package com.sylelio.es2installer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import standin.StandInServer;

/**
 * The run command of the README, not a test: the host's part of a device. It starts the stand-in
 * server, the Application from the manifest and the launcher activity, runs the main looper, opens
 * each activity the app starts in turn, and writes a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        try {
            Application application = RuntimeEnvironment.getApplication();
            Intent next = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            Set<String> seen = new HashSet<>();
            File screens = new File("target/screens");
            screens.mkdirs();
            while (next != null && seen.add(next.getComponent().getClassName())) {
                String name = next.getComponent().getClassName();
                System.out.println("screen: " + name);
                Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
                for (int i = 0; i < 40; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(25);
                }
                View screen = activity.getWindow().getDecorView();
                Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(picture));
                try (OutputStream out = new FileOutputStream(new File(screens, seen.size() + "-" + activity.getClass().getSimpleName() + ".png"))) {
                    picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                next = shadowOf(application).getNextStartedActivity();
            }
        } finally {
            StandInServer.stop();
        }
    }
}
