/*
 * Renders a gaze-driven VR app launcher in which app icons sit on small spheres laid out in front
 * of the viewer, inside a large photo sphere used as wallpaper. initScene builds the scene and
 * starts LoadApplications, which finds Cardboard apps off the main thread and appends their
 * spheres on the UI thread, keeping mSpheres and applist index for index. Each frame onRender
 * finds the sphere under the gaze. It grows that sphere while the gaze dwells and launches its app
 * once. It also cycles wallpapers while the gaze rests on a preview sphere behind the viewer, and
 * asks the activity to turn when the head yaws far aside.
 */
package com.norroto.vrlauncherfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;

import org.rajawali3d.Object3D;
import org.rajawali3d.lights.DirectionalLight;
import org.rajawali3d.loader.LoaderOBJ;
import org.rajawali3d.loader.ParsingException;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.methods.DiffuseMethod;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Sphere;
import org.rajawali3d.vr.renderer.RajawaliVRRenderer;

public class MainRenderer extends RajawaliVRRenderer {

    /**
     * Slot i here pairs with slot i in applist. Slot 0 is always this launcher's own icon, added
     * in initScene before the loaded apps are appended. The GL thread walks it while the UI thread
     * appends, so each walk reads a snapshot.
     */
    private CopyOnWriteArrayList<Sphere> mSpheres = new CopyOnWriteArrayList<>();
    private Object3D aimingObject;
    private Sphere environment, environmentSwitch;
    private PackageManager packageManager;
    private SharedPreferences prefs;
    private List<ApplicationInfo> applist = new ArrayList<>();
    /**
     * -1 when no sphere is in view; otherwise the index gazed at in the previous frame, which
     * onRender compares with the current one to tell a new gaze from a continued one.
     */
    private int currentSphere = -1;

    /**
     * Dwell counter rather than a true scale: reset to 1.0 when nothing is in view and lowered by
     * 0.01 per frame of continued gaze; values below 0 enlarge the sphere and -1 or less leads to
     * the launch.
     */
    private double scale = 1.0;
    /**
     * Index of the sphere whose app was last launched, so a continued gaze launches only once; set
     * back to -1 when the gaze moves to another sphere.
     */
    private int firedSphere = -1;
    private ArrayList<Integer> wallpapers = new ArrayList<>();
    /**
     * Index into wallpapers; buildEnvironment advances it before using it.
     */
    private int currentTexture = 0;
    private boolean reticleShowing = false;

    public MainRenderer(Context context) {
        super(context);
        setFrameRate(60);

    }

