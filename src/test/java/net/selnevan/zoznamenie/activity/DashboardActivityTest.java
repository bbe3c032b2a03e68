/*
 * Runs the dashboard against the stub server and the Firebase database, logged out and logged in.
 * For a member it checks the session data stored in DataContext, the message and appeal badges,
 * the update banner versus the ad slot, going online in the database, and the periodic login job.
 * Other tests cover logout clearing the session and the online entry, the live chats badge, the
 * rating prompt on later visits, and the error shown when the server cannot be reached. The
 * server's Android update version code decides whether the update banner appears; 134 shows it,
 * 133 does not.
 */
package net.selnevan.zoznamenie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.ScreenTestBase;
import net.selnevan.zoznamenie.SelnevanApplication;
import net.selnevan.zoznamenie.constants.Constants;
import net.selnevan.zoznamenie.context.DataContext;
import net.selnevan.zoznamenie.network.NetworkUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

import stubserver.Member;

public class DashboardActivityTest extends ScreenTestBase {

    /**
     * Puts the update version code back to 133 after each test, because some tests raise it to 134
     * to make the update banner appear.
     */
    @After
    public void seedVersionCode() {
        server.setAndroidUpdateVersionCode(133);
    }

    @Test
    public void startsLoggedOutWithLoginAndLanguage() {
        DashboardActivity screen = open(DashboardActivity.class);
        assertTrue(shown(screen, R.id.dashboard_login));
        assertTrue(shown(screen, R.id.dashboard_language));
        assertFalse(shown(screen, R.id.dashboard_messages));
        assertFalse(shown(screen, R.id.dashboard_search));
        assertFalse(shown(screen, R.id.dashboard_online));
    }

    @Test
    public void memberDashboardShowsBadgesBannerGoesOnlineAndSchedulesJob() throws Exception {
        Member me = newMember();
        // Another member sends one message and adds me as a favorite, which gives the messages and
        // appeals badges a count of 1 each.
        Member other = server.addMember("ctitel" + System.nanoTime() % 100000, "heslo123", 1, 2, 1, 33);
        server.sendMessage(other, me, "Ahoj");
        other.favorites.put(me.id, System.currentTimeMillis() / 1000);
        // Builds a phone number from the member id so each member gets its own, then asks the
        // server to send it an SMS code, which the dashboard is expected to copy into DataContext.
        String phone = "0901" + (100000 + me.id);
        NetworkUtils.getApiService(context).sendsms(Constants.STOKEN, phone, null, null).execute();
        me.phone = phone;
        server.setAndroidUpdateVersionCode(134);
        // Cancels any earlier unique work and waits for that to finish, so the enqueued check at
        // the end must see work scheduled by this dashboard.
        WorkManager.getInstance(context).cancelUniqueWork("PeriodicLoginWorkerId").getResult().get();
        DashboardActivity screen = dashboard(me);
        assertEquals(String.valueOf(me.id), DataContext.getUserId(context));
        assertEquals(Long.valueOf(2), DataContext.getSex0(context));
        assertEquals(server.smsCode(phone), DataContext.getSms_code(context));
        assertFalse(shown(screen, R.id.dashboard_login));
        assertTrue(shown(screen, R.id.dashboard_contacts) && shown(screen, R.id.dashboard_topsearch));
        assertEquals("1", text(screen, R.id.messages_number_text));
        assertEquals("1", text(screen, R.id.appeals_received_count));
        assertTrue(shown(screen, R.id.update_banner));
        waitUntil(() -> online(me) != null);
        assertEquals(me.username, ((Map<?, ?>) online(me)).get("username"));
        waitUntil(() -> jobEnqueued());
    }

