/*
 * Stand-in for the User Messaging Platform consent form; only its dismissed callback is used,
 * since no form is shown.
 */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
