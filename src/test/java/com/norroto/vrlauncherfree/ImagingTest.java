/*
 * Checks the bitmaps Imaging builds: a globe texture that holds two bordered copies of an icon,
 * and a drawable drawn at its intrinsic size.
 */
package com.norroto.vrlauncherfree;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagingTest {
    @Test
    public void globeTextureBordersTheIconAndDoublesIt() {
        Bitmap icon = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);

        Bitmap globe = Imaging.createGlobeIconMaterial(icon);
        assertEquals(500, globe.getWidth());
        assertEquals(250, globe.getHeight());
        // A 100 px icon gives 500 by 250, with the icon starting 75 px in on each 250-wide half:
        // (75,75) and (325,75) are red, while (74,74) and (175,175) fall in the transparent
        // border.
        assertEquals(Color.RED, globe.getPixel(75, 75));
        assertEquals(Color.RED, globe.getPixel(325, 75));
        assertEquals(Color.TRANSPARENT, globe.getPixel(74, 74));
        assertEquals(Color.TRANSPARENT, globe.getPixel(175, 175));
    }

    @Test
    public void drawableBecomesBitmapOfItsIntrinsicSize() {
        ShapeDrawable shape = new ShapeDrawable();
        shape.setIntrinsicWidth(30);
        shape.setIntrinsicHeight(20);
        shape.getPaint().setColor(Color.BLUE);

        Bitmap bitmap = Imaging.drawableToBitmap(shape);
        assertEquals(30, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
        assertEquals(Color.BLUE, bitmap.getPixel(15, 10));
    }
}