    @Test
    public void logoutEndsSessionGoesOfflineAndHidesMemberButtons() throws Exception {
        Member me = newMember();
        DashboardActivity screen = dashboard(me);
        waitUntil(() -> online(me) != null);
        screen.findViewById(R.id.dashboard_profile).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(5, null, items), 5, 5);
        waitUntil(() -> online(me) == null);
        assertFalse(shown(screen, R.id.dashboard_messages));
        assertTrue(shown(screen, R.id.dashboard_login));
        assertFalse(DataContext.getLoggedIn(context));
        // Polls until the server reports no logged-in session; checked exceptions from the call
        // are rewrapped so the lambda compiles.
        waitUntil(() -> {
            try {
                return Boolean.FALSE.equals(NetworkUtils.getApiService(context).getNotificationsSummary("json").execute().body().getLogged());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // the next member going online brings back no one who logged out
        Member next = newMember();
        dashboard(next);
        waitUntil(() -> online(next) != null);
        assertNull(online(me));
    }

    @Test
    public void chatsBadgeFollowsUnreadChatsLive() throws Exception {
        Member me = newMember();
        DashboardActivity screen = dashboard(me);
        // The dashboard counts the children under this member's unread node, so the badge shows 2
        // once both are written and hides once both are removed.
        String unread = "selnevan/users/" + me.id + "/unread/";
        long first = newMember().id;
        long second = newMember().id;
        FirebaseDatabase.getInstance().getReference(unread + first).setValue(Collections.singletonMap("text", "Ahoj"));
        FirebaseDatabase.getInstance().getReference(unread + second).setValue(Collections.singletonMap("text", "Čau"));
        waitUntil(() -> shown(screen, R.id.chats_number_text) && text(screen, R.id.chats_number_text).equals("2"));
        FirebaseDatabase.getInstance().getReference(unread + first).removeValue();
        FirebaseDatabase.getInstance().getReference(unread + second).removeValue();
        waitUntil(() -> !shown(screen, R.id.chats_number_text));
    }

    @Test
    public void adShownUnlessUpdateBannerWhoseClickRunsPlayCore() throws Exception {
        server.setAndroidUpdateVersionCode(133);
        Member me = newMember();
        DashboardActivity screen = dashboard(me);
        ViewGroup ads = screen.findViewById(R.id.ad_view_container);
        assertFalse(shown(screen, R.id.update_banner));
        assertTrue(ads.getChildAt(0) instanceof AdView);
        server.setAndroidUpdateVersionCode(134);
        screen = dashboard(me);
        assertTrue(shown(screen, R.id.update_banner));
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.ad_view_container)).getChildCount());
        // Clicking the update banner is only required not to throw.
        screen.findViewById(R.id.update_banner).performClick();
    }

    @Test
    public void ratingPromptTakesTheAdsPlaceOnThirdVisitAfterTwoWeeks() throws Exception {
        server.setAndroidUpdateVersionCode(133);
        logIn(newMember());
        DataContext.setInstallDate(context, System.currentTimeMillis() - 15L * 86400000);
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        ViewGroup ads = controller.get().findViewById(R.id.ad_view_container);
        waitUntil(() -> ads.getChildCount() == 1);
        controller.pause().resume().pause().resume();
        waitUntil(() -> ads.getChildCount() == 0);
        assertFalse(shown(controller.get(), R.id.update_banner));
    }

    @Test
    public void unreachableServerShowsNetworkError() throws Exception {
        logIn(newMember());
        // A loopback address on port 1 is expected to refuse the connection, so the dashboard
        // shows the network error and stays in its logged-out layout.
        SelnevanApplication.WEB_URL = "http://127.0.0.1:1";
        DashboardActivity screen = open(DashboardActivity.class);
        waitUntil(() -> shown(screen, R.id.error_message));
        assertEquals(context.getString(R.string.message_network_failed), text(screen, R.id.error_message));
        assertTrue(shown(screen, R.id.dashboard_login));
        assertFalse(shown(screen, R.id.dashboard_search));
    }

    /**
     * Logs the member in, opens the dashboard and waits until the messages button shows, which
     * marks the member's data as loaded.
     */
    private DashboardActivity dashboard(Member member) throws Exception {
        logIn(member);
        DashboardActivity screen = open(DashboardActivity.class);
        waitUntil(() -> shown(screen, R.id.dashboard_messages));
        return screen;
    }

    /**
     * Reports whether the unique periodic login work has an entry in the ENQUEUED state;
     * exceptions from the future are rewrapped for use inside waitUntil lambdas.
     */
    private boolean jobEnqueued() {
        try {
            return WorkManager.getInstance(context).getWorkInfosForUniqueWork("PeriodicLoginWorkerId").get()
                    .stream().anyMatch(info -> info.getState() == WorkInfo.State.ENQUEUED);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The member's entry in the online list, read as the app reads the database. */
    private static Object online(Member member) {
        // Slot 0 holds the read value and slot 1 whether the read finished; an array is used
        // because the anonymous listener can only write to elements of a captured variable.
        Object[] value = {null, false};
        // The entry sits under the member's sex0 and id; a missing entry comes back as null.
        FirebaseDatabase.getInstance().getReference("selnevan/online/sex" + member.sex0 + "/" + member.id)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                        value[1] = true;
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // Blocks until the listener reports data; onCancelled leaves the flag false.
        waitUntil(() -> (Boolean) value[1]);
        return value[0];
    }
}
