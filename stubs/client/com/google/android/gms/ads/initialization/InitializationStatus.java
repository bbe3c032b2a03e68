/*
 * Stand-in for the AdMob initialisation status; the caller does not read it.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
