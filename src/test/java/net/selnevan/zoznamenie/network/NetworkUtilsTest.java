/*
 * Checks that NetworkUtils's API service keeps the login session between calls and that doLogout
 * ends it. dashboard() makes a blocking getDashboard call and wraps an IOException in a
 * RuntimeException, so it can run inside the waitUntil lambda.
 */
package net.selnevan.zoznamenie.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.selnevan.zoznamenie.ScreenTestBase;
import net.selnevan.zoznamenie.context.DataContext;
import net.selnevan.zoznamenie.network.representation.DashboardResponse;

import org.junit.Test;

import java.io.IOException;

import stubserver.Member;

public class NetworkUtilsTest extends ScreenTestBase {

    @Test
    public void keepsTheSessionCookieAcrossCalls() throws Exception {
        Member me = newMember();
        logIn(me);
        DashboardResponse dashboard = dashboard();
        assertEquals(Boolean.TRUE, dashboard.getLogged());
        // The dashboard's id matches the member who logged in, so the session cookie belongs to
        // that member.
        assertEquals(Long.valueOf(me.id), dashboard.getId());
    }

    @Test
    public void logoutForgetsTheLoginAndThePassword() throws Exception {
        Member me = newMember();
        logIn(me);
        NetworkUtils.doLogout(context);
        // Local state is cleared at once: the flag becomes FALSE, not null.
        assertEquals(Boolean.FALSE, DataContext.getLoggedIn(context));
        assertNull(DataContext.getPassword(context));
        // The server side of the logout may end later, so the test polls; getLogged may be null,
        // hence the negated TRUE check.
        waitUntil(() -> !Boolean.TRUE.equals(dashboard().getLogged()));
    }

    private DashboardResponse dashboard() {
        try {
            return NetworkUtils.getApiService(context).getDashboard("json", null).execute().body();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
