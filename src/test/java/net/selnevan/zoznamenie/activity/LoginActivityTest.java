/*
 * Tests logging in from the dashboard's login button. A right password stores the username,
 * password and user id in DataContext and starts a dashboard that shows member buttons. A wrong
 * password shows the server's message, and an unreachable server shows the login failure message,
 * with the login button still available and the screen left open.
 */
package net.selnevan.zoznamenie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.ScreenTestBase;
import net.selnevan.zoznamenie.SelnevanApplication;
import net.selnevan.zoznamenie.context.DataContext;

import org.junit.Test;

import java.net.ServerSocket;

import stubserver.Member;

public class LoginActivityTest extends ScreenTestBase {

    /**
     * Reaches the login screen through the dashboard's button and checks that the started intent
     * targets LoginActivity before opening it.
     */
    private LoginActivity loginScreen() {
        DashboardActivity dashboard = open(DashboardActivity.class);
        dashboard.findViewById(R.id.dashboard_login).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return open(LoginActivity.class, next);
    }

    private static void submit(LoginActivity screen, String username, String password) {
        ((EditText) screen.findViewById(R.id.input_username)).setText(username);
        ((EditText) screen.findViewById(R.id.input_password)).setText(password);
        screen.findViewById(R.id.button_login).performClick();
    }

    @Test
    public void rightPasswordOpensMemberDashboardAndStoresIt() {
        Member member = newMember();
        LoginActivity screen = loginScreen();
        submit(screen, member.username, member.password);
        waitUntil(screen::isFinishing);

        assertEquals(member.username, DataContext.getUsername(context));
        assertEquals(member.password, DataContext.getPassword(context));
        assertEquals(String.valueOf(member.id), DataContext.getUserId(context));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        DashboardActivity dashboard = open(DashboardActivity.class, next);
        waitUntil(() -> shown(dashboard, R.id.dashboard_messages));
        assertFalse(shown(dashboard, R.id.dashboard_login));
    }

    @Test
    public void wrongPasswordAndNetworkFailureShowTheirMessages() throws Exception {
        Member member = newMember();
        LoginActivity screen = loginScreen();
        submit(screen, member.username, "zle");
        waitUntil(() -> lastToast() != null);
        assertEquals("Nesprávne meno alebo heslo.", lastToast());
        assertTrue(shown(screen, R.id.button_login));

        int closedPort;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening on it,
        // so the next login attempt fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        SelnevanApplication.WEB_URL = "http://127.0.0.1:" + closedPort;
        submit(screen, member.username, member.password);
        waitUntil(() -> context.getString(R.string.message_login_failed).equals(lastToast()));
        assertFalse(screen.isFinishing());
        assertTrue(shown(screen, R.id.button_login));
    }
}
