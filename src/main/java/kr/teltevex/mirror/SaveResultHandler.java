/*
 * Handles the result of a background save on the thread that created it. It dismisses the progress
 * dialog. On success it shows the saved path, scans the file into the media store and stores the
 * path under capturepath in the default preferences. Every message, whether success or failure,
 * ends with onCaptureFinished.
 */
package kr.teltevex.mirror;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

final class SaveResultHandler extends Handler {

    private ProgressDialog dialog;
    private Context context;
    private View view;
    private String directory, fileName;

    SaveResultHandler(ProgressDialog dialog, Context context, View view, String directory, String fileName) {
        this.dialog = dialog;
        this.context = context;
        this.view = view;
        this.directory = directory;
        this.fileName = fileName;
    }

    @Override
    public final void handleMessage(Message msg) {
        // dismiss can throw IllegalArgumentException when the dialog's window is no longer
        // attached. The exception is logged so that the result is still handled.
        try {
            if(this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        // Any what other than 0, such as -1 from the save runnables, counts as failure and skips
        // the success steps.
        if (msg.what == 0) { // Success
            ScreenCapture.showMessage(this.context, this.view,this.context.getString(R.string.capture_done) + "\n" + this.directory + this.fileName, false);
            ScreenCapture.scanMediaFile(this.context, this.directory + this.fileName, ScreenCapture.usePng ? "image/png" : "image/jpeg");
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor pref = sharedPref.edit();
            pref.putString("capturepath", this.directory + this.fileName);
            pref.apply();
        }
        ScreenCapture.onCaptureFinished();
    }

}
