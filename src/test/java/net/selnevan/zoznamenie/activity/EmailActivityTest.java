/*
 * Tests the e-mail settings screen: showing the stored address, its verified state and the
 * newsletter checkbox, then editing both. An invalid address is rejected on the screen, while a
 * valid one is saved on the server as unverified and the screen closes. A member with no address
 * gets the form directly, and an address already used by another member is refused by the server
 * with a toast. The toolbar's up arrow closes this screen, and the dashboard's toolbar has no up
 * arrow.
 */
package net.selnevan.zoznamenie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.ScreenTestBase;

import org.junit.Test;

import stubserver.Member;

public class EmailActivityTest extends ScreenTestBase {

    /**
     * Clicks the view that directly follows the newsletter checkbox in its parent layout, which
     * these tests use as the save button.
     */
    private static void save(EmailActivity screen) {
        View checkbox = screen.findViewById(R.id.checkbox_send_email);
        ViewGroup form = (ViewGroup) checkbox.getParent();
        form.getChildAt(form.indexOfChild(checkbox) + 1).performClick();
    }

    private static EmailActivity openLoaded(Member me) {
        EmailActivity screen = open(EmailActivity.class);
        // Without an address the screen opens its edit field; with one it shows the address, so
        // the wait condition depends on which case applies.
        waitUntil(() -> me.email == null ? shown(screen, R.id.edit_email) : text(screen, R.id.text_email_view).equals(me.email));
        return screen;
    }

    @Test
    public void showsAndChangesAddressAndNewsletter() throws Exception {
        Member me = newMember();
        me.email = me.username + "@example.sk";
        me.verified = true;
        logIn(me);
        EmailActivity screen = openLoaded(me);
        assertFalse(shown(screen, R.id.message_email_unverified));
        assertTrue(((CheckBox) screen.findViewById(R.id.checkbox_send_email)).isChecked());

        ((ViewGroup) screen.findViewById(R.id.email_display)).getChildAt(1).performClick();
        EditText edit = screen.findViewById(R.id.edit_email);
        assertTrue(edit.isShown());
        // An address without a dot in its domain must get the field error and no progress bar.
        edit.setText("nova.adresa@example");
        save(screen);
        assertEquals(screen.getString(R.string.incorrect_email_address), String.valueOf(edit.getError()));
        assertFalse(shown(screen, R.id.progress_bar));

        // Upper case letters, a digit and a hyphen in the domain are accepted; unticking the
        // checkbox turns the newsletter off, and a changed address is saved as unverified.
        edit.setText("nova.adresa@Posta-2.example.sk");
        screen.findViewById(R.id.checkbox_send_email).performClick();
        save(screen);
        waitUntil(screen::isFinishing);
        Member saved = server.member(me.username);
        assertEquals("nova.adresa@Posta-2.example.sk", saved.email);
        assertFalse(saved.verified);
        assertFalse(saved.newsletter);

        // Opens the screen again with the saved state, where the unverified note and the unticked
        // checkbox must now show.
        EmailActivity again = openLoaded(saved);
        assertTrue(shown(again, R.id.message_email_unverified));
        assertFalse(((CheckBox) again.findViewById(R.id.checkbox_send_email)).isChecked());
    }

    @Test
    public void noAddressOpensFormAndServerRefusalIsShown() throws Exception {
        Member other = newMember();
        other.email = "zabrata@example.sk";
        Member me = newMember();
        me.email = null;
        logIn(me);
        EmailActivity screen = openLoaded(me);
        assertTrue(shown(screen, R.id.message_email_empty));
        assertFalse(shown(screen, R.id.email_display));

        ((EditText) screen.findViewById(R.id.edit_email)).setText(other.email);
        save(screen);
        waitUntil(() -> !shown(screen, R.id.progress_bar) && lastToast() != null);
        assertEquals("Túto e-mailovú adresu už používa iný člen.", lastToast());
        assertFalse(screen.isFinishing());
        assertNull(server.member(me.username).email);
    }

    @Test
    public void toolbarUpArrowClosesTheScreenButNotOnTheDashboard() throws Exception {
        logIn(newMember());
        EmailActivity screen = open(EmailActivity.class);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getNavigationIcon());
        // Clicks the toolbar's ImageButton child, which is where the navigation icon is drawn.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(screen.isFinishing());

        Toolbar dashboard = open(DashboardActivity.class).findViewById(R.id.toolbar);
        assertNull(dashboard.getNavigationIcon());
    }
}
