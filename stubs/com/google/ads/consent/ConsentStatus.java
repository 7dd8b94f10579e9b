// Stand-in for the Consent SDK (not served here): ad services are not rebuilt. Called members only.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
