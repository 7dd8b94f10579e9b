/*
 * Runs the mirror's camera preview on Robolectric's shadow camera and checks what the activity
 * does with it: display orientation, frame capture, the exposure slider, the mono button, rotation
 * kept across starts, orientation chosen from screen width, permission handling and the exit
 * without a front camera. Most tests start with MirrorHost.startMirror and MirrorHost.openSurface.
 * startWith instead edits the camera's parameters between surfaceCreated and surfaceChanged, so
 * the activity sets its controls from the altered values. Preview.camera is a static field read
 * directly once the surface is open.
 */
package kr.teltevex.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /** Creates the surface, lets the test change the camera's parameters, then sizes it. */
    private static ActivityController<SmartMirror> startWith(String key, String value) {
        ActivityController<SmartMirror> controller = MirrorHost.startMirror();
        ShadowSurfaceView.FakeSurfaceHolder holder = MirrorHost.surface(controller.get());
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // Preview.camera must already be open after surfaceCreated; the edited parameters are in
        // place before the size and window focus arrive.
        Camera.Parameters parameters = Preview.camera.getParameters();
        parameters.set(key, value);
        Preview.camera.setParameters(parameters);
        // Format 0 with a 480 by 640 size, a portrait surface.
        holder.emitSurfaceChanged(0, 480, 640);
        controller.windowFocusChanged(true);
        return controller;
    }

    @Test
    public void previewRunsAndKeepsTheFrameAsTheScreenShowsIt() throws Exception {
        ActivityController<SmartMirror> controller = MirrorHost.startMirror();
        MirrorHost.openSurface(controller);
        assertTrue(shadowOf(Preview.camera).isPreviewing());
        // front camera at 270 degrees, portrait: a quarter turn
        assertEquals(90, shadowOf(Preview.camera).getDisplayOrientation());
        MirrorHost.deliverFrame();

        // The delivered frame is 640 by 480; the bitmap comes back 480 by 640 because it is turned
        // a quarter.
        Bitmap bitmap = Preview.getFrameBitmap();
        assertEquals(480, bitmap.getWidth());
        assertEquals(640, bitmap.getHeight());
        // the frame's dark left half is mirrored to the right, then turned down to the bottom
        assertEquals(0xffffffff, bitmap.getPixel(240, 100));
        assertEquals(0xff000000, bitmap.getPixel(240, 540));

        // The camera is kept in a local before teardown, so its release can be checked whatever
        // Preview.camera holds afterwards.
        Camera camera = Preview.camera;
        controller.pause().stop().destroy();
        // The fake holder's destroy callbacks are fired by hand; destroying the activity is not
        // relied on to tear down the surface.
        for (SurfaceHolder.Callback callback : MirrorHost.surface(controller.get()).getCallbacks())
            callback.surfaceDestroyed(MirrorHost.surface(controller.get()));
        assertTrue(shadowOf(camera).isReleased());
        // the destroyed mirror lets go of its views
        Field preview = SmartMirror.class.getDeclaredField("preview");
        preview.setAccessible(true);
        assertNull(preview.get(null));
    }

    @Test
    public void brightnessSliderSetsTheExposureAndResumeResetsIt() {
        ActivityController<SmartMirror> controller = MirrorHost.startMirror();
        MirrorHost.openSurface(controller);
        SeekBar slider = controller.get().findViewById(R.id.seekbar_bw);

        // The three checks fit exposure = (progress − 4) × 1.5: 8 gives 6, 0 gives −6, and 4, the
        // value resume restores, gives 0.
        slider.setProgress(8);
        assertEquals(6, Preview.camera.getParameters().getExposureCompensation());
        slider.setProgress(0);
        assertEquals(-6, Preview.camera.getParameters().getExposureCompensation());
        // Pausing and resuming puts the slider back to 4 and the exposure back to 0.
        controller.pause().resume();
        assertEquals(4, slider.getProgress());
        assertEquals(0, Preview.camera.getParameters().getExposureCompensation());
        assertEquals(View.VISIBLE, slider.getVisibility());
    }

    @Test
    public void sliderIsHiddenWithoutAnExposureRange() {
        // A maximum of −6 leaves no range above zero. The slider becomes INVISIBLE and keeps its
        // space, unlike the effect button, which goes GONE.
        SmartMirror mirror = startWith("max-exposure-compensation", "-6").get();
        assertEquals(View.INVISIBLE, mirror.findViewById(R.id.seekbar_bw).getVisibility());
    }

    @Test
    public void effectButtonSwitchesMonoOnAndOff() {
        // The mono effect is offered, so the button shows; each click toggles between mono and
        // none.
        SmartMirror mirror = startWith("effect-values", "none,mono").get();
        View effect = mirror.findViewById(R.id.button_effect);
        assertEquals(View.VISIBLE, effect.getVisibility());

        effect.performClick();
        assertEquals(Camera.Parameters.EFFECT_MONO, Preview.camera.getParameters().getColorEffect());
        effect.performClick();
        assertEquals(Camera.Parameters.EFFECT_NONE, Preview.camera.getParameters().getColorEffect());
    }

    @Test
    public void effectButtonIsHiddenWithoutEffects() {
        SmartMirror mirror = startWith("effect-values", "none").get();
        assertEquals(View.GONE, mirror.findViewById(R.id.button_effect).getVisibility());
    }

    @Test
    public void rotateTurnsAQuarterAPressAndIsKeptForTheNextStart() {
        ActivityController<SmartMirror> controller = MirrorHost.startMirror();
        MirrorHost.openSurface(controller);
        View rotate = controller.get().findViewById(R.id.button_rotate);
        // From the 90 degrees start: 180, 270, 0, 90, 180. Five presses leave one quarter past the
        // start, stored as 1.
        for (int press = 1; press <= 5; press++) {
            rotate.performClick();
            assertEquals((90 + press * 90) % 360, shadowOf(Preview.camera).getDisplayOrientation());
        }
        controller.pause().stop().destroy();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MirrorHost.app());
        // The default of −1 makes a missing key fail.
        assertEquals(1, prefs.getInt("rotatemirror", -1));

        // the shadow camera writes each display orientation into its CameraInfo: mount it again
        MirrorHost.frontCamera(270);
        ActivityController<SmartMirror> next = Robolectric.buildActivity(SmartMirror.class).setup();
        MirrorHost.openSurface(next);
        // The stored quarter adds 90 to the base 90, giving 180 on the new start.
        assertEquals(180, shadowOf(Preview.camera).getDisplayOrientation());
    }

    @Test
    public void phoneStaysPortrait() {
        SmartMirror mirror = MirrorHost.startMirror().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mirror);
        // Robolectric's default phone screen gives a devicewidth string between 50 and 150, with
        // both flags false, so portrait is requested.
        float width = Float.parseFloat(prefs.getString("devicewidth", "0"));
        assertTrue(width > 50 && width < 150);
        assertFalse(prefs.getBoolean("islandscape", true));
        assertFalse(prefs.getBoolean("issensor30", true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mirror.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void tabletSwitchesToLandscape() {
        SmartMirror mirror = MirrorHost.startMirror().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mirror);
        assertTrue(Float.parseFloat(prefs.getString("devicewidth", "0")) > 170);
        assertTrue(prefs.getBoolean("islandscape", false));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mirror.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void tabletHeldInLandscapeShowsTheMirrorAtFirstStart() {
        SmartMirror mirror = MirrorHost.startMirror().get();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mirror).getBoolean("islandscape", false));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mirror.getRequestedOrientation());
        assertTrue(mirror.findViewById(R.id.preview_mirror) instanceof Preview);
    }

    @Test
    @Config(qualifiers = "w640dp-h1000dp-mdpi")
    public void smallTabletWithSensorAtZeroSwitchesToLandscape() {
        MirrorHost.frontCamera(0);
        SmartMirror mirror = Robolectric.buildActivity(SmartMirror.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mirror);
        float width = Float.parseFloat(prefs.getString("devicewidth", "0"));
        assertTrue(width > 150 && width < 170);
        assertTrue(prefs.getBoolean("issensor30", false));
        assertTrue(prefs.getBoolean("islandscape", false));
    }

    @Test
    public void cameraPermissionDeniedOrGranted() {
        MirrorHost.frontCamera(270);
        // Overrides the grant that frontCamera just made.
        shadowOf(MirrorHost.app()).denyPermissions(android.Manifest.permission.CAMERA);
        SmartMirror mirror = Robolectric.buildActivity(SmartMirror.class).setup().get();
        assertEquals(1, shadowOf(mirror).getLastRequestedPermission().requestCode);

        mirror.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // The toast text is checked only by its ending.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(camera)"));
        assertFalse(mirror.isFinishing());

        mirror.onRequestPermissionsResult(1, new String[]{android.Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(mirror.isFinishing());
        // Granting finishes the mirror and restarts it after 500 ms of looper time. At 499 ms,
        // with earlier starts cleared, nothing has started; one more millisecond brings the new
        // SmartMirror.
        MirrorHost.idle(499);
        shadowOf(MirrorHost.app()).clearNextStartedActivities();
        assertEquals(null, shadowOf(mirror).getNextStartedActivity());
        MirrorHost.idle(1);
        assertEquals(SmartMirror.class.getName(), shadowOf(mirror).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noFrontCameraFinishes() {
        // No frontCamera call and the feature switched off, so the mirror toasts and finishes
        // during setup.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        SmartMirror mirror = Robolectric.buildActivity(SmartMirror.class).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There is no Front camera"));
        assertTrue(mirror.isFinishing());
    }
}
