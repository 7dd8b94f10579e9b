package kr.teltevex.mirror;

import android.app.Activity;
import android.hardware.Camera;
import android.util.DisplayMetrics;

/**
 * Measures the display and the front camera once, at the first start.
 */
final class DisplayProbe {

    private Activity activity;

    DisplayProbe(Activity activity) {
        this.activity = activity;
    }

    // 긴 쪽 화면 폭 (mm); dpi를 모르면 -1
    float getDeviceWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        boolean wide = metrics.widthPixels >= metrics.heightPixels;
        float dpi = wide ? metrics.xdpi : metrics.ydpi;
        if (dpi <= 0) return -1.0f;
        return (wide ? metrics.widthPixels : metrics.heightPixels) / dpi * 25.4f;
    }

    // 전면 카메라 센서가 0도 또는 180도로 장착된 기기
    boolean isSensor30() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return info.orientation % 180 == 0;
        }
        return false;
    }
}
