/*
 * Click listener that finishes the preference activity, closing the settings screen.
 */
package kr.teltevex.mirror;

import android.view.View;

final class PrefCloseClickListener implements View.OnClickListener {

    private PrefActivity activity;

    PrefCloseClickListener(PrefActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }

}
