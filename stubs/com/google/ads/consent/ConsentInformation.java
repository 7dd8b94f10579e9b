// Stand-in for the Consent SDK (not served here): ad services are not rebuilt. No server can tell
// the location, so it may always be in the EEA; the status is UNKNOWN until the form sets it.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {

    private static ConsentInformation instance;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation();
        return instance;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public void setConsentStatus(ConsentStatus status) {
        consentStatus = status;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
