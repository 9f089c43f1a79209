/*
 * Stand-in for the Mobile Ads banner size: an ad service is not rebuilt here.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * BANNER carries no dimensions here, while the real one is 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
