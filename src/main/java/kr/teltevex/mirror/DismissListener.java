/*
 * Dialog button handler that only closes its dialog, logging any IllegalArgumentException from
 * dismiss instead of rethrowing it.
 */
package kr.teltevex.mirror;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

}
