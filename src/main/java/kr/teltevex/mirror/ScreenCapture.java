/*
 * Saves screenshots of a view, or a bitmap the caller supplies, to a smart-tools folder on
 * external storage, and shares the last saved capture. captureView and saveBitmap both check the
 * shared isSaving flag and pick a time-stamped file name. They then show a progress dialog and
 * hand the bitmap to a background runnable together with a result handler. CaptureHandler later
 * clears the flag, stores the path under capturepath and calls scanMediaFile and showMessage.
 * shareScreenshot reads that preference to build a send intent.
 */
package kr.teltevex.mirror;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Toast;

import java.io.File;

/**
 * Static helpers. isSaving allows one save at a time; it is set before the save thread starts and
 * cleared by the save thread and the result handler.
 */
public final class ScreenCapture {


    /**
     * Chooses both the file extension here and the MIME type CaptureHandler passes to the media
     * scanner.
     */
    static boolean usePng = true;
    /**
     * True from just before a save thread starts until the result is handled; while true,
     * captureView and saveBitmap return false at once.
     */
    static boolean isSaving = false;


    /**
     * Returns false rather than throwing if the state lookup raises a NullPointerException.
     */
    public static boolean isStorageMounted() {

        try {
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        return false;
    }


    public static boolean hasWritePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

    }


    /**
     * Returns true only once a save thread has been started. It returns false when a save is
     * already running, when view is null, when storage is not mounted or when the folder can't be
     * made; the last two also show an error with vibration. The bitmap is taken and watermarked
     * here on the calling thread, before the thread starts.
     */
    public static boolean captureView(Context context, View view, String filePrefix) {

        if (isSaving) return false;
        if (view == null) return false;

        String str;
        boolean isOK = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (isOK) {
            // 파일 경로 + 이름
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/smart-tools/");

            // mkdirs is tried only when the folder is missing, and returns false if creation
            // fails, which leads to the no-folder message.
            if (folder.isDirectory() || folder.mkdirs()) {

                // kk is the 1–24 hour, so names read prefix_yyyyMMdd_kkmmss plus .png or .jpg; two
                // captures within the same second get the same name.
                String strFile = filePrefix + "_" + DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()) +
                        (usePng ? ".png" : ".jpg");
                String pathname = folder.getAbsolutePath() + "/";
                File filePath = new File(pathname + strFile);

                // The cache must be built before getDrawingCache returns it; drawWatermark then
                // draws straight onto that cached bitmap.
                view.getRootView().buildDrawingCache();
                Bitmap bmp = drawWatermark(context, view.getRootView().getDrawingCache());

                ProgressDialog progDialog = ProgressDialog.
                        show(context, "", context.getString(R.string.waiting), true, true);

                CaptureHandler handler = new CaptureHandler(progDialog, pathname, strFile, context, view);

                // A file of the same name, from a save within the same second, is removed before
                // the new one is written.
                if (filePath.exists()) filePath.delete();

                // Set before start, so a second call arriving while this save runs is refused at
                // the top.
                isSaving = true;
                Thread thread = new Thread(new BitmapSaveRunnable(filePath, bmp, handler, context, view));
                thread.start();

                return true;

            } else str = context.getString(R.string.save_nofolder);
        } else str = context.getString(R.string.save_unmounted);


