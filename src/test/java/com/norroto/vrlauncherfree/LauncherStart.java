/*
 * Runs the launcher once end to end on a simulated phone and prints which activity, if any, a long
 * gaze at the first app's globe starts; it asserts nothing.
 */
package com.norroto.vrlauncherfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import org.rajawali3d.primitives.Sphere;

import java.util.List;

/**
 * Starts the launcher as a user's phone would (see README): it loads, greets, and a long gaze at
 * the first app's globe launches that app. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {
    @Test
    public void start() {
        MainAcitivity launcher = Phone.start(true).get();
        Phone.initTts();
        Phone.loadApps();
        Phone.run(2000);
        List<Sphere> globes = ReflectionHelpers.getField(MainAcitivity.mRenderer, "mSpheres");
        // Globe 0 is the launcher's own, so globe 1 is the first app's; 4000 ms covers the gaze,
        // vibration and sound that come before a launch.
        Phone.lookAt(globes.get(1).getPosition());
        Phone.run(4000);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        System.out.println("Started: " + (started == null ? "nothing" : started.getComponent()));
    }
}
