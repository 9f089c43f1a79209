/*
 * Checks the 3D scene the launcher's renderer builds and how it answers the head's gaze, on a
 * simulated phone whose frames run on the main looper as Phone.run advances time. Tests set the
 * saved wallpaper index in the VRLAUNCHER preferences before start, turn or aim the head through
 * the rotation-vector sensor, then read the renderer's private fields by reflection: the globe
 * list, the environment and switch spheres, the aiming object and the app list. Globe 0 is the
 * launcher's own, straight ahead, and the apps follow in the WorldValues slots.
 */
package com.norroto.vrlauncherfree;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.textures.ASingleTexture;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Sphere;

@RunWith(RobolectricTestRunner.class)
public class MainRendererTest {
    /**
     * The preferences file whose wallpaper key the tests set before start and read back
     * afterwards.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("VRLAUNCHER", Context.MODE_PRIVATE);

    private static List<Sphere> globes() {
        return getField(MainAcitivity.mRenderer, "mSpheres");
    }

    /**
     * Resource id of the first texture on the named sphere field, such as environment or
     * environmentSwitch.
     */
    private static int wallpaper(String sphere) {
        Object3D globe = getField(MainAcitivity.mRenderer, sphere);
        return ((ASingleTexture) globe.getMaterial().getTextureList().get(0)).getResourceId();
    }

    /**
     * Each getDrawable call makes a new drawable, but drawables from one resource share a constant
     * state, so comparing states tells which image is shown.
     */
    private static boolean shows(ImageView view, int id) {
        return view.getDrawable().getConstantState() == view.getContext().getDrawable(id).getConstantState();
    }

    private static String spoken() {
        TextToSpeech tts = getStaticField(MainAcitivity.class, "tts");
        return shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void sceneHoldsOwnGlobeTheAppsInSlotsAndTheSavedWallpaper() {
        // Index 2 is expected to show rocky_view around the user and paradise, the next wallpaper,
        // on the switch.
        prefs.edit().putInt("wallpaper", 2).commit();
        Phone.start(true);
        // The first frames gaze at the launcher's own globe while the apps still load.
        Phone.run(100);
        Phone.loadApps();

        List<Vector3> slots = WorldValues.globeLocations();
        // Own globe plus alpha and beta, which Phone.start installs, each at the slot of its
        // index.
        assertEquals(3, globes().size());
        for (int slot = 0; slot < 3; slot++) {
            assertTrue(slots.get(slot).equals(globes().get(slot).getPosition()));
        }
        assertTrue(new Vector3(0, 0, -6).equals(globes().get(0).getPosition()));
        assertEquals(R.drawable.rocky_view, wallpaper("environment"));
        assertEquals(R.drawable.paradise, wallpaper("environmentSwitch"));
        // The switch sits at z 7, behind the user, who faces -Z at start.
        assertEquals(7, ((Object3D) getField(MainAcitivity.mRenderer, "environmentSwitch")).getZ(), 0);
        assertEquals(2, prefs.getInt("wallpaper", -1));
    }

    @Test
    public void aFifteenthAppFindsNoSlotLeft() {
        Phone.start(true);
        for (int app = 3; app <= 15; app++) {
            Phone.install("com.example.app" + app);
        }
        Phone.loadApps();

        // Thirteen more apps make 15 apps besides the own globe, yet only 15 globes appear, the
        // last at slot 14: the app left without a slot gets no globe.
        assertEquals(15, globes().size());
        assertTrue(WorldValues.globeLocations().get(14).equals(globes().get(14).getPosition()));
    }

    @Test
    public void aSecondLauncherInTheProcessKeepsEachAppOnItsGlobe() {
        ActivityController<MainAcitivity> first = Phone.start(true);
        Phone.loadApps();
        first.pause().stop().destroy();
        Phone.start(true);
        Phone.loadApps();

        // A second start in the same process must not add slots again: there are still 15, and
        // globe 1 still speaks alpha's package.
        assertEquals(15, WorldValues.vector3s.size());
        Phone.lookAt(globes().get(1).getPosition());
        Phone.run(20);
        assertEquals("com.example.alpha", spoken());
    }

    @Test
    public void longGazeAtAnAppLaunchesItOnceTheSoundEnds() {
        MainAcitivity activity = Phone.start(true).get();
        // Clears anything started during start, so the next started activity can only come from
        // the gaze.
        shadowOf(activity).clearNextStartedActivities();
        Phone.loadApps();
        ApplicationInfo app = ((List<ApplicationInfo>) getField(MainAcitivity.mRenderer, "applist")).get(1);
        Sphere globe = globes().get(1);
        Object3D aim = getField(MainAcitivity.mRenderer, "aimingObject");
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));

        Phone.lookAt(globe.getPosition());
        Phone.run(20);
        // 20 ms is enough for a frame to see the gaze: the app's package name is spoken, the globe
        // turns to its face-the-camera rotation and the aim drops to half alpha.
        assertEquals(app.packageName, spoken());
        Object3D turned = new Object3D();
        turned.setRotation(WorldValues.rotateGlobesToCamera().get(1));
        assertTrue(turned.getOrientation().equals(globe.getOrientation(), 1e-9));
        assertEquals(0.5f, ((float[]) getField(aim, "mColor"))[3], 0);

