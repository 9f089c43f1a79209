/*
 * Stand-in for the Mobile Ads banner: an ad service is not rebuilt here, so this plain view stands
 * for the banner. No ad server can be reached, so every load fails with no fill, unless a test
 * sets fillForTests.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    /**
     * Only a test sets this: loads then answer as filled.
     */
    public static boolean fillForTests = false;

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignores the size, and below it the unit id; the real banner keeps both and needs them set
     * before loadAd.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers after it returns, on the main looper, as a real load is asynchronous.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (fillForTests) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
