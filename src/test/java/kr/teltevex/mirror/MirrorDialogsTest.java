/*
 * Robolectric tests of what the mirror screen does at and after start. They cover the rate dialog
 * by launch count and its buttons, the expiry notice and its fallback to the web page, and the ad
 * shown before back closes the screen. They also cover the drawer rows, the orientation menu item,
 * the border light, sounds and the wake lock. Tests write the default shared preferences before
 * starting the mirror to choose the case. Shown dialogs are found through ShadowDialog, which is
 * reset before a start under inspection.
 */
package kr.teltevex.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MirrorDialogsTest {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MirrorHost.app());
    }

    /** The dialog with this title among those shown since the last reset, or null. */
    private static AlertDialog dialog(Context context, int title) {
        // Only dialogs still showing count, matched by title text against the string resource.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && context.getString(title).equals(shadowOf((AlertDialog) dialog).getTitle().toString()))
                return (AlertDialog) dialog;
        return null;
    }

    private static SmartMirror launchAtCount(int launchCount) {
        ShadowDialog.reset();
        // Stores one less than the launch the test means, so the start about to run is launch
        // number launchCount.
        prefs().edit().putInt("smartcount", launchCount - 1).commit();
        return MirrorHost.startMirror().get();
    }

    /** Clicks the button; the dialog calls its listener from the main looper. */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        MirrorHost.idle(0);
    }

    private static String nextStartedUri(SmartMirror mirror) {
        return shadowOf(mirror).getNextStartedActivity().getDataString();
    }

    private static void pressBack(SmartMirror mirror) {
        // A down and an up event, as a real press of the key sends them.
        mirror.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mirror.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void rateDialogAtLaunchCountsSixTenFourteenEighteen() {
        for (int count = 1; count <= 22; count++) {
            // Asked only at 6, 10, 14 and 18: every fourth launch from 6, and none after 18 up to
            // 22.
            boolean asked = count == 6 || count == 10 || count == 14 || count == 18;
            SmartMirror mirror = launchAtCount(count);
            assertEquals("launch " + count, asked, dialog(mirror, R.string.rate_title) != null);
        }
        // With no active network the dialog is not shown, even at launch 6.
        shadowOf(MirrorHost.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertNull(dialog(launchAtCount(6), R.string.rate_title));
    }

    @Test
    public void rateDialogButtons() {
        SmartMirror mirror = launchAtCount(6);
        // Neutral closes the dialog and keeps smartcomment true, so later counts still ask.
        click(dialog(mirror, R.string.rate_title), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(prefs().getBoolean("smartcomment", true));
        assertNull(dialog(mirror, R.string.rate_title));

        mirror = launchAtCount(10);
        // Negative turns smartcomment off, so launch 14 no longer asks.
        click(dialog(mirror, R.string.rate_title), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs().getBoolean("smartcomment", true));
        assertNull(dialog(launchAtCount(14), R.string.rate_title));

        // Turned back on so launch 14 asks again for the positive button.
        prefs().edit().putBoolean("smartcomment", true).commit();
        mirror = launchAtCount(14);
        // Positive opens the market page for this package and also turns smartcomment off.
        click(dialog(mirror, R.string.rate_title), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=kr.teltevex.mirror", nextStartedUri(mirror));
        assertFalse(prefs().getBoolean("smartcomment", true));
        assertNull(dialog(launchAtCount(18), R.string.rate_title));
    }

    @Test
    public void expiryNoticeAtEveryStart() {
        // Two starts, each showing the notice: positive opens the market page, while negative only
        // closes it and starts nothing.
        for (int start = 0; start < 2; start++) {
            ShadowDialog.reset();
            SmartMirror mirror = MirrorHost.startMirror().get();
            AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(mirror.getString(R.string.expire_error), shadowOf(notice).getMessage().toString());
            click(notice, start == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
                assertFalse(notice.isShowing());
            assertEquals(start == 0 ? "market://details?id=kr.teltevex.mirror" : null,
                    start == 0 ? nextStartedUri(mirror) : shadowOf(mirror).getNextStartedActivity());
        }
    }

    @Test
    public void storePageFallsBackToTheWebWithoutAStoreApp() {
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=kr.teltevex.mirror"));
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web URL has a resolving activity.
        shadowOf(MirrorHost.app().getPackageManager()).addResolveInfoForIntent(web, browser);
        SmartMirror mirror = MirrorHost.startMirror().get();
        // Enabled after the start, so the market intent from the click throws
        // ActivityNotFoundException and ExpiryOkListener starts the web URL instead.
        shadowOf(MirrorHost.app()).checkActivities(true);
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(web.getDataString(), nextStartedUri(mirror));
    }

    @Test
    public void backShowsTheAdThenFinishesAfterItCloses() {
        SmartMirror mirror = MirrorHost.startMirror().get();
        // Back does not finish at once: the screen finishes only after 300 ms of the main looper,
        // not at 299.
        pressBack(mirror);
        assertFalse(mirror.isFinishing());
        MirrorHost.idle(299);
        assertFalse(mirror.isFinishing());
        MirrorHost.idle(1);
        assertTrue(mirror.isFinishing());

        // Offline, back finishes at once.
        shadowOf(MirrorHost.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SmartMirror offline = MirrorHost.startMirror().get();
        pressBack(offline);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void drawerRowsOpenTheirTargetsAndCloseTheDrawer() {
        SmartMirror mirror = MirrorHost.startMirror().get();
        ListView list = mirror.findViewById(R.id.drawer_list);
        String[] targets = {"vnd.youtube:00000000000", "http://developer.example/",
                "market://details?id=kr.teltevex.mirror.pro", "market://search?q=pub:\"Example Studio\""};
        // Rows 0 to 3 open the URIs in targets, row 4 the settings screen, row 5 a feedback mail
        // and row 6 a share chooser.
        for (int row = 0; row < 7; row++) {
            // Opened without animation. After the click, 60 frames of 16 ms each call
            // computeScroll so the closing slide runs to its end.
            mirror.drawerLayout.openDrawer(mirror.drawerContainer, false);
            list.performItemClick(list.getChildAt(row), row, row);
            for (int frame = 0; frame < 60; frame++) { // the drawer's slide, drawn frame by frame
                MirrorHost.idle(16);
                mirror.drawerLayout.computeScroll();
            }
            assertFalse(mirror.drawerLayout.isDrawerOpen(mirror.drawerContainer));
            Intent intent = shadowOf(mirror).getNextStartedActivity();
            if (row < 4) assertEquals(targets[row], intent.getDataString());
            if (row == 4) assertEquals(PrefActivity.class.getName(), intent.getComponent().getClassName());
            if (row == 5) {
                assertEquals(Intent.ACTION_SEND, intent.getAction());
                assertEquals("mirror@developer.example", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
                assertEquals("[Smart Mirror 1.0] " + Build.MODEL, intent.getStringExtra(Intent.EXTRA_SUBJECT));
                // Once a network country is set, the row is clicked again and the subject gains
                // the country after a comma.
                shadowOf(mirror.getSystemService(TelephonyManager.class)).setNetworkCountryIso("kr");
                list.performItemClick(list.getChildAt(row), row, row);
                assertEquals("[Smart Mirror 1.0] " + Build.MODEL + ", kr",
                        shadowOf(mirror).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
            }
            if (row == 6) {
                assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
                Intent send = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                // The shared text carries this package's store id.
                assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=kr.teltevex.mirror"));
            }
        }
    }

    @Test
    public void menuItemSwitchesLandscapeAndPortrait() {
        SmartMirror mirror = MirrorHost.startMirror().get();
        RoboMenu menu = new RoboMenu(mirror);
        // onCreateOptionsMenu builds the item, and onPrepareOptionsMenu sets its title from the
        // current orientation.
        mirror.onCreateOptionsMenu(menu);
        mirror.onPrepareOptionsMenu(menu);
        assertEquals(mirror.getString(R.string.menu_landscape), menu.getItem(0).getTitle().toString());

        // Selecting the item flips islandscape and requests the matching orientation; the title
        // then offers the other one.
        mirror.onOptionsItemSelected(menu.getItem(0));
        assertTrue(prefs().getBoolean("islandscape", false));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mirror.getRequestedOrientation());
        mirror.onPrepareOptionsMenu(menu);
        assertEquals(mirror.getString(R.string.menu_portrait), menu.getItem(0).getTitle().toString());

        mirror.onOptionsItemSelected(menu.getItem(0));
        assertFalse(prefs().getBoolean("islandscape", true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mirror.getRequestedOrientation());
    }

    @Test
    public void borderLightCyclesShownRedrawnHidden() {
        SmartMirror mirror = MirrorHost.startMirror().get();
        ImageView button = mirror.findViewById(R.id.button_borderlight);
        View border = mirror.findViewById(R.id.view_border);
        // Press 1 draws the border at full alpha and press 2 at 0xc0; press 3 hides it and shows
        // the off icon, and press 4 shows it again.
        int[] alphas = {0xff, 0xc0};
        for (int press = 1; press <= 4; press++) {
            button.performClick();
            boolean shown = press != 3;
            assertEquals(shown ? View.VISIBLE : View.INVISIBLE, border.getVisibility());
            assertEquals(shown ? R.drawable.light_border_on : R.drawable.light_border_off,
                    shadowOf(button.getDrawable()).getCreatedFromResId());
            if (press < 3) {
                Bitmap drawn = Bitmap.createBitmap(border.getWidth(), border.getHeight(), Bitmap.Config.ARGB_8888);
                border.draw(new Canvas(drawn));
                // >>> 24 takes the alpha byte without sign extension.
                assertEquals(alphas[press - 1], drawn.getPixel(0, border.getHeight() / 2) >>> 24);
            }
        }
    }

    @Test
    public void soundsFollowTheSettingAndTheWakeLockIsHeldWhileStarted() {
        AppDialogs.releaseWakeLock(); // the lock is static: an earlier test's mirror may hold it
        ActivityController<SmartMirror> controller = MirrorHost.startMirror();
        // Lets the main looper run 100 ms of start-up work before the wake lock is read.
        MirrorHost.idle(100);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // soundPlayer is private, so it is read by reflection.
        SoundPlayer player = ReflectionHelpers.getField(controller.get(), "soundPlayer");
        controller.get().findViewById(R.id.button_rotate).performClick();
        // With iseffectlight unset, the rotate click plays tick3.
        assertTrue(shadowOf(player.soundPool).wasResourcePlayed(R.raw.tick3));
        // Pausing and stopping releases the wake lock.
        controller.pause().stop();
        assertFalse(wakeLock.isHeld());

        // With iseffectlight false and the screen restarted, the same click is asserted not to
        // have played tick3.
        prefs().edit().putBoolean("iseffectlight", false).commit();
        controller.start().resume();
        MirrorHost.idle(100);
        controller.get().findViewById(R.id.button_rotate).performClick();
        assertFalse(shadowOf(player.soundPool).wasResourcePlayed(R.raw.tick3));
    }
}
