// Stand-in for Google Mobile Ads (not served here): ad services are not rebuilt. Called members only.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }

    public static void setAppVolume(float volume) {
    }
}
