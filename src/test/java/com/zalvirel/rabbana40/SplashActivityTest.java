/*
 * Checks that the launcher intent opens the splash, that the splash shows its image, and that
 * MainActivity is started after the 3 s delay and not before.
 */
package com.zalvirel.rabbana40;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherShowsSplashThenStartsMainAfterThreeSeconds() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The package's launch intent must name SplashActivity.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The splash view's current child must be the image created from splash_rabbana.
        ImageView image = (ImageView) splash.splashview.getCurrentView();
        assertEquals(R.drawable.splash_rabbana, shadowOf(image.getDrawable()).getCreatedFromResId());

        // Idling 2900 ms and then 100 ms more brackets the delay: nothing is started before 3 s,
        // and MainActivity is started right at 3 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
