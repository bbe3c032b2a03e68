/*
 * Checks DataContext reads before anything is stored: both dates come back as 0 and the login flag
 * and quick-search area as null. A sex stored as Integer 2 is read back as Long 2.
 */
package net.selnevan.zoznamenie.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.selnevan.zoznamenie.ScreenTestBase;

import org.junit.Test;

public class DataContextTest extends ScreenTestBase {

    @Test
    public void unsetValuesAndSexReadBackAsLong() {
        assertEquals(Long.valueOf(0), DataContext.getInstallDate(context));
        assertEquals(Long.valueOf(0), DataContext.getLastIncomingEventDateNotified(context));
        assertNull(DataContext.getLoggedIn(context));
        assertNull(DataContext.getQuickSearchArea(context));
        DataContext.setSex1(context, Integer.valueOf(2));
        assertEquals(Long.valueOf(2), DataContext.getSex1(context));
    }
}
