/*
 * Dialog button handler that stores false under the "smartcomment" key through the editor it was
 * given, committing asynchronously with apply.
 */
package kr.teltevex.mirror;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class EditorSkipListener implements DialogInterface.OnClickListener {
	private SharedPreferences.Editor editor;

	EditorSkipListener(SharedPreferences.Editor e) {
		editor = e;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		editor.putBoolean("smartcomment", false);
		editor.apply();
	}

}
