/*
 * Plain stand-in for the Google Mobile Ads SDK, which is not served: an ad service is not rebuilt.
 * Initialising does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
