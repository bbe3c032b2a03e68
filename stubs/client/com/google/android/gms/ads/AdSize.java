/*
 * Stand-in for AdMob banner sizes; the stand-in AdView shows nothing at any size.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize LARGE_BANNER = new AdSize();

    private AdSize() {
    }

    public static AdSize getLandscapeInlineAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
