package net.selnevan.zoznamenie.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.ScreenTestBase;

import org.junit.Test;

public class DashboardActivityTest extends ScreenTestBase {

    @Test
    public void startsLoggedOutWithLoginAndLanguage() {
        DashboardActivity screen = open(DashboardActivity.class);
        assertTrue(shown(screen, R.id.dashboard_login));
        assertTrue(shown(screen, R.id.dashboard_language));
        assertFalse(shown(screen, R.id.dashboard_messages));
        assertFalse(shown(screen, R.id.dashboard_search));
        assertFalse(shown(screen, R.id.dashboard_online));
    }
}
