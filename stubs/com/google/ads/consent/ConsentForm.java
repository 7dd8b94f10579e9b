// Stand-in for the Consent SDK (not served here): ad services are not rebuilt. The form is a plain
// dialog with the offered options; a choice sets the status and closes the form.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {

    private final Context context;
    private final ConsentFormListener listener;
    private final List<ConsentStatus> options;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        options = builder.options;
    }

    /**
     * Reports loaded at once with nothing fetched, where the Consent SDK first loads its web form.
     */
    public void load() {
        if (listener != null) listener.onConsentFormLoaded();
    }

    public void show() {
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = options.get(i).name();
        new AlertDialog.Builder(context).setTitle("Ad consent")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConsentStatus status = options.get(which);
                        ConsentInformation.getInstance(context).setConsentStatus(status);
                        if (listener != null) listener.onConsentFormClosed(status, false);
                    }
                }).show();
        if (listener != null) listener.onConsentFormOpened();
    }

    public static class Builder {

        private final Context context;
        private ConsentFormListener listener;
        private final List<ConsentStatus> options = new ArrayList<>();

        /**
         * The privacy URL is ignored in this stub; the Consent SDK links it from its form.
         */
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener formListener) {
            listener = formListener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            options.add(ConsentStatus.PERSONALIZED);
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            options.add(ConsentStatus.NON_PERSONALIZED);
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
