/*
 * Robolectric tests of saving and sharing captures from the mirror and freeze screens. Before each
 * test, storage is mounted and the write permission granted. A content provider that records scan
 * requests is registered, and the static save flag and scan list are reset. Then the mirror
 * starts, its surface opens and a frame is delivered. Saves end on another thread, so awaitSave
 * polls ScreenCapture.isSaving before running the main looper, and assertScanned polls the
 * recorded paths.
 */
package kr.teltevex.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    /**
     * Saved pictures are looked for here; listFiles returns null while the folder does not exist,
     * which the error tests use to show that nothing was written.
     */
    private static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "smart-tools");
    }

    /** Lets the save thread end by itself, then its result reach the main thread. */
    private static void awaitSave() throws InterruptedException {
        // Polls for up to 100 x 50 ms, five seconds, before failing.
        for (int i = 0; i < 100 && ScreenCapture.isSaving; i++) Thread.sleep(50);
        assertFalse("the save thread has not ended", ScreenCapture.isSaving);
        MirrorHost.idle(0);
    }

    /** The light grey time stamp stands at the top centre, above the action bar's title. */
    private static boolean hasTimeStamp(Bitmap bitmap) {
        // Checks rows 0 to 13 over the middle half of the width, e.g. x 80 to 239 at width 320,
        // for a pixel whose low (blue) byte is above 0xb0.
        for (int y = 0; y < 14; y++)
            for (int x = bitmap.getWidth() / 4; x < bitmap.getWidth() * 3 / 4; x++)
                if ((bitmap.getPixel(x, y) & 0xff) > 0xb0) return true;
        return false;
    }

    /** The host's media store: it records the paths it is asked to scan. */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * A copy-on-write list, since a scan may be recorded on another thread while the test
         * thread reads it.
         */
        static final List<String> scanned = new CopyOnWriteArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The scanned path arrives as the arg of call.
            scanned.add(arg);
            return new Bundle();
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void assertScanned(File file) throws InterruptedException {
        // Polls for up to two seconds, 100 x 20 ms.
        for (int i = 0; i < 100 && !MediaStoreHost.scanned.contains(file.getPath()); i++) Thread.sleep(20);
        assertTrue(MediaStoreHost.scanned.contains(file.getPath()));
    }

    private ActivityController<SmartMirror> controller;
    private SmartMirror mirror;

    @Before
    public void startWithStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(MirrorHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registering under MediaStore.AUTHORITY sends the app's media-store calls to
        // MediaStoreHost.
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        MediaStoreHost.scanned.clear();
        // isSaving is static and could stay true from an earlier test, which would make every save
        // click do nothing.
        ScreenCapture.isSaving = false;
        controller = MirrorHost.startMirror();
        MirrorHost.openSurface(controller);
        // The delivered frame gives the mirror a picture behind its buttons and one to freeze.
        MirrorHost.deliverFrame();
        mirror = controller.get();
    }

    @Test
    public void mirrorSaveWritesTheScreenWithFrameAndTimeStamp() throws Exception {
        mirror.findViewById(R.id.button_save).performClick();
        awaitSave();

        File[] files = folder().listFiles();
        assertEquals(1, files.length);
        // The name has one-second resolution: mirror_, eight digits, an underscore, six digits and
        // .png.
        assertTrue(files[0].getName().matches("mirror_\\d{8}_\\d{6}\\.png"));
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        View root = mirror.findViewById(android.R.id.content).getRootView();
        // The saved image has the root view's size, so the whole window is captured.
        assertEquals(root.getWidth(), saved.getWidth());
        assertEquals(root.getHeight(), saved.getHeight());
        // the frame behind the buttons: its bright half above, its dark half below
        assertEquals(0xffffffff, saved.getPixel(10, 150));
        assertEquals(0xff000000, saved.getPixel(10, 300));
        assertTrue(hasTimeStamp(saved));
        assertScanned(files[0]);
        // The last saved path is stored under capturepath, and the share button becomes visible.
        assertEquals(files[0].getPath(), PreferenceManager.getDefaultSharedPreferences(mirror).getString("capturepath", ""));
        assertEquals(View.VISIBLE, mirror.findViewById(R.id.button_share).getVisibility());
    }

    @Test
    public void freezeDownloadSavesTheFrozenPicture() throws Exception {
        FreezeActivity freeze = openFreeze();

        freeze.findViewById(R.id.button_download).performClick();
        awaitSave();

        File[] files = folder().listFiles();
        assertEquals(1, files.length);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        // A freeze download saves the frozen frame at its own 480x640 size rather than the
        // screen's, bright near the top and dark near the bottom.
        assertEquals(480, saved.getWidth());
        assertEquals(640, saved.getHeight());
        assertEquals(0xffffffff, saved.getPixel(240, 40));
        assertEquals(0xff000000, saved.getPixel(240, 600));
        assertScanned(files[0]);
        assertEquals(files[0].getPath(), PreferenceManager.getDefaultSharedPreferences(freeze).getString("capturepath", ""));
        assertEquals(View.VISIBLE, freeze.findViewById(R.id.button_share).getVisibility());
    }

    private FreezeActivity openFreeze() {
        mirror.findViewById(R.id.button_freeze).performClick();
        // The Freeze click only starts an activity, so the test builds FreezeActivity from that
        // started intent and runs it through setup.
        return Robolectric.buildActivity(FreezeActivity.class, shadowOf(mirror).getNextStartedActivity()).setup().get();
    }

    @Test
    public void shareSendsTheLastSavedPictureThroughTheProvider() throws Exception {
        View share = mirror.findViewById(R.id.button_share);
        share.performClick();
        // Before any save there is nothing to share: a toast appears and no activity starts.
        assertEquals("No screenshot to share !", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(mirror).getNextStartedActivity());

        mirror.findViewById(R.id.button_save).performClick();
        awaitSave();
        String name = folder().listFiles()[0].getName();
        // Both screens share the same last saved file.
        for (android.app.Activity screen : new android.app.Activity[]{mirror, openFreeze()}) {
            screen.findViewById(R.id.button_share).performClick();
            Intent chooser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // The stream is a content URI of the app's provider: the smart_tools path plus the
            // file name.
            assertEquals("content://kr.teltevex.mirror.provider/smart_tools/" + name,
                    send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        }
    }

    @Test
    public void saveErrorPaths() throws Exception {
        // a save already running: nothing happens
        ScreenCapture.isSaving = true;
        mirror.findViewById(R.id.button_save).performClick();
        assertEquals(null, folder().listFiles());
        ScreenCapture.isSaving = false;

        // storage not mounted: the message and no file
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        mirror.findViewById(R.id.button_save).performClick();
        assertEquals(mirror.getString(R.string.save_unmounted), ShadowToast.getTextOfLatestToast());
        assertEquals(null, folder().listFiles());
    }

    @Test
    public void storagePermissionIsAskedForThenDeniedOrGranted() throws Exception {
        // With the permission denied, each save button asks for it under request code 2 and writes
        // nothing; a denied result shows a toast ending in (storage).
        shadowOf(MirrorHost.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FreezeActivity freeze = openFreeze();
        int[] denied = {android.content.pm.PackageManager.PERMISSION_DENIED};
        int[] granted = {android.content.pm.PackageManager.PERMISSION_GRANTED};

        for (android.app.Activity screen : new android.app.Activity[]{mirror, freeze}) {
            screen.findViewById(screen == mirror ? R.id.button_save : R.id.button_download).performClick();
            assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
            assertEquals(null, folder().listFiles());
            screen.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, denied);
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(storage)"));
        }
        shadowOf(MirrorHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The granted result alone finishes the save that the earlier click asked for, with no
        // second click; the freeze screen does the same below.
        mirror.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, granted);
        awaitSave();
        assertEquals(1, folder().listFiles().length);
        assertEquals(View.VISIBLE, mirror.findViewById(R.id.button_share).getVisibility());
        Thread.sleep(1000); // the next save gets another name
        freeze.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, granted);
        awaitSave();
        assertEquals(2, folder().listFiles().length);
        assertEquals(View.VISIBLE, freeze.findViewById(R.id.button_share).getVisibility());
    }
}
