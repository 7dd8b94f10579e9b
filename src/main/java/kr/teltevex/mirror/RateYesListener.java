package kr.teltevex.mirror;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Opens the store page like ExpiryOkListener and turns the rate dialog off for good.
 */
final class RateYesListener implements DialogInterface.OnClickListener {

	private Context context;
	private SharedPreferences.Editor editor;

	RateYesListener(Context context, SharedPreferences.Editor editor) {
		this.context = context;
		this.editor = editor;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new ExpiryOkListener(this.context).onClick(dialog, which);
		editor.putBoolean("smartcomment", false);
		editor.apply();
	}

}
