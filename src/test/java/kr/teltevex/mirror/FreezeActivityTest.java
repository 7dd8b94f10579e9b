/*
 * Robolectric tests of the freeze screen, each opened the way the mirror's Freeze button opens it,
 * after a frame has been delivered. They read the shown bitmap and the image view's matrix. They
 * check fitting and mirroring, zoom from buttons, volume keys, the slider and pinches, drag
 * limits, flipping and the ways the screen closes. FreezeActivity.zoomLevel is static, so the
 * tests read it from the class.
 */
package kr.teltevex.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class FreezeActivityTest {

    /** Opens the freeze screen as the mirror's Freeze button does, with a delivered frame. */
    private static FreezeActivity openFreeze() {
        ActivityController<SmartMirror> controller = MirrorHost.startMirror();
        MirrorHost.openSurface(controller);
        MirrorHost.deliverFrame();
        controller.get().findViewById(R.id.button_freeze).performClick();
        return Robolectric.buildActivity(FreezeActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
    }

    private static Bitmap shown(FreezeActivity freeze) {
        // Assumes the image view holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) freeze.findViewById(R.id.imageview_touch)).getDrawable()).getBitmap();
    }

    private static float[] matrix(FreezeActivity freeze) {
        // The image matrix's nine values: MSCALE_X gives the zoom, and MTRANS_X and MTRANS_Y give
        // the picture's offset in view pixels.
        float[] values = new float[9];
        ((ImageView) freeze.findViewById(R.id.imageview_touch)).getImageMatrix().getValues(values);
        return values;
    }

    private static int drawableOf(FreezeActivity freeze, int id) {
        // Robolectric records the resource each drawable came from, which tells the on and off
        // button icons apart.
        return shadowOf(((ImageView) freeze.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A touch with one or two pointers, as the screen reports it. */
    private static void touch(FreezeActivity freeze, int action, float... xy) {
        // xy holds x,y pairs, so four values give two pointers with ids 0 and 1.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Sent straight to the view's onTouchEvent, skipping dispatch. The trailing arguments give
        // no meta or button state, a precision of 1, and zero for device, edge flags, source and
        // flags.
        freeze.findViewById(R.id.imageview_touch).onTouchEvent(
                MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers put down at x 100 and 150, spread to x0 and x1 on the same line, then lifted. */
    private static void pinch(FreezeActivity freeze, float x0, float x1) {
        // Puts pointer index 1 into the action so POINTER_DOWN and POINTER_UP name the second
        // finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(freeze, MotionEvent.ACTION_DOWN, 100, 200);
        touch(freeze, MotionEvent.ACTION_POINTER_DOWN | second, 100, 200, 150, 200);
        // The finger gap goes from 50 to x1 - x0; pinch(freeze, 100, 250) makes it 150, three
        // times wider.
        touch(freeze, MotionEvent.ACTION_MOVE, x0, 200, x1, 200);
        touch(freeze, MotionEvent.ACTION_POINTER_UP | second, x0, 200, x1, 200);
        touch(freeze, MotionEvent.ACTION_UP, x0, 200);
    }

    @Test
    public void frozenFrameIsShownFittedToTheScreen() {
        FreezeActivity freeze = openFreeze();
        Bitmap photo = shown(freeze);
        // The shown bitmap matches Preview.getFrameBitmap pixel for pixel.
        assertTrue(photo.sameAs(Preview.getFrameBitmap()));
        // 480x640 in a 320x470 screen: scaled by 2/3, centred vertically
        float[] values = matrix(freeze);
        // 320 / 480 is about 0.667, and the top offset is (470 - 426.7) / 2, about 21.7.
        assertEquals(320f / 480, values[Matrix.MSCALE_X], 0.001f);
        assertEquals((470 - 640 * 320f / 480) / 2, values[Matrix.MTRANS_Y], 0.5f);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeFrameIsMirroredOnce() {
        // Written before openFreeze starts the mirror.
        PreferenceManager.getDefaultSharedPreferences(MirrorHost.app()).edit()
                .putBoolean("islandscape", true).putString("devicewidth", "200").commit();
        FreezeActivity freeze = openFreeze();
        Bitmap frame = Preview.getFrameBitmap();
        Bitmap photo = shown(freeze);
        assertEquals(640, photo.getWidth());
        // Column x of the shown picture equals column 639 - x of getFrameBitmap, so the frozen
        // picture is that bitmap flipped left to right.
        for (int x : new int[]{0, 100, 400, 639})
            assertEquals(frame.getPixel(639 - x, 240), photo.getPixel(x, 240));
        // 640x480 in a 470x320 screen: scaled by 2/3, centred horizontally
        float[] values = matrix(freeze);
        assertEquals(320f / 480, values[Matrix.MSCALE_X], 0.001f);
        assertEquals((470 - 640 * 320f / 480) / 2, values[Matrix.MTRANS_X], 0.5f);
    }

    @Test
    public void zoomStepsBetweenZeroAndFive() {
        FreezeActivity freeze = openFreeze();
        SeekBar slider = freeze.findViewById(R.id.seekbar_zoom);
        float fit = matrix(freeze)[Matrix.MSCALE_X];
        // Level 5 is the highest, so the sixth press leaves it there. The scale is fit times level
        // plus one, e.g. 6 x fit at level 5.
        for (int press = 1; press <= 6; press++) {
            freeze.findViewById(R.id.button_zoomin).performClick();
            assertEquals(Math.min(press, 5), slider.getProgress());
            assertEquals(fit * (Math.min(press, 5) + 1), matrix(freeze)[Matrix.MSCALE_X], 0.001f);
        }
        assertEquals(R.drawable.light_zoomin_off, drawableOf(freeze, R.id.button_zoomin));
        assertEquals(R.drawable.light_zoomout_on, drawableOf(freeze, R.id.button_zoomout));

        for (int press = 1; press <= 6; press++) {
            // Volume down zooms out one step per press, stopping at 0.
            freeze.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            assertEquals(Math.max(5 - press, 0), slider.getProgress());
        }
        assertEquals(fit, matrix(freeze)[Matrix.MSCALE_X], 0.001f);
        assertEquals(R.drawable.light_zoomout_off, drawableOf(freeze, R.id.button_zoomout));
        // Volume up zooms in by one step.
        freeze.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(1, slider.getProgress());
        freeze.findViewById(R.id.button_zoomout).performClick();
        assertEquals(0, slider.getProgress());

        // the user drags the slider to 3
        slider.setProgress(3);
        // setProgress alone reaches the listener with fromUser false, which leaves the picture as
        // it is. Calling it with true, as a drag does, makes level 3 give 4 x fit.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 3, true);
        assertEquals(3, FreezeActivity.zoomLevel);
        assertEquals(fit * 4, matrix(freeze)[Matrix.MSCALE_X], 0.001f);
        assertEquals(R.drawable.light_zoomin_on, drawableOf(freeze, R.id.button_zoomin));
    }

    @Test
    public void pinchAndDragStayWithinTheClamps() {
        FreezeActivity freeze = openFreeze();
        float fit = matrix(freeze)[Matrix.MSCALE_X];

        // A threefold spread gives 3 x fit, which the buttons treat as level 2: one zoom-in
        // reaches level 3 and 4 x fit, and one zoom-out goes back.
        pinch(freeze, 100, 250);
        assertEquals(fit * 3, matrix(freeze)[Matrix.MSCALE_X], 0.001f);
        // the zoom buttons go on from the pinched level
        SeekBar slider = freeze.findViewById(R.id.seekbar_zoom);
        freeze.findViewById(R.id.button_zoomin).performClick();
        assertEquals(3, FreezeActivity.zoomLevel);
        assertEquals(3, slider.getProgress());
        assertEquals(fit * 4, matrix(freeze)[Matrix.MSCALE_X], 0.001f);
        freeze.findViewById(R.id.button_zoomout).performClick();

        // An extreme spread from that level is asserted to leave the scale at 3 x fit.
        pinch(freeze, 0, 5000);
        assertEquals(fit * 3, matrix(freeze)[Matrix.MSCALE_X], 0.001f);

        // a picture three times the fitted size covers the screen: no gap at any edge
        float width = 480 * fit * 3, height = 640 * fit * 3;
        for (float[] drag : new float[][]{{4000, 4000}, {-4000, -4000}}) {
            touch(freeze, MotionEvent.ACTION_DOWN, 160, 235);
            touch(freeze, MotionEvent.ACTION_MOVE, 160 + drag[0], 235 + drag[1]);
            touch(freeze, MotionEvent.ACTION_UP, 160 + drag[0], 235 + drag[1]);
            float[] values = matrix(freeze);
            // A drag right and down pins the left and top edges at 0. A drag left and up pins the
            // right edge at 320 - 960 = -640 and the bottom at 470 - 1280 = -810.
            assertEquals(drag[0] > 0 ? 0 : 320 - (int) width, values[Matrix.MTRANS_X], 0.5f);
            assertEquals(drag[1] > 0 ? 0 : 470 - (int) height, values[Matrix.MTRANS_Y], 0.5f);
        }
    }

    @Test
    public void flipMirrorsAndBackButtonBackKeyAndHomeClose() {
        FreezeActivity freeze = openFreeze();
        // Copied so the comparison keeps the unflipped pixels however the flip changes the shown
        // bitmap.
        Bitmap before = shown(freeze).copy(Bitmap.Config.ARGB_8888, false);
        freeze.findViewById(R.id.button_flip).performClick();
        Bitmap after = shown(freeze);
        // A flip maps column x to 479 - x across the 480-wide picture.
        for (int x : new int[]{0, 100, 300, 479})
            assertEquals(before.getPixel(479 - x, 100), after.getPixel(x, 100));

        freeze.findViewById(R.id.button_back).performClick();
        assertTrue(freeze.isFinishing());
        freeze = openFreeze();
        // Back is consumed: onKeyDown returns true and the screen finishes.
        assertTrue(freeze.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(freeze.isFinishing());
        freeze = openFreeze();
        assertFalse(freeze.isFinishing());
        freeze.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(freeze.isFinishing());

        // a destroyed screen lets go of its views: its slider no longer follows a pinch
        ActivityController<FreezeActivity> closed = Robolectric.buildActivity(FreezeActivity.class).setup();
        // The slider comes from a screen built without the mirror's intent, before that screen is
        // destroyed.
        SeekBar slider = closed.get().findViewById(R.id.seekbar_zoom);
        closed.pause().stop().destroy();
        FreezeActivity.setZoomProgress(3);
        assertEquals(0, slider.getProgress());
    }
}
