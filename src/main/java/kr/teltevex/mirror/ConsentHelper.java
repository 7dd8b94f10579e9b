/*
 * Wraps the consent library. It reports the stored consent status and whether the request location
 * is in the EEA or unknown, and builds a form that offers personalized and non-personalized ads.
 * The form is kept in the static consentForm, which ConsentFormCloseListener reads when loading
 * ends, so the field is set before load starts.
 */
package kr.teltevex.mirror;

import android.content.Context;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public final class ConsentHelper {

    static ConsentForm consentForm;

    public static boolean isNonPersonalizedAds(Context context) {
        ConsentStatus status = ConsentInformation.getInstance(context).getConsentStatus();
        return status.equals(ConsentStatus.NON_PERSONALIZED);
    }

    public static boolean isRequestLocationInEea(Context context) {
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }

    public static void loadConsentForm(Context context) {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://developer.example/2018/06/privacy-policy.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // If the URL fails to parse, consentForm keeps its earlier value, which is null on the
        // first call.
        if (privacyUrl != null) {
            consentForm = new ConsentForm.Builder(context, privacyUrl)
                    .withListener(new ConsentFormCloseListener(context))
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .build();
        }

        // Loading runs only for EEA or unknown locations. Elsewhere the form is built but never
        // loaded, so it is never shown.
        if (ConsentHelper.isRequestLocationInEea(context)) {
            if (consentForm != null) {
                consentForm.load();
            }
        }
    }

}