        // Timeline from the gaze: by 3000 ms the globe has grown, between 3000 and 3400 ms it
        // vibrates for 50 ms, and the launch comes only by 3700 ms, after the 300 ms snap sound
        // that Phone registers.
        Phone.run(3000);
        assertTrue(globe.getScaleX() > 1);
        assertEquals(0, vibrator.getMilliseconds());
        Phone.run(400);
        assertEquals(50, vibrator.getMilliseconds());
        assertNull(shadowOf(activity).getNextStartedActivity());
        Phone.run(300);
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(app.packageName, launched.getComponent().getPackageName());

        // Looking away (yaw 1) restores scale 1 and the aim's 0.95 alpha.
        Phone.turnHead(1);
        Phone.run(20);
        assertEquals(1, globe.getScaleX(), 0);
        assertEquals(0.95f, ((float[]) getField(aim, "mColor"))[3], 0);
    }

    @Test
    public void longGazeAtOwnGlobeLaunchesNothing() {
        MainAcitivity activity = Phone.start(true).get();
        shadowOf(activity).clearNextStartedActivities();
        Phone.loadApps();

        // The head starts out looking at the own globe; five seconds of gaze name it but neither
        // vibrate nor launch.
        Phone.run(5000);
        assertEquals("VR Launcher", spoken());
        assertEquals(0, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void gazeAtSwitchCyclesWallpaperEveryTwoSecondsUntilLookingAway() {
        prefs.edit().putInt("wallpaper", 0).commit();
        CardboardOverlayView overlay = Phone.overlay(Phone.start(true).get());
        Phone.loadApps();
        assertEquals(R.drawable.forest, wallpaper("environment"));

        // Yaw pi looks toward +Z at the switch; at 1900 ms the reticle is green but the wallpaper
        // is unchanged, at 2100 ms it has moved on to panorama, saved as 1, and two seconds later
        // to rocky_view.
        Phone.turnHead(Math.PI);
        Phone.run(1900);
        assertTrue(shows(Phone.reticle(overlay, 0), R.mipmap.ic_green_reticle));
        assertEquals(R.drawable.forest, wallpaper("environment"));
        Phone.run(200);
        assertEquals(R.drawable.panorama, wallpaper("environment"));
        assertEquals(R.drawable.rocky_view, wallpaper("environmentSwitch"));
        assertEquals(1, prefs.getInt("wallpaper", -1));
        Phone.run(2000);
        assertEquals(R.drawable.rocky_view, wallpaper("environment"));

        // After looking away, five more seconds change nothing.
        Phone.turnHead(1);
        Phone.run(5000);
        assertEquals(R.drawable.rocky_view, wallpaper("environment"));
    }

    @Test
    public void headTurnedFarShowsTurnHintsThatStay() {
        CardboardOverlayView overlay = Phone.overlay(Phone.start(true).get());

        // Yaw 1.6 rad turns right, and both eyes show the turn-left hint; yaw -1.6 shows
        // turn-right, and yaw 1 hides both.
        Phone.turnHead(1.6);
        Phone.run(20);
        Phone.eye(overlay, 0).layout(0, 0, 600, 400);
        for (int eye = 0; eye < 2; eye++) {
            assertEquals(View.VISIBLE, Phone.reticle(overlay, eye).getVisibility());
            assertTrue(shows(Phone.reticle(overlay, eye), R.mipmap.ic_turn_left));
        }
        Phone.turnHead(-1.6);
        Phone.run(20);
        assertTrue(shows(Phone.reticle(overlay, 1), R.mipmap.ic_turn_right));
        Phone.turnHead(1);
        Phone.run(20);
        assertEquals(View.GONE, Phone.reticle(overlay, 0).getVisibility());
        assertEquals(View.GONE, Phone.reticle(overlay, 1).getVisibility());
    }

    @Test
    public void aimingObjectFollowsTheHeadUntilDestroyed() {
        ActivityController<MainAcitivity> launcher = Phone.start(true);
        Object3D aim = getField(MainAcitivity.mRenderer, "aimingObject");

        Phone.turnHead(0.4);
        Phone.run(120);
        // Yaw 0.4 is the quaternion (cos 0.2, 0, sin 0.2, 0); with sin 0.2 about 0.199, the aim is
        // expected at x about -1.19, y 0 and z about -2.40, and turned as the head is.
        Quaternion head = new Quaternion(Math.cos(0.2), 0, Math.sin(0.2), 0);
        assertEquals(head.y * -6, aim.getX(), 1e-6);
        assertEquals(head.x * 7, aim.getY(), 1e-6);
        assertEquals((1 - Math.abs(head.y)) * -3, aim.getZ(), 1e-6);
        assertTrue(head.equals(aim.getOrientation(), 1e-6));

        // Once the activity is destroyed, nothing may stay scheduled on the main looper, so no
        // frame keeps running after it is gone.
        launcher.pause().stop().destroy();
        Phone.run(6000);
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }
}
