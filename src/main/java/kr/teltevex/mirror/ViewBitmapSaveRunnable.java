/*
 * Writes a bitmap to a file on a worker thread and reports the outcome to a handler. It sends 0
 * after a successful write, and -1 after any exception, which also shows a save-failed message.
 * Either way it then calls onCaptureFinished.
 */
package kr.teltevex.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

final class ViewBitmapSaveRunnable implements Runnable {

    private File file;
    private Bitmap bitmap;
    private Handler handler;
    private Context context;
    private View view;

    ViewBitmapSaveRunnable(File file, Bitmap bitmap, Handler handler, Context context, View view) {
        this.file = file;
        this.bitmap = bitmap;
        this.handler = handler;
        this.context = context;
        this.view = view;
    }

    @Override
    public final void run() {
        // Gives the worker thread a looper for the failure message. It is quit before loop(), so
        // the loop ends and onCaptureFinished runs.
        Looper.prepare();

        // The stream is opened by absolute path and closed by try-with-resources. The explicit
        // close means the file is complete before the success message goes out.
        try (FileOutputStream out = new FileOutputStream(this.file.getAbsolutePath())) {
            // PNG or JPEG, chosen by ScreenCapture.usePng.
            this.bitmap.compress(ScreenCapture.usePng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            handler.sendEmptyMessage(0);
        } catch (Exception ex) {
            ex.printStackTrace();
            // -1 still reaches the handler, which dismisses the progress dialog and skips the
            // success steps.
            handler.sendEmptyMessage(-1);


            ScreenCapture.showMessage(context, view, context.getString(R.string.save_nofile), true);
        }

        Looper.myLooper().quit();
        Looper.loop();
        ScreenCapture.onCaptureFinished();
    }

}
