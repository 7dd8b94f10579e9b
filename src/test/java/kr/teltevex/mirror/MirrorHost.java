package kr.teltevex.mirror;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

/** The host's part: a front camera, the camera permission, the preview surface and its frames. */
final class MirrorHost {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void frontCamera(int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Starts the mirror as the launcher does, with a front camera mounted at 270 degrees. */
    static ActivityController<SmartMirror> startMirror() {
        frontCamera(270);
        return Robolectric.buildActivity(SmartMirror.class).setup();
    }

    static ShadowSurfaceView.FakeSurfaceHolder surface(SmartMirror mirror) {
        return shadowOf((Preview) mirror.findViewById(R.id.preview_mirror)).getFakeSurfaceHolder();
    }

    /** Creates and sizes the preview surface, then gives the window focus. */
    static void openSurface(ActivityController<SmartMirror> controller) {
        ShadowSurfaceView.FakeSurfaceHolder holder = surface(controller.get());
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        holder.emitSurfaceChanged(0, 480, 640);
        controller.windowFocusChanged(true);
        idle(0);
    }

    /** A 640x480 NV21 frame: the left half dark, the right half bright, the top rows grey; no colour. */
    static byte[] frame() {
        byte[] data = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++) data[y * 640 + x] = (byte) (y < 120 ? 128 : x < 320 ? 0 : 255);
        for (int i = 640 * 480; i < data.length; i++) data[i] = (byte) 128;
        return data;
    }

    static void deliverFrame() {
        shadowOf(Preview.camera).invokePreviewCallback(frame());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
