/*
 * Checks TopSearchActivity's ranking against the server's top-search endpoint: the first screen
 * shows the default ranking in pages of 20, a preference spinner filled from the reply's
 * preferences map re-ranks the list, and scrolling fetches later batches. Each expected order is
 * read from the API service with the same preference key. The second test checks that a batch held
 * during a change of preference is dropped, and that a refused batch is fetched again by a later
 * scroll.
 */
package net.selnevan.zoznamenie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.ScreenTestBase;
import net.selnevan.zoznamenie.constants.ChoiceItem;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.representation.TopSearchResponse;
import net.selnevan.zoznamenie.network.representation.UserFullRepresentation;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import stubserver.Member;

public class TopSearchActivityTest extends ScreenTestBase {

    @Test
    public void ranksByTheChosenPreferencePagesByTwentyAndExplains() throws Exception {
        Member me = newMember();
        me.search.get("religion").add(4L);
        me.importance.put("religion", 3L);
        logIn(me);
        for (int i = 1; i < 25; i++) {
            server.addMember("ts" + i + "x" + System.nanoTime() % 100000, "heslo123", 1, 2, 2, 40);
        }
        // fits my wishes best, but wants someone aged 50 to 60
        Member best = server.addMember("ts0x" + System.nanoTime() % 100000, "heslo123", 1, 2, 2, 40);
        best.attributes.put("religion", 4L);
        best.searchAgeMin = 50L;
        best.searchAgeMax = 60L;
        // Fetched with no preference: the default ranking the screen first shows, whose
        // preferences map also fills the spinner.
        TopSearchResponse reply = NetworkUtils.getApiService(context).getTopSearch(null, "json").execute().body();

        TopSearchActivity screen = open(TopSearchActivity.class);
        ListView list = screen.findViewById(R.id.lvPersons);
        waitUntil(() -> list.getAdapter().getCount() == 20);
        // The member matching the religion wish ranks first under the default preference.
        assertEquals(best.username, name(list, 0));
        Spinner preferences = screen.findViewById(R.id.spinner_preference);
        assertEquals(reply.getPreferences().size(), preferences.getCount());
        for (Map.Entry<Long, String> choice : reply.getPreferences().entrySet()) {
            // Each map key k is expected at spinner position k - 1, so the keys must run 1, 2, 3
            // and so on in spinner order.
            ChoiceItem item = (ChoiceItem) preferences.getItemAtPosition((int) (choice.getKey() - 1));
            assertEquals(choice.getValue(), item.getValue());
        }

        preferences.setSelection(1);
        // Position 1, so key 2, gives a ranking in which this member is no longer first.
        waitUntil(() -> list.getAdapter().getCount() == 20 && !best.username.equals(name(list, 0)));
        scrollListToEnd(list);
        // Two pages of 20 at most; with fewer ids, say 26 in the default reply, all 26 are
        // awaited.
        int expected = Math.min(40, reply.getPerson_ids().size());
        waitUntil(() -> list.getAdapter().getCount() == expected);
        Long chosen = ((ChoiceItem) preferences.getSelectedItem()).getKey();
        List<String> ranking = NetworkUtils.getApiService(context).getTopSearch(chosen, "json").execute().body().getPerson_ids();
        for (int i = 0; i < expected; i++) {
            assertEquals("row " + i, ranking.get(i), ((UserFullRepresentation) list.getAdapter().getItem(i)).getId());
        }

        // The explanation label sends the user to UserSearchActivity and closes this screen.
        findText(screen.findViewById(android.R.id.content), context.getString(R.string.label_explain_topsearch)).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(UserSearchActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertNotNull(open(UserSearchActivity.class, started));
    }

    @Test
    public void aBatchOfAnEarlierRankingIsDroppedAndARefusedOneIsAskedForAgain() throws Exception {
        logIn(newMember());
        for (int i = 0; i < 45; i++) {
            server.addMember("tb" + i + "x" + System.nanoTime() % 100000, "heslo123", 1, 2, 3, 35);
        }
        TopSearchActivity screen = open(TopSearchActivity.class);
        ListView list = screen.findViewById(R.id.lvPersons);
        waitUntil(() -> list.getAdapter().getCount() == 20);

        // The batch requested by this scroll is held until after the preference change, so it
        // arrives for an older ranking.
        server.hold("/search/transform");
        scrollListToEnd(list);
        ((Spinner) screen.findViewById(R.id.spinner_preference)).setSelection(1);
        waitUntil(() -> screen.findViewById(R.id.main_progress_bar).getVisibility() == View.GONE);
        server.release("/search/transform");
        settle();
        // Still 20: the late batch was dropped, not appended.
        assertEquals(20, list.getAdapter().getCount());

        // While the endpoint fails, scrolling gives the network toast; once it answers again a
        // further scroll must fetch that batch, reaching 40 rows.
        server.fail("/search/transform", true);
        scrollListToEnd(list);
        waitUntil(() -> context.getString(R.string.message_network_failed_exception).equals(lastToast()));
        server.fail("/search/transform", false);
        scrollListToEnd(list);
        waitUntil(() -> list.getAdapter().getCount() == 40);
        // Key 2 is the one at spinner position 1.
        List<String> ranking = NetworkUtils.getApiService(context).getTopSearch(2L, "json").execute().body().getPerson_ids();
        for (int i = 0; i < 40; i++) {
            assertEquals("row " + i, ranking.get(i), ((UserFullRepresentation) list.getAdapter().getItem(i)).getId());
        }
    }

    private static String name(ListView list, int position) {
        return ((UserFullRepresentation) list.getAdapter().getItem(position)).getUsername();
    }

    /**
     * Depth-first, returns the first TextView whose whole text equals text, or null if none does.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
