/*
 * Checks the keys of the UserConstants choice lists and the lookups that turn keys into names.
 * Each list is reduced to its keys with keys() and compared with an inclusive run from range(). A
 * true argument keeps the not-set entry with key 0, and false drops it.
 */
package net.selnevan.zoznamenie.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.selnevan.zoznamenie.ScreenTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserConstantsTest extends ScreenTestBase {

    @Test
    public void listsHaveTheAgreedKeysAndNotSetOnlyWhenAsked() {
        UserConstants c = UserConstants.get(context);
        // There are 23 area keys: 0 to 8, then 101 to 114. With true, key 0 comes first; false
        // removes only that first key, hence subList(1, size).
        List<Long> areas = range(0, 8);
        areas.addAll(range(101, 114));
        assertEquals(areas, keys(c.getSelectionArea(true)));
        assertEquals(areas.subList(1, areas.size()), keys(c.getSelectionArea(false)));
        assertEquals(range(1, 6), keys(c.getSelectionGoal(false)));
        assertEquals(range(0, 6), keys(c.getSelectionReligion(true)));
        assertEquals(range(1, 5), keys(c.getSelectionFamilyWithGender(false, 2L)));
        assertEquals(range(1, 4), keys(c.getSelectionSport(false)));
        assertEquals(range(18, 99), keys(c.getSelectionAge(false)));
        // With the not-set entry the age list starts at 0, so only its first key is compared;
        // range(0, 0) is the one-item list [0].
        assertEquals(range(0, 0), keys(c.getSelectionAge(true)).subList(0, 1));
        assertEquals(range(130, 230), keys(c.getSelectionHeight(false)));
        // Regions are checked only by count, at least 20.
        assertTrue(c.getSelectionRegion(false).size() >= 20);
        assertEquals(range(0, 3), keys(c.getSelectionImportance()));
        assertEquals(range(0, 2), keys(c.getCensusPrivacy(context)));
    }

    @Test
    public void namesKeysAndCountries() {
        UserConstants c = UserConstants.get(context);
        // The unknown key 99 adds nothing; the names of keys 2 and 4 are joined with ", ". A null
        // key list gives "".
        assertEquals("vážny vzťah, flirt", UserConstants.getValueList(c.getSelectionGoal(false), Arrays.asList(2L, 99L, 4L)));
        assertEquals("", UserConstants.getValueList(c.getSelectionGoal(false), null));
        // Key 0 is absent from a list without the not-set entry, so this gives null; a null key
        // gives null even when the entry is present.
        assertNull(UserConstants.getSelectedString(0L, c.getSelectionReligion(false)));
        assertNull(UserConstants.getSelectedString(null, c.getSelectionReligion(true)));
        assertEquals("bez vyznania", UserConstants.getSelectedString(6L, c.getSelectionReligion(false)));
        // Keys 1 and 8 lie in the first block, 101 and 114 in the second, and 8 with 101 spans
        // both blocks.
        assertTrue(c.hasSameCountry(1L, 8L));
        assertTrue(c.hasSameCountry(101L, 114L));
        assertFalse(c.hasSameCountry(8L, 101L));
        assertEquals("Žilinský kraj", c.areaToName(5L));
        assertEquals("Praha", c.areaToName(101L));
    }

    private static List<Long> keys(List<ChoiceItem> items) {
        List<Long> keys = new ArrayList<>();
        for (ChoiceItem item : items) {
            keys.add(item.getKey());
        }
        return keys;
    }

    /**
     * Both ends are included; when from is greater than to the list is empty.
     */
    private static List<Long> range(long from, long to) {
        List<Long> range = new ArrayList<>();
        for (long i = from; i <= to; i++) {
            range.add(i);
        }
        return range;
    }
}
