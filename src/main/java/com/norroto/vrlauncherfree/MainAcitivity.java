/*
 * Hosts the VR scene: onCreate checks for OpenGL ES 2.0, then builds the renderer, the stereo
 * overlay with or without ads, text-to-speech and the click sound, and asks for storage
 * permissions in a chain. The overlay, speech engine, vibrator, click sound and activity are kept
 * in static fields so static helpers, called without an instance, can change the reticle, speak
 * names and launch apps. Those helpers need onCreate's supported branch to have run first.
 * Background music is created in onResume and released in onPause, and onDestroy shuts down speech
 * and the click sound.
 */
package com.norroto.vrlauncherfree;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

import org.rajawali3d.util.RajLog;
import org.rajawali3d.vr.RajawaliVRActivity;

public class MainAcitivity extends RajawaliVRActivity implements TextToSpeech.OnInitListener {
    public static MainRenderer mRenderer;
    private static CardboardOverlayView cardboardOverlayView;
    private static TextToSpeech tts;
    private static Activity mActivity = null;
    private static Vibrator mVibrator;
    private static MediaPlayer rocketSound;
    MediaPlayer backGround = new MediaPlayer();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this and the flags
        // come before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        ActivityManager am =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits, so 0x20000 means ES 2.0.
        boolean gles2Supported = configurationInfo.reqGlEsVersion >= 0x20000;
        // Only the supported branch sets the overlay and static fields that onResume and the
        // static helpers use, so without ES 2.0 the activity ends after its toast.
        if (!gles2Supported){
            Toast.makeText(this, "Im Sorry but openGL ES 2.0 is not supported on your device", Toast.LENGTH_SHORT)
                    .show();
            finish();
        }else {
            rocketSound = MediaPlayer.create(this,R.raw.snap_mp3);
            mActivity=this;
            // This activity is the init listener, so onInit sets the language and speaks once the
            // engine is ready.
            tts = new TextToSpeech(this, this);
            tts.setPitch(0.5f);
            mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mRenderer = new MainRenderer(MainAcitivity.this);
            // Screen taps are delivered as Cardboard triggers and handled in onCardboardTrigger.
            setConvertTapIntoTrigger(true);
            ViewGroup mLayout = findViewById(android.R.id.content);
            String adID = getString(R.string.banner_ad_unit_id_free);
            // With the paid package installed, "0" is passed; its length of 1 is at most 10, so
            // the overlay loads no banner.
            if (appInstalledOrNot("com.norroto.vrlauncher")){
                adID="0";
            }
            cardboardOverlayView = new CardboardOverlayView(this, null,adID );
            mLayout.addView(cardboardOverlayView);

            setRenderer(mRenderer);
            // Write is asked for first, and its grant in onRequestPermissionsResult then asks for
            // read, so the two prompts come one after another; codes 555 and 666 are matched
            // there.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        555);
            }else if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        666);
            }
        }
    }

    /**
     * True if the package manager knows the package name, false when it throws
     * NameNotFoundException.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed ;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }
    /**
     * Plays the click sound with a 50 ms vibration and starts the intent only when the sound
     * finishes. Each call replaces the completion listener, and a failed start is printed, not
     * rethrown. Needs rocketSound from onCreate, not yet released by onDestroy.
     */
    public static void launchApp(final Intent intent) {
        rocketSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                try {
                    mainActivity().startActivity(intent);
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        });
        mVibrator.vibrate(50);
            rocketSound.start();
    }
    /**
     * A denied or cancelled write request ends the chain with a storage notice; only a granted
     * read request shows the gaze help.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 555: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        666);
                } else {
                cardboardOverlayView.show3DToast("External Storage Access Needed", R.mipmap.ic_launcher);
                }
                return;
            }case 666: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                   cardboardOverlayView.show3DToast("Long gazes open the app\nShort gazes stop rotation", R.mipmap.ic_launcher);
                } else {
                    cardboardOverlayView.show3DToast("External Storage Access Needed", R.mipmap.ic_launcher);
                }
                return;
            }
        }
    }
    public static void finishedLoading(){

    }
    /**
     * Returns the activity stored by onCreate's supported branch, or null before that.
     */
    public static Activity mainActivity(){
        return mActivity;
    }
    @Override
    public void onCardboardTrigger() {
        RajLog.i("onCardboardTrigger");
        mVibrator.vibrate(50);
    }

    @Override
    public void onResume() {
        cardboardOverlayView.hideReticle();
        // A new looping player is created on each resume; onPause stops and releases it.
        backGround = MediaPlayer.create(getApplicationContext(), R.raw.staccatoheaven_wav);
        backGround.setLooping(true);
        backGround.start();
        super.onResume();
    }
    /**
     * The static reticle helpers swap the image on both eyes and make it fully visible again.
     */
    public static void turnRight(){
        cardboardOverlayView.changeReticleImage(R.mipmap.ic_turn_right);
    }
    public static void turnLeft(){
        cardboardOverlayView.changeReticleImage(R.mipmap.ic_turn_left);
    }
    public static void changeReticle(Integer resID){
        cardboardOverlayView.changeReticleImage(resID);
    }
    /**
     * Always returns false after hiding.
     */
    public static boolean hideReticle(){
        cardboardOverlayView.hideReticle();
        return false;
    }

    @Override
    public void onPause() {
        // A released player cannot be started again, which is why onResume creates a new one.
        backGround.stop();
        backGround.release();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Shutdown TTS
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        //////Sound effects
        if (rocketSound != null) {
            rocketSound.stop();
            rocketSound.release();
            // Nulling it makes a second onDestroy skip the stop and release.
            rocketSound = null;
        }
        super.onDestroy();
    }

    /*
                //Text to speech functions
         */
    @Override
    public void onInit(int status) {
        // Only on success with US English available is the greeting spoken; a missing or
        // unsupported language is only logged.
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("VR LAUNCHER", "This Language is not supported");
            } else {
                Log.e("VR LAUNCHER", "Initialized TTS");
                speakOut("Initializing");
            }
        } else {
            Log.e("VR LAUNCHER", "Initilization Failed!");
        }
    }
    /**
     * Reads the label through the stored activity's package manager; null info is ignored.
     */
    public static void speakName(ApplicationInfo info) {
        if (info != null) {
            String appName = info.loadLabel(mainActivity().getPackageManager()).toString();
            speakOut(appName);
        }
    }
    /**
     * Null input is ignored. QUEUE_FLUSH drops speech still queued, so a new name cuts off the
     * previous one; volume 0.3 goes through the Bundle API from Lollipop on and through the older
     * string map before that.
     */
    public static void speakOut(CharSequence speak) {
        if (speak != null) {
            Log.e("VR LAUNCHER", speak.toString());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Bundle bundle = new Bundle();
                bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 0.3f);
                tts.speak(speak, TextToSpeech.QUEUE_FLUSH, bundle, null);
            } else {
                HashMap<String, String> myHashAlarm = new HashMap();
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "0.3f");
                tts.speak(speak.toString(), TextToSpeech.QUEUE_FLUSH, myHashAlarm);
            }
        }
    }

}
