/*
 * Drives the settings screen as a user would. openSettings starts the mirror through MirrorHost,
 * clicks the drawer's Settings row and builds PrefActivity from the intent that click started.
 * clickRow then presses preference rows by position. One test checks the sound switch, the ad
 * category and the tinted toolbar, and that unchecking the switch reaches
 * SmartMirror.isEffectLight on the next start. The other picks each consent option in turn and
 * reads the resulting summary after reopening the settings.
 */
package kr.teltevex.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {

    /** Opens the settings as the drawer's Settings row does. */
    private static PrefActivity openSettings() {
        SmartMirror mirror = MirrorHost.startMirror().get();
        ListView drawer = mirror.findViewById(R.id.drawer_list);
        // Row 4 is the Settings row. Its intent is only recorded by the shadow, not launched, so
        // the test builds PrefActivity from it itself.
        drawer.performItemClick(drawer.getChildAt(4), 4, 4);
        Intent intent = shadowOf(mirror).getNextStartedActivity();
        return Robolectric.buildActivity(PrefActivity.class, intent).setup().get();
    }

    private static void clickRow(PrefActivity settings, int position) {
        ListView list = settings.findViewById(android.R.id.list);
        // No view is passed, so the click is handled by position alone; the tests depend on row 0
        // being the sound switch and row 2 the consent entry.
        list.performItemClick(null, position, position);
    }

    @Test
    public void settingsShowTheSoundSwitchAndAdsUnderTheTintedToolbar() {
        PrefActivity settings = openSettings();
        CheckBoxPreference sound = (CheckBoxPreference) settings.findPreference("iseffectlight");
        assertTrue(sound.isChecked());
        assertEquals(1, ((PreferenceCategory) settings.findPreference("ads")).getPreferenceCount());
        assertTrue(settings.findPreference("isadconsent").isEnabled());

        // The toolbar is reached by climbing three parents from the list and taking the first
        // child, so any change to the layout's nesting breaks this lookup.
        CustomToolbar bar = (CustomToolbar) ((android.view.ViewGroup) settings.findViewById(android.R.id.list)
                .getParent().getParent().getParent()).getChildAt(0);
        assertEquals(settings.getString(R.string.menu_settings), bar.getTitle().toString());
        android.view.View back = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView)
                assertEquals(0xff303030, ((TextView) bar.getChildAt(i)).getCurrentTextColor());
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) back = bar.getChildAt(i);
        }

        clickRow(settings, 0);
        assertFalse(sound.isChecked());
        // A fresh start reads the stored preference into the static flag, which shows the row
        // click was written through to preferences.
        MirrorHost.startMirror();
        assertFalse(SmartMirror.isEffectLight);

        assertFalse(settings.isFinishing());
        back.performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void consentFormChoiceClosesTheSettingsAndSetsTheSummary() {
        int[] summaries = {R.string.pref_nonpersonalized_summary, R.string.pref_personalized_summary};
        for (int choice = 0; choice < 2; choice++) {
            PrefActivity settings = openSettings();
            // Clears dialogs from earlier rounds, so getLatestDialog returns this round's consent
            // form.
            ShadowDialog.reset();
            clickRow(settings, 2);
            AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
            CharSequence[] options = shadowOf(form).getItems();
            String wanted = choice == 0 ? "NON_PERSONALIZED" : "PERSONALIZED";
            // The option order is not assumed. For choice 0 the wanted label is NON_PERSONALIZED:
            // index 0 if the first label matches, otherwise 1.
            shadowOf(form).clickOnItem(options[0].toString().equals(wanted) ? 0 : 1);
            assertTrue(settings.isFinishing());

            // The summary is checked on a new settings screen, so it must come from the stored
            // consent status and not from the closed screen's state.
            PrefActivity reopened = openSettings();
            assertEquals(reopened.getString(summaries[choice]), reopened.findPreference("isadconsent").getSummary().toString());
        }
    }
}
