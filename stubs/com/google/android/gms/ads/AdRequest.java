// Stand-in for Google Mobile Ads (not served here): ad services are not rebuilt. Called members only.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
