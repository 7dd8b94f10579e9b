/*
 * Handles taps on SmartMirror's navigation drawer list: it marks the tapped row checked, runs that
 * row's action and then closes the drawer. The actions open a video, web pages or a store page,
 * the settings screen, an email to the developer, or a share chooser. If no app can handle the
 * intent, the ActivityNotFoundException is only logged.
 */
package kr.teltevex.mirror;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;

final class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    private SmartMirror activity;

    DrawerItemClickListener(SmartMirror activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.activity.drawerList.setItemChecked(position, true);
        try {
            // position is zero-based, so adding 1 maps the first row to case 1. Positions past 6
            // match no case and only close the drawer.
            switch(position + 1) {
                case 1:
                    AppDialogs.openYoutubeVideo(this.activity, this.activity.getString(R.string.my_youtube_mirror));
                    break;
                case 2:
                    this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.activity.getString(R.string.my_homepage_mirror))));
                    break;
                case 3:
                    this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.activity.getString(R.string.app_pro_ver))));
                    break;
                case 4:
                    AppDialogs.openStorePage(this.activity, "Google");
                    break;
                case 5:
                    this.activity.startActivity(new Intent(this.activity, PrefActivity.class));
                    break;
                case 6: {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    // getNetworkCountryIso may return an empty string, for example with no
                    // network. In that case the subject is left without the comma and country
                    // code.
                    String countryIso = ((TelephonyManager)this.activity.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
                    String subject = "[" + this.activity.getString(R.string.app_mirror_ver) + "] " + Build.MODEL
                            + (countryIso.length() > 0 ? ", " + countryIso : "");

                    sendIntent.setType("plain/text");
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { this.activity.getString(R.string.my_email) });
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "");

                    this.activity.startActivity(sendIntent);
                    break;
                }
                case 7: {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);

                    sendIntent.setType("text/*");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, this.activity.getString(R.string.share_subject));
                    // The share text ends with a Play Store link built from this app's package
                    // name.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, this.activity.getString(R.string.share_msg)
                            + "\n\n" + "https://play.google.com/store/apps/details?id=" + this.activity.getPackageName() + "\n");

                    // createChooser asks the user to pick a target app every time.
                    this.activity.startActivity(Intent.createChooser(sendIntent, this.activity.getString(R.string.menu_sharevia)));
                    break;
                }
            }
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }

        // Runs after the try, so the drawer closes even when launching an activity failed.
        this.activity.drawerLayout.closeDrawer(this.activity.drawerContainer);
    }

}
