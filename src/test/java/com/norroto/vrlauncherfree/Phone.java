/*
 * Sets up a simulated phone for the launcher tests and gives them a head, a clock and handles into
 * the overlay. start must come first: it configures the GL version, media, speech, two Cardboard
 * apps and the head sensor, routes AsyncTasks to a paused executor, and takes the activity to
 * visible. Tests then move the head with turnHead or lookAt, advance time with run so that frames
 * and delayed tasks fire, and release the paused app loading with loadApps.
 */
package com.norroto.vrlauncherfree;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import org.rajawali3d.math.vector.Vector3;

/**
 * A user's phone under Robolectric: OpenGL ES 2 (or not), two Cardboard apps installed, the
 * sounds registered as media, US English speech and a rotation-vector sensor for the head.
 */
final class Phone {
    /**
     * Holds the AsyncTasks the activity starts, so apps load only when loadApps runs them; it is
     * replaced on each start.
     */
    private static PausedExecutorService appLoader;
    /**
     * The rotation-vector sensor the renderer stub listens to; turnHead sends its events.
     */
    private static Sensor head;

    static ActivityController<MainAcitivity> start(boolean gles2) {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion packs the major version in the high 16 bits: 0x20000 is 2.0, 0x10000 is
        // 1.0.
        gl.reqGlEsVersion = gles2 ? 0x20000 : 0x10000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // The music is long: Robolectric's player replays a looping sound's end at once, forever.
        addSound(app, R.raw.snap_mp3, 300);
        // Durations in ms, with no preparation delay: the snap lasts 300 ms, the music an hour.
        addSound(app, R.raw.staccatoheaven_wav, 3600000);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        install("com.example.alpha");
        install("com.example.beta");
        // The sensor must be added before the activity is built, since the renderer stub looks it
        // up only once, in its constructor, and never listens if none is found.
        head = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(head);
        appLoader = new PausedExecutorService();
        // Set before create, so the AsyncTasks the activity starts land in the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(appLoader);
        ActivityController<MainAcitivity> launcher = Robolectric.buildActivity(MainAcitivity.class).create();
        // As on Android, an activity that finishes in onCreate goes straight on to onDestroy.
        return launcher.get().isFinishing() ? launcher.destroy() : launcher.start().postCreate(null).resume().visible();
    }

    /** Installs a Cardboard app, which the launcher finds as its apps load. */
    static void install(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // Matches MAIN with both the launcher category and the Cardboard category.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory("com.google.intent.category.CARDBOARD");
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).addActivityIfNotPresent(main);
        shadowOf(packages).addIntentFilterForActivity(main, filter);
    }

    private static void addSound(Application app, int id, int millis) {
        // ShadowMediaPlayer looks media up by data source, so the URI is built from the package
        // and the resource id.
        DataSource source = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** Lets the apps' globes load, which the first frames do not wait for. */
    static void loadApps() {
        appLoader.runAll();
        // Idling the main looper then delivers what the finished tasks posted back.
        shadowOf(getMainLooper()).idle();
    }

    static void initTts() {
        TextToSpeech tts = ReflectionHelpers.getStaticField(MainAcitivity.class, "tts");
        // Calls the listener the activity gave its static TextToSpeech with SUCCESS, as a real
        // engine would once ready.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /** Turns the head about the vertical axis: 0 looks toward -Z, a positive yaw toward +X. */
    static void turnHead(double yaw) {
        // Rotation-vector values are x, y, z, w of a turn by yaw about the Y axis; yaw pi gives
        // {0, 1, 0, 0}, which looks toward +Z.
        float[] rotation = {0, (float) Math.sin(yaw / 2), 0, (float) Math.cos(yaw / 2)};
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(head).setValues(rotation).build());
    }

    /** Turns the head toward a point level with the eyes. */
    static void lookAt(Vector3 target) {
        // atan2(x, -z) gives the yaw: (0, 0, -6) gives 0 and (0, 0, 7) gives pi.
        turnHead(Math.atan2(target.x, -target.z));
    }

    static CardboardOverlayView overlay(Activity activity) {
        // Content child 0 is the surface view the activity stub sets, and the overlay comes after
        // it.
        return (CardboardOverlayView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
    }

    /** One eye's view of the overlay: 0 is the left eye, 1 the right. */
    static ViewGroup eye(CardboardOverlayView overlay, int eye) {
        // The overlay's child 0 holds one view group per eye.
        return (ViewGroup) ((ViewGroup) overlay.getChildAt(0)).getChildAt(eye);
    }

    static ImageView reticle(CardboardOverlayView overlay, int eye) {
        return (ImageView) eye(overlay, eye).getChildAt(1);
    }

    static TextView toast(CardboardOverlayView overlay, int eye) {
        return (TextView) eye(overlay, eye).getChildAt(2);
    }

    static void run(long millis) {
        // Advances the paused main looper's clock and runs every task that falls due, frames
        // included, since each frame reposts itself on that looper.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Phone() {
    }
}
