/*
 * Reacts to consent form events: once the form has loaded it shows the form kept in ConsentHelper,
 * unless the activity is already finishing. When the form closes, it finishes the activity
 * whatever the user chose. Errors and the opened event are ignored.
 */
package kr.teltevex.mirror;

import android.app.Activity;
import android.content.Context;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

final class ConsentFormCloseListener extends ConsentFormListener {

    private Context context;

    ConsentFormCloseListener(Context context) {
        this.context = context;
    }

    @Override
    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
        ((Activity)this.context).finish();
    }

    @Override
    public void onConsentFormError(String errorDescription) {
    }

    @Override
    public void onConsentFormLoaded() {
        // The isFinishing check keeps show from running on an activity that is going away.
        if (ConsentHelper.consentForm != null && !((Activity)this.context).isFinishing()) {
            ConsentHelper.consentForm.show();
        }
    }

    @Override
    public void onConsentFormOpened() {
    }

}