        showMessage(context, view, str, true);
        return false;
    }


    /**
     * Same flow as captureView for a bitmap the caller already has: no watermark, no null check on
     * rootView, and SaveResultHandler receives the result.
     */
    public static boolean saveBitmap(Context context, View rootView, Bitmap bitmap, String filePrefix) {

        if (isSaving) return false;

        String str;
        boolean isOK = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (isOK) {
            // 파일 경로 + 이름
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/smart-tools/");

            if (folder.isDirectory() || folder.mkdirs()) {

                String strFile = filePrefix + "_" + DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()) +
                        (usePng ? ".png" : ".jpg");

                String pathname = folder.getAbsolutePath() + "/";
                File filePath = new File(pathname + strFile);

                ProgressDialog progDialog = ProgressDialog.
                        show(context, "", context.getString(R.string.waiting), true, true);

                SaveResultHandler handler = new SaveResultHandler(progDialog, context, rootView, pathname, strFile);

                if (filePath.exists()) filePath.delete();

                isSaving = true;
                Thread thread = new Thread(new ViewBitmapSaveRunnable(filePath, bitmap, handler, context, rootView));
                thread.start();

                return true;

            } else str = context.getString(R.string.save_nofolder);
        } else str = context.getString(R.string.save_unmounted);


        showMessage(context, rootView, str, true);
        return false;
    }




    public static void shareScreenshot(Context context, String title) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String capturePath = prefs.getString("capturepath", "");
        // An empty value means no capture has finished successfully yet.
        if (capturePath.equals("")) {
            Toast.makeText(context, "No screenshot to share !", Toast.LENGTH_LONG).show();
            return;
        }

        try {

            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setType("image/*");

            // From API 24 on, a content Uri comes from FileProvider with this authority, and the
            // read-grant flag lets the chosen app open it; older versions use a plain file Uri.
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(context, "kr.teltevex.mirror.provider", new File(capturePath))
                    : Uri.fromFile(new File(capturePath));

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(Intent.createChooser(intent, title));

        } catch (Exception e) {
            // Any failure, such as a path outside the provider's configured roots, is logged and
            // no chooser appears.
            e.printStackTrace();
        }

    }


    // 캡쳐한 비트맵 상단 중앙에 시간 스탬프
    private static Bitmap drawWatermark(final Context context, Bitmap bitmap) {

        try {

            // Draws the current time text onto the given bitmap in place and returns that same
            // bitmap; a NullPointerException leaves it undrawn.
            float density = context.getResources().getDisplayMetrics().density;
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            String timestamp = AppDialogs.getCurrentTime(context);
            paint.setColor(Color.LTGRAY);
            // 15 dp in pixels: at density 2 the text is 30 px.
            paint.setTextSize((int) (15 * density)); //폰트 사이즈
            paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);

            Rect bounds = new Rect();

            // With a null time string nothing is drawn and the bitmap is returned unchanged.
            if (timestamp != null) {
                paint.getTextBounds(timestamp, 0, timestamp.length(), bounds);
                // Centres the text bounds: a 1080-wide bitmap with 400-px text gives x = 340.
                int x = (bitmap.getWidth() - bounds.width()) / 2;
                // Baseline sits at text height plus (int)(1.6 × density) − 1, so 22-px text at
                // density 2 gives 22 + 3 − 1 = 24.
                int y = bounds.height() + (int) (1.6f * density) - 1;
                canvas.drawText(timestamp, x, y, paint);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    // 미디어 스캐너에 저장된 파일 등록
    static void scanMediaFile(Context context, String path, String mimeType) {
        // The client is given the connection before connect() is called; a failure to connect is
        // only logged, leaving the file unscanned.
        MediaScannerClient scannerClient = new MediaScannerClient(path, mimeType);

        MediaScannerConnection ms = new MediaScannerConnection(context, scannerClient);

        try {
            scannerClient.connection = ms;
            ms.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called by the result handler and the save threads, so the next save can start.
     */
    static void onCaptureFinished() {
        isSaving = false;
    }


    /**
     * Shows a long toast when the app's notifications are enabled, otherwise a Snackbar on view
     * with line breaks turned into two spaces. With vibrate it also vibrates for 150 ms, using
     * VibrationEffect from API 26. RuntimeExceptions, such as Snackbar finding no parent for view,
     * are logged and swallowed.
     */
    static void showMessage(Context context, View view, String str, boolean vibrate) {
        try {
            // 알림이 꺼져 있으면 토스트 대신 스낵바로 표시
            if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                //on
                Toast.makeText(context, str, Toast.LENGTH_LONG).show();

            } else {
                //off
                Snackbar.make(view, str.replace("\n", "  "), Snackbar.LENGTH_LONG).show();
            }

            // 진동
            if (vibrate) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).
                            vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(150);
                }
            }

        } catch (RuntimeException re) {
            re.printStackTrace();
        }

    }

}
