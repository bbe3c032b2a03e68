/*
 * Stand-in for the User Messaging Platform consent state: unknown (ads not allowed) until the
 * first update, which always succeeds and finds consent not required (ads allowed). Kept for the
 * process.
 */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private boolean consentNotRequired;

    ConsentInformation() {
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public synchronized boolean canRequestAds() {
        return consentNotRequired;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                consentNotRequired = true;
            }
            successListener.onConsentInfoUpdateSuccess();
        });
    }
}
