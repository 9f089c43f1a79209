/*
 * Stand-in for the VR layer's renderer (Rajawali on top of the Cardboard SDK), which no registry
 * serves. It stands for the headset: the head's orientation comes from the device's rotation-vector
 * sensor, and there is no stereo GL surface, so frames move the camera and draw nothing.
 */
package org.rajawali3d.vr.renderer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.renderer.RajawaliRenderer;

public class RajawaliVRRenderer extends RajawaliRenderer {
    /**
     * An object within this angle of the gaze, in degrees, is looked at. It is less than half the
     * angle between neighbouring globes.
     */
    private static final double GAZE_ANGLE = 10;

    /**
     * The head's orientation, as the camera takes it; identity looks straight ahead, toward -Z.
     */
    protected Quaternion mHeadViewQuaternion = new Quaternion();

    public RajawaliVRRenderer(Context context) {
        super(context);
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotation != null) {
            sensorManager.registerListener(new SensorEventListener() {
                private final float[] q = new float[4];

                @Override
                public void onSensorChanged(SensorEvent event) {
                    SensorManager.getQuaternionFromVector(q, event.values);
                    mHeadViewQuaternion.setAll(q[0], q[1], q[2], q[3]);
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            }, rotation, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void initScene() {
    }

    /**
     * Called as a GL surface comes up, on each resume; the scene is built on the first.
     */
    public void onSurfaceCreated(EGLConfig eglConfig) {
        mTextureManager.registerRenderer(this);
        mMaterialManager.registerRenderer(this);
        if (!mSceneInitialized) {
            mSceneInitialized = true;
            initScene();
        }
    }

    @Override
    public void onRender(long elapsedTime, double deltaTime) {
        getCurrentCamera().setOrientation(mHeadViewQuaternion);
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
                                 int xPixelOffset, int yPixelOffset) {
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
    }

    public boolean isLookingAtObject(Object3D object) {
        Vector3 gaze = mHeadViewQuaternion.multiply(new Vector3(0, 0, -1)).clone();
        Vector3 toObject = Vector3.subtractAndCreate(object.getPosition(), getCurrentCamera().getPosition());
        return gaze.angle(toObject) < GAZE_ANGLE;
    }
}
