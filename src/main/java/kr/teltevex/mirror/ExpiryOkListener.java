/*
 * Opens the store entry for the running package when a dialog button is clicked: the market URI
 * first, then the web URL with the same id if starting the first throws ActivityNotFoundException.
 * The stored context starts both activities.
 */
package kr.teltevex.mirror;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's store page, or its web page when no store app answers.
 */
final class ExpiryOkListener implements DialogInterface.OnClickListener {

	private Context context;

	ExpiryOkListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String id = this.context.getPackageName();
		try {
			this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
		} catch (ActivityNotFoundException anf) {
			this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
		}
	}

}