    @Override
    public void initScene() {
        packageManager = mContext.getPackageManager();
        prefs = this.mContext.getSharedPreferences("VRLAUNCHER", Context.MODE_PRIVATE);
        // The default -1 advances to wallpaper 0 in the buildEnvironment call below.
        currentTexture = prefs.getInt("wallpaper", -1);
        wallpapers.add(R.drawable.bryce_canyon);
        wallpapers.add(R.drawable.forest);
        wallpapers.add(R.drawable.panorama);
        wallpapers.add(R.drawable.rocky_view);
        wallpapers.add(R.drawable.paradise);
        wallpapers.add(R.drawable.infinitemirrorspace_spherical_b);

        getCurrentCamera().setFieldOfView(75);

        // The launcher's own entry takes slot 0 of applist; LoadApplications later inserts the
        // apps it finds from slot 1 on.
        applist.add(0, MainAcitivity.mainActivity().getApplicationInfo());

        Bitmap bmp = Imaging.drawableToBitmap(applist.get(0).loadIcon(packageManager));

        mSpheres.add(0, Imaging.sphereBuilder(bmp));

        // (0, 0, -6) is also slot 0 of WorldValues.globeLocations, the centre of the middle row.
        mSpheres.get(0).setPosition(0, 0, -6);

        getCurrentScene().addChild(mSpheres.get(0));

        // One light points downward and a stronger one upward, so the icon spheres are lit from
        // above and below.
        DirectionalLight light = new DirectionalLight(0.2, -1, 0);
        light.setPower(.7f);
        getCurrentScene().addLight(light);

        DirectionalLight light1 = new DirectionalLight(.2, 1, 0);
        light1.setPower(1.0f);
        getCurrentScene().addLight(light1);


        // A far plane of 1000 keeps the radius-50 photo sphere inside the view volume.
        getCurrentCamera().setFarPlane(1000);

        getCurrentScene().setBackgroundColor(0xdddddd);

        getCurrentCamera().setPosition(new Vector3(0, 0, 0));

        // Runs in the background; the app spheres join the scene only later, in onPostExecute.
        new LoadApplications().execute(mContext);

        LoaderOBJ loader = new LoaderOBJ(mContext.getResources(), mTextureManager, R.raw.drone_obj);
        try {
            // A parse failure is only printed, and getParsedObject below is still used.
            loader.parse();
        } catch (ParsingException e) {
            e.printStackTrace();
        }

        aimingObject = loader.getParsedObject();

        aimingObject.setColor(Color.BLACK);

        aimingObject.setZ(-4);

        aimingObject.setY(-4);

        aimingObject.setX(0);

        aimingObject.setScale(.2);

        getCurrentScene().addChild(aimingObject);

        final Handler h = new Handler(Looper.getMainLooper());

        // Keeps the aiming object in front of the viewer, following head movement
        h.post(new Runnable() {
            @Override
            public void run() {

                // Head rotation drives position: its x component sets height (×7), its y component
                // the sideways offset (×-6), and the object comes closer as |y| grows; facing
                // straight ahead puts it at x 0, z -3.
                aimingObject.setY(mHeadViewQuaternion.x * 7);
                aimingObject.setX(mHeadViewQuaternion.y * -6);
                aimingObject.setZ((1 - Math.abs(mHeadViewQuaternion.y)) * -3);

                aimingObject.setOrientation(getCurrentScene().getCamera().getOrientation());

                // This reschedules itself until the activity is destroyed.
                if (!((Activity) mContext).isDestroyed())
                    h.postDelayed(this, 105);
            }

        });


        // Small preview sphere at z 7, on the opposite side from the app spheres; it shows the
        // next wallpaper and is the gaze target for switching.
        environmentSwitch = new Sphere(1, 12, 12);
        Material sphereMaterial = new Material();
        sphereMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());
        sphereMaterial.enableLighting(true);
        environmentSwitch.setMaterial(sphereMaterial);
        environmentSwitch.setX(0);
        environmentSwitch.setY(0);
        environmentSwitch.setZ(7);
        getCurrentScene().addChild(environmentSwitch);

        // Must come after environmentSwitch exists, since buildEnvironment sets its material in
        // both branches.
        buildEnvironment();

