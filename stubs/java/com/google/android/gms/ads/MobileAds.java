/* Stand-in for Google Mobile Ads, which needs Google Play services: there is no ad server. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
