/*
 * Checks switching the app language from the dashboard's language screen: choosing Czech changes
 * the dashboard's texts, the screen reopens with Czech selected, and choosing Slovak brings the
 * Slovak texts back. choose() copies the chosen app locales into the default locale list so that
 * new screens pick them up.
 */
package net.selnevan.zoznamenie.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.LocaleList;
import android.os.Looper;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.ScreenTestBase;

import org.junit.Test;

public class LanguageActivityTest extends ScreenTestBase {

    /** Picks a language, then does what the system does on a per-app language change (Robolectric only stores it). */
    private static void choose(LanguageActivity screen, int position) {
        ((Spinner) screen.findViewById(R.id.language_spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only stores the app locales, so they are copied into the default locale list
        // here for newly opened screens to use.
        LocaleList.setDefault((LocaleList) AppCompatDelegate.getApplicationLocales().unwrap());
    }

    @Test
    public void czechChangesTheTextsAndSlovakBack() {
        // The default locale list is saved and restored in finally, so a failure here cannot leave
        // later tests running in Czech.
        LocaleList before = LocaleList.getDefault();
        try {
            DashboardActivity dashboard = open(DashboardActivity.class);
            assertEquals("Prihlásiť sa", text(dashboard, R.id.dashboard_login));
            dashboard.findViewById(R.id.dashboard_language).performClick();
            // Spinner position 1 is Czech ("cs") and position 0 is Slovak.
            choose(open(LanguageActivity.class, shadowOf(dashboard).getNextStartedActivity()), 1);
            assertEquals("cs", AppCompatDelegate.getApplicationLocales().toLanguageTags());
            assertEquals("Přihlásit se", text(open(DashboardActivity.class), R.id.dashboard_login));

            LanguageActivity screen = open(LanguageActivity.class);
            assertEquals(1, ((Spinner) screen.findViewById(R.id.language_spinner)).getSelectedItemPosition());
            choose(screen, 0);
            assertEquals("Prihlásiť sa", text(open(DashboardActivity.class), R.id.dashboard_login));
        } finally {
            LocaleList.setDefault(before);
        }
    }
}
