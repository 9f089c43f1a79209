/*
 * Drives the overlay of a launcher started on a simulated phone and checks its toast and reticle
 * in both eyes' views: a toast hides once the latest one times out or when it is tapped, and the
 * reticle, once laid out, sits at a different left edge in each eye.
 */
package com.norroto.vrlauncherfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardboardOverlayViewTest {
    /**
     * Both eyes must agree, so each is checked: eye 0 is the left, 1 the right.
     */
    private static void assertToast(CardboardOverlayView overlay, String text, int visibility) {
        for (int eye = 0; eye < 2; eye++) {
            TextView toast = Phone.toast(overlay, eye);
            assertEquals(text, toast.getText().toString());
            assertEquals(visibility, toast.getVisibility());
        }
    }

    @Test
    public void toastShowsInBothEyesUntilLatestTimesOutOrTextIsTapped() {
        CardboardOverlayView overlay = Phone.overlay(Phone.start(true).get());

        overlay.show3DToast("First", R.mipmap.ic_launcher);
        // Index 1 of the relative compound drawables is the top one, where the icon is expected.
        assertNotNull(Phone.toast(overlay, 1).getCompoundDrawablesRelative()[1]);
        Phone.run(5000);
        overlay.show3DToast("Second", R.mipmap.ic_launcher);
        // Ten seconds after First, the toast still shows Second, which was shown five seconds ago,
        // so only the latest show's timer counts; 600 ms later it has hidden, which puts the
        // timeout between 5000 and 5600 ms.
        Phone.run(5000);
        assertToast(overlay, "Second", View.VISIBLE);
        Phone.run(600);
        assertToast(overlay, "Second", View.GONE);

        overlay.show3DToast("Tapped", R.mipmap.ic_launcher);
        // A tap on the left eye's toast hides both eyes' copies at once, with no time run.
        Phone.toast(overlay, 0).performClick();
        assertToast(overlay, "Tapped", View.GONE);
    }

    @Test
    public void reticleShowsHidesAndEyesSitAtOppositeDepthOffsets() {
        CardboardOverlayView overlay = Phone.overlay(Phone.start(true).get());

        overlay.showReticle();
        assertEquals(View.VISIBLE, Phone.reticle(overlay, 1).getVisibility());
        overlay.hideReticle();
        assertEquals(View.GONE, Phone.reticle(overlay, 0).getVisibility());
        // Changing the image shows the reticle again after it was hidden.
        overlay.changeReticleImage(R.mipmap.ic_turn_right);
        assertEquals(View.VISIBLE, Phone.reticle(overlay, 0).getVisibility());

        // Exact 2400 by 1000 specs and a layout give the views real positions; before a layout
        // every left edge is 0.
        overlay.measure(View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        overlay.layout(0, 0, 2400, 1000);
        assertEquals(585, Phone.reticle(overlay, 0).getLeft());
        assertEquals(494, Phone.reticle(overlay, 1).getLeft());
    }
}
