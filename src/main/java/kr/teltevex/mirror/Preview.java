/*
 * Runs the front camera's preview on this surface and keeps the newest frame for captures.
 * surfaceCreated opens the camera and registers the preview callback. surfaceChanged caches its
 * parameters, sets the display orientation and starts the preview, and surfaceDestroyed releases
 * the camera. Camera state is static, so the static helpers act on whichever camera the last
 * created surface opened, and they do nothing or return false while it or its parameters are null.
 * getFrameBitmap turns the last NV21 buffer into the picture the screen shows.
 */
package kr.teltevex.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The mirror: the front camera's preview. Camera state is static, so SmartMirror, FreezeActivity
 * and the camera tasks reach it without an instance. The newest frame is kept for captures.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    static Camera camera;
    static Camera.Parameters cameraParameters;
    /**
     * Exposure compensation steps per slider step; the slider has 8 steps over the whole range.
     */
    static float exposureRatio;
    static Camera.AutoFocusCallback autoFocusCallback = new EmptyAutoFocusCallback();

    private static boolean isLandscape;
    private static boolean isEffectOn;
    private static int rotation;
    private static int cameraOrientation;

    private static byte[] frame;
    private static int frameWidth, frameHeight;

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    static void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }

    // 새 액티비티는 효과 없음, 회전 없음으로 시작
    static void reset() {
        isEffectOn = false;
        rotation = 0;
    }

    static void setRotation(int quarterTurns) {
        rotation = quarterTurns;
    }

    /**
     * Unlike setRotation, also applies the new turn to an open camera at once.
     */
    static void rotate(int quarterTurns) {
        rotation = quarterTurns;
        if (camera != null) camera.setDisplayOrientation(getDisplayOrientation());
    }

    // 전면 카메라는 좌우 반전된 뒤 회전되므로 카메라 방향을 반대로 보정
    private static int getDisplayOrientation() {
        // Example: a sensor at 270 degrees in portrait gives degrees 270 and a base of 90, and
        // rotation 1 makes it 180. In landscape the same sensor gives 0, so the rotation alone
        // decides.
        int degrees = (cameraOrientation + (isLandscape ? 90 : 0)) % 360;
        return ((360 - degrees) % 360 + rotation % 4 * 90) % 360;
    }

    void setBwLevel(int level) {
        new ExposureUpdater(this, level).run();
    }

    static boolean isBwAvailable() {
        // False until surfaceChanged has cached parameters, and false when the camera reports a
        // zero exposure range.
        return cameraParameters != null
                && cameraParameters.getMaxExposureCompensation() > cameraParameters.getMinExposureCompensation();
    }

    static boolean isEffectAvailable() {
        return cameraParameters != null && cameraParameters.getSupportedColorEffects() != null
                && cameraParameters.getSupportedColorEffects().contains(Camera.Parameters.EFFECT_MONO);
    }

    static void toggleEffect() {
        if (camera == null || cameraParameters == null) return;
        isEffectOn = !isEffectOn;
        cameraParameters.setColorEffect(isEffectOn ? Camera.Parameters.EFFECT_MONO : Camera.Parameters.EFFECT_NONE);
        try {
            camera.setParameters(cameraParameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Only the first front camera is opened; with none, camera stays null and the later
            // callbacks return early.
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraOrientation = info.orientation;
                    camera = Camera.open(i);
                    camera.setPreviewDisplay(holder);
                    camera.setPreviewCallback(this);
                    break;
                }
            }
        } catch (IOException | RuntimeException e) {
            // 권한이 없거나 카메라 사용 중
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) return;
        cameraParameters = camera.getParameters();
        // Example: a range of -12 to 12 gives 3 compensation steps per slider step.
        exposureRatio = (cameraParameters.getMaxExposureCompensation() - cameraParameters.getMinExposureCompensation()) / 8.0f;
        camera.setDisplayOrientation(getDisplayOrientation());
        camera.startPreview();
        if (cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            post(new AutoFocusTask());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera == null) return;
        // The callback is cleared before release so no frame arrives for a released camera, and
        // the null tells the static helpers that no camera is open.
        camera.stopPreview();
        camera.setPreviewCallback(null);
        camera.release();
        camera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Keeps the buffer by reference and takes its size from the cached preview size.
        Camera.Size size = cameraParameters.getPreviewSize();
        frame = data;
        frameWidth = size.width;
        frameHeight = size.height;
    }

    /**
     * The newest NV21 frame as the screen shows it: mirrored, then turned by the display
     * orientation. Null before the first frame.
     */
    static Bitmap getFrameBitmap() {
        if (frame == null) return null;
        int w = frameWidth, h = frameHeight;
        int turns = getDisplayOrientation() / 90;
        // Odd turns swap the sides: a 640x480 frame turned once gives a bitmap 480 wide and 640
        // high.
        int outWidth = turns % 2 == 0 ? w : h;
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int luma = Math.max((frame[y * w + x] & 0xff) - 16, 0);
                // NV21 stores the full Y plane first, then interleaved V and U bytes at half
                // resolution both ways, so each 2x2 block shares one pair. x & ~1 picks the even
                // column: x 5, y 3 at width 640 reads index 640*480 + 640 + 4.
                int uv = w * h + (y >> 1) * w + (x & ~1);
                int v = (frame[uv] & 0xff) - 128, u = (frame[uv + 1] & 0xff) - 128;
                // Integer coefficients scaled by 1024 are shifted back by 10 and clamped to
                // 0..255.
                int r = clamp((1192 * luma + 1634 * v) >> 10);
                int g = clamp((1192 * luma - 833 * v - 400 * u) >> 10);
                int b = clamp((1192 * luma + 2066 * u) >> 10);
                int mx = w - 1 - x; // 좌우 반전
                int dx = mx, dy = y;
                // Each branch moves the mirrored point (mx, y) through that many clockwise quarter
                // turns; with one turn, the top-left mirrored pixel lands in the top-right corner.
                if (turns == 1) { dx = h - 1 - y; dy = mx; }
                else if (turns == 2) { dx = x; dy = h - 1 - y; }
                else if (turns == 3) { dx = y; dy = x; }
                pixels[dy * outWidth + dx] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        // The height, pixels.length / outWidth, is h for even turns and w for odd ones.
        return Bitmap.createBitmap(pixels, outWidth, pixels.length / outWidth, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }
}