        super.initScene();

    }

    /**
     * Non-null only while a wallpaper cycle is scheduled; onRender creates it when the gaze
     * reaches the preview sphere and clears it when the gaze leaves.
     */
    Handler eSwitchHandler = null;

    private Runnable eSwitchRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            // Looking away cancels under the same lock, so a cancelled cycle neither runs nor
            // posts itself again.
            if (eSwitchHandler != null) {
                // Runs on the main looper every 2 s for as long as the gaze stays on the preview
                // sphere.
                buildEnvironment();
                eSwitchHandler.postDelayed(this, 2000);
            }

        }
    };

    public void buildEnvironment() {

        // Wraps to 0 after the last of the six wallpapers, so 5 becomes 0.
        currentTexture = (currentTexture < wallpapers.size() - 1) ? currentTexture + 1 : 0;

        // Storing one less lets the next initScene, whose buildEnvironment call advances again,
        // reopen this same wallpaper; showing index 3 stores 2.
        prefs.edit().putInt("wallpaper", currentTexture-1).apply();

        // The preview shows the wallpaper after the current one, with the same wrap: current 5
        // previews 0.
        int switchTexture = (currentTexture < wallpapers.size() - 1) ? currentTexture + 1 : 0;

        try {
            final Texture texture = new Texture("photo", wallpapers.get(currentTexture));
            texture.shouldRecycle(true);
            environment.setMaterial(materialForEnvironment(texture));

            final Texture texture2 = new Texture("photo", wallpapers.get(switchTexture));
            texture2.shouldRecycle(true);
            environmentSwitch.setMaterial(materialForEnvironment(texture2));

        } catch (Exception e) {
            // On the first call the environment sphere does not exist yet
            if(environment == null){
                final Texture texture = new Texture("photo", wallpapers.get(currentTexture));
                texture.shouldRecycle(true);
                environment = createPhotoSphereWithTexture(texture);
                getCurrentScene().addChild(environment);

                final Texture texture2 = new Texture("photo", wallpapers.get(switchTexture));
                texture2.shouldRecycle(true);
                environmentSwitch.setMaterial(materialForEnvironment(texture2));
            }

        }

    }

    public void setAimingObjectAlpha(Float alpha) {
        aimingObject.setAlpha(alpha);
    }

    @Override
    public void onSurfaceCreated(EGLConfig eglConfig) {
        super.onSurfaceCreated(eglConfig);
    }

    @Override
    public void onRender(long elapsedTime, double deltaTime) {

        super.onRender(elapsedTime, deltaTime);

        // Index in mSpheres, which also indexes applist and the slot rotations.
        int sphereNumber = whatAmILookingAt();


        if (sphereNumber >= 0) {

            // A newly gazed sphere turns by the rotation of its slot, its app name is spoken and
            // the aiming object dims.
            if (currentSphere != sphereNumber) {
                firedSphere = -1;
                mSpheres.get(sphereNumber).setRotation(WorldValues.rotateGlobesToCamera().get(sphereNumber));
                MainAcitivity.speakName(applist.get(sphereNumber));
                setAimingObjectAlpha(0.5f);
            } else {
                // Dwell trace: scale falls from 1.0 by 0.01 per frame. For the first 100 frames
                // nothing changes; then, as it runs from 0 toward -1, the sphere grows as 1 -
                // scale from 1 to 2. About 200 frames in, roughly three seconds at 60 fps, the
                // launch branch is reached.
                if (scale > -1) {
                    if (1 - scale > 1) {
                        mSpheres.get(sphereNumber).setScale(1 - scale);
                    }
                } else {

                    Intent globeIntent = currentGlobeIntent(MainAcitivity.mainActivity());
                    // Slot 0 and apps without a launch intent give null and never launch;
                    // firedSphere keeps later frames of the same gaze from launching again.
                    if (firedSphere != currentSphere && globeIntent != null) {
                        MainAcitivity.launchApp(globeIntent);
                    }

                    firedSphere = currentSphere;

                }
                scale -= 0.01;
            }

            currentSphere = sphereNumber;

        } else {

            Double yaw = mHeadViewQuaternion.getYaw();

            // Leaving a sphere restores its size and the aiming object's opacity.
            if (currentSphere >= 0) {
                setAimingObjectAlpha(0.95f);
                mSpheres.get(currentSphere).setScale(1);
            }

            if (isLookingAtObject(environmentSwitch)) {

                MainAcitivity.mainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainAcitivity.changeReticle(R.mipmap.ic_green_reticle);
                    }
                });
                // Only the first frame of a gaze on the preview schedules the cycle; later frames
                // find the handler already set.
                if (eSwitchHandler == null) {
                    eSwitchHandler = new Handler(Looper.getMainLooper());
                    eSwitchHandler.postDelayed(eSwitchRunnable, 2000);
                }
                reticleShowing = true;
                environmentSwitch.rotate(Vector3.Axis.Y, 1.0);
            } else {
                synchronized (eSwitchRunnable) {
                    if (eSwitchHandler != null && eSwitchRunnable != null) {
                        eSwitchHandler.removeCallbacks(eSwitchRunnable);
                        eSwitchHandler = null;
                    }
                }

                // A yaw beyond ±1.5 asks the activity to turn, positive left and negative right;
                // in between, a shown reticle is hidden and the result of hideReticle becomes the
                // new flag.
                if (yaw > 1.5) {
                    MainAcitivity.mainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            MainAcitivity.turnLeft();
                            reticleShowing = true;
                        }
                    });
                } else if (yaw < -1.5) {
                    MainAcitivity.mainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            MainAcitivity.turnRight();
                            reticleShowing = true;
                        }
                    });

                } else {
                    if (reticleShowing) {
                        MainAcitivity.mainActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                reticleShowing = MainAcitivity.hideReticle();
                            }
                        });
                    }
                }
            }

            // Resetting here makes any return to a sphere start the dwell from scratch.
            scale = 1.0;
            currentSphere = -1;
        }

        // Every sphere except the gazed one spins by 1 about Y each frame; c follows the snapshot
        // order, which matches currentSphere.
        int c = 0;
        for (Sphere sp : mSpheres) {
            if (c != currentSphere)
                sp.rotate(Vector3.Axis.Y, 1.0);

            c++;
        }
    }

    /**
     * Returns the index of the first sphere in view, or -1. An exception during iteration also
     * yields -1 for that frame.
     */
    private int whatAmILookingAt() {
        // Starts at -1 so the first sphere checked gets index 0.
        int cnt = -1;
        try {
            for (Sphere sp : mSpheres) {
                cnt++;
                if (isLookingAtObject(sp))
                    return cnt;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return -1;
    }


    /**
     * Returns the launch intent for the gazed app, or null when nothing is gazed, when the slot
     * holds this launcher's own package, or when the lookup throws or finds nothing.
     */
    public Intent currentGlobeIntent(Context ctx) {
        Intent intent = null;
        if (currentSphere >= 0) {
            if (!applist.get(currentSphere).packageName.equals(ctx.getPackageName())) {
                try {
                    intent = ctx.getPackageManager().
                            getLaunchIntentForPackage(applist.get(currentSphere).packageName);
                } catch (Exception e) {
                }
            }
        }
        return intent;

    }


    /**
     * Transparent base colour plus the given texture; a TextureException is rethrown unchecked.
     */
    private Material materialForEnvironment(ATexture texture) {
        Material material = new Material();
        material.setColor(Color.TRANSPARENT);
        try {
            material.addTexture(texture);
        } catch (ATexture.TextureException e) {
            throw new RuntimeException(e);
        }
        return material;
    }

    private Sphere createPhotoSphereWithTexture(ATexture texture) {
        // Radius 50 with 64 by 32 segments; scaleX -1 mirrors the sphere so its texture reads
        // correctly from the camera at the origin, inside it.
        Sphere sphere = new Sphere(50, 64, 32);
        sphere.setScaleX(-1);
        sphere.setMaterial(materialForEnvironment(texture));
        return sphere;
    }

    /**
     * Lists launchable apps on a background thread, builds an icon sphere for each, and hands them
     * to the UI thread for the scene.
     */
    private class LoadApplications extends AsyncTask<Context, ActivityInfo, ArrayList<Sphere>> {
        /**
         * Filled by onPreExecute on the UI thread before doInBackground reads it.
         */
        ArrayList<Vector3> vs;

        @Override
        protected ArrayList<Sphere> doInBackground(Context... ctx) {
            ArrayList<Sphere> spheres = new ArrayList<>();
            int count = 0;

            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);

            packageManager = mContext.getPackageManager();

            // Only activities in the Cardboard category are listed.
            mainIntent.addCategory("com.google.intent.category.CARDBOARD");

            List<ResolveInfo> alist = packageManager.queryIntentActivities(mainIntent, 0);


            for (ResolveInfo ri : alist) {
                String pkgName = ri.activityInfo.packageName;
                if (!pkgName.equals(ctx[0].getPackageName())) {

                    // Caps the apps at the 14 slots left after slot 0: with 15 locations, the test
                    // admits count 0 through 13.
                    if (WorldValues.vector3s.size() > count + 1) {
                        publishProgress(ri.activityInfo);
                        // Inserting at count + 1 keeps applist index i + 1 paired with spheres
                        // index i, which onPostExecute appends after slot 0 of mSpheres.
                        applist.add(count + 1, ri.activityInfo.applicationInfo);

                        Bitmap bmp = Imaging.drawableToBitmap(ri.activityInfo.loadIcon(packageManager));
                        spheres.add(count, Imaging.sphereBuilder(bmp));
                        spheres.get(count).setPosition(vs.get(count + 1));
                        count++;
                    }

                }
            }

            return spheres;
        }

        @Override
        protected void onProgressUpdate(ActivityInfo ... ai) {
            super.onProgressUpdate(ai);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ArrayList<Sphere> result) {
            super.onPostExecute(result);

            for (Sphere sp : result) {
                getCurrentScene().addChild(sp);
                // Appended in list order, so each sphere lands at the index its applist entry
                // holds.
                mSpheres.add(sp);
            }
            MainAcitivity.finishedLoading();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Also refills the static WorldValues.vector3s, whose size doInBackground uses as its
            // cap.
            vs = WorldValues.globeLocations();

        }

    }

}
