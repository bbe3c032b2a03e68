/*
 * Checks UserSearchActivity, where a member sets the wished partner: multi-choice attributes in
 * MultiSpinnerSearch dialogs, an importance per attribute, and age and height ranges. The first
 * test loads values from the server, changes some, saves with continue and reopens to see them
 * kept; the second checks the defaults for unset ranges and the limit on regions.
 */
package net.selnevan.zoznamenie.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.ScreenTestBase;
import net.selnevan.zoznamenie.gui.multispinnersearch.MultiSpinnerSearch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import stubserver.Member;

public class UserSearchActivityTest extends ScreenTestBase {

    private static List<Long> ids(Activity screen, int id) {
        return ((MultiSpinnerSearch) screen.findViewById(id)).getSelectedIds();
    }

    /**
     * Depth-first search for the first ListView in the tree, or null if there is none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the choice list of a MultiSpinnerSearch, taps the rows at these positions, closes it. */
    private static void tick(Activity screen, int id, int... positions) {
        // The click opens the choice dialog; the latest dialog is taken to be that one.
        screen.findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = listIn(dialog.getWindow().getDecorView());
        // Each tap toggles the row's choice, so tapping a ticked row clears it.
        for (int position : positions) {
            list.performItemClick(null, position, position);
        }
        dialog.dismiss();
        // Runs work posted by the dismissal before the caller reads the selection.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private UserSearchActivity openLoaded() {
        UserSearchActivity screen = open(UserSearchActivity.class);
        // An age-up key of 18 is taken as not yet loaded; a loaded member with no range shows 99,
        // as the second test asserts.
        waitUntil(() -> key(screen, R.id.spinner_age_up) != 18);
        return screen;
    }

    @Test
    public void loadsAndSavesWantedPartner() throws Exception {
        Member me = newMember();
        me.search.get("hair").add(2L);
        me.search.get("region").addAll(Arrays.asList(1L, 5L));
        me.importance.put("hair", 3L);
        me.searchAgeMin = 25L;
        me.searchAgeMax = 40L;
        me.searchHeightMin = 160L;
        me.searchHeightMax = 190L;
        logIn(me);
        UserSearchActivity screen = openLoaded();
        assertEquals(Arrays.asList(2L), ids(screen, R.id.spinner_hair));
        assertEquals(Arrays.asList(1L, 5L), ids(screen, R.id.spinner_region));
        assertEquals(3L, key(screen, R.id.spinner_importance_hair));
        assertEquals(25L, key(screen, R.id.spinner_age_down));
        assertEquals(40L, key(screen, R.id.spinner_age_up));
        assertEquals(160L, key(screen, R.id.spinner_height_down));

        // Positions 0 and 3 are saved as ids 1 and 4 (position + 1); tapping position 1 of hair
        // clears the id 2 loaded before.
        tick(screen, R.id.spinner_smoke, 0, 3);
        tick(screen, R.id.spinner_hair, 1);
        choose(screen, R.id.spinner_importance_smoke, 1);
        choose(screen, R.id.spinner_age_down, 20);
        choose(screen, R.id.spinner_importance_age, 0);
        choose(screen, R.id.spinner_height_up, 200);
        screen.findViewById(R.id.button_continue).performClick();
        waitUntil(screen::isFinishing);
        Member saved = server.member(me.username);
        assertEquals(Arrays.asList(1L, 4L), saved.search.get("smoke"));
        assertEquals(Arrays.asList(), saved.search.get("hair"));
        // Region, left untouched, keeps its loaded ids.
        assertEquals(Arrays.asList(1L, 5L), saved.search.get("region"));
        assertEquals(Long.valueOf(1), saved.importance.get("smoke"));
        // An importance key of 0 is stored as 0, not dropped.
        assertEquals(Long.valueOf(0), saved.importance.get("age"));
        assertEquals(Long.valueOf(20), saved.searchAgeMin);
        assertEquals(Long.valueOf(200), saved.searchHeightMax);

        UserSearchActivity again = openLoaded();
        assertEquals(Arrays.asList(1L, 4L), ids(again, R.id.spinner_smoke));
        assertEquals(1L, key(again, R.id.spinner_importance_smoke));
        assertEquals(20L, key(again, R.id.spinner_age_down));
        assertEquals(200L, key(again, R.id.spinner_height_up));
    }

    @Test
    public void unsetRangesShowFullRangeAndRegionTakesAtMostFour() throws Exception {
        Member me = newMember();
        logIn(me);
        UserSearchActivity screen = openLoaded();
        // With no ranges stored the full ranges show: age 18 to 99, height 130 to 230.
        assertEquals(18L, key(screen, R.id.spinner_age_down));
        assertEquals(99L, key(screen, R.id.spinner_age_up));
        assertEquals(130L, key(screen, R.id.spinner_height_down));
        assertEquals(230L, key(screen, R.id.spinner_height_up));

        // Five taps, but only the first four ids are kept; the fifth is refused.
        tick(screen, R.id.spinner_region, 0, 1, 2, 3, 4);
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), ids(screen, R.id.spinner_region));
    }
}
