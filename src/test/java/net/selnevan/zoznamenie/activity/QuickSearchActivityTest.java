/*
 * Exercises QuickSearchActivity against the server: members are added with known attributes, the
 * screen is opened with chosen area, goal and age keys, and the list is paged by scrolling. Row
 * order is checked against the same query sent straight through the API service with the "new"
 * ordering, so the screen must keep the server's order across pages. The second test holds a page
 * request open while a choice changes, to check that a reply for an earlier search is not appended
 * to the newer list.
 */
package net.selnevan.zoznamenie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.ScreenTestBase;
import net.selnevan.zoznamenie.constants.ChoiceItem;
import net.selnevan.zoznamenie.constants.UserConstants;
import net.selnevan.zoznamenie.network.NetworkUtils;
import net.selnevan.zoznamenie.network.representation.UserFullRepresentation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.Member;

public class QuickSearchActivityTest extends ScreenTestBase {
    @Test
    public void searchesPagesByTwentyAndRemembersTheChoices() throws Exception {
        logIn(newMember());
        Set<String> men = new HashSet<>();
        Member believer = null;
        for (int i = 0; i < 25; i++) {
            // The clock-based suffix keeps usernames apart between tests; each of the 25 gets goal
            // 5 so all of them match the search opened below.
            Member man = server.addMember("qs" + i + "x" + System.nanoTime() % 100000, "heslo123", 1, 2, 6, 63);
            man.goal.add(5L);
            men.add(man.username);
            // Only the member made at i == 0 is kept, and it alone gets religion key 6, so exactly
            // one row must carry the religion label.
            believer = i == 0 ? man : believer;
        }
        believer.attributes.put("religion", 6L);

        ListView list = openWithFirstPage(6, 5, 62, 64).findViewById(R.id.lvPersons);
        scrollListToEnd(list);
        // The first page holds 20 rows; scrolling to the end fetches the remaining 5, giving 25.
        waitUntil(() -> list.getAdapter().getCount() == 25);
        List<String> newestFirst = NetworkUtils.getApiService(context).getQuickSearch(6L, 5L, 62L, 64L, "new", "json").execute().body().getPerson_ids();
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 25; i++) {
            UserFullRepresentation row = (UserFullRepresentation) list.getAdapter().getItem(i);
            assertEquals("row " + i, newestFirst.get(i), row.getId());
            shown.add(row.getUsername());
            if (row.getUsername().equals(believer.username)) {
                TextView attributes = list.getAdapter().getView(i, null, list).findViewById(R.id.attributes);
                assertTrue(attributes.getText().toString(), attributes.getText().toString()
                        .contains(context.getString(R.string.attr_religion) + " bez vyznania"));
            }
        }
        // Set equality means the screen showed every added member and nobody else, the logged-in
        // member included.
        assertEquals(men, shown);

        // A fresh instance must come up with the four keys chosen for the previous search.
        QuickSearchActivity again = open(QuickSearchActivity.class);
        assertEquals(Long.valueOf(6), UserConstants.getSelectedKey(again.findViewById(R.id.spinner_area)));
        assertEquals(Long.valueOf(5), UserConstants.getSelectedKey(again.findViewById(R.id.spinner_goal)));
        assertEquals(Long.valueOf(62), UserConstants.getSelectedKey(again.findViewById(R.id.spinner_age_down)));
        assertEquals(Long.valueOf(64), UserConstants.getSelectedKey(again.findViewById(R.id.spinner_age_up)));
    }

    @Test
    public void aPageOfAnEarlierSearchIsNotAddedToTheNewOne() throws Exception {
        logIn(newMember());
        for (int i = 0; i < 25; i++) {
            server.addMember("qp" + i + "x" + System.nanoTime() % 100000, "heslo123", 1, 2, 7, 58).goal.add(4L);
        }
        QuickSearchActivity screen = openWithFirstPage(7, 4, 57, 59);
        ListView list = screen.findViewById(R.id.lvPersons);

        // The next-page request started by this scroll stays unanswered until released, so it
        // outlives the change of age key made meanwhile.
        server.hold("/search/transform");
        scrollListToEnd(list);
        select(screen, R.id.spinner_age_up, 60);
        waitUntil(() -> screen.findViewById(R.id.main_progress_bar).getVisibility() == View.GONE);
        server.release("/search/transform");
        settle();
        // Still 20 rows: the held page belonged to the search with age key 59 and was discarded
        // once it arrived.
        assertEquals(20, list.getAdapter().getCount());

        scrollListToEnd(list);
        waitUntil(() -> list.getAdapter().getCount() == 25);
        List<String> newestFirst = NetworkUtils.getApiService(context).getQuickSearch(7L, 4L, 57L, 60L, "new", "json").execute().body().getPerson_ids();
        for (int i = 0; i < 25; i++) {
            assertEquals("row " + i, newestFirst.get(i), ((UserFullRepresentation) list.getAdapter().getItem(i)).getId());
        }
    }

    /** Opens the screen with these choices made before its first search, and waits for 20 rows. */
    private static QuickSearchActivity openWithFirstPage(long area, long goal, long ageDown, long ageUp) {
        ActivityController<QuickSearchActivity> controller = Robolectric.buildActivity(QuickSearchActivity.class).create();
        QuickSearchActivity screen = controller.get();
        select(screen, R.id.spinner_area, area);
        select(screen, R.id.spinner_goal, goal);
        select(screen, R.id.spinner_age_down, ageDown);
        select(screen, R.id.spinner_age_up, ageUp);
        controller.start().resume().visible();
        ListView list = screen.findViewById(R.id.lvPersons);
        waitUntil(() -> list.getAdapter().getCount() == 20);
        return screen;
    }

    /**
     * Selects every position whose ChoiceItem key equals key, so with duplicate keys the last one
     * wins; with no match the spinner keeps its current selection and nothing fails.
     */
    private static void select(QuickSearchActivity screen, int spinnerId, long key) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((ChoiceItem) spinner.getItemAtPosition(i)).getKey() == key) {
                spinner.setSelection(i);
            }
        }
    }
}
