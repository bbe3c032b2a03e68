/*
 * Drives a login through the screens, then checks that the stub server's member received the
 * device's messaging token. The dashboard's login button starts LoginActivity, and Robolectric
 * builds it from the recorded intent. The member's name and password are typed in, and the click
 * starts the login.
 */
package net.selnevan.zoznamenie.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.ScreenTestBase;
import net.selnevan.zoznamenie.activity.DashboardActivity;
import net.selnevan.zoznamenie.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import stubserver.Member;

public class FirebaseTokenSenderTest extends ScreenTestBase {

    @Test
    public void loginSendsTheMessagingToken() {
        Member me = newMember();
        DashboardActivity dashboard = open(DashboardActivity.class);
        dashboard.findViewById(R.id.dashboard_login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ((TextView) login.findViewById(R.id.input_username)).setText(me.username);
        ((TextView) login.findViewById(R.id.input_password)).setText(me.password);
        login.findViewById(R.id.button_login).performClick();
        // The token reaches the member only after the login completes, so the test polls until the
        // member's list is no longer empty.
        waitUntil(() -> !me.pushTokens.isEmpty());
        // A singleton list means exactly one token was recorded, and it equals the token
        // FirebaseMessaging reports.
        assertEquals(Collections.singletonList(FirebaseMessaging.getInstance().getToken().getResult()), me.pushTokens);
    }
}
