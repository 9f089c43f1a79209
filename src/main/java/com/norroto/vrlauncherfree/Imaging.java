/*
 * Bitmap and mesh helpers for the 3D scene: an icon is padded and doubled into a wide texture,
 * which sphereBuilder layers over a ground texture on a small lit sphere. drawableToBitmap turns a
 * drawable into a bitmap these steps can take.
 */
package com.norroto.vrlauncherfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.methods.DiffuseMethod;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.primitives.Sphere;

public class Imaging {

    /**
     * Draws the input twice side by side into a new ARGB_8888 bitmap, so a 100 by 100 input yields
     * 200 by 100.
     */
    public static Bitmap quadImages(Bitmap b){
        Bitmap comboImage;
        comboImage = Bitmap.createBitmap(b.getWidth()+ b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas comboImg = new Canvas(comboImage);
        comboImg.drawBitmap(b, 0f, 0f, null);
        comboImg.drawBitmap(b, b.getWidth(), 0f, null);
        return comboImage;
    }
    /**
     * Pads the icon with a 75 px transparent border on every side, then doubles it: a 100 by 100
     * icon becomes 250 by 250, then 500 by 250.
     */
    public static Bitmap createGlobeIconMaterial(Bitmap icon){
        Bitmap.Config conf = icon.getConfig();
        Bitmap bmpWithBorder = Bitmap.createBitmap(icon.getWidth() + 150, icon.getHeight() + 150, conf);
        Canvas canvas = new Canvas(bmpWithBorder);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(icon, 75, 75, null);
        bmpWithBorder = quadImages(bmpWithBorder);
        return bmpWithBorder;
    }

    /**
     * Walks the diagonal pixels (1,1), (2,2) and so on, returning the first non-zero colour, or 0
     * if every one read is zero; an out-of-range read, as on a bitmap much wider than tall, ends
     * the walk.
     */
    private static int getColorFromImage(Bitmap bmp){
        int color=0;
        for(int i=1; i<bmp.getWidth()-5;i++){
            try {
                color = bmp.getPixel(i, i);
                Log.e("VR LAUNCHER", "COLOR: "+color);
                if(color!=0){
                    return color;
                }
            }catch (Exception e){
               break;
            }
        }
        return color;
    }

    public static Sphere sphereBuilder(Bitmap icon){
        // Radius 1 with 8 by 8 segments; the Earth texture is added before the icon, and a failed
        // add is only logged, leaving the textures added so far.
        Sphere sphere = new Sphere(1, 8, 8);
        Material sphereMaterial = new Material();
        sphereMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());
        sphereMaterial.enableLighting(true);
        sphere.setMaterial(sphereMaterial);
        Bitmap texture = Imaging.createGlobeIconMaterial(icon);
        sphere.setColor(Color.TRANSPARENT);
        Texture iconT = new Texture("Icon",texture);
        Texture earthB = new Texture("Earth", R.drawable.ground);
        try {
            sphereMaterial.addTexture(earthB);
            sphereMaterial.addTexture(iconT);
        } catch (ATexture.TextureException error) {
            Log.d("DEBUG", "TEXTURE ERROR");
        }
        return sphere;
    }

    /**
     *
     * @param drawable drawable to convert
     * @return bitmap created from drawable
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        // The intrinsic size must be positive; a drawable without one reports -1, which
        // createBitmap rejects.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
