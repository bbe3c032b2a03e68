/*
 * Runs PeriodicLoginWorker's notification check against the stub server and Robolectric's
 * notification manager, and checks that a boot broadcast schedules the worker. setHour moves the
 * local hour by replacing the JVM-wide default time zone, which restoreZone puts back after each
 * test. Before each check the tests reset lastNotificationCheck, the stored check time in seconds,
 * and lastIncomingEventDateNotified, because the second test shows both decide whether a check
 * notifies.
 */
package net.selnevan.zoznamenie.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.ScreenTestBase;
import net.selnevan.zoznamenie.context.DataContext;
import net.selnevan.zoznamenie.network.NetworkUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import stubserver.Member;

public class PeriodicLoginWorkerTest extends ScreenTestBase {
    /**
     * JUnit builds a new instance per test, so this holds the zone that test started with.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void logsInAgainWhenSessionIsGoneAndNotifiesNewEvent() throws Exception {
        Member me = newMember();
        logIn(me);
        // The logout happens only on the server, while the app still thinks it is logged in, so
        // the worker has to find the session gone and log in again; the final assert confirms a
        // live session.
        NetworkUtils.getApiService(context).logout().execute();
        server.sendMessage(newMember(), me, "Ahoj");
        setHour(12);
        DataContext.setLastNotificationCheck(context, 0L);
        DataContext.setLastIncomingEventDateNotified(context, 0L);
        PeriodicLoginWorker.doGetNotifications(context);
        waitUntil(() -> notifications().size() == 1);
        assertEquals(context.getString(R.string.new_post_message_text),
                shadowOf(notifications().getAllNotifications().get(0)).getContentText());
        // The stored check time is in seconds and must fall within the last minute.
        assertTrue(System.currentTimeMillis() / 1000 - DataContext.getLastNotificationCheck(context) < 60);
        assertEquals(Boolean.TRUE, NetworkUtils.getApiService(context).getNotificationsSummary("json").execute().body().getLogged());
    }

    @Test
    public void staysQuietAtNightWithinHalfHourAndForKnownEvent() throws Exception {
        Member me = newMember();
        logIn(me);
        server.sendMessage(newMember(), me, "Ahoj");
        DataContext.setLastIncomingEventDateNotified(context, 0L);
        DataContext.setLastNotificationCheck(context, 0L);
        // At 3 o'clock local time the check sends nothing.
        setHour(3);
        PeriodicLoginWorker.doGetNotifications(context);
        setHour(12);
        // A check made 29 minutes ago (60 * 29 seconds) also keeps the worker quiet.
        DataContext.setLastNotificationCheck(context, System.currentTimeMillis() / 1000 - 60 * 29);
        PeriodicLoginWorker.doGetNotifications(context);
        // This waits half a second so that a late notification would show up before the count is
        // asserted as zero.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, notifications().size());
        // Once the last check time is reset, the same message does notify.
        DataContext.setLastNotificationCheck(context, 0L);
        PeriodicLoginWorker.doGetNotifications(context);
        waitUntil(() -> notifications().size() == 1);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // After the notification is cleared, a further check finds the event already notified.
        // Waiting until the check time is stored marks that this check has finished.
        DataContext.setLastNotificationCheck(context, 0L);
        PeriodicLoginWorker.doGetNotifications(context);
        waitUntil(() -> DataContext.getLastNotificationCheck(context) > 0);
        assertEquals(0, notifications().size());
    }

    @Test
    public void bootSchedulesTheJob() throws Exception {
        // Cancelling first, and waiting for that to finish, means an ENQUEUED state can only come
        // from the boot broadcast.
        WorkManager.getInstance(context).cancelUniqueWork("PeriodicLoginWorkerId").getResult().get();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        waitUntil(() -> {
            try {
                return WorkManager.getInstance(context).getWorkInfosForUniqueWork("PeriodicLoginWorkerId").get()
                        .stream().anyMatch(info -> info.getState() == WorkInfo.State.ENQUEUED);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A fixed-offset default zone where the local hour is now the given one. */
    private static void setHour(int hour) {
        // Example: with UTC hour 20 and wanted hour 3, floorMod(3 - 20 + 12, 24) - 12 = 19 - 12 =
        // 7, so the zone is UTC+7 and 20 + 7 wraps to 3. Offsets stay within -12 to +11 hours.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }
}
