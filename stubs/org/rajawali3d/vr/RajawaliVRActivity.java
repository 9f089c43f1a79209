/*
 * Stand-in for the VR layer's activity (Rajawali on top of the Cardboard SDK), which no registry
 * serves. A plain view stands for the headset's stereo GL surface: it runs the renderer's frames on
 * the main looper while the activity is resumed, and a tap on it may stand for the headset's
 * trigger.
 */
package org.rajawali3d.vr;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.rajawali3d.vr.renderer.RajawaliVRRenderer;

public class RajawaliVRActivity extends Activity {
    private final Handler frames = new Handler(Looper.getMainLooper());
    private RajawaliVRRenderer renderer;
    private boolean convertTapIntoTrigger;
    private long lastFrameTime;

    private final Runnable surfaceCreated = new Runnable() {
        @Override
        public void run() {
            // A real stereo surface hands its EGLConfig here, whereas this stub passes null.
            renderer.onSurfaceCreated(null);
            lastFrameTime = SystemClock.elapsedRealtime();
            frame.run();
        }
    };

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            renderer.onRender(now * 1000000, (now - lastFrameTime) / 1000.0);
            lastFrameTime = now;
            frames.postDelayed(this, (long) (1000 / renderer.getFrameRate()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View surface = new View(this);
        surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (convertTapIntoTrigger) {
                    onCardboardTrigger();
                }
            }
        });
        setContentView(surface);
    }

    public void setRenderer(RajawaliVRRenderer renderer) {
        this.renderer = renderer;
    }

    public void setConvertTapIntoTrigger(boolean convertTapIntoTrigger) {
        this.convertTapIntoTrigger = convertTapIntoTrigger;
    }

    public void onCardboardTrigger() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (renderer != null) {
            frames.post(surfaceCreated);
        }
    }

    @Override
    protected void onPause() {
        frames.removeCallbacksAndMessages(null);
        super.onPause();
    }
}
