/*
 * Starts the mirror as the launcher does and checks its first screen. It expects the Preview view,
 * five visible buttons with sharing invisible, and a seven-row drawer showing its version text. It
 * also expects a shown support action bar carrying the drawer toggle's home-as-up flag.
 */
package kr.teltevex.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartMirrorTest {

    @Test
    public void launcherStartShowsTheMirrorScreen() {
        SmartMirror mirror = MirrorHost.startMirror().get();

        assertTrue(mirror.findViewById(R.id.preview_mirror) instanceof Preview);
        for (int id : new int[]{R.id.button_save, R.id.button_freeze, R.id.button_effect, R.id.button_rotate, R.id.button_borderlight})
            assertEquals(View.VISIBLE, mirror.findViewById(id).getVisibility());
        assertEquals(View.INVISIBLE, mirror.findViewById(R.id.button_share).getVisibility());
        ListView drawer = mirror.findViewById(R.id.drawer_list);
        assertEquals(7, drawer.getAdapter().getCount());
        // The version text is compared as a literal.
        assertEquals("ver 1.0", ((TextView) mirror.findViewById(R.id.drawer_text)).getText().toString());
        assertNotNull(mirror.getSupportActionBar());
        assertTrue(mirror.getSupportActionBar().isShowing());
        // the drawer toggle's button
        assertTrue((mirror.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }
}
