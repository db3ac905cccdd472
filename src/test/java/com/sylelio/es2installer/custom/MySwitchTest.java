/*
 * Checks that a MySwitch set to checked before it is attached and laid out still shows the checked
 * position once layout has run, by measuring how far its foreground view has moved.
 */
package com.sylelio.es2installer.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.sylelio.es2installer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MySwitchTest {

    @Test
    public void checkedBeforeLayoutShowsCheckedOnceLaidOut() {
        // As the settings and reminder screens set a stored state while the switch is being set up.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MySwitch mySwitch = new MySwitch(screen);
        mySwitch.setChecked(true);
        screen.setContentView(mySwitch, new ViewGroup.LayoutParams(200, 40));
        // Runs a second of main-looper time so that layout and any posted position update happen
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // For a 200-pixel-wide switch, the checked foreground is expected at half the width, 100,
        // within half a pixel.
        assertEquals(100f, mySwitch.findViewById(R.id.layoutForeground).getTranslationX(), 0.5f);
    }
}
