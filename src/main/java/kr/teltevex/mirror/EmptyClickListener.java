package kr.teltevex.mirror;

import android.content.DialogInterface;

// Dialog button listener that does nothing

final class EmptyClickListener implements DialogInterface.OnClickListener {

    /**
     * AlertDialog buttons dismiss the dialog themselves, so no action is needed here.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {}

}
