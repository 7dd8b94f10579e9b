// Stand-in for Google Mobile Ads (not served here): ad services are not rebuilt. Called members only.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() { }

    public void onAdFailedToLoad(int errorCode) { }

    public void onAdLeftApplication() { }

    public void onAdOpened() { }

    public void onAdLoaded() { }
}
