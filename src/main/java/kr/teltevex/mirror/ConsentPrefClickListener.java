/*
 * Starts the consent flow when the preference is clicked, using the preference activity as
 * context. Returning true marks the click as handled.
 */
package kr.teltevex.mirror;

import android.preference.Preference;

final class ConsentPrefClickListener implements Preference.OnPreferenceClickListener {

    private PrefActivity activity;

    ConsentPrefClickListener(PrefActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ConsentHelper.loadConsentForm(this.activity);
        return true;
    }

}
