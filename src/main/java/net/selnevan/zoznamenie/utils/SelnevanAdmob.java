/*
 * Places a single banner ad in a container, or empties the container when ads are disabled.
 * setupAdmob leaves a container that already holds a view untouched. Otherwise it builds an
 * AdView, sizes it through getAdSize, attaches it and loads a request. On API 30 and above the
 * size is an adaptive width in dp. Older devices get a fixed large banner.
 */
package net.selnevan.zoznamenie.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowMetrics;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class SelnevanAdmob {

    public static void setupAdmob(Activity activity, Context context, FrameLayout adContainerView, boolean adEnabled) {

        if (!adEnabled) {
            adContainerView.removeAllViews();
            return;
        }

        // A child view means a banner is already placed, so repeated calls do not reload it.
        if (adEnabled && adContainerView.getChildCount() > 0) {
            return;
        }

        adContainerView.removeAllViews();

        final String adUnitId = "ca-app-pub-0000000000000000/0000000000";

        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        // The size is chosen before the view is attached, so its width is still 0 here and
        // getAdSize falls back to the window width.
        adView.setAdSize(getAdSize(activity, context, adView));

        // Descendant views cannot take focus, so the banner never receives focus.
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        adContainerView.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    private static AdSize getAdSize(Activity activity, Context context, AdView adView) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            Rect bounds = metrics.getBounds();
            float density = activity.getResources().getDisplayMetrics().density;

            float adViewWidthPixels = adView.getWidth();

            if (adViewWidthPixels == 0) {
                adViewWidthPixels = bounds.width();
            }

            // This converts pixels to dp. For example, 1080 px at density 2.75 gives 392 dp.
            int adWidth = (int) (adViewWidthPixels / density);
            return AdSize.getLandscapeInlineAdaptiveBannerAdSize(context, adWidth);

        } else {
            return AdSize.LARGE_BANNER;
        }
    }
}
