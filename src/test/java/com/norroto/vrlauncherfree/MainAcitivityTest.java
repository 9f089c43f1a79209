/*
 * Checks the launcher activity's own behaviour on a simulated phone: a full-screen landscape start
 * with overlay, speech and looping music; ending when OpenGL ES 2.0 is missing; asking for write
 * and then read storage access and telling the outcome on the overlay; the free version's ad
 * banner and notices; vibration on a tap; and releasing music and speech as the activity pauses
 * and is destroyed. Each test starts a fresh activity through Phone.start and reads private or
 * static state by reflection.
 */
package com.norroto.vrlauncherfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.gms.ads.AdView;

@RunWith(RobolectricTestRunner.class)
public class MainAcitivityTest {
    /**
     * Overlay texts the permission flow ends on: tips when storage access is granted, the notice
     * when it is not.
     */
    private static final String TIPS = "Long gazes open the app\nShort gazes stop rotation";
    private static final String NEEDED = "External Storage Access Needed";

    @Test
    public void startsFullScreenWithOverlayGreetingAndMusic() {
        MainAcitivity activity = Phone.start(true).get();
        Phone.initTts();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(Phone.overlay(activity) instanceof CardboardOverlayView);
        TextToSpeech tts = ReflectionHelpers.getStaticField(MainAcitivity.class, "tts");
        // The first spoken text is only expected after initTts has reported a successful init.
        assertEquals("Initializing", shadowOf(tts).getLastSpokenText());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.backGround).getState());
        assertTrue(activity.backGround.isLooping());
    }

    @Test
    public void withoutGles2ShowsToastAndEnds() {
        // A reqGlEsVersion of 1.0 makes the activity toast and finish in onCreate, so Phone.start
        // destroys it at once.
        MainAcitivity activity = Phone.start(false).get();

        assertEquals("Im Sorry but openGL ES 2.0 is not supported on your device", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksWriteThenReadAndTellsTheOutcome() {
        MainAcitivity activity = Phone.start(true).get();
        ShadowActivity shadow = shadowOf(activity);
        int granted = PackageManager.PERMISSION_GRANTED;
        // Write access is asked first, with code 555; read access, code 666, is asked only after
        // write is granted.
        assertEquals(555, shadow.getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(555, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {granted});
        assertEquals(666, shadow.getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(666, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {granted});
        assertEquals(TIPS, Phone.toast(Phone.overlay(activity), 0).getText().toString());

        // Empty arrays, as Android delivers when a request is cancelled, count as denied and
        // replace the tips with the notice.
        activity.onRequestPermissionsResult(666, new String[0], new int[0]);
        assertEquals(NEEDED, Phone.toast(Phone.overlay(activity), 0).getText().toString());
        activity.onRequestPermissionsResult(666, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {granted});
        // A later empty answer to the write request also shows the notice, even after read was
        // granted.
        activity.onRequestPermissionsResult(555, new String[0], new int[0]);
        assertEquals(NEEDED, Phone.toast(Phone.overlay(activity), 0).getText().toString());
    }

    @Test
    public void freeVersionShowsBannerAndItsNotices() {
        CardboardOverlayView overlay = Phone.overlay(Phone.start(true).get());
        // Child 0 of the overlay holds the eyes; the banner, when there is one, is child 1.
        assertTrue(overlay.getChildAt(1) instanceof AdView);
        assertTrue(Phone.toast(overlay, 0).getText().toString().startsWith("You are using a free version"));

        // With the stub AdView's loads answering as filled, the start shows a different notice.
        AdView.fillForTests = true;
        try {
            overlay = Phone.overlay(Phone.start(true).get());
            AdView banner = (AdView) overlay.getChildAt(1);
            assertTrue(Phone.toast(overlay, 0).getText().toString().contains("This app is FREE to use"));
            banner.loadAd(null);
            // The stub posts its answer to the main looper, so running it at zero delay delivers
            // onAdLoaded; the banner is then expected out of the overlay and the tips back in the
            // toast.
            Phone.run(0);
            assertEquals(-1, overlay.indexOfChild(banner));
            assertTrue(Phone.toast(overlay, 1).getText().toString().startsWith("Short gazes stop rotation"));
        } finally {
            // The flag is static and outlives this test, so it is cleared even when an assertion
            // fails.
            AdView.fillForTests = false;
        }
    }

    @Test
    public void paidVersionInstalledShowsNoBanner() {
        PackageInfo paid = new PackageInfo();
        paid.packageName = "com.norroto.vrlauncher";
        // With the paid package installed, the overlay holds only its eyes child and no banner.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(paid);

        assertEquals(1, Phone.overlay(Phone.start(true).get()).getChildCount());
    }

    @Test
    public void tapVibrates() {
        MainAcitivity activity = Phone.start(true).get();
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();

        // The tap above lands on the stub's surface view, content child 0; a 50 ms vibration is
        // expected from it.
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(android.os.Vibrator.class));
        assertEquals(50, vibrator.getMilliseconds());
    }

    @Test
    public void pauseStopsAndReleasesMusicAndDestroyShutsDownSpeech() {
        ActivityController<MainAcitivity> controller = Phone.start(true);
        MainAcitivity activity = controller.get();
        TextToSpeech tts = ReflectionHelpers.getStaticField(MainAcitivity.class, "tts");

        // Pausing is expected to stop and release the music (END state) while speech stays up
        // until destroy, which also clears the static rocketSound.
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.backGround).getState());
        assertFalse(shadowOf(tts).isShutdown());
        controller.stop().destroy();
        assertTrue(shadowOf(tts).isShutdown());
        assertNull(ReflectionHelpers.getStaticField(MainAcitivity.class, "rocketSound"));
    }
}
