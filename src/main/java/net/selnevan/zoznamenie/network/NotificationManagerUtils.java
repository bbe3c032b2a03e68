/*
 * Posts one local notification whenever a reported event date for new posts or unread chats is
 * later than the last date already notified. It keeps that date in DataContext, so each event date
 * alerts only once. Both kinds use NOTIFICATION_ID, so a chat alert replaces a post alert and the
 * other way round. updateNotification builds the notification on channel "selnevan_channel1", and
 * tapping it opens DashboardActivity above its parent stack. cancelAllNotifications clears what
 * was posted.
 */
package net.selnevan.zoznamenie.network;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import net.selnevan.zoznamenie.R;
import net.selnevan.zoznamenie.activity.DashboardActivity;
import net.selnevan.zoznamenie.context.DataContext;

public class NotificationManagerUtils {

    /**
     * Every notify call reuses this id, so at most one of these notifications is shown at a time.
     */
    private static final int NOTIFICATION_ID = 0;

    static public void updateNotificationManager(Context context, Long incomingEventDate) {
        // A null date means there is nothing to report, and the stored date is left untouched.
        if (incomingEventDate == null) {
            return;
        }
        Long lastIncomingEventDateNotif = DataContext.getLastIncomingEventDateNotified(context);
        // The test is strictly greater, so a repeated date stays silent: with 100 stored, 100 does
        // nothing and 101 stores 101 and notifies.
        if (incomingEventDate > lastIncomingEventDateNotif) {
            DataContext.setLastIncomingEventDateNotified(context, incomingEventDate);
            String notificationText = context.getResources().getString(R.string.new_post_message_text);
            updateNotification(context, notificationText, NOTIFICATION_ID);
        }
    }

    static public void updateNotificationManagerChat(Context context, Long unreadChatEventDate) {
        Long lastUnreadChatDateNotif = DataContext.getLastUnreadChatDateNotified(context);

        String notificationText = context.getResources().getString(R.string.new_chat_message_notification_text);
        if (unreadChatEventDate > lastUnreadChatDateNotif) {
            // The stored date is updated before posting, so later calls carrying the same date are
            // skipped.
            DataContext.setLastUnreadChatDateNotified(context, unreadChatEventDate);
            updateNotification(context, notificationText, NOTIFICATION_ID);
        }
    }

    static private void updateNotification(Context context, String notificationText, int notificationID) {

        NotificationManager nm = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "selnevan_channel1")
                .setSmallIcon(R.drawable.ic_selnevan_notif)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.selnevan))
                .setContentTitle(context.getResources().getString(R.string.new_message_notification_title))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentText(notificationText);

        Intent targetIntent = new Intent(context.getApplicationContext(), DashboardActivity.class);

        // With the parent stack added, pressing back from the dashboard opened by the notification
        // goes to its declared parent instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
        stackBuilder.addParentStack(DashboardActivity.class);
        stackBuilder.addNextIntent(targetIntent);

        int immutableFlag =0;
        // FLAG_IMMUTABLE exists only from API 23, so older releases get FLAG_UPDATE_CURRENT alone.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            immutableFlag = PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes it on
        // each post.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, immutableFlag | PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel dismisses the notification once it is tapped.
        builder.setAutoCancel(true);
        builder.setContentIntent(resultPendingIntent);
        nm.notify(notificationID, builder.build());
    }
    static  public void cancelAllNotifications(Context context) {

        NotificationManager nm = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        nm.cancel(NOTIFICATION_ID);
        // cancelAll also removes every other notification this app has posted.
        nm.cancelAll();
    }

}
