/*
 * Finishes one capture that ScreenCapture.captureView started, on the thread whose Looper it was
 * created on. It closes the progress dialog and, on success, records the saved path, registers the
 * file with the media scanner and reports it. At the end it clears ScreenCapture.isSaving.
 */
package kr.teltevex.mirror;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

final class CaptureHandler extends Handler {

    private ProgressDialog progressDialog = null;
    private String saveDir;
    private String fileName;
    private Context context;
    private View view;


    /**
     * All arguments come from captureView, where folderName ends with a slash, so saveDir +
     * fileName is the full path.
     */
    CaptureHandler(ProgressDialog progDialog, String folderName, String strFile, Context context, View baseView) {
        progressDialog = progDialog;
        saveDir = folderName;
        fileName = strFile;
        this.context = context;
        view = baseView;
    }


    @Override
    public final void handleMessage(Message message) {

        // An IllegalArgumentException from dismiss is only logged, so the result handling below
        // still runs.
        try {

            //===================================
            // 프로그래스(로딩) 다이얼로그 종료
            //===================================
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }

        try {

            // Only what == 0 is handled; any other value just closes the dialog and clears the
            // flag. The path stored under capturepath is what shareScreenshot reads back.
            if (message.what == 0) {  // 0 = success

                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putString("capturepath", saveDir + fileName);
                prefsEditor.apply();

                // 미디어 스캐너에 저장된 파일 등록
                ScreenCapture.scanMediaFile(context, saveDir + fileName, ScreenCapture.usePng ? "image/png" : "image/jpeg");

                // Releases the drawing cache that captureView built on the root view.
                view.getRootView().destroyDrawingCache();
                ScreenCapture.showMessage(context, view, context.getString(R.string.capture_done) + "\n" + saveDir + fileName, false);
            }

        } catch (NullPointerException npe) {
            npe.printStackTrace();
            ScreenCapture.showMessage(context, view, context.getString(R.string.save_nofile), true);
        }

        // Reached after either branch and after a caught NullPointerException, so the next capture
        // is not blocked.
        ScreenCapture.isSaving = false;

    }

}
